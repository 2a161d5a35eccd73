/*
 * Groups the constants for SIM and ICC handling in nested interfaces that callers implement or
 * reference. These are system property keys, broadcast action names, phonebook column names,
 * account types and names, and content URIs. Several interfaces extend others, so constants from
 * AndroidUndocumentedAPIs are reachable under the HTC names. The only logic is
 * isEnableNewSlotSIMAccountTypeFeature, which delegates to HtcContactsContract and also fixes
 * ACCOUNT_TYPE_SIM once IccAccounts is initialized.
 */
package com.htc.htcdialer.util;

import android.net.Uri;

import com.htc.contactslib.provider.HtcContactsContract;

public class HtcTelephonyUtils {
    
    /**
     * Asks HtcContactsContract on every call with no caching here, unlike ACCOUNT_TYPE_SIM, which
     * keeps the answer it got at initialization.
     */
    public final static boolean isEnableNewSlotSIMAccountTypeFeature() {
        return HtcContactsContract.isEnableNewSlotSIMAccountTypeFeature();
    }
    
    
    /**
     * System property keys describing SIM card capabilities.
     */
    public interface HtcTelephonyProperties {
        /**
         * Apart from this slot key, the keys form parallel families that differ only by prefix.
         * Each family has number length, alpha tag length, ANR count, email count and email
         * length.
         */
        public static final String PROPERTY_MAIN_PHONE_SLOT = "gsm.main_phone_slot";

        /**
         * The unsuffixed names use the gsm.usim prefix, while the _GSM, _CDMA and _SUB_PHONE names
         * use gsm.sim, cdma.sim and gsm.sub.icc. For example, number length is
         * gsm.usim.number.length here but cdma.sim.number.length under the _CDMA name.
         */
        public static final String PROPERTY_MAX_ADN_NUMBER_LENGTH     = "gsm.usim.number.length";
        public static final String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH  = "gsm.usim.alpha-tag.length";

        public static final String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK = "gsm.usim.anr.max-no";

        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK    = "gsm.usim.email.max-no";
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH     = "gsm.usim.email.length";
        
        public static final String PROPERTY_MAX_ADN_NUMBER_LENGTH_GSM =
                "gsm.sim.number.length";
        public static final String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH_GSM =
                "gsm.sim.alpha-tag.length";
        public static final String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK_GSM =
                "gsm.sim.anr.max-no";
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK_GSM =
                "gsm.sim.email.max-no";
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH_GSM =
                "gsm.sim.email.length";

        public static final String PROPERTY_MAX_ADN_NUMBER_LENGTH_CDMA =
                "cdma.sim.number.length";
        public static final String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH_CDMA =
                "cdma.sim.alpha-tag.length";
        public static final String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK_CDMA =
                "cdma.sim.anr.max-no";
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK_CDMA =
                "cdma.sim.email.max-no";
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH_CDMA =
                "cdma.sim.email.length";

        public static final String PROPERTY_MAX_ADN_NUMBER_LENGTH_SUB_PHONE =
                "gsm.sub.icc.number.length";
        public static final String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH_SUB_PHONE =
                "gsm.sub.icc.alpha-tag.length";
        public static final String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK_SUB_PHONE =
                "gsm.sub.icc.anr.max-no";
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK_SUB_PHONE =
                "gsm.sub.icc.email.max-no";
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH_SUB_PHONE =
                "gsm.sub.icc.email.length";
    }

    /**
     * Inherits everything in AndroidIccCardConstants, so one implements clause gives both these
     * names and the inherited ones.
     */
    public interface HTCIccCardConstants extends AndroidIccCardConstants {
        /**
         * The INTENT_KEY_ entries are extra names; the INTENT_VALUE_ entries below are string
         * values, not names.
         */
        public static final String INTENT_KEY_PHONE_SLOT = "phone_slot";
        public static final String INTENT_KEY_PHONE_TYPE = "phone_type";
        
        public static final String INTENT_VALUE_ICC_HOT_SWAP_ABSENT = "ICC_HOT_SWAP_ABSENT";

