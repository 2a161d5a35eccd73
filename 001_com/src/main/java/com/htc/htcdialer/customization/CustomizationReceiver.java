/*
 * Reacts to customization-change broadcasts by loading the phone customization Bundle on a new
 * thread and applying it in a fixed order: dialer flags become boolean preferences, IP dial
 * numbers are inserted into the IP dial provider, then SpeedDialUtils updates its own data. For
 * each IP dial function, the numbers inserted are recorded in a preference string set so that the
 * next run deletes them before inserting the new list. The three absent* sets and
 * mMccMncWithOperator are instance fields shared by every IP dial function processed in one run.
 */
package com.htc.htcdialer.customization;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.HtcIpDialActivity;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.SpeedDialUtils;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.HashSet;
import java.util.Set;

public class CustomizationReceiver extends BroadcastReceiver {
    private static final String LOGTAG = "CustomizationReceiver";

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Gates logging of individual customization values; it starts false and nothing in this class
     * changes it.
     */
    private static boolean SECURITY_DEBUG = false;

    // for IP dial
    public static final String FUNCTION_IP_DIAL = "ip_dial";
    public static final String FUNCTION_IP_DIAL_GSM = "ip_dial_gsm";
    public static final String FUNCTION_IP_DIAL_CDMA = "ip_dial_cdma";
    /**
     * Chosen once when the class loads: when DualModeUtil.isDDProject() is true the generic, GSM
     * and CDMA IP dial functions are processed, otherwise only the generic one.
     */
    public static final String[] FUNCTION_IP_DIAL_LIST = DualModeUtil
            .isDDProject() ? new String[] { FUNCTION_IP_DIAL,
            FUNCTION_IP_DIAL_GSM, FUNCTION_IP_DIAL_CDMA } : new String[] { FUNCTION_IP_DIAL };

    // for Speed Dial
    public static final String FUNCTION_SPEED_DIAL = "speed_dial";
    // Dialer in Customization
    public static final String FUNCTION_DIALER = "dialer";

    public static final String FUNCTION_UNKNOWN = "unknown";

    // Operator code with operator customization database
    private String mMccMncWithOperator = "0";

    // IP Dial number list
    private Set<String> absentGsmIpDialNumber = new HashSet<String>();

    /**
     * Each set collects the numbers inserted for one phone type during the current function; all
     * three are cleared whenever a function's bundle exists, and saveCustomizationData stores only
     * the one matching that function.
     */
    private Set<String> absentCdmaIpDialNumber = new HashSet<String>();

