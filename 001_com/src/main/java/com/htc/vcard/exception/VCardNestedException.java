package com.htc.vcard.exception;

/** A vCard that holds another vCard inside one of its properties. */
public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException(String message) {
        super(message);
    }
}
