/*
 * Serializable pair of a date string and the list of HallSection entries for that date. The setter
 * stores the given list reference as is.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

public class Effective implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String date;
	private List<HallSection> listSection;
	
	public final List<HallSection> getListSection() {
		return listSection;
	}
	
	public final void setListSection(List<HallSection> listSection) {
		this.listSection = listSection;
	}
	
	public final String getDate() {
		return date;
	}
	
	public final void setDate(String date) {
		this.date = date;
	}
	
}
