/*
 * Produces AESKey objects filled with random bytes of a configured length, which is 16 bytes until
 * an init call with a key size changes it. The SecureRandom comes from provider.getSecureRandom,
 * either on the first generate call or when an init call passes in a source. Construction fails
 * with SecurityException unless the provider's self-integrity check passes for this class.
 */
package com.ibm.crypto.plus.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AESKeyGenerator extends KeyGeneratorSpi
{
	private IBMJCEPlusProvider provider = null;
	private int keySize = 16;

	private SecureRandom secureRandom;
	private static final String[] strings;

	static {
		// The string table is stored XOR-masked and unmasked once at class load.
		String[] masked = new String[] { "", "", "" };
		strings = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			char[] chars = masked[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 5) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 84;
					break;
				default:
					mask = 15;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}

	public AESKeyGenerator(IBMJCEPlusProvider paramProvider) {
		if (!IBMJCEPlusProvider.verifySelfIntegrity(getClass()))
			throw new SecurityException(strings[1] + paramProvider.getName());
		this.provider = paramProvider;
	}

	protected SecretKey engineGenerateKey() {
		if (this.secureRandom == null)
			this.secureRandom = this.provider.getSecureRandom(null);
		// AESKey copies these bytes, so the finally block can zero the local buffer on both
		// success and failure.
		byte[] keyBytes = new byte[this.keySize];
		this.secureRandom.nextBytes(keyBytes);
		try {
			return new AESKey(this.provider, keyBytes);
		} catch (InvalidKeyException localInvalidKeyException) {
			// The size has already been validated by the default or by engineInit, so a rejection
			// here surfaces as an unchecked ProviderException.
			throw new ProviderException(localInvalidKeyException.getMessage());
		} finally {
			Arrays.fill(keyBytes, (byte) 0);
		}
	}

	protected void engineInit(SecureRandom paramSecureRandom) {
		this.secureRandom = this.provider.getSecureRandom(paramSecureRandom);
	}

	protected void engineInit(
			AlgorithmParameterSpec paramAlgorithmParameterSpec,
			SecureRandom paramSecureRandom)
			throws InvalidAlgorithmParameterException {
		// Parameter specs are not supported; every call throws.
		throw new InvalidAlgorithmParameterException(strings[0]);
	}

	protected void engineInit(int keySizeInBits, SecureRandom paramSecureRandom) {
		// The size arrives in bits: 256 passes the mod-8 test and is then checked as 32 bytes,
		// while 100 fails because 100 % 8 is 4.
		if ((keySizeInBits % 8 != 0) || (!AESUtils.isKeySizeValid(keySizeInBits / 8))) {
			throw new InvalidParameterException(strings[2]);
		}
		this.keySize = (keySizeInBits / 8);
		engineInit(paramSecureRandom);
	}
}
