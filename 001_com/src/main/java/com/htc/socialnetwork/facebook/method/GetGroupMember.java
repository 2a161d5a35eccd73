/*
 * Looks up the members of one group. start stores the group id in the shared IdParams and runs the
 * operation, and onFacebookResult turns each returned map into a FacebookProfile in mMembers,
 * keeping the reply order.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.IdParams;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.Map;

public class GetGroupMember extends FacebookOperationAdapter {
    public static final String GROUP_ID = "group_id";

    public FacebookProfile[] mMembers;

    /**
     * Initialized after the superclass constructor, so getParams() returns the IdParams passed to
     * it. The cast holds because the constructor always supplies an IdParams.
     */
    IdParams mParams = (IdParams) getParams();

    public GetGroupMember(Context context, Auth session) {
        super(context, session, new IdParams());
    }

    public void start(String gid) throws SocialException {
        mParams.id = gid;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        Map<String, Object>[] eventMemberPassed = (Map<String, Object>[]) result;
        int event_count = eventMemberPassed.length;
        mMembers = new FacebookProfile[event_count];
        for (int i = 0; i < event_count; i++) {
            mMembers[i] = new FacebookProfile(eventMemberPassed[i]);
        }
    }
}
