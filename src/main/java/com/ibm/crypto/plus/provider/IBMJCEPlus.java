/*
 * Defines the concrete provider, whose constructor registers each supported algorithm name against
 * one SPI class through a custom Service. That Service overrides instance creation so every engine
 * receives this provider object. All engines made from one provider therefore share the same
 * native context and random source.
 */
package com.ibm.crypto.plus.provider;

import java.security.NoSuchAlgorithmException;

/**
 * The provider that a program adds with {@code Security.addProvider(new IBMJCEPlus())}
 * or lists in java.security.
 */
public final class IBMJCEPlus extends IBMJCEPlusProvider {

	private static final long serialVersionUID = 1L;

	public IBMJCEPlus() {
		// This name is the one that Security.getProvider and the tests use to find the provider.
		super("IBMJCEPlus", "1.0", "AES, AES key wrap, PBE, PBKDF and ML-KEM provider");
		register("KeyGenerator", "AES", AESKeyGenerator.class);
		register("AlgorithmParameters", "AES", AESParameters.class);
		register("AlgorithmParameters", "PBE", PBEParameters.class);
		register("AlgorithmParameterGenerator", "CCM", CCMParameterGenerator.class);
		register("Cipher", "AES/KW/NoPadding", AESKeyWrapCipher.KW.class);
		register("Cipher", "AES/KWP/NoPadding", AESKeyWrapCipher.KWP.class);
		register("Cipher", "AES_128/KW/NoPadding", AESKeyWrapCipher.KW_128.class);
		register("Cipher", "AES_192/KW/NoPadding", AESKeyWrapCipher.KW_192.class);
		register("Cipher", "AES_256/KW/NoPadding", AESKeyWrapCipher.KW_256.class);
		register("Cipher", "AES_128/KWP/NoPadding", AESKeyWrapCipher.KWP_128.class);
		register("Cipher", "AES_192/KWP/NoPadding", AESKeyWrapCipher.KWP_192.class);
		register("Cipher", "AES_256/KWP/NoPadding", AESKeyWrapCipher.KWP_256.class);
		register("SecretKeyFactory", "PKCS5DerivedKey", PKCS5DerivedKeyFactory.class);
		register("KeyAgreement", "ML-KEM", PQCKEMKeyAgreementImpl.class);
	}

	// Each SPI is created through its (IBMJCEPlusProvider) constructor, or its
	// no-arg one where it has none.
	private void register(String type, String algorithm, Class<?> spiClass) {
		// The service has no aliases or attributes, so only the exact names registered above
		// resolve.
		putService(new Service(this, type, algorithm, spiClass.getName(), null, null) {
			@Override
			public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
				try {
					// getConstructor finds only a public constructor whose single parameter is
					// exactly IBMJCEPlusProvider, and IBMJCEPlus.this is what gets passed.
					return spiClass.getConstructor(IBMJCEPlusProvider.class).newInstance(IBMJCEPlus.this);
				} catch (NoSuchMethodException e) {
					// Without such a constructor, the default Service path builds the class.
					return super.newInstance(constructorParameter);
				} catch (ReflectiveOperationException e) {
					// An exception thrown inside the SPI constructor arrives wrapped in
					// InvocationTargetException, so its cause is reported instead. For example, a
					// ProviderException from AESKeyWrapCipher becomes the cause of the
					// NoSuchAlgorithmException.
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					throw new NoSuchAlgorithmException("Error constructing " + spiClass.getName(), cause);
				}
			}
		});
	}
}
