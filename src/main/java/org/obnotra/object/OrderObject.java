package org.obnotra.object;

import java.io.Serializable;

/**
 * Holds the fields of one ticket order. ticketCount is a Number, while disTicketCount is a String,
 * so the two are read differently by callers.
 */
public class OrderObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderNo; // 订单号
	/**
	 * Any Number subclass is accepted. It stays null until set, so intValue() on an unset order
	 * throws NullPointerException.
	 */
	private Number ticketCount; // 票数
	private String cinemaId; // 影院Id
	/**
	 * The field comment matches cinemaId, but this is a separate value; both are set and read
	 * independently.
	 */
	private String cinemaLinkId; // 影院Id
	private String hallId; // 影厅Id
	private String filmId; // 影片Id
	private String showSeqNo; // 批次号
	private String showDate; // 场次日期
	private String showTime; // 场次时间
	/**
	 * The type, price and fee lists each stay one comma-separated string. Splitting and joining
	 * are left to callers.
	 */
	private String ticketTypeList; // 票类列表,以,分隔
	private String priceList; // 票价列表,以,分隔
	private String feeList; // 服务费列表,以,分隔
	private String cardFacadeCd; // 卡号
	private String cardPass; // 卡密码
	/**
	 * phoneUserName and voucherNumList have non-final accessors, unlike the rest, so only these
	 * can be overridden in a subclass.
	 */
	private String phoneUserName;
	private String disTicketCount; // 低价票数量
	private String voucherNumList;//礼券券号
	
	public void setVoucherNumList(String voucherNumList) {
		this.voucherNumList = voucherNumList;
	}
	
	public String getVoucherNumList() {
		return voucherNumList;
	}

	public String getPhoneUserName() {
		return phoneUserName;
	}

	public void setPhoneUserName(String phoneUserName) {
		this.phoneUserName = phoneUserName;
	}

	/**
	 * get 订单号
	 * 
	 * @return
	 */
	public final String getOrderNo() {
		return orderNo;
	}

	/**
	 * set 订单号
	 */
	public final void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * get 购票数量
	 * 
	 * @return
	 */
	public final Number getTicketCount() {
		return ticketCount;
	}

	/**
	 * set 购票数量
	 */
	public final void setTicketCount(Number vTicketCount) {
		this.ticketCount = vTicketCount;
	}

	/**
	 * get 影院Id
	 * 
	 * @return
	 */
	public final String getCinemaId() {
		return cinemaId;
	}

	/**
	 * set 影院Id
	 */
	public final void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}

	/**
	 * get 影院Id
	 * 
	 * @return
	 */
	public final String getCinemaLinkId() {
		return cinemaLinkId;
	}

	/**
	 * set 影院Id
	 */
	public final void setCinemaLinkId(String cinemaLinkId) {
		this.cinemaLinkId = cinemaLinkId;
	}

	/**
	 * get 影厅Id
	 * 
	 * @return
	 */
	public final String getHallId() {
		return hallId;
	}

	/**
	 * set 影厅Id
	 */
	public final void setHallId(String hallId) {
		this.hallId = hallId;
	}

	/**
	 * get 影片Id
	 * 
	 * @return
	 */
	public final String getFilmId() {
		return filmId;
	}

	/**
	 * set 影片Id
	 */
	public final void setFilmId(String filmId) {
		this.filmId = filmId;
	}

	/**
	 * get 场次序号
	 * 
	 * @return
	 */
	public final String getShowSeqNo() {
		return showSeqNo;
	}

	/**
	 * set 场次序号
	 */
	public final void setShowSeqNo(String showSeqNo) {
		this.showSeqNo = showSeqNo;
	}

	/**
	 * get 放映日期
	 * 
	 * @return
	 */
	public final String getShowDate() {
		return showDate;
	}

	/**
	 * set 放映日期
	 */
	public final void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	/**
	 * get 放映时间
	 * 
	 * @return
	 */
	public final String getShowTime() {
		return showTime;
	}

	/**
	 * set 放映时间
	 */
	public final void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	/**
	 * get 门票类型列表
	 * 
	 * @return
	 */
	public final String getTicketTypeList() {
		return ticketTypeList;
	}

	/**
	 * set 门票类型列表
	 */
	public final void setTicketTypeList(String ticketTypeList) {
		this.ticketTypeList = ticketTypeList;
	}

	/**
	 * get 门票价格列表
	 * 
	 * @return
	 */
	public final String getPriceList() {
		return priceList;
	}

	/**
	 * set 门票价格列表
	 */
	public final void setPriceList(String priceList) {
		this.priceList = priceList;
	}

	/**
	 * get 服务费
	 * 
	 * @return
	 */
	public final String getFeeList() {
		return feeList;
	}

	/**
	 * set 服务费
	 */
	public final void setFeeList(String feeList) {
		this.feeList = feeList;
	}

	/**
	 * get 卡号
	 * 
	 * @return
	 */
	public final String getCardFacadeCd() {
		return cardFacadeCd;
	}

	/**
	 * set 卡号
	 */
	public final void setCardFacadeCd(String cardFacadeCd) {
		this.cardFacadeCd = cardFacadeCd;
	}

	/**
	 * get 卡密码
	 * 
	 * @return
	 */
	public final String getCardPass() {
		return cardPass;
	}

	/**
	 * set 卡密码
	 */
	public final void setCardPass(String cardPass) {
		this.cardPass = cardPass;
	}

	/**
	 * get 低价票数
	 * @return
	 */
	public final String getDisTicketCount() {
		return disTicketCount;
	}

	/**
	 * set 低价票数
	 */
	public final void setDisTicketCount(String vDisTicketCount) {
		this.disTicketCount = vDisTicketCount;
	}
}
