package com.htc.vcard;

import ezvcard.VCardVersion;

/** Reads vCard 2.1; other versions throw VCardVersionException unless the check is off. */
public class VCardParser_V21 extends VCardParser {
    public VCardParser_V21(int vcardType) {
        super(VCardVersion.V2_1);
    }
}
