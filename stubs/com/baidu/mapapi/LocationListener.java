// Stand-in for the Baidu Map SDK, which no registry serves: told the positions MKLocationManager reports.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
