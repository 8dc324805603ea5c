/*
 * Drives the login, register, third-party sign-in and bind screens and the user-center jobs
 * against the replacement server, and checks both what the screens show and the user records in
 * the server's store. login is also used by other tests; it only taps the button, so callers wait
 * on isFinishing to know the server accepted. The OAuth test hands the sign-in screen's result to
 * the login screen by hand and then completes the bind screen. The user-tab test chains phone
 * binding, info editing, password change and logout on one logged-in account, opening each screen
 * from the one before it with follow.
 */
package org.obnotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.obnotra.AppTestSupport.follow;
import static org.obnotra.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.tauth.TAuthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.persistence.SharedPreferencesService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;
import stubserver.Store;

/** Log in, register, OAuth sign-in and binding, the user tab's phone, info, password and logout jobs. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
	}

	/**
	 * Works for any view with that id that is a TextView, EditText included; an id missing from
	 * the screen throws a NullPointerException.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Fills the login screen and taps login; the screen closes when the server accepts. */
	public static UserLoginActivity login(String name, String pass) {
		// Each call builds a fresh login screen, so no typed text is left over from an earlier
		// attempt.
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.userLoginUserName, name);
		type(a, R.id.userLoginPassword, pass);
		a.findViewById(R.id.userLoginLogin).performClick();
		return a;
	}

	@Test
	public void logsInByAccountAndPhoneAndRefusesAWrongPassword() throws Exception {
		final UserLoginActivity wrong = login("demo", "nope");
		// A wrong password is answered with a toast, and the screen stays open.
		waitUntil("refusal", () -> "登录失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());

		final UserLoginActivity byAccount = login("demo", "123456");
		waitUntil("login by account", byAccount::isFinishing);
		assertEquals("demo", SessionManager.getLoginUser().getUserName());
		assertEquals("A0001", SessionManager.getLoginUser().getAuthId());

		// Logging in with the account's phone number resolves to the same account name, demo.
		final UserLoginActivity byPhone = login("13800000001", "123456");
		waitUntil("login by phone", byPhone::isFinishing);
		assertEquals("demo", SessionManager.getLoginUser().getUserName());
	}

	@Test
	public void registersAndRefusesATakenName() {
		final UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(a, R.id.userRegister2Name, "demo");
		type(a, R.id.userRegister2Password, "pw1234");
		type(a, R.id.userRegister2RPassword, "pw1234");
		a.findViewById(R.id.title_lay_style3_submitBt).performClick();
		// Only the name field changes for the second try; the passwords typed for the first try
		// stay in place.
		waitUntil("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("用户已存在"));

		type(a, R.id.userRegister2Name, "newbie");
		a.findViewById(R.id.title_lay_style3_submitBt).performClick();
		waitUntil("register", a::isFinishing);
		// The new account can log in at once with the password it was registered with.
		waitUntil("login with it", login("newbie", "pw1234")::isFinishing);
	}

	@Test
	public void sinaSignInOfANewIdentityIsBoundToANewAccount() {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		a.findViewById(R.id.user_login_sina).performClick();
		// The sign-in screen is started for a result, and its intent is kept so the result below
		// can be matched to it.
		Intent toSina = shadowOf(a).getNextStartedActivityForResult().intent;
		LoginBySinaHandler sina = follow(a, LoginBySinaHandler.class);
		WebView web = (WebView) sina.findViewById(R.id.webview);
		// the sign-in service's part: its page redirects with the token and the user's uid
		shadowOf(web).getWebViewClient().onPageStarted(web, "#access_token=tk1&expires_in=3600&uid=5550001", null);
		assertTrue(sina.isFinishing());
		// The result is handed to the login screen by hand, together with the handler's result
		// intent.
		shadowOf(a).receiveResult(toSina, Activity.RESULT_OK, shadowOf(sina).getResultIntent());

		// The new identity has no account yet, so once the server answers, the login screen goes
		// on to the bind screen.
		waitUntil("bind screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		final UserBindActivity bind = follow(a, UserBindActivity.class);
		// The bind screen's fields sit in pages that load later, so the wait is for the field to
		// exist.
		waitUntil("pages", () -> bind.findViewById(R.id.userRegisterFragmentName) != null);
		type(bind, R.id.userRegisterFragmentName, "sinafan");
		type(bind, R.id.userRegisterFragmentPassword, "pw9");
		type(bind, R.id.userRegisterFragmentRPassword, "pw9");
		bind.findViewById(R.id.userRegisterFragmentSubmit).performClick();
		waitUntil("bound", bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The uid 5550001 from the redirect is stored on the new account under sina.
		assertEquals("5550001", server.store.find("user", "phoneUserName", "sinafan").get("sina"));
		assertEquals("sinafan", SessionManager.getLoginUser().getUserName());

		// a QQ identity bound to that existing account
		final UserLoginActivity q = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		q.findViewById(R.id.user_login_qq).performClick();
		// Only the auth view is opened, and no token is fed to it, yet the bind screen still
		// follows.
		follow(q, TAuthView.class);
		waitUntil("bind screen", () -> shadowOf(q).peekNextStartedActivity() != null);
		final UserBindActivity bindQq = follow(q, UserBindActivity.class);
		waitUntil("pages", () -> bindQq.findViewById(R.id.userLoginFragmentName) != null);
		// The login page of the bind screen binds the identity to the existing account by its name
		// and password.
		type(bindQq, R.id.userLoginFragmentName, "sinafan");
		type(bindQq, R.id.userLoginFragmentPassword, "pw9");
		bindQq.findViewById(R.id.userLoginFragmentBind).performClick();
		waitUntil("bound", bindQq::isFinishing);
		assertNotNull(server.store.find("user", "phoneUserName", "sinafan").get("tencent"));
	}

	@Test
	public void userTabBindsPhoneEditsInfoChangesPasswordAndLogsOut() {
		// The account is added straight into the store without a phone, so the user tab starts
		// with the unbound text.
		server.store.add("user", "phoneUserName", "tabuser", "phoneUserPass", "old1", "authId", "A9");
		waitUntil("login", login("tabuser", "old1")::isFinishing);
		ActivityController<UserCenterActivity> c = Robolectric.buildActivity(UserCenterActivity.class).setup();
		final UserCenterActivity center = c.get();
		final TextView bindText = (TextView) center.findViewById(R.id.userCenterPhoneBind);
		waitUntil("no phone yet", () -> "(点击绑定)".equals(bindText.getText().toString()));

		bindText.performClick();
		UserBindPhoneActivity phone = follow(center, UserBindPhoneActivity.class);
		type(phone, R.id.userBindPhoneNum, "13900000009");
		phone.findViewById(R.id.userBindPhoneGetVeriCode).performClick();
		// Requesting the code creates an sms record in the store for that number, and its content
		// carries the code.
		waitUntil("code sent", () -> server.store.find("sms", "phoneNo", "13900000009") != null);
		Store.Rec sms = server.store.find("sms", "phoneNo", "13900000009");
		// Stripping every non-digit from the message text leaves only the code.
		type(phone, R.id.userBindPhoneVeriCode, sms.get("content").replaceAll("\\D", ""));
		waitUntil("token", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("请求成功"));
		phone.findViewById(R.id.title_lay_style3_submitBt).performClick();
		waitUntil("phone bound", phone::isFinishing);
		// Pausing and resuming makes the user center read the user again and show the bound phone.
		c.pause().resume();
		waitUntil("phone shown", () -> "(已绑定)".equals(bindText.getText().toString()));
		assertEquals("13900000009", ((TextView) center.findViewById(R.id.userCenterPhone)).getText().toString());

		center.findViewById(R.id.userCenterUserManager).performClick();
		UserManagerActivity manager = follow(center, UserManagerActivity.class);
		manager.findViewById(R.id.userManagerUpdateInfoLay).performClick();
		final UserInfoUpdateActivity info = follow(manager, UserInfoUpdateActivity.class);
		// The form is filled only after the loading layout is gone.
		waitUntil("info loaded", () -> info.findViewById(R.id.loadingLay).getVisibility() == View.GONE);
		// The current password must be given with the info change.
		type(info, R.id.userInfoUpdatePassword, "old1");
		type(info, R.id.userInfoUpdateEmail, "tab@example.com");
		type(info, R.id.userInfoUpdateBirth, "1992-02-03");
		type(info, R.id.userInfoUpdateIdNumber, "440301199202030011");
		info.findViewById(R.id.femaleRadioButton).performClick();
		((CheckBox) info.findViewById(R.id.userInfoUpdateRead)).setChecked(true);
		info.findViewById(R.id.title_lay_style3_submitBt).performClick();
		waitUntil("info saved", info::isFinishing);
		// A new info screen is built, and the saved values are checked on it.
		final UserInfoUpdateActivity again = Robolectric.buildActivity(UserInfoUpdateActivity.class).setup().get();
		final TextView email = (TextView) again.findViewById(R.id.userInfoUpdateEmail);
		waitUntil("info read back", () -> "tab@example.com".equals(email.getText().toString()));
		assertEquals("1992-02-03", ((TextView) again.findViewById(R.id.userInfoUpdateBirth)).getText().toString());
		assertTrue(((CompoundButton) again.findViewById(R.id.femaleRadioButton)).isChecked());

		manager.findViewById(R.id.userManagerUpdatePassLay).performClick();
		UserPassUpdateActivity pass = follow(manager, UserPassUpdateActivity.class);
		type(pass, R.id.userPassUpdateOldPass, "old1");
		type(pass, R.id.userPassUpdateNewPass, "new2");
		type(pass, R.id.userPassUpdateReNewPass, "new2");
		pass.findViewById(R.id.title_lay_style3_submitBt).performClick();
		waitUntil("password changed", pass::isFinishing);
		// The changed password is then accepted at login.
		waitUntil("login with the new one", login("tabuser", "new2")::isFinishing);

		center.findViewById(R.id.userCenterUserLogout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the logout is confirmed in the dialog, the session status is false, the logged-out
		// layout shows and the stored user name is empty.
		waitUntil("logged out", () -> !SessionManager.getLoginStatus());
		assertEquals(View.VISIBLE, center.findViewById(R.id.userCenterSpecial).getVisibility());
		assertEquals("", SharedPreferencesService.getUser(center).getUserName());
	}
}
