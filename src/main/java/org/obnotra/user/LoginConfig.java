/*
 * Static settings for the Sina and Tencent open platforms; LoginByQQHandler reads the QQ key,
 * scope and callback URL when it starts authorization.
 */
package org.obnotra.user;

public class LoginConfig {
	/**
	 * 新浪开放平台应用相关信息
	 */
	public static String SINA_APPKEY = "YOUR_SINA_APP_KEY";
	public static String SINA_APPSECRET = "YOUR_SINA_APP_SECRET";

	public static String SINA_CALLBACK_URL = "";

	/**
	 * 腾讯开放平台注册的应用相关信息
	 */
	public static String QQ_APPKEY = "YOUR_QQ_APP_KEY";
	public static String QQ_APPSECRET = "YOUR_QQ_APP_SECRET";
	public static String QQ_CALLBACK_URL = "";
	/**
	 * Comma-separated permission list sent as the "scope" extra.
	 */
	public static String QQ_SCOPE = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
}
