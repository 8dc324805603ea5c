/*
 * Keeps the current user's name and password, and a chosen location name, in two private
 * SharedPreferences files named user and location. Saving a null user or an empty location stores
 * empty strings instead of removing the keys. The getters also return empty strings when nothing
 * was saved, so callers cannot tell a cleared value from a missing one. Writes use commit, which
 * writes to storage before it returns.
 */
package org.obnotra.persistence;

import android.app.Activity;
import android.content.SharedPreferences;

import org.obnotra.object.User;

public class SharedPreferencesService {
    private static final String USER = "user";//存储器文件名user
    private static final String USER_NAME = "name";
    private static final String USER_PASS = "pass";
    private static final String LOCALTION = "location";//存储器文件名location
    private static final String LOCAL_NAME = "localName";

    /**
     * Overwrites both keys on every call, so passing null clears a user saved earlier.
     */
    public static void saveUser(Activity activity, User user) {//保存用户
        SharedPreferences perferences = activity.getSharedPreferences(USER,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = perferences.edit();
        if (user == null) {//如果传入的用户为空则保存空值,否则保存用户名和用户密码
            edit.putString(USER_NAME, "");
            edit.putString(USER_PASS, "");
        } else {
            edit.putString(USER_NAME, user.getUserName());
            edit.putString(USER_PASS, user.getUserPass());
        }

        edit.commit();
    }

    /**
     * Always returns a new User, never null; only the name and password are filled in.
     */
    public static User getUser(Activity activity) {
        User user = new User();
        SharedPreferences preferences = activity.getSharedPreferences(USER,
                Activity.MODE_PRIVATE);
        String name = preferences.getString(USER_NAME, "");
        String pass = preferences.getString(USER_PASS, "");
        user.setUserName(name);
        user.setUserPass(pass);
        return user;
    }

    public static void saveLocal(Activity activity, String localName) {//保存本地地区
        SharedPreferences perferences = activity.getSharedPreferences(LOCALTION,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = perferences.edit();
        // Null and "" both end up stored as "".
        if (localName != null && !"".equals(localName)) {
            edit.putString(LOCAL_NAME, localName);
        } else {
            edit.putString(LOCAL_NAME, "");
        }
        edit.commit();
    }

    /**
     * Returns "" when no location has been saved.
     */
    public static String getLocal(Activity activity){
    	SharedPreferences sharedPreferences=activity.getSharedPreferences(LOCALTION, Activity.MODE_PRIVATE);
        String localName=sharedPreferences.getString(LOCAL_NAME, "");
    	return localName;
    	
    }

}
