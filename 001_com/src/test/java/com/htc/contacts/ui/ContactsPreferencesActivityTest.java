package com.htc.contacts.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;
import com.htc.people.test.ManagedDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing to sort contacts by last name saves it and tells the lists the name order changed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class ContactsPreferencesActivityTest {

    private static boolean orderChangeSent(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.htc.contacts.intent.name_order_change".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sortByLastNameIsSavedAndAnnounced() throws Exception {
        HostProviders.register();
        Application app = RuntimeEnvironment.getApplication();
        ContactsPreferencesActivity activity = Robolectric.buildActivity(ContactsPreferencesActivity.class,
                ContactsUtils.getDisplayOptionIntent(app)).setup().get();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Preference) list.getAdapter().getItem(i)).getTitleRes() == R.string.sort_name_order_dialog_title) {
                shadowOf(list).performItemClick(i);
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        HostData.waitFor(() -> orderChangeSent(app));
        assertTrue(orderChangeSent(app));
        assertTrue(ContactsUtils.getDefaultSharedPreferences(app).getBoolean(ContactsPreferencesActivity.Prefs.ALL_CONTACT_SORT_ORDER, false));
    }
}
