/*
 * Keeps per-social-network "find people you know" switches and account names in the multi-process
 * default shared preferences. Each key is a fixed prefix followed by the account type.
 * convertFromOldPrefs turns the one old global switch into per-network switches, then deletes it.
 * enableSocialNetwork writes a switch and, on disable, clears that network's last full sync date
 * through PeopleYouKnowHost. updatePeopleYouKnowCountAfterSettingChange counts the suggestions
 * that belong to enabled plugins and stores that number, and two Sina Weibo keys record login
 * changes to decide whether a dialog should show.
 */
package com.htc.contacts.peopleyouknow;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A class with static methods to read and write preferences for people you know.
 */
public class PeopleYouKnowSettings {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG || false;
    private static final String TAG = "PeopleYouKnow";
    protected static final boolean SECURITY_DEBUG = false || false;

    public interface Prefs {
        static final String PEOPLE_YOU_KNOW_FINDFRIENDS_PREFIX = "FindFriendsOn";
        static final String PEOPLE_YOU_KNOW_ACCOUNTNAME_PREFIX = "AccountNameOf";
        static final String FIND_PEOPLE_YOU_KNOW_OLDPREF = "Find people you know";
        static final boolean PEOPLE_YOU_KNOW_FINDFRIENDS_DEFAULT = false;
        // Old preference use default is false
        static final boolean FIND_PEOPLE_YOU_KNOW_OLDPREF_DEFAULT = false;


        /**
         * Whether to show the Sina Weibo dialog in People.
         */
        final static String SHOULD_SHOW_SINA_WEIBO_DIALOG = "ShouldShowSinaWeiboDialogInPeople";

        final static String SINAWEIBO_LOGINED = "SinaWeiboLogined";
    }

    /**
     * Only when the old global switch is true are networks switched on, and only those with a
     * logged-in account; every other network keeps the false default.
     */
    public static void convertFromOldPrefs(Context context) {
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
        boolean oldPrefValue = prefs.getBoolean(Prefs.FIND_PEOPLE_YOU_KNOW_OLDPREF, Prefs.FIND_PEOPLE_YOU_KNOW_OLDPREF_DEFAULT);
        if (oldPrefValue) {
            if (DEBUG)
                Log.d(TAG, "[upgrage]Find people you know=true,  enable all logined network");
            List<ResolveInfo> resolveInfos = PeopleYouKnowHost.queryPeopleYouKnowService(context);
            for (ResolveInfo rinfo : resolveInfos) {
                // The account type comes from the service's metadata, so it has to match the type
                // AccountManager knows and the suffix used in the preference keys.
                String account_type = rinfo.serviceInfo.metaData.getString(
                        "com.htc.peopleyouknow.socialNetworkAccountType");
                if (isAccountLogIn(context, account_type)) {
                    enableSocialNetwork(context, prefs, account_type, true);
                }
            }
        }
        // The old key is removed whether it was true, false or absent, so the migration acts only
        // once and later calls change nothing.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Prefs.FIND_PEOPLE_YOU_KNOW_OLDPREF);
        editor.apply();
    }

    /**
     * @return true if friends of the social network should be suggested and/or ambient.
     */
    public static boolean isSocialNetworkEnabled(SharedPreferences prefs, String accountType) {
        // The key is the prefix plus the account type, for example "FindFriendsOn" +
        // "com.htc.friendstream.sinaweiboplugin"; a network never written reads as false.
        String customKey = Prefs.PEOPLE_YOU_KNOW_FINDFRIENDS_PREFIX + accountType;
        return prefs.getBoolean(customKey, Prefs.PEOPLE_YOU_KNOW_FINDFRIENDS_DEFAULT);
    }

    /**
     * @return true if friends of the social network should be suggested and/or ambient.
     */
    public static boolean isSocialNetworkEnabled(Context context, String accountType) {
        // Same lookup as the overload above, after opening the shared multi-process preferences.
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
        return isSocialNetworkEnabled(prefs, accountType);
    }

    public static void enableSocialNetwork(Context context, String accountType, boolean enable) {
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
        enableSocialNetwork(context, prefs, accountType, enable);
    }

    public static void enableSocialNetwork(Context context, SharedPreferences prefs, String accountType, boolean enable) {
        // The broadcast goes out only when this one plugin type is switched on, and it is sent
        // before the switch is written.
        if (accountType.equals("com.htc.friendstream.sinaweiboplugin") && enable) {
            context.sendBroadcast(new Intent("com.htc.contacts.action.WEIBO_PEOPLEYOUKNOW_ENABLED"));
        }

        SharedPreferences.Editor editor = prefs.edit();
        String customKey = Prefs.PEOPLE_YOU_KNOW_FINDFRIENDS_PREFIX + accountType;
        editor.putBoolean(customKey, enable);
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // straight after this call sees the new value.
        editor.apply();

        // Turning a network off also clears its stored last full sync date; turning it on leaves
        // that date untouched.
        if (!enable) {
            PeopleYouKnowHost.clearLastFullSyncDate(context, accountType);
        }
    }


