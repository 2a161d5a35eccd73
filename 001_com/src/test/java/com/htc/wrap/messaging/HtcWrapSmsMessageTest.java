package com.htc.wrap.messaging;

import static org.junit.Assert.assertEquals;

import com.htc.wrap.messaging.android.telephony.HtcWrapSmsMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** S6-08: a long SMS is split into the parts it is sent in. */
@RunWith(RobolectricTestRunner.class)
public class HtcWrapSmsMessageTest {

    @Test
    public void longTextIsSentInTwoParts() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append((char) ('a' + i % 26));
        }
        ArrayList<String> parts = HtcWrapSmsMessage.fragmentText(text.toString());
        assertEquals(2, parts.size());
        assertEquals(text.toString(), parts.get(0) + parts.get(1));
    }
}
