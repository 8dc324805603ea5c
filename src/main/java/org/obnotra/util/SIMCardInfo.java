/*
 * Reads the device's own line number from the telephony service fetched once in the constructor.
 */
package org.obnotra.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 读取本机SIM卡信息
 */
public class SIMCardInfo {
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取本机号码，SIM卡未写入号码时可能为空
	 */
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}
}
