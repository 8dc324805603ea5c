// Stand-in for the Tencent Weibo SDK, which no registry serves: the OAuth 2 state of one authorisation.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String redirectUri;
	private String clientId;
	private String accessToken;
	private String expiresIn;
	private String openid;
	private String openkey;
	/** 0 once a token came back, 1 before, 2 when the answer held none. */
	private int status = 1;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getRedirectUri() { return redirectUri; }
	public String getClientId() { return clientId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	/** The implicit grant needs no secret: taken, not kept. */
	public void setClientSecret(String clientSecret) { }
	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getExpiresIn() { return expiresIn; }
	public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
	public String getOpenid() { return openid; }
	public void setOpenid(String openid) { this.openid = openid; }
	public String getOpenkey() { return openkey; }
	public void setOpenkey(String openkey) { this.openkey = openkey; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
