/*
 * Deletes a photo by handing a DeletePhotoParams object to the Facebook engine. The caller picks
 * start for a photo id or startWithPid for a pid. Each of these fills one field of the shared
 * params and then runs the base start, which first checks the token lifetime. The params convert
 * to and from a HashMap under the keys "pid" and "id", and the engine's result is ignored.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

/**
 * To delete a photo. 
 *
 */
public class DeletePhoto extends FacebookOperationAdapter {
    
    /**
     * Field initializers run after the super call, so this reads back the params object created in
     * the constructor and casts it.
     */
    DeletePhotoParams mParams = (DeletePhotoParams) getParams();
    
    /**
     * @param context A context which use to bind service.
     * @param session A Facebook session object.
     */
    public DeletePhoto(Context context, Auth session) {
        super(context, session,new DeletePhotoParams());
    }
    
    /**
     * To start the operation. 
     * @param id Id of the photo.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String id) throws SocialException {
        // A pid left by an earlier startWithPid call stays set unless recycle has cleared it.
        mParams.id = id;
        super.start();
    }
    
    /**
     * To start the operation. 
     * @param pid To photo pid.
     * @exception com.htc.sphere.social.SocialException
     */
    public void startWithPid(String pid) throws SocialException {
        mParams.pid = pid;
        super.start();
    }
    
    public static class DeletePhotoParams extends
            FacebookOperationParams {
        public String pid;
        public String id;

		public DeletePhotoParams(HashMap<String, Object> map) {
            super(map);
            // An absent or null key leaves its field null, so a null entry written by getMap comes
            // back as null.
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
		}
        
        @Override
        public void getMap(HashMap<String, Object> map) {
            map.put("pid", pid);
            map.put("id", id);
        }

        public DeletePhotoParams() {
        }

        @Override
        public void recycle() {
            pid = null;
            id = null;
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
