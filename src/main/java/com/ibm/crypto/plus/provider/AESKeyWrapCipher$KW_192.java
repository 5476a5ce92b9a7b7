package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KW_192 extends J {

	public AESKeyWrapCipher$KW_192(IBMJCEPlusProvider paramIBMJCEPlusProvider)
	{
		super(paramIBMJCEPlusProvider, false, 24);
	}
}
