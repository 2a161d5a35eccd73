package com.htc.vcard.exception;

/** A vCard that is read but holds what the app does not take. */
public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException(String message) {
        super(message);
    }
}
