package com.htc.contacts.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.htc.contacts.ContactPhoneEmailDataPicker;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.FeatureUtil;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** In the China build a group of the number picker opens the picker again on that group's members alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactInGroupPickerTest {

    @After
    public void plainBuild() {
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sSysCustomizationReader", null);
    }

    @Test
    public void groupPickListsTheGroupsNumbersOnly() throws Exception {
        // a build for the China region
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sSysCustomizationReader", new HtcWrapCustomizationReader() {
            @Override
            public int readInteger(String name, int defaultValue) {
                return "region".equals(name) ? 3 : defaultValue;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        Uri anna = ContactRows.insertContact(app.getContentResolver(), "Anna", "Berg", "5550100002");
        ContactRows.insertContact(app.getContentResolver(), "Cole", "Anders", "5550100003");
        ContactRows.insertGroup(app.getContentResolver(), "Chess club", anna);

        // the groups tab's request for one group, sent to this app
        Intent group = new Intent(Intent.ACTION_GET_CONTENT).setPackage(app.getPackageName()).setType(Phone.CONTENT_TYPE)
                .putExtra("group_title", "Chess club").putExtra("is_favorite", false).putExtra("is_frequency", false)
                .putExtra("contact_list", true);
        Activity activity = HostData.start(app, group, ContactPhoneEmailDataPicker.class).setup().get();
        ShadowLooper.idleMainLooper();
        ContactInGroupPhoneEmailDataPickerFragment members = HostData.fragment(activity, ContactInGroupPhoneEmailDataPickerFragment.class);
        ListView list = members.getListView();
        int numbers = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof android.database.Cursor) {
                android.database.Cursor row = (android.database.Cursor) list.getItemAtPosition(i);
                int data1 = row.getColumnIndex("data1");
                if (data1 >= 0 && row.getString(data1) != null) {
                    numbers++;
                    assertEquals("5550100002", row.getString(data1));
                }
            }
        }
        assertEquals(1, numbers);
    }
}
