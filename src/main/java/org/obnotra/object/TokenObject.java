/*
 * Holds a token string with its start and end dates, all kept as text.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 令牌.
 */
public class TokenObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String token;
	/**
	 * The dates are stored as given; nothing here checks for expiry.
	 */
	private String startDate;
	private String endDate;
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
}
