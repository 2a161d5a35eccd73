package com.htc.contacts.volte;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.htc.people.test.HostProviders;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** S3-21: the lists learn which numbers of a raw contact can take a video call from the presence rows. */
@RunWith(RobolectricTestRunner.class)
public class VTCapabilityQueryerTest {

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
        for (long end = System.currentTimeMillis() + 5000; !done.get() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(5, "555-010-0002"));
        assertFalse(VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(5, "555-010-0003"));
        assertFalse(VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(6, "555-010-0002"));
    }
}
