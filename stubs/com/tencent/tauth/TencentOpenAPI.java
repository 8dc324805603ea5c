// Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves: the QQ service can't be
// reached, so the open id is derived from the access token on the device (one token, one QQ user).
package com.tencent.tauth;

import java.security.MessageDigest;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	/** Answers the open id of the token's user on a background thread, as the SDK does. */
	public static void openid(final String accessToken, final Callback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder();
					for (byte b : MessageDigest.getInstance("MD5").digest(accessToken.getBytes("UTF-8"))) {
						sb.append(String.format("%02X", b & 0xFF));
					}
					callback.onSuccess(new OpenId(sb.toString()));
				} catch (Exception e) {
					callback.onFail(-1, String.valueOf(e));
				}
			}
		}).start();
	}
}
