/*
 * Implements the AES key-wrap Cipher SPI by forwarding every call to a private SunJCE Cipher for
 * KW or KWP, after vetting and rebuilding the key-encryption key at init. The nested final
 * subclasses differ only in their constructor arguments. The padding flag picks the SunJCE
 * transform, and keySize limits the key-encryption key to 16, 24 or 32 bytes, with -1 meaning any
 * AES length. Each SPI instance owns its delegate, so init must come before wrap, unwrap, update
 * or doFinal, and a re-init replaces the delegate's state. Randomness comes from the caller, or
 * else from the provider's shared SecureRandom.
 */
package com.ibm.crypto.plus.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Key Wrap (RFC 3394) and AES Key Wrap with Padding (RFC 5649), the base of
 * the key-wrap ciphers below, one for each padding and key length. The transform
 * is handed on to the JDK's own SunJCE provider; this class checks the
 * key-encryption key.
 */
abstract class AESKeyWrapCipher extends CipherSpi {

	/**
	 * Source of the fallback SecureRandom that is handed to the delegate at each init.
	 */
	private final IBMJCEPlusProvider provider;
	/**
	 * Required key-encryption-key length in bytes, or -1 to accept any length that AESUtils
	 * allows.
	 */
	private final int keySize;
	/**
	 * Holds all mode state between init and the final call; it is never exposed, so only this SPI
	 * drives it.
	 */
	private final Cipher cipher;

	AESKeyWrapCipher(IBMJCEPlusProvider provider, boolean padding, int keySize) {
		this.provider = provider;
		this.keySize = keySize;
		try {
			// A missing SunJCE transform surfaces as an unchecked ProviderException. When the SPI
			// is built through IBMJCEPlus.register, that exception becomes the cause of a
			// NoSuchAlgorithmException from getInstance.
			this.cipher = Cipher.getInstance(padding ? "AES/KWP/NoPadding" : "AES/KW/NoPadding", "SunJCE");
		} catch (GeneralSecurityException e) {
			throw new ProviderException(e);
		}
	}

	// Any AES key of the required length (any AES length where keySize is -1).
	private Key aesKey(Key key) throws InvalidKeyException {
		// A key with no encoding is treated like null and refused.
		byte[] encoded = key == null ? null : key.getEncoded();
		// Example: a 20-byte HMAC key fails the AES length test, and a 16-byte AES key given to
		// KW_256 fails the match with 32. Either case throws before the delegate is touched.
		if (encoded == null || !AESUtils.isKeySizeValid(encoded.length) || (this.keySize != -1 && encoded.length != this.keySize)) {
			throw new InvalidKeyException("Invalid AES key length");
		}
		// Rebuilding the key means the delegate always receives a SecretKeySpec named AES,
		// whatever class or algorithm name the caller's key had.
		return new SecretKeySpec(encoded, "AES");
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// The registered transformation names already fix mode and padding, so any request to
		// change them is refused.
		throw new NoSuchAlgorithmException("Mode is fixed: " + mode);
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		throw new NoSuchPaddingException("Padding is fixed: " + padding);
	}

	protected int engineGetBlockSize() {
		return this.cipher.getBlockSize();
	}

	protected int engineGetOutputSize(int inputLen) {
		return this.cipher.getOutputSize(inputLen);
	}

	protected byte[] engineGetIV() {
		return this.cipher.getIV();
	}

	protected AlgorithmParameters engineGetParameters() {
		return this.cipher.getParameters();
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		// The key is checked before delegation, so a refused key never reaches the delegate's
		// init.
		this.cipher.init(opmode, aesKey(key), this.provider.getSecureRandom(random));
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Parameters pass through unchanged; the delegate decides which ones KW and KWP accept.
		this.cipher.init(opmode, aesKey(key), params, this.provider.getSecureRandom(random));
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		this.cipher.init(opmode, aesKey(key), params, this.provider.getSecureRandom(random));
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		return this.cipher.update(input, inputOffset, inputLen);
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {
		return this.cipher.update(input, inputOffset, inputLen, output, outputOffset);
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		return this.cipher.doFinal(input, inputOffset, inputLen);
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return this.cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
	}

	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		// The key-encryption key was vetted at init, so wrap hands the key straight to the
		// delegate.
		return this.cipher.wrap(key);
	}

	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
			throws InvalidKeyException, NoSuchAlgorithmException {
		// Integrity failures from the delegate surface as InvalidKeyException, as KeyWrapTest
		// expects for a wrong key-encryption key or altered bytes.
		return this.cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
	}

	/**
	 * Unrestricted RFC 3394 variant registered as AES/KW/NoPadding. Its public one-argument
	 * constructor is the one IBMJCEPlus.register looks up.
	 */
	public static final class KW extends AESKeyWrapCipher {

		public KW(IBMJCEPlusProvider provider)
		{
			super(provider, false, -1);
		}
	}

	/**
	 * Unrestricted padded variant; it accepts any key-encryption key of 16, 24 or 32 bytes.
	 */
	public static final class KWP extends AESKeyWrapCipher {
		public KWP(IBMJCEPlusProvider provider) {
			super(provider, true, -1);
		}
	}

	/**
	 * Fixed-size variants: the number in the registered name is the key size in bits, passed here
	 * in bytes, so KW_128 takes only 16-byte keys.
	 */
	public static final class KW_128 extends AESKeyWrapCipher {

		public KW_128(IBMJCEPlusProvider provider)
		{
			super(provider, false, 16);
		}
	}

	public static final class KW_192 extends AESKeyWrapCipher {

		public KW_192(IBMJCEPlusProvider provider)
		{
			super(provider, false, 24);
		}
	}

	public static final class KW_256 extends AESKeyWrapCipher {

		public KW_256(IBMJCEPlusProvider provider)
		{
			super(provider, false, 32);
		}
	}

	/**
	 * KWP counterparts of the fixed-size KW variants, with the same byte lengths.
	 */
	public static final class KWP_128 extends AESKeyWrapCipher {

		public KWP_128(IBMJCEPlusProvider provider)
		{
			super(provider, true, 16);
		}
	}

	public static final class KWP_192 extends AESKeyWrapCipher {

		public KWP_192(IBMJCEPlusProvider provider)
		{
			super(provider, true, 24);
		}
	}

	public static final class KWP_256 extends AESKeyWrapCipher {

		public KWP_256(IBMJCEPlusProvider provider)
		{
			super(provider, true, 32);
		}
	}
}
