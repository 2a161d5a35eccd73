package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.picker.ContactPhoneEmailDataPickerCarouselFragment;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The frequent-contacts picker opens the number picker on its people tab alone, without the groups tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class FrequencyPickerTest {

    @Test
    public void frequentPickerShowsOnlyThePeopleTab() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        Intent frequent = new Intent("com.htc.contacts.action.FREQUENCY_MESSAGE_PICKER").setType(Phone.CONTENT_TYPE);
        assertEquals(ContactPhoneEmailDataPicker.class.getName(),
                app.getPackageManager().resolveActivity(frequent, 0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(ContactPhoneEmailDataPicker.class, frequent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment carousel = activity.getFragmentManager().getFragments().get(0);
        assertEquals(ContactPhoneEmailDataPickerCarouselFragment.class, carousel.getClass());
        assertEquals(1, ((ContactPhoneEmailDataPickerCarouselFragment) carousel).getAdapter().getCount());
    }
}
