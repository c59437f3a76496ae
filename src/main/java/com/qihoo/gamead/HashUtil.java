package com.qihoo.gamead;

import java.security.MessageDigest;

public class HashUtil {
	/**
	 * MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String hash(String value) {
		try {
			// A null value throws inside the try and comes out wrapped, like every other failure.
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masked to 0..255, so byte -1 prints as "ff", always two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must support MD5 and UTF-8, so only a bad argument normally ends
			// up here.
			throw new IllegalStateException(e);
		}
	}
}
