package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Dialling by voice: the dial pad's voice search item asks for speech recognition. */
@RunWith(RobolectricTestRunner.class)
public class VoiceDialTest {

    @Test
    public void voiceSearchAsksForSpeechRecognition() {
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).create().start().postCreate(null).resume().get();
        activity.onAttachedToWindow();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onOptionsItemSelected(new RoboMenuItem(1018));
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
    }
}
