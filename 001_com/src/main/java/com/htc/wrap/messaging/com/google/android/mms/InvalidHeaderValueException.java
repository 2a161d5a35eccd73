package com.htc.wrap.messaging.com.google.android.mms;

/**
 * A generic exception that indicates that a header field value was not valid.
 */
public class InvalidHeaderValueException extends MmsException {
    /**
     * Fixed serial ID; changing it breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = -2053384496042052262L;
    public InvalidHeaderValueException() {
        super();
    }

    public InvalidHeaderValueException(String error) {
        super(error);
    }
}
