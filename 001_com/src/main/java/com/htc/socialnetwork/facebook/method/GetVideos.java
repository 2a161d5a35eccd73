/*
 * Queries videos by owner uid, tagged uid or video id and wraps each returned map in a
 * FacebookVideo. setLimit and the three start variants write into the shared GetVideosParams, then
 * the inherited start runs. getMap sends all four fields, so a selector set by an earlier call is
 * sent with the new one until recycle clears it.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookVideo;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetVideos extends FacebookOperationAdapter {
    public FacebookVideo [] mVideos;

    public static class GetVideosParams extends FacebookOperationParams {
        public int limit;
        public String uid;
        public String tag_uid;
        public String vid;

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put("uid", uid);
            map.put("limit", limit);
            map.put("tag_uid", tag_uid);
            map.put("vid", vid);
        }

        /**
         * Missing or null keys keep the defaults, and limit must be an Integer.
         */
        public GetVideosParams(HashMap<String, Object> map) {
          super(map);
          Object limit = map.get("limit");
          if (limit != null) {
              this.limit = (Integer)limit;
          }
          Object uid = map.get("uid");
          if (uid != null) {
              this.uid = (String)uid;
          }
          Object tag_uid = map.get("tag_uid");
          if (tag_uid != null) {
              this.tag_uid = (String)tag_uid;
          }
          Object vid = map.get("vid");
          if (vid != null) {
              this.vid = (String)vid;
          }
        }

        public GetVideosParams() {
            super(null);
        }

        @Override
        public void recycle() {
            // After recycle the limit is -1, while a new params object starts at 0.
            limit = -1;
            uid = null;
            tag_uid = null;
            vid = null;
        }
    }

    GetVideosParams mParams = (GetVideosParams)getParams();

    public GetVideos(Context context, Auth session) {
        super(context, session, new GetVideosParams());
    }

    /**
     * Takes effect only for starts after this call, and no bound is checked here.
     */
    public void setLimit(int limit) {
        mParams.limit = limit;
    }

    public void start(String userId) throws SocialException {
        mParams.uid = userId;
        super.start();
    }

    /**
     * Example: start("a") followed by startWithTagUid("b") sends uid "a" and tag_uid "b" together,
     * since neither call clears the other.
     */
    public void startWithTagUid(String uid) throws SocialException {
        mParams.tag_uid = uid;
        super.start();
    }

    public void startWithVid(String vid) throws SocialException {
        mParams.vid = vid;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        // Videos keep the order of the returned array.
        Map[] maps = (Map[])result;
        int len = maps.length;
        mVideos = new FacebookVideo[len];
        for (int i = 0; i < len; ++i) {
            mVideos[i] = new FacebookVideo(maps[i]);
        }
    }
}
