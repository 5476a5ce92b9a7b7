/*
 * Part of the stand-in for the native crypto library, which can't be had here:
 * PBKDF1 and PBKDF2 of PKCS #5 (RFC 8018), handed on to Bouncy Castle.
 */
package com.ibm.crypto.plus.provider.icc;

import com.ibm.crypto.plus.provider.PKCS5DerivedKeySpec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

public final class PBKDF {

	private PBKDF() {
	}

	public static byte[] deriveKeyPBKDF1(ICCContext context, PKCS5DerivedKeySpec spec) throws ICCException {
		return derive(new PKCS5S1ParametersGenerator(digest(spec.getEncryptionFunction())),
				PBEParametersGenerator.PKCS5PasswordToBytes(spec.getPassword()), spec.getSalt(),
				spec.getIterationCount(), spec.getKeyLength() * 8);
	}

	public static byte[] deriveKeyPBKDF2(ICCContext context, String function, byte[] password, byte[] salt,
			int iterationCount, int keyLengthBits) throws ICCException {
		return derive(new PKCS5S2ParametersGenerator(digest(function)), password, salt, iterationCount,
				keyLengthBits);
	}

	private static Digest digest(String name) throws ICCException {
		Digest digest = DigestFactory.getDigest(name);
		if (digest == null) {
			throw new ICCException("Unknown digest: " + name);
		}
		return digest;
	}

	private static byte[] derive(PBEParametersGenerator generator, byte[] password, byte[] salt,
			int iterationCount, int keyLengthBits) throws ICCException {
		try {
			generator.init(password, salt, iterationCount);
			return ((KeyParameter) generator.generateDerivedParameters(keyLengthBits)).getKey();
		} catch (RuntimeException e) {
			throw new ICCException(e.getMessage());
		}
	}
}
