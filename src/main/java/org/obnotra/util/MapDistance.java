/*
 * Great-circle distance between two latitude/longitude points in degrees, by the haversine formula
 * on a sphere of the equatorial radius.
 */
package org.obnotra.util;

/**
 * 根据两点经纬度计算距离
 */
public final class MapDistance {
	/** 地球半径(米) */
	private static final double EARTH_RADIUS = 6378137.0;

	private MapDistance() {
	}

	/**
	 * 两点间的大圆距离
	 * @return 距离(米)
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Example: one degree of latitude apart gives s of about 0.017453 rad, so about 111,319 m.
		return s * EARTH_RADIUS;
	}
}
