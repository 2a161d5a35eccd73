/*
 * Starts an operation with no parameters and stores its Integer result, unboxed, in mPrivacy.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.EmptyParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

public class GetPrivacySetting extends FacebookOperationAdapter {
    public int mPrivacy;

    public GetPrivacySetting(Context context, Auth session) {
        super(context, session, new EmptyParams());
    }

    @Override
    protected void onFacebookResult(Object result) throws SocialException {
        // A null result throws NullPointerException on unboxing, and a non-Integer result throws
        // ClassCastException.
        mPrivacy = (Integer)result;
    }

    @Override
    public void start() throws SocialException {
        super.start();
    }
}
