/*
 * Wraps one cinema's concession list, identified by cinemaId and cinemaLinkId, together with the
 * server's result and message; each item is a Good in listGoods.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 影院卖品.
 */
public class Goods implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	private String cinemaId;
	private String cinemaLinkId;
	/**
	 * Null until setListGoods runs; the getter returns the stored reference, so changes made
	 * through it show up here.
	 */
	private List<Good> listGoods;
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getCinemaId() {
		return cinemaId;
	}
	
	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}
	
	public String getCinemaLinkId() {
		return cinemaLinkId;
	}
	
	public void setCinemaLinkId(String cinemaLinkId) {
		this.cinemaLinkId = cinemaLinkId;
	}
	
	public List<Good> getListGoods() {
		return listGoods;
	}
	
	public void setListGoods(List<Good> listGoods) {
		this.listGoods = listGoods;
	}
	
}
