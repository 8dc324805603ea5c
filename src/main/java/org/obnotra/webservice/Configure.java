/*
 * Serves the web-service settings stored in the config resource bundle. Each entry is read as
 * Base64 DES ciphertext and decrypted through CryptoUtil, using its own key name as the key, and
 * the plain text is cached per key. A missing key comes back as !key!, and a value that fails to
 * decrypt comes back as #value#, so callers always get a string. The SOAP version is fixed to 1.1
 * and is not read from the bundle.
 */
package org.obnotra.webservice;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.ksoap2.SoapEnvelope;

public final class Configure
{
	private Configure()
	{
		throw new AssertionError(ConfigureLoader.getString("WSConfigure.INIT_UTIL_CLASS_ERROR_MESSAGE"));
	}
	
	public static String getNamespace()
	{
		return ConfigureLoader.getString("WSConfigure.NAMESPACE");
	}
	
	public static String getServiceURL()
	{
		return ConfigureLoader.getString("WSConfigure.SERVICE_URL");
	}

	public static String getNamespacePhone()
	{
		return ConfigureLoader.getString("WSConfigure.NAMESPACE_PHONE");
	}
	
	public static String getServiceURLPhone()
	{
		return ConfigureLoader.getString("WSConfigure.SERVICE_URL_PHONE");
	}

	public static String getServiceURLKsoap()
	{
		return ConfigureLoader.getString("WSConfigure.SERVICE_URL_KSOAP");
	}

	public static String getAlipayWapURL()
	{
		return ConfigureLoader.getString("WSConfigure.ALIPAY_WAP_URL");
	}

	public static int getSoapVersion()
	{
		return SoapEnvelope.VER11;
	}

	public static String getUserId()
	{
		return ConfigureLoader.getString("WSConfigure.USER_ID");
	}

	public static String getUserPass()
	{
		return ConfigureLoader.getString("WSConfigure.USER_PASS");
	}
	
	/**
	 * Loads the bundle once, when the class is first used; if the bundle is absent, class
	 * initialisation fails.
	 */
	static class ConfigureLoader
	{
		private static final String BUNDLE_NAME = "org.obnotra.webservice.config";

		private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
				.getBundle(BUNDLE_NAME);
		
		private static final Map<String, String> CACHE = new ConcurrentHashMap<String, String>();

		private ConfigureLoader()
		{
		}
		
		public static String getString(final String key)
		{
			final String string;
			// Two threads may both miss and compute the same key; each stores the same decrypted
			// text, so the cache stays consistent.
			if (CACHE.containsKey(key)){
				string = CACHE.get(key);
			}else{
				string = getStringInternal(key);
				CACHE.put(key, string);
			}
			return string;
		}
		
		private static String getStringInternal(final String key)
		{
			try
			{
				final String cipherText = RESOURCE_BUNDLE.getString(key);
				final String plainText;
				try{
					plainText = CryptoUtil.decrypt(cipherText, key);
				}catch (CryptoUtil.CryptoException ex){
					// Example: an undecryptable entry "abc" yields "#abc#", and that marker is
					// cached like a real value.
					return '#' + cipherText + '#';
				}
				return plainText;
			} catch (MissingResourceException e)
			{
				// Example: a missing "WSConfigure.USER_ID" yields "!WSConfigure.USER_ID!".
				return '!' + key + '!';
			}
		}
		
		/**
		 * Returns the bundle text as written, with no decryption and no caching, for entries kept
		 * in plain text.
		 */
		static String getRawString(final String key)
		{
			try
			{
				return RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException e)
			{
				return '!' + key + '!';
			}
		}
		
	}
	
}
