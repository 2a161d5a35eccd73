/*
 * Resolves a phone number to caller-ID data at two levels: a basic record (CallerIdDetail) and an
 * extended record (CallerIdDetailEx) that carries extra services, advertisements, promotions,
 * grades and a survey. It looks in up to four places: an in-memory LruCache, content-provider
 * tables, an online loader and an offline engine. A strategy number picks the order, and each
 * found result is written back to the database and the cache. All state is static. initialize must
 * run before any query, because the query paths use the context, content resolver, loader and logo
 * maps it sets; deinitialize clears them. The online methods pass split extra services through two
 * static arrays, so those arrays are only meaningful right after a split inside the class-locked
 * online methods.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartdialer.communication.IAdvertisement;
import com.daltedex.smartdialer.communication.ICallerIdDetail;
import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.communication.IExtraService;
import com.daltedex.smartdialer.communication.IGrade;
import com.daltedex.smartdialer.communication.IPromotionInfo;
import com.daltedex.smartdialer.communication.ISurveyInfo;
import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.model.provider.CallerIdDetailExProvider;
import com.daltedex.smartdialer.model.provider.CallerIdDetailProvider;
import com.daltedex.smartdialer.net.android.DownloadManager;
import com.daltedex.smartdialer.net.android.SingleFileDownloader;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers never create an instance; all lookups share one set of
 * caches, maps and loader.
 */
public class CallerCacheUtil {
    /**
     * JSON keys shared by the convert*2String serializers and the convertString2* parsers. A row
     * written with one key is read back with the same key, so changing a value makes rows already
     * in the database decode as empty fields.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITILE = "subtitle";
    public static final String KEY_SCENARIO = "scenario";
    public static final String KEY_LARGEIMAGE = "largeimage";
    public static final String KEY_NAVURL = "navUrl";
    public static final String KEY_ICONURL = "iconUrl";
    public static final String KEY_SMSCONTENT = "smsContent";
    public static final String KEY_QUERYNUMBER = "queryNumber";
    public static final String KEY_PHONENUMBER = "phoneNumber";
    public static final String KEY_NAME = "name";
    public static final String KEY_PARAM = "param";
    public static final String KEY_RATING = "rating";
    public static final String KEY_LONGTIP = "longtip";
    public static final String KEY_SHORTTIP = "shorttip";
    public static final String KEY_COLOR = "color";
    public static final String KEY_SMALLIMAGE = "smallimage";
    public static final String KEY_TRACKINGID = "trackingId";
    public static final String KEY_CLASSIFY = "classify";

    /**
     * Classify written when a detail has none, and the classify given to offline misses.
     */
    public static final String CLASSIFY_OTHERS = "others";
    /**
     * Gzipped logo-map file names. initCallerIdMap looks for each one under mDataPath first and
     * then, if the "ENABLE_ASSETS" preference is true, in the app assets.
     */
    public static final String CALLERID_LOGO_NAME = "callerid_logo";
    public static final String SMS_CALLERID_LOGO_NAME = "sms_callerid_logo";
    /**
     * Returned by every serializer for null input or a JSON failure. The parsers treat it through
     * TextUtils.isEmpty as "no data" and return null, so a null array survives a database round
     * trip as null.
     */
    private static final String EMPTY_STR = "";

    /**
     * Set by initialize. Used to build ExtraService and Advertisement objects, to open assets, and
     * to get the main looper for logo-download callbacks.
     */
    private static Context mContext = null;
    /**
     * Loader queried by both online methods; while it is null they log and return null without
     * touching the database.
     */
    private static ICoreLoader mDexLoader = null;
    /**
     * Resolver behind every database read, insert, update and delete here; it is null before
     * initialize and after deinitialize.
     */
    private static ContentResolver mCR = null;
    private static String mDataPath = null;
    /**
     * Scratch output of splitExtraServices, reset by clearExtraServices at the start of each
     * online query and read by the same online method right after the split. mOfflineExtraServices
     * goes into the basic record and mOnlineExtraServices into the extended one.
     */
    private static ExtraService[] mOfflineExtraServices = null;
    private static ExtraService[] mOnlineExtraServices = null;
    /**
     * Keyed by normalized number. LruCache's default sizeOf counts each entry as 1, so the
     * capacity set in initialize is an entry count, not bytes.
     */
    private static LruCache<String, CallerIdDetailEx> sCacheCallerIdDetailEx;
    private static LruCache<String, CallerIdDetail> sCacheCallerIdDetail;
    /**
     * Normalized number to classify token, loaded from the callerid logo file; the online and
     * offline lookups turn the token into a "YELLOWPAGE_<token>.jpg" logo name. smsCallerIdMap is
     * filled the same way from the SMS file and is public; no method in this class reads it.
     */
    public static HashMap<String, String> callerIdMap;
    public static HashMap<String, String> smsCallerIdMap;

    /**
     * Called right after each online reply arrives. A reply with no extra services then leaves
     * both arrays null instead of carrying over the services of the previously queried number.
     */
    private static void clearExtraServices() {
        mOfflineExtraServices = null;
        mOnlineExtraServices = null;
    }

    /**
     * Writes one JSON object per advertisement into an array, keeping the array order through
     * arr.put(i, obj). org.json's put drops a key whose value is null, so a null title is stored
     * without a "title" key and later read back as "" by getStringValue. A null array gives
     * EMPTY_STR; a JSONException gives EMPTY_STR after logging.
     */
    private static String convertAdvertisement2String(Advertisement[] advs) {
        if (advs == null) {
            return EMPTY_STR;
        }

        String str = null;
        try {
            JSONArray arr = new JSONArray();

            for (int i = 0, length = advs.length; i < length; i++) {
                JSONObject obj = new JSONObject();
                obj.put(KEY_TITLE, advs[i].getTitle());
                obj.put(KEY_SUBTITILE, advs[i].getSubTitle());
                obj.put(KEY_SCENARIO, advs[i].getScenarios());
                obj.put(KEY_LARGEIMAGE, advs[i].getLargeImageUrl());
                obj.put(KEY_SMALLIMAGE, advs[i].getSmallImageUrl());
                obj.put(KEY_NAVURL, advs[i].getNavigationUrl());
                obj.put(KEY_TRACKINGID, advs[i].getTrackingId());
                arr.put(i, obj);
            }
            str = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            str = EMPTY_STR;
        }
        return str;
    }

    /**
     * Icon and navigation URLs are converted with toString, and a null URL becomes "". Example: an
     * icon URL of null and a title "Taxi" give {"title":"Taxi","iconUrl":"",...}, and
     * convertString2ExtraService later passes "" as the icon URL string.
     */
    private static String convertExtraServices2String(ExtraService[] services) {
        if (services == null) {
            return EMPTY_STR;
        }

        String str = null;
        try {
            JSONArray arr = new JSONArray();

            for (int i = 0, length = services.length; i < length; i++) {
                JSONObject obj = new JSONObject();
                obj.put(KEY_TYPE, services[i].getType());
                obj.put(KEY_TITLE, services[i].getTitle());
                // The null check comes first so toString is never called on a missing icon URL.
                obj.put(KEY_ICONURL, services[i].getIconUrl() != null ? services[i].getIconUrl().toString() : EMPTY_STR);
                obj.put(KEY_PHONENUMBER, services[i].getPhoneNumber());
                obj.put(KEY_QUERYNUMBER, services[i].getQueryNumber());
                obj.put(KEY_SMSCONTENT, services[i].getSmsContent());
                obj.put(KEY_NAVURL, services[i].getNavigationUrl() != null ? services[i].getNavigationUrl().toString() : EMPTY_STR);
                obj.put(KEY_TRACKINGID, services[i].getTrackingId());
                arr.put(i, obj);
            }
            str = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            str = EMPTY_STR;
        }
        return str;
    }


