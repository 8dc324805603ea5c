package org.obnotra.util;

import android.app.Activity;

import com.baidu.mapapi.BMapManager;

/**
 * Sets up the Baidu map engine for a map screen: start() before the screen's initMapActivity,
 * which takes getBMap().
 */
public class BaiduMapHelper {

	private final BMapManager bMapManager;

	public BaiduMapHelper(Activity activity) {
		bMapManager = new BMapManager(activity.getApplication());
	}

	public void start() {
		bMapManager.start();
	}

	public BMapManager getBMap() {
		return bMapManager;
	}
}
