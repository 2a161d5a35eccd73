/*
 * Builds contact lookup URIs that carry a whole contact as JSON in their fragment, and reads that
 * JSON back. createTemporaryContactUri wraps a single address as a phone entry under the "encoded"
 * path segment. The load methods parse the fragment into the two holder classes, and the is...
 * checks test the last path segment and optional boolean flags stored in the same fragment. No
 * state is shared between calls. The loaders expect the fragment to hold valid JSON with a contact
 * object, which URIs from createTemporaryContactUri satisfy.
 */
package com.htc.contacts.quickcontact;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCreatorAndParser {

    private static final String JSON_KEY_CONTACT = "vnd.android.cursor.item/contact";
    private static final String JSON_KEY_DISPLAY_NAME = "display_name";
    private static final String JSON_KEY_PHONE_DATA = "vnd.android.cursor.item/phone_v2";
    private static final String JSON_KEY_EMAIL_DATA = "vnd.android.cursor.item/email_v2";
    private static final String JSON_KEY_DATA_NUMBER = "data1";
    /**
     * isEncodedContactUri compares the last path segment with this value, so it must be the final
     * path segment appended when building a URI.
     */
    private static final String ENCODED_PATH_SEG = "encoded";

    private static final String LOG_TAG = "JsonCreatorAndParser";

    /**
     * Filled by loadEncodedContactEntity: each field is either null or the contact's display name,
     * not the phone or email value itself.
     */
    public final static class JSONdata{
        String phoneData;
        String emailData;
    }
    /**
     * Filled by loadEncodedContactEntities; an array is sized to the full JSON array, so entries
     * with an empty data1 leave trailing null slots.
     */
    public final static class JSONdataEntities{
        String display_name;
        String[] phoneDatas;
        String[] emailDatas;
    }
    
    /**
     * Returns null for a null or empty address, or when building the JSON fails. For "12345" the
     * fragment holds display_name "12345" and a contact object whose phone_v2 entry has data1
     * "12345" with the custom phone type.
     */
    public static Uri createTemporaryContactUri(String aSmsAddress) {
        Uri encodedTemporaryUri = null;
        if(TextUtils.isEmpty(aSmsAddress))
            return encodedTemporaryUri;
        try {
            //new phone entity json
            JSONObject phoneEntity = new JSONObject()
                            .put(JSON_KEY_PHONE_DATA, new JSONObject().put(JSON_KEY_DATA_NUMBER, aSmsAddress).put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)) ;

            JSONObject contactEntity = new JSONObject().put(JSON_KEY_DISPLAY_NAME, aSmsAddress).put(ContactsContract.RawContacts.DISPLAY_NAME_SOURCE, ContactsContract.DisplayNameSources.PHONE).put(JSON_KEY_CONTACT, phoneEntity);

            String encodedFragment = contactEntity.toString();
            
            // encodedFragment inserts the JSON text without further escaping, and the loaders read
            // it back unchanged through getEncodedFragment.
            encodedTemporaryUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon()
                            .appendPath(ENCODED_PATH_SEG)
                            .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(Long.MAX_VALUE))
                            .encodedFragment(encodedFragment).build();

        } catch(JSONException e) {
        }

        return encodedTemporaryUri;
    }
    
    /**
     * Throws JSONException when the fragment is not valid JSON.
     */
    public static JSONdata loadEncodedContactEntity(Uri encodedContactUri) throws JSONException {
        String encodedFragment = encodedContactUri.getEncodedFragment();

        JSONObject json = new JSONObject(encodedFragment);
        JSONObject entity = json.optJSONObject(JSON_KEY_CONTACT);
        String displayName = json.optString(JSON_KEY_DISPLAY_NAME);
        JSONdata phoneDataEntity = new JSONdata();
        // opt is non-null for any stored value, so only the presence of the phone or email key
        // decides whether the display name is copied.
        if(entity.opt(JSON_KEY_PHONE_DATA)!=null){
            phoneDataEntity.phoneData = displayName;
        }
        if(entity.opt(JSON_KEY_EMAIL_DATA)!=null){
            phoneDataEntity.emailData = displayName;
        }
        return phoneDataEntity;
    }

    public static JSONdataEntities loadEncodedContactEntities(Uri encodedContactUri) throws JSONException {
        JSONdataEntities retPhoneDataEntity = null;
        if(encodedContactUri == null)
            return retPhoneDataEntity;
        
        String encodedFragment = encodedContactUri.getEncodedFragment();
        JSONObject json = new JSONObject(encodedFragment);
        if(encodedFragment == null || json == null)
            return retPhoneDataEntity;
        
        //query json object
        JSONObject contact = json.optJSONObject(JSON_KEY_CONTACT);
        String displayName = json.optString(JSON_KEY_DISPLAY_NAME);
        
        JSONdataEntities phoneDataEntity = new JSONdataEntities();
        phoneDataEntity.display_name = displayName;
        // The phone entry may be a single object or an array of objects. optJSONObject returns
        // null for an array, which sends control to the array branch.
        if(contact.opt(JSON_KEY_PHONE_DATA) != null){
            JSONObject objPhoneDatas = contact.optJSONObject(JSON_KEY_PHONE_DATA);
            if(objPhoneDatas == null){
                // getJSONArray throws JSONException if the value is neither an object nor an
                // array, for example a plain string.
                JSONArray jArrPhoneDatas = contact.getJSONArray(JSON_KEY_PHONE_DATA);
                if(jArrPhoneDatas != null){
                    phoneDataEntity.phoneDatas = new String[jArrPhoneDatas.length()];
                    int count = 0;
                    for(int i = 0; i < jArrPhoneDatas.length(); i++)
                    {
                        // For [{"data1":"1"},{"data1":""}] the loop yields {"1", null}, because
                        // count only advances for non-empty numbers.
                        JSONObject obj = jArrPhoneDatas.getJSONObject(i);
                        String phonenum = obj.optString(JSON_KEY_DATA_NUMBER);
                        if(!TextUtils.isEmpty(phonenum))
                            phoneDataEntity.phoneDatas[count++] = phonenum;
                    }
                }
            }
            else{
                // In the single-object case the array stays null unless data1 is non-empty.
                String phonenum = objPhoneDatas.optString(JSON_KEY_DATA_NUMBER);
                if(!TextUtils.isEmpty(phonenum))
                    phoneDataEntity.phoneDatas = new String[]{phonenum};
            }
        }
        // Email entries follow the same object-or-array handling and also store their value under
        // data1.
        if(contact.opt(JSON_KEY_EMAIL_DATA) != null){
            JSONObject objEmailDatas = contact.optJSONObject(JSON_KEY_EMAIL_DATA);
            if(objEmailDatas == null){
                JSONArray jArrEmailDatas = contact.getJSONArray(JSON_KEY_EMAIL_DATA);
                if(jArrEmailDatas != null){
                    phoneDataEntity.emailDatas = new String[jArrEmailDatas.length()];
                    int count = 0;
                    for(int i = 0; i < jArrEmailDatas.length(); i++)
                    {
                        JSONObject obj = jArrEmailDatas.getJSONObject(i);
                        String email = obj.optString(JSON_KEY_DATA_NUMBER);
                        if(!TextUtils.isEmpty(email))
                            phoneDataEntity.emailDatas[count++] = email;
                    }
                }
            }
            else{
                String email = objEmailDatas.optString(JSON_KEY_DATA_NUMBER);
                if(!TextUtils.isEmpty(email))
                    phoneDataEntity.emailDatas = new String[]{email};
            }
        }
        
        return phoneDataEntity;
    }
    /**
     * Returns false for a null URI or a URI with no path; otherwise compares the last segment
     * exactly with "encoded".
     */
    public static boolean isEncodedContactUri(Uri aUri) {
        boolean isJasonEncode = false;

        if (aUri != null) {
            String lastPathSegment = aUri.getLastPathSegment();
            if (lastPathSegment != null) {
                isJasonEncode = lastPathSegment.equals(ENCODED_PATH_SEG);
            }
        }
        return isJasonEncode;
    }

    /**
     * Returns true only for an encoded URI whose JSON has a true "entities" flag. A missing flag
     * or a parse failure yields false, and the failure is logged.
     */
    public static boolean isEncodedEntitiesContactUri(Uri encodedContactUri) {
        boolean isEncodedEntitiesContactUri = false;
        boolean isJasonEncode =isEncodedContactUri(encodedContactUri);
        if (isJasonEncode && encodedContactUri != null) {
            String encodedFragment = encodedContactUri.getEncodedFragment();
            JSONObject json = null;
            try{
                json =new JSONObject(encodedFragment);
                if(json != null && json.has("entities"))
                    isEncodedEntitiesContactUri  = json.optBoolean("entities");
            } catch (Exception e){
                Log.v(LOG_TAG, "isEncodedEntitiesContactUri", e);
            }
        }
        return isEncodedEntitiesContactUri;
    }

    public static boolean isEncodedTouchPalContactUri(Uri encodedContactUri) {
        boolean isEncodedTouchPalContactUri = false;
        // Because of &&, the feature check runs only when the URI is already encoded, and no
        // parsing happens unless both conditions hold.
        boolean isJasonEncode = isEncodedContactUri(encodedContactUri) && FeatureUtil.isSupportTouchPal();
        if (isJasonEncode && encodedContactUri != null) {
            String encodedFragment = encodedContactUri.getEncodedFragment();
            JSONObject json = null;
            try {
                json =new JSONObject(encodedFragment);
                // optBoolean also accepts the strings "true" and "false", so a flag stored as
                // either a string or a boolean is read.
                if(json != null && json.has("touchpal"))
                    isEncodedTouchPalContactUri  = json.optBoolean("touchpal");
            } catch (Exception e) {
                Log.v(LOG_TAG, "isEncodedTouchPalContactUri", e);
            }
        }
        return isEncodedTouchPalContactUri;
    }
}
