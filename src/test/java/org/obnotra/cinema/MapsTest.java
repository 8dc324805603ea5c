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
import org.obnotra.object.Cinemas;
import org.obnotra.object.LocationObject;
import org.obnotra.util.dataparser.CinemaDataParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	@Test
	public void mapOfAllCinemasMarksEachAtItsCoordinates() throws Exception {
		AppTestSupport.server();
		Cinemas cinemas = new Cinemas();
		cinemas.setCinemas(CinemaDataParser.qrySearchCinema("深圳"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaMapActivity.class).putExtra("cinemas", cinemas);
		CinemaMapActivity map = Robolectric.buildActivity(CinemaMapActivity.class, intent).setup().get();
		MapItemizedOverlay markers = null;
		for (Overlay o : ((MapView) map.findViewById(R.id.cinema_map_view)).getOverlays()) {
			if (o instanceof MapItemizedOverlay) markers = (MapItemizedOverlay) o;
		}
		List<Cinema> list = cinemas.getCinemas();
		assertEquals(2, markers.size());
		for (int i = 0; i < list.size(); i++) {
			assertEquals(list.get(i).getName(), markers.getItem(i).getTitle());
			assertEquals((int) (list.get(i).getLatitude() * 1E6), markers.getItem(i).getPoint().getLatitudeE6());
			assertEquals((int) (list.get(i).getLongitude() * 1E6), markers.getItem(i).getPoint().getLongitudeE6());
		}
	}

	@Test
	public void cinemaMapCentresOnTheCinemaAndTheRouteHasBothEnds() {
		LocationObject me = new LocationObject();
		me.setLocationLat(22.5);
		me.setLocationLon(114.0);
		SessionManager.setUserLocation(me);
		Cinema cinema = new Cinema();
		cinema.setName("星河影城");
		cinema.setLatitude(22.535);
		cinema.setLongitude(114.055);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class).putExtra("cinema", cinema);
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
		MapView view = (MapView) map.findViewById(R.id.map_view);
		assertEquals(22535000, view.getMapCenter().getLatitudeE6());
		assertEquals(114055000, view.getMapCenter().getLongitudeE6());
		map.findViewById(R.id.baiduMapTrafficRoutes).performClick();
		String route = shadowOf(map).getNextStartedActivity().getData().toString();
		assertTrue(route, route.contains("saddr=22.5,114.0") && route.contains("daddr=22.535,114.055"));
	}

	@Test
	public void locateSetsTheUserLocationAndTheDistancesFollowAndACityIsChosen() throws Exception {
		AppTestSupport.server();
		SessionManager.setUserLocation(null);
		Context app = RuntimeEnvironment.getApplication();
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(22.535);
		gps.setLongitude(114.055);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
		final SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		final ListView cities = select.getListView();
		AppTestSupport.waitUntil("cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);

		select.findViewById(R.id.SelectCity_position).performClick();
		AppTestSupport.waitUntil("location", () -> SessionManager.getUserLocation() != null);
		assertEquals("深圳", SessionManager.getUserLocation().getCityName());
		assertEquals(22.535, SessionManager.getUserLocation().getLocationLat(), 1e-9);
		assertEquals("深圳", ((EditText) select.findViewById(R.id.SelectCity_cityName)).getText().toString());
		// the cinema list measures from there: 0 km to the cinema at that point, about 10.8 km to the other
		CinemaOrderListAdapter adapter = new CinemaOrderListAdapter(select, CinemaDataParser.qrySearchCinema("深圳"));
		assertEquals("0.00km", distance(adapter, 0, cities));
		assertEquals("10.81km", distance(adapter, 1, cities));

		shadowOf(cities).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("广州", shadowOf(select).getResultIntent().getStringExtra("cityName"));
	}

	private static String distance(CinemaOrderListAdapter adapter, int row, ListView parent) {
		return ((TextView) adapter.getView(row, null, parent).findViewById(R.id.cinemaListItemTwo)).getText().toString();
	}
}
