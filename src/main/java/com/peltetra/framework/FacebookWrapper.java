/*
 * Bridges a game plugin layer to the Facebook SDK for login, account binding, friend and profile
 * queries, sharing, game requests, app events, deep links and rewarded video ads. initSDK must run
 * first: it stores the activity, initializes the SDK, creates the CallbackManager with one login
 * callback, and registers an activity-result forwarder that feeds that manager. When the current
 * token lacks needed permissions, an entry point sets the static actiontype and starts a
 * LoginManager login, and the shared login callback then dispatches on actiontype. Results return
 * through ILoginCallback objects or through numbered codes given to UserFacebook.actionResult and
 * SocialFacebook.actionResult. Every field is static, so all calls share state.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.bolts.AppLinks;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.peltetra.Util.SdkHttpListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper
{
	/**
	 * Set by initSDK on each call until initialization succeeds; after that, later calls return
	 * early and keep it. Used for SDK setup, intents, preferences, dialogs and ads.
	 */
	private static Activity mActivity;
	/**
	 * Becomes true only when the SDK reports itself initialized; once true, initSDK returns at
	 * once without touching its arguments.
	 */
	private static boolean mIsInited;
	private static boolean mDebug;
	/**
	 * Login server address from the oauthLoginServer init parameter; getInfo passes it on as
	 * server_url.
	 */
	private static String mAuthLoginServer;
	/**
	 * Set true when the server login response parses into login data, or through setLogined;
	 * cleared on server error, an unparsed response, login cancel or login error.
	 */
	private static boolean sIsLogined;
	/**
	 * Current user id: either the pid from the server login or the Graph id from the own-profile
	 * request, whichever finished last.
	 */
	private static String sUid;

	private static final String LOG_TAG = "RSDK-FacebookWrapper";
	private static final String SDK_SERVER_NAME = "facebook";
	private static final String PLUGIN_ID = "110002";
	private static final String PLUGIN_VERSION = "4.7";
	private static final String SDK_VERSION = "4.7";
	/**
	 * Values for actiontype. The login callback in initSDK handles 1, 2, 4 and 5; a login success
	 * while actiontype is 3 or 6 matches no case and sends nothing.
	 */
	public static final int FB_ACTION_TYPE_LOGIN = 1;
	public static final int FB_ACTION_TYPE_BIND_USER = 2;
	public static final int FB_ACTION_TYPE_LOGIN_AND_POST_FEED = 3;
	public static final int FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND = 4;
	public static final int FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO = 5;
	public static final int FB_ACTION_TYPE_LOGIN_AND_SHOW_SOCIAL_VIEW = 6;

	/**
	 * Created by a successful initSDK. Login, share and game request dialogs register on it, and
	 * the forwarder from setActivityCallback passes activity results to it, which is how those
	 * dialogs receive their outcome.
	 */
	private static CallbackManager callbackManager;
	
	private static AppEventsLogger logger;
	/**
	 * Set by userLogin; the login callback ignores a success for FB_ACTION_TYPE_LOGIN while this
	 * is false.
	 */
	public static boolean islogining;
	/**
	 * Chooses what the shared login callback does on success. Entry points set it before starting
	 * a login, so if logins overlap, the most recent setting decides.
	 */
	public static int actiontype;
	/**
	 * Prefix from the server login response, placed before the user id by getUserIDWithPrefix.
	 */
	private static String userIDPrefix = "";
	private static String userType = "";
	/**
	 * Callback from the latest userLogin. userlogin2game uses it to report the server login,
	 * including logins that finish through the SDK callback.
	 */
	private static ILoginCallback _mLoginCallback;
	/**
	 * Graph field lists kept across a possible login round trip so doGetfriendsInfo and
	 * doGetMyinfo can read them afterwards; fbParms_defaultpic is written by both setters and read
	 * only by parserUser.
	 */
	private static String fbParms_getfriend;
	private static String fbParms_getmyinfo;
	private static String fbParms_defaultpic;
	/**
	 * Callback of the latest share call; each share replaces it, and both chooser results and SDK
	 * dialog results report to it.
	 */
	private static ILoginCallback _ShareCallback;
	/**
	 * Together with needEmailWhenlogin, decides which read permissions userLogin asks for;
	 * needEmailWhenlogin also gates getUserEmail.
	 */
	public static boolean needFriendsWhenlogin;
	/**
	 * When true, https picture URLs from own-profile and friend requests are rewritten to http.
	 */
	private static boolean cfgFacebookReturnUrlUseHttp;
	public static boolean needEmailWhenlogin;
	/**
	 * Accepted values of the useMessenger field in share data.
	 */
	private static final String FB_MESSENGER_SHARE = "1", FB_SDK_SHARE = "0", SYSTEM_SHARE = "2";
	/**
	 * Request codes for the two chooser shares, matched in the activity-result forwarder.
	 */
	private static final int messengerIntentCode = 14;
	private static final int systemIntentCode = 15;
	
	/**
	 * Login request fields that getAccessToken sends to the server. Within this class only r_pid
	 * and r_token are assigned, by userlogin2game; the rest keep these start values.
	 */
	public static String r_pid = "";
	private static String r_token = "";
	private static String r_sdkserver_name = SDK_SERVER_NAME;
	private static String r_refresh_token = "";
	private static String r_nickname = "";
	private static String r_userType = "2";
	private static String r_customData = "";
	private static String r_login_time = "";
	private static String r_sign = "";
	private static String r_platform_sdk_data = "";
	private static String r_ext1 = "";
	private static String r_ext2 = "";
	private static String r_ext3 = "";
	/**
	 * Friends collected across Graph pages. It is reset at the start of each doGetfriendsInfo and
	 * sent to the game in its toString form.
	 */
	private static ArrayList<JSONObject> sendtogamelist;
	/**
	 * Handler parsed by bindAccount and echoed in the bind result.
	 */
	public static int _callbackHandler;
	/**
	 * Handler echoed in share results. The value -9 means the last handler was not an int, so
	 * callbackHandlerStr is echoed instead; both keep their values between share calls.
	 */
	private static int callbackHandler = -9;
	private static String callbackHandlerStr = "share success";
	/**
	 * Loaded rewarded ads in load order. onAdLoaded appends, showFacebookRewardAd removes the head
	 * after showing it, and onDestroy destroys and clears them all.
	 */
	private static List<RewardedVideoAd> rewardedVideoAds = new ArrayList<>();
	/**
	 * Matches a literal backslash, the letter u and four hex digits, capturing the digits.
	 */
	private static final Pattern REGEX = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
	/**
	 * Placement id of the most recently loaded ad; cleared on a load error and after a reward is
	 * reported.
	 */
	private static String facebookPlacementId = "";
	/**
	 * placementName comes from the latest facebookRewardAdInit params and customData from the
	 * latest showFacebookRewardAd params; both are echoed in the reward result.
	 */
	private static String placementName = "";
	private static String customData = "";
	public static String getSDKServerName()
	{
		return SDK_SERVER_NAME;
	}
	
	/**
	 * Concatenates prefix and id, so prefix "fb_" and id "123" give "fb_123"; with no id stored
	 * yet, string concatenation appends the text null.
	 */
	public static String getUserIDWithPrefix()
	{
		return getUserIDPrefix() + getUserID();
	}
	
	public static String getUserIDPrefix()
	{
		return userIDPrefix;
	}
	public static void setUserIDPrefix(String prefix){
		userIDPrefix = prefix;
	}
	public static String getLoginUserType(){
		return userType;
	}

	/**
	 * Finishes a login on the game server. It packs the r_ fields into rsdk_param beside
	 * server_url and posts them through UserWrapper.getAccessToken. A transport error reports code
	 * 5. A response that handlerLoginDataFromServer turns into login data marks the user logged
	 * in, stores the prefix, user type and pid, and reports code 2 with that data. A response that
	 * yields null only clears the login flag here.
	 */
	private static void getAccessToken(Context context,Hashtable<String, String> info,final ILoginCallback callback){
		info.put("rsdk_param", UserWrapper.formatLoginRequestData(
				r_sdkserver_name,
				r_token,
				r_refresh_token,
				r_pid,
				r_nickname,
				r_userType,
				r_customData,
				r_login_time,
				r_sign,
				r_platform_sdk_data,
				r_ext1,
				r_ext2,
				r_ext3).toString());
		UserWrapper.getAccessToken(context, info, new SdkHttpListener() {
			@Override
			public void onError() {
				System.out.println("getAccessToken onError");
				sIsLogined = false;
				callback.onFailed(5, "getAccessToken onError");
			}

			@Override
			public void onResponse(String response) {
				LoginCallbackDataInfo mLoginCallbackDataInfo = UserWrapper.handlerLoginDataFromServer(response, callback);
				if (mLoginCallbackDataInfo != null)
				{
					sIsLogined = true;
					FacebookWrapper.setUserIDPrefix(mLoginCallbackDataInfo.pid_prefix);
					FacebookWrapper.userType = mLoginCallbackDataInfo.user_type;
					// The stored id changes only when the response carries a non-empty pid;
					// otherwise the previous id stays.
					if(!mLoginCallbackDataInfo.pid.equals("") && mLoginCallbackDataInfo.pid != null && !mLoginCallbackDataInfo.pid.isEmpty()){
						sUid = mLoginCallbackDataInfo.pid;
					}
					callback.onSuccessed(2, mLoginCallbackDataInfo.toString());
				} else {
					sIsLogined = false;
				}
			}
		});
	}

	/**
	 * Builds a new table on each call holding only the server address, so entries added by
	 * getAccessToken never carry over into later requests.
	 */
	private static Hashtable<String, String> getInfo(){
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("server_url", mAuthLoginServer);
		return info;
	}

	public static String getPluginId()
	{
		return PLUGIN_ID;
	}

	public static String getPluginVersion()
	{
		return PLUGIN_VERSION;
	}

	public static String getSDKVersion()
	{
		return SDK_VERSION;
	}
    
    public static String getUserID()
    {
    	return sUid;
    }
	     
	/**
	 * Runs once: after a success, further calls return true without using their arguments or
	 * callback. It reads the config flags, stores the activity, sets the app id from resources and
	 * initializes the SDK. On success it registers the login callback and event logger and reports
	 * code 0; otherwise it reports code 1. The activity-result forwarder and deep-link handling
	 * are set up in both cases. The callback of the successful call receives code 6 on login
	 * cancel and 5 on login error for every later login.
	 */
	public static boolean initSDK(Activity context, Hashtable<String, String> params, final ILoginCallback callback)
	{
		// 已初始化过
		if (mIsInited) {
			return true;
		}

		mAuthLoginServer = params.get("oauthLoginServer");

		// These flags are only switched on here; a missing key or any value other than the exact
		// string "true" leaves them as they were.
		if("true".equals(params.get("needFriendsWhenlogin"))){
			needFriendsWhenlogin=true;
		}
		if("true".equals(params.get("needEmailWhenlogin"))){
			needEmailWhenlogin=true;
		}
		if("true".equals(params.get("facebook_return_url_use_http"))){
			cfgFacebookReturnUrlUseHttp=true;
		}
		mActivity = context;
		Log.d("FacebookWrapper", "mActivity!=null");

		// An empty app id throws inside the try and is caught, so setApplicationId is skipped and
		// initialization continues.
		try {
			String fid = mActivity.getString(com.peltetra.framework.facebook.R.string.facebook_app_id);
			Log.e("FacebookWrapper", "initSDK facebook_app_id=" + fid);
			if (TextUtils.isEmpty(fid)) {
				throw new IllegalArgumentException(
						"Facebook credentials missing");
			}
			FacebookSdk.setApplicationId(fid);
		} catch (Exception e) {
			e.toString();
		}

		FacebookSdk.sdkInitialize(mActivity.getApplication());
		Log.i(LOG_TAG, "FACEBOOK==>"+FacebookSdk.getSdkVersion());
		// Everything that uses callbackManager or logger depends on this branch having run.
		if(FacebookSdk.isInitialized())
		{
			Log.e("FacebookWrapper","fb sdk 初始化成功: ");
			FacebookSdk.setAutoLogAppEventsEnabled(true);
			FacebookSdk.setAdvertiserIDCollectionEnabled(true);
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							// Dispatch uses actiontype as it stands when the login finishes, not
							// when it started.
							switch (FacebookWrapper.actiontype) {
								case FacebookWrapper.FB_ACTION_TYPE_LOGIN:
									// A login success for FB_ACTION_TYPE_LOGIN continues only when
									// userLogin started it.
									if(!islogining)
										return;
									userlogin2game(loginResult.getAccessToken());
									break;
								case FacebookWrapper.FB_ACTION_TYPE_BIND_USER:
									bindAccount2game(loginResult.getAccessToken());
									break;
								case FacebookWrapper.FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND:
									doGetfriendsInfo(loginResult.getAccessToken());
									break;
								case FacebookWrapper.FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO:
									doGetMyinfo(loginResult.getAccessToken());
									break;
							}
						}

						@Override
						public void onCancel() {
							sIsLogined = false;
							callback.onFailed(6, "login cancel");
						}

						@Override
						public void onError(FacebookException error) {
							sIsLogined = false;
							callback.onFailed(5, error.getMessage());
						}
					});
			logger = AppEventsLogger.newLogger(mActivity);
			callback.onSuccessed(0, "init success");
			mIsInited = true;
		}else{
			Log.e("Facebook","SDK 未初始化！");
			callback.onFailed(1, "init failed");
			mIsInited = false;
		}
		// Both run whether or not SDK initialization succeeded.
		setActivityCallback();
		handleDeepLinkData();
		return mIsInited;
	}

	/**
	 * Saves the launch deep link into preferences: the intent's data URI if present, otherwise the
	 * target_url of the intent's app-link data. It then starts a deferred app-link fetch whose
	 * result is only logged. Any exception ends the method quietly and skips the remaining steps.
	 */
	private static void handleDeepLinkData() {
		try {
			Uri deepLinkData = mActivity.getIntent().getData();
			String deepLinkStr = "";
			if (deepLinkData != null) {
				Log.d(LOG_TAG, "appLinkData：" + deepLinkData.toString());
				deepLinkStr = deepLinkData.toString();
				saveDeepLinkData(deepLinkStr);
			} else {
				// Bundle.getString with an empty default returns that default when the key is
				// absent, so the null test below passes and an empty string can be saved over
				// earlier data.
				deepLinkStr = AppLinks.getAppLinkData(mActivity.getIntent()).getString("target_url", "");
				if (deepLinkStr != null) {
					Log.d(LOG_TAG, "appLinkData1: " + deepLinkStr);
					saveDeepLinkData(deepLinkStr);
				}
			}

			AppLinkData.fetchDeferredAppLinkData(mActivity,
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							if (appLinkData != null) {
								try {
									Log.w(LOG_TAG, "appLinkData2:" + appLinkData.getRef());
								} catch (Exception e) {

								}
							}
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * Writes under the key DeepLinkData in a private preferences file named after the package;
	 * apply() stores it asynchronously, and each call replaces the previous value.
	 */
	private static void saveDeepLinkData(String deepLinkData) {
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("DeepLinkData", deepLinkData).apply();
	}

	/**
	 * Reports the binding as code 22 with the token's user id and the handler from bindAccount; no
	 * server request is made here.
	 */
	private static void bindAccount2game(AccessToken accessToken) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid",accessToken.getUserId());
			jsonObject.put("callbackHandler", _callbackHandler);
			UserFacebook.actionResult(22, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//获取facebook个人信息
		public static void doGetMyinfo(AccessToken accessToken){
			// Fetches the signed-in user's profile with the fields set by getMyinfo. A Graph
			// error, or a response missing picture.data.url, name or id, sends "{}" as code 29.
			// Otherwise it sends an object with name, id and picture and stores the id as the
			// current user id.
			GraphRequest request = GraphRequest.newMeRequest(
					accessToken, new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
												GraphResponse response) {
							if (response.getError() != null) {
								// handle error
								returnMyInfoDataToGame("{}");
							}else{
								try {
									JSONObject picobject = object.getJSONObject("picture");
									JSONObject data = picobject.getJSONObject("data");
									String url = data.getString("url");
									if( !"".equals(url) && cfgFacebookReturnUrlUseHttp ){
										url = url.replace("https://", "http://");
									}
									JSONObject h_data = new JSONObject();
									h_data.put("name", object.getString("name"));
									h_data.put("id", object.getString("id"));
									h_data.put("picture", url);
									// This replaces any pid stored by the server login.
									sUid = object.getString("id");
									returnMyInfoDataToGame(h_data.toString());
								} catch (Exception e) {
									returnMyInfoDataToGame("{}");
								}
							}
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", fbParms_getmyinfo);
			request.setParameters(parameters);
			request.executeAsync();
		}


		public static boolean isInited()
		{
			return mIsInited;
		}

		public static boolean isLogined()
		{
			return sIsLogined;
		}

		/**
		 * Returns true only when an active network exists and reports itself available; no active
		 * network, or any exception, gives false.
		 */
		public static boolean networkReachable(Context context) {
			boolean bisConnFlag = false;
			try {
				ConnectivityManager conManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo network = conManager.getActiveNetworkInfo();
					if (network != null) {
						bisConnFlag = network.isAvailable();
					}
			} catch (Exception e) {
				Log.e("getActiveNetworkInfo", e.getMessage());
				e.printStackTrace();
			}

			return bisConnFlag;
		}

		/**
		 * Installs the activity hooks through PluginWrapper. Only onActivityResult and onDestroy
		 * act; the other hooks are empty.
		 */
		private static void setActivityCallback() {
			PluginWrapper.setActivityCallback(new IActivityCallback() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					Log.d(LOG_TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode);
					// For the two chooser shares, a RESULT_CANCELED result with a share callback
					// present is reported as success code 23; any other result code for them sends
					// nothing from this block.
					if ((requestCode == messengerIntentCode || requestCode == systemIntentCode)
							&& resultCode == Activity.RESULT_CANCELED
							&& _ShareCallback != null) {

						try {
							JSONObject rtnJo = new JSONObject();
							rtnJo.put("success", 1);
							// callbackHandler equal to -9 means the last handler share() stored was
							// not an integer, so the string form is sent back instead. Both fields are
							// static and keep the value from the last share call that set them.
							rtnJo.put("callbackHandler", callbackHandler == -9 ? callbackHandlerStr : callbackHandler);
							_ShareCallback.onSuccessed(23, rtnJo.toString());
						} catch (Exception e) {
							e.printStackTrace();
							_ShareCallback.onFailed(1, "callbackHandler fail");
						}
		    		} 
					// After a successful init every result is still forwarded, including the chooser
					// ones above, so the login, share and game request dialogs registered on
					// callbackManager receive their outcomes.
					if (callbackManager != null) {
						callbackManager.onActivityResult(requestCode, resultCode, data);
					}
				}

				@Override
				public void onDestroy() {
					Log.d(LOG_TAG, " ~ onDestroy ~ ");
					// Destroys every queued ad and empties the queue, so a show after this reports
					// the not-ready error.
					if (!rewardedVideoAds.isEmpty()) {
						for (RewardedVideoAd ad : rewardedVideoAds) {
							if (ad != null) {
								ad.destroy();
							}
						}
						rewardedVideoAds.clear();
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onRestart() {

				}

				@Override
				public void onNewIntent(Intent intent) {

				}

				@Override
				public void onPause() {

				}

				@Override
				public void onResume() {

				}

				@Override
				public void onStop() {

				}

				@Override
				public void onCreate(Bundle savedInstanceState) {

				}

				@Override
				public void onBackPressed() {

				}

				@Override
				public void onConfigurationChanged(Configuration newConfig) {

				}

				@Override
				public void onSaveInstanceState(Bundle bundle) {

				}

				@Override
				public void onWindowFocusChanged(boolean hasFocus) {

				}

				@Override
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

				}
			});
		}

		public static void setDebugMode(boolean debug)
		{
			mDebug = debug;
		}

		/**
		 * Lets other code set the flag without the server round trip.
		 */
		public static void setLogined(boolean logined)
		{
			sIsLogined = logined;
		}

		/**
		 * Starts a game login. It records the callback, sets actiontype to login and islogining to
		 * true, then picks the needed read permissions from the two config flags. If the current
		 * token is unexpired and holds them, the server login runs at once; otherwise LoginManager
		 * asks for them and the success arrives through the callback registered in initSDK. For
		 * example, with only needEmailWhenlogin set and a token lacking email, the prompt asks for
		 * public_profile and email.
		 */
		public static void userLogin(Activity context, ILoginCallback callback) {
			_mLoginCallback = callback;
			actiontype = FB_ACTION_TYPE_LOGIN;
			islogining = true;
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (!needEmailWhenlogin && !needFriendsWhenlogin) {
				if (accessToken != null && !accessToken.isExpired()) {
					userlogin2game(accessToken);
				} else {
					LoginManager.getInstance().logInWithReadPermissions(
							context,
							Arrays.asList("public_profile")
					);
				}
			} else if (needEmailWhenlogin && !needFriendsWhenlogin) {
				if (accessToken != null &&!accessToken.isExpired()&&accessToken.getPermissions().contains("email")) {
					userlogin2game(accessToken);
				} else {
					LoginManager.getInstance().logInWithReadPermissions(
							context,
							Arrays.asList("public_profile", "email")
					);
				}
			} else if (needFriendsWhenlogin && !needEmailWhenlogin) {
				if (accessToken != null &&!accessToken.isExpired()&&accessToken.getPermissions().contains("user_friends")) {
					userlogin2game(accessToken);
				} else {
					LoginManager.getInstance().logInWithReadPermissions(
							context,
							Arrays.asList("public_profile","user_friends")
					);
				}
			}else {
				// Reached when both flags are set, so the token must hold both email and
				// user_friends.
				if (accessToken != null &&!accessToken.isExpired() && accessToken.getPermissions().contains("email")
						&& accessToken.getPermissions().contains("user_friends")) {
					userlogin2game(accessToken);
				} else {
					LoginManager.getInstance().logInWithReadPermissions(
							context,
							Arrays.asList("public_profile", "user_friends", "email")
					);
				}
			}
		}

		/**
		 * Copies the token's user id and token string into the request fields, then runs the
		 * server login with the callback saved by userLogin; this needs the activity stored by
		 * initSDK.
		 */
		private static void userlogin2game(AccessToken accessToken) {
			r_pid = accessToken.getUserId();
			r_token = accessToken.getToken();
			Log.i(LOG_TAG, "GET FB-USERID-->"+r_pid);
			getAccessToken(mActivity,getInfo(), _mLoginCallback);
		}

		/**
		 * Reads share options from the JSON string in params under data. Null params report code 1
		 * with "data is null", and unparsable data reports code 1 with "data error". The echoed
		 * handler is updated from the data, then the target is chosen from useMessenger.
		 */
		public static void share(Activity context, Hashtable<String, String> params, final ILoginCallback callback) {
			if (params == null) {
				callback.onFailed(1, "data is null");
				return;
			}
			JSONObject jsonParam;
			try {
				jsonParam = new JSONObject(params.get("data"));
			} catch (Exception e) {
				e.printStackTrace();
				callback.onFailed(1, "data error");
				return;
			}

			// Without this key, the handler from an earlier share stays and is echoed again.
			if (jsonParam.has("callbackHandler")) {
				try {
					// An integer JSON value casts directly. A string value, or a number too large
					// for int (parsed as Long), throws ClassCastException and lands in the catch.
					// For example, {"callbackHandler":7} stores 7, while {"callbackHandler":"abc"}
					// stores "abc" and resets the integer field to -9.
					callbackHandler = (Integer) jsonParam.opt("callbackHandler");
				} catch (Exception e) {
					Log.d(LOG_TAG, "callbackHandler is string");
					callbackHandler = -9;
					callbackHandlerStr = jsonParam.optString("callbackHandler");
				}
			}

			Log.d(LOG_TAG, jsonParam.toString() + "--------->");
			Log.d(LOG_TAG, "callbackHandler:" + (callbackHandler == -9 ? callbackHandlerStr : callbackHandler));

			// optString yields an empty string for a missing key, so a missing value, "0" or any
			// unknown value uses the SDK share dialog; "1" uses the package-restricted chooser and
			// "2" the system chooser.
			String useMessenger = jsonParam.optString("useMessenger");
			switch (useMessenger) {
				case FB_MESSENGER_SHARE:
					Log.d(LOG_TAG, "share to Messenger");
					shareToMessenger(jsonParam, callback);
					break;
				case SYSTEM_SHARE:
					Log.d(LOG_TAG, "share to system");
					shareToSystem(jsonParam, callback);
					break;
				case FB_SDK_SHARE:
					Log.d(LOG_TAG, "share to fbSDK");
					shareToFbSdk(jsonParam, callback);
					break;
				default:
					Log.d(LOG_TAG, "share to default");
					shareToFbSdk(jsonParam, callback);
					break;
			}
		}

		/**
		 * Sends the link as text and the caption as subject and title to a chooser limited to the
		 * package set below; the description is only logged. The outcome arrives in the forwarder
		 * under request code 14.
		 */
		private static void shareToMessenger(JSONObject jsonParam, ILoginCallback
				callback) {
			_ShareCallback = callback;
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			Log.d(LOG_TAG, "shareToMessenger_description: " + jsonParam.optString("description"));
			Log.d(LOG_TAG, "unescapeUnicode: " + unescapeUnicode(jsonParam.optString("description")));
			sendIntent.putExtra(Intent.EXTRA_TEXT, jsonParam.optString("link"));
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, jsonParam.optString("caption")); //邮件标题
			sendIntent.putExtra(Intent.EXTRA_TITLE, jsonParam.optString("caption"));
			sendIntent.setPackage("com.facebook.orca");
			sendIntent.setType("text/plain");
			mActivity.startActivityForResult(Intent.createChooser(sendIntent, "Invite with"), messengerIntentCode);
		}

		private static void shareToSystem(JSONObject jsonParam, ILoginCallback callback) {
			_ShareCallback = callback;
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, unescapeUnicode(jsonParam.optString("description")) + jsonParam.optString("link"));
			mActivity.startActivityForResult(Intent.createChooser(sendIntent, "Invite with"), systemIntentCode);
		}

		/**
		 * Shows the SDK share dialog with only the link URL; description and caption are not used.
		 * A new callback is registered on callbackManager on each call and fires when the
		 * forwarder passes on the dialog's result: success sends code 23 with the handler, cancel
		 * sends code 2 and error sends code 1.
		 */
		private static void shareToFbSdk(JSONObject jsonParam, ILoginCallback callback) {
			_ShareCallback = callback;
			final ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(jsonParam.optString("link")))
					.build();
			ShareDialog dialog = new ShareDialog(mActivity);
			dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d(LOG_TAG, "share result:" + result.getPostId());
					try {
						JSONObject rtnJo = new JSONObject();
						rtnJo.put("success", 1);
						rtnJo.put("callbackHandler", callbackHandler == -9 ? callbackHandlerStr : callbackHandler);
						_ShareCallback.onSuccessed(23, rtnJo.toString());
					} catch (Exception e) {
						e.printStackTrace();
						_ShareCallback.onFailed(1, "callbackHandler fail");
					}
				}

				@Override
				public void onCancel() {
					_ShareCallback.onFailed(2, "SHARE CANCEL");
				}

				@Override
				public void onError(FacebookException e) {
					_ShareCallback.onFailed(1, e.getMessage());
				}
			});
			dialog.show(content);
		}
	public static String unescapeUnicode(final String text) {
		String str = text;
		Matcher matcher = REGEX.matcher(text);

		while (matcher.find()) {
			Log.d(LOG_TAG, matcher.group(1));
			String rs = matcher.group(1);
			str = str.replace("\\u"+rs,String.valueOf((char)Integer.parseInt(rs, 16)));
		}

		return str;
	}
		/**
		 * Reads callbackHandler from the JSON string and parses it as an int, so "7" and 7 both
		 * give 7; a non-numeric value throws, is logged, and nothing is sent. An unexpired token
		 * binds at once; otherwise a public_profile login runs with actiontype set to bind, and
		 * its success reaches bindAccount2game.
		 */
		public static void bindAccount(String params) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				_callbackHandler = Integer.valueOf(jsonObject.optString("callbackHandler"));
				final AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if(accessToken != null&&!accessToken.isExpired()){
					bindAccount2game(accessToken);
				}else{
					FacebookWrapper.actiontype = FacebookWrapper.FB_ACTION_TYPE_BIND_USER;
					LoginManager.getInstance().logInWithReadPermissions(FacebookWrapper.mActivity,
							Arrays.asList("public_profile"));
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception:" + e.getMessage());
			}
		}
	/**
	 * Reports the email as code 31, or an empty string when email is not configured or no token
	 * exists. The Graph request uses executeAndWait, so it blocks the calling thread until the
	 * response arrives.
	 */
	public static void getUserEmail() {
		if(needEmailWhenlogin){
			final AccessToken current_accessToken = AccessToken.getCurrentAccessToken();
			if (current_accessToken == null) {
				UserFacebook.actionResult(31, "");
			} else {
				GraphRequest request = GraphRequest.newMeRequest(
						current_accessToken, new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object,
													GraphResponse response) {
								// A failed request has no object and reports an empty email.
								UserFacebook.actionResult(31, object == null ? "" : object.optString("email"));
							}
						});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "email");
				request.setParameters(parameters);
				request.executeAndWait();
			}
		}else{
			UserFacebook.actionResult(31, "");
		}
	}


		/**
		 * Stores the requested Graph fields and the optional defaultIcon, then sets actiontype to
		 * the friends action. It queries at once when the token is unexpired and has user_friends;
		 * otherwise it logs in asking for user_friends and public_profile, and the login callback
		 * then calls doGetfriendsInfo. Unparsable params are only printed and nothing is sent.
		 */
		public static void getFriendsInfo(String params) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				fbParms_getfriend = jsonObject.optString("fields");
				if (jsonObject.has("defaultIcon")) {
					fbParms_defaultpic = jsonObject.optString("defaultIcon");
				} else {
					fbParms_defaultpic = "";
				}

				if (fbParms_defaultpic == null) {
					fbParms_defaultpic = "";
				}
				FacebookWrapper.actiontype = FacebookWrapper.FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND;
				final AccessToken current_accessToken = AccessToken.getCurrentAccessToken();
				if (current_accessToken == null || current_accessToken.isExpired()||!current_accessToken.getPermissions().contains("user_friends")) {
					LoginManager.getInstance().logInWithReadPermissions(mActivity,
							Arrays.asList("user_friends","public_profile"));
				} else {
					doGetfriendsInfo(current_accessToken);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Starts a fresh friend list and requests the first page with the stored fields. A Graph
		 * error or an empty first page sends the empty list, the text "[]", as code 26. Otherwise
		 * the full response JSON, which holds both data and paging, goes to parserFriend.
		 */
		private static void doGetfriendsInfo(AccessToken accessToken){
			sendtogamelist = new ArrayList<JSONObject>();
			GraphRequest request = GraphRequest.newMyFriendsRequest(
					accessToken, new GraphRequest.GraphJSONArrayCallback() {
						@Override
						public void onCompleted(JSONArray array, GraphResponse response) {
							System.out.println(response.toString());
							if (response.getError() != null) {
								// handle error
								returnFriendDataToGame(sendtogamelist.toString());
							} else {
								if (array.length() == 0) {
									returnFriendDataToGame(sendtogamelist.toString());
								} else {
									parserFriend(response.getJSONObject());
								}
							}
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", fbParms_getfriend);
			request.setParameters(parameters);
			request.executeAsync();
		}

	private static void returnFriendDataToGame(String result) {
		SocialFacebook.actionResult(26, result);
	}

	/**
	 * Adds this page's users, then follows paging. A page without data or paging throws
	 * JSONException, and the catch sends everything collected so far, which ends the walk.
	 */
	private static void parserFriend(JSONObject object) {
		if(object == null)
			return;

		try {
			JSONArray dataArray = object.getJSONArray("data");
			parserUser(dataArray);
			JSONObject paging = object.getJSONObject("paging");
			parserNextUser(paging);
		} catch (JSONException e) {
			e.printStackTrace();
			returnFriendDataToGame(sendtogamelist.toString());
		}
	}

	/**
	 * A next URL is fetched on a new thread, and a paging object without next sends the collected
	 * list; an empty next string returns without sending. Pages are read one after another, each
	 * on its own thread. With three pages, the Graph callback parses page 1, thread A fetches and
	 * parses page 2, and thread B fetches page 3, finds no next and sends the list, so the result
	 * can come from a background thread.
	 */
	private static void parserNextUser(JSONObject paging) {
		try {
			if(paging.has("next")){
				final String nextUrl = paging.getString("next");
				if(nextUrl.equals("")){
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						httpRequst(nextUrl);
					}
				}).start();
			}else{
				returnFriendDataToGame(sendtogamelist.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * This is a blocking GET. Callers run it off the main thread. On a failure the friends read so
	 * far are sent to the game.
	 */
	public static void httpRequst(String nexturl) {
		// An empty URL returns without sending anything.
		if (TextUtils.isEmpty(nexturl)) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(nexturl);
			// The connection is wrapped for Firebase Performance monitoring before use; a non-http
			// URL would fail the cast and land in the catch below.
			conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
			conn.setRequestMethod("GET");
			InputStream inputStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sBuilder = new StringBuilder();
			String str = null;
			// Lines are joined without separators, which is harmless for JSON.
			while ((str = reader.readLine()) != null) {
				sBuilder.append(str);
			}
			reader.close();
			Log.d("", "httpRequst: " + sBuilder);
			JSONObject result = new JSONObject(sBuilder.toString());
			// Continues the page walk; parserFriend may start the next fetch thread.
			parserFriend(result);
		} catch (Exception e) {
			e.printStackTrace();
			returnFriendDataToGame(sendtogamelist.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

		private static void parserUser(JSONArray dataArray) {
			if(dataArray== null){
				return;
			}
			for (int i = 0; i < dataArray.length(); i++) {
				try {
					JSONObject userInfo = dataArray.getJSONObject(i);
					String pic = "";
					if( userInfo.optJSONObject("picture")!=null){
						pic = userInfo.optJSONObject("picture").optJSONObject("data").getString("url");
					}

					if( !"".equals(pic) && cfgFacebookReturnUrlUseHttp ){
						pic = pic.replace("https://", "http://");
					}
					if (fbParms_defaultpic != null && !"".equals(fbParms_defaultpic)) {
						if (pic.endsWith(".gif") || pic.endsWith(".GIF") || pic.indexOf(".gif?")>0 || pic.indexOf(".GIF?")>0) {
							pic = fbParms_defaultpic;
						}
					}
					JSONObject h_data = new JSONObject();
					h_data.putOpt("name", userInfo.getString("name"));
					h_data.putOpt("id", userInfo.getString("id"));
					h_data.putOpt("picture", pic);
					addfriendsInfo(h_data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Creates the list on first use if none exists.
		 */
		private static void addfriendsInfo(JSONObject h_data) {
			if (sendtogamelist == null) {
				sendtogamelist = new ArrayList<JSONObject>();
			}
			sendtogamelist.add(h_data);
		}

		/**
		 * Stores the Graph fields and the optional defaultIcon, then sets actiontype to the
		 * profile action. It queries at once when the token is unexpired and has email; otherwise
		 * a login asking for public_profile follows, and the login callback calls doGetMyinfo.
		 * Unparsable params are only printed.
		 */
		public static void getMyinfo(String params) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				fbParms_getmyinfo = jsonObject.optString("fields");
				if (jsonObject.has("defaultIcon")) {
					fbParms_defaultpic = jsonObject.optString("defaultIcon");
				} else {
					fbParms_defaultpic = "";
				}
				if (fbParms_defaultpic == null) {
					fbParms_defaultpic = "";
				}
				FacebookWrapper.actiontype = FacebookWrapper.FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO;
				final AccessToken current_accessToken = AccessToken.getCurrentAccessToken();
				if (current_accessToken == null || current_accessToken.isExpired()||!current_accessToken.getPermissions().contains("email")) {
					LoginManager.getInstance().logInWithReadPermissions(mActivity,
							Arrays.asList("public_profile"));
				} else {
					doGetMyinfo(current_accessToken);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Sends the profile JSON text to the game as code 29.
		 */
		private static void returnMyInfoDataToGame(String result) {
			Log.d(LOG_TAG,result);
			SocialFacebook.actionResult(29, result);
		}

		/**
		 * Opens a game request dialog with the message from the JSON under data. Results go to
		 * SocialFacebook.actionResult as code 24. A success carries code 0 and data holding result
		 * "0", request_id and a uid array of recipients; an error carries code -1 and errorMsg; a
		 * cancel is only logged. Unparsable data is printed and no dialog opens.
		 */
		public static void inviteFriends(
                Map<String, String> hashtable) {
			Log.d(LOG_TAG, hashtable.toString());
			String message = hashtable.get("data");
			try {
				JSONObject json = new JSONObject(message);
				final GameRequestDialog dialog = new GameRequestDialog(mActivity);
				dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
					@Override
					public void onCancel() {
						Log.i(LOG_TAG, "Invite onCanceled");
					}

					@Override
					public void onError(FacebookException error) {
						JSONObject object = new JSONObject();
						try {
							object.putOpt("code", -1);
							object.putOpt("errorMsg", error.getMessage());
							SocialFacebook.actionResult(24, object.toString());
						} catch (JSONException e) {
							Log.e(LOG_TAG, "Error->>" + e.getMessage());
						}
					}

					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						JSONObject object = new JSONObject();
						try {
							object.putOpt("code", 0);
							JSONObject paraObject = new JSONObject();
							paraObject.putOpt("result", "0");
							paraObject.putOpt("request_id", result.getRequestId());
							paraObject.putOpt("uid", new JSONArray(result.getRequestRecipients()));
							object.putOpt("data", paraObject);
							SocialFacebook.actionResult(24, object.toString());
						} catch (JSONException e) {
							Log.e(LOG_TAG, "Success->>" + e.getMessage());
						}
					}
				});
				String msg = json.optString("message");
				// A missing or empty message falls back to "PLAY WITH ME".
				msg = "".equals(msg) ? "PLAY WITH ME" : msg;
				Log.d(LOG_TAG, msg);
				GameRequestContent content = new GameRequestContent.Builder()
						.setMessage(msg)
						.build();
				dialog.show(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	/**
	 * The logEvent overloads pass straight to the logger created by a successful initSDK, so they
	 * need that call first.
	 */
	public static void logEvent(String eventName)
		{
			logger.logEvent(eventName);
		}
		
	public static void logEvent(String eventName, Bundle params)
	{
		logger.logEvent(eventName, params);
	}
		
	public static void logEvent(String eventName, double valueToSum)
	{
		logger.logEvent(eventName, valueToSum);
	}
		
	public static void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		logger.logEvent(eventName, valueToSum, parameters);
	}

	//展示已加载的脸书激励视频
	public static void showFacebookRewardAd(final String params) {
		// customData is read inside the runnable posted to the main thread and later echoed in the
		// reward result; unparsable params leave the previous customData.
		Log.i(LOG_TAG, "~ showFacebookRewardAd ~ " + params );
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					json = new JSONObject(params);
					customData = json.optString("customData");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		Log.d(LOG_TAG," 展示 Facebook 广告 ");
		// Ads are shown oldest first. The head is removed only after show(). If the head is not
		// loaded yet, it stays queued and an error is reported with type 2 (result 31). An empty
		// queue reports the same error.
		if (!rewardedVideoAds.isEmpty()) {
			RewardedVideoAd ad = rewardedVideoAds.get(0);
			// Check if ad is loaded and ready to be displayed
			if (ad != null && ad.isAdLoaded()) {
				//show the ad
				ad.show();
				rewardedVideoAds.remove(0);
			} else {
				Log.e(LOG_TAG, "showFacebookRewardAd 广告没有准备好展示");
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// 广告未就绪处理
						JSONObject object = new JSONObject();
						try {
							object.putOpt("code", -1);
							object.putOpt("data", "rewardedVideoAd == null || rewardedVideoAd.isAdLoaded()=false");
							// Type 2 routes to code 31 in handleAdError, which nests this object
							// again as a string.
							handleAdError(object.toString(),2);
						} catch (JSONException e) {
							Log.e(LOG_TAG, "Error->>" + e.getMessage());
						}
					}
				});
			}

		} else {
			handleAdError("{\"code\":-1,\"data\":\"rewardedVideoAd == null\"}", 2);
		}
	}

	/**
	 * Wraps data as the string value of data in a new object with code -1; type 1 sends code 32
	 * and any other type sends code 31. Callers already pass JSON text, so the game receives it
	 * escaped, for example {"code":-1,"data":"{\"code\":-1,\"data\":\"rewardedVideoAd ==
	 * null\"}"}.
	 */
	private static void handleAdError(String data,int type) {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("code", -1);
			object.putOpt("data", data);
			if( type == 1) {
				SocialFacebook.actionResult(32, object.toString());
			} else {
				SocialFacebook.actionResult(31, object.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//激励视频加载init
	public static void facebookRewardAdInit(final String params, final int type) {
		// Loads one rewarded ad per call. Empty params report an error with type 1, code 32, and
		// load nothing. Otherwise a new ad is created for the placement from developer info, the
		// ads SDK is initialized and a listener is built; gameUserId and reward become the reward
		// data, and placementName is stored. Each successful load appends the ad to the queue and
		// sends code 32 with "false". A load error sends code 32 when type is 1, else code 31.
		// Completion sends code 31 with placement id, placementName and customData.
		if (TextUtils.isEmpty(params)) {
			Log.i(LOG_TAG, "~ initFaceBookAd params ==NULL ~ " + params);
			JSONObject object = new JSONObject();
			try {
				object.putOpt("code", -1);
				object.putOpt("data", "initFaceBookAd params is null");
				handleAdError(object.toString(), 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		// Instantiate a RewardedVideoAd object.
		final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(mActivity,
				getFacebookRewardPlacementId());

		// Extra hints for SSV, optional.
		String ssv_userId = "";
		AudienceNetworkAds.initialize(mActivity);
		RewardedVideoAdListener listener  = new RewardedVideoAdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// A failed load clears the stored placement id.
				facebookPlacementId = "";
				// Rewarded video ad failed to load.
				String errorStr = error != null ? error.getErrorMessage() : "Unknown error";

				Log.e(LOG_TAG, "广告加载失败: " + errorStr);
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// 加载失败处理
						JSONObject object = new JSONObject();
						try {
							object.putOpt("code", -1);
							object.putOpt("data", errorStr);
							if( type == 1) {
								handleAdError(object.toString(), 1);
							} else {
								handleAdError(object.toString(), 2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (ad != null) {
					// facebookPlacementId is shared, so with several ads queued it holds the id of
					// the latest load, which the reward report then carries.
					facebookPlacementId = ad.getPlacementId();
				}
				Log.d(LOG_TAG, "奖励视频广告已加载并准备显示！");
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The queue is changed in a runnable posted to the main thread, and the ad
						// enters it only after loading.
						rewardedVideoAds.add(rewardedVideoAd);
						SocialFacebook.actionResult(32, "false");
					}
				});

			}

			@Override
			public void onAdClicked(Ad ad) {
				// Rewarded video ad clicked.
				Log.d(LOG_TAG, "奖励视频广告已点击！");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Rewarded Video ad impression - the event will fire when the
				// video starts playing
				Log.d(LOG_TAG, "已记录奖励视频广告！");
			}

			@Override
			public void onRewardedVideoCompleted() {
				Log.d(LOG_TAG, "奖励视频已完成!");
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("code", 0);

							JSONObject paraObject = new JSONObject();
							paraObject.putOpt("facebookPlacementId", facebookPlacementId);
							paraObject.putOpt("placementName", placementName);
							paraObject.putOpt("customData", customData);

							jsonObject.put("data", paraObject);
							SocialFacebook.actionResult(31, jsonObject.toString());
							// Cleared after each report, so the next reward carries an id only if
							// another load sets it.
							facebookPlacementId = "";
						} catch (JSONException e) {
							e.printStackTrace();
							// If building the result fails, the raw init params are sent instead.
							SocialFacebook.actionResult(31, params);
						}
					}});
			}

			@Override
			public void onRewardedVideoClosed() {
				Log.d(LOG_TAG, "奖励视频广告已关闭!");
				}
		};

		// Params are parsed after the listener is built but before loading; unparsable params
		// leave the user id and reward empty and keep the previous placementName.
		String reward = "";
		try {
			JSONObject json = new JSONObject(params);
			ssv_userId = json.optString("gameUserId");
			reward = json.optString("reward");
			placementName = json.optString("placementName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RewardData rewardData = new RewardData(ssv_userId, reward);
		RewardedVideoAd.RewardedVideoAdLoadConfigBuilder rewardedVideoAdLoadConfigBuilder = rewardedVideoAd.buildLoadAdConfig();
		rewardedVideoAdLoadConfigBuilder.withAdListener(listener);
		rewardedVideoAdLoadConfigBuilder.withRewardData(rewardData);

		// Loading is asynchronous, and every outcome arrives through the listener above.
		rewardedVideoAd.loadAd(rewardedVideoAdLoadConfigBuilder.build());
	}


	/**
	 * Reads the placement id stored under facebook_reward in the developer info on each call.
	 */
	private static String getFacebookRewardPlacementId() {
		return Wrapper.getDeveloperInfo().get("facebook_reward");
	}
}
