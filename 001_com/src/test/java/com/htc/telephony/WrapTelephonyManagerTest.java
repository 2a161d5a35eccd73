package com.htc.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** S6-15: the dialer finds the subscription in a SIM slot and asks for its phone type and SIM state. */
@RunWith(RobolectricTestRunner.class)
public class WrapTelephonyManagerTest {

    @Test
    public void slotPhoneTypeAndSimStateComeFromItsSubscription() {
        Context app = RuntimeEnvironment.getApplication();
        SubscriptionInfo card1 = SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(DualModeUtil.SLOT_TYPE_CARD_1).buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(card1);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCurrentPhoneType(7, TelephonyManager.PHONE_TYPE_CDMA);
        shadowOf(telephony).setSimState(DualModeUtil.SLOT_TYPE_CARD_2, TelephonyManager.SIM_STATE_READY);
        DialerUtils.setTelephonyManager(app);

        assertEquals(TelephonyManager.PHONE_TYPE_CDMA, DialerUtils.getSlot1PhoneType());
        assertEquals(0, DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_2));
        assertEquals(TelephonyManager.SIM_STATE_READY, WrapTelephonyManager.getSimState(DualModeUtil.SLOT_TYPE_CARD_2));
    }
}
