/*
 * Binds a phone number to the logged-in account in two steps that share the bindToken field.
 * Get-code checks the number's format and sends a background RequestVerify SOAP call; when
 * Data.Result is "0", the returned Detail is stored as bindToken. Submit sends a background
 * Associate call that pairs the session user's AuthId credential (type AUTH_ID) with a
 * PasswordCredential of bindToken and the SMS code (type PHONE). On "0" it shows success and
 * closes the screen. The get-code step has to succeed before submit for bindToken to hold the
 * token the server issued.
 */
package org.obnotra.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;
import com.quanonix.cbs.webservice.VerifyServiceWebservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.User;
import org.obnotra.object.complex.PasswordCredential;
import org.obnotra.object.complex.UserCredential;
import org.obnotra.object.complex.VerifyRequestInfo;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 手机绑定的页面
 * 
 *
 */
public class UserBindPhoneActivity extends ActivityEx implements View.OnClickListener {
	
	// 获取logger；
	private final static Logger LOGGER = LoggerFactory.getLogger("UserBindPhoneActivity");

	// 绑定手机
	@ViewId(R.id.title_lay_style3_title)
	private TextView userBindPhoneTitleTv;

	/**
	 * Back finishes the screen; submit and get-code start the two binding steps in onClick.
	 */
	@ViewId(R.id.title_lay_style3_backBt)
	private Button userBindPhoneBackBt;
	
	@ViewId(R.id.title_lay_style3_submitBt)
	private Button userBindPhoneSubmitBt;

	@ViewId(R.id.userBindPhoneNum)
	private EditText userBindPhoneNum;

	@ViewId(R.id.userBindPhoneGetVeriCode)
	private Button userBindPhoneGetVeriCode;

	@ViewId(R.id.userBindPhoneVeriCode)
	private EditText userBindPhoneVeriCode;
	
	/**
	 * Set only when a RequestVerify response has Result "0". A later successful request overwrites
	 * it.
	 */
	private String bindToken;
	
	@Override
	public void onCreateEx(Bundle savedInstanceState){
		super.onCreateEx(savedInstanceState);
		
		this.setContentView(R.layout.user_bind_phone);
		
		// The @ViewId fields are used right after this, so the call must follow setContentView and
		// precede the listener setup.
		ComponentInitializer.initializeFields(this);
		
		this.userBindPhoneBackBt.setOnClickListener(this);
		this.userBindPhoneSubmitBt.setOnClickListener(this);
		this.userBindPhoneGetVeriCode.setOnClickListener(this);
		
		this.userBindPhoneTitleTv.setText("手机绑定");
	}
	

	@Override
	public void onClick(View v) {
		//用户点击返回按钮，返回上一个页面
		if(v == this.userBindPhoneBackBt){
			this.finish();
		}
		//填写完验证码，点击提交绑定
		else if (v == this.userBindPhoneSubmitBt) {
			String verifyCode = userBindPhoneVeriCode.getText().toString().trim();
			// Only emptiness is checked here; whether the code is right is decided by the server's
			// Associate response.
			if (verifyCode == null || verifyCode.equals("")) {
				CommonMethod.showToast(this, "请正确输入你的手机号码和接收到的验证码！",
						"short");
			} else {
				this.userBindPhoneSubmit(bindToken, verifyCode);
			}
		}
		//点击获取验证码按钮，获取手机验证码
		else if (v == this.userBindPhoneGetVeriCode) {
			String phone = this.userBindPhoneNum.getText().toString().trim();
			// validateMoblie rejects badly formed numbers before any network request is made.
			if (phone == null || phone.equals("") || !CommonMethod.validateMoblie(phone)) {
				CommonMethod.showToast(this, "请正确输入你的手机号码！",
						"short");
			} else {
				this.getVeriCode(phone);
			}
		}
	}
	
	/**
	 * 进行手机绑定。
	 * 联网在后台线程执行。
	 * 
	 */
	private void userBindPhoneSubmit(final String bindToken, final String verifyCode) {
		// 绑定任务
		new AsyncProgressiveTask<Void, Object>(UserBindPhoneActivity.this) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				// 设置进度提示
				publishProgress("正在绑定 . . .");
				Object object = callWebserviceAssociate(bindToken,
						verifyCode);

				return object;
			}

