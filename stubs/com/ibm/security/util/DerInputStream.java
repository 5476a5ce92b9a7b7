/*
 * Stand-in for the maker's JDK-internal DER reader, which can't be had here:
 * reads DER values one after another from a buffer.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

public class DerInputStream extends ByteArrayInputStream {

	public DerInputStream(byte[] data) {
		super(data);
	}

	public DerValue getDerValue() throws IOException {
		return new DerValue(this);
	}

	public byte[] getOctetString() throws IOException {
		return getDerValue().getOctetString();
	}

	public BigInteger getInteger() throws IOException {
		return new BigInteger(getDerValue().contentOf((byte) 0x02));
	}
}
