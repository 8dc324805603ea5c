/*
 * Lets the logged-in user edit their registration details and send the changes to the server. On
 * creation it binds the form widgets. If the session has a user name, it fills the name and starts
 * a background query whose result prefills email, birth date, ID number and gender; otherwise it
 * shows a toast and closes. A radio-group listener keeps the gender field in step with the checked
 * button. Submitting checks every field and the agreement box, then sends them in a second
 * background task, reads a result code and message from the XML reply, and closes on code "0".
 */
package org.obnotra.user;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Message;
import org.obnotra.object.User;
import org.obnotra.object.UserRegistInfo;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.UserDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 修改用户信息
 */
public class UserInfoUpdateActivity extends ActivityEx implements View.OnClickListener {

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(UserInfoUpdateActivity.class.getSimpleName());

	private LinearLayout userCenterLoadingLay;

	private EditText userName;
	private EditText passWord;
	private EditText email;
	private EditText birthDay;
	private EditText idCard;

	private CheckBox agreementRead;

	private TextView userInfoUpdateTitleTv;
	private Button submitBnt;
	private Button backBnt;

	private RadioButton mRadio;
	private RadioButton fRadio;
	private RadioGroup radioGroup;

	/**
	 * Captured when the activity is built, so the date picker opens on today's date.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Sent on submit as is unless the radio group reports a change, so an untouched form submits
	 * "M".
	 */
	private String gender = "M";

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		// initComponents starts the profile query and initBirthDialog assigns birthDay afterwards;
		// initView writes to birthDay, so that field must be set before the fetched data is shown.
		setContentView(R.layout.user_info_update);
		initComponents();
		initBirthDialog();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {

		// Read on the calling thread and captured for the background query; initComponents only
		// reaches here when this user and its name are non-null.
		final User loginUser = SessionManager.getLoginUser();

		(new AsyncTaskEx<Void, Void, UserRegistInfo>(this) {

			@Override
			protected UserRegistInfo doInBackground(Void... params)
					throws Exception {
				return UserDataParser
						.qryUserRegistInfo(loginUser.getUserName());
			}

			protected void onPreExecute() {
				userCenterLoadingLay.setVisibility(View.VISIBLE);
				super.onPreExecute();
			};

			protected void onCancelled(Exception e) {
				userCenterLoadingLay.setVisibility(View.GONE);
				super.onCancelled(e);
			};

			protected void onPostExecute(UserRegistInfo userRegistInfo) {
				userCenterLoadingLay.setVisibility(View.GONE);
				// Only a non-null reply with result "0" fills the form; any other outcome leaves
				// the fields blank and shows an error toast.
				if (userRegistInfo != null
						&& "0".equals(userRegistInfo.getResult())) {
					initView(userRegistInfo);
				} else {
					CommonMethod.showToast(getApplicationContext(), "数据出错,请返回重试!",
							"short");
				}
			};
		}).execute();

	}

	/**
	 * 初始化界面
	 * 
	 * @param userInfo
	 */
	private void initView(UserRegistInfo userInfo) {

		if (userInfo.getEmail() != null) {
			email.setText(userInfo.getEmail());
		}

		if (userInfo.getBirth() != null) {
			birthDay.setText(userInfo.getBirth());
		}

		if (userInfo.getIdcard() != null) {
			idCard.setText(userInfo.getIdcard());
		}

		// This local shadows the field. Checking a button fires the group listener from
		// initComponents, which updates the field used on submit. Any value other than "M" or "F"
		// leaves the buttons and the field unchanged.
		String gender = userInfo.getGender();
		if (gender != null) {
			if ("M".equals(gender)) {
				mRadio.setChecked(true);
			} else if ("F".equals(gender)) {
				fRadio.setChecked(true);
			}
		}
	}

	/**
	 * 初始化项目
	 */
	private void initComponents() {

		userInfoUpdateTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
		userInfoUpdateTitleTv.setText(getApplicationContext().getResources()
				.getString(R.string.user_info_update));

		userCenterLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);

		submitBnt = (Button) findViewById(R.id.title_lay_style3_submitBt);
		submitBnt.setOnClickListener(this);

		backBnt = (Button) findViewById(R.id.title_lay_style3_backBt);
		backBnt.setOnClickListener(this);

		userName = (EditText) findViewById(R.id.userInfoUpdateName);
		passWord = (EditText) findViewById(R.id.userInfoUpdatePassword);
		email = (EditText) findViewById(R.id.userInfoUpdateEmail);
		idCard = (EditText) findViewById(R.id.userInfoUpdateIdNumber);

		agreementRead = (CheckBox) findViewById(R.id.userInfoUpdateRead);

		radioGroup = (RadioGroup) findViewById(R.id.genderGroup);
		mRadio = (RadioButton) findViewById(R.id.maleRadioButton);
		fRadio = (RadioButton) findViewById(R.id.femaleRadioButton);

