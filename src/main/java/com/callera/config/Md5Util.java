/*
 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex digits; %02x prints a byte such as
 * -1 as ff.
 */
package com.callera.config;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
