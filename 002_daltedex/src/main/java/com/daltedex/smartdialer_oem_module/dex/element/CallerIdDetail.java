package com.daltedex.smartdialer_oem_module.dex.element;

import android.net.Uri;

import com.daltedex.smartdialer.communication.IAdvertisement;
import com.daltedex.smartdialer.communication.ICallerIdDetail;
import com.daltedex.smartdialer.communication.IExtraService;
import com.daltedex.smartdialer.communication.IGrade;
import com.daltedex.smartdialer.communication.IPromotionInfo;
import com.daltedex.smartdialer.communication.ISurveyInfo;

/** The server's answer for one number, as the core hands it to the host. */
public class CallerIdDetail implements ICallerIdDetail {

    private final long mVersion;
    private final String mNumber;
    private final String mName;
    private final String mClassify;
    private final Uri mLogoUrl;
    private final String mSlogan;
    private final String mWarningMessage;
    private final String mPopularInfo;
    private final Grade[] mGrades;
    private final boolean mIsVip;
    private final boolean mVerified;
    private final int mMarkedCount;
    private final SurveyInfo mSurvey;
    private final PromotionInfo[] mPromotionInfos;
    private final Advertisement[] mAdvertisements;
    private final ExtraService[] mExtraServices;
    private final String mTrackingId;

    public CallerIdDetail(long version, String number, String name, String classify, Uri logoUrl, String slogan,
            String warningMessage, String popularInfo, Grade[] grades, boolean isVip, boolean verified,
            int markedCount, SurveyInfo survey, PromotionInfo[] promotionInfos, Advertisement[] advertisements,
            ExtraService[] extraServices, String trackingId) {
        mVersion = version;
        mNumber = number;
        mName = name;
        mClassify = classify;
        mLogoUrl = logoUrl;
        mSlogan = slogan;
        mWarningMessage = warningMessage;
        mPopularInfo = popularInfo;
        mGrades = grades;
        mIsVip = isVip;
        mVerified = verified;
        mMarkedCount = markedCount;
        mSurvey = survey;
        mPromotionInfos = promotionInfos;
        mAdvertisements = advertisements;
        mExtraServices = extraServices;
        mTrackingId = trackingId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public boolean isVip() {
        return mIsVip;
    }

    public Uri getLogoUrl() {
        return mLogoUrl;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public String getPopularInfo() {
        return mPopularInfo;
    }

    public int getMarkedCount() {
        return mMarkedCount;
    }

    public String getWarningMessage() {
        return mWarningMessage;
    }

    public IPromotionInfo[] getPromotionInfos() {
        return mPromotionInfos;
    }

    public IAdvertisement[] getAdvertisements() {
        return mAdvertisements;
    }

    public IExtraService[] getExtraServices() {
        return mExtraServices;
    }

    public String getClassify() {
        return mClassify;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public IGrade[] getGrades() {
        return mGrades;
    }

    public ISurveyInfo getSurvey() {
        return mSurvey;
    }

    public long getVersion() {
        return mVersion;
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}
