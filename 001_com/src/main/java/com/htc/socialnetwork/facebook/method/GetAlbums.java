/*
 * Fetches album details by user ids, album ids or object ids. Each startWith method stores one id
 * array in the shared GetAlbumsParams and runs the base start, and the params go to the engine as
 * a HashMap under AIDS, UIDS and OIDS. When the result arrives, onFacebookResult turns it into
 * FacebookAlbum objects in mAlbums and stores two URL arrays in converUrls and coverThumbUrls.
 * Those fields are therefore only filled after a result.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookAlbum;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

/**
 * Get the information of one or more albums.
 *
 */
public class GetAlbums extends FacebookOperationAdapter{
    
    /**
     * These map keys are shared by getMap and the map constructor of GetAlbumsParams.
     */
    public static final String AIDS = "aids";
    public static final String UIDS = "uids";
    public static final String OIDS = "oids";
    private GetAlbumsParams mParams = (GetAlbumsParams) getParams();
    public FacebookAlbum[] mAlbums;
    public String[] converUrls;
    public String[] coverThumbUrls;
    
    private static final String LOG_TAG = "GetAlbums";
    
    /**
     * To start the operation.
     * @param uids Array of Facebook user ID.
     * @exception com.htc.sphere.social.SocialException
     */
    public void startWithUserIds(String[] uids) throws SocialException {
        // Only mUids is set; arrays from earlier calls on the same object stay in the params until
        // recycle clears them.
        mParams.mUids = uids;
        super.start();
    }
    
    /**
     * To start the operation.
     * @param aids Array of Facebook album IDs.
     * @exception com.htc.sphere.social.SocialException
     */
    public void startWithAlbumIds(String[] aids) throws SocialException {
        mParams.mAids = aids;
        super.start();
    }
    
    /**
     * To start the operation.
     * @param oids  Array of Facebook object IDs.
     * @exception com.htc.sphere.social.SocialException
     */
    public void startWithObjectIds(String[] oids) throws SocialException {
        mParams.mOids = oids;
        super.start();
    }
    
    /**
     * @param context  A context which use to bind service.
     * @param session A Facebook session object.
     */
    public GetAlbums(Context context, Auth session) {
        super(context, session,new GetAlbumsParams());
    }
    
    @Override
    protected void onFacebookResult(Object obj) {
        // obj is what parseAuthInfo left: an array whose first three elements are the album maps,
        // the cover URLs and the thumbnail URLs.
        Object[] result = (Object[]) obj;
        Map<String,Object>[] albums = (Map<String,Object>[])(result[0]);
        int length = albums.length;
        // The array is sized to the map array, so an empty album list gives an empty mAlbums.
        mAlbums = new FacebookAlbum[length];
        for(int i=0;i<length;i++){
            mAlbums[i] = new FacebookAlbum(albums[i]);
            if(mAlbums[i] == null){
                mAlbums[i] = new FacebookAlbum();
            }
        }
        // The arrays are read straight from the result, so a null element leaves the field null.
        converUrls = (String[]) result[1];
        coverThumbUrls = (String[]) result[2];
    }
    
    public static class GetAlbumsParams extends
            FacebookOperationParams {
        public String[] mAids;
        public String[] mUids;
        public String[] mOids;
        public GetAlbumsParams(HashMap<String, Object> map) {
           super(map);
           Object object = map.get(AIDS);
           if(object != null){
               mAids = (String[]) object;
           }
           object = map.get(UIDS);
           if(object != null){
               mUids = (String[]) object;
           }
           object = map.get(OIDS);
           if(object != null){
               mOids = (String[]) object;
           }
        }
        
        public GetAlbumsParams() {
            super(null);
        }

        /**
         * All three keys are written even when null, and the map constructor skips null values on
         * the way back.
         */
        public void getMap(HashMap<String, Object> map) {
            map.put(AIDS, mAids);
            map.put(UIDS, mUids);
            map.put(OIDS, mOids);
        }

        public void recycle() {
            mOids = null;
            mUids = null;
            mAids = null;
        }
    }
}
