package com.htc.contacts.vcard;

import android.net.Uri;

import java.util.ArrayList;

/** Where VCardService writes contacts as vCards, in which vCard type, and which contacts (null: all). */
public class ExportRequest {
    public final Uri destUri;
    /** A name of a vCard type (VCardConfig.getVCardTypeFromString), null for the default one. */
    public final String exportType;
    public ArrayList<Integer> contactIds;

    public ExportRequest(Uri destUri) {
        this(destUri, null);
    }

    public ExportRequest(Uri destUri, String exportType) {
        this.destUri = destUri;
        this.exportType = exportType;
    }
}
