package com.htc.contacts.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

/** A status update of one data row: presence, text, time and the package, icon and label of its source. */
public class DataStatus {
    private int mPresence = -1;
    private CharSequence mStatus;
    private long mTimestamp = -1;
    private String mResPackage;
    private int mIconRes = -1;
    private int mLabelRes = -1;

    public DataStatus(int presence, CharSequence status, long timestamp, String resPackage, int iconRes, int labelRes) {
        mPresence = presence;
        mStatus = status;
        mTimestamp = timestamp;
        mResPackage = resPackage;
        mIconRes = iconRes;
        mLabelRes = labelRes;
    }

    /** True when there is a status text to show. */
    public boolean isValid() {
        return !TextUtils.isEmpty(mStatus);
    }

    public int getPresence() {
        return mPresence;
    }

    public CharSequence getStatus() {
        return mStatus;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /** The time of the status relative to now, or null when it has none. */
    public CharSequence getTimestampLabel(Context context) {
        if (mTimestamp <= 0) {
            return null;
        }
        return DateUtils.getRelativeTimeSpanString(mTimestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    public String getResPackage() {
        return mResPackage;
    }

    public void setResPackage(String resPackage) {
        mResPackage = resPackage;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public int getLabelRes() {
        return mLabelRes;
    }

    public void setLabelRes(int labelRes) {
        mLabelRes = labelRes;
    }
}
