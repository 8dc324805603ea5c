package org.obnotra.weibo.sina;

import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

/**
 * Sina Weibo twin of TencentWeiboManager over the one Weibo instance. Each send returns the raw
 * JSON response, or null if the call threw, since exceptions are only printed.
 */
public class SinaWeiboManager {

	private static SinaWeiboManager instance;
	private final Weibo weibo = Weibo.getInstance();

	public static synchronized SinaWeiboManager getInstance(String appKey, String appSecret, String redirectUrl) {
		if (instance == null) {
			instance = new SinaWeiboManager();
		}
		instance.weibo.setupConsumerConfig(appKey, appSecret);
		instance.weibo.setRedirectUrl(redirectUrl);
		return instance;
	}

	/** The manager set up last by getInstance(appKey, appSecret, redirectUrl). */
	public static synchronized SinaWeiboManager getInstance() {
		return instance;
	}

	public void setAccessToaken(AccessToken accessToken) {
		weibo.setAccessToken(accessToken);
	}

	public String getAppSecret() {
		return weibo.getAppSecret();
	}

	public String getRedirectUrl() {
		return weibo.getRedirectUrl();
	}

	public String getAuthorizeUrl() {
		return weibo.getAuthorizeUrl();
	}

	/**
	 * 新浪微博发文本内容，file为null时不带图片
	 */
	public String sendSinaMessage(String message, String file) {
		try {
			return weibo.update(message, file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
