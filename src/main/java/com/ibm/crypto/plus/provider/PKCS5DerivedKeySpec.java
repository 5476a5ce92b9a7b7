/*
 * Carries the inputs for PBKDF-style derivation as an immutable KeySpec. Arrays are copied on the
 * way in and out, and the bit length given to the constructor is stored in bytes.
 */
package com.ibm.crypto.plus.provider;

import java.security.spec.KeySpec;

/**
 * The password, salt, iteration count, key length (given in bits) and
 * encryption function from which PKCS5DerivedKeyFactory derives a key.
 */
public class PKCS5DerivedKeySpec implements KeySpec {

	private final char[] password;
	private final byte[] salt;
	private final int iterationCount;
	private final int keyLength;
	private final String encryptionFunction;

	public PKCS5DerivedKeySpec(char[] password, byte[] salt, int iterationCount, int keyLength,
			String encryptionFunction) {
		// A null password or salt throws here. The function name is kept unchecked, so any refusal
		// is left to the factory.
		this.password = password.clone();
		this.salt = salt.clone();
		this.iterationCount = iterationCount;
		// Integer division: 256 becomes 32 and 128 becomes 16, while a length not divisible by 8,
		// such as 100, truncates to 12.
		this.keyLength = keyLength / 8;
		this.encryptionFunction = encryptionFunction;
	}

	public final char[] getPassword() {
		return this.password.clone();
	}

	public final byte[] getSalt() {
		return this.salt.clone();
	}

	public final int getIterationCount() {
		return this.iterationCount;
	}

	/** The key length in bytes. */
	public final int getKeyLength() {
		return this.keyLength;
	}

	public final String getEncryptionFunction() {
		return this.encryptionFunction;
	}
}
