/*
 * An Android screen that recharges a member card through Alipay, using the card, card details and
 * cinema passed in its Intent. The spinner stores the chosen pay method's display string in
 * payMethod, and that string is later matched against the enum values. Submitting parses the
 * amount into rechargeMoney and hands the order to a PaymentHelper whose callback pc handles the
 * outcome. A second chain also exists: rechargeMemberCardRequestToken, then getAlipaySignToken,
 * then selectAlipayAction, then either the Alipay handler or the WAP activity, and finally
 * queryPaymentStatus with parserStatus. On success, the new balance is parsed from the server's
 * XML and an SMS may be sent to the entered number before the screen closes.
 */
package org.obnotra.memcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanonix.cbs.webservice.KsoapWebserviceUtil;
import com.quanonix.cbs.webservice.PaymentServiceWebservice;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.alipay.AliPayManager;
import org.obnotra.alipay.BaseHelper;
import org.obnotra.alipay.PaymentCallback;
import org.obnotra.alipay.PaymentHelper;
import org.obnotra.alipay.ResultChecker;
import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Cinema;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.complex.AlipayTradeInfo;
import org.obnotra.object.complex.PaymentOperation;
import org.obnotra.object.complex.PaymentOperations;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.PhoneHelper;
import org.obnotra.util.PhoneMessageHelper;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.extend.HintableSpinner;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;
import org.obnotra.webservice.Configure;
import org.obnotra.webservice.WebService;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MemberCardRechargeActivity extends ActivityEx implements View.OnClickListener{
	
	 private static final Logger LOGGER = LoggerFactory.getLogger("MemberCardRechargeActivity");
	/**
	 * Request code for ApplyAlipayWapActivity started by selectAlipayAction. It sits in the same
	 * switch as PaymentHelper.ALIPAY_WAP_REQUEST_CODE, and Java requires distinct case constants,
	 * so the two values differ.
	 */
	private static final int ALIPAY_WAP_REQUEST_CODE = 0;
	
	/**
	 * Server-side payment id, set from Data/Detail/ExternalOrderInfo/Id in getAlipaySignToken.
	 * queryPaymentStatus reads it, so that step has to run first.
	 */
	private int PaymentId;
	@ViewId(R.id.title_lay_style3_title)
	private TextView memberCardRechargeTitleTv;
	@ViewId(R.id.title_lay_style3_backBt)
	private Button memberCardRechargeBackBt;
	@ViewId(R.id.memberCardRechargeCardNum)
	private TextView memberCardRechargeCardNum;
	@ViewId(R.id.memberCardRechargeCardName)
	private TextView memberCardRechargeCardName;
	@ViewId(R.id.memberCardRechargePaymentSelector)
	private Spinner memberCardRechargePaymentSelector;
	@ViewId(R.id.memberCardRechargePaymentMoney)
	private EditText memberCardRechargePaymentMoney;
	@ViewId(R.id.title_lay_style3_submitBt)
	private Button memberCardRechargeSubmitBt;
	@ViewId(R.id.warnintTips)
	private TextView warningTips;
	@ViewId(R.id.phoneNumber)
	private EditText phoneNumberEt;
	@ViewId(R.id.phoneNumberLabel)
	private TextView phoneNumberLabel;

	/**
	 * Display string of the selected PayMethod, set only by the spinner listener. onClick,
	 * selectAlipayAction and callWebserviceCreatePayment compare it with PayMethod getValue()
	 * strings.
	 */
	private String payMethod;
	/**
	 * Amount parsed from the money field by pay or rechargeMemberCardRequestToken. It is reused
	 * later for the request parameters, the trade info and the SMS text.
	 */
	private BigDecimal rechargeMoney;
	private CardRelation selectCard;
	private Cinema cinemaObject;
	/**
	 * Kept as a field so onActivityResult can ask the same helper to query the payment status
	 * after its WAP flow returns.
	 */
	private PaymentHelper ph;
	private MemberCardInfo memberCardInfo;
	private HintableSpinner.HintableSpinnerArrayAdapter<CharSequence> paymentArrayAdapter;

	/**
	 * Result callback given to PaymentHelper in pay. Only the operation-success branch updates
	 * anything and closes the screen; the refund and unknown branches just show a toast.
	 */
	private PaymentCallback pc = new PaymentCallback() {

		@Override
		public void qryCallbackByRfSuccess(Object result) {
			CommonMethod.showToast(MemberCardRechargeActivity.this,getResources().getString(R.string.refund_success_rc),"long");
		}

		@Override
		public void qryCallbackByRfFailed(Object result) {
			CommonMethod.showToast(MemberCardRechargeActivity.this, getResources().getString(R.string.refund_failed_rc),"long");
		}

		@Override
		public void qryCallbackByOpSuccess(Object result) {
			CommonMethod.showToast(MemberCardRechargeActivity.this,"充值成功！","long");
			// The result is expected to be a SoapObject whose InternalOpeartionInfo child holds an
			// OpResult primitive containing the XML with the balance.
			SoapObject ccob = (SoapObject)((SoapObject)result).getProperty("InternalOpeartionInfo");
			SoapPrimitive oprob = (SoapPrimitive)ccob.getProperty("OpResult");
			
			String balance = getBalance(oprob.toString());
			LOGGER.debug("balance:{}", balance);
			if(CommonMethod.isOpenSms("modifyMemberCardBalance", cinemaObject.getSmsIdentitys()))
				sendPhoneMessage(replaceAllMsg(balance),null);
			finish();
		}

		@Override
		public void qryCallbackByUnkown(Object result) {
			CommonMethod.showToast(MemberCardRechargeActivity.this, getResources().getString(R.string.unkown_error),"long");
		}
	};

	@Override
	protected void onCreateEx(Bundle argSavedInstanceState) {
		super.onCreateEx(argSavedInstanceState);
		// The layout is inflated before the fields are initialized, because intView dereferences
		// the @ViewId fields right after.
		setContentView(R.layout.member_card_recharge);
		ComponentInitializer.initializeFields(this);
		intView();
	}

	private void intView() {
		Intent intent = getIntent();
		selectCard = (CardRelation) intent
				.getSerializableExtra("selectCard");
		memberCardInfo = (MemberCardInfo) intent
				.getSerializableExtra("memberCardInfo");
		cinemaObject = (Cinema) intent
				.getSerializableExtra("cinema");
		// Without a cinema the screen closes at once, so every later path may assume cinemaObject
		// is set.
		if(cinemaObject != null){
			// The phone field, label and warning are shown, and the number pre-filled, only when
			// SMS is enabled for this operation. sendPhoneMessage reads the same field.
			if(CommonMethod.isOpenSms("modifyMemberCardBalance", cinemaObject.getSmsIdentitys())){
				getPhoneNumber();
				phoneNumberEt.setVisibility(View.VISIBLE);
				warningTips.setVisibility(View.VISIBLE);
				phoneNumberLabel.setVisibility(View.VISIBLE);
			}
			memberCardRechargeCardNum.setText(memberCardInfo.getCardFacadeCd());
			memberCardRechargeCardName.setText(memberCardInfo.getUserId());
			memberCardRechargeTitleTv.setText("会员卡充值");
			memberCardRechargeBackBt.setOnClickListener(this);
			memberCardRechargeSubmitBt.setOnClickListener(this);
			CharSequence txtInitSelectOrderMethod = getText(R.string.member_card_select_order_method);
			paymentArrayAdapter = new HintableSpinner.HintableSpinnerArrayAdapter<CharSequence>(
					this, R.layout.simple_spinner_item);
			paymentArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			paymentArrayAdapter.setHint(txtInitSelectOrderMethod);
			initOrderMethodArrayAdapter();
		}else{
			finish();
		}
	}

	private void initOrderMethodArrayAdapter() {
		// One spinner entry per PayMethod constant, in enum order, holding its getValue() string.
		// This is why payMethod can be matched back to a constant by string equality.
		for (PaymentServiceWebservice.PayMethod method : PaymentServiceWebservice.PayMethod.values()) {
			paymentArrayAdapter.add(method.getValue());
		}
		memberCardRechargePaymentSelector.setAdapter(paymentArrayAdapter);
		paymentArrayAdapter.notifyDataSetChanged();
		memberCardRechargePaymentSelector
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The item is the display string added above, not the enum constant.
						payMethod = (String) paymentArrayAdapter.getItem(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		if(v == memberCardRechargeBackBt){
			finish();
		}else if (v == memberCardRechargeSubmitBt) {
			// Only the two Alipay methods lead to a payment; any other selected method makes the
			// submit button do nothing.
			if(payMethod.equals(PaymentServiceWebservice.PayMethod.AlipaySecurity.getValue())){
				pay(PaymentServiceWebservice.PayMethod.AlipaySecurity);
			}else if(payMethod.equals(PaymentServiceWebservice.PayMethod.AlipayWAP.getValue())){
				pay(PaymentServiceWebservice.PayMethod.AlipayWAP);
			}
		}
	}
	
	private void pay(PaymentServiceWebservice.PayMethod method){
		String money = memberCardRechargePaymentMoney.getText().toString().trim();
		try {
			// BigDecimal keeps the typed scale, so "50.00" is passed on as "50.00". Text such as
			// "abc" or an empty field throws NumberFormatException and only shows a toast.
			rechargeMoney = new BigDecimal(money);
		} catch (NumberFormatException e) {
			CommonMethod.showToast(this, "请输入正确的充值金额！", "short");
			return;
		}
		// Zero or negative amounts are ignored without a message. For example, "0.00" gives 0 and
		// stops here, while "0.01" passes.
		if (rechargeMoney.floatValue() > 0) {
			ph = new PaymentHelper(this, method,rechargeMoney);
			ph.setBaseInfo(cinemaObject, "示例院线手机电影票", "会员卡充值");
			ph.setCallback(pc);
			// getMap serializes the card fields and rechargeMoney, so rechargeMoney must be
			// assigned before this call.
			ph
					.placeOrder(
							getMap(),
							PaymentServiceWebservice.OperationType.MEMBERCARD_CHARGE);	
		}
	}
	
	private Map<String, String> getMap(){
		// Payment is fixed to "Ali". The single map entry is keyed by the operation name the
		// server applies once payment is done.
		String parameterStr = getModifyMemberCardBalanceParameter(
				selectCard.getCinemaLinkId(), selectCard.getCardFacadeCd(),
				selectCard.getCardPass(), rechargeMoney.toString(), "Ali");
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("modifyMemberCardBalance",parameterStr);
		return map;
	}

	private void rechargeMemberCardRequestToken() {
		String money = memberCardRechargePaymentMoney.getText().toString()
				.trim();
		
		// Unlike pay, there is no try block here, so the money field must already hold a valid
		// number. The trimmed string itself, not rechargeMoney, is what goes into the request
		// below.
		rechargeMoney = new BigDecimal(money);
		new AsyncProgressiveTask<Void, Object>(this) {

			@Override
			protected Object doInBackground(Void... params) throws Exception {
				publishProgress("正在加载 . . .");
				String parameterStr = getModifyMemberCardBalanceParameter(
						selectCard.getCinemaLinkId(),
						selectCard.getCardFacadeCd(), selectCard.getCardPass(),
						money, "Ali");
				Object result = callCWebserviceRequestToken(parameterStr);
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();
				// A null result means the token request returned nothing. Otherwise the token is
				// read from Data/Detail and fed straight into creating the payment.
				if (result != null) {
					SoapObject dob = (SoapObject) ((SoapObject) result)
							.getProperty("Data");
					String token = dob.getProperty("Detail").toString();
					getAlipaySignToken(token);
				} else {
					CommonMethod.showToast(getApplicationContext(),
							"请求失败，请重试！", "short");
				}
			}
		}.execute();
	}

	private void getAlipaySignToken(final String token) {

		new AsyncProgressiveTask<Void, Object>(this) {

			@Override
			protected Object doInBackground(Void... params) throws Exception {
				publishProgress("正在加载 . . .");
				Object result = null;
				result = callWebserviceCreatePayment(token);
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {

				dismissProgressDialog();
				// The reply is walked as Data, then Detail, with RequestString as the signed order
				// string and ExternalOrderInfo/Id as the payment id. PaymentId is set before
				// selectAlipayAction so a later status query can use it.
				SoapObject ccob = (SoapObject) ((SoapObject) result)
						.getProperty("Data");
				ccob = (SoapObject) ccob.getProperty("Detail");
				String orderInfo = ccob.getProperty("RequestString").toString();
				SoapObject cccob = (SoapObject) ccob
						.getProperty("ExternalOrderInfo");
				PaymentId = Integer
						.parseInt(cccob.getProperty("Id").toString());
				selectAlipayAction(orderInfo);
			}
		}.execute();

	}

	private void selectAlipayAction(String orderInfo) {
		// The secure client reports back through mHandler, while WAP opens a separate activity
		// whose result returns in onActivityResult.
		if(payMethod.equals(PaymentServiceWebservice.PayMethod.AlipaySecurity.getValue())){
			AliPayManager apm = new AliPayManager(this);
			apm.applyAlipayService(orderInfo, mHandler);
		}else if(payMethod.equals(PaymentServiceWebservice.PayMethod.AlipayWAP.getValue())){
			Intent intent = new Intent();
			intent.putExtra("orderInfo", orderInfo);
			intent.setClass(this, ApplyAlipayWapActivity.class);
			startActivityForResult(intent, ALIPAY_WAP_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ALIPAY_WAP_REQUEST_CODE:
			// Only result code 0 with data continues. A missing or empty outTradeNo ends here
			// without querying the server.
			if(resultCode == 0 && data != null){
				String outTradeNo = data.getExtras().getString("outTradeNo");
				if(outTradeNo == null || "".equals(outTradeNo)){
					return;
				}
				queryPaymentStatus();
			}
			break;
		case PaymentHelper.ALIPAY_WAP_REQUEST_CODE:
			if(resultCode == 0 && data != null){
				// This request code belongs to PaymentHelper's own WAP flow, so the status is
				// queried through ph rather than through queryPaymentStatus.
				ph.qryPaymentStatus();
			}
			break;

		default:
			break;
		}
	}
	
	private void queryPaymentStatus(){
		new AsyncProgressiveTask<Void, Object>(this) {

			@Override
			protected Object doInBackground(Void... params) throws Exception {
				publishProgress("正在加载 . . .");
				Object result = null;
				// The query is keyed by PaymentId from the CreatePayment reply. Its result is
				// handled on the UI thread by actionQueryPaymentStatus.
				result = PaymentServiceWebservice.callQueryPaymentForAll(
						"QueryPayment", PaymentId, true);
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();

				actionQueryPaymentStatus(result);

			}
		}.execute();
	}

	private void actionQueryPaymentStatus(Object result) {
		LOGGER.debug("Response from [QueryPayment] : {}", result.toString());
		SoapObject dob = (SoapObject) ((SoapObject) result)
				.getProperty("Data");
		String actionResult = dob.getProperty("Result").toString();
		LOGGER.debug("result:{}", actionResult);
		// Result "0" means the query itself worked; any other value ends silently. The local
		// result variable is then reused to hold the successive string fields.
		if ("0".equals(actionResult)) {
			SoapObject ccob = (SoapObject) dob.getProperty("Detail");
			result = ccob.getProperty("Success").toString();
			LOGGER.debug("orderResult:{}", result.toString());
			
			if ("true".equals(result.toString())) {
				CommonMethod.showToast(
						getApplicationContext(), "会员卡充值成功!",
						"long");

				// The balance is taken from the first InternalOrderInfo entry's OpResult XML, the
				// same way as in pc's success branch.
				SoapObject object = (SoapObject) ccob.getProperty("InternalOrderInfo");
				result = object.getProperty(0);
				object = (SoapObject)result;
				result = object.getProperty("OpResult").toString();
				String balance = getBalance(result.toString());
				LOGGER.debug("balance:{}", balance);
				if (CommonMethod.isOpenSms("modifyMemberCardBalance", cinemaObject.getSmsIdentitys()))
					sendPhoneMessage(replaceAllMsg(balance),null);
				finish();
			} else {
				result = ((SoapObject) ccob.getProperty("ExternalOrderInfo"))
						.getProperty("Status").toString();
				// The external order being paid while Success is not true means the internal
				// operations are not all done, so their statuses are examined from index 0.
				if (result
						.equals(PaymentServiceWebservice.ExternalOrderStatus.ORDER_SUCCESS.toString())) {
					SoapObject io = (SoapObject) ccob
							.getProperty("InternalOrderInfo");
					LOGGER.debug("propertyCount:{}", io.getPropertyCount());
					parserStatus(io, 0, io.getPropertyCount());
				} else {
					CommonMethod.showToast(
							getApplicationContext(),
							"会员卡充值失败：" + "付款失败！",
							"long");
				}
			}
			
		}
	}
	
	// Walks the internal operations: re-queries while one is still pending, reports the first failure
	private void parserStatus(SoapObject io, int i, int count){
		// Example with count 2: if status 0 is SUCCESS and status 1 is READY, it recurses to index
		// 1 and then re-queries. SUCCESS on the last index, or a status outside these four, ends
		// with no message.
		SoapObject ioo = (SoapObject) io.getProperty(i);
		String ioos = ioo.getProperty("Status").toString();
		if (ioos
				.equals(PaymentServiceWebservice.OperationStatus.OPERATION_READY.toString())) {
			queryPaymentStatus();
		} else if (ioos
				.equals(PaymentServiceWebservice.OperationStatus.OPERATION_FAILED.toString())
				|| ioos
						.equals(PaymentServiceWebservice.OperationStatus.OPERATION_UNKNOWN.toString())) {
			String message = ioo.getProperty("OpName").toString();
			CommonMethod.showToast(
					getApplicationContext(), "充值失败：" + message
							+ " fail !",
					"long");
		} else {
			if (ioos
					.equals(PaymentServiceWebservice.OperationStatus.OPERATION_SUCCESS.toString())
					&& i + 1 < count) {
				parserStatus(io, (i + 1), count);
			}
		}
	}
	
	/**
	 * Returns the text of the last balance element found, e.g. "120.00" for
	 * <r><balance>120.00</balance></r>. It returns null if no such element exists or the XML fails
	 * to parse, since both exceptions are only logged.
	 */
	private String getBalance(String opResult){
		String balance = null;
		LOGGER.debug("opResult:{}", opResult);
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		StringReader re =new StringReader(opResult);
		try {
			parser.setInput(re); //设置输入流
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("balance".equals(parser.getName())) {
						// nextText leaves the parser on the matching end tag, so the next() at the
						// loop end moves past it normally.
						balance = parser.nextText();
						LOGGER.debug("nextText:{}", balance);
					}
					break;
				default:break;
				}
				eventType = parser.next();	
			}	
		} catch (XmlPullParserException e) {
			LOGGER.debug(e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LOGGER.debug(e.toString());
			e.printStackTrace();
		} finally {
			if (re != null)
				re.close();
		}
		return balance;
	}
	
	private String getModifyMemberCardBalanceParameter(String cinemaLinkId,
			String cardFacadeCd, String cardPass, String balance, String payment) {
		// 构建Ksoap对象
		Map<String, String> parameters = KsoapWebserviceUtil
				.createParameterMapKsoap();
		parameters.put("cinemaLinkId", cinemaLinkId);
		parameters.put("cardFacadeCd", cardFacadeCd);
		parameters.put("cardPass", cardPass);
		parameters.put("balance", balance);
		parameters.put("payment", payment);
		parameters.put("randKey", WebService
				.generateRandom());
		String parameterStr = KsoapWebserviceUtil
				.gernerateParameterStrKsoap(parameters);
		return parameterStr;
	}
	
	private Object callCWebserviceRequestToken(String operationStr) throws IOException, XmlPullParserException{
		// The parameter string is wrapped as a single modifyMemberCardBalance operation in an
		// OperationsOnPayDone list. The list and element classes are passed with it to
		// callRequestToken.
		PaymentOperations arrayOfPaymentOperation = new PaymentOperations();
		PaymentOperation updateOperation = new PaymentOperation(
				"modifyMemberCardBalance", operationStr);
		arrayOfPaymentOperation.add(updateOperation);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("OperationsOnPayDone");
		pi.setValue(arrayOfPaymentOperation);
		pi.setType(arrayOfPaymentOperation.getClass());
		List<Class> listClass = new ArrayList<Class>();
		listClass.add(PaymentOperations.class);
		listClass.add(PaymentOperation.class);
		Object result = PaymentServiceWebservice.callRequestToken(
				"RequestToken",
				PaymentServiceWebservice.OperationType.MEMBERCARD_CHARGE, pi, listClass);
		return result;
	}

	private Object callWebserviceCreatePayment(String token) throws IOException, XmlPullParserException {
		PaymentServiceWebservice.AlipayType alipayType;
		// Any method other than AlipaySecurity falls back to the WAP type.
		if(payMethod.equals(PaymentServiceWebservice.PayMethod.AlipaySecurity.getValue())){
			alipayType = PaymentServiceWebservice.AlipayType.SECURE_APP;
		}else{
			alipayType = PaymentServiceWebservice.AlipayType.WAP;
		}
		// Uses rechargeMoney, selectCard's cinema link id and the logged-in user's name, so a user
		// session must exist when this runs.
		AlipayTradeInfo alipayTradeInfo = new AlipayTradeInfo("示例院线手机电影票",
				"会员卡充值", rechargeMoney, Configure.getUserId(),
				selectCard.getCinemaLinkId(),
				SessionManager.getLoginUser().getUserName(),
				alipayType);

		PropertyInfo pi = new PropertyInfo();

		pi.setName("TradeInfo");

		pi.setValue(alipayTradeInfo);

		pi.setType(alipayTradeInfo.getClass());

		Object result = PaymentServiceWebservice.callCreatePayment(
				"CreatePayment", token, pi,
				AlipayTradeInfo.class);

		return result;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// Message code 1 carries the Alipay client's raw result string; other codes are
				// ignored.
				case 1: {
					LOGGER.debug("Response from [alipay] : {}", strRet);
					try {
						// 从返回结果中截取交易状态码
						String tradeStatus = "resultStatus={";
						// Example: for "resultStatus={9000};memo={}", the start is 0 + 14 = 14 and
						// the end is 18, so tradeStatus is "9000". If a marker is missing,
						// substring throws and the raw string is shown in the dialog from the
						// catch block.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");

						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						// 验证签名失败
						if (retVal == 1) {
							BaseHelper.showDialog(
									MemberCardRechargeActivity.this,
									"提示",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else// 验证签名通过
						{
							if (tradeStatus.equals("9000"))// 判断交易状态码，只有9000表示交易成功
							{
								CommonMethod.showToast(
										getApplicationContext(), "支付成功!",
										"long");
								// A client-side success still triggers a server query, and only
								// that query's result completes the recharge and closes the
								// screen.
								queryPaymentStatus();
							} else {
								BaseHelper.showDialog(
										MemberCardRechargeActivity.this, "提示",
										"支付失败!", R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(MemberCardRechargeActivity.this,
								"提示", strRet, R.drawable.infoicon);
					}
				}
					break;
				default:
					break;

				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};
	
	private void sendPhoneMessage(String msg, String identity){
		// The number is whatever sits in the phone field. An empty or invalid number skips the
		// SMS, only logging it, and the recharge itself is unaffected.
		String number =phoneNumberEt.getText().toString();
		LOGGER.debug("number:{}", number);
		if(number == null || number.equals("") || !CommonMethod.validateMoblie(number)){
			LOGGER.debug("if you see the message that the number may be null or empty or invalid");
			return;
			
		}
		// Both callers pass null as identity. The callback body is empty, so the send result is
		// not acted on.
		PhoneMessageHelper pmh = new PhoneMessageHelper(this, selectCard.getCinemaLinkId(), number, msg, PhoneMessageHelper.InvokeType.MODIFYMEMCARDBALANCE, identity, PhoneMessageHelper.SystemType.WAP);
		pmh.setCallBack(new PhoneMessageHelper.CallBack() {
			
			@Override
			public void PostExcecut(org.obnotra.object.Message result) {
				
			}
		});
		pmh.sendMessage();
	}
	
	private String replaceAllMsg(String balance){
		// Fills the template with the card face number, rechargeMoney and the given balance, so
		// rechargeMoney must already be set by the payment flow.
		String msg = this.getResources().getString(R.string.msg_content_recharge_card);
		// The template tokens are CN, @@, ## and BL. The values are put in literally, the cinema
		// name last, so the inserted text is not replaced again.
		msg = msg.replace("@@", selectCard.getCardFacadeCd());
		msg = msg.replace("##", rechargeMoney.toString());
		msg = msg.replace("BL", balance);
		msg = msg.replace("CN", cinemaObject.getName());
		return msg;
		
	}
	
	private void  getPhoneNumber(){
		// A local helper, separate from the payment field ph. Its callback fills the phone field
		// or clears it when no number comes back.
		PhoneHelper ph = new PhoneHelper(this);
		ph.setCallBack(new PhoneHelper.CallBack() {
			
			@Override
			public void getPhoneNumberAfter(String phoneNumber) {
				if(phoneNumber != null){
					phoneNumberEt.setText(phoneNumber);
				}else{
					phoneNumberEt.setText("");
				}
			}
		});
		ph.getPhoneName();
	}
}