        public static final String INTENT_VALUE_ICC_HOT_SWAP_INSERTED = "ICC_HOT_SWAP_INSERTED";
        
        public static final int EF_ADN = 0x6F3A;  // Abbreviated dialing numbers
    }

    /**
     * Declares nothing of its own; it only re-exposes the members of
     * AndroidUndocumentedAPIs.IccCardConstantsUtils under this name.
     */
    public interface AndroidIccCardConstants extends AndroidUndocumentedAPIs.IccCardConstantsUtils {
    }
    
    /**
     * Mixes android.intent.action and com.htc.intent.action names, alongside the members inherited
     * through AndroidTelephonyIntents.
     */
    public interface HtcTelephonyIntents extends AndroidTelephonyIntents {
        public static final String ACTION_SIM_CONTACTS_READY = "com.htc.intent.action.SIM_CONTACTS_READY";

        /**
         * Broadcast Action: The radio technology has changed
         */
        public static final String ACTION_RADIO_TECHNOLOGY_CHANGED = "android.intent.action.RADIO_TECHNOLOGY";
        
        /**
         * Broadcast Action: SIM file update event
         */
        public static final String ACTION_SIM_FILE_UPDATE = "com.htc.intent.action.SIM_FILE_UPDATE";

        public static final String ACTION_SIM_REFRESH = "com.htc.intent.action.SIM_REFRESH";

        public static final String ACTION_EMERGENCY_CALLBACK_MODE_CHANGED = "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED";

        public static final String EXTRA = "extra";
    }
    

    /**
     * Declares nothing of its own; it only re-exposes the members of
     * AndroidUndocumentedAPIs.TelephonyIntentsUtils under this name.
     */
    public interface AndroidTelephonyIntents extends AndroidUndocumentedAPIs.TelephonyIntentsUtils {
    }

    /**
     * ICC_STATE_UNKNOWN 0 and ICC_STATE_READY 5 repeat the values in SimStateConstants, so a state
     * compared through either interface matches.
     */
    public interface StateConstants {
        /** Summary of the state of a SIM/RUIM card */
        public int ICC_STATE_UNKNOWN = 0;
        public int ICC_STATE_READY = 5;
    }
    
    /**
     * Several values overlap: PHONE_SLOT_NONE and SIM_STATE_UNKNOWN are both 0, and ICC_TYPE_SIM
     * and SIM_STATE_ABSENT are both 1. A bare number therefore doesn't tell which constant
     * produced it. The ICC_TYPE_ values run from 1 to 3.
     */
    public interface TypeConstants {
        public static final int PHONE_SLOT_NONE = 0;
        public static final int ICC_TYPE_SIM = 0x1;
        public static final int ICC_TYPE_UIM = 0x2;
        public static final int ICC_TYPE_SUB_ICC = 0x3;
        public static final int SIM_STATE_UNKNOWN = 0;
        public static final int SIM_STATE_ABSENT = 0x1;
    }
    
    /**
     * Interface fields are implicitly public static final, so these are constants even without the
     * modifiers. The ICC_STATE_ and SIM_STATE_ entries pair up with equal numbers from 0 to 5, so
     * keep both columns in step if one changes.
     */
    public interface SimStateConstants {
        /** Summary of the state of a SIM/RUIM card */
        public int ICC_STATE_UNKNOWN = 0;
        public int ICC_STATE_ABSENT = 1;
        public int ICC_STATE_PIN_REQUIRED = 2;
        public int ICC_STATE_PUK_REQUIRED = 3;
        public int ICC_STATE_NETWORK_LOCKED = 4;
        public int ICC_STATE_READY = 5;
        
        public int SIM_STATE_UNKNOWN = 0;
        public int SIM_STATE_ABSENT = 1;
        public int SIM_STATE_PIN_REQUIRED = 2;
        public int SIM_STATE_PUK_REQUIRED = 3;
        public int SIM_STATE_NETWORK_LOCKED = 4;
        public int SIM_STATE_READY = 5;
    }

    public interface HTCContactsProviderIntents {
        public static final String ACTION_SIM_CONTACTS_DB_READY = "com.htc.intent.action.SIM_CONTACTS_DB_READY";

