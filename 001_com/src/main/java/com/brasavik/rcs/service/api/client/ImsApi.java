package com.brasavik.rcs.service.api.client;

import android.content.Context;

/**
 * The RCS stack's IMS connection: whether the stack is registered on the IMS network. The stack
 * answers through this API's binder only while it is registered.
 */
public class ImsApi extends ClientApi {
    public static final String ACTION = "com.brasavik.rcs.service.api.client.IImsApi";

    public ImsApi(Context ctx) {
        super(ctx, ACTION);
    }

    public boolean isImsConnected() {
        try {
            return getCoreApi() != null;
        } catch (ClientApiException e) {
            return false;
        }
    }
}
