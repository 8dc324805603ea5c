// Stand-in for the Baidu Location SDK, which no registry serves: how the client locates; only the scan span changes anything here.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int priority;
	String prodName;
	int scanSpan;

	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public void setPriority(int priority) { this.priority = priority; }
	public void setProdName(String prodName) { this.prodName = prodName; }
	/** Milliseconds between reports; below 1000 the client reports once. */
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
