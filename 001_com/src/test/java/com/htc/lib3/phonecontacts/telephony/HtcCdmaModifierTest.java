package com.htc.lib3.phonecontacts.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.htc.htcdialer.util.HtcCdmaModifierWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S6-13: the dialer's caller-name rewriting of CDMA service numbers. */
@RunWith(RobolectricTestRunner.class)
public class HtcCdmaModifierTest {

    @Test
    public void n11NumbersGetTheirServiceNameOthersKeepTheirs() throws Exception {
        assertTrue(HtcCdmaModifierWrapper.isN11Number("4-1-1"));
        assertFalse(HtcCdmaModifierWrapper.isN11Number("4111"));
        assertFalse(HtcCdmaModifierWrapper.isN11Number("111"));
        assertEquals("Directory Assistance", HtcCdmaModifierWrapper.overwriteCallerName("411"));
        assertNull(HtcCdmaModifierWrapper.overwriteCallerName("5551234"));
        assertEquals("Emergency", HtcCdmaModifierWrapper.getEmergencyDisplaySprint());
        try {
            HtcCdmaModifierWrapper.getACGServiceName("611");
            fail("operator tables come with the operator firmware");
        } catch (NoSuchMethodException expected) {
        }
    }
}
