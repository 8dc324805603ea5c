package org.obnotra.alipay;

/**
 * Checks the string the Alipay client returns, e.g.
 * resultStatus={9000};memo={};result={partner="..."&...&success="true"&sign_type="RSA"&sign="..."}.
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/**
	 * An empty result (no payment made) is no signed content: RESULT_INVALID_PARAM. A result
	 * saying success without its sign_type and sign fails the check.
	 */
	public int checkSign() {
		int start = mContent.indexOf("result={");
		int end = mContent.lastIndexOf("}");
		if (start < 0 || end < start + 8) {
			return RESULT_INVALID_PARAM;
		}
		String result = mContent.substring(start + 8, end);
		if (result.length() == 0) {
			return RESULT_INVALID_PARAM;
		}
		int signType = result.indexOf("&sign_type=");
		int sign = result.indexOf("&sign=\"");
		if (signType < 0 || sign < signType || result.endsWith("&sign=\"\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}
}
