package org.obnotra.weibo;

/**
 * The app's registration at Tencent Weibo. The redirect url is never loaded: the authorisation
 * screen takes the token from it as soon as the service redirects there.
 */
public class TencentWeiboConstParam {

	public static final String T_APP_KEY = "YOUR_TENCENT_APP_KEY";
	public static final String T_APP_SECRET = "YOUR_TENCENT_APP_SECRET";
	public static final String T_APP_REDIRECT_URL = "http://localhost/tencent_redirect";
}
