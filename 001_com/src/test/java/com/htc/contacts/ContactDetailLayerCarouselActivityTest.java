package com.htc.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;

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

/** S1-04: viewing a contact opens its card with its name and number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailLayerCarouselActivityTest {

    @Test
    public void cardShowsTheContactsNameAndNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long contact = HostData.contactId(app.getContentResolver(),
                HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100"));
        Intent view = new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName());
        // as Android resolves it: by the type the contacts provider gives the contact's URI
        view.setDataAndType(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact),
                app.getContentResolver().getType(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)));
        view.setComponent(app.getPackageManager().resolveActivity(view, 0).getComponentInfo().getComponentName());
        Activity card = Robolectric.buildActivity(ContactDetailLayerCarouselActivity.class, view).setup().get();
        HostData.waitFor(() -> HostData.texts(card.getWindow().getDecorView()).contains("Anna Berg"));

        List<String> shown = HostData.texts(card.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Anna Berg"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.replaceAll("\\D", "").equals("5550100")));
    }
}
