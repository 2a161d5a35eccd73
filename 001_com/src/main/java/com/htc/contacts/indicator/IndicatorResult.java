package com.htc.contacts.indicator;

import android.os.Bundle;

import com.htc.contacts.util.DataStatus;

/** What a request found for one person: the caller's bundle, the latest status and the unread count. */
public class IndicatorResult {
    private final Bundle mBundle;
    private final StatusInfo mStatusInfo;
    private final int mTotalCount;

    public IndicatorResult(Bundle bundle, StatusInfo statusInfo, int totalCount) {
        mBundle = bundle;
        mStatusInfo = statusInfo;
        mTotalCount = totalCount;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public StatusInfo getStatusInfo() {
        return mStatusInfo;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /** A contact's latest status line and the package, icon and label of its source. */
    public static class StatusInfo implements Cloneable {
        public String mStatusMessage;
        public String mStatusPackage;
        public int mStatusIconRes;
        public int mStatusLabelRes;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /** A social network status of one data row of the contact. */
    public static class SNStatus {
        public String uid;
        public long dataId;
        public DataStatus status;
    }
}
