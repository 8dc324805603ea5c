/*
 * Runs an Alipay payment from order to result. placeOrder asks the payment web service for a token
 * that carries the operations to run once payment is done, creates a payment with that token and
 * the trade details, then sends the returned order string either to the secure app plugin or to a
 * WAP activity. The plugin's reply arrives on a Handler; on success it queries the payment status
 * by the stored payment id and passes the outcome to a PaymentCallback. setBaseInfo and
 * setCallback must be called before placeOrder, because creating the payment reads the cinema,
 * subject and description, and the status query calls the callback.
 */
package org.obnotra.alipay;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.quanonix.cbs.webservice.PaymentServiceWebservice;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.AlipayType;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.OperationType;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.OperationsStatus;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.PayMethod;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.RefundStatus;
import com.quanonix.cbs.webservice.PaymentServiceWebservice.TradeStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.memcard.ApplyAlipayWapActivity;
import org.obnotra.object.Cinema;
import org.obnotra.object.complex.AlipayTradeInfo;
import org.obnotra.object.complex.PaymentOperation;
import org.obnotra.object.complex.PaymentOperations;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.webservice.Configure;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentHelper {
	/**
	 * Request code for the WAP activity started with startActivityForResult; the host Activity
	 * sees it again in its onActivityResult.
	 */
	public static final int	ALIPAY_WAP_REQUEST_CODE	= 1;	// 请求
	public final Logger			LOGGER									= LoggerFactory.getLogger("PaymentAction");
	private Activity				context;
	private PaymentCallback	paymentCallback;
	private PayMethod				payMethod;
	private String					subject;
	private String					description;
	private BigDecimal			money;
	private Cinema					cinema;
	/**
	 * Set from the Id in ExternalOrderInfo of the CreatePayment response, and read by
	 * qryPaymentStatus; it stays 0 until a payment has been created.
	 */
	private int							paymentId;
	
	// 支付宝快捷支付结果回调
	private Handler					sh											= new Handler() {
																					// Only what == 1 is handled, with msg.obj holding
																					// the plugin's raw result string; the outer try
																					// keeps any failure, including a bad cast, from
																					// escaping the handler.
																					public void handleMessage(Message msg) {
																						try {
																							String strRet = (String) msg.obj;
																							switch (msg.what) {
																							case 1:
																								LOGGER.debug("Response from [alipay] : {}", strRet);
																								try {
																									// Takes the text between "resultStatus={" and
																									// "};memo=", so "resultStatus={9000};memo=..."
																									// yields "9000".
																									String tradeStatus = "resultStatus={";
																									int imemoStart = strRet.indexOf("resultStatus=");
																									imemoStart += tradeStatus.length();
																									int imemoEnd = strRet.indexOf("};memo=");
																									tradeStatus = strRet.substring(imemoStart, imemoEnd);
																									ResultChecker resultChecker = new ResultChecker(strRet);
																									int retVal = resultChecker.checkSign();
																									// 验签失败
																									if (retVal == 1) {
																										BaseHelper.showDialog(
																												context,
																												"提示",
																												context.getResources().getString(
																														R.string.check_sign_failed),
																												android.R.drawable.ic_dialog_alert);
																									} else {
																										// Only the status "9000" counts as success and goes
																										// on to the server status query; any other status
																										// just shows a failure dialog.
																										if (tradeStatus.equals("9000")) {
																											CommonMethod.showToast(context, "支付成功!", "long");
																											qryPaymentStatus();
																										} else {
																											BaseHelper.showDialog(context, "提示", "支付失败!",
																													 R.drawable.infoicon);
																										}
																									}
																								} catch (Exception e) {
																									// Parsing can throw, for example when "};memo=" is
																									// missing, indexOf returns -1 and substring fails;
																									// the raw reply is then shown to the user.
																									e.printStackTrace();
																									BaseHelper.showDialog(context, "提示", strRet,
																											R.drawable.infoicon);
																								}
																								break;
																							}
																							super.handleMessage(msg);
																						} catch (Exception e) {
																							e.printStackTrace();
																						}
																					}
																				};

	/**
	 * Only the payment method and amount are set here; the cinema, subject, description and
	 * callback come from setBaseInfo and setCallback.
	 */
	public PaymentHelper(Activity activity, PayMethod payMethod, BigDecimal money) {
		this.context = activity;
		this.payMethod = payMethod;
		this.money = money;
	}

	/**
	 * AlipaySecurity goes through the plugin, which reports back on the handler sh; AlipayWAP
	 * starts ApplyAlipayWapActivity; any other method does nothing.
	 */
	private void dispatch(String orderInfo) {
		if (payMethod == PayMethod.AlipaySecurity) {
			AliPayManager apm = new AliPayManager(context);
			apm.applyAlipayService(orderInfo, sh);
		} else if (payMethod == PayMethod.AlipayWAP) {
			Intent intent = new Intent();
			intent.putExtra("orderInfo", orderInfo);
			intent.setClass(context, ApplyAlipayWapActivity.class);
			context.startActivityForResult(intent, ALIPAY_WAP_REQUEST_CODE);
		}
	}

	/**
	 * Turns each map entry into one PaymentOperation, wraps them as the OperationsOnPayDone
	 * property and makes the blocking RequestToken call, so it must run off the UI thread.
	 */
	private Object createPaymentOperations(final Map<String, String> parameterMap, OperationType operationType)
			throws IOException, XmlPullParserException {
		PaymentOperations arrayOfPaymentOperation = new PaymentOperations();
		Iterator<Entry<String, String>> ite = parameterMap.entrySet().iterator();
		while (ite.hasNext()) {
			Entry<String, String> entry = ite.next();
			PaymentOperation po = new org.obnotra.object.complex.PaymentOperation(entry.getKey(), entry.getValue());
			if (po != null) {
				arrayOfPaymentOperation.add(po);
			}
		}
		PropertyInfo pi = new PropertyInfo();
		pi.setName("OperationsOnPayDone");
		pi.setValue(arrayOfPaymentOperation);
		pi.setType(arrayOfPaymentOperation.getClass());
		// Both classes are passed so the SOAP call can serialize the list and its elements.
		List<Class> listClass = new ArrayList<Class>();
		listClass.add(PaymentOperations.class);
		listClass.add(PaymentOperation.class);
		Object result = PaymentServiceWebservice.callRequestToken("RequestToken", operationType, pi, listClass);
		return result;
	}

	/**
	 * First async step: gets the token on a background thread, then chains into createPayment on
	 * the UI thread.
	 */
	private void qryRequestToken(final Map<String, String> paramMap, final OperationType ot) {
		new AsyncProgressiveTask<Void, Object>(context) {
			@Override
			protected Object doInBackground(Void... params) throws Exception {
				// 向服务器请求token
				publishProgress("正在下单...");
				return createPaymentOperations(paramMap, ot);
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();
				if (result != null) {
					LOGGER.debug("response from [qryRequestToken]:{}", result.toString());
					// The token is read from Data, then Detail, in the response.
					SoapObject dob = (SoapObject) result;
					dob = (SoapObject) dob.getProperty("Data");
					String token = dob.getProperty("Detail").toString();
					// 创建支付
					createPayment(token);
				} else {
					// A null response ends the flow here, with only a log line.
					LOGGER.debug("response fromm callRequestToken is a null!");
				}
			}

		}.execute();
	}

	private Object callWebserviceCreatePayment(String token) throws IOException, XmlPullParserException {
		// AlipaySecurity maps to SECURE_APP; every other method, including AlipayWAP, is sent as
		// WAP.
		AlipayType alipayType;
		if (payMethod == PayMethod.AlipaySecurity) {
			alipayType = AlipayType.SECURE_APP;
		} else {
			alipayType = AlipayType.WAP;
		}
		// Needs cinema from setBaseInfo and a logged-in user; the user id comes from Configure.
		AlipayTradeInfo alipayTradeInfo = new AlipayTradeInfo(subject, description, money, Configure.getUserId(),
				cinema.getLinkId(), SessionManager.getLoginUser().getUserName(), alipayType);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("TradeInfo");
		pi.setValue(alipayTradeInfo);
		pi.setType(alipayTradeInfo.getClass());
		Object result = PaymentServiceWebservice
				.callCreatePayment("CreatePayment", token, pi, AlipayTradeInfo.class);
		return result;
	}

	/**
	 * Second async step: creates the payment, stores its id for later status queries and hands the
	 * order string to dispatch.
	 */
	private void createPayment(final String token) {
		new AsyncProgressiveTask<Void, Object>(context) {
			@Override
			protected void onPreExecute() {
			  LOGGER.debug("call [createPayment]");
			  publishProgress("创建订单...");
			}

			@Override
			protected Object doInBackground(Void... params) throws IOException, XmlPullParserException {
				return callWebserviceCreatePayment(token);
			}

			@Override
			protected void onCancelled(Exception e) {
			  dismissProgressDialog();
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();
				if (result != null) {
					SoapObject ccob = (SoapObject) result;
					Object data = ccob.getProperty("Data");
					ccob = (SoapObject) data;
					SoapObject detail = (SoapObject) ccob.getProperty("Detail");
					// RequestString is the order string the plugin or WAP page is started with.
					String orderInfo = detail.getProperty("RequestString").toString();
					SoapObject externalOrderInfo = (SoapObject) detail.getProperty("ExternalOrderInfo");
					// 支付ID，用于查询支付状态
					paymentId = Integer.parseInt(externalOrderInfo.getProperty("Id").toString());
					// 打开支付宝插件，开始调用支付
					dispatch(orderInfo);
				} else {
				  LOGGER.debug("response from create payment is a null!");
				}
			}
		}.execute();
	}

	/**
	 * Public entry point that starts the token, create and dispatch chain.
	 */
	public void placeOrder(Map<String, String> params, OperationType operationType) {
		qryRequestToken(params, operationType);
	}
	
	/**
	 * Called after plugin success and again from the Retry button; it relies on paymentId and
	 * paymentCallback being set.
	 */
	public void qryPaymentStatus() {
		new AsyncProgressiveTask<Void, Object>(context) {
			@Override
			protected void onPreExecute() {
				publishProgress("正在查询订单状态，请稍等...");
			}

			@Override
			protected Object doInBackground(Void... params) throws IOException, XmlPullParserException {
				return PaymentServiceWebservice.callQueryPayment("QueryPayment", paymentId);
			}

			@Override
			protected void onCancelled(Exception e) {
				dismissProgressDialog();
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();
				if (result != null) {
					LOGGER.debug("Response from [QueryPayment] : {}", result.toString());
					SoapObject ccob = (SoapObject) result;
					SoapObject dob = (SoapObject) ccob.getProperty("Data");
					String actionResult = dob.getProperty("Result").toString();
					// Only a Result of "0" is looked at further; any other result ends without a
					// callback.
					if ("0".equals(actionResult)) {
						ccob = (SoapObject) dob.getProperty("Detail");
						String tradeStatus = ccob.getProperty("TradeStatus").toString();
						// A successful trade is judged by its OperationsStatus: success passes
						// InternalOrderInfo to the callback, pending shows the retry dialog, and
						// failure falls through to the refund check.
						if (TradeStatus.TRADE_SUCCESS_OR_FINISHED.toString().equals(tradeStatus)) {
							String opStatus = ccob.getProperty("OperationsStatus").toString();
							if (OperationsStatus.OPERATIONS_SUCCESS.toString().equals(opStatus)) {
								// 交易及下单成功回调
								SoapObject ioiob = (SoapObject) ccob.getProperty("InternalOrderInfo");
								paymentCallback.qryCallbackByOpSuccess(ioiob);
							} else if (OperationsStatus.OPERATIONS_PENDING.toString().equals(opStatus)) {
								String message = context.getResources().getString(R.string.operation_pending);
								showNoticeDialog(message);
							} else if (OperationsStatus.OPERATIONS_FAILED.toString().equals(opStatus)) {
								// 检查退款状态
								checkRefundStatus(ccob);
							} else {
								paymentCallback.qryCallbackByUnkown(null);
							}
						} else if (TradeStatus.TRADE_CLOSED_OR_INVALID.toString().equals(tradeStatus)) {
							checkRefundStatus(ccob);
						} else {
							paymentCallback.qryCallbackByUnkown(null);
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * A failed or missing refund, and a successful one, each go to their own callback; a pending
	 * refund shows the retry dialog; any other value does nothing.
	 */
	private void checkRefundStatus(SoapObject ccob) {
		String refundStatus = ccob.getProperty("RefundStatus").toString();
		if (RefundStatus.REFUND_FAILED.toString().equals(refundStatus) || RefundStatus.REFUND_NOT_EXIST.toString().equals(refundStatus)) {
			paymentCallback.qryCallbackByRfFailed(null);
		} else if (RefundStatus.REFUND_SUCCESS.toString().equals(refundStatus)) {
			paymentCallback.qryCallbackByRfSuccess(null);
		} else if (RefundStatus.REFUND_PENDING.toString().equals(refundStatus)) {
			String message = context.getResources().getString(R.string.refund_pending);
			showNoticeDialog(message);
		}
	}
	
	/**
	 * Modal notice whose Retry button runs the status query again, so a pending state is polled by
	 * hand until it settles.
	 */
	private void showNoticeDialog(String msg){
	  Builder builder = new Builder(context);
    builder.setMessage(msg).setPositiveButton("重试", new OnClickListener() {
      @Override
			public void onClick(DialogInterface dialog, int which) {
				// 重新查询支付状态
				qryPaymentStatus();
				dialog.dismiss();
			}
    });
    // 屏蔽按键，只能通过重试关闭
    builder.setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes every key, Back included, so Retry is the only way to close the
        // dialog.
        return true;
      }});
    builder.show();
	}

	/**
	 * Receives the results of the status query; it must be set before qryPaymentStatus completes.
	 */
	public void setCallback(PaymentCallback callback) {
		this.paymentCallback = callback;
	}

	/**
	 * Supplies the trade details read by callWebserviceCreatePayment; cinema must not be null
	 * there, since its link id is read.
	 */
	public void setBaseInfo(Cinema cinema, String subject, String description){
		this.cinema = cinema;
		this.subject = subject;
		this.description = description;
	}

}
