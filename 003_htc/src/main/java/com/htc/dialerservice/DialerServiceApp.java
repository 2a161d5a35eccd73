/*
 * Application subclass that, at start-up and on each locale change, picks the IME provider URI and
 * parameter published in static fields and selects the SmartKeyMapping layout for the locale. It
 * keeps a copy of the last Configuration so that onConfigurationChanged can diff it against the
 * new one. When the locale bit changed, it redoes that work and asks DialerService and TimeUtils
 * to refresh name patterns, date strings and call-log times. HK-SKU and pinyin flags are read
 * lazily from shared preferences, cached in static tri-state fields and combined with build-time
 * FeatureUtil flags. It also records once, through reflection on the telephony manager, whether
 * multi-SIM is enabled.
 */
package com.htc.dialerservice;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.htc.htcdialer.search.SmartKeyMapping;
import com.htc.dialerservice.util.DialerUtils;
import com.htc.dialerservice.util.FeatureUtil;
import com.htc.htcdialer.util.TimeUtils;
import com.htc.dialerservicelib.reflect.PhoneReflector;

import java.util.Locale;

public class DialerServiceApp extends Application{
	private static final String TAG = "DialerServiceApp";
    /**
     * Copy of the configuration last applied. It is diffed against each incoming configuration to
     * detect locale changes, then overwritten with setTo.
     */
    private Configuration mCurConfig;
    /**
     * Set in the constructor. enablePinYin and isHKSku read preferences through it and skip the
     * lookup while it is null.
     */
    private DialerServiceApp sMe = null;
    
    public DialerServiceApp() {
        sMe = this;
    }
	
	/**
	 * Reset to true by initImeInfo and turned off only in the Japanese JIME case.
	 */
	public static boolean enableHighlightName = true;
	/**
	 * Both are reset to null on every initImeInfo call and stay null for locales that match no IME
	 * branch.
	 */
	public static Uri IME_URI   = null;
	public static String IME_PARAMETER = null;
	private static final Uri CIME_URI     = Uri.parse("content://htc_cime/get_chinese_spelling");
	private static final String IME_PARAMETER_ZH_TW = "257";
	private static final String IME_PARAMETER_ZH_HK = "258";
	private static final String IME_PARAMETER_ZH_CN = "259";

	private static final Uri KIME_URI     = Uri.parse("content://com.diotek.ime.provider.HangulJasoProvider");

	private static final Uri JIME_URI     = Uri.parse("content://omron_jimeprovider/get_yomi");
	private static final String IME_PARAMETER_JP_KATAKANA_RAW       = "6";
    private static final String IME_PARAMETER_JP_HIRAKANA_RAW       = "5";
    private static final String IME_PARAMETER_JP_KATAKANA_NO_VOICE  = "4";
    private static final String IME_PARAMETER_JP_KATAKANA_NORMAL    = "3";
    private static final String IME_PARAMETER_JP_HIRAKANA_NO_VOICE  = "2";
    private static final String IME_PARAMETER_JP_HIRAKANA_NORMAL    = "1";

    public static final int HK_PROJECT_NOCHECK = 0;
    public static final int HK_PROJECT_YES = 1;
    public static final int HK_PROJECT_NO = 2;

	/**
	 * Build-time feature flags, evaluated once when the class loads; unlike HK_PROJECT and
	 * ENABLE_PINYIN they do not change at run time.
	 */
	public static final boolean ENABLE_JIME = FeatureUtil.isEnableJIME();
	public static final boolean IS_HK_PROJECT;
	public static final boolean ENABLE_PINYIN_PROJECT;

    static {
        IS_HK_PROJECT = FeatureUtil.isHKProject();
        ENABLE_PINYIN_PROJECT = FeatureUtil.isEnablePinyin();
    }

    /**
     * Tri-state cache: NOCHECK means the hk_sku preference has not been read yet. After the first
     * read it holds YES or NO, and the preference is not read again.
     */
    public static int HK_PROJECT = HK_PROJECT_NOCHECK;

    public static final int ENABLE_PINYIN_NOCHECK = 0;
    public static final int ENABLE_PINYIN_YES = 1;
    public static final int ENABLE_PINYIN_NO = 2;
    /**
     * Same tri-state caching as HK_PROJECT, applied to the enable_pinyin preference.
     */
    private static int ENABLE_PINYIN = ENABLE_PINYIN_NOCHECK;
	
