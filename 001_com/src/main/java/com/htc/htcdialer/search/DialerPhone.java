/*
 * Phone number record for the dialer. It keeps the number as given alongside a pure form extracted
 * from it.
 */
package com.htc.htcdialer.search;

import com.htc.wrap.messaging.android.telephony.PhoneNumberUtils;

public class DialerPhone {
    public long id = 0;
    public boolean isPrimary = false;
    public String number = null;
    public String pureNumber = null;
    public int type = 0;
    public String number_group_id = null;

    public String getPureNumber() {
        return pureNumber;
    }

    public DialerPhone(long pid, boolean isprime, String number, int type, String groupid) {
        id = pid;
        isPrimary = isprime;
        this.number = number;
        // Computed only here, so assigning the public number field later leaves pureNumber stale.
        pureNumber = PhoneNumberUtils.extractPureNumber(number);
        this.type = type;
        this.number_group_id = groupid;
    }
}