			@Override
			protected void onPostExecute(Object object) {
				// 关闭进度条
				dismissProgressDialog();
				// 后续的处理
				userBindResponse(object);

			}
		}.execute();
	}

	/**
	 * The expected response shape is a SoapObject whose "Data" child holds "Result" and, on
	 * failure, "Message". Only Result "0" counts as success; any other value shows Message after
	 * the failure text.
	 */
	private void userBindResponse(Object object) {
		// Debug: LogCat
		LOGGER.debug("Response from [Associate] : {}", object.toString());
		
		// 解析返回结果
		SoapObject sob = (SoapObject) object;
		SoapObject sobData = (SoapObject) sob.getProperty("Data");
		String result = sobData.getProperty("Result").toString();
		if ("0".equals(result)) {
			CommonMethod.showToast(UserBindPhoneActivity.this, "绑定成功！", "long");
			//绑定成功，退出当前页面
			UserBindPhoneActivity.this.finish();
		} else {
			String message = sobData.getProperty("Message").toString();
			CommonMethod.showToast(UserBindPhoneActivity.this, "绑定失败！" + message, "long");
		}
	}

	private Object callWebserviceAssociate(String bindToken,
			String verifyCode) throws IOException, XmlPullParserException {

		// The logged-in user's AuthId identifies the existing account the phone is attached to.
		User loginUser = SessionManager.getLoginUser();

		UserCredential passwordCredential =
				new UserCredential(loginUser.getAuthId());

		PropertyInfo rawCredentialPi = new PropertyInfo();
		rawCredentialPi.setName("RawCredential");
		rawCredentialPi.setValue(passwordCredential);
		rawCredentialPi.setType(passwordCredential.getClass());

		// The new credential pairs the token from RequestVerify with the SMS code the user typed.
		PasswordCredential newCredential = new PasswordCredential(bindToken,verifyCode);

		PropertyInfo newCredentialPi = new PropertyInfo();
		newCredentialPi.setName("NewCredential");
		newCredentialPi.setValue(newCredential);
		newCredentialPi.setType(newCredential.getClass());

		// Holds the classes of both credential values carried in the request.
		List<Class> listClass = new ArrayList<Class>();
		listClass.add(UserCredential.class);
		listClass.add(PasswordCredential.class);

		// AUTH_ID types the existing credential and PHONE types the one being added.
		Object result = AuthenticationServiceWebservice.callAssociate(
				AuthenticationServiceWebservice.UserCredentialType.AUTH_ID,
				rawCredentialPi,
				AuthenticationServiceWebservice.UserCredentialType.PHONE,
				newCredentialPi,
				listClass);

		return result;
	}

	 /**
	  * Same task pattern as submit, but the response is handled inline so bindToken can be saved
	  * on success.
	  */
	 private void getVeriCode(final String phone) {
		new AsyncProgressiveTask<Void, Object>(UserBindPhoneActivity.this) {
			// 联网计算放在doInbackground中进行操作
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				// 设置进度提示
				publishProgress("正在请求 . . .");
				Object object = callWebserviceRequestVerify(phone);

				return object;
			}
			// 获得返回结果进行后续操作
			@Override
			protected void onPostExecute(Object object) {
				// 关闭进度条
				dismissProgressDialog();
				// Debug: LogCat
				LOGGER.debug("Response from [RequestVerify] : {}", object.toString());
				// 解析返回结果
				SoapObject sob = (SoapObject) object;
				SoapObject sobData = (SoapObject) sob.getProperty("Data");
				String result = sobData.getProperty("Result").toString();
				if ("0".equals(result)) {
					CommonMethod.showToast(UserBindPhoneActivity.this, "请求成功,请查收你的短信，获取验证码！",
							"long");
					// This Detail value is what the later submit sends as the token half of the
					// PasswordCredential.
					bindToken = sobData.getProperty("Detail").toString();
				} else {
					String message = sobData.getProperty("Message").toString();
					CommonMethod.showToast(UserBindPhoneActivity.this, "请求失败！" + message, "long");
				}			
			}
		}.execute();
	}

	private Object callWebserviceRequestVerify(String phone)
			throws IOException, XmlPullParserException {

		// Only the phone is set; the second field is passed as null.
		VerifyRequestInfo verifyRequestInfo = new VerifyRequestInfo(phone,
				null);

		PropertyInfo verifyRequestInfoPi = new PropertyInfo();
		verifyRequestInfoPi.setName("VerifyInfo");
		verifyRequestInfoPi.setValue(verifyRequestInfo);
		verifyRequestInfoPi.setType(verifyRequestInfo.getClass());

		// PHONE selects SMS verification for the number wrapped in the "VerifyInfo" property.
		Object result = VerifyServiceWebservice
				.callRequestVerify(
						VerifyServiceWebservice.VerifyRequestType.PHONE,
						verifyRequestInfoPi, VerifyRequestInfo.class);

		return result;
	}
}
