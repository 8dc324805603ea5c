/*
 * Serializable record of one order as the app shows it: pickup code, ticket count, cinema
 * identifiers and name, show date and time, film, and money figures. Every value is held as a
 * String. The accessors do no parsing or checking, so any field may be null, and numeric values
 * must be converted by whoever reads them.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 用户订单; amt, balanceBefore/After, marking and refundFlg belong to member-card orders.
 */
public class UserOrder implements Serializable {
	
	/**
	 * An explicit UID stops Java from computing one from the class structure, so adding accessors
	 * alone does not break reading earlier serialized forms.
	 */
	private static final long serialVersionUID = 1L;
	
	private String confirmationId; // 取票号
	/**
	 * A count kept as text; it is not checked to be a whole number here.
	 */
	private String ticketCount;
	private String cinemaId;
	private String cinemaLinkId;
	private String cinemaName;
	private String showDate;
	private String showTime;
	private String filmId;
	private String filmName;
	/**
	 * Money values (priceTotal, fee and the card fields below) are kept as the text received; no
	 * scale or currency is imposed.
	 */
	private String priceTotal;
	private String fee;
	/**
	 * The charged amount and the card balance before and after the order; only the getters below
	 * read these fields.
	 */
	private String amt;
	private String balanceBefore;
	private String balanceAfter;
	private String marking;
	private String refundFlg; // 退票标记 Y/N
	
	public String getConfirmationId() {
		return confirmationId;
	}
	
	public void setConfirmationId(String confirmationId) {
		this.confirmationId = confirmationId;
	}
	
	public String getTicketCount() {
		return ticketCount;
	}
	
	public void setTicketCount(String ticketCount) {
		this.ticketCount = ticketCount;
	}
	
	public String getCinemaId() {
		return cinemaId;
	}
	
	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}
	
	public String getCinemaLinkId() {
		return cinemaLinkId;
	}
	
	public void setCinemaLinkId(String cinemaLinkId) {
		this.cinemaLinkId = cinemaLinkId;
	}
	
	public String getCinemaName() {
		return cinemaName;
	}
	
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
	
	public String getShowDate() {
		return showDate;
	}
	
	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}
	
	public String getShowTime() {
		return showTime;
	}
	
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	
	public void setFilmId(String filmId) {
		this.filmId = filmId;
	}
	
	public String getFilmName() {
		return filmName;
	}
	
	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}
	
	public String getPriceTotal() {
		return priceTotal;
	}
	
	public void setPriceTotal(String priceTotal) {
		this.priceTotal = priceTotal;
	}
	
	public String getFee() {
		return fee;
	}
	
	public void setFee(String fee) {
		this.fee = fee;
	}
	
	public String getAmt() {
		return amt;
	}
	
	public String getBalanceBefore() {
		return balanceBefore;
	}
	
	public String getBalanceAfter() {
		return balanceAfter;
	}
	
	public String getMarking() {
		return marking;
	}
	
	public String getRefundFlg() {
		return refundFlg;
	}
	
}
