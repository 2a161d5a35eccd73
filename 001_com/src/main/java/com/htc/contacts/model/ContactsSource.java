package com.htc.contacts.model;

/**
 * The older name of an account type's editing description; {@link AccountType} is the full one
 * and extends this, so code written against either name sees the same kinds.
 */
public abstract class ContactsSource {
    public abstract DataKind getKindForMimetype(String mimeType);
}
