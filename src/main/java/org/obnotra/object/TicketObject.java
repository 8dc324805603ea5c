/*
 * Keeps a pickup number together with the show time, the film name and the cinema id, link id and
 * name, so that a saved ticket can be shown and tied to its cinema.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 本地保存的取票号.
 */
public class TicketObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String confirmationId;
	private String showTime;
	private String filmName;
	private String cinemaId;
	/**
	 * Its accessors are getCinemaLinkid and setCinemaLinkid; any mapping by property name has to
	 * use that exact spelling.
	 */
	private String cinemaLinkid;
	private String cinemaName;
	
	public String getConfirmationId() {
		return confirmationId;
	}
	
	public void setConfirmationId(String confirmationId) {
		this.confirmationId = confirmationId;
	}
	
	public String getShowTime() {
		return showTime;
	}
	
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	
	public String getFilmName() {
		return filmName;
	}
	
	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}
	
	public String getCinemaId() {
		return cinemaId;
	}
	
	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}
	
	public String getCinemaLinkid() {
		return cinemaLinkid;
	}
	
	public void setCinemaLinkid(String cinemaLinkid) {
		this.cinemaLinkid = cinemaLinkid;
	}
	
	public String getCinemaName() {
		return cinemaName;
	}
	
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
	
}
