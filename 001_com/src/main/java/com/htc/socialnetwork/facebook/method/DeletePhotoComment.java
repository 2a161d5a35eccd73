/*
 * Deletes a comment on a photo by putting the comment id into a shared IdParams object and running
 * the base start; the result is discarded.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.IdParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

/**
 * To delete a comment for a photo post.
 *
 */
public class DeletePhotoComment extends FacebookOperationAdapter {
    /**
     * This runs after the super call, so it reads back the IdParams object handed over by the
     * constructor.
     */
    IdParams mParams = (IdParams) getParams();

    /**
     * @param context Context A context which use to bind service.
     * @param session Auth A Facebook session object.
     */
    public DeletePhotoComment(Context context, Auth session) {
        super(context, session, new IdParams());
    }
    
    /**
     * To start the operation. 
     * @param id Id of a comment.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String id) throws SocialException {
        // This must be set before super.start, which sends the params to the engine.
        mParams.id = id;
        super.start();
    }
    /*
     * (non-Javadoc)
     * @see com.htc.socialnetwork.facebook.method.FacebookOperationAdapter#onFacebookResult(java.lang.Object)
     */
    @Override
    protected void onFacebookResult(Object obj) {
    }

}
