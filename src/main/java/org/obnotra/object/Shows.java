package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 场次列表, carried whole in an Intent extra.
 */
public class Shows implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Show> shows;
	
	public List<Show> getShows() {
		return shows;
	}
	
	public void setShows(List<Show> shows) {
		this.shows = shows;
	}
	
}
