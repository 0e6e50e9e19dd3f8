/*
 * Keeps the debug account's state in a lazily created singleton. initSDK stores the context and
 * login server address, and userLogin depends on it having found a server. A successful login
 * fills the uid, prefix and user type that the getters report. Login builds its request with
 * UserWrapper, passing the device id in two argument positions, and reads the server's reply
 * through UserWrapper.
 */
package com.peltetra.framework;

import android.content.Context;
import android.text.TextUtils;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.devicehelper.DeviceHelper;

import java.util.Hashtable;

/**
 * Debug account SDK behind UserDebug: the device's own id is the account, and it logs in through
 * the login server as sdkserver_name "debug".
 */
public class DebugWrapper
{
	private static final String PLUGIN_ID = "999999";
	private static final String PLUGIN_VERSION = "1.0";
	private static final String SDK_VERSION = "1.0";
	private static final String SDK_SERVER_NAME = "debug";
	private static DebugWrapper mInstance;

	private Context mContext;
	private String mAuthLoginServer;
	private boolean mIsInited;
	private boolean mIsLogined;
	private String mUid = "";
	private String mUserIDPrefix = "";
	private String mUserType = "";

	public static DebugWrapper getInstance()
	{
		if (mInstance == null) {
			mInstance = new DebugWrapper();
		}
		return mInstance;
	}

	public String getPluginId()
	{
		return PLUGIN_ID;
	}

	public String getPluginVersion()
	{
		return PLUGIN_VERSION;
	}

	public String getSDKVersion()
	{
		return SDK_VERSION;
	}

	public String getUserID()
	{
		return mUid;
	}

	public boolean isLogined()
	{
		return mIsLogined;
	}

	public void setLogined(boolean logined)
	{
		mIsLogined = logined;
	}

	public String getLoginUserType()
	{
		return mUserType;
	}

	public String getUserIDPrefix()
	{
		return mUserIDPrefix;
	}

	public String getUserIDWithPrefix()
	{
		// Both parts start as "", so before any successful login this returns "".
		return mUserIDPrefix + mUid;
	}

	/**
	 * Always answers through the callback: 0 when the login server is configured, else 1.
	 */
	public boolean initSDK(Context context, String className, Hashtable<String, String> cpInfo, InterfaceUser adapter, ILoginCallback callback)
	{
		mContext = context;
		mAuthLoginServer = cpInfo.get("oauthLoginServer");
		// An empty or absent oauthLoginServer leaves the SDK uninited, and every later userLogin
		// fails with code 5. The method returns true either way; only the callback carries the
		// outcome.
		mIsInited = !TextUtils.isEmpty(mAuthLoginServer);
		if (mIsInited) {
			callback.onSuccessed(0, "init success");
		} else {
			callback.onFailed(1, "oauthLoginServer missing");
		}
		return true;
	}

	public void userLogin(final ILoginCallback callback)
	{
		if (!mIsInited) {
			callback.onFailed(5, "not inited");
			return;
		}
		String udid;
		try {
			// A failure to get the device id is reported as code 5 instead of being thrown to the
			// caller.
			udid = DeviceHelper.getUdid(mContext);
		} catch (Exception e) {
			callback.onFailed(5, "no device id");
			return;
		}
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("server_url", mAuthLoginServer);
		info.put("rsdk_param", UserWrapper.formatLoginRequestData(SDK_SERVER_NAME, udid, "", udid,
				"", "", "", "", "", "", "", "", "").toString());
		UserWrapper.getAccessToken(mContext, info, new SdkHttpListener() {
			@Override
			public void onError() {
				// A network failure also clears any earlier login.
				mIsLogined = false;
				callback.onFailed(5, "getAccessToken onError");
			}

			@Override
			public void onResponse(String body) {
				// A null result was already reported to the callback by UserWrapper.
				LoginCallbackDataInfo data = UserWrapper.handlerLoginDataFromServer(body, callback);
				// A rejected reply clears mIsLogined but leaves the previous uid, prefix and type
				// in place.
				mIsLogined = data != null;
				if (data != null) {
					mUserIDPrefix = data.pid_prefix;
					mUserType = data.user_type;
					mUid = data.pid;
					// Code 2 marks a completed login, apart from the 0 that initSDK reports.
					callback.onSuccessed(2, data.toString());
				}
			}
		});
	}
}
