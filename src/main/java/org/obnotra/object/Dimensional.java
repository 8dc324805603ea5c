/*
 * Serializable holder for one format name, used as an element of Film's list of formats shown.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 影片制式 (2D/3D ...).
 */
public class Dimensional implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
