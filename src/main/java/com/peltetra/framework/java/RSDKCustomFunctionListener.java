/*
 * Receives the string answer of a custom plug-in function call.
 */
package com.peltetra.framework.java;

public interface RSDKCustomFunctionListener {
	void onCallBack(String result);
}
