/*
 * Serializable holder of the enum naming where the member-card flow was entered.
 */
package org.obnotra.common;

import java.io.Serializable;

public class Status implements Serializable {
	
	private static final long serialVersionUID = -1511088175117174700L;

	//0 会员中心 1 电影订单 2 卖品订单
	public static enum MemCardProcedureEnum { MEMBER_CENTER, FILM_ORDER, POS_ORDER };
};
