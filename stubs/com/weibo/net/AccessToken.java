// Stand-in for the old Sina Weibo SDK, which no registry serves: an OAuth 2 token and the app secret.
package com.weibo.net;

public class AccessToken {
	private final String token;
	private final String secret;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() { return token; }
}
