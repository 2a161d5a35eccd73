/*
 * Deletes a comment on a stream post. start puts the comment id into the shared IdParams and runs
 * the base start, which may first request a token extension; the result is discarded.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.IdParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

/**
 * To delete a comment for a stream.
 *
 */
public class DeleteStreamComment extends FacebookOperationAdapter {
    
    /**
     * This reads back the IdParams created in the constructor, because field initializers run only
     * after the super call.
     */
    IdParams mParams = (IdParams) getParams();
    
    /**
     * @param context  A context which use to bind service.
     * @param session A Facebook session object.
     */
    public DeleteStreamComment(Context context, Auth session) {
        super(context, session,new IdParams());
    }

    /**
     * To start the operation. 
     * @param id Id of a comment.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String id) throws SocialException {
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
