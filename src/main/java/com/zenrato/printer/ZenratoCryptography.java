package com.zenrato.printer;

import android.util.Log;

public class ZenratoCryptography {
	private static final String TAG = "ZenratoCryptography";

	private static final boolean D = false;

	private static WS_3DES m3DES;

	private static WS_AES mAES;

	/**
	 * -1 means no mode has been chosen yet. Only setEncryptionMode() changes it, and only to a
	 * value from 0 to 7.
	 */
	private static int mEncryptMode = -1;

	/**
	 * This function is used to save a base key
	 * @param index
	 *        : Index of base key to save (0~255)
	 * @param baseKey
	 *        : Base key for encryption
	 * @return
	 *        : Execution command for saving base key, or null if the index is invalid
	 */
	public static byte[] saveBasekey(int index, byte[] baseKey) {
		byte[] execCommand = null;
		// An out-of-range index gives null rather than throwing, so callers must check the result
		// before sending it.
		if(index < 0 || index > 255) {
			Log.e(TAG, "Invalid basekey index");
			return execCommand;
		}

		// The command is a 4-byte header followed by the key bytes copied unchanged. Its length
		// follows the key length.
		execCommand = new byte[baseKey.length + 4];
		// Every command here except MSR_exit starts with ESC (0x1B) and 'M' (0x4D). The third byte
		// selects the operation.
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x58;
		// The range check above keeps the index within one unsigned byte, so the mask loses
		// nothing.
		execCommand[3] = (byte)(index & 0x0FF);
		System.arraycopy(baseKey, 0, execCommand, 4, baseKey.length);

		return execCommand;
	}

	/**
	 * This function is used to save a base key list
	 * @param count
	 *        : Number of base keys (1~256)
	 * @param baseKeyList
	 *        : Base keys for encryption
	 * @return
	 *        : Execution command for saving base key list, or null if the count is invalid
	 */
	public static byte[] saveBasekeyList(int count, byte[] baseKeyList) {
		byte[] execCommand = null;
		if(count < 1 || count > 256) {
			Log.e(TAG, "Invalid basekey count");
			return execCommand;
		}

		execCommand = new byte[baseKeyList.length + 4];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x59;
		// The count is sent minus one so that 1 to 256 keys fit in one byte: 1 becomes 0x00 and
		// 256 becomes 0xFF.
		execCommand[3] = (byte)((count-1) & 0x0FF);
		System.arraycopy(baseKeyList, 0, execCommand, 4, baseKeyList.length);

		return execCommand;
	}

	/**
	 * This function is used to set the current base key index
	 * @param index
	 *        : Index of base key to use for encryption (0~255)
	 * @return
	 *        : Execution command for setting base key index
	 */
	public static byte[] setBasekeyIndex(int index) {
		byte[] execCommand = null;

		if(index < 0 || index > 255) {
			Log.e(TAG, "Invalid basekey index");
			return execCommand;
		}

		execCommand = new byte[4];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x79;
		execCommand[3] = (byte)(index & 0x0FF);

		return execCommand;
	}

	/**
	 * This function is used to request the current base key index information
	 * @return
	 *        : Execution command for requesting basekey index
	 */
	public static byte[] queryBasekeyIndex() {
		byte[] execCommand = null;

		execCommand = new byte[3];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x78;

		return execCommand;
	}

	/**
	 * This function is used to set the encryption mode
	 * @param type
	 *        : encryption mode value (0~7)
	 * @return
	 *        : Execution command for setting encryption mode
	 */
	public static byte[] setEncryptionMode(int type) {
		byte[] execCommand = null;

		if(type < 0 || type > 7) {
			Log.e(TAG, "Invalid encryption mode");
			return execCommand;
		}

		execCommand = new byte[4];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x5A;
		execCommand[3] = (byte)(type & 0x0FF);

		// The mode is stored as soon as the command is built, whether or not it is sent. encrypt()
		// and decrypt() read this process-wide value, so the printer and the app can disagree if
		// the command is dropped.
		mEncryptMode = type;

		return execCommand;
	}

	/**
	 * This function is used to get the current encryption mode set by setEncryptionMode()
	 * @return
	 *        : Current encryption mode value, or -1 if not set
	 */
	public static int getEncryptionMode() {
		return mEncryptMode;
	}

