package com.htc.contacts.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.people.test.HostProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Dialling with an IP prefix: the saved prefixes are listed in a dialog, and the picked one goes before the number. */
@RunWith(RobolectricTestRunner.class)
public class IpDialUtilsTest {

    @Test
    public void listsThePrefixesAndEditsTheNumberWithThePickedOne() throws Exception {
        HostProviders.register();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri ipDial = Uri.parse("content://com.android.contacts/ip_dial");
        for (String prefix : new String[] {"17951", "12593"}) {
            ContentValues v = new ContentValues();
            v.put("number", prefix);
            activity.getContentResolver().insert(ipDial, v);
        }
        IpDialUtils utils = new IpDialUtils(activity);
        for (int i = 0; i < 200 && utils.getIpDialItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        utils.editNumberWithIpDialPrefix(activity, "4567");
        shadowOf(Looper.getMainLooper()).idle();

        HtcAlertDialog dialog = (HtcAlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("17951", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("12593", ((TextView) list.getChildAt(1)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:125934567", started.getData().toString());
    }
}
