/*
 * Starts the weibo authorisation and share screens with intents built from the app credentials.
 * The authorisation screens report back through onActivityResult under the request codes below,
 * while the share screens are started without waiting for a result.
 */
package org.obnotra.weibo;

import android.app.Activity;
import android.content.Intent;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.obnotra.weibo.sina.SinaWebViewActivity;
import org.obnotra.weibo.sina.SinaWeiboManager;
import org.obnotra.weibo.sina.SinaWeiboPlayActivity;
import org.obnotra.weibo.tencent.TencentWebViewActivity;
import org.obnotra.weibo.tencent.TencentWeiboPlayActivity;

/**
 * Opens the authorisation and share screens of both weibo sites. The authorisation screens are
 * started for a result: request code 1 for Sina (RESULT_OK when authorised) and 2 for Tencent
 * (TencentWebViewActivity.RESULT_CODE with the OAuthV2 under "oauth").
 */
public class WeiboAuthorize {

	public static final int SINA_REQUEST_CODE = 1;
	public static final int TENCENT_REQUEST_CODE = 2;

	/**
	 * 新浪微博授权
	 */
	public static void sinaWeiboAuthorizeAction(Activity activity) {
		// The SinaWeiboManager instance is set up with the app key, secret and redirect address
		// before the screen is opened.
		SinaWeiboManager.getInstance("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://www.sina.com");
		Intent intent = new Intent(activity, SinaWebViewActivity.class);
		activity.startActivityForResult(intent, SINA_REQUEST_CODE);
	}

	/**
	 * 腾讯微博授权
	 */
	public static void tencentWeiboAuthorizeAction(Activity activity) {
		// The OAuthV2 is built here with the redirect address, key and secret, and it travels to
		// the screen as the "oauth" extra.
		OAuthV2 oAuth = new OAuthV2(TencentWeiboConstParam.T_APP_REDIRECT_URL);
		oAuth.setClientId(TencentWeiboConstParam.T_APP_KEY);
		oAuth.setClientSecret(TencentWeiboConstParam.T_APP_SECRET);
		Intent intent = new Intent(activity, TencentWebViewActivity.class);
		intent.putExtra("oauth", oAuth);
		activity.startActivityForResult(intent, TENCENT_REQUEST_CODE);
	}

	/**
	 * 进入新浪微博分享页面
	 */
	public static void sinaWeiboPlayAction(Activity activity, String shareMessage) {
		Intent intent = new Intent(activity, SinaWeiboPlayActivity.class);
		// The text to share travels as the "shareMessage" extra; the Tencent share screen also
		// needs the authorised OAuthV2 under "oauth".
		intent.putExtra("shareMessage", shareMessage);
		activity.startActivity(intent);
	}

	/**
	 * 进入腾讯微博分享页面
	 */
	public static void tencentWeiboPlayAction(Activity activity, OAuthV2 oAuth, String shareMessage) {
		Intent intent = new Intent(activity, TencentWeiboPlayActivity.class);
		intent.putExtra("oauth", oAuth);
		intent.putExtra("shareMessage", shareMessage);
		activity.startActivity(intent);
	}
}
