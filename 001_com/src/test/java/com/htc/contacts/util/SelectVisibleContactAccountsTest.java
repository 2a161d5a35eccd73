package com.htc.contacts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.Contacts;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** On first launch the people screen asks whose contacts to show; the accounts chosen are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SelectVisibleContactAccountsTest {

    @Test
    public void chosenAccountIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        HostData.addAccount(app, "com.google", "anna@example.com");
        Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        Robolectric.buildActivity(BrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = accounts.getListView();
        CompoundButton google = null;
        for (int i = 0; i < rows.getChildCount() && google == null; i++) {
            google = Views.ofClass(rows.getChildAt(i), CompoundButton.class);
        }
        google.performClick();
        accounts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        HostData.waitFor(() -> visible(app) == 1);
        assertEquals(1, visible(app));
    }

    @Test
    public void plugInWithoutATitleIsOfferedAsAButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // an app that imports contacts, whose plug-in declares meta-data but no title
        ResolveInfo plugIn = new ResolveInfo();
        plugIn.nonLocalizedLabel = "Import from Notes";
        plugIn.activityInfo = new ActivityInfo();
        plugIn.activityInfo.packageName = "com.example.notes";
        plugIn.activityInfo.name = "com.example.notes.ImportActivity";
        plugIn.activityInfo.metaData = new Bundle();
        plugIn.activityInfo.metaData.putBoolean("com.example.notes.import", true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Constants.INTENT_QUERY_PEOPLE_SUPPORT_PLUG), plugIn);
        Robolectric.buildActivity(BrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.addAll(HostData.texts(rows.getAdapter().getView(i, null, rows)));
        }
        assertTrue(shown.toString(), shown.contains("Import from Notes"));
    }

    /** Whether the account's contacts outside its groups are shown, as the settings row keeps it; -1 without a row. */
    private static int visible(Application app) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Settings.CONTENT_URI,
                new String[] {ContactsContract.Settings.UNGROUPED_VISIBLE}, ContactsContract.Settings.ACCOUNT_TYPE + "='com.google'",
                null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
