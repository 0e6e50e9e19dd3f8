/*
 * Implements InterfaceUser by handing most state queries and login to the DebugWrapper singleton
 * and reporting results through UserWrapper, always passing null as the plugin argument.
 * Construction stores the context and then hands initSDK to PluginWrapper.runOnMainThread, with a
 * callback that turns any success into code 0 and any failure into code 1. Most reports go through
 * actionResult, which wraps UserWrapper.onActionResult in PluginWrapper.postOnMainThread;
 * bindAccount and checkServerState call UserWrapper directly instead. Login state lives in
 * DebugWrapper; logout and accountSwitch clear it. The remaining public methods, which
 * isSupportFunction finds by name, log, show messages or return fixed strings.
 */
package com.peltetra.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.peltetra.Util.PTLog;
import com.peltetra.Util.RSDKChecker;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class UserDebug implements InterfaceUser {

	private static final String LOG_TAG = "UserDebug";
	/**
	 * Holds this same object so that initSDK receives the plugin itself as its adapter.
	 */
	private InterfaceUser mAdapter = null;
	/**
	 * The context given to the constructor, used for initSDK, the exit dialog and the toast.
	 */
	private Context mContext = null;

	public UserDebug(Context context) {
		this.mContext = context;
		// mAdapter must be assigned before configDeveloperInfo runs, because the Runnable it
		// schedules passes mAdapter to initSDK.
		this.mAdapter = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return DebugWrapper.getInstance().getPluginId();
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return DebugWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return DebugWrapper.getInstance().getSDKVersion();
	}

	@Override
	public String getUserID() {
		LogD("getUserID() invoked!");
		return DebugWrapper.getInstance().getUserID();
	}

	@Override
	public boolean isLogined() {
		LogD("isLogined() invoked!");
		return DebugWrapper.getInstance().isLogined();
	}

	@Override
	public boolean isSupportFunction(String name) {
		LogD("isSupportFunction(" + name + ") invoked!");
		// getMethods returns every public method, including those inherited from Object, so a name
		// such as toString also yields true. Overloads like testCustomFunction match on name
		// alone, and parameter types are never checked.
		Method[] methods = UserDebug.class.getMethods();
		for(int i = 0; i < methods.length; i++){
			if(methods[i].getName().equals(name)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void login() {
		LogD("login() invoked!");
		// This callback passes the SDK's code through unchanged on both success and failure,
		// unlike the init callback, which rewrites it.
		ILoginCallback loginInfo = new ILoginCallback() {

			@Override
			public void onSuccessed(int code, String msg) {
				actionResult(code, msg);
			}

			@Override
			public void onFailed(int code, String msg) {
				actionResult(code, msg);
			}
		};
		DebugWrapper.getInstance().userLogin(loginInfo);
	}

	@Override
	public String getLoginUserType() {
		LogD("getLoginUserType() invoked!");
		return DebugWrapper.getInstance().getLoginUserType();
	}

	@Override
	public String getUserIDPrefix() {
		LogD("getUserIDPrefix() invoked!");
		return DebugWrapper.getInstance().getUserIDPrefix();
	}

	@Override
	public String getUserIDWithPrefix() {
		LogD("getUserIDWithPrefix() invoked!");
		return DebugWrapper.getInstance().getUserIDWithPrefix();
	}

    @Override
    public void setGameUserInfo(GameUserInfo userInfo) {
        LogD("setGameUserInfo() invoked");
    }

    @Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		// cpInfo must be non-null, since calling toString on null throws before anything is
		// scheduled.
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Whatever code the SDK supplies is replaced: success always reports 0 and failure
				// always 1, so onFailed(5, "x") becomes actionResult(1, "x").
				ILoginCallback callback = new ILoginCallback() {

					@Override
					public void onSuccessed(int code, String msg) {
						actionResult(0, msg);
					}

					@Override
					public void onFailed(int code, String msg) {
						actionResult(1, msg);
					}
				};
				boolean ret = DebugWrapper.getInstance().initSDK(mContext, LOG_TAG, cpInfo, mAdapter, callback);
				// A false return from initSDK is reported as failure code 1 with a fixed message.
				if(!ret){
					actionResult(1, "initSDK false");
				}
			}
		});
	}

  	public void actionResult(final int code, final String msg) {
		LogD("actionResult( " + code + ", " + msg + ") invoked!");
		// code and msg are final so that the posted Runnable can capture them.
		PluginWrapper.postOnMainThread(new Runnable() {
			@Override
			public void run() {
				UserWrapper.onActionResult(null, code, msg);
			}
		});
	}

	public void bindAccount(String account) {
		// Reports code 22 with an empty message straight to UserWrapper, without postOnMainThread;
		// account is not read.
		UserWrapper.onActionResult(null, 22, "");
	}



	public String customAction() {
		LogD("callStringFuction---->customAction invoked!");
		return "USD_US";
	}

	public String checkBindPhone() {
		return "1";
	}

	public void testCustomFunction(){
		LogD("调用无参无返回自定义接口成功");
	}



	public String testCustomFunction1(){
		LogD("调用无参有返回自定义接口成功");
		return "111111";
	}

	public void testCustomFunction(String p){
		LogD("调用有参无返回自定义接口成功" + p);
	}

	/**
	 * Returns its argument, so a null p comes back as null.
	 */
	public String testCustomFunction1(String p){
		LogD("调用有参有返回自定义接口成功");
		return p;
	}

	public void testCallFunction() {
		LogD("testCallFunction invoked!");
	}

	public void testCallFunctionWithStringParams(String p) {
		LogD("testCallFunctionWithStringParams invoked! string params " + p);
	}
	public void testCallFunctionWithStringObject(final JSONObject json) {
		// opt returns null when "data" is absent, and the concatenation then prints "null"; a null
		// json throws NullPointerException.
		LogD("testCallFunctionWithStringParams invoked! object params.data " + json.opt("data"));
	}

	/**
	 * Works like actionResult but routes key and msg to UserWrapper.onCustomFunctionResult, again
	 * with a null plugin.
	 */
	public void customFunctionResult(final String key,final String msg) {
		LogD("customFunctionResult( " + key + ", " + msg + ") invoked!");
		PluginWrapper.postOnMainThread(new Runnable() {
			@Override
			public void run() {
				UserWrapper.onCustomFunctionResult(null,key,msg);
			}
		});
	}

	public void LogE(String msg, Exception e) {
		// A null exception selects the logger overload that takes only the message.
		if (e == null) {
			PTLog.tag(LOG_TAG).e(msg);
		} else {
			PTLog.tag(LOG_TAG).e(msg, e);
		}
	}

	public void LogD(String msg) {
		// Debug output depends only on Wrapper.isDebugMode, and setDebugMode does not change it. A
		// failing logger call goes to LogE instead of propagating.
		if (Wrapper.isDebugMode()) {
			try {
				PTLog.tag(LOG_TAG).d(msg);
			} catch (Exception e) {
				LogE("LogD error", e);
			}
		}
	}

	public void logout() {
		LogD("logout() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The login flag is cleared before code 7 is reported, so isLogined() is false
				// afterwards.
				DebugWrapper.getInstance().setLogined(false);
				actionResult(7, "登出成功");
			}
		});
	}

	public void exit() {
		LogD("exit() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built on mContext. Confirming reports code 12, while cancelling
				// only logs and reports nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("退出");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionResult(12, "");
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogD("exit cancel");
					}
				});
				builder.show();
			}
		});
	}

	public void showToolBar(int place) {
		LogD("showToolBar(" + place + ") invoked!");
		// The RSDKChecker message is shown on the caller's thread, and place appears only in the
		// log line.
		RSDKChecker.showErrorMessage("调用RSDK显示浮窗接口");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	public void hideToolBar() {
		LogD("hideToolBar() invoked!");
		RSDKChecker.showErrorMessage("调用RSDK隐藏浮窗接口");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * 注销当前用户帐号
	 */
	public void accountSwitch() {
		LogD("accountSwitch() invoked!");
		RSDKChecker.showErrorMessage("调用RSDK注销账号接口");
		// isLogined logs and queries DebugWrapper. When the user is logged in, the flag is cleared
		// at once, before code 15 is scheduled, so isLogined is already false by the time the
		// report is delivered.
		if (isLogined()) {
			DebugWrapper.getInstance().setLogined(false);

			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					actionResult(15,
							"ACCOUNTSWITCH_SUCCESS");
				}
			});
		} else {
			// When the user is not logged in, no action result is reported and only the message
			// appears.
			RSDKChecker.showErrorMessage("您还未登录，请先登录！");
		}
	}

	/**
	 * 防沉迷查询
	 */
	public void antiAddictionQuery() {
		LogD("antiAddictionQuery() invoked!");
		// Code 36 is reported only for a logged-in user, and the report goes through the posted
		// actionResult path.
		if (isLogined()) {
			actionResult(36, "");
		} else {
			RSDKChecker.showErrorMessage("您还未登录，请先登录！");
		}
	}

	public void checkServerState(String pluginID) {
		LogD("checkServerState is invoke！");
		// Reports 1003 with "1" directly to UserWrapper; pluginID is not read.
		UserWrapper.onActionResult(null, 1003, "1");
	}


	public void funcationTest() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The toast is built on mContext inside the Runnable handed to runOnMainThread.
				Toast.makeText(mContext, "funcationTest---User", Toast.LENGTH_SHORT).show();
			}
		});

	}

	public String funcationRetStringTest() {
		return "User";
	}
}
