/*
 * Carries the result of a seat lock: the server's result and message, and the locked seats as Seat
 * items.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 锁座结果; result "0" = locked.
 */
public class SeatLock implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	/**
	 * Null until set; stored and returned by reference.
	 */
	private List<Seat> seatList; // 锁定的座位
	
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
	
	public List<Seat> getSeatList() {
		return seatList;
	}
	
	public void setSeatList(List<Seat> seatList) {
		this.seatList = seatList;
	}
	
}
