/*
 * Wraps the IMAX marker string of a film in a Serializable holder.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 影片IMAX标记, "0" when not IMAX.
 */
public class Imax implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
