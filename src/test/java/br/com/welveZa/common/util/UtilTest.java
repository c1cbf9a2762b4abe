package br.com.welveZa.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void anIntegerFieldKeepsOnlyDigitsWithinItsBounds() {
		assertEquals("10", Util.matchesOnlyInt("12a", 0, 10));
		assertEquals("1", Util.matchesOnlyInt("0", 1, 100));
		assertEquals("5000", Util.matchesOnlyInt("5000", 0, null));
		// A field cleared to type a new number stays empty.
		assertEquals("", Util.matchesOnlyInt("x", 1, 100));
	}
}
