package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The contact picked from the search picker's list goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PickOneContactTest {

    @Test
    public void pickedContactGoesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anna = HostData.contactId(app.getContentResolver(),
                HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100"));
        Intent pick = new Intent(Intent.ACTION_PICK).setPackage(app.getPackageName());
        // as Android resolves it: by the type the contacts provider gives the URI
        pick.setDataAndType(Contacts.CONTENT_URI, app.getContentResolver().getType(Contacts.CONTENT_URI));
        pick.setComponent(app.getPackageManager().resolveActivity(pick, 0).getComponentInfo().getComponentName());
        Activity picker = Robolectric.buildActivity(ContactListSearchPicker2.class, pick).setup().get();
        HostData.waitFor(() -> HostData.texts(picker.getWindow().getDecorView()).contains("Anna Berg"));

        ListView list = HostData.list(picker.getWindow().getDecorView());
        int row = 0;
        while (!HostData.texts(list.getChildAt(row)).contains("Anna Berg")) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        HostData.waitFor(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(anna, ContentUris.parseId(shadowOf(picker).getResultIntent().getData()));
    }
}
