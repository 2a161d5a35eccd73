/*
 * Result type of ICoreLoader.queryCallerId, holding what is known about one number: name, VIP and
 * verified flags, logo, marked count, warning, arrays of promotions, advertisements, extra
 * services and grades, a survey and a version, with ITracking.
 */
package com.daltedex.smartdialer.communication;

import android.net.Uri;

import com.daltedex.phoneservice.ITracking;

public interface ICallerIdDetail extends ITracking {

    public String getNumber();

    public String getName();

    public boolean isVip();

    public Uri getLogoUrl();

    public String getSlogan();

    public String getPopularInfo();

    public int getMarkedCount();

    public String getWarningMessage();

    public IPromotionInfo[] getPromotionInfos();

    public IAdvertisement[] getAdvertisements();

    public IExtraService[] getExtraServices();

    public String getClassify();

    public boolean isVerified();

    public IGrade[] getGrades();

    public ISurveyInfo getSurvey();

    public long getVersion();
}
