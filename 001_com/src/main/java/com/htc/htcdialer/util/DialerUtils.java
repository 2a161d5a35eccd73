/*
 * Collects dialer helpers plus a few static caches: a TelephonyManager stored by
 * setTelephonyManager and read by getTelephonyManager (DualModeUtil.isMultiSimEnabled relies on
 * it), and an all-caps-locale flag filled by checkInAllCapsLocale. Call classification runs from
 * getType into isSpecialType, and slot questions are handed to DualModeUtil. Several helpers reach
 * platform internals by reflection and fall back to a default value when any exception occurs. The
 * prefix dialog builds its items from a string array and sends the chosen item through call() to
 * DialUtils.callDirectly.
 */
package com.htc.htcdialer.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.htc.htcdialer.HtcFeatureList;
import com.htc.htcdialer.R;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.lang.reflect.Method;
import java.util.List;

public class DialerUtils {

    private static final String TAG = "DialerUtils";
    private static final boolean SECURITY_DEBUG = false;

    public static final String HTC_PERMISSION_APP_PLATFORM = "com.htc.permission.APP_PLATFORM";
    public static final String HTC_PERMISSION_APP_SHARED = "com.htc.permission.APP_SHARED";
    public static final String HTC_PERMISSION_APP_DEFAULT = "com.htc.permission.APP_DEFAULT";
    public static final String HTC_PERMISSION_APP_MEDIA = "com.htc.permission.APP_MEDIA";

    public static final char WAIT = ';';
    public static final char PAUSE = ',';
    public static final char LEFT_TO_RIGHT_MARK = '\u200E';
    public static final boolean PAUSE_SOFT_T_HARD_P = false;
    /**
     * Read once, when the class is initialized, from the dialer customization reader, with false
     * passed as the default.
     */
    private static boolean SUPPORT_SLOT1_C2G = DialerWrapCustomizationReader
            .readBoolean(DialerWrapCustomizationManager
                    .getDialerReader(), "supportSlot1C2G", false);

    private static Drawable mThemeSelectorColor;
    private static Drawable mThemeDividerColor;
    private static int mThemeOverlayColor;
    private static int mThemeColor;
    private static int mThemeMultipleColor;

    /**
     * Null until setTelephonyManager runs, so that setter must be called before
     * getTelephonyManager or DualModeUtil.isMultiSimEnabled return anything useful.
     */
    private static TelephonyManager mTelephonyManager;

    public static void setTelephonyManager(final Context context) {
        mTelephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return mTelephonyManager;
    }

    /**
     * Returns iNumber unchanged when resources is null or either string is empty. Otherwise it
     * joins the formatted number, a left-to-right mark when the raw number starts with '+', and
     * then the raw number. For example, "(555) 1234" with "+5551234" gives "(555) 1234", then
     * U+200E, then "+5551234".
     */
    public static CharSequence createDisplayNumber(String iNumber,
            String iFormattedNumber, Resources resources) {
        CharSequence out = iNumber;
        if ((resources != null) && !TextUtils.isEmpty(iNumber) && !TextUtils.isEmpty(iFormattedNumber)) {
            StringBuilder mDisplayNumberBuffer = new StringBuilder();

            mDisplayNumberBuffer.append(iFormattedNumber);

            // charAt(0) cannot throw here because empty numbers were excluded above. The mark
            // keeps the leading '+' on the left when the text is laid out right to left.
            if (iNumber.charAt(0) == '+') {
                mDisplayNumberBuffer.append(LEFT_TO_RIGHT_MARK);
            }
            mDisplayNumberBuffer.append(iNumber);
            out = mDisplayNumberBuffer.toString();
        }

        return out;
    }

