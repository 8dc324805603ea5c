/*
 * Serializable reply for goods orders: a result code, a message and a list of GoodsUserOrders. The
 * list reference is stored and returned exactly as given, with no copy and no null check.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的卖品订单.
 */
public class UserPosOrders implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	private List<GoodsUserOrders> listGoodsUserOrders;
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public List<GoodsUserOrders> getListGoodsUserOrders() {
		return listGoodsUserOrders;
	}
	
	public void setListGoodsUserOrders(List<GoodsUserOrders> listGoodsUserOrders) {
		this.listGoodsUserOrders = listGoodsUserOrders;
	}
	
}
