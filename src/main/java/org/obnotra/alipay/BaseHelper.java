package org.obnotra.alipay;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {

	/**
	 * Shows a dialog with one "确定" button that just closes it.
	 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}
}
