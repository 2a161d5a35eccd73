/*
 * Wraps telephony access for the contacts app: a shared TelephonyManager created on first use,
 * multi-SIM detection that is cached once a manager exists, mapping between slots and
 * subscriptions, per-slot SIM phonebook URIs, per-slot values from comma-separated system
 * properties, voicemail lookup and choice of SIM account. Most queries first call
 * ensureTelephonyManager(), which uses the PeopleApp instance when no context is given, and then
 * go through AndroidUndocumentedAPIs helpers. Slot ids start at 0, so slot 1 is 0. Slot-specific
 * paths are taken only when isMultipleSIMPhoneEnabled() is true; otherwise the single-SIM URI or
 * the device-wide value is used. The nested interfaces hold shared constants for intents, account
 * types, property keys and phonebook columns.
 */
package com.htc.contacts.util;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.contacts.PeopleApp;

@SuppressWarnings("deprecation")
public class HtcTelephonyUtils 
{
    private static String TAG = HtcTelephonyUtils.class.getSimpleName();
    
    /**
     * Shared by all callers. It is set by the first call that supplies a non-null context and is
     * never replaced after that.
     */
    private static TelephonyManager sTelephonyManager;

    /**
     * Synchronized so that concurrent first calls fetch the system service only once. A null
     * context leaves the field unset and returns null, or the value cached earlier, so callers
     * must handle a null result.
     */
    public static synchronized TelephonyManager ensureTelephonyManager(Context context)
    {
        if (null == sTelephonyManager && null != context) {
            sTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return sTelephonyManager;
    }   
    
    /**
     * Checks the field without locking and enters the synchronized overload only while it is still
     * null, passing the application instance as the context. Returns null if that instance is also
     * unavailable.
     */
    public static TelephonyManager ensureTelephonyManager()
    {
        if (null == sTelephonyManager)
        {
            PeopleApp oPeopleApp = PeopleApp.getInstance();

            sTelephonyManager = ensureTelephonyManager(oPeopleApp);
        }
        
        return sTelephonyManager;
    }

    // Cache for isMultipleSIMPhone availability.
    private static volatile boolean sCacheReadyAvailable = false;
    /**
     * Guards the one-time computation below; the zero-length array serves only as a monitor.
     */
    private static Object[] sCacheLock = new Object[0];
    private static boolean sIsMultipleSIMPhone;
    
    /**
     * The flag is tested outside the lock and again inside it, so only one thread queries the
     * platform. With no TelephonyManager nothing is cached: the call returns false and the next
     * call tries again. Once cached, the answer stays fixed for the rest of the process.
     */
    public static final boolean isMultipleSIMPhoneEnabled()
    {
    	if (!sCacheReadyAvailable)
        {
            synchronized (sCacheLock)
            {
                if (!sCacheReadyAvailable)
                {
                    TelephonyManager oTelephonyManager = ensureTelephonyManager();
                    
                    if(null != oTelephonyManager)
                    {
                    	sIsMultipleSIMPhone = AndroidUndocumentedAPIs.TelephonyManagerUtils.isMultiSimEnabled(oTelephonyManager);
                    	sCacheReadyAvailable = true;
                    }
                }
            }
        }

        return sIsMultipleSIMPhone;
    }

    /**
     * Nothing is cached here, unlike isMultipleSIMPhoneEnabled(). Each call queries the multi-SIM
     * state again and reads the phone type of the subscription in slot 0. Returns true only when
     * multi-SIM is on and slot 0 reports CDMA; a missing TelephonyManager gives false.
     */
    public static final boolean isCDMAGSMPhoneEnabled()
    {
        boolean bRet = false;
        TelephonyManager oTelephonyManager = ensureTelephonyManager();
        if (null != oTelephonyManager)
        {
        	boolean bIsMultiSIMEnabled = AndroidUndocumentedAPIs.TelephonyManagerUtils.isMultiSimEnabled(oTelephonyManager);
        	long iSubId = getSimSubIdBySlotId(0);
            if(bIsMultiSIMEnabled
                    && (AndroidUndocumentedAPIs.TelephonyManagerUtils.getCurrentPhoneType(oTelephonyManager, iSubId) == TelephonyManager.PHONE_TYPE_CDMA))
            {
            	bRet = true;
            }
            else
            {
            	bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Same steps as isCDMAGSMPhoneEnabled() but matches GSM in slot 0. For one reported phone
     * type, at most one of the two methods returns true.
     */
    public static final boolean isDualGSMPhoneEnabled()
    {
        boolean bRet = false;
        TelephonyManager oTelephonyManager = ensureTelephonyManager();
        if (null != oTelephonyManager)
        {
        	boolean bIsMultiSIMEnabled = AndroidUndocumentedAPIs.TelephonyManagerUtils.isMultiSimEnabled(oTelephonyManager);
        	long iSubId = getSimSubIdBySlotId(0);
            if(bIsMultiSIMEnabled
                    && (AndroidUndocumentedAPIs.TelephonyManagerUtils.getCurrentPhoneType(oTelephonyManager, iSubId) == TelephonyManager.PHONE_TYPE_GSM))
            {
            	bRet = true;
            }
            else
            {
            	bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Does nothing when the context is null or the telecom service is unavailable. Any exception
     * from the call is logged and swallowed, so callers never see it.
     */
    public static void cancelMissedCallsNotification(Context context) {
        if (null != context) {
            try {
                TelecomManager telecommManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if(null != telecommManager)
                {
                	telecommManager.cancelMissedCallsNotification();
                }
            } catch (Exception ex) {
                Log.e("CancelMissedCallsNotification", "Failed to clear missed calls notification due to remote excetpion", ex);
            }
        }
    }
    
    /**
     * Thin wrapper over the platform lookup. getHTCSlotContentUri treats a negative result as
     * meaning the slot has no usable subscription.
     */
    public static long getSimSubIdBySlotId(int slotId)
    {
        return AndroidUndocumentedAPIs.SubscriptionManagerUtils.getSubId(slotId);
    }
        
    public static int getSIMSlotIdBySubId(long subId)
    {
        return AndroidUndocumentedAPIs.SubscriptionManagerUtils.getSlotId(subId);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public static int getHtcExtPhoneTypeFromSlot(int slot)
    {
        int extPhoneType = HtcExtPhoneType.PHONE_TYPE_GSM;

        if(isCDMAGSMPhoneEnabled())
        {
        	if(slot == IccPhoneSlot.PHONE_SLOT1)
            {
            	extPhoneType = HtcExtPhoneType.PHONE_TYPE_CDMA;
            	
            }
            else if(IccPhoneSlot.PHONE_SLOT2 == slot)
            {
            	extPhoneType = HtcExtPhoneType.PHONE_TYPE_GSM;
            }
        }
        else if(isDualGSMPhoneEnabled())
        {
	        if(slot == IccPhoneSlot.PHONE_SLOT1)
	        {
	        	extPhoneType = HtcExtPhoneType.PHONE_TYPE_GSM;
	        	
	        }
	        else if(IccPhoneSlot.PHONE_SLOT2 == slot)
	        {
	        	extPhoneType = HtcExtPhoneType.PHONE_TYPE_SUB_GSM;
	        }
        	
        }

        return extPhoneType;
    }

    public interface StateConstants
    {
        public static final int ICC_STATE_UNKNOWN = 0;
        public static final int ICC_STATE_READY = 1 << 2 | 1 << 0;    // 5
    }

    public interface HTCIccCardConstants extends AndroidIccCardConstants {
        public static final String INTENT_KEY_PHONE_TYPE = "phone_type";
        public static final String INTENT_KEY_PHONE_SLOT = "phone_slot";
        public static final String INTENT_VALUE_ICC_HOT_SWAP_ABSENT = "ICC_HOT_SWAP_ABSENT";
        public static final String INTENT_VALUE_ICC_HOT_SWAP_INSERTED = "ICC_HOT_SWAP_INSERTED";
        public static final int EF_ADN = 0x6F3A;
    }

    public interface AndroidIccCardConstants extends AndroidUndocumentedAPIs.IccCardConstantsUtils {
    }
    
    public interface IccPhoneSlot
    {
    	public static final int PHONE_SLOT_ERROR = -1;
    	/**
    	 * PHONE_SLOT_NONE and PHONE_SLOT1 share the value 0, so a comparison against one also
    	 * matches the other.
    	 */
    	public static final int PHONE_SLOT_NONE = 0;
    	public static final int PHONE_SLOT1 = 0;
    	public static final int PHONE_SLOT2 = 1;
    	public static final int PHONE_SLOT3 = 2; 
    	public static final String PHONE_KEY = "phone";
    }
   
    public interface HtcExtPhoneType
    {
    	public static final int PHONE_TYPE_NONE = 0;
    	public static final int PHONE_TYPE_GSM = 1;
    	public static final int PHONE_TYPE_CDMA = 2;
    	public static final int PHONE_TYPE_SUB_GSM = 1052945;
    }   

    public interface HtcTelephonyIntents extends AndroidTelephonyIntents {
        public static final String EXTRA = "extra";

        public static final String ACTION_SIM_FILE_UPDATE = "com.htc.intent.action.SIM_FILE_UPDATE";
        public static final String ACTION_SIM_REFRESH = "com.htc.intent.action.SIM_REFRESH";
        public static final String ACTION_SIM_CONTACTS_READY = "com.htc.intent.action.SIM_CONTACTS_READY";
        public static final String ACTION_SIM_CONTACTS_READY_EXT = "com.htc.intent.action.SIM_CONTACTS_READY_EXT";
        public static final String ACTION_SIM_STATE_CHANGED_EXT = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";
    }

    public interface AndroidTelephonyIntents extends AndroidUndocumentedAPIs.TelephonyIntentsUtils {
    }

    public interface IccContentAccessErrors {
        final static String TAG_MEMORY_FULL = "MemoryFull";
        final static Uri ADN_FULL_URI = Uri.parse("AdnFull");
        final static Uri ERROR_URI = Uri.parse("Error");
    }

    public static class IccContentAccess {
        // SIM phonebook URIs; on multi-SIM phones the subId of the slot is appended.
        public static Uri SIM_CONTENT_URI = Uri.parse("content://icc/phonebook");
        private static Uri SIM_SUBID_CONTENT_URI = Uri.parse("content://icc/phonebook/subId");

        public static Uri getHTCSlot1SIMContentUri(TelephonyManager oTelephonyManager) {
            return getHTCSlotContentUri(oTelephonyManager, IccPhoneSlot.PHONE_SLOT1);
        }
        public static Uri getHTCSlot2SIMContentUri(TelephonyManager oTelephonyManager) {
            return getHTCSlotContentUri(oTelephonyManager, IccPhoneSlot.PHONE_SLOT2);
        }
        public static Uri getHTCSlot1SIMContentUri(TelephonyManager oTelephonyManager, long index) {
            return getHTCSlotContentUri(oTelephonyManager, IccPhoneSlot.PHONE_SLOT1, index);
        }
        public static Uri getHTCSlot2SIMContentUri(TelephonyManager oTelephonyManager, long index) {
            return getHTCSlotContentUri(oTelephonyManager, IccPhoneSlot.PHONE_SLOT2, index);
        }

        public static Uri getHTCSlotContentUri(TelephonyManager oTelephonyManager, int iSlotId) {
            Uri uriSim = SIM_CONTENT_URI;
            if (isMultipleSIMPhoneEnabled() && iSlotId != IccPhoneSlot.PHONE_SLOT_ERROR)
            {
                long subId = getSimSubIdBySlotId(iSlotId);
                if(subId >= 0)
                {
                    uriSim = SIM_SUBID_CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(subId))
                    .build();
                }
                else
                {
                    if(FeatureUtil.DEBUG_FLAG)
                    {
                        Log.v(TAG, "getHTCSlotContentUri for slot: " + iSlotId + " subId: " + subId);
                    }
                    uriSim = SIM_CONTENT_URI;
                }
            }
            return uriSim;
        }   

        public static Uri getHTCSlotContentUri(TelephonyManager oTelephonyManager, int iSlotId, long index)
        {
            Uri uriSim = SIM_CONTENT_URI;
            if (isMultipleSIMPhoneEnabled() && iSlotId != IccPhoneSlot.PHONE_SLOT_ERROR)
            {
               
                long subId = getSimSubIdBySlotId(iSlotId);
                if(subId >= 0)
                {

                    uriSim = SIM_CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(index))
                    .appendEncodedPath("subId")
                    .appendPath(Long.toString(subId))
                    .build();
                }
                else
                {
                    if(FeatureUtil.DEBUG_FLAG)
                    {
                        Log.v(TAG, "getHTCSlotContentUri for slot: " + iSlotId + " subId: " + subId);
                    }
                    uriSim = SIM_CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(index))
                    .build();
                }
            }
            else
            {
                uriSim = SIM_CONTENT_URI.buildUpon()
                .appendPath(Long.toString(index))
                .build();
            }
            return uriSim;
        } 
    }

    
    public interface IccPhonebook {
        public static final String RECORD_NUMBER = "recordNumber";
        public static final String PHONE_TYPE = "phoneType";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String EMAILS = "emails";
        public static final String NUMBER1 = "number1";
        public static final String NUMBER2 = "number2";
    }
    

    public interface IccAccounts {
        public static final String ACCOUNT_TYPE_SIM = "com.htc.contacts.sim";
        public static final String ACCOUNT_TYPE_RUIM = "com.android.contacts.ruim";
        public static final String ACCOUNT_TYPE_SIM_OLD = "com.anddroid.contacts.sim";
        /**
         * Same string as ACCOUNT_TYPE_SIM, so slot 0 accounts and plain SIM accounts compare
         * equal.
         */
        public static final String ACCOUNT_TYPE_SIM_SLOT1 = "com.htc.contacts.sim";
        public static final String ACCOUNT_TYPE_SIM_SLOT2 = "com.htc.contacts.sim_slot2";
        public static final String ACCOUNT_TYPE_SUBSIM ="com.android.contacts.subsim";

        public static final String ACCOUNT_NAME_SIM = "SIM";
        public static final String ACCOUNT_NAME_RUIM = "RUIM";
        public static final String ACCOUNT_NAME_SIM_SDN = "SIM_SDN";
        public static final String ACCOUNT_NAME_SIM_FDN = "SIM_FDN";
        public static final String ACCOUNT_NAME_SIM_SLOT1 = "SIM";
        public static final String ACCOUNT_NAME_SIM_SLOT2 = "SIM";
        public static final String ACCOUNT_NAME_SUBSIM = "SUBSIM";
    }

    public interface HTCContactsProviderIntents {
        public static final String ACTION_SIM_CONTACTS_DB_READY = "com.htc.intent.action.SIM_CONTACTS_DB_READY";
        public static final String ACTION_SIM_CONTACTS_DB_READY_EXT = "com.htc.intent.action.SIM_CONTACTS_DB_READY_EXT";
    }

    // Properties for SIM contacts: max lengths of number and name, max number of emails and the SIM card capacity
    public interface HtcTelephonyProperties {
        public static final String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH = "gsm.usim.alpha-tag.length";   //Max alpha tag length that this usim card supports
        public static final String PROPERTY_MAX_ADN_NUMBER_LENGTH = "gsm.usim.number.length";   //Max number of digits that this usim card supports
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK = "gsm.usim.email.max-no";  //Max email entries supported by the usim card
        public static final String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH = "gsm.usim.email.length";  //Max email length supported by the usim card
        public static final String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK = "gsm.usim.anr.max-no";  
        public static final String PROPERTY_SIM_ADN_RECORDS_CAPACITY = "gsm.adn.records.capacity";   //Max number of records that this sim card supports
        public static final String PROPERTY_MAIN_PHONE_SLOT = "gsm.main_phone_slot";
    }

    public interface PhoneClumnExtentsion {
        public static final String SIM_LOCATION = "data9";

        /* SIM_LOCATION values */
        public static final int SIM_LOCATION_ADN = 1;
        /**
         * Each value counts up from SIM_LOCATION_ADN, so ADN, ANR1 and ANR2 are 1, 2 and 3;
         * changing the base shifts all three.
         */
        public static final int SIM_LOCATION_ANR1 = SIM_LOCATION_ADN + 1;
        public static final int SIM_LOCATION_ANR2 = SIM_LOCATION_ANR1 + 1;

    }
    
    /**
     * Reads a system property that holds one value per slot, separated by commas, and returns the
     * element at iPhoneSlot. For example, "250,500" gives "500" for slot 1 and defaultVal for slot
     * 2 or -1. A missing or empty property also gives defaultVal.
     */
    public static String getTelephonyProperty(String property, int iPhoneSlot, String defaultVal)
    {
        String propVal = null;
        String prop = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet(property);
        if ((prop != null) && (prop.length() > 0))
        {
            String values[] = prop.split(",");
            if ((iPhoneSlot >= 0) && (iPhoneSlot < values.length) && (values[iPhoneSlot] != null))
            {
                propVal = values[iPhoneSlot];
            }
        }
        return propVal == null ? defaultVal : propVal;
    }
    
    /**
     * Slot 0 variant; for a property with a single value it returns the whole value.
     */
    public static String getTelephonyProperty(String property, String defaultVal)
    {
        return getTelephonyProperty(property, 0, defaultVal);
    }
    
    /**
     * Parses the per-slot value as a decimal int. A missing value returns iDefaultVal silently; a
     * non-numeric one such as "12a" is logged and also returns iDefaultVal.
     */
    public static int getTelephonyPropertyIntValue(String strProperty, int iPhoneSlot, int iDefaultVal)
    {
    	int iRet = iDefaultVal;
    	
    	String strTelephonyProperty = getTelephonyProperty(strProperty, iPhoneSlot, null);
    	
    	if(null != strTelephonyProperty)
    	{
    		try{

    			iRet = Integer.parseInt(strTelephonyProperty);
    		}
    		catch(NumberFormatException e)
    		{
        		Log.e(TAG, "getTelephonyPropertyIntValue: ",e);
    		}
    	}
    	
    	return iRet;
    }    

    /**
     * Uses the subscription-specific lookup only on a multi-SIM phone and only for slots 0 to 2.
     * Any other slot, or a single-SIM phone, falls back to the device-wide voicemail number. The
     * TelephonyManager is passed through without a null check.
     */
    public static String getCompleteVoiceMailNumberBySlotId(TelephonyManager oTelephonyManager, int iSlotId)
    {
        String strVoiceMailNumber = null;

        if (isMultipleSIMPhoneEnabled()
            && ((iSlotId == IccPhoneSlot.PHONE_SLOT1)
                || (iSlotId == IccPhoneSlot.PHONE_SLOT2) || (iSlotId == IccPhoneSlot.PHONE_SLOT3)))
        {
            long subId = HtcTelephonyUtils.getSimSubIdBySlotId(iSlotId);
            strVoiceMailNumber = AndroidUndocumentedAPIs.TelephonyManagerUtils.getCompleteVoiceMailNumberBySubId(oTelephonyManager, subId);
        } 
        else
        {
            strVoiceMailNumber = AndroidUndocumentedAPIs.TelephonyManagerUtils.getCompleteVoiceMailNumber(oTelephonyManager);
        }

        return strVoiceMailNumber;
    }    
    
    /**
     * Reads the ADN record capacity for the slot. A result of 0 means the property was absent,
     * could not be parsed or had no entry for that slot.
     */
    public static final int obtainSIMCapability(int iPhoneSlot)
    {
        return getTelephonyPropertyIntValue(HtcTelephonyProperties.PROPERTY_SIM_ADN_RECORDS_CAPACITY, iPhoneSlot, 0);
    }

    /**
     * Unlike isCDMAGSMPhoneEnabled(), this uses the manager passed in and does not check the
     * multi-SIM state.
     */
    public static int getCurrentPhoneTypeBySlot(TelephonyManager oTelephonyManager, int iSlotId) {
        long subId = getSimSubIdBySlotId(iSlotId);
        return AndroidUndocumentedAPIs.TelephonyManagerUtils.getCurrentPhoneType(oTelephonyManager, subId);
    }
    
    /**
     * Slot 0, which is also PHONE_SLOT_NONE, maps to ACCOUNT_TYPE_SIM. Slots 1 and 2 map to
     * ACCOUNT_TYPE_SIM_SLOT2. Any other value, such as PHONE_SLOT_ERROR, keeps the
     * ACCOUNT_TYPE_SIM default.
     */
    public static final String getSimAccountTypeBySlotId(int iSlotId) {
        String SIMAccountType = IccAccounts.ACCOUNT_TYPE_SIM;
        if(iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT1 || iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT_NONE)
        {
            SIMAccountType = IccAccounts.ACCOUNT_TYPE_SIM;
        }
        if(iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT2 || iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT3)
        {
            SIMAccountType = IccAccounts.ACCOUNT_TYPE_SIM_SLOT2;
        }
        return SIMAccountType;
    }

    /**
     * The account type follows the same mapping as getSimAccountTypeBySlotId(). The name is always
     * "SIM", which matches both ACCOUNT_NAME_SIM_SLOT1 and ACCOUNT_NAME_SIM_SLOT2, so slot
     * accounts differ only by type.
     */
    public static final Account getSimAccountBySlotId(int iSlotId) {
        String SIMAccountType = IccAccounts.ACCOUNT_TYPE_SIM;
        String SIMAccountName = "SIM";
        if(iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT1 || iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT_NONE)
        {
            SIMAccountType = IccAccounts.ACCOUNT_TYPE_SIM;
        }
        if(iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT2|| iSlotId == HtcTelephonyUtils.IccPhoneSlot.PHONE_SLOT3)
        {
            SIMAccountType = IccAccounts.ACCOUNT_TYPE_SIM_SLOT2;
        }
        return new Account(SIMAccountName, SIMAccountType);
    }

}
