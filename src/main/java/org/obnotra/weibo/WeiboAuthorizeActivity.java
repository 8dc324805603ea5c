/*
 * Shows an account screen listing whether the Sina and Tencent weibo logins are currently
 * authorised. The labels are refreshed in onResumeEx and after a removal, so returning from an
 * authorisation screen is reflected when this screen resumes. A tap on an account either starts
 * WeiboAuthorize's flow or, if the account is already authorised, asks for confirmation and clears
 * that platform's stored authorisation.
 */
package org.obnotra.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.obnotra.generic.R;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.weibo.sina.SinaAuthoSharePreference;
import org.obnotra.weibo.tencent.TencentAuthoSharePreference;

/**
 * 社区账号管理: shows whether each weibo account is authorised. Tapping an authorised account asks
 * to remove its authorisation; tapping one that is not authorises it.
 */
public class WeiboAuthorizeActivity extends ActivityEx implements View.OnClickListener {

	private Button backBt;
	private View sinaAuthrizeLoginLay;
	private View tencentAuthrizeLoginLay;
	private TextView sinaWeiboMark;
	private TextView tencentWeiboMark;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.weibo_authorize);

		backBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		backBt.setOnClickListener(this);
		((TextView) findViewById(R.id.title_lay_style2_title)).setText(getResources().getString(R.string.weibo_authorize));

		sinaAuthrizeLoginLay = findViewById(R.id.sinaAuthrizeLoginLay);
		sinaAuthrizeLoginLay.setOnClickListener(this);
		tencentAuthrizeLoginLay = findViewById(R.id.tencentAuthrizeLoginLay);
		tencentAuthrizeLoginLay.setOnClickListener(this);
		sinaWeiboMark = (TextView) findViewById(R.id.sinaWeiboMark);
		tencentWeiboMark = (TextView) findViewById(R.id.tencentWeiboMark);
	}

	@Override
	protected void onResumeEx() {
		super.onResumeEx();
		// Runs on every resume, including the return from an authorisation screen started by
		// onClick.
		showState();
	}

	/** Platform 1 is Sina and 2 Tencent, as in CommonMethod.checkAuthorIsAvailable. */
	private boolean isAuthorized(int platform) {
		// The current local time, to the minute, is passed to each check, so the state is worked
		// out afresh on every call rather than stored.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		return CommonMethod.checkAuthorIsAvailable(getApplicationContext(), platform, date);
	}

	private void showState() {
		sinaWeiboMark.setText(isAuthorized(1) ? "已授权" : "未授权");
		tencentWeiboMark.setText(isAuthorized(2) ? "已授权" : "未授权");
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == sinaAuthrizeLoginLay) {
			// The check runs at tap time, so the choice follows the current authorisation and not
			// the label shown.
			if (isAuthorized(1)) {
				removeDialogShow(1);
			} else {
				WeiboAuthorize.sinaWeiboAuthorizeAction(this);
			}
		} else if (v == tencentAuthrizeLoginLay) {
			if (isAuthorized(2)) {
				removeDialogShow(2);
			} else {
				WeiboAuthorize.tencentWeiboAuthorizeAction(this);
			}
		}
	}

	private void removeDialogShow(final int platform) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要解除该账号的授权？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Any platform other than 1 clears the Tencent preferences.
						if (platform == 1) {
							SinaAuthoSharePreference.clear(getApplicationContext());
						} else {
							TencentAuthoSharePreference.clear(getApplicationContext());
						}
						// Refreshes both labels right after clearing; the cancel button only
						// closes the dialog.
						showState();
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
