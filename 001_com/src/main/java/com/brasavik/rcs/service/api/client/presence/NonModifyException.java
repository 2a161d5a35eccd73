/*
 * Signals a nothing-modified outcome as a client API error, and always passes the fixed message
 * "304 Non Modify" to ClientApiException.
 */
package com.brasavik.rcs.service.api.client.presence;

import com.brasavik.rcs.service.api.client.ClientApiException;

public class NonModifyException extends ClientApiException {

    /** serialVersionUID */
    static final long serialVersionUID = 1L;

    /**
     * Constructor
     * 
     * @category Nothing modified exception
     */
    public NonModifyException() {
        super("304 Non Modify");
    }
}
