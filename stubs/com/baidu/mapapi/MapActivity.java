// Stand-in for the Baidu Map SDK, which no registry serves: the base of screens that show a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mapManager;

	public boolean initMapActivity(BMapManager mapManager) {
		this.mapManager = mapManager;
		return mapManager != null;
	}

	/** The map engine's location updates end with the screen. */
	@Override
	protected void onDestroy() {
		if (mapManager != null) {
			mapManager.getLocationManager().removeUpdates();
		}
		super.onDestroy();
	}

	protected abstract boolean isRouteDisplayed();
}
