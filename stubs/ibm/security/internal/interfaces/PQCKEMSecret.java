/*
 * Stand-in for the maker's JDK-internal KEM secret type, which can't be had here:
 * the result of a KEM encapsulation or decapsulation.
 */
package ibm.security.internal.interfaces;

import javax.crypto.SecretKey;

public interface PQCKEMSecret extends SecretKey {

	byte[] getEncapsulation();

	byte[] getSecret();
}
