/*
 * Checks the PKCS5DerivedKey factory. It must match the JDK's PBKDF2WithHmacSHA256 for the same
 * inputs, compare keys by content, and refuse foreign specs and unknown functions. It must also
 * hand back its own keys unchanged on translation.
 */
package com.ibm.crypto.plus.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.crypto.plus.provider.icc.ICCException;

import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.jupiter.api.Test;

class PKCS5DerivedKeyTest {

	static {
		Security.addProvider(new IBMJCEPlus());
	}

	private final Provider provider = Security.getProvider("IBMJCEPlus");
	private final char[] password = "password".toCharArray();
	private final byte[] salt = "salt1234".getBytes();

	@Test
	void derivesThePbkdf2KeyOfTheJdk() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PKCS5DerivedKey", provider);
		SecretKey key = factory.generateSecret(new PKCS5DerivedKeySpec(password, salt, 1000, 256, "SHA-256"));
		// No provider is named, so this uses another installed provider; IBMJCEPlus does not
		// register PBKDF2WithHmacSHA256.
		byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password, salt, 1000, 256)).getEncoded();
		assertArrayEquals(expected, key.getEncoded());
		// Lengths are given in bits to both spec types, so 128 bits yields 16 bytes.
		assertEquals(16, factory.generateSecret(new PKCS5DerivedKeySpec(password, salt, 1000, 128, "SHA-256"))
				.getEncoded().length);
		// Equality follows content: a different salt gives a different key, and identical inputs
		// give an equal one.
		assertNotEquals(key, factory.generateSecret(new PKCS5DerivedKeySpec(password, "salt5678".getBytes(), 1000,
				256, "SHA-256")));
		assertEquals(key, factory.generateSecret(new PKCS5DerivedKeySpec(password, salt, 1000, 256, "SHA-256")));
	}

	@Test
	void refusesOtherSpecsAndUnknownFunctions() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PKCS5DerivedKey", provider);
		// A plain PBEKeySpec is refused even though it carries a password.
		assertThrows(InvalidKeySpecException.class, () -> factory.generateSecret(new PBEKeySpec(password)));
		InvalidKeySpecException e = assertThrows(InvalidKeySpecException.class, () -> factory
				.generateSecret(new PKCS5DerivedKeySpec(password, salt, 1000, 256, "NO-SUCH-DIGEST")));
		// The native layer's rejection of the unknown function is kept as the cause.
		assertInstanceOf(ICCException.class, e.getCause());
	}

	@Test
	void translatesItsOwnKeys() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PKCS5DerivedKey", provider);
		SecretKey key = factory.generateSecret(new PKCS5DerivedKeySpec(password, salt, 1000, 256, "SHA-512"));
		// Translation returns the same instance for the factory's own key, not a copy; null is
		// refused.
		assertSame(key, factory.translateKey(key));
		assertThrows(InvalidKeyException.class, () -> factory.translateKey(null));
	}
}
