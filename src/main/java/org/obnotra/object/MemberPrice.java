/*
 * Carries the server's result and message together with the one Section that answers a price
 * query.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 票价查询结果.
 */
public class MemberPrice implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	/**
	 * Null until set; its listTicket holds the price of each ticket type.
	 */
	private Section section;
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public Section getSection() {
		return section;
	}
	
	public void setSection(Section section) {
		this.section = section;
	}
	
}
