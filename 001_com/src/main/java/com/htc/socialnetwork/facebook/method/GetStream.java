/*
 * Queries a stream of posts and returns three linked results: profiles keyed by uid, the posts as
 * FacebookStream objects, and albums keyed by album id. Setters for start time, end time and limit
 * write into the shared GetStreamParams. Each start variant writes a viewer id plus one way of
 * picking posts (filter key, source ids, place id, post ids, or filter type with names) before
 * calling the inherited start. getMap then sends every field, so values from earlier calls go out
 * too until recycle resets them, and onFacebookResult replaces all three result fields on each
 * result.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookAlbum;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.socialnetwork.facebook.data.FacebookStream;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetStream extends FacebookOperationAdapter {
    /**
     * getMap and the map constructor share these key constants, so a renamed key changes in one
     * place only.
     */
    public static final String VIEWER_ID = "viewer_id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String LIMIT = "limit";
    public static final String FILTER_KEY = "filter_key";
    public static final String FILTER_TYPE = "filter_type";
    public static final String FILTER_NAMES = "filter_name";
    public static final String SOURCE_IDS = "source_ids";
    public static final String PLACE_ID = "place_id";
    public static final String POST_IDS = "post_ids";

    /**
     * Keyed by the ids the result uses; null before the first result and after recycle.
     */
    public Map<String, FacebookProfile> profileMap;
    public FacebookStream[] postArray;
    public Map<String, FacebookAlbum> albumMap;

    public static class GetStreamParams extends FacebookOperationParams {
        GetStreamParams mParams;
        public long start_time;
        public long end_time;
        public int limit;
        public String filter_key;
        public String filter_type;
        public String[] filter_names;
        public String viewer_id;
        public String[] source_ids;
        public String place_id;
        public String[] post_ids;

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put(POST_IDS, post_ids);
            map.put(START_TIME, start_time);
            map.put(END_TIME, end_time);
            map.put(LIMIT, limit);
            map.put(FILTER_KEY, filter_key);
            map.put(FILTER_TYPE, filter_type);
            map.put(FILTER_NAMES, filter_names);
            map.put(SOURCE_IDS, source_ids);
            map.put(VIEWER_ID, viewer_id);
            map.put(PLACE_ID, place_id);
        }

        public GetStreamParams() {
            super(null);
        }

        /**
         * Missing or null keys keep the field defaults. start_time must be a Long, while limit and
         * end_time are parsed from their string form, so an Integer 25 or a String "25" both give
         * limit 25.
         */
        public GetStreamParams(HashMap<String, Object> map) {
            super(map);
            Object start_time = map.get(START_TIME);
            if (start_time != null) {
                this.start_time = (Long)start_time;
            }
            Object viewerId = map.get(VIEWER_ID);
            if(viewerId != null) {
                this.viewer_id = (String)viewerId;
            }
            Object filterKey = map.get(FILTER_KEY);
            if (filterKey != null) {
                this.filter_key = (String)filterKey;
            }
            Object filterType = map.get(FILTER_TYPE);
            if (filterType != null) {
                this.filter_type = (String)filterType;
            }
            Object filterNames = map.get(FILTER_NAMES);
            if (filterNames != null) {
                this.filter_names = (String[])filterNames;
            }
            Object limit = map.get(LIMIT);
            if (limit != null) {
                this.limit = Integer.valueOf(limit.toString());
            }
            Object end_time = map.get(END_TIME);
            if(end_time != null) {
                this.end_time = Long.valueOf(end_time.toString());
            }
            Object source_ids = map.get(SOURCE_IDS);
            if(source_ids != null) {
                this.source_ids = (String[])source_ids;
            }
            Object post_ids = map.get(POST_IDS);
            if (post_ids != null) {
                this.post_ids = (String[]) post_ids;
            }
            Object place_id = map.get(PLACE_ID);
            if(place_id != null) {
                this.place_id = (String)place_id;
            }
        }

        @Override
        public void recycle() {
            // After recycle, -1 marks the times and the limit, while a new params object starts
            // them at 0.
            start_time = -1;
            end_time = -1;
            limit = -1;
            filter_type = null;
            filter_names = null;
            filter_key = null;
            source_ids = null;
            viewer_id = null;
            post_ids = null;
            place_id = null;
        }
    }

    GetStreamParams mParams = (GetStreamParams)getParams();

    public GetStream(Context context, Auth session) {
        super(context, session, new GetStreamParams());
    }

    public void setStart_time(long start_time) {
        mParams.start_time = start_time;
    }

    public void setEnd_time(long end_time){
        mParams.end_time = end_time;
    }

    public void setLimit(int limit) {
        mParams.limit = limit;
    }

    /**
     * Sets only viewer_id and filter_key; source ids, the place id and other selectors from
     * earlier calls stay in the params.
     */
    public void startWithFilterKey(String viewerId, String filter_key) throws SocialException {
        mParams.viewer_id = viewerId;
        mParams.filter_key = filter_key;
        super.start();
    }

    /**
     * Writes viewer id, source ids and filter type together; filter_names keeps its earlier value.
     */
    public void startWithSourceIds(String viewerId, String[] source_ids, String filter) throws SocialException {
        mParams.viewer_id   = viewerId;
        mParams.source_ids = source_ids;
        mParams.filter_type = filter;
        super.start();
    }

    public void startWithPlaceId(String viewerId, String place_id) throws SocialException {
        mParams.viewer_id = viewerId;
        mParams.place_id = place_id;
        super.start();
    }

    /**
     * Delegates with a null filter, so any filter_type set by an earlier call is overwritten with
     * null.
     */
    public void startWithSourceIds(String viewerId, String[] source_ids) throws SocialException {
        this.startWithSourceIds(viewerId, source_ids, null);
    }

    public void startWithPostIds(String viewerId, String[] postId) throws SocialException {
        mParams.viewer_id = viewerId;
        mParams.post_ids = postId;
        super.start();
    }

    public void start(String viewerId, String filter_type) throws SocialException {
        mParams.viewer_id = viewerId;
        mParams.filter_type = filter_type;
        super.start();
    }

    /**
     * The two-argument start leaves filter_names as it was, while this one replaces it.
     */
    public void start(String viewerId, String filter_type, String[] filter_names) throws SocialException {
        mParams.viewer_id = viewerId;
        mParams.filter_type = filter_type;
        mParams.filter_names = filter_names;
        super.start();
    }

    /**
     * Sets all four selectors at once, so none of them carries over from an earlier call.
     */
    public void startWithSourceId(String viewerId, String[] source_ids, String filter_type, String[] filter_names) throws SocialException {
        mParams.viewer_id = viewerId;
        mParams.source_ids = source_ids;
        mParams.filter_type = filter_type;
        mParams.filter_names = filter_names;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        // The three slots are read by fixed index: 0 and 2 must be maps of maps and 1 a Map array,
        // or the casts throw ClassCastException.
        Object[] rList = (Object[]) result;
        // result holds profiles by id, the posts, and albums by id
        Map<String, Map<String, Object>> mProfile = (Map<String, Map<String, Object>>)rList[0];
        // Sized from the source map so the copy does not need to grow; each value map becomes one
        // FacebookProfile under the same uid.
        profileMap = new HashMap<String, FacebookProfile>(mProfile.size());
        for(String uid : mProfile.keySet()) {
            profileMap.put(uid, new FacebookProfile(mProfile.get(uid)));
        }

        Map[] mPost = (Map[])rList[1];
        final int streamSize = mPost.length;
        // Posts keep the order of the returned array; an empty array gives an empty postArray.
        postArray = new FacebookStream[streamSize];
        for (int i = 0; i < streamSize; i++) {
               postArray[i] = new FacebookStream(mPost[i]);
        }

        Map<String,Map<String, Object>> mAlbum = (Map<String,Map<String, Object>>)rList[2];
        // Each album map becomes a FacebookAlbum under its original key.
        albumMap = new HashMap<String,FacebookAlbum>(mAlbum.size());
        for(String album_id : mAlbum.keySet()) {
            albumMap.put(album_id, new FacebookAlbum(mAlbum.get(album_id)));
        }
    }

    @Override
    public void recycle(){
        // The three result fields are dropped after the superclass clean-up, so readers see null
        // until the next result.
        super.recycle();
        postArray = null;
        albumMap = null;
        profileMap = null;
    }

}
