package com.htc.vcard;

/** One property of a vCard entry, as ez-vcard read it. */
public class VCardProperty {
    private final ezvcard.property.VCardProperty mProperty;

    public VCardProperty(ezvcard.property.VCardProperty property) {
        mProperty = property;
    }

    public ezvcard.property.VCardProperty getProperty() {
        return mProperty;
    }
}
