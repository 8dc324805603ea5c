// Stand-in for the Baidu Map SDK, which no registry serves: moves and zooms its MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(3, Math.min(18, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}
}
