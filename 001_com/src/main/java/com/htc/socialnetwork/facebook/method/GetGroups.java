/*
 * Fetches the user's groups with EmptyParams and the inherited start(), then fills mGroups with
 * one FacebookGroup per returned map, in reply order. An empty reply gives an empty array.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.EmptyParams;
import com.htc.socialnetwork.facebook.data.FacebookGroup;
import com.htc.sphere.operation.Auth;

import java.util.Map;

public class GetGroups extends FacebookOperationAdapter {

    public FacebookGroup[] mGroups;

    public GetGroups(Context context, Auth session) {
        super(context, session, new EmptyParams());
    }

    @Override
    protected void onFacebookResult(Object result) {
        Map<String, Object>[] groups = (Map<String, Object>[]) result;
        int groupSize = groups.length;
        mGroups = new FacebookGroup[groupSize];
        for (int i = 0; i < groupSize; ++i) {
            mGroups[i] = new FacebookGroup(groups[i]);
        }
    }
}
