/*
 * Each test drives the real screens against the replacement server, which gets a fresh store
 * before every test. The pattern repeats: a first submit is left unpaid, the test waits for the
 * failure dialog or pending text and checks the store gained nothing, then a later payment is
 * marked paid through AlipayTestSupport and the stored result is checked. Payments are numbered
 * from 1 in the order the app creates them, so pay(server, 2) pays the second try.
 */
package org.obnotra.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.obnotra.AppTestSupport.waitUntil;
import static org.obnotra.alipay.AlipayTestSupport.pay;
import static org.obnotra.alipay.AlipayTestSupport.payment;
import static org.obnotra.alipay.AlipayTestSupport.waitForDialog;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.common.Status.MemCardProcedureEnum;
import org.obnotra.generic.R;
import org.obnotra.memcard.ApplyAlipayWapActivity;
import org.obnotra.memcard.ApplyMemCardSuccessActivity;
import org.obnotra.memcard.ApplyMemberCardActivity;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.memcard.MemberCardRechargeActivity;
import org.obnotra.object.CardRelation;
import org.obnotra.object.Goods;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.order.Booking;
import org.obnotra.order.OrderMethodNewActivity;
import org.obnotra.order.OrderPayNewActivity;
import org.obnotra.order.OrderSuccessNewActivity;
import org.obnotra.order.SelectTicketActivity;
import org.obnotra.pos.CinemaPosPayActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.dataparser.MemberDataParser;
import org.obnotra.util.dataparser.PosDataParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import stubserver.ReplacementServer;
import stubserver.Store.Rec;

