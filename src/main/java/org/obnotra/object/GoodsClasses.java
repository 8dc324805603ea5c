/*
 * Carries the server's result and message together with the list of concession categories returned
 * for a query.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 卖品分类列表.
 */
public class GoodsClasses implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	/**
	 * Null until set; getGoodsClassList returns the stored reference itself rather than a copy.
	 */
	private List<GoodsClass> goodsClassList;
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public List<GoodsClass> getGoodsClassList() {
		return goodsClassList;
	}
	
	public void setGoodsClassList(List<GoodsClass> goodsClassList) {
		this.goodsClassList = goodsClassList;
	}
	
}
