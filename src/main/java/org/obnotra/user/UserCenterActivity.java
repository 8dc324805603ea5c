/*
 * Shows the account screen and switches between a logged-out panel with a login button and a
 * logged-in panel of account rows, based on the login state read from SessionManager on every
 * resume. While logged in, it asks the authentication web service in the background for the
 * credentials tied to the user's auth id, and uses the reply to fill the phone number and its
 * bound or unbound label. Row taps open other activities. Logout, from the row or the menu, goes
 * through a confirm dialog and then reruns the resume check to redraw the logged-out panel. The
 * back key and the exit menu item both go through CommonMethod.doubleClickExitSystem.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;

import java.io.IOException;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.User;
import org.obnotra.object.UserRegistInfo;
import org.obnotra.object.complex.UserCredential;
import org.obnotra.user.orders.UserOrdersActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.UserDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.weibo.WeiboAuthorizeActivity;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One onClick serves every clickable view; it tells them apart by comparing the view against the
 * fields set in initComponents.
 */
public class UserCenterActivity extends ActivityEx implements
		View.OnClickListener {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(UserCenterActivity.class.getSimpleName());
	// 登录后的用户信息
	private LinearLayout userCenterLoadingLay;
	private TextView userCenterName;
	private TextView userCenterPhone;
	/**
	 * Its text also serves as state: onClick reads it to decide whether a tap opens the bind-phone
	 * screen.
	 */
	private TextView userCenterPhoneBind;
	
	// 登录之前的位置
	private View userCenterSpecialLay;
	// 登录之后的位置
	private View userCenterNormalLay;

	private TextView titleName;
	private RelativeLayout userCenterUserManagerLay;
	private RelativeLayout userCenterUserOrdersLay;
	private RelativeLayout userCenterMemberCenterLay;
	private RelativeLayout userCenterCommunityManagerLay;
	private RelativeLayout userCenterUserLogoutLay;
	private Button userCenterLogin;


	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.user_center);
		initComponents();
	}

	/**
	 * Runs on every resume, so returning from the login, bind or logout flow redraws the panels.
	 * While logged in, each resume also starts a new credential request.
	 */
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

		userCenterLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);

		userCenterLogin = (Button) findViewById(R.id.userCenterLogin);
		userCenterLogin.setOnClickListener(this);

		userCenterName = (TextView) findViewById(R.id.userCenterName);
		userCenterPhone = (TextView) findViewById(R.id.userCenterPhone);
		userCenterPhoneBind = (TextView) findViewById(R.id.userCenterPhoneBind);
		userCenterPhoneBind.setOnClickListener(this);

		userCenterSpecialLay = findViewById(R.id.userCenterSpecial);
		userCenterNormalLay = findViewById(R.id.userCenterNormal);

		userCenterUserManagerLay = (RelativeLayout) findViewById(R.id.userCenterUserManager);
		userCenterUserManagerLay.setOnClickListener(this);
		
		userCenterUserOrdersLay = (RelativeLayout) findViewById(R.id.userCenterUserOrders);
		userCenterUserOrdersLay.setOnClickListener(this);
		
		userCenterMemberCenterLay = (RelativeLayout) findViewById(R.id.userCenterMemberCenter);
		userCenterMemberCenterLay.setOnClickListener(this);
		
		userCenterUserLogoutLay = (RelativeLayout) findViewById(R.id.userCenterUserLogout);
		userCenterUserLogoutLay.setOnClickListener(this);
		
		userCenterCommunityManagerLay = (RelativeLayout) findViewById(R.id.userCenterCommunityManagement);
		userCenterCommunityManagerLay.setOnClickListener(this);
	}

	/**
	 * <p>
	 * Description: 检测用户是否登录
	 * 
	 * @return void
	 */
	private void checkUserIsLogin() {
		// Login state is held by SessionManager, not by this activity, so it is read fresh on
		// every check.
		boolean loginStatus = SessionManager.getLoginStatus();
		if (loginStatus) {
			// The request starts before the panels switch. Its reply arrives later and fills only
			// the phone fields, while the name is taken straight from the session user below.
			loadUserCredentials();
			userCenterSpecialLay.setVisibility(View.GONE);
			userCenterNormalLay.setVisibility(View.VISIBLE);
			userCenterName.setText(SessionManager.getLoginUser().getUserName());
		} else {
			userCenterSpecialLay.setVisibility(View.VISIBLE);
			userCenterNormalLay.setVisibility(View.GONE);
			// Clearing the three labels stops the details of the user who just logged out from
			// showing on the logged-out panel.
			userCenterName.setText("");
			userCenterPhone.setText("");
			userCenterPhoneBind.setText("");
		}
	}

	/**
	 * <p>
	 * Description: 加载用户绑定信息
	 * 
	 * @return void
	 */
	private void loadUserCredentials() {
		// doInBackground runs off the UI thread. The loading overlay shown in onPreExecute is
		// hidden again whether the task ends in onCancelled or in onPostExecute.
		new AsyncTaskEx<Void, Void, Object>(this) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				return callQueryAssociatedCredentials();
			}

			@Override
			protected void onPreExecute() {
				userCenterLoadingLay.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onCancelled(Exception e) {
				userCenterLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(Object object) {
				userCenterLoadingLay.setVisibility(View.GONE);
				// Parsing happens here, on the UI thread, because it writes to the phone views.
				queryAssociatedCredentialsResponse(object);
			}
		}.execute();
	}

	/**
	 * <p>
	 * Description: 查询关联凭证响应
	 * 
	 * @param object
	 *            调用服务器返回响应
	 * @return void
	 */
	private void queryAssociatedCredentialsResponse(Object object) {
		// Expects a SOAP reply whose Data holds a Result code and, when Result is "0", a Detail
		// list of entries that each carry a Type and an Identifier.
		LOGGER.debug("Response from [queryAssociatedCredentials] : {}",
				object.toString());
		SoapObject sobd = (SoapObject) ((SoapObject) object)
				.getProperty("Data");
		String result = sobd.getProperty("Result").toString();
		// Any Result other than "0" shows a retry toast and leaves the phone labels unchanged.
		if ("0".equals(result)) {
			SoapObject sobdd = (SoapObject) sobd.getProperty("Detail");
			int count = sobdd.getPropertyCount();
			// Only entries whose Type matches the PHONE credential type change the labels, so with
			// several PHONE entries the last one wins. Example: Detail holds an AUTH_ID entry and
			// then a PHONE entry with a null Identifier. The first is skipped and the second sets
			// the placeholder and the unbound prompt, so a later tap on the label opens the bind
			// screen.
			for (int i = 0; i < count; i++) {
				SoapObject ioo = (SoapObject) sobdd.getProperty(i);
				String type = ioo.getProperty("Type").toString();
				Object value = ioo.getProperty("Identifier");
				if (type.equals(AuthenticationServiceWebservice.UserCredentialType.PHONE.toString())) {
					// A null Identifier means no phone is bound. The label then gets the exact
					// unbound text that onClick compares against.
					if (value != null) {
						userCenterPhone.setText(value.toString());
						userCenterPhoneBind.setText("(已绑定)");
					} else {
						userCenterPhone.setText("暂无");
						userCenterPhoneBind.setText("(点击绑定)");
					}
				}
			}
		} else {
			CommonMethod.showToast(this, "请求失败，请重试！", "short");
		}
	}

	/**
	 * Runs on the background thread. It wraps the logged-in user's auth id in a UserCredential,
	 * sends it as a SOAP property named Credential, and queries the credentials associated with
	 * that AUTH_ID credential. It relies on checkUserIsLogin having seen a logged-in session,
	 * since getLoginUser is used without a null check.
	 */
	private Object callQueryAssociatedCredentials() throws IOException,
			XmlPullParserException {
		User loginUser = SessionManager.getLoginUser();
		UserCredential userCredential = new UserCredential(
				loginUser.getAuthId());
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Credential");
		pi.setValue(userCredential);
		// The type set here tells ksoap2 which class to serialize the value as.
		pi.setType(userCredential.getClass());
		return AuthenticationServiceWebservice.callQueryAssociatedCredentials(
				AuthenticationServiceWebservice.UserCredentialType.AUTH_ID, pi, UserCredential.class);
	}

	/**
	 * <p>
	 * Description: 从后台加载用户信息数据
	 * 
	 * @return void
	 */
	private void loadUserInfoData() {
		// Fetches the registration record by user name in the background. A record with Result "0"
		// goes to initView; a null record or any other Result shows an error toast.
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
				userCenterLoadingLay.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onCancelled(Exception e) {
				userCenterLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(UserRegistInfo userRegistInfo) {
				userCenterLoadingLay.setVisibility(View.GONE);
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
		// Fills the name label and the phone label from the record. A null or empty ID card value
		// gives a placeholder instead.
		userCenterName.setText(userRegistInfo.getPhoneUserName());
		if (userRegistInfo.getIdcard() != null
				&& !userRegistInfo.getIdcard().equals("")) {
			userCenterPhone.setText(userRegistInfo.getIdcard());
		} else {
			userCenterPhone.setText("未知");
		}
	}

	/**
	 * <p>
	 * Description: 注销提示对话框
	 * 
	 * @return void
	 */
	private void logoutDialog() {
		// Logout runs only on the positive button. After SessionManager clears the session,
		// onResumeEx reruns the login check, so the logged-out panel appears without leaving this
		// screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要注销当前用户吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 执行注销操作
				SessionManager.userLogout(UserCenterActivity.this);
				CommonMethod.showToast(UserCenterActivity.this, "注销成功!",
						"long");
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

	@Override
	public void onClick(View v) {
		if (v == userCenterLogin) {
			gotoLoginActivity();
		}else if (v == userCenterUserManagerLay) {
			gotoUserManagerActivity();
		}else if (v == userCenterUserOrdersLay) {
			gotoUserOrdersActivity();
		}else if (v == userCenterMemberCenterLay) {
			gotoMemberCenterActivity();
		}else if(v == userCenterCommunityManagerLay){
			gotoCommunityManagerActivity();
			
		}else if(v == userCenterUserLogoutLay){
			// 注销
			logoutDialog();
		}else if (v == userCenterPhoneBind) {
			// The label text is the only record of the bind state. A tap while it shows the bound
			// marker does nothing.
			if("(点击绑定)".equals(userCenterPhoneBind.getText().toString())){
				// 绑定手机
				gotoUserBindPhoneActivity();
			}
		}
		
	}
	
	private void gotoUserBindPhoneActivity() {
		Intent intent = new Intent();
		intent.setClass(this, UserBindPhoneActivity.class);
		startActivity(intent);
	}
	
	
	private void gotoUserManagerActivity() {
		Intent intent = new Intent();
		intent.setClass(this, UserManagerActivity.class);
		startActivity(intent);
	}
	private void gotoCommunityManagerActivity() {
		Intent intent = new Intent();
		intent.setClass(this, WeiboAuthorizeActivity.class);
		startActivity(intent);
	}
	private void gotoUserOrdersActivity() {
		Intent intent = new Intent();
		intent.setClass(this, UserOrdersActivity.class);
		startActivity(intent);
	}
	
	
	private void gotoMemberCenterActivity() {
		Intent intent = new Intent();
		// MEMBER_CENTER is passed as the origin extra for MemberCardManagerActivity.
		intent.putExtra("origin", org.obnotra.common.Status.MemCardProcedureEnum.MEMBER_CENTER);
		intent.setClass(this, MemberCardManagerActivity.class);
		startActivity(intent);
	}
	
	/**
	 * <p>
	 * Description: 前往登录界面
	 * 
	 */
	private void gotoLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, UserLoginActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isUsed;
		// Back is always consumed and super is not called, so this activity does not finish on
		// back; exiting is left to the double-press helper.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethod.doubleClickExitSystem(UserCenterActivity.this);
			isUsed = true;
		} else {
			isUsed = super.onKeyDown(keyCode, event);
		}
		return isUsed;
	}

	@Override
	protected String[] obtainInterestActions() {
		// ActivityEx receives the exit-program action as the one action this screen registers
		// interest in.
		String[] interestActions = { Config.Action.EXIT_PROGRAM_ACTION };
		return interestActions;
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true is what lets Android show the menu built by the shared helper.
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
			CommonMethod.doubleClickExitSystem(UserCenterActivity.this);
			break;
		}
		return true;
	}
}
