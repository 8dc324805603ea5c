/*
 * Builds an ordered label-to-value map from a bean's fields by reflection, using a fixed table of
 * display labels for known field names.
 */
package org.obnotra.util.bean;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取数据对象的属性，按给定顺序生成“显示名称 - 值”的列表
 */
public final class BeanUtil {

	/** 属性名对应的显示名称 */
	private static final Map<String, String> LABELS = new HashMap<String, String>();

	static {
		String[] pairs = { "cardFacadeCd", "卡号", "type", "卡类型", "state", "状态", "balance", "可用余额",
				"cumulationMarking", "累计积分", "tradeMarking", "最近交易积分", "addmoneyTm", "充值时间",
				"consumeUpgradeTime", "升级时间", "registerDt", "注册日期", "saleDate", "售卡日期",
				"invalidationDate", "失效日期", "firstDate", "首次使用", "lastDate", "最近使用", "userId", "持卡人",
				"cardName", "卡名", "idCard", "证件号", "address", "地址", "mobilePhone", "手机", "birthdate", "生日",
				"mailAddress", "邮箱", "phone", "电话", "sex", "性别", "avaiFlg", "可用标记", "upgradePolicyCd", "升级政策",
				"gradeDiscount", "等级折扣" };
		// Even entries are field names and the following odd entry is their label.
		for (int i = 0; i < pairs.length; i += 2) {
			LABELS.put(pairs[i], pairs[i + 1]);
		}
	}

	private BeanUtil() {
	}

	/**
	 * @param bean 数据对象
	 * @param fieldNames 要显示的属性，按显示顺序
	 * @return 显示名称 - 值（空值为""），顺序同fieldNames；没有显示名称的属性用属性名
	 */
	public static Map<String, String> parseBeanContent(Object bean, String[] fieldNames) {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (String name : fieldNames) {
			Object value = null;
			try {
				// getDeclaredField only sees fields declared on the bean's own class, not
				// inherited ones; a missing field or a null bean is caught and shows as "".
				Field field = bean.getClass().getDeclaredField(name);
				field.setAccessible(true);
				value = field.get(bean);
			} catch (Exception e) {
				// 没有该属性时显示为空
			}
			String label = LABELS.get(name);
			// Example: fieldNames {"balance", "foo"} gives 可用余额 with the balance text, then foo
			// with "".
			ret.put(label != null ? label : name, value == null ? "" : value.toString());
		}
		return ret;
	}
}
