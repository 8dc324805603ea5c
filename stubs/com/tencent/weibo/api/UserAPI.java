// Stand-in for the Tencent Weibo SDK, which no registry serves: the signed-in user's data. Nothing in the
// app asks for it, and this machine's service keeps none: the call is refused (not found).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class UserAPI extends BasicAPI {

	public UserAPI(String oauthVersion) {
		super(oauthVersion);
	}

	public String info(OAuthV2 oAuth, String format) throws Exception {
		return call("user/info", oAuth, null, "format", format);
	}
}
