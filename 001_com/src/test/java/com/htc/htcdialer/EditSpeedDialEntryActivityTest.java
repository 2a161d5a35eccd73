package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.fragment.ContactDetailLayerCarouselFragment;
import com.htc.contactslib.provider.SpeedDial;
import com.htc.people.test.ContactCards;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** "Add speed dial" on a contact's card opens the speed dial editor; the number is saved on the chosen key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class EditSpeedDialEntryActivityTest {

    @Test
    public void contactsNumberIsSavedOnTheChosenKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContentResolver resolver = app.getContentResolver();
        ContactDetailLayerCarouselFragment card = ContactCards.open(new Intent(Intent.ACTION_VIEW,
                ContactRows.insertContact(resolver, "Anna", "Berg", "5550100")));
        Views.chooseMenuItem(card.getActivity(), app.getString(R.string.menu_add_speed_dial));
        Intent edit = shadowOf(card.getActivity()).getNextStartedActivity();

        // the editor runs in the dialer's process
        new DialerApp(app).onCreate();
        EditSpeedDialEntryActivity screen = HostData.start(app, edit, EditSpeedDialEntryActivity.class).setup().get();
        TextView number = (TextView) screen.findViewById(R.id.number).findViewById(R.id.txt_2x1);
        HostData.waitFor(() -> number.getText().length() > 0);
        // the contact's number, then the second key offered (3)
        number.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        screen.findViewById(R.id.location).findViewById(R.id.txt_2x1).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        screen.findViewById(R.id.save_button).performClick();

        try (Cursor c = resolver.query(SpeedDial.CONTENT_URI, null, "location=3", null, null)) {
            c.moveToFirst();
            assertEquals("5550100", c.getString(c.getColumnIndex(SpeedDial.NUMBER)));
        }
    }

    @Test
    public void theEditorShowsTheContactsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Uri contact = ContactRows.insertContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        new DialerApp(app).onCreate();
        // as the contact's card sends it, with the name that the card shows
        Intent edit = new Intent("com.htc.contacts.action.EDIT_SPEED_DIAL", contact).putExtra("name", "Anna Berg");
        EditSpeedDialEntryActivity screen = HostData.start(app, edit, EditSpeedDialEntryActivity.class).setup().get();
        TextView number = (TextView) screen.findViewById(R.id.number).findViewById(R.id.txt_2x1);
        HostData.waitFor(() -> number.getText().length() > 0);
        assertTrue(HostData.texts(screen.findViewById(R.id.htc_list_item_separator)).contains("Anna Berg"));
    }
}
