/*
 * Describes one hall section: its id and name, its standard price, the maximum number of
 * discounted tickets, and the ticket types sold in it. Price lists these per show, and MemberPrice
 * carries one for a price query.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 影厅区域 with its standard price and ticket types.
 */
public class Section implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String sectionId; // 区域号
	private String sectionName; // 区域名称
	private String standard; // 标准价
	/**
	 * Kept as a string, so a numeric limit check needs Integer.parseInt first.
	 */
	private String maxDisTkts; // 最大优惠票数
	private List<Ticket> listTicket; // 票类
	
	public String getSectionId() {
		return sectionId;
	}
	
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	
	public String getSectionName() {
		return sectionName;
	}
	
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
	public String getStandard() {
		return standard;
	}
	
	public void setStandard(String standard) {
		this.standard = standard;
	}
	
	public String getMaxDisTkts() {
		return maxDisTkts;
	}
	
	public void setMaxDisTkts(String maxDisTkts) {
		this.maxDisTkts = maxDisTkts;
	}
	
	public List<Ticket> getListTicket() {
		return listTicket;
	}
	
	public void setListTicket(List<Ticket> listTicket) {
		this.listTicket = listTicket;
	}
	
}
