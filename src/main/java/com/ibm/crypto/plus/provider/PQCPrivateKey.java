/*
 * Wraps a PKCS#8-encoded ML-KEM private key. The native layer parses the encoding in the
 * provider's context at construction, and the raw bytes are kept for getEncoded.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCException;
import com.ibm.crypto.plus.provider.icc.PQCKey;

import java.security.InvalidKeyException;
import java.security.PrivateKey;

/** An ML-KEM private key of this provider, built from its PKCS #8 encoding. */
public final class PQCPrivateKey implements PrivateKey {

	private static final long serialVersionUID = 1L;

	private final byte[] encoded;
	private final transient PQCKey key;

	public PQCPrivateKey(IBMJCEPlusProvider provider, byte[] encoded) throws InvalidKeyException {
		try {
			// Parsing comes first, so an encoding the native layer rejects throws
			// InvalidKeyException and no key is built. The flag here is true, where PQCPublicKey
			// passes false.
			this.key = new PQCKey(provider.getICCContext(), encoded, true);
		} catch (ICCException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
		this.encoded = encoded.clone();
	}

	public String getAlgorithm() {
		// The name comes from the parsed key, for example ML-KEM-768, not from the caller.
		return this.key.getAlgorithm();
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public byte[] getEncoded() {
		return this.encoded.clone();
	}

	PQCKey getPQCKey() {
		return this.key;
	}
}
