/*
 * Stand-in for the maker's JDK-internal DER value, which can't be had here:
 * one tag-length-value read from DER bytes.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DerValue {

	private final byte tag;
	private final byte[] content;
	private final DerInputStream data;

	public DerValue(byte[] encoding) throws IOException {
		this(new ByteArrayInputStream(encoding));
	}

	public DerValue(InputStream in) throws IOException {
		tag = (byte) readByte(in);
		int length = readByte(in);
		if (length >= 0x80) {
			int count = length & 0x7f;
			if (count == 0 || count > 3) {
				throw new IOException("Unsupported DER length");
			}
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | readByte(in);
			}
		}
		content = in.readNBytes(length);
		if (content.length != length) {
			throw new IOException("Truncated DER value");
		}
		data = new DerInputStream(content);
	}

	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("Truncated DER value");
		}
		return b;
	}

	byte[] contentOf(byte expectedTag) throws IOException {
		if (tag != expectedTag) {
			throw new IOException("Unexpected DER tag " + tag);
		}
		return content.clone();
	}

	public byte getTag() {
		return tag;
	}

	public DerInputStream getData() {
		return data;
	}

	public byte[] getOctetString() throws IOException {
		return contentOf((byte) 0x04);
	}

	public String getPrintableString() throws IOException {
		return new String(contentOf((byte) 0x13), StandardCharsets.US_ASCII);
	}
}
