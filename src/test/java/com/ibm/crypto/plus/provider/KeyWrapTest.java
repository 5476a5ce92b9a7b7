/*
 * Checks the key-wrap ciphers through the JCA. KW output must match SunJCE, and both KW and KWP
 * must round-trip keys and data. The fixed-size variants must enforce their key length, and a
 * wrong key-encryption key or altered output must be refused.
 */
package com.ibm.crypto.plus.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class KeyWrapTest {

	static {
		// addProvider ignores a provider whose name is already installed. Across test classes, the
		// instance looked up below may therefore be the one another class added.
		Security.addProvider(new IBMJCEPlus());
	}

	private final Provider provider = Security.getProvider("IBMJCEPlus");
	/**
	 * 20 bytes is not a multiple of 8, which KW (RFC 3394) requires, so this key is used only with
	 * KWP or as an invalid key-encryption key.
	 */
	private final SecretKey data = new SecretKeySpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20 }, "HmacSHA256");

	private byte[] wrap(String transformation, Key kek, Key key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation, provider);
		cipher.init(Cipher.WRAP_MODE, kek);
		return cipher.wrap(key);
	}

	private Key unwrap(String transformation, Key kek, byte[] wrapped) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation, provider);
		cipher.init(Cipher.UNWRAP_MODE, kek);
		return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
	}

	@Test
	void kwWrapsAsTheJdkDoesAndUnwraps() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES", provider);
		SecretKey kek = generator.generateKey();
		SecretKey key = generator.generateKey();
		byte[] wrapped = wrap("AES/KW/NoPadding", kek, key);

		// KW is deterministic, so wrapping directly with SunJCE must give identical bytes.
		Cipher jdk = Cipher.getInstance("AES/KW/NoPadding", "SunJCE");
		jdk.init(Cipher.WRAP_MODE, new SecretKeySpec(kek.getEncoded(), "AES"));
		assertArrayEquals(jdk.wrap(new SecretKeySpec(key.getEncoded(), "AES")), wrapped);
		assertArrayEquals(key.getEncoded(), unwrap("AES/KW/NoPadding", kek, wrapped).getEncoded());
	}

	@Test
	void kwpWrapsAKeyOfAnyLength() throws Exception {
		// Only the 24-byte length matters here: it passes the key check of the unrestricted KWP
		// variant.
		SecretKey kek = new SecretKeySpec(new byte[24], "AES");
		byte[] wrapped = wrap("AES/KWP/NoPadding", kek, data);
		assertArrayEquals(data.getEncoded(), unwrap("AES/KWP/NoPadding", kek, wrapped).getEncoded());
	}

	@Test
	void encryptsAndDecryptsData() throws Exception {
		SecretKey kek = new SecretKeySpec(new byte[16], "AES");
		// KW gets 24 bytes, a multiple of 8, while KWP gets the 20-byte key. Encryption and
		// decryption go through doFinal rather than wrap.
		byte[][] inputs = { new byte[24], data.getEncoded() };
		String[] transformations = { "AES/KW/NoPadding", "AES/KWP/NoPadding" };
		for (int i = 0; i < 2; i++) {
			Cipher cipher = Cipher.getInstance(transformations[i], provider);
			cipher.init(Cipher.ENCRYPT_MODE, kek);
			byte[] encrypted = cipher.doFinal(inputs[i]);
			cipher.init(Cipher.DECRYPT_MODE, kek);
			assertArrayEquals(inputs[i], cipher.doFinal(encrypted), transformations[i]);
		}
	}

	@Test
	void fixedSizeVariantsTakeOnlyTheirKeySize() throws Exception {
		SecretKey key128 = new SecretKeySpec(new byte[16], "AES");
		assertThrows(InvalidKeyException.class, () -> wrap("AES_256/KW/NoPadding", key128, data));
		// KWP_128 accepts the same 16-byte key, so the refusal above came from the size
		// restriction alone.
		wrap("AES_128/KWP/NoPadding", key128, data);
		for (String transformation : new String[] { "AES/KW/NoPadding", "AES/KWP/NoPadding", "AES_128/KW/NoPadding",
				"AES_192/KW/NoPadding", "AES_256/KW/NoPadding", "AES_128/KWP/NoPadding", "AES_192/KWP/NoPadding",
				"AES_256/KWP/NoPadding" }) {
			// A 20-byte key-encryption key fails the AES length check in every variant, restricted
			// or not.
			assertThrows(InvalidKeyException.class, () -> wrap(transformation, data, key128), transformation);
		}
	}

	@Test
	void unwrapWithAnotherKeyOrAlteredBytesFails() throws Exception {
		SecretKey kek = new SecretKeySpec(new byte[16], "AES");
		byte[] wrapped = wrap("AES/KW/NoPadding", kek, new SecretKeySpec(new byte[16], "AES"));
		// This must run before the byte flip below, because both lambdas read the same array.
		assertThrows(InvalidKeyException.class,
				() -> unwrap("AES/KW/NoPadding", new SecretKeySpec(new byte[32], "AES"), wrapped));
		// Wrapping a 16-byte key gives 24 bytes, so index 3 is in range, and any single changed
		// bit makes the integrity check fail at unwrap.
		wrapped[3] ^= 1;
		assertThrows(InvalidKeyException.class, () -> unwrap("AES/KW/NoPadding", kek, wrapped));
	}
}
