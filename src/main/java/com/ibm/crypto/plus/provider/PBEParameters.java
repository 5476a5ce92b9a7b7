/*
 * Holds PBE parameters (a salt, an iteration count and an optional nested AlgorithmParameterSpec)
 * for the AlgorithmParameters framework. They can be set from a PBEParameterSpec or from a DER
 * SEQUENCE of an OCTET STRING salt and an INTEGER count, and are encoded back into that same
 * SEQUENCE. The nested spec is not part of the DER form, so initializing from bytes leaves it
 * unchanged, and engineGetParameterSpec returns whatever the last spec-based init stored, or null.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

public final class PBEParameters extends AlgorithmParametersSpi
{
  private byte[] salt;
  private int iterationCount;
  private AlgorithmParameterSpec paramSpec = null;
  private static final String[] STRINGS;

  static {
    // Messages are stored XOR-masked with a repeating five-value key
    String[] masked = { "", "", "", "", "", "", "", "", "" };
    int[] mask = { 44, 33, 106, 82, 61 };
    STRINGS = new String[masked.length];
    for (int i = 0; i < masked.length; i++) {
      char[] chars = masked[i].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ mask[j % 5]);
      }
      STRINGS[i] = new String(chars).intern();
    }
  }
  
	@Override
	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		if (!(paramSpec instanceof PBEParameterSpec)) {
			throw new InvalidParameterSpecException(STRINGS[3]);
		}
		// The salt is cloned so later changes to the caller's array do not reach these parameters.
		this.salt = ((PBEParameterSpec)paramSpec).getSalt().clone();
		this.iterationCount = ((PBEParameterSpec)paramSpec).getIterationCount();
		this.paramSpec = ((PBEParameterSpec)paramSpec).getParameterSpec();
	}

	@Override
	protected void engineInit(byte[] params) throws IOException {
	    try {
	      DerValue val = new DerValue(params);
	      // Tag 48 is the DER SEQUENCE tag; any other outer type is refused.
	      if (val.getTag() != 48) {
	        throw new IOException(STRINGS[1]);
	      }
	      // Rewinds the SEQUENCE contents so the salt is read from its start.
	      val.getData().reset();
	      this.salt = val.getData().getOctetString();
	      this.iterationCount = val.getData().getInteger().intValue();
	      // Bytes left after the salt and count make the encoding invalid.
	      if (val.getData().available() != 0) {
	        throw new IOException(STRINGS[0]);
	      }
	    }
	    catch (NumberFormatException e) {
	      throw new IOException(STRINGS[2]);
	    }
	}

	@Override
	protected void engineInit(byte[] params, String format) throws IOException {
		// The format argument is ignored; only the DER form is read.
		engineInit(params);
	}

	@Override
	protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(
			Class<T> paramSpec) throws InvalidParameterSpecException {
	    try {
	        // Only a requested class that is the named class or one of its supertypes is accepted.
	        if (!paramSpec.isAssignableFrom(Class.forName(STRINGS[7]))) {
	          throw new InvalidParameterSpecException(STRINGS[6]);
	        }
	      }
	      catch (ClassNotFoundException e) {
	        throw new InvalidParameterSpecException(STRINGS[8] + e.getMessage());
	      }
	      return paramSpec.cast(new PBEParameterSpec(this.salt, this.iterationCount, this.paramSpec));
	}

	@Override
	protected byte[] engineGetEncoded() throws IOException {
	    DerOutputStream out = new DerOutputStream();
	    DerOutputStream p = new DerOutputStream();
	    p.putOctetString(this.salt);
	    p.putInteger(BigInteger.valueOf(this.iterationCount));
	    // Wraps the contents in a SEQUENCE; an 8-byte salt with count 1000 gives 30 0E 04 08
	    // <salt> 02 02 03 E8, 16 bytes in all.
	    out.write((byte)48, p);
	    return out.toByteArray();
	}

	@Override
	protected byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}

	@Override
	protected String engineToString() {
	    String algParam = STRINGS[5];
	    HexDumpEncoder dump = new HexDumpEncoder();
	    algParam = algParam + dump.encodeBuffer(this.salt);
	    // Appends the count in decimal after the salt's hex dump.
	    algParam = algParam + STRINGS[4] + BigInteger.valueOf(this.iterationCount).toString() + "\n";
	    return algParam;
	}
}
