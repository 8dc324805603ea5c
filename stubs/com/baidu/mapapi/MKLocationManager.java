// Stand-in for the Baidu Map SDK, which no registry serves: reports the positions Android's location service gives.
package com.baidu.mapapi;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class MKLocationManager {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final Context context;
	private final Map<LocationListener, android.location.LocationListener> forwarding = new HashMap<>();

	MKLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * Tells the listener, on the main thread, the last known position if Android has one, then each new
	 * position Android reports, until it is removed.
	 */
	public void requestLocationUpdates(final LocationListener listener) {
		final Location location = lastKnownLocation(context);
		if (location != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onLocationChanged(location);
				}
			});
		}
		android.location.LocationListener forward = listener::onLocationChanged;
		for (String provider : PROVIDERS) {
			try {
				manager(context).requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: no updates from it
			}
		}
		forwarding.put(listener, forward);
	}

	/** Stops the updates forwarded to this listener. */
	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = forwarding.remove(listener);
		if (forward != null) {
			manager(context).removeUpdates(forward);
		}
	}

	/** Providers are Android's own here; nothing to switch. */
	public boolean enableProvider(int provider) {
		return true;
	}

	static Location lastKnownLocation(Context context) {
		try {
			for (String provider : PROVIDERS) {
				Location location = manager(context).getLastKnownLocation(provider);
				if (location != null) return location;
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// no permission or no such provider: no position
		}
		return null;
	}

	private static LocationManager manager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
