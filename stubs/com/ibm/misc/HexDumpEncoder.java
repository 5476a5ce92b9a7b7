/*
 * Stand-in for the maker's JDK-internal hex dump encoder, which can't be had here:
 * prints bytes as lines of an offset and up to sixteen hex bytes.
 */
package com.ibm.misc;

public class HexDumpEncoder {

	public String encodeBuffer(byte[] data) {
		StringBuilder dump = new StringBuilder();
		for (int offset = 0; offset < data.length; offset += 16) {
			dump.append(String.format("%04X:", offset));
			for (int i = offset; i < Math.min(offset + 16, data.length); i++) {
				dump.append(String.format(" %02X", data[i]));
			}
			dump.append('\n');
		}
		return dump.toString();
	}
}
