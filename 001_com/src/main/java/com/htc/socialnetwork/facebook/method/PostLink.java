/*
 * Shares a link: start(url) sets the url in PostLinkParams and runs the operation, after the
 * optional comment and image setters have filled their fields. The returned String is kept as
 * postId. The params carry url, comment and image and convert them to and from a HashMap under the
 * URL, COMMENT and IMAGE keys.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class PostLink extends FacebookOperationAdapter {
    private PostLinkParams mParams;

    /**
     * Null until a result has arrived; the result is cast to String, so any other result type
     * throws ClassCastException.
     */
    public String postId;

    public PostLink(Context c, Auth a) {
        super(c, a, new PostLinkParams());
        mParams = (PostLinkParams) getParams();
    }

    public void start(String url) throws SocialException {
        mParams.url = url;
        super.start();
    }

    public void setComment(String comment) {
        mParams.comment = comment;
    }

    public void setImage(String image) {
        mParams.image = image;
    }

    @Override
    protected void onFacebookResult(Object result) {
        postId = (String) result;
    }

    public static class PostLinkParams extends FacebookOperationParams {

        @Override
        protected void getMap(HashMap<String, Object> map) {
            // All three keys are always written, null values included, so a map built here holds
            // the same key set whatever was set.
            map.put(URL, url);
            map.put(COMMENT, comment);
            map.put(IMAGE, image);
        }

        public PostLinkParams(HashMap<String, Object> map) {
            super(map);
            Object tmp = map.get(URL);
            if (null != tmp)
                url = (String) tmp;
            tmp = map.get(COMMENT);
            if (null != tmp)
                comment = (String) tmp;
            tmp = map.get(IMAGE);
            if (null != tmp)
                image = (String) tmp;

        }

        public PostLinkParams() {
            super();
        }

        public String url;
        public String comment;
        public String image;
        public static final String URL = "url";
        public static final String COMMENT = "comment";
        public static final String IMAGE = "image";

        @Override
        public void recycle() {
            url = null;
            comment = null;
            image = null;

        }

    }
}
