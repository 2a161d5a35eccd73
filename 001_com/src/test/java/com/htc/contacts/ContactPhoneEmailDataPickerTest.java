package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.picker.ContactPhoneEmailDataPickerFragment;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.people.test.Contacts;
import com.htc.people.test.HostData;
import com.htc.people.test.Pickers;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The number picker returns the number ticked in its people tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactPhoneEmailDataPickerTest {

    @Test
    public void pickedNumberIsReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        long phone;
        try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone._ID}, null, null, null)) {
            c.moveToFirst();
            phone = c.getLong(0);
        }
        Activity activity = HostData.start(app, new Intent(Intent.ACTION_PICK).setType(Phone.CONTENT_TYPE),
                ContactPhoneEmailDataPicker.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Anna's number ticked in the people tab, then Done
        ListView list = HostData.fragment(activity, ContactPhoneEmailDataPickerFragment.class).getListView();
        int row = Pickers.row(list, phone);
        assertTrue("the number is listed", row >= 0);
        shadowOf(list).performItemClick(row);
        Views.ofClass(activity.getWindow().getDecorView(), HtcButtonFrameLayout.class).getButton1View().performClick();
        HostData.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals((int) phone, (int) shadowOf(activity).getResultIntent().getIntegerArrayListExtra("phone_pickmId").get(0));
    }
}
