/*
 * Persists Tencent Weibo OAuth values in one private SharedPreferences file, with one string entry
 * per key. Each put method opens the file, writes a single key and commits it, then returns
 * whether the commit succeeded. Each get method returns the stored string, or "" when the key was
 * never written or has been blanked. saveData writes a timestamp and the four token values after
 * an authorization, and clear resets entries so that later reads return "" as if nothing had been
 * saved.
 */
package org.obnotra.weibo.tencent;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TencentAuthoSharePreference {
    
    /**
     * Name of the preferences file used by every method; changing it makes values saved earlier
     * unreachable.
     */
    private static final String SHAREPREFERENCE_NAME = "TencentAuthoSharePreference";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRES = "expires_in";
    private static final String KEY_OPENID = "open_id";
    private static final String KEY_OPENKEY = "open_key";
    private static final String KEY_DATETIME = "datetime";
    

    public static boolean putToken(Context context, String token) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the stored values.
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pre_sina.edit();
        editor.putString(KEY_TOKEN, token);
        // commit writes synchronously before returning; false means the value was not persisted.
        return editor.commit();
    }
    
    public static String getToken(Context context) {
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        // "" serves as the missing-value marker, so callers cannot tell an unsaved token from a
        // blanked one.
        return pre_sina.getString(KEY_TOKEN, "");
    }

    public static boolean putExpires(Context context, String expires) {
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pre_sina.edit();
        editor.putString(KEY_EXPIRES, expires);
        return editor.commit();
    }
    
    public static String getExpires(Context context) {
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        return pre_sina.getString(KEY_EXPIRES, "");
    }

    public static boolean putOpenId(Context context, String openId) {
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pre_sina.edit();
        editor.putString(KEY_OPENID, openId);
        return editor.commit();
    }
    
    public static String getOpenId(Context context) {
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        return pre_sina.getString(KEY_OPENID, "");
    }
    
    public static boolean putOpenKey(Context context, String openKey){
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pre_sina.edit();
        editor.putString(KEY_OPENKEY, openKey);
        return editor.commit();
    }
    
    public static String getOpenKey(Context context){
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        return pre_sina.getString(KEY_OPENKEY, "");
    }

    public static boolean putDateTime(Context context,String dateTime){
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pre_sina.edit();
        editor.putString(KEY_DATETIME, dateTime);
        return editor.commit();
    }
    
    public static String getDateTime(Context context){
        SharedPreferences pre_sina = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
        return pre_sina.getString(KEY_DATETIME, "");
    }
    
    /**
     * 批量保存数据
     */
    public static void saveData(Context context,String accessToken,String expiresIn,String openid,String openkey){
        // Minute precision in the device's default time zone, e.g. a save at 14:05:59 stores a
        // value ending "14:05".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = sdf.format(new Date());
        // Each put commits on its own and the results are ignored, so a failed commit partway
        // through leaves a mix of new and earlier values.
        TencentAuthoSharePreference.putDateTime(context, dateTime);
        TencentAuthoSharePreference.putToken(context, accessToken);
        TencentAuthoSharePreference.putExpires(context, expiresIn);
        TencentAuthoSharePreference.putOpenId(context, openid);
        TencentAuthoSharePreference.putOpenKey(context, openkey);
    }
    
    /**
     * 清除腾讯微博数据
     * @param context
     */
    public static void clear(Context context) {
        // Writes "" rather than removing keys; the getters return the same "" either way.
        putToken(context, "");
        putExpires(context,"");
        putOpenId(context,"");
        putDateTime(context,"");
    }
    
}
