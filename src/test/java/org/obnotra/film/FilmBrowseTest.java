/*
 * Drives the film tab from the city's film gallery through a film's detail, then that film's shows
 * across the city's cinemas, and on to a show's seat choice. The gallery helper returns the
 * gallery and passes its activity back through a one-element array. detailOfFirstFilm uses that
 * activity to follow the screen the gallery click starts. tile searches a cinema row's view tree
 * for a show tile by its tagged Show, so the test can click a show and later find that same show
 * expanded in the show list.
 */
package org.obnotra.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.object.Show;
import org.obnotra.order.Booking;
import org.obnotra.object.User;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.show.ShowChooseActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;

/** Film tab jobs: the films of a city, a film's detail, its shows across the city's cinemas. */
@RunWith(RobolectricTestRunner.class)
public class FilmBrowseTest {

	/** The film tab of a user who chose 深圳, once its films are shown. */
	private static Gallery filmsOfShenzhen(FilmOrderActivity[] screen) {
		AppTestSupport.server();
		ActivityController<FilmOrderActivity> c = Robolectric.buildActivity(FilmOrderActivity.class);
		// Saved on the unstarted activity so that setup() loads 深圳's films.
		SharedPreferencesService.saveLocal(c.get(), "深圳");
		// screen is an out parameter: slot 0 receives the created activity, because the method
		// itself returns the gallery.
		screen[0] = c.setup().get();
		Gallery gallery = (Gallery) screen[0].findViewById(R.id.filmImageGalley);
		AppTestSupport.waitUntil("the films", () -> gallery.getAdapter() != null);
		return gallery;
	}

	private static FilmDetailActivity detailOfFirstFilm() {
		FilmOrderActivity[] screen = new FilmOrderActivity[1];
		Gallery gallery = filmsOfShenzhen(screen);
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		// The detail screen opens only after the click's work completes, so the started intent is
		// polled before follow.
		AppTestSupport.waitUntil("the detail", () -> shadowOf(screen[0]).peekNextStartedActivity() != null);
		return AppTestSupport.follow(screen[0], FilmDetailActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theFilmsOfTheChosenCityShow() {
		FilmOrderActivity[] screen = new FilmOrderActivity[1];
		Gallery gallery = filmsOfShenzhen(screen);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals("星际远航", ((Film) gallery.getAdapter().getItem(0)).getName());
		// The counter shows the gallery's film count, 3.
		assertEquals("3", text(screen[0], R.id.filmCurrentSizeTv));

		// the tab's menu: 注销 logs the user out, 退出 twice closes the app
		User user = new User();
		user.setUserName("demo");
		// A logged-in user is needed so that 注销 has an effect the login status check can see.
		SessionManager.userLogin(screen[0], user);
		shadowOf(screen[0]).clickMenuItem(CommonMethod.MENU_LOGOUT);
		assertFalse(SessionManager.getLoginStatus());
		shadowOf(screen[0]).clickMenuItem(CommonMethod.MENU_LOGOUT_EXIT);
		assertFalse(screen[0].isFinishing());
		shadowOf(screen[0]).clickMenuItem(CommonMethod.MENU_LOGOUT_EXIT);
		assertTrue(screen[0].isFinishing());
		// The second exit press finishes the activity and sends EXIT_PROGRAM_ACTION, the first
		// broadcast recorded in this test.
		assertEquals(Config.Action.EXIT_PROGRAM_ACTION,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void aFilmsDetailShows() {
		FilmDetailActivity detail = detailOfFirstFilm();
		assertEquals("星际远航", text(detail, R.id.filmDetailFilmName));
		assertEquals("剧情简介:一艘飞船的远航。", text(detail, R.id.filmDetailIntrodTv));
		// The first film is marked IMAX, so its badge is visible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.filmDetailImax).getVisibility());
	}

	@Test
	public void theShowsOfAFilmAcrossTheCitysCinemasShow() {
		FilmDetailActivity detail = detailOfFirstFilm();
		detail.findViewById(R.id.title_lay_style3_submitBt).performClick();
		ShowDetailActivity shows = AppTestSupport.follow(detail, ShowDetailActivity.class);
		AppTestSupport.waitUntil("the cinemas", () -> shows.getListAdapter() != null);
		assertEquals(2, shows.getListAdapter().getCount());
		Cinema first = (Cinema) shows.getListAdapter().getItem(0);
		assertEquals("星河影城", first.getName());
		// 星河影城 lists 5 shows of this film for today.
		assertEquals(5, first.getListShow().size());
		assertEquals("南山影城", ((Cinema) shows.getListAdapter().getItem(1)).getName());

		// tomorrow's 14:00 show in hall 1 has two price sections: its tile opens the show list on that day
		shows.findViewById(R.id.cinemaSelectShowDayButton).performClick();
		// Dialog item 1 picks tomorrow. The list then reloads, so the wait checks that the first
		// show of the first cinema now carries tomorrow's date from getDateFormat(1).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTestSupport.waitUntil("tomorrow's shows", () -> ((Cinema) shows.getListAdapter().getItem(0)).getListShow()
				.get(0).getDate().equals(CommonMethod.getDateFormat(1)));
		View tile = tile(shows.getListAdapter().getView(0, null, shows.getListView()), "H1", "14:00");
		// The tile's Show is read before the click so it can be compared with the show the next
		// screen expands.
		Show chosen = (Show) tile.getTag();
		tile.performClick();
		AppTestSupport.waitUntil("the show list", () -> shadowOf(shows).peekNextStartedActivity() != null);
		ShowChooseActivity choose = AppTestSupport.follow(shows, ShowChooseActivity.class);
		AppTestSupport.waitUntil("its shows", () -> choose.getExpandableListAdapter() != null);
		ExpandableListView list = choose.getExpandableListView();
		// Finds the last expanded group by walking down from the end. For example, with four
		// groups and group 2 expanded, 3 is skipped and 2 is kept. When no group is expanded, the
		// loop stops at 0.
		int group = list.getExpandableListAdapter().getGroupCount() - 1;
		while (group > 0 && !list.isGroupExpanded(group)) {
			group--;
		}
		Show expanded = (Show) list.getExpandableListAdapter().getGroup(group);
		assertEquals(chosen.getShowSeqNo(), expanded.getShowSeqNo());
		assertEquals(CommonMethod.getDateFormat(1), expanded.getDate());
		// Logs in with an auth id so the child click goes on to the seat screen, carrying
		// "showObject".
		Booking.login("demo", "A0001");
		// Child 1 is the second price section of the expanded show.
		choose.onChildClick(list, null, group, 1, 1);
		Show seatsOf = (Show) shadowOf(choose).getNextStartedActivity().getSerializableExtra("showObject");
		assertEquals(chosen.getShowSeqNo(), seatsOf.getShowSeqNo());
	}

	/** The show time tile of the given hall and time in a cinema row. */
	private static View tile(View view, String hallId, String time) {
		// Searches depth-first: the view itself is tested first, then each child in order. It
		// returns the first match, or null when the subtree holds none.
		if (view.getTag() instanceof Show && ((Show) view.getTag()).getHallId().equals(hallId)
				&& ((Show) view.getTag()).getTime().equals(time)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tile(((ViewGroup) view).getChildAt(i), hallId, time);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
