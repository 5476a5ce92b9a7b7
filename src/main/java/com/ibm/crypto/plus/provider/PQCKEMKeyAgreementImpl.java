/*
 * Adapts a key-encapsulation mechanism to the KeyAgreement SPI. engineInit stores a PQC private
 * key and derives the KEM algorithm name from it. A single last-phase engineDoPhase then either
 * encapsulates to a PQC public key or decapsulates a SecretKey that holds an encapsulation. Both
 * paths call ICCKEM through the provider's ICC context with the key's PKeyId and return a
 * PQCKEMSecret that pairs the encapsulation with the secret bytes. The three engineGenerateSecret
 * methods all throw, so results come only from the Key that engineDoPhase returns, and engineInit
 * must run first because engineDoPhase needs kemAlgorithm and, for decapsulation, privateKey.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.ICCException;
import com.ibm.crypto.plus.provider.icc.ICCKEM;
import com.ibm.crypto.plus.provider.icc.PQCKey;

import ibm.security.internal.interfaces.PQCKEMSecret;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public final class PQCKEMKeyAgreementImpl extends KeyAgreementSpi {

   private IBMJCEPlusProvider provider = null;
   private AlgorithmParameterSpec paramSpec = null;
   private PQCPublicKey publicKey = null;
   private PQCPrivateKey privateKey = null;
   final String primaryName;
   String kemAlgorithm = null;
   /**
    * encapsulate rejects any secret buffer whose length differs from this fixed 32, and
    * secretBytes is allocated at this size so it passes that check.
    */
   final int secretLength = 32;
   final String secondaryName;
   /**
    * This same array is handed to ICCKEM_encapsulate on every encapsulation by this instance;
    * PQCKEMSecretImpl clones it, so a returned secret is not changed by a later call.
    */
   byte[] secretBytes = new byte[secretLength];

   /**
    * The class initializer has filled the strings table before any constructor runs. If
    * verifySelfIntegrity rejects this class, construction fails with SecurityException before
    * provider is set.
    */
   public PQCKEMKeyAgreementImpl(IBMJCEPlusProvider paramProvider) {
      primaryName = strings[12];
      secondaryName = strings[11];
      if (IBMJCEPlusProvider.verifySelfIntegrity(getClass()) == false) {
         throw new SecurityException(strings[13] + paramProvider.getName());
      }

      provider = paramProvider;
   }

   /**
    * This constructor follows the same steps as the one-argument form but takes the names and the
    * error message from other table entries.
    */
   public PQCKEMKeyAgreementImpl(IBMJCEPlusProvider paramProvider, String paramString) {
      primaryName = strings[16];
      secondaryName = strings[14];
      if (IBMJCEPlusProvider.verifySelfIntegrity(getClass()) == false) {
         throw new SecurityException(strings[15] + paramProvider.getName());
      }

      provider = paramProvider;
   }

   @Override
   protected byte[] engineGenerateSecret()
         throws IllegalStateException {
      // No secret is produced here; callers read the secret from the PQCKEMSecret that doPhase
      // returns.
      throw new IllegalStateException(strings[0]);
   }

   @Override
   protected SecretKey engineGenerateSecret(String paramString)
         throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
      throw new IllegalStateException(strings[21]);
   }

   @Override
   protected int engineGenerateSecret(byte[] sharedSecret, int offset)
         throws IllegalStateException, ShortBufferException {
      throw new IllegalStateException(strings[1]);
   }

   @Override
   protected Key engineDoPhase(Key key, boolean lastPhase)
         throws InvalidKeyException, IllegalStateException {
      // Only one phase exists, so the very first call must pass lastPhase as true.
      if (!lastPhase) {
         throw new IllegalStateException(PQCKEMKeyAgreementImpl.strings[23]);
      }

      // A public key selects encapsulation. A SecretKey selects decapsulation, where its encoded
      // bytes are the encapsulation and the private key comes from engineInit.
      if (key instanceof PQCPublicKey) {
         PQCPublicKey pKey = (PQCPublicKey) key;

         // Only engineInit sets kemAlgorithm, so null here means init was never called.
         if (kemAlgorithm == null) {
            throw new IllegalStateException(PQCKEMKeyAgreementImpl.strings[22]);
         }

         String aName = PQCKEMUtil.getKEMAlgorithm(key.getAlgorithm());

         // The public key's algorithm must map to the same KEM name as the init key's, compared
         // case-insensitively; an algorithm that maps to null also fails.
         if ((aName == null) || (!aName.equalsIgnoreCase(kemAlgorithm))) {
            throw new InvalidKeyException(PQCKEMKeyAgreementImpl.strings[28]);
         }

         if (!(key instanceof PQCPublicKey)) {
            pKey = new PQCPublicKey(provider, pKey.getEncoded());
            if (Arrays.equals(pKey.getEncoded(), publicKey.getEncoded())) {
               throw new InvalidKeyException(PQCKEMKeyAgreementImpl.strings[25]);
            }
         }

         try {
            return encapsulate(pKey, secretBytes, kemAlgorithm);
         } catch (IllegalBlockSizeException ibse) {
            throw new InvalidKeyException(PQCKEMKeyAgreementImpl.strings[24]);
         }

      } else if (key instanceof javax.crypto.SecretKey) {
         try {
            return decapsulate(privateKey, (javax.crypto.SecretKey) key, kemAlgorithm);
         } catch (NoSuchAlgorithmException nsae) {
            throw new InvalidKeyException(PQCKEMKeyAgreementImpl.strings[26]);
         }

      } else {
         throw new InvalidKeyException(PQCKEMKeyAgreementImpl.strings[27]);
      }
   }

   /**
    * Checks the secret buffer, then sizes the encapsulation output from
    * PQCKEMUtil.getEncapsulationLength for the algorithm. It passes both buffers and the public
    * key's PKeyId to ICCKEM_encapsulate and wraps them in a PQCKEMSecretImpl. An ICCException
    * becomes an InvalidKeyException with its message appended.
    */
   PQCKEMSecret encapsulate(PQCPublicKey key, byte[] secret, String algorithm)
         throws IllegalBlockSizeException, InvalidKeyException {
      String label = strings[20];
      if ((secret == null) || (secret.length == 0)) {
         throw new InvalidKeyException(strings[17]);
      }

      // Null or empty input has already failed with InvalidKeyException, so a 31- or 33-byte
      // buffer reaches this check and gets IllegalBlockSizeException.
      if (secret.length != secretLength) {
         throw new IllegalBlockSizeException(strings[18]);
      }

      try {
         PQCKey localPQCKey = key.getPQCKey();
         byte[] encap = new byte[PQCKEMUtil.getEncapsulationLength(algorithm)];

         ICCKEM.ICCKEM_encapsulate(provider.getICCContext(), localPQCKey.getPKeyId(), encap, secret);

         return new PQCKEMSecretImpl(encap, secret);
      } catch (ICCException ICCe) {
         throw new InvalidKeyException(strings[19] + ICCe.getMessage());
      }
   }

   /**
    * Takes the encapsulation from encapsulationKey.getEncoded() and validates it. It returns the
    * bytes that ICCKEM_decapsulate derives from it with the private key's PKeyId, paired with the
    * encapsulation itself.
    */
   PQCKEMSecret decapsulate(PQCPrivateKey priv, SecretKey encapsulationKey, String algorithm)
         throws InvalidKeyException, NoSuchAlgorithmException {
      String label = strings[2];
      byte[] encapsulation = encapsulationKey.getEncoded();

      if (encapsulation.length == 0) {
         throw new InvalidKeyException(strings[3]);
      }

      // The length must be a nonzero multiple of 8: 768 bytes passes, 770 is rejected.
      if ((encapsulation.length % 8) != 0) {
         throw new InvalidKeyException(strings[5]);
      }

      byte[] dec;

      try {
         PQCKey localPQCKey = priv.getPQCKey();

         dec = ICCKEM.ICCKEM_decapsulate(provider.getICCContext(), localPQCKey.getPKeyId(), encapsulation);
      } catch (ICCException ICCe) {
         throw new InvalidKeyException(strings[4] + ICCe.getMessage());
      }

      return new PQCKEMSecretImpl(encapsulation, dec);
   }

   @Override
   protected void engineInit(Key paramKey, SecureRandom paramSecureRandom)
         throws InvalidKeyException {
      // Delegates with null parameters, so both init forms apply the same checks.
      engineInit(paramKey, null, paramSecureRandom);
   }

   @Override
   protected void engineInit(Key paramKey, AlgorithmParameterSpec paramAlgorithmParameterSpec, SecureRandom paramSecureRandom)
         throws InvalidKeyException {
      String label = strings[7];
      if (paramKey == null) {
         throw new InvalidKeyException(strings[6]);
      }

      // Only a PQCPrivateKey whose algorithm maps to a KEM name is accepted; the key is kept for
      // decapsulation, and kemAlgorithm is kept for both paths.
      if (!(paramKey instanceof PQCPrivateKey)) {
         throw new InvalidKeyException(strings[8]);
      }

      PQCPrivateKey pqcPrivateKey = (PQCPrivateKey) paramKey;
      kemAlgorithm = PQCKEMUtil.getKEMAlgorithm(pqcPrivateKey.getAlgorithm());

      if (kemAlgorithm == null) {
         throw new InvalidKeyException(strings[9]);
      }

      if (!(pqcPrivateKey instanceof PQCPrivateKey)) {
         privateKey = new PQCPrivateKey(provider, pqcPrivateKey.getEncoded());
         if (!Arrays.equals(pqcPrivateKey.getEncoded(), privateKey.getEncoded())) {
            throw new InvalidKeyException(strings[10]);
         }
      } else {
         privateKey = pqcPrivateKey;
      }
   }

   /**
    * Holds the messages and names used above, filled once when the class is initialized.
    */
   private static final String[] strings;

   // Each stored string is unmasked with a repeating five-value XOR key.
   static {
      String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "" };
      String[] decoded = new String[encoded.length];
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            // The mask cycles with the character position: positions 0 and 5 both use 111, and
            // position 6 uses 24.
            switch (pos % 5) {
               case 0:
                  mask = 111;
                  break;
               case 1:
                  mask = 24;
                  break;
               case 2:
                  mask = 110;
                  break;
               case 3:
                  mask = 45;
                  break;
               default:
                  mask = 23;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
         }
         // Each result is interned, so equal strings share one instance.
         decoded[index] = new String(chars).intern();
      }
      strings = decoded;
   }
}
