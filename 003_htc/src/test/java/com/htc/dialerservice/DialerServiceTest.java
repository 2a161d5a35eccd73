package com.htc.dialerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.CallLog;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.service.dialer.ContactData;
import com.htc.service.dialer.IDialerService;

import host.providers.CallLogStandInProvider;
import host.providers.ContactsStandInProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

/** The search service app as the dialer reaches it: bound with its action, called through the binder. */
@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {

    private ServiceController<DialerService> mController;
    private IDialerService mService;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DialerServiceApp);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsStandInProvider.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandInProvider.class, CallLogStandInProvider.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        DialerServiceStart.addHostContact(resolver, "Anna", "Berg", "555-010-0002");
        DialerServiceStart.addHostContact(resolver, "\u738bTV", null, "555-010-0009");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "0800123");
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
        ContentValues blocked = new ContentValues();
        blocked.put(HtcContactsContract.BLOCKED_NUMBER.NUMBER, "0900666777");
        resolver.insert(HtcContactsContract.BLOCKED_NUMBER.CONTENT_URI, blocked);

        // the cache's flag is static: a service of an earlier test may have set it
        DialerService.isPreloadDone = false;
        mController = Robolectric.buildService(DialerService.class,
                new Intent("com.htc.dialerservice.DIALER_SERVICE").setPackage(app.getPackageName())).create();
        final IBinder local = mController.get().onBind(mController.getIntent());
        // the dialer runs in another process: its calls arrive as transactions
        mService = IDialerService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
        for (int i = 0; i < 300 && !DialerService.isPreloadDone; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(DialerService.isPreloadDone);
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    private ArrayList<SearchableObjectData> search(String keys) throws RemoteException {
        return search(101, keys);
    }

    private ArrayList<SearchableObjectData> search(int type, String keys) throws RemoteException {
        return result(mService.accessCache(type, Uri.encode(keys) + "/0"));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<SearchableObjectData> result(Bundle bundle) {
        bundle.setClassLoader(SearchableObjectData.class.getClassLoader());
        HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("searchResult");
        return (ArrayList<SearchableObjectData>) map.get("result");
    }

    @Test
    public void keypadSearchFindsContactsAndCallLogFromTheCache() throws Exception {
        ArrayList<SearchableObjectData> byName = search("2:6:6:2:");
        SearchableObjectData contact = byName.get(byName.size() - 1);
        assertTrue(contact.sectionIndex != 0);
        assertEquals("Anna Berg", ((SearchableContactData) contact.object).name);

        ArrayList<SearchableObjectData> byNumber = search("0:8:0:0:");
        assertEquals(0, byNumber.get(byNumber.size() - 1).sectionIndex);
    }

    @Test
    public void aListedSearchKeepsItsRowsWhenACallIsLogged() throws Exception {
        int last = result(mService.accessCache(104, "0:8:0:0:")).size() - 1;
        int rows = DialerService.mReference.size();
        mService.notifyInsertCallLog(0, "0311222", System.currentTimeMillis() + 1000, 2, 0);
        for (int i = 0; i < 300 && DialerService.mReference.size() == rows; i++) {
            Thread.sleep(10);
        }
        SearchableObjectData call = result(mService.accessCache(106, String.valueOf(last))).get(0);
        assertEquals("0800123", ((SearchableCallLog) call.object).number);
    }

    @Test
    public void handwrittenTextFindsAHanNameWithCapitals() throws Exception {
        ArrayList<SearchableObjectData> found = search(102, "\u738bT");
        assertEquals("\u738bTV", ((SearchableContactData) found.get(found.size() - 1).object).name);
    }

    @Test
    public void answersCallerLookups() throws Exception {
        ContactData caller = mService.getContactData("5550100002");
        assertEquals("Anna Berg", caller.mDisplayName);
        assertTrue(caller.getContactId() > 0);
        assertTrue(mService.needToHangupCall("0900666777"));
        assertEquals(false, mService.needToHangupCall("5550100002"));
    }
}
