/*
 * Drives QQ login through the Tencent SDK. The constructor registers a broadcast receiver, so it
 * is already listening when auth() opens the SDK's browser view with the app key, scope, target
 * and callback from LoginConfig. The receiver reads the token or error from the broadcast. A token
 * is exchanged for an openid, which is handed to the login screen's userAuth. On success, openid
 * failure, cancel and token error alike, the receiver is unregistered, so it serves one login
 * attempt.
 */
package org.obnotra.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;
import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;

import org.obnotra.util.CommonMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用腾讯sdk处理QQ登录有关的事件
 *
 */
public class LoginByQQHandler {
	
	//获取logger；
	private final static Logger LOGGER = LoggerFactory.getLogger("LoginByQQHandler");
	
	private Activity activity = null;
	/**
	 * Set to null after unregistering, so the null check in unregisterQQIntentReceivers skips a
	 * second unregisterReceiver call.
	 */
	private AuthReceiver receiver = null;
	private String target = "_self";
	
	/**
	 * Registering here, before any auth() call, means the broadcast from the browser view cannot
	 * arrive before the receiver exists.
	 */
	public LoginByQQHandler(Activity ac){
		this.activity = ac;
		this.registerQQIntentReceivers();
	}

	/**
	 * Only starts the SDK's auth view; the result comes back later as a broadcast to AuthReceiver.
	 */
	public void auth() {
		Intent intent = new Intent(activity, TAuthView.class);
		intent.putExtra("client_id", LoginConfig.QQ_APPKEY);
		intent.putExtra("scope", LoginConfig.QQ_SCOPE);
		intent.putExtra("target", target);
		intent.putExtra("callback", LoginConfig.QQ_CALLBACK_URL);
		activity.startActivity(intent);
	}
	
	private void registerQQIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		activity.registerReceiver(receiver, filter);
	}
	
	private void unregisterQQIntentReceivers() {
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public class AuthReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();

			String access_token = exts.getString("access_token");
			String error_ret = exts.getString("error");
			String error_des = exts.getString("error_description");

			// The token check and the error check below are independent ifs, so a broadcast
			// carrying both would run both branches.
			if (access_token != null) {

				// Each callback posts its work through runOnUiThread before showing toasts or
				// touching the login activity.
				TencentOpenAPI.openid(access_token, new Callback() {
					@Override
					public void onSuccess(final Object obj) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final String openId = ((OpenId) obj).getOpenId();
								LOGGER.debug("获取openId成功: {}", openId);
								// Goes through the static userLoginActivity reference with the
								// OAUTH_TENCENT type, the openid as the credential and null as the
								// third argument.
								UserLoginActivity.userLoginActivity.userAuth(
										AuthenticationServiceWebservice.UserCredentialType.OAUTH_TENCENT, openId, null);
								unregisterQQIntentReceivers();
							}
						});
					}

					@Override
					public void onFail(int ret, final String msg) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								CommonMethod.showToast(activity, "获取openId失败,请重试！", "short");
								LOGGER.debug("获取openId失败: {}", msg);
								unregisterQQIntentReceivers();
							}
						});
					}

					@Override
					public void onCancel(int flag) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								unregisterQQIntentReceivers();
							}
						});
					}
				});
			}

			if (error_ret != null) {
				CommonMethod.showToast(activity, "获取access token失败,请重试！", "short");
				LOGGER.debug("获取access token失败 : {}", "错误码: " + error_ret + ",错误信息: " + error_des);
				unregisterQQIntentReceivers();
			}
		}

	}
}
