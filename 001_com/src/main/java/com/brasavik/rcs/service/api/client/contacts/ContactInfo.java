package com.brasavik.rcs.service.api.client.contacts;

import com.brasavik.rcs.service.api.client.capability.Capabilities;

/**
 * What the RCS stack's address book knows of a contact: whether it is an RCS contact, whether
 * its chat is blocked, and its capabilities.
 */
public class ContactInfo {
    private final String contact;
    private final boolean rcsContact;
    private final boolean imBlocked;
    private final Capabilities capabilities;

    public ContactInfo(String contact, boolean rcsContact, boolean imBlocked, Capabilities capabilities) {
        this.contact = contact;
        this.rcsContact = rcsContact;
        this.imBlocked = imBlocked;
        this.capabilities = capabilities;
    }

    public String getContact() {
        return contact;
    }

    public boolean isRcsContact() {
        return rcsContact;
    }

    public boolean isImBlocked() {
        return imBlocked;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }
}
