/*
 * Loads the show list and the seat map of hall H1 after a login. The tests check that choosing a
 * show opens its seats, that seats locked by one user show as taken for a second user and are
 * refused by the server, and the limits on picking seats. seats resets the static
 * CinemaSeatViewNew.selectHallSection and waits for it to reload, seat looks seats up in it, and
 * all taps go through Booking.tap on the view.
 */
package org.obnotra.seat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.generic.R;
import org.obnotra.object.Seat;
import org.obnotra.object.SeatLock;
import org.obnotra.object.Show;
import org.obnotra.order.Booking;
import org.obnotra.order.OrderMethodNewActivity;
import org.obnotra.show.ShowChooseActivity;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.util.dataparser.FilmDataParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

/** Choosing a show and the seat map of 星河影城's hall 1 (rows 1-4 x 8 seats, 2:4 under repair). */
@RunWith(RobolectricTestRunner.class)
public class SeatTest {

	private List<Show> shows;

	@Before
	public void loggedIn() throws Exception {
		AppTestSupport.server();
		Booking.login("demo", "A0001");
		Booking.cinema();
		shows = Booking.shows();
	}

	private CinemaSeatViewNew seats(Show show) {
		// The field is reset so that the wait below sees this load's section, not the one left by
		// an earlier seats call.
		CinemaSeatViewNew.selectHallSection = null;
		CinemaSeatActivity activity = Robolectric.buildActivity(CinemaSeatActivity.class,
				Booking.seatIntent(shows, show)).setup().get();
		AppTestSupport.waitUntil("seat map", () -> CinemaSeatViewNew.selectHallSection != null);
		return (CinemaSeatViewNew) activity.findViewById(R.id.cinema_seat_view);
	}

	private static Seat seat(int row, int col) {
		// A linear search by row and column over the section loaded last. A missing seat fails the
		// test with its row:col.
		for (Seat s : CinemaSeatViewNew.selectHallSection.getListSeat()) {
			if (s.getRowNum() == row && s.getColumnNum() == col) {
				return s;
			}
		}
		throw new AssertionError(row + ":" + col);
	}

	@Test
	public void choosingAShowOpensItsSeats() throws Exception {
		Intent intent = new Intent().putExtra("filmUInfoObject", FilmDataParser.qryUniqueFilmDetail("F001"))
				.putExtra("selectedDate", CommonMethod.getDateFormat(1));
		ShowChooseActivity choose = Robolectric.buildActivity(ShowChooseActivity.class, intent).setup().get();
		AppTestSupport.waitUntil("shows", () -> choose.getExpandableListAdapter() != null);
		// The list shows one expandable group per show returned by Booking.shows.
		assertEquals(shows.size(), choose.getExpandableListAdapter().getGroupCount());
		// the IMAX hall has one price section: opening its row goes straight to the seats
		int imax = shows.indexOf(Booking.show(shows, "H2"));
		// Expanding the H2 group starts the seat screen at once, and the intent carries that
		// show's showSeqNo.
		choose.getExpandableListView().expandGroup(imax);
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(CinemaSeatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(shows.get(imax).getShowSeqNo(), ((Show) next.getSerializableExtra("showObject")).getShowSeqNo());
	}

	@Test
	public void lockedSeatsAreTakenForAnotherUser() throws Exception {
		Show show = Booking.show(shows, "H1");
		CinemaSeatViewNew view = seats(show);
		Booking.tap(view, 3, 4);
		Booking.tap(view, 3, 5);
		// The lock button starts the method screen with a SeatLock that holds both chosen seats.
		CinemaSeatActivity.seatActivity.findViewById(R.id.checkAndLockSeat).performClick();
		OrderMethodNewActivity next = Booking.next(CinemaSeatActivity.seatActivity, OrderMethodNewActivity.class);
		assertEquals(2, ((SeatLock) next.getIntent().getSerializableExtra("lockSeats")).getSeatList().size());

		// After switching to a second user and reloading the map, the first user's locks show as
		// sold, beside 2:4, which is sold as under repair.
		Booking.login("13800000002", "A0002");
		view = seats(show);
		assertTrue(seat(3, 4).getSoldMark() && seat(3, 5).getSoldMark() && seat(2, 4).getSoldMark());
		assertFalse(seat(3, 6).getSoldMark());
		// A tap on a sold seat leaves it unselected.
		Booking.tap(view, 3, 4);
		assertFalse(seat(3, 4).getSelectMark());
		SeatLock taken = CinemaDataParser.phoneLockSeat("13800000002", "B1", 1, "C001", "L001", "H1", "S1", "F001",
				show.getShowSeqNo(), show.getDate(), show.getTime(), "3:4");
		// The server refuses a second lock on 3:4 with result 3.
		assertEquals("3", taken.getResult());
	}

	@Test
	public void noSingleGapAndNoSeventhSeat() {
		CinemaSeatViewNew view = seats(Booking.show(shows, "H1"));
		Booking.tap(view, 1, 3);
		// Choosing 1:3 and 1:5 leaves 1:4 as a single gap, so locking is refused; tapping both
		// again clears them.
		Booking.tap(view, 1, 5);
		CinemaSeatActivity.seatActivity.findViewById(R.id.checkAndLockSeat).performClick();
		assertEquals("不能留有单个空位,请重新选择！", ShadowToast.getTextOfLatestToast());
		Booking.tap(view, 1, 3);
		Booking.tap(view, 1, 5);
		// Seats 3:1 to 3:6 are taken, and the seventh tap is refused with the six-seat toast.
		for (int col = 1; col <= 7; col++) {
			Booking.tap(view, 3, col);
		}
		assertEquals("选择的座位数不能超过6张!", ShadowToast.getTextOfLatestToast());
		assertFalse(seat(3, 7).getSelectMark());
		// with one seat left, a love seat's pair is refused as a whole
		Booking.tap(view, 3, 6);
		// Untapping 3:6 leaves five seats chosen. The love seat 4:3 comes paired with 4:4, which
		// would make seven, so neither seat is selected.
		Booking.tap(view, 4, 3);
		assertFalse(seat(4, 3).getSelectMark() || seat(4, 4).getSelectMark());
	}
}
