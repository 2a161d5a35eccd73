package com.htc.contacts.volte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** S3-20: a video call on a line provisioned for video, with video calling off, asks to turn it on. */
@RunWith(RobolectricTestRunner.class)
public class TryDialOutVideoCallActivityTest {

    /** The operator's presence service: video provisioned, video calling switched off. */
    static class Presence extends ISipPresenceQueryService.Stub {
        boolean vtEnabled;

        @Override public void fetchVideoCallAvailability(String n, ISipPresenceQueryCallback c) { }
        @Override public void fetchVideoCallAvailabilityIgnoreCache(String n, ISipPresenceQueryCallback c) { }
        @Override public void queryVideoAndIPMECapability(String n, IRCSCallback c, boolean i) { }
        @Override public Bundle getCapability(String n) { return null; }
        @Override public void stopQuery() { }
        @Override public long getAvailabilityFetchExpireTime() { return 0; }
        @Override public long getCapabilityCacheExpireTime() { return 0; }
        @Override public boolean isCapabilityDiscoverValueOff() { return false; }
        @Override public boolean isVolteEnabled() { return true; }
        @Override public boolean isVolteDisableByNetwork() { return false; }
        @Override public boolean isVolteProvisioned() { return true; }
        @Override public boolean isVideoCallProvisioned() { return true; }
        @Override public boolean isVTCallingEnabled() { return vtEnabled; }
        @Override public void setVTCallingEnabled(boolean enabled) { vtEnabled = enabled; }
    }

    @Test
    public void videoCallingOffAsksToTurnItOnAndTurnsItOn() {
        Presence presence = new Presence();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.htc.volte.intent.action.discover_fetch_contact").setPackage("com.htc.eab.sippresenceservice"),
                new ComponentName("com.htc.eab.sippresenceservice", "SipPresenceQueryService"), presence);
        Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100002"));

        Activity activity = Robolectric.buildActivity(TryDialOutVideoCallActivity.class,
                new Intent().putExtra("dialIntent", dial).putExtra("number", "5550100002")).setup().get();
        ShadowLooper.idleMainLooper();

        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.htc.contacts.action.enabling_vt_inquiry", ask.getAction());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(presence.vtEnabled);
        assertTrue(activity.isFinishing());
    }
}
