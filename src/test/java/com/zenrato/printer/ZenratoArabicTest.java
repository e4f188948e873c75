/*
 * Checks the bytes ZenratoArabic gives for Arabic text: two-byte glyph codes, one byte per glyph,
 * lam-alef pairs and control characters, each in the reversed visual order the encoders produce.
 */
package com.zenrato.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZenratoArabicTest {
	/** The UTF-16 glyphs that encodeTTF gives, as hex separated by spaces. */
	private static String glyphs(String text) {
		// Bytes are read as big-endian pairs, so an even count from encodeTTF is assumed.
		byte[] bytes = ZenratoArabic.encodeTTF(text);
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < bytes.length; i += 2) {
			codes.append(String.format(" %02X%02X", bytes[i], bytes[i + 1]));
		}
		return codes.toString().trim();
	}

	@Test
	public void encodeTTFShapesInVisualOrder() {
		assertEquals("FEE2 FEDC FE91 0020 FE8E FE92 FEA3 FEAE FEE3", glyphs("مرحبا بكم"));
	}

	@Test
	public void encodePFBGivesOneBytePerGlyph() {
		// Each expected byte is the low byte of the matching code in the encodeTTF test above.
		byte[] expected = {(byte) 0xE2, (byte) 0xDC, (byte) 0x91, 0x20, (byte) 0x8E, (byte) 0x92, (byte) 0xA3, (byte) 0xAE, (byte) 0xE3};
		assertArrayEquals(expected, ZenratoArabic.encodePFB("مرحبا بكم"));
		// The Arabic question mark after a word comes first in visual order, as the ASCII one.
		assertEquals('?', ZenratoArabic.encodePFB("كيف حالك؟")[0]);
	}

	@Test
	public void lamAlefLigatures() {
		assertEquals("FEFB", glyphs("لا"));
		// Each lam followed by alef becomes one code, so four letters give three codes.
		assertEquals("FEDD FEFC FE91", glyphs("بلال"));
		assertEquals("FEE1 FEFC FEB3", glyphs("سلام"));
		assertEquals("FEFC FE9C FEE3", glyphs("مثلا"));
		assertEquals("FEFC FEEB 0623", glyphs("أهلا"));
		assertEquals("FE96 FEF4 FE91 0020 FEFB", glyphs("لا بيت"));
	}

	/**
	 * The timeout fails the test instead of letting it wait if encoding never returns.
	 */
	@Test(timeout = 5000)
	public void controlCharsStandAlone() {
		assertEquals("0062 0009 0061", glyphs("a\tb"));
	}
}
