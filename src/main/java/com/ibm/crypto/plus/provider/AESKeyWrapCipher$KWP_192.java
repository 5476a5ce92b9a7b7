package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KWP_192 extends J {

	public AESKeyWrapCipher$KWP_192(IBMJCEPlusProvider paramIBMJCEPlusProvider)
	{
		super(paramIBMJCEPlusProvider, true, 24);
	}
}
