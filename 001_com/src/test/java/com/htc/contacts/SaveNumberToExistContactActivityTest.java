package com.htc.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** S1-12: a number saved into an existing contact is added to that contact's numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SaveNumberToExistContactActivityTest {

    private static List<String> numbers(Application app, long contact) {
        List<String> out = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
                Phone.CONTACT_ID + "=" + contact, null, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0).replaceAll("\\D", ""));
            }
        }
        return out;
    }

    @Test
    public void numberIsAddedToTheContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long contact = HostData.contactId(app.getContentResolver(),
                HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100"));
        // as Android resolves it: by the type the contacts provider gives the contact's URI
        Intent save = new Intent("com.htc.contacts.ACTION_SAVE_DATA_TO_EXIST_CONTACT").putExtra("phone", "5550177")
                .setDataAndType(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact),
                        app.getContentResolver().getType(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)));
        save.setComponent(app.getPackageManager().resolveActivity(save, 0).getComponentInfo().getComponentName());
        Activity activity = Robolectric.buildActivity(SaveNumberToExistContactActivity.class, save).setup().get();
        HostData.waitFor(() -> ((HtcButtonFrameLayout) activity.findViewById(R.id.ButtonLayout)).getButton1View()
                .isEnabled());

        ((HtcButtonFrameLayout) activity.findViewById(R.id.ButtonLayout)).getButton1View().performClick();
        HostData.waitFor(() -> numbers(app, contact).contains("5550177"));

        assertTrue(numbers(app, contact).toString(), numbers(app, contact).containsAll(List.of("5550100", "5550177")));
    }
}
