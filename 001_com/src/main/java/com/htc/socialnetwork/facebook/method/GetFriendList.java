/*
 * Requests the user's friend lists using EmptyParams and the plain start(). It turns each returned
 * map into a FacebookFriendList stored in friendList, keeping the reply order.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.EmptyParams;
import com.htc.socialnetwork.facebook.data.FacebookFriendList;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.Map;

public class GetFriendList extends FacebookOperationAdapter {
    public static final String FLID = "flid";
    public static final String NAME = "name";

    public FacebookFriendList[] friendList;

    public GetFriendList(Context context, Auth session) {
        super(context, session, new EmptyParams());
    }

    @Override
    public void start() throws SocialException {
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        Map<String, Object>[] friendListPassed = (Map<String, Object>[]) result;
        friendList = new FacebookFriendList[friendListPassed.length];
        // j caches the reply length. A zero-length reply gives an empty friendList array, not
        // null.
        for (int i = 0, j = friendListPassed.length; i < j; i++) {
            friendList[i] = new FacebookFriendList(friendListPassed[i]);
        }
    }
}
