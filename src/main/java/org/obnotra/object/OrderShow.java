/*
 * Serializable summary of an order shown to the user: the cinema, film and language, the hall and
 * time, the seats, the ticket count, the card number, and the money broken into ticket amount, fee
 * and total. It also records whether POS payment is allowed. Every value is stored as given, and
 * nothing here computes or checks the total.
 */
package org.obnotra.object;

import java.io.Serializable;

public class OrderShow implements Serializable {
	
	/**
	 * Changing this value breaks deserialization of summaries serialized earlier.
	 */
	private static final long serialVersionUID = -5157793833010456277L;
	
	private String cinemaName; // 影院名称
	private String filmName; // 影片名称
	private String filmLanguage; // 影片语言
	private String showHall; // 放映影厅
	private String showTime; // 放映时间
	/**
	 * The chosen seats are one string, so any separator between seats is set by whoever fills it.
	 */
	private String buySeats; // 购票座位
	/**
	 * totalMoney, feeMoney and ticketMoney are independent strings. Nothing here checks that the
	 * ticket amount plus the fee equals the total.
	 */
	private String totalMoney; // 总金额
	private String buyTickets; // 购票张数
	private String cardNum; // 卡号
	private String feeMoney; // 手续费
	private String ticketMoney; // 票金额
	/**
	 * The accessors isPOS() and setPOS() follow the JavaBean boolean pattern. The field defaults
	 * to false, meaning POS payment is not supported until it is set.
	 */
	private boolean isPOS; // 是否支持POS机支付(true:支持POS机)
	
	public boolean isPOS() {
		return isPOS;
	}
	
	public void setPOS(boolean isPOS) {
		this.isPOS = isPOS;
	}
	
	public String getCinemaName() {
		return cinemaName;
	}
	
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
	
	public String getFilmName() {
		return filmName;
	}
	
	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}
	
	public String getFilmLanguage() {
		return filmLanguage;
	}
	
	public void setFilmLanguage(String filmLanguage) {
		this.filmLanguage = filmLanguage;
	}
	
	public String getShowHall() {
		return showHall;
	}
	
	public void setShowHall(String showHall) {
		this.showHall = showHall;
	}
	
	public String getShowTime() {
		return showTime;
	}
	
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	
	public String getBuySeats() {
		return buySeats;
	}
	
	public void setBuySeats(String buySeats) {
		this.buySeats = buySeats;
	}
	
	public String getTotalMoney() {
		return totalMoney;
	}
	
	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
	
	public String getBuyTickets() {
		return buyTickets;
	}
	
	public void setBuyTickets(String buyTickets) {
		this.buyTickets = buyTickets;
	}
	
	public String getCardNum() {
		return cardNum;
	}
	
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	
	public String getFeeMoney() {
		return feeMoney;
	}
	
	public void setFeeMoney(String feeMoney) {
		this.feeMoney = feeMoney;
	}
	
	public String getTicketMoney() {
		return ticketMoney;
	}
	
	public void setTicketMoney(String ticketMoney) {
		this.ticketMoney = ticketMoney;
	}
	
}
