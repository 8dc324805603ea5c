/*
 * Serializable record linking a customer's card number and password to a cinema, with the cinema's
 * link ID, its name, the creation time and the card's grade ID.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 客户卡号信息
 */
public class CardRelation implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String cinemaId;    //影院号
	private String cardFacadeCd;//卡号
	/**
	 * The field is not transient, so the password is written out with every serialized instance.
	 */
	private String cardPass;    //密码
	private String cinemaLinkId;//影院ID
	private String cinemaName;  //影院名称
	/**
	 * Held as a plain String. The class enforces no date format, so callers must agree on one.
	 */
	private String createTime;  //建立时间
	/**
	 * Matches MemberCardGrade.gradeId when looking up the grade's rules.
	 */
	private String memberCardGradeId; //会员卡等级ID
	
	public String getCinemaId() {
		return cinemaId;
	}
	
	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}
	
	public String getCardPass() {
		return cardPass;
	}
	
	public void setCardPass(String cardPass) {
		this.cardPass = cardPass;
	}
	
	public String getCardFacadeCd() {
		return cardFacadeCd;
	}
	
	public void setCardFacadeCd(String cardFacadeCd) {
		this.cardFacadeCd = cardFacadeCd;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getCinemaLinkId() {
		return cinemaLinkId;
	}
	
	public void setCinemaLinkId(String cinemaLinkId) {
		this.cinemaLinkId = cinemaLinkId;
	}
	
	public String getCinemaName() {
		return cinemaName;
	}
	
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
	
	public String getMemberCardGradeId() {
		return memberCardGradeId;
	}
	
	public void setMemberCardGradeId(String memberCardGradeId) {
		this.memberCardGradeId = memberCardGradeId;
	}

	
}
