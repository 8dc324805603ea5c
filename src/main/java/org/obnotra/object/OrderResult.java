/*
 * Carries the outcome of placing a ticket order: the server's result and message, the booking id,
 * the pickup number, the member card balance and points after the order, and the booked seats as
 * OrderSeat items.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 下单结果.
 */
public class OrderResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	private String bookingId;
	private String confirmationId; // 取票号
	/**
	 * Balance and both point values stay as the strings the server sent; parse them before any
	 * arithmetic.
	 */
	private String balance; // 会员卡余额
	private String cumulationMarking; // 累计积分
	private String tradeMarking; // 本次积分
	/**
	 * Set through setOrderSeats, which keeps the given list reference as it is.
	 */
	private List<OrderSeat> orderSeats;
	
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
	
	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}
	
	public String getConfirmationId() {
		return confirmationId;
	}
	
	public void setConfirmationId(String confirmationId) {
		this.confirmationId = confirmationId;
	}
	
	public String getBalance() {
		return balance;
	}
	
	public void setBalance(String balance) {
		this.balance = balance;
	}
	
	public String getCumulationMarking() {
		return cumulationMarking;
	}
	
	public void setCumulationMarking(String cumulationMarking) {
		this.cumulationMarking = cumulationMarking;
	}
	
	public String getTradeMarking() {
		return tradeMarking;
	}
	
	public void setTradeMarking(String tradeMarking) {
		this.tradeMarking = tradeMarking;
	}
	
	public void setOrderSeats(List<OrderSeat> orderSeats) {
		this.orderSeats = orderSeats;
	}
	
}
