/*
 * Caches which raw contacts have video-capable addresses, reading the contacts StatusUpdates table
 * on a background thread, and answers per-number lookups from that cache. query() publishes a
 * freshly built map when the read finishes, then posts the caller's Runnable to the activity's UI
 * thread. isVideoCallCapableByRawContactID returns false until a query has completed.
 */
package com.htc.contacts.volte;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.HtcNonPublicAPIs;

import java.util.HashMap;

public class VTCapabilityQueryer {

    /**
     * Created on the first getInst call and shared by all callers in the process.
     */
    private static VTCapabilityQueryer sVTQueryer = null;

    public static VTCapabilityQueryer getInst() {
        if (null == sVTQueryer) {
            sVTQueryer = new VTCapabilityQueryer();
        }
        return sVTQueryer;
    }
    /**
     * Maps a raw contact id to its addresses joined by '%'; null until the first successful query,
     * and replaced whole rather than edited.
     */
    private volatile HashMap<Long,String> mRawContactsCapabilityMap = null;
    private VTCapabilityQueryer() {}

    public void query(final Activity activity, final Runnable runAfterQueryCompleted) {
        // A null or finishing activity starts no query, and the Runnable never runs.
        if (null == activity || activity.isFinishing())
            return;

        Thread queryThread = new Thread() {
            public void run() {
                long startTime = SystemClock.elapsedRealtime();

                // Filled locally so lookups keep seeing the previous complete map until the
                // assignment below.
                HashMap<Long, String> rawContatsCapabilityMap = new HashMap<Long, String>();
                Uri capabilityUri = ContactsContract.StatusUpdates.CONTENT_URI;
                String selection = "mode=112 AND (chat_capability & 2) >0";
                Cursor volteCursor = PeopleApp.getInstance().getContentResolver().query(capabilityUri, null, selection, null, null);
                // If the provider returns no cursor, the old map stays and the Runnable is not
                // run.
                if (null != volteCursor) {
                    int idIndex = volteCursor.getColumnIndex("presence_raw_contact_id");
                    int numberIndex = volteCursor.getColumnIndex("im_handle");
                    try {
                        while (volteCursor.moveToNext()) {

                            long rawContactID = volteCursor.getLong(idIndex);
                            String addr = volteCursor.getString(numberIndex);
                            if (null != addr) {
                                // Addresses for one contact accumulate, e.g. rows (7,"+15551234")
                                // and (7,"5559876") give 7 -> "+15551234%5559876"; null addresses
                                // are skipped.
                                String addrList = rawContatsCapabilityMap.get(rawContactID);
                                if (null == addrList) {
                                    addrList = addr;
                                } else {
                                    addrList = addrList.concat("%"+addr);//set '%' as delimiter to separate numbers
                                }
                                rawContatsCapabilityMap.put(rawContactID, addrList);
                            }
                        }
                    } finally {
                        volteCursor.close();
                    }
                    mRawContactsCapabilityMap = rawContatsCapabilityMap;
                    long qeuryTime = SystemClock.elapsedRealtime() - startTime;
                    Log.e("VTQuery", "[callhistory] VTCapability query time="+qeuryTime );
                    // Checked again because the activity may have finished while the query ran.
                    if ( null != activity && !activity.isFinishing()) {
                        if (null != runAfterQueryCompleted)
                            activity.runOnUiThread(runAfterQueryCompleted);
                    }
                }
            }
        };
        queryThread.start();
    }

    public boolean isVideoCallCapableByRawContactID(long rawContactID, String phoneNumber){

        boolean isVTCapable = false;
        if (mRawContactsCapabilityMap != null) {

            // Only the argument is normalized, e.g. "(555) 123-4567" becomes "5551234567"; stored
            // addresses are matched as read, through htc_compare.
            phoneNumber = PhoneNumberUtils.normalizeNumber(phoneNumber);

            // A raw contact with no capable address, or an id absent from the map, gives false.
            String addrlist = mRawContactsCapabilityMap.get(rawContactID);
            if (addrlist != null) {  //set '%' as delimiter to separate numbers
                String[] addrnumbers = addrlist.split("%");
                for (String addrnumber:addrnumbers) {
                     if (HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(addrnumber, phoneNumber)) {
                         isVTCapable = true;
                         break;
                     }
                }
            }
        }
        return isVTCapable;
    }
}
