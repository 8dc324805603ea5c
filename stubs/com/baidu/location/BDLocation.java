// Stand-in for the Baidu Location SDK, which no registry serves: one position report.
package com.baidu.location;

public class BDLocation {
	/** A position with its address (the type the app accepts). */
	public static final int TypeNetWorkLocation = 161;
	/** A position without address. */
	public static final int TypeGpsLocation = 61;
	/** No position could be found. */
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() { return locType; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getCity() { return city; }
	public String getAddrStr() { return addrStr; }
}
