/*
 * Registration screen that checks the typed account name and password and then runs three
 * web-service calls in a chain: register, log in with the new password, and bind the resulting
 * AuthId to the credential given to newInstance. Each call runs in its own AsyncProgressiveTask,
 * and the next one starts only from the previous task's onPostExecute after a "0" result. A
 * non-zero result ends the chain with a toast. onCreate must run before any click, because it
 * fills the shared activity, userCredential and userCredentialType fields. When binding succeeds,
 * the host activity gets RESULT_OK and finishes.
 */
package org.obnotra.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;
import com.quanonix.cbs.webservice.AuthenticationServiceWebservice.UserCredentialType;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Message;
import org.obnotra.object.User;
import org.obnotra.object.complex.PasswordCredential;
import org.obnotra.object.complex.UserCredential;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.webservice.WebService;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *用户注册页面
 */
public class UserRegisterFragment extends Fragment implements OnClickListener {
	/**
	 * Named by the class's simple name; logs the raw response of each of the three service calls
	 * at debug level.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(UserRegisterFragment.class.getSimpleName());
	/**
	 * Set in onCreateView; registerSubmit reads and trims all three inputs, and the reset branch
	 * of onClick clears them.
	 */
	private EditText userRegisterFragmentName;
	private EditText userRegisterFragmentPassword;
	private EditText userRegisterFragmentRPassword;

	/**
	 * onClick tells these two apart by reference equality, so both must be the instances
	 * registered in onCreateView.
	 */
	private Button userRegisterFragmentReset;
	private Button userRegisterFragmentSubmit;

	/**
	 * Read from the arguments Bundle, so each instance keeps the values from its own newInstance
	 * call. userCredential becomes the NewCredential of the bind step and userCredentialType its
	 * type.
	 */
	private UserCredentialType userCredentialType;
	private String userCredential;
	/**
	 * Taken in onCreate and used for every toast, as the context of each progress task, and for
	 * setResult and finish after a successful bind.
	 */
	private Activity activity;

