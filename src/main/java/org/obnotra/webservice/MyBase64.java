/*
 * Passes Base64 encoding and decoding straight to android.util.Base64 with the caller's flags.
 */
package org.obnotra.webservice;

import android.util.Base64;

/**
 * Base64 for CryptoUtil, with android.util.Base64's flags.
 */
final class MyBase64
{
	/**
	 * Throws even when reached through reflection.
	 */
	private MyBase64()
	{
		throw new AssertionError("Should not instantiate a utility class.");
	}

	public static String encodeToString( final byte[] input, final int flags )
	{
		return Base64.encodeToString(input, flags);
	}

	public static byte[] decode( final String input, final int flags )
	{
		return Base64.decode(input, flags);
	}
}
