package com.htc.contacts.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityDeltaList;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.Views;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S3-10: the contact editor form, bound to a contact's raw contact as read from the provider, edits its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ContactEditorView2Test {

    @Test
    public void editsTheNumberAndAddsAPhoneRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long raw = HostData.addContact(activity.getContentResolver(), "Ann", "Lee", "5550100");
        EntityDeltaList state = new EntityDeltaList();
        try (Cursor c = activity.getContentResolver().query(RawContactsEntity.CONTENT_URI, null,
                RawContacts._ID + "=" + raw, null, null)) {
            EntityIterator entities = RawContacts.newEntityIterator(c);
            Entity before = entities.next();
            state.add(EntityDelta.fromBefore(before));
        }

        ContactEditorView2 form = (ContactEditorView2) LayoutInflater.from(activity)
                .inflate(R.layout.specific_contact_editor, null);
        activity.setContentView(form);
        form.setState(state, AccountTypeManager.getInstance(activity));

        EditText number = (EditText) Views.withText(form, "5550100");
        assertNotNull(number);
        number.setText("5550199");
        ValuesDelta phone = state.get(0).getPrimaryEntry(Phone.CONTENT_ITEM_TYPE);
        assertEquals("5550199", phone.getAfter().getAsString(Phone.NUMBER));

        ArrayList<View> add = new ArrayList<>();
        form.findViewsWithText(add, "Add phone", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
        assertEquals(2, state.get(0).getMimeEntriesCount(Phone.CONTENT_ITEM_TYPE, true));
        ViewGroup section = (ViewGroup) form.findViewById(R.id.sect_general_phone);
        assertEquals(2, ((ViewGroup) section.getChildAt(0).findViewById(R.id.kind_editors)).getChildCount());
    }
}
