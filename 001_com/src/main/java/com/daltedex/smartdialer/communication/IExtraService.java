/*
 * One extra service attached to a caller-id result. It offers several ways to act on it: a phone
 * number, SMS content, an app launch Intent, coordinates and a navigation CTUrl, with icon,
 * titles, source and tracking.
 */
package com.daltedex.smartdialer.communication;

import android.content.Intent;
import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.ITracking;

public interface IExtraService extends ITracking {

    public String getType();

    public Uri getIconUrl();

    public String getTitle();

    public String getSubTitle();

    public String getPhoneNumber();

    public String getSmsContent();

    public String getQueryNumber();

    public String getSource();

    public String getSourceTitle();

    public Intent getLaunchAppIntent();

    public double getLatitude();

    public double getLongitude();

    public CTUrl getNavigationUrl();

}
