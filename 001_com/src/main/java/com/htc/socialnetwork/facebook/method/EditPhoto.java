/*
 * Changes a photo's caption. start or startWithPid stores the photo's id or pid together with the
 * new caption in the shared EditPhotoParams and runs the base start. The params round-trip through
 * a HashMap under "name", "pid" and "id", where each missing key leaves its field null, and
 * recycle nulls them all. The result is ignored.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

/**
 * Enables an app user to edit the caption of a photo on Facebook.
 *
 */
public class EditPhoto extends FacebookOperationAdapter {
    
    /**
     * This is read after the super constructor has stored the params, so it is the EditPhotoParams
     * object created in the constructor.
     */
    EditPhotoParams mParams = (EditPhotoParams) getParams();

    /**
     * @param context  A context which use to bind service.
     * @param session A Facebook session object.
     */
    public EditPhoto(Context context, Auth session) {
        super(context, session, new EditPhotoParams());
    }

    /**
     * To start the operation. 
     * @param id Id of the photo.
     * @param name Caption of the photo.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String id, String name) throws SocialException {
        mParams.id = id;
        // Passing null for name stores null, which getMap then puts into the map under "name".
        mParams.name = name;
        super.start();
    }

    /**
     * To start the operation. 
     * @param pid Pid of the photo.
     * @param name Caption of the photo.
     * @exception com.htc.sphere.social.SocialException
     */
    public void startWithPid(String pid, String name) throws SocialException {
        // The id field from an earlier start call is not cleared here.
        mParams.pid = pid;
        mParams.name = name;
        super.start();
    }

    
    public static class EditPhotoParams extends
            FacebookOperationParams {
        public String pid;
        public String name;
        public String id;
		public EditPhotoParams(HashMap<String, Object> map) {
            super(map);
            Object value = map.get("pid");
            if(value != null)
            {
                this.pid = (String) value;
            }
    
            value = map.get("name");
            if(value != null)
            {
                this.name = (String) value;
            }
            
            value = map.get("id");
            if(value != null)
            {
                this.id = (String) value;
            }
		}
  
        
        @Override
        public void getMap(HashMap<String, Object> map) {
            // All three keys are always written, null values included, and the map constructor
            // reads them back the same way.
            map.put("name", name);
            map.put("pid", pid);
            map.put("id", id);
        }
        

        public EditPhotoParams() {              
        }
        
        @Override
        public void recycle() {
            pid = null;
            name = null;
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
