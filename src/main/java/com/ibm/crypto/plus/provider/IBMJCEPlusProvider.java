/*
 * Gives every engine of the package one place to reach per-provider state: a native context
 * created with the provider, and a SecureRandom created on first demand. It also offers a static
 * check that a class was loaded from the provider's own code source.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCContext;

import java.security.CodeSource;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Objects;

/**
 * The provider type that every SPI of this package is built with: it holds the
 * native library's context and the provider's own random source.
 */
public abstract class IBMJCEPlusProvider extends Provider {

	private static final long serialVersionUID = 1L;

	/**
	 * One context per provider instance, shared by every key and engine built with it.
	 */
	private final transient ICCContext context = new ICCContext();
	private transient SecureRandom secureRandom;

	protected IBMJCEPlusProvider(String name, String version, String info) {
		super(name, version, info);
	}

	/**
	 * The self-integrity check: whether the class was loaded from the same code
	 * source as the provider itself.
	 */
	static boolean verifySelfIntegrity(Class<?> clazz) {
		// CodeSource equality compares location and certificates. A bootstrap class such as String
		// has no code source, so it never matches.
		return clazz != null && Objects.equals(codeSource(clazz),
				codeSource(IBMJCEPlusProvider.class));
	}

	private static CodeSource codeSource(Class<?> clazz) {
		return clazz.getProtectionDomain().getCodeSource();
	}

	/** The given random, or the provider's own when given null. */
	synchronized SecureRandom getSecureRandom(SecureRandom random) {
		// A random supplied by the caller always takes precedence.
		if (random != null) {
			return random;
		}
		// Created lazily under the lock, so concurrent first calls still share a single instance.
		if (this.secureRandom == null) {
			this.secureRandom = new SecureRandom();
		}
		return this.secureRandom;
	}

	/** The native library's context of this provider. */
	ICCContext getICCContext() {
		return this.context;
	}
}