    /**
     * The delegate must already have a parent View, which is cast and used to post the work.
     * Posting defers the hit-rect read until after layout. The rect grows by gap on every side, so
     * a gap of 10 turns a 40x40 hit area into 60x60. A parent holds a single TouchDelegate, so
     * calling this for two children of the same parent keeps only the last one.
     */
    public static void enlargeTouchArea(final View delegate, final int gap) {
        final View parent = (View) delegate.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                delegate.getHitRect(r);
                r.top -= gap;
                r.bottom += gap;
                r.left -= gap;
                r.right += gap;
                parent.setTouchDelegate(new TouchDelegate(r, delegate));
            }
        });
    }

    private static boolean mIsInAllCapsLocale = false;

    public static void checkInAllCapsLocale(Context context) {
        // Reset first so that a failure inside HtcResUtil leaves false rather than a stale value
        // from an earlier call.
        mIsInAllCapsLocale = false;
        try {
            mIsInAllCapsLocale = HtcResUtil.isInAllCapsLocale(context);
        } catch (Exception e) {
            Log.w(TAG, "error", e);
        }
    }

    /**
     * Returns the value cached by the most recent checkInAllCapsLocale call, or false if that
     * method was never called.
     */
    public static boolean getIsInAllCapsLocale() {
        return mIsInAllCapsLocale;
    }

    /**
     * True only on a dual-mode project that is also either a DD project or a world phone, and then
     * only when getSlot1PhoneType reports 1.
     */
    public static boolean isSlot1C2G() {
        if (DualModeUtil.isDualModeProject() &&
                (DualModeUtil.isDDProject() || (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE))) {
            return (getSlot1PhoneType() == 1);
        } else {
            return false;
        }
    }

    /**
     * On world phones the type is fixed without any query: 2 for DD projects, otherwise 1. Other
     * builds ask DualModeUtil.getPhoneTypeBySlot for slot 1, which gives 0 on failure.
     */
    public static int getSlot1PhoneType() {
        if (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            if (DualModeUtil.isDDProject()) {
                return 2;
            }
            return 1;
        }
        return DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
    }

    // True if the built phone capabilities include the CDMA flag.
    public static boolean isSupportCDMAPhone() {

        boolean cdmaPhoneSupport = false;
        // Reads two static int fields by reflection. A missing class or field, or a failed cast,
        // is logged and leaves false. The mask test needs every bit of the flag set: capabilities
        // 0b0110 with flag 0b0010 give true, but flag 0b1010 gives false.
        try {
            Class<?> cls = Class.forName("com.android.internal.telephony.HtcTelephonyCapability");
            int phoneCap = (Integer) cls.getField("BUILT_PHONE_CAPABILITIES").get(null);
            int cdmaphone_field = (Integer) cls.getField("BUILT_PHONE_MAIN_FLAG_CDMA").get(null);
            cdmaPhoneSupport = (((phoneCap & cdmaphone_field) == cdmaphone_field) ? true : false);
        } catch (Exception e) {
            Log.w(TAG, "isSupportCDMAPhone:false " + e);
        }
        return cdmaPhoneSupport;
    }

    // add for start activity with safe status.
    public static void safeStartActivity(Context context, Intent intent) {
        // Catches and only logs any exception, such as ActivityNotFoundException when nothing
        // handles the intent, so callers get no signal that the start failed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "safeStartActivity()... Exception", e);
        }
    }

    public static void safeStartActivity(Fragment fragment, Intent intent) {
        // Fragment variant with the same log-only handling, which also absorbs the
        // IllegalStateException thrown by a fragment that is not attached.
        try {
            fragment.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "safeStartActivity()... Exception", e);
        }
    }

    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // If the start fails, no result ever arrives for requestCode, because the exception is
        // only logged.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.w(TAG, "safeStartActivityForResult()... Exception", e);
        }
    }

    public static void safeStartActivityForResult(Fragment fragment,
            Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.w(TAG, "safeStartActivityForResult()... Exception", e);
        }
    }

    /** there's no need to setVisibility if it equals to original value **/
    public static boolean setVisibilityOnce(View view, int visibility) {
        // Returns true only when the visibility actually changed. A null view or an unchanged
        // value does nothing and returns false.
        boolean ret = false;
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            ret = true;
        }

        return ret;
    }

    // Maps number presentation, voicemail and emergency numbers to a call type.
    public static final int getType(String number, int presentation, String voicemailNumber) {
        // The checks run in a fixed order, so presentation codes win over voicemail and emergency
        // matches: a voicemail number with presentation 3 still yields 2. The voicemail test needs
        // an exact string match, 1 is the fallback, and the initial -1 is never returned.
        int type = -1;

        if (3 == presentation) {
            type = 2;
        } else if (2 == presentation) {
            type = 3;
        } else if (4 == presentation) {
            type = 4;
        } else if (!TextUtils.isEmpty(number) && TextUtils.equals(number, voicemailNumber)) {
            type = 5;
        } else if (!TextUtils.isEmpty(number) && android.telephony.PhoneNumberUtils.isEmergencyNumber(number)) {
            type = 6;
        } else {
            type = 1;
        }

        return type;
    }

    public static final int getType(String number, int presentation, String voicemailNumber,
            String[] emergencyNumbers) {
        // Same order as the three-argument overload, but the emergency test normalizes the number
        // and checks it against the caller's list through PhoneUtils.isEmergency instead of the
        // platform check.
        int type = -1;

        if (3 == presentation) {
            type = 2;
        } else if (2 == presentation) {
            type = 3;
        } else if (4 == presentation) {
            type = 4;
        } else if (!TextUtils.isEmpty(number) && TextUtils.equals(number, voicemailNumber)) {
            type = 5;
        } else if (!TextUtils.isEmpty(number)
                && PhoneUtils.isEmergency(android.telephony.PhoneNumberUtils.normalizeNumber(number), emergencyNumbers)) {
            type = 6;
        } else {
            type = 1;
        }

        return type;
    }

    public static boolean isSpecialType(int type) {
        // Types 2, 3, 4 and 6 count as special. Type 1, type 5 (a voicemail match) and any other
        // value do not.
        boolean specialType;
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 6:
                specialType = true;
                break;
            default:
                specialType = false;
        }
        return specialType;
    }

    public static boolean isSpecialType(String number, int presentation, String voicemailNumber) {
        // Classifies through the overload that uses the platform emergency check, not a
        // caller-supplied list.
        return isSpecialType(getType(number, presentation, voicemailNumber));
    }

    public static void enablePageScroll(final AbsListView view) {
        // Looks up a method by name on AbsListView and invokes it on view. getDeclaredMethod only
        // finds methods declared on that exact class. When the method is missing, the failure is
        // logged and the list is left unchanged.
        try {
            Class<?> viewClass = Class.forName("android.widget.AbsListView");
            Method method = viewClass.getDeclaredMethod("enablePageScroll");
            method.invoke(view);
        } catch (Exception e) {
            Log.d(TAG, "Utils.enablePageScroll() exception");
            e.printStackTrace();
        }
    }

    /**
     * Non-final statics, so enableVVMForATT reads whatever values they hold at the time of each
     * call.
     */
    public static String VVM_PACKAGE_NAME = "com.htc.sense.mms";
    public static String VVM_CLASS_NAME = "com.htc.sense.mms.ui.ATTVoiceMailTabActivity";

    public static boolean enableVVMForATT(Context context) {
        // True only when the SKU check passes, context is non-null, and the package manager
        // resolves at least one activity for the explicit component. Every other path leaves
        // false.
        boolean ret = false;

        // only for ATT sku and can go to ATTVoiceMailTabActivity
        if (DialerWrapCustomizationManager.isATTSku() && (context != null)) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            ComponentName compName = new ComponentName(VVM_PACKAGE_NAME, VVM_CLASS_NAME);
            intent.setComponent(compName);
            if (pm != null) {
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                if (activities == null || activities.size() == 0) {
                    ret = false;
                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }

    // check if exist bottom navigationBar.
    public static boolean hasNavigationBar(final Context context) {
        // Compares the usable display size with the real size; any difference, for example
        // 1080x1794 against 1080x1920, is taken to mean a bar occupies space. A missing window
        // manager or display gives false.
        Point size = new Point();
        Point realSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null || windowManager.getDefaultDisplay() == null) {
            return false;
        }

        windowManager.getDefaultDisplay().getSize(size);
        windowManager.getDefaultDisplay().getRealSize(realSize);
        if (!size.equals(realSize)) {
            return true;
        }
        return false;
    }

    public static boolean hasNaviBarShowHide(Configuration oldConfig, Configuration newConfig) {
        // Compares only the dimension along the long axis of the current orientation: height in
        // portrait, width in landscape. Null configurations, or an orientation that ConfigUtils
        // reports as neither, give false.
        if (oldConfig == null || newConfig == null) {
            return false;
        }

        if (ConfigUtils.isPortrait()) {
            return oldConfig.screenHeightDp != newConfig.screenHeightDp;
        } else if (ConfigUtils.isLandscape()) {
            return oldConfig.screenWidthDp != newConfig.screenWidthDp;
        }
        return false;
    }

    /**
     * Holds three package-private fields. clean resets all of them to their initial values so an
     * instance can be reused.
     */
    public static class ExtraInfoForSelectedPhoneIntent {
        String sName = null;
        String sId = null;
        boolean bHasPhoto = false;

        public void clean() {
            this.sName = null; this.sId = null; this.bHasPhoto = false;
        }
    }

    /**
     * Ignores context and always returns the same fixed package string.
     */
    public static final String obtainHtcDialerPackageName(Context context) {
        return "com.htc.contacts";
    }

    private static boolean confirmHtcDialerPackage(Context context) {
        // True only when a package context can be created. NameNotFoundException is caught and
        // leaves false, and a null context also gives false.
        boolean result = false;

        if (context != null) {
            try {
                Context pkgContext = context.createPackageContext("com.htc.contacts", Context.CONTEXT_IGNORE_SECURITY
                        | Context.CONTEXT_INCLUDE_CODE);

                if (pkgContext != null) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    /**
     * Values repeat across groups (MESSAGE_MOVE_TOP and TOKEY_UPDATE are both 1), so each constant
     * must be matched only within its own handler or dialog.
     */
    public interface Constants {
        public static final int DIALOG_ID_VOICE_MAIL = 100;
        public static final int MESSAGE_MOVE_TOP = 1;
        public static final int ADD_VOICEMAIL_NUMBER = 2;
        public static final int DONT_ADD_VOICEMAIL_NUMBER = 3;
        public static final int TOKEY_UPDATE = 1;
        public static final int MSG_CLEAR_MISSED_CALL_NOTIFICATION = 4;
    }

    private static int getAddToCallPrefix() {
        // Always returns the same array resource. showAddNumberToCallPrefixDialog reads that array
        // twice, once for the click handler and once for the dialog items.
        return R.array.addNumberToCallList_kddi;
    }

    public static void showAddNumberToCallPrefixDialog(Context windowContext, Resources res,
            final String number) {
        // Does nothing when either argument is null. Items 0 and 1 use their own array text as the
        // dial prefix, item 2 uses "+", and any other index only dismisses the dialog.
        if (windowContext != null && res != null) {
            final int addNumberToCallListRes = getAddToCallPrefix();
            // Captured by the listener, so it must line up with the items given to setItems,
            // because which indexes both.
            final String[] tempArray = res.getStringArray(addNumberToCallListRes);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                        case 1:
                            call(tempArray[which], number);
                            break;
                        case 2:
                            call("+", number);
                            break;
                        default:
                            break;
                    }
                }
            };

            new HtcAlertDialog.Builder(windowContext).setTitle(
                    res.getString(R.string.menu_add_number_to_call)).setItems(
                    res.getStringArray(addNumberToCallListRes), clickListener).setCancelable(true)
                    .show();
        }
    }

    private static void call(String prefix, String number) {
        // Places no call when the prefix or the number is empty. Otherwise the prefix is
        // prepended, so "+" with 12345 gives tel:+12345. The privileged call intent is flagged to
        // start in a new task kept out of recents and is handed to DialUtils.callDirectly.
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(prefix)) {
            final String prefixNumber = prefix + number;

            final Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri
                    .fromParts("tel", prefixNumber, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            DialUtils.callDirectly(intent);
        }
    }
}
