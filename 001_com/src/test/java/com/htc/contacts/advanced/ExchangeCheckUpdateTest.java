package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.HtcEasPim.eas.EASGalElement;
import com.htc.lib1.HtcEasPim.eas.EASGalSearchResult;
import com.htc.lib1.HtcEasPim.eas.IEASSvc;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The Exchange directory's newer data of a contact is merged into it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ExchangeCheckUpdateTest {

    /** The mail app's Exchange service, answering one directory entry for the contact. */
    private static class DirectoryService extends IEASSvc.Stub {
        @Override
        public EASGalSearchResult searchGAL(String accountName, String query) {
            EASGalElement ada = new EASGalElement();
            ReflectionHelpers.setField(ada, "mFirstName", "Ada");
            ReflectionHelpers.setField(ada, "mLastName", "Lovelace");
            ReflectionHelpers.setField(ada, "mEmailAddress", "ada@corp.example");
            ReflectionHelpers.setField(ada, "mMobilePhone", "0999");
            EASGalSearchResult result = new EASGalSearchResult();
            ArrayList<EASGalElement> elements = new ArrayList<>();
            elements.add(ada);
            result.setElements(elements);
            result.setTotal(1);
            return result;
        }
    }

    private static int phones(ContentResolver resolver, String number) {
        try (Cursor c = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ?",
                new String[] {Phone.CONTENT_ITEM_TYPE, number}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void newerDirectoryDataIsMergedIntoTheContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContentResolver resolver = app.getContentResolver();
        AccountWithDataSet exchange = new AccountWithDataSet("ada@corp.example", "com.htc.android.mail.eas", null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, exchange.type).withValue(RawContacts.ACCOUNT_NAME, exchange.name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, "Ada").withValue(StructuredName.FAMILY_NAME, "Lovelace").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, "ada@corp.example").build());
        long raw = Long.parseLong(resolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri.getLastPathSegment());
        Intent bind = new Intent("com.htc.android.mail.eassvc.EASAppSvc.bind").setPackage("com.htc.android.mail");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.htc.android.mail", "com.htc.android.mail.eassvc.EASAppSvc"), new DirectoryService());

        Intent check = new Intent().setClassName(app, ExchangeCheckUpdateActivity.class.getName())
                .putExtra("searchString", "Ada Lovelace").putExtra("email_size", 1).putExtra("email_0", "ada@corp.example")
                .putExtra("contact_id", String.valueOf(HostData.contactId(resolver, raw))).putExtra("account", exchange);
        Activity update = Robolectric.buildActivity(ExchangeCheckUpdateActivity.class, check).setup().get();
        final ListView fields = (ListView) update.findViewById(R.id.listview);
        HostData.waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getCount() > 0
                && ((HtcButtonFrameLayout) update.findViewById(R.id.buttonLayout)).getButton1View().isEnabled());
        ((HtcButtonFrameLayout) update.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(() -> phones(resolver, "0999") == 1);

        assertEquals(1, phones(resolver, "0999"));
    }
}
