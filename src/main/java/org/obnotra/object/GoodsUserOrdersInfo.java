/*
 * Holds a list of goods orders and a Message. Unlike its sibling holders, it is not Serializable,
 * and both fields start as null.
 */
package org.obnotra.object;

import java.util.List;

/**
 * 商品订单数据对象
 */
public class GoodsUserOrdersInfo {
	
	/**
	 * The accessors are named setListGoodsOrders and getListGoodsOrders, in the plural, although
	 * the field is listGoodsOrder.
	 */
	private List <GoodsUserOrders> listGoodsOrder = null;
	private Message  message= null;
	
	/**
	 * set 订单数据集合{@link GoodsUserOrders} 
	 */
	public void setListGoodsOrders(List <GoodsUserOrders> listGoodsOrders) {
		this.listGoodsOrder = listGoodsOrders;
	}
	
	/**
	 * get 订单数据集合{@link GoodsUserOrders} 
	 * @return
	 */
	public final List <GoodsUserOrders> getListGoodsOrders(){
		return listGoodsOrder;
	}
	
	public final void setMessage(Message message) {
		this.message = message;
	}
	
	public final Message getMessage() {
		return message;
	}
	
	
}
