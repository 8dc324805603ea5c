/*
 * Carries a login response together with the user record: the server's result and message, the
 * user name, password, auth id and creation time.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 用户. userName is the Identifier the server returns at login.
 */
public class User implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * result and message follow the same pattern as in Message, here for the login response.
	 */
	private String result;
	private String message;
	private String userName;
	private String userPass;
	/**
	 * All fields are strings and stay null until their setters run.
	 */
	private String authId;
	private String createTime;
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserPass() {
		return userPass;
	}
	
	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}
	
	public String getAuthId() {
		return authId;
	}
	
	public void setAuthId(String authId) {
		this.authId = authId;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
}
