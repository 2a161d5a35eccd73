package com.htc.people.test;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.contacts.model.AccountTypeManager;
import com.htc.contactslib.provider.HtcContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The device's data as tests put it in the host's providers, and waiting for the app's background work. */
public final class HostData {

    private HostData() {
    }

    /** A contact of the phone's PC-sync account (the one lists show), with mobile numbers; returns its raw contact id. */
    public static long addContact(ContentResolver resolver, String given, String family, String... numbers)
            throws Exception {
        return addAccountContact(resolver, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC,
                given, family, numbers);
    }

    /** A contact of the given account, with mobile numbers; returns its raw contact id. */
    public static long addAccountContact(ContentResolver resolver, String type, String name, String given, String family,
            String... numbers) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, type).withValue(RawContacts.ACCOUNT_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        return ContentUris.parseId(results[0].uri);
    }

    /**
     * An account of the device whose contacts sync with the contacts provider. The app's account list is made
     * anew, as in a process started after it (the list is a singleton that would outlive the test).
     */
    public static void addAccount(Context context, String type, String name) {
        ReflectionHelpers.setStaticField(AccountTypeManager.class, "sInstance", null);
        SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
        ArrayList<SyncAdapterType> all = new ArrayList<>(Arrays.asList(types == null ? new SyncAdapterType[0] : types));
        all.add(new SyncAdapterType(ContactsContract.AUTHORITY, type, true, true));
        ShadowContentResolver.setSyncAdapterTypes(all.toArray(new SyncAdapterType[0]));
        Shadows.shadowOf(AccountManager.get(context)).addAccount(new Account(name, type));
        ShadowLooper.idleMainLooper();
    }

    /** Joins two raw contacts into one contact, as linking them by hand does. */
    public static void link(ContentResolver resolver, long rawContactId1, long rawContactId2) {
        ContentValues link = new ContentValues();
        link.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        link.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactId1);
        link.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactId2);
        resolver.update(ContactsContract.AggregationExceptions.CONTENT_URI, link, null, null);
    }

    /** The contact id of a raw contact. */
    public static long contactId(ContentResolver resolver, long rawContactId) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                new String[] { RawContacts.CONTACT_ID }, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Runs the main looper, its clock going with the time, until the condition holds (work on the app's own
     * threads ends), at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts a screen shows, its hidden views left out. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A call of the given type from or to a number, at a time; returns its id. */
    public static long addCall(ContentResolver resolver, String number, int type, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        return ContentUris.parseId(resolver.insert(CallLog.Calls.CONTENT_URI, call));
    }

    /** The numbers of the calls that a call list shows, in its order; its date rows (not enabled) left out. */
    public static List<String> callNumbers(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i)) {
                Cursor call = (Cursor) adapter.getItem(i);
                out.add(call.getString(call.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
            }
        }
        return out;
    }

    /** The first list a screen shows; null if none. */
    public static ListView list(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The screen that Android starts for an intent, asserted to be the given one: matched through the manifest with
     * the type that the provider gives the intent's URI, as startActivity does.
     */
    public static <T extends Activity> ActivityController<T> start(Context context, Intent intent, Class<T> screen) {
        Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(context));
        ResolveInfo found = context.getPackageManager().resolveActivity(typed, PackageManager.MATCH_DEFAULT_ONLY);
        Assert.assertEquals(intent.toString(), screen.getName(), found == null ? null : found.activityInfo.name);
        return Robolectric.buildActivity(screen, new Intent(intent).setClassName(context, screen.getName()));
    }

    /** The first fragment of a class that the screen holds, at any depth; null if none. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return find(activity.getFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
