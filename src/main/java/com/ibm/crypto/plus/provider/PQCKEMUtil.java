/*
 * Maps ML-KEM parameter-set names to the byte lengths of their encapsulations, and normalises a
 * key's algorithm name to one of those names.
 */
package com.ibm.crypto.plus.provider;

import java.util.Locale;
import java.util.Map;

/** The ML-KEM parameter sets and the lengths of their encapsulations. */
final class PQCKEMUtil {

	private static final Map<String, Integer> ENCAPSULATION_LENGTHS = Map.of(
			"ML-KEM-512", 768, "ML-KEM-768", 1088, "ML-KEM-1024", 1568);

	private PQCKEMUtil() {
	}

	/** The KEM algorithm for a key's algorithm name, or null when it is not ML-KEM. */
	static String getKEMAlgorithm(String keyAlgorithm) {
		// Upper-casing with Locale.ROOT makes ml-kem-768 map to ML-KEM-768 whatever the default
		// locale is.
		String name = keyAlgorithm == null ? null : keyAlgorithm.toUpperCase(Locale.ROOT);
		return ENCAPSULATION_LENGTHS.containsKey(name) ? name : null;
	}

	/** The length in bytes of the KEM algorithm's encapsulation. */
	static int getEncapsulationLength(String kemAlgorithm) {
		// Only a name returned by getKEMAlgorithm has an entry. Any other name yields null, and
		// unboxing it throws NullPointerException.
		return ENCAPSULATION_LENGTHS.get(kemAlgorithm);
	}
}
