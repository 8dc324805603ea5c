/*
 * Describes one concession order: its number, pickup password, time, totals in normal and member
 * prices, status and the ordered Good items, along with the server's result and message.
 * GoodsUserOrders groups several of these under one cinema.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 卖品订单.
 */
public class GoodsHoldDetail implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	private String id; // 订货单号
	private String pass; // 取货密码
	private String datetime;
	private String user;
	private String workstation;
	/**
	 * Kept as text like the member-price total, so comparing or summing the two needs parsing
	 * first.
	 */
	private String total; // 总计
	private String totalDiscount; // 会员价总计
	private String status;
	/**
	 * Each Good here carries its own count and total strings; the list is stored and returned by
	 * reference.
	 */
	private List<Good> listGood;
	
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
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getPass() {
		return pass;
	}
	
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public String getDatetime() {
		return datetime;
	}
	
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}
	
	public String getTotal() {
		return total;
	}
	
	public void setTotal(String total) {
		this.total = total;
	}
	
	public String getTotalDiscount() {
		return totalDiscount;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public List<Good> getListGood() {
		return listGood;
	}
	
	public void setListGood(List<Good> listGood) {
		this.listGood = listGood;
	}
	
}
