/*
 * Part of the stand-in for the native crypto library, which can't be had here:
 * ML-KEM (FIPS 203) encapsulation and decapsulation, handed on to Bouncy Castle.
 */
package com.ibm.crypto.plus.provider.icc;

import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.kems.MLKEMGenerator;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;

public final class ICCKEM {

	private ICCKEM() {
	}

	public static void ICCKEM_encapsulate(ICCContext context, long pkeyId, byte[] encapsulation,
			byte[] secret) throws ICCException {
		MLKEMPublicKeyParameters key = context.key(pkeyId, MLKEMPublicKeyParameters.class);
		SecretWithEncapsulation result = new MLKEMGenerator(context.random).generateEncapsulated(key);
		byte[] generatedEncapsulation = result.getEncapsulation();
		byte[] generatedSecret = result.getSecret();
		if (generatedEncapsulation.length != encapsulation.length || generatedSecret.length != secret.length) {
			throw new ICCException("Wrong buffer length for " + key.getParameters().getName());
		}
		System.arraycopy(generatedEncapsulation, 0, encapsulation, 0, encapsulation.length);
		System.arraycopy(generatedSecret, 0, secret, 0, secret.length);
	}

	public static byte[] ICCKEM_decapsulate(ICCContext context, long pkeyId, byte[] encapsulation)
			throws ICCException {
		MLKEMExtractor extractor = new MLKEMExtractor(context.key(pkeyId, MLKEMPrivateKeyParameters.class));
		if (encapsulation.length != extractor.getEncapsulationLength()) {
			throw new ICCException("Wrong encapsulation length");
		}
		return extractor.extractSecret(encapsulation);
	}
}
