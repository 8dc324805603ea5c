// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves: the user's open id.
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
