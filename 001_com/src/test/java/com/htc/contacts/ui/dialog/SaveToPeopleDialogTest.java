package com.htc.contacts.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.htc.contacts.ContactEditorActivity;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contactssub.R;
import com.htc.people.test.ContactEditors;
import com.htc.people.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saving a number offers a new contact, which opens the editor with the number and saves it under the typed name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class SaveToPeopleDialogTest {

    @Test
    public void saveToNewContactOpensTheEditorWithTheNumber() {
        SaveToPeopleDialog activity = Robolectric.buildActivity(SaveToPeopleDialog.class,
                new Intent().putExtra("phone", "555-010-0002")).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(Views.withText(dialog.findViewById(R.id.number), "555-010-0002"));

        dialog.findViewById(R.id.saveTo_new_button).performClick();

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("555-010-0002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        ContactEditorActivity editor = ContactEditors.open(insert);
        ((TextView) editor.findViewById(R.id.name)).setText("Ola Nordmann");
        ContactEditors.save(editor);

        try (Cursor c = editor.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Ola Nordmann", c.getString(0));
            assertEquals("555-010-0002", c.getString(1));
        }
    }
}
