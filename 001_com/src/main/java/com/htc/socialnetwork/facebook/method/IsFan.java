/*
 * Asks whether a user is a fan of a page and stores the answer in isFan. start writes page_id into
 * the shared IsFanParams and calls the inherited start; getMap sends page_id and uid, and
 * onFacebookResult unboxes the Boolean result.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class IsFan extends FacebookOperationAdapter {

    public static class IsFanParams extends FacebookOperationParams {
        public String page_id;
        public String uid;

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put("page_id", page_id);
            map.put("uid", uid);
        }

        public IsFanParams() {
            super(null);
        }

        @Override
        public void recycle() {
            page_id = null;
            uid = null;
        }

        public IsFanParams(HashMap<String, Object> map) {
            super(map);
            Object page_id = map.get("page_id");
            if (page_id != null) {
                this.page_id = (String) page_id;
            }
            Object uid = map.get("uid");
            if (uid != null) {
                this.uid = (String) uid;
            }
        }
    }

    IsFanParams mParams = (IsFanParams)getParams();
    /**
     * False until a result arrives.
     */
    public boolean isFan;

    public IsFan(Context context, Auth session) {
        super(context, session, new IsFanParams());
    }

    /**
     * Only page_id is set here; uid goes out as whatever the params hold, which is null unless
     * something else set it.
     */
    public void start(String pageId) throws SocialException {
        mParams.page_id = pageId;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        // A null result throws on unboxing, and a non-Boolean result throws on the cast.
        isFan = (Boolean)result;
    }
}
