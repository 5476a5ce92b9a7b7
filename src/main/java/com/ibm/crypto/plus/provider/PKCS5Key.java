/*
 * Holds a password as a secret key. The constructor checks that a PKCS5KeySpec's password is
 * printable ASCII, stores it as one byte per character and keeps the algorithm name. getEncoded
 * writes the bytes and the algorithm as a DER octet string followed by a printable string, and
 * equals compares these encodings. getEncoded and finalize both lock on the object, so the zeroing
 * in finalize cannot interleave with encoding.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;

class PKCS5Key implements SecretKey
{
    static final long serialVersionUID = -3471069256160399636L;
    
    public PKCS5Key(final PKCS5KeySpec pkcs5KeySpec) throws InvalidKeySpecException {
        final char[] password = pkcs5KeySpec.getPassword();
        if (password == null) {
            throw new InvalidKeySpecException(PKCS5Key.STRINGS[0]);
        }
	// Every character must lie in 32..126 (space to tilde). The check runs before any copy, so a
	// bad character leaves no key bytes behind.
	for (int i = 0; i < password.length; ++i) {
            if (password[i] < 32 || password[i] > 126) {
				throw new InvalidKeySpecException(PKCS5Key.STRINGS[2]);
			}
		}
        this.key = new byte[password.length];
        for (int i = 0; i < this.key.length; ++i) {
            // After the range check the 0x7F mask never changes a value; for example, 'A' (65)
            // stays 65.
            this.key[i] = (byte)(password[i] & 0x7F);
        }
		// Wipes the copy that getPassword returned; the spec keeps its own array.
		java.util.Arrays.fill(password, ' ');
        final String algorithm = pkcs5KeySpec.getAlgorithm();
        if (algorithm == null) {
            throw new InvalidKeySpecException(PKCS5Key.STRINGS[1]);
        }
        this.algorithm = algorithm;
    }
    
    /**
     * Zeroes the key bytes and drops the reference when the object is collected.
     */
    protected void finalize() throws Throwable {
        try {
            synchronized (this) {
                    if (this.key != null) {
                        Arrays.fill(this.key, (byte)0);
                    this.key = null;
                }
            }
        }
        finally {
            super.finalize();
        }
    }
    
    /**
     * Returns null if the DER stream reports an IOException; otherwise it builds a fresh array on
     * each call.
     */
    public synchronized byte[] getEncoded() {
        final DerOutputStream derOutputStream = new DerOutputStream();
        try {
            derOutputStream.putOctetString(this.key);
            derOutputStream.putPrintableString(this.algorithm);
        }
        catch (IOException ex) {
            return null;
        }
        return derOutputStream.toByteArray();
    }
    
    public String getAlgorithm() {
        // Returns a new String instance rather than the stored one.
        return new String(this.algorithm);
    }
    
    public String getFormat() {
        return PKCS5Key.STRINGS[3];
    }
    
    public int hashCode() {
        // Weights each byte by its index, so byte 0 adds nothing. For key bytes {65, 66, 67} the
        // sum is 66*1 + 67*2 = 200, which is then XORed with the hash of the lowercased algorithm
        // name, in line with the case-insensitive algorithm test in equals.
        int n = 0;
        for (int i = 1; i < this.key.length; ++i) {
            n += this.key[i] * i;
        }
        return n ^ this.getAlgorithm().toLowerCase().hashCode();
    }
    
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Any SecretKey, not just a PKCS5Key, can compare equal if its algorithm matches, ignoring
        // case, and its encoding is identical byte for byte.
        if (!(o instanceof SecretKey)) {
            return false;
        }
        final SecretKey secretKey = (SecretKey)o;
        if (!secretKey.getAlgorithm().equalsIgnoreCase(this.algorithm)) {
            return false;
        }
        final byte[] encoded = secretKey.getEncoded();
        final boolean equal = MessageDigest.isEqual(this.getEncoded(), encoded);
        // The other key's encoding is zeroed after the comparison, since an encoding of this class
        // carries the password bytes.
        Arrays.fill(encoded, (byte)0);
        return equal;
    }
    
    /**
     * One byte per password character; null after finalize.
     */
    private byte[] key;
    private String algorithm;
    private static final String[] STRINGS;
    
    static {
        final String[] encodedStrings = { "", "", "", "" };
        final String[] strings = new String[encodedStrings.length];
        for (int i = 0; i < encodedStrings.length; ++i) {
            strings[i] = decode(encodedStrings[i]);
        }
        STRINGS = strings;
    }
    
    // XORs each character with a five-entry repeating key.
    private static String decode(final String s) {
        final char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 79;
                    break;
            }
            charArray[i] = (char)(charArray[i] ^ mask);
        }
        return new String(charArray).intern();
    }
}
