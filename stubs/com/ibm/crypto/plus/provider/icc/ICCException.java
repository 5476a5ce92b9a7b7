/*
 * Part of the stand-in for the native crypto library, which can't be had here:
 * the error that its calls report.
 */
package com.ibm.crypto.plus.provider.icc;

public class ICCException extends Exception {

	private static final long serialVersionUID = 1L;

	public ICCException(String message) {
		super(message);
	}
}
