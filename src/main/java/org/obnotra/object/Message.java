/*
 * Holds the plain result and message pair returned by the server, for responses that carry no
 * other data.
 */
package org.obnotra.object;

import java.io.Serializable;

/**
 * 服务器返回的状态和消息.
 */
public class Message implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String result; // 状态
	private String message; // 消息
	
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
	
}