    public static String getSocialNetworkAccountName(Context context, String accountType) {
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);

        String customKey = Prefs.PEOPLE_YOU_KNOW_ACCOUNTNAME_PREFIX + accountType;
        // Returns an empty string when no name has been stored for this type.
        return prefs.getString(customKey, "");
    }

    public static void storeSocialNetworkAccountName(Context context, String accountType, String accountName) {
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);

        String customKey = Prefs.PEOPLE_YOU_KNOW_ACCOUNTNAME_PREFIX + accountType;
        SharedPreferences.Editor editor = prefs.edit();
        // A null name deletes the key, so a later getSocialNetworkAccountName returns "" for this
        // type.
        if (accountName == null) {
            editor.remove(customKey);
        } else {
            editor.putString(customKey, accountName);
        }
        editor.apply();
    }

    public static boolean isAccountLogIn(Context context, String accountType) {
        AccountManager actM = AccountManager.get(context);

        Account[] accounts = actM.getAccountsByType(accountType);
        // A type counts as logged in when at least one account of that type is registered with
        // AccountManager.
        return accounts.length != 0;
    }

    public static void loginAccount(Activity activity, String accountType) {
        AccountManager actM = AccountManager.get(activity);
        // Passing the activity lets AccountManager start the login screen for that type; the
        // returned future is ignored and no callback is given.
        actM.addAccount(accountType, null, null, null, activity, null, null);
    }


    public static void updatePeopleYouKnowCountAfterSettingChange(Context context) {
        // update "People you know" count
        Uri uriPlugin = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "peopleyouknow/plugins");
        Cursor curPlugin = context.getContentResolver().query(uriPlugin, new String[]{"_id", "account_type"}, null, null, null);
        // If the plugin query returns null, nothing is written and the old count stays.
        if (curPlugin != null) {
            ArrayList<Long> selectedPluginIds = new ArrayList<Long>();
            try {
                int idxID = curPlugin.getColumnIndex("_id");
                int idxAccountType = curPlugin.getColumnIndex("account_type");
                while (curPlugin.moveToNext()) {
                    String account_type = curPlugin.getString(idxAccountType);
                    long value = curPlugin.getLong(idxID);

                    // Each row calls the Context overload, which fetches the preferences again.
                    if (isSocialNetworkEnabled(context, account_type)) {
                        selectedPluginIds.add(Long.valueOf(value));
                    }
                }
            } finally {
                curPlugin.close();
            }

            // With no enabled plugins the count is set to 0 and the suggestion table is not read.
            if (selectedPluginIds.size() == 0) {
                SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("People you know count", 0);
                editor.apply();
            } else {
                Cursor cur = context.getContentResolver().query(PeopleYouKnowInterface.SUGGESTION_URI,
                        new String[]{"plugin_id"}, null, null, null);
                // A null suggestion cursor also leaves the stored count unchanged.
                if (cur != null) {
                    int result = 0;
                    try {
                        while (cur.moveToNext()) {
                            long cur_plugin_id = cur.getLong(0);
                            boolean bFound = false;
                            // Linear search: with enabled ids [3, 7] and suggestion plugin_ids 3,
                            // 5, 7, 7, three rows match and result becomes 3.
                            for (Long id : selectedPluginIds) {
                                if (cur_plugin_id == id.longValue()) {
                                    bFound = true;
                                    break;
                                }
                            }

                            if (bFound) {
                                result++;
                            }
                        }

                        // This write sits inside the try, so an exception while reading rows skips
                        // it and keeps the previous count.
                        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("People you know count", result);
                        editor.apply();
                    } finally {
                        cur.close();
                    }
                }
            }
        }
    }

    public static void saveSinaWeiboStatus(Context context, boolean bLogined) {
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);

        boolean bExistProperty = prefs.contains(Prefs.SINAWEIBO_LOGINED);
        boolean prev_logined = prefs.getBoolean(Prefs.SINAWEIBO_LOGINED, false);

        // Both keys are written only the first time or when the login state flips, and the dialog
        // flag is set to the new state. So a first call with true sets it true, and repeated true
        // calls leave it as it is.
        if(!bExistProperty || prev_logined != bLogined) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Prefs.SHOULD_SHOW_SINA_WEIBO_DIALOG, bLogined);
            editor.putBoolean(Prefs.SINAWEIBO_LOGINED, bLogined);
            editor.apply();
        }
    }

    public static boolean shouldShowSinaWeiDialog(Context context) {
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
        final String SHOULD_SHOW_SINA_WEIBO_DIALOG = Prefs.SHOULD_SHOW_SINA_WEIBO_DIALOG;
        // Returns false when saveSinaWeiboStatus has never stored the flag.
        boolean ret = prefs.getBoolean(SHOULD_SHOW_SINA_WEIBO_DIALOG, false);
        return ret;
    }
}
