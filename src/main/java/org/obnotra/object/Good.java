/*
 * Holds one concession item as text fields together with the quantity chosen for it. Price, count,
 * total and the two price variants are all strings, so any arithmetic must parse them first.
 * Instances are Serializable and travel whole inside the goods and order lists of this package.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 卖品. selectNum is the chosen quantity.
 */
public class Good implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private String price; // 单价
	private String count; // 数量
	private String total; // 合计
	private String sellPrice; // 售价
	private String discountPrice; // 会员价
	private String compound; // 组合
	private String stock; // 库存
	/**
	 * Boxed so that it reads as null until setSelectNum is first called; unboxing getSelectNum
	 * before then throws NullPointerException.
	 */
	private Integer selectNum;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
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
	
	public String getCount() {
		return count;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	
	public String getTotal() {
		return total;
	}
	
	public void setTotal(String total) {
		this.total = total;
	}
	
	public String getSellPrice() {
		return sellPrice;
	}
	
	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}
	
	public String getDiscountPrice() {
		return discountPrice;
	}
	
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	
	public void setCompound(String compound) {
		this.compound = compound;
	}
	
	public void setStock(String stock) {
		this.stock = stock;
	}
	
	public Integer getSelectNum() {
		return selectNum;
	}
	
	/**
	 * Takes a primitive int that is boxed on assignment, so this setter can never store null.
	 */
	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}
	
}
