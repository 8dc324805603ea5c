/*
 * Describes one member card entry: recharge details (amount, date, balance before and after,
 * points) or points details (method, date, points, refunded points), together with the cinema
 * name.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 会员卡充值或积分记录.
 */
public class Record implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String cinemaName;
	/**
	 * Amounts, balances and points are all strings; parse them before doing arithmetic on them.
	 */
	private String rechargeAmt;
	private String rechargeDate;
	private String balanceBefore;
	private String balanceAfter;
	private String rechargeMarking;
	private String method;
	private String markingDate;
	private String marking;
	private String refundMarking;
	
	public String getCinemaName() {
		return cinemaName;
	}
	
	public String getRechargeAmt() {
		return rechargeAmt;
	}
	
	public String getRechargeDate() {
		return rechargeDate;
	}
	
	public String getBalanceBefore() {
		return balanceBefore;
	}
	
	public String getBalanceAfter() {
		return balanceAfter;
	}
	
	public String getRechargeMarking() {
		return rechargeMarking;
	}
	
	public String getMethod() {
		return method;
	}
	
	public String getMarkingDate() {
		return markingDate;
	}
	
	public String getMarking() {
		return marking;
	}
	
	public String getRefundMarking() {
		return refundMarking;
	}
	
}
