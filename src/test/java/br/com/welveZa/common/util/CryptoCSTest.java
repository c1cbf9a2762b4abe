/*
 * Checks CryptoCS in both directions. Encryption must be deterministic, must change the text and
 * must round-trip accented text. Decryption must throw on text it did not produce.
 */
package br.com.welveZa.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CryptoCSTest {

	@Test
	void encryptGivesTheSameTextForTheSameInputAndReadsItBack() throws Exception {
		String encrypted = CryptoCS.encrypt("Relatório de análise");
		// Equal input must give equal output, so any per-call random element in encrypt would fail
		// here.
		assertEquals(encrypted, CryptoCS.encrypt("Relatório de análise"));
		assertNotEquals("Relatório de análise", encrypted);
		assertEquals("Relatório de análise", CryptoCS.decrypt(encrypted));
	}

	@Test
	void decryptRefusesTextThatIsNotItsOwn() throws Exception {
		assertThrows(Exception.class, () -> CryptoCS.decrypt("<html>plain report</html>"));
		// Both plain markup and Crypto2's output must be rejected, so decrypt has to tell its own
		// ciphertext from other text.
		assertThrows(Exception.class, () -> CryptoCS.decrypt(Crypto2.encrypt("other cipher")));
	}
}
