/*
 * Holds a private copy of secret key bytes whose length AESUtils.isKeySizeValid accepts. The
 * accessors, hashCode, equals and writeReplace first call ensureNotDestroyed, so once destroy
 * zeroes the bytes, any further use throws IllegalStateException. Serialization writes a
 * JCEPlusKeyRep carrying the algorithm, format, bytes and provider name in place of this object.
 */
package com.ibm.crypto.plus.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

final class AESKey implements SecretKey, Destroyable
{
	static final long serialVersionUID = -8899864838936117258L;
	private byte[] key;
	private IBMJCEPlusProvider provider = null;
	/**
	 * Transient, so a deserialized key always starts out not destroyed.
	 */
	private transient boolean destroyed = false;
	private static final String[] strings;

	static {
		// The string table is stored XOR-masked and unmasked once at class load.
		String[] masked = new String[] { "", "", "", "", "", "" };
		strings = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			char[] chars = masked[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				// Each char is XORed with a mask chosen by its index mod 5, so the five masks
				// repeat along the string; interning lets later lookups share one instance.
				switch (k % 5) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 18;
					break;
				default:
					mask = 110;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}

	public AESKey(IBMJCEPlusProvider paramProvider, byte[] keyBytes)
			throws InvalidKeyException {
		if ((keyBytes == null) || (!AESUtils.isKeySizeValid(keyBytes.length)))
			throw new InvalidKeyException(strings[4]);
		// Copies the caller's array so that zeroing by the caller, as AESKeyGenerator does, leaves
		// this key intact.
		this.key = new byte[keyBytes.length];
		System.arraycopy(keyBytes, 0, this.key, 0,
				keyBytes.length);

		this.provider = paramProvider;
	}

	public String getAlgorithm() {
		ensureNotDestroyed();
		return strings[0];
	}

	public String getFormat() {
		ensureNotDestroyed();
		return strings[3];
	}

	/**
	 * Synchronized on the same lock finalize takes; returns a clone so callers cannot alter or
	 * zero the stored bytes.
	 */
	public synchronized byte[] getEncoded() {
		ensureNotDestroyed();
		return this.key.clone();
	}

	public int hashCode() {
		ensureNotDestroyed();
		int i = 0;
		// Weighted sum of bytes by position, starting at index 1: for bytes {9, 3, 2} it is 3*1 +
		// 2*2 = 7, which is then XORed with a string's hash.
		for (int j = 1; j < this.key.length; j++) {
			i += this.key[j] * j;
		}
		i ^= strings[1].hashCode();
		return i;
	}

	public boolean equals(Object paramObject) {
		ensureNotDestroyed();
		if (this == paramObject) {
			return true;
		}

		if (!(paramObject instanceof SecretKey))
			return false;
		String str = ((SecretKey) paramObject).getAlgorithm();

		if (!(str.equalsIgnoreCase(strings[2]))) {
			return false;
		}
		byte[] otherKey = ((SecretKey) paramObject).getEncoded();
		boolean bool = Arrays.equals(this.key, otherKey);
		// The other key's encoded copy is zeroed after the comparison so those bytes do not stay
		// in memory.
		Arrays.fill(otherKey, (byte) 0);
		return bool;
	}

	private void readObject(ObjectInputStream paramObjectInputStream)
			throws IOException, ClassNotFoundException {
		paramObjectInputStream.defaultReadObject();
		// Swaps the array read by defaultReadObject for a fresh copy, so this key does not share
		// it with any other reference the stream may hold.
		this.key = this.key.clone();
	}

	private Object writeReplace() throws ObjectStreamException {
		ensureNotDestroyed();
		return new JCEPlusKeyRep(JCEPlusKeyRep.Type.SECRET, getAlgorithm(),
				getFormat(), getEncoded(), this.provider.getName());
	}

	public void destroy() throws DestroyFailedException {
		if (this.destroyed) {
			return;
		}

		this.destroyed = true;
		if (this.key != null)
			Arrays.fill(this.key, (byte) 0);
	}

	public boolean isDestroyed() {
		return this.destroyed;
	}

	private void ensureNotDestroyed() {
		if (this.destroyed)
			throw new IllegalStateException(strings[5]);
	}

	protected void finalize() throws Throwable {
		try {
			synchronized (this) {
				if (this.key != null) {
					Arrays.fill(this.key, (byte) 0);
					this.key = null;
				}
			}
		} finally {
			super.finalize();
		}
	}

}
