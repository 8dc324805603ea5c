/*
 * Shows a web payment page in a WebView and returns the trade number once the page navigates to
 * the app's callback scheme. The URL is the configured WAP address, then "?", then the orderInfo
 * extra, unchanged. While each page loads, an overlay covers the WebView. When a started URL
 * contains the callback marker, the out-trade number is parsed from it and put in the result
 * intent with result code 0, and the WebView is destroyed before the activity finishes.
 */
package org.obnotra.memcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.webservice.Configure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyAlipayWapActivity extends ActivityEx implements
		View.OnClickListener {

	private static final Logger LOGGER = LoggerFactory
			.getLogger("ApplyAlipayWapActivity");
	private static final String ALIPAY_WAP_URL = Configure.getAlipayWapURL();

	private WebView alipayWebview;
	private Button alipayWapBackBt;
	private TextView alipayWapTitleTv;
	private String orderInfo;
	private View alipayWebviewLaodingView;

	@Override
	protected void onCreateEx(final Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.alipay_wap);
		initView();
		initWebView();
	}

	private void initView() {
		Intent intent = getIntent();
		orderInfo = intent.getStringExtra("orderInfo");
		alipayWebviewLaodingView = findViewById(R.id.alipay_wap_webview_loadingview);
		alipayWapBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		alipayWapBackBt.setOnClickListener(this);
		alipayWapTitleTv = (TextView) findViewById(R.id.title_lay_style2_title);
		alipayWapTitleTv.setText("支付宝网页支付");
	}

	private void initWebView() {
		String url = ALIPAY_WAP_URL + "?" + orderInfo;
		alipayWebview = (WebView) findViewById(R.id.alipay_wap_webview);
		WebSettings webSettings = alipayWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		alipayWebview.requestFocus();
		alipayWebview.loadUrl(url);

		WebViewClient client = new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				alipayWebviewLaodingView.bringToFront();
				alipayWebviewLaodingView.setVisibility(View.VISIBLE);
				LOGGER.debug("wap callback from success : {}", url);
				// Only the part from the marker onward is parsed, so anything before it in the URL
				// is ignored.
				if (url.indexOf("ticketing://Callback?") != -1) {
					int start = url.indexOf("ticketing://Callback?");
					String responseData = url.substring(start);
					String outTradeNo = getOutTradeNo(responseData);
					Intent intent = new Intent();
					intent.putExtra("outTradeNo", outTradeNo);
					setResult(0, intent);
					view.destroyDrawingCache();
					view.destroy();
					finish();
				}
				super.onPageStarted(view, url, favicon);
			}

			private String getOutTradeNo(String responseData) {
				String[] outTradeNoArray = responseData.split("&")[0]
						.split("=");
				return outTradeNoArray.length < 2 ? null : outTradeNoArray[1];
			}

			public void onPageFinished(WebView view, String url) {
				alipayWebviewLaodingView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

		};
		alipayWebview.setWebViewClient(client);
	}

	@Override
	public void onClick(View v) {
		if (v == alipayWapBackBt) {
			finish();
		}
	}
}
