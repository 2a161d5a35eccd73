package com.htc.vcard;

/** Receives what a VCardParser reads: the start and end of the source, and of each entry with its properties. */
public interface VCardInterpreter {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
