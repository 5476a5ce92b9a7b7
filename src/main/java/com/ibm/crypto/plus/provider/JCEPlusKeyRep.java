/*
 * Stores a secret key as plain fields for serialization. On reading, it resolves back to an AESKey
 * by looking up the named provider among those installed at that moment. Deserialization therefore
 * fails unless a provider of that name, and of this provider's type, is installed.
 */
package com.ibm.crypto.plus.provider;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.Security;

/**
 * The serialized form of a key of this provider; reading it back gives the key
 * again, built by the provider named in it.
 */
final class JCEPlusKeyRep implements Serializable {

	private static final long serialVersionUID = 1L;

	enum Type {
		SECRET
	}

	private final Type type;
	private final String algorithm;
	private final String format;
	private final byte[] encoded;
	private final String provider;

	JCEPlusKeyRep(Type type, String algorithm, String format, byte[] encoded, String provider) {
		this.type = type;
		this.algorithm = algorithm;
		this.format = format;
		// Cloned so that later changes to the caller's array leave the stored key unchanged; a
		// null encoding throws here.
		this.encoded = encoded.clone();
		this.provider = provider;
	}

	private Object readResolve() throws ObjectStreamException {
		Provider keyProvider = Security.getProvider(this.provider);
		// Only the SECRET type is supported. The lookup goes by name, so a provider of another
		// type installed under that name is refused.
		if (this.type != Type.SECRET || !(keyProvider instanceof IBMJCEPlusProvider)) {
			throw new InvalidObjectException("Provider not installed: " + this.provider);
		}
		try {
			return new AESKey((IBMJCEPlusProvider) keyProvider, this.encoded);
		} catch (InvalidKeyException e) {
			// An encoding that AESKey rejects fails the whole read.
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
