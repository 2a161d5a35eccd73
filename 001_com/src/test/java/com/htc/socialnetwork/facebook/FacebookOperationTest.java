package com.htc.socialnetwork.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.htc.contacts.util.HtcFacebookUtils;
import com.htc.socialnetwork.facebook.data.FacebookAuth;
import com.htc.socialnetwork.facebook.method.GetProfiles;
import com.htc.socialnetwork.facebook.method.GetUsers;
import com.htc.sphere.social.SocialException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Without the social-network plugin installed, asking for the logged-in user fails cleanly; event times show on the device's clock. */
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

    /** An event's Pacific clock time shows as that clock time on a device whose zone keeps summer time. */
    @Test
    public void eventTimeShowsItsPacificClockTimeInSummer() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // 11:00 on the Pacific clock
            long eventEnd = utc.parse("2024-07-01 18:00").getTime();

            long shown = HtcFacebookUtils._getFacebookTime(eventEnd);

            assertEquals("2024-07-01 11:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(shown));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
