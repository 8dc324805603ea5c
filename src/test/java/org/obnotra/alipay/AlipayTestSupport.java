package org.obnotra.alipay;

import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import org.obnotra.AppTestSupport;
import org.obnotra.generic.R;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import stubserver.PaymentMethods;
import stubserver.ReplacementServer;
import stubserver.Store.Rec;

/** The buyer's side of a payment in tests: waits for the payment, pays it, plays the WAP page. */
final class AlipayTestSupport {

	private AlipayTestSupport() {
	}

	/** The n-th payment the app created (from 1), once it exists. */
	static Rec payment(ReplacementServer server, int n) {
		AppTestSupport.waitUntil("payment " + n, () -> server.store.all("payment").size() >= n);
		return server.store.all("payment").get(n - 1);
	}

	/** The buyer pays the n-th payment (the test's own call). */
	static void pay(ReplacementServer server, int n) {
		PaymentMethods.setPaid(server.store, payment(server, n).get("id"));
	}

	/** Waits for a dialog with that message (e.g. the secure client's "支付失败!"). */
	static void waitForDialog(String message) {
		AppTestSupport.waitUntil("dialog " + message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	/** Plays the WebView's load of the gateway page: a redirect reaches the page client, else the page shows. */
	static void loadWapPage(Activity wap) throws Exception {
		WebView view = (WebView) wap.findViewById(R.id.alipay_wap_webview);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		if (c.getResponseCode() == 302) {
			shadowOf(view).getWebViewClient().onPageStarted(view, c.getHeaderField("Location"), null);
		} else {
			shadowOf(view).getWebViewClient().onPageFinished(view, c.getURL().toString());
		}
		c.disconnect();
	}
}
