/*
 * Payment facade over the loaded IAP plug-in (type 3). A payment marks the pay state until its
 * result arrives at onCallBack or resetPayState clears it; a payment asked for meanwhile is
 * refused with code 1. Custom functions follow RSDKAds (listener under pluginId+method).
 */
package com.peltetra.framework.java;

import androidx.annotation.NonNull;

import com.peltetra.Util.PTLog;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.PluginWrapper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RSDKIAP {

	private static RSDKIAP _instance;
	/**
	 * Static, so the listener set through any instance is shared by all of them, and by the static
	 * onCallBack.
	 */
	private static RSDKListener _listener;
	/**
	 * True from the moment a payment is handed to the plug-in until a pay-channel callback or
	 * resetPayState clears it.
	 */
	private static boolean sPaying = false;
	/**
	 * Maps funcName + param to the listener waiting for that custom function; a later call under
	 * the same key replaces the earlier listener.
	 */
	private static Map<String, RSDKCustomFunctionListener> stringFunctionListenerContainer = new HashMap<>();

	public static RSDKIAP getInstance() {
		if (null == _instance) {
			_instance = new RSDKIAP();
		}
		return _instance;
	}

	public void setListener(RSDKListener listener) {
		_listener = listener;
	}

	public void payForProduct(Hashtable<String, String> productInfo) {
		InterfaceIAP iap = (InterfaceIAP) PluginWrapper.getPlugin(PluginWrapper.PLUGIN_TYPE_IAP);
		// A missing plug-in is checked before the pay state, so with no plug-in the refusal reads
		// "no iap plugin loaded" even while paying.
		String error = iap == null ? "no iap plugin loaded" : sPaying ? "now paying" : null;
		if (error != null) {
			PTLog.tag("IAP").e(error);
			if (_listener != null) {
				// A refusal is reported synchronously as code 1 and leaves sPaying unchanged, so
				// the first payment's state stays in place.
				_listener.onCallBack(1, error);
			}
			return;
		}
		// Set before the plug-in call, so a result the plug-in sends back during payForProduct
		// clears it again in onCallBack.
		sPaying = true;
		iap.payForProduct(productInfo);
	}

	public void resetPayState() {
		sPaying = false;
	}

	public boolean isFunctionSupported(String funcName, String param) {
		return PluginWrapper.isFunctionSupported(PluginWrapper.PLUGIN_TYPE_IAP, funcName, param);
	}

	public String callStringFunction(String funcName, String param) {
		return PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_IAP, funcName, param, null);
	}

	public String callStringFunction(String funcName, String param, RSDKParam... params) {
		// Exactly one param is accepted; zero or two or more are logged and answered with ""
		// without calling the plug-in.
		if (params == null || params.length != 1) {
			PTLog.tag("IAP").e("----------------调用自定义带参数方法时参数不能为null，请检查您的参数----------------");
			return "";
		}
		return PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_IAP, funcName, param, params[0]);
	}

	public void callStringFunction(@NonNull String funcName, String param, RSDKCustomFunctionListener rsdkCustomFunctionListener) {
		// Stored before the call, so a callback made during the call finds its listener.
		stringFunctionListenerContainer.put(funcName + param, rsdkCustomFunctionListener);
		PluginWrapper.callFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_IAP, funcName, param, null);
	}

	public void callStringFunction(@NonNull String funcName, String param, RSDKCustomFunctionListener rsdkCustomFunctionListener, RSDKParam... params) {
		// The same one-param rule as the returning overload; the listener is not stored on a
		// refusal.
		if (params == null || params.length != 1) {
			PTLog.tag("IAP").e("----------------调用自定义带参数方法时参数不能为null ，请检查您的参数----------------");
			return;
		}
		stringFunctionListenerContainer.put(funcName + param, rsdkCustomFunctionListener);
		PluginWrapper.callFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_IAP, funcName, param, params[0]);
	}

	public static void onCustomFunctionCallBack(String action, String result) {
		// action must equal the funcName + param key used when the call was made. The entry stays
		// in the map after it fires, so a second callback under the same key reaches the same
		// listener again.
		RSDKCustomFunctionListener rsdkCustomFunctionListener = stringFunctionListenerContainer.get(action);
		if (rsdkCustomFunctionListener != null) {
			rsdkCustomFunctionListener.onCallBack(result);
		}
	}

	public static void onCallBack(final int code, final String msg) {
		// Every pay-channel code clears the pay state before it is forwarded, the IAP init's 5 and
		// 6 included.
		sPaying = false;
		if (_listener != null) {
			_listener.onCallBack(code, msg);
		}
	}
}
