/*
 * Wraps an X.509-encoded ML-KEM public key, which the native layer parses in the provider's
 * context at construction; the original bytes are returned by getEncoded.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCException;
import com.ibm.crypto.plus.provider.icc.PQCKey;

import java.security.InvalidKeyException;
import java.security.PublicKey;

/** An ML-KEM public key of this provider, built from its X.509 encoding. */
public final class PQCPublicKey implements PublicKey {

	private static final long serialVersionUID = 1L;

	private final byte[] encoded;
	private final transient PQCKey key;

	public PQCPublicKey(IBMJCEPlusProvider provider, byte[] encoded) throws InvalidKeyException {
		try {
			// Parsing comes first; PQCKEMTest shows a PKCS#8 private encoding refused here with
			// InvalidKeyException.
			this.key = new PQCKey(provider.getICCContext(), encoded, false);
		} catch (ICCException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
		this.encoded = encoded.clone();
	}

	public String getAlgorithm() {
		// Reports the parameter set parsed from the encoding, such as ML-KEM-512.
		return this.key.getAlgorithm();
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		// A copy is returned each time, so callers cannot alter the stored encoding.
		return this.encoded.clone();
	}

	PQCKey getPQCKey() {
		return this.key;
	}
}
