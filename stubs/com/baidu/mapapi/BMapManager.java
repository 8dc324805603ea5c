// Stand-in for the Baidu Map SDK, which no registry serves: the map engine; here it only hands out the location manager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	/** Nothing to start here. */
	public boolean start() {
		return true;
	}

	public MKLocationManager getLocationManager() { return locationManager; }
}
