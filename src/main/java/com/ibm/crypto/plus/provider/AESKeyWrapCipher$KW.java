package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KW extends J {

	public AESKeyWrapCipher$KW(IBMJCEPlusProvider paramIBMJCEPlusProvider)
	{
		super(paramIBMJCEPlusProvider, false, -1);
	}
}
