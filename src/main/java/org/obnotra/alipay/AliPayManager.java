package org.obnotra.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

/**
 * Runs the Alipay secure payment off the UI thread and posts the client's result string to the
 * handler as message what = RQF_PAY.
 */
public class AliPayManager {

	public static final int RQF_PAY = 1;
	private Activity context;

	public AliPayManager(Activity context) {
		this.context = context;
	}

	public void applyAlipayService(final String orderInfo, final Handler handler) {
		new Thread() {
			public void run() {
				String result = new AliPay(context, handler).pay(orderInfo);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
