/*
 * Login screen that checks a typed account and password, or a third-party sign-in, against the
 * authentication web service. A typed name is sent as a phone, email or account credential in a
 * background task. A Sina sign-in returns a uid that is sent with no password. A SOAP reply with
 * result "0" stores the user in the session and finishes with RESULT_OK. An OAuth failure opens
 * UserBindActivity, and its RESULT_OK also finishes this screen with OK.
 */
package org.obnotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;
import com.quanonix.cbs.webservice.AuthenticationServiceWebservice.UserCredentialType;

import java.io.IOException;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.User;
import org.obnotra.object.complex.PasswordCredential;
import org.obnotra.object.complex.UserCredential;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户登录
 */
public final class UserLoginActivity extends ActivityEx implements
		View.OnClickListener {

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(UserLoginActivity.class.getSimpleName());

	private Button userLoginBackBt;
	private Button register;
	private Button login;

	private EditText usernameEt;
	private EditText passwordEt;

	private TextView userLoginTitleTv;

	private ImageView user_login_qq;
	private ImageView user_login_sina;
	private LoginByQQHandler loginByQQHandler = null;
	/**
	 * Static reference to the latest instance, set in onCreateEx and handed to LoginByQQHandler.
	 */
	static UserLoginActivity userLoginActivity;

	@Override
	protected void onCreateEx(Bundle argSavedInstanceState) {
		super.onCreateEx(argSavedInstanceState);
		setContentView(R.layout.user_login);
		userLoginActivity = this;
		initComponent();
	}

	/**
	 * 初始化项
	 */
	private void initComponent() {

		userLoginTitleTv = (TextView) findViewById(R.id.title_lay_style2_title);
		userLoginTitleTv.setText(getApplicationContext().getResources()
				.getString(R.string.user_login));

		// A stored user with a non-empty name prefills the username field.
		User user = SharedPreferencesService.getUser(this);

		userLoginBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
		userLoginBackBt.setOnClickListener(this);

		register = (Button) findViewById(R.id.userLoginRegister);
		register.setOnClickListener(this);
		login = (Button) findViewById(R.id.userLoginLogin);
		login.setOnClickListener(this);

		usernameEt = (EditText) findViewById(R.id.userLoginUserName);
		passwordEt = (EditText) findViewById(R.id.userLoginPassword);

		if (user != null && !user.getUserName().equals("")) {
			usernameEt.setText(user.getUserName());
		}

		user_login_qq = (ImageView) findViewById(R.id.user_login_qq);
		user_login_qq.setOnClickListener(this);

		user_login_sina = (ImageView) findViewById(R.id.user_login_sina);
		user_login_sina.setOnClickListener(this);
	}

	// 登录成功
	private void onLoginSuccess(User loginUser) {
		// 本地保存系统中
		SessionManager.userLogin(UserLoginActivity.this, loginUser);

		// 设置回调值
		setResult(RESULT_OK);
		// setResult runs first so the caller that started this screen receives RESULT_OK.
		finish();
	}

	/**
	 * 验证账号和密码不能为空，并按账号类型（手机、邮箱或普通账号）进行认证
	 */
	private void checkLoginValue() {

		String userName = usernameEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();

		// 判断是否为空
		if (!userName.equals("") && !password.equals("")) {
			// Order decides the type: a name that passes the mobile check goes as PHONE even if it
			// would also pass the email check, and anything failing both goes as GWACCOUNT.
			if (CommonMethod.validateMoblie(userName)) {
				this.userAuth(UserCredentialType.PHONE, userName, password);
			} else if (CommonMethod.validateEmail(userName)) {
				this.userAuth(UserCredentialType.EMAIL, userName, password);
			} else {
				this.userAuth(UserCredentialType.GWACCOUNT, userName, password);
			}
		} else {
			CommonMethod.showToast(getApplicationContext(), "账户和密码不为空!",
					"short");
		}
	}

	/**
	 * Authentication by user credential type, identifier and password
	 * 
	 * @param userCredentialType
	 * @param identifier
	 * @param password
	 */
	void userAuth(final UserCredentialType userCredentialType,
			final String identifier, final String password) {
		(new AsyncProgressiveTask<Void, Object>(this) {

			@Override
			protected Object doInBackground(Void... params) throws Exception {
				// Shows this text in the progress dialog while the call runs.
				publishProgress(new String[] { "正在验证 . . ." });
				return callWebserviceAuthenticate(userCredentialType,
						identifier, password);
			}

			@Override
			protected void onPostExecute(Object object) {
				dismissProgressDialog();
				// The dialog is closed before the reply is handled on the UI thread.
				userAuthResponse(object, userCredentialType, identifier);
			}

		}).execute();
	}

	/**
	 * 处理认证返回结果
	 * 
	 * @param object
	 * @param userCredentialType
	 * @param identifier
	 */
	private void userAuthResponse(Object object,
			UserCredentialType userCredentialType, String identifier) {
		// 解析Soap返回值
		LOGGER.debug("Response from [Authenticate] : {}", object.toString());
		// The reply is read as Data → Result. On "0", Detail supplies AuthId and Identifier, so
		// the session name is the server's Identifier, not what was typed.
		SoapObject cob = (SoapObject) ((SoapObject) object).getProperty("Data");
		String result = cob.getProperty("Result").toString();
		if ("0".equals(result)) {
			CommonMethod.showToast(getApplicationContext(), "登录成功！", "short");
			SoapObject sod = (SoapObject) cob.getProperty("Detail");

			// 从返回值里得到authId
			String AuthId = sod.getProperty("AuthId").toString();
			// 从返回值里得到用户名
			String name = sod.getProperty("Identifier").toString();

			User loginUser = new User();
			loginUser.setUserName(name);
			loginUser.setAuthId(AuthId);

			onLoginSuccess(loginUser);
		} else if (userCredentialType
				.equals(UserCredentialType.OAUTH_SINA)
				|| userCredentialType
						.equals(UserCredentialType.OAUTH_TENCENT)) {
			// For Sina or Tencent a non-zero result leads to binding the third-party identity
			// instead of an error toast.
			gotoUserBindActivity(userCredentialType, identifier);
		} else {
			CommonMethod.showToast(getApplicationContext(), "登录失败，请重试！",
					"short");
		}
	}

	/**
	 * go to {@link UserBindActivity}
	 * 
	 * @param userCredentialType
	 * @param identifier
	 */
	private void gotoUserBindActivity(UserCredentialType userCredentialType,
			String identifier) {
		// 三方认证成功，但未绑定用户可跳入绑定页面。
		Intent intent = new Intent();
		// The credential type and identifier travel as extras to the bind screen.
		intent.putExtra("UserCredentialType", userCredentialType);
		intent.putExtra("UserCredential", identifier);
		intent.setClass(this, UserBindActivity.class);
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 调用认证方法
	 * 
	 * @param userCredentialType
	 * @param identifier
	 * @param password
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private Object callWebserviceAuthenticate(
			UserCredentialType userCredentialType, final String identifier,
			final String password) throws IOException, XmlPullParserException {
		Object result;
		// A null password marks the third-party path from onActivityResult: only the identifier is
		// wrapped. Otherwise identifier and password go together. Both are sent under the property
		// name "Credential".
		if (null == password) {
			UserCredential credential = new UserCredential(identifier);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("Credential");
			pi.setValue(credential);
			pi.setType(credential.getClass());

			result = AuthenticationServiceWebservice.callAuthenticate(
					userCredentialType, pi, UserCredential.class);
		} else {
			PasswordCredential passwordCredential = new PasswordCredential(
					identifier, password);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("Credential");
			pi.setValue(passwordCredential);
			pi.setType(passwordCredential.getClass());

			result = AuthenticationServiceWebservice.callAuthenticate(
					userCredentialType, pi, PasswordCredential.class);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v == userLoginBackBt) {
			finish();
		} else if (v == register) {// 跳入注册界面
			gotoRegister();
		} else if (v == login) {// user login
			checkLoginValue();
		} else if (v == user_login_qq) {// user login by qq
			userLoginQQAction();
		} else if (v == user_login_sina) {// user login by sina
			userLoginSinaAction();
		}
	}

	/**
	 * 腾讯登录授权action
	 */
	private void userLoginQQAction() {
		// The handler is built on each QQ tap with the static instance.
		loginByQQHandler = new LoginByQQHandler(userLoginActivity);
        loginByQQHandler.auth();
		
	}

	/**
	 * Sina 微博授权action
	 */
	private void userLoginSinaAction() {
		Intent intent = new Intent();
		intent.setClass(this, LoginBySinaHandler.class);
		// Request code 0 is matched in onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 is the Sina screen; on RESULT_OK its uid is authenticated as OAUTH_SINA.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				String uid = data.getStringExtra("sina_uid");
				LOGGER.debug("response from [sina weibo uid] : {}", uid);
				// Passing null selects the identifier-only credential in
				// callWebserviceAuthenticate.
				userAuth(UserCredentialType.OAUTH_SINA, uid, null);
				break;
			case RESULT_CANCELED:
				break;
			default:
				break;
			}
		}
		// Code 1 is the bind screen; a successful bind counts as login and passes RESULT_OK on.
		if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_OK:
				// 设置返回值
				setResult(RESULT_OK);
				finish();
				break;
			case RESULT_CANCELED:
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * 跳入注册界面
	 */
	private void gotoRegister() {
		Intent intent = new Intent();
		intent.setClass(this, UserRegisterActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Only delegates to the superclass.
		super.onDestroy();
	}

}
