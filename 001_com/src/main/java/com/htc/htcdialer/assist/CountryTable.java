/*
 * Loads country entries from an XML resource into a list of string maps and fills in each entry's
 * localized name, sort key and section letter. The first instance to parse stores its list in a
 * static cache, and later instances share that same list object, refreshing display names only
 * when the configuration locale has changed since the cache was built. Lookups scan the list in
 * order and match a value against comma-separated value lists. clearCache forces the next new
 * instance to parse the XML again.
 */
package com.htc.htcdialer.assist;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contactslib.util.ContactsUtility;
import com.htc.htcdialer.HanziToPinyin;
import com.htc.htcdialer.R;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CountryTable {
    public static final boolean DEBUG = true;
    private static final boolean CACHE_ENABLED = true;
    public static final String TAG = "CountryTable";
    private static final String SEPARATOR = ",";
    private static final boolean SECURITY_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    // Cache for speeding up initializing the list object
    private static List<HashMap<String, String>> sCache;
    /**
     * Locale the cached entries' display names were last built for; set and cleared together with
     * sCache.
     */
    private static Locale sLocale;

    private List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    public CountryTable(Resources resources) {
        initialize(resources);
    }

    public List<HashMap<String, String>> getList() {
        return mList;
    }

    /**
     * Only acts while this instance's list is empty, so calling it again on a filled instance just
     * returns the current list.
     */
    public List<HashMap<String, String>> initialize(Resources resources) {
        Locale currentLocale = resources.getConfiguration().locale;

        if (mList.size() == 0) {
            if (!CACHE_ENABLED || sCache == null || sCache.size() == 0) {
                try {
                    AddCountriesFromXml(resources);
                    if (CACHE_ENABLED && sCache == null) {
                        if (DEBUG) {
                            Log.d(TAG, "getData: Save");
                        }
                        // The cache holds this very list, not a copy, so every later instance
                        // shares and sees changes to the same entries.
                        sCache = mList;
                        sLocale = (Locale) currentLocale.clone();
                    }
                    // Names, sort keys and sections are only filled here, after parsing, from each
                    // entry's code.
                    dispatchLocaleChanged();
                } catch (Exception e) {
                    // A parse failure is only logged; the list keeps whatever entries were added
                    // before the error.
                    Log.e(TAG, "getData: " + e.toString());
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "getData: Load");
                }
                mList = sCache;
                // Rebuilds names on the shared entries when the locale moved since the cache was
                // made, e.g. from English to French.
                if (!sLocale.equals(currentLocale)) {
                    dispatchLocaleChanged();
                    sLocale = (Locale) currentLocale.clone();
                }
            }
        }
        return mList;
    }

    private void AddCountriesFromXml(Resources resources) throws XmlPullParserException, IOException {
        if (DEBUG) {
            Log.d(TAG, "AddCountriesByParsingXml");
        }

        XmlResourceParser xpp = resources.getXml(R.xml.country_table);
        try {
            // Advances past the first event first; the loop still skips START_DOCUMENT in case it
            // is seen.
            xpp.next();
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Each start tag with attributes becomes one entry, attribute names as
                            // keys; tags without attributes are ignored.
                            int count = xpp.getAttributeCount();
                            if (count != 0) {
                                Country item = new Country();
                                for (int i = 0; i < count; ++i) {
                                    item.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                                }
                                addCountry(item);
                            }
                            break;
                    }
                }
                eventType = xpp.next();
            }
        } finally {
            xpp.close();
        }
    }

    private void addCountry(Country country) {
        if (SECURITY_DEBUG) {
            Log.d(TAG, "addCountry: country = " + country.toString());
        }
        if (country.containsKey(Key.COUNTRY_CODE)) {
            // Entries without a "cc" attribute are dropped.
            mList.add(country);
        }
    }

    private void dispatchLocaleChanged() {
        if (DEBUG) {
            Log.d(TAG, "dispatchLocaleChanged");
        }

        Iterator<HashMap<String, String>> iterator = mList.iterator();
        while (iterator.hasNext()) {
            // The cast holds because addCountry only receives Country objects built while parsing.
            Country country = (Country) iterator.next();
            country.updateDisplayName();
        }
    }

    /**
     * Names containing CJK characters are turned into the concatenated targets of their
     * HanziToPinyin tokens; other names, such as "France", are their own key, and null or empty
     * gives "".
     */
    private static final String extractSortKey(String name) {
        String sortKey;
        if (!TextUtils.isEmpty(name) && ContactsUtility.isContainCJKWord(name)) {
            StringBuffer sb = new StringBuffer();
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
            if (tokens != null && tokens.size() > 0) {
                for (HanziToPinyin.Token token : tokens) {
                    sb.append(token.target);
                }
                sortKey = sb.toString();
                return sortKey;
            }
        }

        if (!TextUtils.isEmpty(name)) {
            sortKey = name;
        } else {
            sortKey = "";
        }

        return sortKey;
    }

    /**
     * Returns the first entry, in list order, whose comma-separated value list under key contains
     * value exactly, or null if none does.
     */
    public HashMap<String, String> queryCountry(String key, String value) {
        Iterator<HashMap<String, String>> iterator = getList().iterator();
        while (iterator.hasNext()) {
            HashMap<String, String> result = iterator.next();
            if (result.containsKey(key)) {
                if (containValue(value, result.get(key))) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Both keys must be present and both values matched in the same entry; otherwise null.
     */
    public HashMap<String, String> queryCountry(String key1, String value1, String key2, String value2) {
        Iterator<HashMap<String, String>> iterator = getList().iterator();
        while (iterator.hasNext()) {
            HashMap<String, String> result = iterator.next();
            if (result.containsKey(key1) && result.containsKey(key2)) {
                if (containValue(value1, result.get(key1)) && containValue(value2, result.get(key2))) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Affects only new instances; lists already handed out keep their entries.
     */
    public static void clearCache() {
        sCache = null;
        sLocale = null;
    }

    /**
     * Splits valueList on commas and compares whole items, so "44" matches "1,44" but "4" does
     * not; any null argument gives false.
     */
    public static boolean containValue(String value, String valueList) {
        if (value != null && valueList != null) {
            String[] values = valueList.split(SEPARATOR);
            for (String itemValue : values) {
                if (value.compareTo(itemValue) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An entry map whose put of the "code" key also builds a Locale with an empty language and
     * that value as region, which updateDisplayName later uses.
     */
    public class Country extends HashMap<String, String> {
        private Locale mLocale;

        @Override
        public String put(String key, String value) {
            if (Key.CODE.compareTo(key) == 0) {
                mLocale = new Locale("", value);
            }
            return super.put(key, value);
        }

        /**
         * Entries without a "code" attribute keep no locale and are left unchanged.
         */
        public void updateDisplayName() {
            if (mLocale != null) {
                // The country name comes out in the JVM default locale, e.g. code "FR" gives
                // "France" under English.
                String name = mLocale.getDisplayCountry();
                put(Key.NAME, name);
                String sortKey = extractSortKey(name);
                put(Key.SORT, sortKey);
                // Section is the first character of the sort key, so entries group by their pinyin
                // or name initial.
                Character chspell = sortKey.charAt(0);
                put(Key.SECTION, String.valueOf(chspell));
            }
        }
    }

    /**
     * Attribute names from the country XML, used as keys in each entry.
     */
    public static final class Key {
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String SORT = "sort";
        public static final String SECTION = "section";
        public static final String COUNTRY_CODE = "cc";
        public static final String MOBILE_COUNTRY_CODE = "mcc";
        public static final String TRUNK_CODE = "tc";
    }
}