		// Maps the checked button id to the gender code, e.g. checking fRadio sets "F"; other ids
		// leave the previous value.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == mRadio.getId()) {
							gender = "M";
						} else if (checkedId == fRadio.getId()) {
							gender = "F";
						}
					}
				});

		// 得到用户名
		User loginUser = SessionManager.getLoginUser();
		// Without a session user name the form cannot be filled, so the screen shows a toast and
		// closes before any query starts.
		if (loginUser != null && loginUser.getUserName() != null) {
			userName.setText(loginUser.getUserName());
			this.getUserInfo();
		} else {
			CommonMethod.showToast(getApplicationContext(), "数据出错", "short");
			this.finish();
		}
	}

	/**
	 * 把弹出生日的dialog画面放到edittext上
	 */
	private void initBirthDialog() {
		birthDay = (EditText) findViewById(R.id.userInfoUpdateBirth);
		// Hands the field and today's year, zero-based month and day to the shared picker setup,
		// so picking a date writes into birthDay.
		CommonMethod.initDatePicker(birthDay, this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {

		if (v == submitBnt) {
			registerSubmit();
		}

		if (v == backBnt) {
			this.finish();
		}

	}

	/**
	 * 注册提交验证
	 */
	private void registerSubmit() {

		// Every value is trimmed, so input of only spaces counts as empty below.
		String name = userName.getText().toString().trim();
		String pass = passWord.getText().toString().trim();
		String email = this.email.getText().toString().trim();
		String birthDay = this.birthDay.getText().toString().trim();
		String idCard = this.idCard.getText().toString().trim();

		// Only the first failing check is reported, in this order; e.g. blank password and blank
		// email show just the password message.
		if (name.equals("")) {
			CommonMethod.showToast(getApplicationContext(), "账号不能为空！", "short");
		} else if (pass.equals("")) {
			CommonMethod.showToast(getApplicationContext(), "密码不能为空！", "short");
		} else if (email.equals("")) {
			CommonMethod.showToast(getApplicationContext(), "邮箱不能为空！", "short");
		} else if (birthDay.equals("")) {
			CommonMethod.showToast(getApplicationContext(), "生日不能为空！", "short");
		} else if (idCard.equals("")) {
			CommonMethod
					.showToast(getApplicationContext(), "身份证号不能为空！", "short");
		} else if (!agreementRead.isChecked()) {
			CommonMethod.showToast(getApplicationContext(), "阅读并同意服务协议！",
					"short");
		} else {
			// The question and answer parameters are always sent empty from this screen.
			this.connectToService(name, pass, email, birthDay, idCard, gender,
					"", "");
		}
	}

	private void connectToService(final String name, final String pass,
			final String email, final String birthDay, final String idCard,
			final String gender, final String question, final String answer) {

		(new AsyncProgressiveTask<Void, Message>(UserInfoUpdateActivity.this) {

			@Override
			protected Message doInBackground(Void... params) throws Exception {
				Object resultObject = WebService.phoneUserRegistInfoModify(name,
						pass, email, birthDay, idCard, gender, question, answer);
				// The raw reply is logged and then passed to updateParamXML, whose Message reaches
				// onPostExecute.
				LOGGER.debug("Response from [phoneUserRegistInfoModify] : {}",
						resultObject);

				// 处理XML形式的返回值
				return updateParamXML(resultObject);
			}

			@Override
			protected void onPostExecute(Message result) {
				// The progress dialog closes before either toast, whatever the outcome.
				dismissProgressDialog();
				if (result != null && "0".equals(result.getResult())) {
					CommonMethod.showToast(getApplicationContext(), "修改成功",
							"short");
					UserInfoUpdateActivity.this.finish();
				} else {
					// A non-null reply adds its message after the failure text; a null reply adds
					// nothing.
					CommonMethod.showToast(getApplicationContext(), "修改失败！\n"
							+ (result != null ? result.getMessage() : ""), "short");
				}
			}

			// Walks the reply with a pull parser. The Message is created at START_DOCUMENT, and
			// only the result and message attributes of "data" elements are copied, so a later
			// "data" element overwrites an earlier one. With no such element both stay unset and
			// the caller reports failure.
			private Message updateParamXML(Object argData)
					throws XmlPullParserException, IOException {
				Message result = null;

				XmlPullParser parser = Xml.newPullParser();
				StringReader read = new StringReader(argData.toString());

				try {

					parser.setInput(read);

					// 得到解析的事件类型
					int type = parser.getEventType();

					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						// 最开始事件
						case XmlPullParser.START_DOCUMENT:
							result = new Message();
							break;

						case XmlPullParser.START_TAG:
							// The null namespace looks up plain attribute names; a missing
							// attribute yields null.
							if ("data".equals(parser.getName())) {
								result.setResult(parser.getAttributeValue(null,
										"result"));
								result.setMessage(parser.getAttributeValue(null,
										"message"));
							}
							break;
						// 结束事件
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.TEXT:
							break;
						}
						// 连续读取
						type = parser.next();
					}
					read.close();
				} finally {
					if (read != null) {
						read.close();
					}
				}
				return result;
			}

		}).execute();

	}
}
