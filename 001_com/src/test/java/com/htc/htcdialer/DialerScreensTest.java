package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.people.test.HostProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The dialer's own screens: country code picker, IP-dial prefixes, operator note, home-dialing help. */
@RunWith(RobolectricTestRunner.class)
public class DialerScreensTest {

    @org.junit.Before
    public void startDialerProcess() {
        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void pickingACountryReturnsItsCallingCode() {
        HtcCountryCodePicker picker = Robolectric.buildActivity(HtcCountryCodePicker.class).setup().get();
        ListView list = picker.getListView();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("HK".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("code"))) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("852", shadow.getResultIntent().getStringExtra("cc"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void listsTheSavedIpDialPrefixes() {
        HostProviders.register();
        ContentValues v = new ContentValues();
        v.put("number", "17951");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.android.contacts/ip_dial"), v);
        HtcIpDialActivity screen = Robolectric.buildActivity(HtcIpDialActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theOperatorNoteLinksToItsPage() {
        AttDialogActivity note = Robolectric.buildActivity(AttDialogActivity.class).setup().get();
        assertEquals("Find out more about video calling on your operator's page:",
                ((TextView) note.findViewById(R.id.textview_contact)).getText().toString());
        note.findViewById(R.id.textview_link).performClick();
        Intent page = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http", page.getData().getScheme());
    }

    @Test
    public void homeDialingHelpShowsTheSteps() {
        HomeDialingHelpActivity help = Robolectric.buildActivity(HomeDialingHelpActivity.class).setup().get();
        assertEquals("To call your home country, choose it: the country code +86 is added to the number.",
                ((TextView) help.findViewById(R.id.step2_1_info)).getText().toString());
    }
}
