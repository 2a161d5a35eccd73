package com.htc.dialerservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start of the dialer search service app under Robolectric (the host): the app starts, the host's
 * contacts and call log are in place, the dialer binds DialerService with its action and asks it
 * what the dial pad would ask. Run by README's start command; prints the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerServiceStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsStandInProvider.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandInProvider.class, CallLogStandInProvider.AUTHORITY);
        addHostContact(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        addHostContact(app.getContentResolver(), "Cole", "Anders", "555-010-0003");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "0800123");
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        Intent intent = new Intent("com.htc.dialerservice.DIALER_SERVICE").setPackage("com.htc.dialerservice");
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        System.out.println("Bound with " + intent.getAction() + ": " + info.serviceInfo.name);
        ServiceController<DialerService> controller = Robolectric.buildService(DialerService.class, intent).create();
        IDialerService service = IDialerService.Stub.asInterface(controller.get().onBind(intent));
        for (int i = 0; i < 300 && !DialerService.isPreloadDone; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        System.out.println("Search cache built: " + DialerService.isPreloadDone + ", " + DialerService.mContactsMap.size()
                + " contacts, " + DialerService.mCallLogsMap.size() + " calls");

        for (String keys : new String[] {"2:6:", "0:8:0:"}) {
            Bundle bundle = service.accessCache(101, Uri.encode(keys) + "/0");
            bundle.setClassLoader(SearchableObjectData.class.getClassLoader());
            HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("searchResult");
            System.out.println("Keypad " + keys + " -> " + map.get("listtotalcount") + " rows:");
            for (SearchableObjectData row : (ArrayList<SearchableObjectData>) map.get("result")) {
                if (row.object instanceof SearchableContactData) {
                    System.out.println("  contact " + ((SearchableContactData) row.object).name);
                } else if (row.object instanceof SearchableCallLog) {
                    System.out.println("  call    " + ((SearchableCallLog) row.object).number);
                }
            }
        }
        ContactData caller = service.getContactData("5550100003");
        System.out.println("Caller 5550100003: " + (caller == null ? null : caller.getDisplayName()));
        System.out.println("Hang up 5550100003: " + service.needToHangupCall("5550100003"));
        controller.destroy();
    }

    /** One contact of the host's phone book, written as the contacts app writes it. */
    static void addHostContact(ContentResolver resolver, String given, String family, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }
}
