package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KW_128 extends J {

	public AESKeyWrapCipher$KW_128(IBMJCEPlusProvider paramIBMJCEPlusProvider)
	{
		super(paramIBMJCEPlusProvider, false, 16);
	}
}
