/*
 * Builds, on a background thread, a map from raw contact id to the phone numbers that the contacts
 * provider's status-update rows mark as video capable, and answers capability lookups against that
 * map. A single shared instance holds the map. query replaces it in one assignment after a full
 * read. isVideoCallCapableByContactID returns false until a query has published one.
 */
package com.htc.htcdialer.volte;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.htc.htcdialer.util.HtcNonPublicAPIs;

import java.util.HashMap;

public class VTCapabilityQueryer{

    /**
     * Created lazily by getInst. The private constructor keeps this the only instance.
     */
    private static VTCapabilityQueryer sVTQueryer = null;

    /**
     * Returns the shared instance.
     * @return
     */
    public static VTCapabilityQueryer getInst(){
        if(null == sVTQueryer){
            sVTQueryer = new VTCapabilityQueryer();
        }
        
        return sVTQueryer;
    }

    private static final int VZW_VOLTE_PRESENCE_ID=112;
    
    // raw contact id -> capable numbers joined with '%'
    private volatile HashMap<Long, String> mRawContactsCapabilityMap;
    /**
     * Reads StatusUpdates rows with mode equal to VZW_VOLTE_PRESENCE_ID and the 2 bit set in
     * chat_capability, using im_account as the raw contact id and im_handle as the number. A null
     * or finishing activity does nothing. A null cursor ends the thread without touching the map
     * or running the callback.
     */
    public void query(final Activity activity, final Runnable runAfterQueryCompleted) {
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                long startTime = SystemClock.elapsedRealtime();
                HashMap<Long, String> rawContactsCapabilityMap = new HashMap<Long, String>();
                Uri uri = ContactsContract.StatusUpdates.CONTENT_URI;
                Cursor cursor = activity.getContentResolver().query(uri, null,
                        "mode=" + VZW_VOLTE_PRESENCE_ID + " AND (chat_capability & 2) >0", null, null);

                if (cursor == null) {
                    return;
                }

                int remoteNumberIdx = cursor.getColumnIndex("im_handle");
                int rawContactContactIdx = cursor.getColumnIndex("im_account");
                try {
                    while (cursor.moveToNext()) {
                        String number = cursor.getString(remoteNumberIdx);
                        long rawContactId = cursor.getLong(rawContactContactIdx);
                        if(number != null){
                            String capabilityNumberStrings = rawContactsCapabilityMap.get((Long)rawContactId);
                            if (capabilityNumberStrings == null) {
                                // Repeated rows for one id are joined with '%': numbers 5550100
                                // then 5550199 for id 7 give "5550100%5550199".
                                capabilityNumberStrings = number;
                            } else {
                                capabilityNumberStrings += "%" + number;
                            }
                            rawContactsCapabilityMap.put(rawContactId, capabilityNumberStrings);
                        }
                        
                    }
                } finally {
                    cursor.close();
                }
                // Published only after the cursor is fully read, so readers see either the
                // previous map or a complete new one.
                mRawContactsCapabilityMap = rawContactsCapabilityMap;

                long newLatency = (SystemClock.elapsedRealtime() - startTime);
                Log.e("VTQuery", "[Dialer]VTCapability query time=" + newLatency);
                // The callback is posted to the UI thread only if the activity is still not
                // finishing once the query ends.
                if (activity != null && !activity.isFinishing()) {
                    if (runAfterQueryCompleted != null) {
                        activity.runOnUiThread(runAfterQueryCompleted);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Only the passed number is normalized; stored entries are compared as read. For id 7 holding
     * "5550100%5550199", the number 555-0199 becomes 5550199, the string splits into two
     * candidates, and true is returned at the second htc_compare match. An unknown id gives false.
     */
    public boolean isVideoCallCapableByContactID(long rawcontactId, String number) {
        if (mRawContactsCapabilityMap == null) {
            return false;
        } else {
            boolean isMatch = false;
            number = PhoneNumberUtils.normalizeNumber(number);
            String capableNumber = mRawContactsCapabilityMap.get(Long.valueOf(rawcontactId));

            if (capableNumber == null) {
                return false;
            }
            
            String capablenumbers[] = capableNumber.split("%");
            int length = capablenumbers.length;
            for(int i = 0; !isMatch && i < length; ++i) {
                if (HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(capablenumbers[i], number)) {
                    return true;
                }
            }
            return isMatch;
        }
    }

    private VTCapabilityQueryer() {
    }
}
