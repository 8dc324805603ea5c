package org.obnotra.weibo.sina;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.weibo.net.AccessToken;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;

/**
 * Loads the Sina authorisation page; when the service redirects to the redirect url with the token,
 * the token is stored and the caller gets RESULT_OK.
 */
public class SinaWebViewActivity extends ActivityEx implements View.OnClickListener {

	private Button sinaWebViewBackBt;
	private View sinaWebViewProgressBar;
	private WebView sinaWebView;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.sina_weibo_webview);

		sinaWebViewProgressBar = findViewById(R.id.sina_webview_progress_bar);
		sinaWebViewBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		sinaWebViewBackBt.setOnClickListener(this);
		((TextView) findViewById(R.id.title_lay_style2_title)).setText("新浪微博授权");

		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		final SinaWeiboManager manager = SinaWeiboManager.getInstance();
		sinaWebView = (WebView) findViewById(R.id.webview);
		sinaWebView.getSettings().setJavaScriptEnabled(true);
		sinaWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				sinaWebViewProgressBar.setVisibility(View.VISIBLE);
				// The token comes back in the fragment of the redirect url.
				if (url.startsWith(manager.getRedirectUrl()) && url.indexOf("access_token=") != -1) {
					Uri answer = Uri.parse("http://x/?" + url.substring(url.indexOf("access_token=")));
					String token = answer.getQueryParameter("access_token");
					SinaAuthoSharePreference.saveData(getApplicationContext(), token,
							answer.getQueryParameter("expires_in"));
					manager.setAccessToaken(new AccessToken(token, manager.getAppSecret()));
					setResult(RESULT_OK);
					view.stopLoading();
					finish();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				sinaWebViewProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		sinaWebView.loadUrl(manager.getAuthorizeUrl());
	}

	@Override
	public void onClick(View v) {
		if (v == sinaWebViewBackBt) {
			finish();
		}
	}
}
