/*
 * Holds a single concession category name as a Serializable value; GoodsClasses keeps a list of
 * these.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 卖品分类.
 */
public class GoodsClass implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String goodsClass;
	
	public String getGoodsClass() {
		return goodsClass;
	}
	
	public void setGoodsClass(String goodsClass) {
		this.goodsClass = goodsClass;
	}
	
}
