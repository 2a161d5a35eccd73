/*
 * Reads the phone module's customization data from a content provider, where the first row's value
 * column holds a marshalled Bundle, and pulls values out of that Bundle in several array shapes.
 * The Bundle is keyed by function name; each function's sub-bundle holds either plain string items
 * or nested plenty_set bundles of items. Callers usually load once with loadCustomizationData and
 * query the same Bundle repeatedly, while getSingleValue and getPlentyValue reload it from the
 * provider on every call.
 */
package com.htc.htcdialer.customization;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

public class CustomizationUtility {

    private static final String LOGTAG = "CustomizationUtility";

    /**
     * Customization Constants
     */
    public class Constants {

        private static final String MODULE_NAME = "Phone";

        private static final String CUSTOMIZATION_URI = "content://customization_settings/SettingTable/application_";

        public static final String FUNC_PREFIX = "Cust_Phone_";

        public static final String ACTION_CUSTOMIZATION_CHANGE = "com.htc.intent.action.CUSTOMIZATION_CHANGE";
        public static final String ACTION_CUSTOMIZATION_CHANGE_FAKE = "com.htc.intent.action.CUSTOMIZATION_CHANGE_FAKE";

    }

    /**
     * Built once at class load from the same prefix and module name that getCustomizationUri
     * combines.
     */
    public static final Uri MODULE_CUSTOMIZE_URI = getCustomizationUri();

