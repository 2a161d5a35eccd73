package com.htc.people.test;

import host.providers.CallLogStandInProvider;
import host.providers.ContactsStandInProvider;
import host.providers.MessagesStandInProvider;

import android.content.ContentResolver;
import android.content.SyncAdapterType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** Registers the host's stand-in providers (contacts, call log, messages) as the device would have them. */
public final class HostProviders {

    private HostProviders() {
    }

    public static void register() {
        Robolectric.buildContentProvider(ContactsStandInProvider.class).create(ContactsStandInProvider.AUTHORITY);
        Robolectric.buildContentProvider(CallLogStandInProvider.class).create(CallLogStandInProvider.AUTHORITY);
        for (String authority : MessagesStandInProvider.AUTHORITIES) {
            Robolectric.buildContentProvider(MessagesStandInProvider.class).create(authority);
        }
        // a device always lists its sync adapters, if only the system's own
        if (ContentResolver.getSyncAdapterTypes() == null) {
            ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        }
    }
}
