/*
 * Likes or unlikes a stream post: start(feedId, isLiked) copies both values into LikeStreamParams
 * and runs the operation, whose result is not used. POST_ID and LIKE are the keys the params use
 * when converting to and from a HashMap.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class LikeStream extends FacebookOperationAdapter {
    LikeStreamParams mParams;

    public LikeStream(Context c, Auth a) {
        super(c, a, new LikeStreamParams());
        mParams = (LikeStreamParams) getParams();
    }

    public void start(String feedId, boolean isLiked) throws SocialException {
        mParams.post_id = feedId;
        mParams.like = isLiked;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
    }
    public static final String POST_ID = "post_id";
    public static final String LIKE = "like";

    public static class LikeStreamParams extends FacebookOperationParams {
        public String post_id;
        public boolean like;

        public LikeStreamParams(HashMap<String, Object> map) {
            super(map);

            // A missing post_id leaves the field null and a missing like key leaves it false; a
            // value of the wrong type throws ClassCastException.
            Object tmp = map.get(POST_ID);
            if (null != tmp)
                post_id = (String) tmp;

            tmp = map.get(LIKE);
            if (null != tmp)
                like = (Boolean) tmp;
        }

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put(POST_ID, post_id);
            map.put(LIKE, like);
        }

        public LikeStreamParams() {
            super();
        }

        @Override
        public void recycle() {
            // Returns the params to the defaults of a new instance, so the same object can be
            // reused for another post.
            post_id = null;
            like = false;
        }
    }

}