    /**
     * Convert byte array to bundle data
     * 
     * @param value byte array to be converted
     * @return bundle converted data
     */
    private static Bundle byteArray2Bundle(byte[] value) {
        Parcel parcel = Parcel.obtain();

        try {
            // After unmarshall the position sits at the end of the data, so it is reset to 0 before
            // the Bundle reads it. A null array throws here, which loadCustomizationData catches.
            parcel.unmarshall(value, 0, value.length);
            parcel.setDataPosition(0);
            Bundle bundle = new Bundle();
            bundle.readFromParcel(parcel);

            return bundle;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Puts the delimiter only between elements. Example: {"a","b","c"} with ";" gives "a;b;c", and
     * an empty array gives "".
     */
    public static String arrayToString(String[] array, String delimiter) {
        StringBuffer stringBuffer = new StringBuffer();
        if (array.length > 0) {
            stringBuffer.append(array[0]);
            for (int i = 1 ; i < array.length ; i++) {
                stringBuffer.append(delimiter);
                stringBuffer.append(array[i]);
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Get Customization URI
     * 
     * @return Customization URI
     */
    public static Uri getCustomizationUri() {
        Uri result = null;

        try {
            // The fixed prefix with the module name appended.
            result = Uri.parse(Constants.CUSTOMIZATION_URI + Constants.MODULE_NAME);
        } catch (NullPointerException npe) {
            result = null;
        }

        return result;
    }

    /**
     * Get plenty customization data where one function has two or more keys to be handled.
     * 
     * @param context The context of application
     * @param functionName Function name of project (ex. ip_dial)
     * @param keyName The list of KEY to be handle (ex. number)
     * @return data[][index] The customization value correspoding to key
     */
    public static String[][] getPlentyValue(Context context, String functionName, String[] keyName) {
        // Reloads the Bundle from the provider on each call.
        Bundle customizeBundle = CustomizationUtility.loadCustomizationData(context,
                MODULE_CUSTOMIZE_URI, null);
        return getPlentyValueInBundle(customizeBundle, functionName, keyName);
    }

    /**
     * Expects sub-bundles named plenty_set1 to plenty_setN, where N is the number of entries in
     * the function bundle; columns follow keyName's order and a missing key gives null. Example: a
     * function bundle holding plenty_set1 and plenty_set2 with keyName {"number"} yields a 2 by 1
     * array.
     */
    public static String[][] getPlentyValueInBundle(Bundle bundle, String functionName,
            String[] keyName) {
        String[][] data = null;
        Bundle functionBundle = bundle == null ? null : bundle.getBundle(functionName);
        int plentyCount = functionBundle == null ? 0 : functionBundle.size();
        int keyCount = keyName.length;
        if (plentyCount > 0 && keyCount > 0) {
            data = new String[plentyCount][keyCount];
            Bundle subBundle;
            for (int i = 0; i < plentyCount; i++) {
                subBundle = functionBundle.getBundle("plenty_set" + (i + 1));
                for (int j = 0; j < keyCount; j++) {
                    data[i][j] = subBundle.getString(keyName[j]);
                }
            }
        } else {
            Log.w(LOGTAG, "No item to be customized!");
        }
        return data;
    }

    /**
     * Allocates one row per key of the function bundle but only fills rows for plenty_set keys;
     * index advances for every key, so a row belonging to any other key stays null.
     */
    public static String[][] getPlentyValueInBundleForSpeedDial(Bundle customizeBundle,
            String functionName) {
        String[][] speedDials = null;
        Bundle functionBundle = customizeBundle.getBundle(functionName);
        if (functionBundle == null) {
            return null;
        }

        Set<String> functionKeySet = functionBundle.keySet();
        int index = 0;
        for (String key : functionKeySet) {
            if (key.startsWith("plenty_set")) {
                Bundle plentySetBundle = functionBundle.getBundle(key);
                Set<String> set = plentySetBundle.keySet();
                if (speedDials == null) {
                    int length = functionKeySet.size();
                    // Row width is fixed at three columns and is the same for every row.
                    speedDials = new String[length][3];
                }
                // Columns: 0 = location, 1 = number, 2 = name
                for (String subKey : set) {
                    if (TextUtils.equals(subKey, "location")) {
                        speedDials[index][0] = plentySetBundle.getString(subKey);
                    } else if (TextUtils.equals(subKey, "name")) {
                        speedDials[index][2] = plentySetBundle.getString(subKey);
                    } else if (TextUtils.equals(subKey, "number")) {
                        speedDials[index][1] = plentySetBundle.getString(subKey);
                    }
                }
            }
            index++;
        }
        return speedDials;
    }

    /**
     * Collects the values of every plenty set, where each set may have its own keys.
     */
    public static String[][] getPlentyValueInBundle(Bundle customizeBundle, String functionName) {
        String[][] data = null;
        Bundle functionBundle = customizeBundle.getBundle(functionName);
        if (functionBundle == null) {
            return null;
        }
        Set<String> functionKeySet = functionBundle.keySet();
        int index = 0;
        // Rows line up with the function bundle's key order, and within a row values follow the
        // sub-bundle's key order, so column positions are not tied to key names; rows of keys that
        // are not plenty sets stay null.
        for (String key : functionKeySet) {
            if (key.startsWith("plenty_set")) {
                Bundle plentySetBundle = functionBundle.getBundle(key);
                Set<String> set = plentySetBundle.keySet();
                if (data == null) {
                    int length = functionKeySet.size();
                    data = new String[length][set.size()];
                }
                data[index] = new String[set.size()];
                int subIndex = 0;
                for (String subKey : set) {
                    data[index][subIndex++] = plentySetBundle.getString(subKey);
                }
            }
            index++;
        }
        return data;
    }

    /**
     * Same walk as the two-argument getPlentyValueInBundle, but each cell is a {key, value} pair,
     * so names travel with values. Example: plenty_set1 holding location=2 gives a row containing
     * {"location","2"}.
     */
    public static String[][][] getPlentyValueInBundleExt(Bundle customizeBundle, String functionName) {
        String[][][] data = null;
        Bundle functionBundle = customizeBundle.getBundle(functionName);
        if (functionBundle == null) {
            return null;
        }
        Set<String> functionKeySet = functionBundle.keySet();
        int index = 0;
        for (String key : functionKeySet) {
            if (key.startsWith("plenty_set")) {
                Bundle plentySetBundle = functionBundle.getBundle(key);
                Set<String> set = plentySetBundle.keySet();
                if (data == null) {
                    int length = functionKeySet.size();
                    data = new String[length][set.size()][2];
                }
                data[index] = new String[set.size()][2];
                int subIndex = 0;
                for (String subKey : set) {
                    data[index][subIndex][0] = subKey;
                    data[index][subIndex][1] = plentySetBundle.getString(subKey);
                    subIndex++;
                }
            }
            index++;
        }
        return data;
    }

    /**
     * Get single customization data where one function has only one key to be handled.
     * 
     * @param context The context of application
     * @param functionName Function name of project (ex. dialer)
     * @param keyName The KEY to be handle (ex. enabled)
     * @return The customization value correspoding to key
     */
    public static String getSingleValue(Context context, String functionName, String keyName) {

        Bundle bundle = CustomizationUtility.loadCustomizationData(context, MODULE_CUSTOMIZE_URI,
                null);

        return getSingleValueInBundle(bundle, functionName, keyName);
    }

    /**
     * Never returns null: a missing function, a missing key or an empty value all give "".
     */
    public static String getSingleValueInBundle(Bundle customizeBundle, String functionName,
            String keyName) {
        String data = "";
        Bundle functionBundle = customizeBundle == null ? null : customizeBundle.getBundle(functionName);
        if (functionBundle != null) {
            String value = functionBundle.getString(keyName);
            if (!TextUtils.isEmpty(value)) {
                data = value;
            }
        }
        return data;
    }

    /**
     * Returns null when the function is absent. Rows are sized for all keys but only non-empty
     * values fill them, in order; with three keys of which one is empty, the last row stays {null,
     * null}.
     */
    public static String[][] getSingleValueInBundle(Bundle customizeBundle, String functionName) {
        String[][] keyValuePairs = null;
        Bundle functionBundle = customizeBundle.getBundle(functionName);
        if (functionBundle != null) {
            Set<String> set = functionBundle.keySet();
            keyValuePairs = new String[set.size()][2];
            int index = 0;
            for (String key : set) {
                String value = functionBundle.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    keyValuePairs[index][0] = key;
                    keyValuePairs[index++][1] = value;
                }
            }
        }
        return keyValuePairs;
    }

    /**
     * Load Customization data
     * 
     * @param context The context of application
     * @param customizationUri Customization uri of project
     * @param args Selection passed to the query
     * @return The customization data in bundle format
     */
    public static Bundle loadCustomizationData(Context context, Uri customizationUri, String args) {
        Bundle result = null;
        Cursor cursor = null;

        try {
            ContentResolver cr = context.getContentResolver();
            // args is used as the selection, with no selection arguments.
            cursor = cr.query(customizationUri, null, args, null, null);
            if (cursor == null) {
                Log.w(LOGTAG, "Quering customization database failed, abort performing customization"
                        + ", Customization URI = " + customizationUri);
                return result;
            }
            // An empty result gives null just as a failed query does.
            if (!cursor.moveToFirst()) {
                Log.w(LOGTAG, "Quering customization database failed, abort performing customization"
                        + ", Customization URI = " + customizationUri);
                return result;
            }
            // Only the first row's value blob is read; any exception, including a missing column,
            // is logged and yields null, and the finally block closes the cursor on every path.
            int idValue = cursor.getColumnIndexOrThrow("value");
            byte[] value = cursor.getBlob(idValue);
            result = byteArray2Bundle(value);
        } catch (Exception e) {
            Log.w(LOGTAG, "Quering customization database failed with exception, abort performing"
                    + " customization", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * ICustomizationChange
     */
    public interface ICustomizationChange {
        /**
         * Called when the customization data has changed.
         * 
         * @param context The context
         * @param oldCustomizeBundle The previous customization data
         * @param newCustomizeBundle The new customization data
         */
        public void onCustomizationChanged(Context context, Bundle oldCustomizeBundle,
                Bundle newCustomizeBundle);
    }
}
