package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.smartdialer.communication.IAdvertisement;

/**
 * An ad shown with a caller's details, copied from the core's IAdvertisement or read back from
 * the cache.
 */
public class Advertisement {

    private final Context mContext;
    private final int mScenarios;
    private final String mTitle;
    private final String mSubTitle;
    private final Uri mLargeImageUrl;
    private final Uri mSmallImageUrl;
    private final CTUrl mNavigationUrl;
    private final String mTrackingId;

    public Advertisement(Context context, IAdvertisement adv) {
        mContext = context;
        mScenarios = adv.getScenarios();
        mTitle = adv.getTitle();
        mSubTitle = adv.getSubTitle();
        mLargeImageUrl = adv.getLargeImageUrl();
        mSmallImageUrl = adv.getSmallImageUrl();
        mNavigationUrl = adv.getNavigationUrl();
        mTrackingId = adv.getTrackingId();
    }

    public Advertisement(Context context, String scenarios, String title, String subTitle, String largeImageUrl,
            String smallImageUrl, String navigationUrl, String trackingId) {
        mContext = context;
        mScenarios = TextUtils.isDigitsOnly(scenarios) && !scenarios.isEmpty() ? Integer.parseInt(scenarios) : 0;
        mTitle = title;
        mSubTitle = subTitle;
        mLargeImageUrl = TextUtils.isEmpty(largeImageUrl) ? null : Uri.parse(largeImageUrl);
        mSmallImageUrl = TextUtils.isEmpty(smallImageUrl) ? null : Uri.parse(smallImageUrl);
        mNavigationUrl = TextUtils.isEmpty(navigationUrl) ? null : new CTUrl(navigationUrl);
        mTrackingId = trackingId;
    }

    public int getScenarios() {
        return mScenarios;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public Uri getLargeImageUrl() {
        return mLargeImageUrl;
    }

    public Uri getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public CTUrl getNavigationUrl() {
        return mNavigationUrl;
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}
