package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The voicemail entry calls voicemail, or, with no voicemail number, offers the phone's setting for it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailActivityTest {

    @Test
    public void callsVoicemailWhenItsNumberIsSet() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setVoiceMailNumber("+15550123");
        VoiceMailActivity activity = Robolectric.buildActivity(VoiceMailActivity.class).setup().get();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("voicemail", call.getData().getScheme());
    }

    @Test
    public void offersTheVoicemailSettingWithoutANumber() {
        VoiceMailActivity activity = Robolectric.buildActivity(VoiceMailActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL", settings.getAction());
        assertEquals("com.android.phone.CallFeaturesSetting", settings.getComponent().getClassName());
    }
}
