package com.htc.vcard;

/** Receives each contact a VCardEntryConstructor builds, between onStart and onEnd of the source. */
public interface VCardEntryHandler {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
