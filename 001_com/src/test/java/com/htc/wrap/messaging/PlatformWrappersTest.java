package com.htc.wrap.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import com.htc.wrap.messaging.android.net.HtcWrapConnectivityManager;
import com.htc.wrap.messaging.android.net.WebAddress;
import com.htc.wrap.messaging.com.android.internal.telephony.HtcWrapGsmAlphabet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reflection wrappers over platform classes, on the host's own platform. */
@RunWith(RobolectricTestRunner.class)
public class PlatformWrappersTest {

    @Test
    public void missingPlatformMethodGivesTheCallersDefault() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(0, new HtcWrapConnectivityManager(cm).getMobileDataSlotType());
    }

    @Test
    public void eachWebAddressKeepsItsOwnHost() {
        WebAddress first = new WebAddress("http://one.example/a");
        new WebAddress("http://two.example/b");
        assertEquals("one.example", first.getHost());
    }

    @Test(expected = android.net.ParseException.class)
    public void webAddressWithAnOutOfRangePortIsRefused() {
        new WebAddress("http://one.example:99999999999/a");
    }

    @Test
    public void packsTextAsGsm7Bit() {
        byte[] packed = HtcWrapGsmAlphabet.stringToGsm7BitPacked("hi", 0, true, 0, 0);
        assertEquals(2, packed[0]);
    }
}
