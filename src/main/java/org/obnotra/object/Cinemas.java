/*
 * Wraps a list of Cinema in one Serializable object so the whole list travels as a single extra.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 影院列表, carried whole in an Intent extra.
 */
public class Cinemas implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Cinema> cinemas;
	
	public List<Cinema> getCinemas() {
		return cinemas;
	}
	
	public void setCinemas(List<Cinema> cinemas) {
		this.cinemas = cinemas;
	}
	
}
