/*
 * Hands a contact to Android Beam as a vCard. The vCard goes in a single NDEF message holding one
 * "text/x-vcard" MIME record. Each instance works in one of two modes: it is given a contact URI
 * and reads the vCard from the contacts provider each time a push is requested, or it is given
 * ready-made vCard bytes and a Handler. The static register methods build the instance on a
 * background thread and install it on the activity as the message callback. The bytes variant also
 * installs it as the push-complete callback, so the Handler is told when a push finishes.
 */
package com.htc.contacts.advanced;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NfcHandler implements
        NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {

    /**
     * Message code that onNdefPushComplete sends to the Handler from the byte-array constructor.
     */
    public static final int NFC_PUSH_COMPLETE = 1;

    private static final String TAG = "NfcHandler";

    /**
     * Lookup-key value that selects the user's own profile vCard instead of a contact vCard.
     */
    private static final String PROFILE_LOOKUP_KEY = "profile";

    private final Uri mUri;

    private final byte[] mVCard;

    private final ContentResolver mContentResolver;

    private Handler mHandler = null;

    private Context mContext = null;

    /**
     * URI mode: createNdefMessage reads the vCard from this URI, and no Handler is set, so a
     * completed push is not reported.
     */
    public NfcHandler(Uri uri, ContentResolver resolver, Context context) {
        mUri = uri;
        mVCard = null;
        mContentResolver = resolver;
        mContext = context;
    }

    /**
     * Byte mode: these bytes are sent as they are, and a completed push is reported to handler.
     */
    public NfcHandler(byte[] vcard, ContentResolver resolver, Handler handler, Context context) {
        mUri = null;
        mVCard = vcard;
        mContentResolver = resolver;
        mHandler = handler;
        mContext = context;
    }

    /**
     * Returns true only when an adapter exists, NFC is on and NDEF push is enabled; a false from
     * any check short-circuits.
     */
    public static boolean isNFCAvailable(Activity activity) {
        final Context context = activity.getApplicationContext();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null)
            return false;

        if (adapter.isEnabled() == false)
            return false;

        if (adapter.isNdefPushEnabled() == false)
            return false;

        return true;
    }

    /**
     * Returns at once; the callback is installed later on a new thread and is skipped if the
     * activity is finishing by then. An IllegalStateException from the adapter is only logged.
     */
    public static void register(final Activity activity, final Uri uri) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final Context context = activity.getApplicationContext();
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
                    if (adapter == null) {
                        Log.d(TAG, "NFC not available on this device...");
                    } else if (activity.isFinishing() == false) {
                        adapter.setNdefPushMessageCallback(new NfcHandler(uri, activity.getContentResolver(), activity.getApplicationContext()),
                                activity);
                    } else {
                        Log.d(TAG, "Activity is finishing, do not call setNdefPushMessageCallback...");
                    }
                } catch (IllegalStateException e) {
                    Log.d(TAG, "IllegalStateException occurred", e);
                }
            }
        };
        thread.start();
    }

    /**
     * Same as the URI variant, but one instance serves as both the message callback and the
     * push-complete callback, so the Handler gets NFC_PUSH_COMPLETE.
     */
    public static void register(final Activity activity, final byte[] vcard, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final Context context = activity.getApplicationContext();
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
                    if (adapter == null) {
                        Log.d(TAG, "NFC not available on this device...");
                    } else if (activity.isFinishing() == false) {
                        NfcHandler nfcHandler = new NfcHandler(vcard,activity.getContentResolver(), handler, activity.getApplicationContext());
                        adapter.setNdefPushMessageCallback(nfcHandler, activity);
                        adapter.setOnNdefPushCompleteCallback(nfcHandler, activity);
                    } else {
                        Log.d(TAG, "Activity is finishing, do not call setNdefPushMessageCallback...");
                    }
                } catch (IllegalStateException e) {
                    Log.d(TAG, "IllegalStateException occurred", e);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onNdefPushComplete(NfcEvent event) {
        // Instances from the URI constructor have no Handler, so their completions are ignored.
        if (mHandler != null) {
            mHandler.obtainMessage(NFC_PUSH_COMPLETE).sendToTarget();
        }
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // Stays null when neither source is set or reading fails; returning null sends nothing.
        NdefMessage ndefMessage = null;
        // create vcard data from a uri.
        if (mUri != null) {
            // Get the contact lookup key.
            String lookupKey = Uri.encode(mUri.getPathSegments().get(2));
            // For a lookup URI with path segments [contacts, lookup, KEY, ID], the key taken above
            // is segment 2, KEY.
            Uri lookupUri = null;
            // if this is a profile uri.
            if (lookupKey.equals(PROFILE_LOOKUP_KEY)) {
                // Setup the lookup uri for building a vcard for profile.
                lookupUri = ContactsContract.Profile.CONTENT_VCARD_URI.buildUpon()
                                                      .appendQueryParameter(Contacts.QUERY_PARAMETER_VCARD_NO_PHOTO, "true")
                                                      .build();
            } else {
                // Setup the lookup uri.
                lookupUri = Contacts.CONTENT_VCARD_URI.buildUpon()
                                                      .appendEncodedPath(lookupKey)
                                                      .appendQueryParameter(Contacts.QUERY_PARAMETER_VCARD_NO_PHOTO, "true")
                                                      .build();
            }
            // Create the vcard.
            ByteArrayOutputStream ndefBytes = new ByteArrayOutputStream();
            // Copies the provider stream 1024 bytes at a time; read returns -1 at end of stream,
            // which ends the loop.
            byte[] buffer = new byte[1024];
            InputStream input = null;
            try {
                input = mContentResolver.openInputStream(lookupUri);
                while (true) {
                    int len = input.read(buffer);
                    if (len > 0) {
                        ndefBytes.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }

                // The profile vCard gets an extra phone line only when
                // FeatureUtil.isSupport_SIM_MSISDN() returns true and the shared contact is the
                // profile.
                if (FeatureUtil.isSupport_SIM_MSISDN() && lookupKey.equals(PROFILE_LOOKUP_KEY) ) {
                    // Decodes the bytes with the platform default charset; they are re-encoded the
                    // same way when the record is built below.
                    StringBuffer vcard = new StringBuffer(ndefBytes.toString());
                    TelephonyManager tMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String no = null;
                    if(null != tMgr){
                        no = tMgr.getLine1Number();
                    }
                    // A null or empty number, or a missing TelephonyManager, leaves the vCard
                    // unchanged.
                    if(!TextUtils.isEmpty(no)){
                        String mobileTag = "TEL;CELL:"+  no + "\n";
                        int end_pos = vcard.indexOf("END:VCARD");
                        // The line is inserted only when "END:VCARD" is found past index 0, so
                        // that it lands just before the closing line, e.g.
                        // "...TEL;CELL:<number>\nEND:VCARD". With no marker, indexOf gives -1 and
                        // nothing is inserted.
                        if(end_pos>0){
                            vcard.insert(end_pos, mobileTag);
                        }
                    }

                    // Create the NdefRecord.
                    NdefRecord vcardRecord = new NdefRecord(
                            NdefRecord.TNF_MIME_MEDIA,
                            "text/x-vcard".getBytes(),
                            new byte[0],
                            vcard.toString().getBytes());
                    // Create the NdefMessage.
                    ndefMessage = new NdefMessage(new NdefRecord[] { vcardRecord });
                } else {
                    // Create the NdefRecord.
                    NdefRecord vcardRecord = new NdefRecord(
                            NdefRecord.TNF_MIME_MEDIA,
                            "text/x-vcard".getBytes(),
                            new byte[0],
                            ndefBytes.toByteArray());
                    // Create the NdefMessage.
                    ndefMessage = new NdefMessage(new NdefRecord[] { vcardRecord });
                }
            } catch (IOException e) {
                // A read failure drops any partly built message, so nothing is pushed.
                Log.e(TAG, "IOException creating vcard.");
                ndefMessage = null;
            } finally {
                // The stream is closed on both success and failure paths; a failure while closing
                // is only logged.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        Log.w(TAG, "IOException closing vcard stream.");
                    }
                }
            }

        // create ndefMessage from a vcard data.
        } else if (mVCard != null) {
            // Create the NdefRecord.
            NdefRecord vcardRecord = new NdefRecord(
                    NdefRecord.TNF_MIME_MEDIA,
                    "text/x-vcard".getBytes(),
                    new byte[0],
                    mVCard);
            // Byte mode wraps the stored bytes unchanged, so they must already be a complete
            // vCard.
            ndefMessage = new NdefMessage(new NdefRecord[] { vcardRecord });
        } else {
            Log.w(TAG, "No contact URI or vcard data to share.");
        }
        return ndefMessage;
    }
}
