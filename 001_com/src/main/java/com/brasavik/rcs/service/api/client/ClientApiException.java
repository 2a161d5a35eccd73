package com.brasavik.rcs.service.api.client;

/**
 * Raised by the RCS client API when the RCS stack cannot serve a request.
 */
public class ClientApiException extends Exception {
    static final long serialVersionUID = 1L;

    public ClientApiException(String error) {
        super(error);
    }
}
