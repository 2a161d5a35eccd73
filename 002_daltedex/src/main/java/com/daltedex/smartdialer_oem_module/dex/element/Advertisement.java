package com.daltedex.smartdialer_oem_module.dex.element;

import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.smartdialer.communication.IAdvertisement;
import com.daltedex.smartdialer.communication.ICoreLoader;

/** An ad of a caller, as the core hands it to the host; a user's action on it is tracked by the core. */
public class Advertisement implements IAdvertisement {

    private final ICoreLoader mLoader;
    private final int mScenarios;
    private final String mTitle;
    private final String mSubTitle;
    private final Uri mLargeImageUrl;
    private final Uri mSmallImageUrl;
    private final CTUrl mNavigationUrl;
    private final String mTrackingId;

    public Advertisement(ICoreLoader loader, int scenarios, String title, String subTitle, Uri largeImageUrl,
            Uri smallImageUrl, CTUrl navigationUrl, String trackingId) {
        mLoader = loader;
        mScenarios = scenarios;
        mTitle = title;
        mSubTitle = subTitle;
        mLargeImageUrl = largeImageUrl;
        mSmallImageUrl = smallImageUrl;
        mNavigationUrl = navigationUrl;
        mTrackingId = trackingId;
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

    public int getScenarios() {
        return mScenarios;
    }

    public void trackUserBehavior(int scenario) {
        mLoader.trackUserBehavior(mTrackingId, scenario);
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}
