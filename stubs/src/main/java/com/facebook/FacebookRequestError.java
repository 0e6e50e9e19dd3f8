// Stand-in for the Facebook SDK's FacebookRequestError: the error type of a Graph response.
package com.facebook;

public final class FacebookRequestError {
}
