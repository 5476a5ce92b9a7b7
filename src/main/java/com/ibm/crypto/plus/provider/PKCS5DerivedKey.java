package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCException;

import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

class PKCS5DerivedKey implements javax.crypto.SecretKey {
    static final long serialVersionUID = 463050993315590179L;
    
    private IBMJCEPlusProvider provider = null;

    private byte[] key=null; // The derived key
    private byte[] pwd=null; // The password used to derive key
    private byte[] salt=null; // plain text salt
    private int iCount; // iteration count
    private int keyLen; // derived key length in bytes
    private String encrFunction=null;
    private static final String[] strs;
    static{
      String tmps[] = new String[]{
         "",
         "",
         "",
         "",
         ""
       };
     for(int i=0;i<tmps.length;i++){
       switch(i) { 
         case 0   : tmps[i]=""; break;
         case 1   : tmps[i]=""; break;
         case 2   : tmps[i]=""; break;
         case 3   : tmps[i]=""; break;
         default : tmps[i]=""; break;
        }
      char[] chars = tmps[i].toCharArray();
      int len = 0;
      len = chars.length;
      for(int j =0;j < len; j++){
         switch(j % 5){
            case 0 : chars[j] = (char)(chars[j] ^ 'q');break;
            case 1 : chars[j] = (char)(chars[j] ^ 'k');break;
            case 2 : chars[j] = (char)(chars[j] ^ 'n');break;
            case 3 : chars[j] = (char)(chars[j] ^ '7');break;
         	default : chars[j] = (char)(chars[j] ^ 'k');break;
          }
        }
        tmps[i] =new String(chars);
        tmps[i] = tmps[i].intern();
      }
      strs= tmps;
      }

  /**
  * Derive a key from the password and parameters in the given key spec.
  */
    public PKCS5DerivedKey(IBMJCEPlusProvider providerIn, PKCS5DerivedKeySpec dKeySpec)
     throws InvalidKeySpecException, ICCException {

         this.provider = providerIn;
         
         // derive the key
         char[] password = dKeySpec.getPassword();
         // Use only low order byte.  This may well be wrong, but as many used
         // password's that way...
         pwd=new byte[password.length];
         for (int i=0; i<password.length; i++)
             pwd[i]=(byte)(password[i] & 0x7f);


         try {
             Arrays.fill(password, ' ');
           
             salt = dKeySpec.getSalt();
             iCount = dKeySpec.getIterationCount();
             keyLen = dKeySpec.getKeyLength();
             encrFunction = dKeySpec.getEncryptionFunction();

             if (encrFunction.equals(strs[2]) || encrFunction.equals(strs[3]) || encrFunction.equals(strs[1])) {
            	 key = derivePbkdf1Key();
             } else {
            	 key = derivePbkdf2Key();
             }

             if (key == null) {
            	 throw new InvalidKeySpecException(
            			 strs[4]);
             }

         } catch (InvalidKeySpecException ikse)
           { throw ikse; }

    }


    /**
     * Method called to derive a PBKDF1 key.
     */
    private byte[] derivePbkdf1Key () throws ICCException {  
        PKCS5DerivedKeySpec dKeySpec = toKeySpec();
        return com.ibm.crypto.plus.provider.icc.PBKDF.deriveKeyPBKDF1(this.provider.getICCContext(), dKeySpec);
    }


    /**
     * Method called to derive a PBKDF2 key.
     */
    private byte[] derivePbkdf2Key ()
        throws InvalidKeySpecException, ICCException {

        return com.ibm.crypto.plus.provider.icc.PBKDF.deriveKeyPBKDF2(this.provider.getICCContext(), 
                this.getEncryptionFunction(), this.pwd, this.salt, this.iCount, (keyLen * 8));
    }


    protected void finalize ()
        throws Throwable {
        try {
            synchronized(this) {
                if (key != null) {
                    Arrays.fill(key, (byte)0x00);
                    key = null;
                } if (pwd != null) {
                    Arrays.fill(pwd, (byte)0x00);
                    pwd = null;
                }
            }
        } finally {
            super.finalize();
        }
    }


    /**
     * Returns the standard algorithm name for this key.
     *
     * @return the name of the algorithm associated with this key.
     */
    public String getAlgorithm () {
        return null;
    }

    /**
     * Returns the name of the encryption function.
     *
     * @return the name of the encryption function
     */
    public String getEncryptionFunction () {
      return new String(encrFunction);
    }

    /**
     * Returns the DER encoding of the key, password, salt, iteration count,
     * key length and encryption function, or null if encoding fails.
     */
    public synchronized byte[] getEncodedKey () {
        /*
         * The fields are written one after another in this order:
         *
         *         key-string OCTET STRING,
         *         pwd-string OCTET STRING,
         *         salt-string OCTET STRING,
         *         iCount      INTEGER,
         *         keyLen      INTEGER,
         *         encrfunction PrintableString
         */
        com.ibm.security.util.DerOutputStream pubkey = null;
        try {
            pubkey = new com.ibm.security.util.DerOutputStream();
            pubkey.putOctetString(key);
            pubkey.putOctetString(pwd);
            pubkey.putOctetString(salt);
            pubkey.putInteger(java.math.BigInteger.valueOf(iCount));
            pubkey.putInteger(java.math.BigInteger.valueOf(keyLen));
            pubkey.putPrintableString(encrFunction);
        }
        catch(java.io.IOException e){
             return null;
        }

         return pubkey.toByteArray();
    }


    /**
     * Return the derived key material.
     *
     * @return the key material.
     */
    public synchronized byte[] getEncoded () {
      return key.clone();
    }


    public String getFormat () {
     return strs[0];
    }


    public int hashCode () {
        int retval = 0;

        for (int i=1; i<key.length; i++) retval += key[i]*i;
        for (int i=1; i<salt.length; i++) retval += salt[i]*i;
        retval ^= iCount;
        retval ^= keyLen;
        retval ^= (getEncryptionFunction().toLowerCase()).hashCode();

        return (retval);
    }


    public boolean equals (Object obj) {
        boolean result = false;
        byte[]   okey;

        if (obj == this)
            return true;

        if (!(obj instanceof javax.crypto.SecretKey))
            return false;

        okey=((javax.crypto.SecretKey)obj).getEncoded();

         result=MessageDigest.isEqual(getEncoded(), okey);

        if (okey!=null) Arrays.fill(okey, (byte)0x00);

        return (result);
    }

    // Make a PKCS5DerivedKeySpec object that we can use to feed the
    // different code paths.
    private PKCS5DerivedKeySpec toKeySpec()
    {
        char pchar[] = new char[pwd.length];
        for (int i=0; i < pchar.length; i++) pchar[i] = (char) pwd[i];

        return new PKCS5DerivedKeySpec(pchar, salt, iCount, (keyLen * 8), encrFunction);
    }

}
