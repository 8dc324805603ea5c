package org.obnotra.weibo;

import android.app.Activity;
import android.view.View;

import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;

/**
 * Posts a weibo off the UI thread for the compose screens. doInBackground answers whether the post
 * was sent; send stays disabled until then, a sent post closes the screen and a failed one says so.
 */
public abstract class WeiboPostTask extends AsyncTaskEx<Void, Void, Boolean> {

	private final View send;

	protected WeiboPostTask(Activity screen, View send) {
		super(screen);
		this.send = send;
	}

	protected void onPreExecute() {
		send.setEnabled(false);
	}

	protected void onCancelled(Exception e) {
		send.setEnabled(true);
		super.onCancelled(e);
	}

	protected void onPostExecute(Boolean sent) {
		if (sent) {
			CommonMethod.showToast(getContext().getApplicationContext(), "分享成功！", "long");
			getContext().finish();
		} else {
			send.setEnabled(true);
			CommonMethod.showToast(getContext().getApplicationContext(), "分享失败！", "long");
		}
	}
}
