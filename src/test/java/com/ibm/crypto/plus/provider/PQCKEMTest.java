/*
 * Checks ML-KEM through the KeyAgreement engine. Key pairs come from Bouncy Castle and are
 * re-imported as PQCPublicKey and PQCPrivateKey. A fresh agreement is created for each operation
 * and initialised with the private key. The phase key picks the operation: a PQCPublicKey
 * encapsulates, while encapsulation bytes wrapped in an ML-KEM SecretKeySpec are decapsulated, and
 * either way doPhase returns a PQCKEMSecret holding both parts.
 */
package com.ibm.crypto.plus.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ibm.security.internal.interfaces.PQCKEMSecret;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.spec.MLKEMParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class PQCKEMTest {

	static {
		Security.addProvider(new IBMJCEPlus());
	}

	/**
	 * The cast works for whichever IBMJCEPlus instance is installed under this name, since it
	 * extends IBMJCEPlusProvider.
	 */
	private final IBMJCEPlusProvider provider = (IBMJCEPlusProvider) Security.getProvider("IBMJCEPlus");

	private KeyPair keyPair(MLKEMParameterSpec spec) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("ML-KEM", new BouncyCastleProvider());
		generator.initialize(spec);
		return generator.generateKeyPair();
	}

	private KeyAgreement agreement(PQCPrivateKey privateKey) throws Exception {
		KeyAgreement agreement = KeyAgreement.getInstance("ML-KEM", (Provider) provider);
		agreement.init(privateKey);
		return agreement;
	}

	private PQCKEMSecret decapsulate(PQCPrivateKey privateKey, byte[] encapsulation) throws Exception {
		return (PQCKEMSecret) agreement(privateKey).doPhase(new SecretKeySpec(encapsulation, "ML-KEM"), true);
	}

	@Test
	void encapsulatesAndDecapsulatesForEachParameterSet() throws Exception {
		MLKEMParameterSpec[] specs = { MLKEMParameterSpec.ml_kem_512, MLKEMParameterSpec.ml_kem_768,
				MLKEMParameterSpec.ml_kem_1024 };
		// Encapsulation lengths per parameter set, the same values that PQCKEMUtil holds.
		int[] lengths = { 768, 1088, 1568 };
		for (int i = 0; i < specs.length; i++) {
			KeyPair pair = keyPair(specs[i]);
			PQCPublicKey publicKey = new PQCPublicKey(provider, pair.getPublic().getEncoded());
			PQCPrivateKey privateKey = new PQCPrivateKey(provider, pair.getPrivate().getEncoded());
			// The key reports the full parameter-set name, for example ML-KEM-768.
			assertEquals(specs[i].getName(), publicKey.getAlgorithm());

			PQCKEMSecret sent = (PQCKEMSecret) agreement(privateKey).doPhase(publicKey, true);
			assertEquals(lengths[i], sent.getEncapsulation().length);
			// Every parameter set yields a 32-byte shared secret.
			assertEquals(32, sent.getSecret().length);
			assertArrayEquals(sent.getSecret(), decapsulate(privateKey, sent.getEncapsulation()).getSecret());
			PQCKEMSecret again = (PQCKEMSecret) agreement(privateKey).doPhase(publicKey, true);
			// Encapsulation is randomised, so two runs against the same public key give different
			// ciphertexts.
			assertFalse(Arrays.equals(sent.getEncapsulation(), again.getEncapsulation()));
		}
	}

	@Test
	void refusesWrongKeysAndPhases() throws Exception {
		KeyPair pair = keyPair(MLKEMParameterSpec.ml_kem_768);
		PQCPrivateKey privateKey = new PQCPrivateKey(provider, pair.getPrivate().getEncoded());
		PQCPublicKey publicKey = new PQCPublicKey(provider, pair.getPublic().getEncoded());
		PQCPublicKey other = new PQCPublicKey(provider, keyPair(MLKEMParameterSpec.ml_kem_512).getPublic().getEncoded());
		KeyAgreement agreement = agreement(privateKey);

		// Only a single, final phase is allowed.
		assertThrows(IllegalStateException.class, () -> agreement.doPhase(publicKey, false));
		// An ML-KEM-512 public key does not match the ML-KEM-768 private key and is refused.
		assertThrows(InvalidKeyException.class, () -> agreement.doPhase(other, true));
		// A Bouncy Castle key object is refused even for the matching pair.
		assertThrows(InvalidKeyException.class, () -> agreement.doPhase(pair.getPublic(), true));
		// No phase has succeeded, so there is no secret to return.
		assertThrows(IllegalStateException.class, agreement::generateSecret);
		assertThrows(InvalidKeyException.class,
				() -> KeyAgreement.getInstance("ML-KEM", (Provider) provider).init(pair.getPrivate()));
		// A PKCS#8 private encoding does not parse as a public key.
		assertThrows(InvalidKeyException.class, () -> new PQCPublicKey(provider, pair.getPrivate().getEncoded()));
	}

	@Test
	void alteredEncapsulationGivesAnotherSecret() throws Exception {
		KeyPair pair = keyPair(MLKEMParameterSpec.ml_kem_768);
		PQCPrivateKey privateKey = new PQCPrivateKey(provider, pair.getPrivate().getEncoded());
		PQCKEMSecret sent = (PQCKEMSecret) agreement(privateKey)
				.doPhase(new PQCPublicKey(provider, pair.getPublic().getEncoded()), true);
		byte[] altered = sent.getEncapsulation().clone();
		altered[0] ^= 1;
		// Decapsulating altered bytes does not throw; it returns a different secret instead.
		assertFalse(Arrays.equals(sent.getSecret(), decapsulate(privateKey, altered).getSecret()));
	}

	@Test
	void secretEncodingRoundTrips() throws Exception {
		// Only the lengths matter here: a 1088-byte encapsulation, as ML-KEM-768 produces, and a
		// 3-byte secret.
		PQCKEMSecretImpl secret = new PQCKEMSecretImpl(new byte[1088], new byte[] { 1, 2, 3 });
		// Rebuilding from getEncoded must restore both parts.
		PQCKEMSecretImpl read = new PQCKEMSecretImpl(secret.getEncoded());
		assertArrayEquals(secret.getEncapsulation(), read.getEncapsulation());
		assertArrayEquals(secret.getSecret(), read.getSecret());
	}
}
