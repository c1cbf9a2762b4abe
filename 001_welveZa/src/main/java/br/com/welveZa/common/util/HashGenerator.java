/*
 * Computes a SHA-1 digest of UTF-8 text as a lowercase hexadecimal string.
 */
package br.com.welveZa.common.util;

import java.security.MessageDigest;

public class HashGenerator {

	/**
	 * SHA-1 do texto (UTF-8), em hexadecimal minúsculo.
	 */
	public static String generateSHA1(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02x pads each of the 20 digest bytes to two digits, so the result is always 40
			// characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
