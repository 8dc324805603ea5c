/*
 * Shows Tencent's implicit-grant login page in a WebView and captures the token from the redirect.
 * The caller passes a serialized OAuthV2 under "oauth", and its authorize URL is loaded. When a
 * page starts loading with "access_token=" in its URL, that part is parsed into the same object
 * and saved to preferences on success. The object is then returned to the caller under "oauth"
 * with RESULT_CODE, and the activity finishes. A progress view is shown when each page starts and
 * hidden when it finishes.
 */
package org.obnotra.weibo.tencent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import org.obnotra.generic.R;
import org.obnotra.util.extend.ActivityEx;

public class TencentWebViewActivity extends ActivityEx implements View.OnClickListener {

    private Button tencentWebViewBackBt;
    private WebView tencent_webView;
    private View tencentWebViewProgressBar;
    private TextView tencentWebViewTitle;

    /**
     * Read from the launching intent, filled in place by the token parser, then sent back as the
     * result extra.
     */
    private OAuthV2 oAuth;

    /**
     * Set whether or not parsing succeeded, so the caller must check the status of the returned
     * OAuthV2.
     */
    public static final int RESULT_CODE = 2;

    @Override
    public void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        // The layout must be set before initView and initWebView look up their views.
        setContentView(R.layout.tencent_weibo_webview);
        initView();
        initWebView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        tencentWebViewProgressBar = findViewById(R.id.tencent_webview_progress_bar);

        tencentWebViewBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
        tencentWebViewBackBt.setOnClickListener(this);

        tencentWebViewTitle = (TextView) findViewById(R.id.title_lay_style2_title);
        tencentWebViewTitle.setText("腾讯微博授权");
    }

    /**
     * 初始化WebView，设置并读取Url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Intent intent = getIntent();
        // getExtras() is null when the intent carries no extras, and that would throw here, so the
        // launcher must supply "oauth".
        oAuth = (OAuthV2) intent.getExtras().getSerializable("oauth");
        String urlStr = OAuthV2Client.generateImplicitGrantUrl(oAuth);

        tencent_webView = (WebView) findViewById(R.id.tencent_webview);
        WebSettings webSettings = tencent_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        tencent_webView.requestFocus();
        tencent_webView.loadUrl(urlStr);

        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                tencentWebViewProgressBar.bringToFront();
                tencentWebViewProgressBar.setVisibility(View.VISIBLE);

                // Checked when the page starts so the redirect is caught as soon as it begins
                // loading. Example: a URL ending "#access_token=abc&expires_in=600&openid=x" gives
                // responseData "access_token=abc&expires_in=600&openid=x".
                if (url.indexOf("access_token=") != -1) {
                    int start = url.indexOf("access_token=");
                    String responseData = url.substring(start);
                    OAuthV2Client.parseAccessTokenAndOpenId(responseData, oAuth);
                    // Status 0 means the parse succeeded, and only then are the values persisted.
                    if (oAuth.getStatus() == 0) {
                        TencentAuthoSharePreference.saveData(getApplicationContext(), 
                            oAuth.getAccessToken(), oAuth.getExpiresIn(), 
                            oAuth.getOpenid(), oAuth.getOpenkey());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("oauth", oAuth);
                    setResult(RESULT_CODE, intent);
                    view.destroyDrawingCache();
                    // The WebView is destroyed here, so nothing may use it after finish.
                    view.destroy();
                    finish();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                tencentWebViewProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

        };
        tencent_webView.setWebViewClient(wvc);

    }

    @Override
    public void onClick(View v) {
        if (v == tencentWebViewBackBt) {
            // Leaves without setResult, so the caller receives the default cancelled result.
            finish();
        }
    }
}
