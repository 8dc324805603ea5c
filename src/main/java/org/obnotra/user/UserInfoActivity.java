/*
 * Shows account details, but redraws or reloads on resume only when the login state from
 * SessionManager differs from the state last acted on, or when a logged-in view has no list yet.
 * While logged in, it fetches the registration record in the background, then builds a six-row
 * action list and fills the name, email and ID card fields. While logged out, it shows the login
 * prompt and drops the list adapter. List rows map by position either to logout or to other
 * activities, and logout confirms through a dialog before rerunning the resume check.
 */
package org.obnotra.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.User;
import org.obnotra.object.UserRegistInfo;
import org.obnotra.user.orders.UserFilmOrdersActivity;
import org.obnotra.user.orders.UserPosOrdersActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.CornerListView;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.UserDataParser;
import org.obnotra.util.extend.ActivityEx;

public class UserInfoActivity extends ActivityEx implements View.OnClickListener {

	/** 功能列表数据 **/
	private List<Map<String, String>> listDataOne;

	/** 功能列表 **/
	private CornerListView listViewOne;
	/**
	 * Also serves as a loaded flag: it is set only after a successful load builds the list and
	 * cleared on logout, and checkUserIsLogin uses it to retry a load that failed.
	 */
	private SimpleAdapter adapterOne;

	// 登录后的用户信息
	private LinearLayout userInfoLoadingLay;
	private TextView userInfoName;
	private TextView userInfoEmail;
	private TextView userInfoIdCard;

	// 登录之前的位置
	private LinearLayout userInfoSpe;

	// 登录之后的位置
	private LinearLayout userInfoNormal;

	private TextView titleName;
	private Button userInfoLogin;

