// Stand-in for the Tencent Weibo SDK, which no registry serves: the implicit grant against the
// authorisation service its settings name (this machine), never the real site.
package com.tencent.weibo.oauthv2;

import java.net.URLDecoder;
import java.net.URLEncoder;

import com.tencent.weibo.api.BasicAPI;

public class OAuthV2Client {

	public static String generateImplicitGrantUrl(OAuthV2 oAuth) {
		try {
			return BasicAPI.SERVER + "oauth2/authorize?response_type=token&client_id=" + oAuth.getClientId()
					+ "&redirect_uri=" + URLEncoder.encode(oAuth.getRedirectUri(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads "access_token=..&expires_in=..&openid=..&openkey=.." into oAuth; true when a token came. */
	public static boolean parseAccessTokenAndOpenId(String responseData, OAuthV2 oAuth) {
		for (String pair : responseData.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String key = pair.substring(0, eq), value;
			try {
				value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			if ("access_token".equals(key)) oAuth.setAccessToken(value);
			else if ("expires_in".equals(key)) oAuth.setExpiresIn(value);
			else if ("openid".equals(key)) oAuth.setOpenid(value);
			else if ("openkey".equals(key)) oAuth.setOpenkey(value);
		}
		boolean ok = oAuth.getAccessToken() != null && oAuth.getAccessToken().length() > 0;
		oAuth.setStatus(ok ? 0 : 2);
		return ok;
	}
}
