// Stand-in for the Baidu Map SDK, which no registry serves: the map engine; here it only hands out the location manager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;
	private boolean started;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean isStarted() { return started; }

	public MKLocationManager getLocationManager() { return locationManager; }
}
