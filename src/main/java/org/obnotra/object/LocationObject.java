/*
 * Keeps a city name, an address and a latitude and longitude pair for a city or a user position.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 城市或用户位置 (bd09ll); lat/lon stay null when unknown.
 */
public class LocationObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String cityName;
	private String address;
	/**
	 * Boxed Double so an unknown coordinate is distinguishable from 0.0; unboxing a null value
	 * into a double throws NullPointerException.
	 */
	private Double locationLat;
	private Double locationLon;
	
	public String getCityName() {
		return cityName;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public Double getLocationLat() {
		return locationLat;
	}
	
	public void setLocationLat(Double locationLat) {
		this.locationLat = locationLat;
	}
	
	public Double getLocationLon() {
		return locationLon;
	}
	
	public void setLocationLon(Double locationLon) {
		this.locationLon = locationLon;
	}
	
}
