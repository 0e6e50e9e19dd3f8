/*
 * Callback that receives a plug-in result as a numeric code and a message.
 */
package com.peltetra.framework.java;

public interface RSDKListener {
	void onCallBack(int code, String msg);
}