	/**
	 * Last login state this screen acted on. Starting at false makes the first resume while logged
	 * in trigger a load, and later resumes with the same state skip the request once a load has
	 * succeeded.
	 */
	private boolean localLoginStatus = false;

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.user_info);
		initComponents();
	}

	@Override
	protected void onResumeEx() {
		checkUserIsLogin();
	}

	/**
	 * <p>
	 * Description: 初始化组件
	 * 
	 * @return void
	 */
	private void initComponents() {
		// title
		titleName = (TextView) findViewById(R.id.title_lay_style1_title);
		titleName.setText(getApplicationContext().getResources().getString(
				R.string.user_info));

		userInfoLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);

		userInfoLogin = (Button) findViewById(R.id.userInfoLogin);
		userInfoLogin.setOnClickListener(this);

		userInfoName = (TextView) findViewById(R.id.userInfoName);

		userInfoEmail = (TextView) findViewById(R.id.userInfoEmail);
		userInfoIdCard = (TextView) findViewById(R.id.userInfoIdCard);

		userInfoSpe = (LinearLayout) findViewById(R.id.userInfoSpe);

		userInfoNormal = (LinearLayout) findViewById(R.id.userInfoNormal);
	}

	/**
	 * <p>
	 * Description: 检测用户是否登录
	 * 
	 * @return void
	 */
	private void checkUserIsLogin() {
		boolean loginStatus = SessionManager.getLoginStatus();
		// 如果全局登录状态与本地状态不同
		if (localLoginStatus != loginStatus || (loginStatus && adapterOne == null)) {
			// The state is recorded before branching, so a pending load is not started again by
			// the state test alone.
			localLoginStatus = loginStatus;
			if (loginStatus) {
				userInfoSpe.setVisibility(View.GONE);
				userInfoNormal.setVisibility(View.VISIBLE);
				loadUserInfoData();
			} else {
				userInfoSpe.setVisibility(View.VISIBLE);
				userInfoNormal.setVisibility(View.GONE);
				// Dropping the adapter means the next login rebuilds the list from a fresh load.
				adapterOne = null;
			}
		}
	}

	/**
	 * <p>
	 * Description: 从后台加载用户信息数据
	 * 
	 * @return void
	 */
	private void loadUserInfoData() {
		// The session user is read on the UI thread before the task starts, and the background
		// request uses that captured user.
		final User loginUser = SessionManager.getLoginUser();
		new AsyncTaskEx<Void, Void, UserRegistInfo>(this) {
			@Override
			protected UserRegistInfo doInBackground(Void... params)
					throws Exception {
				return UserDataParser.qryUserRegistInfo(loginUser
						.getUserName());
			}

			@Override
			protected void onPreExecute() {
				userInfoLoadingLay.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onCancelled(Exception e) {
				userInfoLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(UserRegistInfo userRegistInfo) {
				userInfoLoadingLay.setVisibility(View.GONE);
				// A failed load leaves adapterOne null, which makes the next resume retry.
				if (userRegistInfo != null
						&& "0".equals(userRegistInfo.getResult())) {
					initView(userRegistInfo);
				} else {
					CommonMethod.showToast(getApplicationContext(),
							"数据出错,请返回重试!", "short");
				}
			}
		}.execute();
	}

	/**
	 * <p>
	 * Description: 初始化数据
	 * 
	 * @param userRegistInfo
	 * @return void
	 */
	private void initView(UserRegistInfo userRegistInfo) {
		// Building the list first sets adapterOne, which marks the load as done for
		// checkUserIsLogin.
		initListView();
		userInfoName.setText(userRegistInfo.getPhoneUserName());
		if (userRegistInfo.getEmail() != null
				&& !userRegistInfo.getEmail().equals("")) {
			userInfoEmail.setText(userRegistInfo.getEmail());
		} else {
			userInfoEmail.setText("未知");
		}
		// A null or empty email or ID card falls back to the placeholder text.
		if (userRegistInfo.getIdcard() != null
				&& !userRegistInfo.getIdcard().equals("")) {
			userInfoIdCard.setText(userRegistInfo.getIdcard());
		} else {
			userInfoIdCard.setText("未知");
		}
	}

	/**
	 * <p>
	 * Description: 初始化列表内容
	 * 
	 * @return void
	 */
	private void initListView() {
		// Runs after every successful load, so the listener and adapter are replaced each time.
		listViewOne = (CornerListView) findViewById(R.id.userInfo_listOne);

		listViewOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				actionForItemClick(position);
			}
		});
		setListData();
		// Binds each map's functionName value to the row title view of more_operation_list_item.
		adapterOne = new SimpleAdapter(getApplicationContext(), listDataOne,
				R.layout.more_operation_list_item, new String[] { "functionName" },
				new int[] { R.id.moreOperationItemTitle });
		listViewOne.setAdapter(adapterOne);
	}

	/**
	 * <p>
	 * Description: 列表项点击动作
	 * 
	 * @param position
	 *            列表项位置
	 * @return void
	 */
	private void actionForItemClick(int position) {
		// Positions follow the row order built in setListData, and the two must change together.
		// Position 0 opens the logout dialog and leaves nextActivity null, so no activity is
		// started for it.
		Class<?> nextActivity = null;
		switch (position) {
		// 注销
		case 0:
			logoutDialog();
			break;
		// 会员卡管理
		case 1:
			nextActivity = MemberCardManagerActivity.class;
			break;
		// 卖品订单查询
		case 2:
			nextActivity = UserPosOrdersActivity.class;
			break;
		// 影票订单查询
		case 3:
			nextActivity = UserFilmOrdersActivity.class;
			break;
		// 用户密码修改
		case 4:
			nextActivity = UserPassUpdateActivity.class;
			break;
		case 5:
			nextActivity = UserInfoUpdateActivity.class;
		default:
			break;
		}
		if (nextActivity != null) {
			Intent nextIntent = new Intent();
			nextIntent.setClass(UserInfoActivity.this, nextActivity);
			startActivity(nextIntent);
		}
	}

	/**
	 * <p>
	 * Description: 注销提示对话框
	 * 
	 * @return void
	 */
	private void logoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要注销当前用户吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 执行注销操作
				SessionManager.userLogout(UserInfoActivity.this);
				CommonMethod.showToast(UserInfoActivity.this, "注销成功!",
						"long");
				// After logout the stored state is true and SessionManager reports false, so the
				// check shows the login prompt and clears the adapter.
				onResumeEx();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * <p>
	 * Description: 设置“更多操作”列表内容
	 * 
	 * @return void
	 */
	private void setListData() {
		// Row order here sets the positions that actionForItemClick switches on: logout, member
		// card, sales-item orders, ticket orders, password change, info change.
		listDataOne = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("functionName", "注销");
		listDataOne.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("functionName", "会员卡管理");
		listDataOne.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("functionName", "卖品订单查询");
		listDataOne.add(map2);

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("functionName", "影票订单查询");
		listDataOne.add(map3);

		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("functionName", "用户密码修改");
		listDataOne.add(map4);

		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("functionName", "用户信息修改");
		listDataOne.add(map5);
	}

	@Override
	public void onClick(View v) {
		if (v == userInfoLogin) {
			turnToLogin();
		}
	}

	/**
	 * <p>
	 * Description: 登录界面跳转
	 * 
	 * @return void
	 */
	private void turnToLogin() {
		Intent loginIntent = new Intent();
		loginIntent.setClass(this, UserLoginActivity.class);
		startActivity(loginIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isUsed;
		// Back is always consumed and super is not called; exiting is left to the double-press
		// helper.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethod.doubleClickExitSystem(UserInfoActivity.this);
			isUsed = true;
		} else {
			isUsed = super.onKeyDown(keyCode, event);
		}
		return isUsed;
	}

	@Override
	protected String[] obtainInterestActions() {
		String[] interestActions = { Config.Action.EXIT_PROGRAM_ACTION };
		return interestActions;
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CommonMethod.createLogoutExitOptionsMenu(menu);
		return true;
	}

	/**
	 * 菜单操作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		// 注销
		case 3:
			logoutDialog();
			break;
		// 退出
		case 4:
			CommonMethod.doubleClickExitSystem(UserInfoActivity.this);
			break;
		}
		return true;
	}

}
