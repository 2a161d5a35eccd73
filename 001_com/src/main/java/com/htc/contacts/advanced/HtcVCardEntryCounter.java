/*
 * Counts vCard entries: onVCardStarted resets the count to zero and each onEntryEnded adds one, so
 * getCount returns the entries finished since the last start.
 */
package com.htc.contacts.advanced;

import com.htc.vcard.VCardSourceDetector;

/**
 * Counts the number of entries in a vCard.
 */
class HtcVCardEntryCounter extends VCardSourceDetector {
    private int mCount;

    public int getCount() {
        return mCount;
    }
    
    @Override
    public void onVCardStarted() {
        mCount = 0;
    }

    @Override
    public void onVCardEnded() {
    }
    
    @Override
    public void onEntryStarted() {
    }
    
    @Override
    public void onEntryEnded() {
        mCount++;
    }    
}