    /**
     * Same array layout as the other serializers, with type, params, rating and tracking id per
     * grade. The parser reads the "param" key back into the params position.
     */
    private static String convertGrade2String(Grade[] grades) {
        if (grades == null) {
            return EMPTY_STR;
        }

        String str = null;
        try {
            JSONArray arr = new JSONArray();

            for (int i = 0, length = grades.length; i < length; i++) {
                JSONObject obj = new JSONObject();
                obj.put(KEY_TYPE, grades[i].getType());
                obj.put(KEY_PARAM, grades[i].getParams());
                obj.put(KEY_RATING, grades[i].getRating());
                obj.put(KEY_TRACKINGID, grades[i].getTrackingId());
                arr.put(i, obj);
            }
            str = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            str = EMPTY_STR;
        }
        return str;
    }

    /**
     * Stores both tips, the preferred color under "color" and the tracking id.
     * convertString2Promotion reads the same four keys.
     */
    private static String convertPromotion2String(PromotionInfo[] infos) {
        if (infos == null) {
            return EMPTY_STR;
        }

        String str = null;
        try {
            JSONArray arr = new JSONArray();

            for (int i = 0, length = infos.length; i < length; i++) {
                JSONObject obj = new JSONObject();
                obj.put(KEY_LONGTIP, infos[i].getLongTip());
                obj.put(KEY_SHORTTIP, infos[i].getShortTip());
                obj.put(KEY_COLOR, infos[i].preferredColor());
                obj.put(KEY_TRACKINGID, infos[i].getTrackingId());
                arr.put(i, obj);
            }
            str = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            str = EMPTY_STR;
        }
        return str;
    }

