package com.htc.vcard.exception;

/** A vCard source that can't be read as vCard. */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
