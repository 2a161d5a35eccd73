/*
 * Holds one call-log entry for dialer search. A packed type value is split into call type and
 * bearer, and date and time display strings are built once in the constructor.
 */
package com.htc.htcdialer.search;

import android.text.TextUtils;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.util.TimeUtils;

public class SearchableCallLog {
    public long id = 0;
    public long contactId = 0;
    public long date = 0;
    public int count = 0;
    public int type = 0;
    public String number = "";
    public static final int BEARER_HD = 3;
    /**
     * A packed type is bearer × 256 + call type. The constructor recovers the two parts with % and
     * /.
     */
    private static final int BEARER_TYPE_OFFSET = 1 << 8; // offset of type to keep bearer type
    public int bearerType = 1;
    public String cityId = null;
    public String cname = null;
    public int slotType = -1000;
    public int numberPresentation = 1;
    
    public String sDate;
    public String sTime;
    
    public SearchableCallLog(long id, long contactId, long date,
            int count, int type, String number, String cityId, String cname,
            int slotId, int presentation) {
        this.id = id;
        this.contactId = contactId;
        this.date = date;
        this.count = count;
        // For example, a packed type of 770 (3 × 256 + 2) gives type 2 here and bearerType 3,
        // which equals BEARER_HD.
        this.type = type % BEARER_TYPE_OFFSET;
        // Null or empty numbers are stored as "", so number is never null after construction.
        this.number = TextUtils.isEmpty(number) ? "" : number;
        this.bearerType = type / BEARER_TYPE_OFFSET;
        this.cityId = cityId; // may be null
        this.cname = cname; // may be null
        this.slotType = slotId;
        // sDate and sTime are built from the passed date; call updateDate and updateTime again to
        // rebuild them. Both read the context from DialerApp.getInstance(), so that instance must
        // already exist.
        updateDate(date);
        updateTime(date);
        this.numberPresentation= presentation;
    }
    
    public void updateDate(long date) {
        // The city-id setting picks which TimeUtils formatter builds sDate; sTime does not depend
        // on it.
        if (DialerWrapCustomizationManager.isCityIdInfoEnabled()) {
            this.sDate = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(DialerApp.getInstance().getApplicationContext(), date, false);
        } else {
            this.sDate = TimeUtils.getRelativeDateStringUsingSystemFormat(DialerApp.getInstance().getApplicationContext(), date, false);
        }
    }
    
    public void updateTime(long date) {
        this.sTime = TimeUtils.getTimeStringUsingSystemFormat(DialerApp.getInstance().getApplicationContext(), date, false);
    }
}
