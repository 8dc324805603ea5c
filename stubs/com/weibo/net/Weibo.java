// Stand-in for the old Sina Weibo SDK, which no registry serves: authorisation and posting against the
// weibo service its settings name, which is this machine, never the real site.
package com.weibo.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Weibo {
	/** Where the weibo service answers: the replacement server on this machine. */
	public static final String SERVER = "http://127.0.0.1:18080/sina/";
	public static final String URL_OAUTH2_ACCESS_AUTHORIZE = SERVER + "oauth2/authorize";

	private static Weibo instance;
	private String appKey;
	private String appSecret;
	private String redirectUrl;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) instance = new Weibo();
		return instance;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public String getAppSecret() { return appSecret; }
	public String getRedirectUrl() { return redirectUrl; }
	public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
	public AccessToken getAccessToken() { return accessToken; }
	public void setAccessToken(AccessToken accessToken) { this.accessToken = accessToken; }

	/** The page that asks the user and redirects to the redirect url with the token in its fragment. */
	public String getAuthorizeUrl() {
		return URL_OAUTH2_ACCESS_AUTHORIZE + "?display=mobile&response_type=token&client_id=" + appKey
				+ "&redirect_uri=" + encode(redirectUrl);
	}

	/** Posts a status (with the picture file's content when a path is given); answers the service's JSON. */
	public String update(String status, String picPath) throws WeiboException {
		try {
			URL url = new URL(SERVER + (picPath == null ? "statuses/update" : "statuses/upload") + "?access_token="
					+ encode(accessToken == null ? "" : accessToken.getToken()) + "&status=" + encode(status));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = c.getOutputStream()) {
				if (picPath != null) Files.copy(Paths.get(picPath), out);
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1;) answer.write(buf, 0, n);
			}
			return answer.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new WeiboException("weibo call failed", e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
