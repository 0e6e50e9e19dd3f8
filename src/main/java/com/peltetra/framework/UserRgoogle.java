/*
 * Connects the game layer to an account SDK wrapper and to consent, in-app review, deep-link and
 * social-account services. The constructor wires everything up. It stores the context and builds a
 * login callback that forwards each result through actionResult. It then posts SDK initialization
 * through PluginWrapper.runOnMainThread with the developer info, and starts the UMP consent flow
 * at once. Game-facing methods either delegate to the RgoogleWrapper singleton or answer
 * asynchronously through RSDKUser.onCustomFunctionCallBack, keyed by the plugin id joined to the
 * method name. The consent information, the consent form, the Firebase handle and the Adjust
 * sharing object are static, so all instances share them.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.facebook.AccessToken;
import com.facebook.bolts.AppLinks;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rjoy.android.core.ApiCenter;
import com.rjoy.android.core.ApiUser;
import com.rjoy.android.core.RGoogleApi;
import com.peltetra.framework.java.RSDKUser;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InterfaceUser with mAdapter pointing at this instance, so results forwarded to
 * UserWrapper name this object as their source.
 */
public class UserRgoogle implements InterfaceUser {
    // LOG TAG
    private final static String LOG_TAG = "RSDK-UserRgoogle";
    // RSDK Callback mContext
    private Context mContext;
    // mAdapater
    private InterfaceUser mAdapter;
    // Login CallBack
    private ILoginCallback loginCallback;
    /**
     * Static and reassigned by each constructor; both consent-form dismiss listeners push their
     * consent maps through it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    //欧盟UMP授权SDK
    private static ConsentInformation mConsentInformation;
    //表单
    private static ConsentForm mConsentForm;
    //adjust上报
    private static AdjustThirdPartySharing adjustThirdPartySharing;

    /**
     * Attaches the stack trace only when an exception is given; a null exception logs just the
     * message.
     */
    public void LogE(String msg, Exception e) {
        if (e == null)
            Log.e(LOG_TAG, msg);
        else
            Log.e(LOG_TAG, msg, e);
    }

    public void LogD(String msg) {
        // Guarded so that a logging failure goes to LogE instead of propagating to the caller.
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * The plugin id fetched here also serves as the prefix of every custom callback key below,
     * e.g. id plus "isNewDevices".
     */
    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return RgoogleWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return RgoogleWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return RgoogleWrapper.getInstance().getSDKVersion();
    }

    /**
     * The identity getters only log and forward to the RgoogleWrapper singleton, so their values
     * are whatever the wrapper currently holds.
     */
    @Override
    public String getUserID() {
        LogD("getUserID() invoked!");
        return RgoogleWrapper.getInstance().getUserID();
    }

    @Override
    public boolean isLogined() {
        LogD("isLogined() invoked!");
        return RgoogleWrapper.getInstance().isLogined();
    }

