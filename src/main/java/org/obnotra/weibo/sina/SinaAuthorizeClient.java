package org.obnotra.weibo.sina;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the Sina authorisation page: shows the progress view while a page loads and, when the service
 * redirects to the redirect url, hands over the parameters it carries after # (access_token, uid ...).
 */
public abstract class SinaAuthorizeClient extends WebViewClient {

	private final View progressBar;
	private final String redirectUrl;

	public SinaAuthorizeClient(View progressBar, String redirectUrl) {
		this.progressBar = progressBar;
		this.redirectUrl = redirectUrl;
	}

	protected abstract void onAuthorized(Uri answer);

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
		if (url.startsWith(redirectUrl) && url.indexOf("access_token=") != -1) {
			view.stopLoading();
			onAuthorized(Uri.parse("http://x/?" + url.substring(url.indexOf("access_token="))));
			return;
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}
}
