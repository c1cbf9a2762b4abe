/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding under the key held in a constant,
 * and carries the ciphertext as Base64. The String methods make a fresh random 16-byte IV on each
 * call and send it along as "ciphertext:iv", both parts in Base64. The byte[] methods use the
 * fixed IV constant instead, so their output holds only the Base64 ciphertext. Each public method
 * wraps any failure in a plain Exception that keeps the cause's message text.
 */
package br.com.welveZa.common.util;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto2 {
	private static final String CIPHER_NAME = "AES/CBC/PKCS5PADDING";
	/**
	 * AES block and key size in bytes; it is also the IV length, since CBC needs an IV of exactly
	 * one block.
	 */
	private static final int CIPHER_KEY_LEN = 16; //128 bits
	private static final String iv = "VPtMF50q22DO5Iz6";
	private static final String key = "YOUR_AES_KEY_16B";

	public static String encrypt(String data) throws Exception
	{
		try {
			byte[] ivBytes = new byte[CIPHER_KEY_LEN];
			new SecureRandom().nextBytes(ivBytes);
			byte[] base64_EncryptedData = encrypt_(data.getBytes(), ivBytes);

			String base64_IV = java.util.Base64.getEncoder().encodeToString(ivBytes);
			// Example: a 5-byte input pads to one 16-byte block, which gives 24 Base64 characters,
			// then ':', then the 24-character Base64 IV.
			return new String(base64_EncryptedData) + ":" + base64_IV;

		} catch (Exception e) {
			throw new Exception("Erro ao tentar criptografar: " + e.getMessage());
		}
	}

	public static byte[] encrypt(byte[] data) throws Exception
	{
		try {
			return encrypt_(data);
		} catch (Exception e) {
			throw new Exception("Erro ao tentar criptografar: " + e.getMessage());
		}
	}

	public static String decrypt(String data) throws Exception
	{
		try {
			// Base64 output never contains ':', so the split gives exactly the ciphertext and the
			// IV. Input without ':' fails at parts[1] and surfaces as the wrapped exception.
			String[] parts = data.split(":");
			java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
			byte[] ivp = decoder.decode(parts[1]);
			byte[] original = decrypt_(parts[0].getBytes(), ivp);
			return new String(original);

		} catch (Exception e) {
			throw new Exception("Erro ao tentar descriptografar: " + e.getMessage());
		}
	}

	public static byte[] decrypt(byte[] data) throws Exception
	{
		try {
			// Pairs with encrypt(byte[]), which uses the same fixed IV; the input is the Base64
			// text that method returns.
			return decrypt_(data, iv.getBytes());
		} catch (Exception e) {
			throw new Exception("Erro ao tentar descriptografar: " + e.getMessage());
		}
	}

	private static byte[] encrypt_(byte[] data) throws Exception
	{
		return encrypt_(data, iv.getBytes("UTF-8"));
	}

	private static byte[] encrypt_(byte[] data, byte[] ivp) throws Exception
	{
		IvParameterSpec initVector = new IvParameterSpec(ivp);

		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance(CIPHER_NAME);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, initVector);
		byte[] encryptedData = cipher.doFinal(data);

		// Returns the bytes of Base64 text rather than raw ciphertext, and decrypt_ decodes that
		// text before deciphering.
		byte[] base64_EncryptedData = java.util.Base64.getEncoder().encode(encryptedData);

		return base64_EncryptedData;
	}

private static byte[] decrypt_(byte[] data, byte[] ivp) throws Exception
{
	IvParameterSpec initVector = new IvParameterSpec(ivp);
	SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	Cipher cipher = Cipher.getInstance(CIPHER_NAME);
	cipher.init(Cipher.DECRYPT_MODE, skeySpec, initVector);
	byte[] decodedEncryptedData = java.util.Base64.getDecoder().decode(data);
	byte[] original = cipher.doFinal(decodedEncryptedData);
	return original;	
}

}
