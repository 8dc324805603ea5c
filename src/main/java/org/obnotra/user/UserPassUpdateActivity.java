/*
 * Lets the logged-in user change their password. On creation the account field is filled in from
 * the session user, or the screen closes if there is none. Submit runs a chain of local checks,
 * then sends the name, old password and new password to the password-modify web call in a progress
 * task. The reply string is parsed as XML into a Message: a result of 0 closes the screen, and
 * anything else shows a failure toast with the server's message.
 */
package org.obnotra.user;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Message;
import org.obnotra.object.User;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public class UserPassUpdateActivity extends ActivityEx implements
        View.OnClickListener {
    private static final String TAG = "UserPassUpdateActivity";

    private static final Logger LOGGER = LoggerFactory
            .getLogger(UserPassUpdateActivity.class.getSimpleName());
    /**
     * 标题部分变量
     */
    // 标题、返回按钮 变量
    private TextView userPassUpdateTitleTv;
    private Button userPassUpdateBack;
    private Button userPassUpdate;

    /**
     * 信息修改模块
     */
    // 账号
    private EditText userPassUpdateName;
    // 登录密码
    private EditText userPassUpdateOldPass;
    // 新密码
    private EditText userPassUpdateNewPass;
    // 确认密码
    private EditText userPassUpdateReNewPass;

    @Override
    protected void onCreateEx(Bundle argSavedInstanceState) {
        super.onCreateEx(argSavedInstanceState);
        setContentView(R.layout.user_pass_update);
        initControl();
    }

    private void initControl() {
        // 导航栏
        userPassUpdateBack = (Button) findViewById(R.id.title_lay_style3_backBt);
        userPassUpdateBack.setOnClickListener(this);
        userPassUpdate = (Button) findViewById(R.id.title_lay_style3_submitBt);
        userPassUpdate.setOnClickListener(this);
        userPassUpdateTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
        userPassUpdateTitleTv.setText(this.getApplicationContext()
                .getResources().getString(R.string.user_pass_update));

        userPassUpdateName = (EditText) findViewById(R.id.userPassUpdateName);
        userPassUpdateOldPass = (EditText) findViewById(R.id.userPassUpdateOldPass);
        userPassUpdateNewPass = (EditText) findViewById(R.id.userPassUpdateNewPass);
        userPassUpdateReNewPass = (EditText) findViewById(R.id.userPassUpdateReNewPass);
        // 取当前登录用户
        User loginUser = SessionManager.getLoginUser();
        if (loginUser != null && loginUser.getUserName() != null) {
            // Only this filled-in text is used later: updatePassCheck reads the field, not the
            // session user, so whatever the field holds at submit time is sent.
            userPassUpdateName.setText(loginUser.getUserName());
        } else {
            CommonMethod.showToast(getApplicationContext(), "数据出错", "short");
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // These are two separate ifs rather than else-if, but a view matches at most one button,
        // so at most one branch runs.
        if (v == userPassUpdateBack) {
            this.finish();
        }
        if (v == userPassUpdate) {
            updatePassCheck();
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast. Values are
     * trimmed first, so a new password "abc " and a confirmation "abc" count as equal, and "abc"
     * is sent.
     */
    private void updatePassCheck() {
        String updateName = userPassUpdateName.getText().toString().trim();
        String updateOldPass = userPassUpdateOldPass.getText().toString().trim();
        String updateNewPass = userPassUpdateNewPass.getText().toString().trim();
        String updateReNewPass = userPassUpdateReNewPass.getText().toString()
                .trim();
        if ("".equals(updateName)) {
            CommonMethod.showToast(getApplicationContext(), "账号不能为空!",
                    "short");
        } else if ("".equals(updateOldPass)) {
            CommonMethod.showToast(getApplicationContext(), "原始密码不能为空!",
                    "short");
        } else if ("".equals(updateNewPass)) {
            CommonMethod.showToast(getApplicationContext(), "新密码不能为空!",
                    "short");
        } else if ("".equals(updateReNewPass)) {
            CommonMethod.showToast(getApplicationContext(), "确认密码不能为空!",
                    "short");
        } else if (!updateNewPass.equals(updateReNewPass)) {
            CommonMethod.showToast(getApplicationContext(), "确认密码和新密码不一致!",
                    "short");
        } else {
            updatePassAction(updateName, updateOldPass, updateNewPass);
        }
    }

    /**
     * Success needs a non-null Message whose result is exactly 0. A null Message still gives the
     * failure toast, with no detail line after the fixed text.
     */
    private void updatePassAction(final String name, final String oldPsss,
            final String newPass) {
        new AsyncProgressiveTask<Void, Message>(this) {
            @Override
            protected Message doInBackground(Void... params) throws Exception {
                publishProgress("正在验证您的身份 . . .");
                Object phoneUserLogin = WebService.phoneUserPasswordModify(name,
                        oldPsss, newPass);
                LOGGER.debug("Response from [phoneUserPasswordModify] : {}",
                        phoneUserLogin);
                // Parsing happens in the background step, so onPostExecute receives a finished
                // Message.
                return loginParamXML(phoneUserLogin);
            }

            @Override
            protected void onPostExecute(Message updateMessage) {
                dismissProgressDialog();
                if (updateMessage != null
                        && "0".equals(updateMessage.getResult())) {
                    CommonMethod.showToast(getApplicationContext(), "密码修改成功",
                            "short");
                    finish();
                } else {
                    CommonMethod.showToast(getApplicationContext(),
                            "密码修改失败，请重试！\n"
                            + (updateMessage != null ? updateMessage.getMessage() : ""), "long");
                }
            }
        }.execute();

    }

    // 解析xml数据
    private Message loginParamXML(Object argData)
            throws XmlPullParserException, IOException {
        // Parses the reply's string form. The Message is created at START_DOCUMENT, which is the
        // first event, and each start tag named data overwrites result and message from its
        // attributes. So the last data tag wins, and a missing attribute leaves null. Example:
        // <data result="0" message="ok"/> gives result 0 and message ok.
        Message result = null;
        XmlPullParser parser = Xml.newPullParser();
        StringReader read = new StringReader(argData.toString());
        try {
            parser.setInput(read);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    result = new Message();
                    break;
                case XmlPullParser.START_TAG:
                    if ("data".equals(parser.getName())) {
                        result.setResult(parser.getAttributeValue(null,
                                "result"));
                        result.setMessage(parser.getAttributeValue(null,
                                "message"));
                    }
                    break;
                }
                type = parser.next();
            }
            // The reader is closed again in finally, which also covers the case where parsing
            // throws.
            read.close();
            return result;
        } finally {
            if (read != null) {
                read.close();
            }
        }
    }
}
