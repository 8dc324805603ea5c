/*
 * Serializable holder for one cinema as the server sends it: identity and contact text, position,
 * booking limit, service fee, member-card permissions, and lists of concession payment types,
 * SMS-enabled services, booking types and shows. It has no logic, and every getter returns its
 * field as stored while every setter replaces it.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 影院信息. latitude/longitude are boxed so an unknown position stays null; the Boolean flags
 * likewise stay null when the server does not send them.
 */
public class Cinema implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible,
	 * instead of using a computed value that changes with the class.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id; // 影院号
	private String linkId; // 影院ID
	private String name; // 影院名称
	private String address; // 地址
	private String tel; // 电话
	private String traffic; // 交通
	private String introduction; // 简介
	/**
	 * Unboxing a null latitude or longitude into a double throws NullPointerException, so check
	 * for null first.
	 */
	private Double latitude; // 纬度
	private Double longitude; // 经度
	/**
	 * Ticket limits, times and fees are kept as the server's text, and this class does no parsing
	 * or checking of them.
	 */
	private String maxTicketsPerBooking; // 每单最大票数
	private String resBeforeShowTime; // 开场前取票时间
	private String feeType; // 服务费类型
	private String feeValue; // 服务费
	/**
	 * Test these flags with a null check or Boolean.TRUE.equals, not by unboxing directly, since
	 * an unsent flag is null.
	 */
	private Boolean createMemberCard; // 可办会员卡
	private Boolean modifyCardBalanceFlg; // 可充值
	private Boolean modifyCardInfoFlg; // 可改资料
	private Boolean modifyCardCreditsFlg; // 可改积分
	private Boolean modifyCardGradeFlg; // 可改等级
	private Boolean modifyCardPasswordFlg; // 可改密码
	private Boolean modifyCardStateFlg; // 可改状态
	/**
	 * Lists are held by reference, so a caller that changes a returned list changes this cinema.
	 */
	private List<String> posTypes; // 卖品支付方式, null: 不售卖品
	private List<String> smsIdentitys; // 开通短信的业务
	/**
	 * For a Cinema to serialize, the list implementations and every BookingType and Show in them
	 * must be serializable as well; otherwise writeObject throws NotSerializableException.
	 */
	private List<BookingType> bookingTypes; // 订票方式
	private List<Show> listShow; // 场次
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getLinkId() {
		return linkId;
	}
	
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getTel() {
		return tel;
	}
	
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	public String getTraffic() {
		return traffic;
	}
	
	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}
	
	public String getIntroduction() {
		return introduction;
	}
	
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
	public Double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	public Double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	public String getMaxTicketsPerBooking() {
		return maxTicketsPerBooking;
	}
	
	public void setMaxTicketsPerBooking(String maxTicketsPerBooking) {
		this.maxTicketsPerBooking = maxTicketsPerBooking;
	}
	
	public String getResBeforeShowTime() {
		return resBeforeShowTime;
	}
	
	public void setResBeforeShowTime(String resBeforeShowTime) {
		this.resBeforeShowTime = resBeforeShowTime;
	}
	
	public String getFeeType() {
		return feeType;
	}
	
	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}
	
	public String getFeeValue() {
		return feeValue;
	}
	
	public void setFeeValue(String feeValue) {
		this.feeValue = feeValue;
	}
	
	/**
	 * Returns the boxed value unchanged, so an unsent flag comes back as null.
	 */
	public Boolean getCreateMemberCard() {
		return createMemberCard;
	}
	
	public void setCreateMemberCard(Boolean createMemberCard) {
		this.createMemberCard = createMemberCard;
	}
	
	public Boolean getModifyCardBalanceFlg() {
		return modifyCardBalanceFlg;
	}
	
	public void setModifyCardBalanceFlg(Boolean modifyCardBalanceFlg) {
		this.modifyCardBalanceFlg = modifyCardBalanceFlg;
	}
	
	public Boolean getModifyCardInfoFlg() {
		return modifyCardInfoFlg;
	}
	
	public void setModifyCardInfoFlg(Boolean modifyCardInfoFlg) {
		this.modifyCardInfoFlg = modifyCardInfoFlg;
	}
	
	public Boolean getModifyCardCreditsFlg() {
		return modifyCardCreditsFlg;
	}
	
	public void setModifyCardCreditsFlg(Boolean modifyCardCreditsFlg) {
		this.modifyCardCreditsFlg = modifyCardCreditsFlg;
	}
	
	public Boolean getModifyCardGradeFlg() {
		return modifyCardGradeFlg;
	}
	
	public void setModifyCardGradeFlg(Boolean modifyCardGradeFlg) {
		this.modifyCardGradeFlg = modifyCardGradeFlg;
	}
	
	public Boolean getModifyCardPasswordFlg() {
		return modifyCardPasswordFlg;
	}
	
	public void setModifyCardPasswordFlg(Boolean modifyCardPasswordFlg) {
		this.modifyCardPasswordFlg = modifyCardPasswordFlg;
	}
	
	public Boolean getModifyCardStateFlg() {
		return modifyCardStateFlg;
	}
	
	public void setModifyCardStateFlg(Boolean modifyCardStateFlg) {
		this.modifyCardStateFlg = modifyCardStateFlg;
	}
	
	/**
	 * A null result means the cinema sells no concessions, so check for null before iterating.
	 */
	public List<String> getPosTypes() {
		return posTypes;
	}
	
	public void setPosTypes(List<String> posTypes) {
		this.posTypes = posTypes;
	}
	
	public List<String> getSmsIdentitys() {
		return smsIdentitys;
	}
	
	public void setSmsIdentitys(List<String> smsIdentitys) {
		this.smsIdentitys = smsIdentitys;
	}
	
	public List<BookingType> getBookingTypes() {
		return bookingTypes;
	}
	
	public void setBookingTypes(List<BookingType> bookingTypes) {
		this.bookingTypes = bookingTypes;
	}
	
	/**
	 * Returns null until setListShow has been called.
	 */
	public List<Show> getListShow() {
		return listShow;
	}
	
	public void setListShow(List<Show> listShow) {
		this.listShow = listShow;
	}
	
}
