package com.htc.people.test;

import android.content.ContentResolver;

/** Saves a contact in the phone's own (PC-sync) account, as the app saves one; answers its contact id. */
public final class Contacts {

    private Contacts() {
    }

    public static long add(ContentResolver resolver, String given, String family, String... numbers) throws Exception {
        return HostData.contactId(resolver, HostData.addContact(resolver, given, family, numbers));
    }
}
