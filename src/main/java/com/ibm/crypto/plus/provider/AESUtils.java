/*
 * Used by AESKeyWrapCipher to check key-encryption keys; lengths are in bytes, so 128, 192 and 256
 * bits become 16, 24 and 32.
 */
package com.ibm.crypto.plus.provider;

/** The AES key length check. */
final class AESUtils {

	private AESUtils() {
	}

	/** Whether a length in bytes is an AES key length. */
	static boolean isKeySizeValid(int length) {
		return length == 16 || length == 24 || length == 32;
	}
}
