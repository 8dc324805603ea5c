// Stand-in for the Alipay secure payment client, which no registry serves. No money moves: while its
// "cashier" is open (a few seconds) it asks the payment gateway on this machine (the origin of the order's
// notify_url) whether the trade was paid; only then it answers 9000 with the gateway-signed order, else 6001.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPay {

	private static final long CASHIER_MILLIS = 3000;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks like the real client; call it off the UI thread. */
	public String pay(String orderInfo) {
		long end = System.currentTimeMillis() + CASHIER_MILLIS;
		do {
			String answer = ask(orderInfo);
			if (answer.startsWith("TRADE_SUCCESS ")) {
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"&sign_type=\"RSA\"&sign=\""
						+ answer.substring(14).trim() + "\"}";
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		} while (System.currentTimeMillis() < end);
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}

	private static String ask(String orderInfo) {
		try {
			URL notify = new URL(field(orderInfo, "notify_url"));
			URL trade = new URL(notify, "/gateway/trade?out_trade_no="
					+ URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) trade.openConnection();
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return "";
		}
	}

	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
