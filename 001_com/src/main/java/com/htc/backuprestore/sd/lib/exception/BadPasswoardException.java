/*
 * Checked exception for a rejected password; getMessage returns only the stored message, or null
 * from the no-argument constructor.
 */
package com.htc.backuprestore.sd.lib.exception;

public class BadPasswoardException extends Exception {

	private String mMessage;
	private static final long serialVersionUID = -748629978326460776L;
	
	public BadPasswoardException() {
		mMessage = null;
	}
	
	public BadPasswoardException(String message) {
		mMessage = message;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}
}
