/*
 * Defines what a dialer list adapter offers: item count and lookup, per-item phone type, call log
 * id, number, contact phones and matched intent, the last dialed number and intent, and scrolling
 * an item's phone number up or down.
 */
package com.htc.htcdialer.assist;

import android.content.Intent;

import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;

public interface IDialerListAdapter {
    Intent getLastDialIntent();
    String getLastDialNumber();
    int getPhoneType(SearchableObjectData obj);
    long getCallLogId(SearchableObjectData obj);
    String getNumber(SearchableObjectData obj);
    Object getItem(int position);
    int getCount();

    boolean scrollPhoneNumber(boolean down, SearchableObjectData obj);

    Intent getMatchedPhoneIntent(SearchableObjectData obj);
    SearchablePhone[] getContactPhones(SearchableObjectData obj);
}
