package com.htc.vcard.exception;

/** A vCard of another version than the parser reads. */
public class VCardVersionException extends VCardException {
    public VCardVersionException(String message) {
        super(message);
    }
}
