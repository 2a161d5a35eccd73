package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.AccountSelectionUtil;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A vCard file on the phone's storage imported into an account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ImportVCardTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String numberOf(Cursor c) {
        return c.moveToFirst() ? c.getString(0) : null;
    }

    @Test
    public void theContactsOfAVCardFileLandInThePhonesAccount() throws Exception {
        // a .vcf file on the phone's storage, found by the scan for the configured vCard extension
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        File vcf = new File(Environment.getExternalStorageDirectory(), "contacts.vcf");
        Files.write(vcf.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lovelace;Ada\r\nFN:Ada Lovelace\r\n"
                + "TEL;CELL:0111\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:3.0\r\nN:Hopper;Grace\r\nFN:Grace Hopper\r\n"
                + "TEL;TYPE=WORK:0222\r\nPHOTO;VALUE=uri:http://example.com/grace.jpg\r\n"
                + "END:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        // as manage contacts starts it for "import from phone storage" into the phone's account
        AccountSelectionUtil.doImport(app, R.string.import_from_sdcard_ps, new AccountWithDataSet(
                HtcContactsContract.ACCOUNT_NAME_PC, HtcContactsContract.ACCOUNT_TYPE_PC, null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImportVCardActivity activity = Robolectric.buildActivity(ImportVCardActivity.class, intent).setup().get();
        HostData.waitFor(activity::isFinishing);

        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Phone.NUMBER},
                Data.MIMETYPE + " = ? AND " + Data.DISPLAY_NAME + " = ?",
                new String[] {Phone.CONTENT_ITEM_TYPE, "Grace Hopper"}, null)) {
            assertEquals("0222", numberOf(c));
        }
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {"account_type"},
                Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ?", new String[] {Phone.CONTENT_ITEM_TYPE, "0111"}, null)) {
            assertEquals(HtcContactsContract.ACCOUNT_TYPE_PC, numberOf(c));
        }
        // a photo given as a link adds no empty photo row
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Data._ID},
                Data.MIMETYPE + " = ?", new String[] {Photo.CONTENT_ITEM_TYPE}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