/**
 * The four Alipay jobs with the secure client or the WAP page: the first try is left unpaid (nothing is made),
 * the second is paid by the test's own call and ends with its order, recharge, card or goods hold.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayJobsTest {

	/**
	 * Replaced before each test by login, whose server call also resets the store.
	 */
	private ReplacementServer server;

	@Before
	public void login() {
		server = AppTestSupport.server();
		Booking.login("demo", "A0001");
	}

	/**
	 * Each screen submitted in these tests has this title-bar submit button.
	 */
	private void submit(Activity a) {
		a.findViewById(R.id.title_lay_style3_submitBt).performClick();
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void ticketOrder() throws Exception {
		Booking.cinema();
		OrderMethodNewActivity om = Robolectric.buildActivity(OrderMethodNewActivity.class,
				Booking.lock(Booking.show(Booking.shows(), "H1"), "3:4")).setup().get();
		Booking.chooseMethod(om, "支付宝安全购票");
		SelectTicketActivity st = Booking.next(om, SelectTicketActivity.class);
		waitUntil("ticket types", () -> st.getListAdapter() != null);
		submit(st);
		OrderPayNewActivity orderPay = Booking.next(st, OrderPayNewActivity.class);
		submit(orderPay);
		// The first try is never paid, so the client reports failure, the payment stays
		// TRADE_PENDING and no order is stored.
		waitForDialog("支付失败!");
		assertEquals("TRADE_PENDING", payment(server, 1).get("trade"));
		assertTrue(server.store.all("order").isEmpty());
		TextView phone = (TextView) orderPay.findViewById(R.id.orderPay_phoneNum);
		// The phone field is filled in the background; waiting first keeps that fill from
		// overwriting the number set next.
		waitUntil("the bound phone", () -> phone.getText().length() > 0);
		phone.setText("13900000007");
		submit(orderPay);
		// Payment 2 is the one this second submit creates; pay waits for it to exist before
		// marking it paid.
		pay(server, 2);
		OrderSuccessNewActivity done = Booking.next(orderPay, OrderSuccessNewActivity.class);
		TextView code = (TextView) done.findViewById(R.id.orderSuccess_ticketNumber);
		waitUntil("the pickup code", () -> code.getText().length() > 0);
		// The pickup code the screen shows is the stored order's confirmationId.
		Rec order = server.store.find("order", "confirmationId", code.getText().toString());
		assertEquals("ALI", order.get("payment"));
		assertEquals(View.VISIBLE, done.findViewById(R.id.orderSuccessShareBt).getVisibility());
		waitUntil("the pickup code's SMS sent", () -> ShadowToast.showedToast("短信发送成功"));
		// The SMS to the typed phone number must contain that pickup code.
		assertTrue(server.store.find("sms", "phoneNo", "13900000007").get("content").contains(code.getText()));
	}

	@Test
	public void memberCardRecharge() throws Exception {
		CardRelation card = new CardRelation();
		card.setCardFacadeCd("6001000001");
		card.setCardPass("123456");
		card.setCinemaLinkId("L001");
		// Loads the card's details from the server with the same link, number and password as the
		// CardRelation above.
		MemberCardInfo info = MemberDataParser.getMemberCardInfo("L001", "6001000001", "123456",
				CommonMethod.introspectBean(MemberCardInfo.class));
		MemberCardRechargeActivity recharge = Robolectric.buildActivity(MemberCardRechargeActivity.class,
				new Intent().putExtra("selectCard", card).putExtra("memberCardInfo", info)
						.putExtra("cinema", CinemaDataParser.qryCinemaDetail("L001", "C001"))).setup().get();
		submit(recharge);
		// With no amount typed the submit is refused by a toast and no payment is made.
		assertTrue(ShadowToast.showedToast("请输入正确的充值金额！"));
		setText(recharge, R.id.memberCardRechargePaymentMoney, "50");
		submit(recharge);
		waitForDialog("支付失败!");
		// The balance is still 300.00 after the unpaid try.
		assertEquals("300.00", server.store.find("card", "cardFacadeCd", "6001000001").get("balance"));
		// paid on the WAP page: its result comes back under PaymentHelper's request code
		((android.widget.Spinner) recharge.findViewById(R.id.memberCardRechargePaymentSelector)).setSelection(1);
		// Idling delivers the spinner's selection before the next submit reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		submit(recharge);
		// peek leaves the intent in place; the get on the next line removes it and keeps it for
		// receiveResult.
		waitUntil("the WAP page", () -> shadowOf(recharge).peekNextStartedActivity() != null);
		Intent toWap = shadowOf(recharge).getNextStartedActivity();
		pay(server, 2);
		// Payment 2 is already paid when the result arrives, so the recharge finishes the screen
		// and the balance grows by 50, from 300.00 to 350.00.
		shadowOf(recharge).receiveResult(toWap, 0, new Intent().putExtra("outTradeNo", "paid"));
		waitUntil("the recharge", recharge::isFinishing);
		assertEquals("350.00", server.store.find("card", "cardFacadeCd", "6001000001").get("balance"));
	}

	@Test
	public void newMemberCard() {
		MemberCardManagerActivity manager = Robolectric.buildActivity(MemberCardManagerActivity.class,
				new Intent().putExtra("origin", MemCardProcedureEnum.MEMBER_CENTER)).setup().get();
		manager.findViewById(R.id.memberCardManagement_apply).performClick();
		ApplyMemberCardActivity apply = AppTestSupport.follow(manager, ApplyMemberCardActivity.class);
		TextView fee = (TextView) apply.findViewById(R.id.applyMemberCard_transactAmtMoney);
		// Waits for the grade fee, loaded in the background, before filling the form.
		waitUntil("the grade fees", () -> fee.getText().length() > 0);
		setText(apply, R.id.applyMemberCard_password, "888888");
		setText(apply, R.id.applyMemberCard_regname, "王五");
		setText(apply, R.id.applyMemberCard_phone, "13800000009");
		setText(apply, R.id.applyMemberCard_idnum, "440301199202021234");
		setText(apply, R.id.applyMemberCard_birthday, "1992-02-02");
		submit(apply);
		waitForDialog("支付失败!");
		// The applicant's name is stored as the card's userId; no such card exists after the
		// unpaid try.
		assertNull(server.store.find("card", "userId", "王五"));
		// Submitting the unchanged form again creates payment 2.
		submit(apply);
		pay(server, 2);
		Booking.next(apply, ApplyMemCardSuccessActivity.class);
		Rec card = server.store.find("card", "userId", "王五");
		// The new card holds 200.00 and a relation links it to the user name demo.
		assertEquals("200.00", card.get("balance"));
		assertNotNull(server.store.find("relation", "phoneUserName", "demo", "cardFacadeCd", card.get("cardFacadeCd")));
	}

	@Test
	public void goodsByWapPage() throws Exception {
		Booking.cinema();
		Goods goods = PosDataParser.qryPosGoods("C001", "L001", null, "饮料");
		// Two of the first drink are chosen; the 24.00 total checked at the end is for these two.
		goods.getListGoods().get(0).setSelectNum(2);
		CinemaPosPayActivity pos = Robolectric.buildActivity(CinemaPosPayActivity.class,
				new Intent().putExtra("goods", goods).putExtra("payMethod", "alipayWapPay")).setup().get();
		submit(pos);
		waitUntil("the WAP page", () -> shadowOf(pos).peekNextStartedActivity() != null);
		// Peeked, not taken, so follow can still take it and this copy stays available for
		// receiveResult.
		Intent toWap = shadowOf(pos).peekNextStartedActivity();
		ApplyAlipayWapActivity wap = AppTestSupport.follow(pos, ApplyAlipayWapActivity.class);
		// the gateway is a setting pointing at this machine
		assertTrue(shadowOf((WebView) wap.findViewById(R.id.alipay_wap_webview)).getLastLoadedUrl()
				.startsWith("http://127.0.0.1:18080/service/rest.htm?out_trade_no="));
		// Payment 1 is still unpaid, so the gateway page shows and the WAP screen stays open.
		AlipayTestSupport.loadWapPage(wap);
		assertFalse(wap.isFinishing());
		wap.findViewById(R.id.title_lay_style2_backBt).performClick();
		// Hands the goods screen RESULT_CANCELED with no data, the result a back press leaves.
		shadowOf(pos).receiveResult(toWap, Activity.RESULT_CANCELED, null);
		TextView failed = (TextView) pos.findViewById(R.id.failedInfo);
		waitUntil("the pending state", () -> failed.getText().length() > 0);
		// A cancelled, unpaid try shows the unknown-error text and stores no hold.
		assertEquals(pos.getString(R.string.unkown_error), failed.getText().toString());
		assertTrue(server.store.all("posHold").isEmpty());
		// Payment 1 is paid only now; the query button makes the screen check again, and this time
		// it gets the hold number.
		pay(server, 1);
		pos.findViewById(R.id.query).performClick();
		TextView holdNo = (TextView) pos.findViewById(R.id.cinemaGoodsPayGetNum);
		waitUntil("the goods hold", () -> holdNo.getText().length() > 0);
		// The label puts 订货单号: before the hold id; it is stripped to look the hold up.
		Rec hold = server.store.find("posHold", "id", holdNo.getText().toString().replace("订货单号:", ""));
		assertEquals("24.00", hold.get("total"));
	}
}
