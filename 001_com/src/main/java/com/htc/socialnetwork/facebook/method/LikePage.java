/*
 * Likes a page by id: start(String) writes the id into the shared IdParams before super.start()
 * runs the operation, and the result is discarded.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.IdParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

public class LikePage extends FacebookOperationAdapter {
    IdParams mParams;

    public LikePage(Context c, Auth a) {
        super(c, a, new IdParams());
        mParams = (IdParams) getParams();
    }

    public void start(String id) throws SocialException {
        mParams.id = id;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {

    }

}
