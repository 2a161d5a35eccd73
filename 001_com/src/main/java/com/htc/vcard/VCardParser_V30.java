package com.htc.vcard;

import ezvcard.VCardVersion;

/** Reads vCard 3.0; other versions throw VCardVersionException unless the check is off. */
public class VCardParser_V30 extends VCardParser {
    public VCardParser_V30() {
        super(VCardVersion.V3_0);
    }

    public VCardParser_V30(int vcardType) {
        super(VCardVersion.V3_0);
    }
}
