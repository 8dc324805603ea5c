// Stand-in for the Baidu Map SDK, which no registry serves: marks the position Android's location service last knew.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private boolean myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	/** No compass is drawn here. */
	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}

	public boolean isMyLocationEnabled() { return myLocationEnabled; }

	/** The last known position, or null. */
	public GeoPoint getMyLocation() {
		Location l = myLocationEnabled ? MKLocationManager.lastKnownLocation(context) : null;
		return l == null ? null : new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = getMyLocation();
		if (me != null) {
			Point p = mapView.getProjection().toPixels(me, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff2a7ae2);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
