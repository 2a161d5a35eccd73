/*
 * Loads pages by one of three selectors, each with its own start method: a list of ids, an owner
 * id or a search query. Each returned map becomes a FacebookPage in mPages. All selectors and the
 * optional limit live in the shared GetPagesParams. A start method sets only its own selector
 * before running, so a value set by an earlier call stays in mParams until recycle clears it.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookPage;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetPages extends FacebookOperationAdapter {
    GetPagesParams mParams = (GetPagesParams) getParams();

    public FacebookPage[] mPages;

    public GetPages(Context context, Auth session) {
        super(context, session, new GetPagesParams());
    }

    public void start(String[] pageIds) throws SocialException {
        mParams.ids = pageIds;
        super.start();
    }

    public void startWithOwnerId(String ownerId) throws SocialException {
        mParams.ownerId = ownerId;
        super.start();
    }

    public void startWithQuery(String query) throws SocialException {
        mParams.query = query;
        super.start();
    }

    public void setLimit(int limit) {
        mParams.limit = limit;
    }

    @Override
    protected void onFacebookResult(Object result) {
        Map<String, Object>[] pages = (Map<String, Object>[]) result;
        // An empty reply gives a zero-length mPages, not null.
        int pageSize = pages.length;
        mPages = new FacebookPage[pageSize];
        for (int i = 0; i < pageSize; ++i) {
            mPages[i] = new FacebookPage(pages[i]);
        }
    }

    public static class GetPagesParams extends FacebookOperationParams {
        public String[] ids;
        public String query;
        public String ownerId;
        public int limit;

        public GetPagesParams() {
            super(null);
        }

        /**
         * ownerId is read from the key owner_id, the same key getMap writes, so a map round trip
         * restores every field.
         */
        public GetPagesParams(HashMap<String, Object> params) {
            super(params);
            Object tmp = params.get("query");
            if (tmp != null) {
                query = (String) tmp;
            }
            tmp = params.get("owner_id");
            if (tmp != null) {
                ownerId = (String) tmp;
            }
            tmp = params.get("limit");
            if (tmp != null) {
                limit = (Integer) tmp;
            }
            tmp = params.get("ids");
            if (tmp != null) {
                ids = (String[]) tmp;
            }
        }

        @Override
        protected void getMap(HashMap<String, Object> params) {
            params.put("ids", ids);
            params.put("query", query);
            params.put("owner_id", ownerId);
            // limit is autoboxed to Integer, which matches the Integer cast in the map
            // constructor.
            params.put("limit", limit);
        }

        @Override
        public void recycle() {
            // Clears ids, query and ownerId and sets limit to 0.
            ids = null;
            query = null;
            ownerId = null;
            limit = 0;
        }
    }

}
