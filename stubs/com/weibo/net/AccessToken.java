// Stand-in for the old Sina Weibo SDK, which no registry serves: an OAuth 2 token (the app secret is taken, not kept).
package com.weibo.net;

public class AccessToken {
	private final String token;

	public AccessToken(String token, String secret) {
		this.token = token;
	}

	public String getToken() { return token; }
}
