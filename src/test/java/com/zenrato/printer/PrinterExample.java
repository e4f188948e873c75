package com.zenrato.printer;

import java.nio.charset.StandardCharsets;

/**
 * Prints, as hex, the commands an app would send to the printer for an encryption mode and a
 * text, then the text encrypted, decrypted and shaped for the printer's fonts.
 * Usage: PrinterExample mode text. Off-device android.util.Log has no runtime, so give valid input.
 */
public class PrinterExample {
	public static void main(String[] args) {
		// Both arguments are required, and the mode must parse as an int.
		int mode = Integer.parseInt(args[0]);
		byte[] text = args[1].getBytes(StandardCharsets.UTF_8);
		// A fixed 32-byte demo key: long enough for every mode.
		byte[] baseKey = new byte[32];
		for (int i = 0; i < baseKey.length; i++) {
			baseKey[i] = (byte) i;
		}

		// The same index 0 is stored here and selected next.
		print("saveBasekey(0, key)", ZenratoCryptography.saveBasekey(0, baseKey));
		print("setBasekeyIndex(0)", ZenratoCryptography.setBasekeyIndex(0));
		// This also sets the mode that encrypt and decrypt use below. A mode outside 0 to 7 gives
		// null, and print then fails on it.
		print("setEncryptionMode(" + mode + ")", ZenratoCryptography.setEncryptionMode(mode));
		print("MSR_tripleTrackMode()", ZenratoCryptography.MSR_tripleTrackMode());
		print("MSR_exit()", ZenratoCryptography.MSR_exit());

		// The 32-byte key covers every mode, and the text is padded with zero bytes to whole
		// blocks.
		byte[] encrypted = ZenratoCryptography.encrypt(baseKey, text);
		print("encrypt(key, text)", encrypted);
		byte[] decrypted = ZenratoCryptography.decrypt(baseKey, encrypted);
		// The zero bytes that padded the text to whole blocks are dropped.
		System.out.println("decrypt(key, data): " + new String(decrypted, StandardCharsets.UTF_8).replaceAll("\0+$", ""));

		print("encodeTTF(text)", ZenratoArabic.encodeTTF(args[1]));
		print("encodePFB(text)", ZenratoArabic.encodePFB(args[1]));
	}

	private static void print(String label, byte[] bytes) {
		StringBuilder line = new StringBuilder(label).append(':');
		for (byte b : bytes) {
			// A negative byte prints unsigned, so -1 prints as FF.
			line.append(String.format(" %02X", b));
		}
		System.out.println(line);
	}
}
