package org.obnotra.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.obnotra.generic.R;

/**
 * Checks that the Alipay secure payment client is installed before paying with it.
 */
public class MobileSecurePayHelper {

	private static final String MOBILE_SP_PACKAGE = "com.alipay.android.app";
	private Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		this.mContext = context;
	}

	/** Tells the user when the client is missing; true when it is installed. */
	public boolean detectMobile_sp() {
		boolean isMobile_spExist = isMobile_spExist();
		if (!isMobile_spExist) {
			BaseHelper.showDialog(mContext, "提示", "未安装支付宝安全支付服务，无法使用安全支付。", R.drawable.infoicon);
		}
		return isMobile_spExist;
	}

	private boolean isMobile_spExist() {
		try {
			mContext.getPackageManager().getPackageInfo(MOBILE_SP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
