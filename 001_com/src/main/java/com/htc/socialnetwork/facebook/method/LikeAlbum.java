/*
 * Defines an operation that likes or unlikes an album; its arguments live in a LikeAlbumParams
 * handed to the adapter base at construction. The params convert to and from a HashMap keyed
 * "aid", "id" and "like", and the call's result is not kept.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;

import java.util.HashMap;

/**
 * Custom method that does not exist in the Facebook API. An album is
 * addressed by "aid" or "id"; "like" is true to like and false to unlike.
 */
public class LikeAlbum extends FacebookOperationAdapter {
    LikeAlbumParams mParams;

    public LikeAlbum(Context c, Auth a) {
        super(c, a, new LikeAlbumParams());
        // mParams is a typed handle to the params object given to super, so callers can fill its
        // fields directly; the cast relies on getParams() returning that LikeAlbumParams.
        mParams = (LikeAlbumParams) getParams();
    }

    @Override
    protected void onFacebookResult(Object result) {

    }

    public static class LikeAlbumParams extends FacebookOperationParams {

        public String aid;
        public String id;
        public boolean like;

        public LikeAlbumParams(HashMap<String, Object> map) {
            super(map);

            // A missing or null key leaves its field at the default, so an empty map gives null
            // ids and like false.
            Object tmp = map.get("aid");
            if (null != tmp)
                aid = (String) tmp;
            tmp = map.get("id");
            if (null != tmp)
                id = (String) tmp;
            tmp = map.get("like");
            if (null != tmp)
                like = (Boolean) tmp;
        }

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put("aid", aid);
            map.put("id", id);
            map.put("like", like);
        }

        public LikeAlbumParams() {
            super();
        }

        @Override
        public void recycle() {
            aid = null;
            id = null;
            like = false;
        }
    }

}
