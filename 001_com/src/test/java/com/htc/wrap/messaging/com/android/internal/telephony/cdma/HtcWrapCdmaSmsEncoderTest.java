package com.htc.wrap.messaging.com.android.internal.telephony.cdma;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transport layer and bearer data bit layouts of a CDMA point-to-point message. */
@RunWith(RobolectricTestRunner.class)
public class HtcWrapCdmaSmsEncoderTest {

    @Test
    public void originatingAndDestinationAddressesKeepTheirOwnDigits() throws Exception {
        HtcWrapCdmaSmsEncoder encoder = new HtcWrapCdmaSmsEncoder();
        encoder.fillinTransportParamDestAddress(HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN, (byte) 0, "123".getBytes());
        encoder.fillinTransportParamOrigAddress(HtcWrapCdmaSmsIdValue.AddrNumberType.TYPE_UNKNOWN, (byte) 0, "45".getBytes());
        encoder.fillinTeleserviceParamMessageID((short) 1);
        byte[] pdu = encoder.encodePdu(4098, (byte) 2);
        // id, length, then DTMF mode bits, the digit count and 4-bit digits
        assertArrayEquals(new byte[] {2, 3, 0x00, (byte) 0x91, 0x40, 4, 3, 0x00, (byte) 0xC4, (byte) 0x8C},
                Arrays.copyOfRange(pdu, 5, 15));
    }

    @Test
    public void sevenBitTextAfterAHeaderStartsOnACharacterBoundary() throws Exception {
        HtcWrapCdmaSmsEncoder encoder = new HtcWrapCdmaSmsEncoder();
        encoder.fillinTeleserviceParamMessageID((short) 1);
        encoder.fillinTeleserviceParamUserData((byte) 2, new byte[] {1, 2, 3}, new byte[] {'A'});
        byte[] pdu = encoder.encodePdu(4101, (byte) 2);
        // encoding 2, 5 fields (a 24-bit header and 4 fill bits make 4), the header, fill, 'A'
        assertArrayEquals(new byte[] {1, 6, 0x10, 0x28, 0x08, 0x10, 0x18, 0x41},
                Arrays.copyOfRange(pdu, pdu.length - 8, pdu.length));
    }
}
