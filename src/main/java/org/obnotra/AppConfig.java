package org.obnotra;

import java.io.File;

import android.os.Environment;

/**
 * App-wide settings; the start (WelcomeActivity) fills the values that depend on the device.
 */
public class AppConfig {

	/** The brands this client is built for. */
	public enum APPFeature {
		generic, ume, cinecube, luxin
	}

	public static APPFeature appFeature = APPFeature.generic;
	public static String AppFeatureCode = appFeature.toString();
	public static String AppPhoneSystem = "android";
	public static String AppName = "generic";
	public static String AppVersionName = "";
	public static String AppUpdateTime = "2013-06-01";
	public static int LocalVersion;
	public static int ServerVersion;

	public static String AppImageFolder = AppName + "/images";
	public static String AppDownloadFolder = AppName + "/download";
	public static String AppImagePath = new File(Environment.getExternalStorageDirectory(), AppImageFolder).getPath();
	public static String AppShareImageFile = AppImagePath + "/share.png";
}
