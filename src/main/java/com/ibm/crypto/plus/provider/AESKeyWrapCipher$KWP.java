package com.ibm.crypto.plus.provider;

public final class AESKeyWrapCipher$KWP extends J {
	public AESKeyWrapCipher$KWP(IBMJCEPlusProvider paramIBMJCEPlusProvider) {
		super(paramIBMJCEPlusProvider, true, -1);
	}
}
