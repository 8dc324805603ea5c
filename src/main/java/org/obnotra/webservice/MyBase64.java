package org.obnotra.webservice;

import java.util.Base64;

/**
 * Base64 for CryptoUtil. Flags 0 only: plain Base64 out; line breaks are skipped on decoding.
 */
final class MyBase64
{
	private MyBase64()
	{
		throw new AssertionError("Should not instantiate a utility class.");
	}

	public static String encodeToString( final byte[] input, final int flags )
	{
		return Base64.getEncoder().encodeToString(input);
	}

	public static byte[] decode( final String input, final int flags )
	{
		return Base64.getMimeDecoder().decode(input);
	}
}
