package com.htc.people.test;

import host.providers.CallLogStandInProvider;
import host.providers.ContactsStandInProvider;
import host.providers.MailStandInProvider;
import host.providers.MessagesStandInProvider;
import host.providers.VoicemailStandInProvider;
import host.telephony.HtcTelephonyStandInService;

import com.android.internal.telephony.IHtcTelephony;

import java.util.Map;

import android.content.ContentResolver;
import android.content.SyncAdapterType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** Registers the host's stand-in providers (contacts, call log, voicemail status, messages, mail) as the device would have them. */
public final class HostProviders {

    private HostProviders() {
    }

    public static void register() {
        Robolectric.buildContentProvider(ContactsStandInProvider.class).create(ContactsStandInProvider.AUTHORITY);
        Robolectric.buildContentProvider(CallLogStandInProvider.class).create(CallLogStandInProvider.AUTHORITY);
        Robolectric.buildContentProvider(VoicemailStandInProvider.class).create(VoicemailStandInProvider.AUTHORITY);
        Robolectric.buildContentProvider(MailStandInProvider.class).create(MailStandInProvider.AUTHORITY);
        for (String authority : MessagesStandInProvider.AUTHORITIES) {
            Robolectric.buildContentProvider(MessagesStandInProvider.class).create(authority);
        }
        // a device always lists its sync adapters, if only the system's own
        if (ContentResolver.getSyncAdapterTypes() == null) {
            ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        }
    }

    /** Registers the vendor telephony service stand-in under its name, as the device's service manager has it. */
    public static void registerTelephony() {
        ShadowServiceManager.addBinderService(HtcTelephonyStandInService.SERVICE_NAME, IHtcTelephony.class,
                new HtcTelephonyStandInService(RuntimeEnvironment.getApplication()));
    }

    /** Takes the stand-in away again: the service manager keeps it across tests otherwise. */
    public static void unregisterTelephony() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove(HtcTelephonyStandInService.SERVICE_NAME);
    }
}
