/*
 * Serializable registration details returned for a user: a result code, a message, the phone user
 * name, ID card number, gender, email and birth date. Every value is a String, stored with no
 * format check.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 用户注册信息.
 */
public class UserRegistInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result;
	private String message;
	private String phoneUserName;
	/**
	 * Not validated here; CommonMethod.validateIdCard accepts 15 digits, or 17 digits followed by
	 * a digit or X.
	 */
	private String idcard;
	private String gender;
	private String email;
	/**
	 * Kept as text, in whatever form the sender used; this class fixes no date pattern.
	 */
	private String birth;
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getPhoneUserName() {
		return phoneUserName;
	}
	
	public void setPhoneUserName(String phoneUserName) {
		this.phoneUserName = phoneUserName;
	}
	
	public String getIdcard() {
		return idcard;
	}
	
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getBirth() {
		return birth;
	}
	
	public void setBirth(String birth) {
		this.birth = birth;
	}
	
}
