/*
 * Hashes a string to its MD5 hex text.
 */
package helper;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	/** 32 lowercase hex digits of the MD5 of the string's UTF-8 bytes. */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes and %032x pads them back, so a digest starting
			// with 0x0f still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
