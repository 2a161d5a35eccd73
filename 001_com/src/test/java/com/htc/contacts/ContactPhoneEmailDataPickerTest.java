package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.picker.ConferencePhoneEmailDataPicker;
import com.htc.contacts.picker.ConferencePhoneEmailDataPickerFragment;
import com.htc.contacts.picker.ContactPhoneEmailDataPickerFragment;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.people.test.Contacts;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The number pickers return the number ticked in their people tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactPhoneEmailDataPickerTest {

    private long phone;

    /** Opens the picker, ticks Anna's number in its people tab and presses Done; answers the result. */
    private Intent pickAnnasNumber(Class<? extends Activity> picker, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone._ID}, null, null, null)) {
            c.moveToFirst();
            phone = c.getLong(0);
        }
        Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ContactPhoneEmailDataPickerFragment people = null;
        for (Fragment top : activity.getFragmentManager().getFragments()) {
            for (Fragment tab : top.getChildFragmentManager().getFragments()) {
                if (tab instanceof ContactPhoneEmailDataPickerFragment) {
                    people = (ContactPhoneEmailDataPickerFragment) tab;
                }
            }
        }
        ListView list = people.getListView();
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == phone) {
                row = i;
            }
        }
        assertTrue("the number is listed", row >= 0);
        shadowOf(list).performItemClick(row);
        Views.ofClass(activity.getWindow().getDecorView(), HtcButtonFrameLayout.class).getButton1View().performClick();

        for (long end = System.currentTimeMillis() + 5000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void pickedNumberIsReturned() throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setType(Phone.CONTENT_TYPE);
        assertEquals(ContactPhoneEmailDataPicker.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        Intent result = pickAnnasNumber(ContactPhoneEmailDataPicker.class, pick);
        assertEquals((int) phone, (int) result.getIntegerArrayListExtra("phone_pickmId").get(0));
    }

    @Test
    public void conferencePickerReturnsTheNumber() throws Exception {
        Intent result = pickAnnasNumber(ConferencePhoneEmailDataPicker.class, new Intent(Intent.ACTION_PICK).setType(Phone.CONTENT_TYPE));
        assertEquals("555-010-0002", result.getStringArrayListExtra(ConferencePhoneEmailDataPickerFragment.SELECTED_PHONE_NUMBER_ARRAY).get(0));
    }
}
