// Stand-in for the Baidu Map SDK, which no registry serves: a plain view holding its centre, zoom and overlays, which it draws (no map tiles).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() { return controller; }
	public List<Overlay> getOverlays() { return overlays; }
	public GeoPoint getMapCenter() { return center; }
	/** No zoom controls are drawn here. */
	public void setBuiltInZoomControls(boolean on) { }

	/** Micro-degrees to pixels around the centre: a pixel is 2^(18 - zoom) metres, about 9 micro-degrees a metre. */
	public Projection getProjection() {
		final double pixelsPerE6 = 0.111 / Math.pow(2, 18 - zoom);
		return new Projection() {
			public android.graphics.Point toPixels(GeoPoint in, android.graphics.Point out) {
				if (out == null) out = new android.graphics.Point();
				out.x = getWidth() / 2 + (int) ((in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6);
				out.y = getHeight() / 2 - (int) ((in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6);
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffe8e4d8);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}
}
