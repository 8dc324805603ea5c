/*
 * Serializable holder for a result code and a list of CardRelation entries. The accessors do no
 * checks, so either field stays null until it is set.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 用户绑定的会员卡.
 */
public class UserCards implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private List<CardRelation> cardList;
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public List<CardRelation> getCardList() {
		return cardList;
	}
	
	public void setCardList(List<CardRelation> cardList) {
		this.cardList = cardList;
	}
	
}
