/*
 * Holds a 16-byte IV for an AlgorithmParameters object. The IV is set from an IvParameterSpec or
 * from a DER OCTET STRING, and it is returned as a new IvParameterSpec or in the same DER
 * encoding. Format-name arguments are ignored, so every format decodes and encodes the same way.
 * engineToString places a hex dump of the IV between two fixed strings.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public final class AESParameters extends AlgorithmParametersSpi {
	
	private IBMJCEPlusProvider provider = null;
	private byte[] iv;
	private static final String[] strings;

	static {
		// The string table is stored XOR-masked and unmasked once at class load.
		String[] masked = new String[] { "", "", "", "", "", "", "", "", "" };
		strings = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			char[] chars = masked[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 5) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 78;
					break;
				default:
					mask = 53;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}

	public AESParameters(IBMJCEPlusProvider paramProvider)
	{
		this.provider = paramProvider;
	}

	protected void engineInit(AlgorithmParameterSpec paramAlgorithmParameterSpec)
	throws InvalidParameterSpecException
	{
		if (!(paramAlgorithmParameterSpec instanceof IvParameterSpec)) {
			throw new InvalidParameterSpecException(strings[4]);
		}
		byte[] iv = ((IvParameterSpec)paramAlgorithmParameterSpec).getIV();
		if (iv.length != 16) {
			throw new InvalidParameterSpecException(strings[5]);
		}
		// Cloned so that later changes to the caller's spec array do not alter these parameters.
		this.iv = iv.clone();
	}

	protected void engineInit(byte[] encoded)
	throws IOException
	{
		DerInputStream localDerInputStream;
		try {
			localDerInputStream = new DerInputStream(encoded);
		}
		catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			// The parser's ArrayIndexOutOfBoundsException is rethrown as the IOException this
			// method declares.
			throw new IOException(localArrayIndexOutOfBoundsException.getMessage());
		}

		byte[] iv = localDerInputStream.getOctetString();
		// Exactly one OCTET STRING must fill the input; trailing bytes are rejected before the
		// length check.
		if (localDerInputStream.available() != 0) {
			throw new IOException(strings[0]);
		}
		if (iv.length != 16) {
			throw new IOException(strings[1]);
		}
		this.iv = iv;
	}

	protected void engineInit(byte[] encoded, String paramString)
	throws IOException
	{
		engineInit(encoded);
	}

	protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramClass) throws InvalidParameterSpecException
	{
		try
		{
			// The requested class must be assignable from the class loaded by name from
			// strings[8]; a failed lookup becomes an InvalidParameterSpecException.
			if (!paramClass.isAssignableFrom(Class.forName(strings[8]))) {
				throw new InvalidParameterSpecException(strings[7]);
			}
			return paramClass.cast(new IvParameterSpec(this.iv)); } catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException(strings[6] + e.getMessage());
		}
	}

	protected byte[] engineGetEncoded()
	throws IOException
	{
		DerOutputStream localDerOutputStream = new DerOutputStream();
		// Encodes the IV as a single DER OCTET STRING, which is the form engineInit(byte[]) reads
		// back.
		localDerOutputStream.putOctetString(this.iv);
		return localDerOutputStream.toByteArray();
	}

	protected byte[] engineGetEncoded(String paramString)
	throws IOException
	{
		return engineGetEncoded();
	}

	protected String engineToString(){
		String str = strings[2];
		HexDumpEncoder localHexDumpEncoder = new HexDumpEncoder();
		str = str + localHexDumpEncoder.encodeBuffer(this.iv);
		str = str + strings[3];
		return str;
	}
}
