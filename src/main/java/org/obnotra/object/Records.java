/*
 * Carries the server's result and message together with the list of member card records returned
 * for a query.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 会员卡记录查询结果.
 */
public class Records implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	/**
	 * Null until set; the getter returns the stored list itself.
	 */
	private List<Record> listRecord;
	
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
	
	public List<Record> getListRecord() {
		return listRecord;
	}
	
	public void setListRecord(List<Record> listRecord) {
		this.listRecord = listRecord;
	}
	
}
