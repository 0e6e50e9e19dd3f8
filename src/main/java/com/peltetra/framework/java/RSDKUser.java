/*
 * User facade over the loaded user plug-in (type 5). Results arrive at onCallBack; custom
 * functions follow RSDKAds: the listener is kept under funcName+param, i.e. pluginId+method.
 */
package com.peltetra.framework.java;

import androidx.annotation.NonNull;

import com.peltetra.Util.PTLog;
import com.peltetra.framework.GameUserInfo;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.PluginWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide facade: the instance holds no state, and the listener and the custom-function map
 * are static, so every caller shares them.
 */
public class RSDKUser {

	private static RSDKUser _instance;
	private static RSDKListener _listener;
	private static Map<String, RSDKCustomFunctionListener> stringFunctionListenerContainer = new HashMap<>();

	/**
	 * Creates the instance lazily on the first call, without locking.
	 */
	public static RSDKUser getInstance() {
		if (null == _instance) {
			_instance = new RSDKUser();
		}
		return _instance;
	}

	public void setListener(RSDKListener listener) {
		_listener = listener;
	}

	/**
	 * Looks the user plug-in up again on each call; when none is loaded it logs an error and
	 * returns null, which every caller here turns into a no-op or an empty user ID.
	 */
	private static InterfaceUser user() {
		InterfaceUser user = (InterfaceUser) PluginWrapper.getPlugin(PluginWrapper.PLUGIN_TYPE_USER);
		if (user == null) {
			PTLog.tag("User").e("no user plugin loaded");
		}
		return user;
	}

	public void login() {
		InterfaceUser user = user();
		if (user != null) {
			user.login();
		}
	}

	public void accountSwitch() {
		InterfaceUser user = user();
		if (user != null) {
			user.accountSwitch();
		}
	}

	public void bindAccount(String account) {
		InterfaceUser user = user();
		if (user != null) {
			user.bindAccount(account);
		}
	}

	public String getUserID() {
		InterfaceUser user = user();
		return user == null ? "" : user.getUserID();
	}

	public void setGameUserInfo(GameUserInfo info) {
		InterfaceUser user = user();
		if (user != null) {
			user.setGameUserInfo(info);
		}
	}

	/**
	 * As FrameworkTest calls it, funcName is a plug-in id and param a method name, e.g. ("999999",
	 * "testCustomFunction1").
	 */
	public boolean isFunctionSupported(String funcName, String param) {
		return PluginWrapper.isFunctionSupported(PluginWrapper.PLUGIN_TYPE_USER, funcName, param);
	}

	/**
	 * Passes null where the other overloads pass the plug-in id, and puts method in the param
	 * slot.
	 */
	public String callStringFunction(String method) {
		return PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_USER, null, method, null);
	}

	public String callStringFunction(String funcName, String param) {
		return PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_USER, funcName, param, null);
	}

	public String callStringFunction(String funcName, String param, RSDKParam... params) {
		// Exactly one RSDKParam is required; none or several logs an error and returns "" without
		// calling the plug-in.
		if (params == null || params.length != 1) {
			PTLog.tag("User").e("----------------调用自定义带参数方法时参数不能为null，请检查您的参数----------------");
			return "";
		}
		return PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_USER, funcName, param, params[0]);
	}

	public void callStringFunction(@NonNull String funcName, String param, RSDKCustomFunctionListener rsdkCustomFunctionListener) {
		// Registers the listener before the call, so an answer the plug-in sends during the call
		// already finds it; a later call with the same key replaces the earlier listener.
		stringFunctionListenerContainer.put(funcName + param, rsdkCustomFunctionListener);
		answer(rsdkCustomFunctionListener, PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_USER, funcName, param, null));
	}

	public void callStringFunction(@NonNull String funcName, String param, RSDKCustomFunctionListener rsdkCustomFunctionListener, RSDKParam... params) {
		// Same one-RSDKParam rule as above, but when it fails nothing is registered and the
		// listener is never answered.
		if (params == null || params.length != 1) {
			PTLog.tag("User").e("----------------调用自定义带参数方法时参数不能为null ，请检查您的参数----------------");
			return;
		}
		stringFunctionListenerContainer.put(funcName + param, rsdkCustomFunctionListener);
		answer(rsdkCustomFunctionListener, PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_USER, funcName, param, params[0]));
	}

	/**
	 * A user plug-in method that returns its value (e.g. customAction, getFacebookUserID) answers
	 * the listener with it; one that returns nothing answers later under pluginId+method.
	 */
	private static void answer(RSDKCustomFunctionListener listener, String value) {
		// An empty return sends nothing now; the listener stays in the map until
		// onCustomFunctionCallBack finds it.
		if (!value.isEmpty()) {
			listener.onCallBack(value);
		}
	}

	/**
	 * action must match the registration key exactly, e.g. "999999" + "testCustomFunction" gives
	 * "999999testCustomFunction"; the entry is kept after use, and an unknown action is ignored.
	 */
	public static void onCustomFunctionCallBack(String action, String result) {
		RSDKCustomFunctionListener rsdkCustomFunctionListener = stringFunctionListenerContainer.get(action);
		if (rsdkCustomFunctionListener != null) {
			rsdkCustomFunctionListener.onCallBack(result);
		}
	}

	/**
	 * Drops the result when setListener has not been called.
	 */
	public static void onCallBack(final int code, final String msg) {
		if (_listener != null) {
			_listener.onCallBack(code, msg);
		}
	}
}