        public static final String ACTION_SIM_CONTACTS_DB_READY_EXT = "com.htc.intent.action.SIM_CONTACTS_DB_READY_EXT";
    }

    /**
     * String column names; NUMBER, NUMBER1 and NUMBER2 are separate keys.
     */
    public interface IccPhonebook {
        public static final String EMAILS = "emails";

        public static final String NAME = "name";

        public static final String NUMBER = "number";

        public static final String NUMBER1 = "number1";

        public static final String NUMBER2 = "number2";

        public static final String PHONE_TYPE = "phoneType";

        public static final String RECORD_NUMBER = "recordNumber";
    }

    /**
     * The three SIM account names (general, slot 1, slot 2) are all "SIM", so slot 1 and slot 2
     * accounts differ only by their account type.
     */
    public interface IccAccounts {
        /**
         * The account type used to declare SubscriberSIM contacts.
         */
        public static final String ACCOUNT_TYPE_SUBSIM = "com.android.contacts.subsim";

        /**
         * The account type used to declare RUIM contacts.
         */
        public static final String ACCOUNT_TYPE_RUIM = "com.android.contacts.ruim";

        /**
         * This is not a compile-time constant, so it is computed once when IccAccounts is
         * initialized and a later change in the feature answer doesn't affect it. When the feature
         * is on it equals ACCOUNT_TYPE_SIM_SLOT1; otherwise it equals ACCOUNT_TYPE_SIM_OLD.
         */
        public static final String ACCOUNT_TYPE_SIM = isEnableNewSlotSIMAccountTypeFeature() ? "com.htc.contacts.sim" : "com.anddroid.contacts.sim";
        public static final String ACCOUNT_TYPE_SIM_SLOT1 = "com.htc.contacts.sim";
        public static final String ACCOUNT_TYPE_SIM_SLOT2 = "com.htc.contacts.sim_slot2";
        /**
         * Same string as the fallback branch of ACCOUNT_TYPE_SIM, so comparing against either one
         * matches accounts typed without the feature.
         */
        public static final String ACCOUNT_TYPE_SIM_OLD = "com.anddroid.contacts.sim";

        /** Account name for SubscriberSIM contacts */
        public static final String ACCOUNT_NAME_SUBSIM = "SUBSIM";

        /** Account name for RUIM contacts */
        public static final String ACCOUNT_NAME_RUIM = "RUIM";

        public static final String ACCOUNT_NAME_SIM_SDN = "SIM_SDN";

        public static final String ACCOUNT_NAME_SIM_FDN = "SIM_FDN";

        /** Account name for new SIM Card(sim1) contacts */
        public static final String ACCOUNT_NAME_SIM = "SIM";
        /** Account name for new SIM Card slot1 contacts */
        public static final String ACCOUNT_NAME_SIM_SLOT1 = "SIM";
        /** Account name for new SIM Card slot2 contacts */
        public static final String ACCOUNT_NAME_SIM_SLOT2 = "SIM";
    }

    /**
     * All share the icc authority: one general phonebook path, two per-slot paths, and three paths
     * for the sim, ruim and subsim card types.
     */
    public interface IccContentAccess {
        public static final Uri SIM_CONTENT_URI = Uri
                .parse("content://icc/phonebook");

        public static final Uri ICC_SLOT1_CONTENT_URI = Uri
                .parse("content://icc/slot1/phonebook");

        public static final Uri ICC_SLOT2_CONTENT_URI = Uri
                .parse("content://icc/slot2/phonebook");

        public static final Uri GSM_CONTENT_URI = Uri
                .parse("content://icc/sim/phonebook");

        public static final Uri RUIM_CONTENT_URI = Uri
                .parse("content://icc/ruim/phonebook");

        public static final Uri SUB_SIM_CONTENT_URI = Uri
                .parse("content://icc/subsim/phonebook");
    }

    public interface IccContentAccessErrors {
        public static final Uri ADN_FULL_URI = Uri.parse("AdnFull");
        public static final String TAG_MEMORY_FULL = "MemoryFull";
        public static final Uri ERROR_URI = Uri.parse("Error");
    }
}
