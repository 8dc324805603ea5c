package org.obnotra.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;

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
		weibo.setRedirectUrl(LoginConfig.SINA_CALLBACK_URL);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				// 授权完成后跳转到回调地址，参数在 # 之后
				if (url.startsWith(weibo.getRedirectUrl()) && url.indexOf("access_token=") != -1) {
					Uri answer = Uri.parse("http://x/?" + url.substring(url.indexOf("access_token=")));
					weibo.setAccessToken(new AccessToken(answer.getQueryParameter("access_token"), weibo.getAppSecret()));
					Intent intent = new Intent();
					intent.putExtra("sina_uid", answer.getQueryParameter("uid"));
					setResult(RESULT_OK, intent);
					view.stopLoading();
					finish();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(weibo.getAuthorizeUrl());
	}
}
