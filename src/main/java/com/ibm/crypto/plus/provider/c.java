package com.ibm.crypto.plus.provider;

/** The AES key length check. */
final class c {

	private c() {
	}

	/** Whether a length in bytes is an AES key length. */
	static boolean a(int paramInt) {
		return paramInt == 16 || paramInt == 24 || paramInt == 32;
	}
}
