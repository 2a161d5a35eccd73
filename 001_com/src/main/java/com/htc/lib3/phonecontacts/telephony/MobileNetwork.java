package com.htc.lib3.phonecontacts.telephony;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

/** Fetch and set HTC mobile data related settings */
public class MobileNetwork {

    /**
     * Tag for every Log call in this class, except where getCachedPreferences is handed a
     * different tag.
     */
    private static final String LOG_TAG = "LibMobileNetwork";
    /** Library version number */
    public static final String VERSION = "2016012701";
    /** Mobile data related operation intent action, with INTENT_PERMISSION */
    public static final String NOTIFY_INTENT = "com.htc.intent.action.MOBILEDATA_MODE";
    /** Related intent permission with NOTIFY_INTENT */
    public static final String INTENT_PERMISSION = "com.htc.permission.APP_PLATFORM";
    /**
     * Compile-time switch. When true, runtimeDebugOn reports debugging as on, and setValue,
     * getValueAsGivenClass, NonWidgetHelper.handleMessage and the cache code build and print extra
     * debug text.
     */
    private static final boolean HTC_DEBUG_DEVELOPMENT = false;

    /**
     * Extra keys on NOTIFY_INTENT intents passed between the helpers and the background handler.
     * logTag prefixes log lines, updateTime stamps setup intents, actionPrefer holds the requested
     * value, actionType names the field being set, and the presence of clearCache marks a forced
     * query.
     */
    private static final String HTC_NOTIFY_LOG_TAG = "logTag";
    private static final String HTC_NOTIFY_INTENT_TIME = "updateTime";
    private static final String HTC_NOTIFY_ACTION_PREFER = "actionPrefer";
    private static final String HTC_NOTIFY_ACTION_TYPE = "actionType";
    private static final String HTC_NOTIFY_CLEAR_CACHE = "clearCache";

    /** Delays between retries when updating the HTC provider */
    private static final long[] HTC_CP_UPDATE_RETRY_DELAY_MS = {
            700, 500, 400 };
    /** Delays between retries when querying the HTC provider */
    private static final long[] HTC_CP_QUERY_RETRY_DELAY_MS = {
            700, 500, 400 };
    /**
     * Authority that getHtcMobileNetwork resolves and checks. Each setting type is addressed as a
     * path segment under it.
     */
    private static final String HTC_PROVIDER = "com.htc.mobiledata";
    /**
     * Column names of the provider's rows, also used as ContentValues keys. frameworkReadCursor
     * reads summary, title, value, uiGrayOut, uiHide, slot and phoneType; setValue additionally
     * writes privilege and user.
     */
    private static final String HTC_SETTING_SUMMARY = "summary";
    private static final String HTC_SETTING_TITLE = "title";
    private static final String HTC_SETTING_PRIVILEGE = "privilege";
    private static final String HTC_SETTING_USER = "user";
    private static final String HTC_SETTING_UI_HIDE = "uiHide";
    private static final String HTC_SETTING_UI_GRAYOUT = "uiGrayOut";
    private static final String HTC_SETTING_VALUE = "value";

    private static final String HTC_SETTING_SLOT = "slot";
    private static final String HTC_SETTING_PHONE_TYPE = "phoneType";
    /**
     * Setting-type names, used both as provider path segments and as cache field names. dataDialog
     * has no provider value; it only triggers ThreadCallback.updateDialogDisplay.
     */
    private static final String HTC_SETTING_TYPE_DATA_DIALOG = "dataDialog";
    private static final String HTC_SETTING_TYPE_DATA_ROAMING_SOUND = "roamSoundSetting";
    private static final String HTC_SETTING_TYPE_DATA_PATH = "dataPath";
    private static final String HTC_SETTING_TYPE_DATA_ROAMING = "roamingSetting";
    private static final String HTC_SETTING_TYPE_MOBILE_DATA = "dataSetting";
    private static final String HTC_SETTING_TYPE_MOBILE_DATA_MENU = "dataSettingMenu";
    /**
     * Settings.Secure keys used before Lollipop by setDataRoaming and getDataRoaming, one pair per
     * SIM slot. Slot 0 uses the slot1 keys and slot 1 the slot2 keys.
     */
    private static final String HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1 = "data_roaming_slot1";
    private static final String HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM2 = "data_roaming_slot2";
    private static final String HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM1 = "national_roaming_slot1";
    private static final String HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM2 = "national_roaming_slot2";
    
    /**
     * Pre-Lollipop Settings.Secure keys. The sound key backs setDataRoamingSound and
     * getDataRoamingSound; the national key holds national roaming when no slot is selected.
     */
    private static final String HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SOUND = "roaming_sound_on";
    private static final String HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING = "national_roaming_on";

    /**
     * Single place that reads the API level, so every version branch in this class compares
     * against the same value.
     */
    private static int getAndroidApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Debug output is on when the compile-time flag is set or, failing that, when the imported
     * debug flag wrapper reports its flag.
     */
    private static boolean runtimeDebugOn() {
        boolean debugOn = HTC_DEBUG_DEVELOPMENT;
        if (!debugOn) {
            debugOn = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
        }
        return debugOn;
    }

    /** Fetch HTC CP host, checking that it exists and its signature */
    private static Uri.Builder getHtcMobileNetwork(Context context) throws Throwable {
        // Each failed check throws UnsupportedOperationException with a logExceptionPrefix
        // message. Callers keep it as the provider error and report it only when every fallback
        // route also fails.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            throw new UnsupportedOperationException(logExceptionPrefix("access pm"));
        }

        // Flag 0 resolves without extra metadata. A null result means no provider is installed for
        // the authority.
        ProviderInfo prodr = pm.resolveContentProvider(HTC_PROVIDER, 0);
        if (prodr == null) {
            throw new UnsupportedOperationException(logExceptionPrefix("access HTC cp"));
        } else if (!prodr.enabled || !prodr.exported) {
            // Both problems can be reported together; a provider that is neither enabled nor
            // exported gives the message text 'HTC cp disabled hide'.
            StringBuilder sb = new StringBuilder();
            sb.append("HTC cp");
            if (!prodr.enabled) {
                sb.append(" disabled");
            }
            if (!prodr.exported) {
                sb.append(" hide");
            }
            throw new UnsupportedOperationException(logExceptionPrefix(sb.toString()));
        }

        String matchPackage;
        // The provider must be signed with the same key as a system package. Before Lollipop that
        // package is com.android.phone, and from Lollipop on it is a different one.
        // checkSignatures compares the two packages' certificates.
        if (getAndroidApiLevel() < Build.VERSION_CODES.LOLLIPOP) {
            matchPackage = "com.android.phone";
        } else {
            matchPackage = "com.htc.sense.hsp";
        }
        int matchSignature = pm.checkSignatures(prodr.packageName, matchPackage);
        // Any result other than SIGNATURE_MATCH rejects the provider, including the code returned
        // for a package that is not installed. The numeric result goes into the message.
        if (matchSignature != PackageManager.SIGNATURE_MATCH) {
            throw new UnsupportedOperationException(logExceptionPrefix("HTC pkg sign " + matchSignature));
        }

