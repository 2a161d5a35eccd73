/*
 * Loads visual keyboard menu records from a gzip data file and answers lookups for them by phone
 * number and city. On first use the compressed file is unpacked into app-private storage and its
 * name saved in preferences. loadDataLocally then parses one JSON record per line, either into a
 * keyed map whose keys are also listed or into a per-number default map. Lookups scan the key list
 * for a match, fall back to the default map, then to an empty value. VisualKeyboardConfigCursor
 * walks a record's nested service JSON as a menu, using a stack for going back.
 */
package com.daltedex.smartdialer.visualkeyboard;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VisualKeyboardUtil {

    public static final String DATA_FILE_NAME = "visual_keyboard";
    public static final String PREF_DATA_FILE_NAME = "visual_keyboard_data_file_name";
    public static final String SAMSUNG = "samsung";
    public static final int CALL_OUT_TIME_LIMIT = 10 * 1000;

    public final static String FEEDBACK_PREF_PREFIX = "visual_keyboard_feedback_";
    public volatile static HashMap<String, Object> feedbackData = new HashMap<String, Object>();

    /**
     * Set after a load has opened the data file, even if parsing stopped early; loadFile then
     * skips reloading for the rest of the process.
     */
    public static volatile boolean sHasLoadedFile = false;
    public static volatile String callOutNumber;
    public static volatile boolean callOut = false;

    /**
     * Lookup key for a menu record. equals is overridden but hashCode is not, so HashMap lookups
     * only find the very instances stored; getKey finds that instance by scanning with equals.
     */
    public static class VisualKeyboardDataKey {

        public static final String DATA_DIVIDER = "\\|";
        public static final String OPERATOR_REGULAR = "regular";

        /**
         * Set by loadDataLocally before parsing. A stored key whose city equals it matches any
         * queried city.
         */
        public static String NO_CITY_LIMIT;

        // 电话号码
        String phoneNumber;

        // 城市
        String city;

        // 运营商
        String operator;

        public VisualKeyboardDataKey(String number, String city, String operator) {
            this.phoneNumber = number;
            this.city = city;
            this.operator = operator;
        }

        // 城市是否匹配
        private boolean matchCity(VisualKeyboardDataKey key) {
            if (TLog.DBG) {
                TLog.e("visualkeyboard", "matchCity: " + (city.equals(NO_CITY_LIMIT) || city.equals(key.city)));
            }
            // This runs on the stored key, because getKey calls vkey.equals(key), so NO_CITY_LIMIT
            // applies to the record's city. A null queried city never equals a stored city.
            return city.equals(NO_CITY_LIMIT) || city.equals(key.city);
        }

        // 号码是否匹配
        private boolean matchNumber(VisualKeyboardDataKey key) {
            if (TLog.DBG) {
                TLog.e("visualkeyboard", "matchNumber: " + key.phoneNumber.equals(phoneNumber));
            }
            return key.phoneNumber.equals(phoneNumber);
        }

        // 运营商不参与匹配，始终视为匹配
        private boolean matchOperator(VisualKeyboardDataKey key) {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof VisualKeyboardDataKey) {
                final VisualKeyboardDataKey key = (VisualKeyboardDataKey) o;
                return matchNumber(key) && matchCity(key) && matchOperator(key);
            }
            return false;
        }
    }

    /**
     * Parsed record: display name, the service JSON used as the keyboard layout, and whether
     * intro_flag held anything other than normal.
     */
    public static class VisualKeyboardData {
        public final static String INTRO_FLAG_NORMAL = "normal";
        public final static String INTRO_FLAG_SPECIAL = "special";

        String name;
        JSONObject keyboardLayout;
        boolean introFlag = false;

        public VisualKeyboardData(String name, JSONObject layout, boolean introFlag){
            this.name = name;
            keyboardLayout = layout;
            this.introFlag = introFlag;
        }
    }

    /**
     * Menu cursor over nested JSON. At each level, every key except des names a pressable key. Its
     * value is an object holding its description (des), an optional redirect number
     * (corp_redirect) and any child keys, and a stack of parent levels lets the user go back.
     */
    public static class VisualKeyboardConfigCursor {

        public final static String DEFAULT_KEY = "default";
        public final static String DESCRIPTION_KEY = "des";
        public final static String REDIRECT_KEY = "corp_redirect";

        private HashMap<String, JSONObject> mKeyMaps;
        private Stack<JSONObject> mConfigStack;
        private JSONObject mCurrentConfig;

        public VisualKeyboardConfigCursor(JSONObject config) {
            mKeyMaps = new HashMap<String, JSONObject>();
            mConfigStack = new Stack<JSONObject>();
            changeCursor(config);
        }

        /**
         * Rebuilds the key map for a new level. A key whose value is not a JSON object throws
         * JSONException and is left out, so it counts as disabled; config must not be null.
         */
        public void changeCursor(JSONObject config) {
            mKeyMaps.clear();
            Iterator<String> itr = config.keys();
            while (itr.hasNext()) {
                final String key = itr.next();
                try {
                    if (!DESCRIPTION_KEY.equals(key)) {
                        mKeyMaps.put(key, config.getJSONObject(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mCurrentConfig = config;
        }

        public boolean isKeyEnable(String key) {
            return mKeyMaps.containsKey(key);
        }

        /**
         * A key has a submenu when its object holds any entry besides des and corp_redirect. For
         * example {"des":"x","1":{}} has one, while {"des":"x","corp_redirect":"123"} does not.
         */
        public boolean hasSubMenu(String key) {
            final JSONObject config = mKeyMaps.get(key);
            if (config != null) {
                final Iterator<String> itr = config.keys();
                int size = 0;
                final String keyDesc = DESCRIPTION_KEY;
                final String keyRedirect = REDIRECT_KEY;
                while (itr.hasNext()) {
                    final String k = itr.next();
                    if (!k.equals(keyDesc) && !k.equals(keyRedirect)) {
                        size++;
                    }
                }
                return size > 0;
            } else {
                return false;
            }
        }

        /**
         * Pushes the current level first so backToPrevious can restore it. key must be an enabled
         * key, because a missing one hands null to changeCursor.
         */
        public void moveToSubMenu(String key) {
            mConfigStack.push(mCurrentConfig);
            JSONObject config = mKeyMaps.get(key);
            changeCursor(config);
        }

        public boolean isInMainMenu() {
            return mConfigStack.empty();
        }

        /**
         * Inside a submenu "*" is always labelled as back. A key without des, or an unknown key,
         * yields "".
         */
        public String getKeyDescription(String key) {
            if ("*".equals(key) && !isInMainMenu()) {
                return VisualKeyboard.BACK_TO_PREVIOUS;
            }
            if (mKeyMaps.containsKey(key)) {
                try {
                    return mKeyMaps.get(key).getString(DESCRIPTION_KEY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        /**
         * "*" never redirects, and a key without corp_redirect also yields "", which sends the
         * caller back to the original number.
         */
        public String getKeyRedirectNumber(String key) {
            if ("*".equals(key)) {
                return "";
            }
            if (mKeyMaps.containsKey(key)) {
                try {
                    return mKeyMaps.get(key).getString(REDIRECT_KEY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        /**
         * At the main menu "*" is an ordinary key unless its description mentions the back text.
         */
        public boolean shouldBackToPrevious(String key) {
            return getKeyDescription(key).contains(VisualKeyboard.BACK_TO_PREVIOUS)
                    || ("*".equals(key) && !isInMainMenu());
        }

        public boolean shouldBackToMainMenu(String key) {
            return getKeyDescription(key).contains(VisualKeyboard.BACK_TO_MAIN_MENU);
        }

        public void backToPrevious() {
            if (!mConfigStack.empty()) {
                final JSONObject config = mConfigStack.pop();
                changeCursor(config);
            }
        }

        /**
         * Pops the whole stack; the last element popped is the root, which becomes current. At the
         * main menu nothing changes.
         */
        public void backToMainMenu() {
            JSONObject config = null;
            while (!mConfigStack.empty()) {
                config = mConfigStack.pop();
            }
            if (config != null) {
                changeCursor(config);
            }
        }
    }

    /**
     * Keyed records; because of the identity hash, only instances taken from sVisualMenuMapKeys
     * find them.
     */
    private static HashMap<VisualKeyboardDataKey, VisualKeyboardData> sVisualMenuMap =
            new HashMap<VisualKeyboardDataKey, VisualKeyboardUtil.VisualKeyboardData>();
    /**
     * Records whose mobile_type is "default", found by phone number alone when no keyed record
     * matches.
     */
    private static HashMap<String, VisualKeyboardData> sVisualMenuDefaultMap =
            new HashMap<String, VisualKeyboardUtil.VisualKeyboardData>();
    /**
     * Keys in file order. getKey returns the first match, so an earlier line wins over a later one
     * with the same number and city.
     */
    private static ArrayList<VisualKeyboardDataKey> sVisualMenuMapKeys =
            new ArrayList<VisualKeyboardUtil.VisualKeyboardDataKey>();

    public static void cleanData() {
        sVisualMenuMap.clear();
        sVisualMenuDefaultMap.clear();
        sVisualMenuMapKeys.clear();
    }

    /**
     * The lookup order is shared with getKeyboardLayout and getName: keyed match, then per-number
     * default, then a fixed fallback (false here).
     */
    public synchronized static boolean getIntroFlag(VisualKeyboardDataKey key) {
        final VisualKeyboardDataKey matchedKey = getKey(key);
        if (matchedKey != null) {
            return sVisualMenuMap.get(matchedKey).introFlag;
        } else if (sVisualMenuDefaultMap.containsKey(key.phoneNumber)) {
            return sVisualMenuDefaultMap.get(key.phoneNumber).introFlag;
        } else {
            return false;
        }
    }

    private static VisualKeyboardDataKey getKey(VisualKeyboardDataKey key) {
        if( sVisualMenuMapKeys != null ){
	        for (VisualKeyboardDataKey vkey : sVisualMenuMapKeys){
	            if (vkey.equals(key)){
	                return vkey;
	            }
	        }
        }
        return null;
    }

    public synchronized static JSONObject getKeyboardLayout(VisualKeyboardDataKey key) {
        final VisualKeyboardDataKey matchedKey = getKey(key);
        if (matchedKey != null) {
            return sVisualMenuMap.get(matchedKey).keyboardLayout;
        } else if (sVisualMenuDefaultMap.containsKey(key.phoneNumber)) {
            return sVisualMenuDefaultMap.get(key.phoneNumber).keyboardLayout;
        } else {
            // An empty layout gives the cursor no keys, so every key is disabled.
            return new JSONObject();
        }
    }

    public synchronized static String getName(VisualKeyboardDataKey key) {
        final VisualKeyboardDataKey matchedKey = getKey(key);
        if (matchedKey != null) {
            return sVisualMenuMap.get(matchedKey).name;
        } else if (sVisualMenuDefaultMap.containsKey(key.phoneNumber)) {
            return sVisualMenuDefaultMap.get(key.phoneNumber).name;
        } else {
            return "";
        }
    }

    /**
     * 将数据文件读入data/data目录
     * @param context
     * @param path
     *            存放 visual keyboard 压缩数据文件的目录
     */
    private static FileInputStream getDataFile(Context context, String path) {

        // 如果data/data下没有数据文件
        if (TextUtils.isEmpty(PrefUtil.getKeyString(PREF_DATA_FILE_NAME, ""))) {
            // Extraction runs only while no file name is stored. The name is saved after a full
            // write, so a failed read or write leaves it unset and the next call tries again.
            InputStream in = null;
            BufferedReader reader = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(new File(path, DATA_FILE_NAME));
                in = new GZIPInputStream(in);
                reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                StringBuffer stringBuffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators and each line is rewritten with "\n",
                    // keeping one record per line; the bytes use the platform default charset.
                    stringBuffer.append(line).append("\n");
                }
                out = context.openFileOutput(DATA_FILE_NAME, 0);
                out.write(stringBuffer.toString().getBytes());
                out.flush();

                PrefUtil.setKey(PREF_DATA_FILE_NAME, DATA_FILE_NAME);
                TLog.i("VisualKeyboard", "load file down");
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    
                }
            }

        }
        // Returns null when extraction never succeeded or the private file cannot be opened, and
        // the caller then loads nothing.
        final String fileName = PrefUtil.getKeyString(PREF_DATA_FILE_NAME, "");
        FileInputStream fileInputStream = null;
        if (!TextUtils.isEmpty(fileName)) {
            try {
                fileInputStream = context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return fileInputStream;
    }

    /**
     * Each line must be a JSON object with phone, name, city and service, plus optional
     * mobile_type (default regular) and intro_flag (default normal). Parsing stops at the first
     * bad line or missing field, and records read before it remain.
     */
    public static void loadDataLocally(Context context, String path) {
        TLog.i("VisualKeyboard", "load data locally");
        sVisualMenuMap.clear();
        sVisualMenuDefaultMap.clear();
        sVisualMenuMapKeys.clear();
        VisualKeyboardDataKey.NO_CITY_LIMIT = "全国";

        final FileInputStream in = getDataFile(context, path);
        if (in != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                String jsonStr;
                while ((jsonStr = reader.readLine()) != null) {
                    JSONObject json = new JSONObject(jsonStr);
                    String number = json.getString("phone");
                    String name = json.getString("name");
                    String city = json.getString("city");
                    final String operator = json.has("mobile_type") ?
                            json.getString("mobile_type") :
                            VisualKeyboardDataKey.OPERATOR_REGULAR;
                    final String flagInJson = json.has("intro_flag") ?
                            json.getString("intro_flag") :
                            VisualKeyboardData.INTRO_FLAG_NORMAL;
                    JSONObject service = json.getJSONObject("service");
                    VisualKeyboardData data = new VisualKeyboardData(name, service,
                            !flagInJson.equals(VisualKeyboardData.INTRO_FLAG_NORMAL));
                    // A record with mobile_type "default" goes to the per-number map whatever its
                    // city. Any other value, including the regular fallback, makes a keyed entry.
                    if ("default".equals(operator)) {
                        sVisualMenuDefaultMap.put(number, data);
                        if (TLog.DBG) {
                            TLog.e("visualkeyboard", "default: " + number + " "+ name);
                        }
                    } else {
                        final VisualKeyboardDataKey key = new VisualKeyboardDataKey(number, city, operator);
                        sVisualMenuMap.put(key, data);
                        sVisualMenuMapKeys.add(key);
                        if (TLog.DBG) {
                            TLog.e("visualkeyboard", key.phoneNumber + " " + data.name + " " + key.city);
                        }
                    }

                }

            } catch (FileNotFoundException e) {
            } catch (JSONException e) {
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            sHasLoadedFile = true;
        }
    }

    public static void loadFile(final Context context, final String path) {
        // With the preference off nothing is loaded, so every lookup falls through to its empty
        // result.
        if (PrefUtil.getKeyBoolean("ENABLE_VISUAL_KEYBOARD") && !sHasLoadedFile) {
            long currentTime = System.currentTimeMillis();
            loadDataLocally(context, path);
            TLog.i("VisualKeyboard", "cost:" + (System.currentTimeMillis() - currentTime));
        }
    }

    /**
     * 获取当前位置信息
     */
    public static String locate() {
        return CorePackageManager.getDexLoader().storageGetItem("native_param_city");
    }

    /**
     * Uses the same lookup as the getters without the fallback: true only when the preference is
     * on and a keyed or per-number default record exists.
     */
    public static boolean shouldShowVisualKeyboard(VisualKeyboardDataKey key) {
        return PrefUtil.getKeyBoolean("ENABLE_VISUAL_KEYBOARD")
                && (getKey(key) != null || sVisualMenuDefaultMap.containsKey(key.phoneNumber));
    }


}
