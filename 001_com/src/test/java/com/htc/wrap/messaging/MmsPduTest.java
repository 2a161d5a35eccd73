package com.htc.wrap.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.htc.wrap.messaging.com.google.android.mms.pdu.EncodedStringValue;
import com.htc.wrap.messaging.com.google.android.mms.pdu.PduComposer;
import com.htc.wrap.messaging.com.google.android.mms.pdu.PduHeaders;
import com.htc.wrap.messaging.com.google.android.mms.pdu.SendReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S6-07: an MMS send request built through the wrappers is composed into its PDU. */
@RunWith(RobolectricTestRunner.class)
public class MmsPduTest {

    @Test
    public void sendRequestComposesToASendReqPdu() {
        SendReq req = new SendReq();
        req.setTo(new EncodedStringValue[] {new EncodedStringValue("+15551234/TYPE=PLMN")});
        req.setFrom(new EncodedStringValue("insert-address-token"));
        req.setContentType("application/vnd.wap.multipart.related".getBytes());
        assertEquals("+15551234/TYPE=PLMN", req.getTo()[0].getString());

        byte[] pdu = new PduComposer(RuntimeEnvironment.getApplication(), req).make();
        assertNotNull(pdu);
        // X-Mms-Message-Type: m-send-req
        assertEquals((byte) PduHeaders.MESSAGE_TYPE, pdu[0]);
        assertEquals((byte) PduHeaders.MESSAGE_TYPE_SEND_REQ, pdu[1]);
    }
}
