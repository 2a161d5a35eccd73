package com.htc.contacts.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.contacts.ContactEditorActivity;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.people.test.ContactEditors;
import com.htc.people.test.HostData;
import com.htc.people.test.Views;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contact editor form, hosted by the editor screen on a contact's raw contacts, edits and saves their rows;
 * on a new contact, it starts from what the insert intent carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ContactEditorView2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void editsTheNumberAndLeavesAnEmptyAddedRowOut() throws Exception {
        long raw = HostData.addContact(resolver, "Ann", "Lee", "5550100");
        // as the contact card's Edit sends it: its first raw contact
        ContactEditorActivity editor = ContactEditors.open(new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw)));
        View form = editor.findViewById(R.id.contact_editor);

        ((EditText) Views.withText(form, "5550100")).setText("5550199");
        ContactEditors.addPhone(form);
        assertEquals(2, ContactEditors.phoneRows(form, 0).getChildCount());
        ContactEditors.save(editor);

        assertEquals(List.of("5550199"), ContactEditors.numbers(resolver, Phone.RAW_CONTACT_ID, raw));
    }

    @Test
    public void deletingTheLastNumberHidesThePhonesAndDeletesIt() throws Exception {
        long raw = HostData.addContact(resolver, "Ann", "Lee", "5550100");
        ContactEditorActivity editor = ContactEditors.open(new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw)));
        View form = editor.findViewById(R.id.contact_editor);

        View row = (View) Views.withText(form, "5550100").getParent().getParent();
        row.findViewById(R.id.edit_delete).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.sect_general_container_phone).getVisibility());
        ContactEditors.save(editor);

        assertEquals(List.of(), ContactEditors.numbers(resolver, Phone.RAW_CONTACT_ID, raw));
    }

    @Test
    public void withTwoAccountsTheNewNumberGoesToTheAccountPicked() throws Exception {
        long first = HostData.addContact(resolver, "Ann", "Lee", "5550100");
        long second = HostData.addContact(resolver, "Ann", "Lee", "5550200");
        HostData.link(resolver, first, second);
        ContactEditorActivity editor = ContactEditors.open(new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI,
                        HostData.contactId(resolver, first))));
        View form = editor.findViewById(R.id.contact_editor);

        ContactEditors.addPhone(form);
        ListView accounts = ((HtcAlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertNotNull(accounts);
        accounts.performItemClick(null, 1, 1);
        assertEquals(1, ContactEditors.phoneRows(form, 0).getChildCount());
        Views.ofClass(ContactEditors.phoneRows(form, 1).getChildAt(1), EditText.class).setText("5550300");
        ContactEditors.save(editor);

        assertEquals(List.of("5550100"), ContactEditors.numbers(resolver, Phone.RAW_CONTACT_ID, first));
        assertEquals(List.of("5550200", "5550300"), ContactEditors.numbers(resolver, Phone.RAW_CONTACT_ID, second));
    }

    /** Saving a number to a new contact, as the call history and an unknown caller's card ask it. */
    @Test
    public void aNumberSavedToANewContactIsSavedUnderTheTypedName() {
        ContactEditorActivity editor = ContactEditors.open(HtcContactsContract.Intents.createInsertNumberIntent("555-010-0002"));
        ((TextView) editor.findViewById(R.id.name)).setText("Ola Nordmann");
        ContactEditors.save(editor);

        try (Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Ola Nordmann", c.getString(0));
            assertEquals("555-010-0002", c.getString(1));
        }
    }

    @Test
    public void anEmptyNameAndNoFieldsSaveNothing() {
        ContactEditorActivity editor = ContactEditors.open(ContactsUtils.getAddContactIntent());
        assertEquals("", ((TextView) editor.findViewById(R.id.name)).getText().toString());

        ContactEditors.save(editor);

        assertTrue(editor.isFinishing());
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
