/*
 * Walks through the provider's services using the standard JCA factories. It registers an
 * IBMJCEPlus instance, wraps and unwraps an AES-256 key with AES key wrap, derives a PBKDF2 key
 * from a password, and runs one ML-KEM encapsulation and decapsulation. Every engine is requested
 * with the provider object itself, so the lookup never falls through to another installed
 * provider. The ML-KEM key pair comes from Bouncy Castle and is re-imported by its encodings,
 * because the provider's KEM refuses foreign key objects.
 */
import com.ibm.crypto.plus.provider.IBMJCEPlus;
import com.ibm.crypto.plus.provider.PKCS5DerivedKeySpec;
import com.ibm.crypto.plus.provider.PQCPrivateKey;
import com.ibm.crypto.plus.provider.PQCPublicKey;

import ibm.security.internal.interfaces.PQCKEMSecret;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.spec.MLKEMParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Adds the provider to the JDK and uses it through the JCA. */
public class ProviderExample {

	public static void main(String[] args) throws Exception {
		IBMJCEPlus provider = new IBMJCEPlus();
		Security.addProvider(provider);
		HexFormat hex = HexFormat.of();

		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", provider);
		// 256 bits gives 32-byte keys; the key-encryption key and the key to wrap both come from
		// this one initialised generator.
		keyGenerator.init(256);
		SecretKey kek = keyGenerator.generateKey();
		SecretKey key = keyGenerator.generateKey();
		System.out.println("AES key:           " + hex.formatHex(key.getEncoded()));

		Cipher wrapper = Cipher.getInstance("AES/KW/NoPadding", provider);
		wrapper.init(Cipher.WRAP_MODE, kek);
		byte[] wrapped = wrapper.wrap(key);
		System.out.println("wrapped:           " + hex.formatHex(wrapped));
		// The same Cipher is re-initialised for unwrapping; re-init replaces its state, so one
		// instance serves both directions.
		wrapper.init(Cipher.UNWRAP_MODE, kek);
		// KW output is the key plus an 8-byte integrity block, so the 32 key bytes wrap to 40 and
		// unwrap back to 32.
		Key unwrapped = wrapper.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
		System.out.println("unwrapped:         " + hex.formatHex(unwrapped.getEncoded()));

		SecretKeyFactory factory = SecretKeyFactory.getInstance("PKCS5DerivedKey", provider);
		// The key length is given in bits and stored as 256 / 8 = 32 bytes, so 64 hex digits are
		// printed.
		SecretKey derived = factory.generateSecret(new PKCS5DerivedKeySpec("password".toCharArray(),
				"salt1234".getBytes(), 1000, 256, "SHA-256"));
		System.out.println("PBKDF2 SHA-256:    " + hex.formatHex(derived.getEncoded()));

		KeyPairGenerator generator = KeyPairGenerator.getInstance("ML-KEM", new BouncyCastleProvider());
		generator.initialize(MLKEMParameterSpec.ml_kem_768);
		KeyPair pair = generator.generateKeyPair();
		// Only the X.509 and PKCS#8 encodings cross over from Bouncy Castle; the provider parses
		// them itself.
		PQCPublicKey publicKey = new PQCPublicKey(provider, pair.getPublic().getEncoded());
		PQCPrivateKey privateKey = new PQCPrivateKey(provider, pair.getPrivate().getEncoded());

		KeyAgreement sender = KeyAgreement.getInstance("ML-KEM", provider);
		sender.init(privateKey);
		// A PQCPublicKey as the phase key makes this side encapsulate, which yields a ciphertext
		// and a shared secret; for ML-KEM-768 the ciphertext is 1088 bytes.
		PQCKEMSecret sent = (PQCKEMSecret) sender.doPhase(publicKey, true);
		System.out.println(publicKey.getAlgorithm() + " encapsulation: " + sent.getEncapsulation().length + " bytes");
		System.out.println("encapsulated:      " + hex.formatHex(sent.getSecret()));

		KeyAgreement receiver = KeyAgreement.getInstance("ML-KEM", provider);
		receiver.init(privateKey);
		// The encapsulation bytes are wrapped as an ML-KEM SecretKeySpec, which makes the
		// private-key side decapsulate, so the printed secret should equal the encapsulated one.
		PQCKEMSecret received = (PQCKEMSecret) receiver.doPhase(
				new SecretKeySpec(sent.getEncapsulation(), "ML-KEM"), true);
		System.out.println("decapsulated:      " + hex.formatHex(received.getSecret()));
	}
}
