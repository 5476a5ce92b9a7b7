/*
 * Builds AlgorithmParameters from this provider, either from a tag length plus a fresh 13-byte
 * random nonce or from a caller's CCMParameterSpec. Each init stores its result in params, and
 * engineGenerateParameters returns that field as it is. So the result is null before any init and
 * is the same object on every call until the next init. If the provider cannot supply the
 * parameters algorithm, params is set to null instead of failing. A null SecureRandom is replaced
 * by one from SecureRandom.getInstance, and any failure there becomes a RuntimeException.
 */
package com.ibm.crypto.plus.provider;

import ibm.security.internal.spec.CCMParameterSpec;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public final class CCMParameterGenerator extends AlgorithmParameterGeneratorSpi
	implements b, d  {
	private AlgorithmParameters params;
	private IBMJCEPlusProvider provider = null;
	private SecureRandom random;
	private static final String[] strings;

	static {
		// The string table is stored XOR-masked and unmasked once at class load.
		String[] masked = new String[] { "", "", "", "", "", "", "" };
		strings = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			char[] chars = masked[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 5) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 40;
					break;
				default:
					mask = 52;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}
	
	public CCMParameterGenerator(IBMJCEPlusProvider paramProvider)  {
		this.provider = paramProvider;
	}

	protected AlgorithmParameters engineGenerateParameters()
	{
		return this.params;
	}

	protected void engineInit(int tagLength, SecureRandom paramSecureRandom){
		if (paramSecureRandom == null)
			try {
				this.random = SecureRandom.getInstance(strings[0]);
			} catch (Exception localException) {
				throw new RuntimeException(strings[2]);
			}
		else {
			this.random = paramSecureRandom;
		}
		byte[] nonce = new byte[13];
		// The nonce is drawn from this.random, so a caller-supplied source fully determines it.
		this.random.nextBytes(nonce);
		// This method does not check tagLength; a value the parameters reject fails in init below
		// as a ProviderException.
		CCMParameterSpec localCCMParameterSpec = new CCMParameterSpec(tagLength, nonce);
		AlgorithmParameters localAlgorithmParameters;
		try {
			localAlgorithmParameters = AlgorithmParameters.getInstance(
					strings[1], this.provider);
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException1) {
			// Clears any params left by an earlier init, so a later generate call returns null.
			this.params = null;
			return;
		}
		try {
			localAlgorithmParameters.init(localCCMParameterSpec);
		} catch (InvalidParameterSpecException localInvalidParameterSpecException) {
			throw new ProviderException(localInvalidParameterSpecException.getMessage());
		}
		this.params = localAlgorithmParameters;
	}

	protected void engineInit(AlgorithmParameterSpec paramAlgorithmParameterSpec,
			SecureRandom paramSecureRandom)
	throws InvalidAlgorithmParameterException
	{
		if (paramSecureRandom == null)
			try {
				this.random = SecureRandom.getInstance(strings[5]);
			} catch (Exception localException) {
				throw new RuntimeException(strings[6]);
			}
		else {
			this.random = paramSecureRandom;
		}
		if ((paramAlgorithmParameterSpec instanceof CCMParameterSpec)) {
			AlgorithmParameters localAlgorithmParameters;
			try {
				localAlgorithmParameters = AlgorithmParameters.getInstance(
						strings[4], this.provider);
			} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
				this.params = null;
				return;
			}
			try {
				localAlgorithmParameters.init(paramAlgorithmParameterSpec);
			} catch (InvalidParameterSpecException localInvalidParameterSpecException) {
				// Spec rejection is reported as a checked InvalidAlgorithmParameterException,
				// unlike the ProviderException in the tag-length path.
				throw new InvalidAlgorithmParameterException();
			}
			this.params = localAlgorithmParameters;
		} else {
			// Any other spec type is rejected, although this.random has already been replaced
			// above.
			throw new InvalidAlgorithmParameterException(strings[3]);
		}
	}
}
