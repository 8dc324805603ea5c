// Stand-in for the Baidu Location SDK, which no registry serves: reports the position Android's location
// service last knew, or none, with the city and address from the geocoder its settings name (this
// machine, never the real site); the coordinates are Android's as they are.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class LocationClient {
	/** Where the reverse geocoder answers: the replacement server on this machine. */
	public static final String GEOCODER = "http://127.0.0.1:18080/baidu/geocoder";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) { this.option = option; }
	public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
	public boolean isStarted() { return started; }

	public void start() {
		started = true;
		locate();
	}

	public void stop() {
		started = false;
	}

	/** Looks the position up off the main thread and reports it on it; again after the scan span. */
	private void locate() {
		new Thread() {
			public void run() {
				final BDLocation location = find();
				handler.post(new Runnable() {
					public void run() {
						if (!started) return;
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(location);
						if (started && option.scanSpan >= 1000) {
							handler.postDelayed(new Runnable() {
								public void run() {
									if (started) locate();
								}
							}, option.scanSpan);
						}
					}
				});
			}
		}.start();
	}

	private BDLocation find() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location found = null;
		try {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				found = found != null ? found : manager.getLastKnownLocation(provider);
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// no permission or no such provider: no position
		}
		if (found == null) return new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324, null, null);
		try {
			URL url = new URL(GEOCODER + "?output=json&location=" + found.getLatitude() + "," + found.getLongitude());
			Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A");
			JSONObject answer = new JSONObject(in.next());
			in.close();
			if (answer.getInt("status") == 0) {
				JSONObject result = answer.getJSONObject("result");
				return new BDLocation(BDLocation.TypeNetWorkLocation, found.getLatitude(), found.getLongitude(),
						result.getJSONObject("addressComponent").getString("city"), result.getString("formatted_address"));
			}
		} catch (Exception e) {
			// no geocoder answer: the position alone
		}
		return new BDLocation(BDLocation.TypeGpsLocation, found.getLatitude(), found.getLongitude(), null, null);
	}
}
