// Stand-in for the Baidu Map SDK, which no registry serves: something drawn over the map.
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
