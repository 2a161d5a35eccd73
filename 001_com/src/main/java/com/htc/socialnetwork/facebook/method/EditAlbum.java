/*
 * Updates an album's settings through the Facebook engine. The name, description, location and
 * visibility setters write into EditAlbumParams, which inherits those fields from
 * CreateAlbum.CreateAlbumParams. They must therefore be called before start or startWithAid, which
 * add the album's object id or aid and run the base start. Serializing the params adds "object_id"
 * and "aid" to the parent's map, and recycle clears both before the parent clears its own fields.
 * The engine's result is ignored.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

/**
 * To edit an album. 
 *
 */
public class EditAlbum extends FacebookOperationAdapter {
    
    /**
     * This casts the params passed to the constructor, which are available here because field
     * initializers run after super returns.
     */
    EditAlbumParams mParams = (EditAlbumParams) getParams();
    
    /**
    * @param context A context which use to bind service.
    * @param session A Facebook session object.
    */
    public EditAlbum(Context context, Auth session) {
        super(context, session,new EditAlbumParams());
    }
    
    /**
     * To start the operation. 
     * @param id ID of the album.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String id) throws SocialException {
        // The id is stored as object_id; an aid from an earlier startWithAid call stays until
        // recycle.
        mParams.object_id = id;
        super.start();
    }
    
    /**
     * To start the operation.
     * @param aid Aid of the album.
     * @exception com.htc.sphere.social.SocialException
     */
    public void startWithAid(String aid) throws SocialException {
        mParams.aid = aid;
        super.start();
    }
    
    /**
     * Set the name of the album to be updated. 
     * @param name Name value to be updated.
     */
    public void setName(String name) {
        mParams.name = name;
    }
    
    /**
     * Set the description of the album to be updated. 
     * @param description Description value to be updated.
     */
    public void setDescription(String description) {
        mParams.description = description;
    }
    
    /**
     * Set the location of the album to be updated. 
     * @param location Location value to be updated.
     */
    public void setLocation(String location) {
        mParams.location = location;
    }
    
    /**
     * Set which can view this album. 
     * @param visible Visible type of this album.
     */
    public void setVisible(int visible) {
        // The value is stored as given, with no range check here.
        mParams.visible = visible;
    }
    
    public static class EditAlbumParams extends CreateAlbum.CreateAlbumParams {
        public String object_id;
        public String aid;

		public EditAlbumParams(HashMap<String, Object> map) {
            super(map);
    
            Object value = map.get("object_id");
            if(value != null)
            {
                object_id = (String) value;
            }
            value = map.get("aid");
            if(value != null)
            {
                aid = (String) value;
            }
		}
		@Override
        public HashMap<String, Object> getMap() {
		    // The two keys are added to the map the parent builds, and that same map is returned.
		    HashMap<String, Object> ret = super.getMap();
            ret.put("object_id", object_id);
            ret.put("aid", aid);
		    return ret;
        }
        public EditAlbumParams() {
        }
        
        @Override
        public void recycle() {
            // The own fields are cleared before delegating, so the parent's fields are reset as
            // well.
            aid = null;
            object_id = null;
            super.recycle();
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
