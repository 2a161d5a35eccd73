/*
 * Likes or unlikes a photo, addressed either by pid through startWithPhotoId or by id through
 * start. Both entry points write into the same LikePhotoParams and then run the operation. The
 * params serialize to a HashMap under "pid", "id" and "like", and the result is ignored.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class LikePhoto extends FacebookOperationAdapter {
    LikePhotoParams mParams;

    public LikePhoto(Context c, Auth a) {
        super(c, a, new LikePhotoParams());
        mParams = (LikePhotoParams) getParams();
    }

    public void startWithPhotoId(String pid, boolean like)
            throws SocialException {
        // Only pid is sent here, so an id left from an earlier call is cleared.
        mParams.pid = pid;
        mParams.id = null;
        mParams.like = like;
        super.start();
    }

    public void start(String id, boolean like) throws SocialException {
        mParams.id = id;
        mParams.pid = null;
        mParams.like = like;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {

    }

    public static class LikePhotoParams extends FacebookOperationParams {
        public String pid;
        public String id;
        public boolean like;

        public LikePhotoParams(HashMap<String, Object> map) {
            super(map);

            Object tmp = map.get("pid");
            if (null != tmp)
                pid = (String) tmp;
            tmp = map.get("id");
            if (null != tmp)
                id = (String) tmp;
            // The stored Boolean is unboxed into like, and a missing key keeps false.
            tmp = map.get("like");
            if (null != tmp)
                like = (Boolean) tmp;
        }

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put("pid", pid);
            map.put("id", id);
            map.put("like", like);
        }

        public LikePhotoParams() {
            super(null);
        }

        @Override
        public void recycle() {
            pid = null;
            id = null;
            like = false;

        }
    }

}
