/*
 * Removes a user's tag from a photo. start and startWithPid each record the user id plus either
 * the photo id or the photo pid in one shared DeletePhotoTagParams, then run the base start. The
 * params move to and from a HashMap under "pid", "id" and "uid", and recycle nulls all three so
 * the object can be reused. The engine's result is ignored.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

/**
 * Delete the tag for a photo.
 *
 */
public class DeletePhotoTag extends FacebookOperationAdapter {

    /**
     * This is read back after the super constructor has stored the params, so the cast matches the
     * object created in the constructor.
     */
    DeletePhotoTagParams mParams = (DeletePhotoTagParams) getParams();

    /**
     * @param context A context which use to bind service.
     * @param session A Facebook session object.
     */
    public DeletePhotoTag(Context context, Auth session) {
        super(context, session, new DeletePhotoTagParams());
    }
    
    /**
     * To start the operation. 
     * @param id Id of the photo.
     * @param uid Id of the user.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String id, String uid) throws SocialException {
        mParams.id = id;
        mParams.uid = uid;
        // Only id and uid are written here; a pid from an earlier startWithPid call remains in the
        // params until recycle.
        super.start();
    }
    
    /**
     * To start the operation.
     * @param pid Pid of the photo.
     * @param uid Id of the user.
     * @exception com.htc.sphere.social.SocialException
     */
    public void startWithPid(String pid, String uid) throws SocialException {
        mParams.pid = pid;
        mParams.uid = uid;
        super.start();
    }
    
    public static class DeletePhotoTagParams extends
            FacebookOperationParams {
        public String pid;
        public String id;
        public String uid;

        public DeletePhotoTagParams(HashMap<String, Object> map) {
            super(map);
            // Each key is optional; a missing or null value leaves its field null.
            Object value = map.get("pid");
            if(value != null)
            {
                this.pid = (String) value;
            }
            value = map.get("id");
            if(value != null)
            {
                this.id = (String) value;
            }
            
            value = map.get("uid");
            if(value != null)
            {
                this.uid = (String) value;
            }
        }

        @Override
        public void getMap(HashMap<String, Object> map) {
            map.put("pid", pid);
            map.put("id", id);
            map.put("uid",uid);
        }

        public DeletePhotoTagParams() {
        }

        @Override
        public void recycle() {
            pid = null;
            id = null;
            uid = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.htc.socialnetwork.facebook.method.FacebookOperationAdapter#onFacebookResult(java.lang.Object)
     */
    @Override
    protected void onFacebookResult(Object obj) {
    }
    
    


}
