package org.obnotra.util;

/**
 * String utility class.
 */
public final class StringUtil {
	private StringUtil() {
		throw new UnsupportedOperationException("Utility class should not be inistantiated");
	}

	/**
	 * Check weather the target string is absolutely not empty. If target is null or equal to a blank string
	 * after trimming, return false.
	 *
	 * @param target Target character sequence to be checked.
	 * @return Not null and not blank.
	 */
	public static boolean isAbsolutelyNotEmpty(CharSequence target) {
		// Whitespace-only input counts as empty here, but isNotEmpty accepts it.
		return target != null && !"".equals(target.toString().trim());
	}

	/**
	 * Check weather the target string is absolutely empty. If target is null or equal to an empty string (""),
	 * return true.
	 *
	 * @param target Target character sequence to be checked.
	 * @return Null or empty.
	 */
	public static boolean isAbsolutelyEmpty(CharSequence target) {
		// String.equals matches only another String, so a zero-length CharSequence of another
		// type, such as a StringBuilder, is not reported as empty.
		return target == null || "".equals(target);
	}

	/**
	 * Check weather the target string is not empty. If target is not null and not equal to an empty string (""),
	 * return true.
	 *
	 * @param target Target character sequence to be checked.
	 * @return Not null and not empty.
	 */
	public static boolean isNotEmpty(CharSequence target) {
		return target != null && !"".equals(target);
	}

	/**
	 * Check weather the target string is empty. If target is null or equal to a blank string after trimming,
	 * return true.
	 *
	 * @param target Target character sequence to be checked.
	 * @return Null or blank.
	 */
	public static boolean isEmpty(CharSequence target) {
		// This goes through toString, so any CharSequence works, and whitespace-only input is
		// empty.
		return target == null || "".equals(target.toString().trim());
	}
}
