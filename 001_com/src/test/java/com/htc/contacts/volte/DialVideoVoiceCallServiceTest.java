package com.htc.contacts.volte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import com.htc.people.test.Contacts;
import com.htc.people.test.HostProviders;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A voice call to a contact with two numbers asks which number to call. */
@RunWith(RobolectricTestRunner.class)
public class DialVideoVoiceCallServiceTest {

    @Test
    public void contactWithTwoNumbersAsksWhichToCall() throws Exception {
        HostProviders.register();
        Application app = RuntimeEnvironment.getApplication();
        long contact = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002", "555-010-0009");

        Robolectric.buildIntentService(DialVideoVoiceCallService.class,
                new Intent("com.htc.contacts.action.DIAL_VOICE_CALL_FROM_CONTACT").putExtra("ContactID", contact)
                        .putExtra("ContactName", "Anna Berg")).create().handleIntent();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(DialFromMultipleNumbersActivity.class.getName(), chooser.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DialFromMultipleNumbersActivity.class, chooser).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter numbers = dialog.getListView().getAdapter();
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < numbers.getCount(); i++) {
            shown.add(((NumberWithType) numbers.getItem(i)).getNumber());
        }
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.contains("555-010-0009"));

        shadowOf(dialog).clickOnItem(1);
        assertTrue(activity.isFinishing());
    }
}
