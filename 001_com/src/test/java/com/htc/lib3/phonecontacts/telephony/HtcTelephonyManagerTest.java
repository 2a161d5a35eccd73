package com.htc.lib3.phonecontacts.telephony;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.htc.contacts.util.DialUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialer's calls into the vendor telephony service, which stock Android lacks. */
@RunWith(RobolectricTestRunner.class)
public class HtcTelephonyManagerTest {

    @Test
    public void dialWithoutVendorServiceReportsFailure() {
        Intent call = new Intent(Intent.ACTION_CALL, DialUtils.makeDialUri("5551234"));
        assertFalse(DialUtils.callDirectly(call));
    }
}
