// Stand-in for the Baidu Map SDK, which no registry serves: reports the position Android's location service last knew, or none.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class MKLocationManager {
	private final Context context;

	MKLocationManager(Context context) {
		this.context = context;
	}

	/** Tells the listener, on the main thread, the last known position if Android has one. */
	public void requestLocationUpdates(final LocationListener listener) {
		final Location location = lastKnownLocation(context);
		if (location != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onLocationChanged(location);
				}
			});
		}
	}

	/** Providers are Android's own here; nothing to switch. */
	public boolean enableProvider(int provider) {
		return true;
	}

	static Location lastKnownLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) return location;
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// no permission or no such provider: no position
		}
		return null;
	}
}
