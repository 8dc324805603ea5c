/*
 * Shows an order summary passed in from the previous screen and submits the order through the
 * payment method chosen there. onCreateEx binds the views first, then reads the intent extras and
 * the selected member card from GlobalVariable, and initComponent fills the views and picks which
 * layouts to show for the payment method. The submit button dispatches on the payment code. Member
 * card, cash and voucher orders each make one web-service call in an AsyncProgressiveTask and open
 * the success screen when the result code is "0". Alipay runs three steps: fixOrder token request,
 * CreatePayment, then either the in-app secure pay reporting to mHandler or a WAP page reporting
 * to onActivityResult. Every success path cancels the shared global countdown timer before
 * leaving.
 */
package org.obnotra.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanonix.cbs.webservice.KsoapWebserviceUtil;
import com.quanonix.cbs.webservice.PaymentServiceWebservice;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obnotra.SessionManager;
import org.obnotra.alipay.AliPayManager;
import org.obnotra.alipay.BaseHelper;
import org.obnotra.alipay.MobileSecurePayHelper;
import org.obnotra.alipay.ResultChecker;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.common.Prompt;
import org.obnotra.generic.R;
import org.obnotra.memcard.ApplyAlipayWapActivity;
import org.obnotra.object.BookingType;
import org.obnotra.object.CardRelation;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.OrderObject;
import org.obnotra.object.OrderResult;
import org.obnotra.object.OrderShow;
import org.obnotra.object.Ticket;
import org.obnotra.object.TicketList;
import org.obnotra.object.complex.AlipayTradeInfo;
import org.obnotra.object.complex.PaymentOperation;
import org.obnotra.object.complex.PaymentOperations;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.PhoneHelper;
import org.obnotra.util.PhoneMessageHelper;
import org.obnotra.util.SIMCardInfo;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.OrderDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.webservice.Configure;
import org.obnotra.webservice.WebService;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class OrderPayNewActivity extends ActivityEx implements View.OnClickListener {
	private static final Logger LOGGER = LoggerFactory
			.getLogger("OrderPayActivity");
	/**
	 * Request code passed to startActivityForResult for the WAP payment page in selectAlipayAction
	 * and matched again in onActivityResult.
	 */
	private static final int ALIPAY_WAP_REQUEST_CODE = 1;
	private TextView orderPayTitleTv;
	private Button orderPay_Back, orderPay_submit;
	private TextView orderPay_filmName;
	private TextView orderPay_cinemaName, orderPay_filmLanguage, orderPay_cinemaHall,
			orderPay_showTime, orderPay_seats, orderPay_money, orderPay_cardNum,
			orderPay_memCardBalance;
	private TextView orderPay_tickets, orderPay_method, orderPay_showFeeMoney, orderPay_showTicketMoney;
	private TextView countdown_tips;
	private EditText orderPay_phoneNum;

	private View orderPay_memberCardlay;
	private View orderPay_cashlay;

	private TextView orderNotice; // 订单须知
	private TextView sendMsgTip; // 短信提示

	private OrderObject orderObject = null;// 创建订单时使用的对象
	private OrderShow orderShow = null; // 订单显示时展示的对象
	private BookingType bookingType = null; // 支付方式对象

	// 内存类中的全局变量
	private MemberCardInfo selectedCardInfo = null; // 选中的会员卡对象
	private CardRelation selectMemCard = null; // 选中的会员卡中继对象

	private ProgressDialog mProgress = null;// 调用WebService时弹出的进度框
	/**
	 * Read from the intent only when the payment code is "VOU"; otherwise it stays null, and
	 * getVoucherMarkIdList then returns null.
	 */
	private TicketList selectedTicket = null;
	/**
	 * Set from ExternalOrderInfo.Id in getAlipaySignToken and forwarded by
	 * gotoOrderSuccessActivity; in the non-Alipay flows it keeps the int default 0.
	 */
	private int PaymentId;
	/**
	 * Chosen in initComponent from the payment and booking method; it stays null for "VOU" or any
	 * unrecognised payment code.
	 */
	private PhoneMessageHelper.OrderMethod oMethod;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		// preInitComponent must run before getParentParam, because getParentParam may call
		// initComponent, which writes into the views bound there.
		super.onCreateEx(savedInstanceState);
		setContentView(R.layout.order_pay);
		preInitComponent();
		getParentParam();
	};

	/**
	 * Getting data from parent activity
	 */
	private void getParentParam() {
		Intent intent = getIntent();
		orderObject = (OrderObject) intent
				.getSerializableExtra("orderObject");
		orderShow = (OrderShow) intent.getSerializableExtra("orderShow");
		bookingType = (BookingType) intent
				.getSerializableExtra("bookingType");
		// Only the voucher flow needs the selected vouchers; the card info below is read for every
		// payment method.
		if (bookingType != null
				&& bookingType.getPaymentMethod().equals("VOU")) { // 如果选择抵用券支付,则获取上级activity抵用券的选择信息
			selectedTicket = (TicketList) intent
					.getSerializableExtra("selectedTicket");
		}

		// 从内存单例中获取选中的会员卡信息
		selectedCardInfo = GlobalVariable.sharedGlobal(this)
				.getMemberCardInfo();
		// The card relation holds the password that actionSubmit checks and sends with member-card
		// orders.
		selectMemCard = GlobalVariable.sharedGlobal(this).getCardRelation();

		// All three extras are required to fill the screen; if any is missing the views stay empty
		// and only a toast is shown.
		if (orderObject != null && orderShow != null && bookingType != null) {
			initComponent();
		} else {
			CommonMethod
					.showToast(
							getApplicationContext(),
							"数据出错，请返回重试",
							"long");
		}
	}

	// 初始化学必须要在initComponent前执行
	private void preInitComponent() {
		// Binds every view field and registers this activity as click listener on the back and
		// submit buttons; onClick compares the clicked view by identity against these two fields.
		orderPayTitleTv = (TextView) findViewById(R.id.title_lay_style3_title);
		orderPayTitleTv.setText(getApplicationContext().getResources()
				.getString(R.string.order_pay));

		orderPay_Back = (Button) findViewById(R.id.title_lay_style3_backBt);
		orderPay_Back.setOnClickListener(this);

		orderPay_submit = (Button) findViewById(R.id.title_lay_style3_submitBt);
		orderPay_submit.setOnClickListener(this);

		orderPay_filmName = (TextView) findViewById(R.id.orderPay_filmName);
		orderPay_cinemaName = (TextView) findViewById(R.id.orderPay_cinemaName);
		orderPay_filmLanguage = (TextView) findViewById(R.id.orderPay_filmLanguage);
		orderPay_cinemaHall = (TextView) findViewById(R.id.orderPay_cinemaHall);
		orderPay_showTime = (TextView) findViewById(R.id.orderPay_showTime);
		orderPay_seats = (TextView) findViewById(R.id.orderPay_seats);
		orderPay_money = (TextView) findViewById(R.id.orderPay_money);
		orderPay_cardNum = (TextView) findViewById(R.id.orderPay_cardNum);
		orderPay_memCardBalance = (TextView) findViewById(R.id.orderPay_memCardBalance);
		orderPay_tickets = (TextView) findViewById(R.id.orderPay_tickets);

		orderPay_method = (TextView) findViewById(R.id.orderPay_method);
		orderPay_showFeeMoney = (TextView) findViewById(R.id.orderPay_showFeeMoney);
		orderPay_showTicketMoney = (TextView) findViewById(R.id.orderPay_showTicketMoney);
		orderPay_phoneNum = (EditText) findViewById(R.id.orderPay_phoneNum);

		orderPay_memberCardlay = findViewById(R.id.orderPay_memberCardlay);
		orderPay_cashlay = findViewById(R.id.orderPay_cashlay);

		countdown_tips= (TextView) findViewById(R.id.orderPaycountDownTextView);
		
		orderNotice = (TextView) findViewById(R.id.orderNotice);
		sendMsgTip = (TextView) findViewById(R.id.sendMsgTip);
	}

	/**
	 * Initializing components
	 */
	private void initComponent() {
		// Maps payment and booking method to an SMS order type: "订票" gives the *_ORDER value and
		// any other booking method the *_BUY value, e.g. MBC with 订票 gives MEMBER_ORDER. "ALI"
		// always gives ALI_BUY.
		if (bookingType.getPaymentMethod().equals("MBC")) {

			if (bookingType.getBookingMethod().equals("订票")) {
				oMethod = PhoneMessageHelper.OrderMethod.MEMBER_ORDER;
			} else {
				oMethod = PhoneMessageHelper.OrderMethod.MEMBER_BUY;
			}
		} else if (bookingType.getPaymentMethod().equals("CASH")) {
			if (bookingType.getBookingMethod().equals("订票")) {
				oMethod = PhoneMessageHelper.OrderMethod.CASH_ORDER;
			} else {
				oMethod = PhoneMessageHelper.OrderMethod.CASH_BUY;
			}
		} else if (bookingType.getPaymentMethod().equals("ALI")) {
			oMethod = PhoneMessageHelper.OrderMethod.ALI_BUY;
		}
		
		// Only a member-card reservation gets the MBC_BOOK notice; every other combination,
		// including cash reservations, shows the MBC_BUY notice.
		if(bookingType.getPaymentMethod().equals("MBC")&&bookingType.getBookingMethod().equals("订票"))
		{
			orderNotice.setText(GlobalVariable.sharedGlobal(this).getPromptInstance().getOrderNotice(Prompt.OrderNoticeType.MBC_BOOK));
		}else{
			orderNotice.setText(GlobalVariable.sharedGlobal(this).getPromptInstance().getOrderNotice(Prompt.OrderNoticeType.MBC_BUY));
		}
		orderPay_cinemaName.setText(orderShow.getCinemaName());
		orderPay_filmName.setText(orderShow.getFilmName());
		orderPay_filmLanguage.setText(orderShow.getFilmLanguage());
		orderPay_cinemaHall.setText(orderShow.getShowHall());
		orderPay_showTime.setText(orderShow.getShowTime());
		orderPay_seats.setText(orderShow.getBuySeats());
		orderPay_tickets.setText(orderShow.getBuyTickets());
		orderPay_cardNum.setText(orderShow.getCardNum());
		
		// Passing true makes a card with upgrade policy "5" show the price followed by its point
		// value in brackets.
		orderPay_money.setText(ComputeForGrade(orderShow.getTotalMoney(),
				  selectedCardInfo,true));
		orderPay_showFeeMoney.setText("\uffe5" + orderShow.getFeeMoney());
		orderPay_showTicketMoney.setText("\uffe5" + orderShow.getTicketMoney());
		// Uses endsWith, so any payment code ending in "CASH" lands here; this branch is tested
		// before the MBC one.
		if (bookingType.getPaymentMethod().endsWith("CASH")) {
			// Pre-fills the phone field from the SIM; a later getPhoneNumber callback can
			// overwrite it.
			SIMCardInfo siminfo = new SIMCardInfo(this);
			orderPay_phoneNum.setText(siminfo.getNativePhoneNumber());
			orderPay_method.setText("现金" + bookingType.getBookingMethod());
			orderPay_memberCardlay.setVisibility(View.GONE);
			orderPay_cashlay.setVisibility(View.VISIBLE);
			
			// The SMS tip is hidden only when neither the "resTicket" nor the "fixTicket" SMS
			// identity is open for the current cinema. This reads the static
			// CinemaDataManager.cinemaObject, which must already be set.
			if(!CommonMethod.isOpenSms("resTicket", CinemaDataManager.cinemaObject.getSmsIdentitys())
					&& !CommonMethod.isOpenSms("fixTicket", CinemaDataManager.cinemaObject.getSmsIdentitys()))
			{
				sendMsgTip.setVisibility(View.GONE);
			}else {
				sendMsgTip.setText(getResources().getString(R.string.send_msg_tips_film));
				getPhoneNumber();
			}
			
		} else if (bookingType.getPaymentMethod().endsWith("MBC")) {
			// The balance is shown only when both the card and its balance are present. Passing it
			// through BigDecimal normalises the numeric string but throws on a non-numeric one.
			// With flag false a policy "5" card shows points only.
			if(selectedCardInfo != null && selectedCardInfo.getBalance() != null){
				String balance = new BigDecimal( selectedCardInfo.getBalance()).toString();
				orderPay_memCardBalance.setText(ComputeForGrade(balance,
						selectedCardInfo,false));
			}
			orderPay_method.setText("会员卡" + bookingType.getBookingMethod());
			orderPay_memberCardlay.setVisibility(View.VISIBLE);
			if(!CommonMethod.isOpenSms("resTicket", CinemaDataManager.cinemaObject.getSmsIdentitys())
					&& !CommonMethod.isOpenSms("fixTicket", CinemaDataManager.cinemaObject.getSmsIdentitys()))
			{
				sendMsgTip.setVisibility(View.GONE);
			}
			else {
				// The phone-entry layout is shown for card payment only when SMS is enabled, so a
				// number can be collected for the message.
				orderPay_cashlay.setVisibility(View.VISIBLE);
				sendMsgTip.setText(getResources().getString(R.string.send_msg_tips_pos));
				getPhoneNumber();
			}
			
		} else if (bookingType.getPaymentMethod().equals("ALI")) {
			orderPay_method.setText("支付宝" + bookingType.getBookingMethod());
			orderPay_memberCardlay.setVisibility(View.GONE);

			// For the secure in-app Alipay method, MobileSecurePayHelper.detectMobile_sp runs when
			// the screen opens, before any payment is attempted.
			if ("安全购票".equals(bookingType
					.getBookingMethod())) {
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
						this);
				mspHelper.detectMobile_sp();
			}
			if(!CommonMethod.isOpenSms("resTicket", CinemaDataManager.cinemaObject.getSmsIdentitys())
					&& !CommonMethod.isOpenSms("fixTicket", CinemaDataManager.cinemaObject.getSmsIdentitys()))
			{
				sendMsgTip.setVisibility(View.GONE);
			}
			else {
				orderPay_cashlay.setVisibility(View.VISIBLE);
				sendMsgTip.setText(getResources().getString(R.string.send_msg_tips_pos));
				getPhoneNumber();
			}
		} else if (bookingType.getPaymentMethod().equals("VOU")) {
			// The voucher branch mirrors the Alipay one: card layout hidden, and the phone layout
			// shown only when SMS is enabled.
			orderPay_method.setText("劵" + bookingType.getBookingMethod());
			orderPay_memberCardlay.setVisibility(View.GONE);
			
			if(!CommonMethod.isOpenSms("resTicket", CinemaDataManager.cinemaObject.getSmsIdentitys())
					&& !CommonMethod.isOpenSms("fixTicket", CinemaDataManager.cinemaObject.getSmsIdentitys()))
			{
				sendMsgTip.setVisibility(View.GONE);
			}
			else {
				orderPay_cashlay.setVisibility(View.VISIBLE);
				sendMsgTip.setText(getResources().getString(R.string.send_msg_tips_film));
				getPhoneNumber();
			}
		}
		
	}

	/**
	 * Formats an amount for display. flag true gives "¥price(N 点)" and flag false gives "N 点", but
	 * only for a card whose upgrade policy code is "5". N comes from computeDiscountBalance(price,
	 * gradeDiscount). Example: price "60" without a policy-5 card returns "¥60" for either flag.
	 */
	private String ComputeForGrade(String price, MemberCardInfo mci,boolean flag) {
		if(flag){
		//升级政策为5时以积分点数显示
		if (mci != null && mci.getUpgradePolicyCd()!= null && mci.getUpgradePolicyCd().equals("5")) {
			return "\uffe5"
					+ price
					+ "("
					+ CommonMethod.computeDiscountBalance(price,
							mci.getGradeDiscount()) + " 点)";
		} else {
			return "\uffe5" + price;
		}}else{
		if (mci != null && mci.getUpgradePolicyCd()!= null && mci.getUpgradePolicyCd().equals("5")) {
			return CommonMethod.computeDiscountBalance(price,
					mci.getGradeDiscount()) + " 点";
		} else {
			return "\uffe5" + price;
		}
		}
		
	}

	/**
	 * 获取手机号码
	 */
	private void getPhoneNumber() {
		// Fetches the number asynchronously through PhoneHelper. The callback writes it into the
		// phone field, and a null number clears the field instead of leaving stale text.
		PhoneHelper ph = new PhoneHelper(this);
		ph.setCallBack(new PhoneHelper.CallBack() {

			@Override
			public void getPhoneNumberAfter(String phoneNumber) {
				if (phoneNumber != null) {
					orderPay_phoneNum.setText(phoneNumber);
				} else {
					orderPay_phoneNum.setText("");
				}
			}
		});
		ph.getPhoneName();
	}

	@Override
	public void onClick(View v) {
		if (v == orderPay_Back) {
			finish();
		} else if (v == orderPay_submit) {
			actionSubmit();
		}
	}

	/**
	 * Validates input for the current payment code and starts the matching async order call;
	 * unknown codes only show an error toast.
	 */
	private void actionSubmit() {
		//支付方式是会员卡
		if (bookingType.getPaymentMethod().equals("MBC")) {
			// A member-card order needs a non-empty card password from the global card relation.
			if(selectMemCard!=null&&selectMemCard.getCardPass()!=null&&!"".equals(selectMemCard.getCardPass())){
				// Only "购票" (buy) checks the balance. Any other booking method goes straight to a
				// reservation with no balance check.
				if (bookingType.getBookingMethod().equals("购票")) {
					// Balance and total are compared as floats. Example: balance "50" and total
					// "60" shows the insufficient-balance toast and sends nothing.
					if(CommonMethod.stringChangeNum(selectedCardInfo.getBalance()).floatValue() >= CommonMethod.stringChangeNum(orderShow.getTotalMoney()).floatValue()){
							fixMemberCardOrder(selectMemCard.getCardPass());
					}else{
						CommonMethod.showToast(getApplicationContext(), "会员卡余额不足，请充值后再购买！", "long");
					}
				} else {
					resMemberCardOrder(selectMemCard.getCardPass());
				}
				
			} else {
				CommonMethod.showToast(getApplicationContext(), "会员卡数据出错，请返回重试！", "long");
			}
			
		} else if (bookingType.getPaymentMethod().equals("CASH")) {
			
			// The trimmed phone number must be non-empty and pass validateMoblie before a cash
			// order is sent.
			String phoneNum = orderPay_phoneNum.getText().toString().trim();
			if (phoneNum == null || "".equals(phoneNum)) {
				CommonMethod.showToast(getApplicationContext(), "请输入手机号码！", "long");
			} else if (!CommonMethod.validateMoblie(phoneNum)) {
				CommonMethod.showToast(getApplicationContext(), "请输入正确的手机号码！", "long");
				
			} else {
				// As with cards, "购票" sends a fix (buy) order and anything else a res (reserve)
				// order.
				if (bookingType.getBookingMethod().equals("购票")) {
					fixCashOrder(phoneNum);
				} else {
					resCashOrder(phoneNum);
				}
			}
		} else if (bookingType.getPaymentMethod().equals("ALI")) {
			// pay by alipay
			fixCashOrderRequestToken();
			
		} else if (bookingType.getPaymentMethod().equals("VOU")) {
			// The voucher flow does no phone or balance validation here; the voucher ids come from
			// selectedTicket.
			fixVoucherOrder();
			
		}else {
			// Reached for any payment code other than MBC, CASH, ALI or VOU.
			CommonMethod.showToast(getApplicationContext(), "数据出错，请返回重试！", "long");
		}
		
	}

	/**
	 * Handles the result of the alipay wap payment page
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the WAP payment request is handled, and resultCode is not consulted. A non-empty
		// "outTradeNo" extra counts as a paid order. No data or an empty trade number leaves the
		// user on this screen with no message.
		switch (requestCode) {
			case ALIPAY_WAP_REQUEST_CODE: {
				if (data != null) {
					String outTradeNo = data.getExtras().getString("outTradeNo");
					if(outTradeNo != null && ! "".equals(outTradeNo)){
						gotoOrderSuccessActivity();
					}
				}
			}
			
			break;

			default:
		}

	};

	/**
	 * The inner Handler used to handle alipay response
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// msg.obj is expected to be the raw Alipay result string, and what == 1 is the
				// only handled message.
				String strRet = (String) msg.obj;
				switch (msg.what) {
					case 1: {
						LOGGER.debug("Response from [alipay] : {}", strRet);
						try {
							// 解析返回字符串中的resultStatus
							String tradeStatus = "resultStatus={";
							// Extracts the status between "resultStatus={" and "};memo=". The
							// search finds "resultStatus=" and then skips the length of the longer
							// marker, so the brace is skipped too. Example:
							// "resultStatus={9000};memo={...}" yields "9000". Missing markers make
							// substring throw, and the inner catch then shows the raw response.
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
	
							int imemoEnd = strRet.indexOf("};memo=");
	
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
	
							// 先验签
							ResultChecker resultChecker = new ResultChecker(
									strRet);
							// The signature is checked before the status, so a "9000" status with
							// a failed check (retVal 1) is not treated as paid.
							int retVal = resultChecker.checkSign();
							if (retVal == 1) {
								BaseHelper
										.showDialog(
												OrderPayNewActivity.this,
												"提示",
												getResources()
														.getString(
																R.string.check_sign_failed),
												android.R.drawable.ic_dialog_alert);
							} else if (tradeStatus.equals("9000")) {
								CommonMethod.showToast(getApplicationContext(), "操作成功!", "long");
								//go to succeed payment page
								gotoOrderSuccessActivity();
							
							} else {
								// 其他值就可以判断为支付失败
								BaseHelper
										.showDialog(
												OrderPayNewActivity.this,
												"提示",
												"支付失败!",
												R.drawable.infoicon);
							}
						} catch (Exception e) {
							e.printStackTrace();
							BaseHelper.showDialog(OrderPayNewActivity.this, "提示",
									strRet, R.drawable.infoicon);
						}
					}
					break;
					default:
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				// The outer catch also covers a msg.obj that is not a String.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Request token
	 */
	private void fixCashOrderRequestToken() {

		// First Alipay step. A fixOrder request wrapped as a payment operation returns a token,
		// and a non-null result leads on to getAlipaySignToken.
		new AsyncProgressiveTask<Void, Object>(this) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				publishProgress("正在请求 . . .");
				String parameterStr = getFixCashOrderParameter();

				Object result = callCWebserviceRequestToken(parameterStr);
				return result;

			};

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();
				if (result != null) {
					// The token is read from Data → Detail of the SOAP response; a response with
					// another shape fails with a ClassCastException or a missing property.
					String token = ((SoapObject)((SoapObject) result).getProperty("Data")).getProperty("Detail").toString();
					getAlipaySignToken(token);
				} else {
					CommonMethod.showToast(getApplicationContext(), "请求失败，请重试！", "short");
				}
			}

		}.execute();
	}

	/**
	 * Builds the fixOrder parameter string for alipay payment
	 * @return
	 */
	private String getFixCashOrderParameter() {

		// Builds the ksoap parameter string for fixOrder from the order fields. The phone number
		// is empty and the payment is "ALI", and each call gets a fresh random key.
		Map<String, String> parameters = KsoapWebserviceUtil
				.createParameterMapKsoap();
		parameters
				.put("phoneUserName", orderObject.getPhoneUserName());
		parameters.put("orderNo", orderObject.getOrderNo());
		parameters.put("ticketCount",
				String.valueOf(orderObject.getTicketCount()));
		parameters.put("cinemaId", orderObject.getCinemaId());
		parameters.put("cinemaLinkId", orderObject.getCinemaLinkId());
		parameters.put("hallId", orderObject.getHallId());
		parameters.put("filmId", orderObject.getFilmId());
		parameters.put("showSeqNo", orderObject.getShowSeqNo());
		parameters.put("showDate", orderObject.getShowDate());
		parameters.put("showTime", orderObject.getShowTime());
		parameters.put("ticketTypeList", orderObject.getTicketTypeList());
		parameters.put("priceList", orderObject.getPriceList());
		parameters.put("feeList", orderObject.getFeeList());
		parameters.put("phoneNo", "");
		parameters.put("payment", "ALI");
		parameters.put("randKey", WebService.generateRandom());

		return KsoapWebserviceUtil.gernerateParameterStrKsoap(parameters);

	}

	/**
	 * Wraps the fixOrder parameter string as the single PaymentOperation in a PaymentOperations
	 * list. The list is sent as the "OperationsOnPayDone" property of a RequestToken call of type
	 * FIX_CASH_ORDER.
	 */
	private Object callCWebserviceRequestToken(String operationStr)
			throws IOException, XmlPullParserException {
		// Creating payment operations
		PaymentOperations arrayOfPaymentOperation = new PaymentOperations();
		// fixOrder, operationStr
		PaymentOperation updateOperation = new PaymentOperation(
				"fixOrder", operationStr);
		arrayOfPaymentOperation.add(updateOperation);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("OperationsOnPayDone");
		pi.setValue(arrayOfPaymentOperation);
		pi.setType(arrayOfPaymentOperation.getClass());

		// Lists the two complex types carried in pi so they are passed to callRequestToken
		// alongside it.
		List<Class> listClass = new ArrayList<Class>();
		listClass.add(PaymentOperations.class);
		listClass.add(PaymentOperation.class);

		Object result = PaymentServiceWebservice.callRequestToken(
				"RequestToken",
				PaymentServiceWebservice.OperationType.FIX_CASH_ORDER, pi,
				listClass);
		return result;
	}

	/**
	 * Create payment and get the alipay order info
	 * @param token
	 */
	private void getAlipaySignToken(final String token) {
		// Second Alipay step: creates the payment with the token, then hands the returned request
		// string to selectAlipayAction.
		new AsyncProgressiveTask<Void, Object>(this) {

			@Override
			protected Object doInBackground(Void... params) throws Exception {

				publishProgress("正在请求 . . .");
				Object result = callWebserviceCreatePayment(token);
				return result;
			};

			@Override
			protected void onPostExecute(Object result) {

				dismissProgressDialog();

				if (result == null) {
					CommonMethod.showToast(getApplicationContext(), "请求失败，请重试！", "short");
					return;
				}
				// Detail holds RequestString, the order info handed to Alipay, and
				// ExternalOrderInfo, whose Id becomes PaymentId. parseInt throws if that Id is not
				// an integer.
				SoapObject ccob = (SoapObject)((SoapObject)((SoapObject) result).getProperty(
						"Data")).getProperty("Detail");
				String  orderInfo = ccob.getProperty("RequestString").toString();
				SoapObject cccob = (SoapObject)ccob.getProperty("ExternalOrderInfo");
				PaymentId = Integer.parseInt(cccob.getProperty("Id").toString());
				selectAlipayAction(orderInfo);
			}
		}.execute();
	}

	/**
	 * Chooses SECURE_APP for "安全购票" and WAP otherwise, then builds the trade info from the cinema
	 * name, the order total, the cinema link id and the logged-in user.
	 * SessionManager.getLoginUser() must therefore return a user here.
	 */
	private Object callWebserviceCreatePayment(String token)
			throws IOException, XmlPullParserException {
		PaymentServiceWebservice.AlipayType alipayType = null;
		if ("安全购票".equals(bookingType.getBookingMethod())) {
			alipayType = PaymentServiceWebservice.AlipayType.SECURE_APP;
		} else {
			alipayType = PaymentServiceWebservice.AlipayType.WAP;
		}
		// new BigDecimal(total) throws NumberFormatException if the total money string is not
		// numeric.
		String total = orderShow.getTotalMoney();
		AlipayTradeInfo alipayTradeInfo = new AlipayTradeInfo(
				orderShow.getCinemaName() + "电影票", "选座购票",
				new BigDecimal(total), Configure.getUserId(),
				orderObject.getCinemaLinkId(),
				SessionManager.getLoginUser().getUserName(), alipayType);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("TradeInfo");
		pi.setValue(alipayTradeInfo);
		pi.setType(alipayTradeInfo.getClass());

		Object result = PaymentServiceWebservice.callCreatePayment("CreatePayment", token
				, pi, AlipayTradeInfo.class);
		return result;
	}

	/**
	 * The secure method pays in-app and reports through mHandler. Other methods open
	 * ApplyAlipayWapActivity, which reports through onActivityResult.
	 */
	private void selectAlipayAction(String orderInfo) {
		if ("安全购票".equals(bookingType.getBookingMethod())) {
			// 安全支付
			AliPayManager apm = new AliPayManager(this);
			apm.applyAlipayService(orderInfo, mHandler);
		} else {
			Intent intent = new Intent();
			intent.putExtra("orderInfo", orderInfo);
			intent.setClass(this, ApplyAlipayWapActivity.class);
			startActivityForResult(intent, ALIPAY_WAP_REQUEST_CODE);
		}
	}

	/**
	 * Success screen for Alipay. The global timer is cancelled first so the countdown stops after
	 * payment. Unlike actionSuccessResult, it passes PaymentId and no OrderResult, and this
	 * activity is not finished.
	 */
	private void gotoOrderSuccessActivity() {
		MyCountDownTimer.globalTimer.cancel();
		Intent intent = new Intent();
		intent.putExtra("PaymentId", PaymentId);
		intent.putExtra("orderObject", orderObject);
		intent.putExtra("orderShow", orderShow);
		intent.putExtra("bookingType", bookingType);
		intent.putExtra("phoneNumber", orderPay_phoneNum.getText().toString());
		intent.setClass(this, OrderSuccessNewActivity.class);
		startActivity(intent);
	}

	/**
	 * Cash reservation: the parsed result must have code "0" for success; a failure toast appends
	 * the server message when a result was parsed.
	 */
	private void resCashOrder(final String phoneNum) {
		new AsyncProgressiveTask<Void, OrderResult>(this) {
			@Override
			protected OrderResult doInBackground(Void... params) throws Exception {
				publishProgress("正在为您订票 . . .");

				Object resResultObject = WebService.resCashOrder(orderObject
						.getPhoneUserName(), orderObject.getOrderNo(),
						orderObject.getTicketCount(), orderObject
								.getCinemaId(), orderObject.getCinemaLinkId(),
						orderObject.getHallId(), orderObject
								.getFilmId(), orderObject
								.getShowSeqNo(), orderObject
								.getShowDate(), orderObject
								.getShowTime(), orderObject
								.getTicketTypeList(), orderObject
								.getPriceList(), orderObject
								.getFeeList(), phoneNum);
				LOGGER.debug("Response from [resCashOrder] : {}", resResultObject);
				return OrderDataParser.orderResultParser(resResultObject) ;
			}

			@Override
			protected void onPostExecute(OrderResult orderResult) {
				dismissProgressDialog();
				if (orderResult != null
						&& "0".equals(orderResult.getResult())) {
					CommonMethod
							.showToast(getApplicationContext(), "现金订票成功！", "long");
					actionSuccessResult(orderResult);
				} else {
					CommonMethod.showToast(getApplicationContext(), "现金订票失败!\n" + (orderResult != null ? orderResult.getMessage() : ""),
							"long");
				}
			}
		}.execute();
	}

	/**
	 * 现金购票
	 * @param phoneNum
	 */
	private void fixCashOrder(final String phoneNum) {
		// Cash purchase, with the same request fields and success rule as resCashOrder but calling
		// fixCashOrder.
		new AsyncProgressiveTask<Void, OrderResult>(this) {
			@Override
			protected OrderResult doInBackground(Void... params) throws Exception {
				publishProgress("正在为您购票 . . .");

				Object resResultObject = WebService.fixCashOrder(orderObject
						.getPhoneUserName(), orderObject.getOrderNo(),
						orderObject.getTicketCount(), orderObject
								.getCinemaId(), orderObject.getCinemaLinkId(),
						orderObject.getHallId(), orderObject
								.getFilmId(), orderObject
								.getShowSeqNo(), orderObject
								.getShowDate(), orderObject
								.getShowTime(), orderObject
								.getTicketTypeList(), orderObject
								.getPriceList(), orderObject
								.getFeeList(), phoneNum);
				LOGGER.debug("Response from [fixCashOrder] : {}", resResultObject);
				return OrderDataParser.orderResultParser(resResultObject) ;
			}

			@Override
			protected void onPostExecute(OrderResult orderResult) {
				dismissProgressDialog();
				if (orderResult != null
						&& "0".equals(orderResult.getResult())) {
					CommonMethod.showToast(getApplicationContext(), "现金购票成功！", "long");
					actionSuccessResult(orderResult);
				} else {
					CommonMethod.showToast(getApplicationContext(), "现金购票失败!\n" + (orderResult != null ? orderResult.getMessage() : ""),
							"long");
				}
			}
		}.execute();
	}
	
	/**
	 * 用会员卡进行购票
	 * @param passWord
	 */
	private void fixMemberCardOrder(final String passWord) {
		// Member-card purchase. It also sends the card facade code, the card password and the
		// discounted ticket count; success is again result code "0".
		new AsyncProgressiveTask<Void, OrderResult>(this) {
			@Override
			protected OrderResult doInBackground(Void... params) throws Exception {
				publishProgress("正在为您购票 . . .");

				Object fixResultObject = WebService.fixMemberCardOrder(orderObject
						.getPhoneUserName(), orderObject.getOrderNo(),
						orderObject.getTicketCount(), orderObject
								.getCinemaId(), orderObject.getCinemaLinkId(),
						orderObject.getHallId(), orderObject
								.getFilmId(), orderObject
								.getShowSeqNo(), orderObject
								.getShowDate(), orderObject
								.getShowTime(), orderObject
								.getTicketTypeList(), orderObject
								.getPriceList(), orderObject
								.getFeeList(),
						orderObject.getCardFacadeCd(), passWord, orderObject.getDisTicketCount());
				LOGGER.debug("Response from [fixMemberCardOrder] : {}", fixResultObject);
				return OrderDataParser.orderResultParser(fixResultObject);
			}

			@Override
			protected void onPostExecute(OrderResult resultObject) {
				dismissProgressDialog();
				if (resultObject != null
						&& "0".equals(resultObject.getResult())) {
					CommonMethod.showToast(getApplicationContext(), "会员卡购票成功",
							"long");
					actionSuccessResult(resultObject);
				} else {
					CommonMethod.showToast(getApplicationContext(), "会员卡购票失败!\n" + (resultObject != null ? resultObject.getMessage() : ""), "long");
				}
			}
		}.execute();
	}
	
	/**
	 * 用抵用券购买票
	 */
	private void fixVoucherOrder() {
		// Voucher purchase. OrderDataParser.fixVoucherOrder already returns a parsed OrderResult,
		// and the joined voucher ids are passed with a trailing null argument.
		new AsyncProgressiveTask<Void, OrderResult>(this) {
			@Override
			protected OrderResult doInBackground(Void... params) throws Exception {
				publishProgress("正在为您购票 . . .");

				OrderResult fixResultObject = OrderDataParser.fixVoucherOrder(orderObject
						.getPhoneUserName(), orderObject.getOrderNo(),
						orderObject.getTicketCount(), orderObject
								.getCinemaId(), orderObject.getCinemaLinkId(),
						orderObject.getHallId(), orderObject
								.getFilmId(), orderObject
								.getShowSeqNo(), orderObject
								.getShowDate(), orderObject
								.getShowTime(), orderObject
								.getTicketTypeList(), orderObject
								.getPriceList(), orderObject
								.getFeeList(),
								getVoucherMarkIdList(),
								null);
				return fixResultObject;
			}

			@Override
			protected void onPostExecute(OrderResult resultObject) {
				dismissProgressDialog();
				if (resultObject != null
						&& "0".equals(resultObject.getResult())) {
					CommonMethod.showToast(getApplicationContext(), "劵购票成功",
							"long");
					actionSuccessResult(resultObject);
				} else {
					CommonMethod.showToast(getApplicationContext(), "劵 购票失败!\n" + (resultObject != null ? resultObject.getMessage() : ""), "long");
				}
			}
		}.execute();
	}
	/*
	 * 获取抵用券的标记id
	 */
	private String getVoucherMarkIdList(){
		
		// Joins every voucher number of every selected ticket type with "|". Example: type A with
		// [v1, v2] and type B with [v3] gives "v1|v2|v3". The result is null when nothing is
		// selected or no type has numbers.
		String voucherList = null;
		if(selectedTicket!=null){
			int count = selectedTicket.getTicketList().size();	 //选择的抵用券的种类
			List<Ticket> list = selectedTicket.getTicketList();
			for(int i=0; i<count; i++){
				for(int k=0; k<list.get(i).getVoucherNumber().size(); k++){
					if(voucherList == null)
					voucherList = (String) list.get(i).getVoucherNumber().get(k);
					else{
						voucherList = voucherList+"|"+(String) list.get(i).getVoucherNumber().get(k);
					}
				}
			}
			return voucherList;
		}
		return voucherList;
	}
	
	/**
	 * 用会员卡订票
	 * @param passWord
	 */
	private void resMemberCardOrder(final String passWord) {
		new AsyncProgressiveTask<Void, OrderResult>(this) {
			@Override
			protected OrderResult doInBackground(Void... params) throws Exception {
				publishProgress("正在为你订票 . . .");

				Object resResultObject = WebService.resMemberCardOrder(orderObject
						.getPhoneUserName(), orderObject.getOrderNo(),
						orderObject.getTicketCount(), orderObject
								.getCinemaId(), orderObject.getCinemaLinkId(),
						orderObject.getHallId(), orderObject
								.getFilmId(), orderObject
								.getShowSeqNo(), orderObject
								.getShowDate(), orderObject
								.getShowTime(), orderObject
								.getTicketTypeList(), orderObject
								.getPriceList(), orderObject
								.getFeeList(),
								orderObject.getCardFacadeCd(),
								passWord, orderObject.getDisTicketCount());
				LOGGER.debug("Response from [resMemberCardOrder] : {}", resResultObject);
				return OrderDataParser.orderResultParser(resResultObject);
			}

			@Override
			protected void onPostExecute(OrderResult orderResult) {
				dismissProgressDialog();
				if (orderResult != null
						&& "0".equals(orderResult.getResult())) {
					CommonMethod.showToast(getApplicationContext(), "会员卡订票成功！", "long");
					actionSuccessResult(orderResult);
				} else {
					CommonMethod.showToast(
							getApplicationContext(),
							"会员卡订票失败!\n" + (orderResult != null ? orderResult.getMessage() : ""), "long");
				}
			}

		}.execute();
	}

	/**
	 * 支付成功后执行的逻辑，包括本地存储本次订票信息
	 * @param resultObject
	 */
	private void actionSuccessResult(OrderResult resultObject) {
		//停止倒数计时
		MyCountDownTimer.globalTimer.cancel();
		 
		//保存本次订单信息
		CommonMethod.saveOrderTicketNum(getApplicationContext(), orderObject.getCinemaId(),
				orderObject.getCinemaLinkId(),
				orderShow.getCinemaName(), orderShow.getShowTime(), orderShow.getFilmName(), resultObject.getConfirmationId());

		// Called only after a "0" result and after the order is saved locally under its
		// confirmation id. Passes the parsed OrderResult as "successObject", unlike the Alipay
		// path, which passes PaymentId.
		Intent intent = new Intent();
		intent.putExtra("orderObject", orderObject);
		intent.putExtra("orderShow", orderShow);
		intent.putExtra("bookingType", bookingType);
		intent.putExtra("successObject", resultObject);
		intent.putExtra("phoneNumber", orderPay_phoneNum.getText().toString());
		intent.setClass(this, OrderSuccessNewActivity.class);
		startActivity(intent);
	}

	@Override
	protected String[] obtainInterestActions() {
		// Action names this activity declares interest in through ActivityEx: return to main, exit
		// program and return to seat selection.
		String[] actions = { Config.Action.RETURN_TO_MAIN_ACTION,
				Config.Action.EXIT_PROGRAM_ACTION,
				Config.Action.RETURN_TO_SEAT_ACTION };
		return actions;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mProgress != null) {
				mProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置公用的倒数计时框的对话框和对话框上显示的内容
	 */
	@Override
	protected void onResumeEx() {
		
		// Each resume re-binds the shared countdown timer to this activity and its tips view so
		// the remaining time shows here; nothing happens when no global timer exists.
		if (MyCountDownTimer.globalTimer != null) {
			MyCountDownTimer.globalTimer.setMyCountDownTimer(this, countdown_tips);
		}
		
	}
}
