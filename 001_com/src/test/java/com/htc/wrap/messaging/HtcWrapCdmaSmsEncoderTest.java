package com.htc.wrap.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.htc.wrap.messaging.com.android.internal.telephony.cdma.HtcWrapCdmaSmsEncoder;
import com.htc.wrap.messaging.com.android.internal.telephony.cdma.HtcWrapCdmaSmsIdValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

/** S6-09: a CDMA SMS submit is encoded as a point-to-point transport message. */
@RunWith(RobolectricTestRunner.class)
public class HtcWrapCdmaSmsEncoderTest {

    @Test
    public void submitStartsWithTheWirelessMessagingTeleservice() throws IOException {
        HtcWrapCdmaSmsEncoder encoder = new HtcWrapCdmaSmsEncoder();
        encoder.fillinTransportParamDestAddress(HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN,
                (byte) 0, "5551234".getBytes());
        encoder.fillinTeleserviceParamMessageID((short) 1);
        encoder.fillinTeleserviceParamUserData((byte) 0, null, "Hi".getBytes());
        byte[] pdu = encoder.encodePdu(4098, (byte) 2);
        // point-to-point message, teleservice identifier parameter (0), 2 bytes: 4098
        assertArrayEquals(new byte[] {0, 0, 2, 0x10, 0x02}, Arrays.copyOf(pdu, 5));
        try {
            new HtcWrapCdmaSmsEncoder().fillinTeleserviceParamUserData((byte) 4, null, new byte[3]);
            fail("UTF-16 user data must have an even length");
        } catch (IOException expected) {
        }
    }
}
