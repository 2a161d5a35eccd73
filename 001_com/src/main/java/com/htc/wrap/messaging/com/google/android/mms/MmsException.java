package com.htc.wrap.messaging.com.google.android.mms;

/**
 * A generic exception that is thrown by the MMS wrappers when a PDU or one of its values cannot
 * be handled.
 */
public class MmsException extends Exception {
    private static final long serialVersionUID = -7323249827281485390L;

    public MmsException() {
        super();
    }

    public MmsException(String message) {
        super(message);
    }
}
