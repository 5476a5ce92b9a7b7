/*
 * Holds the two halves of a KEM result, the encapsulation and the shared secret. It converts them
 * to and from a DER SEQUENCE of up to two OCTET STRINGs. The byte-array constructor parses that
 * form and sets any absent trailing element to null, and getEncoded writes the elements back in
 * the same order.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import ibm.security.internal.interfaces.PQCKEMSecret;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class PQCKEMSecretImpl implements PQCKEMSecret {

   byte[] secret = null;
   byte[] encapsulation = null;

   /**
    * Both arrays are cloned, so the caller may reuse its buffers afterwards; neither argument may
    * be null, since clone would throw.
    */
   public PQCKEMSecretImpl(byte[] encapsulation, byte[] secret) {
      this.secret = secret.clone();
      this.encapsulation = encapsulation.clone();
   }

   public PQCKEMSecretImpl(byte[] encoded)
         throws IOException {
      ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
      DerValue ourData = new DerValue(bais);

      // '0' is 0x30 (48), the DER SEQUENCE tag, which is the same tag byte that getEncoded writes.
      if (ourData.getTag() != '0') {
         throw new IOException(strings[1]);
      }

      // The encapsulation comes first and the secret second. A one-element sequence leaves secret
      // null, and an empty sequence leaves both null.
      if (ourData.getData().available() > 0) {
         encapsulation = ourData.getData().getOctetString();
      } else {
         encapsulation = null;
      }

      if (ourData.getData().available() > 0) {
         secret = ourData.getData().getOctetString();
      } else {
         secret = null;
      }

      // Any third element makes the encoding invalid.
      if (ourData.getData().available() != 0) {
         throw new IOException(strings[2]);
      }
   }

   public byte[] getEncapsulation() {
      // Returns the internal array itself, whereas getSecret returns a copy.
      return encapsulation;
   }

   @Override
   public byte[] getEncoded() {
      try {
         DerOutputStream out = new DerOutputStream();

         out.putOctetString(encapsulation);
         // A null secret is left out, giving a one-element sequence that the parsing constructor
         // reads back with secret set to null.
         if (secret != null) {
            out.putOctetString(secret);
         }

         DerOutputStream sequence = new DerOutputStream();
         sequence.write((byte) 48, out.toByteArray());
         return sequence.toByteArray();
      } catch (IOException e) {
      }
      // If encoding throws an IOException, this method returns null.
      return null;
   }

   public byte[] getSecret() {
      return secret.clone();
   }

   @Override
   public String getAlgorithm() {
      return strings[0];
   }

   @Override
   public String getFormat() {
      return strings[3];
   }

   private static final String[] strings;

   private static final long serialVersionUID = 6873909933237522780L;

   // Each stored string is unmasked with a repeating five-value XOR key.
   static {
      String[] encoded = { "", "", "", "" };
      String[] decoded = new String[encoded.length];
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
               case 0:
                  mask = 99;
                  break;
               case 1:
                  mask = 22;
                  break;
               case 2:
                  mask = 125;
                  break;
               case 3:
                  mask = 125;
                  break;
               default:
                  mask = 29;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
         }
         decoded[index] = new String(chars).intern();
      }
      strings = decoded;
   }
}
