/*
 * Opens the Sina authorisation page in a WebView with JavaScript on, watched by a
 * SinaAuthorizeClient built from the shared SinaWeiboManager's redirect url. Once the client
 * reports the redirect, the token goes both to preferences and to the manager before the screen
 * closes.
 */
package org.obnotra.weibo.sina;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
		// getInstance() returns the manager configured last, so a configuring call must come
		// before this screen opens; both urls used below are read from it.
		final SinaWeiboManager manager = SinaWeiboManager.getInstance();
		sinaWebView = (WebView) findViewById(R.id.webview);
		sinaWebView.getSettings().setJavaScriptEnabled(true);
		// The client shows the progress view during each page load and stops the redirect load
		// before calling onAuthorized.
		sinaWebView.setWebViewClient(new SinaAuthorizeClient(sinaWebViewProgressBar, manager.getRedirectUrl()) {
			@Override
			protected void onAuthorized(Uri answer) {
				// The token comes back in the fragment of the redirect url.
				String token = answer.getQueryParameter("access_token");
				// Both values are kept as the strings the redirect carried; expires_in is not
				// parsed here.
				SinaAuthoSharePreference.saveData(getApplicationContext(), token,
						answer.getQueryParameter("expires_in"));
				// Sets the token on the shared manager so it is usable in this process without
				// reading preferences back.
				manager.setAccessToaken(new AccessToken(token, manager.getAppSecret()));
				setResult(RESULT_OK);
				finish();
			}
		});
		// Only the first page is loaded here; later pages and the redirect pass through the client
		// set above.
		sinaWebView.loadUrl(manager.getAuthorizeUrl());
	}

	@Override
	public void onClick(View v) {
		if (v == sinaWebViewBackBt) {
			// Leaving by back sets no result, so the caller receives RESULT_CANCELED.
			finish();
		}
	}
}