    private Set<String> absentIpDialNumber = new HashSet<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.v(LOGTAG, "onReceive(): action = " + action);
        // The real and the fake change actions trigger the same work.
        if (TextUtils.equals(action, CustomizationUtility.Constants.ACTION_CUSTOMIZATION_CHANGE)
                || TextUtils.equals(action, CustomizationUtility.Constants.ACTION_CUSTOMIZATION_CHANGE_FAKE)) {
            CustomizationRunnable runnable = new CustomizationRunnable(context);
            // The provider query and inserts run on this plain thread rather than on the thread
            // that calls onReceive.
            Thread runThread = new Thread(runnable);
            if (runThread != null) {
                runThread.start();
            }
        }
    }

    private class CustomizationRunnable implements Runnable {
        private final Context mContext;

        CustomizationRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            Log.v(LOGTAG, "run()");

            Bundle customizeBundle = CustomizationUtility.loadCustomizationData(mContext,
                    CustomizationUtility.getCustomizationUri(), null);
            // The bundle is null when the query fails, returns no row or throws; then no
            // preference or provider row is touched.
            if (customizeBundle != null) {

                /** write to shared preference */
                writeToSharedPreference(mContext, customizeBundle, true);
                // Runs after the dialer flags are written; each IP dial function it handles
                // replaces the numbers inserted by the previous run.
                loadIpDialCustomizationData(mContext, customizeBundle);
                SpeedDialUtils.updateCustomizedData2DB(mContext);
            } else {
                Log.v(LOGTAG, "run(): no customize data");
            }
        }
    }

    /**
     * Write customize values to shared preference.
     * 
     * @param context The context
     * @param customizeBundle The customization bundle
     * @param performing Whether need to perform settings
     */
    private void writeToSharedPreference(Context context, Bundle customizeBundle,
            boolean performing) {
        // The same preferences file that loadIpDialCustomizationData uses for its operator codes
        // and number sets.
        SharedPreferences sharePreferences = context.getSharedPreferences(
                "com.htc.htcdialer_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = null;

        if (sharePreferences != null) {
            editor = sharePreferences.edit();
            if (editor == null) {
                // Without an editor nothing is written, including the customized flag.
                performing = false;
            }
        }

        /** print all items if SECURITY_DEBUG is true */
        String[][] singleValue = null;
        String[][][] plentyValue = null;
        String type = FUNCTION_UNKNOWN;

        customizeBundle.getBundle(type);

        // Only reads each IP dial function for logging; the numbers themselves are applied later
        // by loadIpDialCustomizationData.
        for (String func : FUNCTION_IP_DIAL_LIST) {
            type = func;

            singleValue = CustomizationUtility.getSingleValueInBundle(customizeBundle, type);
            if (SECURITY_DEBUG) {
                print(type, FUNCTION_IP_DIAL, singleValue);
            }
        }

        type = FUNCTION_SPEED_DIAL;
        plentyValue = CustomizationUtility.getPlentyValueInBundleExt(customizeBundle, type);

        // Print all speed dial sets
        if (plentyValue != null) {
            // Each speed dial set found is logged as one line by print(String, String[][][]).
            print(type, plentyValue);
        }

        type = FUNCTION_DIALER;
        // Every dialer item is treated as a boolean preference named by its key;
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
        // "1" or "yes" is stored as false.
        if (customizeBundle.getBundle(type) != null) { 
            singleValue = CustomizationUtility.getSingleValueInBundle(customizeBundle, type);

            if (singleValue != null) {
                /** print all items if SECURITY_DEBUG is true */
                if (SECURITY_DEBUG) {
                    print(type, FUNCTION_DIALER, singleValue, true);
                }

                /** write customize values to shared preference */
                if (performing) {
                    for (String[] nValues : singleValue) {
                        editor.putBoolean(nValues[0], Boolean.parseBoolean(nValues[1]));
                    }
                }
            }
        }  else {
            if (SECURITY_DEBUG) {
                Log.d(LOGTAG, "setCustomizeSharePreference(): there's no data in function \""
                        + type + "\"");
            }
        }

        /** save data if all customize settings are done */
        if (performing && editor != null) {
            // Marks that a customization pass ran; it is set even when the bundle has no dialer
            // function, as long as an editor was obtained. apply writes to disk in the background.
            editor.putBoolean("customized", true);
            editor.apply();
        }
    }

    /**
     * Handles each IP dial function present in the bundle: deletes the numbers saved last time,
     * inserts one provider row per new number, then saves the new numbers and the operator code.
     * Example when DualModeUtil.isDDProject() is true: for ip_dial_cdma slotId is 2, so every row
     * inserted for that function carries phone_type 2.
     */
    private void loadIpDialCustomizationData(Context context, Bundle customizeBundle) {
        
        if (DEBUG) {
            Log.d(LOGTAG, "loadIpDialCustomizationData");
        }
        
        if (context == null || (customizeBundle == null)) {
            if (SECURITY_DEBUG) {
                Log.w(LOGTAG, "loadIpDialCustomizationData(): context = " + context
                        + ", customizeBundle = " + customizeBundle);
            }
            return;
        }

        int slotId = 0;
        for (String key : FUNCTION_IP_DIAL_LIST) {
            // Phone type stored with the number: 0 = any, 1 = GSM, 2 = CDMA
            slotId = 0;
            // When DualModeUtil.isDDProject() is false, slotId stays 0, so no phone_type column is
            // written.
            if (DualModeUtil.isDDProject()) {
                if (TextUtils.equals(key, FUNCTION_IP_DIAL_GSM)) {
                    slotId = 1;
                } else if (TextUtils.equals(key, FUNCTION_IP_DIAL_CDMA)) {
                    slotId = 2;
                } else {
                    slotId = 0;
                }
            }
            Bundle ipDialBundle = customizeBundle.getBundle(key);
            if (ipDialBundle != null) {
                // Clear absentNumber every time before starting loading data
                absentGsmIpDialNumber.clear();
                absentCdmaIpDialNumber.clear();
                absentIpDialNumber.clear();

                Set<String> ipDialSet = ipDialBundle.keySet();
                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        "com.htc.htcdialer_preferences", Context.MODE_PRIVATE);

                int ipDialSetCount = ipDialSet.size();
                // If there is no IP dial item, the IP dial number database is left unchanged.
                if (ipDialSetCount <= 0) {
                    // This leaves the whole method, so any function later in FUNCTION_IP_DIAL_LIST
                    // is not processed in this run.
                    return;
                }

                if (ipDialSet.contains("operator")) {
                    // An empty operator value comes back as "", which then keeps
                    // saveCustomizationData from setting GenericIpDial.
                    mMccMncWithOperator = CustomizationUtility.getSingleValueInBundle(
                            customizeBundle, key, "operator");
                }
                // Delete last time IP dial numbers.
                deleteLastTimeIpDialNumber(context, sharedPrefs, key);

                // One ContentValues is reused; each item overwrites the same keys, so every insert
                // carries the current number.
                ContentValues values = new ContentValues();
                for (String ipDialItem : ipDialSet) {
                    // Every key other than "enabled" and "operator" is taken as an IP dial number
                    // entry, whatever its name.
                    if (!(TextUtils.equals(ipDialItem, "enabled") || //
                    TextUtils.equals(ipDialItem, "operator"))) {
                        // A missing or empty value comes back as "" and is still inserted and
                        // recorded.
                        String singleValue = CustomizationUtility.getSingleValueInBundle(
                                customizeBundle, key, ipDialItem);
                        values.put("number", singleValue);
                        if (TextUtils.equals(key, FUNCTION_IP_DIAL_GSM)) {
                            absentGsmIpDialNumber.add(singleValue);
                        } else if (TextUtils.equals(key, FUNCTION_IP_DIAL_CDMA)) {
                            absentCdmaIpDialNumber.add(singleValue);
                        } else {
                            absentIpDialNumber.add(singleValue);
                        }

                        /* State of ip dial will be 0 when it is customized to phone. */
                        if (HtcIpDialActivity.sSupportSetting) {
                            values.put("state", 0);
                        }
                        if (DualModeUtil.isDDProject() && slotId != 0) {
                            values.put("phone_type", slotId);
                        }
                        context.getContentResolver().insert(
                                HtcIpDialActivity.IpDial.CONTENT_URI, values);
                        if (SECURITY_DEBUG) {
                            Log.d(LOGTAG, "loadIpDialCustomizationData(): values =" + values);
                        }
                    }
                }
                // Runs only after all inserts, so the saved set lists exactly the numbers inserted
                // for this function.
                saveCustomizationData(sharedPrefs, key);
            }
        }
    }

    /**
     * Picks the preference set that matches the function's phone type and deletes every provider
     * row whose number equals a saved entry, whatever that row's phone_type is; blank entries are
     * skipped and an absent set deletes nothing.
     */
    private void deleteLastTimeIpDialNumber(Context context, SharedPreferences sharedPrefs,
            String key) {

        Set<String> absentSet;
        if (TextUtils.equals(key, FUNCTION_IP_DIAL_GSM)) {
            absentSet = sharedPrefs.getStringSet("AbsentGsmIpDialNumber",
                    new HashSet<String>());
        } else if (TextUtils.equals(key, FUNCTION_IP_DIAL_CDMA)) {
            absentSet = sharedPrefs.getStringSet("AbsentCdmaIpDialNumber",
                    new HashSet<String>());
        } else {
            absentSet = sharedPrefs.getStringSet("AbsentIpDialNumber"
                    , new HashSet<String>());
        }
        String[] lastSavedList = absentSet.toArray(new String[0]);
        if (lastSavedList != null && lastSavedList.length > 0) {
            for(int i = 0; i < lastSavedList.length; i++) {
                if(TextUtils.isEmpty(lastSavedList[i])) {
                    continue;
                }
                context.getContentResolver().delete(HtcIpDialActivity.IpDial.CONTENT_URI,
                        "number = ?", new String[]{lastSavedList[i]});
            }
        }
    }

    /**
     * Writes the operator code and the recorded number set under keys chosen by phone type. commit
     * blocks until written; in the shown code this is only reached from the worker thread.
     */
    private void saveCustomizationData(SharedPreferences sharedPrefs, String key) {
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (TextUtils.equals(key, FUNCTION_IP_DIAL_GSM)) {
                // Save the IP dial settings to shared preference.
                editor.putString("GsmBandsOperatorCode",
                        mMccMncWithOperator);
                editor.putStringSet("AbsentGsmIpDialNumber",
                        absentGsmIpDialNumber);
            } else if (TextUtils.equals(key, FUNCTION_IP_DIAL_CDMA)) {
                editor.putString("CdmaBandsOperatorCode",
                        mMccMncWithOperator);
                editor.putStringSet("AbsentCdmaIpDialNumber",
                        absentCdmaIpDialNumber);
            } else {
                editor.putString("NormalOperatorCode", mMccMncWithOperator);
                editor.putStringSet("AbsentIpDialNumber",
                        absentIpDialNumber);
            }
            // The initial "0" means no function in this run has supplied an operator item so far;
            // this class only ever sets GenericIpDial to true.
            if ("0".equals(mMccMncWithOperator)) {
                editor.putBoolean("GenericIpDial", true);
            }
            editor.commit();
        }
    }

    // debug : for ip dial number
    private String print(String key, String type, String[][] plentyValue) {
        // Builds one log line for all pairs of a function and returns it, or "" for a null array.
        // Example: called with key "ip_dial_gsm", type "ip_dial" and one pair {"enabled","true"},
        // it logs print(): Cust_Phone_ip_dial: functionName = "ip_dial_gsm", enabled = "true".
        if (plentyValue == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(200);

        stringBuilder.append("print(): " + CustomizationUtility.Constants.FUNC_PREFIX + type + ":");

        stringBuilder.append(" functionName = \"" + key + "\"");
        for (String[] values : plentyValue) {
            stringBuilder.append(", " + values[0] + " = \"" + values[1] + "\"");
        }
        String output = stringBuilder.toString();

        Log.d(LOGTAG, output);

        return output;
    }

    // debug : for other singleValue
    private void print(String key, String type, String[][] plentyValue, boolean isSigleValue) {
        if (plentyValue == null) {
            return;
        }

        // Unlike the method above, this writes one log line per pair.
        for (String[] values : plentyValue) {

            StringBuilder stringBuilder = new StringBuilder(100);

            stringBuilder.append("print(): " + CustomizationUtility.Constants.FUNC_PREFIX + type
                    + ":");

            stringBuilder.append(" functionName = \"" + key + "\"");
            stringBuilder.append(", " + values[0] + " = \"" + values[1] + "\"");
            String output = stringBuilder.toString();

            Log.d(LOGTAG, output);
        }

    }

    // debug : for other sort of plentyValue
    private void print(String type, String[][][] plentyValue) {
        if (plentyValue == null) {
            return;
        }

        int index = 0;
        for (String[][] plenty : plentyValue) {

            StringBuilder stringBuilder = new StringBuilder(200);

            stringBuilder.append("print(): " + CustomizationUtility.Constants.FUNC_PREFIX + type
                    + ":");

            stringBuilder.append(" functionName = \"" + type + "\"");

            int plentyCount = 0;
            // index numbers the sets from 0 in array order.
            stringBuilder.append(", index = " + index++ + ", ");
            for (String[] pltSet : plenty) {
                stringBuilder.append(pltSet[0] + " = \"" + pltSet[1] + "\"");
                // A comma goes only between pairs, so a set {a=1, b=2} ends as a = "1", b = "2"
                // with no trailing separator.
                if (plentyCount != (plenty.length - 1)) {
                    stringBuilder.append(", ");
                }
                plentyCount++;
            }

            String output = stringBuilder.toString();

            Log.d(LOGTAG, output);
        }

    }
}
