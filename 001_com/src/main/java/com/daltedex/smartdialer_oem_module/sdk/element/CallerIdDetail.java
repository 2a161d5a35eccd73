package com.daltedex.smartdialer_oem_module.sdk.element;

import android.net.Uri;

/**
 * What the SDK knows of a calling number: name, classify (tag), marked count, logo, slogan and
 * the offline services, with where it came from (Source, stored as its ordinal) and how long it
 * stays valid (period in ms, -1 for ever) from createTime.
 */
public class CallerIdDetail {

    public enum Source {
        EMPTY, OFFLINE, ONLINE, CUSTOMIZED
    }

    public enum SceneType {
        INOUT_CALL, CALL_LOG
    }

    public static final long PERIOD_FOREVER = -1;

    private final long mVersion;
    private final String mNumber;
    private final String mName;
    private final String mClassify;
    private final String mLogoName;
    private final String mLogoPath;
    private final Uri mLogoUrl;
    private final String mSlogan;
    private final String mWarningMessage;
    private final String mPopularInfo;
    private final boolean mIsVip;
    private final boolean mVerified;
    private final int mMarkedCount;
    private final ExtraService[] mStaticServices;
    private final String mTrackingId;
    private final int mSource;
    private final long mPeriod;
    private final long mCreateTime;

    public CallerIdDetail(String number, String name, String classify, String logoName, String logoPath,
            boolean isVip, boolean verified, int markedCount, int source, long period, long createTime) {
        this(-1, number, name, classify, logoName, logoPath, null, null, null, null, isVip, verified, markedCount,
                null, null, source, period, createTime);
    }

    public CallerIdDetail(long version, String number, String name, String classify, String logoName,
            String logoPath, Uri logoUrl, String slogan, String warningMessage, String popularInfo, boolean isVip,
            boolean verified, int markedCount, ExtraService[] staticServices, String trackingId, int source,
            long period, long createTime) {
        mVersion = version;
        mNumber = number;
        mName = name;
        mClassify = classify;
        mLogoName = logoName;
        mLogoPath = logoPath;
        mLogoUrl = logoUrl;
        mSlogan = slogan;
        mWarningMessage = warningMessage;
        mPopularInfo = popularInfo;
        mIsVip = isVip;
        mVerified = verified;
        mMarkedCount = markedCount;
        mStaticServices = staticServices;
        mTrackingId = trackingId;
        mSource = source;
        mPeriod = period;
        mCreateTime = createTime;
    }

    /** True once period ms have passed since createTime; a record of period -1 never expires. */
    public boolean isExpired(int scene) {
        return mPeriod != PERIOD_FOREVER && System.currentTimeMillis() - mCreateTime >= mPeriod;
    }

    public long getVersion() {
        return mVersion;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public String getClassify() {
        return mClassify;
    }

    public String getLogoName() {
        return mLogoName;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public Uri getLogoUrl() {
        return mLogoUrl;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public String getWarningMessage() {
        return mWarningMessage;
    }

    public String getPopularInfo() {
        return mPopularInfo;
    }

    public boolean isVip() {
        return mIsVip;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public int getMarkedCount() {
        return mMarkedCount;
    }

    public ExtraService[] getStaticServices() {
        return mStaticServices;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public int getSource() {
        return mSource;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public long getCreateTime() {
        return mCreateTime;
    }
}
