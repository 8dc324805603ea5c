/*
 * Login activity for Sina Weibo. It sets up the Weibo singleton with the app key, secret and
 * callback, then loads the authorisation page in a WebView. When SinaAuthorizeClient reports the
 * redirect, it stores the access token on the singleton and finishes with RESULT_OK and the uid as
 * sina_uid.
 */
package org.obnotra.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.weibo.sina.SinaAuthorizeClient;

/**
 * 新浪微博登录: runs the Sina authorisation page and returns the user's uid as "sina_uid".
 */
public class LoginBySinaHandler extends ActivityEx {

	private View progressBar;

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.login_sina_weibo);
		progressBar = findViewById(R.id.sina_webview_progress_bar);

		final Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(LoginConfig.SINA_APPKEY, LoginConfig.SINA_APPSECRET);
		// Must come before the SinaAuthorizeClient is built below, because that constructor
		// receives getRedirectUrl.
		weibo.setRedirectUrl(LoginConfig.SINA_CALLBACK_URL);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new SinaAuthorizeClient(progressBar, weibo.getRedirectUrl()) {
			@Override
			protected void onAuthorized(Uri answer) {
				// Token and uid come from the redirect's query string. getQueryParameter gives
				// null for a missing key, so sina_uid can be null in the result.
				weibo.setAccessToken(new AccessToken(answer.getQueryParameter("access_token"), weibo.getAppSecret()));
				Intent intent = new Intent();
				intent.putExtra("sina_uid", answer.getQueryParameter("uid"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		webView.loadUrl(weibo.getAuthorizeUrl());
	}
}
