/*
 * Shows the confirmation screen after a ticket order, filled from the Intent extras that
 * getParentParam reads once the views are looked up. The booking's payment method and booking
 * method are mapped to an OrderMethod, which later picks the SMS switch and wording. For the "ALI"
 * payment method the ticket result is not filled right away: a background QueryPayment call runs
 * first, and actionQueryPaymentStatus fills the result only after it parses a successful OpResult.
 * The header submit button's label also acts as state that onClick reads to choose going home,
 * opening goods, or querying again. A share popup hands the ticket details to the device's SMS
 * composer.
 */
package org.obnotra.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanonix.cbs.webservice.PaymentServiceWebservice;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.common.GlobalVariable;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.BookingType;
import org.obnotra.object.Goods;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.Message;
import org.obnotra.object.OrderObject;
import org.obnotra.object.OrderResult;
import org.obnotra.object.OrderShow;
import org.obnotra.pos.CinemaPosNewActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.PhoneMessageHelper;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.OrderDataParser;
import org.obnotra.util.extend.ActivityEx;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity state is filled once from the launching Intent, except successObject, which the payment
 * query can replace later.
 */
public class OrderSuccessNewActivity extends ActivityEx implements View.OnClickListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(OrderSuccessNewActivity.class.getSimpleName());

	private TableLayout orderSuccess_memCardResultTable;
	private TextView orderSuccess_cardCumulationMarkingTv;
	private TextView orderSuccess_cardConsumptionTv;

	private TextView orderSuccess_cardTradeMarkingTv;

	private TextView orderSuccess_cardBalanceTv;

	private Button orderSuccess_Back;
	private Button orderSuccess_buyGoods;
	private PopupWindow popWindow;
	private OrderShow orderShow = null;// 用户界面显示信息
	private TextView orderSuccessTitleTv;

	private TextView orderSuccess_cinemaName;
	private TextView orderSuccess_filmName;
	private TextView orderSuccess_filmLanguage;
	private TextView orderSuccess_cinemaHall;
	private TextView orderSuccess_showTime;
	private TextView orderSuccess_seats;
	private TextView orderSuccess_money;
	private TextView orderSuccess_tickets;
	private TextView orderSuccess_ticketNumber;
	private TextView orderSuccess_showNotice;
	/**
	 * Must be non-null with non-null payment and booking methods, because several branches call
	 * equals or endsWith on them.
	 */
	private BookingType bookingType = null;// 用户选择的预订方式
	private Button orderSuccessShareBt, shareTicketCancelBt, shareTicketToFriendBt;
	private View view;
	private RelativeLayout orderSuccessResult;
	/**
	 * Null until the payment query succeeds on the "ALI" path; initShowView and sendMsgToFriend
	 * both check it before use.
	 */
	private OrderResult successObject = null;// 从服务器传过来的数据
	private OrderObject orderObject = null;
	private MemberCardInfo selectedCardInfo = null;

	private String phoneNumber;
	/**
	 * Stays null when the payment method is none of MBC, CASH, ALI or VOU; null then matches no
	 * SMS condition, and replaceAllMsg uses the 预订 wording.
	 */
	private PhoneMessageHelper.OrderMethod oMethod;
	/**
	 * Defaults to -1 when the Intent has no "PaymentId" extra, and that value is sent unchanged to
	 * QueryPayment.
	 */
	private int PaymentId;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		this.setContentView(R.layout.order_success);
		// preInitComponent must run first, because getParentParam calls initComponent, which
		// writes into the views looked up there; the other order would fail on null views.
		this.preInitComponent();
		this.getParentParam();
	}

	private void getParentParam() {
		Intent mIntent = this.getIntent();
		this.PaymentId = mIntent.getIntExtra("PaymentId", -1);
		this.orderObject = (OrderObject) mIntent.getSerializableExtra("orderObject");
		this.orderShow = (OrderShow) mIntent.getSerializableExtra("orderShow");
		this.bookingType = (BookingType) mIntent.getSerializableExtra("bookingType");
		this.successObject = (OrderResult) mIntent.getSerializableExtra("successObject");
		// 判断订单方法
		if (bookingType != null) {
			// Inside MBC and CASH, any booking method other than exactly "订票" is treated as a
			// purchase, so an unexpected value ends up as a *_BUY method.
			if (bookingType.getPaymentMethod().equals("MBC"))// 会员支付情况下
			{
				if (bookingType.getBookingMethod().equals("订票")) {
					this.oMethod = PhoneMessageHelper.OrderMethod.MEMBER_ORDER; // 会员订票
				} else {
					this.oMethod = PhoneMessageHelper.OrderMethod.MEMBER_BUY; // 会员购票
				}
			} else if (bookingType.getPaymentMethod().equals("CASH"))// 现金支付情况下
			{
				if (bookingType.getBookingMethod().equals("订票")) {
					this.oMethod = PhoneMessageHelper.OrderMethod.CASH_ORDER; // 现金订票
				} else {
					this.oMethod = PhoneMessageHelper.OrderMethod.CASH_BUY; // 现金购票
				}
			} else if (bookingType.getPaymentMethod().equals("ALI")) {
				this.oMethod = PhoneMessageHelper.OrderMethod.ALI_BUY; // 支付宝
			} else if (bookingType.getPaymentMethod().equals("VOU")) {
				this.oMethod = PhoneMessageHelper.OrderMethod.VOUCHER_BUY; // 代金券
			}
		}
		// May be null; sendPhoneMessage then skips sending instead of failing.
		this.phoneNumber = mIntent.getStringExtra("phoneNumber");

		// Both objects are used directly by initComponent, so if either is missing the views keep
		// their layout defaults and only a toast is shown.
		if (this.orderShow != null && this.bookingType != null) {
			this.initComponent();
		} else {
			// 提示信息
			CommonMethod.showToast(this.getApplicationContext(), "数据出错，请返回重试", "long");
		}
	}

	// 初始化各组件
	private void initComponent() {

		// This first label decides what the header button does in onClick; the "ALI" branch below
		// may replace it with "刷新".
		if (this.orderShow.isPOS()) {
			this.orderSuccess_buyGoods.setText("卖品");
		} else {
			this.orderSuccess_buyGoods.setText("首页");
		}

		// 显示订单信息
		this.orderSuccess_cinemaName.setText(this.orderShow.getCinemaName());
		this.orderSuccess_filmName.setText(this.orderShow.getFilmName());
		// 显示语言
		this.orderSuccess_filmLanguage.setText(this.orderShow.getFilmLanguage());
		this.orderSuccess_cinemaHall.setText(this.orderShow.getShowHall());
		// 显示上映时间
		this.orderSuccess_showTime.setText(this.orderShow.getShowTime());
		this.orderSuccess_seats.setText(this.orderShow.getBuySeats());
		this.orderSuccess_money.setText("￥" + this.orderShow.getTotalMoney());
		this.orderSuccess_tickets.setText(this.orderShow.getBuyTickets());

		// Uses endsWith, so any payment method ending in "ALI" takes this path. The ticket number,
		// result view, saved ticket number and SMS all wait for actionQueryPaymentStatus. The "刷新"
		// label makes a header tap query again.
		if (this.bookingType.getPaymentMethod().endsWith("ALI")) {
			this.orderSuccess_buyGoods.setText("刷新");
			this.queryPaymentStatus();
		}
		else {
			// successObject comes from the Intent here, so the result can be shown at once. The
			// SMS below is sent only when "resTicket" is enabled for CASH_ORDER or MEMBER_ORDER,
			// or "fixTicket" is enabled for CASH_BUY, MEMBER_BUY or VOUCHER_BUY.
			this.initShowView();

			// 发送短信
			if (this.successObject != null && ((CommonMethod.isOpenSms("resTicket", CinemaDataManager.cinemaObject.getSmsIdentitys()) && (this.oMethod == PhoneMessageHelper.OrderMethod.CASH_ORDER || this.oMethod == PhoneMessageHelper.OrderMethod.MEMBER_ORDER)) || (CommonMethod.isOpenSms("fixTicket", CinemaDataManager.cinemaObject.getSmsIdentitys()) && (this.oMethod == PhoneMessageHelper.OrderMethod.CASH_BUY || this.oMethod == PhoneMessageHelper.OrderMethod.MEMBER_BUY || this.oMethod == PhoneMessageHelper.OrderMethod.VOUCHER_BUY))))
				this.sendPhoneMessage(this.replaceAllMsg(this.successObject.getConfirmationId()), this.successObject.getConfirmationId());
		}
	}

	private void sendPhoneMessage(String msg, String identity) {
		String number = this.phoneNumber;
		// Sends nothing unless the number is non-null, non-empty and passes validateMoblie; the
		// callback ignores the returned Message, so a failed send shows no feedback.
		if (number != null && !number.equals("") && CommonMethod.validateMoblie(number)) {
			PhoneMessageHelper pmh = new PhoneMessageHelper(this, this.orderObject.getCinemaLinkId(), number, msg, PhoneMessageHelper.InvokeType.FIXTICKET, identity, PhoneMessageHelper.SystemType.WAP);
			pmh.setCallBack(new PhoneMessageHelper.CallBack() {
				@Override
				public void PostExcecut(Message result) {
				}
			});
			pmh.sendMessage();
		}
	}

	/**
	 * The booking word is put in first. The other placeholders are then replaced in a single pass,
	 * with the inserted values taken literally, so inserted text is never replaced again.
	 */
	private String replaceAllMsg(String orderId) {
		// Example: if the cinema name contains "HM", the text inserted for CN is not scanned
		// again, because appendReplacement resumes after the match in the template. A ticket count
		// therefore cannot end up inside the cinema name.
		String msg = this.getResources().getString(R.string.msg_content_film);
		// "@@" has no special meaning as a regex, so replaceAll swaps each literal "@@"; ALI_BUY
		// counts as a purchase even though its SMS is sent from actionQueryPaymentStatus.
		if (this.oMethod == PhoneMessageHelper.OrderMethod.ALI_BUY || this.oMethod == PhoneMessageHelper.OrderMethod.CASH_BUY || this.oMethod == PhoneMessageHelper.OrderMethod.MEMBER_BUY || this.oMethod == PhoneMessageHelper.OrderMethod.VOUCHER_BUY)
			msg = msg.replaceAll("@@", "购买");// 替换购买还是预订
		else
			msg = msg.replaceAll("@@", "预订");// 替换购买还是预订
		// Matches are found left to right without overlap. Example: in "##HM" both keys are found,
		// in that order.
		Matcher m = Pattern.compile("CN|##|HM|PI").matcher(msg);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group();
			String value;
			// Any match that is not CN, ## or HM must be PI, so the final else inserts the
			// confirmation id.
			if ("CN".equals(key))
				value = this.orderShow.getCinemaName(); // 替换影院名称
			else if ("##".equals(key))
				value = this.orderShow.getShowTime();// 替换时间
			else if ("HM".equals(key))
				value = this.orderObject.getTicketCount().toString();// 替换订票数量
			else
				value = orderId;// 替换取票码
			// quoteReplacement keeps "$" or "\" inside a cinema name or time literal instead of
			// reading them as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		msg = sb.toString();
		return msg;
	}

	/**
	 * Each call starts a new task. The header button and the retry dialog can both trigger it, so
	 * a quick second tap sends a second QueryPayment request.
	 */
	private void queryPaymentStatus() {
		new AsyncProgressiveTask<Void, Object>(this) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				this.publishProgress("正在请求 . . .");
				// PaymentId is read from the outer activity when the task runs, so it is the value
				// getParentParam stored.
				return PaymentServiceWebservice.callQueryPayment("QueryPayment", OrderSuccessNewActivity.this.PaymentId, true);
			}

			@Override
			protected void onPostExecute(Object result) {
				// onPostExecute runs on the main thread, so the progress dialog is closed before
				// the views are updated.
				this.dismissProgressDialog();
				OrderSuccessNewActivity.this.actionQueryPaymentStatus(result);
			}
		}.execute();
	}

	private void actionQueryPaymentStatus(Object result) {
		// The response must be a SoapObject whose Data child has a Result. Any other shape fails
		// on the casts below.
		LOGGER.debug("Response from [QueryPayment] : {}", result.toString());
		SoapObject sob = (SoapObject) result;
		SoapObject dob = (SoapObject) sob.getProperty("Data");
		String actionResult = dob.getProperty("Result").toString();
		// Only "0" means the query itself succeeded. Any other result shows the server's Message
		// in a failure dialog, and the label stays "刷新".
		if ("0".equals(actionResult)) {
			SoapObject ccob = (SoapObject) dob.getProperty("Detail");
			String tradeStatus = ccob.getProperty("TradeStatus").toString();
			// Outcomes: trade and operation both succeeded → parse the order; operation pending →
			// retry dialog; operation failed or trade closed → refund check; any other combination
			// → unknown-error toast and notice.
			if (PaymentServiceWebservice.TradeStatus.TRADE_SUCCESS_OR_FINISHED.toString().equals(tradeStatus)) {
				String opStatus = ccob.getProperty("OperationsStatus").toString();
				if (PaymentServiceWebservice.OperationsStatus.OPERATIONS_SUCCESS.toString().equals(opStatus)) {
					CommonMethod.showToast(this.getApplicationContext(), "下单成功!", "long");
					SoapObject iobj = (SoapObject) ccob.getProperty("InternalOrderInfo");
					SoapObject iopobj = (SoapObject) iobj.getProperty("InternalOpeartionInfo");
					SoapPrimitive oprob = (SoapPrimitive) iopobj.getProperty("OpResult");
					try {
						// The parsed OpResult replaces successObject, so initShowView, the saved
						// ticket number and the SMS all use the server's confirmation id and not
						// the Intent's.
						this.successObject = OrderDataParser.orderResultParser(oprob);
						this.initShowView();
						// Saving the ticket number and sending the ALI_BUY SMS both happen only
						// after parsing succeeds, so a failed parse leaves neither done.
						this.orderSuccess_ticketNumber.setText(this.successObject.getConfirmationId());
						// 存储取票号码
						CommonMethod.saveOrderTicketNum(this.getApplicationContext(), this.orderObject.getCinemaId(), this.orderObject.getCinemaLinkId(), this.orderShow.getCinemaName(), this.orderShow.getShowTime(), this.orderShow.getFilmName(), this.successObject.getConfirmationId());
						// 发送短信
						if (CommonMethod.isOpenSms("fixTicket", CinemaDataManager.cinemaObject.getSmsIdentitys()) && this.oMethod == PhoneMessageHelper.OrderMethod.ALI_BUY)
							this.sendPhoneMessage(this.replaceAllMsg(this.successObject.getConfirmationId()), this.successObject.getConfirmationId());
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// Switching the label away from "刷新" stops further taps from re-querying. This
					// is skipped if parsing OpResult threw above, so the label stays "刷新" and a
					// tap queries again.
					if (this.orderShow.isPOS()) {
						this.orderSuccess_buyGoods.setText("卖品");
					} else {
						this.orderSuccess_buyGoods.setText("首页");
					}
				} else if (PaymentServiceWebservice.OperationsStatus.OPERATIONS_PENDING.toString().equals(opStatus)) {
					// The operation has not finished on the server, so the user can only retry;
					// each retry may open this same dialog again.
					this.showNoticeDialog(this.getResources().getString(R.string.operation_pending));
				} else if (PaymentServiceWebservice.OperationsStatus.OPERATIONS_FAILED.toString().equals(opStatus)) {
					// The payment went through but the ticket operation failed, so the refund
					// state decides which notice the user sees.
					this.checkRefundStatus(ccob);
				} else {
					CommonMethod.showToast(this, this.getResources().getString(R.string.unkown_error), "short");
					this.orderSuccess_showNotice.setText(this.getResources().getString(R.string.unkown_error));
				}
			} else if (PaymentServiceWebservice.TradeStatus.TRADE_CLOSED_OR_INVALID.toString().equals(tradeStatus)) {
				this.checkRefundStatus(ccob);
			} else {
				CommonMethod.showToast(this, this.getResources().getString(R.string.unkown_error), "short");
				this.orderSuccess_showNotice.setText(this.getResources().getString(R.string.unkown_error));
			}
		} else {
			String message = dob.getProperty("Message").toString();
			String noticeMessage = "下单失败:" + message;
			CommonMethod.showDialog(this, noticeMessage);
		}
	}

	private void checkRefundStatus(SoapObject so) {
		// A refund status outside the four known values does nothing, so the notice keeps its
		// earlier text and no dialog opens.
		String refundStatus = so.getProperty("RefundStatus").toString();
		// A missing refund is reported with the same message as a failed refund.
		if (PaymentServiceWebservice.RefundStatus.REFUND_FAILED.toString().equals(refundStatus) || PaymentServiceWebservice.RefundStatus.REFUND_NOT_EXIST.toString().equals(refundStatus)) {
			CommonMethod.showToast(this, this.getResources().getString(R.string.refund_failed_film), "short");
			this.orderSuccess_showNotice.setText(this.getResources().getString(R.string.refund_failed_film));
		} else if (PaymentServiceWebservice.RefundStatus.REFUND_SUCCESS.toString().equals(refundStatus)) {
			CommonMethod.showToast(this, this.getResources().getString(R.string.refund_success_film), "short");
			this.orderSuccess_showNotice.setText(this.getResources().getString(R.string.refund_success_film));
		} else if (PaymentServiceWebservice.RefundStatus.REFUND_PENDING.toString().equals(refundStatus)) {
			this.showNoticeDialog(this.getResources().getString(R.string.refund_pending));
		}
	}

	/**
	 * The retry button starts a new query before dismissing, so a still-pending result leads to a
	 * new dialog from the next response.
	 */
	private void showNoticeDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton("重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				OrderSuccessNewActivity.this.queryPaymentStatus();
				dialog.dismiss();
			}
		});
		// 屏蔽按键，对话框只能通过重试关闭
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including back.
				return true;
			}
		});

		builder.show();
	}

	/**
	 * Does nothing while successObject is null. On the "ALI" path the share button and result
	 * views keep their layout state until a query succeeds.
	 */
	private void initShowView() {
		// 显示订单信息
		if (this.successObject != null) {
			this.orderSuccess_ticketNumber.setText(this.successObject.getConfirmationId());
			// 底部显示跟会员卡相关的
			this.orderSuccessShareBt.setVisibility(View.VISIBLE);

			if (this.bookingType.getPaymentMethod().equals("MBC"))// 会员支付情况下
			{
				// The member-card result table is made visible only for MBC; every other payment
				// method hides it explicitly.
				this.orderSuccess_memCardResultTable.setVisibility(View.VISIBLE);
				// 显示会员卡结果
				this.orderSuccess_cardBalanceTv.setText(this.conversion(this.successObject.getBalance()));
				this.orderSuccess_cardCumulationMarkingTv.setText(this.successObject.getCumulationMarking());
				this.orderSuccess_cardTradeMarkingTv.setText(this.successObject.getTradeMarking());
				this.orderSuccess_cardConsumptionTv.setText(this.conversion(this.orderShow.getTotalMoney()));

				// 会员预订和购票的提示语不同
				if (this.bookingType.getBookingMethod().equals("购票")) {
					this.orderSuccess_showNotice.setText(GlobalVariable.sharedGlobal(this).getPromptInstance().getOrderSuccessMsgMemcardFixNotice());
					this.orderSuccessResult.setVisibility(View.GONE);
				} else {
					this.orderSuccess_showNotice.setText(this.getString(R.string.order_success_msg_memcard_res).replaceAll("##", CinemaDataManager.cinemaObject.getResBeforeShowTime()));
				}
			} else if (this.bookingType.getPaymentMethod().equals("CASH"))// 现金支付情况下
			{
				this.orderSuccess_showNotice.setText(this.getString(R.string.order_success_msg_cash).replaceAll("##", CinemaDataManager.cinemaObject.getResBeforeShowTime()));
				this.orderSuccess_memCardResultTable.setVisibility(View.GONE);
			} else if (this.bookingType.getPaymentMethod().equals("VOU"))// 代金券支付情况下
			{
				this.orderSuccess_showNotice.setText(this.getString(R.string.order_success_msg_vou));
				this.orderSuccess_memCardResultTable.setVisibility(View.GONE);
			} else {
				this.orderSuccess_showNotice.setText(this.getString(R.string.order_success_msg_cash).replaceAll("##", CinemaDataManager.cinemaObject.getResBeforeShowTime()));
				this.orderSuccess_memCardResultTable.setVisibility(View.GONE);
			}
		}
	}

	private void preInitComponent() {
		// The card is read once here; conversion uses this cached value and not any later global
		// change.
		this.selectedCardInfo = GlobalVariable.sharedGlobal(this).getMemberCardInfo();
		// The back and submit buttons come from the shared title-bar layout; onClick tells them
		// apart by identity.
		this.orderSuccess_Back = (Button) this.findViewById(R.id.title_lay_style3_backBt);
		this.orderSuccess_Back.setOnClickListener(this);
		this.orderSuccess_buyGoods = (Button) this.findViewById(R.id.title_lay_style3_submitBt);
		this.orderSuccess_buyGoods.setOnClickListener(this);
		this.orderSuccessTitleTv = (TextView) this.findViewById(R.id.title_lay_style3_title);
		this.orderSuccessTitleTv.setText(this.getApplicationContext().getResources().getString(R.string.order_success));

		this.orderSuccess_filmName = (TextView) this.findViewById(R.id.orderSuccess_filmName);
		this.orderSuccess_cinemaName = (TextView) this.findViewById(R.id.orderSuccess_cinemaName);
		this.orderSuccess_filmLanguage = (TextView) this.findViewById(R.id.orderSuccess_filmLanguage);
		this.orderSuccess_cinemaHall = (TextView) this.findViewById(R.id.orderSuccess_cinemaHall);
		this.orderSuccess_showTime = (TextView) this.findViewById(R.id.orderSuccess_showTime);
		this.orderSuccess_seats = (TextView) this.findViewById(R.id.orderSuccess_seats);
		this.orderSuccess_money = (TextView) this.findViewById(R.id.orderSuccess_money);
		this.orderSuccess_tickets = (TextView) this.findViewById(R.id.orderSuccess_tickets);
		this.orderSuccess_ticketNumber = (TextView) this.findViewById(R.id.orderSuccess_ticketNumber);
		this.orderSuccess_showNotice = (TextView) this.findViewById(R.id.orderSuccess_showNotice);
		this.orderSuccess_memCardResultTable = (TableLayout) this.findViewById(R.id.orderSuccess_memCardResultTable);
		this.orderSuccess_cardBalanceTv = (TextView) this.findViewById(R.id.orderSuccess_cardBalanceTv);
		this.orderSuccess_cardCumulationMarkingTv = (TextView) this.findViewById(R.id.orderSuccess_cardCumulationMarkingTv);
		this.orderSuccess_cardTradeMarkingTv = (TextView) this.findViewById(R.id.orderSuccess_cardTradeMarkingTv);
		this.orderSuccess_cardConsumptionTv = (TextView) this.findViewById(R.id.orderSuccess_cardConsumptionTv);

		// Only this share button is wired here; the popup's cancel and friend buttons are wired
		// when the popup is built.
		this.orderSuccessShareBt = (Button) this.findViewById(R.id.orderSuccessShareBt);
		this.orderSuccessShareBt.setOnClickListener(this);
		this.orderSuccessResult = (RelativeLayout) this.findViewById(R.id.orderSuccessResult);
	}

	// 事件处理
	@Override
	public void onClick(View v) {

		// The popup button fields are null until showSharePopWindow runs, so their comparisons
		// simply fail before then.
		if (v == this.orderSuccess_Back) {
			// Clearing the global state before leaving drops the cached member card and order
			// data, so the next flow starts fresh.
			GlobalVariable.sharedGlobal(this).clear();
			CommonMethod.turnToHomeActivity(this);
		}
		if (v == this.orderSuccess_buyGoods) {
			// Reading the label instead of a separate flag keeps the action in step with the text
			// the user sees.
			String actionName = this.orderSuccess_buyGoods.getText().toString();
			if ("首页".equals(actionName)) { // 去首页
				CommonMethod.turnToHomeActivity(this);
			} else if ("卖品".equals(actionName)) { // 去卖品
				this.gotoCinemaPosActivity();
			} else {
				// Reached for any label other than "首页" or "卖品", which in practice means "刷新" on
				// the "ALI" path.
				this.queryPaymentStatus();
			}
		}
		if (v == this.shareTicketToFriendBt) {
			this.sendMsgToFriend();
		}
		if (v == this.orderSuccessShareBt) {
			this.showSharePopWindow();
		}
		if (v == this.shareTicketCancelBt) {
			if (this.popWindow != null && this.popWindow.isShowing()) {
				this.popWindow.dismiss();
			}
		}
	}

	// 显示分享框
	private void showSharePopWindow() {
		// A new view and popup are built on every tap, and the button fields are replaced, so
		// onClick always compares against the latest popup's buttons.
		this.view = LayoutInflater.from(this).inflate(R.layout.share_ticket_menu, null);
		this.shareTicketCancelBt = (Button) this.view.findViewById(R.id.share_ticket_menu_cancel);
		this.shareTicketCancelBt.setOnClickListener(this);
		this.shareTicketToFriendBt = (Button) this.view.findViewById(R.id.share_ticket_menu_friend);
		this.shareTicketToFriendBt.setOnClickListener(this);
		this.popWindow = new PopupWindow(this.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable let the popup receive the outside touch that the
		// interceptor below reacts to.
		this.popWindow.setFocusable(true);
		this.popWindow.setOutsideTouchable(true);
		this.popWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pop_bg));
		this.popWindow.setAnimationStyle(R.style.popup_in_out);
		this.popWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					OrderSuccessNewActivity.this.popWindow.dismiss();
				}
				// Returning false lets every touch continue to the popup's normal handling after
				// the outside-touch dismiss.
				return false;
			}
		});

		// Gravity.BOTTOM with zero offsets places the popup at the bottom edge of the window that
		// holds the given view.
		if (!this.popWindow.isShowing()) {
			// 这里控制PopupWindow相对于父组件的位置
			this.popWindow.showAtLocation(this.view, Gravity.BOTTOM, 0, 0);
		} else {
			this.popWindow.dismiss();
		}
	}

	// 分享给好友短消息
	private void sendMsgToFriend() {
		// Example text: "#CinemaName#FilmName;放映时间:...;取票号码:...;座位号:...". The "smsto:" URI has no
		// recipient, so the user picks one in the SMS app, and sms_body fills in the message.
		if (this.orderShow != null && this.successObject != null) {
			String textMsg = "#" + this.orderShow.getCinemaName() + "#" + this.orderShow.getFilmName() + ";放映时间:" + this.orderShow.getShowTime() + ";取票号码:" + this.successObject.getConfirmationId() + ";座位号:" + this.orderShow.getBuySeats();
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", textMsg);
			this.startActivity(mIntent);
		} else {
			CommonMethod.showToast(this.getApplicationContext(), "请确认是否成功订单！", "short");
		}
	}

	/**
	 * 转到卖品界面
	 */
	private void gotoCinemaPosActivity() {
		// The Goods object carries only the cinema ids. The goods screen gets the rest from the
		// shared cinemaObject and the showType extra.
		Goods goods = new Goods();
		goods.setCinemaId(this.orderObject.getCinemaId());
		goods.setCinemaLinkId(this.orderObject.getCinemaLinkId());
		Intent intent = new Intent();
		intent.putExtra("goods", goods);
		intent.putExtra("cinemaObject", CinemaDataManager.cinemaObject);
		intent.putExtra("showType", "selectMemberCard_forGoods");
		intent.setClass(this, CinemaPosNewActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 转到卖品选会员卡界面
	 */
	private void gotoSelectMemCard() {
		// Builds the same extras as gotoCinemaPosActivity, but opens the member-card screen
		// instead.
		Goods goods = new Goods();
		goods.setCinemaId(this.orderObject.getCinemaId());
		goods.setCinemaLinkId(this.orderObject.getCinemaLinkId());
		Intent intent = new Intent();
		intent.putExtra("goods", goods);
		intent.putExtra("cinemaObject", CinemaDataManager.cinemaObject);
		intent.putExtra("showType", "selectMemberCard_forGoods");
		intent.setClass(this, MemberCardManagerActivity.class);
		this.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Returning true consumes back, so the default finish does not run and the user lands on
		// the home screen with global state cleared, as with the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GlobalVariable.sharedGlobal(this).clear();
			CommonMethod.turnToHomeActivity(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 类型转换
	private String conversion(String money) {
		String result;
		// Only a selected card whose upgrade policy code equals "5" gets the discounted balance
		// with a "点" suffix. Any other card, or no card, shows the plain amount.
		if (this.selectedCardInfo != null && this.selectedCardInfo.getUpgradePolicyCd() != null && this.selectedCardInfo.getUpgradePolicyCd().equals("5")) {
			String s = CommonMethod.computeDiscountBalance(money, this.selectedCardInfo.getGradeDiscount());
			// computeDiscountBalance must return a decimal string; BigDecimal throws
			// NumberFormatException for anything else.
			result = new BigDecimal(s).toString() + "点";
		} else {
			// BigDecimal keeps the scale of its input, so "35.00" is shown as "35.00". A null or
			// non-numeric money string throws.
			result = new BigDecimal(money).toString();
		}
		return result;
	}
}
