/*
 * Checks the printer command bytes ZenratoCryptography builds and its encryption against fixed
 * answers. The encryption mode is static state shared across tests, so each test that encrypts
 * sets the mode first rather than relying on run order; Robolectric lets the Android logging calls
 * run off-device.
 */
package com.zenrato.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenratoCryptographyTest {
	private static final byte[] AES_KEY = hex("009e604a6e419cd6a010ed980eea3d8a");

	private static byte[] hex(String digits) {
		// Prefixing "1" keeps leading zero bytes: "0a0b" becomes 0x10a0b, toByteArray gives 01 0a
		// 0b, and the 01 is dropped; the digit count must be even.
		byte[] bytes = new BigInteger("1" + digits, 16).toByteArray();
		return Arrays.copyOfRange(bytes, 1, bytes.length);
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void saveBasekeyCommandsCheckTheirRange() {
		byte[] key = hex("0a0b0c");
		assertArrayEquals(hex("1b4d58ff0a0b0c"), ZenratoCryptography.saveBasekey(255, key));
		assertNull(ZenratoCryptography.saveBasekey(256, key));
		// The list command writes the count less one, so 256 gives ff and 1 gives 00, while 0 has
		// no encoding.
		assertArrayEquals(hex("1b4d59ff0a0b0c"), ZenratoCryptography.saveBasekeyList(256, key));
		assertArrayEquals(hex("1b4d59000a0b0c"), ZenratoCryptography.saveBasekeyList(1, key));
		assertNull(ZenratoCryptography.saveBasekeyList(0, key));
	}

	@Test
	public void basekeyIndexSetAndQuery() {
		assertArrayEquals(hex("1b4d7907"), ZenratoCryptography.setBasekeyIndex(7));
		assertNull(ZenratoCryptography.setBasekeyIndex(256));
		assertArrayEquals(hex("1b4d78"), ZenratoCryptography.queryBasekeyIndex());
	}

	@Test
	public void badEncryptionModeGivesNullAndKeepsTheMode() {
		assertArrayEquals(hex("1b4d5a03"), ZenratoCryptography.setEncryptionMode(3));
		// Mode 8 is past the last mode, 7, so the call gives null and mode 3 stays set.
		assertNull(ZenratoCryptography.setEncryptionMode(8));
		assertEquals(3, ZenratoCryptography.getEncryptionMode());
	}

	@Test
	public void magneticCardReaderCommands() {
		assertArrayEquals(hex("1b4d63"), ZenratoCryptography.MSR_1stTrackMode());
		assertArrayEquals(hex("1b4d64"), ZenratoCryptography.MSR_2ndTrackMode());
		assertArrayEquals(hex("1b4d67"), ZenratoCryptography.MSR_3rdTrackMode());
		assertArrayEquals(hex("1b4d65"), ZenratoCryptography.MSR_doubleTrackMode());
		assertArrayEquals(hex("1b4d66"), ZenratoCryptography.MSR_tripleTrackMode());
		assertArrayEquals(hex("1b4d6a"), ZenratoCryptography.MSR_JISMode());
		assertArrayEquals(hex("04"), ZenratoCryptography.MSR_exit());
	}

	private static void assertKnownAnswer(int mode, byte[] key, byte[] text, String data) {
		// The text must already be whole blocks, or the decrypted result would carry zero padding
		// and fail the comparison.
		ZenratoCryptography.setEncryptionMode(mode);
		assertArrayEquals(hex(data), ZenratoCryptography.encrypt(key, text));
		assertArrayEquals(text, ZenratoCryptography.decrypt(key, hex(data)));
	}

	@Test
	public void encryptAndDecryptKnownAnswers() {
		// Mode 0 is 3DES ECB: 24 bytes are three 8-byte blocks, with an exactly 24-byte key.
		assertKnownAnswer(0, hex("0123456789abcdef23456789abcdef01456789abcdef0123"), ascii("The quick brown fox jump"),
				"1ccf23869d09333ecce21c8112256fe668d5c05dd9b6b900");
		assertKnownAnswer(2, AES_KEY, hex("00112233445566778899aabbccddeeff"),
				"69c4e0d86a7b0430d8cdb78070b4c55a");
		// Mode 3 is AES-128 CBC: two 16-byte blocks, chained from the all-zero IV.
		assertKnownAnswer(3, AES_KEY, ascii("0123456789abcdef0123456789abcdef"),
				"281567ab2f4cf0d73d3198225b8b839387131b555e85d1d6568969d251341b1e");
	}

	@Test
	public void aes256RoundTripPadsWithZeroBytes() {
		byte[] key = hex("009e604a6e419cd6a010ed980eea3d8a101112131415161718191a1b1c1d1e1f");
		ZenratoCryptography.setEncryptionMode(7);
		byte[] data = ZenratoCryptography.encrypt(key, ascii("Hello printer"));
		// 13 text bytes round up to one 16-byte block, and decrypt keeps the three zero bytes
		// added.
		assertEquals(16, data.length);
		assertArrayEquals(ascii("Hello printer\0\0\0"), ZenratoCryptography.decrypt(key, data));
	}

	@Test
	public void shortKeyOrPartBlockGivesNull() {
		byte[] key = new byte[24];
		ZenratoCryptography.setEncryptionMode(6);
		// Mode 6 needs a 32-byte key, so 24 bytes are too short.
		assertNull(ZenratoCryptography.encrypt(key, new byte[16]));
		ZenratoCryptography.setEncryptionMode(2);
		// Mode 2 works in 16-byte blocks, so 8 bytes are not whole blocks.
		assertNull(ZenratoCryptography.decrypt(key, new byte[8]));
		ZenratoCryptography.setEncryptionMode(1);
		// Mode 1 is 3DES, needing 24 key bytes; below, 12 bytes are not whole 8-byte blocks.
		assertNull(ZenratoCryptography.encrypt(new byte[16], new byte[8]));
		assertNull(ZenratoCryptography.decrypt(key, new byte[12]));
	}
}