    /**
     * Unlike the other fields, a survey is stored as a single JSON object, not an array, and
     * convertString2Survey parses it with new JSONObject for that reason.
     */
    private static String convertSurvey2String(SurveyInfo surveyInfo) {
        if (surveyInfo == null) {
            return EMPTY_STR;
        }

        String str = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put(KEY_NAME, surveyInfo.getName());
            obj.put(KEY_CLASSIFY, surveyInfo.getClassify());
            str = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            str = EMPTY_STR;
        }
        return str;
    }

    /**
     * Rebuilds the array written by convertAdvertisement2String, with missing keys read as "". A
     * null or empty string returns null. If the whole text is not a JSON array, the result stays
     * null. If element k fails to parse, slots 0..k-1 are filled and slot k and later stay null,
     * because the exception leaves the already-created array in place.
     */
    private static Advertisement[] convertString2Advertisement(String str) {
        Advertisement[] advertisements = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                advertisements = new Advertisement[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String title = getStringValue(jsonObject, KEY_TITLE);
                    String subtitle = getStringValue(jsonObject, KEY_SUBTITILE);
                    String scenario = getStringValue(jsonObject, KEY_SCENARIO);
                    String largeimage = getStringValue(jsonObject, KEY_LARGEIMAGE);
                    String smallimage = getStringValue(jsonObject, KEY_SMALLIMAGE);
                    String navUrl = getStringValue(jsonObject, KEY_NAVURL);
                    String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);
                    // The constructor takes scenario before title and subtitle, which differs from
                    // the JSON key order, so the arguments must stay in this order.
                    advertisements[i] = new Advertisement(mContext, scenario, title, subtitle, largeimage, smallimage, navUrl, trackingId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return advertisements;
    }

    /**
     * Inverse of convertExtraServices2String, used for both the "extra_services_off" column of the
     * basic table and the "extra_services" column of the extended table. Null or empty text
     * returns null.
     */
    private static ExtraService[] convertString2ExtraService(String str) {
        ExtraService[] extraServices = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                extraServices = new ExtraService[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String type = getStringValue(jsonObject, KEY_TYPE);
                    String title = getStringValue(jsonObject, KEY_TITLE);
                    String iconUrl = getStringValue(jsonObject, KEY_ICONURL);
                    String phoneNumber = getStringValue(jsonObject, KEY_PHONENUMBER);
                    String queryNumber = getStringValue(jsonObject, KEY_QUERYNUMBER);
                    String smsContent = getStringValue(jsonObject, KEY_SMSCONTENT);
                    String navUrl = getStringValue(jsonObject, KEY_NAVURL);
                    String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);
                    // Constructor order is type, title, icon, navigation URL, SMS content, query
                    // number, phone number, tracking id; nav URL comes before the SMS and number
                    // fields here.
                    extraServices[i] = new ExtraService(mContext, type, title, iconUrl, navUrl, smsContent, queryNumber, phoneNumber, trackingId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extraServices;
    }

    /**
     * Inverse of convertGrade2String; every field, including rating, comes back as a string
     * through getStringValue.
     */
    private static Grade[] convertString2Grade(String str) {
        Grade[] grades = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                grades = new Grade[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String type = getStringValue(jsonObject, KEY_TYPE);
                    String param = getStringValue(jsonObject, KEY_PARAM);
                    String rating = getStringValue(jsonObject, KEY_RATING);
                    String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);
                    // Grade takes rating before param, the same order queryOnlineCallerIdDetailEx
                    // uses when it builds grades from a reply.
                    grades[i] = new Grade(type, rating, param, trackingId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return grades;
    }

    /**
     * Inverse of convertPromotion2String; null or empty text returns null.
     */
    private static PromotionInfo[] convertString2Promotion(String str) {
        PromotionInfo[] promotionInfos = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                promotionInfos = new PromotionInfo[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String shorttip = getStringValue(jsonObject, KEY_SHORTTIP);
                    String longtip = getStringValue(jsonObject, KEY_LONGTIP);
                    String color = getStringValue(jsonObject, KEY_COLOR);
                    String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);
                    // PromotionInfo takes the short tip first, matching the online conversion in
                    // queryOnlineCallerIdDetailEx.
                    promotionInfos[i] = new PromotionInfo(shorttip, longtip, color, trackingId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return promotionInfos;
    }

    /**
     * Parses the single survey object written by convertSurvey2String into a SurveyInfo(name,
     * classify); null or empty text returns null.
     */
    private static SurveyInfo convertString2Survey(String str) {
        SurveyInfo surveyInfo = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String name = jsonObject.get(KEY_NAME) == null ? "" : jsonObject.get(KEY_NAME).toString();

                String classify = jsonObject.get(KEY_CLASSIFY) == null ? "" : jsonObject.get(KEY_CLASSIFY).toString();
                surveyInfo = new SurveyInfo(name, classify);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return surveyInfo;
    }

    /**
     * Resets every static field so a later initialize starts from nothing. The caches are emptied
     * with evictAll before the references are dropped. After this call the online lookups return
     * null, because the loader is null, and most cache accesses are skipped by their null checks.
     */
    public static void deinitialize() {
        mContext = null;
        mDexLoader = null;
        mCR = null;
        mDataPath = null;
        mOfflineExtraServices = null;
        mOnlineExtraServices = null;
        if (sCacheCallerIdDetail != null) {
            sCacheCallerIdDetail.evictAll();
        }
        if (sCacheCallerIdDetailEx != null) {
            sCacheCallerIdDetailEx.evictAll();
        }
        sCacheCallerIdDetail = null;
        sCacheCallerIdDetailEx = null;
        callerIdMap = null;
        smsCallerIdMap = null;
    }

    /**
     * Returns the loader given to initialize, or null before initialize and after deinitialize.
     */
    public static ICoreLoader getDexLoader() {
        return mDexLoader;
    }

    /**
     * Returns "" for an absent key, otherwise the value's text form through String.valueOf, so
     * numbers and booleans stored by the serializers come back as strings (true becomes "true").
     */
    private static String getStringValue(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            return String.valueOf(jsonObject.get(key));
        } else {
            return EMPTY_STR;
        }
    }

    /**
     * Rebuilds both maps from scratch on each call, so a second initialize drops the old entries.
     * Each gunzipped line is split on single spaces. The first token is normalized with
     * PhoneNumber(..., true) and becomes the key, the second token is the value, and any later
     * tokens are ignored. A duplicate number keeps the token from its last line. If a file is in
     * neither the data path nor the enabled assets, its map stays empty.
     */
    private static void initCallerIdMap() {
        callerIdMap = new HashMap<String, String>();
        smsCallerIdMap = new HashMap<String, String>();
        InputStream inputStream = null;
        try {
            // The copy in the data path takes priority over the asset copy of the same name.
            File file = new File(mDataPath, CALLERID_LOGO_NAME);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            }
            if (inputStream == null && PrefUtil.getKeyBoolean("ENABLE_ASSETS")) {
                inputStream = mContext.getAssets().open(CALLERID_LOGO_NAME);
            }
            if (inputStream != null) {
                // Both sources must hold gzip data; the stream is wrapped before any line is read.
                inputStream = new GZIPInputStream(inputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                String[] temp;
                while ((line = reader.readLine()) != null) {
                    temp = line.split(" ");
                    String normalized = temp[0];
                    String classify = temp[1];
                    // Keys are normalized the same way as the lookup keys in the online and
                    // offline queries, so a number written with different formatting still
                    // matches.
                    normalized = new PhoneNumber(normalized, true).getNormalized();
                    callerIdMap.put(normalized, classify);
                }

                if (TLog.DBG) {
                    TLog.e("dev", "successfully load callid logo file %s", CALLERID_LOGO_NAME);
                }
                // Closing and nulling here matters: the SMS block tests inputStream == null to
                // decide whether to try the assets. A stale non-null stream would skip that
                // fallback and be read as the SMS file.
                inputStream.close();
                inputStream = null;
            }

            // Second pass for the SMS map, using the same source order and line format.
            file = new File(mDataPath, SMS_CALLERID_LOGO_NAME);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            }
            if (inputStream == null && PrefUtil.getKeyBoolean("ENABLE_ASSETS")) {
                inputStream = mContext.getAssets().open(SMS_CALLERID_LOGO_NAME);
            }
            if (inputStream != null) {
                inputStream = new GZIPInputStream(inputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                String[] temp;
                while ((line = reader.readLine()) != null) {
                    temp = line.split(" ");
                    String normalized = temp[0];
                    String classify = temp[1];
                    normalized = new PhoneNumber(normalized, true).getNormalized();
                    smsCallerIdMap.put(normalized, classify);
                }

                if (TLog.DBG) {
                    TLog.e("dev", "successfully load sms callid logo file %s", SMS_CALLERID_LOGO_NAME);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before any query. It stores the context, loader and resolver, sets a preference
     * default, sizes both LRU caches and loads the logo maps. The logo-map file reads and gzip
     * decoding happen on the calling thread.
     */
    public static void initialize(Context context, String dataPath, ICoreLoader loader) {
        mContext = context;
        mDexLoader = loader;
        mCR = mContext.getContentResolver();
        mDataPath = dataPath;
        // Online answers (and online misses) stay valid for a week unless the key is set.
        PrefUtil.setDefaultValue("expired_time_calling", YellowPageCallerIdResult.PERIOD_ONE_WEEK);

        // Max VM memory in kilobytes, as LruCache takes an int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Cache capacity is one eighth of that value.
        final int cacheSize = maxMemory / 8;
        // Worked number: a 256 MiB heap gives maxMemory 262144 KB, so cacheSize is 32768. Because
        // sizeOf counts entries, each cache then holds up to 32768 records.
        sCacheCallerIdDetail = new LruCache<String, CallerIdDetail>(cacheSize);
        sCacheCallerIdDetailEx = new LruCache<String, CallerIdDetailEx>(cacheSize);

        initCallerIdMap();
    }

    /**
     * Stores a user classification as a CUSTOMIZED record. If a row with the normalized _id exists
     * it is updated, otherwise a row is inserted. The update writes every column from the new
     * detail, so the stored name becomes "" and any previous online or offline data for the number
     * is replaced. The LRU entry is removed so the next lookup rereads the database instead of
     * returning the old cached record.
     */
    public static void markCallerClassify2Db(String key, String classify) {
        String number = new PhoneNumber(key, true).getNormalized();
        // The detail keeps the raw key as its number, while the row id is the normalized form.
        CallerIdDetail detail = new CallerIdDetail(key, null, classify, null, null, false, false, 0,
                CallerIdDetail.Source.CUSTOMIZED.ordinal(), -1, System.currentTimeMillis());
        Cursor cursor = null;
        try {
            cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                    null, "_id = ?", new String[]{number}, null);
            // Picks update or insert so the row id, the normalized number, is not inserted twice.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                updateCallerIdDetailDB(number, detail, true);
            } else {
                updateCallerIdDetailDB(number, detail, false);
            }
            if (sCacheCallerIdDetail != null) {
                sCacheCallerIdDetail.remove(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow as markCallerClassify2Db, but the name is set and classify is left null.
     * updateCallerIdDetailDB stores a null classify as "others", so marking a name overwrites an
     * earlier classify mark on that row.
     */
    public static void markCallerName2Db(String key, String name) {
        String number = new PhoneNumber(key, true).getNormalized();
        CallerIdDetail detail = new CallerIdDetail(key, name, null, null, null, false, false, 0,
                CallerIdDetail.Source.CUSTOMIZED.ordinal(), -1, System.currentTimeMillis());
        Cursor cursor = null;
        try {
            cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                    null, "_id = ?", new String[]{number}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                updateCallerIdDetailDB(number, detail, true);
            } else {
                updateCallerIdDetailDB(number, detail, false);
            }
            if (sCacheCallerIdDetail != null) {
                sCacheCallerIdDetail.remove(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * These three types are treated as per-query data. splitExtraServices routes them to the
     * extended record's "extra_services" column; every other type goes into the basic record's
     * "extra_services_off" column.
     */
    private static boolean noCachedExtraServiceType(String type) {
        return "coupon".equals(type) || "deal".equals(type) || "website".equals(type);
    }


    /**
     * Reads basic rows from the provider and returns them as a list that is empty, never null, on
     * a miss or an error. An empty key reads every row, which queryMarkedCallerIdDetail uses to
     * list all user marks. Otherwise one row is matched by normalized _id. Any exception inside
     * the loop ends it and returns the rows read so far.
     */
    public static List<CallerIdDetail> queryCachedCallerIdDetail(String key) {
        String number = new PhoneNumber(key, true).getNormalized();
        List<CallerIdDetail> list = new ArrayList<CallerIdDetail>();

        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(key)) {
                cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                        null, null, null, null);
            } else {
                cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                        null, "_id = ?", new String[]{number}, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        long version = cursor.getLong(cursor.getColumnIndex("version"));
                        String strNumber = cursor.getString(cursor.getColumnIndex("number"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String classify = cursor.getString(cursor.getColumnIndex("classify"));
                        int markedCount = cursor.getInt(cursor.getColumnIndex("marked_count"));
                        String isV = cursor.getString(cursor.getColumnIndex("vip"));
                        String isVerified = cursor.getString(cursor.getColumnIndex("verified"));
                        String strLogoUrl = cursor.getString(cursor.getColumnIndex("logo_url"));
                        String logoName = cursor.getString(cursor.getColumnIndex("logo_name"));
                        String slogan = cursor.getString(cursor.getColumnIndex("slogan"));
                        String warningMessage = cursor.getString(cursor.getColumnIndex("warning_message"));
                        String popularInfo = cursor.getString(cursor.getColumnIndex("popular_info"));
                        String staticServices = cursor.getString(cursor.getColumnIndex("extra_services_off"));
                        String trackingId = cursor.getString(cursor.getColumnIndex("tracking_id"));
                        int source = cursor.getInt(cursor.getColumnIndex("source"));
                        long period = cursor.getLong(cursor.getColumnIndex("period"));
                        long createTime = cursor.getLong(cursor.getColumnIndex("timestamp"));

                        // vip and verified are stored as String.valueOf(boolean), so only the
                        // exact text "true" maps back to true.
                        boolean isVip = "true".equals(isV) ? true : false;
                        boolean verified = "true".equals(isVerified) ? true : false;
                        String logoPath = null;
                        // A logo file is looked for in "shop_logo" under the service data path,
                        // then in "<WEBPAGES_NAME preference>/shop_logo". If neither has the file,
                        // logoPath stays null while logoName is kept.
                        File dir = new File(DalteDexPhoneService.getInstance().getDataPath(), "shop_logo");
                        if (!TextUtils.isEmpty(logoName)) {
                            File f = new File(dir, logoName);
                            if (f.exists()) {
                                logoPath = f.getAbsolutePath();
                            } else {
                                dir = new File(DalteDexPhoneService.getInstance().getDataPath(), PrefUtil.getKeyString("WEBPAGES_NAME") + "/shop_logo");
                                f = new File(dir, logoName);
                                if (f.exists()) {
                                    logoPath = f.getAbsolutePath();
                                }
                            }
                        }
                        Uri logoUrl = null;
                        // updateCallerIdDetailDB stores a null logo URL as "", so this check turns
                        // "" back into a null Uri.
                        if (!TextUtils.isEmpty(strLogoUrl)) {
                            logoUrl = Uri.parse(strLogoUrl);
                        }
                        // The static services column holds JSON text, or "" when there were none,
                        // which parses to null.
                        ExtraService offlineServices[] = convertString2ExtraService(staticServices);
                        CallerIdDetail callerIdDetail = new CallerIdDetail(version, strNumber, name, classify, logoName, logoPath, logoUrl, slogan, warningMessage, popularInfo, isVip, verified, markedCount, offlineServices, trackingId, source, period, createTime);
                        list.add(callerIdDetail);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Extended-record counterpart of queryCachedCallerIdDetail. It always matches by normalized
     * _id, with no read-all branch, and returns an empty list on a miss or an error.
     */
    private static List<CallerIdDetailEx> queryCachedCallerIdDetailEx(String key) {
        String number = new PhoneNumber(key, true).getNormalized();
        List<CallerIdDetailEx> exList = new ArrayList<CallerIdDetailEx>();
        Cursor cursor = null;
        try {
            cursor = mCR.query(CallerIdDetailExProvider.CONTENT_URI,
                    null, "_id = ?", new String[]{number}, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String advertisement = cursor.getString(cursor.getColumnIndex("advertisement"));
                        String extraService = cursor.getString(cursor.getColumnIndex("extra_services"));
                        String promotionInfo = cursor.getString(cursor.getColumnIndex("promotion"));
                        String grade = cursor.getString(cursor.getColumnIndex("grade"));
                        String surveyInfo = cursor.getString(cursor.getColumnIndex("survey"));
                        String trackingId = cursor.getString(cursor.getColumnIndex("tracking_id"));
                        int source = cursor.getInt(cursor.getColumnIndex("source"));
                        long period = cursor.getLong(cursor.getColumnIndex("period"));
                        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        // Each text column goes through its own parser. A column written as
                        // EMPTY_STR decodes to null, so fields absent when stored stay absent.
                        ExtraService[] extraServices = convertString2ExtraService(extraService);
                        Advertisement advertisements[] = convertString2Advertisement(advertisement);
                        PromotionInfo promotionInfos[] = convertString2Promotion(promotionInfo);
                        Grade grad[] = convertString2Grade(grade);
                        SurveyInfo survey = convertString2Survey(surveyInfo);
                        CallerIdDetailEx callerIdDetailEx = new CallerIdDetailEx(extraServices, grad, promotionInfos, advertisements, survey, trackingId, source, period, timestamp);
                        exList.add(callerIdDetailEx);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exList;
    }

    /**
     * Returns the basic record for key. Strategy 0 tries LRU, database, online, then offline.
     * Strategy 1 reads the database only to choose update or insert, then always asks online.
     * Strategy 2 tries LRU, database, then offline. Any other strategy value looks nothing up and
     * returns null. Every non-null result is cached. For the in/out call scene, an expired result
     * is refreshed and the refresh rewrites the database row.
     */
    public static CallerIdDetail queryCallerIdDetail(String key, int scene, int strategy, IDownloadCallback callback) {
        if (TLog.DBG) {
            Log.e("dev", "queryCallerIdDetail key:" + key + " scene:" + scene + " strategy:" + strategy);
        }
        CallerIdDetail callerIdDetail = null;
        // The normalized number is the LRU key; the raw key goes to the other lookups, which
        // normalize it themselves.
        String number = new PhoneNumber(key, true).getNormalized();
        switch (strategy) {
            case 0: // default: LRU, DB, online, offline
                List<CallerIdDetail> list;
                // The LRU is read only when preferences are initialized and "ENABLE_CALLERID_LRU"
                // is true; otherwise the database is the first stop.
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU")) {
                    if (sCacheCallerIdDetail != null) {
                        callerIdDetail = sCacheCallerIdDetail.get(number);
                    }
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetail LRU:" + (callerIdDetail != null));
                    }
                }

                if (callerIdDetail == null) {
                    list = queryCachedCallerIdDetail(key);
                    if (list != null && list.size() > 0) {
                        callerIdDetail = list.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetail DB:" + (callerIdDetail != null));
                    }
                }
                if (callerIdDetail == null) {
                    // needUpdate is false because this point is reached only after a database
                    // miss, so the online result is inserted as a new row.
                    callerIdDetail = queryOnlineCallerIdDetail(key, false, callback);
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetail online:" + (callerIdDetail != null));
                    }
                }
                if (callerIdDetail == null) {
                    // queryOfflineCallerIdDetail never returns null; a miss gives an EMPTY-source
                    // record. Strategy 0 therefore always returns a record when the expiry step
                    // does not apply.
                    callerIdDetail = queryOfflineCallerIdDetail(key, false);
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetail offline:" + (callerIdDetail != null));
                    }
                }
                break;
            case 1: // online
                // Only the presence of a row matters here; its data is replaced by the online
                // answer on the next line.
                list = queryCachedCallerIdDetail(key);
                if (list != null && list.size() > 0) {
                    callerIdDetail = list.get(0);
                }
                if (TLog.DBG) {
                    Log.e("dev", "queryCallerIdDetail DB:" + (callerIdDetail != null));
                }
                // A database hit makes the online write an update instead of an insert. If the
                // online query returns null (no loader or a null reply), this strategy returns
                // null even though a row exists.
                callerIdDetail = queryOnlineCallerIdDetail(key, callerIdDetail != null, callback);
                if (TLog.DBG) {
                    Log.e("dev", "queryCallerIdDetail online:" + (callerIdDetail != null));
                }
                break;
            case 2: // offline
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU")) {
                    // As in strategy 0, the LRU is consulted only with the "ENABLE_CALLERID_LRU"
                    // preference set.
                    callerIdDetail = sCacheCallerIdDetail.get(number);
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetail LRU:" + (callerIdDetail != null));
                    }
                }
                if (callerIdDetail == null) {
                    list = queryCachedCallerIdDetail(key);
                    if (list != null && list.size() > 0) {
                        callerIdDetail = list.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetail DB:" + (callerIdDetail != null));
                    }
                }
                if (callerIdDetail == null) {
                    // Offline is the last stop here too, so strategy 2 also ends with a record.
                    callerIdDetail = queryOfflineCallerIdDetail(key, false);
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetail offline:" + (callerIdDetail != null));
                    }
                }
                break;
        }
        // Misses are cached as well, since EMPTY-source records are non-null. A number with no
        // data is then answered from the LRU until the record is found expired or evicted.
        if (number != null && callerIdDetail != null) {
            if (TLog.DBG) {
                Log.e("dev", "queryCallerIdDetail add to LRU");
            }
            if (sCacheCallerIdDetail != null) {
                sCacheCallerIdDetail.put(number, callerIdDetail);
            }
        }

        // Expiry is checked only for the in/out call scene; for other scenes a cached or stored
        // record is returned as is, however old.
        if (scene == CallerIdDetail.SceneType.INOUT_CALL.ordinal()) {
            if (callerIdDetail != null && callerIdDetail.isExpired(scene)) {
                if (TLog.DBG) {
                    Log.e("dev", "queryCallerIdDetail callerid expired!!");
                }
                if (sCacheCallerIdDetail != null) {
                    // The entry is removed before refreshing, so if the refresh finds nothing the
                    // expired record is not served from the LRU on the next call.
                    sCacheCallerIdDetail.remove(number);
                }
                switch (strategy) {
                    case 0:
                        if (TLog.DBG) {
                            Log.e("dev", "queryCallerIdDetail upate default callerid");
                        }
                        // needUpdate is true so the refreshed online answer overwrites the row for
                        // this number instead of inserting a second one.
                        callerIdDetail = queryOnlineCallerIdDetail(key, true, callback);

                        if (number != null && callerIdDetail != null) {
                            if (TLog.DBG) {
                                Log.e("dev", "queryCallerIdDetail add to LRU");
                            }
                            if (sCacheCallerIdDetail != null) {
                                sCacheCallerIdDetail.put(number, callerIdDetail);
                            }
                        }
                        // The online refresh returns null when there is no loader or the reply is
                        // null; strategy 0 then falls back to offline data.
                        if (callerIdDetail == null) {
                            callerIdDetail = queryOfflineCallerIdDetail(key, true);
                            if (number != null && callerIdDetail != null) {
                                if (TLog.DBG) {
                                    Log.e("dev", "queryCallerIdDetail add to LRU");
                                }
                                if (sCacheCallerIdDetail != null) {
                                    sCacheCallerIdDetail.put(number, callerIdDetail);
                                }
                            }
                        }
                        break;
                    case 1:
                        if (TLog.DBG) {
                            Log.e("dev", "queryCallerIdDetail upate online callerid");
                        }
                        // Strategy 1 has no offline fallback, so an expired record whose refresh
                        // fails makes this method return null.
                        callerIdDetail = queryOnlineCallerIdDetail(key, true, callback);

                        if (key != null && callerIdDetail != null) {
                            if (TLog.DBG) {
                                Log.e("dev", "queryCallerIdDetail add to LRU");
                            }
                            if (sCacheCallerIdDetail != null) {
                                sCacheCallerIdDetail.put(number, callerIdDetail);
                            }
                        }
                        break;
                    case 2:
                        if (TLog.DBG) {
                            Log.e("dev", "queryCallerIdDetail upate offline callerid");
                        }
                        // An offline refresh always yields a record: a hit updates the row, a miss
                        // returns an uncached EMPTY record without writing.
                        callerIdDetail = queryOfflineCallerIdDetail(key, true);

                        if (key != null && callerIdDetail != null) {
                            if (TLog.DBG) {
                                Log.e("dev", "queryCallerIdDetail add to LRU");
                            }
                            if (sCacheCallerIdDetail != null) {
                                sCacheCallerIdDetail.put(number, callerIdDetail);
                            }
                        }
                        break;
                }
            }
        }

        return callerIdDetail;
    }

    /**
     * Returns the extended record for key. Strategy 0 reads the database to choose update or
     * insert, then asks online. If online gives nothing, it tries LRU, the database again, and
     * finally the offline stub. Strategy 1 is database plus online only. Strategy 2 is LRU,
     * database, offline. Results are cached by normalized number, and an expired one is refreshed
     * whatever the scene.
     */
    public static CallerIdDetailEx queryCallerIdDetailEx(String key, int strategy) {
        if (TLog.DBG) {
            Log.e("dev", "queryCallerIdDetailEx key:" + key + " strategy:" + strategy);
        }
        String number = new PhoneNumber(key, true).getNormalized();
        CallerIdDetailEx callerIdDetailEx = null;
        switch (strategy) {

            case 0: // default: DB, online, LRU, DB, offline
                // The first database read only decides needUpdate for the online write; its result
                // is replaced on the next online call.
                List<CallerIdDetailEx> list = queryCachedCallerIdDetailEx(key);
                if (list != null && list.size() > 0) {
                    callerIdDetailEx = list.get(0);
                }
                if (TLog.DBG) {
                    Log.e("dev", "queryCallerIdDetailEx DB:" + (callerIdDetailEx != null));
                }
                callerIdDetailEx = queryOnlineCallerIdDetailEx(key, callerIdDetailEx != null);
                if (TLog.DBG) {
                    Log.e("dev", "queryCallerIdDetailEx online:" + (callerIdDetailEx != null));
                }
                // Reached only when online returned null (no loader or a null reply), which lets
                // strategy 0 fall back to stored data.
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU")) {
                    if (callerIdDetailEx == null) {
                        if (sCacheCallerIdDetailEx != null) {
                            callerIdDetailEx = sCacheCallerIdDetailEx.get(number);
                        }
                        if (TLog.DBG) {
                            Log.e("dev", "queryCallerIdDetailEx LRU:" + (callerIdDetailEx != null));
                        }
                    }
                }

                if (callerIdDetailEx == null) {
                    // This second read recovers the row found by the first read, because that
                    // result was overwritten by the null online answer.
                    list = queryCachedCallerIdDetailEx(key);
                    if (list != null && list.size() > 0) {
                        callerIdDetailEx = list.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetailEx DB:" + (callerIdDetailEx != null));
                    }
                }
                if (callerIdDetailEx == null) {
                    // The offline stub always returns an EMPTY record, so strategies 0 and 2 reach
                    // the expiry step with a non-null record.
                    callerIdDetailEx = queryOfflineCallerIdDetailEx(key, false);
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetailEx offline:" + (callerIdDetailEx != null));
                    }
                }
                break;
            case 1: // online
                list = queryCachedCallerIdDetailEx(key);
                if (list != null && list.size() > 0) {
                    callerIdDetailEx = list.get(0);
                }
                if (TLog.DBG) {
                    Log.e("dev", "queryCallerIdDetailEx DB:" + (callerIdDetailEx != null));
                }
                callerIdDetailEx = queryOnlineCallerIdDetailEx(key, callerIdDetailEx != null);
                if (TLog.DBG) {
                    Log.e("dev", "queryCallerIdDetailEx online:" + (callerIdDetailEx != null));
                }
                break;
            case 2: // offline
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU")) {
                    if (sCacheCallerIdDetailEx != null) {
                        callerIdDetailEx = sCacheCallerIdDetailEx.get(number);
                    }
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetailEx LRU:" + (callerIdDetailEx != null));
                    }
                }

                if (callerIdDetailEx == null) {
                    list = queryCachedCallerIdDetailEx(key);
                    if (list != null && list.size() > 0) {
                        callerIdDetailEx = list.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetailEx DB:" + (callerIdDetailEx != null));
                    }
                }
                if (callerIdDetailEx == null) {
                    callerIdDetailEx = queryOfflineCallerIdDetailEx(key, false);
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetailEx offline:" + (callerIdDetailEx != null));
                    }
                }
                break;
        }

        if (key != null && callerIdDetailEx != null) {
            if (TLog.DBG) {
                Log.e("dev", "queryCallerIdDetailEx add to LRU");
            }
            if (sCacheCallerIdDetailEx != null) {
                sCacheCallerIdDetailEx.put(number, callerIdDetailEx);
            }
        }

        // isExpired here takes no scene, so expired extended records are refreshed for every
        // caller.
        if (callerIdDetailEx != null && callerIdDetailEx.isExpired()) {
            if (TLog.DBG) {
                Log.e("dev", "queryCallerIdDetailEx callerid expired!!");
            }
            if (sCacheCallerIdDetailEx != null) {
                sCacheCallerIdDetailEx.remove(number);
            }
            switch (strategy) {
                case 0:
                case 1:
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetailEx upate online callerid");
                    }
                    // Strategies 0 and 1 both refresh online with needUpdate true and have no
                    // offline fallback, so a failed refresh returns null.
                    callerIdDetailEx = queryOnlineCallerIdDetailEx(key, true);
                    if (number != null && callerIdDetailEx != null) {
                        if (TLog.DBG) {
                            Log.e("dev", "queryCallerIdDetailEx add to LRU");
                        }
                        if (sCacheCallerIdDetailEx != null) {
                            sCacheCallerIdDetailEx.put(number, callerIdDetailEx);
                        }
                    }
                    break;
                case 2:
                    if (TLog.DBG) {
                        Log.e("dev", "queryCallerIdDetailEx upate offline callerid");
                    }
                    // The offline stub's record is cached but never written to the database.
                    callerIdDetailEx = queryOfflineCallerIdDetailEx(key, true);
                    if (number != null && callerIdDetailEx != null) {
                        if (TLog.DBG) {
                            Log.e("dev", "queryCallerIdDetailEx add to LRU");
                        }
                        if (sCacheCallerIdDetailEx != null) {
                            sCacheCallerIdDetailEx.put(number, callerIdDetailEx);
                        }
                    }
                    break;
            }
        }

        return callerIdDetailEx;
    }

    /**
     * Keeps only rows whose source is CUSTOMIZED, meaning marks made with markCallerClassify2Db or
     * markCallerName2Db. An empty key lists every user mark; otherwise at most the one row for the
     * number.
     */
    public static List<CallerIdDetail> queryMarkedCallerIdDetail(String key) {
        List<CallerIdDetail> list = new ArrayList<CallerIdDetail>();
        List<CallerIdDetail> markedList = queryCachedCallerIdDetail(key);
        if (markedList != null) {
            for (CallerIdDetail detail : markedList) {
                if (detail.getSource() == CallerIdDetail.Source.CUSTOMIZED.ordinal()) {
                    list.add(detail);
                }
            }
        }
        return list;
    }

    /**
     * Asks the offline engine when it is initialized. A hit builds an OFFLINE record with a logo
     * from callerIdMap and a 24-hour period (24*60*60*1000 = 86,400,000 ms), and writes it through
     * updateCallerIdDetailDB. A miss, including when the engine is not initialized, builds an
     * EMPTY record classed "others" with a 1-hour period (3,600,000 ms) and writes nothing.
     */
    public static CallerIdDetail queryOfflineCallerIdDetail(String key, boolean needUpdate) {
        CallerIdDetail offlineCallerIdDetail = null;

        YellowPageCallerIdResult result = null;
        String normalized = new PhoneNumber(key, true).getNormalized();
        if (TLog.DBG) {
            TLog.e("dev", "normalized: " + normalized);
        }
        if (TEngine.isInitialized()) {
            result = TEngine.getInst().getCallerIdResult(normalized);
        }

        if (result != null) {
            if (TLog.DBG) {
                TLog.e("dev", "offline find");
            }
            String logoName = null;
            String logoPath = null;
            // The logo comes only from the yellow-page map: a number mapped to token T gets
            // "YELLOWPAGE_T.jpg". The path is resolved in the two shop_logo directories, and a
            // missing file leaves logoPath null.
            if (callerIdMap != null && callerIdMap.containsKey(normalized)) {
                String typeColor = callerIdMap.get(normalized);
                logoName = "YELLOWPAGE_" + typeColor + ".jpg";
                File dir = new File(DalteDexPhoneService.getInstance().getDataPath(), "shop_logo");
                File f = new File(dir, logoName);
                if (f.exists()) {
                    logoPath = f.getAbsolutePath();
                } else {
                    dir = new File(DalteDexPhoneService.getInstance().getDataPath(), PrefUtil.getKeyString("WEBPAGES_NAME") + "/shop_logo");
                    f = new File(dir, logoName);
                    if (f.exists()) {
                        logoPath = f.getAbsolutePath();
                    }
                }
            }
            offlineCallerIdDetail = new CallerIdDetail(key, result.name, result.classify, logoName, logoPath, result.isVIP(), result.verified, result.markedCount, CallerIdDetail.Source.OFFLINE.ordinal(), 24 * 60 * 60 * 1000, System.currentTimeMillis());
            // needUpdate is passed through from the caller: false inserts a new row, true rewrites
            // the row for this number.
            updateCallerIdDetailDB(normalized, offlineCallerIdDetail, needUpdate);
        } else {
            if (TLog.DBG) {
                TLog.e("dev", "offline not find");
            }
            offlineCallerIdDetail = new CallerIdDetail(key, null, CLASSIFY_OTHERS, null, null, false, false, 0,
                    CallerIdDetail.Source.EMPTY.ordinal(), 1 * 60 * 60 * 1000, System.currentTimeMillis());
        }

        return offlineCallerIdDetail;
    }

    /**
     * No offline source exists for extended data. Whatever the key and needUpdate, this returns a
     * fresh EMPTY record with a 24-hour period and writes nothing to the database.
     */
    private static CallerIdDetailEx queryOfflineCallerIdDetailEx(String key, boolean needUpdate) {
        if (TLog.DBG) {
            TLog.e("dev", "offline not find");
        }
        return new CallerIdDetailEx(null, null, null, null, null, null,
                CallerIdDetail.Source.EMPTY.ordinal(), 24 * 60 * 60 * 1000, System.currentTimeMillis());
    }

    /**
     * Queries the loader for one number and turns the first reply element into an ONLINE record.
     * It returns null and writes nothing when the loader or the reply array is null. An empty
     * reply or a null first element produces an EMPTY record that is stored, so later lookups find
     * the miss in the database. static synchronized takes the class lock also held by
     * queryOnlineCallerIdDetailEx, so the shared extra-service arrays are not refilled by the
     * other method between split and use.
     */
    private static synchronized CallerIdDetail queryOnlineCallerIdDetail(String key, boolean needUpdate, final IDownloadCallback callback) {
        CallerIdDetail onlineCallerIdDetail = null;
        if (mDexLoader == null) {
            if (TLog.DBG) {
                TLog.e("dev", "mDexLoader is null");
            }
            return null;
        }
        String normalized = new PhoneNumber(key, true).getNormalized();
        String[] keys = new String[]{key};
        // The raw key is sent; only arr[0] is used even if the loader returns more elements.
        final ICallerIdDetail[] arr = mDexLoader.queryCallerId(keys, true);
        clearExtraServices();
        if (arr == null) {
            if (TLog.DBG) {
                TLog.e("dev", "online null");
            }
        } else if (arr.length == 0 || arr[0] == null) {
            if (TLog.DBG) {
                TLog.e("dev", "online not find");
            }
            // Period for an online miss comes from the "expired_time_calling" preference, which
            // initialize defaults to one week.
            long timestamp = PrefUtil.getKeyLong("expired_time_calling");
            onlineCallerIdDetail = new CallerIdDetail(-1, key, null, null, null, null, null, null,
                    null, null, false, false, -1, null, null,
                    CallerIdDetail.Source.EMPTY.ordinal(), timestamp, System.currentTimeMillis());
            updateCallerIdDetailDB(normalized, onlineCallerIdDetail, needUpdate);
        } else {
            if (null != arr[0]) {
                if (TLog.DBG) {
                    TLog.e("dev", "online find");
                }
                // Null service entries are left as null slots here and dropped later by
                // splitExtraServices.
                IExtraService services[] = arr[0].getExtraServices();
                if (services != null) {
                    int length = services.length;
                    ExtraService extraServices[] = new ExtraService[length];
                    for (int i = 0; i < length; i++) {
                        IExtraService service = services[i];
                        if (service != null) {
                            extraServices[i] = new ExtraService(mContext, service);
                        }
                    }

                    // After the split, only mOfflineExtraServices goes into this basic record. If
                    // the reply had no services, the arrays stay null from clearExtraServices and
                    // the record gets null.
                    splitExtraServices(extraServices);
                }

                // Same preference-driven period as the miss branch, so hits and misses expire on
                // the same schedule.
                long timestamp = PrefUtil.getKeyLong("expired_time_calling");
                String logoUrl = null;
                if (arr[0].getLogoUrl() != null) {
                    logoUrl = arr[0].getLogoUrl().toString();
                }

                String logoPath = null;
                String logoName = null;
                // with logo download enabled and a logoUrl, use that logo; otherwise use the yellow page logo
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_LOGO_DOWNLOAD") && logoUrl != null) {
                    // The logo file name is the URL's last path segment; for example "a/b/c.png"
                    // gives "c.png". It is looked for in the two shop_logo directories.
                    logoName = logoUrl.substring(logoUrl.lastIndexOf('/') + 1);
                    File dir = new File(DalteDexPhoneService.getInstance().getDataPath(), "shop_logo");
                    File f = new File(dir, logoName);
                    if (f.exists()) {
                        logoPath = f.getAbsolutePath();
                    } else {
                        dir = new File(DalteDexPhoneService.getInstance().getDataPath(), PrefUtil.getKeyString("WEBPAGES_NAME") + "/shop_logo");
                        f = new File(dir, logoName);
                        if (f.exists()) {
                            logoPath = f.getAbsolutePath();
                        }
                    }
                } else {
                    if (TLog.DBG) {
                        TLog.e("dev", "normalized: " + normalized);
                    }
                    // Without logo download or a reply logo URL, the yellow-page map supplies the
                    // logo, as in the offline lookup.
                    if (callerIdMap != null && callerIdMap.containsKey(normalized)) {
                        String typeColor = callerIdMap.get(normalized);
                        logoName = "YELLOWPAGE_" + typeColor + ".jpg";
                        File dir = new File(DalteDexPhoneService.getInstance().getDataPath(), "shop_logo");
                        File f = new File(dir, logoName);
                        if (f.exists()) {
                            logoPath = f.getAbsolutePath();
                        } else {
                            dir = new File(DalteDexPhoneService.getInstance().getDataPath(), PrefUtil.getKeyString("WEBPAGES_NAME") + "/shop_logo");
                            f = new File(dir, logoName);
                            if (f.exists()) {
                                logoPath = f.getAbsolutePath();
                            }
                        }
                    }
                }

                // The record carries the reply's logo URL even when download is off. The logoPath
                // found above may be null if the file has not been downloaded yet.
                onlineCallerIdDetail = new CallerIdDetail(arr[0].getVersion(), arr[0].getNumber(), arr[0].getName(),
                        arr[0].getClassify(), logoName, logoPath, arr[0].getLogoUrl(),
                        arr[0].getSlogan(), arr[0].getWarningMessage(), arr[0].getPopularInfo(),
                        arr[0].isVip(), arr[0].isVerified(), arr[0].getMarkedCount(), mOfflineExtraServices,
                        arr[0].getTrackingId(), CallerIdDetail.Source.ONLINE.ordinal(), timestamp, System.currentTimeMillis());

                // download logo
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_LOGO_DOWNLOAD") && logoUrl != null) {
                    // DownloadManager is initialized lazily on the first logo download.
                    if (!DownloadManager.isInitialized()) {
                        DownloadManager.init(mContext);
                    }

                    // The file goes into "shop_logo" if that directory exists, otherwise into the
                    // WEBPAGES_NAME directory. The method does not wait for the download; it
                    // returns the record immediately, and the callback reports the final path
                    // later.
                    File dir = new File(DalteDexPhoneService.getInstance().getDataPath(), "shop_logo");
                    if (!dir.exists()) {
                        dir = new File(DalteDexPhoneService.getInstance().getDataPath(), PrefUtil.getKeyString("WEBPAGES_NAME") + "/shop_logo");
                    }
                    final File file = new File(dir, logoName);
                    // The handler runs on the main looper, so callback.onDownloadFinished is
                    // called on the main thread. A message code of 200 reports success, -1 reports
                    // failure, and any other code is ignored.
                    Handler handler = new Handler(mContext.getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 200:
                                    TLog.e("dev", "download success");
                                    if (callback != null) {
                                        callback.onDownloadFinished(key, file.getAbsolutePath(), CityDataDownloader.DownloadResult.DownloadSuccess);
                                    }
                                    break;
                                case -1:
                                    TLog.e("dev", "download failed");
                                    if (callback != null) {
                                        callback.onDownloadFinished(key, file.getAbsolutePath(), CityDataDownloader.DownloadResult.UnknownError);
                                    }
                                    break;
                            }
                        }
                    };
                    SingleFileDownloader downloader = new SingleFileDownloader(logoUrl, file, 0, handler);
                    downloader.download();
                }

                // update db
                updateCallerIdDetailDB(normalized, onlineCallerIdDetail, needUpdate);
            }
        }

        return onlineCallerIdDetail;
    }

    /**
     * Extended counterpart of queryOnlineCallerIdDetail, under the same class lock. A null loader
     * or a null reply returns null with no write. An empty reply stores and returns an EMPTY
     * record with a 24-hour period. A hit converts the survey, grades, promotions, advertisements
     * and services, and stores an ONLINE record, or an EMPTY one if all five are absent.
     */
    public static synchronized CallerIdDetailEx queryOnlineCallerIdDetailEx(String key, boolean needUpdate) {
        CallerIdDetailEx onlineCallerIdDetailEx = null;
        String number = new PhoneNumber(key, true).getNormalized();
        if (mDexLoader == null) {
            if (TLog.DBG) {
                TLog.e("dev", "mDexLoader is null");
            }
        } else {
            String[] keys = new String[]{key};
            final ICallerIdDetail[] arr = mDexLoader.queryCallerId(keys, true);
            clearExtraServices();
            if (arr == null) {
                if (TLog.DBG) {
                    TLog.e("dev", "online null");
                }
            } else if (arr.length == 0 || arr[0] == null) {
                if (TLog.DBG) {
                    TLog.e("dev", "online not find");
                }
                onlineCallerIdDetailEx = new CallerIdDetailEx(null, null, null, null, null, null,
                        CallerIdDetail.Source.EMPTY.ordinal(), 24 * 60 * 60 * 1000, System.currentTimeMillis());
                updateCallerIdDetailExDB(number, onlineCallerIdDetailEx, needUpdate);
            } else {
                if (null != arr[0]) {
                    if (TLog.DBG) {
                        TLog.e("dev", "online find");
                    }
                    // Every conversion below keeps the reply's array length and leaves a null
                    // element as a null slot.
                    ICallerIdDetail detail = arr[0];
                    ISurveyInfo surveyInfo = detail.getSurvey();
                    SurveyInfo survey = null;
                    if (surveyInfo != null) {
                        survey = new SurveyInfo(surveyInfo.getName(), surveyInfo.getClassify());
                    }

                    IGrade grades[] = detail.getGrades();
                    Grade grade[] = null;
                    if (grades != null) {
                        int length = grades.length;
                        grade = new Grade[length];
                        for (int i = 0; i < length; i++) {
                            IGrade g = grades[i];
                            if (g != null) {
                                // Grade takes (type, rating, params, trackingId), the same order
                                // convertString2Grade uses, so online and stored grades are built
                                // alike.
                                grade[i] = new Grade(g.getType(), g.getRating(), g.getParams(), g.getTrackingId());
                            }
                        }
                    }

                    IPromotionInfo infos[] = detail.getPromotionInfos();
                    PromotionInfo promotion[] = null;
                    if (infos != null) {
                        int length = infos.length;
                        promotion = new PromotionInfo[length];
                        for (int i = 0; i < length; i++) {
                            IPromotionInfo info = infos[i];
                            if (info != null) {
                                promotion[i] = new PromotionInfo(info.getShortTip(), info.getLongTip(),
                                        info.preferredColor(), info.getTrackingId());
                            }
                        }
                    }

                    IAdvertisement advertisements[] = detail.getAdvertisements();
                    Advertisement advertisement[] = null;
                    if (advertisements != null) {
                        int length = advertisements.length;
                        advertisement = new Advertisement[length];
                        for (int i = 0; i < length; i++) {
                            IAdvertisement adv = advertisements[i];
                            if (adv != null) {
                                advertisement[i] = new Advertisement(mContext, adv);
                            }
                        }
                    }

                    IExtraService services[] = detail.getExtraServices();
                    ExtraService extraServices[] = null;
                    if (services != null) {
                        int length = services.length;
                        extraServices = new ExtraService[length];
                        for (int i = 0; i < length; i++) {
                            IExtraService service = services[i];
                            if (service != null) {
                                extraServices[i] = new ExtraService(mContext, service);
                            }
                        }

                        // Only the coupon, deal and website services reach mOnlineExtraServices
                        // and this record; the rest are dropped here because they belong to the
                        // basic record.
                        splitExtraServices(extraServices);
                    }

                    // The test uses the raw reply arrays, so an array whose elements are all null
                    // still counts as present and yields an ONLINE record.
                    if (surveyInfo == null && grades == null && infos == null && advertisements == null && services == null) {
                        onlineCallerIdDetailEx = new CallerIdDetailEx(null, null, null, null, null, null,
                                CallerIdDetail.Source.EMPTY.ordinal(), 24 * 60 * 60 * 1000, System.currentTimeMillis());
                    } else {
                        onlineCallerIdDetailEx = new CallerIdDetailEx(mOnlineExtraServices,
                                grade, promotion, advertisement, survey, arr[0].getTrackingId(),
                                CallerIdDetail.Source.ONLINE.ordinal(), 24 * 60 * 60 * 1000, System.currentTimeMillis());
                    }
                    // Both the EMPTY and the ONLINE outcome are written, so a miss is also
                    // remembered in the database.
                    updateCallerIdDetailExDB(number, onlineCallerIdDetailEx, needUpdate);
                }
            }
        }

        return onlineCallerIdDetailEx;
    }

    /**
     * Partitions the services by type in their original order, skipping null entries, and replaces
     * both static arrays with new arrays that may have length 0. Example: [call service, coupon,
     * null, website] gives one offline entry and two online entries, the coupon and then the
     * website.
     */
    private static void splitExtraServices(ExtraService extraServices[]) {
        List<ExtraService> offlineList = new ArrayList<ExtraService>();
        List<ExtraService> onlineList = new ArrayList<ExtraService>();
        for (ExtraService extraService : extraServices) {
            if (extraService == null) {
                continue;
            }
            if (noCachedExtraServiceType(extraService.getType())) {
                onlineList.add(extraService);
            } else {
                offlineList.add(extraService);
            }
        }
        mOfflineExtraServices = new ExtraService[offlineList.size()];
        for (int i = 0; i < offlineList.size(); i++) {
            mOfflineExtraServices[i] = offlineList.get(i);
        }
        mOnlineExtraServices = new ExtraService[onlineList.size()];
        for (int i = 0; i < onlineList.size(); i++) {
            mOnlineExtraServices[i] = onlineList.get(i);
        }
    }

    /**
     * Removes a user mark only when the stored row's source is CUSTOMIZED; rows from online or
     * offline lookups are left in place. The LRU entry is dropped before the delete so the cache
     * cannot serve the removed mark. Errors are logged and swallowed.
     */
    public static void unmarkCaller(String key) {
        String number = new PhoneNumber(key, true).getNormalized();
        try {
            List<CallerIdDetail> list = queryCachedCallerIdDetail(key);
            CallerIdDetail detail = null;
            if (list != null && list.size() > 0) {
                detail = list.get(0);
            }
            if (detail != null && detail.getSource() == CallerIdDetail.Source.CUSTOMIZED.ordinal()) {
                if (sCacheCallerIdDetail != null) {
                    sCacheCallerIdDetail.remove(number);
                }
                mCR.delete(CallerIdDetailProvider.CONTENT_URI,
                        "_id = ?", new String[]{number});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a basic record into one provider row keyed by the normalized number. Null text becomes
     * "", a null classify becomes "others", booleans are stored as "true" or "false", and static
     * services are stored as JSON text. needUpdate chooses an update matching _id or an insert. An
     * update with no matching row changes nothing. A constraint error from an insert is logged, so
     * the caller still returns its record.
     */
    public static void updateCallerIdDetailDB(String normalized, CallerIdDetail detail, boolean needUpdate) {
        if (TLog.DBG) {
            Log.e("dev", "updateCallerIdDetailDB: " + normalized);
        }
        ContentValues values = new ContentValues();
        values.put("version", detail.getVersion());
        values.put("number", detail.getNumber() != null ? detail.getNumber() : "");
        values.put("name", detail.getName() != null ? detail.getName() : "");
        values.put("classify", detail.getClassify() != null ? detail.getClassify() : CLASSIFY_OTHERS);
        values.put("marked_count", detail.getMarkedCount());
        values.put("vip", String.valueOf(detail.isVip()));
        values.put("verified", String.valueOf(detail.isVerified()));
        values.put("logo_url", detail.getLogoUrl() != null ? detail.getLogoUrl().toString() : "");
        values.put("logo_name", detail.getLogoName() != null ? detail.getLogoName() : "");
        values.put("slogan", detail.getSlogan() != null ? detail.getSlogan() : "");
        values.put("warning_message", detail.getWarningMessage() != null ? detail.getWarningMessage() : "");
        // Only the static services are persisted here; the coupon, deal and website services go to
        // the extended table.
        values.put("extra_services_off", convertExtraServices2String(detail.getStaticServices()));
        values.put("popular_info", detail.getPopularInfo() != null ? detail.getPopularInfo() : "");
        values.put("tracking_id", detail.getTrackingId() != null ? detail.getTrackingId() : "");
        values.put("source", detail.getSource());
        values.put("period", detail.getPeriod());
        values.put("timestamp", detail.getCreateTime());
        // _id holds the normalized number used by every lookup, while the "number" column keeps
        // the detail's own number, which may be the raw key or the number from the reply.
        values.put("_id", normalized);
        try {
            if (needUpdate) {
                mCR.update(CallerIdDetailProvider.CONTENT_URI, values,
                        "_id = ?", new String[]{normalized});
            } else {
                mCR.insert(CallerIdDetailProvider.CONTENT_URI, values);
            }
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extended counterpart of updateCallerIdDetailDB. It stores the dynamic services and the other
     * extended fields as JSON text (EMPTY_STR when absent), uses the same update-or-insert choice,
     * and logs failures without throwing.
     */
    private static void updateCallerIdDetailExDB(String normalized, CallerIdDetailEx detail, boolean needUpdate) {
        ContentValues values = new ContentValues();
        values.put("extra_services", convertExtraServices2String(detail.getDynamicServices()));
        values.put("advertisement", convertAdvertisement2String(detail.getAdvertisements()));
        values.put("promotion", convertPromotion2String(detail.getPromotionInfos()));
        values.put("grade", convertGrade2String(detail.getGrades()));
        values.put("survey", convertSurvey2String(detail.getSurvey()));
        values.put("tracking_id", detail.getTrackingId() != null ? detail.getTrackingId() : "");
        values.put("source", detail.getSource());
        values.put("period", detail.getPeriod());
        values.put("timestamp", detail.getCreateTime());
        values.put("_id", normalized);
        try {
            if (needUpdate) {
                mCR.update(CallerIdDetailExProvider.CONTENT_URI, values,
                        "_id = ?", new String[]{normalized});
            } else {
                mCR.insert(CallerIdDetailExProvider.CONTENT_URI, values);
            }
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