    @Override
    public boolean isSupportFunction(String param) {
        LogD("isSupportFunction(" + param + ") invoked!");
        // Answers by reflection over public methods, including inherited ones such as those of
        // Object. Any public name matches, e.g. "inAppReviews" or "toString" gives true, while the
        // private "configDeveloperInfo" gives false. Parameter types are not compared.
        Method[] methods = UserRgoogle.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().equals(param)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDebugMode(boolean param) {
    }

    @Override
    public void setGameUserInfo(GameUserInfo param) {
    }

    @Override
    public void login() {
        // Login is refused with code 5 until the wrapper reports it is inited; that refusal goes
        // through actionResult like any other login outcome.
        if (!RgoogleWrapper.getInstance().isInited()) {
            actionResult(5, "not inited");
        } else {
            LogD("login() invoked!");
            RgoogleWrapper.getInstance().userLogin(loginCallback);
        }
    }

    /**
     * 拉起应用评论弹框
     */
    public void inAppReviews() {
        Log.d(LOG_TAG, "~ inAppReviews ~");
        // Two-stage Play review flow: requestReviewFlow must succeed to yield the ReviewInfo,
        // which launchReviewFlow then needs together with an Activity.
        ReviewManager manager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Log.e(LOG_TAG, "inAppReviews Connection success" + reviewInfo);
                // The launch listeners below only log, so the game gets no callback whether the
                // launch succeeds, fails or is cancelled.
                Task<Void> flow = manager.launchReviewFlow((Activity) mContext, reviewInfo);
                flow.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(LOG_TAG, "启动应用内评价弹窗失败 " + e.toString());
                    }
                });

                flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.e(LOG_TAG, "启动应用内评价弹窗成功 ");
                    }
                });

                flow.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.e(LOG_TAG, "启动应用内评价弹窗取消 ");
                    }
                });
            } else {
                // There was some problem, continue regardless of the result.
                Exception exception = task.getException();
                // Only a failed request that carries an exception is reported to the game, with
                // the exception message as the payload.
                if (exception != null) {
                    String errorMessage = exception.getMessage();
                    Log.e("ReviewError", "Error: " + errorMessage); // 输出错误信息
                    // 回调给游戏
                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "inAppReviews", errorMessage);
                }
                Log.e(LOG_TAG, " inAppReviews exception==null ");
            }
        });
    }

    @Override
    public String getLoginUserType() {
        return RgoogleWrapper.getInstance().getLoginUserType();
    }

    @Override
    public String getUserIDPrefix() {
        return RgoogleWrapper.getInstance().getUserIDPrefix();
    }

    @Override
    public String getUserIDWithPrefix() {
        return RgoogleWrapper.getInstance().getUserIDWithPrefix();
    }

    /**
     * 配置 CP 扩展参数
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        // cpInfo must be non-null, since toString is called on it before anything else. Called
        // once, from the constructor.
        LogD("configDeveloper(" + cpInfo.toString() + ")" + "invoked!");
        // 构造初始化函数的回调接口（主线程同步方法用法举例）
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Init outcomes are mapped to fixed codes regardless of the code the SDK passes: 0
                // for success, 1 for failure.
                ILoginCallback initCallback = new ILoginCallback() {
                    @Override
                    public void onFailed(int code, String result) {
                        actionResult(1, result);
                    }

                    @Override
                    public void onSuccessed(int code, String result) {
                        actionResult(0, result);
                    }
                };
                // A false return from initSDK is reported as failure code 1 with the text "initSDK
                // false".
                if (!RgoogleWrapper.getInstance().initSDK(mContext, cpInfo, mAdapter, initCallback))
                    actionResult(1, "initSDK false");
            }
        });
    }

    /**
     * Shared exit for login and init outcomes: forwards the code and message to UserWrapper,
     * tagged with mAdapter, which is this instance.
     */
    public void actionResult(int code, String msg) {
        LogD("actionResult( " + code + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, code, msg);
    }

    public void logout() {
        accountSwitch();
    }

    public void accountSwitch() {
    }

    public void bindAccount(String jsonStrList) {
    }

    /**
     * 切换第三方账号
     */
    public void switchSocialAccount(String switchSocialType) {
        // Reuses loginCallback, so the switch's result reaches the game through actionResult just
        // like a normal login.
        RgoogleWrapper.getInstance().switchSocialAccount(switchSocialType, loginCallback);
    }

    /**
     * FB登陆
     */
    public void loginFB() {
        // Facebook login also reports through loginCallback and actionResult, not through a custom
        // callback.
        RgoogleWrapper.getInstance().loginFB(loginCallback);
    }

    /**
     * 解绑第三方账号
     *
     * @param socialType
     */
    public void unbindSocialAccount(String socialType) {
        // Both outcomes move to the main thread before reporting under plugin id plus
        // "unbindSocialAccount". Success sends code "0" with params as a JSON string. That string
        // holds the prefixed user id, the prefix, and the bind list nested under
        // customData.bind_list. Failure sends code "-1" with the raw error text as params.
        RGoogleApi.getInstance().unbindSocialAccount(socialType, new ApiCenter.UnbindListener() {
            @Override
            public void onSuccess(ApiUser apiUser) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject paramsObj = new JSONObject();

                            // userId is the prefix concatenated with the server id, e.g. prefix
                            // "rg_" and id 1001 give "rg_1001".
                            paramsObj.put("userId", RgoogleWrapper.getInstance().userIDPrefix + apiUser.id);
                            paramsObj.put("prefix", RgoogleWrapper.getInstance().userIDPrefix);
                            JSONObject custom_data = new JSONObject();
                            // A JSONException while building the payload is only printed, so in
                            // that case the game receives no callback at all.
                            custom_data.put("bind_list", new JSONArray(apiUser.bindList));
                            paramsObj.put("customData", custom_data);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", "0");
                            // Stored via toString, so the game must parse params a second time;
                            // bindSocialAccount nests the object directly instead.
                            jsonObject.put("params", paramsObj.toString());

                            RSDKUser.onCustomFunctionCallBack(getPluginId() + "unbindSocialAccount", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(String errmsg) {
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", "-1");
                            jsonObject.put("params", errmsg);

                            RSDKUser.onCustomFunctionCallBack(getPluginId() + "unbindSocialAccount", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 绑定第三方账号
     *
     * @param socialType 第三方账号类型
     */
    public void bindSocialAccount(String socialType) {
        // The payload shapes differ from unbind. Success nests params as a JSON object with
        // bind_list at its top level. Cancel passes the SDK's own error code. Failure puts the
        // text under "message" rather than "params". Callers parsing these payloads must handle
        // each shape.
        RGoogleApi.getInstance().bindSocialAccount(
                socialType, new ApiCenter.BindListener() {
                    @Override
                    public void onSuccess(ApiUser apiUser) {
                        PluginWrapper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject paramsObj = new JSONObject();
                                    paramsObj.put("userId", RgoogleWrapper.getInstance().userIDPrefix + apiUser.id);
                                    paramsObj.put("prefix", RgoogleWrapper.getInstance().userIDPrefix);
                                    paramsObj.put("bind_list", new JSONArray(apiUser.bindList));

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", "0");
                                    jsonObject.put("params", paramsObj);

                                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "bindSocialAccount", jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(String errcode, String errmsg) {
                        PluginWrapper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", errcode);
                                    jsonObject.put("params", errmsg);

                                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "bindSocialAccount", jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errmsg) {
                        PluginWrapper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", "-1");
                                    jsonObject.put("message", errmsg);

                                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "bindSocialAccount", jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
        );
    }

    /**
     * 切换为新用户
     */
    public void switchNewUser() {
        // Result is delivered through loginCallback, so switching to a new user looks to the game
        // like a fresh login result.
        Log.d(LOG_TAG, "createNewUser invoke!");
        RgoogleWrapper.getInstance().switchNewUser(loginCallback);
    }

    public void isNullFBToken() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reports "true" when there is no current Facebook token or it has expired;
                // "false" therefore means a usable token exists.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null || accessToken.isExpired()) {
                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "isNullFBToken", "true");
                } else {
                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "isNullFBToken", "false");
                }
            }
        });
    }

    /**
     * The first call on an install stores a marker and reports "true"; every later call reports
     * "false". Only the presence of the key matters, not its stored value.
     */
    public void isNewDevices() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "isNewDevices invoke!");
                // The marker lives in the app-private rsdkSpDb preferences, so clearing app data
                // or reinstalling makes the next call report "true" again.
                SharedPreferences localUserDb = mContext.getSharedPreferences("rsdkSpDb", Context.MODE_PRIVATE);
                //随意获取个参数{android_id}
                if (localUserDb.getString("android_id", null) == null) {
                    // apply writes asynchronously but updates the in-memory preferences at once,
                    // so an immediate second call already sees the key.
                    localUserDb.edit().putString("android_id", "androidId").apply();
                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "isNewDevices", "true");
                } else {
                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "isNewDevices", "false");
                }
            }
        });
    }

    public void isRegularUser() {
        // Both stored values are dereferenced directly, so getData must return non-null strings.
        // Unlike the neighbouring checks, this runs on the caller's thread rather than being
        // posted to the main thread.
        String sp_user_id = ApiCenter.getInstance().getData("user_id");
        String sp_token = ApiCenter.getInstance().getData("login_token");
        // Only both values empty means no stored user: user_id "" with token "abc" reports "true",
        // and both "" reports "false".
        boolean noStoredUser = sp_user_id.isEmpty() && sp_token.isEmpty();
        RSDKUser.onCustomFunctionCallBack(getPluginId() + "isRegularUser", String.valueOf(!noStoredUser));
    }


    /**
     * 获取买量投放参数
     */
    public void getDeepLinkData() {
        Log.w(LOG_TAG, "getDeepLinkData: IN" );
        try {
            // Order of checks: a launch URI containing "reward" wins; otherwise an app-link
            // target_url containing "request_ids" is sent; anything else sends an empty string.
            // The game thus gets exactly one callback unless an exception is thrown, which is only
            // logged.
            Intent intent = ((Activity) mContext).getIntent();
            String dataString = intent.getDataString();
            // Reads the app-link bundle carried by the launch intent; null when the intent has
            // none, which leads to the empty-string branch.
            BaseBundle data = AppLinks.getAppLinkData(intent);

            if (!TextUtils.isEmpty(dataString)) {
                Log.d(LOG_TAG, " getDeepLinkData data == " + dataString);
            }
            if (dataString!=null && dataString.contains("reward")) {
                Log.w(LOG_TAG, "*** getDeepLinkData *** : 1");
                callbackToGame(dataString);
            } else {
                if (data != null) {
                    // The "" default keeps the contains check from failing when the bundle has no
                    // target_url.
                    String targetUrl = data.getString("target_url", "");
                    if (targetUrl.contains("request_ids")) {
                        Log.w(LOG_TAG, "*** getDeepLinkData *** : 2");
                        callbackToGame(targetUrl);
                    } else {
                        Log.w(LOG_TAG, "*** getDeepLinkData *** : 3");
                        callbackToGame("");
                    }
                } else {
                    Log.d(LOG_TAG, " *** getDeepLinkData *** : 4 & 5");
                    callbackToGame("");
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        }


    }

    /**
     * Clears the intent's data and flags before reporting, so a later call on the same intent
     * finds no launch URI and the reward branch cannot fire twice; app-link extras are not touched
     * by this.
     */
    private void callbackToGame(String params) {
        JSONObject jsonObject = new JSONObject();
        try {
            // code is put as the integer 0 here, whereas the social-account callbacks use the
            // string "0".
            jsonObject.put("code", 0);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "callbackToGame: isRealDeepLink");
        ((Activity) mContext).getIntent().setData(null);
        ((Activity) mContext).getIntent().setFlags(0);
        RSDKUser.onCustomFunctionCallBack(getPluginId() + "getDeepLinkData", jsonObject.toString());
    }

    /**
     * Order matters: mAdapter and loginCallback are set before configDeveloperInfo, whose init
     * callback reports through actionResult and mAdapter. The Adjust object must exist before
     * presentForm, which adds options to it straight away.
     */
    public UserRgoogle(Context context) {
        mContext = context;
        mAdapter = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // 登录回调函数实现
        loginCallback = new ILoginCallback() {
            @Override
            public void onFailed(int code, String recall) {
                actionResult(code, recall);
            }

            @Override
            public void onSuccessed(int code, String recall) {
                actionResult(code, recall);
            }
        };
        // 配置 CP 扩展参数
        configDeveloperInfo(Wrapper.getDeveloperInfo());
        // 上报adjust DMA信息
        adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        //显示表单，自动检测该用户所处地区，再决定是否立即显示表单
        presentForm();
    }


    /**
     * Runs the UMP consent flow, sends Google DMA signals to Adjust and sets Firebase consent.
     * Manifest meta-data supplies GDPR_TEST and TestDeviceHashedId. If the meta-data bundle is
     * missing, the exception is printed and the defaults false and "" remain.
     */
    public void presentForm() {
        LogD("~ UMP presentForm ~");

        Boolean GDPR_TEST = false;//是否测试
        String TestDeviceHashedId = "";//测试设备ID
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            //获取GDPR渠道配置
            GDPR_TEST = applicationInfo.metaData.getBoolean("GDPR_TEST", false);
            TestDeviceHashedId = applicationInfo.metaData.getString("TestDeviceHashedId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "presentForm  testSwitch = " + GDPR_TEST);
        Log.d(LOG_TAG, "presentForm  testDeviceHashedId = " + TestDeviceHashedId);
        //测试模式请求参数
        ConsentRequestParameters params;

        //判断测试开关
        if (GDPR_TEST) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mContext)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(TestDeviceHashedId)//先添加到谷歌后台再添加到包里
                    .build();

            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            // Set tag for under age of consent. Here false means users are not under age
            // of consent.
            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        // Created once and then reused; isSupportGDPR and presentAdForm read the same object.
        if (mConsentInformation == null) {
            mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
        }
        Log.e("UserRgoogle", "mConsentInformation.getConsentStatus()== " + mConsentInformation.getConsentStatus());

        // Read before requestConsentInfoUpdate refreshes it. NOT_REQUIRED sends the full non-EEA
        // set (eea 0, ad_personalization 0, npa 0, ad_user_data 1) at once. Any other status only
        // stages eea 1 and ad_user_data 1 and waits for a callback to add the personalization
        // options and send.
        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "npa", "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
            Log.d(LOG_TAG, " 不属于欧盟地区上报adjust ");
        }else {
            Log.d(LOG_TAG, " 属于欧盟地区上报adjust ");
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
            // 欧盟要到检测表单可用后才上报到adjust
        }

        // Every callback path ends in one trackThirdPartySharing call, so a user whose status was
        // NOT_REQUIRED before the update is reported to Adjust twice: once above and once from the
        // callback.
        mConsentInformation.requestConsentInfoUpdate(
                (Activity) mContext,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        LogD("onConsentInfoUpdateSuccess: ");
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.

                        //判断表单是否可用
                        if (mConsentInformation.isConsentFormAvailable()) {
                            LogD(" ~ 表单可用加载并展示 ~ ");
                            //加载并展示授权表单
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    (Activity) mContext, new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
                                            if (loadAndShowError != null) {
                                                Log.w(LOG_TAG, "loadAndShowError" +
                                                        String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                                            }
                                            Log.e(LOG_TAG, "征得同意" + mConsentInformation.canRequestAds());

                                            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                                            // canRequestAds alone decides the result. True grants
                                            // all four Firebase consent types and sets
                                            // ad_personalization and npa to 1. False denies all
                                            // four and sets both to 0. Individual choices in the
                                            // form are not read.
                                            if (mConsentInformation.canRequestAds()) {
                                                adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
                                                adjustThirdPartySharing.addGranularOption("google_dma", "npa", "1");
                                                Log.e("LOG_TAG", "参数ad_personalization npa 用户同意弹窗");
                                                consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                                                consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                                                consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                                                consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                                            } else {
                                                adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "0");
                                                adjustThirdPartySharing.addGranularOption("google_dma", "npa", "0");
                                                consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                                                consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                                                consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                                                consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
                                            }
                                            // Sent to Firebase before Adjust is tracked, so both
                                            // services get the decision from the same dismissal.
                                            mFirebaseAnalytics.setConsent(consent);
                                            Log.e(LOG_TAG, " ump 上报到 firebase ");

                                            //弹窗内选择之后就可以安全上报到adjust了
                                            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
                                            Log.e(LOG_TAG, " 检测表单可用 DMA 上报到 adjust");
                                        }
                                    }
                            );
                        } else {
                            // Form unavailable: the refreshed status picks eea, and
                            // personalization is reported as denied (0) with ad_user_data 1.
                            Log.d(LOG_TAG, "onConsentInfoUpdate: 失败" + mConsentInformation.getConsentStatus());
                            //表单不可用，按用户所在地区上报 DMA 信息

                            if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0");
                                Log.d(LOG_TAG, " 检测表单不可用不属于欧盟地区 ");
                            }else{
                                Log.d(LOG_TAG, " 检测表单不可用属于欧盟地区 ");
                                adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
                            }
                            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "0");
                            adjustThirdPartySharing.addGranularOption("google_dma", "npa", "0");
                            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
                            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
                            Log.d(LOG_TAG, " 检测表单不可用 DMA 上报到 adjust");

                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        if (formError != null) {
                            Log.w(LOG_TAG, "presentForm requestConsentInfoUpdate--->" +
                                    String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        }
                        // A failed update falls back to the same denied-personalization report as
                        // the unavailable-form branch, using the status as it stood before the
                        // update.
                        if (adjustThirdPartySharing != null) {

                            if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0");
                                Log.d(LOG_TAG, " 检测表单不可用不属于欧盟地区 ");
                            }else{
                                Log.d(LOG_TAG, " 检测表单不可用属于欧盟地区 ");
                                adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
                            }

                            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
                            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "0");
                            adjustThirdPartySharing.addGranularOption("google_dma", "npa", "0");
                            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
                        }
                    }
                }
        );
    }

    //判断是否是欧盟
    public void isSupportGDPR() {
        // Answers "false" only for NOT_REQUIRED; any other status, including UNKNOWN, reports
        // "true".
        Log.d(LOG_TAG, " ~ isSupportGDPR ~ ");

        if (mConsentInformation == null) {
            mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
        }
        Log.d(LOG_TAG, " isSupportGDPR ConsentStatus: " + mConsentInformation.getConsentStatus());
        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            RSDKUser.onCustomFunctionCallBack(getPluginId() + "isSupportGDPR", "false");//不是欧盟用户
        } else {
            RSDKUser.onCustomFunctionCallBack(getPluginId() + "isSupportGDPR", "true");
        }
    }


    /**
     * 强制显示GDPR
     */
    public void presentAdForm() {
        // Loads and shows the form whether or not consent is required; mConsentInformation is
        // already set here because the constructor's presentForm call creates it.
        LogD("显示GDPR表单并展示 " + mConsentInformation.getConsentStatus());
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.loadConsentForm((Activity) mContext, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
                                Log.d(LOG_TAG, "onConsentFormLoadSuccess: " + mConsentInformation.getConsentStatus());
                                // Kept in the static field; each call loads a fresh form and
                                // replaces the previous one.
                                mConsentForm = consentForm;
                                mConsentForm.show((Activity) mContext, new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
                                        if (loadAndShowError != null) {
                                            // Consent gathering failed.
                                            Log.d(LOG_TAG, "onConsentFormDismissed: " + loadAndShowError.getErrorCode() + "--->" + loadAndShowError.getMessage());
                                        }

                                        Log.e(LOG_TAG, "征得同意" + mConsentInformation.canRequestAds());

                                        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                                        // Same all-or-nothing mapping as presentForm, but only
                                        // Firebase is updated; no DMA options are added or sent to
                                        // Adjust on this path.
                                        if (mConsentInformation.canRequestAds()) {
                                            consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                                            consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                                            consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                                            consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                                        } else {
                                            consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                                            consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                                            consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                                            consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
                                        }
                                        mFirebaseAnalytics.setConsent(consent);
                                        Log.e(LOG_TAG, " ump 上报到firebase ");
                                    }
                                });
                            }
                        },
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(@NonNull FormError formError) {
                                // Consent gathering failed. 不加载表单
                                if (formError != null) {
                                    // A load failure is only logged; Firebase consent keeps
                                    // whatever was set before.
                                    Log.w(LOG_TAG, "loadForm onConsentFormLoadFailure--->" +
                                            String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                }
                            }
                        });
            }
        });
    }



}
