/*
 * Part of the stand-in for the native crypto library, which can't be had here:
 * an ML-KEM key loaded from its X.509 or PKCS #8 encoding, parsed by Bouncy Castle.
 */
package com.ibm.crypto.plus.provider.icc;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.MLKEMKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;

public final class PQCKey {

	private final long pkeyId;
	private final String algorithm;

	public PQCKey(ICCContext context, byte[] encoded, boolean privateKey) throws ICCException {
		AsymmetricKeyParameter key;
		try {
			key = privateKey ? PrivateKeyFactory.createKey(encoded) : PublicKeyFactory.createKey(encoded);
		} catch (Exception e) {
			throw new ICCException("Bad key encoding: " + e.getMessage());
		}
		if (!(key instanceof MLKEMKeyParameters) || key.isPrivate() != privateKey) {
			throw new ICCException("Not an ML-KEM key");
		}
		this.algorithm = ((MLKEMKeyParameters) key).getParameters().getName();
		this.pkeyId = context.load(key);
	}

	public long getPKeyId() {
		return pkeyId;
	}

	public String getAlgorithm() {
		return algorithm;
	}
}
