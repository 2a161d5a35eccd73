package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.ContactDetailLayerCarouselActivity;
import com.htc.contacts.HtcContactDetailAdapter;
import com.htc.people.PeopleHostApp;
import com.htc.people.test.HostProviders;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** S2-11: a contact's card opens on its details tab, which lists the contact's number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactDetailLayerCarouselFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailLayerCarouselFragmentTest {

    /** The program's Application, started with the host's providers in place. */
    public static class HostedApp extends PeopleHostApp {
        @Override
        public void onCreate() {
            HostProviders.register();
            super.onCreate();
        }
    }

    @Test
    public void cardShowsTheContactsDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]); // a device lists its sync adapters, if none
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc").withValue(RawContacts.ACCOUNT_NAME, "pcsc").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, "Ada").withValue(StructuredName.FAMILY_NAME, "Lovelace").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "0212345678")
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        ContentProviderResult[] results = app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        Cursor c = app.getContentResolver().query(results[0].uri, new String[] { RawContacts.CONTACT_ID }, null, null, null);
        c.moveToFirst();
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0));
        c.close();

        Activity activity = Robolectric.buildActivity(ContactDetailLayerCarouselActivity.class,
                new Intent(Intent.ACTION_VIEW, contact)).setup().get();
        ContactDetailLayerCarouselFragment card = null;
        for (int i = 0; i < 100 && (card == null || !card.isDetailInfoLoaded()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            card = (ContactDetailLayerCarouselFragment) activity.getFragmentManager().findFragmentByTag("ContactDetailLayerCarouselActivity");
        }
        assertTrue(card.isDetailInfoLoaded());
        assertEquals("Ada Lovelace", card.mInfo.sDisplayName);
        ShadowLooper.idleMainLooper();
        HtcViewContactDetailFragment details = (HtcViewContactDetailFragment) card.getTabFragmentByTag("PEOPLE_DETAIL_VIEW_DETAIL");
        android.widget.ListAdapter rows = details.getListView().getAdapter();
        boolean numberShown = false;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            numberShown |= row instanceof HtcContactDetailAdapter.Entry
                    && String.valueOf(((HtcContactDetailAdapter.Entry) row).text2).contains("0212345678");
        }
        assertTrue(numberShown);
    }
}
