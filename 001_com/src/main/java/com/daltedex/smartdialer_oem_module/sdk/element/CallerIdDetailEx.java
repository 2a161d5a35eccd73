package com.daltedex.smartdialer_oem_module.sdk.element;

/**
 * The extended result for a number: online services (coupons, deals, sites), grades, promotions,
 * ads and the survey, with the same source, period and createTime rules as CallerIdDetail.
 */
public class CallerIdDetailEx {

    private final ExtraService[] mDynamicServices;
    private final Grade[] mGrades;
    private final PromotionInfo[] mPromotionInfos;
    private final Advertisement[] mAdvertisements;
    private final SurveyInfo mSurvey;
    private final String mTrackingId;
    private final int mSource;
    private final long mPeriod;
    private final long mCreateTime;

    public CallerIdDetailEx(ExtraService[] dynamicServices, Grade[] grades, PromotionInfo[] promotionInfos,
            Advertisement[] advertisements, SurveyInfo survey, String trackingId, int source, long period,
            long createTime) {
        mDynamicServices = dynamicServices;
        mGrades = grades;
        mPromotionInfos = promotionInfos;
        mAdvertisements = advertisements;
        mSurvey = survey;
        mTrackingId = trackingId;
        mSource = source;
        mPeriod = period;
        mCreateTime = createTime;
    }

    public boolean isExpired() {
        return mPeriod != CallerIdDetail.PERIOD_FOREVER && System.currentTimeMillis() - mCreateTime >= mPeriod;
    }

    public ExtraService[] getDynamicServices() {
        return mDynamicServices;
    }

    public Grade[] getGrades() {
        return mGrades;
    }

    public PromotionInfo[] getPromotionInfos() {
        return mPromotionInfos;
    }

    public Advertisement[] getAdvertisements() {
        return mAdvertisements;
    }

    public SurveyInfo getSurvey() {
        return mSurvey;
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
