/*
 * Checks the provider's registrations and several of its helper classes directly. It covers name
 * resolution, the self-integrity check, AES key generation, key serialization and the DER
 * encodings of AES and PBE parameters. It also covers PBE key construction from three spec types
 * and the CCM parameter generator's spec check.
 */
package com.ibm.crypto.plus.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibm.security.internal.spec.CCMParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class ProviderTest {

	static {
		Security.addProvider(new IBMJCEPlus());
	}

	private final Provider provider = Security.getProvider("IBMJCEPlus");

	@Test
	void everyNameResolvesToThisProvider() throws Exception {
		// getProvider returning the same object shows that the custom Service builds engines for
		// this exact instance.
		assertSame(provider, KeyGenerator.getInstance("AES", provider).getProvider());
		assertSame(provider, AlgorithmParameters.getInstance("AES", provider).getProvider());
		assertSame(provider, AlgorithmParameters.getInstance("PBE", provider).getProvider());
		assertSame(provider, AlgorithmParameterGenerator.getInstance("CCM", provider).getProvider());
		for (String cipher : new String[] { "AES/KW/NoPadding", "AES/KWP/NoPadding", "AES_128/KW/NoPadding",
				"AES_192/KW/NoPadding", "AES_256/KW/NoPadding", "AES_128/KWP/NoPadding", "AES_192/KWP/NoPadding",
				"AES_256/KWP/NoPadding" }) {
			assertSame(provider, Cipher.getInstance(cipher, provider).getProvider(), cipher);
		}
		assertSame(provider, SecretKeyFactory.getInstance("PKCS5DerivedKey", provider).getProvider());
		assertSame(provider, KeyAgreement.getInstance("ML-KEM", provider).getProvider());
	}

	@Test
	void integrityCheckAcceptsOnlyTheProvidersOwnClasses() {
		// AESKeyGenerator comes from the provider's own code source, while test classes come from
		// another. String, a bootstrap class, has no code source at all.
		assertTrue(IBMJCEPlusProvider.verifySelfIntegrity(AESKeyGenerator.class));
		assertFalse(IBMJCEPlusProvider.verifySelfIntegrity(ProviderTest.class));
		assertFalse(IBMJCEPlusProvider.verifySelfIntegrity(String.class));
	}

	@Test
	void aesKeyGeneration() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES", provider);
		// Without init, the generator produces 16-byte keys.
		assertEquals(16, generator.generateKey().getEncoded().length);
		for (int bits : new int[] { 128, 192, 256 }) {
			generator.init(bits);
			// Sizes are in bits, so 192 gives 24 bytes.
			assertEquals(bits / 8, generator.generateKey().getEncoded().length);
		}
		// Two consecutive keys must differ.
		assertFalse(Arrays.equals(generator.generateKey().getEncoded(), generator.generateKey().getEncoded()));
		// 100 bits is not an AES size, and an IV spec is not a key generation parameter.
		assertThrows(InvalidParameterException.class, () -> generator.init(100));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.init(new IvParameterSpec(new byte[16])));
	}

	@Test
	void aesKeySerializesHashesAndDestroys() throws Exception {
		SecretKey key = KeyGenerator.getInstance("AES", provider).generateKey();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(key);
		}
		SecretKey read = (SecretKey) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
				.readObject();
		// Reading back must give an equal key with the same bytes.
		assertEquals(key, read);
		assertArrayEquals(key.getEncoded(), read.getEncoded());
		// A key built with a null provider hashes the same, so the provider does not enter the
		// hash here.
		assertEquals(key.hashCode(), new AESKey(null, key.getEncoded()).hashCode());
		read.destroy();
		// After destroy, the key refuses to give out its bytes.
		assertThrows(IllegalStateException.class, read::getEncoded);
	}

	@Test
	void aesParametersEncodeAndDecode() throws Exception {
		byte[] iv = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");
		AlgorithmParameters params = AlgorithmParameters.getInstance("AES", provider);
		params.init(new IvParameterSpec(iv));
		byte[] encoded = params.getEncoded();
		// DER OCTET STRING: tag 04, then length 10 hex (16), then the 16 IV bytes.
		assertEquals("0410000102030405060708090a0b0c0d0e0f", HexFormat.of().formatHex(encoded));
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("AES", provider);
		decoded.init(encoded);
		assertArrayEquals(encoded, decoded.getEncoded());
		// toString shows the IV as hex bytes separated by spaces.
		assertTrue(decoded.toString().contains("00 01 02 03"), decoded.toString());

		assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters.getInstance("AES", provider)
				.init(new IvParameterSpec(new byte[8])));
		byte[] trailing = Arrays.copyOf(encoded, encoded.length + 1);
		// One extra byte after the DER value makes decoding fail rather than being ignored.
		assertThrows(IOException.class, () -> AlgorithmParameters.getInstance("AES", provider).init(trailing));
	}

	@Test
	void pbeParametersEncodeAndDecode() throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", provider);
		params.init(new PBEParameterSpec(HexFormat.of().parseHex("0102030405060708"), 1000));
		byte[] encoded = params.getEncoded();
		// SEQUENCE 30 of 0e (14) bytes: an OCTET STRING 04 08 with the 8-byte salt, then INTEGER
		// 02 02 03e8, which is 1000.
		assertEquals("300e04080102030405060708020203e8", HexFormat.of().formatHex(encoded));
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("PBE", provider);
		decoded.init(encoded);
		assertArrayEquals(encoded, decoded.getEncoded());
		assertTrue(decoded.toString().contains("01 02 03") && decoded.toString().contains("1000"));

		// A bare OCTET STRING is not the expected SEQUENCE, so decoding fails.
		assertThrows(IOException.class, () -> AlgorithmParameters.getInstance("PBE", provider)
				.init(HexFormat.of().parseHex("04020102")));
	}

	@Test
	void pbeKeyFromEachSpec() throws Exception {
		byte[] password = "secret pass".getBytes();
		PBEKey fromPbe = new PBEKey(new PBEKeySpec("secret pass".toCharArray()), "PBE");
		// The encoding is the password's bytes, whichever spec type supplied it.
		assertArrayEquals(password, fromPbe.getEncoded());
		assertArrayEquals(password, new PBEKey(new PKCS5KeySpec("secret pass".toCharArray(), "PBE"), "PBE").getEncoded());
		assertArrayEquals(password, new PBEKey(new SecretKeySpec(password, "PBE"), "PBE").getEncoded());
		// Equality compares the password, so equal passwords give equal keys.
		assertEquals(fromPbe, new PBEKey(new PBEKeySpec("secret pass".toCharArray()), "PBE"));
		assertNotEquals(fromPbe, new PBEKey(new PBEKeySpec("other pass".toCharArray()), "PBE"));
		// A tab in the password is refused with InvalidKeySpecException.
		assertThrows(InvalidKeySpecException.class, () -> new PBEKey(new PBEKeySpec("tab\t".toCharArray()), "PBE"));
	}

	@Test
	void ccmParameterGeneratorTakesOnlyCcmSpecs() throws Exception {
		AlgorithmParameterGenerator generator = AlgorithmParameterGenerator.getInstance("CCM", provider);
		// A CCMParameterSpec is accepted, while an IvParameterSpec is refused.
		generator.init(new CCMParameterSpec(128, new byte[13]));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.init(new IvParameterSpec(new byte[16])));
	}
}
