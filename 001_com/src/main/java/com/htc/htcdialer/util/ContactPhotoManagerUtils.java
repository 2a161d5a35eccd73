/*
 * Wraps a contact photo service reached through the owning fragment. Every request goes to
 * getObjectByName with the service name and a command string or arguments. The constructor enables
 * the service and then fetches it. LoadPhoto, Resume, Pause and refreshCache forward commands, and
 * isEnabled reads the service's state. The static check decides whether photo management applies
 * at all.
 */
package com.htc.htcdialer.util;

import android.app.Fragment;
import android.view.View;

import com.htc.contactslib.util.GetObjectInterface;
import com.htc.htcdialer.DialerApp;

public class ContactPhotoManagerUtils {

    /**
     * Negative codes mark special default avatars; DEFAULT_AVATAR_TYPE and DEFAULT_TYPE are both
     * 0.
     */
    public static final int GSM_SIM_DEFAULT_AVATAR_TYPE = -3;
    public static final int SIM_DEFAULT_AVATAR_TYPE = -1;
    public static final int CDMA_SIM_DEFAULT_AVATAR_TYPE = -2;

    public static final int TOUCHPAL_SALES_TYPE = -20;
    public static final int TOUCHPAL_HARASSMENT_TYPE = -21;
    public static final int TOUCHPAL_FRAUD_TYPE = -22;
    public static final int TOUCHPAL_ESTATE_TYPE = -23;
    public static final int TOUCHPAL_DELIVERY_TYPE = -24;
    public static final int TOUCHPAL_DESCRIPTION_TYPE = -25;

    public static final int DEFAULT_AVATAR_TYPE = 0;
    public static final int DEFAULT_TYPE = 0;
    public static final int SLOT1_SIM_DEFAULT_AVATAR_TYPE = -4;
    public static final int SLOT2_SIM_DEFAULT_AVATAR_TYPE = -5;
    public static final int TOUCH_PAL_SHOP_AVATAR_TYPE = -26;

    public static final int CATEGORY_ADD_CONTACT = -11;
    public static final String CONTACT_PHOTO_SERVICE = "contactPhotos";
    public static final String SERVICE_ENABLE = "enable";
    public static final String SERVICE_RESUME = "resume";
    public static final String SERVICE_PAUSE = "pause";
    public static final String SERVICE_REFRESHCACHE = "refreshcache";
    public static final String SET_SERVICE_ENABLE = "setenable";

    GetObjectInterface mObject = null;
    Object mPhotoLoader;

    /**
     * Off on extra-low-memory projects and whenever the car mode UI is shown.
     */
    public static final boolean isApplyPhotoManager(){
        return !FeatureUtil.isExtraLowMemoryProject() && !DialerApp.shouldShowCarModeUI();
    }
    public ContactPhotoManagerUtils(Fragment parent) {
        // The fragment must implement GetObjectInterface or the cast throws. A null fragment
        // leaves mObject null, so every method does nothing and returns false.
        mObject = (GetObjectInterface) parent;
        if (null != mObject) {
            mObject.getObjectByName(CONTACT_PHOTO_SERVICE, SET_SERVICE_ENABLE,
                    true);
            mObject.getObjectByName(CONTACT_PHOTO_SERVICE);
        }
    }

    public boolean LoadPhoto(View v, long m) {
        if (null != mObject) {
            mObject.getObjectByName(CONTACT_PHOTO_SERVICE, v, m);
        }
        // Always returns false whatever the service does; Resume, Pause and refreshCache do the
        // same.
        return false;
    }

    public boolean Resume() {
        if (null != mObject) {
            mObject.getObjectByName(CONTACT_PHOTO_SERVICE, SERVICE_RESUME);
        }
        return false;
    }

    public boolean Pause() {
        if (null != mObject) {
            mObject.getObjectByName(CONTACT_PHOTO_SERVICE, SERVICE_PAUSE);
        }
        return false;
    }

    public boolean isEnabled() {
        if (null != mObject) {
            // The service reply is cast to Boolean and unboxed.
            return (Boolean) mObject.getObjectByName(CONTACT_PHOTO_SERVICE,
                    SERVICE_ENABLE);
        }
        return false;
    }

    public boolean refreshCache() {
        if (null != mObject) {
            mObject.getObjectByName(CONTACT_PHOTO_SERVICE, SERVICE_REFRESHCACHE);
        }
        return false;
    }
}
