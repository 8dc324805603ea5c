/*
 * Pairs a hall section id with its seats; ShowSeats keeps one of these per section to list a
 * show's sold seats.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 影厅区域的座位.
 */
public class HallSection implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private List<Seat> listSeat;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public List<Seat> getListSeat() {
		return listSeat;
	}
	
	public void setListSeat(List<Seat> listSeat) {
		this.listSeat = listSeat;
	}
	
}
