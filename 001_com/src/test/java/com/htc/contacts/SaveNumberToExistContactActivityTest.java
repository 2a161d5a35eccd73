package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import com.htc.contacts.picker.ContactListSearchFragment;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.PeopleStart;
import com.htc.people.test.ContactEditors;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A number saved into an existing contact is added to that contact's numbers, or to the linked member picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SaveNumberToExistContactActivityTest {

    /** Opens the screen as Android resolves the intent that asks to save the number into the contact. */
    private static Activity open(Application app, long contact) {
        Intent save = new Intent("com.htc.contacts.ACTION_SAVE_DATA_TO_EXIST_CONTACT").putExtra("phone", "5550177")
                .setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact));
        return HostData.start(app, save, SaveNumberToExistContactActivity.class).setup().get();
    }

    /** Saves once the contact has loaded: the new number's type is then filled in. */
    private static void saveWhenReady(Activity activity) throws InterruptedException {
        String mobile = activity.getString(Phone.getTypeLabelResource(Phone.TYPE_MOBILE));
        HostData.waitFor(() -> HostData.texts(activity.getWindow().getDecorView()).contains(mobile));
        ((HtcButtonFrameLayout) activity.findViewById(R.id.ButtonLayout)).getButton1View().performClick();
    }

    @Test
    public void numberIsAddedToTheContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long contact = HostData.contactId(app.getContentResolver(),
                HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100"));
        saveWhenReady(open(app, contact));
        HostData.waitFor(() -> ContactEditors.numbers(app.getContentResolver(), Phone.CONTACT_ID, contact).contains("5550177"));

        assertTrue(ContactEditors.numbers(app.getContentResolver(), Phone.CONTACT_ID, contact).toString(),
                ContactEditors.numbers(app.getContentResolver(), Phone.CONTACT_ID, contact).containsAll(List.of("5550100", "5550177")));
    }

    /** A linked contact's members are offered, and the number goes into the one picked. */
    @Test
    public void numberIsAddedToTheLinkedMemberPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long home = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        long work = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550101");
        HostData.link(app.getContentResolver(), home, work);
        Activity activity = open(app, HostData.contactId(app.getContentResolver(), home));
        HostData.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        Activity picker = HostData.start(app, pick, ContactListSearchPicker2.class).setup().get();
        ListView members = HostData.fragment(picker, ContactListSearchFragment.class).getListView();
        HostData.waitFor(() -> members.getCount() == 2);
        int row = members.getItemIdAtPosition(0) == work ? 0 : 1;
        members.performItemClick(members.getChildAt(row), row, work);
        HostData.waitFor(picker::isFinishing);
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        saveWhenReady(activity);
        HostData.waitFor(() -> ContactEditors.numbers(app.getContentResolver(), Phone.RAW_CONTACT_ID, work).contains("5550177"));

        assertEquals(List.of("5550101", "5550177"), ContactEditors.numbers(app.getContentResolver(), Phone.RAW_CONTACT_ID, work));
        assertEquals(List.of("5550100"), ContactEditors.numbers(app.getContentResolver(), Phone.RAW_CONTACT_ID, home));
    }
}
