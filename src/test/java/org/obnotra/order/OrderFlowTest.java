/*
 * Drives the booking flow from a seat lock on hall H1 through ticket types, payment and the
 * success screen against the replacement server, then reads the server's stored order, sold-seat,
 * voucher and card records back. Each test locks seats with orderMethod, picks a pay method, and
 * moves from screen to screen with Booking.next. tickets, pay and order must run in that order,
 * because each one works on the screen the previous one opened. The timer test instead advances
 * the main looper past the pay time limit and checks the screen closes.
 */
package org.obnotra.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.common.GlobalVariable;
import org.obnotra.generic.R;
import org.obnotra.memcard.MemberCardManagerActivity;
import org.obnotra.object.CardRelation;
import org.obnotra.object.OrderObject;
import org.obnotra.object.Show;
import org.obnotra.persistence.DatabaseService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.dataparser.MemberDataParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.ReplacementServer;
import stubserver.Store.Rec;

/** Ticket types, the pay paths and the pay time limit, each from a lock at 星河影城 (fee 2.00 a ticket). */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

	/**
	 * The server's store holds the order, sold-seat, voucher and card records that the assertions
	 * read back.
	 */
	private ReplacementServer server;
	private Show show;
	/**
	 * Keeps the method screen of the running test; the timer test checks that it is finishing
	 * after the timeout dialog.
	 */
	private OrderMethodNewActivity last;

	@Before
	public void lockedSeats() throws Exception {
		server = AppTestSupport.server();
		Booking.login("demo", "A0001");
		Booking.cinema();
		show = Booking.show(Booking.shows(), "H1");
		// A bare activity is built only to reach the shared global. Clearing it removes card info
		// that an earlier test put there.
		GlobalVariable.sharedGlobal(Robolectric.buildActivity(android.app.Activity.class).get()).clear();
	}

	private OrderMethodNewActivity orderMethod(String seats) throws Exception {
		// Booking.lock locks the given seats, written as row:column and joined by |, and returns
		// the intent the method screen opens with. setup then takes that screen through create,
		// start and resume.
		return Robolectric.buildActivity(OrderMethodNewActivity.class, Booking.lock(show, seats)).setup().get();
	}

	/** Two locked seats: the student discount is preselected, set one adult and one student ticket. */
	private OrderPayNewActivity tickets(SelectTicketActivity st) {
		// The ticket types load asynchronously, so the rows must not be clicked before the list
		// has an adapter.
		AppTestSupport.waitUntil("ticket types", () -> st.getListAdapter() != null);
		// Row 1 is clicked first and set with the dialog's second entry, then row 0 is set the
		// same way. ticketTypesAndFees shows that this gives the type list 成人票|学生票.
		st.onListItemClick(st.getListView(), null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		st.onListItemClick(st.getListView(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		st.findViewById(R.id.title_lay_style3_submitBt).performClick();
		// The submit button starts the pay screen, which Booking.next builds from the started
		// intent.
		return Booking.next(st, OrderPayNewActivity.class);
	}

	private OrderSuccessNewActivity pay(OrderPayNewActivity pay) {
		pay.findViewById(R.id.title_lay_style3_submitBt).performClick();
		return Booking.next(pay, OrderSuccessNewActivity.class);
	}

	private Rec order(OrderSuccessNewActivity done) {
		// The pickup code on the success screen is the order's confirmationId, so it is the key
		// for finding the stored order.
		String code = ((TextView) done.findViewById(R.id.orderSuccess_ticketNumber)).getText().toString();
		Rec order = server.store.find("order", "confirmationId", code);
		// Exactly two sold rows are expected per order, so every caller must have locked two
		// seats, as the tests here do with 3:4|3:5.
		assertEquals(2, server.store.where("sold", "orderNo", order.get("orderNo")).size());
		return order;
	}

	@Test
	public void ticketTypesAndFees() throws Exception {
		last = orderMethod("3:4|3:5");
		Booking.chooseMethod(last, "现金购票");
		SelectTicketActivity st = Booking.next(last, SelectTicketActivity.class);
		AppTestSupport.waitUntil("ticket types", () -> st.getListAdapter() != null);
		ListView list = st.getListView();
		// Three ticket types are offered for the show, and the first row reads the adult price of
		// 45.00.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("成人票￥45.00", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.selectTicketItemOne)).getText().toString());
		OrderPayNewActivity pay = tickets(st);
		OrderObject order = (OrderObject) pay.getIntent().getSerializableExtra("orderObject");
		assertEquals("成人票|学生票", order.getTicketTypeList());
		assertEquals("45.00|35.00", order.getPriceList());
		assertEquals("2.00|2.00", order.getFeeList());
		// The total is 45.00 + 35.00 for the two tickets plus 2 x 2.00 fee, which makes 84.00.
		assertEquals("￥84.00", ((TextView) pay.findViewById(R.id.orderPay_money)).getText().toString());
	}

	@Test
	public void cashBuyKeepsThePickupCodeLocally() throws Exception {
		last = orderMethod("3:4|3:5");
		Booking.chooseMethod(last, "现金购票");
		OrderPayNewActivity pay = tickets(Booking.next(last, SelectTicketActivity.class));
		((EditText) pay.findViewById(R.id.orderPay_phoneNum)).setText("13800000001");
		OrderSuccessNewActivity done = pay(pay);
		Rec order = order(done);
		// fix is "Y" for a cash buy and "N" for a cash reservation (see cashReserve), so this
		// field tells the two cash methods apart in the store.
		assertEquals("Y", order.get("fix"));
		assertEquals("84.00", order.get("priceTotal"));
		assertFalse("in the ticket table", DatabaseService.getInstance(done).searchTicketById(order.get("confirmationId")));
	}

	@Test
	public void cashReserve() throws Exception {
		last = orderMethod("3:4|3:5");
		Booking.chooseMethod(last, "现金订票");
		OrderPayNewActivity pay = tickets(Booking.next(last, SelectTicketActivity.class));
		((EditText) pay.findViewById(R.id.orderPay_phoneNum)).setText("13800000001");
		assertEquals("N", order(pay(pay)).get("fix"));
	}

	@Test
	public void memberCardBuyLowersTheBalance() throws Exception {
		last = orderMethod("3:4|3:5");
		Booking.chooseMethod(last, "会员卡购票");
		// Choosing the card method does not open the ticket screen; it starts the card manager,
		// and that intent carries the booking extras.
		Intent toCards = shadowOf(last).getNextStartedActivity();
		assertEquals(MemberCardManagerActivity.class.getName(), toCards.getComponent().getClassName());
		// the card screen checks the password, keeps the card and forwards the booking extras
		CardRelation card = new CardRelation();
		card.setCardFacadeCd("6001000001");
		card.setCardPass("123456");
		card.setCinemaLinkId("L001");
		// The card info is fetched from the server with the card's number and password and kept
		// under the card number, beside the relation set below. With both in the shared global,
		// the ticket screen prices the order at the card rate, as the total of 68.00 shows.
		GlobalVariable.sharedGlobal(last).setMemberCardInfo("6001000001", MemberDataParser.getMemberCardInfo("L001",
				"6001000001", "123456", CommonMethod.introspectBean(org.obnotra.object.MemberCardInfo.class)));
		GlobalVariable.sharedGlobal(last).setCardRelation("6001000001", card);
		// The card screen's intent is copied and only its class is changed, so every booking extra
		// it carries is kept.
		SelectTicketActivity st = Robolectric.buildActivity(SelectTicketActivity.class,
				new Intent(toCards).setClass(last, SelectTicketActivity.class)).setup().get();
		OrderSuccessNewActivity done = pay(tickets(st));
		// adult 45 and student 35 at the gold card's 0.8, plus 2 x 2.00 fee, from 300.00
		assertEquals("68.00", order(done).get("priceTotal"));
		// 300.00 - 68.00 = 232.00 is left on the card after the order.
		assertEquals("232.00", server.store.find("card", "cardFacadeCd", "6001000001").get("balance"));
		assertTrue(done.findViewById(R.id.orderSuccess_memCardResultTable).isShown());
		assertTrue("the pickup code shows", done.findViewById(R.id.orderSuccess_ticketNumber).isShown());
	}

	@Test
	public void voucherOrder() throws Exception {
		last = orderMethod("3:4|3:5");
		Booking.chooseMethod(last, "劵购票");
		SelectTicketActivity st = Booking.next(last, SelectTicketActivity.class);
		AppTestSupport.waitUntil("ticket types", () -> st.getListAdapter() != null);
		// Submitting with no ticket type chosen moves on to the voucher screen for this pay
		// method.
		st.findViewById(R.id.title_lay_style3_submitBt).performClick();
		// the phone is on silent: no scan beep
		((AudioManager) st.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		SelectVoucherActivity vou = Booking.next(st, SelectVoucherActivity.class);
		ExpandableListAdapter codes = vou.getExpandableListAdapter();
		// One voucher code is entered per locked seat, VOU-000 and VOU-001, into the first group's
		// two child rows.
		for (int i = 0; i < 2; i++) {
			((EditText) codes.getChildView(0, i, false, null, vou.getExpandableListView()).findViewById(R.id.voucherNumber))
					.setText("VOU-00" + i);
		}
		vou.findViewById(R.id.title_lay_style3_submitBt).performClick();
		Rec order = order(pay(Booking.next(vou, OrderPayNewActivity.class)));
		assertEquals("VOU", order.get("payment"));
		// Each entered code is stored as a voucher record under the order's confirmationId.
		assertEquals(2, server.store.where("voucher", "confirmationId", order.get("confirmationId")).size());
	}

	@Test
	public void timerRunningOutReturnsToTheSeats() throws Exception {
		last = orderMethod("3:4");
		// Advancing the main looper by 14 minutes runs the pay timer past its limit without any
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已超过支付时限，请重新选座位", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled again so the work posted by the positive button runs before the
		// finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(last.isFinishing());
	}
}
