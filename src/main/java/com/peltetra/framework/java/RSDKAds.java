/*
 * Ad facade whose working calls forward to PluginWrapper under plugin type 7, while the typed
 * call, show, hide and points methods are empty stubs returning zero or false. When a custom
 * string function is called with a listener, the listener is first stored in a static map under
 * the key funcName+param. The plugin's result later arrives at onCustomFunctionCallBack, whose
 * action is looked up against that key. General ad events go to a single static listener through
 * onCallBack.
 */
package com.peltetra.framework.java;

import androidx.annotation.NonNull;

import com.peltetra.Util.PTLog;
import com.peltetra.framework.PluginWrapper;

import java.util.HashMap;
import java.util.Map;

public class RSDKAds {

	private static final String TAG = "RSDKAds";
	/**
	 * Created lazily on first use, without any lock.
	 */
	private static RSDKAds _instance;
	private static RSDKListener _listener;
	/**
	 * Keys are funcName and param joined directly, so "load" and "x" give "loadx". Entries are
	 * never removed here, and a later call with the same key replaces the earlier listener.
	 */
	private static Map<String, RSDKCustomFunctionListener> stringFunctionListenerContainer = new HashMap<>();
	
	/**
	 * 获取RSDKAds的实例。
	 * @return RSDKAds instance
	 */
	public static RSDKAds getInstance() {
		if (null == _instance) {
			_instance = new RSDKAds();
		}
		
		return _instance;
	}
	
	public void setListener(RSDKListener listener){
		_listener = listener;
	}

	public String getPluginName() {
		return "";
	}
	public String getPluginVersion() {
		return "";
	}
	public String getSDKVersion() {
		return "";
	}
	public static boolean isAdTypeSupported( int type ){
		return false;
	}
	public boolean isFunctionSupported(String funcName, String param) {
		return PluginWrapper.isFunctionSupported(PluginWrapper.PLUGIN_TYPE_ADS, funcName, param);
	}
	public boolean callBoolFunction(String functionName) {
		return false;
	}
	public boolean callBoolFunction(String functionName, RSDKParam... param ) {
		return false;
	}
	public int callIntFunction(String functionName) {
		return 0;
	}	
	public int callIntFunction(String functionName, RSDKParam... param ) {
		return 0;
	}	
	public float callFloatFunction(String functionName) {
		return 0;
	}
	public float callFloatFunction(String functionName, RSDKParam... param ) {
		return 0;
	}
	public void callFunction(String functionName) {
	}
	public void callFunction(String functionName, RSDKParam... param)  {
	}
	public String callStringFunction(String funcName, String param) {
		return PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_ADS, funcName, param, null);
	};
	/**
	 * Exactly one RSDKParam is required. With none, several or a null array, the call logs an
	 * error and returns "". Only params[0] is forwarded.
	 */
	public String callStringFunction(String funcName, String param, RSDKParam... params) {
		if(params == null || params.length !=1 ){
			PTLog.tag("Ads").e("----------------调用自定义带参数方法时参数不能为null，请检查您的参数----------------");
			return  "";
		}
		return PluginWrapper.callReturnStringFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_ADS,funcName,param,params[0]);
	}
	/**
	 * The listener is stored before the plugin call, so a result delivered during that call can
	 * still find it.
	 */
	public void callStringFunction(@NonNull String funcName, String param, RSDKCustomFunctionListener rsdkCustomFunctionListener) {
		stringFunctionListenerContainer.put(funcName+param,rsdkCustomFunctionListener);
		PTLog.tag("AdsFunctionListener").d(funcName +param);
		PluginWrapper.callFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_ADS, funcName, param,null);
	}
	public void callStringFunction(@NonNull String funcName, String param, RSDKCustomFunctionListener rsdkCustomFunctionListener, RSDKParam... params){
		// On a bad parameter array the method returns before storing the listener, so that
		// listener is never called.
		if(params == null || params.length !=1 ){
			PTLog.tag("Ads").e("----------------调用自定义带参数方法时参数不能为null ，请检查您的参数----------------");
			return ;
		}
		stringFunctionListenerContainer.put(funcName+param,rsdkCustomFunctionListener);
		PTLog.tag("AdsFunctionListener").d(funcName +param);
		PluginWrapper.callFunctionWithRSDKParam(PluginWrapper.PLUGIN_TYPE_ADS, funcName, param,params[0]);
	}

	/**
	 * A null action only prints a message and carries on. Since every stored key is a joined
	 * string and never null, the lookup then finds no listener and nothing is called.
	 */
	public static void	onCustomFunctionCallBack(String action , String result){
		if(action == null){
			System.out.println("RSDKCustomFunctionListener is null");
		}
		// Prints every registered key and listener on each callback.
		for (Map.Entry<String, RSDKCustomFunctionListener> entry : stringFunctionListenerContainer.entrySet()) {
			System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
		}
		RSDKCustomFunctionListener rsdkCustomFunctionListener = stringFunctionListenerContainer.get(action);
		if (rsdkCustomFunctionListener != null) {
			rsdkCustomFunctionListener.onCallBack(result);
		}
	}
	/**
	 * Events arriving before setListener is called are dropped.
	 */
	public static void onCallBack(final int code, final String msg){
		if(_listener != null){
			_listener.onCallBack(code, msg);
		}
	}
	public void showAds(int adType) {
	}
	public void showAds(int adType, int position) {
	}
	public float queryPoints() {
		return 0.0f;
	}
	public void spendPoints(int points) {
	}
	public void hideAds(int adType) {
	}
	public void hideAds(int adType, int position) {
	}
	public void preloadAds(int adType) {
	}
	public void preloadAds(int adType, int position) {
	}
	public void setDebugMode(boolean debug) {
	}
}
