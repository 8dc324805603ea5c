// Stand-in for the Baidu Map SDK, which no registry serves: turns map points into the MapView's pixels.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
