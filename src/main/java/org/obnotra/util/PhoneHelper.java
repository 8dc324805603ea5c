/*
 * Fetches the logged-in user's phone number through a web-service credential query and returns it
 * through a callback. getPhoneName starts an AsyncTaskEx whose background step builds a request
 * keyed by the user's auth id, and whose onPostExecute hands the raw SOAP response to
 * queryAssociatedCredentialsResponse on the UI side. That method walks the returned credential
 * entries and reports each phone entry to the CallBack. The callback has to be set with
 * setCallBack before a phone entry is handled.
 */
package org.obnotra.util;

import android.app.Activity;

import com.quanonix.cbs.webservice.AuthenticationServiceWebservice;

import java.io.IOException;

import org.obnotra.SessionManager;
import org.obnotra.object.User;
import org.obnotra.object.complex.UserCredential;
import org.obnotra.util.async.AsyncTaskEx;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 为读取电话号码的工具类,其中CallBack是为了异步访问网络而设置的
 */
public class PhoneHelper {
	public static final Logger LOGGER = LoggerFactory.getLogger("PhoneHelper");
	/**
	 * 上下文
	 */
	private Activity context;
	/**
	 * Called once for every phone entry in the response, so it may be called zero, one or several
	 * times per query.
	 */
	private CallBack cBack;

	/**
	 * 构造函数
	 * @param _context
	 */
	public PhoneHelper(Activity _context) {
		this.context = _context;
	}

	/**
	 * 设置回调函数
	 * @param cb
	 */
	public void setCallBack(CallBack cb) {
		this.cBack = cb;
	}

	/**
	 * 调用接口，用于获取电话号码
	 */
	public void getPhoneName() {
		loadUserCredentials();
	}

	/**
	 * 异步任务，用于调用查询用户电话的接口
	 */
	private void loadUserCredentials() {
		// The object returned by doInBackground reaches onPostExecute unchanged; onPreExecute and
		// onCancelled only delegate to the base class.
		new AsyncTaskEx<Void, Void, Object>(context) {

			@Override
			protected Object doInBackground(Void... params) throws Exception {
				return callQueryAssociatedCredentials();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onCancelled(Exception e) {
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(Object object) {
				queryAssociatedCredentialsResponse(object);
			}
		}.execute();
	}

	/**
	 * 调用接口之后，处理结果
	 * @param object
	 */
	private void queryAssociatedCredentialsResponse(Object object) {
		LOGGER.debug("Response from [queryAssociatedCredentials] : {}", object.toString());
		// The response nests a "Data" object that carries a "Result" code and a "Detail" list of
		// credential entries.
		SoapObject sobd = (SoapObject) ((SoapObject) object).getProperty("Data");

		String result = sobd.getProperty("Result").toString();
		// Only result code "0" is processed; any other code ends the call with no callback.
		if ("0".equals(result)) {
			//有相关关联信息
			SoapObject sobdd = (SoapObject) sobd.getProperty("Detail");
			int count = sobdd.getPropertyCount();
			for (int i = 0; i < count; i++) {
				SoapObject ioo = (SoapObject) sobdd.getProperty(i);
				String type = ioo.getProperty("Type").toString();
				Object value = ioo.getProperty("Identifier");
				// Each entry whose Type matches PHONE triggers the callback; entries of other
				// types are skipped.
				if (type.equals(AuthenticationServiceWebservice.UserCredentialType.PHONE.toString())) {
					if (value != null) {
						cBack.getPhoneNumberAfter(value.toString());
					} else {
						// When a phone entry has no Identifier, the number read from the device is
						// reported instead.
						String number = CommonMethod.getNativePhoneNumber(context);
						cBack.getPhoneNumberAfter(number);
					}

				}

			}

		}

	}

	/**
	 * 调用接口
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private Object callQueryAssociatedCredentials()
			throws IOException,
			XmlPullParserException {
		User loginUser = SessionManager.getLoginUser();

		//requestDTO
		UserCredential userCredential = new UserCredential(loginUser.getAuthId());
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Credential");
		pi.setValue(userCredential);
		pi.setType(userCredential.getClass());

		// The query is made by AUTH_ID, with the credential passed as the "Credential" property.
		return AuthenticationServiceWebservice.callQueryAssociatedCredentials(AuthenticationServiceWebservice.UserCredentialType.AUTH_ID, pi, UserCredential.class);
	}

	/**
	 * 自定义回调接口，用于在异步调用网络之后，处理结果
	 */
	public interface CallBack {
		void getPhoneNumberAfter(String phoneNumber);
	}

}
