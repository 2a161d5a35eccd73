package com.htc.wrap.messaging.com.google.android.mms.pdu;

/**
 * The MMS PDU header field and value constants, as the platform's PduHeaders defines them; the
 * wrappers read messages of the platform's MMS provider, so they share its numbers.
 */
public class PduHeaders extends com.google.android.mms.pdu.PduHeaders {
}
