package com.htc.contacts.volte;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.htc.contacts.util.FeatureUtil;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What the lists show of VoLTE and video calling: each number's capability and the phone's settings. */
@RunWith(RobolectricTestRunner.class)
public class VTCapabilityQueryerTest {

    /** The operator's presence service: VoLTE and video provisioned, video calling switched as set. */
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
    public void numbersWithVideoCapabilityAreMarked() throws Exception {
        HostProviders.register();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues presence = new ContentValues();
        presence.put("presence_raw_contact_id", 5L);
        presence.put("mode", 112);
        presence.put("chat_capability", 3);
        presence.put("im_handle", "5550100002");
        list.getContentResolver().insert(ContactsContract.StatusUpdates.CONTENT_URI, presence);

        AtomicBoolean done = new AtomicBoolean();
        VTCapabilityQueryer.getInst().query(list, () -> done.set(true));
        HostData.waitFor(done::get);
        assertTrue(VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(5, "555-010-0002"));
        assertFalse(VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(5, "555-010-0003"));
        assertFalse(VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(6, "555-010-0002"));
    }

    /** The lists read the presence service's VoLTE and video settings from the cache that binding it fills. */
    @Test
    public void presenceSettingsAreCachedForTheLists() {
        // an operator build with VoLTE video calling
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sPhoneCustomizationReader", new HtcWrapCustomizationReader() {
            @Override
            public String readString(String name, String defaultValue) {
                return "support_volte".equals(name) ? "ir94" : defaultValue;
            }
        });
        Presence presence = new Presence();
        presence.vtEnabled = true;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.htc.volte.intent.action.discover_fetch_contact").setPackage("com.htc.eab.sippresenceservice"),
                new ComponentName("com.htc.eab.sippresenceservice", "SipPresenceQueryService"), presence);
        try {
            AtomicBoolean synced = new AtomicBoolean();
            SipPresenceServiceSettings.bindAndSyncSettings(() -> synced.set(true));
            ShadowLooper.idleMainLooper();
            assertTrue(synced.get());
            assertTrue(SipPresenceServiceSettings.isVoLTEVideoCallingFunctionEnabledFromCache());
        } finally {
            ReflectionHelpers.setStaticField(FeatureUtil.class, "sPhoneCustomizationReader", null);
            presence.vtEnabled = false;
            SipPresenceServiceSettings.syncVoLTE_and_VT_settingsByExistingService(presence);
            SipPresenceServiceSettings.unbind();
        }
    }
}
