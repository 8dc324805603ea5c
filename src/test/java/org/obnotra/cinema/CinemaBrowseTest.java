/*
 * Drives the cinema tab through Robolectric activities against the data that
 * AppTestSupport.server() provides. The city is saved to preferences before the first screen is
 * created. Each later screen is reached by clicking in the previous one and following the activity
 * that click started, and each asynchronous load is awaited with waitUntil before anything is
 * read. The two helpers stack, so the film and detail tests both start from the first cinema of
 * 深圳's list.
 */
package org.obnotra.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.persistence.SharedPreferencesService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

/** Cinema tab jobs: the cinemas of a city, a cinema's films by date, the cinema's detail. */
@RunWith(RobolectricTestRunner.class)
public class CinemaBrowseTest {

	/** The cinema tab of a user who chose 深圳, once its cinemas are listed. */
	private static CinemaOrderActivity cinemasOfShenzhen() {
		AppTestSupport.server();
		ActivityController<CinemaOrderActivity> c = Robolectric.buildActivity(CinemaOrderActivity.class);
		// The city is written through the activity before it is created, so setup() already reads
		// 深圳 when the screen builds its list.
		SharedPreferencesService.saveLocal(c.get(), "深圳");
		CinemaOrderActivity cinemas = c.setup().get();
		// The list adapter is set only once the cinema load finishes, so it is polled rather than
		// read right after setup().
		AppTestSupport.waitUntil("the cinemas", () -> cinemas.getListAdapter() != null);
		return cinemas;
	}

	/** The films of the first cinema, today's shown. */
	private static FilmChooseNewActivity filmsOfFirstCinema() {
		CinemaOrderActivity cinemas = cinemasOfShenzhen();
		ListView list = cinemas.getListView();
		// A real row view from the adapter is passed so the click goes through the list's
		// item-click listener for row 0, which is 星河影城.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The film screen is started only after the click's work completes, so the started intent
		// is polled before follow picks it up.
		AppTestSupport.waitUntil("the cinema", () -> shadowOf(cinemas).peekNextStartedActivity() != null);
		FilmChooseNewActivity films = AppTestSupport.follow(cinemas, FilmChooseNewActivity.class);
		Gallery gallery = (Gallery) films.findViewById(R.id.filmGallery);
		AppTestSupport.waitUntil("today's films", () -> gallery.getAdapter() != null);
		return films;
	}

	@Test
	public void theCinemasOfTheChosenCityAreListed() {
		CinemaOrderActivity cinemas = cinemasOfShenzhen();
		// The title is the chosen city followed by 影院.
		assertEquals("深圳影院", ((TextView) cinemas.findViewById(R.id.cinemaOrderTitleTv)).getText().toString());
		assertEquals(2, cinemas.getListAdapter().getCount());
		assertEquals("星河影城", ((Cinema) cinemas.getListAdapter().getItem(0)).getName());
		assertEquals("南山影城", ((Cinema) cinemas.getListAdapter().getItem(1)).getName());
	}

	@Test
	public void theFilmsOfACinemaShowByDate() {
		FilmChooseNewActivity films = filmsOfFirstCinema();
		Gallery gallery = (Gallery) films.findViewById(R.id.filmGallery);
		assertEquals(1, gallery.getAdapter().getCount());
		// The first adapter is kept because the tomorrow button puts a new adapter in place. The
		// wait compares by identity, so it passes once tomorrow's reload has replaced it, going
		// from 1 film to 2.
		android.widget.Adapter today = gallery.getAdapter();
		films.findViewById(R.id.tomButton).performClick();
		AppTestSupport.waitUntil("tomorrow's films", () -> gallery.getAdapter() != today);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals("城市之光", ((Film) gallery.getAdapter().getItem(1)).getName());
	}

	@Test
	public void theCinemasDetailShows() {
		FilmChooseNewActivity films = filmsOfFirstCinema();
		films.findViewById(R.id.cinemaInfoIV).performClick();
		CinemaDetailActivity detail = AppTestSupport.follow(films, CinemaDetailActivity.class);
		assertEquals("星河影城", ((TextView) detail.findViewById(R.id.cinemaDetailName)).getText().toString());
		assertEquals("深圳市福田区福华三路1号", ((TextView) detail.findViewById(R.id.cinemaAddressText)).getText().toString());
		assertEquals("0755-88880001", ((TextView) detail.findViewById(R.id.cinemaPhoneText)).getText().toString());
	}
}
