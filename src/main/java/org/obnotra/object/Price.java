/*
 * Holds a show's sections, each a Section with its own standard price and ticket types.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 场次各区域价格.
 */
public class Price implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Section> listSection;
	
	public List<Section> getListSection() {
		return listSection;
	}
	
	public void setListSection(List<Section> listSection) {
		this.listSection = listSection;
	}
	
}
