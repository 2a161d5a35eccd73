/*
 * Searches for places around a location and converts each returned map into a FacebookPage in
 * mPlaces. setLimit, setOffset and setQuery fill the optional fields of GetNearByPlacesParams, and
 * start supplies the centre Location and radius before running the operation. The params class
 * copies its fields to a HashMap under the keys center, limit, offset, distance and query, and
 * rebuilds them from such a map.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;
import android.location.Location;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookPage;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetNearByPlaces extends FacebookOperationAdapter {
    private static final String LOG_TAG = "GetNearByPlaces";

    GetNearByPlacesParams mParams = (GetNearByPlacesParams) getParams();

    public FacebookPage[] mPlaces;

    public GetNearByPlaces(Context context, Auth session) {
        super(context, session, new GetNearByPlacesParams());
    }

    public void setLimit(int limit) {
        mParams.limit = limit;
    }

    public void setOffset(int offset) {
        mParams.offset = offset;
    }

    /**
     * radius is stored as distance. center and distance are set here rather than through setters,
     * so every run names its own location.
     */
    public void start(Location where, int radius) throws SocialException {
        mParams.center = where;
        mParams.distance = radius;
        super.start();
    }

    public void setQuery(String query) {
        mParams.query = query;
    }

    @Override
    protected void onFacebookResult(Object result) {
        Map<String, Object>[] pages = (Map<String, Object>[]) result;
        int pageSize = pages.length;
        mPlaces = new FacebookPage[pageSize];
        for (int i = 0; i < pageSize; ++i) {
            mPlaces[i] = new FacebookPage(pages[i]);
        }
    }

    public static class GetNearByPlacesParams extends FacebookOperationParams {
        public Location center;
        public int distance;
        public int limit;
        public int offset;
        public String query;

        public GetNearByPlacesParams() {
            super(null);
        }

        public GetNearByPlacesParams(HashMap<String, Object> params) {
            super(params);
            Object tmp = params.get("distance");
            if (tmp != null) {
                // The cast Integer is auto-unboxed into the int field. A value that is not an
                // Integer throws ClassCastException.
                distance = (Integer) tmp;
            }
            tmp = params.get("limit");
            if (tmp != null) {
                limit = (Integer) tmp;
            }
            tmp = params.get("center");
            if (tmp != null) {
                center = (Location) tmp;
            }
            tmp = params.get("offset");
            if (tmp != null) {
                offset = (Integer) tmp;
            }

            tmp = params.get("query");
            if (tmp != null) {
                query = (String) tmp;
            }
        }

        @Override
        protected void getMap(HashMap<String, Object> params) {
            // The Location object itself goes into the map, not its coordinates, so the map
            // constructor can cast it straight back.
            params.put("center", center);
            params.put("limit", Integer.valueOf(limit));
            params.put("offset", Integer.valueOf(offset));
            params.put("distance", Integer.valueOf(distance));
            params.put("query", query);
        }

        @Override
        public void recycle() {
            // Resets the ints to -1, not the 0 a new instance starts with. For example, after
            // recycle, limit stays -1 until setLimit is called again.
            distance = -1;
            limit = -1;
            this.center = null;
            offset = -1;
            query = null;
        }
    }
}
