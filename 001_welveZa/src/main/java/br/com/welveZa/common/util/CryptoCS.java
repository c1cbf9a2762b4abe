package br.com.welveZa.common.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra dos dados do próprio programa (texto do log, arquivos de trabalho, código da máquina). Ao
 * contrário do Crypto2, o mesmo texto dá sempre o mesmo resultado, e decrypt lança exceção com um texto
 * que não foi cifrado por ela.
 */
public class CryptoCS {
	private static final String CIPHER_NAME = "AES/CBC/PKCS5PADDING";
	private static final String iv = "YOUR_CS_IV_16B__";
	private static final String key = "YOUR_CS_KEY_16B_";

	public static String encrypt(String data) throws Exception {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new Exception("Erro ao tentar criptografar: " + e.getMessage());
		}
	}

	public static String decrypt(String data) throws Exception {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data.trim())), "UTF-8");
		} catch (Exception e) {
			throw new Exception("Erro ao tentar descriptografar: " + e.getMessage());
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance(CIPHER_NAME);
		cipher.init(mode, skeySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
