package com.daltedex.dualsim;

/**
 * A finished scan: the telephony adapter that fits the phone and the fields (slots, SIM ids,
 * phone services, SIM contact addresses, call-log column) that tell the SIMs apart.
 */
public class ScanResult {

    public final String telephony;
    public final String fields;

    public ScanResult(String telephony, String fields) {
        this.telephony = telephony;
        this.fields = fields;
    }
}
