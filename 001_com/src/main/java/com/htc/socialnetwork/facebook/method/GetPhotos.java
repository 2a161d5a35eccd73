/*
 * Runs a photo query and turns its result into FacebookPhoto objects. Each startWith method writes
 * one selector (album id, album object id, owner with limit, tagged user ids, photo ids or photo
 * object ids) into the shared GetPhotosParams and then calls the inherited start. getMap copies
 * every field into the request map, and onFacebookResult fills mPhotos from the returned maps. The
 * params object lives as long as this operation, so fields written by an earlier call stay in it
 * until recycle clears them.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookPhoto;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetPhotos extends FacebookOperationAdapter {
    private static final String LOG_TAG = "GetPhotos";
    /**
     * Filled by onFacebookResult and null until a result arrives.
     */
    public FacebookPhoto[] mPhotos;
    /**
     * Field initializers run after the superclass constructor, so this cast sees the params object
     * the constructor below passes to super, assuming getParams returns it.
     */
    GetPhotosParams mParams = (GetPhotosParams) getParams();

    public static class GetPhotosParams extends FacebookOperationParams {
        public String[] tagged_uids;
        public String[] object_ids;
        public String owner;
        public int limit;
        public String album_object_id;
        public String aid;
        public String[] pids;

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put("aid", aid);
            map.put("album_object_id", album_object_id);
            map.put("owner", owner);
            map.put("limit", limit);
            map.put("tagged_uids", tagged_uids);
            map.put("pids", pids);
            map.put("object_ids", object_ids);
        }

        public GetPhotosParams() {
            super(null);
        }

        /**
         * Keys that are missing or map to null keep the field defaults (null, or 0 for limit); a
         * value of the wrong type throws ClassCastException.
         */
        public GetPhotosParams(HashMap<String, Object> map) {
            super(map);
            Object tagged_uids = map.get("tagged_uids");
            if (tagged_uids != null) {
                this.tagged_uids = (String[]) tagged_uids;
            }

            Object object_ids = map.get("object_ids");
            if (object_ids != null) {
                this.object_ids = (String[]) object_ids;
            }

            Object owner = map.get("owner");
            if (owner != null) {
                this.owner = (String) owner;
            }

            Object limit = map.get("limit");
            if (limit != null) {
                this.limit = (Integer) limit;
            }

            Object album_object_id = map.get("album_object_id");
            if (album_object_id != null) {
                this.album_object_id = (String) album_object_id;
            }

            Object aid = map.get("aid");
            if (aid != null) {
                this.aid = (String) aid;
            }

            Object pids = map.get("pids");
            if (pids != null) {
                this.pids = (String[]) pids;
            }
        }

        @Override
        public void recycle() {
            tagged_uids = null;
            object_ids = null;
            owner = null;
            // Recycling leaves limit at 200, while a newly built params object starts at 0.
            limit = 200;
            album_object_id = null;
            aid = null;
            pids = null;
        }
    }

    public GetPhotos(Context context, Auth session) {
        super(context, session, new GetPhotosParams());
    }

    public void startWithAlbumId(String albumId) throws SocialException {
        mParams.aid = albumId;
        super.start();
    }

    public void startWithAlbumObjectId(String albumObjectId) throws SocialException {
        mParams.album_object_id = albumObjectId;
        super.start();
    }

    /**
     * Only this selector also sets limit, so it overwrites any value given to setLimit earlier.
     */
    public void startWithUserId(String userId, int limit) throws SocialException {
        mParams.owner = userId;
        mParams.limit = limit;
        super.start();
    }

    public void startWithTaggedUserIds(String[] uids) throws SocialException {
        mParams.tagged_uids = uids;
        super.start();
    }

    public void startWithPhotoIds(String[] pids) throws SocialException {
        mParams.pids = pids;
        super.start();
    }

    public void startWithPhotoObjectIds(String[] object_ids) throws SocialException {
        mParams.object_ids = object_ids;
        super.start();
    }

    /**
     * The check bounds the value only from above: 1001 throws IllegalArgumentException, while
     * 1000, 0 or a negative number is stored as is.
     */
    public void setLimit(int limit) {
    	if(limit > 1000) {
    		throw new IllegalArgumentException("Get photos number more than 1000 is very slow and wast bandwith");
    	}
        mParams.limit = limit;
    }

    @Override
    protected void onFacebookResult(Object result) {
        // The cast assumes the result is a Map array; each map becomes one FacebookPhoto at the
        // same index, so an empty array gives an empty mPhotos.
        Map[] map = (Map[]) result;
        int len = map.length;
        mPhotos = new FacebookPhoto[len];
        for (int i = 0; i < len; i++) {
            mPhotos[i] = new FacebookPhoto(map[i]);
        }
    }
}
