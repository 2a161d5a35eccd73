package com.htc.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListAdapter;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.ContactDetailLayerCarouselActivity;
import com.htc.contacts.fragment.ContactDetailLayerCarouselFragment;
import com.htc.contacts.fragment.ContactDetailLayerCarouselFragmentTest;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.Contacts;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** S3-16: the card's photo button offers the photo sources; the album opens the image picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SelectContactPhotoAdapterTest {

    @Test
    public void albumOpensTheImagePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS);
        long anna = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        // the phone's own account, where the contact is saved and can be edited
        HostData.addAccount(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
        Activity activity = Robolectric.buildActivity(ContactDetailLayerCarouselActivity.class, new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna))).setup().get();
        HostData.waitFor(() -> ((ContactDetailLayerCarouselFragment) activity.getFragmentManager()
                .findFragmentByTag("ContactDetailLayerCarouselActivity")).isDetailInfoLoaded());
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.photo_edit).performClick();
        ListAdapter sources = null;
        for (long end = System.currentTimeMillis() + 5000; sources == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.getListView() != null && dialog.getListView().getAdapter() instanceof SelectContactPhotoAdapter) {
                sources = dialog.getListView().getAdapter();
            }
        }
        int album = -1;
        for (int i = 0; i < sources.getCount(); i++) {
            if (((SelectContactPhotoAdapter.Entry) sources.getItem(i)).nType == SelectContactPhotoAdapter.Entry.Type_Album) {
                album = i;
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(album);

        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }
}
