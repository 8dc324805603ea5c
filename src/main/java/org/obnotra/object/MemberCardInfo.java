package org.obnotra.object;

import java.io.Serializable;

/**
 * 会员卡信息. The parsers fill the fields by reflection, each from the XML child of the same name,
 * so every field is a String and no other instance field may be added (hence no serialVersionUID).
 */
public class MemberCardInfo implements Serializable {
	
	private String result; // 状态
	private String message; // 消息
	private String cardFacadeCd; // 卡号
	private String type; // 卡类型
	private String state; // 状态
	private String balance; // 余额
	private String cumulationMarking; // 累计积分
	private String tradeMarking; // 最近交易积分
	private String addmoneyTm; // 充值时间
	private String consumeUpgradeTime; // 升级时间
	private String registerDt; // 注册日期
	private String saleDate; // 售卡日期
	private String invalidationDate; // 失效日期
	private String firstDate; // 首次使用
	private String lastDate; // 最近使用
	private String userId; // 持卡人
	private String cardName; // 卡名
	private String idCard; // 证件号
	private String address; // 地址
	private String mobilePhone; // 手机
	private String birthdate; // 生日
	private String mailAddress; // 邮箱
	private String phone; // 电话
	private String sex; // 性别 M/F
	private String avaiFlg; // 可用标记
	private String upgradePolicyCd; // 升级政策, "5": 折扣余额
	private String gradeDiscount; // 等级折扣
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getCardFacadeCd() {
		return cardFacadeCd;
	}
	
	public String getBalance() {
		return balance;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getIdCard() {
		return idCard;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getMobilePhone() {
		return mobilePhone;
	}
	
	public String getBirthdate() {
		return birthdate;
	}
	
	public String getMailAddress() {
		return mailAddress;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getSex() {
		return sex;
	}
	
	public String getUpgradePolicyCd() {
		return upgradePolicyCd;
	}
	
	public String getGradeDiscount() {
		return gradeDiscount;
	}
	
}
