/*
 * Holds a hall's seat plan as a list of Effective entries.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 影厅座位图, one Effective per date.
 */
public class SeatPlan implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until set; returned by reference.
	 */
	private List<Effective> listEffective;
	
	public List<Effective> getListEffective() {
		return listEffective;
	}
	
	public void setListEffective(List<Effective> listEffective) {
		this.listEffective = listEffective;
	}
	
}
