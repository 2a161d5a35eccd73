/*
 * Signals a failed precondition as a client API error, and is always created with the fixed
 * message "412 Precondition Failed".
 */
package com.brasavik.rcs.service.api.client.presence;

import com.brasavik.rcs.service.api.client.ClientApiException;

public class PreconditionFailedException extends ClientApiException {

    /** serialVersionUID */
    static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public PreconditionFailedException() {
        super("412 Precondition Failed");
    }
}
