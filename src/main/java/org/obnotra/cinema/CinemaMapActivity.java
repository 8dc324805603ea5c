/*
 * Shows a Baidu map with a marker for each cinema from the "cinemas" intent extra that has both
 * coordinates, plus an overlay for the device's own location. onCreateEx reads the extra, starts
 * the map manager and location updates, binds views, centers on a fixed point and then adds the
 * overlays. initView has to run before the last two steps because they use mapView, mapController
 * and cinemaMarker. The first location fix recenters the map once, and the locate button re-arms
 * that; onDestroy switches updates and the location overlay off.
 */
package org.obnotra.cinema;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;

import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.Cinema;
import org.obnotra.object.Cinemas;
import org.obnotra.util.BaiduMapHelper;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.extend.MapActivityEx;

public class CinemaMapActivity extends MapActivityEx implements
		View.OnClickListener, LocationListener {
	// 定位相关
	private MKLocationManager mLocationManager = null;
	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;
	private MapController mapController;

	private Button cinemaMapBackBt;
	private TextView cinemaMapTitleTv;
	private TextView cinemaMapLocationAddress;
	private ImageButton cinemaMapUserLocation;

	/**
	 * Stays null when the extra is missing, which makes initCinemaPositionOverlays return without
	 * adding anything.
	 */
	private List<Cinema> cinemaList;
	private Drawable cinemaMarker;
	/**
	 * True means the next location fix should recenter the map. It starts true so the first fix
	 * does, and it is cleared after each recenter.
	 */
	private boolean locationMark = true;

	@Override
	public void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);
		this.setContentView(R.layout.cinema_map);
		getParameters();
		initBaiduMap();
		initView();
		initUserPosition();
		initCinemaPositionOverlays();
	}

	private void initView() {
		mapView = (MapView) findViewById(R.id.cinema_map_view);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(15);

		// 获取marker资源
		cinemaMarker = getResources().getDrawable(R.drawable.position_cinema);

		cinemaMapTitleTv = (TextView) findViewById(R.id.cinemaMapTitle);
		cinemaMapTitleTv.setText("影院定位");

		cinemaMapBackBt = (Button) findViewById(R.id.cinemaMapBackBt);
		cinemaMapBackBt.setOnClickListener(this);

		cinemaMapLocationAddress = (TextView) findViewById(R.id.cinemaMapLocationAddress);
		if (SessionManager.getUserLocation() != null
				&& SessionManager.getUserLocation().getAddress() != null) {
			cinemaMapLocationAddress.setText(SessionManager.getUserLocation()
					.getAddress());
		}

		cinemaMapUserLocation = (ImageButton) findViewById(R.id.cinemaMapUserLocation);
		cinemaMapUserLocation.setOnClickListener(this);
	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		BaiduMapHelper bmh = new BaiduMapHelper(this);
		if (bmh != null) {
			bmh.start();
			super.initMapActivity(bmh.getBMap());
		}

		mLocationManager = bmh.getBMap().getLocationManager();
		// This activity receives fixes through onLocationChanged until onDestroy removes it.
		mLocationManager.requestLocationUpdates(this);
		mLocationManager.enableProvider(0);
	}

	private void getParameters() {
		Cinemas cinemas = (Cinemas) getIntent().getSerializableExtra("cinemas");
		if (cinemas != null && cinemas.getCinemas() != null) {
			cinemaList = cinemas.getCinemas();
		} else {
			CommonMethod
					.showToast(getApplicationContext(), "数据异常，请返回重试！", "long");
		}
	}

	private void initUserPosition() {
		// Fixed starting center in the integer form GeoPoint takes; it only holds until the first
		// location fix moves the map.
		GeoPoint point = new GeoPoint(39971036, 116314659);
		mapController.setCenter(point);
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		mapView.getOverlays().add(myLocationOverlay);
	}

	/**
	 * 查询时，显示标记的overlay
	 */
	private void initCinemaPositionOverlays() {
		if (cinemaList == null || cinemaList.isEmpty()) {
			return;
		}

		// The marker drawable is given its natural size as bounds before the overlay shares it
		// across all items.
		cinemaMarker.setBounds(0, 0, cinemaMarker.getIntrinsicWidth(),
				cinemaMarker.getIntrinsicHeight());
		MapItemizedOverlay overlay = new MapItemizedOverlay(cinemaMarker, this);

		for (int i = 0; i < cinemaList.size(); i++) {
			Cinema cinema = cinemaList.get(i);
			// Cinemas missing either coordinate are skipped. Coordinates are scaled by 1E6 and
			// truncated to int, e.g. latitude 30.5 becomes 30500000.
			if (cinema.getLatitude() != null && cinema.getLongitude() != null) {
				GeoPoint point = new GeoPoint(
						(int) (cinema.getLatitude() * 1E6),
						(int) (cinema.getLongitude() * 1E6));
				OverlayItem overlayItem = new OverlayItem(point,
						cinema.getName(), cinema.getAddress());
				overlay.addOverlay(overlayItem);
			}

		}
		// The overlay is added only when at least one cinema had coordinates.
		if (overlay.size() > 0) {
			List<Overlay> mapOverlays = mapView.getOverlays();
			mapOverlays.add(overlay);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cinemaMapBackBt) {
			finish();
		} else if (v == cinemaMapUserLocation) {
			// Only re-arms recentering; the map moves when the next location fix arrives.
			locationMark = true;
		}

	}

	@Override
	protected void onDestroy() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return myLocationOverlay.isMyLocationEnabled();
	}

	/**
	 * 定位监听
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored, and fixes arriving while locationMark is false change nothing
		// here.
		if (location != null && locationMark) {
			GeoPoint pt = new GeoPoint(
					(int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			mapController.setCenter(pt);
			locationMark = false;
		}
	}
}
