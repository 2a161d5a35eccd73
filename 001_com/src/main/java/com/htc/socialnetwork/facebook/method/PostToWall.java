/*
 * Writes a post to a wall: the message passed to start is combined with optional target, link,
 * picture, photo, caption and description values set beforehand. All of these live in one
 * PostToWallParams, which converts them to and from a HashMap under the constant keys at its end.
 * When the call returns, the String result is stored in postId.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class PostToWall extends FacebookOperationAdapter {
    private PostToWallParams mParams;

    /**
     * id of the created post.
     */
    public String postId;

    /**
     *
     * @param c
     *            context
     * @param a
     *            session
     */
    public PostToWall(Context c, Auth a) {
        super(c, a, new PostToWallParams());
        mParams = (PostToWallParams) getParams();
    }

    /**
     *
     * @param message
     *            text of the post
     */
    public void start(String message) throws SocialException {
        mParams.message = message;
        // The optional setters only update mParams, so they need to be called before start for
        // their values to be present when super.start() runs.
        super.start();
    }

    // optional parameters
    /**
     *
     * @param id
     *            target to write the post to
     */
    public void setTarget(String id) {
        mParams.targetId = id;
    }

    /**
     *
     * @param link
     *            The link attached to the post.
     */
    public void setLink(String link) {
        mParams.link = link;
    }

    /**
     * The picture value is stored as given, with no check, and is sent under the PICTURE key.
     */
    public void setPicture(String picture) {
        mParams.picture = picture;
    }

    /**
     *
     * @param id
     *            id of the photo to attach to the post
     */
    public void setPhotoId(String id) {
        mParams.photo_id = id;
    }

    /**
     * caption of the link
     *
     * @param caption
     */
    public void setCaption(String caption) {
        mParams.caption = caption;
    }

    public void setDescription(String description) {
        mParams.description = description;
    }

    @Override
    protected void onFacebookResult(Object result) {
        // The cast requires a String result; any other type throws ClassCastException and leaves
        // postId unchanged.
        postId = (String) result;
    }

    public static class PostToWallParams extends FacebookOperationParams {

        @Override
        protected void getMap(HashMap<String, Object> map) {
            // Every field is put, null or not, so the map always holds all seven keys.
            map.put(MESSAGE, message);
            map.put(TARGETID, targetId);
            map.put(LINK, link);
            map.put(PICTURE, picture);
            map.put(CAPTION, caption);
            map.put(DESCRIPTION, description);
            map.put(PHOTO_ID, photo_id);
        }

        public PostToWallParams(HashMap<String, Object> map) {
            super(map);
            // Each key is read on its own and copied only when non-null, so a partial map leaves
            // the other fields null; the read order has no effect.
            Object tmp = map.get(PICTURE);
            if (null != tmp)
                picture = (String) tmp;
            tmp = map.get(TARGETID);
            if (null != tmp)
                targetId = (String) tmp;
            tmp = map.get(CAPTION);
            if (null != tmp)
                caption = (String) tmp;
            tmp = map.get(LINK);
            if (null != tmp)
                link = (String) tmp;
            tmp = map.get(MESSAGE);
            if (null != tmp)
                message = (String) tmp;
            tmp = map.get(DESCRIPTION);
            if (null != tmp)
                description = (String) tmp;
            tmp = map.get(PHOTO_ID);
            if (null != tmp)
                photo_id = (String) tmp;
        }

        public PostToWallParams() {
            super();
        }

        public String message;
        public String targetId;
        public String link;
        public String caption;
        public String picture;
        public String description;
        public String photo_id;

        public static final String MESSAGE = "message";
        /**
         * Keys are matched exactly, so a map built elsewhere must use these strings, such as
         * "targetId", to be read back into the fields.
         */
        public static final String TARGETID = "targetId";
        public static final String LINK = "link";
        public static final String CAPTION = "caption";
        public static final String PICTURE = "picture";
        public static final String DESCRIPTION = "description";
        public static final String PHOTO_ID = "photo_id";

        @Override
        public void recycle() {
            message = null;
            targetId = null;
            link = null;
            caption = null;
            picture = null;
            description = null;
            photo_id = null;

        }

    }
}
