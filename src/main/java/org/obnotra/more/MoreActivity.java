/*
 * Hub screen of the more section, where five rows each open another screen and the update row
 * instead checks for a new version in the background. Views are bound through @ViewId fields that
 * ComponentInitializer fills after the layout is set. initIcon then chooses between a new-version
 * badge and the current version label. Back presses go to a double-tap exit, and the options menu
 * offers logout and exit.
 */
package org.obnotra.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.obnotra.AppConfig;
import org.obnotra.common.GlobalVariable;
import org.obnotra.generic.R;
import org.obnotra.object.PhoneVersions;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;

public class MoreActivity extends ActivityEx implements View.OnClickListener {

	@ViewId(R.id.title_lay_style1_title)
	private TextView moreTitle;

	// more area
	@ViewId(R.id.moreAppTicketLay)
	private View moreAppTicketLay;

	@ViewId(R.id.moreAppCityLay)
	private View moreAppCityLay;

	@ViewId(R.id.moreAppHelpLay)
	private View moreAppHelpLay;

	@ViewId(R.id.moreAppGuideLay)
	private View moreAppGuideLay;

	@ViewId(R.id.moreAppUpdateLay)
	private View moreAppUpdateLay;

	@ViewId(R.id.moreAppVersionLay)
	private View moreAppVersionLay;

	@ViewId(R.id.newIcon)
	private ImageView newIcon;

	@ViewId(R.id.versionNumber)
	private TextView versionNumber;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);

		setContentView(R.layout.more);

		// Fills the @ViewId fields from the layout just set; it must follow setContentView and
		// come before any field is used below, or those fields are still null.
		ComponentInitializer.initializeFields(this);

		moreTitle
				.setText(getApplicationContext().getResources().getString(
						R.string.more));

		initIcon();

		// 更多 页面
		moreAppTicketLay.setOnClickListener(this);
		moreAppCityLay.setOnClickListener(this);
		moreAppHelpLay.setOnClickListener(this);
		moreAppGuideLay.setOnClickListener(this);
		moreAppUpdateLay.setOnClickListener(this);
		moreAppVersionLay.setOnClickListener(this);

	}

	private void initIcon() {
		// A set update flag shows the badge and hides the version text; otherwise the badge is
		// hidden and the label shows V plus AppVersionName, so a version name of 2.1 reads V2.1.
		if (GlobalVariable.sharedGlobal(this).getUpdateFlag()) {
			newIcon.setVisibility(View.VISIBLE);
			versionNumber.setVisibility(View.GONE);

		} else {
			newIcon.setVisibility(View.GONE);
			versionNumber.setText("V" + AppConfig.AppVersionName);
			versionNumber.setVisibility(View.VISIBLE);

		}
	}

	// 更新app操作
	private void updateAppAction() {
		// Fetches version data off the main thread while a progress message is shown. A result
		// code of "0" hands the data to UpdateGlobal.checkVersion, and any other code shows a long
		// toast with the result's message.
		new AsyncProgressiveTask<Void, PhoneVersions>(this) {

			@Override
			protected PhoneVersions doInBackground(Void... params)
					throws Exception {
				publishProgress("正在检测 . . .");
				return UpdateGlobal.getPhoneVersion();
			}

			@Override
			protected void onPostExecute(PhoneVersions result) {
				dismissProgressDialog();
				if (!result.getResult().equals("0")) {
					CommonMethod
							.showToast(MoreActivity.this.getApplicationContext(), "暂无版本信息！"
									+ result.getMessage(), "long");
				} else {
					// 比较版本
					UpdateGlobal.checkVersion(MoreActivity.this, result);
				}
			}

		}.execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the double-tap exit helper instead of closing this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethod.doubleClickExitSystem(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected String[] obtainInterestActions() {
		// Declares the single action name this screen reports to ActivityEx.
		String[] actions = { Config.Action.EXIT_PROGRAM_ACTION };
		return actions;
	}

	/**
	 * 【右上角按钮】 退出　重新登录
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No need to call super.onCreateOptionsMenu(menu),
		// because we don't want default options menu.
		CommonMethod.createLogoutExitOptionsMenu(menu);
		// This indicates that we have finished the creation of options menu.
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		if (v == moreAppTicketLay) {
			intent.setClass(this, AppTicketActivity.class);
		} else if (v == moreAppCityLay) {
			intent.setClass(this, SelectCityActivity.class);
		} else if (v == moreAppHelpLay) {
			intent.setClass(this, OrderHelpActivity.class);
		} else if (v == moreAppGuideLay) {
			intent.setClass(this, GuideActivity.class);
		} else if (v == moreAppUpdateLay) {
			// The update row runs the version check in place and returns early, so no activity is
			// started for it.
			updateAppAction();
			return;
		} else if (v == moreAppVersionLay) {
			intent.setClass(this, AppVersionActivity.class);
		}

		startActivity(intent);

	}
}
