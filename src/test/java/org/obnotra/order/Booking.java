package org.obnotra.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.obnotra.AppTestSupport;
import org.obnotra.SessionManager;
import org.obnotra.cinema.CinemaDataManager;
import org.obnotra.object.Cinema;
import org.obnotra.object.SeatLock;
import org.obnotra.object.Show;
import org.obnotra.object.Shows;
import org.obnotra.object.User;
import org.obnotra.seat.CinemaSeatViewNew;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.MyCountDownTimer;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.obnotra.webservice.WebService;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

/** Steps of the booking flow the job tests share: star-cinema 星河影城, film F001, tomorrow. */
public final class Booking {

	private Booking() {
	}

	/** Logged in as the login screen leaves it. */
	public static void login(String name, String authId) {
		User user = new User();
		user.setUserName(name);
		user.setAuthId(authId);
		SessionManager.userLogin(Robolectric.buildActivity(Activity.class).get(), user);
	}

	/** The cinema list's choice, kept where the booking screens read it. */
	public static Cinema cinema() throws Exception {
		return CinemaDataManager.cinemaObject = CinemaDataParser.qryCinemaDetail("L001", "C001");
	}

	/** Tomorrow's shows of F001 in the given hall, as ShowChooseActivity loads them. */
	public static List<Show> shows() throws Exception {
		return CinemaDataParser.qrySearchShow("C;FU;D", "L001;F001;" + CommonMethod.getDateFormat(1));
	}

	public static Show show(List<Show> shows, String hallId) {
		for (Show s : shows) {
			if (s.getHallId().equals(hallId)) {
				return s;
			}
		}
		throw new AssertionError("no show in " + hallId);
	}

	/** ShowChooseActivity's intent for the seat screen (first price section). */
	public static Intent seatIntent(List<Show> list, Show show) {
		Shows shows = new Shows();
		shows.setShows(list);
		return new Intent().putExtra("shows", shows).putExtra("showObject", show)
				.putExtra("selectSection", show.getPrice().getListSection().get(0))
				.putExtra("hallName", show.getHallName()).putExtra("showTime", CommonMethod.getShowDateTime(show));
	}

	/** Locks "row:col|…" as the seat view does, starts the pay timer and returns its intent for the order screen. */
	public static Intent lock(Show show, String seats) throws Exception {
		Cinema cinema = CinemaDataManager.cinemaObject;
		String orderNo = WebService.generateOrderNo();
		SeatLock lock = CinemaDataParser.phoneLockSeat(SessionManager.getLoginUser().getUserName(), orderNo,
				seats.split("\\|").length, cinema.getId(), cinema.getLinkId(), show.getHallId(),
				show.getPrice().getListSection().get(0).getSectionId(), show.getFilm().getId(), show.getShowSeqNo(),
				show.getDate(), show.getTime(), seats);
		assertEquals(lock.getMessage(), "0", lock.getResult());
		MyCountDownTimer.initMyCountDownTimer();
		return seatIntent(shows(), show).putExtra("orderNo", orderNo).putExtra("cinemaObject", cinema)
				.putExtra("lockSeats", lock).setClass(Robolectric.buildActivity(Activity.class).get(),
						OrderMethodNewActivity.class);
	}

	/** Taps the seat at map row/column (the map is not moved). */
	public static void tap(CinemaSeatViewNew view, int row, int col) {
		int w = (Integer) ReflectionHelpers.getField(view, "picWith") + (Integer) ReflectionHelpers.getField(view, "gapW");
		int h = (Integer) ReflectionHelpers.getField(view, "picHeight") + (Integer) ReflectionHelpers.getField(view, "gapH");
		float x = col * w + w / 2f, y = row * h + h / 2f;
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Picks the booking type on the order-method screen, e.g. "现金购票". */
	public static void chooseMethod(OrderMethodNewActivity om, String label) {
		if (label.endsWith("订票")) {
			om.findViewById(org.obnotra.generic.R.id.order_method_order_ticket).performClick();
		}
		ListView list = (ListView) om.findViewById(org.obnotra.generic.R.id.orderMethodListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			CharSequence text = ((android.widget.TextView) row.findViewById(org.obnotra.generic.R.id.orderMethodItemOne)).getText();
			if (label.contentEquals(text)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no booking type " + label);
	}

	/** Waits for the next screen the given one starts, then starts it with that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		AppTestSupport.waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return AppTestSupport.follow(from, type);
	}
}
