package com.daltedex.smartdialer_oem_module.dex.element;

import android.content.Intent;
import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.communication.IExtraService;

/** A service offered for a caller (call, SMS, app, map, site), as the core hands it to the host. */
public class ExtraService implements IExtraService {

    private final ICoreLoader mLoader;
    private final String mQueryNumber;
    private final String mType;
    private final String mTitle;
    private final String mSubTitle;
    private final String mSmsContent;
    private final String mPhoneNumber;
    private final double mLatitude;
    private final double mLongitude;
    private final Uri mIconUrl;
    private final CTUrl mNavigationUrl;
    private final Intent mLaunchAppIntent;
    private final String mSource;
    private final String mSourceTitle;
    private final String mTrackingId;

    public ExtraService(ICoreLoader loader, String queryNumber, String type, String title, String subTitle,
            String smsContent, String phoneNumber, double latitude, double longitude, Uri iconUrl,
            CTUrl navigationUrl, Intent launchAppIntent, String source, String sourceTitle, String trackingId) {
        mLoader = loader;
        mQueryNumber = queryNumber;
        mType = type;
        mTitle = title;
        mSubTitle = subTitle;
        mSmsContent = smsContent;
        mPhoneNumber = phoneNumber;
        mLatitude = latitude;
        mLongitude = longitude;
        mIconUrl = iconUrl;
        mNavigationUrl = navigationUrl;
        mLaunchAppIntent = launchAppIntent;
        mSource = source;
        mSourceTitle = sourceTitle;
        mTrackingId = trackingId;
    }

    public String getType() {
        return mType;
    }

    public Uri getIconUrl() {
        return mIconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getSmsContent() {
        return mSmsContent;
    }

    public String getQueryNumber() {
        return mQueryNumber;
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceTitle() {
        return mSourceTitle;
    }

    public Intent getLaunchAppIntent() {
        return mLaunchAppIntent;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public CTUrl getNavigationUrl() {
        return mNavigationUrl;
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}
