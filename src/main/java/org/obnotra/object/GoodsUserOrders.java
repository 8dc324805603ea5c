/*
 * Groups the concession orders of one cinema, identified by cinemaId, cinemaLinkId and cinemaName,
 * with each order held as a GoodsHoldDetail.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 一个影院的卖品订单.
 */
public class GoodsUserOrders implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String cinemaId;
	private String cinemaLinkId;
	private String cinemaName;
	/**
	 * Null until set; the getter and setter share one list reference without copying.
	 */
	private List<GoodsHoldDetail> listHoldDetail;
	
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
	
	public String getCinemaName() {
		return cinemaName;
	}
	
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
	
	public List<GoodsHoldDetail> getListHoldDetail() {
		return listHoldDetail;
	}
	
	public void setListHoldDetail(List<GoodsHoldDetail> listHoldDetail) {
		this.listHoldDetail = listHoldDetail;
	}
	
}
