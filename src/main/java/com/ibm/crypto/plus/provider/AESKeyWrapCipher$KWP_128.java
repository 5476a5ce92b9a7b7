package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KWP_128 extends J {

	public AESKeyWrapCipher$KWP_128(IBMJCEPlusProvider paramIBMJCEPlusProvider)
	{
		super(paramIBMJCEPlusProvider, true, 16);
	}
}