	@Override
    public void onCreate() {
		Configuration config = getResources().getConfiguration();
        
        // A separate copy gives mCurConfig its own snapshot, which onConfigurationChanged compares
        // against and later updates with setTo.
        mCurConfig = new Configuration(config);
        
        // Both choices come from the start-up locale; onLocaleChanged reruns them whenever the
        // locale changes.
        initImeInfo(mCurConfig.locale);
        initSmartKeyMapping(mCurConfig.locale);
        checkIsDualSimProject (getApplicationContext());
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            // diff returns a bitmask of changed fields, and only the CONFIG_LOCALE bit triggers
            // the locale refresh.
            int diff = mCurConfig.diff(newConfig);
            // Handle locale change event
            if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
                onLocaleChanged(newConfig);
            }

            // setTo must run after onLocaleChanged, because that method reads the previous locale
            // from mCurConfig. Updating first would make the old and new locales equal.
            mCurConfig.setTo(newConfig);
            super.onConfigurationChanged(newConfig);
        }catch(Exception e){
            // If an exception is thrown before this point, it is logged and both setTo and the
            // super call are skipped, so the snapshot keeps its old values.
            Log.w(TAG, e.toString(), e);
        }

	}
	
    private boolean onLocaleChanged(Configuration newConfig) {
        boolean ret = false;

        try {
            Locale curLoc = mCurConfig.locale;
            final boolean readyToDo = (Locale.TRADITIONAL_CHINESE.equals(curLoc)
                    || Locale.TRADITIONAL_CHINESE.equals(newConfig.locale)
                    || curLoc.getLanguage().equals("ru") || newConfig.locale.getLanguage().equals("ru")
                    || curLoc.toString().equals("en_RU") || newConfig.locale.toString().equals("en_RU")
                    || curLoc.toString().equals("en_UA") || newConfig.locale.toString().equals("en_UA")  
                    || curLoc.getLanguage().equals("th") || newConfig.locale.getLanguage().equals("th")
                    || curLoc.toString().equals("en_TH") || newConfig.locale.toString().equals("en_TH")
                    || (curLoc.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage()) && ENABLE_JIME)
                    || (newConfig.locale.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage()) && ENABLE_JIME)
                    || curLoc.getLanguage().equals("iw") || newConfig.locale.getLanguage().equals("iw"));

            // Refresh IME info and key mapping for the new locale
            initImeInfo(newConfig.locale);

            initSmartKeyMapping(newConfig.locale);
            
            // to force refresh name pattern
            final boolean isJI = (Locale.TRADITIONAL_CHINESE.equals(curLoc)
                    || Locale.TRADITIONAL_CHINESE.equals(newConfig.locale)
                    || Locale.SIMPLIFIED_CHINESE.equals(curLoc)
                    || Locale.SIMPLIFIED_CHINESE.equals(newConfig.locale)
                    || curLoc.toString().equals("zh_HK") || newConfig.locale.toString().equals("zh_HK")
                    || (curLoc.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage()) && ENABLE_JIME)
                    || (newConfig.locale.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage()) && ENABLE_JIME));

            // Name patterns are refreshed only when the old or new locale is zh_TW, zh_CN or
            // zh_HK, or Japanese with JIME enabled. Switching en_US to zh_TW triggers it; en_US to
            // de_DE does not.
            if (isJI) {
                DialerService.notifyUpdateNamePattern();
            }
            // Date strings and call-log times are refreshed on every locale change, whatever the
            // language.
            TimeUtils.notifyUpdateDateString();
            DialerService.notifyUpdateCallLogTime();
        } catch (Exception e) {
            Log.w(TAG, e.toString(), e);
        }
        return ret;
    }

    /**
     * True only on an HK SKU whose default locale is exactly zh_TW. It checks Locale.getDefault,
     * not the locale passed to the caller.
     */
    public boolean useHkKeypadLayout ( ) {
        return (isHKSku() && Locale.TRADITIONAL_CHINESE.equals(Locale.getDefault()));
    }

	/**
	 * Pinyin is on when the preference is set, the device is an HK SKU, or the build flag is on.
	 * The preference is read at most once after sMe is available.
	 */
	private  boolean enablePinYin ( ) {
        if ( ENABLE_PINYIN == ENABLE_PINYIN_NOCHECK ) {
            if ( sMe != null ) {
                boolean hasPinyin = sMe.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE).getBoolean("enable_pinyin", false);
                ENABLE_PINYIN = hasPinyin ? ENABLE_PINYIN_YES : ENABLE_PINYIN_NO;
            }
        }
        return ENABLE_PINYIN == ENABLE_PINYIN_YES || isHKSku() || ENABLE_PINYIN_PROJECT;
    }

    private  boolean isHKSku() {
        if ( HK_PROJECT == HK_PROJECT_NOCHECK ) {
            if ( sMe != null ) {
                boolean isHK = sMe.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE).getBoolean("hk_sku", false);
                HK_PROJECT = isHK ? HK_PROJECT_YES : HK_PROJECT_NO;
            }
        }
        // The stored preference and the build-time flag are ORed, so either one alone makes this
        // true.
        return HK_PROJECT == HK_PROJECT_YES || IS_HK_PROJECT;
    }

	/**
	 * Checks the locale branch by branch, and the first match wins. For example, ru_RU takes the
	 * ru branch, while an unmatched locale such as en_US falls back to mapping 0.
	 */
	private void initSmartKeyMapping(Locale newLoc) {
	    // zh_TW gets mapping 0 on HK SKUs and 3 otherwise; zh_CN always gets 0.
	    if (Locale.TRADITIONAL_CHINESE.equals(newLoc)) {
	        if (useHkKeypadLayout()) {
	            SmartKeyMapping.setKeyMapping(0);
	        } else {
	            SmartKeyMapping.setKeyMapping(3);
	        }
	    } else if (Locale.SIMPLIFIED_CHINESE.equals(newLoc)) {
	        SmartKeyMapping.setKeyMapping(0);
	    } else if (newLoc.toString().equals("el_GR")) {
	        SmartKeyMapping.setKeyMapping(1);
	    } else if (newLoc.getLanguage().equals("ru") || newLoc.toString().endsWith("_RU")) {
	        SmartKeyMapping.setKeyMapping(2);
	    } else if (newLoc.getLanguage().equals("th") || newLoc.toString().endsWith("_TH")) {
	        SmartKeyMapping.setKeyMapping(5);
	    } else if (newLoc.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage()) && ENABLE_JIME) {
	        SmartKeyMapping.setKeyMapping(6);
	    } else if (newLoc.getLanguage().equals("iw")) {
	        SmartKeyMapping.setKeyMapping(7);
	    } else if (newLoc.getLanguage().equals("uk") || newLoc.toString().endsWith("_UA")) {
	        SmartKeyMapping.setKeyMapping(8);
	    }
	    else if (newLoc.getLanguage().equals("my") || newLoc.toString().endsWith("_MM")) { //myanmar
	        SmartKeyMapping.setKeyMapping(9);
	    }
	    else if (newLoc.getLanguage().equals("de") || newLoc.toString().endsWith("_DE")) { //GERMAN
	        SmartKeyMapping.setKeyMapping(10);
	    }
	    else if (newLoc.getLanguage().equals("fr") || newLoc.toString().endsWith("_FR")) { //FRANCE
	        SmartKeyMapping.setKeyMapping(11);
	    }
	    else {
	        SmartKeyMapping.setKeyMapping(0);
	    }
	}
	
	/**
	 * Resets the three IME fields first, so a locale with no matching branch, such as fr_FR,
	 * leaves IME_URI and IME_PARAMETER null and highlighting on.
	 */
	private void initImeInfo(Locale locale) {
        // clean previous setting
        IME_URI = null;
        IME_PARAMETER = null;
        enableHighlightName = true;

        // Chinese locales use the CIME provider. The parameter depends on zh_CN versus zh_TW, and
        // for zh_TW also on whether the HK keypad layout applies.
        if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            IME_URI = CIME_URI;
            if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
                if (useHkKeypadLayout()) {
                    IME_PARAMETER = IME_PARAMETER_ZH_HK;
                } else {
                    IME_PARAMETER = IME_PARAMETER_ZH_TW;
                }
            } else {
                IME_PARAMETER = IME_PARAMETER_ZH_CN;
            }
        } else if (Locale.JAPANESE.getLanguage().equalsIgnoreCase(locale.getLanguage()) && ENABLE_JIME) {
            IME_URI = JIME_URI;
            IME_PARAMETER = IME_PARAMETER_JP_HIRAKANA_NO_VOICE;
            enableHighlightName = false;
        } else if (Locale.ENGLISH.getLanguage().equalsIgnoreCase(locale.getLanguage()) &&  enablePinYin()) {
            IME_URI = CIME_URI;
            IME_PARAMETER = IME_PARAMETER_ZH_CN;
        }
    }

	 /**
	  * Written from onCreate and read through isDualModePorject; it starts as false.
	  */
	 private static boolean mIsDualSimProject = false;
	    
	    private static void checkIsDualSimProject (Context context) {
	        try {
	            // isMultiSimEnabled is called by name through PhoneReflector on the telephony
	            // manager. Any exception, including one from casting or unboxing its result, is
	            // caught and leaves the flag unchanged.
	            mIsDualSimProject = (Boolean)PhoneReflector.invokeMethod(DialerUtils.getTelephonyManager(context), null, "isMultiSimEnabled", null);
	        } catch (Exception e) {
	            e.printStackTrace();
	            Log.d(TAG, "checkIsDualSimProject exception !!");
	        }
	    }
	    
	    public static boolean isDualModePorject () {
	        return mIsDualSimProject;
	    }
}
