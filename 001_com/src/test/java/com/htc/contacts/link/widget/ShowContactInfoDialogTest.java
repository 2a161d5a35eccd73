package com.htc.contacts.link.widget;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The popup shows one contact's name and numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ShowContactInfoDialogTest {

    @Test
    public void popupShowsTheContactsNameAndNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "5550100");
        long contact = HostData.contactId(app.getContentResolver(), raw);

        Robolectric.buildActivity(ShowContactInfoDialog.class, new Intent()
                .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact))).setup();
        ShadowLooper.idleMainLooper();

        Dialog popup = ShadowDialog.getLatestDialog();
        List<String> shown = HostData.texts(popup.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Ada Lovelace") && shown.contains("555-0100"));
    }
}
