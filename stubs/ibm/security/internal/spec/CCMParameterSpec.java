/*
 * Stand-in for the maker's JDK-internal CCM parameter spec, which can't be had here:
 * holds a CCM tag length and nonce.
 */
package ibm.security.internal.spec;

import java.security.spec.AlgorithmParameterSpec;

public class CCMParameterSpec implements AlgorithmParameterSpec {

	private final int tagLength;
	private final byte[] nonce;

	public CCMParameterSpec(int tagLength, byte[] nonce) {
		this.tagLength = tagLength;
		this.nonce = nonce.clone();
	}
}
