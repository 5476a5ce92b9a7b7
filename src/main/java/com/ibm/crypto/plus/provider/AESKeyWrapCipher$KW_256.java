package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KW_256 extends J {

	public AESKeyWrapCipher$KW_256(IBMJCEPlusProvider paramIBMJCEPlusProvider)
	{
		super(paramIBMJCEPlusProvider, false, 32);
	}
}
