package com.htc.contacts.indicator;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.StatusUpdates;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The indicators of one person in a list: the latest status line of the contact and the number of
 * missed calls from its numbers that are still new. The result is read again when one of
 * {@link #getlistenObserverForUris()} changes while the observers are enabled.
 */
public class PersonIndicatorRequest extends IndicatorRequest {
    private final Context mContext;
    private final boolean mQueryStatus;
    private final boolean mQueryPresence;
    private long mPersonId;
    private long mStatusId = -1;
    private boolean mStatusWithoutPresence;
    private boolean mSelfObserver = true;
    private boolean mObserversEnabled = true;
    private ContentObserver mObserver;

    public PersonIndicatorRequest(Context context, IndicatorResultListener listener, Bundle bundle, long personId) {
        this(context, listener, bundle, personId, true, true);
    }

    public PersonIndicatorRequest(Context context, IndicatorResultListener listener, Bundle bundle, long personId,
            boolean queryStatus, boolean queryPresence) {
        super(listener, bundle);
        mContext = context.getApplicationContext();
        mPersonId = personId;
        mQueryStatus = queryStatus;
        mQueryPresence = queryPresence;
        enableObservers();
    }

    /** The URIs whose changes can change a person's indicators. */
    public static ArrayList<Uri> getlistenObserverForUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(StatusUpdates.CONTENT_URI);
        uris.add(Calls.CONTENT_URI);
        return uris;
    }

    public void setStatusUpdateWithoutPresence(boolean withoutPresence) {
        mStatusWithoutPresence = withoutPresence;
    }

    /** False when the owner observes {@link #getlistenObserverForUris()} itself and calls notifyForOnChange. */
    public void requestEnableSelfObserver(boolean enable) {
        mSelfObserver = enable;
        if (!enable) {
            unregisterObserver();
        } else if (mObserversEnabled) {
            enableObservers();
        }
    }

    public synchronized void changePersonId(Bundle bundle, long personId) {
        mBundle = bundle;
        mPersonId = personId;
        mStatusId = -1;
    }

    public synchronized void changeStatusId(long statusId) {
        mStatusId = statusId;
    }

    public void enableObservers() {
        mObserversEnabled = true;
        if (mSelfObserver && mObserver == null) {
            mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    notifyForOnChange(uri);
                }
            };
            ContentResolver resolver = mContext.getContentResolver();
            for (Uri uri : getlistenObserverForUris()) {
                resolver.registerContentObserver(uri, true, mObserver);
            }
        }
    }

    public void disableObservers() {
        mObserversEnabled = false;
        unregisterObserver();
    }

    public void close() {
        disableObservers();
        mProcessor = null;
    }

    /** Runs the request again on the processor that last ran it. */
    public void notifyForOnChange(Uri uri) {
        IndicatorProcessor processor = mProcessor;
        if (mObserversEnabled && processor != null) {
            processor.addRequest(this);
        }
    }

    private void unregisterObserver() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    protected IndicatorResult process() {
        long personId;
        Bundle bundle;
        synchronized (this) {
            personId = mPersonId;
            bundle = mBundle;
        }
        if (personId <= 0) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        IndicatorResult.StatusInfo info = new IndicatorResult.StatusInfo();
        if (mQueryStatus) {
            Cursor c = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.CONTACT_STATUS,
                    Contacts.CONTACT_STATUS_RES_PACKAGE, Contacts.CONTACT_STATUS_ICON, Contacts.CONTACT_STATUS_LABEL,
                    Contacts.CONTACT_PRESENCE }, Contacts._ID + "=?", new String[] { String.valueOf(personId) }, null);
            if (c != null) {
                try {
                    if (c.moveToFirst() && (mStatusWithoutPresence || !mQueryPresence || !c.isNull(4))) {
                        info.mStatusMessage = c.getString(0);
                        info.mStatusPackage = c.getString(1);
                        info.mStatusIconRes = c.getInt(2);
                        info.mStatusLabelRes = c.getInt(3);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return new IndicatorResult(bundle, info, countNewMissedCalls(resolver, personId));
    }

    private static int countNewMissedCalls(ContentResolver resolver, long personId) {
        ArrayList<String> args = new ArrayList<String>();
        Cursor phones = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
                new String[] { String.valueOf(personId) }, null);
        if (phones != null) {
            try {
                while (phones.moveToNext()) {
                    if (!TextUtils.isEmpty(phones.getString(0))) {
                        args.add(phones.getString(0));
                    }
                }
            } finally {
                phones.close();
            }
        }
        if (args.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder(Calls.TYPE + "=" + Calls.MISSED_TYPE + " AND " + Calls.NEW + "=1 AND "
                + Calls.NUMBER + " IN (");
        for (int i = 0; i < args.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(')');
        Cursor calls = resolver.query(Calls.CONTENT_URI, new String[] { Calls._ID }, where.toString(),
                args.toArray(new String[args.size()]), null);
        if (calls == null) {
            return 0;
        }
        try {
            return calls.getCount();
        } finally {
            calls.close();
        }
    }
}
