package com.zenrato.printer;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES for encryption modes 0 (ECB) and 1 (CBC with an all-zero IV). The key is the first
 * 24 bytes of the base key (K1 K2 K3), and data is handled in whole 8-byte blocks.
 */
public class WS_3DES {
	private static final String TAG = "WS_3DES";

	private static final int KEY_LENGTH = 24;

	private static final int BLOCK_SIZE = 8;

	private final int mMode;

	public WS_3DES(int mode) {
		mMode = mode;
	}

	/**
	 * This function is used to encrypt text with 3DES
	 * @param key
	 *        : Base key, of which the first 24 bytes are used
	 * @param text
	 *        : Text to encrypt, padded with zero bytes to whole blocks
	 * @return
	 *        : Encrypted data, or null if the key is too short
	 */
	public byte[] encrypt(byte[] key, byte[] text) {
		// Rounds up to a multiple of 8, and copyOf fills the gap with zero bytes. For example 13
		// bytes become 16, 16 stay 16, and empty text stays empty.
		int length = (text.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
		return crypt(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(text, length));
	}

	/**
	 * This function is used to decrypt data with 3DES
	 * @param key
	 *        : Base key, of which the first 24 bytes are used
	 * @param text
	 *        : Encrypted data, in whole blocks
	 * @return
	 *        : Decrypted blocks as they are, or null if the key is too short or the data is not
	 *          whole blocks
	 */
	public byte[] decrypt(byte[] key, byte[] text) {
		// NoPadding cannot take a part block, so the call returns null here rather than reaching
		// the cipher.
		if(text.length % BLOCK_SIZE != 0) {
			Log.e(TAG, "Data is not whole blocks");
			return null;
		}
		return crypt(Cipher.DECRYPT_MODE, key, text);
	}

	private byte[] crypt(int opmode, byte[] key, byte[] text) {
		byte[] result = null;

		// SecretKeySpec throws IllegalArgumentException, not GeneralSecurityException, when fewer
		// than 24 bytes follow the offset, so this check keeps that case a null return.
		if(key.length < KEY_LENGTH) {
			Log.e(TAG, "Key is too short");
			return result;
		}

		try {
			// Bytes after the first 24 are ignored.
			SecretKeySpec keySpec = new SecretKeySpec(key, 0, KEY_LENGTH, "DESede");
			Cipher cipher;
			// Even modes are ECB, odd modes CBC with an all-zero IV.
			if(mMode % 2 == 0) {
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(opmode, keySpec);
			} else {
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				cipher.init(opmode, keySpec, new IvParameterSpec(new byte[BLOCK_SIZE]));
			}
			// A failure in getInstance, init or doFinal is logged and gives null.
			result = cipher.doFinal(text);
		} catch(GeneralSecurityException e) {
			Log.e(TAG, "3DES failed: " + e.getMessage());
		}

		return result;
	}
}
