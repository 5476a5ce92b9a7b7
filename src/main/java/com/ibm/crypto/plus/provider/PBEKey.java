/*
 * Turns a password carried by a PBEKeySpec, PKCS5KeySpec or SecretKeySpec into a SecretKey whose
 * bytes are the password's characters, accepting only printable ASCII from space to tilde. The
 * bytes leave the object only as copies from getEncoded, and finalize zeroes them under the same
 * lock. Equality compares algorithm names first and then the bytes with MessageDigest.isEqual, and
 * deserialization repeats the character range check except for a key of a single zero byte.
 */
package com.ibm.crypto.plus.provider;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PBEKey implements SecretKey{
	/**
	 * One byte per password character, holding that character's code, so "ab" becomes {97, 98}.
	 */
	private byte[] key;
	private String type;
	private static final String[] STRINGS;

	static {
		// Messages are stored XOR-masked with a repeating five-value key
		String[] masked = { "", "", "", "", "", "", "", "", "", "", "" };
		int[] mask = { 16, 32, 41, 79, 7 };
		STRINGS = new String[masked.length];
		for (int i = 0; i < masked.length; i++) {
			char[] chars = masked[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// j % 5 cycles through the mask, so the sixth character is XORed with the first
				// value again.
				chars[j] = (char) (chars[j] ^ mask[j % 5]);
			}
			STRINGS[i] = new String(chars).intern();
		}
	}

	public PBEKey(KeySpec keyspec, String algorithm)
      throws InvalidKeySpecException
    {
      if (!(keyspec instanceof PBEKeySpec) && !(keyspec instanceof PKCS5KeySpec) && !(keyspec instanceof SecretKeySpec)) {
        throw new InvalidKeySpecException(STRINGS[5]);
      }
      char[] tmpPass = null;
      if ((keyspec instanceof PBEKeySpec)) {
        tmpPass = ((PBEKeySpec)keyspec).getPassword();
      }
      if ((keyspec instanceof PKCS5KeySpec)) {
        tmpPass = ((PKCS5KeySpec)keyspec).getPassword();
      }
      if ((keyspec instanceof SecretKeySpec))
      {
        // The raw key bytes are decoded as text with the named charset, falling back to the
        // platform default when that charset is unavailable.
        byte[] uPass = ((SecretKeySpec)keyspec).getEncoded();
        String uStr;
        try
        {
          uStr = new String(uPass, STRINGS[4]);
        }
        catch (UnsupportedEncodingException ex) {
          uStr = new String(uPass);
        }
        tmpPass = uStr.toCharArray();
      }
      if (tmpPass == null) {
        throw new InvalidKeySpecException(STRINGS[3]);
      }
      // Only codes 32 to 126 pass, so a tab, newline or accented letter rejects the whole spec.
      for (int i = 0; i < tmpPass.length; i++) {
        if ((tmpPass[i] < ' ') || (tmpPass[i] > '~')) {
          throw new InvalidKeySpecException(STRINGS[6]);
        }
      }
      this.key = new byte[tmpPass.length];
      for (int i = 0; i < tmpPass.length; i++) {
        // After the range check the mask leaves the code unchanged; 'A' (65) is stored as 65.
        this.key[i] = ((byte) (tmpPass[i] & 0x7F));
      }
      // Overwrites the temporary character array once it has been converted.
      Arrays.fill(tmpPass, ' ');
      this.type = algorithm;
    }
	/**
	 * Synchronized with finalize, which zeroes and nulls the array under the same lock.
	 */
	public synchronized byte[] getEncoded() {
	      return this.key.clone();
	}
	public String getAlgorithm() {
		return type;
    }
	public String getFormat() {
	     return STRINGS[10];
	}
	public int hashCode() {
	      int retval = 0;
	      // Sums each byte times its index, so the first byte weighs zero; {65, 66, 67} gives 66*1
	      // + 67*2 = 200, which is then XORed with the hash of the lower-cased algorithm name.
	      for (int i = 1; i < this.key.length; i++) {
	        retval += this.key[i] * i;
	      }
	      return retval ^ getAlgorithm().toLowerCase().hashCode();
	}
	public boolean equals(Object obj) {
		if (obj == this) {
		        return true;
		}
	    if (!(obj instanceof SecretKey)) {
	    	return false;
	    }
	    SecretKey sk = (SecretKey)obj;
	    // Bytes are compared only when the names match ignoring case, when the other key's
	    // upper-cased name equals a fixed name, or when this key has one fixed name and the
	    // other's upper-cased name starts with a fixed prefix.
	    if ((sk.getAlgorithm().equalsIgnoreCase(this.type)) || (sk.getAlgorithm().toUpperCase().equals(STRINGS[7])) || ((this.type.equals(STRINGS[8])) && (sk.getAlgorithm().toUpperCase().startsWith(STRINGS[9]))))
	    {
	      byte[] thatKey = sk.getEncoded();
	      boolean equalKeys = MessageDigest.isEqual(this.key, thatKey);
	      // Zeroes the other key's encoded copy after the comparison.
	      for (int i = 0; i < thatKey.length; i++) {
	        thatKey[i] = 0;
	      }
	      return equalKeys;
	    }
	    return false;
	}
	private void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException
    {
      s.defaultReadObject();
      if (this.type == null) {
        this.type = STRINGS[0];
      }
      if (this.key == null) {
        throw new InvalidObjectException(STRINGS[2]);
      }
      this.key = this.key.clone();
      // A key of a single zero byte is accepted without the range check.
      if ((this.key.length == 1) && (this.key[0] == 0)) {
        return;
      }
      for (int i = 0; i < this.key.length; i++) {
        if ((this.key[i] < 32) || (this.key[i] > 126)) {
          throw new InvalidObjectException(STRINGS[1]);
        }
      }
    }
	protected void finalize() throws Throwable
    {
      try{
      synchronized (this)
      {
        if (this.key != null) {
          Arrays.fill(this.key, (byte)0);
          this.key = null;
        }
      }} finally {
    	  
        super.finalize();
      }
    }
	private static final long serialVersionUID = 6550714301310581595L;
}
