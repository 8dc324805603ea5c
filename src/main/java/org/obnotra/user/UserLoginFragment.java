/*
 * Lets a user sign in with an account name and password, then binds the credential this fragment
 * was created with to that account. A submit press picks a credential type from the typed name and
 * runs the authenticate call in a progress task. A result of 0 stores the user in the session and
 * starts a second task that calls associate with the returned AuthId. A result of 0 from associate
 * ends the host activity with RESULT_OK; any other result only shows a toast, so the user can try
 * again.
 */
package org.obnotra.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;
import com.quanonix.cbs.webservice.AuthenticationServiceWebservice.UserCredentialType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.User;
import org.obnotra.object.complex.PasswordCredential;
import org.obnotra.object.complex.UserCredential;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class UserLoginFragment extends Fragment implements View.OnClickListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(
            UserLoginFragment.class.getSimpleName());

    /**
     * Host activity cached in onCreate. It is the context for toasts, both progress tasks and the
     * session, and it is the activity finished after a successful bind.
     */
    private Activity activity;

    private Button userLoginFragmentBind;
    private Button userLoginFragmentReset;
    private EditText userLoginFragmentName;
    private EditText userLoginFragmentPassword;
    /**
     * These are read from the arguments Bundle, so each instance keeps the values from its own
     * newInstance call.
     */
    private String userCredential;
    /**
     * Sent as the new credential in the associate call. The login itself ignores it and picks its
     * own type from the typed name.
     */
    private UserCredentialType userCredentialType;

    /**
     * Build the fragment only through this method: onCreate reads both keys from the arguments,
     * and these key strings must match the ones read there.
     */
    static UserLoginFragment newInstance(
            UserCredentialType argUserCredentialType,
            String agrUserCredential) {
        UserLoginFragment fragment = new UserLoginFragment();
        Bundle args = new Bundle();
        args.putSerializable("userCredentialType", argUserCredentialType);
        args.putString("userCredential", agrUserCredential);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fragment not created through newInstance has no arguments, so getArguments returns
        // null and the next line throws.
        activity = getActivity();
        Bundle args = getArguments();
        userCredentialType = (UserCredentialType) args.getSerializable("userCredentialType");
        userCredential = args.getString("userCredential");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.
        View view = inflater.inflate(
                R.layout.user_login_fragment, container, false);
        // The views are looked up in the inflated view and kept in fields, so onClick can tell the
        // buttons apart by identity.
        userLoginFragmentName = (EditText) view
                .findViewById(R.id.userLoginFragmentName);
        userLoginFragmentPassword = (EditText) view
                .findViewById(R.id.userLoginFragmentPassword);

        userLoginFragmentReset = (Button) view
                .findViewById(R.id.userLoginFragmentReset);
        userLoginFragmentReset.setOnClickListener(this);
        userLoginFragmentBind = (Button) view
                .findViewById(R.id.userLoginFragmentBind);
        userLoginFragmentBind.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons register this fragment as their listener; a click from any other view falls
        // through and does nothing.
        if (v == userLoginFragmentReset) {
            userLoginFragmentName.setText("");
            userLoginFragmentPassword.setText("");
        } else if (v == userLoginFragmentBind) {
            userLoginSubmit();
        }
    }

    /**
     * Both values are trimmed, so input made only of spaces counts as empty, and any leading or
     * trailing spaces are not sent.
     */
    private void userLoginSubmit() {
        String userName = userLoginFragmentName.getText().toString().trim();
        String password = userLoginFragmentPassword.getText().toString().trim();
        if (userName.equals("")
                || password.equals("")) {
            CommonMethod.showToast(activity, "账户和密码不为空!",
                    "short");
        } else if (CommonMethod.validateMoblie(userName)) {
            // The phone check runs before the email check, so a name that both validators accept
            // is sent as PHONE; a name that neither accepts falls through to GWACCOUNT.
            userAuth(UserCredentialType.PHONE, userName, password);
        } else if (CommonMethod.validateEmail(userName)) {
            userAuth(UserCredentialType.EMAIL, userName, password);
        } else {
            userAuth(UserCredentialType.GWACCOUNT, userName, password);
        }
    }

    /**
     * The parameters are final so the anonymous task can capture them. The web call runs in
     * doInBackground, and its result reaches userAuthResponse from onPostExecute after the
     * progress dialog is closed.
     */
    private void userAuth(
            final UserCredentialType userCredentialType,
            final String identifier,
            final String password) {
        // webservice method 认证
        new AsyncProgressiveTask<Void, Object>(activity) {
            @Override
            protected Object doInBackground(Void... params) throws Exception {
                publishProgress("正在验证 . . .");
                return callWebserviceAuthenticate(
                        userCredentialType,
                        identifier,
                        password);
            }

            @Override
            protected void onPostExecute(Object object) {
                dismissProgressDialog();
                userAuthResponse(object);
            }
        }.execute();
    }

    /**
     * Wraps the credential in a ksoap2 PropertyInfo named Credential, typed with the credential's
     * class, and passes that same class to callAuthenticate. A null password sends only the
     * identifier as a UserCredential; otherwise a PasswordCredential holding both values is sent.
     */
    private Object callWebserviceAuthenticate(
            UserCredentialType userCredentialType,
            String identifier,
            String password) throws IOException, XmlPullParserException {
        Object result;
        if (password == null) {
            UserCredential credential = new UserCredential(identifier);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("Credential");
            pi.setValue(credential);
            pi.setType(credential.getClass());
            result = AuthenticationServiceWebservice.callAuthenticate(
                    userCredentialType,
                    pi,
                    UserCredential.class);
        } else {
            PasswordCredential passwordCredential = new PasswordCredential(
                    identifier,
                    password);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("Credential");
            pi.setValue(passwordCredential);
            pi.setType(passwordCredential.getClass());
            result = AuthenticationServiceWebservice.callAuthenticate(
                    userCredentialType,
                    pi,
                    PasswordCredential.class);
        }
        return result;
    }

    /**
     * Expects a SoapObject whose Data property holds Result and, on success, a Detail object with
     * AuthId and Identifier. The casts fail for a response of any other shape. Only the exact
     * string 0 counts as success.
     */
    private void userAuthResponse(Object object) {
        LOGGER.debug("Response from [Authenticate] : {}", object.toString());

        SoapObject cob = (SoapObject) ((SoapObject) object).getProperty("Data");
        // 验证 属性：Result
        String result = cob.getProperty("Result").toString();
        if ("0".equals(result)) {
            CommonMethod.showToast(activity, "登录成功！", "short");
            // 从属 AuthId Detail
            SoapObject sod = (SoapObject) cob.getProperty("Detail");
            String AuthId = sod.getProperty("AuthId").toString();
            String name = sod.getProperty("Identifier").toString();

            // The user is stored in the session before binding starts, so the login stays in place
            // even if the bind call later fails.
            User loginUser = new User();
            loginUser.setUserName(name);
            loginUser.setAuthId(AuthId);
            SessionManager.userLogin(activity, loginUser);

            userBindAction(AuthId);
        } else {// 登录不成功，提示后重登录
            CommonMethod.showToast(activity,
                    "登录失败，请重试！", "short");
        }
    }

    private void userBindAction(final String AuthId) {
        new AsyncProgressiveTask<Void, Object>(
                activity) {
            @Override
            protected Object doInBackground(Void... params)
                    throws Exception {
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
     * Message is read before the result check, so the response must carry it even on success. On 0
     * the host activity returns RESULT_OK and closes; otherwise the server's message is added to
     * the failure toast and the screen stays open.
     */
    private void userBindResponse(Object object) {
        LOGGER.debug("Response from [Associate] : {}", object.toString());

        SoapObject sob = (SoapObject) ((SoapObject) object).getProperty("Data");
        // 绑定 属性：Result
        String result = sob.getProperty("Result").toString();
        String Message = sob.getProperty("Message").toString();
        if ("0".equals(result)) {
            CommonMethod.showToast(activity, "绑定成功！",
                    "long");
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {// 绑定失败，提示信息
            CommonMethod.showToast(activity, "绑定失败，" + Message,
                    "long");
        }
    }

    /**
     * RawCredential carries the AuthId with type AUTH_ID, and NewCredential carries the value and
     * type from this fragment's arguments. Both properties hold a UserCredential, so the class
     * list passed to callAssociate has that one entry.
     */
    private Object callWebserviceAssociate(String AuthId) throws IOException,
            XmlPullParserException {
        // 参一：原始认证号
        UserCredential rawUserCredential = new UserCredential(AuthId);
        PropertyInfo rawUserCredentialPi = new PropertyInfo();
        rawUserCredentialPi.setName("RawCredential");
        rawUserCredentialPi.setValue(rawUserCredential);
        rawUserCredentialPi.setType(rawUserCredential.getClass());
        // 参二：新认证号
        UserCredential newUserCredential = new UserCredential(userCredential);
        PropertyInfo newUserCredentialPi = new PropertyInfo();
        newUserCredentialPi.setName("NewCredential");
        newUserCredentialPi.setValue(newUserCredential);
        newUserCredentialPi.setType(newUserCredential.getClass());
        List<Class> listClass = new ArrayList<Class>();
        listClass.add(UserCredential.class);
        Object result = AuthenticationServiceWebservice.callAssociate(
                UserCredentialType.AUTH_ID,
                rawUserCredentialPi,
                userCredentialType,
                newUserCredentialPi,
                listClass);
        return result;
    }

}