        // Only scheme and authority are set. setValue and getValueAsGivenClass append the setting
        // type as the path.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority(HTC_PROVIDER);
        return uriBuilder;
    }
    /**
     * Acquires an unstable client, so a provider process that dies surfaces as DeadObjectException
     * on calls. The retry loops in setValue and getValueAsGivenClass retry on that exception. The
     * caller owns the returned client and must release it. A null resolver or null client is
     * turned into an exception, so this never returns null.
     */
    private static ContentProviderClient getContentProviderClient(Context context, Uri uri, String exLogPrefix) throws Throwable {
        ContentProviderClient result = null;
        Throwable exception = null;

        try {
            ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                result = cr.acquireUnstableContentProviderClient(uri);
                if (result == null) {
                    exception = new UnsupportedOperationException(logExceptionPrefix(exLogPrefix.concat(" alloc ucpc")));
                }
            } else {
                exception = new UnsupportedOperationException(logExceptionPrefix(exLogPrefix.concat(" access cr")));
            }
        } catch (Throwable exProviderClient) {
            exception = exProviderClient;
        }

        // Exceptions thrown by the resolver itself are rethrown unchanged. exLogPrefix only labels
        // the errors created here.
        if (exception != null) {
            throw exception;
        }
        return result;
    }
    /**
     * Reads the current user id through the hidden UserHandle.myUserId by reflection. Any failure
     * yields null; callers then leave the user column out of both writes and query filters.
     */
    private static Long getUserID() {
        Long userId = null;

        try {
            Class<?> cls = Class.forName("android.os.UserHandle");
            Method mth = cls.getDeclaredMethod("myUserId");
            mth.setAccessible(true);
            // myUserId returns int, so invoke boxes it as Integer before it is widened to Long.
            int id = (Integer) mth.invoke(null);
            userId = Long.valueOf(id);
        } catch (Throwable e) {
        }

        return userId;
    }
    /**
     * True only when this class is compiled into the com.android.internal.telephony package. That
     * decides whether setValue and getValueAsGivenClass talk to the provider directly or forward
     * the call by reflection.
     */
    private static boolean isFrameworkSourceCode() {
        boolean inFramework = false;

        try {
            Package pkg = MobileNetwork.class.getPackage();
            if (pkg != null) {
                inFramework = TextUtils.equals(pkg.getName(), "com.android.internal.telephony");
            }
        } catch (Throwable e) {
        }

        return inFramework;
    }
    /**
     * Builds the fully qualified name of this same class inside the framework package. Nested
     * types are reached by appending '$Selection', '$Setting', '$Menu' or '$DataRoamingSetting'.
     */
    private static String getFrameworkClassName() {
        StringBuilder sb = new StringBuilder();

        sb.append("com.android.internal.telephony");
        sb.append('.');
        sb.append("MobileNetwork");

        return sb.toString();
    }
    /**
     * Unwraps an InvocationTargetException to the exception the reflected method threw, trying
     * getCause and then getTargetException; the wrapper is kept only when both are null. Any other
     * throwable, or null, is returned unchanged. Errors from reflected platform calls and from
     * framework forwarding pass through here, so callers see the real failure.
     */
    private static Throwable getThrowableBeforeInvoke(Throwable exception) {
        Throwable originalEx = exception;
        if (originalEx != null && originalEx instanceof InvocationTargetException) {
            originalEx = ((InvocationTargetException) exception).getCause();
            if (originalEx == null) {
                originalEx = ((InvocationTargetException) exception).getTargetException();
            }
            if (originalEx == null) {
                originalEx = exception;
            }
        }
        return originalEx;
    }
    private static Throwable shepUiNotify(Context context) {
        // Intended no-op
        return null;
    }

    /**
     * Names the SIM slot and phone type a setting applies to. A null field means unspecified, and
     * with both null the selection is treated like null by equals and by the query filter. In
     * parcels, intent extras and cache records it travels as the text produced by fillIntoString.
     */
    public static class Selection implements Parcelable {
        /**
         * Slot index, sent as the provider's slot column. The legacy roaming fallbacks accept only
         * 0 and 1.
         */
        public Long slot;
        /**
         * Sent to the provider as the phoneType column and compared with Integer.equals.
         */
        public Integer phoneType;

        /**
         * Parcel reading goes through the Object constructor, which takes its Parcel branch.
         */
        public static final Parcelable.Creator<Selection> CREATOR =
                new Parcelable.Creator<Selection>() {
            public Selection createFromParcel(Parcel in) {
                return new Selection(in);
            }

            public Selection[] newArray(int size) {
                return new Selection[size];
            }
        };

        /** Just initial directly */
        public Selection() {
            super();
        }

        /**
         * Helper
         * @param e Selection (copy content), Parcel, value array, or any object with same name fields
         */
        public Selection(Object e) {
            super();
            // A null argument leaves both fields null instead of throwing.
            if (e != null) {
                if (e instanceof Selection) {
                    this.slot = ((Selection) e).slot;
                    this.phoneType = ((Selection) e).phoneType;
                } else if (e instanceof Parcel) {
                    // Reads the single string written by writeToParcel, for example '1,2' for slot
                    // 1 and phone type 2, and parses it into this instance.
                    constructFromString(((Parcel) e).readString(), this);
                } else {
                    boolean matchAllFields = false;
                    // A value array must hold slot then phoneType, the order convertToObject
                    // produces. Null entries are skipped, a shorter array leaves later fields
                    // null, and an empty array is accepted with both fields null. For example
                    // {Long 1, null} gives slot 1 and no phone type.
                    if (e instanceof Object[]) {
                        matchAllFields = true;
                        Object[] v = (Object[]) e;
                        int index = 0;
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                // A wrong element type ends array matching, but fields already
                                // assigned keep their values; the object then goes on to the
                                // reflection path below.
                                matchAllFields = (v[index] instanceof Long);
                                if (matchAllFields) {
                                    this.slot = (Long) v[index];
                                }
                            }
                            index ++;
                        }
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                matchAllFields = (v[index] instanceof Integer);
                                if (matchAllFields) {
                                    this.phoneType = (Integer) v[index];
                                }
                            }
                            index ++;
                        }
                    }
                    // Reflection path: reads fields named slot and phoneType declared directly on
                    // the argument's class, such as the framework copy's Selection. Each field is
                    // optional, but if neither can be read and cast, IllegalArgumentException is
                    // thrown. Arrays declare no such fields, so an array with a wrong element type
                    // is rejected here.
                    if (!matchAllFields) {
                        boolean matchAnyField = false;
                        try {
                            // When the field holds another type, the cast throws before the
                            // assignment, so that field counts as unread.
                            this.slot = (Long) getFieldFromObject(e, "slot");
                            matchAnyField = true;
                        } catch (Throwable ex) {
                            // ignore
                        }
                        try {
                            this.phoneType = (Integer) getFieldFromObject(e, "phoneType");
                            matchAnyField = true;
                        } catch (Throwable ex) {
                            // ignore
                        }
                        if (!matchAnyField) {
                            throw new IllegalArgumentException(e.toString());
                        }
                    }
                }
            }
        }

        /** Parcelable */
        @Override
        public int describeContents() {
            return 0;
        }

        /** Parcelable */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Writes one string, the same text constructFromString parses, so reading back
            // restores the same fields. For example slot null with type 2 round-trips through
            // ',2'. A null Parcel is ignored.
            if (out != null) {
                out.writeString(fillIntoString(this));
            }
        }

        /** Helper to check unspecified condition */
        private boolean isNull() {
            // An unspecified selection. Selection.equals treats it like null, and the query filter
            // in getValueAsGivenClass adds no slot or phone clause for it.
            return (this.slot == null && this.phoneType == null);
        }
        /**
         * Separator between slot and phone type in the text form. It differs from CachedSetting's
         * ':', so a selection can sit inside one cache record.
         */
        private final static String seperator = ",";
        /**
         * Returns null for a null selection. Otherwise returns the slot, followed by ',' and the
         * phone type only when the type is present. Slot 1 with type 2 gives '1,2', type 2 alone
         * gives ',2', slot 1 alone gives '1', and an empty selection gives ''.
         */
        private static String fillIntoString(Selection e) {
            String result = null;
            if (e != null) {
                StringBuilder sb = new StringBuilder();
                if (e.slot != null) {
                    sb.append(e.slot);
                }
                if (e.phoneType != null) {
                    sb.append(seperator);
                    sb.append(e.phoneType);
                }
                result = sb.toString();
            }
            return result;
        }
        /**
         * Parses fillIntoString's text into givenContainer, or into a new Selection when that is
         * null; a null string returns givenContainer unchanged. Each part is parsed separately,
         * and a part that is missing or not a number stays null. For example ',2' splits into ''
         * and '2', so the slot parse fails quietly and only phoneType becomes 2.
         */
        private static Selection constructFromString(String v, Selection givenContainer) {
            Selection result = givenContainer;

            if (v != null) {
                if (result == null) {
                    result = new Selection();
                }

                String[] values = v.split(seperator);
                try {
                    result.slot = Long.valueOf(values[0]);
                } catch (Throwable e) {
                    // intended ignore
                }
                try {
                    result.phoneType = Integer.valueOf(values[1]);
                } catch (Throwable e) {
                    // intended ignore
                }
            }

            return result;
        }
        /**
         * Null and empty selections all equal one another. Otherwise the slots must match under
         * matchLongValue, where null equals only null, and the phone types must both be null or be
         * equal. Slot 1 with no type equals slot 1 with no type but not slot 1 with type 2. An
         * empty selection never equals one with a slot, so cache lookups keyed by an empty
         * selection find only empty or null keys.
         */
        private static boolean equals(Selection a, Selection b) {
            boolean result = false;

            if (a == null || a.isNull()) {
                if (b == null || b.isNull()) {
                    result = true;
                }
            } else if (b != null) {
                result = matchLongValue(a.slot, b.slot);
                if (result) {
                    if (a.phoneType == null) {
                        if (b.phoneType == null) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        if (b.phoneType != null) {
                            result = a.phoneType.equals(b.phoneType);
                        } else {
                            result = false;
                        }
                    }
                }
            }

            return result;
        }
        /**
         * Value-array form {slot, phoneType}, in the order the constructor's array branch expects.
         * objectToFramework uses it to build the framework copy.
         */
        private Object convertToObject() {
            Object[] v = {
                            this.slot,
                            this.phoneType };
            return v;
        }

    }

    /**
     * A tri-state flag plus its UI state. value is the setting itself, grayOut and hide describe
     * how a toggle should be shown, and null means unknown. In text form it is three characters,
     * one per field in that order, each '1', '0' or '-'.
     */
    public static class Setting implements Parcelable {
        /**
         * The setting itself. invertUi refuses to toggle when it is null.
         */
        public Boolean value;
        /**
         * True means the control is grayed out; invertUi will not toggle such a setting.
         */
        public Boolean grayOut;
        /**
         * True means the control is hidden; invertUi will not toggle such a setting either.
         */
        public Boolean hide;

        /**
         * Rebuilds through the Object constructor's Parcel branch.
         */
        public static final Parcelable.Creator<Setting> CREATOR =
                new Parcelable.Creator<Setting>() {
            public Setting createFromParcel(Parcel in) {
                return new Setting(in);
            }

            public Setting[] newArray(int size) {
                return new Setting[size];
            }
        };

        /** Just initial directly */
        public Setting() {
            super();
        }

        /**
         * Helper
         * @param e Setting (copy content), Parcel, value array, or any object with same name fields
         */
        public Setting(Object e) {
            super();
            // A null argument leaves all three fields null.
            if (e != null) {
                if (e instanceof Setting) {
                    this.value = ((Setting) e).value;
                    this.grayOut = ((Setting) e).grayOut;
                    this.hide = ((Setting) e).hide;
                } else if (e instanceof Parcel) {
                    // The parcel carries the three-character text written by writeToParcel. An
                    // empty or null string leaves every field null, and so does a leading '_', the
                    // marker for a null Setting.
                    String parcelString = ((Parcel) e).readString();
                    if (!TextUtils.isEmpty(parcelString)) {
                        constructFromReader(new CharArrayReader(parcelString.toCharArray()), this);
                    }
                } else {
                    boolean matchAllFields = false;
                    // Array form is {value, grayOut, hide}, as produced by convertToObject. Each
                    // element must be a Boolean or null, and a shorter array leaves the remaining
                    // fields null.
                    if (e instanceof Object[]) {
                        matchAllFields = true;
                        Object[] v = (Object[]) e;
                        int index = 0;
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                matchAllFields = (v[index] instanceof Boolean);
                                if (matchAllFields) {
                                    this.value = (Boolean) v[index];
                                }
                            }
                            index ++;
                        }
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                matchAllFields = (v[index] instanceof Boolean);
                                if (matchAllFields) {
                                    this.grayOut = (Boolean) v[index];
                                }
                            }
                            index ++;
                        }
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                matchAllFields = (v[index] instanceof Boolean);
                                if (matchAllFields) {
                                    this.hide = (Boolean) v[index];
                                }
                            }
                            index ++;
                        }
                    }
                    // Reflection fallback: reads Boolean fields named value, grayOut and hide
                    // declared on the argument's own class. At least one must be readable, or
                    // IllegalArgumentException is thrown.
                    if (!matchAllFields) {
                        boolean matchAnyField = false;
                        try {
                            this.value = (Boolean) getFieldFromObject(e, "value");
                            matchAnyField = true;
                        } catch (Throwable ex) {
                            // ignore
                        }
                        try {
                            this.grayOut = (Boolean) getFieldFromObject(e, "grayOut");
                            matchAnyField = true;
                        } catch (Throwable ex) {
                            // ignore
                        }
                        try {
                            this.hide = (Boolean) getFieldFromObject(e, "hide");
                            matchAnyField = true;
                        } catch (Throwable ex) {
                            // ignore
                        }
                        if (!matchAnyField) {
                            throw new IllegalArgumentException(e.toString());
                        }
                    }
                }
            }
        }

        /** Parcelable */
        @Override
        public int describeContents() {
            return 0;
        }

        /** Parcelable */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Serializes through fillIntoWriter; value true, grayOut unknown and hide false are
            // written as '1-0'.
            if (out != null) {
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                out.writeString(writer.toString());
            }
        }
    
        /**
         * Appends three characters for a Setting, or a single '_' for null. Several settings can
         * therefore be written back to back and read in order by constructFromReader, which
         * DataRoamingSetting relies on.
         */
        private static void fillIntoWriter(CharArrayWriter writer, Setting e) {
            if (e == null) {
                writer.append('_');
            } else {
                writer.append(convertBooleanToChar(e.value));
                writer.append(convertBooleanToChar(e.grayOut));
                writer.append(convertBooleanToChar(e.hide));
            }
        }
        /**
         * Reads one Setting from the reader's current position. A leading '_' consumes one
         * character and returns givenContainer as it was, possibly null; otherwise up to three
         * characters are consumed. Characters run value, grayOut, hide, where '-' means null, '0'
         * false and any other character true. A reader that runs out early leaves the remaining
         * fields null; '1-0' gives value true, grayOut null and hide false.
         */
        private static Setting constructFromReader(CharArrayReader reader, Setting givenContainer) {
            Setting result = givenContainer;

            if (reader != null) {
                // An empty reader keeps key at '_', so nothing is read and the container is
                // returned unchanged.
                int key = '_';
                try {
                    if (reader.ready()) {
                        key = reader.read();
                    }
                    if (key != '_') {
                        if (result == null) {
                            result = new Setting();
                        }
                        result.value = convertIntToBoolean(key);
                        if (reader.ready()) {
                            result.grayOut = convertIntToBoolean(reader.read());
                        }
                        if (reader.ready()) {
                            result.hide = convertIntToBoolean(reader.read());
                        }
                    }
                } catch (Throwable e) {
                    // intended ignore
                }
            }

            return result;
        }
        /**
         * Array form {value, grayOut, hide}, matching the constructor's array branch and used by
         * objectToFramework.
         */
        private Object convertToObject() {
            Object[] v = {
                            this.value,
                            this.grayOut,
                            this.hide };
            return v;
        }
        /**
         * Returns a copy with value flipped, or null when the setting cannot be toggled: it must
         * exist, have a known value, and be neither grayed out nor hidden. Value true, grayOut
         * null, hide false becomes value false with the same UI flags, while a grayed-out setting
         * yields null. A null result reaches the set methods as a null prefer and is rejected
         * there.
         */
        private static Setting invertUi(Setting e) {
            Setting result = null;

            // only return result if current is well structure and activitable
            if (e != null && e.value != null && (e.grayOut == null || e.grayOut == false) && (e.hide == null || e.hide == false)) {
                result = new Setting(e);
                result.value = !result.value;
            }

            return result;
        }
        /**
         * Two nulls are equal, and null never equals a non-null Setting. Otherwise value, grayOut
         * and hide must each be both null or both the same Boolean. updateCachedStatus uses this
         * to decide whether a new query result is a change worth reporting.
         */
        private static boolean equals(Setting a, Setting b) {
            boolean result = true;

            if (a != null && b != null) {
                if ((a.value == null || b.value == null) && (a.value != null || b.value != null)) {
                    result = false;
                } else if (a.value != b.value) {
                    result = false;
                }
                if (result) {
                    if ((a.grayOut == null || b.grayOut == null) && (a.grayOut != null || b.grayOut != null)) {
                        result = false;
                    } else if (a.grayOut != b.grayOut) {
                        result = false;
                    }
                }
                if (result) {
                    if ((a.hide == null || b.hide == null) && (a.hide != null || b.hide != null)) {
                        result = false;
                    } else if (a.hide != b.hide) {
                        result = false;
                    }
                }
            } else if (a != null || b != null) {
                result = false;
            }

            return result;
        }

    }
    /**
     * Title and summary text for the mobile data menu entry, read from the provider's title and
     * summary columns. A parcel holds the title first and then the summary, and either may be
     * null.
     */
    public static class Menu implements Parcelable {
        public String summary;
        public String title;

        public static final Parcelable.Creator<Menu> CREATOR =
                new Parcelable.Creator<Menu>() {
            public Menu createFromParcel(Parcel in) {
                return new Menu(in);
            }

            public Menu[] newArray(int size) {
                return new Menu[size];
            }
        };

        /** Just initial directly */
        public Menu() {
            super();
        }

        /**
         * Helper
         * @param e Menu (copy content), Parcel, value array, or any object with same name fields
         */
        public Menu(Object e) {
            super();
            if (e != null) {
                if (e instanceof Menu) {
                    this.title = ((Menu) e).title;
                    this.summary = ((Menu) e).summary;
                } else if (e instanceof Parcel) {
                    // Must stay in the same order as writeToParcel: title first, then summary.
                    this.title = ((Parcel) e).readString();
                    this.summary = ((Parcel) e).readString();
                } else {
                    // Array form is {title, summary}. A non-String element ends array matching and
                    // falls back to reading fields named title and summary by reflection.
                    boolean matchAllFields = false;
                    if (e instanceof Object[]) {
                        matchAllFields = true;
                        Object[] v = (Object[]) e;
                        int index = 0;
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                matchAllFields = (v[index] instanceof String);
                                if (matchAllFields) {
                                    this.title = (String) v[index];
                                }
                            }
                            index ++;
                        }
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                matchAllFields = (v[index] instanceof String);
                                if (matchAllFields) {
                                    this.summary = (String) v[index];
                                }
                            }
                            index ++;
                        }
                    }
                    if (!matchAllFields) {
                        boolean matchAnyField = false;
                        try {
                            this.title = (String) getFieldFromObject(e, "title");
                            matchAnyField = true;
                        } catch (Throwable ex) {
                            // ignore
                        }
                        try {
                            this.summary = (String) getFieldFromObject(e, "summary");
                            matchAnyField = true;
                        } catch (Throwable ex) {
                            // ignore
                        }
                        if (!matchAnyField) {
                            throw new IllegalArgumentException(e.toString());
                        }
                    }
                }
            }
        }

        /** Parcelable */
        @Override
        public int describeContents() {
            return 0;
        }

        /** Parcelable */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            if (out != null) {
                out.writeString(this.title);
                out.writeString(this.summary);
            }
        }
    
        /**
         * Array form {title, summary}, used by objectToFramework.
         */
        private Object convertToObject() {
            Object[] v = {
                            this.title,
                            this.summary };
            return v;
        }
        /**
         * Formats the menu as '[title] <summary>', dropping whichever part is null; a menu with
         * only a summary gives '<summary>'. The text is appended to sb when given and is also
         * returned.
         */
        private String logToStringBuilder(StringBuilder sb) {
            StringBuilder sbMenu = new StringBuilder();
            if (this.title != null) {
                sbMenu.append('[');
                sbMenu.append(this.title);
                sbMenu.append(']');
            }
            if (this.summary != null) {
                if (this.title != null) {
                    sbMenu.append(' ');
                }
                sbMenu.append('<');
                sbMenu.append(this.summary);
                sbMenu.append('>');
            }

            if (sb != null) {
                sb.append(sbMenu.toString());
            }
            return sbMenu.toString();
        }
        /**
         * Two null menus are equal, and null never equals a non-null menu. Title and summary are
         * compared with TextUtils.equals, which also treats two nulls as equal.
         */
        private static boolean equals(Menu a, Menu b) {
            boolean result = true;

            if (a != null && b != null) {
                if ((a.title == null || b.title == null) && (a.title != null || b.title != null)) {
                    result = false;
                } else {
                    result = TextUtils.equals(a.title, b.title);
                }
                if (result) {
                    if ((a.summary == null || b.summary == null) && (a.summary != null || b.summary != null)) {
                        result = false;
                    } else {
                        result = TextUtils.equals(a.summary, b.summary);
                    }
                }
            } else if (a != null || b != null) {
                result = false;
            }

            return result;
        }

    }
    /**
     * Groups three roaming Settings: generic, national and area. The order generic, national, area
     * is fixed across the value array, the text form, setValue's Setting array and the provider
     * rows read by getDataRoaming. In the platform fallbacks, generic maps to the data roaming
     * setting and national to the national roaming key; area has no fallback.
     */
    public static class DataRoamingSetting implements Parcelable {
        public Setting generic;
        public Setting area;
        public Setting national;

        public static final Parcelable.Creator<DataRoamingSetting> CREATOR =
                new Parcelable.Creator<DataRoamingSetting>() {
            public DataRoamingSetting createFromParcel(Parcel in) {
                return new DataRoamingSetting(in);
            }

            public DataRoamingSetting[] newArray(int size) {
                return new DataRoamingSetting[size];
            }
        };

        /** Just initial directly */
        public DataRoamingSetting() {
            super();
        }

        /**
         * Helper
         * @param e DataRoamingSetting (copy content), Parcel, value array, or any object with same name fields
         */
        public DataRoamingSetting(Object e) {
            super();
            if (e != null) {
                // Copying builds new Setting objects, so changing the copy's sub-settings does not
                // affect the original.
                if (e instanceof DataRoamingSetting) {
                    if ((((DataRoamingSetting) e).generic != null)) {
                        this.generic = new Setting(((DataRoamingSetting) e).generic);
                    }
                    if ((((DataRoamingSetting) e).national != null)) {
                        this.national = new Setting(((DataRoamingSetting) e).national);
                    }
                    if ((((DataRoamingSetting) e).area != null)) {
                        this.area = new Setting(((DataRoamingSetting) e).area);
                    }
                } else if (e instanceof Parcel) {
                    // The parcel text is three Setting encodings back to back, each three
                    // characters or '_'. For example '1-0_0--' is generic (true, null, false), no
                    // national, and area with value false.
                    String parcelString = ((Parcel) e).readString();
                    if (!TextUtils.isEmpty(parcelString)) {
                        constructFromReader(new CharArrayReader(parcelString.toCharArray()), this);
                    }
                } else {
                    boolean matchAllFields = false;
                    // The array holds one entry per sub-setting in the order generic, national,
                    // area. Each entry may be a Setting, a Boolean array or any object the Setting
                    // constructor accepts; an entry it rejects ends array matching.
                    if (e instanceof Object[]) {
                        matchAllFields = true;
                        Object[] v = (Object[]) e;
                        int index = 0;
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                try {
                                    // Can be the Setting object or the Setting value array
                                    this.generic = new Setting(v[index]);
                                } catch (Throwable ex) {
                                    matchAllFields = false;
                                }
                            }
                            index ++;
                        }
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                try {
                                    // Can be the Setting object or the Setting value array
                                    this.national = new Setting(v[index]);
                                } catch (Throwable ex) {
                                    matchAllFields = false;
                                }
                            }
                            index ++;
                        }
                        if (matchAllFields && v.length > index) {
                            if (v[index] != null) {
                                try {
                                    // Can be the Setting object or the Setting value array
                                    this.area = new Setting(v[index]);
                                } catch (Throwable ex) {
                                    matchAllFields = false;
                                }
                            }
                            index ++;
                        }
                    }
                    // Reflection fallback reads fields named generic, national and area. Finding a
                    // field counts as a match even when its value is null. If the Setting
                    // constructor rejects the value, that sub-setting stays null but the field
                    // still counts as found.
                    if (!matchAllFields) {
                        boolean matchAnyField = false;
                        try {
                            Object n = getFieldFromObject(e, "generic");
                            matchAnyField = true;
                            if (n != null) {
                                this.generic = new Setting(n);
                            }
                        } catch (Throwable ex) {
                            // ignore
                        }
                        try {
                            Object n = getFieldFromObject(e, "national");
                            matchAnyField = true;
                            if (n != null) {
                                this.national = new Setting(n);
                            }
                        } catch (Throwable ex) {
                            // ignore
                        }
                        try {
                            Object n = getFieldFromObject(e, "area");
                            matchAnyField = true;
                            if (n != null) {
                                this.area = new Setting(n);
                            }
                        } catch (Throwable ex) {
                            // ignore
                        }
                        if (!matchAnyField) {
                            throw new IllegalArgumentException(e.toString());
                        }
                    }
                }
            }
        }

        /** Parcelable */
        @Override
        public int describeContents() {
            return 0;
        }

        /** Parcelable */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Writes the back-to-back Setting encodings in the order that constructFromReader
            // reads them.
            if (out != null) {
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                out.writeString(writer.toString());
            }
        }
    
        /**
         * Writes generic, national and area in that order, each through Setting.fillIntoWriter, so
         * a missing sub-setting takes one '_' and a present one three characters. A null
         * DataRoamingSetting writes nothing.
         */
        private static void fillIntoWriter(CharArrayWriter writer, DataRoamingSetting e) {
            if (e != null) {
                Setting.fillIntoWriter(writer, e.generic);
                Setting.fillIntoWriter(writer, e.national);
                Setting.fillIntoWriter(writer, e.area);
            }
        }
        /**
         * Reads the three sub-settings in order from a non-empty reader. Each call consumes
         * exactly what Setting.fillIntoWriter wrote for its sub-setting, so '1-0_0--' yields
         * generic, a null national, and area. An empty reader returns givenContainer unchanged,
         * and a short string leaves the later sub-settings null.
         */
        private static DataRoamingSetting constructFromReader(CharArrayReader reader, DataRoamingSetting givenContainer) {
            DataRoamingSetting result = givenContainer;

            if (reader != null) {
                try {
                    if (reader.ready()) {
                        if (result == null) {
                            result = new DataRoamingSetting();
                        }
                        result.generic = Setting.constructFromReader(reader, null);
                        result.national = Setting.constructFromReader(reader, null);
                        result.area = Setting.constructFromReader(reader, null);
                    }
                } catch (Throwable e) {
                    // intended ignore
                }
            }

            return result;
        }
        /**
         * Nested array form: each position holds that sub-setting's own {value, grayOut, hide}
         * array, or null. The framework copy's constructor can then rebuild every Setting from an
         * array.
         */
        private Object convertToObject() {
            Object[] v = new Object[3];
            if (this.generic != null) {
                v[0] = this.generic.convertToObject();
            }
            if (this.national != null) {
                v[1] = this.national.convertToObject();
            }
            if (this.area != null) {
                v[2] = this.area.convertToObject();
            }
            return v;
        }

        /**
         * Toggles the first present sub-setting in the order generic, national, area and copies
         * only the ones after it. If that first sub-setting cannot be inverted (unknown value,
         * grayed out or hidden), the whole result is null, and with no sub-settings the result is
         * also null. For example generic true with area false becomes generic false with area
         * false.
         */
        private static DataRoamingSetting invertUi(DataRoamingSetting e) {
            DataRoamingSetting result = null;
    
            // only return result if current is well structure and activitable
            if (e != null) {
                result = new DataRoamingSetting();
                if (e.generic != null) {
                    result.generic = Setting.invertUi(e.generic);
                    if (result.generic != null) {
                        if (e.national != null) {
                            result.national = new Setting(e.national);
                        }
                        if (e.area != null) {
                            result.area = new Setting(e.area);
                        }
                    } else {
                        result = null;
                    }
                } else if (e.national != null) {
                    result.national = Setting.invertUi(e.national);
                    if (result.national != null) {
                        if (e.area != null) {
                            result.area = new Setting(e.area);
                        }
                    } else {
                        result = null;
                    }
                } else if (e.area != null) {
                    result.area = Setting.invertUi(e.area);
                    if (result.area == null) {
                        result = null;
                    }
                } else {
                    result = null;
                }
            }
    
            return result;
        }
        /**
         * Equal when both are null, or when generic, national and area each compare equal under
         * Setting.equals. A missing sub-setting equals only another missing one.
         */
        private static boolean equals(DataRoamingSetting a, DataRoamingSetting b) {
            boolean result = true;

            if (a != null && b != null) {
                if ((a.generic == null || b.generic == null) && (a.generic != null || b.generic != null)) {
                    result = false;
                } else if (!Setting.equals(a.generic, b.generic)) {
                    result = false;
                }
                if (result) {
                    if ((a.national == null || b.national == null) && (a.national != null || b.national != null)) {
                        result = false;
                    } else if (!Setting.equals(a.national, b.national)) {
                        result = false;
                    }
                }
                if (result) {
                    if ((a.area == null || b.area == null) && (a.area != null || b.area != null)) {
                        result = false;
                    } else if (!Setting.equals(a.area, b.area)) {
                        result = false;
                    }
                }
            } else if (a != null || b != null) {
                result = false;
            }

            return result;
        }

    }

    /** Callbacks of the background thread which runs mobile data related operations */
    public static class ThreadCallback {

        /**
         * Customization items to be monitored
         *
         * @return Customization names, or null if there's no need
         */
        public String[] monitorTheseCustomizationUpdate() {
            // Each non-empty name returned is checked for every NOTIFY_INTENT the background
            // handler receives. It is queried with getCustomization, or written for a matching
            // setup, and changes reach updateCustomization.
            return null;
        }

        /**
         * Whether to fetch mobile data
         *
         * @return true to update mobile data, false by default
         */
        public boolean needMobileDataUpdate() {
            // Returning true adds dataSetting to every check list. That entry is also needed for a
            // mobile data setup intent to be carried out, because a setup is handled only for the
            // matching check item.
            return false;
        }
        /**
         * Fetched mobile data status
         *
         * @param context
         * @param slotNphone
         * @param status A newly-created copy
         */
        public void updateMobileData(Context context, Selection slotNphone, Setting status) {

        }

        /**
         * Whether to fetch mobile data menu
         *
         * @return true to update mobile data menu, false by default
         */
        public boolean needMobileDataMenuUpdate() {
            // Returning true adds dataSettingMenu to the check list. The menu is only ever
            // queried; it has no write path.
            return false;
        }
        /**
         * Fetched mobile data menu
         *
         * @param context
         * @param slotNphone
         * @param menu A newly-created copy
         */
        public void updateMobileDataMenu(Context context, Selection slotNphone, Menu menu) {

        }

        /**
         * Whether to fetch data roaming
         *
         * @return true to update data roaming, false by default
         */
        public boolean needDataRoamingUpdate() {
            // Returning true adds roamingSetting to the check list, which enables both queries and
            // setup intents for data roaming.
            return false;
        }
        /**
         * Fetched data roaming status
         *
         * @param context
         * @param slotNphone
         * @param status A newly-created copy
         */
        public void updateDataRoaming(Context context, Selection slotNphone, DataRoamingSetting status) {

        }

        /**
         * Whether to fetch data roaming sound
         *
         * @return true to update data roaming sound, false by default
         */
        public boolean needDataRoamingSoundUpdate() {
            // Returning true adds roamSoundSetting to the check list, which enables both queries
            // and setup intents for the roaming sound flag.
            return false;
        }
        /**
         * Fetched data roaming sound status
         *
         * @param context
         * @param slotNphone
         * @param status A newly-created copy
         */
        public void updateDataRoamingSound(Context context, Selection slotNphone, Setting status) {

        }

        /**
         * Notify to update the dialog display
         *
         * @param context
         * @param slotNphone
         * @param given Extra content, currently always null
         */
        public void updateDialogDisplay(Context context, Selection slotNphone, Bundle given) {

        }

        /**
         * Whether to fetch data path
         *
         * @return true to update data path, false by default
         */
        public boolean needDataPathUpdate() {
            // Returning true adds dataPath to the check list. The path is global, so it is queried
            // and cached without a selection.
            return false;
        }
        /**
         * Fetched data path status
         *
         * @param context
         * @param slotNphone
         */
        public void updateDataPath(Context context, Selection slotNphone) {

        }

        /**
         * Notify to update the customization
         *
         * @param context
         * @param slotNphone
         * @param customize
         * @param value
         */
        public void updateCustomization(Context context, Selection slotNphone, String customize, String[] value) {

        }
    }
    /**
     * State shared between a helper and its background handler. The helper fills context, callback
     * and the selection fields before creating the handler; the handler then owns the cache. cache
     * is read or changed only while holding criticalSection, because
     * NonWidgetHelper.getCachedCustomization reads it from the helper's thread.
     */
    private static class ThreadConfiguration {
        /**
         * Lock object, created anew by each createBackgroundHandler call. Every access to cache
         * synchronizes on it.
         */
        private Object criticalSection;
        /**
         * Receiver of change notifications. createBackgroundHandler refuses to create a handler
         * when it is null.
         */
        private ThreadCallback callback;
        /**
         * Context for provider and platform calls. NonWidgetHelper passes its own context,
         * WidgetHelper the application context.
         */
        private Context context;
        /**
         * Time of the last query log line while debugging. Query logs are limited to one per 10
         * seconds when a time is available.
         */
        private long lastErrorLogTimeInMs;
        /**
         * Selection the helper was created for. It replaces the intent's selection when
         * matchSelection is true, and it is used for forced queries.
         */
        private Selection slotNphone;
        /**
         * True when the helper was given a selection. Broadcast queries for other selections are
         * then skipped.
         */
        private boolean matchSelection;
        /**
         * SharedPreferences file whose saved records seed the cache on the handler's first
         * message. NonWidgetHelper leaves it null, so its cache starts empty.
         */
        private String cacheInPreference;
        /**
         * One CachedSetting per field and selection, compared with each fresh query to decide
         * whether to notify the callback.
         */
        private LinkedList<CachedSetting> cache;
    }

    /**
     * Stops a HandlerThread's looper. It prefers quitSafely, reached by reflection from API 18,
     * which lets messages already due run first, and falls back to quit, which drops pending
     * messages. Null and non-HandlerThread objects are ignored.
     */
    private static void destoryThreadObject(Object o) {
        if (o != null) {
            boolean unexcepted = true;

            if (getAndroidApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    Class<?> cls = Class.forName("android.os.HandlerThread");
                    Method mth = cls.getMethod("quitSafely");
                    mth.invoke(o);
                    unexcepted = false;
                } catch (Throwable exDestroy) {
                    // Intended nothing
                }
            }
            if (unexcepted) {
                try {
                    if ((o instanceof HandlerThread)) {
                        ((HandlerThread) o).quit();
                    }
                } catch (Throwable exDestroy) {
                    // Intended nothing
                }
            }
        }
    }
    /**
     * Returns a new array one element longer with newItem at the end, so items are checked in the
     * order they are added. An empty or null item returns prevCheckList itself. For example null
     * plus 'dataPath' gives {'dataPath'}, and adding 'dataDialog' then gives {'dataPath',
     * 'dataDialog'}. Duplicates are not removed.
     */
    private static String[] addIntoCheckList(String newItem, String[] prevCheckList) {
        String[] result = prevCheckList;

        if (!TextUtils.isEmpty(newItem)) {
            int i = ((prevCheckList == null) ? 0 : prevCheckList.length);
            result = new String[i + 1];
            if (i > 0) {
                System.arraycopy(prevCheckList, 0, result, 0, i);
            }
            result[i] = newItem;
        }

        return result;
    }
    /**
     * Creates the handler that runs on the given looper and makes all provider and platform calls
     * off the caller's thread. config must already hold context and callback, otherwise null is
     * returned. A first message carrying config and logTag is posted. The handler treats its first
     * message, whatever its what code, as initialization, and every later one as a request laid
     * out as {Intent, reply Handler, reply what, log prefix}.
     */
    private static Handler createBackgroundHandler(ThreadConfiguration config, final Context context, Looper looper, final String prefname, final ThreadCallback callback, final boolean callbackMatchSlotNphone, final Selection callbackSlotNphone, final String logTag) {
        Handler result = null;

        if (config != null && config.context != null && config.callback != null) {
            // Created before the handler exists, so the helper can synchronize on it at once, even
            // before the cache has been loaded.
            config.criticalSection = new Object();

            result = new Handler(looper) {
                String logPrefix;
                ThreadConfiguration threadConfig;
                boolean inited;

                @Override
                public void handleMessage(Message msg) {
                    // Every message carries an Object array in obj; the layout differs between the
                    // init message and later requests.
                    Object[] params = (Object[]) msg.obj;

                    // Runs once. The first message sets threadConfig and loads the cached status
                    // from preferences while holding the lock.
                    if (!this.inited) {
                        this.threadConfig = (ThreadConfiguration) params[0];
                        this.logPrefix = (String) params[1];

                        synchronized (this.threadConfig.criticalSection) {
                            // Replaces any previous list, so a recreated thread starts from the
                            // preferences rather than from the old in-memory cache.
                            this.threadConfig.cache = new LinkedList<CachedSetting>();
                            String prefErrMessage = logAddVersion(null, this.logPrefix, " Fail to load previous status");
                            // Returns null when cacheInPreference is empty; loadCachedStatus then
                            // returns empty lists and the cache stays empty.
                            SharedPreferences pref = CachedSetting.getCachedPreferences(this.threadConfig.context, this.threadConfig.cacheInPreference, LOG_TAG, prefErrMessage);
                            LinkedList<CachedSetting> cachedData;
                            // Each field's records are parsed as the type that field uses: Setting
                            // for mobile data and roaming sound, Menu for the menu,
                            // DataRoamingSetting for roaming, and Selection for the data path.
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_MOBILE_DATA, Setting.class, this.logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_MOBILE_DATA_MENU, Menu.class, this.logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_DATA_ROAMING, DataRoamingSetting.class, this.logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, Setting.class, this.logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                            cachedData = CachedSetting.loadCachedStatus(pref, HTC_SETTING_TYPE_DATA_PATH, Selection.class, this.logPrefix);
                            if (cachedData != null) {
                                this.threadConfig.cache.addAll(cachedData);
                            }
                        }

                        this.inited = true;
                    } else {
                        // Setup actions with callback
                        Intent i = (Intent) params[0];
                        // Reply target and its what code. After the work, the list of changed
                        // CachedSettings is sent there so the helper can count the request as
                        // finished.
                        Handler h = (Handler) params[1];
                        Integer msgId = (Integer) params[2];
                        this.logPrefix = (String) params[3];
    
                        // Calculate actions for threads, then handle one by one
                        String[] checkList = null;
                        boolean forceCheck = false;
                        // Only NOTIFY_INTENT intents produce a check list. Any other intent, or a
                        // null one, still gets the end-of-request reply, with a null list.
                        if (i != null && TextUtils.equals(NOTIFY_INTENT, i.getAction())) {
                            // The presence of clearCache marks a forced query. Every item is then
                            // queried regardless of selection or cache time, and each field's
                            // cache is replaced.
                            forceCheck = i.hasExtra(HTC_NOTIFY_CLEAR_CACHE);
                            // Fetch monitored items
                            String[] checkCustomization = null;
                            try {
                                // Each callback call is wrapped, so an exception from the
                                // application's ThreadCallback just leaves that item out.
                                checkCustomization = this.threadConfig.callback.monitorTheseCustomizationUpdate();
                            } catch (Throwable ex) {
                                // ignore
                            }
                            // Check order is customizations, data path, roaming sound, dialog,
                            // roaming, menu, then mobile data. Callbacks fire in this same order,
                            // because updateList is filled while the items are handled.
                            if (checkCustomization != null && checkCustomization.length > 0) {
                                for (String itemCustomization : checkCustomization) {
                                    checkList = addIntoCheckList(itemCustomization, checkList);
                                }
                            }
                            // Test callback
                            boolean checkDataPath = false;
                            try {
                                checkDataPath = this.threadConfig.callback.needDataPathUpdate();
                            } catch (Throwable ex) {
                                // ignore
                            }
                            if (checkDataPath) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_PATH, checkList);
                            }
                            boolean checkDataRoamingSound = false;
                            try {
                                checkDataRoamingSound = this.threadConfig.callback.needDataRoamingSoundUpdate();
                            } catch (Throwable ex) {
                                // ignore
                            }
                            if (checkDataRoamingSound) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_ROAMING_SOUND, checkList);
                            }
                            // The dialog item is always on the list. It is processed only for a
                            // forced query or for an intent carrying a dataDialog extra, and when
                            // processed it always notifies updateDialogDisplay.
                            checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_DIALOG, checkList);
                            boolean checkDataRoaming = false;
                            try {
                                checkDataRoaming = this.threadConfig.callback.needDataRoamingUpdate();
                            } catch (Throwable ex) {
                                // ignore
                            }
                            if (checkDataRoaming) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_DATA_ROAMING, checkList);
                            }
                            boolean checkMobileDataMenu = false;
                            try {
                                checkMobileDataMenu = this.threadConfig.callback.needMobileDataMenuUpdate();
                            } catch (Throwable ex) {
                                // ignore
                            }
                            if (checkMobileDataMenu) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_MOBILE_DATA_MENU, checkList);
                            }
                            boolean checkMobileData = false;
                            try {
                                checkMobileData = this.threadConfig.callback.needMobileDataUpdate();
                            } catch (Throwable ex) {
                                // ignore
                            }
                            if (checkMobileData) {
                                checkList = addIntoCheckList(HTC_SETTING_TYPE_MOBILE_DATA, checkList);
                            }
                        }

                        LinkedList<CachedSetting> updateList = null;
                        if (checkList != null) {
                            updateList = new LinkedList<CachedSetting>();
                            for (String checkItem : checkList) {
                                // Items are handled one at a time; changed values are appended to
                                // updateList as they are cached.
                                handleIntentInBackgroundHandler(this.threadConfig, i, checkItem, forceCheck, this.logPrefix, updateList);
                            }
                        }

                        if (updateList != null) {
                            // Callbacks run only after every item has been handled, so a callback
                            // never sees a partly processed intent.
                            for (CachedSetting updateItem : updateList) {
                                notifyCallbackInBackgroundHandler(this.threadConfig, updateItem);
                            }
                        }

                        // The reply is sent even when nothing changed, because the helpers count
                        // down on it. arg1 and arg2 are passed back unchanged, which lets
                        // WidgetHelper recover its startId and sequence number.
                        if (h != null && msgId != null) {
                            try {
                                h.sendMessage(h.obtainMessage(msgId.intValue(), msg.arg1, msg.arg2, updateList));
                            } catch (Throwable ex) {
                                // ignore
                            }
                        }
                    }
                }
            };

            // The init message. The Handler processes messages in send order, so it is handled
            // before any request.
            Object[] params = new Object[2];
            params[0] = config;
            params[1] = logTag;
            result.sendMessage(result.obtainMessage(0, params));
        }

        return result;
    }
    /**
     * Builds a NOTIFY_INTENT limited to this app's package, with a clearCache extra holding the
     * selection text. When the selection and its text are null, the key is still stored with a
     * null value, so the background handler still sees a forced query.
     */
    private static Intent createForceQueryIntentForBackgroundHandler(Context context, ThreadCallback threadCallback, Selection slotNphone, String logTag) {
        Intent intent = new Intent(NOTIFY_INTENT);

        intent.setPackage(context.getPackageName());
        intent.putExtra(HTC_NOTIFY_CLEAR_CACHE, Selection.fillIntoString(slotNphone));
        if (logTag != null) {
            intent.putExtra(HTC_NOTIFY_LOG_TAG, logTag);
        }

        return intent;
    }
    /**
     * Builds a setup intent. actionType names the field, and an extra under the field's own name
     * holds the selection text. The handler needs that extra to exist and reads the target
     * selection from it. Privilege and log tag are added only when non-null.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, Selection slotNphone, String field, String privilege, String logTag) {
        Intent intent = new Intent(NOTIFY_INTENT);

        intent.setPackage(context.getPackageName());
        intent.putExtra(HTC_NOTIFY_ACTION_TYPE, field);
        intent.putExtra(field, Selection.fillIntoString(slotNphone));
        if (privilege != null) {
            intent.putExtra(HTC_SETTING_PRIVILEGE, privilege);
        }
        if (logTag != null) {
            intent.putExtra(HTC_NOTIFY_LOG_TAG, logTag);
        }

        return intent;
    }
    /**
     * Setup with a Parcelable preferred value, a Setting or DataRoamingSetting. A null value asks
     * the handler to toggle the cached or current state. A timestamp is added when one is
     * available.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, Selection slotNphone, String field, Parcelable value, String privilege, String logTag) {
        Intent intent = createSetupIntentForBackgroundHandler(context, slotNphone, field, privilege, logTag);
        if (value != null) {
            intent.putExtra(HTC_NOTIFY_ACTION_PREFER, value);
        }

        Long currTime = getCurrentTimeMs();
        if (currTime != null) {
            intent.putExtra(HTC_NOTIFY_INTENT_TIME, currTime.longValue());
        }

        return intent;
    }
    /**
     * Data path setup. The target Selection travels as the preferred value, and the selection
     * extra is null because the path is global.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, String field, Selection value, String privilege, String logTag) {
        Intent intent = createSetupIntentForBackgroundHandler(context, null, field, privilege, logTag);
        if (value != null) {
            intent.putExtra(HTC_NOTIFY_ACTION_PREFER, value);
        }

        Long currTime = getCurrentTimeMs();
        if (currTime != null) {
            intent.putExtra(HTC_NOTIFY_INTENT_TIME, currTime.longValue());
        }

        return intent;
    }
    /**
     * Customization setup with a string array as the preferred value. The handler passes the array
     * to setCustomization as it is, including null.
     */
    private static Intent createSetupIntentForBackgroundHandler(Context context, Selection slotNphone, String field, String[] value, String privilege, String logTag) {
        Intent intent = createSetupIntentForBackgroundHandler(context, slotNphone, field, privilege, logTag);
        if (value != null) {
            intent.putExtra(HTC_NOTIFY_ACTION_PREFER, value);
        }

        Long currTime = getCurrentTimeMs();
        if (currTime != null) {
            intent.putExtra(HTC_NOTIFY_INTENT_TIME, currTime.longValue());
        }

        return intent;
    }
    /**
     * Handles one check item for one intent on the background thread. A setup intent, one with
     * actionType, is acted on only when its field equals checkThisAction. A query is acted on when
     * forced, or when the intent carries an extra named after the item and both the selection and
     * the cache time allow it. The work runs through the static get and set methods; the shared
     * cache is updated under criticalSection, changed entries go to queriedResults, and one
     * summary line is logged.
     */
    private static void handleIntentInBackgroundHandler(ThreadConfiguration threadConfig, Intent i, String checkThisAction, boolean forceQuery, String logPrefix, LinkedList<CachedSetting> queriedResults) {
        // Read intent time stamp for multiple threads
        Long updateTime = null;
        // A non-positive stamp is treated as absent; with no stamp, isReQueryRequired always asks
        // for a fresh query.
        if ((i.hasExtra(HTC_NOTIFY_INTENT_TIME))) {
            long updTme = i.getLongExtra(HTC_NOTIFY_INTENT_TIME, 0);
            if (updTme > 0) {
                updateTime = Long.valueOf(updTme);
            }
        }
        StringBuilder sb = new StringBuilder();
        if (logPrefix != null) {
            sb.append(logPrefix);
        }
        sb.append("thread");
    
        boolean processAction = false;
        String setupAction = i.getStringExtra(HTC_NOTIFY_ACTION_TYPE);
        Selection slotNphone = null;
        String privilege = null;
        if (setupAction != null) {
            // The selection text sits in an extra named after the field. Without that extra the
            // setup is ignored.
            processAction = i.hasExtra(setupAction);
            if (processAction && checkThisAction != null) {
                // Monitor action if there is 
                processAction = TextUtils.equals(setupAction, checkThisAction);
            }
            if (processAction) {
                String slotNphoneString = i.getStringExtra(setupAction);
                // A setup uses the selection from the intent, not the helper's configured
                // selection.
                slotNphone = Selection.constructFromString(slotNphoneString, null);
                privilege = i.getStringExtra(HTC_SETTING_PRIVILEGE);
                sb.append(" set ");
                sb.append(setupAction);
            }
        } else {
            // Forced query: always processed, for the configured selection, with no cache-time
            // check.
            if (forceQuery) {
                processAction = true;
                slotNphone = threadConfig.slotNphone;
            } else if (i.hasExtra(checkThisAction)) {
                String slotNphoneString = i.getStringExtra(checkThisAction);
                slotNphone = Selection.constructFromString(slotNphoneString, null);
                processAction = true;
                // With a configured selection, an intent for a different non-empty selection is
                // skipped, and an empty one means the configured selection. A helper for slot 0
                // skips an intent carrying '1' but handles one carrying ''.
                if (threadConfig.matchSelection) {
                    if (slotNphone != null && !slotNphone.isNull()) {
                        processAction = Selection.equals(slotNphone, threadConfig.slotNphone);
                    }
                    slotNphone = threadConfig.slotNphone;
                }
                if (processAction) {
                    synchronized (threadConfig.criticalSection) {
                        // Skips the query when the cache already holds an entry for this field and
                        // selection that is newer than the intent's time stamp.
                        processAction = CachedSetting.isReQueryRequired(threadConfig.cache, checkThisAction, slotNphone, updateTime);
                    }
                }
            }
            sb.append(" query ");
            sb.append(checkThisAction);
        }
        if (processAction) {
            String targetAction = setupAction;
            if (targetAction == null) {
                targetAction = checkThisAction;
            }
            Throwable exception = null;
            boolean setupInvert = false;
            boolean tryUpdateCache = false;
            // Describes the entry that will be compared with the cache. field and slotNphone
            // identify it, and clsOfSetting tells updateCachedStatus how to compare values.
            CachedSetting updateCache = new CachedSetting();
            updateCache.field = targetAction;
            updateCache.slotNphone = slotNphone;

            if (TextUtils.equals(targetAction, HTC_SETTING_TYPE_MOBILE_DATA)) {
                updateCache.clsOfSetting = Setting.class;
                Setting value = null;

                // With no preferred value the request is a toggle: the cached value is read and
                // inverted below. If nothing is cached, the current value is queried first,
                // cached, and then inverted.
                if (setupAction != null) {
                    value = (Setting) i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        setupInvert = true;
                        synchronized (threadConfig.criticalSection) {
                            value = (Setting) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }
                // Reached for plain queries, and for toggles that found no cached value.
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getMobileData(threadConfig.context, slotNphone);
                        if (setupAction == null) {
                            sb.append(logValue(null, slotNphone, value));
                        }
                        // The cache records the value as read, before any inversion.
                        updateCache.setting = value;
                        tryUpdateCache = true;
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }

                // If invertUi cannot toggle the value it returns null. setMobileData then rejects
                // the null with IllegalArgumentException, which is logged because this is a setup.
                if (setupAction != null && value != null) {
                    if (setupInvert) {
                        value = Setting.invertUi(value);
                    }
                    sb.append(logValue(null, slotNphone, value));
                    try {
                        setMobileData(threadConfig.context, slotNphone, value, privilege);
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(targetAction, HTC_SETTING_TYPE_MOBILE_DATA_MENU)) {
                // The menu is query-only; a setup naming the menu just queries it.
                updateCache.clsOfSetting = Menu.class;
                Menu value = null;

                updateCache.cachedTime = getCurrentTimeMs();
                try {
                    value = getMobileDataMenu(threadConfig.context, slotNphone);
                    sb.append(logValue(null, slotNphone, value));
                    updateCache.setting = value;
                    tryUpdateCache = true;
                } catch (Throwable ex) {
                    exception = getThrowableBeforeInvoke(ex);
                }
            } else if (TextUtils.equals(targetAction, HTC_SETTING_TYPE_DATA_ROAMING)) {
                // Same toggle scheme as mobile data. DataRoamingSetting.invertUi toggles the first
                // present sub-setting.
                updateCache.clsOfSetting = DataRoamingSetting.class;
                DataRoamingSetting value = null;
    
                if (setupAction != null) {
                    value = (DataRoamingSetting) i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        setupInvert = true;
                        synchronized (threadConfig.criticalSection) {
                            value = (DataRoamingSetting) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getDataRoaming(threadConfig.context, slotNphone);
                        if (setupAction == null) {
                            sb.append(logValue(null, slotNphone, value));
                        }
                        updateCache.setting = value;
                        tryUpdateCache = true;
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
    
                if (setupAction != null && value != null) {
                    if (setupInvert) {
                        value = DataRoamingSetting.invertUi(value);
                    }
                    sb.append(logValue(null, slotNphone, value));
                    try {
                        setDataRoaming(threadConfig.context, slotNphone, value, privilege);
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(targetAction, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)) {
                // Same toggle scheme, applied to the roaming sound Setting.
                updateCache.clsOfSetting = Setting.class;
                Setting value = null;
    
                if (setupAction != null) {
                    value = (Setting) i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        setupInvert = true;
                        synchronized (threadConfig.criticalSection) {
                            value = (Setting) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getDataRoamingSound(threadConfig.context, slotNphone);
                        if (setupAction == null) {
                            sb.append(logValue(null, slotNphone, value));
                        }
                        updateCache.setting = value;
                        tryUpdateCache = true;
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
    
                if (setupAction != null && value != null) {
                    if (setupInvert) {
                        value = Setting.invertUi(value);
                    }
                    sb.append(logValue(null, slotNphone, value));
                    try {
                        setDataRoamingSound(threadConfig.context, slotNphone, value, privilege);
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(targetAction, HTC_SETTING_TYPE_DATA_PATH)) {
                // The data path is global, so its cache key has no selection. A setup without a
                // preferred path re-applies the cached or current path rather than inverting
                // anything.
                updateCache.clsOfSetting = Selection.class;
                updateCache.slotNphone = null;
                Selection value = null;
    
                if (setupAction != null) {
                    value = (Selection) i.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
                    if (value == null) {
                        synchronized (threadConfig.criticalSection) {
                            value = (Selection) CachedSetting.readCachedStatus(threadConfig.cache, updateCache);
                        }
                    }
                }
                if (value == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getDataPath(threadConfig.context);
                        if (setupAction == null) {
                            sb.append(logValue(null, null, value));
                        }
                        updateCache.setting = value;
                        tryUpdateCache = true;
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
    
                if (setupAction != null && value != null) {
                    sb.append(logValue(null, null, value));
                    try {
                        setDataPath(threadConfig.context, value);
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
            } else if (TextUtils.equals(targetAction, HTC_SETTING_TYPE_DATA_DIALOG)) {
                // The dialog item has no value and is cached with a null class. updateCachedStatus
                // always reports such an entry as changed, so updateDialogDisplay is called each
                // time the item is processed.
                updateCache.slotNphone = null;
                tryUpdateCache = true;
            } else if (!TextUtils.isEmpty(targetAction)) {
                // Any other non-empty name is a customization item, read or written as a string
                // array.
                updateCache.clsOfSetting = String[].class;
                String[] value = null;

                // For customization, a set request passes the intent's preferred array.
                if (setupAction == null) {
                    updateCache.cachedTime = getCurrentTimeMs();
                    try {
                        value = getCustomization(threadConfig.context, slotNphone, targetAction);
                        sb.append(logValue(null, slotNphone, value));
                        updateCache.setting = value;
                        tryUpdateCache = true;
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                } else {
                    value = i.getStringArrayExtra(HTC_NOTIFY_ACTION_PREFER);
                    sb.append(logValue(null, slotNphone, value));
                    try {
                        setCustomization(threadConfig.context, slotNphone, targetAction, value, privilege);
                    } catch (Throwable ex) {
                        exception = getThrowableBeforeInvoke(ex);
                    }
                }
            }

            // Only fresh query results go through the cache. A forced query passes clearOthers, so
            // every older entry for this field is dropped first and the result is always reported.
            if (tryUpdateCache) {
                synchronized (threadConfig.criticalSection) {
                    if (CachedSetting.updateCachedStatus(threadConfig.cache, updateCache, forceQuery)) {
                        queriedResults.add(updateCache);
                        sb.append('(');
                        if (forceQuery) {
                            sb.append("force-");
                        }
                        sb.append("cache)");
                    }
                }
            }

            // Tail logs
            if (setupInvert) {
                sb.append("(inv)");
            }
            if (privilege != null) {
                sb.append(" by [");
                sb.append(privilege);
                sb.append(']');
            }

            // Setups are logged when debugging or when they failed. Queries are logged only when
            // debugging; when a time is available, at most once per 10 seconds, and a negative
            // difference also counts as due.
            boolean logDisplay = false;
            if (!logDisplay) {
                if (setupAction != null) {
                    if (runtimeDebugOn() || exception != null) {
                        logDisplay = true;
                    }
                } else if (runtimeDebugOn()) {
                    Long currTime = getCurrentTimeMs();
                    if (currTime != null) {
                        long diffTime = currTime.longValue() - threadConfig.lastErrorLogTimeInMs;
                        if (diffTime < 0 || diffTime >= 10 * 1000) {
                            threadConfig.lastErrorLogTimeInMs = currTime.longValue();
                            logDisplay = true;
                        }
                    } else {
                        logDisplay = true;
                    }
                }
            }
            if (logDisplay) {
                Log.d(LOG_TAG, sb.toString(), exception);
            }
        }
    }
    /**
     * Dispatches one changed cache entry to the ThreadCallback method for its field, always
     * passing a new copy so the callback cannot change the cached object. A null cached value
     * becomes an empty copy, because the copy constructors accept null. Exceptions from the
     * callback are swallowed, so one failing callback does not stop the rest.
     */
    private static void notifyCallbackInBackgroundHandler(ThreadConfiguration threadConfig, CachedSetting notifyItem) {
        if (notifyItem != null) {
            if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_MOBILE_DATA)) {
                try {
                    threadConfig.callback.updateMobileData(threadConfig.context, notifyItem.slotNphone, new Setting((Setting) notifyItem.setting));
                } catch (Throwable ex) {
                    // No process for wrong result
                    getThrowableBeforeInvoke(ex);
                }
            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_MOBILE_DATA_MENU)) {
                try {
                    threadConfig.callback.updateMobileDataMenu(threadConfig.context, notifyItem.slotNphone, new Menu((Menu) notifyItem.setting));
                } catch (Throwable ex) {
                    // No process for wrong result
                    getThrowableBeforeInvoke(ex);
                }
            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_ROAMING)) {
                try {
                    threadConfig.callback.updateDataRoaming(threadConfig.context, notifyItem.slotNphone, new DataRoamingSetting((DataRoamingSetting) notifyItem.setting));
                } catch (Throwable ex) {
                    // No process for wrong result
                    getThrowableBeforeInvoke(ex);
                }
            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)) {
                try {
                    threadConfig.callback.updateDataRoamingSound(threadConfig.context, notifyItem.slotNphone, new Setting((Setting) notifyItem.setting));
                } catch (Throwable ex) {
                    // No process for wrong result
                    getThrowableBeforeInvoke(ex);
                }
            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_PATH)) {
                try {
                    // The data path callback receives only the new path, without a selection.
                    threadConfig.callback.updateDataPath(threadConfig.context, new Selection((Selection) notifyItem.setting));
                } catch (Throwable ex) {
                    // No process for wrong result
                    getThrowableBeforeInvoke(ex);
                }
            } else if (TextUtils.equals(notifyItem.field, HTC_SETTING_TYPE_DATA_DIALOG)) {
                try {
                    // The dialog callback gets no extra data; its Bundle argument is always null
                    // here.
                    threadConfig.callback.updateDialogDisplay(threadConfig.context, notifyItem.slotNphone, null);
                } catch (Throwable ex) {
                    // No process for wrong result
                    getThrowableBeforeInvoke(ex);
                }
            } else if (!TextUtils.isEmpty(notifyItem.field)) {
                String[] values = null;
                // A customization array is copied element by element. An empty array is passed as
                // it is, and a value that is not a String array becomes null.
                if (notifyItem.setting != null && (notifyItem.setting instanceof String[])) {
                    String[] prevValues = (String[]) notifyItem.setting;
                    if (prevValues.length > 0) {
                        values = new String[prevValues.length];
                        System.arraycopy(prevValues, 0, values, 0, prevValues.length);
                    } else {
                        values = prevValues;
                    }
                }
                try {
                    threadConfig.callback.updateCustomization(threadConfig.context, notifyItem.slotNphone, notifyItem.field, values);
                } catch (Throwable ex) {
                    // No process for wrong result
                    getThrowableBeforeInvoke(ex);
                }
            }
        }
    }

    /**
     * One cached status: the field name, the selection it belongs to, when it was queried, the
     * class used to compare values, and the value itself. Entries live in
     * ThreadConfiguration.cache and in the preference text parsed by loadCachedStatus.
     */
    private static class CachedSetting {
        /**
         * Follows the compile-time debug flag. It turns on the per-lookup log in isReQueryRequired
         * and the raw-text log in loadCachedStatus.
         */
        private static final boolean DEBUG_CACHED_SETTING = HTC_DEBUG_DEVELOPMENT;
        private String field;
        private Selection slotNphone;
        /**
         * Time of the query that produced the value. Null makes isReQueryRequired always ask for a
         * new query.
         */
        private Long cachedTime;
        /**
         * Picks the comparison in updateCachedStatus and the type check in readCachedStatus. Null
         * means there is no value to compare, so every update counts as a change.
         */
        private Class clsOfSetting;
        /**
         * A Setting, Menu, DataRoamingSetting, Selection or String[] depending on the field.
         * Entries loaded from preferences may also hold a Long or String.
         */
        private Object setting;

        /**
         * Opens the named private preferences file. A missing context or empty name returns null.
         * A failure returns null and is logged with errLog, under logTag or else LOG_TAG, but only
         * when errLog is non-null.
         */
        private static SharedPreferences getCachedPreferences(Context context, String namePreference, String logTag, String errLog) {
            SharedPreferences shpref = null;
            if (context != null && !TextUtils.isEmpty(namePreference)) {
                try {
                    shpref = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
                } catch (Throwable exLoadSp) {
                    if (errLog != null) {
                        String tag = logTag;
                        if (tag == null) {
                            tag = LOG_TAG;
                        }
                        Log.d(tag, errLog, exLoadSp);
                    }
                }
            }
            return shpref;
        }
        /**
         * Separator between the parts of cached records. It must not occur in the selection text,
         * which uses ','.
         */
        private static final String seperator = ":";
        /**
         * Parses the preference string stored under field into CachedSettings. The string is a
         * flat ':'-separated list read in groups of three: selection text, value text, and query
         * time in hexadecimal. For example '0,1:1-0:1f4' gives slot 0 with phone type 1, a Setting
         * with value true, grayOut null and hide false, and cachedTime 500. The value text is
         * decoded according to cls. A missing or empty preference gives an empty list, never null.
         */
        private static LinkedList<CachedSetting> loadCachedStatus(SharedPreferences pref, String field, Class cls, String logTag) {
            LinkedList<CachedSetting> result = new LinkedList<CachedSetting>();
            if (pref != null && !TextUtils.isEmpty(field) && cls != null) {
                String rawValues = null;
                Throwable exception;
                try {
                    exception = null;
                    rawValues = pref.getString(field, null);
    
                    if (!TextUtils.isEmpty(rawValues)) {
                        String[] cacheLines = rawValues.split(seperator);
                        if (cacheLines != null) {
                            int indexLine = 0;
                            CachedSetting cachedLine = null;
                            while (indexLine < cacheLines.length) {
                                // The position within a group picks the part: 0 starts a new
                                // entry, 1 holds its value text, 2 its hexadecimal time. An empty
                                // selection part leaves the entry's selection null.
                                switch (indexLine % 3) {
                                    case 0 :
                                        cachedLine = new CachedSetting();
                                        cachedLine.field = field;
                                        if (!TextUtils.isEmpty(cacheLines[indexLine])) {
                                            cachedLine.slotNphone = Selection.constructFromString(cacheLines[indexLine], null);
                                        }
                                        break;
                                    case 1 :
                                        if (cachedLine != null) {
                                            cachedLine.clsOfSetting = cls;
                                            cachedLine.setting = cacheLines[indexLine];
                                        }
                                        break;
                                    case 2 :
                                        if (cachedLine != null && !TextUtils.isEmpty(cacheLines[indexLine])) {
                                            try {
                                                cachedLine.cachedTime = Long.valueOf(cacheLines[indexLine], 16);
                                            } catch (Throwable e) {
                                                // intended ignore
                                            }
                                        }
                                        break;
                                }
                                indexLine ++;
                                // An entry is finished after its third part or at the end of the
                                // string. A trailing group with only a selection and a value is
                                // still kept, just without a time.
                                if (cachedLine != null && (indexLine % 3 == 0 || indexLine >= cacheLines.length)) {
                                    String value = (String) cachedLine.setting;
                                    if (value != null) {
                                        CharArrayReader valueReader = new CharArrayReader(value.toCharArray());
                                        if (cls == Setting.class) {
                                            cachedLine.setting = Setting.constructFromReader(valueReader, null);
                                        } else if (cls == DataRoamingSetting.class) {
                                            cachedLine.setting = DataRoamingSetting.constructFromReader(valueReader, null);
                                        } else if (cls == Menu.class) {
                                            // A cached menu keeps only its title; the whole value
                                            // text becomes the title.
                                            Menu menu = new Menu();
                                            menu.title = value;
                                            cachedLine.setting = menu;
                                        } else if (cls == Long.class) {
                                            StringBuilder longSb = new StringBuilder();
                                            while (valueReader.ready()) {
                                                longSb.append((char) valueReader.read());
                                            }
                                            cachedLine.setting = Long.valueOf(longSb.toString());
                                        } else if (cls == String.class) {
                                            StringBuilder longSb = new StringBuilder();
                                            while (valueReader.ready()) {
                                                longSb.append((char) valueReader.read());
                                            }
                                            cachedLine.setting = longSb.toString();
                                        } else if (cls == Selection.class) {
                                            // A cached data path keeps only its phone type, parsed
                                            // from the whole value text. Non-numeric text throws,
                                            // which ends the load with a logged error; the entries
                                            // parsed so far are still returned.
                                            StringBuilder intSb = new StringBuilder();
                                            while (valueReader.ready()) {
                                                intSb.append((char) valueReader.read());
                                            }
                                            Selection selection = new Selection();
                                            selection.phoneType = Integer.valueOf(intSb.toString());
                                            cachedLine.setting = selection;
                                        }
                                    }
    
                                    result.add(cachedLine);
                                }
                            }
                        }
                    }
                } catch (Throwable exLoad) {
                    exception = exLoad;
                }
    
                // Logs the raw text whenever loading failed or debugging is on. The list built so
                // far is returned in either case.
                if (exception != null || DEBUG_CACHED_SETTING || runtimeDebugOn()) {
                    StringBuilder sb = new StringBuilder();
                    if (logTag != null) {
                        sb.append(logTag);
                    }
                    sb.append("load ");
                    sb.append(field);
                    if (rawValues != null) {
                        sb.append(" [");
                        sb.append(rawValues);
                        sb.append(']');
                    }
                    Log.d(LOG_TAG, sb.toString(), exception);
                }
            }
            return result;
        }
        /**
         * Decides whether a broadcast query must run. It does when the intent has no time, when
         * nothing is cached for this field and selection, or when the cached entry has no time.
         * Otherwise it runs only if the intent time is not earlier than the cached time. For
         * example, a value cached at 5000 and an intent stamped 4800 give an offset of -200 and no
         * query.
         */
        private static boolean isReQueryRequired(LinkedList<CachedSetting> result, String field, Selection slotNphone, Long currTime) {
            boolean DEBUG = DEBUG_CACHED_SETTING;
            StringBuilder sb = (DEBUG ? new StringBuilder() : null);
            boolean reQueryRequired = true;
            long offsetFromCachedStatus = 0;
            if (currTime != null) {
                CachedSetting cachedStatus = findCachedStatus(result, field, slotNphone);
                if (cachedStatus != null) {
                    if (cachedStatus.cachedTime != null) {
                        offsetFromCachedStatus = currTime.longValue() - cachedStatus.cachedTime.longValue();
                        if (offsetFromCachedStatus >= 0) {
                            reQueryRequired = true;
                        } else {
                            reQueryRequired = false;
                        }
                        if (DEBUG) {
                            sb.append(reQueryRequired ? "request update" : "already updated");
                            sb.append('(');
                            sb.append(offsetFromCachedStatus);
                            sb.append(')');
                        }
                    } else if (DEBUG) {
                        sb.append("update query");
                    }
                } else if (DEBUG) {
                    sb.append("first query");
                }
            } else if (DEBUG) {
                sb.append("force refresh");
            }
            if (DEBUG) {
                sb.append(" slot");
                String slotNphoneString = Selection.fillIntoString(slotNphone);
                if (slotNphoneString != null) {
                    sb.append(slotNphoneString);
                } else {
                    sb.append('-');
                }
                Log.d(LOG_TAG, sb.toString());
            }
            return reQueryRequired;
        }
        /**
         * Merges a query result into the cache and returns true when it should be reported. With
         * clearOthers, every entry of the same field is removed and the update appended, so the
         * result is always true. Otherwise the first entry with the same field and an equal
         * selection is compared using that entry's clsOfSetting. If the value differs, or the
         * class is null, the entry is replaced by the update at the end of the list. If equal, the
         * cache is left alone and false is returned. With no matching entry the update is appended
         * and true is returned.
         */
        private static boolean updateCachedStatus(LinkedList<CachedSetting> result, CachedSetting update, boolean clearOthers) {
            boolean updated = false;
            if (update != null && update.field != null) {
                boolean appendStatus = true;

                for (int idxCache = 0; idxCache < result.size(); idxCache ++) {
                    CachedSetting reviewItem = result.get(idxCache);
                    if (reviewItem != null) {
                        if (TextUtils.equals(reviewItem.field, update.field)) {
                            if (clearOthers) {
                                // Stepping the index back keeps the loop from skipping the element
                                // that moves into the removed position.
                                result.remove(idxCache);
                                idxCache --;
                            } else if (Selection.equals(reviewItem.slotNphone, update.slotNphone)) {
                                Class settingClass = reviewItem.clsOfSetting;
                                if (settingClass == null) {
                                    updated = true;
                                } else if (DataRoamingSetting.class.isAssignableFrom(settingClass)) {
                                    if (!DataRoamingSetting.equals((DataRoamingSetting) reviewItem.setting, (DataRoamingSetting) update.setting)) {
                                        updated = true;
                                    } else {
                                        updated = false;
                                    }
                                } else if (Setting.class.isAssignableFrom(settingClass)) {
                                    if (!Setting.equals((Setting) reviewItem.setting, (Setting) update.setting)) {
                                        updated = true;
                                    } else {
                                        updated = false;
                                    }
                                } else if (Menu.class.isAssignableFrom(settingClass)) {
                                    if (!Menu.equals((Menu) reviewItem.setting, (Menu) update.setting)) {
                                        updated = true;
                                    } else {
                                        updated = false;
                                    }
                                } else if (Selection.class.isAssignableFrom(settingClass)) {
                                    if (!MobileNetwork.Selection.equals((Selection) reviewItem.setting, (Selection) update.setting)) {
                                        updated = true;
                                    } else {
                                        updated = false;
                                    }
                                } else if (String[].class.isAssignableFrom(settingClass)) {
                                    // String arrays are equal when both are null, or when they
                                    // have the same length and equal elements in order. {'a','b'}
                                    // against {'a','c'} is a change.
                                    String[] orgSetting = (String[]) reviewItem.setting;
                                    String[] updateSetting = (String[]) update.setting;
                                    if (orgSetting == null || updateSetting == null) {
                                        if (orgSetting == null && updateSetting == null) {
                                            updated = false;
                                        } else {
                                            updated = true;
                                        }
                                    } else if (orgSetting.length != updateSetting.length) {
                                        updated = true;
                                    } else {
                                        for (int i = 0; i < orgSetting.length && !updated; i ++) {
                                            if (!TextUtils.equals(orgSetting[i], updateSetting[i])) {
                                                updated = true;
                                            } else {
                                                updated = false;
                                            }
                                        }
                                    }
                                }
                                // If result existed
                                if (updated) {
                                    result.remove(idxCache);
                                } else {
                                    appendStatus = false;
                                }
                                break;
                            }
                        }
                    }
                }
    
                // appendStatus is still true when no matching entry existed or when the old one
                // was just removed.
                if (appendStatus) {
                    result.add(update);
                    updated = true;
                }
            }
            return updated;
        }
        /**
         * Returns the first entry with an equal field and a selection equal under
         * Selection.equals, so a null selection and an empty one find each other. Returns null for
         * a null list or when nothing matches.
         */
        private static CachedSetting findCachedStatus(LinkedList<CachedSetting> result, String field, Selection slotNphone) {
            if (result != null) {
                for (CachedSetting setting : result) {
                    if (setting != null) {
                        boolean match = true;
    
                        if (match) {
                            match = TextUtils.equals(setting.field, field);
                        }
    
                        if (match) {
                            match = Selection.equals(setting.slotNphone, slotNphone);
                        }
    
                        if (match) {
                            return setting;
                        }
                    }
                }
            }
    
            return null;
        }
        /**
         * Looks up the cached value for filterConfig's field and selection and returns it only
         * when it is an instance of filterConfig.clsOfSetting. A filter without a class, a missing
         * entry, or a value of another type gives null.
         */
        private static Object readCachedStatus(LinkedList<CachedSetting> result, CachedSetting filterConfig) {
            Object result2 = null;
    
            if (filterConfig.clsOfSetting != null) {
                CachedSetting cache = findCachedStatus(result, filterConfig.field, filterConfig.slotNphone);
                if (cache != null) {
                    result2 = cache.setting;
                    if (result2 != null) {
                        if (!filterConfig.clsOfSetting.isAssignableFrom(result2.getClass())) {
                            result2 = null;
                        }
                    }
                }
            }
            
            return result2;
        }

    }
    /**
     * A Handler that drives a background HandlerThread for one selection. Public methods post
     * events to this handler. handleMessage creates the thread on demand, forwards requests and
     * counts them, and tears the thread down after onPause or destroy once every forwarded request
     * has replied. While the thread exists, a receiver listens for NOTIFY_INTENT broadcasts whose
     * senders hold INTENT_PERMISSION.
     */
    public static class NonWidgetHelper extends Handler {
        /**
         * Events posted to this handler. EVENT_END_INTENT is also the reply code the background
         * handler sends back when a request is done.
         */
        private final static int EVENT_INIT = 1;
        private final static int EVENT_NEW_INTENT = 2;
        private final static int EVENT_END_INTENT = EVENT_NEW_INTENT + 1;
        private final static int EVENT_RX_BROADCAST_INTENT = EVENT_END_INTENT + 1;
        private final static int EVENT_FORCE_UPDATE = EVENT_RX_BROADCAST_INTENT + 1;
        private final static int EVENT_ON_RESUME = EVENT_FORCE_UPDATE + 1;
        private final static int EVENT_ON_PAUSE = EVENT_ON_RESUME + 1;
        private final static int EVENT_ON_DESTROY = EVENT_ON_PAUSE + 1;
        private Context context;
        private Selection slotNphone;
        private String privilege;
        private ThreadCallback threadCallback;
        private HandlerThread thread;
        private Handler threadHandler;
        private ThreadConfiguration threadConfig;
        /**
         * Requests sent to the background thread and not yet answered by EVENT_END_INTENT. The
         * thread is finished only when this count drops to zero after stopping was requested.
         */
        private int receivedIntents;
        /**
         * Set by destroy on the caller's thread. From then on every public request is ignored.
         */
        private boolean beenDestroyed;
        /**
         * Set by onPause and destroy, cleared by onResume and forceCallbackUpdate. While set,
         * broadcasts are ignored and the last reply finishes the thread.
         */
        private boolean stopReceiveIntents;
        private BroadcastReceiver intentReceiver;
        /**
         * The no-argument Handler constructor binds to the constructing thread's Looper, so that
         * thread must have one. Only the arguments are stored here; the configuration and thread
         * are built when EVENT_INIT is handled. A null selection turns off selection matching, so
         * broadcasts for any selection are queried.
         */
        public NonWidgetHelper(Context context, String privilege, Selection slotNphone, ThreadCallback threadCallback) {
            super();
            this.context = context;
            this.privilege = privilege;
            this.slotNphone = slotNphone;
            this.threadCallback = threadCallback;
            sendEmptyMessage(EVENT_INIT);
        }
        /**
         * Queues a setup intent. A null prefer asks the background thread to toggle the cached or
         * current mobile data value. The short log tag suffix shows which request produced a log
         * line.
         */
        public void setMobileData(Setting prefer) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, prefer, this.privilege, appendLogTag(null, "a."))));
            }
        }
        public void setDataRoaming(DataRoamingSetting prefer) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, prefer, this.privilege, appendLogTag(null, "b."))));
            }
        }
        public void setDataRoamingSound(Setting prefer) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, prefer, this.privilege, appendLogTag(null, "c."))));
            }
        }
        /**
         * Unlike the other setters, this sends no privilege, and its argument is the target path
         * rather than this helper's selection.
         */
        public void setDataPath(Selection slotNphone) {
            if (!this.beenDestroyed) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, HTC_SETTING_TYPE_DATA_PATH, slotNphone, null, appendLogTag(null, "d."))));
            }
        }
        /**
         * A null name is ignored. The array is written as it is by the background thread, but only
         * if the callback monitors that name.
         */
        public void setCustomization(String customize, String[] value) {
            if (!this.beenDestroyed && customize != null) {
                sendMessage(obtainMessage(EVENT_NEW_INTENT, createSetupIntentForBackgroundHandler(this.context, this.slotNphone, customize, value, this.privilege, appendLogTag(null, "e."))));
            }
        }
        /**
         * Returns the last value the background thread cached for this name and the helper's
         * selection, without querying. Returns null before the first result arrives, after
         * destroy, or when the cached value is not a String array. When debugging while paused, it
         * logs that the value may be stale because broadcasts are not received.
         */
        public String[] getCachedCustomization(String customize) {
            String[] result = null;
            if (!this.beenDestroyed && customize != null && this.threadConfig != null) {
                CachedSetting filter = new CachedSetting();
                filter.field = customize;
                filter.slotNphone = this.slotNphone;
                filter.clsOfSetting = String[].class;
                synchronized (this.threadConfig.criticalSection) {
                    result = (String[]) CachedSetting.readCachedStatus(this.threadConfig.cache, filter);
                }
                if (runtimeDebugOn() && this.stopReceiveIntents) {
                    StringBuilder sb = new StringBuilder();
                    logAddVersion(sb, "[", "] cached ");
                    if (result != null) {
                        sb.append(result.length);
                        sb.append('*');
                    }
                    sb.append("results for ");
                    sb.append(customize);
                    sb.append(" not up-to-date");
                    Log.d(LOG_TAG, sb.toString());
                }
            }
            return result;
        }
        /**
         * Clears the stopped state. A forced query is sent only if the thread was not running and
         * gets created now; with a running thread nothing else happens.
         */
        public void forceCallbackUpdate() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_FORCE_UPDATE);
            }
        }
        /**
         * Same handling as forceCallbackUpdate, with a different log tag: after a pause the thread
         * is restarted and everything is queried once.
         */
        public void onResume() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_ON_RESUME);
            }
        }
        public void onPause() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_ON_PAUSE);
            }
        }
        /**
         * Marks the helper destroyed at once, so later calls are dropped. The destroy event itself
         * is handled in order, after the requests already queued.
         */
        public void destroy() {
            if (!this.beenDestroyed) {
                sendEmptyMessage(EVENT_ON_DESTROY);
                this.beenDestroyed = true;
            }
        }
        @Override
        public void handleMessage(Message msg) {
            Throwable exception = null;
            boolean DEBUG = HTC_DEBUG_DEVELOPMENT;
            StringBuilder sb = (DEBUG ? new StringBuilder() : null);

            switch (msg.what) {
                case EVENT_INIT:
                    // Builds the shared configuration. cacheInPreference stays null, so the
                    // background cache starts empty.
                    this.threadConfig = new ThreadConfiguration();
                    this.threadConfig.matchSelection = (this.slotNphone != null);
                    this.threadConfig.slotNphone = this.slotNphone;
                    this.threadConfig.context = this.context;
                    this.threadConfig.callback = this.threadCallback;
                    // Start the background thread and ask it for an initial query
                    createThread(this.threadConfig);
                    // The returned count includes this forced query, which is answered later by
                    // EVENT_END_INTENT.
                    this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, MobileNetwork.createForceQueryIntentForBackgroundHandler(this.context, this.threadCallback, this.slotNphone, null), appendLogTag(null, "f."));
                    break;
                case EVENT_NEW_INTENT:
                    // A setup request re-creates the thread if a pause finished it, so writes
                    // still run while paused. stopReceiveIntents stays set, so the reply finishes
                    // the thread again.
                    createThread(this.threadConfig);
                    String intentLogTag = null;
                    if (msg.obj != null && msg.obj instanceof Intent) {
                        intentLogTag = ((Intent) msg.obj).getStringExtra(HTC_NOTIFY_LOG_TAG);
                    }
                    this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, msg.obj, intentLogTag);
                    break;
                case EVENT_END_INTENT:
                    // Each reply lowers the count. After a pause or destroy, the last reply
                    // finishes the thread.
                    this.receivedIntents --;
                    if (this.stopReceiveIntents && this.receivedIntents <= 0) {
                        finishThread();
                    }
                    break;
                case EVENT_RX_BROADCAST_INTENT:
                    // The receiver runs on the background looper and only re-posts here; the
                    // intent is sent back to the background thread unless paused.
                    if (!this.stopReceiveIntents) {
                        String logTag = appendLogTag(null, "g.");
                        Intent intent = null;
                        if (msg.obj != null && msg.obj instanceof Intent) {
                            intent = (Intent) msg.obj;
                        }
                        this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, intent, logTag);
                    }
                    break;
                case EVENT_FORCE_UPDATE:
                case EVENT_ON_RESUME:
                    this.stopReceiveIntents = false;
                    // Only a newly created thread gets the forced query.
                    if (createThread(this.threadConfig)) {
                        String logTag = appendLogTag(null, (msg.what == EVENT_FORCE_UPDATE ? "h." : "i."));
                        this.receivedIntents = notifyThread(msg.what, msg.arg1, msg.arg2, MobileNetwork.createForceQueryIntentForBackgroundHandler(this.context, this.threadCallback, this.slotNphone, null), logTag);
                    }
                    break;
                case EVENT_ON_PAUSE:
                    // Handled the same as destroy
                case EVENT_ON_DESTROY:
                    this.stopReceiveIntents = true;
                    // Requests still in flight delay the teardown; the last EVENT_END_INTENT then
                    // finishes the thread.
                    if (this.receivedIntents <= 0) {
                        finishThread();
                    }
                    break;
                default:
                    break;
            }
    
            if (DEBUG) {
                Log.d(LOG_TAG, sb.toString(), exception);
            }
        }
        /**
         * Builds a tag such as '[<version>.abc.f.] ' from the library version, the low 12 bits of
         * this object's identity hash in hex, and the given suffix. The tag is appended to sb when
         * one is given and is also returned.
         */
        private String appendLogTag(StringBuilder sb, String givenPostfix) {
            StringBuilder sbTag = new StringBuilder();
            sbTag.append('[');
            sbTag.append(logAddVersion(null, null, null));
            sbTag.append('.');
            sbTag.append(Integer.toHexString(System.identityHashCode(this) & 0xFFF));
            sbTag.append('.');
            if (givenPostfix != null) {
                sbTag.append(givenPostfix);
            }
            sbTag.append("] ");
            if (sb != null) {
                sb.append(sbTag.toString());
            }
            return sbTag.toString();
        }
        /**
         * Starts a background-priority HandlerThread and its handler only when none exists, and
         * returns true in that case. The receiver is registered with the background handler as its
         * scheduler, so onReceive runs on that thread. Registration requires senders to hold
         * INTENT_PERMISSION, and a failure to register is ignored.
         */
        private boolean createThread(ThreadConfiguration config) {
            boolean newCreate = false;
            if (this.thread == null) {
                this.thread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
                this.thread.start();
                // Each new handler creates a new criticalSection and, once its first message runs,
                // a new cache in the shared threadConfig.
                this.threadHandler = createBackgroundHandler(config, this.context, this.thread.getLooper(), null, this.threadCallback, true, this.slotNphone, null);
                this.intentReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        sendMessage(obtainMessage(EVENT_RX_BROADCAST_INTENT, intent));
                    }
                };
                try {
                    this.context.registerReceiver(intentReceiver, new IntentFilter(NOTIFY_INTENT), INTENT_PERMISSION, this.threadHandler);
                } catch (Throwable exRegister) {
                    // ignore
                }
                newCreate = true;
            }
            return newCreate;
        }
        /**
         * Sends a request in the layout the background handler expects: {intent, reply handler,
         * EVENT_END_INTENT, log prefix}. Returns receivedIntents plus one when the send succeeds.
         * If it fails, for instance with no handler after finishThread, the count is returned
         * unchanged.
         */
        private int notifyThread(int what, int arg1, int arg2, Object obj, String logPrefix) {
            int processingIntents = this.receivedIntents;
            Object[] params = {obj, this, Integer.valueOf(EVENT_END_INTENT), logPrefix};
            try {
                this.threadHandler.sendMessage(this.threadHandler.obtainMessage(what, arg1, arg2, params));
                processingIntents ++;
            } catch (Throwable e) {
                // intended ignore
            }
            return processingIntents;
        }
        /**
         * Unregisters the receiver first, so no broadcast is posted to a thread that is quitting,
         * then quits the thread. Clearing the fields lets createThread start a fresh thread later.
         */
        private void finishThread() {
            if (this.thread != null) {
                try {
                    this.context.unregisterReceiver(this.intentReceiver);
                } catch (Throwable ex) {
                    // Ignore if already unregistered
                }
                this.intentReceiver = null;
                this.threadHandler = null;
    
                destoryThreadObject(this.thread);
                this.thread = null;
            }
        }
    }
    /**
     * A Service that handles NOTIFY_INTENT requests on a background thread; subclasses name their
     * ThreadCallback class through getCallbackClass. The static forceToggle methods start the
     * service with a setup intent and return a preview of the expected state, based on the status
     * cached in its preferences file. Each start command is counted, and the service stops itself
     * once the last request has replied. Commands that arrive after it decided to stop are sent
     * again, so a new instance handles them.
     */
    public static class WidgetHelper extends Service {
        /**
         * Preferences file shared by the static preview lookups and by the background handler's
         * initial cache load. It is named after WidgetHelper itself, not the subclass, so every
         * subclass shares one file.
         */
        private final static String SHARED_PREFERENCE_FILE = WidgetHelper.class.getSimpleName();
        private final static int EVENT_INIT = 1;
        private final static int EVENT_NEW_INTENT = 2;
        private final static int EVENT_END_INTENT = EVENT_NEW_INTENT + 1;
        private Context context;
        private HandlerThread thread;
        private Handler threadHandler;
        private Handler mainHandler;
        private ThreadConfiguration threadConfig;
        private int receivedIntents;
        /**
         * Running number given to each accepted start command. It is shown in hex in log tags to
         * tell requests apart.
         */
        private int seqNoIntents;
        /**
         * Set once the count reaches zero and stopSelf is called. After that, start commands are
         * passed on to a new service start instead of being handled here.
         */
        private boolean stopReceiveIntents;
    
        /**
         * Subclasses return a ThreadCallback subclass with a public no-argument constructor. It is
         * instantiated on the main thread during initialization; if that fails, an error is logged
         * and no callback is set.
         */
        public Class getCallbackClass() {
            return null;
        }
        
        /** Force toggle mobile data, optional preferred status
         * @param context
         * @param slotNphone
         * @param prefer Null to toggle the cached status
         * @param widgetHelperClass
         * @return Expected state after the toggle
         */
        public final static Setting forceToggleMobileData(Context context, Selection slotNphone, Setting prefer, Class widgetHelperClass) {
            // Starts the service (the subclass given by widgetHelperClass) and returns without
            // waiting; a start failure is not reported. The return value is prefer or, for a
            // toggle, the inverse of the value cached in preferences. It is null when nothing is
            // cached or the cached setting cannot be toggled.
            String logTag = "A.";
            activeService(context, widgetHelperClass, createSetupIntentForBackgroundHandler(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, prefer, null, logTag));
            Setting preview = prefer;
            if (preview == null) {
                preview = Setting.invertUi((Setting) findCachedStatus(context, HTC_SETTING_TYPE_MOBILE_DATA, slotNphone, Setting.class, logTag));
                logTogglePreview(HTC_SETTING_TYPE_MOBILE_DATA, preview);
            }
            return preview;
        }
        
        /** Force toggle data roaming, optional preferred status
         * @param context
         * @param slotNphone
         * @param prefer Null to toggle the cached status
         * @param widgetHelperClass
         * @return Expected state after the toggle
         */
        public final static DataRoamingSetting forceToggleDataRoaming(Context context, Selection slotNphone, DataRoamingSetting prefer, Class widgetHelperClass) {
            // Same as forceToggleMobileData but for data roaming; the preview toggles the first
            // present sub-setting.
            String logTag = "B.";
            activeService(context, widgetHelperClass, createSetupIntentForBackgroundHandler(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, prefer, null, logTag));
            DataRoamingSetting preview = prefer;
            if (preview == null) {
                preview = DataRoamingSetting.invertUi((DataRoamingSetting) findCachedStatus(context, HTC_SETTING_TYPE_DATA_ROAMING, slotNphone, DataRoamingSetting.class, logTag));
                logTogglePreview(HTC_SETTING_TYPE_DATA_ROAMING, preview);
            }
            return preview;
        }
        
        /** Force toggle data roaming sound, optional preferred status
         * @param context
         * @param slotNphone
         * @param prefer Null to toggle the cached status
         * @param widgetHelperClass
         * @return Expected state after the toggle
         */
        public final static Setting forceToggleDataRoamingSound(Context context, Selection slotNphone, Setting prefer, Class widgetHelperClass) {
            // Same scheme, applied to the roaming sound setting.
            String logTag = "C.";
            activeService(context, widgetHelperClass, createSetupIntentForBackgroundHandler(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, prefer, null, logTag));
            Setting preview = prefer;
            if (preview == null) {
                preview = Setting.invertUi((Setting) findCachedStatus(context, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, slotNphone, Setting.class, logTag));
                logTogglePreview(HTC_SETTING_TYPE_DATA_ROAMING_SOUND, preview);
            }
            return preview;
        }
        
        /** Force update data path
         * @param context
         * @param slotNphone
         * @param widgetHelperClass
         * @return The given data path
         */
        public final static Selection forceToggleDataPath(Context context, Selection slotNphone, Class widgetHelperClass) {
            // The data path has no toggle. The request sets the given path, which is also returned
            // as the expected state.
            String logTag = "D.";
            activeService(context, widgetHelperClass, createSetupIntentForBackgroundHandler(context, HTC_SETTING_TYPE_DATA_PATH, slotNphone, null, logTag));
            return slotNphone;
        }

        /** Force notify callbacks to get newly updated status (including customization)
         * @param context
         * @param slotNphone
         * @param widgetHelperClass
         * @return Null if the service was started, otherwise the failure
         */
        public final static Throwable forceCallbackUpdate(Context context, Selection slotNphone, Class widgetHelperClass) {
            // Starts the service with a forced query, so every monitored item is re-read and
            // reported. The background handler uses its own configured selection, which is null
            // for this service, rather than slotNphone. Returns the start failure, if any.
            return activeService(context, widgetHelperClass, createForceQueryIntentForBackgroundHandler(context, null, slotNphone, "E."));
        }
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
        @Override
        public void onCreate() {
            super.onCreate();
            // Initialization is posted to the main-thread handler. It therefore runs before any
            // start command is forwarded, and the background handler exists by then.
            init(getApplicationContext());
        }
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Accepted commands are counted now and forwarded through the main handler, with
            // startId in arg1 and the sequence number in arg2.
            if (!this.stopReceiveIntents) {
                this.receivedIntents ++;
                this.seqNoIntents ++;
                this.mainHandler.sendMessage(this.mainHandler.obtainMessage(EVENT_NEW_INTENT, startId, this.seqNoIntents, intent));
            } else {
                StringBuilder sb = new StringBuilder();
                appendLogTag(sb, (intent != null ? intent.getStringExtra(HTC_NOTIFY_LOG_TAG) : null));
                sb.append("resend ");
                sb.append(startId);
                if (intent != null) {
                    sb.append(':');
                    sb.append(intent.getAction());
                }
    
                Throwable exception = null;
                try {
                    // A command that arrives after the service decided to stop is released here.
                    // Its intent is then started again as delivered, without a class, so a fresh
                    // service instance can handle it once this one stops.
                    stopSelfResult(startId);
                } catch (Throwable exStopSelf) {
                    exception = exStopSelf;
                }
                if (exception != null) {
                    sb.append(" stop-fail");
                }
    
                Throwable exceptionService = activeService(this.context, null, intent);
                if (exceptionService != null) {
                    sb.append(" resend-fail");
                }
                if (exception == null) {
                    exception = exceptionService;
                }
    
                Log.d(LOG_TAG, sb.toString(), exception);
            }
            // Not sticky: the system does not restart the service after killing it unless start
            // intents are pending.
            return START_NOT_STICKY;
        }
        @Override
        public void onDestroy() {
            // Quits the background thread; what happens to requests still queued depends on
            // whether quitSafely is available.
            destoryThreadObject(this.thread);
            this.thread = null;
            super.onDestroy();
        }

        /**
         * Builds a tag such as '[abc.1f.A.] ' from the low 12 bits of the identity hash in hex and
         * the given suffix. The tag is appended to sb when one is given and is also returned.
         */
        private String appendLogTag(StringBuilder sb, String givenPostfix) {
            StringBuilder sbTag = new StringBuilder();
            sbTag.append('[');
            sbTag.append(Integer.toHexString(System.identityHashCode(this) & 0xFFF));
            sbTag.append('.');
            if (givenPostfix != null) {
                sbTag.append(givenPostfix);
            }
            sbTag.append("] ");
            if (sb != null) {
                sb.append(sbTag.toString());
            }
            return sbTag.toString();
        }
        /**
         * Creates the main-thread handler that holds the service's bookkeeping. It then posts
         * EVENT_INIT with the thread name and the application context, so thread creation happens
         * on the main looper, in order with later commands.
         */
        private void init(Context context) {
            this.context = context;
            this.mainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Throwable exception = null;
                    StringBuilder sb = null;

                    Object[] params;
                    switch (msg.what) {
                        case EVENT_INIT:
                            // Holds the thread name and the context
                            params = (Object[]) msg.obj;
                            // The thread is named after the subclass's simple name.
                            thread = new HandlerThread((String) params[0], Process.THREAD_PRIORITY_BACKGROUND);
                            thread.start();
                            ThreadCallback cbObject = null;
                            try {
                                // If the class is null or cannot be instantiated as a
                                // ThreadCallback, the error is logged and the callback stays null.
                                cbObject = (ThreadCallback) getCallbackClass().newInstance();
                            } catch (Throwable exCallbackClass) {
                                StringBuilder sbErr = new StringBuilder();
                                appendLogTag(sbErr, null);
                                logAddVersion(sbErr, null, " Given class incompatible");
                                Log.e(LOG_TAG, sbErr.toString(), exCallbackClass);
                            }
                            threadConfig = new ThreadConfiguration();
                            threadConfig.context = (Context) params[1];
                            threadConfig.callback = cbObject;
                            // Unlike NonWidgetHelper, the cache is seeded from the shared
                            // preferences file. Selection matching is off, so broadcast queries
                            // follow each intent's selection, and forced queries use no selection.
                            threadConfig.cacheInPreference = SHARED_PREFERENCE_FILE;
                            threadHandler = createBackgroundHandler(threadConfig, (Context) params[1], thread.getLooper(), SHARED_PREFERENCE_FILE, cbObject, false, null, appendLogTag(null, null));
                            break;
                        case EVENT_NEW_INTENT:
                            // Request layout expected by the background handler: the intent, this
                            // handler for the reply, the reply code, and a log prefix built from
                            // the hex sequence number and the intent's own tag.
                            params = new Object[4];
                            params[0] = msg.obj;
                            params[1] = mainHandler;
                            params[2] = Integer.valueOf(EVENT_END_INTENT);
                            String intentLogTag = null;
                            if (msg.obj != null && msg.obj instanceof Intent) {
                                intentLogTag = ((Intent) msg.obj).getStringExtra(HTC_NOTIFY_LOG_TAG);
                            }

                            sb = new StringBuilder();
                            sb.append(Integer.toHexString(msg.arg2));
                            if (intentLogTag != null) {
                                sb.append('.');
                                sb.append(intentLogTag);
                            }
                            params[3] = appendLogTag(null, sb.toString());
                            sb = null;
                            threadHandler.sendMessage(threadHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, params));
                            break;
                        case EVENT_END_INTENT:
                            sb = new StringBuilder();
                            sb.append(Integer.toHexString(msg.arg2));
                            sb.append('.');
                            String endTagPostfix = sb.toString();
                            sb = null;
                            handleCacheWriteback(endTagPostfix, msg.obj);

                            if (runtimeDebugOn()) {
                                sb = new StringBuilder();
                                appendLogTag(sb, endTagPostfix);
                                sb.append("stopping service ");
                                sb.append(receivedIntents);
                            }
                            // The guard keeps the count from going negative. When it reaches zero
                            // the service stops accepting work and stops itself; a failure to stop
                            // is logged.
                            if (receivedIntents > 0) {
                                receivedIntents --;
                                if (receivedIntents <= 0) {
                                    stopReceiveIntents = true;
                                    if (sb != null) {
                                        sb.append(" done");
                                    }
                                    try {
                                        stopSelf();
                                    } catch (Throwable exStopSelf) {
                                        sb = new StringBuilder();
                                        appendLogTag(sb, endTagPostfix);
                                        sb.append("stop service");
                                        exception = exStopSelf;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    if (sb != null) {
                        Log.d(LOG_TAG, sb.toString(), exception);
                    }
                }
            };

            Object[] params = new Object[2];
            params[0] = this.getClass().getSimpleName();
            params[1] = context;
            mainHandler.sendMessage(mainHandler.obtainMessage(EVENT_INIT, params));
        }
        private void handleCacheWriteback(String tagPostfix, Object writeback) {
            if (writeback != null) {
                SharedPreferences.Editor editor = null;
                LinkedList<CachedSetting> updateList = (LinkedList<CachedSetting>) writeback;
                for (CachedSetting updateItem : updateList) {
                    boolean performUpdate = false;
                    if (updateItem != null) {
                        if (TextUtils.equals(updateItem.field, HTC_SETTING_TYPE_MOBILE_DATA)
                                || TextUtils.equals(updateItem.field, HTC_SETTING_TYPE_MOBILE_DATA_MENU)
                                || TextUtils.equals(updateItem.field, HTC_SETTING_TYPE_DATA_ROAMING)
                                || TextUtils.equals(updateItem.field, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)
                                || TextUtils.equals(updateItem.field, HTC_SETTING_TYPE_DATA_PATH)) {
                            performUpdate = true;
                        }
                    }
                    if (performUpdate && editor == null) {
                        SharedPreferences pref = CachedSetting.getCachedPreferences(this.context, SHARED_PREFERENCE_FILE, LOG_TAG, " Fail to update current status");
                        if (pref != null) {
                            editor = pref.edit();
                        }
                    }
                }
    
                if (editor != null) {
                    editor.apply();
                }
            }
        }
        /**
         * Reads one cached value straight from the shared preferences file, outside the service.
         * It loads every record for the field and picks the one for the selection whose value has
         * a matching class. Only the toggle previews use it.
         */
        private static Object findCachedStatus(Context context, String field, Selection slotNphone, Class cls, String logTag) {
            String prefErrMessage = (runtimeDebugOn() ? logTag + "Fail to load previous status" : null);
            SharedPreferences shpref = CachedSetting.getCachedPreferences(context, SHARED_PREFERENCE_FILE, LOG_TAG, prefErrMessage);
            LinkedList<CachedSetting> cacheLine = CachedSetting.loadCachedStatus(shpref, field, cls, logTag);
            CachedSetting filter = new CachedSetting();
            filter.field = field;
            filter.slotNphone = slotNphone;
            filter.clsOfSetting = cls;
            return CachedSetting.readCachedStatus(cacheLine, filter);
        }
        /**
         * Debug-only log of the preview, using the same text forms as the cache; a Setting whose
         * value and flags are all false logs as 'preview dataSetting: 000'.
         */
        private static void logTogglePreview(String field, Parcelable preview) {
            if (preview != null && runtimeDebugOn()) {
                StringBuilder sb = new StringBuilder();
                sb.append("preview ");
                sb.append(field);

                CharArrayWriter writer = new CharArrayWriter();
                if ((preview instanceof Setting)) {
                    sb.append(": ");
                    Setting.fillIntoWriter(writer, (Setting) preview);
                    sb.append(writer.toString());
                } else if ((preview instanceof DataRoamingSetting)) {
                    sb.append(": ");
                    DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) preview);
                    sb.append(writer.toString());
                } else if ((preview instanceof Menu)) {
                    sb.append(": ");
                    ((Menu) preview).logToStringBuilder(sb);
                }

                Log.d(LOG_TAG, sb.toString());
            }
        }
        /**
         * Starts the service for intent, first pointing the intent at widgetHelperClass when that
         * class is a WidgetHelper subclass. Returns the exception startService threw, or
         * ClassNotFoundException when startService returns null because no matching service
         * exists, or null on success.
         */
        private static Throwable activeService(Context context, Class widgetHelperClass, Intent intent) {
            Throwable exception = null;
            ComponentName compService = null;

            if (widgetHelperClass != null && WidgetHelper.class.isAssignableFrom(widgetHelperClass)) {
                intent.setClassName(context, widgetHelperClass.getName());
            }

            try {
                compService = context.startService(intent);
            } catch (Throwable exStart) {
                exception = exStart;
            }

            if (compService == null && exception == null) {
                exception = new ClassNotFoundException("No service existed");
            }

            return exception;
        }

    }

    /**
     * Appends prefix, VERSION and postfix to sb, or to a new builder, and returns the builder's
     * whole text, not just the appended part. With sb and both affixes null it returns VERSION
     * alone.
     */
    private static String logAddVersion(StringBuilder sb, String prefix, String postfix) {
        StringBuilder verSb = sb;
        if (verSb == null) {
            verSb = new StringBuilder();
        }
        if (prefix != null) {
            verSb.append(prefix);
        }
        verSb.append(VERSION);
        if (postfix != null) {
            verSb.append(postfix);
        }
        return verSb.toString();
    }
    /**
     * Formats exception messages as the given text, ' API', the API level, a space and the library
     * version; a null text becomes 'Unknown'. For example 'access pm' on API 23 gives 'access pm
     * API23 ' followed by VERSION.
     */
    private static String logExceptionPrefix(String prefix) {
        StringBuilder sb = new StringBuilder();
        if (prefix == null) {
            sb.append("Unknown");
        } else {
            sb.append(prefix);
        }
        sb.append(" API");
        sb.append(getAndroidApiLevel());
        sb.append(' ');

        return logAddVersion(sb, null, null);
    }
    /** Display key-value pair text, for logs only */
    private static String logValue(String prefix, Selection slotNphone, Object value) {
        // Returns '' unless a prefix or a selection is given; otherwise it appends '[selection
        // text]', a space, and the value. Settings use their three-character form, and arrays show
        // the first element, '...*' and the length, so {'a','b'} gives 'a...*2'. Unknown types
        // show '...', and null shows 'null'. Callers pass no prefix, so values logged without a
        // selection, such as the data path, add nothing.
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }

        if (slotNphone != null) {
            if (prefix != null) {
                sb.append(' ');
            }
            sb.append('[');
            sb.append(Selection.fillIntoString(slotNphone));
            sb.append(']');
        }

        if (sb.length() > 0) {
            sb.append(' ');
            if (value != null) {
                if ((value instanceof Setting)) {
                    CharArrayWriter writer = new CharArrayWriter();
                    Setting.fillIntoWriter(writer, (Setting) value);
                    sb.append(writer.toString());
                } else if ((value instanceof DataRoamingSetting)) {
                    CharArrayWriter writer = new CharArrayWriter();
                    DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) value);
                    sb.append(writer.toString());
                } else if ((value instanceof Menu)) {
                    ((Menu) value).logToStringBuilder(sb);
                } else if ((value instanceof Long[])) {
                    int lenArray = ((Long[]) value).length;
                    if (lenArray > 0) {
                        sb.append(((Long[]) value)[0]);
                    }
                    sb.append("...*");
                    sb.append(lenArray);
                } else if ((value instanceof Long)) {
                    sb.append((Long) value);
                } else if ((value instanceof String[])) {
                    int lenArray = ((String[]) value).length;
                    if (lenArray > 0) {
                        sb.append(((String[]) value)[0]);
                    }
                    sb.append("...*");
                    sb.append(lenArray);
                } else if ((value instanceof String)) {
                    sb.append((String) value);
                } else {
                    sb.append("...");
                }
            } else {
                sb.append((Object) null);
            }
        }

        return sb.toString();
    }
    private static Long getCurrentTimeMs() {
        Long result = null;

        long systime = SystemClock.elapsedRealtime();
        if (systime > 0 && systime < -640192512L) {
            result = Long.valueOf(systime);
        }
        
        return result;
    }
    // Helper
    /**
     * @param c Boolean to convert
     * @return Signed character '0' for false, '1' for true, and '-' for null
     */
    private static char convertBooleanToChar(Boolean c) {
        char result = '-';
        if (c != null) {
            if (c) {
                result = '1';
            } else {
                result = '0';
            }
        }
        return result;
    }
    /**
     * @param c Convert from int Ascii
     * @return Null for '-', false for '0', otherwise true
     */
    private static Boolean convertIntToBoolean(int c) {
        Boolean result = null;
        if (c != '-') {
            result = (c != '0');
        }
        return result;
    }
    /**
     * Reads a field declared on the object's own class by name, private fields included. An
     * inherited or missing field throws NoSuchFieldException, which the value-type constructors
     * treat as that field being absent.
     */
    private static Object getFieldFromObject(Object o, String fieldName) throws Throwable {
        Class cls = o.getClass();
        Field fld = cls.getDeclaredField(fieldName);
        fld.setAccessible(true);
        return fld.get(o);
    }
    /** Helper
     * @param a
     * @param b
     * @return True if same value or both null, or false if one value is null */
    private static boolean matchLongValue(Long a, Long b) {
        boolean matchValue = false;

        if (a == null) {
            if (b == null) {
                matchValue = true;
            } else {
                matchValue = false;
            }
        } else if (b != null) {
            matchValue = a.equals(b);
        }

        return matchValue;
    }

    ///////////////////////////////////////////////////////
    // Deal with old framework for data roaming settings
    ///////////////////////////////////////////////////////
    private static void setDataRoamingInSettings(Context context, int value, Throwable prevEx) throws Throwable {

        // From API 17 data roaming lives in Settings.Global. That class is reached by reflection,
        // and the DATA_ROAMING constant's own value is used as the key; older levels use the
        // Settings.Secure key 'data_roaming'. On the reflective path a failure arrives wrapped in
        // InvocationTargetException, so callers unwrap it with getThrowableBeforeInvoke.
        if (getAndroidApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Class<?> cls = Class.forName("android.provider.Settings$Global");
            Method mth = cls.getMethod("putInt", ContentResolver.class, String.class, int.class);
            Field fld = cls.getField("DATA_ROAMING");
            mth.invoke(null, context.getContentResolver(), (String) fld.get(null), value);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), "data_roaming", value);
        }
    }
    private static int getDataRoamingInSettings(Context context, Throwable prevEx) throws Throwable {
        int value;

        // Same split by API level for reading. getInt without a default throws when the setting
        // has no value, and callers treat that as a failed read.
        if (getAndroidApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Class<?> cls = Class.forName("android.provider.Settings$Global");
            Method mth = cls.getMethod("getInt", ContentResolver.class, String.class);
            Field fld = cls.getField("DATA_ROAMING");
            Integer intValue = (Integer) mth.invoke(null, context.getContentResolver(), (String) fld.get(null));
            value = intValue.intValue();
        } else {
            value = Settings.Secure.getInt(context.getContentResolver(), "data_roaming");
        }
        return value;
    }

    //////////////////////////////
    // Global Method
    //////////////////////////////
    /** Framework call interface  */
    public static Throwable setValue(Context context, Selection slotNphone, String settingType, Object[] value, String privilege) {
        // Writes one setting to the provider and returns the failure instead of throwing; null
        // means the provider accepted the write. The array type of value chooses how the data is
        // written. A Selection array sets slot and phone type, and a Setting array packs its
        // elements into the value, uiGrayOut and uiHide strings. String or Long arrays, or null,
        // become a bulk insert with one row per element.
        Throwable exception = null;

        // A null context or empty type is rejected at once with IllegalArgumentException, without
        // contacting the provider.
        if (context != null && !TextUtils.isEmpty(settingType)) {
            boolean srcInFramework = isFrameworkSourceCode();
            boolean DEBUG = HTC_DEBUG_DEVELOPMENT;
            StringBuilder sbDebug = null;

            // Delegate to the framework copy by reflection
            if (!srcInFramework) {
                // Outside the framework package the call is forwarded to the framework copy's own
                // setValue, and its result is returned. The selection and any Selection or Setting
                // values are rebuilt as that copy's classes from their value arrays; other arrays
                // pass through unchanged.
                try {
                    String fwMobileNetwork = getFrameworkClassName();
                    Class<?> cls = Class.forName(fwMobileNetwork);
                    Class clsSelection = Class.forName(fwMobileNetwork + "$Selection");
                    Object o = null;
                    if (slotNphone != null) {
                        Constructor cnstrSelection = clsSelection.getConstructor(Object.class);
                        o = cnstrSelection.newInstance(objectToFramework(slotNphone));
                    }
                    Object[] valueArray = null;
                    if (value != null) {
                        if ((value instanceof Selection[]) || (value instanceof MobileNetwork.Setting[])) {
                            StringBuilder sbFwMobileNetworkSetting = new StringBuilder();
                            sbFwMobileNetworkSetting.append(fwMobileNetwork);
                            boolean structSetting = true;
                            if (value instanceof Selection[]) {
                                sbFwMobileNetworkSetting.append("$Selection");
                                structSetting = false;
                            }
                            if (structSetting) {
                                sbFwMobileNetworkSetting.append("$Setting");
                            }
                            Class clsValue = Class.forName(sbFwMobileNetworkSetting.toString());
                            // Array.newInstance gives an array typed as the framework class, so
                            // the reflected method receives the element type its instanceof checks
                            // expect.
                            valueArray = (Object[]) Array.newInstance(clsValue, value.length);
                            for (int i = 0; i < value.length; i ++) {
                                Constructor cnstr = clsValue.getConstructor(Object.class);
                                valueArray[i] = cnstr.newInstance(objectToFramework(value[i]));
                            }
                        } else {
                            valueArray = value;
                        }
                    }
                    Method mth = cls.getDeclaredMethod("setValue", Context.class, clsSelection, String.class, Object[].class, String.class);
                    mth.setAccessible(true);
                    exception = (Throwable) mth.invoke(null, context, o, settingType, valueArray, privilege);
                } catch (Throwable e) {
                    // A missing framework class or method ends up here, and the unwrapped cause is
                    // returned to the caller.
                    exception = getThrowableBeforeInvoke(e);
                }
            }
    
            // Access the HTC content provider directly
            if (srcInFramework) {
                Uri htcUri = null;
                try {
                    // A provider that is missing, disabled, hidden or wrongly signed leaves htcUri
                    // null. That error is kept, and each attempt starts from it.
                    Uri.Builder htcInterface = getHtcMobileNetwork(context);
                    if (htcInterface != null) {
                        htcUri = htcInterface.build();
                    }
                } catch (Throwable exHtcInterface) {
                    if (exception == null) {
                        exception = exHtcInterface;
                    }
                }
    
                Throwable exEachTry = null;
                int indexRetry = 0;
                // Without a privilege, attempts run for indexRetry 0 and 1; with one, for 0
                // through 3. The pauses between attempts come from HTC_CP_UPDATE_RETRY_DELAY_MS in
                // order.
                int maxRetry = (privilege == null ? 1 : HTC_CP_UPDATE_RETRY_DELAY_MS.length);
                while (indexRetry <= maxRetry) {
                    // Each attempt starts from the provider lookup error, so a lookup failure is
                    // reported even when no client call is made.
                    exEachTry = exception;
                    sbDebug = (DEBUG ? new StringBuilder() : null);
                    Uri.Builder htcInterface = null;
                    ContentProviderClient client = null;
                    if (htcUri != null) {
                        try {
                            client = getContentProviderClient(context, htcUri, "set");
                        } catch (Throwable exProviderClient) {
                            if (exEachTry == null) {
                                exEachTry = exProviderClient;
                            }
                        }
                        // The URI path is the setting type, for example dataSetting for mobile
                        // data.
                        htcInterface = new Uri.Builder();
                        htcInterface.scheme(htcUri.getScheme());
                        htcInterface.authority(htcUri.getAuthority());
                        htcInterface.appendPath(settingType);
                    }
    
                    if (client != null) {
                        ContentValues values = new ContentValues();
                        ContentValues[] valuesArry = null;
                        // The user id is read again on every attempt and, when known, sent in the
                        // user column.
                        Long userId = getUserID();
                        try {
                            if (slotNphone != null) {
                                if (slotNphone.slot != null) {
                                    values.put(HTC_SETTING_SLOT, slotNphone.slot);
                                }
                                if (slotNphone.phoneType != null) {
                                    values.put(HTC_SETTING_PHONE_TYPE, slotNphone.phoneType);
                                }
                            }
                            if (userId != null) {
                                values.put(HTC_SETTING_USER, userId);
                            }
            
                            boolean isBulkInsert = false;
                            if (value != null) {
                                // Only the first Selection is used; its slot and phone type
                                // overwrite those of slotNphone in the same ContentValues.
                                if ((value instanceof Selection[])) {
                                    if (value.length > 0) {
                                        Selection eachValue = ((Selection[]) value)[0];
                                        if (eachValue != null) {
                                            if (DEBUG && indexRetry <= 0) {
                                                sbDebug.append(" into [");
                                                if (eachValue.slot != null) {
                                                    sbDebug.append(eachValue.slot);
                                                } else {
                                                    sbDebug.append('-');
                                                }
                                                sbDebug.append(':');
                                                if (eachValue.phoneType != null) {
                                                    sbDebug.append(eachValue.phoneType);
                                                } else {
                                                    sbDebug.append('-');
                                                }
                                                sbDebug.append(']');
                                            }
                                            if (eachValue.slot != null) {
                                                values.put(HTC_SETTING_SLOT, eachValue.slot);
                                            }
                                            if (eachValue.phoneType != null) {
                                                values.put(HTC_SETTING_PHONE_TYPE, eachValue.phoneType);
                                            }
                                        }
                                    }
                                } else if ((value instanceof Setting[])) {
                                    // Each Setting becomes one character in each of three parallel
                                    // strings, with null elements written as '-'. The roaming
                                    // array {generic (true, null, false), null, area (false,
                                    // false, false)} gives value '1-0', uiGrayOut '--0' and uiHide
                                    // '0-0'.
                                    if (value.length > 0) {
                                        StringBuilder sbValue = new StringBuilder();
                                        StringBuilder sbGrayout = new StringBuilder();
                                        StringBuilder sbHide = new StringBuilder();
                                        for (Setting eachValue : (Setting[]) value) {
                                            if (eachValue != null) {
                                                sbValue.append(convertBooleanToChar(eachValue.value));
                                                sbGrayout.append(convertBooleanToChar(eachValue.grayOut));
                                                sbHide.append(convertBooleanToChar(eachValue.hide));
                                            } else {
                                                sbValue.append(convertBooleanToChar(null));
                                                sbGrayout.append(convertBooleanToChar(null));
                                                sbHide.append(convertBooleanToChar(null));
                                            }
                                        }
                                        if (DEBUG && indexRetry <= 0) {
                                            sbDebug.append(" into [");
                                            sbDebug.append(sbValue.toString());
                                            sbDebug.append(sbGrayout.toString());
                                            sbDebug.append(sbHide.toString());
                                            sbDebug.append(']');
                                        }
                                        values.put(HTC_SETTING_VALUE, sbValue.toString());
                                        values.put(HTC_SETTING_UI_GRAYOUT, sbGrayout.toString());
                                        values.put(HTC_SETTING_UI_HIDE, sbHide.toString());
                                    } else {
                                        if (DEBUG && indexRetry <= 0) {
                                            sbDebug.append(" into [---]");
                                        }
                                        // An empty Setting array writes explicit nulls to all
                                        // three columns.
                                        values.putNull(HTC_SETTING_VALUE);
                                        values.putNull(HTC_SETTING_UI_GRAYOUT);
                                        values.putNull(HTC_SETTING_UI_HIDE);
                                    }
                                } else if ((value instanceof String[])) {
                                    // The first row carries the selection, the user and the first
                                    // element; each later element gets a row holding only its
                                    // value. {'a','b'} with slot 1 and no user gives the rows
                                    // {slot 1, value 'a'} and {value 'b'}.
                                    if (value.length > 0) {
                                        values.put(HTC_SETTING_VALUE, ((String[]) value)[0]);
                                        if (DEBUG && indexRetry <= 0) {
                                            sbDebug.append(" into S[");
                                            sbDebug.append(((String[]) value)[0]);
                                            sbDebug.append(']');
                                            if (value.length > 1) {
                                                sbDebug.append('*');
                                                sbDebug.append(value.length);
                                            }
                                        }
                                    } else {
                                        if (DEBUG && indexRetry <= 0) {
                                            sbDebug.append(" into S*0");
                                        }
                                    }
                                    // An empty array with no selection and no user gives a
                                    // zero-row bulk insert; when either is present, a single row
                                    // without a value is sent.
                                    if (values.size() > 0) {
                                        valuesArry = new ContentValues[Math.max(1, value.length)];
                                        valuesArry[0] = values;
                                        for (int idxArray = 1; idxArray < value.length; idxArray ++) {
                                            valuesArry[idxArray] = new ContentValues();
                                            valuesArry[idxArray].put(HTC_SETTING_VALUE, ((String[]) value)[idxArray]);
                                        }
                                    } else {
                                        valuesArry = new ContentValues[0];
                                    }
                                    isBulkInsert = true;
                                } else if ((value instanceof Long[])) {
                                    if (value.length > 0) {
                                        values.put(HTC_SETTING_VALUE, ((Long[]) value)[0]);
                                        if (DEBUG && indexRetry <= 0) {
                                            sbDebug.append(" into L[");
                                            sbDebug.append(((Long[]) value)[0]);
                                            sbDebug.append(']');
                                            if (value.length > 1) {
                                                sbDebug.append('*');
                                                sbDebug.append(value.length);
                                            }
                                        }
                                    } else {
                                        if (DEBUG && indexRetry <= 0) {
                                            sbDebug.append(" into L*0");
                                        }
                                    }
                                    if (values.size() > 0) {
                                        valuesArry = new ContentValues[Math.max(1, value.length)];
                                        valuesArry[0] = values;
                                        for (int idxArray = 1; idxArray < value.length; idxArray ++) {
                                            valuesArry[idxArray] = new ContentValues();
                                            valuesArry[idxArray].put(HTC_SETTING_VALUE, ((Long[]) value)[idxArray]);
                                        }
                                    } else {
                                        valuesArry = new ContentValues[0];
                                    }
                                    isBulkInsert = true;
                                }
                            } else {
                                if (DEBUG && indexRetry <= 0) {
                                    sbDebug.append(" into null");
                                }
                                // A null value is sent as a bulk insert with a null array.
                                isBulkInsert = true;
                            }
                            if (privilege != null) {
                                if (DEBUG && indexRetry <= 0) {
                                    sbDebug.append(" by[");
                                    sbDebug.append(privilege);
                                    sbDebug.append(']');
                                }
                                // valuesArry[0] is this same object, so the privilege also reaches
                                // the first bulk row. It does not reach a zero-row insert.
                                values.put(HTC_SETTING_PRIVILEGE, privilege);
                            }
                            int updated;
                            // Selection and Setting arrays, and any other value type not handled
                            // above, are applied as an update of the type's row. Everything else
                            // is a bulk insert.
                            if (valuesArry == null && !isBulkInsert) {
                                updated = client.update(htcInterface.build(), values, null, null);
                            } else {
                                updated = client.bulkInsert(htcInterface.build(), valuesArry);
                            }
                            // Zero affected rows counts as a failure of this attempt.
                            if (updated <= 0) {
                                StringBuilder sbWrite = new StringBuilder();
                                sbWrite.append("update value [");
                                sbWrite.append(settingType);
                                sbWrite.append(']');
                                if (valuesArry != null) {
                                    sbWrite.append('*');
                                    sbWrite.append(valuesArry.length);
                                }
                                sbWrite.append(" to HTC");
                                exEachTry = new UnsupportedOperationException(logExceptionPrefix(sbWrite.toString()));
                            }
                        } catch (Throwable exUpdate) {
                            // Intended
                            exEachTry = exUpdate;
                        }
                        try {
                            // The client is released after every attempt, and a new one is
                            // acquired on retry.
                            client.release();
                        } catch (Throwable exUnuse) {
                            // Intended
                        }
                    } else if (exEachTry == null) {
                        StringBuilder sbWrite = new StringBuilder();
                        sbWrite.append("set value [");
                        sbWrite.append(settingType);
                        sbWrite.append("] to HTC");
                        exEachTry = new UnsupportedOperationException(logExceptionPrefix(sbWrite.toString()));
                    }
    
                    boolean tryToRetry = false;
                    if (exEachTry != null) {
                        // A dead provider process or an oversized transaction is always retried.
                        // Any other error is retried only when no client could be acquired on a
                        // repeated attempt, so such a failure on the first attempt ends the loop.
                        if (exEachTry instanceof DeadObjectException || exEachTry instanceof TransactionTooLargeException) {
                            tryToRetry = true;
                        } else {
                            tryToRetry = (client == null && indexRetry > 0);
                        }
                    }
                    if (tryToRetry) {
                        if (DEBUG && indexRetry < maxRetry) {
                            Log.d(LOG_TAG, sbDebug.toString(), exEachTry);
                        }
                        try {
                            Thread.sleep(HTC_CP_UPDATE_RETRY_DELAY_MS[indexRetry]);
                        } catch (Throwable exSleeping) {
                            // ignore
                        }
                        indexRetry ++;
                    } else {
                        indexRetry = maxRetry + 1;
                    }
                }
                // The last attempt's error, or null, becomes the result.
                exception = exEachTry;
            }
    
            if (DEBUG) {
                Log.d(LOG_TAG, sbDebug.toString(), exception);
            }
        } else {
            exception = new IllegalArgumentException(logExceptionPrefix("set invalid value to HTC"));
        }

        return exception;
    }
    /** Framework call interface  */
    public static Setting[] getValue(Context context, Selection slotNphone, String settingType) throws Throwable {
        // Reads Setting rows for the type. The cast holds because frameworkReadCursor and the
        // forwarding path both build Setting arrays for Setting.class.
        return (Setting[]) getValueAsGivenClass(context, slotNphone, settingType, Setting.class);
    }
    /** Framework call interface  */
    public static Menu[] getValueAsMenu(Context context, Selection slotNphone, String settingType) throws Throwable {
        return (Menu[]) getValueAsGivenClass(context, slotNphone, settingType, Menu.class);
    }
    /** Framework call interface  */
    public static Object[] getValueAsGivenClass(Context context, Selection slotNphone, String settingType) throws Throwable {
        // Without a class argument the rows are read as Selections.
        return getValueAsGivenClass(context, slotNphone, settingType, Selection.class);
    }
    /**
     * Queries the provider for settingType rows matching the selection and user, and returns them
     * as an array of objectType (Selection, Setting, Menu, String or Long); otherwise it throws
     * the last failure. Outside the framework package the call is forwarded to the framework copy.
     * Its results are rebuilt as this copy's classes through their Object constructors, which read
     * the framework objects' fields by reflection. The forwarding path may return null, whereas
     * the direct path throws when no rows match.
     */
    public static Object[] getValueAsGivenClass(Context context, Selection slotNphone, String settingType, Class objectType) throws Throwable {
        Object[] result = null;

        Throwable exception = null;

        boolean DEBUG = HTC_DEBUG_DEVELOPMENT;
        StringBuilder sbDebug = (DEBUG ? new StringBuilder() : null);
        boolean srcInFramework = isFrameworkSourceCode();
        // Delegate to the framework copy by reflection
        if (!srcInFramework) {
            try {
                String fwMobileNetwork = getFrameworkClassName();
                Class<?> cls = Class.forName(fwMobileNetwork);
                Class clsSelection = Class.forName(fwMobileNetwork + "$Selection");
                Object o = null;
                if (slotNphone != null) {
                    Constructor cnstrSelection = clsSelection.getConstructor(Object.class);
                    o = cnstrSelection.newInstance(objectToFramework(slotNphone));
                }
                Method mth = cls.getDeclaredMethod("getValueAsGivenClass", Context.class, clsSelection, String.class, Class.class);
                mth.setAccessible(true);
                // Library value types are mapped to their framework counterparts by name. Other
                // classes, such as String or Long, are passed as they are, and the framework's
                // array is then returned unchanged.
                Class resultType = null;
                boolean isNativeClass = true;
                if (objectType != null) {
                    if (Selection.class.isAssignableFrom(objectType)) {
                        resultType = clsSelection;
                        isNativeClass = false;
                    } else if (DataRoamingSetting.class.isAssignableFrom(objectType)) {
                        resultType = Class.forName(fwMobileNetwork + "$DataRoamingSetting");
                        isNativeClass = false;
                    } else if (Setting.class.isAssignableFrom(objectType)) {
                        resultType = Class.forName(fwMobileNetwork + "$Setting");
                        isNativeClass = false;
                    } else if (Menu.class.isAssignableFrom(objectType)) {
                        resultType = Class.forName(fwMobileNetwork + "$Menu");
                        isNativeClass = false;
                    } else {
                        resultType = objectType;
                    }
                }
                Object[] fwResult = (Object[]) mth.invoke(null, context, o, settingType, resultType);
                if (fwResult != null) {
                    Constructor cnstrObject = null;
                    if (!isNativeClass) {
                        cnstrObject = objectType.getConstructor(Object.class);
                    }
                    if (cnstrObject != null) {
                        result = (Object[]) Array.newInstance(objectType, fwResult.length);
                        for (int i = 0; i < fwResult.length; i ++) {
                            result[i] = cnstrObject.newInstance(fwResult[i]);
                        }
                    } else {
                        result = fwResult;
                    }
                }
            } catch (Throwable e) {
                exception = getThrowableBeforeInvoke(e);
            }
        }

        // Access the HTC content provider directly
        if (srcInFramework) {
            // Invalid arguments are checked only on the direct path; the forwarding path leaves
            // them to the framework copy.
            if (context == null || TextUtils.isEmpty(settingType)) {
                exception = new IllegalArgumentException(logExceptionPrefix("get value from HTC"));
            } else {
                Uri htcUri = null;
                try {
                    Uri.Builder htcInterface = getHtcMobileNetwork(context);
                    if (htcInterface != null) {
                        htcUri = htcInterface.build();
                    }
                } catch (Throwable exHtcInterface) {
                    if (exception == null) {
                        exception = exHtcInterface;
                    }
                }

                Throwable exEachTry = null;
                int indexRetry = 0;
                // Queries always allow attempts for indexRetry 0 through 3, pausing between them
                // with the delays from HTC_CP_QUERY_RETRY_DELAY_MS in order.
                int maxRetry = HTC_CP_QUERY_RETRY_DELAY_MS.length;
                while (indexRetry <= maxRetry) {
                    exEachTry = exception;
                    sbDebug = (DEBUG ? new StringBuilder() : null);
                    Uri.Builder htcInterface = null;
                    ContentProviderClient client = null;
                    if (htcUri != null) {
                        try {
                            client = getContentProviderClient(context, htcUri, "get");
                        } catch (Throwable exProviderClient) {
                            if (exEachTry == null) {
                                exEachTry = exProviderClient;
                            }
                        }
                        htcInterface = new Uri.Builder();
                        htcInterface.scheme(htcUri.getScheme());
                        htcInterface.authority(htcUri.getAuthority());
                        htcInterface.appendPath(settingType);
                    }

                    if (client != null) {
                        Cursor c = null;
                        Long userId = getUserID();
                        try {
                            StringBuilder select = new StringBuilder();
                            int argIndex = 0;
                            // Each known part of the selection adds a clause that also accepts
                            // rows with no value in that column, so rows meant for every slot or
                            // phone type match as well. Slot 1, no phone type and user 0 give
                            // '(slot = ? OR slot IS NULL) AND (user = ? OR user IS NULL)' with
                            // arguments {'1', '0'}.
                            if (slotNphone != null && !slotNphone.isNull()) {
                                if (slotNphone.slot != null) {
                                    if (argIndex > 0) {
                                        select.append(" AND ");
                                    }
                                    select.append('(');
                                    select.append(HTC_SETTING_SLOT);
                                    select.append(" = ? OR ");
                                    select.append(HTC_SETTING_SLOT);
                                    select.append(" IS NULL)");
                                    argIndex ++;
                                }
                                if (slotNphone.phoneType != null) {
                                    if (argIndex > 0) {
                                        select.append(" AND ");
                                    }
                                    select.append('(');
                                    select.append(HTC_SETTING_PHONE_TYPE);
                                    select.append(" = ? OR ");
                                    select.append(HTC_SETTING_PHONE_TYPE);
                                    select.append(" IS NULL)");
                                    argIndex ++;
                                }
                            }
    
                            if (userId != null) {
                                if (argIndex > 0) {
                                    select.append(" AND ");
                                }
                                select.append('(');
                                select.append(HTC_SETTING_USER);
                                select.append(" = ? OR ");
                                select.append(HTC_SETTING_USER);
                                select.append(" IS NULL)");
                                argIndex ++;
                            }
    
                            String selectCommand = null;
                            if (select.length() > 0) {
                                selectCommand = select.toString();
                            }
                            String[] selectArgs = null;
                            // Arguments are filled from the end: user last, then phone type, then
                            // slot, which mirrors the order the clauses were added.
                            if (argIndex > 0) {
                                selectArgs = new String[argIndex];
                                if (userId != null) {
                                    argIndex --;
                                    selectArgs[argIndex] = userId.toString();
                                }
    
                                if (slotNphone != null) {
                                    if (!slotNphone.isNull()) {
                                        if (slotNphone.phoneType != null) {
                                            argIndex --;
                                            selectArgs[argIndex] = slotNphone.phoneType.toString();
                                        }
                                        if (slotNphone.slot != null) {
                                            argIndex --;
                                            selectArgs[argIndex] = slotNphone.slot.toString();
                                        }
                                    }
                                }
                            }
    
                            c = client.query(htcInterface.build(), null, selectCommand, selectArgs, null);
                        } catch (Throwable exOpen) {
                            if (exEachTry == null) {
                                exEachTry = exOpen;
                            }
                        }
    
                        if (c != null) {
                            try {
                                int count = c.getCount();
                                // No rows, or a cursor that cannot move to its first row, is an
                                // error for this attempt. When rows exist but cannot be read, the
                                // message includes the count.
                                if (count > 0 && c.moveToFirst()) {
                                    result = frameworkReadCursor(c, count, slotNphone, settingType, objectType);
                                } else if (exEachTry == null) {
                                    StringBuilder sbRead = new StringBuilder();
                                    sbRead.append("read value [");
                                    sbRead.append(settingType);
                                    sbRead.append(']');
                                    if (count > 0) {
                                        sbRead.append('*');
                                        sbRead.append(count);
                                    }
                                    sbRead.append(" from HTC");
                                    exEachTry = new UnsupportedOperationException(logExceptionPrefix(sbRead.toString()));
                                }
                            } catch (Throwable exRead) {
                                if (exEachTry == null) {
                                    exEachTry = exRead;
                                }
                            }
                            try {
                                // The cursor is closed before the client is released.
                                c.close();
                            } catch (Throwable exUnuse) {
                                // Intended
                            }
                        } else if (exEachTry == null) {
                            StringBuilder sbRead = new StringBuilder();
                            sbRead.append("access value [");
                            sbRead.append(settingType);
                            sbRead.append("] from HTC");
                            exEachTry = new UnsupportedOperationException(logExceptionPrefix(sbRead.toString()));
                        }
                        try {
                            client.release();
                        } catch (Throwable exUnuse) {
                            // Intended
                        }
                    } else if (exEachTry == null) {
                        StringBuilder sbRead = new StringBuilder();
                        sbRead.append("get value [");
                        sbRead.append(settingType);
                        sbRead.append("] from HTC");
                        exEachTry = new UnsupportedOperationException(logExceptionPrefix(sbRead.toString()));
                    }
    
                    boolean tryToRetry = false;
                    if (exEachTry != null) {
                        if (exEachTry instanceof DeadObjectException || exEachTry instanceof TransactionTooLargeException) {
                            tryToRetry = true;
                        } else {
                            tryToRetry = (client == null && indexRetry > 0);
                        }
                    }
                    if (tryToRetry) {
                        if (DEBUG && indexRetry < maxRetry) {
                            Log.d(LOG_TAG, sbDebug.toString(), exEachTry);
                        }
                        try {
                            Thread.sleep(HTC_CP_QUERY_RETRY_DELAY_MS[indexRetry]);
                        } catch (Throwable exSleeping) {
                            // ignore
                        }
                        indexRetry ++;
                    } else {
                        indexRetry = maxRetry + 1;
                    }
                }
                exception = exEachTry;
            }
        }

        if (exception != null) {
            throw exception;
        }
        return result;
    }
    /**
     * Converts up to count rows, starting at the cursor's current row, into an array of the
     * requested type; a type not handled here gives null. Each row fills only the columns that
     * exist and are not null, so a row with none of them leaves a null element. Selection needs a
     * slot or phone type column, Menu a title or summary column, and String and Long a value
     * column. Setting is read even when none of its columns exist, giving all-null elements.
     */
    private static Object[] frameworkReadCursor(Cursor c, int count, Selection slotNphone, String settingType, Class objectType) throws Throwable {
        boolean isSelection = false;
        boolean isSetting = false;
        boolean isMenu = false;
        boolean isString = false;
        boolean isLong = false;

        if (objectType != null) {
            if (Selection.class.isAssignableFrom(objectType)) {
                isSelection = true;
            } else if (Setting.class.isAssignableFrom(objectType)) {
                isSetting = true;
            } else if (Menu.class.isAssignableFrom(objectType)) {
                isMenu = true;
            } else if (String.class.isAssignableFrom(objectType)) {
                isString = true;
            } else if (Long.class.isAssignableFrom(objectType)) {
                isLong = true;
            }
        }

        int posPhoneType = -1;
        int posSlot = -1;
        int posValue = -1;
        int posUiGrayOut = -1;
        int posUiHide = -1;
        int posTitle = -1;
        int posSummary = -1;
        boolean validPos = false;
        Selection[] slotNphoneAry = null;
        Setting[] settingAry = null;
        Menu[] menuAry = null;
        String[] stringAry = null;
        Long[] longAry = null;
        Object[] result = null;

        if (isSelection) {
            posPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            posSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            validPos = (posSlot >= 0 || posPhoneType >= 0);
            slotNphoneAry = new MobileNetwork.Selection[count];
            result = slotNphoneAry;
        } else if (isSetting) {
            posPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            posSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            posValue = c.getColumnIndex(HTC_SETTING_VALUE);
            posUiGrayOut = c.getColumnIndex(HTC_SETTING_UI_GRAYOUT);
            posUiHide = c.getColumnIndex(HTC_SETTING_UI_HIDE);
            validPos = true;
            slotNphoneAry = new MobileNetwork.Selection[count];
            settingAry = new MobileNetwork.Setting[count];
            result = settingAry;
        } else if (isMenu) {
            posPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            posSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            posTitle = c.getColumnIndex(HTC_SETTING_TITLE);
            posSummary = c.getColumnIndex(HTC_SETTING_SUMMARY);
            validPos = (posTitle >= 0 || posSummary >= 0);
            slotNphoneAry = new MobileNetwork.Selection[count];
            menuAry = new MobileNetwork.Menu[count];
            result = menuAry;
        } else if (isString) {
            posPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            posSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            posValue = c.getColumnIndex(HTC_SETTING_VALUE);
            validPos = (posValue >= 0);
            slotNphoneAry = new MobileNetwork.Selection[count];
            stringAry = new String[count];
            result = stringAry;
        } else if (isLong) {
            posPhoneType = c.getColumnIndex(HTC_SETTING_PHONE_TYPE);
            posSlot = c.getColumnIndex(HTC_SETTING_SLOT);
            posValue = c.getColumnIndex(HTC_SETTING_VALUE);
            validPos = (posValue >= 0);
            slotNphoneAry = new MobileNetwork.Selection[count];
            longAry = new Long[count];
            result = longAry;
        }
        if (validPos) {
            int idxCursor = 0;
            while (idxCursor < count) {
                if (slotNphoneAry != null) {
                    if (posSlot >= 0 && !c.isNull(posSlot)) {
                        if (slotNphoneAry[idxCursor] == null) {
                            slotNphoneAry[idxCursor] = new MobileNetwork.Selection();
                        }
                        slotNphoneAry[idxCursor].slot = c.getLong(posSlot);
                    }
                    if (posPhoneType >= 0 && !c.isNull(posPhoneType)) {
                        if (slotNphoneAry[idxCursor] == null) {
                            slotNphoneAry[idxCursor] = new MobileNetwork.Selection();
                        }
                        slotNphoneAry[idxCursor].phoneType = c.getInt(posPhoneType);
                    }
                }
                if (settingAry != null) {
                    if (posValue >= 0 && !c.isNull(posValue)) {
                        if (settingAry[idxCursor] == null) {
                            settingAry[idxCursor] = new MobileNetwork.Setting();
                        }
                        // Stored numbers are read as flags: any non-zero value is true, zero is
                        // false.
                        settingAry[idxCursor].value = (c.getLong(posValue) != 0);
                    }
                    if (posUiGrayOut >= 0 && !c.isNull(posUiGrayOut)) {
                        if (settingAry[idxCursor] == null) {
                            settingAry[idxCursor] = new MobileNetwork.Setting();
                        }
                        settingAry[idxCursor].grayOut = (c.getLong(posUiGrayOut) != 0);
                    }
                    if (posUiHide >= 0 && !c.isNull(posUiHide)) {
                        if (settingAry[idxCursor] == null) {
                            settingAry[idxCursor] = new MobileNetwork.Setting();
                        }
                        settingAry[idxCursor].hide = (c.getLong(posUiHide) != 0);
                    }
                }
                if (menuAry != null) {
                    if (posTitle >= 0 && !c.isNull(posTitle)) {
                        if (menuAry[idxCursor] == null) {
                            menuAry[idxCursor] = new MobileNetwork.Menu();
                        }
                        menuAry[idxCursor].title = c.getString(posTitle);
                    }
                    if (posSummary >= 0 && !c.isNull(posSummary)) {
                        if (menuAry[idxCursor] == null) {
                            menuAry[idxCursor] = new MobileNetwork.Menu();
                        }
                        menuAry[idxCursor].summary = c.getString(posSummary);
                    }
                }
                if (stringAry != null) {
                    if (posValue >= 0 && !c.isNull(posValue)) {
                        stringAry[idxCursor] = c.getString(posValue);
                    }
                }
                if (longAry != null) {
                    if (posValue >= 0 && !c.isNull(posValue)) {
                        longAry[idxCursor] = Long.valueOf(c.getLong(posValue));
                    }
                }
                // Stops early if the cursor runs out before count rows have been read.
                if (!c.moveToNext()) {
                    idxCursor = count;
                }
                idxCursor ++;
            }
        }
    
        return result;
    }
    /**
     * Converts this copy's value objects into plain value arrays that the framework copy's Object
     * constructors accept. Anything else, including String and Long arrays, passes through
     * unchanged.
     */
    private static Object objectToFramework(Object obj) throws Throwable {
        Object result = obj;
        if (obj != null) {
            if (obj instanceof Selection) {
                result = ((Selection) obj).convertToObject();
            } else if (obj instanceof Setting) {
                result = ((Setting) obj).convertToObject();
            } else if (obj instanceof Menu) {
                result = ((Menu) obj).convertToObject();
            } else if (obj instanceof DataRoamingSetting) {
                result = ((DataRoamingSetting) obj).convertToObject();
            }
        }
        return result;
    }

    /** Framework call interface  */
    public static void setMobileData(Context context, Selection slotNphone, Setting prefer, String privilege) throws Throwable {
        // Writes mobile data through the first route that works. The provider via setValue comes
        // first. Then, when prefer.value is known: TelephonyManager.setDataEnabled(int, boolean)
        // from API 22, setDataEnabled(boolean) and then enable or disableDataConnectivity from API
        // 21, and ConnectivityManager.setMobileDataEnabled from API 8. Platform methods are found
        // by reflection and may be missing or may refuse the call. If every route fails, the
        // provider error is thrown; without one, the last platform error or a generic
        // UnsupportedOperationException.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        boolean checkNextInterface = true;

        int sdkVersion = getAndroidApiLevel();
        // A null prefer skips every route and is thrown as IllegalArgumentException.
        if (prefer == null) {
            exception = new IllegalArgumentException(logExceptionPrefix("write mobile data"));
        } else {
            // HTC database
            if (checkNextInterface) {
                exHtcInterface = setValue(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, new Setting[]{prefer}, privilege);
                if (exHtcInterface == null) {
                    checkNextInterface = false;
                }
            }
            // The platform routes need a concrete on or off; with value null only the provider
            // route is tried.
            if (checkNextInterface && prefer.value != null) {
                boolean on = prefer.value.booleanValue();
                if (checkNextInterface) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // exception is reset for each route, so only the error of the last route
                        // tried survives.
                        exception = null;
                        // LOLLIPOP 5.1 multi subscription
                        Method mth = null;
                        try {
                            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
                            mth = cls.getDeclaredMethod("setDataEnabled", int.class, boolean.class);
                            mth.setAccessible(true);
                        } catch (Throwable exReflect) {
                            exception = exReflect;
                        }
                        if (mth != null && exception == null) {
                            TelephonyManager mgr = null;
                            try {
                                mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            } catch (Throwable exManager) {
                                exception = exManager;
                            }
                            if (mgr != null) {
                                try {
                                    // Subscription id 0 is always passed, whatever slotNphone
                                    // holds.
                                    mth.invoke(mgr, 0, Boolean.valueOf(on));
                                    checkNextInterface = false;
                                } catch (Throwable e) {
                                    exception = getThrowableBeforeInvoke(e);
                                }
                            }
                        }
                    }
                }
    
                if (checkNextInterface) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        exception = null;
                        // LOLLIPOP
                        Method mth = null;
                        try {
                            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
                            mth = cls.getDeclaredMethod("setDataEnabled", boolean.class);
                            mth.setAccessible(true);
                        } catch (Throwable exReflect) {
                            exception = exReflect;
                        }
                        if (mth != null && exception == null) {
                            TelephonyManager mgr = null;
                            try {
                                mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            } catch (Throwable exManager) {
                                exception = exManager;
                            }
                            if (mgr != null) {
                                try {
                                    mth.invoke(mgr, Boolean.valueOf(on));
                                    checkNextInterface = false;
                                } catch (Throwable e) {
                                    exception = getThrowableBeforeInvoke(e);
                                }
                            }
                        }
                    }
                }
    
                if (checkNextInterface) {
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        exception = null;
                        // LOLLIPOP
                        Method mth = null;
                        // This route uses a separate hidden method for each direction.
                        String nameMethod = (on ? "enableDataConnectivity" : "disableDataConnectivity");
                        try {
                            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
                            mth = cls.getDeclaredMethod(nameMethod);
                            mth.setAccessible(true);
                        } catch (Throwable exReflect) {
                            exception = exReflect;
                        }
                        if (mth != null && exception == null) {
                            TelephonyManager mgr = null;
                            try {
                                mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            } catch (Throwable exManager) {
                                exception = exManager;
                            }
                            if (mgr != null) {
                                try {
                                    mth.invoke(mgr);
                                    checkNextInterface = false;
                                } catch (Throwable e) {
                                    exception = getThrowableBeforeInvoke(e);
                                }
                            }
                        }
                    }
                }
    
                if (checkNextInterface) {
                    if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                        Throwable exFroyo = null;
                        // FROYO
                        Method mth = null;
                        try {
                            Class<?> cls = Class.forName("android.net.ConnectivityManager");
                            mth = cls.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                            mth.setAccessible(true);
                        } catch (Throwable exReflect) {
                            exFroyo = exReflect;
                        }
                        if (mth != null && exFroyo == null) {
                            ConnectivityManager mgr = null;
                            try {
                                mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            } catch (Throwable exManager) {
                                exFroyo = exManager;
                            }
                            if (mgr != null) {
                                try {
                                    mth.invoke(mgr, Boolean.valueOf(on));
                                    checkNextInterface = false;
                                } catch (Throwable e) {
                                    exFroyo = getThrowableBeforeInvoke(e);
                                }
                            }
                        }
                        // The Froyo route's error is kept only if no later-API route already
                        // recorded one.
                        if (exception == null) {
                            exception = exFroyo;
                        }
                    }
                }
    
                shepUiNotify(context);
            }
        }
    
        if (checkNextInterface) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("write mobile data"));
            }
            throw exception;
        }
    }
    /** Framework call interface  */
    public static Setting getMobileData(Context context, Selection slotNphone) throws Throwable {
        // Reads mobile data from the provider's first row. Fallbacks are
        // TelephonyManager.getDataEnabled(int) with subscription 0 from API 22, getDataEnabled()
        // from API 21, and ConnectivityManager.getMobileDataEnabled from API 8. The platform
        // routes fill only value, leaving grayOut and hide null. If every route fails, the
        // provider error is thrown. A first provider row with none of the setting columns set also
        // ends in a thrown error.
        Setting result = null;
        Throwable exception = null;
        Throwable exHtcInterface = null;
        boolean checkNextInterface = true;
    
        // HTC database
        if (checkNextInterface) {
            Setting[] results = null;
            try {
                results = getValue(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA);
            } catch (Throwable ex) {
                exHtcInterface = ex;
            }
            if (exHtcInterface == null) {
                // An empty provider result counts as a provider failure, but the platform routes
                // are still tried.
                if (results != null && results.length > 0) {
                    result = results[0];
                    checkNextInterface = false;
                } else {
                    exHtcInterface = new UnsupportedOperationException(logExceptionPrefix("get mobile data"));
                }
            }
        }

        int sdkVersion = getAndroidApiLevel();
        if (checkNextInterface) {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                exception = null;
                // LOLLIPOP 5.1 multi subscription
                Method mth = null;
                try {
                    Class<?> cls = Class.forName("android.telephony.TelephonyManager");
                    mth = cls.getDeclaredMethod("getDataEnabled", int.class);
                    mth.setAccessible(true);
                } catch (Throwable exReflect) {
                    exception = exReflect;
                }
                if (mth != null && exception == null) {
                    TelephonyManager mgr = null;
                    try {
                        mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    } catch (Throwable exManager) {
                        exception = exManager;
                    }
                    if (mgr != null) {
                        try {
                            Boolean value = (Boolean) mth.invoke(mgr, 0);
                            result = new Setting();
                            result.value = value;
                            checkNextInterface = false;
                        } catch (Throwable e) {
                            exception = getThrowableBeforeInvoke(e);
                        }
                    }
                }
            }
        }

        if (checkNextInterface) {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                exception = null;
                // LOLLIPOP
                Method mth = null;
                try {
                    Class<?> cls = Class.forName("android.telephony.TelephonyManager");
                    mth = cls.getDeclaredMethod("getDataEnabled");
                    mth.setAccessible(true);
                } catch (Throwable exReflect) {
                    exception = exReflect;
                }
                if (mth != null && exception == null) {
                    TelephonyManager mgr = null;
                    try {
                        mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    } catch (Throwable exManager) {
                        exception = exManager;
                    }
                    if (mgr != null) {
                        try {
                            Boolean value = (Boolean) mth.invoke(mgr);
                            result = new Setting();
                            result.value = value;
                            checkNextInterface = false;
                        } catch (Throwable e) {
                            exception = getThrowableBeforeInvoke(e);
                        }
                    }
                }
            }
        }

        if (checkNextInterface) {
            if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                exception = null;
                // FROYO
                Method mth = null;
                try {
                    Class<?> cls = Class.forName("android.net.ConnectivityManager");
                    mth = cls.getDeclaredMethod("getMobileDataEnabled");
                    mth.setAccessible(true);
                } catch (Throwable exReflect) {
                    exception = exReflect;
                }
                if (mth != null && exception == null) {
                    ConnectivityManager mgr = null;
                    try {
                        mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    } catch (Throwable exManager) {
                        exception = exManager;
                    }
                    if (mgr != null) {
                        try {
                            Boolean value = (Boolean) mth.invoke(mgr);
                            result = new Setting();
                            result.value = value;
                            checkNextInterface = false;
                        } catch (Throwable e) {
                            exception = getThrowableBeforeInvoke(e);
                        }
                    }
                }
            }
        }

        if (checkNextInterface || result == null) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("query mobile data"));
            }
            throw exception;
        }
        return result;
    }
    public static Menu getMobileDataMenu(Context context, Selection slotNphone) throws Throwable {
        // Menu text comes only from the provider's first row. There is no platform fallback, so
        // any provider failure is thrown.
        Menu result = null;
        Throwable exception = null;
        Throwable exHtcInterface = null;
        boolean checkNextInterface = true;
    
        // HTC database
        if (checkNextInterface) {
            Menu[] results = null;
            try {
                results = getValueAsMenu(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA_MENU);
            } catch (Throwable ex) {
                exHtcInterface = ex;
            }
            if (exHtcInterface == null) {
                if (results != null && results.length > 0) {
                    result = results[0];
                    checkNextInterface = false;
                } else {
                    exHtcInterface = new UnsupportedOperationException(logExceptionPrefix("get mobile data menu"));
                }
            }
        }

        if (checkNextInterface || result == null) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("query mobile data menu"));
            }
            throw exception;
        }
        return result;
    }
    /** Framework call interface
     * @param context
     * @param slotNphone
     * @param roamingSetting
     * @param privilege
     * @throws Throwable
     */
    public static void setDataRoaming(Context context, Selection slotNphone, DataRoamingSetting roamingSetting, String privilege) throws Throwable {
        // Writes roaming through the provider as the Setting array {generic, national, area}. If
        // that fails, API 21 and later write generic.value to the platform data roaming setting,
        // and older levels write the Settings.Secure keys for the slot.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        boolean checkNextInterface = true;
    
        if (roamingSetting == null) {
            exception = new IllegalArgumentException(logExceptionPrefix("write data roaming"));
        } else {
            // HTC database
            if (checkNextInterface) {
                exHtcInterface = setValue(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, new Setting[]{ roamingSetting.generic, roamingSetting.national, roamingSetting.area }, privilege);
                if (exHtcInterface == null) {
                    checkNextInterface = false;
                }
            }
    
            int sdkVersion = getAndroidApiLevel();
            if (checkNextInterface) {
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only the generic setting has a platform counterpart; national and area are
                    // dropped on this route.
                    if (roamingSetting.generic != null && roamingSetting.generic.value != null) {
                        try {
                            setDataRoamingInSettings(context, (roamingSetting.generic.value.booleanValue() ? 1 : 0), exHtcInterface);
                            checkNextInterface = false;
                            shepUiNotify(context);
                        } catch (Throwable exSettings) {
                            exception = getThrowableBeforeInvoke(exSettings);
                        }
                    }
                }
            }

            // Legacy secure settings
            if (checkNextInterface) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    exception = null;
                    Long slotSelection = (slotNphone == null ? null : slotNphone.slot);
                    // Legacy keys exist only for slots 0 and 1; any other slot is an error.
                    if (slotSelection != null && (slotSelection.longValue() < 0 || slotSelection.longValue() >= 2)) {
                        exception = new UnsupportedOperationException(logExceptionPrefix("update data roaming slot" + slotSelection));
                    }
                    if (exception == null) {
                        // From here the request counts as handled: write errors below are kept in
                        // exception but do not reach the final throw.
                        checkNextInterface = false;
                        String keyDataRoaming = HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1;
                        String keyNationalRoaming = HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING;
                        // With no slot, generic goes to the platform data roaming setting and
                        // national to the shared national roaming key. With slot 0 or 1, both go
                        // to that slot's keys.
                        if (slotSelection == null) {
                            if (roamingSetting.generic != null && roamingSetting.generic.value != null) {
                                try {
                                    // Apply anyways
                                    setDataRoamingInSettings(context, (roamingSetting.generic.value.booleanValue() ? 1 : 0), exHtcInterface);
                                } catch (Throwable exSettings) {
                                    exception = getThrowableBeforeInvoke(exSettings);
                                }
                            }
                        } else {
                            if (slotSelection.longValue() == 0) {
                                keyDataRoaming = HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1;
                                keyNationalRoaming = HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM1;
                            } else {
                                keyDataRoaming = HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM2;
                                keyNationalRoaming = HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM2;
                            }
                            if (roamingSetting.generic != null && roamingSetting.generic.value != null) {
                                try {
                                    Settings.Secure.putInt(context.getContentResolver(), keyDataRoaming, (roamingSetting.generic.value.booleanValue() ? 1 : 0));
                                } catch (Throwable exSettings) {
                                    exception = exSettings;
                                }
                            }
                        }
                        if (roamingSetting.national != null && roamingSetting.national.value != null) {
                            try {
                                // Apply anyways
                                Settings.Secure.putInt(context.getContentResolver(), keyNationalRoaming, (roamingSetting.national.value.booleanValue() ? 1 : 0));
                            } catch (Throwable exSettings) {
                                exception = exSettings;
                            }
                        }
                    }
                    shepUiNotify(context);
                }
            }
        }

        if (checkNextInterface) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("update data roaming"));
            }
            throw exception;
        }
    }
    /** Framework call interface
     * @param context
     * @param slotNphone
     * @return
     * @throws Throwable
     */
    public static DataRoamingSetting getDataRoaming(Context context, Selection slotNphone) throws Throwable {
        // Reads roaming from the provider's first three rows as generic, national and area.
        // Otherwise, on API 21 and later, only generic is read from the platform setting. Before
        // API 21, generic and national are read from the legacy keys, chosen as in setDataRoaming.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        DataRoamingSetting result = null;
        boolean checkNextInterface = true;
    
        // HTC database
        try {
            Setting[] results = (Setting[]) getValueAsGivenClass(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, Setting.class);
            // Fewer rows leave the later sub-settings null. An empty result falls through to the
            // platform routes without recording a provider error.
            if (results != null && results.length > 0) {
                result = new DataRoamingSetting();
                result.generic = results[0];
                if (results.length > 1) {
                    result.national = results[1];
                }
                if (results.length > 2) {
                    result.area = results[2];
                }
                checkNextInterface = false;
            }
        } catch (Throwable e) {
            exHtcInterface = e;
        }

        int sdkVersion = getAndroidApiLevel();
        if (checkNextInterface) {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                exception = null;
                result = new DataRoamingSetting();
                try {
                    int value = getDataRoamingInSettings(context, exHtcInterface);
                    result.generic = new Setting();
                    result.generic.value = (value != 0);
                    checkNextInterface = false;
                } catch (Throwable exSettings) {
                    exception = getThrowableBeforeInvoke(exSettings);
                }
            }
        }

        // Legacy secure settings
        if (checkNextInterface) {
            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                exception = null;
                Long slotSelection = (slotNphone == null ? null : slotNphone.slot);
                if (slotSelection != null && (slotSelection.longValue() < 0 || slotSelection.longValue() >= 2)) {
                    exception = new UnsupportedOperationException(logExceptionPrefix("query data roaming slot" + slotSelection));
                }
                if (exception == null) {
                    // As in setDataRoaming, once the slot is accepted the read counts as done. A
                    // failed key read leaves that sub-setting null instead of causing a throw.
                    checkNextInterface = false;
                    result = new DataRoamingSetting();
        
                    String keyDataRoaming = HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1;
                    String keyNationalRoaming = HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING;
                    if (slotSelection == null) {
                        try {
                            int value = getDataRoamingInSettings(context, exHtcInterface);
                            result.generic = new Setting();
                            result.generic.value = (value != 0);
                        } catch (Throwable exSettings) {
                            exception = getThrowableBeforeInvoke(exSettings);
                        }
                    } else {
                        if (slotSelection.longValue() == 0) {
                            keyDataRoaming = HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1;
                            keyNationalRoaming = HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM1;
                        } else {
                            keyDataRoaming = HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM2;
                            keyNationalRoaming = HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM2;
                        }
                        try {
                            int value = Settings.Secure.getInt(context.getContentResolver(), keyDataRoaming);
                            result.generic = new Setting();
                            result.generic.value = (value != 0);
                        } catch (Throwable exSettings) {
                            exception = exSettings;
                        }
                    }
                    // The national key is read in both cases; its error is kept only if no earlier
                    // one was recorded.
                    try {
                        int value = Settings.Secure.getInt(context.getContentResolver(), keyNationalRoaming);
                        result.national = new Setting();
                        result.national.value = (value != 0);
                    } catch (Throwable exSettings) {
                        if (exception == null) {
                            exception = exSettings;
                        }
                    }
                }
            }
        }

        if (checkNextInterface || result == null) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("query data roaming"));
            }
            throw exception;
        }
        return result;
    }
    /** Framework call interface
     * @param context
     * @param slotNphone
     * @param prefer
     * @param privilege
     * @throws Throwable
     */
    public static void setDataRoamingSound(Context context, Selection slotNphone, Setting prefer, String privilege) throws Throwable {
        // Writes the roaming sound flag to the provider, or before API 21 to its Settings.Secure
        // key when the value is known. From API 21, a provider failure is thrown.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        boolean checkNextInterface = true;

        if (prefer == null) {
            exception = new IllegalArgumentException(logExceptionPrefix("write data roaming sound"));
        } else {
            // HTC database
            if (checkNextInterface) {
                exHtcInterface = setValue(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, new Setting[]{prefer}, privilege);
                if (exHtcInterface == null) {
                    checkNextInterface = false;
                }
            }

            if (checkNextInterface) {
                int sdkVersion = getAndroidApiLevel();
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    if (prefer.value != null) {
                        boolean on = prefer.value.booleanValue();
                        try {
                            exception = null;
                            // putInt returns false when the write failed, which leaves the request
                            // unhandled.
                            if (Settings.Secure.putInt(context.getContentResolver(), HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SOUND, (on ? 1 : 0))) {
                                checkNextInterface = false;
                            } else {
                                checkNextInterface = true;
                            }
                        } catch (Throwable exSettings) {
                            exception = exSettings;
                        }
                        shepUiNotify(context);
                    }
                }
            }
        }

        if (checkNextInterface) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("update data roaming sound"));
            }
            throw exception;
        }
    }
    /** Framework call interface
     * @param context
     * @param slotNphone
     * @return
     * @throws Throwable
     */
    public static Setting getDataRoamingSound(Context context, Selection slotNphone) throws Throwable {
        // Reads the flag from the provider's first row, or before API 21 from the Settings.Secure
        // key. A missing key throws there, and that error is reported unless the provider also
        // failed.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        Setting result = null;
        boolean checkNextInterface = true;
    
        // HTC database
        try {
            Setting[] results = (Setting[]) getValueAsGivenClass(context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, Setting.class);
            if (results != null && results.length > 0) {
                result = results[0];
                checkNextInterface = false;
            }
        } catch (Throwable exRead) {
            exHtcInterface = exRead;
        }

        int sdkVersion = getAndroidApiLevel();
        if (checkNextInterface) {
            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                exception = null;
                try {
                    int value = Settings.Secure.getInt(context.getContentResolver(), HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SOUND);
                    result = new Setting();
                    result.value = (value != 0);
                    checkNextInterface = false;
                } catch (Throwable e) {
                    exception = e;
                }
            }
        }

        if (checkNextInterface || result == null) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("get data roaming sound"));
            }
            throw exception;
        }
        return result;
    }
    public static void setDataPath(Context context, Selection slotNphone) throws Throwable {
        // The path is the selection itself, written as a Selection array with no privilege. There
        // is no fallback, so a null path or any provider error is thrown.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        boolean checkNextInterface = true;
    
        if (slotNphone == null) {
            exception = new IllegalArgumentException(logExceptionPrefix("write data path"));
        } else {
            // HTC database
            if (checkNextInterface) {
                exHtcInterface = setValue(context, slotNphone, HTC_SETTING_TYPE_DATA_PATH, new Selection[]{slotNphone}, null);
                if (exHtcInterface == null) {
                    checkNextInterface = false;
                }
            }
        }

        if (checkNextInterface) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("update data path"));
            }
            throw exception;
        }
    }
    public static Selection getDataPath(Context context) throws Throwable {
        // Reads the provider's first row as a Selection, with no slot or phone-type filter. A row
        // with neither column set gives a null element and so a thrown error.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        Selection result = null;
        boolean checkNextInterface = true;
    
        // HTC database
        try {
            Object[] results = getValueAsGivenClass(context, null, HTC_SETTING_TYPE_DATA_PATH, Selection.class);
            if (results != null && results.length > 0) {
                result = (Selection) results[0];
                checkNextInterface = false;
            }
        } catch (Throwable exRead) {
            exHtcInterface = exRead;
        }

        if (checkNextInterface || result == null) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("get data path"));
            }
            throw exception;
        }
        return result;
    }
    public static void setCustomization(Context context, Selection slotNphone, String customize, String[] value, String privilege) throws Throwable {
        // Writes a named customization as a String array bulk insert through setValue, and rejects
        // an empty name. The error message carries the name and array length, for example 'update
        // customization[name]*2'.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        boolean checkNextInterface = true;

        StringBuilder sbCustomization = new StringBuilder();
        sbCustomization.append("customization");
        if (TextUtils.isEmpty(customize)) {
            exception = new IllegalArgumentException(logExceptionPrefix("update " + sbCustomization.toString()));
        } else {
            sbCustomization.append('[');
            sbCustomization.append(customize);
            sbCustomization.append(']');
            if (value != null) {
                sbCustomization.append('*');
                sbCustomization.append(value.length);
            }

            // HTC database
            if (checkNextInterface) {
                exHtcInterface = setValue(context, slotNphone, customize, value, privilege);
                if (exHtcInterface == null) {
                    checkNextInterface = false;
                }
            }
        }

        if (checkNextInterface) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("update " + sbCustomization.toString()));
            }
            throw exception;
        }
    }
    public static String[] getCustomization(Context context, Selection slotNphone, String customize) throws Throwable {
        // Reads a named customization as a String array. Only the provider is consulted and its
        // failure is thrown, while a null array from the forwarding path is returned as it is.
        Throwable exception = null;
        Throwable exHtcInterface = null;
        String[] result = null;
        boolean checkNextInterface = true;

        StringBuilder sbCustomization = new StringBuilder();
        sbCustomization.append("customization");
        if (TextUtils.isEmpty(customize)) {
            exception = new IllegalArgumentException(logExceptionPrefix("get " + sbCustomization.toString()));
        } else {
            sbCustomization.append('[');
            sbCustomization.append(customize);
            sbCustomization.append(']');

            // HTC database
            try {
                result = (String[]) getValueAsGivenClass(context, slotNphone, customize, String.class);
                checkNextInterface = false;
            } catch (Throwable exRead) {
                exHtcInterface = exRead;
            }
        }

        if (checkNextInterface) {
            if (exHtcInterface != null) {
                exception = exHtcInterface;
            }
            if (exception == null) {
                exception = new UnsupportedOperationException(logExceptionPrefix("get " + sbCustomization.toString()));
            }
            throw exception;
        }
        return result;
    }
}
