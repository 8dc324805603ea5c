/*
 * Creates a ticket order and a goods hold by calling the web service directly, then checks that
 * the user's orders screen lists them and that each detail screen shows its code. setUp logs in as
 * demo first, so the orders screen lists that user's records. The values the screens must show are
 * pulled from the service's XML replies with regular expressions.
 */
package org.obnotra.user.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.obnotra.AppTestSupport.follow;
import static org.obnotra.AppTestSupport.waitUntil;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.generic.R;
import org.obnotra.user.UserAccountTest;
import org.obnotra.webservice.WebService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;
import stubserver.Store;

/** The user's ticket orders and goods holds, made through the server's own order methods. */
@RunWith(RobolectricTestRunner.class)
public class UserOrdersTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// Each test waits for the login to finish before opening the orders screen.
		waitUntil("login", UserAccountTest.login("demo", "123456")::isFinishing);
	}

	private UserOrdersActivity ordersScreen() {
		return Robolectric.buildActivity(UserOrdersActivity.class).setup().get();
	}

	@Test
	public void aTicketOrderIsListedAndItsDetailShowsThePickupCode() {
		// The H1 show at 14:00 on store day 1 supplies the showSeqNo and date that both calls
		// need.
		Store.Rec show = server.store.find("show", "cinemaLinkId", "L001", "hallId", "H1", "date", server.store.day(1), "time", "14:00");
		String seq = show.get("showSeqNo");
		// Seat 1:3 is locked under order number ORD1 first, and fixCashOrder then buys that lock
		// as one adult ticket at 45.00 with a 2.00 fee.
		WebService.phoneLockSeat("demo", "ORD1", 1, "C001", "L001", "H1", "S1", "F001", seq, show.get("date"), "14:00", "1:3");
		String answer = WebService.fixCashOrder("demo", "ORD1", 1, "C001", "L001", "H1", "F001", seq, show.get("date"), "14:00",
				"成人票", "45.00", "2.00", "13800000001").toString();
		Matcher m = Pattern.compile("<confirmationId>(\\w+)</confirmationId>").matcher(answer);
		// The reply is passed as the message, so the whole reply is printed if no confirmationId
		// is found.
		assertEquals(answer, true, m.find());

		final UserOrdersActivity orders = ordersScreen();
		// The list view appears only once the orders load, so the wait covers both its presence
		// and its count of one.
		waitUntil("list", () -> orders.findViewById(R.id.userFilmOrdersListView) != null
				&& ((ListView) orders.findViewById(R.id.userFilmOrdersListView)).getCount() == 1);
		ListView list = (ListView) orders.findViewById(R.id.userFilmOrdersListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final UserFilmOrderInfoActivity info = follow(orders, UserFilmOrderInfoActivity.class);
		// The submit button turning visible is taken as the sign that the detail has loaded.
		waitUntil("goods offered", () -> info.findViewById(R.id.title_lay_style3_submitBt).getVisibility() == View.VISIBLE);
		assertEquals(m.group(1), ((TextView) info.findViewById(R.id.orderInfoConfText)).getText().toString());
		assertEquals("星际远航", ((TextView) info.findViewById(R.id.orderInfoFilmText)).getText().toString());
		// A drawable on the bar-code view shows that a bar code was built for the order.
		assertNotNull(((ImageView) info.findViewById(R.id.barCodeForFilmOrder)).getDrawable());
	}

	@Test
	public void aGoodsHoldIsListedByCinemaWithItsDetail() {
		// The hold call needs a token, taken from the token element of getToken's reply.
		Matcher t = Pattern.compile("<token>(\\w+)</token>").matcher(WebService.getToken().toString());
		t.find();
		// Per-good fields are |-separated: G01 twice at 25.00 for 50.00, and G02 once at 12.00,
		// charged to card 6001000001.
		String answer = WebService.fixPosMemberCardHold("C001", "L001", "demo", "G01|G02", "2|1", "25.00|12.00", "0|0",
				"50.00|12.00", "6001000001", "123456", t.group(1)).toString();
		// The reply's id and pass attributes are the hold number and the pickup password.
		Matcher m = Pattern.compile("id=\"(\\w+)\" pass=\"(\\d+)\"").matcher(answer);
		assertEquals(answer, true, m.find());

		final UserOrdersActivity orders = ordersScreen();
		waitUntil("holds", () -> orders.findViewById(R.id.userPosOrdersExpandableListView) != null
				&& ((ExpandableListView) orders.findViewById(R.id.userPosOrdersExpandableListView)).getCount() == 2);
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.userPosOrdersExpandableListView);
		assertEquals("星河影城", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)
				.findViewById(R.id.goods_parent_itemOne)).getText().toString());
		// Position 1 is the hold under the cinema group, and clicking it opens the hold's detail.
		list.performItemClick(null, 1, 1);
		final UserPosOrderInfoActivity info = follow(orders, UserPosOrderInfoActivity.class);
		// The detail lists one line per good, two here.
		waitUntil("detail", () -> ((ListView) info.findViewById(R.id.cinemaGoodsOrderInfoListView)).getCount() == 2);
		assertEquals("取货密码：" + m.group(2), ((TextView) info.findViewById(R.id.cinemaGoodsOrderPassTextView)).getText().toString());
		assertEquals("(未取)", ((TextView) info.findViewById(R.id.cinemaGoodsOrderStatus)).getText().toString());
	}
}
