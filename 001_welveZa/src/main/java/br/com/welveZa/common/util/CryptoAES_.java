/*
 * Encrypts text with AES in ECB mode under a fixed key held in the class and returns Base64, so
 * equal inputs always give equal outputs; no decrypt method is offered.
 */
package br.com.welveZa.common.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAES_ {
	private static final String CIPHER_NAME = "AES/ECB/PKCS5PADDING";
	private static final String key = "YOUR_AES_KEY_16B";

	/**
	 * Cifra o texto; o mesmo texto dá sempre o mesmo resultado (Base64).
	 */
	public static String encrypt(String data) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance(CIPHER_NAME);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// The text is encoded as UTF-8 before encryption, and PKCS5 padding lets it have any
		// length.
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
