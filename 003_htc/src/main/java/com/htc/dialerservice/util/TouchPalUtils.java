/*
 * Wraps a statically held DalteDex phone service and a local JSON data file so that other dialer
 * code can use caller-ID tagging and searchable shop entries. initDalteDexPhoneService must succeed
 * before the query, mark, callback and network-setting methods do anything, because each checks
 * the shared mDalteDexPhoneService field first and otherwise returns an empty or false result. The
 * same files/data directory is passed to the SDK at init and read back by
 * loadTouchPalShopToContact, which turns each top-level JSON object of data.json into a
 * SearchableContactData with a negative id and records its phone keys in a shared number-to-ids
 * map. Network access is decided by two inputs: a volatile flag set by setNetworkAccessible and a
 * private preference that setNetworkAccessibleFromPreference reads when it applies the setting to
 * the SDK.
 */
package com.htc.dialerservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.IYPJSonDownloadCallback;
import com.daltedex.smartdialer_oem_module.sdk.SettingsManager;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;
import com.htc.dialerservice.DialerService;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TouchPalUtils {
    /**
     * In this file it only sets the initial capacity of the shop id list; it does not limit how
     * many entries loadTouchPalShopToContact loads.
     */
    public static final int MAX_TOUCH_PAL_NUMBER = 500;
    /**
     * Account id given to every shop contact built in loadTouchPalShopToContact.
     */
    public static final int TAOUCH_PAL_ACCOUNT_ID = -1000;
    /**
     * Equals the id of the first loaded shop, because the loader's counter starts at 5000 and is
     * negated.
     */
    public static final long BASE_TOUCH_PAL_CONTACT_ID =  -5000l;

    public static final String TOUCHPAL_DELIVERY     = "TouchPal_Delivery";
    public static final String TOUCHPAL_ESTATE       = "TouchPal_Estate";
    public static final String TOUCHPAL_FRAUD        = "TouchPal_Fraud";
    public static final String TOUCHPAL_DESCRIPTION  = "TouchPal_Description";
    public static final String TOUCHPAL_HARASSMENT   = "TouchPal_Harassment";
    public static final String TOUCHPAL_SALES        = "TouchPal_Sales";

    private static final String TOUCH_PAL_SDK_SERVICE = "touch_pal_sdk_service";

    private static final String TAG = "TouchPalUtils";

    /**
     * JSON keys read from each parsed object: the first "name" value becomes the display name, and
     * every "phone" value becomes a phone entry.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "phone";

    /**
     * Used both as the SharedPreferences file name and as the boolean key inside it.
     */
    private static final String SHOW_USER_AGREE_DIALOG = "show_user_agree_dialog";

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Shared by every method here: it is null until initDalteDexPhoneService succeeds and is set
     * back to null by deinitDalteDexPhoneService.
     */
    private static DalteDexPhoneService mDalteDexPhoneService = null;

    public static final String LOOKUP_URI_ENCODED = "encoded";

    /**
     * Returns true when a service instance exists after the call, including when an earlier call
     * already created one; it returns false for a null context, a missing files directory, or an
     * exception from DalteDexPhoneService.initialize.
     */
    public synchronized static boolean initDalteDexPhoneService(Context context) {

        long start = System.currentTimeMillis();

            // Get files directory of dialer service's. Will like /data/data/com.htc.dialerservice/files
            File dirFile = null;
            boolean bIsInitialDone = false;
            String mDataFilePath = null;
            // With a null context there is no data path, so the method skips initialization and
            // returns false.
            if(context != null){
                dirFile = context.getFilesDir();
            }
            if (null != dirFile && dirFile.exists()) {
                // Get full path String
                String filePath = dirFile.getPath();
                // Set daltedex data's path. Will like /data/data/com.htc.dialerservice/files/data
                if(!TextUtils.isEmpty(filePath)){
                    // The SDK data lives in the files/data subdirectory, the same folder
                    // getDataFromJson reads data.json from.
                    mDataFilePath = filePath + "/data";
                }
            }

            // Check DalteDex SDK's service is initialized, if no, init it.
            if (!TextUtils.isEmpty(mDataFilePath)) {
                // Should not initialize multi time
                if (mDalteDexPhoneService == null) {
                    try {
                        // Guarded by the null check above, so repeated calls reuse the first
                        // instance instead of creating another one.
                        mDalteDexPhoneService = DalteDexPhoneService.initialize(context, mDataFilePath);
                    } catch (Exception e) {
                        Log.v(TAG, "initialize Daltedex", e);
                    }
                }

                // The elapsed time covers the path lookup and any initialize call, and is logged
                // even when initialize was skipped.
                long end = System.currentTimeMillis();
                Log.e(TAG, "init time: " + (end - start));

                if (mDalteDexPhoneService == null) {
                    bIsInitialDone = false;
                } else {
                    bIsInitialDone = true;
                }
            }

            return bIsInitialDone;
    }

    /**
     * Clearing the field makes every other method in this class a no-op until
     * initDalteDexPhoneService runs again, which then creates a fresh instance.
     */
    public static void deinitDalteDexPhoneService() {
        try {
            if (null != mDalteDexPhoneService) {
                synchronized (mDalteDexPhoneService) {
                    mDalteDexPhoneService.deinitialize();
                    mDalteDexPhoneService = null;
                }
            }
        } catch (Exception e) {
            Log.v(TAG, " deini DalteDex Service", e);
        }
    }

    public static DalteDexPhoneService getDalteDexPhoneService() {
        return mDalteDexPhoneService;
    }

    /**
     * Reports true only when the shared field is non-null at the time of the call.
     */
    public static boolean isDalteDexPhoneServiceisInitialized() {
        boolean isIni = false;
        DalteDexPhoneService service = mDalteDexPhoneService;
        if (service != null) {
            synchronized (service) {
                if (mDalteDexPhoneService != null) {
                    isIni = true;
                } else {
                    isIni = false;
                }
            }
        }

        return isIni;
    }

    /**
     * make the touch pal shop data to SearchableContactData
     * @param context
     * @param contacts
     * @param phoneBuf
     * @return touch pal shop id
     */
    public static String loadTouchPalShopToContact(Context context, HashMap<Long, SearchableContactData> contacts,
            HashMap<String, long[]> phoneBuf) {

        // When a map is null, a new local map is used so the loop still runs; in that case only
        // the returned id string reaches the caller.
        if (contacts == null) {
            contacts = new HashMap<Long, SearchableContactData>(7000);
        }
        if (phoneBuf == null) {
            phoneBuf = new HashMap<String, long[]>();
        }

        // get data from data/data/com.htc.dialerservice/files/data/data.json
        ArrayList<HashMap<String, ArrayList<String>>> results = null;
        if (context != null) {
            results = getDataFromJson(context);
        }

        ArrayList<String> touchPalShopIds = new ArrayList<String>(MAX_TOUCH_PAL_NUMBER);

        if (results != null) {

            Log.v(TAG, "load touch pal json size :" + results.size());
            // Counter for synthetic ids: the first entry gets -5000 and the second gets -5001, so
            // these ids stay apart from positive contact ids.
            int shoupId = 5000;

            for (HashMap<String, ArrayList<String>> result : results) {
                // The id is taken before the name is checked, so an entry without a name still
                // uses up an id and is still added.
                long cid = - (shoupId ++);
                String mName = null;
                ArrayList<String> chars = result.get(KEY_NAME);
                // Only the first "name" value is used; an empty string is turned into null just
                // below.
                if(chars != null && chars.size() > 0){
                    mName = chars.get(0);
                }
                if(TextUtils.isEmpty(mName)){
                    mName = null;
                }

                // A placeholder entry under TAOUCH_PAL_ACCOUNT_ID with zeroed numeric fields; its
                // phones are added one by one afterwards.
                SearchableContactData temp = SearchableContactUtils.getNewSearchableContactData(cid, 0L,
                        0L, null, mName, TAOUCH_PAL_ACCOUNT_ID, false, null, 0, 0, null,null);
                contacts.put(cid, temp);
                touchPalShopIds.add(Long.toString(cid));

                // phoneBuf maps a normalized number key to the ids of every contact that has that
                // number; slots holding 0 are free.
                ArrayList<String> phones = result.get(KEY_NUMBER);
                if(phones != null && phones.size() > 0){
                    for (String number : phones) {
                        // Numbers whose key comes out empty are skipped entirely, so they are
                        // neither added to the contact nor indexed.
                        String key = DialerService.getNumberKey(number);
                        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(key)) {
                            SearchableContactUtils.addPhone(temp,
                                    true, new SearchablePhone(cid, 0, number,null));

                            // phone buf have the number
                            if (phoneBuf.containsKey(key)) {
                                // Scans for the first free slot (0) or for this contact's own id,
                                // so a shop listing one number twice is recorded only once.
                                long[] buff = phoneBuf.get(key);

                                int empty = 0;
                                for(; empty < buff.length; empty ++){
                                    if(buff[empty] == 0l || buff[empty] == temp.id){
                                        break;
                                    }
                                }
                                // No free slot was found, so the array is doubled. For example,
                                // [12, 34] becomes [12, 34, -5000, 0], which leaves the new last
                                // slot free for the next contact.
                                if(empty >= buff.length){
                                    long[] tempBuf = new long[buff.length * 2];
                                    System.arraycopy(buff, 0, tempBuf, 0, buff.length);
                                    tempBuf[buff.length] = temp.id;

                                    // update the phone key id
                                    phoneBuf.put(key, tempBuf);
                                }else{
                                    // fill the empty slot, or keep the existing id
                                    if(buff[empty] == 0l){
                                        // The loop stopped on a free slot rather than on an
                                        // existing copy of this id, so the id goes into that slot.
                                        buff[empty] = temp.id;
                                    }
                                }

                            } else {
                                // new number
                                phoneBuf.put(key, new long[] { temp.id });
                            }
                        }
                    }
                }
            }
        }

        // The result is a comma-separated list of the synthetic ids, for example "-5000,-5001", or
        // an empty string when nothing was loaded.
        return TextUtils.join(",", touchPalShopIds);
    }

    /**
     * get touch pal data from json
     * @param context
     * @return json data
     */
    private static ArrayList<HashMap<String, ArrayList<String>>> getDataFromJson(Context context) {
        // Always returns a list, never null; it is empty when the directory or file is missing or
        // nothing could be parsed.
        ArrayList<HashMap<String, ArrayList<String>>> datas = new ArrayList<HashMap<String, ArrayList<String>>>();

        if (context != null) {
            // Resolves files/data/data.json; a missing data folder skips reading, and a missing
            // file is caught below as FileNotFoundException.
            File file = new File(context.getFilesDir(), "data");
            if (file != null && file.exists()) {

                File jasonFile = new File(file, "data.json");

                FileReader fReader;
                try {
                    // readStreamToString closes this reader, including the case where parsing
                    // later fails.
                    fReader = new FileReader(jasonFile.getAbsoluteFile());

                    String jsonString = null;
                    if (fReader != null)
                        jsonString = readStreamToString(fReader);

                    // Line breaks are dropped while reading, so JSON values that span lines arrive
                    // joined into one string.
                    if (!TextUtils.isEmpty(jsonString)) {
                        JSONTokener jsonParser = new JSONTokener(jsonString);

                        // The tokener reads top-level values one after another, so the file may
                        // hold several objects in sequence, each turned into one result.
                        while (jsonParser.more()) {
                            HashMap<String, ArrayList<String>> result = null;
                            String logInfo = "load touch pal json parser";
                            try {
                                Object object = jsonParser.nextValue();
                                // Only objects are used; a top-level array or primitive is
                                // consumed and ignored.
                                if (JSONObject.class.isInstance(object)) {
                                    JSONObject json = (JSONObject) object;
                                    result = findJSONObject(json);
                                }
                                // Objects without any string value produce an empty map and are
                                // dropped, so they get no shop id.
                                if (result != null && result.size() > 0) {
                                    datas.add(result);
                                }
                            } catch (Exception e) {
                                // A value that fails to parse is logged, one character is skipped,
                                // and the loop asks for the next one.
                                logInfo = logInfo.concat("JSON:" + e);
                                Log.v(TAG, logInfo);
                                jsonParser.next();
                            }


                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.v(TAG, "load touch pal json file not found:" + e);
                }
            }
        }

        return datas;
    }

    /**
     * set data to hash map
     * @param result
     * @param key
     * @param object
     */
    private static void setJSONValue(HashMap<String, ArrayList<String>> result, final String key, final Object object) {

        if (result == null) {
            result =  new HashMap<String, ArrayList<String>>(2);
        }

        // Arrays are flattened into the same key, so {"phone":["1",["2"]]} yields phone -> [1, 2];
        // nested objects, booleans and numbers add nothing.
        if (JSONArray.class.isInstance(object)) {
            findJSONValues(result, key, (JSONArray) object);
        } else if (JSONObject.class.isInstance(object)) {
            // nested objects are not supported
        } else if (String.class.isInstance(object)) {
            // The value list for a key is created on first use, and later strings for that key are
            // appended to it.
            ArrayList<String> pc;
            if (!result.containsKey(key)) {
                pc = new ArrayList<String>(2);
                result.put(key, pc);
            }else {
                pc = result.get(key);
            }
            // Only String values are stored, so a phone written as a JSON number would not be
            // recorded.
            pc.add((String)object);
        } else if (Boolean.class.isInstance(object)) {
        } else if (Integer.class.isInstance(object)) {
        } else if (Long.class.isInstance(object)) {
        } else if (Double.class.isInstance(object)) {
        }
    }

    /**
     * find data of the JSONObject
     * @param jsonObject
     * @return json data
     */
    private static HashMap<String, ArrayList<String>> findJSONObject(JSONObject jsonObject) {
        // Every key of the object is routed through setJSONValue, so the map ends up holding only
        // keys that had at least one string value.
        Iterator<String> lkeys = jsonObject.keys();

        HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>(2);

        while (lkeys.hasNext()) {
            String key = lkeys.next();
            // opt returns the raw value for the key, and its type decides how setJSONValue stores
            // it.
            Object object = jsonObject.opt(key);
            setJSONValue(result, key, object);
        }
        return result;
    }

    /**
     * find data of the JSONArray
     * @param key
     * @param jsonArray
     */
    private static void findJSONValues(HashMap<String, ArrayList<String>> result, final String key,
            final JSONArray jsonArray) {
        if (jsonArray != null) {
            if (result == null) {
                result = new HashMap<String, ArrayList<String>>(2);
            }
            // Each element is passed to setJSONValue under the parent key; an element that throws
            // JSONException is logged and skipped without stopping the rest.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Object object = jsonArray.get(i);
                    setJSONValue(result, key, object);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * read the data from data.json
     * @param in
     * @return json data
     */
    private static String readStreamToString(final InputStreamReader in) {
        // Reads line by line and joins the lines with no separator; a failure on the first read
        // returns an empty string.
        BufferedReader br = new BufferedReader(in);

        String readLine = null;
        try {
            readLine = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        StringBuilder response = new StringBuilder();
        // The loop ends when readLine returns null or a read fails.
        while( readLine != null)
        {
            response.append(readLine);
            try {
                readLine = br.readLine();
            } catch (IOException e) {
                Log.v(TAG, "readStreamToString:" + e);
                readLine = null;
            }
        }
        // Closing the BufferedReader also closes the InputStreamReader passed in.
        try {
            br.close();
        } catch (Exception e) {
            Log.v(TAG, "readStreamToString close:" + e);
        }
        return response.toString();
    }

    /**
     * get the number information
     * @param number
     * @return Bundle
     */
    public static Bundle getTagInformationByNumber(String number) {
        // An empty Bundle is returned when the service is missing, the query throws, nothing is
        // found, or the source is EMPTY.
        Bundle result = new Bundle();

        if (mDalteDexPhoneService != null) {

            CallerIdDetail[] cds = null;
            try {
                // The query sends a one-element array and the method reads only the first detail
                // returned.
                cds = mDalteDexPhoneService.queryCallerIdDetail(new String[] {
                        number,
                }, 0, 0);
            } catch (Exception e) {
                Log.v(TAG, DEBUG ? "getTagInformationByNumber" : "getTagInformationByNumber", e);
                return result;
            }

            if (cds != null && cds.length > 0) {

                CallerIdDetail cd = cds[0];
                // A detail whose source is EMPTY is treated as no information, so none of the keys
                // are set.
                if (cd != null && cd.getSource() != CallerIdDetail.Source.EMPTY.ordinal()) {

                    String classify = cd.getClassify();
                    String name = cd.getName();
                    int tagCount = cd.getMarkedCount();
                    String temNumber = cd.getNumber();
                    // Callers read the keys "classify", "name", "count" and "number"; the number
                    // is the one returned by the SDK, not the input string.
                    result.putString("classify", classify);
                    result.putString("name", name);
                    result.putInt("count", tagCount);
                    result.putString("number", temNumber);
                }
            }
        }

        return result;
    }

    /**
     * mark the number with classify
     * @param number
     * @param classify
     */
    public static boolean setTagNumberClassify(String number, String classify) {
        // Returns true only when the service exists and markCallerClassify returns without
        // throwing.
        boolean result = false;
        if (mDalteDexPhoneService != null) {

            try {
                mDalteDexPhoneService.markCallerClassify(number, classify);
                result = true;
            } catch (Exception e) {
                Log.v(TAG, DEBUG ? "setTagNumberClassify" : "setTagNumberClassify", e);
            }
        }

        return result;
    }

    /**
     * mark the number with name
     * @param number
     * @param name
     */
    public static boolean setTagNumberName(String number, String name) {
        // Same pattern as setTagNumberClassify: false if the service is not initialized or
        // markCallerName throws.
        boolean result = false;
        if (mDalteDexPhoneService != null) {

            try {
                mDalteDexPhoneService.markCallerName(number, name);
                result = true;
            } catch (Exception e) {
                Log.v(TAG, DEBUG ? "setTagNumberClassify" : "setTagNumberClassify", e);
            }
        }

        return result;
    }

    /**
     * clear the number mark information
     * @param number
     */
    public static boolean clearTagInfomationByNumber(String number) {
        // Returns true only when unMarkCaller returns without throwing.
        boolean result = false;
        if (mDalteDexPhoneService != null) {

            try {
                mDalteDexPhoneService.unMarkCaller(number);
                result = true;
            } catch (Exception e) {
                Log.v(TAG, DEBUG ? "setTagNumberClassify" : "setTagNumberClassify", e);
            }
        }

        return result;
    }

    /**
     * register the jason upload listener
     * @param downloadCallBack
     */
    public static void registerJasonUpload(IYPJSonDownloadCallback downloadCallBack) {
        // Nothing is kept when the service is not initialized, so a callback registered before
        // init must be registered again afterwards.
        if (mDalteDexPhoneService != null) {
            mDalteDexPhoneService.setIYPJSonDownloadCallback(downloadCallBack);
        }
    }


    /**
     * create a contact card uri for touch pal shop
     * @param name
     * @param numbers
     * @return contact card uri
     */
    public static Uri createTouchPalContactCardUri(String name, String[] numbers) {

        JSONObject data;
        JSONObject dataMime;
        JSONObject dataMimeSpace;
        JSONArray row;
        Uri cardUri = null;

        // A null name or a null numbers array yields null; an empty array still builds a card with
        // no phone rows.
        if (null == numbers || null == name) {
            return null;
        } else {
            try {
                // Builds the JSON shape {display_name, display_name_source,
                // "vnd.android.cursor.item/contact": {"vnd.android.cursor.item/phone_v2":
                // [{"data1": n}, ...]}, entities, touchpal}.
                data = new JSONObject()
                        .put("display_name", name)
                        .put("display_name_source", 20);

                // row holds the phone entries that are nested under the phone_v2 MIME type key.
                row = new JSONArray();
                dataMimeSpace = new JSONObject();
                // numbers, [num1, num2, ...]
                int i = numbers.length - 1;
                // The array is walked from the end, so ["a","b"] gives rows
                // [{"data1":"b"},{"data1":"a"}]; empty or null entries are skipped.
                for (; i >= 0; i--) {
                    if (!TextUtils.isEmpty(numbers[i]))
                        row.put(new JSONObject()
                            .put("data1", numbers[i]));
                }

                // numbers, [num1, num2, ...]
                dataMime = dataMimeSpace.put("vnd.android.cursor.item/phone_v2", row);

                // vnd.android.cursor.item/contact
                data.put("vnd.android.cursor.item/contact", dataMime)
                        .put("entities", true)
                        .put("touchpal", true);

                // The URI is the contacts lookup URI plus the "encoded" segment and a directory
                // parameter, and the JSON sits in the fragment; encodedFragment puts it in as
                // already encoded. Any exception leaves the result null.
                cardUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon()
                        .appendPath(LOOKUP_URI_ENCODED)
                        .appendQueryParameter("directory", String
                                .valueOf(Long.MAX_VALUE))
                        .encodedFragment(data.toString())
                        .build();
            } catch (JSONException e) {
                Log.v(TAG, DEBUG ? "createTouchPalContactCardUri" : "createTouchPalContactCardUri", e);
            } catch (Exception e) {
                Log.v(TAG, DEBUG ? "createTouchPalContactCardUri" : "createTouchPalContactCardUri", e);
            }
        }
        return cardUri;
    }

    /**
     * Set even when the service is null, so setNetworkAccessibleFromPreference can apply the
     * remembered value after a later init.
     */
    private static volatile boolean mCanAccessNetWork = false;
    /**
     * Stores the flag first and then pushes it to the SDK settings immediately if a service with a
     * SettingsManager exists; the context argument is not used.
     */
    public static void setNetworkAccessible(Context context, boolean isAllowConnectNetwork) {
        try{
            mCanAccessNetWork = isAllowConnectNetwork;
            if (mDalteDexPhoneService != null) {
                SettingsManager settingsManager = mDalteDexPhoneService.getSettingsManager();
                if (settingsManager != null) {
                    Log.d(TAG, "Set DalteDex service network accessible '" + isAllowConnectNetwork + "'");
                    settingsManager.setNetworkAccessible(isAllowConnectNetwork);
                }
            }
        } catch (Exception e) {
            Log.v(TAG, DEBUG ? "setNetworkAccessible" : "setNetworkAccessible", e);
        }
    }

    /**
     * Applies the network setting only when the service and its SettingsManager are available;
     * otherwise nothing is pushed to the SDK.
     */
    public static synchronized void setNetworkAccessibleFromPreference(Context context) {
        if (context != null) {
            try {
                // The preference defaults to true, so until setShowUserAgreeDialerAgain writes
                // false, the flag from setNetworkAccessible decides.
                SharedPreferences sp = context.getSharedPreferences(SHOW_USER_AGREE_DIALOG, Context.MODE_PRIVATE);

                if (mDalteDexPhoneService != null && sp != null) {
                    Log.d(TAG, "DalteDex build number: " + DalteDexPhoneService.getBuildNumber());
                    SettingsManager settingsManager = mDalteDexPhoneService.getSettingsManager();
                    if (settingsManager != null) {
                        // With the flag true or absent, network access follows mCanAccessNetWork,
                        // which is false unless setNetworkAccessible(true) was called earlier.
                        if (true == sp.getBoolean(SHOW_USER_AGREE_DIALOG, true)) {
                            Log.d(TAG, "show_user_agree_dialog 'true' (Init call)");
                            if (mCanAccessNetWork) {
                                Log.d(TAG, "Set DalteDex service network accessible 'true' (Init call)");
                                settingsManager.setNetworkAccessible(true);
                            } else {
                                Log.d(TAG, "Set DalteDex service network accessible 'false' (Init call)");
                                settingsManager.setNetworkAccessible(false);
                            }
                        } else {
                            // With the flag false, access is always enabled, whatever
                            // mCanAccessNetWork holds.
                            Log.d(TAG, "show_user_agree_dialog 'false' (Init call)");
                            Log.d(TAG, "Set DalteDex service network accessible 'true' (Init call)");
                            settingsManager.setNetworkAccessible(true);
                       }
                    }
                }
            } catch (Exception e) {
                Log.v(TAG, DEBUG ? "setNetworkAccessibleFromPreference" : "setNetworkAccessibleFromPreference", e);
            }
        }
    }

    /**
     * Only writes the preference; the SDK setting changes on the next call to
     * setNetworkAccessibleFromPreference.
     */
    public static void setShowUserAgreeDialerAgain(Context context, boolean isShowAgreeDialog) {
        if (context != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SHOW_USER_AGREE_DIALOG, Context.MODE_PRIVATE);
                if (sp != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    if (editor != null) {
                        editor.putBoolean(SHOW_USER_AGREE_DIALOG, isShowAgreeDialog);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a following read in this process already sees the new
                        // value.
                        editor.apply();
                    }
                }
            } catch (Exception e) {
                Log.v(TAG, DEBUG ? "setShowUserAgreeDialerAgain" : "setShowUserAgreeDialerAgain", e);
            }
        }
    }
}
