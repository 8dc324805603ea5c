// Stand-in for the Tencent Weibo SDK, which no registry serves: sends calls to the weibo service its
// settings name, which is this machine, never the real site.
package com.tencent.weibo.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.tencent.weibo.oauthv2.OAuthV2;

public abstract class BasicAPI {
	/** Where the weibo service answers: the replacement server on this machine. */
	public static final String SERVER = "http://127.0.0.1:18080/tencent/";

	private HttpURLConnection connection;

	protected BasicAPI(String oauthVersion) {
	}

	/** Posts the call with the token, and the picture file's content when a path is given; answers the service's JSON. */
	protected String call(String path, OAuthV2 oAuth, String picPath, String... params) throws Exception {
		StringBuilder query = new StringBuilder("?oauth_consumer_key=" + oAuth.getClientId() + "&access_token="
				+ oAuth.getAccessToken() + "&openid=" + oAuth.getOpenid());
		for (int i = 0; i + 1 < params.length; i += 2) {
			query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		connection = (HttpURLConnection) new URL(SERVER + path + query).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		try (OutputStream out = connection.getOutputStream()) {
			if (picPath != null) Files.copy(Paths.get(picPath), out);
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) answer.write(buf, 0, n);
		}
		return answer.toString("UTF-8");
	}

	public void shutdownConnection() {
		if (connection != null) connection.disconnect();
	}
}
