package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KWP_256 extends J {

	public AESKeyWrapCipher$KWP_256(IBMJCEPlusProvider paramIBMJCEPlusProvider)
	{
		super(paramIBMJCEPlusProvider, true, 32);
	}
}
