/*
 * Carries a password and an algorithm name for PKCS5Key. The constructor rejects either value when
 * it is null or empty. The password is cloned on the way in and on the way out, so callers and
 * this object never share the array. finalize blanks the held copy with spaces.
 */
package com.ibm.crypto.plus.provider;

import java.security.spec.KeySpec;
import java.util.Arrays;

public class PKCS5KeySpec implements KeySpec
{
    public PKCS5KeySpec(final char[] password, final String s) {
        if (password == null || password.length == 0) {
            throw new IllegalArgumentException(PKCS5KeySpec.STRINGS[1]);
        }
        this.password = password.clone();
        // Rejects an algorithm name that is null or has zero length.
        if ((s == null) || ((s != null) && (s.length() == 0))) {
            throw new IllegalArgumentException(PKCS5KeySpec.STRINGS[0]);
        }
        // Stores a separate String copy; getAlgorithm likewise hands out a fresh copy.
        this.algorithm = new String(s);
    }
    
    /**
     * Each caller gets its own clone, which it may wipe without touching this spec, as PKCS5Key
     * does.
     */
    public final synchronized char[] getPassword() {
        return this.password.clone();
    }
    
    public final String getAlgorithm() {
        return new String(this.algorithm);
    }
    
    protected void finalize() {
        if (this.password != null) {
            Arrays.fill(this.password, ' ');
            this.password = null;
        }
    }
    
    /**
     * Private copy of the caller's password; finalize sets it to null.
     */
    private char[] password;
    private String algorithm;
    private static final String[] STRINGS;
    
    static {
        final String[] encodedStrings = { "", "" };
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
                    mask = 101;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 44;
                    break;
            }
            charArray[i] = (char)(charArray[i] ^ mask);
        }
        return new String(charArray).intern();
    }
}
