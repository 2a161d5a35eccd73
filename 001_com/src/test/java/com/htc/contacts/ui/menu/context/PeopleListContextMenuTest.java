package com.htc.contacts.ui.menu.context;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.ContactEditorActivity;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.fragment.GroupPeopleViewFragment;
import com.htc.contactssub.R;
import com.htc.people.test.ContactEditors;
import com.htc.people.test.Contacts;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A long press on a favourite offers its actions; Edit opens the contact's editor, which renames it and adds a number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PeopleListContextMenuTest {

    @Test
    public void longPressEditRenamesTheContactAndAddsANumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        long anna = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        ContentValues starred = new ContentValues();
        starred.put(ContactsContract.Contacts.STARRED, 1);
        app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna), starred, null, null);

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_FAVORITES_GROUP)).setup().get();
        ShadowLooper.idleMainLooper();
        GroupPeopleViewFragment favourites = (GroupPeopleViewFragment) activity.getFragmentManager()
                .findFragmentByTag("BrowseLayerCarouselActivity").getChildFragmentManager()
                .findFragmentByTag(BrowseLayerCarouselFragment.TAG_FAVORITES_GROUP);
        GridView grid = favourites.getGridView();
        grid.showContextMenuForChild(grid.getChildAt(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int edit = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if (app.getString(R.string.menu_popup_editContact).equals(String.valueOf(items.getItem(i)))) {
                edit = i;
            }
        }
        shadowOf(menu).clickOnItem(edit);

        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals(String.valueOf(anna), editor.getData().getLastPathSegment());

        ContactEditorActivity screen = ContactEditors.open(editor);
        ((TextView) screen.findViewById(R.id.name)).setText("Anna Lind");
        View form = screen.findViewById(R.id.contact_editor);
        ContactEditors.addPhone(form);
        Views.ofClass(ContactEditors.phoneRows(form, 0).getChildAt(1), EditText.class).setText("555-010-0009");
        ContactEditors.save(screen);

        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna),
                new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null)) {
            c.moveToFirst();
            assertEquals("Anna Lind", c.getString(0));
        }
        assertEquals(List.of("5550100002", "5550100009"),
                ContactEditors.numbers(app.getContentResolver(), Phone.CONTACT_ID, anna));
    }
}
