/*
 * Pairs a picture size type with the address of that picture.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 影片海报链接; type names the picture size, e.g. mobile_FP_240x320.
 */
public class PictureLink implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String type;
	/**
	 * Stored as given; no URL checking happens here.
	 */
	private String pictureAddress;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getPictureAddress() {
		return pictureAddress;
	}
	
	public void setPictureAddress(String pictureAddress) {
		this.pictureAddress = pictureAddress;
	}
	
}
