/*
 * Turns shop records stored as JSON in the app's files directory into searchable pseudo-contacts
 * with negative ids, and wraps a caller-ID service and the contacts provider for number tagging
 * and contact cards. Loading runs loadTouchPalShopToContact, then getDataFromJson and
 * readStreamToString, while findJSONObject, setJSONValue and findJSONValues recurse through each
 * parsed object to collect its string values per key. The only state shared between calls is the
 * two maps the caller passes to the loader; the class itself holds only constants. The tagging
 * helpers catch any exception from the service and report failure as an empty Bundle or false.
 * updateUnknownContactNameForTouchPal turns a stored tag prefix into the name to display.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.R;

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
    private final static String TAG = "TouchPalUtils";
    /**
     * Equals the id that the first loaded shop receives, since the loader's counter starts at 5000
     * and is negated.
     */
    public static final long BASE_TOUCH_PAL_CONTACT_ID = -5000;
    /**
     * Passed as the account id of every shop contact built by the loader.
     */
    public static final int TAOUCH_PAL_ACCOUNT_ID = -1000;
    /**
     * JSON key whose string values become the shop's phone numbers.
     */
    private static final String KEY_NUMBER = "phone";
    /**
     * JSON key whose first string value becomes the shop's display name.
     */
    private static final String KEY_NAME = "name";
    /**
     * Used by the loader only as the starting capacity of its id list, so it does not cap how many
     * shops are loaded.
     */
    public static final int MAX_TOUCH_PAL_NUMBER = 500;
    /**
     * Path segment appended to the contacts lookup URI by createTouchPalContactCardUri.
     */
    public static final String LOOKUP_URI_ENCODED = "encoded";

    private static final String TOUCH_PAL_SDK_SERVICE = "touch_pal_sdk_service";

    /**
     * Tag prefixes that updateUnknownContactNameForTouchPal maps to localized strings.
     */
    public static final String TOUCHPAL_SALES = "TouchPal_Sales";
    public static final String TOUCHPAL_HARASSMENT = "TouchPal_Harassment";
    public static final String TOUCHPAL_FRAUD = "TouchPal_Fraud";
    public static final String TOUCHPAL_ESTATE = "TouchPal_Estate";
    public static final String TOUCHPAL_DELIVERY = "TouchPal_Delivery";
    public static final String TOUCHPAL_DESCRIPTION = "TouchPal_Description";

    /**
     * Builds one contact per parsed JSON object and returns their ids joined with commas, for
     * example "-5000,-5001" for two objects, or an empty string when nothing was parsed. Each
     * contact is stored in numberToContactMap under its id, and each usable number key in
     * duplicateNumberMap gains that id.
     */
    public static String loadTouchPalShopToContact(Context context, HashMap<Long, SearchableContactData> numberToContactMap, HashMap<String, long[]> duplicateNumberMap) {
        // A null map is replaced by a local one, so in that case only the returned id string
        // reaches the caller.
        if (numberToContactMap == null) {
            numberToContactMap = new HashMap<Long, SearchableContactData>(7000);
        }

        if (duplicateNumberMap == null) {
            duplicateNumberMap = new HashMap<String, long[]>();
        }

        ArrayList<HashMap<String, ArrayList<String>>> touchPalNumberValue = null;

        // With a null context nothing is read, and the method returns an empty string.
        if (context != null) {
            touchPalNumberValue = getDataFromJson(context);
        }

        ArrayList<String> allContactIds = new ArrayList<String> (MAX_TOUCH_PAL_NUMBER);
        // TouchPal shops get negative contact ids counting down from -5000
        int i = 5000;
        if (touchPalNumberValue != null) {
            Log.v(TAG, "load touch pal json size :" + touchPalNumberValue.size());

            for (HashMap<String, ArrayList<String>> data : touchPalNumberValue) {
                // The first object gets -5000 and the next -5001; these ids stay negative and
                // nonzero, so the zero empty-slot marker below can never match one.
                long currentContactId = i * -1;
                i ++;
                String name = null;

                ArrayList<String> nameStr = data.get(KEY_NAME);

                if (nameStr != null && nameStr.size () > 0) {
                    name = nameStr.get(0);
                }

                // An empty name is stored as null; the object still becomes a contact and its id
                // is still returned.
                if (TextUtils.isEmpty(name)) {
                    name = null;
                }

                SearchableContactData contact = SearchableContactUtils.getNewSearchableContactData(currentContactId, 0L,
                        0, null,
                        name,
                        TAOUCH_PAL_ACCOUNT_ID,
                        false,
                        null,
                        0,
                        0,
                        null,
                        null);

                allContactIds.add(Long.toString(currentContactId));

                // The contact is registered before its numbers are checked, so an object without
                // "phone" values still appears in the map and in the id list.
                numberToContactMap.put(currentContactId, contact);
                ArrayList<String> numberStr = data.get(KEY_NUMBER);

                if (numberStr == null || numberStr.size () <= 0) {
                    continue;
                }

                for (String number : numberStr) {
                    String numberId = DialerService.getNumberKey(number);

                    // Numbers whose key from DialerService.getNumberKey is empty are left off the
                    // contact and out of duplicateNumberMap.
                    if (TextUtils.isEmpty(number) || TextUtils.isEmpty(numberId)) {
                        continue;
                    }

                    SearchableContactUtils.addPhone(contact, true, new SearchablePhone(currentContactId,
                            0, number, null));

                    // Each number key maps to an array of contact ids in which 0 marks a free
                    // slot. The loop below stops at the first free slot or at this contact's own
                    // id, so adding the same number twice for one contact records it once.
                    if (duplicateNumberMap.containsKey(numberId)) {
                        long[] oldContactId = duplicateNumberMap.get(numberId);
                        int index = 0;

                        for (index = 0; index < oldContactId.length; index ++) {
                            if (oldContactId[index] == 0 || oldContactId[index] == contact.id) {
                                break;
                            }
                        }

                        // A full array is doubled and the id goes in the first new slot. For
                        // example {-5000} plus -5001 gives {-5000,-5001}, and then adding -5002
                        // gives {-5000,-5001,-5002,0}, which leaves room for one more id.
                        if (index >= oldContactId.length) {
                            long[] newNumber = new long[oldContactId.length * 2];
                            System.arraycopy(oldContactId, 0, newNumber, 0, oldContactId.length);
                            index = oldContactId.length;
                            newNumber[index] = contact.id;
                            duplicateNumberMap.put(numberId, newNumber);
                        } else {
                            // When the loop stopped at this contact's own id, the array is left as
                            // it is.
                            if (oldContactId[index] == 0) {
                                oldContactId[index] = contact.id;
                            }
                        }
                    } else {
                        duplicateNumberMap.put(numberId, new long[] {contact.id});
                    }
                }
            }
        }

        return TextUtils.join(",", allContactIds);
    }

    /**
     * Reads files/data/data.json and parses it as a sequence of top-level JSON values, keeping one
     * map per object that yields at least one string value. A missing directory or file gives an
     * empty list.
     */
    private static ArrayList<HashMap<String, ArrayList<String>>> getDataFromJson(Context context) {
        ArrayList<HashMap<String, ArrayList<String>>> result = new ArrayList<HashMap<String,ArrayList<String>> >();
        if (context != null) {
            File rootSrc = new File(context.getFilesDir(), "data");
            if (rootSrc != null && rootSrc.exists()) {
                File jasonSrc = new File(rootSrc, "data.json");
                try {
                    FileReader curFileReader = new FileReader(jasonSrc.getAbsoluteFile());
                    String jDatas = null;
                    if (curFileReader != null) {
                        jDatas = readStreamToString (curFileReader);
                    }

                    if (!TextUtils.isEmpty(jDatas)) {
                        JSONTokener jsonTokener = new JSONTokener(jDatas);

                        // The tokener lets the file hold several concatenated objects rather than
                        // a single array. Values that are not objects, and objects with no string
                        // values, are skipped.
                        while (jsonTokener.more()) {
                            HashMap<String, ArrayList<String>> data = null;

                            try {
                                Object tObject = jsonTokener.nextValue();
                                if (JSONObject.class.isInstance(tObject)) {
                                    JSONObject tObj = (JSONObject) tObject;
                                    data = findJSONObject(tObj);
                                }

                                if (data != null && data.size() > 0) {
                                    result.add(data);
                                }
                            } catch (Exception e) {
                                Log.v(TAG, "load touch pal json parserJSON:" + e);
                                // Step past the character that could not be read so the loop moves on
                                jsonTokener.next();
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.v(TAG, "load touch pal json file not found:" + e);
                }
            }
        }

        return result;
    }

    /**
     * Adds string values under key, flattens arrays (nested ones too) into the same key, and
     * ignores nested objects, booleans and numbers. For example {"phone":["1","2"]} yields phone
     * to [1,2], while {"phone":12345} yields nothing.
     */
    private static void setJSONValue (HashMap<String, ArrayList<String>> data,
            String key, Object getObject) {
        if (data == null) {
            data = new HashMap<String, ArrayList<String>>(2);
        }

        if (JSONArray.class.isInstance(getObject)) {
            findJSONValues(data, key, (JSONArray)getObject);
        } else if (JSONObject.class.isInstance(getObject)) {
            // do nothing
        } else if (String.class.isInstance(getObject)) {
            ArrayList<String> keyValue = null;
            // The list is created on the first value for a key, so repeated values under one key
            // build up in order.
            if (!data.containsKey(key)) {
                keyValue = new ArrayList<String>(2);
                data.put(key, keyValue);
            } else {
                keyValue = data.get(key);
            }

            keyValue.add((String)getObject);
        } else if (Boolean.class.isInstance(getObject)) {
            // do nothing
        } else if (Integer.class.isInstance(getObject)) {
            // do nothing
        } else if (Long.class.isInstance(getObject)) {
            // do nothing
        } else if (Double.class.isInstance(getObject)) {
            // do nothing
        }
    }

    /**
     * Builds a fresh map per object, so findJSONValues and setJSONValue always receive a non-null
     * map from this path.
     */
    private static HashMap<String, ArrayList<String>> findJSONObject(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>(2);
        while(keys.hasNext()) {
            String key = keys.next();
            Object getObject = jsonObject.opt(key);
            setJSONValue(data, key, getObject);
        }

        return data;
    }

    private static void findJSONValues(HashMap<String, ArrayList<String>> data,
            String key,
            JSONArray jsonArray){

        if (jsonArray == null) {
            return;
        }

        if (data == null) {
            data = new HashMap<String, ArrayList<String>>(2);
        }

        // A failing element is logged and skipped; the remaining elements are still read.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Object getObject = jsonArray.get(i);
                setJSONValue(data, key, getObject);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Concatenates all lines without separators, which still gives valid JSON because line breaks
     * only separate tokens. A read error ends reading and keeps what was read before it.
     */
    private static String readStreamToString(InputStreamReader inputStreamReader) {
        BufferedReader bre = new BufferedReader(inputStreamReader);
        String readJason = null;
        try {
            readJason = bre.readLine();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        StringBuilder strBuilder = new StringBuilder();
        while (readJason != null) {
            strBuilder.append(readJason);
            try {
                readJason = bre.readLine();
            } catch (IOException e) {
                Log.v(TAG, "readStreamToString:" + e);
                readJason = null;
            }
        }
        // Closing the BufferedReader also closes the wrapped file reader.
        try {
            if (bre != null) {
                bre.close();
            }
            bre = null;
        } catch(Exception e) {
            Log.v(TAG, "readStreamToString close:" + e);
        }

        return strBuilder.toString();
    }

    /**
     * Looks up one number and returns a Bundle with the keys classify, name, count and number. The
     * Bundle is empty when the service is null, the query throws, nothing is returned, or the
     * first result's source is the EMPTY ordinal.
     */
    public static Bundle getTagInformationByNumber(DalteDexPhoneService mService, String number) {
        Log.v(TAG, "Start search TouchPal TAG");
        Bundle returnBundle = new Bundle();
        if(mService != null) {
            CallerIdDetail[] result = null;
            CallerIdDetail item = null;

            try {
                // Only the first result is used; the two zero arguments are passed unchanged to
                // the service.
                result = mService.queryCallerIdDetail(
                        new String[]{number},
                        0, 0);
            } catch(Exception e) {
                Log.v(TAG, "getTagInformationByNumber", e);
                return returnBundle;
            }

            if (result != null && result.length > 0) {
                item = result[0];
            }

            if (item != null) {
                if (item.getSource() != CallerIdDetail.Source.EMPTY.ordinal()) {
                    String classify = item.getClassify();
                    String name = item.getName();
                    int count = item.getMarkedCount();
                    String returnNumber = item.getNumber();

                    returnBundle.putString("classify", classify);
                    returnBundle.putString("name", name);
                    returnBundle.putInt("count", count);
                    returnBundle.putString("number", returnNumber);

                    Log.v(TAG, "getTagInformationByNumber:" + (TextUtils.isEmpty(classify)?"is Empty":classify));
                }
            }

            Log.v(TAG, "End search TouchPal TAG");
        }

        return returnBundle;
    }

    /**
     * Returns true once the service call returns without throwing, and false when the service is
     * null or the call throws.
     */
    public static boolean setTagNumberClassify(DalteDexPhoneService mService, String number, String tag) {
        boolean result = false;
        if(mService != null) {
            try {
                mService.markCallerClassify(number, tag);
                result = true;
            } catch(Exception e) {
                Log.v(TAG, "setTagNumberClassify", e);
            }
        }

        return result;
    }

    /**
     * Same result rule as setTagNumberClassify, here for a custom name.
     */
    public static boolean setTagNumberName(DalteDexPhoneService mService, String number, String name) {
        boolean result = false;
        if(mService != null) {
            try {
                mService.markCallerName(number, name);
                result = true;
            } catch(Exception e) {
                Log.v(TAG, "setTagNumberName", e);
            }
        }

        return result;
    }

    /**
     * Removes any tag from the number; returns true only when the service is non-null and the call
     * does not throw.
     */
    public static boolean clearTagInfomationByNumber(DalteDexPhoneService mService, String number) {
        boolean result = false;
        if(mService != null) {
            try {
                mService.unMarkCaller(number);
                result = true;
            } catch(Exception e) {
                Log.v(TAG, "clearTagInfomationByNumber", e);
            }
        }

        return result;
    }

    /**
     * Encodes a contact with a display name and phone numbers into a contacts lookup URI,
     * returning null if either argument is null or building fails.
     */
    public static Uri createTouchPalContactCardUri(final String displayName, final String[] phoneNumbers) {
        Uri result = null;

        if (phoneNumbers == null || displayName == null) {
            return result;
        }

        try {
            JSONObject baseObject = new JSONObject();
            baseObject = baseObject.put(ContactsContract.Contacts.DISPLAY_NAME, displayName)
                    .put(ContactsContract.Contacts.DISPLAY_NAME_SOURCE, ContactsContract.DisplayNameSources.PHONE);
            JSONObject rootObject = new JSONObject();
            JSONArray dataArray = new JSONArray();

            // The loop walks the array backwards, so numbers are stored in reverse order; empty
            // entries are skipped, and if every number is empty the phone array is left empty.
            for (int i = phoneNumbers.length - 1; i >= 0; --i) {
                if(TextUtils.isEmpty(phoneNumbers[i])) {
                    continue;
                }
                dataArray.put(new JSONObject().put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumbers[i]));
            }

            // Nests the phone array under the phone item type, and that object under the contact
            // item type, alongside the display name.
            rootObject = rootObject.put(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, dataArray);
            baseObject = baseObject.put(ContactsContract.Contacts.CONTENT_ITEM_TYPE, rootObject);
            baseObject = baseObject.put("entities", true);
            baseObject = baseObject.put("touchpal", true);

            // Encoded lookup URI carrying the contact data as its fragment
            result = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon()
                .appendPath(LOOKUP_URI_ENCODED)
                .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(Long.MAX_VALUE))
                .encodedFragment(baseObject.toString()).build();
        } catch (JSONException je) {
            Log.v(TAG, "createTouchPalContactCardUri", je);
        } catch (Exception e) {
            Log.v(TAG, "createTouchPalContactCardUri", e);
        }

        return result;
    }

    /**
     * Returns name unchanged when context is null, the feature is off, or namePrefix is empty or
     * unknown. A prefix starting with "*" becomes the name without its first character, so
     * "*Pizza" gives "Pizza"; each known tag constant gives its localized string.
     */
    public static String updateUnknownContactNameForTouchPal(final Context context, String name, String namePrefix) {
        if (context == null || FeatureUtil.isSupportTouchPal() == false) {
            return name;
        }

        if (TextUtils.isEmpty(namePrefix) == false) {
            // This check comes first, so a prefix starting with "*" is never compared against the
            // tag constants.
            if (namePrefix.startsWith("*")) {
                Log.v(TAG, "[TouchPal] user define the tag name");
                name = namePrefix.substring(1);
            } else if (TOUCHPAL_SALES.equals(namePrefix)) {
                name = context.getString(R.string.china_sense_dialer_touchpal_sales_call);
            } else if (TOUCHPAL_HARASSMENT.equals(namePrefix)) {
                name = context.getString(R.string.china_sense_dialer_touchpal_harassment);
            } else if (TOUCHPAL_FRAUD.equals(namePrefix)) {
                name = context.getString(R.string.china_sense_dialer_touchpal_fraud_call);
            } else if (TOUCHPAL_ESTATE.equals(namePrefix)) {
                name = context.getString(R.string.china_sense_dialer_touchpal_real_estate);
            } else if (TOUCHPAL_DELIVERY.equals(namePrefix)) {
                name = context.getString(R.string.china_sense_dialer_touchpal_delivery);
            } else if (TOUCHPAL_DESCRIPTION.equals(namePrefix)) {
                name = context.getString(R.string.china_sense_dialer_touchpal_owner_description);
            }
        }

        return name;
    }
}
