package com.htc.contacts.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The RCS service's broadcasts set the registration and service flags the lists read. */
@RunWith(RobolectricTestRunner.class)
public class RcsStatusReceiverTest {

    /** The RCS state lives in statics: a phone without RCS for the tests that follow. */
    @After
    public void noRcs() {
        RCSeUtils.releaseRCSeUtils();
        RCSeUtils.isRCSServiceRegistration = false;
        RCSeUtils.IS_RCSE_CAPABILITY = false;
    }

    @Test
    public void rcsBroadcastsTrackTheServiceState() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.htc.rcs.IMS_STATUS").putExtra("status", true));
        app.sendBroadcast(new Intent("com.htc.rcs.SERVICE_STATUS").putExtra("status", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(RCSeUtils.isRCSServiceRegistration);
        assertTrue(RCSeUtils.getRCSServiceStatus());

        app.sendBroadcast(new Intent("com.htc.rcs.SERVICE_UNREGISTRATION"));
        ShadowLooper.idleMainLooper();
        assertFalse(RCSeUtils.getRCSServiceStatus());
    }
}
