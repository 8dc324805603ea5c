/*
 * Serializable record of a member-card grade's rules: daily and per-show limits on discounted
 * tickets, the usage policy, whether the card may buy tickets in VIP or normal halls, the minimum
 * top-up, the transaction amount, the validity period and the fee, and the extension flag and
 * cost. It also carries the result and message of the call that produced it. Every value is a
 * String, so any number or flag must be parsed by the caller.
 */
package org.obnotra.object;

import java.io.Serializable;

public class MemberCardGrade implements Serializable {

	/**
	 * Changing this value breaks deserialization of instances saved earlier.
	 */
	private static final long serialVersionUID = -1637389535708581950L;

	 /**
	  * result and message report the status of the lookup, separate from the grade data itself.
	  */
	 private String result;		    //状态
	 private String message;		//消息
	 private String gradeId;		//会员卡等级ID
	 /**
	  * The per-day and per-show limits are independent fields, and the class does not check one
	  * against the other.
	  */
	 private String maxDiscountTicketsPerDay; //每天最大打折票数
	 private String maxDiscountTicketsPerShow; //每场次最大打折票数
	 private String gradeDesc;		           //等级描述
	 private String usePolicyId;	       //用卡政策ID
	 private String usePolicyDesc;        //用卡政策描述
	 /**
	  * The two hall flags are separate strings. No code here stops both from being set or both
	  * from being cleared.
	  */
	 private String useVipFlag;	           //只可以用于vip影厅购票
	 private String useNormalFlag;		//只可以用于普通影厅购票
	 /**
	  * Held as text, so comparing an amount against it needs numeric parsing first. Comparing
	  * strings would rank "100" below "50".
	  */
	 private String minInAmt;	    //最低充值金额
	 private String transactAmtMoney;	        //扣中间金额
	 /**
	  * Stored as text. Any check against the expected values happens outside this class.
	  */
	 private String transactValidityPeriod;    //交易有效期 12 或24
	 private String transactFee;		    //交易费用
	 /**
	  * extensionAmt is only meaningful together with this flag. The class does not tie the two
	  * together.
	  */
	 private String extensionFlg;             //卡有效期延期标记
	 private String extensionAmt;		  //卡延期费用

	 public String getResult() { 
		 return result; 
	 }
	 public void setResult(String result) {
		 this.result = result; 
     }
	 public String getMessage() { 
		 return message; 
      }
	 public void setMessage(String message) {
		 this.message = message; 
	  }

	 public String getGradeId() {
		return gradeId;
	}
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	public String getGradeDesc() {
		return gradeDesc;
	}
	public void setGradeDesc(String gradeDesc) {
		this.gradeDesc = gradeDesc;
	}
	public String getUsePolicyId() {
		return usePolicyId;
	}
	public void setUsePolicyId(String usePolicyId) {
		this.usePolicyId = usePolicyId;
	}
	public String getUsePolicyDesc() {
		return usePolicyDesc;
	}
	public void setUsePolicyDesc(String usePolicyDesc) {
		this.usePolicyDesc = usePolicyDesc;
	}
	public String getUseVipFlag() {
		return useVipFlag;
	}
	public void setUseVipFlag(String useVipFlag) {
		this.useVipFlag = useVipFlag;
	}
	
	public String getUseNormalFlag() {
		return useNormalFlag;
	}
	public void setUseNormalFlag(String useNormalFlag) {
		this.useNormalFlag = useNormalFlag;
	}
	public String getMaxDiscountTicketsPerDay() {
		return maxDiscountTicketsPerDay;
	}
	
	public void setMaxDiscountTicketsPerDay(String maxDiscountTicketsPerDay) {
		this.maxDiscountTicketsPerDay = maxDiscountTicketsPerDay;
	}
	
	public String getMinInAmt() {
		return minInAmt;
	}
	public void setMinInAmt(String minInAmt) {
		this.minInAmt = minInAmt;
	}
	
	public String getTransactAmtMoney() {
		return transactAmtMoney;
	}
	public void setTransactAmtMoney(String transactAmtMoney) {
		this.transactAmtMoney = transactAmtMoney;
	}

	public String getTransactValidityPeriod() {
		return transactValidityPeriod;
	}
	
	public void setTransactValidityPeriod(String transactValidityPeriod) {
		this.transactValidityPeriod = transactValidityPeriod;
	}
	public String getTransactFee() {
		return transactFee;
	}
	public void setTransactFee(String transactFee) {
		this.transactFee = transactFee;
	}
	
	public String getExtensionFlg() {
		return extensionFlg;
	}
	public void setExtensionFlg(String extensionFlg) {
		this.extensionFlg = extensionFlg;
	}
	
	public String getExtensionAmt() {
		return extensionAmt;
	}
	public void setExtensionAmt(String extensionAmt) {
		this.extensionAmt = extensionAmt;
	}
	public String getMaxDiscountTicketsPerShow() {
		return maxDiscountTicketsPerShow;
	}
	public void setMaxDiscountTicketsPerShow(String maxDiscountTicketsPerShow) {
		this.maxDiscountTicketsPerShow = maxDiscountTicketsPerShow;
	}
	

}
