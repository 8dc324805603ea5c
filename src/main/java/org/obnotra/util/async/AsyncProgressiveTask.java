/*
 * Ties a ProgressDialog to an AsyncTaskEx lifecycle. The dialog opens in onPreExecute, strings
 * sent with publishProgress update its message and title, and it closes in onPostExecute or
 * onCancelled. Pressing back asks for confirmation before cancelling the task, and that
 * confirmation dialog closes along with the progress dialog. Subclasses can change the initial
 * title and message, or supply their own dialog, through the obtain methods.
 */
package org.obnotra.util.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Async task using a default ProgressDialog.
 * 
 * @param <Params>
 * @param <Result>
 */
public abstract class AsyncProgressiveTask<Params, Result> extends AsyncTaskEx<Params, String, Result> {

	private static final Logger LOGGER = LoggerFactory.getLogger("AsyncProgressiveTask");

	private static final String DEFAULT_TITLE = "请稍候";

	private static final String DEFAULT_MESSAGE = "正在加载 . . .";

	public AsyncProgressiveTask(Activity context) {
		super(context);
	}

	private ProgressDialog progressDialog;

	/**
	 * The override of onBackPressed stops back from just closing the dialog. It shows a
	 * confirmation instead, whose positive button cancels the task; AsyncTask then calls
	 * onCancelled, which through AsyncTaskEx reaches this class's onCancelled and dismisses the
	 * dialog.
	 */
	private ProgressDialog createDefaultDialog() {

		ProgressDialog progressDialog = new ProgressDialog(getContext()) {

			private AlertDialog cancelConfirmDialog = null;

			public void onBackPressed() {

				AlertDialog.Builder adBuilder = new AlertDialog.Builder(getContext());
				adBuilder.setTitle("取消加载");
				adBuilder.setMessage("确定取消加载？这将可能导致当前页面无法正常显示！");
				adBuilder.setPositiveButton("确认（不建议）", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AsyncProgressiveTask.this.cancel(true); // 当取消操作时直接将异步任务取消即可。
					}
				});
				adBuilder.setNegativeButton("继续等待", null);
				cancelConfirmDialog = adBuilder.show();
			}

			@Override
			public void dismiss() {
				if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
					cancelConfirmDialog.dismiss();  // 销毁对话框之前，需要先将相关的child dialog销毁。
					cancelConfirmDialog = null;
				}
				super.dismiss();
			}
		};
		progressDialog.setTitle(obtainInitDialogTitle());
		progressDialog.setMessage(obtainInitDialogMessage());
		// A resource id of 0 sets no icon.
		progressDialog.setIcon(0);
		return progressDialog;
	}

	protected String obtainInitDialogTitle() {
		return DEFAULT_TITLE;
	}

	protected String obtainInitDialogMessage() {
		return DEFAULT_MESSAGE;
	}

	protected ProgressDialog obtainProgressDialog() {
		return createDefaultDialog();
	}

	/**
	 * Creates the dialog on the first call and reuses it after that. A call while it is showing
	 * does nothing. Once dismissProgressDialog clears the field, the next call builds a new
	 * dialog.
	 */
	protected final void showProgressDialog() {

		if (progressDialog == null) {
			progressDialog = obtainProgressDialog();
		} else if (progressDialog.isShowing()) {
			// ignore it because it is showing.
			return;
		}
		progressDialog.show();
	}

	protected boolean canDialogDismiss() {

		// When the activity is finishing this returns false, so the field keeps its dialog and
		// onDismissProgressDialog is not called.
		return progressDialog != null && progressDialog.isShowing() && !getContext().isFinishing();
	}

	protected final void dismissProgressDialog() {

		if (canDialogDismiss()) {

			progressDialog.dismiss();
			progressDialog = null;
			onDismissProgressDialog();
		}
	}

	protected void onDismissProgressDialog() {
		// NO OP.
	}

	@Override
	protected void onPreExecute() {

		// dialog will always shown.
		showProgressDialog();
	}

	@Override
	protected void onProgressUpdate(String... values) {

		if (progressDialog == null) {
			LOGGER.warn("If you see this message indicates the progress dialog did not be shown.");
		} else {
			// values[0] sets the message and values[1] the title. The title is applied only
			// together with a non-null message, so publishProgress(null, "T") changes nothing.
			int argLength = values.length;
			if (argLength >= 1) {
				String message = values[0];
				if (message != null) {
					progressDialog.setMessage(message);
					if (argLength >= 2) {
						String title = values[1];
						if (title != null) {
							progressDialog.setTitle(title);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		dismissProgressDialog();
	}

	@Override
	protected void onCancelled(Exception e) {

		super.onCancelled(e);
		dismissProgressDialog();
	}
}
