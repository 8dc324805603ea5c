/*
 * Serializable reply to an order query: a result code, a message and the list of UserOrder
 * records. The setter keeps the list reference it is given without copying it, so any holder of
 * that list sees later changes to it.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 用户订单查询结果.
 */
public class UserOrders implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	private List<UserOrder> userOrderList;
	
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
	
	public List<UserOrder> getUserOrderList() {
		return userOrderList;
	}
	
	public void setUserOrderList(List<UserOrder> userOrderList) {
		this.userOrderList = userOrderList;
	}
	
}
