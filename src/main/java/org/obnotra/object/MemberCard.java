/*
 * Serializable member-card record carrying the card number and password, the call's result and
 * message, and the card's minimum top-up amount and per-transaction fee.
 */
package org.obnotra.object;

import java.io.Serializable;

public class MemberCard implements Serializable {
	
	private static final long serialVersionUID = -3826428093190033516L;
	
	private String cardFacadeCd;
	/**
	 * Not transient, so the password is included when the object is serialized.
	 */
	private String cardPass;
	//状态
	private String result;
	//消息
	private String message;
	//最低充值金额
	private String minInAmt;
	//每笔手续费
	private String transactFee;
	
	
	/**
	 * The card accessors are final and cannot be overridden by a subclass. The others can.
	 */
	public final String getCardFacadeCd() {
		return cardFacadeCd;
	}
	
	public final void setCardFacadeCd(String cardFacadeCd) {
		this.cardFacadeCd = cardFacadeCd;
	}
	
	public final String getCardPass() {
		return cardPass;
	}
	
	public final void setCardPass(String cardPass) {
		this.cardPass = cardPass;
	}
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

	public String getMinInAmt() {
		return minInAmt;
	}

	public void setMinInAmt(String minInAmt) {
		this.minInAmt = minInAmt;
	}
	
	public String getTransactFee() {
		return transactFee;
	}

	public void setTransactFee(String transactFee) {
		this.transactFee = transactFee;
	}

}
