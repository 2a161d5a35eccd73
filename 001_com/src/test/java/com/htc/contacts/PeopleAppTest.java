package com.htc.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.LayoutInflater;

import com.htc.people.PeopleStart;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The process warm-up on the launch broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PeopleAppTest {

    @Test
    public void launchBroadcastPreloadsTheContactCardOnce() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.htc.contacts.intent.ACTION_LAUNCH").putExtra("HtcDialerRestart", true));
        ShadowLooper.idleMainLooper();

        PeopleApp app = PeopleApp.getInstance();
        assertTrue(app.getHtcDialerRestartFlagInHtcContactsProcess());
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        assertNotNull(app.obtianPreloadHtcViewContactDetailFragmentContentView(inflater));
        assertNull(app.obtianPreloadHtcViewContactDetailFragmentContentView(inflater));
    }
}
