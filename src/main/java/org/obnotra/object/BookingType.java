/*
 * Serializable holder pairing a payment method and a booking method with a flag for the payment
 * call's status.
 */
package org.obnotra.object;

import java.io.Serializable;

public class BookingType implements Serializable {
	
	private static final long serialVersionUID = -6305014921792709598L;
	private String paymentMethod; // 支付方式
	private String bookingMethod; // 订票方式
	/**
	 * A primitive boolean, so it reads false until setStatus is called.
	 */
	private boolean status; // 支付调用状态
	
	public String getPaymentMethod() {
		return paymentMethod;
	}
	
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	
	public String getBookingMethod() {
		return bookingMethod;
	}
	
	public void setBookingMethod(String bookingMethod) {
		this.bookingMethod = bookingMethod;
	}
	
	public boolean getStatus() {
		return status;
	}
	
	public void setStatus(boolean status) {
		this.status = status;
	}
}
