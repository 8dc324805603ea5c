/*
 * Keeps the Sina Weibo access token, its expires_in value and the moment it was saved in one
 * private SharedPreferences file. saveData writes all three in a single commit, clear blanks all
 * three, and the getters read them back one key at a time.
 */
package org.obnotra.weibo.sina;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Sina Weibo authorisation, kept like its Tencent twin: each getter returns "" when its key was
 * never written or has been cleared.
 */
public class SinaAuthoSharePreference {

	/**
	 * get, saveData and clear all open this same file name, so changing it leaves earlier saved
	 * authorisations unread.
	 */
	private static final String SHAREPREFERENCE_NAME = "SinaAuthoSharePreference";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES = "expires_in";
	private static final String KEY_DATETIME = "datetime";

	private static String get(Context context, String key) {
		return context.getSharedPreferences(SHAREPREFERENCE_NAME, 0).getString(key, "");
	}

	public static String getToken(Context context) {
		return get(context, KEY_TOKEN);
	}

	public static String getExpires(Context context) {
		return get(context, KEY_EXPIRES);
	}

	public static String getDateTime(Context context) {
		return get(context, KEY_DATETIME);
	}

	/**
	 * 保存授权数据，时间精确到分钟
	 */
	public static void saveData(Context context, String accessToken, String expiresIn) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0).edit();
		// The save time is local time in the pattern yyyy-MM-dd HH:mm, stored as text rather than
		// a number.
		editor.putString(KEY_DATETIME, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		editor.putString(KEY_TOKEN, accessToken);
		editor.putString(KEY_EXPIRES, expiresIn);
		// commit writes synchronously, so a getter called right after saveData returns the new
		// values.
		editor.commit();
	}

	/**
	 * 清除新浪微博数据
	 */
	public static void clear(Context context) {
		// Writes empty values instead of removing the keys, so the getters return the same result
		// here as for keys never written.
		context.getSharedPreferences(SHAREPREFERENCE_NAME, 0).edit().putString(KEY_TOKEN, "")
				.putString(KEY_EXPIRES, "").putString(KEY_DATETIME, "").commit();
	}
}
