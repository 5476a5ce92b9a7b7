/*
 * Implements a secret key factory that turns PKCS5DerivedKeySpec objects into PKCS5DerivedKey
 * objects and back. Generation hands the spec and the stored provider to the PKCS5DerivedKey
 * constructor. The reverse path parses a key's DER encoding field by field into a new spec.
 * Translation chains the two, so an outside SecretKey with the right format is parsed by
 * getKeySpec and then rebuilt by generateSecret. Error messages come from the STRINGS table, which
 * the static initializer fills once at class load.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCException;
import com.ibm.security.util.DerInputStream;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public final class PKCS5DerivedKeyFactory extends SecretKeyFactorySpi
{
    /**
     * Set only after the integrity check passes, and handed to every PKCS5DerivedKey this factory
     * creates.
     */
    private IBMJCEPlusProvider provider;

    public PKCS5DerivedKeyFactory(final IBMJCEPlusProvider provider) {
        this.provider = null;
        // The class must pass the provider's self-integrity check before the provider is stored;
        // on failure a SecurityException ends construction.
        if (!IBMJCEPlusProvider.verifySelfIntegrity(this.getClass())) {
            throw new SecurityException(PKCS5DerivedKeyFactory.STRINGS[14]);
        }
        this.provider = provider;
    }
    
    protected SecretKey engineGenerateSecret(final KeySpec keySpec) throws InvalidKeySpecException {
        // A null spec, or any spec type other than PKCS5DerivedKeySpec, is rejected before
        // construction is tried.
        if (keySpec == null || !(keySpec instanceof PKCS5DerivedKeySpec)) {
            throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[0]);
        }
        try {
            return new PKCS5DerivedKey(this.provider, (PKCS5DerivedKeySpec)keySpec);
        }
        catch (ICCException ex) {
            // Failures from the native ICC layer surface as InvalidKeySpecException, with the
            // original exception as the cause.
            throw new InvalidKeySpecException(ex);
        }
    }
    
    protected KeySpec engineGetKeySpec(final SecretKey key, final Class<?> keySpecClass) throws InvalidKeySpecException {
        try {
            // The key's format must match STRINGS[1], ignoring case, or the key is refused before
            // its encoding is read.
            if (key == null || !(key instanceof SecretKey) || !key.getFormat().equalsIgnoreCase(PKCS5DerivedKeyFactory.STRINGS[1])) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[5]);
            }
            // The requested class must be a supertype of the class named by STRINGS[8]; if that
            // name cannot be loaded, the ClassNotFoundException handler at the end reports it.
            if (!keySpecClass.isAssignableFrom(Class.forName(PKCS5DerivedKeyFactory.STRINGS[8]))) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[4]);
            }
            final byte[] encoded = key.getEncoded();
            final DerInputStream inputStream;
            try {
                inputStream = new DerInputStream(encoded);
                // The first octet string is read and discarded. The fields that follow are read in
                // a fixed order: password, salt, iteration count, key length and encryption
                // function name. Each read has its own message, so a malformed encoding reports
                // which field failed.
                inputStream.getOctetString();
            }
            catch (IOException ex) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[9]);
            }
            byte[] passwordBytes;
            try {
                passwordBytes = inputStream.getOctetString();
            }
            catch (IOException ex2) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[2]);
            }
            // Each password byte is masked to seven bits before it is widened to char; for
            // example, byte 0xC8 (-56) becomes 72.
            final char[] password = new char[passwordBytes.length];
            for (int i = 0; i < password.length; ++i) {
                password[i] = (char)(passwordBytes[i] & Byte.MAX_VALUE);
            }
            byte[] salt;
            try {
                salt = inputStream.getOctetString();
            }
            catch (IOException ex3) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[7]);
            }
            int iterationCount;
            try {
                iterationCount = inputStream.getInteger().intValue();
            }
            catch (IOException ex4) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[3]);
            }
            int keyLength;
            try {
                keyLength = inputStream.getInteger().intValue();
            }
            catch (IOException ex5) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[10]);
            }
            String encryptionFunction;
            try {
                encryptionFunction = inputStream.getDerValue().getPrintableString();
            }
            catch (IOException ex6) {
                throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[6]);
            }
            final PKCS5DerivedKeySpec pkcs5DerivedKeySpec = new PKCS5DerivedKeySpec(password, salt, iterationCount, keyLength, encryptionFunction);
            // The local password copies are wiped once the spec is built, so they do not linger in
            // memory.
            Arrays.fill(password, ' ');
            Arrays.fill(passwordBytes, (byte)0);
            return pkcs5DerivedKeySpec;
        }
        catch (ClassNotFoundException ex7) {
            // Reached when Class.forName cannot load the class named by STRINGS[8]; the loader's
            // message is appended.
            throw new InvalidKeySpecException(PKCS5DerivedKeyFactory.STRINGS[11] + ex7.getMessage());
        }
    }
    
    protected SecretKey engineTranslateKey(final SecretKey secretKey) throws InvalidKeyException {
        try {
            if (secretKey == null) {
                throw new InvalidKeyException(PKCS5DerivedKeyFactory.STRINGS[12]);
            }
            // Keys that are already of this provider's type are returned unchanged.
            if (secretKey instanceof PKCS5DerivedKey) {
                return secretKey;
            }
            // Other keys take a round trip: their encoding is parsed into a spec, which then
            // derives a new key. Any spec failure is rethrown as InvalidKeyException with the
            // original message appended.
            return this.engineGenerateSecret((PKCS5DerivedKeySpec)this.engineGetKeySpec(secretKey, PKCS5DerivedKeySpec.class));
        }
        catch (InvalidKeySpecException ex) {
            throw new InvalidKeyException(PKCS5DerivedKeyFactory.STRINGS[13] + ex.getMessage());
        }
    }
    
    /**
     * Messages indexed by the methods above, built once when the class loads.
     */
    private static final String[] STRINGS;
    
    static {
        final String[] encodedStrings = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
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
                    mask = 55;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 4;
                    break;
            }
            charArray[i] = (char)(charArray[i] ^ mask);
        }
        // Decoded strings are interned, so equal messages share one instance.
        return new String(charArray).intern();
    }
    
}
