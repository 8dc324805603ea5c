/*
 * Encrypts and decrypts strings with DES, carrying the ciphertext as Base64 text. Both directions
 * build the key the same way from a key string, so decrypt reverses encrypt only when given the
 * same key string. encrypt wraps every failure in a plain RuntimeException. decrypt throws
 * CryptoException instead, which lets Configure catch decryption failures alone and fall back to a
 * marked value.
 */
package org.obnotra.webservice;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class CryptoUtil
{
	private static final String UTF8 = "UTF-8";
	/**
	 * Used as the key bytes whenever the key string is null.
	 */
	private static final byte[] MAGIC_BYTES = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
	
	private CryptoUtil()
	{
		throw new UnsupportedOperationException("Cannot instatiate utility class");
	}
	
	/**
	 * Produces exactly the 8 bytes DESKeySpec needs. MD5 yields 16 bytes, so the first 8 are kept.
	 * Example: a key string of any length maps to digest bytes 0 through 7.
	 */
	private static byte[] normalizeKey( final String key ) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		if (key == null){
			// The shared array itself is returned, not a copy.
			return MAGIC_BYTES;
		}
		
		// DES needs an 8 byte key: take the first 8 bytes of the MD5 digest
		final java.security.MessageDigest md = MessageDigest.getInstance("MD5");
		final byte[] digest = md.digest(key.getBytes(UTF8));
		final byte[] keyBuff = new byte[8];
		System.arraycopy(digest, 0, keyBuff, 0, 8);
		return keyBuff;
	}
	
	/**
	 * encryption
	 * @param content original content to encrypt
	 * @param encryptKey encryption key
	 * @return encrypted content
	 */
	public static String encrypt( String content, final String encryptKey )
	{
		try{
			final Cipher cipher = Cipher.getInstance("DES");
			
			final byte[] keyBuff = normalizeKey(encryptKey);
			
			// DESKeySpec reads the first 8 bytes; DES ignores the low parity bit of each byte.
			final DESKeySpec desKeySpec = new DESKeySpec(keyBuff);

			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			// Plain text is turned into UTF-8 bytes here, and decrypt turns the result back with
			// the same charset, so non-ASCII text survives the round trip.
			final byte[] cipherBuff = cipher.doFinal(content.getBytes(UTF8));
			content = MyBase64.encodeToString(cipherBuff, 0);
		}catch (GeneralSecurityException ex){
			throw new RuntimeException(ex);
		}catch (UnsupportedEncodingException ex){
			throw new RuntimeException(ex);
		}

		return content;
	}

	/**
	 * decryption
	 * @param content original content to decrypt
	 * @param encryptKey encryption key
	 * @return decrypted content
	 */
	public static String decrypt( String content, final String encryptKey )
	{
		try{
			final Cipher cipher = Cipher.getInstance("DES");

			final byte[] keyBuff = normalizeKey(encryptKey);
			
			final DESKeySpec desKeySpec = new DESKeySpec(keyBuff);
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			final byte[] cipherBuff = MyBase64.decode(content, 0);
			// A wrong key or altered ciphertext usually fails here in padding checks, as a
			// GeneralSecurityException.
			final byte[] plainBuff = cipher.doFinal(cipherBuff);

			content = new String(plainBuff, UTF8);
		}catch (GeneralSecurityException ex){
			// Every decryption failure becomes CryptoException, so a caller needs to catch only
			// one type.
			throw new CryptoException(ex);
		}catch (IOException ex){
			throw new CryptoException(ex);
		}catch (IllegalArgumentException ex){
			// Text that is not Base64.
			throw new CryptoException(ex);
		}

		return content;
	}
	
	/**
	 * Unchecked, so decrypt needs no throws clause, and package-private, so only code in this
	 * package can catch it by type.
	 */
	static final class CryptoException extends RuntimeException
	{
		private static final long serialVersionUID = -7243073518418288378L;

		public CryptoException()
		{
			super();
		}
		
		public CryptoException( String detailMessage, Throwable throwable )
		{
			super(detailMessage, throwable);
		}
		
		public CryptoException( String detailMessage )
		{
			super(detailMessage);
		}
		
		public CryptoException( Throwable throwable )
		{
			super(throwable);
		}
		
	}

}
