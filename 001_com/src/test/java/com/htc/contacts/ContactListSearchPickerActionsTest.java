package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.htc.people.PeopleStart;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The contacts picker by the action it is started with: a shortcut, search, a group's members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactListSearchPickerActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private long ada;

    @Before
    public void addContacts() throws Exception {
        ada = HostData.addContact(resolver, "Ada", "Lovelace", "5550100");
        HostData.addContact(resolver, "Cole", "Anders", "5550103");
    }

    /** Starts the picker as Android resolves the intent, and waits for its list. */
    private Activity open(Intent intent) throws Exception {
        intent.setPackage(app.getPackageName());
        intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        Activity picker = Robolectric.buildActivity(ContactListSearchPicker2.class, intent).setup().get();
        HostData.waitFor(() -> shown(picker).contains("Ada Lovelace"));
        return picker;
    }

    private static List<String> shown(Activity picker) {
        return HostData.texts(picker.getWindow().getDecorView());
    }

    @Test
    public void shortcutPickReturnsAShortcutToTheContact() throws Exception {
        Activity picker = open(new Intent(Intent.ACTION_CREATE_SHORTCUT));
        ListView list = HostData.list(picker.getWindow().getDecorView());
        int row = 0;
        while (!HostData.texts(list.getChildAt(row)).contains("Ada Lovelace")) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(ContactGlanceSelectDefaultActionActivity.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(chooser.getAction())
                        .setDataAndType(chooser.getData(), chooser.resolveType(resolver)), 0).activityInfo.name);
        assertEquals(Intent.ACTION_VIEW, chooser.getStringExtra("ShortcutAction"));
        // the user keeps "view contact" as the shortcut's action
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK,
                new Intent(Intent.ACTION_VIEW).putExtra("display_name", "Ada Lovelace"));
        HostData.waitFor(picker::isFinishing);

        Intent shortcut = shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, shortcut.getAction());
        assertEquals(HostData.contactId(resolver, ada), ContentUris.parseId(
                ContactsContract.Contacts.lookupContact(resolver, shortcut.getData())));
    }

    @Test
    public void searchListsOnlyMatchingContacts() throws Exception {
        Activity picker = open(new Intent("com.htc.contacts.ACTION_PEOPLE_SEARCH").putExtra(SearchManager.QUERY, "Ada"));
        assertFalse(shown(picker).contains("Cole Anders"));
    }

    @Test
    public void removeMemberCandidatesAreTheGroupsMembers() throws Exception {
        ContactRows.insertGroup(resolver, "Chess club",
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, HostData.contactId(resolver, ada)));

        Activity picker = open(new Intent("com.htc.contacts.ACTION_REMOVE_GROUP_MEMBER_CANDIDATE")
                .putExtra("group_name", "Chess club").putExtra("DELETE_CONTACT", true));
        assertTrue(shown(picker).contains("Ada Lovelace"));
        assertFalse(shown(picker).contains("Cole Anders"));
    }
}
