/*
 * Describes one ticket type of a section: its name, price, favorable flag, maximum count and
 * market price flag, plus the number chosen and the voucher numbers entered. TicketList carries
 * the chosen types.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 票类. selectNum is the number chosen; voucherNumber holds one voucher number per ticket.
 */
public class Ticket implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String price;
	private String favorableFlg; // 优惠票
	private String maxTkts; // 最大票数
	private String marketPriceFlg;
	/**
	 * Boxed, so it is null until setSelectNum is called; unboxing it earlier throws
	 * NullPointerException.
	 */
	private Integer selectNum;
	private List<String> voucherNumber;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getFavorableFlg() {
		return favorableFlg;
	}
	
	public void setFavorableFlg(String favorableFlg) {
		this.favorableFlg = favorableFlg;
	}
	
	public String getMaxTkts() {
		return maxTkts;
	}
	
	public void setMaxTkts(String maxTkts) {
		this.maxTkts = maxTkts;
	}
	
	public String getMarketPriceFlg() {
		return marketPriceFlg;
	}
	
	public void setMarketPriceFlg(String marketPriceFlg) {
		this.marketPriceFlg = marketPriceFlg;
	}
	
	public Integer getSelectNum() {
		return selectNum;
	}
	
	public List<String> getVoucherNumber() {
		return voucherNumber;
	}
	
	public void setVoucherNumber(List<String> voucherNumber) {
		this.voucherNumber = voucherNumber;
	}
	
	/**
	 * Accepts any Number and keeps only its intValue, so 2.7 is stored as 2; a null argument
	 * throws NullPointerException.
	 */
	public void setSelectNum(Number selectNum) {
		this.selectNum = selectNum.intValue();
	}
	
}
