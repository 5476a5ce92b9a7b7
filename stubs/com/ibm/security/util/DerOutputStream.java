/*
 * Stand-in for the maker's JDK-internal DER writer, which can't be had here:
 * writes DER tag-length-value encodings for the values the provider encodes.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DerOutputStream extends ByteArrayOutputStream {

	public void putOctetString(byte[] octets) throws IOException {
		write((byte) 0x04, octets);
	}

	public void putInteger(BigInteger value) throws IOException {
		write((byte) 0x02, value.toByteArray());
	}

	public void putPrintableString(String value) throws IOException {
		write((byte) 0x13, value.getBytes(StandardCharsets.US_ASCII));
	}

	public void write(byte tag, DerOutputStream content) throws IOException {
		write(tag, content.toByteArray());
	}

	public void write(byte tag, byte[] content) throws IOException {
		write(tag);
		int length = content.length;
		if (length < 0x80) {
			write(length);
		} else {
			int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
			write(0x80 | count);
			for (int i = count - 1; i >= 0; i--) {
				write(length >>> (8 * i));
			}
		}
		write(content);
	}
}
