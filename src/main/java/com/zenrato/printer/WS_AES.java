package com.zenrato.printer;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for encryption modes 2 to 7: 2 and 3 AES-128, 4 and 5 AES-192, 6 and 7 AES-256, even modes
 * ECB and odd modes CBC with an all-zero IV. The key is the leading bytes of the base key, and data
 * is handled in whole 16-byte blocks.
 */
public class WS_AES {
	private static final String TAG = "WS_AES";

	private static final int BLOCK_SIZE = 16;

	private final int mMode;

	public WS_AES(int mode) {
		mMode = mode;
	}

	/**
	 * This function is used to encrypt text with AES
	 * @param key
	 *        : Base key, of which the first 16, 24 or 32 bytes are used, as the mode says
	 * @param text
	 *        : Text to encrypt, padded with zero bytes to whole blocks
	 * @return
	 *        : Encrypted data, or null if the key is too short
	 */
	public byte[] encrypt(byte[] key, byte[] text) {
		// Rounds up to a multiple of 16, and copyOf fills the gap with zero bytes. For example 13
		// bytes become 16, and empty text stays empty.
		int length = (text.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
		return crypt(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(text, length));
	}

	/**
	 * This function is used to decrypt data with AES
	 * @param key
	 *        : Base key, of which the first 16, 24 or 32 bytes are used, as the mode says
	 * @param text
	 *        : Encrypted data, in whole blocks
	 * @return
	 *        : Decrypted blocks as they are, or null if the key is too short or the data is not
	 *          whole blocks
	 */
	public byte[] decrypt(byte[] key, byte[] text) {
		// NoPadding cannot take a part block, so 8 or 12 bytes give null here.
		if(text.length % BLOCK_SIZE != 0) {
			Log.e(TAG, "Data is not whole blocks");
			return null;
		}
		return crypt(Cipher.DECRYPT_MODE, key, text);
	}

	private byte[] crypt(int opmode, byte[] key, byte[] text) {
		byte[] result = null;
		// Modes 2-3 take 16 bytes, 4-5 take 24 and 6-7 take 32.
		int keyLength = 16 + (mMode - 2) / 2 * 8;

		// For example mode 5 gives 16 + 1 * 8 = 24, so a 24-byte key is enough for mode 5 but too
		// short for modes 6 and 7.
		if(key.length < keyLength) {
			Log.e(TAG, "Key is too short");
			return result;
		}

		try {
			// Only the leading keyLength bytes are used, and the rest of the base key is ignored.
			SecretKeySpec keySpec = new SecretKeySpec(key, 0, keyLength, "AES");
			Cipher cipher;
			// Even modes are ECB, odd modes CBC with an all-zero IV.
			if(mMode % 2 == 0) {
				cipher = Cipher.getInstance("AES/ECB/NoPadding");
				cipher.init(opmode, keySpec);
			} else {
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(opmode, keySpec, new IvParameterSpec(new byte[BLOCK_SIZE]));
			}
			// A failure in getInstance, init or doFinal is logged and gives null.
			result = cipher.doFinal(text);
		} catch(GeneralSecurityException e) {
			Log.e(TAG, "AES failed: " + e.getMessage());
		}

		return result;
	}
}
