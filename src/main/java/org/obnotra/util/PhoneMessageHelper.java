/*
 * Sends a text message through MessageDataParser.messageSender on a background task and retries
 * once if it fails. The counter field is shared by every attempt: it is decremented when a task
 * starts, checked when a result or exception arrives, and set to zero on success. Because of this,
 * a helper instance makes at most two calls, and once counter reaches zero a later sendMessage
 * only logs. An optional CallBack receives the Message only after a successful send.
 */
package org.obnotra.util;

import android.app.Activity;

import org.obnotra.object.Message;
import org.obnotra.util.async.AsyncProgressiveTask;
import org.obnotra.util.dataparser.MessageDataParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneMessageHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger("PhoneMessageHelper");
	/**
	 * Remaining attempts. Trace: 2, then 1 after the first start; on failure a retry drops it to
	 * 0, and a second failure shows the error toast.
	 */
	private int counter = 2;
	private Activity context;
	private CallBack cBack;
	private String cinemaLinkId;
	private String phoneNum;
	private String msgContent;
	private InvokeType invokeType;
	private String specialIdentity;
	private SystemType sType;

	public PhoneMessageHelper(Activity activity, String linkId, String phoneN, String content, 
			InvokeType iType, String sIdentity, SystemType sType) {
		this.context = activity;
		this.cinemaLinkId = linkId;
		this.phoneNum = phoneN;
		this.msgContent = content;
		this.invokeType = iType;
		this.specialIdentity = sIdentity;
		this.sType = sType;
		this.cBack = null;
	}

	public void setCallBack(CallBack cb) {
		this.cBack = cb;
	}
	/**
	 * 发送短信
	 */
	public void sendMessage() {
		if (counter > 0) {
			new AsyncProgressiveTask<Void, Message>(context) {
				@Override
				protected void onPreExecute() {
					// Decremented before the call runs, so the result handlers already see this
					// attempt as used.
					counter -= 1;
				}
				@Override
				protected Message doInBackground(Void... params)  throws Exception{
					return MessageDataParser.messageSender(cinemaLinkId, phoneNum, msgContent, invokeType.getValue(), specialIdentity, sType.getValue());
				}
				
				@Override
				protected void onCancelled(Exception e) {
					// A call that throws is also retried. Once counter is zero the failure
					// toast is shown instead.
					LOGGER.debug("message send failed", e);
					// An exception in doInBackground follows the same retry rule as a failed
					// result.
					if (counter <= 0) {
						CommonMethod.showToast(context, "短信发送失败！", "long");
					} else {
						sendMessage();
					}
				}

				@Override
				protected void onPostExecute(Message result) {
					// A send counts as successful only when a Message comes back with result code
					// "0".
					if (result != null && "0".equals(result.getResult())) {
						// Zeroing the counter stops any further sendMessage call on this instance
						// from sending again.
						counter = 0;
						CommonMethod.showToast(context, "短信发送成功", "short");
						if (null != cBack) cBack.PostExcecut(result);
					} else {
						// A null result leaves the reason empty in the failure toast and in the
						// log.
						String message = result != null ? result.getMessage() : "";
						if (counter <= 0) {
							CommonMethod.showToast(context, "短信发送失败！\n" + message,
									"long");
						} else {
							sendMessage();
						}
						LOGGER.debug("message:{}", message);
					}

				}
			}.execute();
		} else {
			LOGGER.debug("已超出可重发短信的次数或者已发送成功！");
		}
	}

	/**
	 *
	 * 电话短信发送返回函数
	 */
	public interface CallBack {
		void PostExcecut(Message message);
	}
	
	/**
	 * Each constant's string goes to messageSender through getValue.
	 */
	public static enum InvokeType{
		RESTICKET("resTicket"),
		
		FIXTICKET("fixTicket"),
		
		FIXPOS("fixPos"), 
		
		CREATEMEMBERCARD("createMemberCard"), 
		
		MODIFYMEMCARDBALANCE("modifyMemberCardBalance"),
		
		MODIFYMEMCARDPASS("modifyMemberCardPassword"),
		
		MODIFYUSERPASS("modifyUserPassword");
		
		private String value;
		
		private InvokeType(String text){
			this.value = text;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Its getValue string is passed to messageSender as the last argument.
	 */
	public static enum SystemType {
		WEB("WEB"),
		
		WAP("WAP"),
		
		ELSE("ELSE");
		
		private String value;
		
		private SystemType(String text){
			this.value = text;
		}
		public String getValue() {
			return value;
		}
	}
	
	public static enum OrderMethod{
		MEMBER_BUY("会员卡购票"),
		
		MEMBER_ORDER("会员卡订票"),
		
		CASH_ORDER("现金订票"),
		
		CASH_BUY("现金购票"),
		
		ALI_BUY("支付宝购票"),
		
		VOUCHER_BUY("劵购票");
		
		private String value;
		
		private OrderMethod(String text){
			this.value = text;
		}
		
		public String getValue() {
			return value;
		}
	}
}
