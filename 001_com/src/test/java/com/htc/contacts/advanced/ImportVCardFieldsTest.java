package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.BaseAdapter;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.people.test.HostData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A received vCard previewed, and only the fields left checked saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ImportVCardFieldsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        HostData.addAccount(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
    }

    @Test
    public void onlyTheCheckedFieldsOfTheReceivedContactAreSaved() throws Exception {
        // the user unticks the work number
        ImportVCardActivity2 screen = saveUnticking("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lovelace;Ada\r\nFN:Ada Lovelace\r\n"
                + "TEL;CELL:0111\r\nTEL;WORK:0222\r\nEND:VCARD\r\n",
                row -> Phone.CONTENT_ITEM_TYPE.equals(row.mimetype) && row.entryIndex == 1);

        List<String> saved = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Phone.NUMBER},
                Data.MIMETYPE + " = ? AND " + Data.DISPLAY_NAME + " = ?",
                new String[] {Phone.CONTENT_ITEM_TYPE, "Ada Lovelace"}, null)) {
            while (c.moveToNext()) {
                saved.add(c.getString(0));
            }
        }
        assertEquals(List.of("0111"), saved);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void untickedNicknameAndRelationLeaveTheOtherRelation() throws Exception {
        saveUnticking("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lovelace;Ada\r\nFN:Ada Lovelace\r\n"
                + "X-ANDROID-CUSTOM:vnd.android.cursor.item/nickname;Addie;1\r\n"
                + "X-ANDROID-CUSTOM:vnd.android.cursor.item/relation;Byron;1\r\n"
                + "X-ANDROID-CUSTOM:vnd.android.cursor.item/relation;Babbage;1\r\nEND:VCARD\r\n",
                row -> "Addie".equals(row.text2) || "Byron".equals(row.text2));

        List<String> saved = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.DATA1},
                Data.MIMETYPE + " IN (?, ?) AND " + Data.DISPLAY_NAME + " = ?", new String[] {
                        "vnd.android.cursor.item/nickname", "vnd.android.cursor.item/relation", "Ada Lovelace"}, null)) {
            while (c.moveToNext()) {
                saved.add(c.getString(0));
            }
        }
        assertEquals(List.of("Babbage"), saved);
    }

    /** Previews the vCard as ImportVCardActivity sends a source holding one contact, unticks the rows given, saves. */
    private ImportVCardActivity2 saveUnticking(String vcard, Predicate<ImportVCardActivity2.ViewEntry> untick)
            throws Exception {
        Intent intent = new Intent("com.htc.intent.action.IMPORT_VCARD_SELECT_FIELDS").setPackage(app.getPackageName())
                .putExtra("result", vcard.getBytes(StandardCharsets.UTF_8))
                .putExtra("acc_type", HtcContactsContract.ACCOUNT_TYPE_PC)
                .putExtra("acc_name", HtcContactsContract.ACCOUNT_NAME_PC);
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        ImportVCardActivity2 screen = Robolectric.buildActivity(ImportVCardActivity2.class, intent).setup().get();
        HostData.waitFor(() -> ReflectionHelpers.getField(screen, "mLocalAdapter") != null);

        BaseAdapter rows = ReflectionHelpers.getField(screen, "mLocalAdapter");
        HtcListView list = ReflectionHelpers.getField(screen, "mList");
        for (int i = 0; i < rows.getCount(); i++) {
            if (untick.test((ImportVCardActivity2.ViewEntry) rows.getItem(i))) {
                // the list counts one header row
                screen.onListItemClick(list, rows.getView(i, null, list), i + 1, 0);
            }
        }
        ((View) ReflectionHelpers.getField(screen, "mSaveButton")).performClick();
        return screen;
    }
}
