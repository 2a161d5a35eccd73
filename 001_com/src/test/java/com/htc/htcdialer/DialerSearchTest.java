package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.search.SearchModule;
import com.htc.people.test.HostProviders;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Smart search in the dialer process: the local service caches the contacts, and typed keys find them by name and number. */
@RunWith(RobolectricTestRunner.class)
public class DialerSearchTest {

    @Test
    public void typingDigitsFindsTheMatchingContacts() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        HostProviders.register();
        ContentResolver resolver = app.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, "Anna").withValue(StructuredName.FAMILY_NAME, "Berg").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "555-010-0002")
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);

        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(app).onCreate();
        DialerService.isPreloadDone = false;
        Robolectric.buildService(DialerService2.class).create();
        for (int i = 0; i < 300 && !DialerService.isPreloadDone; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(DialerService.isPreloadDone);

        final ArrayList<Object> results = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 203) {
                    results.add(msg.obj);
                }
            }
        };
        SearchModule search = new SearchModule(ui);
        assertEquals("Anna Berg", find(search, results, "2:6:6:2:"));
        assertEquals("Anna Berg", find(search, results, "5:5:5:0:"));
    }

    @SuppressWarnings("unchecked")
    private static String find(SearchModule search, ArrayList<Object> results, String keys) throws Exception {
        results.clear();
        search.setClicked(keys);
        search.doSearch(keys);
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<SearchableObjectData> list = (ArrayList<SearchableObjectData>) ((HashMap<String, Object>) results.get(0)).get("result");
        for (SearchableObjectData item : list) {
            if (item.object instanceof SearchableContactData) {
                return ((SearchableContactData) item.object).name;
            }
        }
        return null;
    }
}
