/*
 * Lists a show's sold seats as one HallSection per hall section, each with its own Seat list.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 场次已售座位, grouped by section.
 */
public class ShowSeats implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until set; returned by reference.
	 */
	private List<HallSection> listSectionSoldSeat;
	
	public List<HallSection> getListSectionSoldSeat() {
		return listSectionSoldSeat;
	}
	
	public void setListSectionSoldSeat(List<HallSection> listSectionSoldSeat) {
		this.listSectionSoldSeat = listSectionSoldSeat;
	}
	
}
