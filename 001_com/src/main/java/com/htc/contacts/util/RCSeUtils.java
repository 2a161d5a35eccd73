/*
 * Keeps one process-wide set of RCS client connections (ImsApi, CapabilityApi, ContactsApi) in
 * static fields and answers contact capability questions through them. initRCSeUtils creates and
 * connects each API once. Its listeners keep the connected flags and the registration flag
 * current, and clear an API reference when it disconnects so the next init or refresh rebuilds it.
 * The service-enabled and capability flags are stored in shared preferences and cached in static
 * fields, and init does nothing while the enabled flag reads false. Lookup helpers swallow API
 * exceptions and fall back to null or false, while the settings-based checks read RcsSettings
 * through the application instance.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.PeopleApp;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.service.api.client.ClientApiException;
import com.brasavik.rcs.service.api.client.ClientApiListener;
import com.brasavik.rcs.service.api.client.ImsApi;
import com.brasavik.rcs.service.api.client.capability.Capabilities;
import com.brasavik.rcs.service.api.client.capability.CapabilityApi;
import com.brasavik.rcs.service.api.client.contacts.ContactInfo;
import com.brasavik.rcs.service.api.client.contacts.ContactsApi;

import java.util.List;

public class RCSeUtils {
    static final String TAG = "HtcContacts RCSeUtils";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;

    // to set RCSe status broadcast and cache.
    static final String RCSE_SERVICE_ENABLE = "RCSeServiceEnable";
    /**
     * Preference keys: RCSE_SERVICE_ENABLE backs IS_RCSE_SUPPORT and RCSE_SERVICE_CAPABILITY backs
     * IS_RCSE_CAPABILITY, both kept in the multi-process shared preferences.
     */
    static final String RCSE_SERVICE_CAPABILITY = "RCSeServiceCapability";

    public static boolean IS_RCSE_SUPPORT = false;
    /**
     * While false, the next getRCSServiceStatus rereads the preference; setRCSServiceStatus clears
     * it so a later read goes back to storage.
     */
    private static boolean IS_RCSE_SUPPORT_FLAG_CACHE_FRESH = false;
    public static boolean IS_RCSE_CAPABILITY = false;
    /**
     * Set once the capability preference has been read and never cleared in this class, so later
     * changes reach IS_RCSE_CAPABILITY only through setRCSServiceStatus(true) writing the field
     * directly.
     */
    private static boolean IS_RCSE_CAPABILITY_FLAG_CACHE_FRESH = false;

    /**
     * Written both by the ImsApi connect listener and by RcsStatusReceiver on the IMS status
     * broadcast; whichever runs last wins.
     */
    public static boolean isRCSServiceRegistration = false;

    // RCS Instance.
    private static CapabilityApi capabilityApi = null;
    private static ImsApi imsApi = null;
    private static ContactsApi contactsApi = null;
    /**
     * Set only from the CapabilityApi listener callbacks; getCapabilities and releaseRCSeUtils
     * test it before using capabilityApi.
     */
    private static boolean isCapabilityApiConnected = false;
    public static boolean isimsApiApiConnected = false;

    // application context.
    private static Context mContext = null;

    /**
     * The parameter shadows the static mContext, so this method never stores the context; only
     * setApplicationContext fills that field. Each API is built only while its static reference is
     * null, so repeated calls reuse existing objects and replace only those that a disconnect
     * callback has cleared.
     */
    public static synchronized void initRCSeUtils(Context mContext) {
        if (DEBUG) Log.d(TAG , "initRCSeUtils!!");
        // Gate on the cached enabled flag: while the service reads as disabled, no API object is
        // created.
        if (mContext == null || getRCSServiceStatus() == false) return;

        if (imsApi == null) {
            if (DEBUG) Log.d(TAG , "imsApi initial!!");

            imsApi = new ImsApi(mContext);
            imsApi.addApiEventListener(new ClientApiListener() {
                public void handleApiConnected() {
                    // The registration state is taken from the live IMS connection when the API
                    // connects; later changes arrive through RcsStatusReceiver.
                    isRCSServiceRegistration = imsApi.isImsConnected();
                    isimsApiApiConnected = true;
                };
                public void handleApiDisabled() {
                    if (imsApi != null)
                        isimsApiApiConnected = false;
                };
                public void handleApiDisconnected() {
                    if (imsApi != null) {
                        // Dropping the listeners and the reference lets the next init build a
                        // fresh ImsApi.
                        imsApi.removeAllApiEventListeners();
                        imsApi = null;
                    }
                    isimsApiApiConnected = false;
                }
            });
            imsApi.connectApi();
        }

        if (capabilityApi == null) {
            if (DEBUG) Log.d(TAG , "capabilityApi initial!!");

            capabilityApi = new CapabilityApi(mContext);
            capabilityApi.addApiEventListener(new ClientApiListener() {
                public void handleApiConnected() {
                    if (DEBUG) Log.d(TAG, "capabilityApi handleApiConnected!!");
                    isCapabilityApiConnected = true;
                };
                public void handleApiDisabled() {
                    if (DEBUG) Log.d(TAG, "capabilityApi handleApiDisabled!!");
                    if (capabilityApi != null)
                        isCapabilityApiConnected = false;
                };
                public void handleApiDisconnected() {
                    if (DEBUG) Log.d(TAG, "capabilityApi handleApiDisconnected!!");
                    if (capabilityApi != null) {
                        capabilityApi.removeAllApiEventListeners();
                        capabilityApi = null;
                    }
                    isCapabilityApiConnected = false;
                }
            });
            capabilityApi.connectApi();
        }

        if (contactsApi == null) {
            if (DEBUG) Log.d(TAG , "contactsApi initial!!");

            // ContactsApi gets no listener or connect call; getContactInfo and isBlockedRCSContact
            // use it as soon as it exists.
            contactsApi = new ContactsApi(mContext);
        }

        if (DEBUG) Log.d(TAG, "initRCSeUtils!! finish");
    }

    /**
     * Depends on setApplicationContext having stored a context; until then, and after
     * releaseRCSeUtils clears it, this does nothing.
     */
    public static void refreshRCSeUtils() {
        if (mContext != null) {
            initRCSeUtils(mContext);
        }
    }

    public static void refreshRCSeUtils(Context context) {
        initRCSeUtils(context);
    }

    /**
     * capabilityApi is disconnected and dropped only if its listener has reported a connection;
     * otherwise the reference is kept and the next init reuses it. Clearing mContext makes
     * refreshRCSeUtils() do nothing until setApplicationContext is called again.
     */
    public static void releaseRCSeUtils() {
        if (imsApi != null) {
            imsApi.disconnectApi();
            imsApi = null;
        }
        if (capabilityApi != null && isCapabilityApiConnected == true) {
            capabilityApi.disconnectApi();
            capabilityApi = null;
        }
        if (contactsApi != null) {
            contactsApi = null;
        }
        mContext = null;
    }

    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    // Request remote capabilities for the given contact
    public static void updateCapabilities(final String number, Uri photoUri, final Context mycontaxt) {
        // Runs the lookup on a new thread so the caller does not wait on the API calls.
        // Capabilities are requested only for numbers that ContactsApi already knows, and the
        // status update runs only when that request returned a result.
        if (number == null || mycontaxt == null) return;

        Thread t = new Thread(){
            final String contactNumber = number;
            final Context appContext = mycontaxt;

            @Override
            public void run() {
                try {
                    ContactInfo mContactInfo = getContactInfo(contactNumber);
                    if (mContactInfo != null) {
                        Capabilities mCapabilities = getCapabilities(contactNumber , appContext);

                        if (mCapabilities != null) {
                            // Skipped on non-branding builds and when ContactsManager has no
                            // instance.
                            if (!FeatureUtil.isNonBrandingRCS() && ContactsManager.getInstance()!= null) {
                                ContactsManager.getInstance().updateRcsStatusUpdates(contactNumber);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DEBUG) Log.e(TAG, "updateShareButton getCapabilities get exception at " + e.toString());
                }
            }
        };
        t.start();
    }

    /**
     * Tries a reconnect when the flag is false, but the flag is set only from the listener
     * callback, so this returns null unless that callback has already run. A null number, a null
     * capabilityApi or a ClientApiException also give null.
     */
    public static Capabilities getCapabilities(String number , Context appContext) {
        if (!isCapabilityApiConnected) {
            refreshRCSeUtils(appContext);
        }

        if (isCapabilityApiConnected) {
            if (capabilityApi != null) {
                if (number == null)
                    return null;
                try {
                    if (DEBUG) Log.d(TAG, "getCapabilities capabilityApi.requestCapabilities!!");
                    return capabilityApi.requestCapabilities(number);
                } catch (ClientApiException e) {
                    e.printStackTrace();
                    if (DEBUG) Log.d(TAG, "getCapabilities got exception = "+e.toString() );
                    return null;
                }
            } else
                return null;
        } else
            return null;
    }

    /**
     * Reads the capabilities already held in the ContactsApi record instead of requesting new
     * ones; returns null when the contact is unknown or ContactsApi has not been created.
     */
    public static Capabilities getCapabilities(String number) {
        Capabilities mCapabilities = null;
        ContactInfo mContactInfo = getContactInfo(number);
        if (mContactInfo != null) {
            mCapabilities = mContactInfo.getCapabilities();
        }
        return mCapabilities;
    }

    /**
     * Returns null when ContactsApi has not been created or the lookup throws; any exception is
     * logged and swallowed.
     */
    public static ContactInfo getContactInfo(String number) {
       ContactInfo contact = null;
       try {
            if (contactsApi != null) {
                contact = contactsApi.getContactInfo(number);
            }
       } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.d(TAG, "getContactInfo got exception = "+e.toString() );
       }

       return contact;
    }

    /**
     * True only when a ContactInfo is found and it reports an RCS contact; missing info or an
     * exception gives false.
     */
    public static boolean isCapable(String ContactNumber) {
        boolean result = false;
        try {
            ContactInfo mContactInfo = getContactInfo(ContactNumber);
            if (mContactInfo == null) {
                if (DEBUG) Log.d(TAG, "isCapable mContactInfo == null");
                return result;
            }
            if (mContactInfo.isRcsContact()) {
                result = true;
                if (DEBUG) Log.d(TAG, "true for isCapable");
            } else {
                if (DEBUG) Log.d(TAG, "false for isCapable");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.d(TAG, "isCapable got exception = "+e.toString() );
        }

        return result;
    }

    /**
     * Checks whether any default-category activity resolves a VIEW intent with the im-session MIME
     * type; a null context or PackageManager gives false.
     */
    public static boolean isSupportGroupChat(Context context) {
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if ((intent!=null) && (context != null)) {
            intent.setType("vnd.android.cursor.item/com.htc.rcs.capability.im-session");
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities!=null && activities.size() > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Empty or null numbers, a missing ContactsApi and exceptions all yield false (not blocked).
     */
    public static boolean isBlockedRCSContact(String contactNumber) {
       boolean isBlocked = false;
       try {
            if (contactsApi != null && !TextUtils.isEmpty(contactNumber)) {
                isBlocked = contactsApi.isContactImBlocked(contactNumber);
            }
       } catch (Exception e) {
            if (DEBUG)
                Log.d(TAG, "isContactBlocked got exception = " + e.toString());
       }
       return isBlocked;
    }

    /**
     * Returns without any change when the application instance or its context is missing.
     * Otherwise the in-memory flag is set even if the preferences or editor are unavailable.
     * Enabling also forces the capability flag and its preference to true, while disabling leaves
     * the capability untouched.
     */
    public static void setRCSServiceStatus(boolean enable) {
        if (PeopleApp.getInstance() == null)
            return;

        Context appcontext = PeopleApp.getInstance().getApplicationContext();
        if (appcontext == null)
            return;

        IS_RCSE_SUPPORT = enable;
        // Marks the cache stale so the next getRCSServiceStatus rereads the preference written
        // below.
        IS_RCSE_SUPPORT_FLAG_CACHE_FRESH = false;

        SharedPreferences pref = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(appcontext);
        if (pref == null)
            return;

        SharedPreferences.Editor editor = pref.edit();
        if (editor == null)
            return;

        editor.putBoolean(RCSE_SERVICE_ENABLE, enable);

        if (enable == true) {
            IS_RCSE_CAPABILITY = true;
            editor.putBoolean(RCSE_SERVICE_CAPABILITY, true);
        }

        // apply() writes asynchronously; the in-memory field already holds the new value for
        // readers in this process.
        editor.apply();
    }

    /**
     * Lazy cache: the preference is read with the current field as its default, so a missing key
     * keeps the last in-memory value. If preferences cannot be reached, the cache stays stale and
     * the next call tries again.
     */
    public static boolean getRCSServiceStatus() {
        if ( IS_RCSE_SUPPORT_FLAG_CACHE_FRESH ) {
            return IS_RCSE_SUPPORT;
        }

        if (PeopleApp.getInstance() == null)
            return IS_RCSE_SUPPORT;

        Context appcontext = PeopleApp.getInstance().getApplicationContext();
        if (appcontext == null)
            return IS_RCSE_SUPPORT;

        SharedPreferences pref = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(appcontext);
        if (pref != null) {
            IS_RCSE_SUPPORT_FLAG_CACHE_FRESH = true;
            IS_RCSE_SUPPORT = pref.getBoolean(RCSE_SERVICE_ENABLE, IS_RCSE_SUPPORT);
        }

        if (DEBUG) Log.v(TAG, "getRCSServiceStatus: " + IS_RCSE_SUPPORT);

        return IS_RCSE_SUPPORT;
    }

    /**
     * Same lazy read as getRCSServiceStatus but for the capability key; once read, it is never
     * marked stale here.
     */
    public static boolean getRCSServiceCapability() {

        if ( IS_RCSE_CAPABILITY_FLAG_CACHE_FRESH ) {
            return IS_RCSE_CAPABILITY;
        }

        if (PeopleApp.getInstance() == null)
            return IS_RCSE_CAPABILITY;

        Context appcontext = PeopleApp.getInstance().getApplicationContext();
        if (appcontext == null)
            return IS_RCSE_CAPABILITY;

        SharedPreferences pref = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(appcontext);
        if (pref != null) {
            IS_RCSE_CAPABILITY_FLAG_CACHE_FRESH = true;
            IS_RCSE_CAPABILITY = pref.getBoolean(RCSE_SERVICE_CAPABILITY, IS_RCSE_CAPABILITY);
        }

        if (DEBUG) Log.v(TAG, "getRCSServiceCapability: " + IS_RCSE_CAPABILITY);

        return IS_RCSE_CAPABILITY;
    }

    /**
     * Defaults to true when isHFRCS is true or the application context is missing, but returns
     * false if RcsSettings throws.
     */
    public static boolean isMessageInConvergentMode() {
        boolean isConvergent = true;
        if (isHFRCS() )
            return isConvergent;
        else if (PeopleApp.getInstance() == null)
            return isConvergent;

        Context appcontext = PeopleApp.getInstance().getApplicationContext();
        if (appcontext == null)
            return isConvergent;

        try {
            // createInstance runs on every check before getInstance; a failure here is treated as
            // RCS being off.
            RcsSettings.createInstance(appcontext);
            if (RcsSettings.getInstance() != null) {
                isConvergent = RcsSettings.getInstance().isConvergentMessageUx();
            }
        } catch (Exception e) {
            Log.w(TAG, "RcsSetting not enable on this device, maybe user turn off the RCS service");
            return false;
        }
        if (DEBUG) Log.v(TAG, "isMessageInConvergentMode: " + isConvergent);

        return isConvergent;
    }

    /**
     * Null capabilities give false. When isHFRCS is true only plain file transfer counts;
     * otherwise HTTP or store-and-forward transfer also counts.
     */
    public static boolean isFTSupported(Capabilities mCapabilities) {
        boolean supported = false;
        if (mCapabilities != null) {
            if (isHFRCS()) {
                if (mCapabilities.isFileTransferSupported())
                    supported = true;
                }
            else {
                if ((mCapabilities.isFileTransferSupported())
                    || (mCapabilities.isFileTransferHttpSupported())
                    || (mCapabilities.isFileTransferStoreForwardSupported())) {
                        supported = true;
                    }
                }
            }
        if (DEBUG) Log.v(TAG, "isFTSupported: " + supported);

        return supported;
    }

    /**
     * True only when RcsSettings reports network type 0; a missing application context or any
     * exception gives false.
     */
    public static boolean isHFRCS() {
        boolean hfrcs = false;
        if (PeopleApp.getInstance() == null)
            return hfrcs;

        Context appcontext = PeopleApp.getInstance().getApplicationContext();
        if (appcontext == null)
            return hfrcs;

        try {
            RcsSettings.createInstance(appcontext);
            if (RcsSettings.getInstance() != null) {
                hfrcs = (RcsSettings.getInstance().getNetworkType() == 0 ? true : false);
            }
        } catch (Exception e) {
            Log.w(TAG, "RcsSetting not enable on this device, maybe user turn off the RCS service");
            return false;
        }

        if (DEBUG) Log.v(TAG, "isHFRCS: " + hfrcs);

        return hfrcs;
    }
}
