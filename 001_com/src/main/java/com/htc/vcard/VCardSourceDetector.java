package com.htc.vcard;

/**
 * First-pass interpreter that estimates the kind of a vCard source. ez-vcard reads every kind and
 * charset alike, so no kind needs telling apart: the estimate is 0 and callers take the configured type.
 */
public class VCardSourceDetector implements VCardInterpreter {
    public int getEstimatedType() {
        return 0;
    }

    /** Null: ez-vcard decodes each property by its own CHARSET, so no charset is estimated. */
    public String getEstimatedCharset() {
        return null;
    }

    @Override
    public void onVCardStarted() {
    }

    @Override
    public void onVCardEnded() {
    }

    @Override
    public void onEntryStarted() {
    }

    @Override
    public void onEntryEnded() {
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
    }
}
