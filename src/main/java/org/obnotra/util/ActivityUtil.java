package org.obnotra.util;

import android.app.Activity;

/**
 * Remembers the screen that last went through a lifecycle step.
 */
public class ActivityUtil {

	private static Activity currentActivity;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
