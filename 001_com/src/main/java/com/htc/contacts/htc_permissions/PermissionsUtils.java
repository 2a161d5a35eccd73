/*
 * Gathers static permission helpers. They check whether permissions are held or were all granted,
 * build intents for a permission request screen or the system app-details settings page, and map
 * permission and group names to localized strings. The three string mappers share one grouping
 * into calendar, contacts, SMS, camera, storage, location, phone and microphone, and differ only
 * in the string resource each group yields. Each mapper returns its input unchanged when the name
 * matches no group or no context or resources are available.
 */
package com.htc.contacts.htc_permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.contactssub.R;

public class PermissionsUtils {
    /**
     * Extra keys that the request intent builders below fill: app name, request UI style as an
     * int, and the permission array.
     */
    public static final String EXTRA_FOR_APP_NAME = "app_name";
    public static final String EXTRA_FOR_ACTIVITY_VIEW = "activity_view";
    public static final String EXTRA_FOR_PERMISSIONS = "permissions";

    /**
     * Permission sets checked or requested together. The call log and voicemail sets each hold a
     * read and write pair, so both members must be granted for hasPermissions to pass.
     */
    public static String[] REQUEST_DYNAMIC_PERMISSION_WRITE_EXTERNAL_STORAGE = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static String[] REQUEST_DYNAMIC_PERMISSION_READ_EXTERNAL_STORAGE = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};
    public static String[] REQUEST_DYNAMIC_PERMISSION_CAMERA = new String[] {"android.permission.CAMERA"};

    public static String[] REQUEST_DYNAMIC_PERMISSION_SMS = new String[] {"android.permission.READ_SMS"};
    public static String[] REQUEST_DYNAMIC_PERMISSION_CONTACTS = new String[] {"android.permission.READ_CONTACTS"};
    public static String[] REQUEST_DYNAMIC_PERMISSION_CALLLOG = new String[] {
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG"
    };
    public static String[] REQUEST_DYNAMIC_PERMISSION_VOICEMAIL = new String[] {
            "com.android.voicemail.permission.READ_VOICEMAIL",
            "com.android.voicemail.permission.WRITE_VOICEMAIL"};

    /**
     * Actions for the request intent; the second one is used only by the overload called with
     * forCar true.
     */
    public static final String HTC_PERMISSION_REQUEST_ACTION = "com.htc.intent.action.PEOPLE_PERMISSION_REQUEST";
    public static final String HTC_PERMISSION_REQUEST_ACTION_FOR_CAR = "com.htc.intent.action.PEOPLE_PERMISSION_REQUEST_FOR_CAR";
    /**
     * Values carried in the activity_view extra and returned by getRequestUiStyle: 0 for the
     * activity style, 1 for the dialog style.
     */
    public static final int HTC_PERMISSION_REQUEST_STYLE_ACTIVITY = 0;
    public static final int HTC_PERMISSION_REQUEST_STYLE_DIALOG = 1;
    public static final String PEOPLE_PACKAGE = "com.htc.contacts";

    public static final String EXTRA_FOR_APP_TYPE = "app_type";

    /**
     * Returns false for a null context or a null or empty array, even though nothing is missing
     * then. Otherwise it is true only if every non-empty name is granted, stopping at the first
     * one that is not. An array of only empty names gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean result = false;
        if (context != null && permissions != null && permissions.length > 0) {
            result = true;
            for (String permission : permissions) {
                if (TextUtils.isEmpty(permission)) {
                    continue;
                }
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns false for a null or empty array. For example {0, 0} gives true, and {0, -1} gives
     * false at the second element, since PERMISSION_GRANTED is 0.
     */
    public static boolean checkAllPermissionGrant(int[] grantResults) {
        boolean result = false;
        if (grantResults != null && grantResults.length > 0) {
            result = true;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds an implicit intent with no component or package, so intent resolution decides which
     * activity receives the app name, permissions and style.
     */
    public static Intent getHtcPermissionRequestIntent(String appName, String[] missingPermission, int requestUiStyle) {
        return new Intent(HTC_PERMISSION_REQUEST_ACTION)
                .putExtra(EXTRA_FOR_APP_NAME, appName)
                .putExtra(EXTRA_FOR_PERMISSIONS, missingPermission)
                .putExtra(EXTRA_FOR_ACTIVITY_VIEW, requestUiStyle);
    }

    /**
     * With forCar false this delegates to the three-argument overload, so the two results differ
     * only in their action string.
     */
    public static Intent getHtcPermissionRequestIntent(String appName, String[] missingPermission, int requestUiStyle, boolean forCar) {
        return forCar
                ? new Intent(HTC_PERMISSION_REQUEST_ACTION_FOR_CAR)
                .putExtra(EXTRA_FOR_APP_NAME, appName)
                .putExtra(EXTRA_FOR_PERMISSIONS, missingPermission)
                .putExtra(EXTRA_FOR_ACTIVITY_VIEW, requestUiStyle)
                : getHtcPermissionRequestIntent(appName, missingPermission, requestUiStyle);
    }

    /**
     * With a null or empty packageName the intent has no data URI. Otherwise, for example,
     * PEOPLE_PACKAGE becomes "package:" followed by that name.
     */
    public static Intent getApplicationDetailsSettingsIntent(String packageName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setData(Uri.parse("package:" + packageName));
        }
        return intent;
    }

    // start of get custom string function.
    public static String getPermissionActionString(final Context context, String permission) {
        // Maps a permission or group name to an action phrase resource. A group name and every
        // individual name inside the group reach the same branch. A null permission matches
        // nothing, because equals is called on the literals, and it is returned as is.
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                // The first matching branch wins. Each name appears in only one group, so
                // reordering the branches would not change any result.
                if ("android.permission-group.CALENDAR".equals(permission)
                        || "android.permission.READ_CALENDAR".equals(permission)
                        || "android.permission.WRITE_CALENDAR".equals(permission)) {
                    permission = res.getString(R.string.permission_action_for_access_calendar);
                } else if ("android.permission-group.CONTACTS".equals(permission)
                        || "android.permission.READ_CONTACTS".equals(permission)
                        || "android.permission.WRITE_CONTACTS".equals(permission)
                        || "android.permission.GET_ACCOUNTS".equals(permission)) {
                    permission = res.getString(R.string.permission_action_for_access_contacts);
                } else if ("android.permission-group.SMS".equals(permission)
                        || "android.permission.READ_SMS".equals(permission)
                        || "android.permission.SEND_SMS".equals(permission)
                        || "android.permission.RECEIVE_SMS".equals(permission)
                        || "android.permission.RECEIVE_WAP_PUSH".equals(permission)
                        || "android.permission.RECEIVE_MMS".equals(permission)) {
                    permission = res.getString(R.string.permission_action_for_access_sms);
                } else if ("android.permission.CAMERA".equals(permission)
                        || "android.permission-group.CAMERA".equals(permission)) {
                    permission = res.getString(R.string.permission_action_for_access_picture);
                } else if ("android.permission-group.STORAGE".equals(permission)
                        || "android.permission.READ_EXTERNAL_STORAGE".equals(permission)
                        || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                    permission = res.getString(R.string.permission_action_for_access_media);
                } else if ("android.permission-group.LOCATION".equals(permission)
                        || "android.permission.ACCESS_FINE_LOCATION".equals(permission)
                        || "android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                    permission = res.getString(R.string.permission_action_for_access_location);
                } else if ("android.permission-group.PHONE".equals(permission)
                        || "android.permission.READ_PHONE_STATE".equals(permission)
                        || "android.permission.CALL_PHONE".equals(permission)
                        || "android.permission.READ_CALL_LOG".equals(permission)
                        || "android.permission.WRITE_CALL_LOG".equals(permission)
                        || "com.android.voicemail.permission.ADD_VOICEMAIL".equals(permission)
                        || "android.permission.USE_SIP".equals(permission)
                        || "android.permission.PROCESS_OUTGOING_CALLS".equals(permission)) {
                    permission = res.getString(R.string.permission_action_for_access_phone);
                } else if ("android.permission-group.MICROPHONE".equals(permission)
                        || "android.permission.RECORD_AUDIO".equals(permission)) {
                    // Any name outside these groups, such as a voicemail read permission, falls
                    // through and comes back as the raw permission string.
                    permission = res.getString(R.string.permission_action_for_access_record_audio);
                }
            }
        }
        return permission;
    }

    /**
     * Uses the same groups and the same fall-through as getPermissionActionString but yields
     * dialog name resources. For example, WRITE_EXTERNAL_STORAGE gives the storage dialog name.
     */
    public static String getPermissionString(final Context context, String permission) {
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                if ("android.permission-group.CALENDAR".equals(permission)
                        || "android.permission.READ_CALENDAR".equals(permission)
                        || "android.permission.WRITE_CALENDAR".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_calendar);
                } else if ("android.permission-group.CONTACTS".equals(permission)
                        || "android.permission.READ_CONTACTS".equals(permission)
                        || "android.permission.WRITE_CONTACTS".equals(permission)
                        || "android.permission.GET_ACCOUNTS".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_contacts);
                } else if ("android.permission-group.SMS".equals(permission)
                        || "android.permission.READ_SMS".equals(permission)
                        || "android.permission.SEND_SMS".equals(permission)
                        || "android.permission.RECEIVE_SMS".equals(permission)
                        || "android.permission.RECEIVE_WAP_PUSH".equals(permission)
                        || "android.permission.RECEIVE_MMS".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_sms);
                } else if ("android.permission.CAMERA".equals(permission)
                        || "android.permission-group.CAMERA".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_camera);
                } else if ("android.permission-group.STORAGE".equals(permission)
                        || "android.permission.READ_EXTERNAL_STORAGE".equals(permission)
                        || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_storage);
                } else if ("android.permission-group.LOCATION".equals(permission)
                        || "android.permission.ACCESS_FINE_LOCATION".equals(permission)
                        || "android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_location);
                } else if ("android.permission-group.PHONE".equals(permission)
                        || "android.permission.READ_PHONE_STATE".equals(permission)
                        || "android.permission.CALL_PHONE".equals(permission)
                        || "android.permission.READ_CALL_LOG".equals(permission)
                        || "android.permission.WRITE_CALL_LOG".equals(permission)
                        || "com.android.voicemail.permission.ADD_VOICEMAIL".equals(permission)
                        || "android.permission.USE_SIP".equals(permission)
                        || "android.permission.PROCESS_OUTGOING_CALLS".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_phone);
                } else if ("android.permission-group.MICROPHONE".equals(permission)
                        || "android.permission.RECORD_AUDIO".equals(permission)) {
                    permission = res.getString(R.string.permission_dialog_name_microphone);
                }
            }
        }
        return permission;
    }

    /**
     * A third mapper with identical grouping that yields the permission_name resources. Any change
     * to a group's members has to be repeated in all three mappers to keep their results in step.
     */
    public static String getCapitalizePermissionString(final Context context, String permission) {
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                if ("android.permission-group.CALENDAR".equals(permission)
                        || "android.permission.READ_CALENDAR".equals(permission)
                        || "android.permission.WRITE_CALENDAR".equals(permission)) {
                    permission = res.getString(R.string.permission_name_calendar);
                } else if ("android.permission-group.CONTACTS".equals(permission)
                        || "android.permission.READ_CONTACTS".equals(permission)
                        || "android.permission.WRITE_CONTACTS".equals(permission)
                        || "android.permission.GET_ACCOUNTS".equals(permission)) {
                    permission = res.getString(R.string.permission_name_contacts);
                } else if ("android.permission-group.SMS".equals(permission)
                        || "android.permission.READ_SMS".equals(permission)
                        || "android.permission.SEND_SMS".equals(permission)
                        || "android.permission.RECEIVE_SMS".equals(permission)
                        || "android.permission.RECEIVE_WAP_PUSH".equals(permission)
                        || "android.permission.RECEIVE_MMS".equals(permission)) {
                    permission = res.getString(R.string.permission_name_sms);
                } else if ("android.permission.CAMERA".equals(permission)
                        || "android.permission-group.CAMERA".equals(permission)) {
                    permission = res.getString(R.string.permission_name_camera);
                } else if ("android.permission-group.STORAGE".equals(permission)
                        || "android.permission.READ_EXTERNAL_STORAGE".equals(permission)
                        || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                    permission = res.getString(R.string.permission_name_storage);
                } else if ("android.permission-group.LOCATION".equals(permission)
                        || "android.permission.ACCESS_FINE_LOCATION".equals(permission)
                        || "android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                    permission = res.getString(R.string.permission_name_location);
                } else if ("android.permission-group.PHONE".equals(permission)
                        || "android.permission.READ_PHONE_STATE".equals(permission)
                        || "android.permission.CALL_PHONE".equals(permission)
                        || "android.permission.READ_CALL_LOG".equals(permission)
                        || "android.permission.WRITE_CALL_LOG".equals(permission)
                        || "com.android.voicemail.permission.ADD_VOICEMAIL".equals(permission)
                        || "android.permission.USE_SIP".equals(permission)
                        || "android.permission.PROCESS_OUTGOING_CALLS".equals(permission)) {
                    permission = res.getString(R.string.permission_name_phone);
                } else if ("android.permission-group.MICROPHONE".equals(permission)
                        || "android.permission.RECORD_AUDIO".equals(permission)) {
                    permission = res.getString(R.string.permission_name_microphone);
                }
            }
        }
        // Unmatched input comes back unchanged, so callers may end up displaying a raw permission
        // name.
        return permission;
    }
    // end of get custom string function.

    public static boolean hasReadWriteVoicemailPermissions(Context context) {
        // True only when both voicemail read and write permissions are granted; false if either is
        // missing or the context is null.
        return hasPermissions(context, PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_VOICEMAIL);
    }
}