	/**
	 * Encrypts the text with 3DES for modes 0 and 1, otherwise with AES.
	 * Returns null if the encryption mode is not set.
	 */
	public static byte[] encrypt(byte[] baseKey, byte[] text) {
		byte[] encryptedData = null;

		if(mEncryptMode < 0 || mEncryptMode > 7) {
			Log.e(TAG, "encryption mode is not set");
			return encryptedData;
		}

		// Modes 0 and 1 use WS_3DES and modes 2 to 7 use WS_AES. Each gets the mode number itself.
		if(mEncryptMode < 2) {
			m3DES = new WS_3DES(mEncryptMode);
			encryptedData = m3DES.encrypt(baseKey, text);
		} else {
			mAES = new WS_AES(mEncryptMode);
			encryptedData = mAES.encrypt(baseKey, text);
		}

		return encryptedData;
	}

	/**
	 * Decrypts the text with 3DES for modes 0 and 1, otherwise with AES.
	 * Returns null if the encryption mode is not set.
	 */
	public static byte[] decrypt(byte[] baseKey, byte[] text) {
		byte[] plainText = null;

		// The mode must be the one that was current when the data was encrypted, since this reads
		// the same shared value.
		if(mEncryptMode < 0 || mEncryptMode > 7) {
			Log.e(TAG, "encryption mode is not set");
			return plainText;
		}

		if(mEncryptMode < 2) {
			m3DES = new WS_3DES(mEncryptMode);
			plainText = m3DES.decrypt(baseKey, text);
		} else {
			mAES = new WS_AES(mEncryptMode);
			plainText = mAES.decrypt(baseKey, text);
		}

		return plainText;
	}

	/**
	 * This function is used to set the 1st track only mode when receiving the Magnetic card data.
	 * @return
	 *        : Execution command for setting Magnetic Card Track Mode - 1st Track Only Mode
	 */
	public static byte[] MSR_1stTrackMode() {
		byte[] execCommand;

		execCommand = new byte[3];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x63; //'c'

		return execCommand;
	}

	/**
	 * This function is used to set the 2nd track only mode when receiving the Magnetic card data.
	 * @return
	 *        : Execution command for setting Magnetic Card Track Mode - 2nd Track Only Mode
	 */
	public static byte[] MSR_2ndTrackMode() {
		byte[] execCommand;

		execCommand = new byte[3];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x64; //'d'

		return execCommand;
	}

	/**
	 * This function is used to set the 3rd track only mode when receiving the Magnetic card data.
	 * @return
	 *        : Execution command for setting Magnetic Card Track Mode - 3rd Track Only Mode
	 */
	public static byte[] MSR_3rdTrackMode() {
		byte[] execCommand;

		execCommand = new byte[3];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x67; //'g'

		return execCommand;
	}

	/**
	 * This function is used to set the double track mode when receiving the Magnetic card data.
	 * @return
	 *        : Execution command for setting Magnetic Card Track Mode - Double Track Mode
	 */
	public static byte[] MSR_doubleTrackMode() {
		byte[] execCommand;

		execCommand = new byte[3];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x65; //'e' - Double track mode

		return execCommand;
	}

	/**
	 * This function is used to set the triple track mode when receiving the Magnetic card data.
	 * @return
	 *        : Execution command for setting Magnetic Card Track Mode - Triple Track Mode
	 */
	public static byte[] MSR_tripleTrackMode() {
		byte[] execCommand;

		execCommand = new byte[3];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x66; //'f' - Triple track mode

		return execCommand;
	}

	/**
	 * This function is used to set the JIS(Japanese Industrial Standard) mode when receiving the Magnetic card data.
	 * @return
	 *        : Execution command for setting Magnetic Card Track Mode - JIS Mode
	 */
	public static byte[] MSR_JISMode() {
		byte[] execCommand;

		execCommand = new byte[3];
		execCommand[0] = 0x1B;
		execCommand[1] = 0x4D;
		execCommand[2] = 0x6A; //'j' - JIS Track mode

		return execCommand;
	}

	/**
	 * This function is used to exit the magnetic card reading mode.
	 * @return
	 *        : Execution command for exiting Magnetic Card Reader.
	 */
	public static byte[] MSR_exit() {
		byte[] execCommand;

		execCommand = new byte[1];
		// This command is a single byte with no ESC 'M' prefix.
		execCommand[0] = 0x04; //'Ctrl+D' - exit Magnetic Card Reading mode.

		return execCommand;
	}
}
