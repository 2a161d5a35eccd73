package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dial pad as a DIAL intent opens it: the intent's number stands in the digits, and the keys add to it. */
@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

    @Test
    public void dialIntentShowsTheNumberAndTheKeysTypeDigits() {
        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"))).create().start().postCreate(null).resume().get();
        // the window is attached: the activity adds its dial pad
        activity.onAttachedToWindow();
        shadowOf(Looper.getMainLooper()).idle();
        EditText digits = (EditText) activity.findViewById(android.R.id.input);
        assertEquals("5550100", digits.getText().toString().replaceAll("[^0-9]", ""));

        activity.findViewById(R.id.two).performClick();
        activity.findViewById(R.id.nine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("555010029", digits.getText().toString().replaceAll("[^0-9]", ""));
    }
}
