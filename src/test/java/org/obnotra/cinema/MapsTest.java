/*
 * Checks the two map screens and the flow of locating the user and choosing a city. Map positions
 * are compared in the integer micro-degree form of the map's points, so each expected coordinate
 * is multiplied by 1E6. Device positions come from Robolectric's shadow LocationManager. The main
 * looper is idled, or a waitUntil polled, so the app's listeners and loads finish before values
 * are read. The tests that depend on the user location in SessionManager set it or clear it first.
 */
package org.obnotra.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnotra.AppTestSupport;
import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.more.SelectCityActivity;
import org.obnotra.object.Cinema;
import org.obnotra.object.LocationObject;
import org.obnotra.persistence.SharedPreferencesService;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * Writes the city through a throwaway unstarted Activity, then builds the cinema list, which
	 * reads the saved city, and waits until its cinemas have loaded.
	 */
	private static CinemaOrderActivity cinemaListOf(String city) {
		SharedPreferencesService.saveLocal(Robolectric.buildActivity(Activity.class).get(), city);
		final CinemaOrderActivity list = Robolectric.buildActivity(CinemaOrderActivity.class).setup().get();
		AppTestSupport.waitUntil("cinemas", () -> list.getListCinema() != null);
		return list;
	}

	/**
	 * Inflates the given row fresh from the adapter and reads its second text line, which carries
	 * the distance, such as "0.00km".
	 */
	private static String distance(ListAdapter adapter, int row, ListView parent) {
		return ((TextView) adapter.getView(row, null, parent).findViewById(R.id.cinemaListItemTwo)).getText().toString();
	}

	@Test
	public void mapOfAllCinemasMarksEachAtItsCoordinates() {
		AppTestSupport.server();
		CinemaOrderActivity cinemas = cinemaListOf("深圳");
		cinemas.findViewById(R.id.cinemaMapBt).performClick();
		CinemaMapActivity map = AppTestSupport.follow(cinemas, CinemaMapActivity.class);
		// Scans all of the map's overlays and keeps the last MapItemizedOverlay, since the map can
		// also hold overlays of other types.
		MapItemizedOverlay markers = null;
		for (Overlay o : ((MapView) map.findViewById(R.id.cinema_map_view)).getOverlays()) {
			if (o instanceof MapItemizedOverlay) markers = (MapItemizedOverlay) o;
		}
		List<Cinema> list = cinemas.getListCinema();
		assertEquals(2, markers.size());
		// Marker i matches cinema i of the list. For example, a latitude of 22.535 becomes (int)
		// 22535000.
		for (int i = 0; i < list.size(); i++) {
			assertEquals(list.get(i).getName(), markers.getItem(i).getTitle());
			assertEquals((int) (list.get(i).getLatitude() * 1E6), markers.getItem(i).getPoint().getLatitudeE6());
			assertEquals((int) (list.get(i).getLongitude() * 1E6), markers.getItem(i).getPoint().getLongitudeE6());
		}

		// the my-location button re-centres the map on the next position the phone reports
		map.findViewById(R.id.cinemaMapUserLocation).performClick();
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(22.6);
		moved.setLongitude(114.1);
		// The simulated fix reaches the map's location listener only after the main looper runs
		// its queued callbacks.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
		shadowOf(Looper.getMainLooper()).idle();
		MapView view = (MapView) map.findViewById(R.id.cinema_map_view);
		// 22.6 and 114.1 in micro-degrees are 22600000 and 114100000.
		assertEquals(22600000, view.getMapCenter().getLatitudeE6());
		assertEquals(114100000, view.getMapCenter().getLongitudeE6());
	}

	@Test
	public void cinemaMapCentresOnTheCinemaAndTheRouteHasBothEnds() throws Exception {
		AppTestSupport.server();
		LocationObject me = new LocationObject();
		me.setLocationLat(22.5);
		me.setLocationLon(114.0);
		// This position becomes the route's start, saddr=22.5,114.0.
		SessionManager.setUserLocation(me);
		// The detail screen reads its cinema from CinemaDataManager, so C001 must be fetched and
		// stored before the screen is built.
		CinemaDataManager.cinemaObject = CinemaDataParser.qryCinemaDetail("L001", "C001");
		CinemaDetailActivity detail = Robolectric.buildActivity(CinemaDetailActivity.class).setup().get();
		detail.findViewById(R.id.baiduMapLink).performClick();
		BaiduMapActivity map = AppTestSupport.follow(detail, BaiduMapActivity.class);
		MapView view = (MapView) map.findViewById(R.id.map_view);
		// The cinema's coordinates 22.535 and 114.055 give the centre 22535000, 114055000, the
		// same point that appears as daddr in the route.
		assertEquals(22535000, view.getMapCenter().getLatitudeE6());
		assertEquals(114055000, view.getMapCenter().getLongitudeE6());
		map.findViewById(R.id.baiduMapTrafficRoutes).performClick();
		String route = shadowOf(map).getNextStartedActivity().getData().toString();
		assertTrue(route, route.contains("saddr=22.5,114.0") && route.contains("daddr=22.535,114.055"));
	}

	@Test
	public void locateSetsTheUserLocationAndTheCinemaDistancesFollowTheChosenCity() {
		AppTestSupport.server();
		// Cleared so that the wait below passes only once the locate button has stored a new
		// location.
		SessionManager.setUserLocation(null);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(22.535);
		gps.setLongitude(114.055);
		Context app = RuntimeEnvironment.getApplication();
		// The GPS fix lies exactly on the first Shenzhen cinema's coordinates, which is why that
		// cinema's distance comes out as 0.00km.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
		// The list starts on 广州, so the 深圳 cinemas and their distances can appear only after the
		// city result comes back.
		SharedPreferencesService.saveLocal(Robolectric.buildActivity(Activity.class).get(), "广州");
		ActivityController<CinemaOrderActivity> controller = Robolectric.buildActivity(CinemaOrderActivity.class).setup();
		final CinemaOrderActivity cinemas = controller.get();
		AppTestSupport.waitUntil("cinemas", () -> cinemas.getListCinema() != null);
		cinemas.findViewById(R.id.cinemaLocationButton).performClick();
		final SelectCityActivity select = AppTestSupport.follow(cinemas, SelectCityActivity.class);
		final ListView cities = select.getListView();
		AppTestSupport.waitUntil("cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);

		// Locating turns the simulated fix into the city 深圳, even though 广州 is saved, and fills in
		// the city name field.
		select.findViewById(R.id.SelectCity_position).performClick();
		AppTestSupport.waitUntil("location", () -> SessionManager.getUserLocation() != null);
		assertEquals("深圳", SessionManager.getUserLocation().getCityName());
		assertEquals(22.535, SessionManager.getUserLocation().getLocationLat(), 1e-9);
		assertEquals("深圳", ((EditText) select.findViewById(R.id.SelectCity_cityName)).getText().toString());
		shadowOf(cities).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("深圳", shadowOf(select).getResultIntent().getStringExtra("cityName"));

		// back on the cinema list, Shenzhen's cinemas come with their distances from the user
		controller.pause();
		// The controller is paused before the result is delivered and resumed after it, as in the
		// real lifecycle, where onActivityResult runs before onResume and the list reloads for the
		// new city.
		shadowOf(cinemas).receiveResult(shadowOf(cinemas).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(select).getResultIntent());
		controller.resume();
		AppTestSupport.waitUntil("Shenzhen cinemas", () -> "星河影城".equals(cinemas.getListCinema().get(0).getName()));
		ListView rows = cinemas.getListView();
		// Row 0 is 星河影城 at the user's own position, and row 1 lies 10.81km away.
		assertEquals("0.00km", distance(rows.getAdapter(), 0, rows));
		assertEquals("10.81km", distance(rows.getAdapter(), 1, rows));
	}
}
