/*
 * Carries the server's result and message together with the list of client releases returned by a
 * version query.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 客户端版本列表.
 */
public class PhoneVersions implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	/**
	 * Null until set; stored and returned by reference.
	 */
	private List<PhoneVersion> phoneVersions;
	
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
	
	public List<PhoneVersion> getPhoneVersions() {
		return phoneVersions;
	}
	
	public void setPhoneVersions(List<PhoneVersion> phoneVersions) {
		this.phoneVersions = phoneVersions;
	}
	
}
