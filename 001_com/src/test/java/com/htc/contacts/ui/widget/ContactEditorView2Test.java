package com.htc.contacts.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityDeltaList;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.people.test.HostData;
import com.htc.people.test.Views;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** S3-10: the contact editor form, bound to a contact's raw contacts as read from the provider, edits their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ContactEditorView2Test {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EntityDeltaList state = new EntityDeltaList();

    /** Reads each raw contact as the app does (its entity rows) and binds the form to them. */
    private ContactEditorView2 bind(long... rawContactIds) {
        for (long raw : rawContactIds) {
            try (Cursor c = activity.getContentResolver().query(RawContactsEntity.CONTENT_URI, null,
                    RawContacts._ID + "=" + raw, null, null)) {
                state.add(EntityDelta.fromBefore(RawContacts.newEntityIterator(c).next()));
            }
        }
        ContactEditorView2 form = (ContactEditorView2) LayoutInflater.from(activity)
                .inflate(R.layout.specific_contact_editor, null);
        activity.setContentView(form);
        form.setState(state, AccountTypeManager.getInstance(activity));
        return form;
    }

    private static void clickAddPhone(View form) {
        ArrayList<View> add = new ArrayList<>();
        form.findViewsWithText(add, "Add phone", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
    }

    @Test
    public void editsTheNumberAndAddsAPhoneRow() throws Exception {
        ContactEditorView2 form = bind(HostData.addContact(activity.getContentResolver(), "Ann", "Lee", "5550100"));

        EditText number = (EditText) Views.withText(form, "5550100");
        number.setText("5550199");
        ValuesDelta phone = state.get(0).getPrimaryEntry(Phone.CONTENT_ITEM_TYPE);
        assertEquals("5550199", phone.getAfter().getAsString(Phone.NUMBER));

        clickAddPhone(form);
        assertEquals(2, state.get(0).getMimeEntriesCount(Phone.CONTENT_ITEM_TYPE, true));
        ViewGroup section = (ViewGroup) form.findViewById(R.id.sect_general_phone);
        assertEquals(2, ((ViewGroup) section.getChildAt(0).findViewById(R.id.kind_editors)).getChildCount());
    }

    @Test
    public void deletingTheLastNumberMarksItAndHidesThePhones() throws Exception {
        ContactEditorView2 form = bind(HostData.addContact(activity.getContentResolver(), "Ann", "Lee", "5550100"));

        View editor = (View) Views.withText(form, "5550100").getParent().getParent();
        editor.findViewById(R.id.edit_delete).performClick();

        ValuesDelta phone = state.get(0).getMimeEntries(Phone.CONTENT_ITEM_TYPE).get(0);
        assertFalse(phone.isVisible());
        assertEquals(View.GONE, form.findViewById(R.id.sect_general_container_phone).getVisibility());
    }

    @Test
    public void withTwoAccountsTheNewNumberGoesToTheAccountPicked() throws Exception {
        ContactEditorView2 form = bind(HostData.addContact(activity.getContentResolver(), "Ann", "Lee", "5550100"),
                HostData.addContact(activity.getContentResolver(), "Ann", "Lee", "5550200"));

        clickAddPhone(form);
        ListView accounts = ((HtcAlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertNotNull(accounts);
        accounts.performItemClick(null, 1, 1);

        assertEquals(1, state.get(0).getMimeEntriesCount(Phone.CONTENT_ITEM_TYPE, true));
        assertEquals(2, state.get(1).getMimeEntriesCount(Phone.CONTENT_ITEM_TYPE, true));
    }
}