	/**
	 * @param argUserCredentialType
	 *            保存头参数
	 * @param agrUserCredential
	 *            保存头参数
	 * @return
	 */
	static UserRegisterFragment newInstance(UserCredentialType argUserCredentialType,
			String agrUserCredential) {
		// The bundle keys must match the ones read back in onCreate. The arguments let the
		// framework restore both values if it recreates the fragment.
		UserRegisterFragment f = new UserRegisterFragment();
		Bundle args = new Bundle();
		args.putSerializable("userCredentialType", argUserCredentialType);
		args.putString("userCredential", agrUserCredential);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments is dereferenced without a check, so this fragment has to be built through
		// newInstance; otherwise args is null and onCreate throws.
		activity = getActivity();
		Bundle args = getArguments();
		userCredentialType = (UserCredentialType) args.getSerializable("userCredentialType");
		userCredential = args.getString("userCredential");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.user_register_fragment,
				container, false);
		userRegisterFragmentName = (EditText) view
				.findViewById(R.id.userRegisterFragmentName);
		userRegisterFragmentPassword = (EditText) view
				.findViewById(R.id.userRegisterFragmentPassword);
		userRegisterFragmentRPassword = (EditText) view
				.findViewById(R.id.userRegisterFragmentRPassword);
		userRegisterFragmentReset = (Button) view
				.findViewById(R.id.userRegisterFragmentReset);
		userRegisterFragmentReset.setOnClickListener(this);
		userRegisterFragmentSubmit = (Button) view
				.findViewById(R.id.userRegisterFragmentSubmit);
		userRegisterFragmentSubmit.setOnClickListener(this);
		return view;
	}

	/**
	 * 注册确认方法入口，验证用户输入合法性，据情况显示 提示信息
	 */
	private void registerSubmit() {
		// All three inputs are trimmed, so surrounding spaces count neither toward emptiness nor
		// toward the password match. The checks run in order, and the first one that fires shows
		// its toast and stops; connectToService runs only when all of them pass.
		String name = userRegisterFragmentName.getText().toString().trim();
		String pass = userRegisterFragmentPassword.getText().toString().trim();
		String rpass = userRegisterFragmentRPassword.getText().toString()
				.trim();
		if (name.equals("")) {
			CommonMethod.showToast(activity, "账号不能为空！", "short");
		} else if (CommonMethod.validateNumber(name)) {
			CommonMethod.showToast(activity, "账号不能全为数字！", "short");
		} else if (CommonMethod.validateEmail(name)) {
			CommonMethod.showToast(activity, "账号不能为邮箱！", "short");
		} else if (pass.equals("")) {
			CommonMethod.showToast(activity, "密码不能为空！", "short");
		} else if (!rpass.equals(pass)) {
			CommonMethod.showToast(activity, "两次输入的密码不相同！", "short");
		} else {
			connectToService(name, pass);
		}
	}

	/**
	 * 连接Webservice 进行注册
	 * 
	 * @param name
	 * @param pass
	 * @return void
	 */
	private void connectToService(final String name, final String pass) {
		// 进行手机用户注册
		new AsyncProgressiveTask<Void, Message>(activity) {
			@Override
			protected Message doInBackground(Void... params) throws Exception {
				publishProgress("正在请求. . .");

				// Only the name and password are sent; the remaining six arguments are empty
				// strings.
				Object resultObject = WebService.phoneUserRegister(
						name, pass, "", "", "", "", "", "");
				LOGGER.debug("Response from [phoneUserRegister] : {}", resultObject);

				// The response is turned into a Message by reading its toString() as XML, so any
				// exception in parsing ends the task before onPostExecute.
				Message result = parseRegistrationData(resultObject);

				return result;
			}

			@Override
			protected void onPostExecute(Message result) {

				// The dialog is closed before branching, so the next task in the chain can show
				// its own progress dialog.
				dismissProgressDialog();
				// 验证输入的密码和用户名是否正确
				if ("0".equals(result.getResult())) {// 注册成功
					CommonMethod.showToast(activity, "注册成功！",
							"long");
					userAuth(name, pass);
				} else {
					registerFailure(result);
				}

			}

			// Maps the known server codes 51200, 51204 and 51499 to specific messages; any other
			// code gets the generic system-error text.
			private void registerFailure(Message result) {
				String showMsg;
				if ("51200".equals(result.getResult())) {// 注册失败
					showMsg = "用户已存在！";
				} else if ("51204".equals(result.getResult())) {// 注册名称过长
					showMsg = "用户名过长！";
				} else if ("51499".equals(result.getResult())) {// 用户名或密码错误
					showMsg = "用户名或密码错误！";
				} else {// 系统错误
					showMsg = "系统出错！";
				}
				CommonMethod.showToast(activity, "注册失败,请重试！\n"
						+ showMsg, "long");
			}

			private Message parseRegistrationData(Object resultObject) throws XmlPullParserException,
					IOException {
				Message msg = null;
				XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
				StringReader read = null;
				try {
					read = new StringReader(resultObject.toString());
					parser.setInput(read); // 设置输入流

					// An XmlPullParser starts on START_DOCUMENT, so msg exists before any
					// START_TAG is seen. Each "data" element overwrites the result and message
					// attributes, so with several such elements the last one wins.
					int type = parser.getEventType();
					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						case XmlPullParser.START_DOCUMENT:
							msg = new Message();
							break;
						case XmlPullParser.START_TAG:
							if ("data".equals(parser.getName())) {

								msg.setResult(parser.getAttributeValue(null, "result"));
								msg.setMessage(parser.getAttributeValue(null, "message"));
							}
							break;
						}
						type = parser.next();
					}
				} finally {
					if (read != null) {
						read.close();
					}
				}
				return msg;
			}
		}.execute();

	}

	/**
	 * 进行用户登陆验证的api访问，结果交给userAuthResponse处理
	 * 
	 * @param name
	 * @param password
	 * @return void
	 */
	private void userAuth(final String name, final String password) {

		new AsyncProgressiveTask<Void, Object>(activity) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				publishProgress("正在验证 . . .");

				// Logs in with GWACCOUNT and the newly registered name and password; the
				// fragment's own userCredentialType is used only in the bind step.
				return callWebserviceAuthenticate(UserCredentialType.GWACCOUNT, name, password);
			}

			@Override
			protected void onPostExecute(Object object) {
				dismissProgressDialog();
				userAuthResponse(object);
			}

		}.execute();
	}

	/**
	 * 用户登陆验证API的返回处理
	 * 
	 * @param object
	 * @return void
	 */
	private void userAuthResponse(Object object) {
		LOGGER.debug("Response from [Authenticate] : {}", object.toString());
		// Expects a SoapObject whose "Data" child holds a "Result" property; any other shape fails
		// in these casts.
		SoapObject cob = (SoapObject) ((SoapObject) object)
				.getProperty("Data");
		String result = cob.getProperty("Result").toString();

		// 验证输入的密码和用户名是否正确
		if ("0".equals(result)) {// 用户名密码验证正确
			CommonMethod.showToast(activity, "登录成功！",
					"short");
			// The "Detail" child supplies the AuthId and Identifier. The user is stored in
			// SessionManager before binding, so the login stays recorded even if binding fails.
			SoapObject sod = (SoapObject) cob.getProperty("Detail");
			String AuthId = sod.getProperty("AuthId").toString();
			String name = sod.getProperty("Identifier").toString();

			User loginUser = new User();
			loginUser.setUserName(name);
			loginUser.setAuthId(AuthId);
			SessionManager.userLogin(activity, loginUser);

			// The AuthId from the login becomes the RawCredential of the bind call.
			userBindAction(AuthId);
		} else {// 用户名密码验证失败
			CommonMethod.showToast(activity, "登录失败，请重试！",
					"short");
		}
	}

	/**
	 * 验证用户信息WEBSERVICE调用
	 * 
	 * @param userCredentialType
	 * @param name
	 * @param password
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @return webservice返回的信息
	 */
	private Object callWebserviceAuthenticate(UserCredentialType userCredentialType,
			String name, String password) throws IOException, XmlPullParserException {
		// The credential is wrapped in a PropertyInfo named "Credential", whose type is set to
		// PasswordCredential for SOAP serialization.
		PasswordCredential passwordCredential = new PasswordCredential(name,
				password);

		PropertyInfo pi = new PropertyInfo();// 设定用户验证信息 Credential
		pi.setName("Credential");
		pi.setValue(passwordCredential);
		pi.setType(passwordCredential.getClass());

		return AuthenticationServiceWebservice.callAuthenticate(userCredentialType, pi,
				PasswordCredential.class);
	}

	/**
	 * 用户帐号绑定
	 * 
	 * @param AuthId
	 * @return void
	 */
	private void userBindAction(final String AuthId) {

		new AsyncProgressiveTask<Void, Object>(activity) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				publishProgress("正在绑定 . . .");

				return callWebserviceAssociate(AuthId);
			}

			@Override
			protected void onPostExecute(Object object) {
				dismissProgressDialog();
				userBindResponse(object);
			}

		}.execute();
	}

	/**
	 * 账号绑定API的返回处理
	 * 
	 * @param object
	 *            webservice返回的信息
	 */
	private void userBindResponse(Object object) {
		LOGGER.debug("Response from [Associate] : {}", object.toString());
		SoapObject sob = (SoapObject) ((SoapObject) object)
				.getProperty("Data");
		String result = sob.getProperty("Result").toString();

		// On success the activity result carries an empty Intent, so the caller learns only
		// RESULT_OK.
		if ("0".equals(result)) {// 用户进行绑定
			CommonMethod.showToast(activity, "绑定成功！",
					"long");
			Intent intent = new Intent();
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {// 绑定失败
			// On failure, the server's "Message" text is appended to the toast.
			String Message = sob.getProperty("Message").toString();
			CommonMethod.showToast(activity, "绑定失败，"
					+ Message, "long");
		}
	}

	// 帐号绑定WEBSERVICE调用
	/**
	 * @param AuthId
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @return webservice返回的信息
	 */
	private Object callWebserviceAssociate(String AuthId)
			throws IOException, XmlPullParserException {
		// The RawCredential is typed AUTH_ID and built from the login's AuthId. The NewCredential
		// is built from the userCredential argument and sent with userCredentialType. listClass
		// registers UserCredential for the call.
		UserCredential rawUserCredential = new UserCredential(
				AuthId);

		PropertyInfo rawUserCredentialPi = new PropertyInfo();
		rawUserCredentialPi.setName("RawCredential");
		rawUserCredentialPi.setValue(rawUserCredential);
		rawUserCredentialPi.setType(rawUserCredential.getClass());

		UserCredential newUserCredential = new UserCredential(
				userCredential);

		PropertyInfo newUserCredentialPi = new PropertyInfo();
		newUserCredentialPi.setName("NewCredential");
		newUserCredentialPi.setValue(newUserCredential);
		newUserCredentialPi.setType(newUserCredential.getClass());

		List<Class> listClass = new ArrayList<Class>();
		listClass.add(UserCredential.class);

		Object result = AuthenticationServiceWebservice.callAssociate(UserCredentialType.AUTH_ID,
				rawUserCredentialPi, userCredentialType, newUserCredentialPi, listClass);

		return result;
	}

	@Override
	public void onClick(View v) {
		//用户重置按钮监听，用于重置用户输入信息
		if (v == userRegisterFragmentReset) {
			// Reset clears all three fields but leaves userCredential and userCredentialType as
			// they are.
			userRegisterFragmentName.setText("");
			userRegisterFragmentPassword.setText("");
			userRegisterFragmentRPassword.setText("");
		} 
		//用户注册确认按钮监听，用于用户注册
		else if (v == userRegisterFragmentSubmit) {

			registerSubmit();
		}
	}

}
