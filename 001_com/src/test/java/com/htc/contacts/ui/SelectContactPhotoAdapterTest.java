package com.htc.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.ContactCardPhotoService;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.people.test.ContactCards;
import com.htc.people.test.HostData;
import com.htc.people.test.Contacts;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The card's photo button offers the photo sources: the album opens the image picker, the camera takes the contact's photo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SelectContactPhotoAdapterTest {

    private Application app;
    private long anna;

    /** Opens Anna's card, presses its photo button and picks the given photo source. */
    private Activity chooseSource(int type) throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        anna = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        // the phone's own account, where the contact is saved and can be edited
        HostData.addAccount(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
        Activity activity = ContactCards.open(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna))).getActivity();

        activity.findViewById(R.id.photo_edit).performClick();
        HostData.waitFor(() -> photoSources() != null);
        ListAdapter sources = photoSources();
        int row = -1;
        for (int i = 0; i < sources.getCount(); i++) {
            if (((SelectContactPhotoAdapter.Entry) sources.getItem(i)).nType == type) {
                row = i;
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        return activity;
    }

    /** The photo sources that the latest dialog lists; null until it lists them. */
    private static ListAdapter photoSources() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.getListView() != null && dialog.getListView().getAdapter() instanceof SelectContactPhotoAdapter
                ? dialog.getListView().getAdapter() : null;
    }

    @Test
    public void albumOpensTheImagePicker() throws Exception {
        chooseSource(SelectContactPhotoAdapter.Entry.Type_Album);

        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }

    /** The camera and the cropper write into the app's shared files; the cropped photo becomes Anna's. */
    @Test
    public void aTakenPhotoBecomesTheContactsPhoto() throws Exception {
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.example.crop";
        cropper.activityInfo.name = "Crop";
        Activity activity = chooseSource(SelectContactPhotoAdapter.Entry.Type_Camera);

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, taken.getScheme());
        writePhoto(taken, Color.RED);
        // a cropper is installed for the taken photo
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setDataAndType(taken, "image/*"), cropper);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropping = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(taken, cropping.getData());
        Uri cropped = cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, cropped.getScheme());
        writePhoto(cropped, Color.BLUE);
        shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK, null);

        Intent save = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ContactCardPhotoService.class, save).create().handleIntent();
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Photo.PHOTO},
                Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[] {String.valueOf(anna), Photo.CONTENT_ITEM_TYPE}, null)) {
            c.moveToFirst();
            byte[] photo = c.getBlob(0);
            int pixel = BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0);
            assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        }
    }

    /** Writes a one-coloured JPEG through the given URI, as the camera or the cropper does. */
    private void writePhoto(Uri uri, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
