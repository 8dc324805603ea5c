package org.obnotra;

import android.app.Activity;

import org.obnotra.object.LocationObject;
import org.obnotra.object.User;
import org.obnotra.persistence.SharedPreferencesService;

/**
 * The logged-in user and the user's location for the running app.
 */
public class SessionManager {

	private static User loginUser;
	private static LocationObject userLocation;

	public static boolean getLoginStatus() {
		return loginUser != null;
	}

	public static User getLoginUser() {
		return loginUser;
	}

	/** Logs the user in and keeps name and password for the next start. */
	public static void userLogin(Activity activity, User user) {
		loginUser = user;
		SharedPreferencesService.saveUser(activity, user);
	}

	public static void userLogout(Activity activity) {
		loginUser = null;
		SharedPreferencesService.saveUser(activity, null);
	}

	public static LocationObject getUserLocation() {
		return userLocation;
	}

	public static void setUserLocation(LocationObject location) {
		userLocation = location;
	}
}
