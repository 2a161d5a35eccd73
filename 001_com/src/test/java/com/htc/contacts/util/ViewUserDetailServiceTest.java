package com.htc.contacts.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service opens the contact card handed to it (as the work profile's copy starts it). */
@RunWith(RobolectricTestRunner.class)
public class ViewUserDetailServiceTest {

    @Test
    public void startsTheIntentItCarries() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/contacts/lookup/a/7"));
        Bundle bundle = new Bundle();
        bundle.putParcelable(ViewUserDetailService.START_ACTIVITY_INTENT, view);
        Robolectric.buildIntentService(ViewUserDetailService.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewUserDetailService.class).putExtra(ViewUserDetailService.START_ACTIVITY_BUNDLE, bundle))
                .create().handleIntent();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }
}
