/*
 * Collects registration details, checks them locally and submits them to the register web call. A
 * submit press checks the account name and the two password fields. It then starts a progress task
 * that sends the typed name, password, email and ID number, plus fixed values for birthday,
 * gender, question and answer. The reply string is parsed as XML into a Message: a result of 0
 * shows a success toast and closes the screen, and any other result is turned into a failure text.
 */
package org.obnotra.user;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;

import org.obnotra.generic.R;
import org.obnotra.object.Message;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public class UserRegisterActivity extends ActivityEx implements
        View.OnClickListener {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(UserRegisterActivity.class.getSimpleName());
    /**
     * 标题部分变量
     */
    // 标题、返回按钮 变量
    private TextView userRegisterTitleTv;
    private Button backBnt;

    /**
     * 注册部分 变量
     */
    // 注册页面信息
    private EditText userName;
    private EditText passWord;
    private EditText rPassWord;
    private EditText email;
    private EditText idCard;
    // 确认协议
    private CheckBox agreementRead;
    // 注册按钮
    private Button registerBnt;

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        setContentView(R.layout.user_register);
        initOtherComponents();
    }

    private void initOtherComponents() {
        // 标题
        registerBnt = (Button) findViewById(R.id.title_lay_style3_submitBt);
        registerBnt.setOnClickListener(this);
        backBnt = (Button) findViewById(R.id.title_lay_style3_backBt);
        backBnt.setOnClickListener(this);
        userRegisterTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
        userRegisterTitleTv.setText(this.getApplicationContext()
                .getResources().getString(R.string.user_register));
        // 注册
        userName = (EditText) findViewById(R.id.userRegister2Name);
        passWord = (EditText) findViewById(R.id.userRegister2Password);
        rPassWord = (EditText) findViewById(R.id.userRegister2RPassword);
        email = (EditText) findViewById(R.id.userRegister2Email);
        idCard = (EditText) findViewById(R.id.userRegister2IdNumber);
        agreementRead = (CheckBox) findViewById(R.id.userRegisterRead);
    }

    /**
     * These are two separate ifs, but a click matches at most one button, so at most one branch
     * runs.
     */
    @Override
    public void onClick(View v) {
        // 注册提交
        if (v == registerBnt) {
            registerSubmit();
        }
        // 返回
        if (v == backBnt) {
            finish();
        }
    }

    /**
     * The checks stop at the first failure. The name is rejected when validateNumber or
     * validateEmail accepts it, and these checks run before any password check. Email and ID
     * number are not checked and are sent trimmed, possibly empty. The locals email and idCard
     * hide the fields, which is why the EditTexts are reached through this.email and this.idCard.
     */
    private void registerSubmit() {
        String name = userName.getText().toString().trim();
        String pass = passWord.getText().toString().trim();
        String rpass = rPassWord.getText().toString().trim();
        String email = this.email.getText().toString().trim();
        String idCard = this.idCard.getText().toString().trim();
        // 如果账号为空
        if (name.equals("")) {
            CommonMethod.showToast(this.getApplicationContext(), "账号不能为空！",
                    "short");
        } else if (CommonMethod.validateNumber(name)) {
            CommonMethod.showToast(this.getApplicationContext(), "账号不能全为数字！",
                    "short");
        } else if (CommonMethod.validateEmail(name)) {
            CommonMethod.showToast(this.getApplicationContext(), "账号不能为邮箱！",
                    "short");
        } else if (pass.equals("")) {
            CommonMethod.showToast(this.getApplicationContext(), "密码不能为空！",
                    "short");
        } else if (!rpass.equals(pass)) {
            CommonMethod.showToast(this.getApplicationContext(), "两次输入的密码不相同！",
                    "short");
        } else {
            // Birthday, gender, question and answer are literal values here and are not read from
            // the form.
            connectToService(name, pass, email, "2012-12-24", idCard, "M",
                    "question", "answer");
        }
    }

    /**
     * Called from onPostExecute once the result is 0. It shows the toast and then closes this
     * screen.
     */
    private void registerSuccess() {
        CommonMethod.showToast(getApplicationContext(), "注册成功！", "short");
        finish();
    }

    private void connectToService(final String name, final String pass,
            final String email, final String birthDay, final String idCard,
            final String gender, final String question, final String answer) {
        // The service call and the XML parsing both run in doInBackground. onPostExecute closes
        // the progress dialog before it acts on the result.
        new AsyncProgressiveTask<Void, Message>(this) {
            @Override
            protected Message doInBackground(Void... params) throws Exception {
                publishProgress("正在请求. . .");
                Object resultObject = WebService.phoneUserRegister(name, pass,
                        email, birthDay, idCard, gender, question, answer);
                LOGGER.debug("Response from [phoneUserRegister] : {}",
                        resultObject);
                Message result = parseRegistrationData(resultObject);
                return result;
            }

            @Override
            protected void onPostExecute(Message result) {
                dismissProgressDialog();
                // Only the exact string 0 counts as success; a null result string goes to
                // registerFailure.
                if ("0".equals(result.getResult())) {
                    registerSuccess();
                } else {
                    registerFailure(result);
                }
            }

            // Maps the listed result codes to specific texts. Any other code, including a null
            // result, gets the generic system-error text. The chosen text is shown on a line below
            // the fixed failure line.
            private void registerFailure(Message result) {
                String showMsg = "";
                if ("51200".equals(result.getResult())) {
                    showMsg = "用户已存在！";
                } else if ("51201".equals(result.getResult())) {
                    showMsg = "身份证号已存在！";
                } else if ("51202".equals(result.getResult())) {
                    showMsg = "邮箱已存在！";
                } else if ("51204".equals(result.getResult())) {
                    showMsg = "用户名过长！";
                } else if ("51499".equals(result.getResult())) {
                    showMsg = "用户名或密码错误！";
                } else {
                    showMsg = "系统出错！";
                }
                CommonMethod.showToast(getApplicationContext(),
                        "注册失败,请重试！\n" + showMsg, "long");
            }

            // A Message is created at START_DOCUMENT, and each data start tag sets result and
            // message from its attributes, so the last data tag wins and a missing attribute
            // leaves null. The reader is created inside try, and the null check in finally covers
            // a failure that happens before it is assigned.
            private Message parseRegistrationData(Object resultObject)
                    throws XmlPullParserException, IOException {
                Message msg = null;
                XmlPullParser parser = Xml.newPullParser();
                StringReader read = null;
                try {
                    read = new StringReader(resultObject.toString());
                    parser.setInput(read);
                    int type = parser.getEventType();
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                        case XmlPullParser.START_DOCUMENT:
                            msg = new Message();
                            break;
                        case XmlPullParser.START_TAG:
                            if ("data".equals(parser.getName())) {
                                msg.setResult(parser.getAttributeValue(null,
                                        "result"));
                                msg.setMessage(parser.getAttributeValue(null,
                                        "message"));
                            }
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

}
