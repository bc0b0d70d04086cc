/*
 * Returns the lowercase, 32-hex-digit MD5 of a string's default-charset bytes; a missing MD5
 * provider surfaces as a RuntimeException.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	public static String getMD5String(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
				// The & 0xff turns the signed byte into 0 to 255 for two-digit hex.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
