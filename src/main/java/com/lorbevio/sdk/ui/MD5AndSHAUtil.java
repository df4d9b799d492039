package com.lorbevio.sdk.ui;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for the request signatures, e.g. hexString(digest(signInfo, "SHA1")).
 */
public class MD5AndSHAUtil {

	/**
	 * The digest of info's UTF-8 bytes with the named algorithm ("MD5", "SHA1", ...).
	 */
	public static byte[] digest(String info, String algorithm) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		return digest.digest(info.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * Lower-case hex, two digits a byte.
	 */
	public static String hexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
