/*
 * Wraps one screening date string of a film in a Serializable holder.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 影片放映日期 (yyyy-MM-dd).
 */
public class ShowDate implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
