// Stand-in for the Tencent Weibo SDK, which no registry serves: posting a weibo to this machine's service.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI extends BasicAPI {

	public TAPI(String oauthVersion) {
		super(oauthVersion);
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		return call("t/add", oAuth, null, "format", format, "content", content, "clientip", clientip);
	}

	/** The picture file's content goes with the text. */
	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath) throws Exception {
		return call("t/add_pic", oAuth, picpath, "format", format, "content", content, "clientip", clientip);
	}
}
