/*
 * Singleton entry point that checks the init arguments and hands them to PluginWrapper. It keeps
 * the Activity as a static Context and reads channel ids through Wrapper. initPluginSystem must
 * complete successfully before getVersionName or getVersionCode, because both read that stored
 * context. The remaining deprecated members return fixed values.
 */
package com.peltetra.framework.java;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.peltetra.Util.PTLog;
import com.peltetra.Util.RSDKChecker;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.Wrapper;

public final class RSDK {

	private static String RSDK_VERSION="3.0.0";
	private static RSDK _instance = null;
	/**
	 * Set only by initPluginSystem after every argument check passes; until then it stays null.
	 */
	private static Context mContext;
	
	/**
	 * call debug or release mode , default is not debug mode.</br>
	 * <b>API:</b> 调用调试或者正式模式，默认为正式模式。</br>
	 * <b>Note:</b> none / 无
	 */
	public static boolean isDebug = false;

	private RSDK() {
		super();
	}
		
	/**
	 * get RSDK's instance.</br>
	 * <b>API:</b> 获取RSDK对象实例。</br>
	 * <b>Note:</b> none / 无
	 * @return RSDK instance
	 * @see com.peltetra.framework.java.RSDK
	 */
	public static RSDK getInstance() {
        // Logs the version on every call, not only on the one that creates the instance.
        Log.d("RSDK","RSDK_VERSION : " +RSDK_VERSION);
		if (null == _instance) {
			synchronized (RSDK.class) {
				// Checks again inside the lock, so two threads that both saw null create only one
				// instance.
				if (null == _instance) {
					_instance = new RSDK();
				}
			}
		}
		return _instance;
	}

	/**
	 * init plugin system.</br>
	 * <b>API:</b> 初始化插件系统。</br>
	 * @param context current context (only support android),need cast to Activity. 当前的上下文(仅限android)，需要转化为Activity.
	 */
	public void initPluginSystem(Context context, String app_id, String app_secret, String app_key,String customParam) {
		PTLog.init("RSDK");
		// A null context throws NullPointerException, and a non-Activity context throws
		// RuntimeException. An empty or null credential only shows an error and returns, without
		// storing the context or starting plugins.
		if(context == null) {
			throw new NullPointerException("context or initlistener cannot be null");
		}
		if(!(context instanceof Activity)) {
			throw new RuntimeException("context cannot be cast to Activity");
		}
		// The error messages call app_id "appKey", app_secret "appSecret" and app_key
		// "privateKey".
		if(TextUtils.isEmpty(app_id)){
			RSDKChecker.showErrorMessage("初始化失败，参数错误：appKey不能为null或空字符串");
			return;
		}
		if(TextUtils.isEmpty(app_secret)){
			RSDKChecker.showErrorMessage("初始化失败，参数错误：appSecret不能为null或空字符串");
			return;
		}
		if(TextUtils.isEmpty(app_key)){
			RSDKChecker.showErrorMessage("初始化失败，参数错误：privateKey不能为null或空字符串");
			return;
		}
		PTLog.tag("INIT").d("java:initPluginSystem start!");
		// The context is stored before PluginWrapper.init runs, so it is already available to
		// anything that init triggers.
		mContext = context;
		PTLog.tag("INIT").d("java:initPluginSystem:PluginWrapper.init(activity)");
		PluginWrapper.init(context,app_id,app_secret,app_key,customParam);//初始化插件系统
		PTLog.tag("INIT").d("java:initPluginSystem end!");
	}

	/**
	 * The field is sub app id.
	 * @return the channel parameter, or an empty string if it is not set.
	 */
	public static String getSubAppId() {
		// The empty string is passed as the default value for when the channel parameter is
		// missing.
		return Wrapper.getChannelParm_r_sub_app_id("");
	}

	/**
	 * The field is channel app id.
	 * @return the channel parameter, or an empty string if it is not set.
	 */
	public static String getChannelAppId() {
		return Wrapper.getChannelParm_r_channel_app_id("");
	}

	
	/**
	 * The field is GAME App 的 VersionName.
	 *
	 * @return the version name, or "1.0" if the package is not found.
	 */
	public static String getVersionName() {
		// Requires initPluginSystem to have run first, because mContext is dereferenced here
		// without a check.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			String versionname = packageInfo.versionName;
			PTLog.d("versionname:" + versionname);
			return versionname;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			PTLog.d("NameNotFoundException versionname 1.0");
			return "1.0";
		}
	}
	
	/**
	 * The field is GAME App 的 VersionCode.
	 *
	 * @return the version code, or "1" if the package is not found.
	 */
	public static String getVersionCode() {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			// The integer versionCode is turned into a string so this method has the same return
			// type as getVersionName. The fallback is the string "1".
			int versionCode = packageInfo.versionCode;
			PTLog.d("versioncode:" + versionCode);
			return String.valueOf(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			PTLog.d("NameNotFoundException versioncode 1");
			return "1";
		}
	}

	/**
	 * The field is channel id.
	 * @return always an empty string.
	 */
	@Deprecated
	public static String getChannelId() {
		return "";
	}
	
	@Deprecated
	public String getCustomParam() {
		return "";
	}
	
	/**
	 * Writes the static isDebug field, so the setting is shared by the whole class rather than
	 * held per instance.
	 */
	public void setDebug(boolean isDebug){
		this.isDebug = isDebug;
	}
	
	/**
	 * The deprecated plugin-existence checks all return true, whatever plugins are actually
	 * present.
	 */
	@Deprecated
	public boolean isAdsPluginExist() {
		return true;
	}
	
	@Deprecated
	public boolean isAnalyticsPluginExist() {
		return true;
	}
	
	@Deprecated
	public boolean isAnaylticsEnabled() {
		return true;
	}
	
	@Deprecated
	public boolean isIAPPluginExist() {
		return true;
	}
	
	@Deprecated
	public boolean isPushPluginExist() {
		return true;
	}
	
	@Deprecated
	public boolean isSharePluginExist() {
		return true;
	}
	@Deprecated
	public boolean isSocialPluginExist() {
		return true;
	}
	@Deprecated
	public boolean isUserPluginExist() {
		return true;
	}
	@Deprecated
	public void setIsAnaylticsEnabled( boolean enabled ){
	}
	
	/**
	 * Does nothing; calling it releases no state and leaves mContext set.
	 */
	public void release() {
	}
}
