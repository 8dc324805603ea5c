/*
 * Keeps fixed tip texts in a key-to-text map built once at construction and read by getValue. Only
 * the cinecube variant fills the map, so for any other variant every lookup returns null. The
 * context argument is not stored.
 */
package org.obnotra.common;

import android.content.Context;

import java.util.HashMap;

import org.obnotra.AppConfig;

public class PromptInfo {
	private HashMap<String, String> info;
	private AppConfig.APPFeature feature;
	
	public PromptInfo( Context context, AppConfig.APPFeature feature ) {
		this.feature = feature;
		this.info = new HashMap<String, String>();
		this.init();
	}
	
	/**
	 * Field initializers run before the constructor body, so both strings are already set when
	 * they are copied here.
	 */
	private void init() {
		switch ( this.feature ) {
			case cinecube:
				info.put("pay_tips_cinecube", this.pay_tips_cinecube);
				info.put("bind_card_tips_cinecube", this.bind_card_tips_cinecube);
				break;
			default:
				break;
		}
	}
	
	public String getValue( String key ) {
		return this.info.get(key);
	}
	
	private String pay_tips_cinecube =
		"1.座位锁定成功，请在13分钟内完成支付，超时系统将释放您选择的座位。\n" +
		"2.请仔细核对您的购票信息，影票一旦购买成功，不可在线退换。\n" +
		"3.影片开场前40分钟内停止手机客户端在线订票；影片开场前2小时之外可至票仓服务台退票。";
	
	private String bind_card_tips_cinecube =
		"会员卡号为9位的老会员，需在卡号前补足4位编号，方能绑定。\n"+
		"1.银卡用户请在卡号前补填7731;\n2.金卡用户请在卡号前补填7732；\n3.黑钻卡用户请在卡号前补填7733。\n感谢使用。";
}
