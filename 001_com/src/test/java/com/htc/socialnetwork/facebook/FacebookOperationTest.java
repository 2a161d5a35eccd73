package com.htc.socialnetwork.facebook;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.htc.socialnetwork.facebook.data.FacebookAuth;
import com.htc.socialnetwork.facebook.method.GetProfiles;
import com.htc.socialnetwork.facebook.method.GetUsers;
import com.htc.sphere.social.SocialException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without the social-network plugin installed, asking for the logged-in user fails cleanly. */
@RunWith(RobolectricTestRunner.class)
public class FacebookOperationTest {

    @Test
    public void loginUserLookupFailsWithoutThePlugin() {
        GetUsers getUsers = new GetUsers(RuntimeEnvironment.getApplication(), new FacebookAuth());
        try {
            getUsers.startWithLoginUser();
            fail("no plugin, no user");
        } catch (SocialException expected) {
        }
        assertNull(getUsers.mUsers);
    }

    @Test
    public void signedInLookupReportsFailureWithoutThePlugin() {
        FacebookAuth auth = new FacebookAuth();
        auth.mAccessToken = "token";
        GetUsers getUsers = new GetUsers(RuntimeEnvironment.getApplication(), auth);
        try {
            getUsers.startWithLoginUser();
            fail("no plugin, no user");
        } catch (SocialException expected) {
        }
        assertNull(getUsers.mUsers);
    }

    @Test
    public void profileLookupByLoginIdRunsTheOperation() {
        GetProfiles getProfiles =
                new GetProfiles(RuntimeEnvironment.getApplication(), new FacebookAuth());
        try {
            getProfiles.start("me");
            fail("no plugin, no profile");
        } catch (SocialException expected) {
        }
        assertNull(getProfiles.mProfiles);
    }
}
