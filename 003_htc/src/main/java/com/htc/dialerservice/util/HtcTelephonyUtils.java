/*
 * Collects telephony helpers and shared constants for dual-phone and ICC phonebook handling. The
 * static methods ask HtcTelephonyManager whether the device runs two phones and whether an ICC is
 * present and ready. When the HTC method is absent, they return false or fall back to the
 * framework TelephonyManager. The nested interfaces hold system property keys for ICC phonebook
 * limits, broadcast actions, state and type codes, phonebook content URIs, column keys and
 * contacts account names. StateConstants is the base that SimStateConstants, TypeConstants and
 * isAccessableForICC all build on, which keeps the ready and unknown values identical everywhere.
 */
package com.htc.dialerservice.util;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

public class HtcTelephonyUtils
{

	/**
	 * The project is Dual Mode or Dual SIM
	 *
	 * @return <code>true</code> if it is the dual mode or dual SIM project, otherwise <code>false</code>.
	 */
	public static final boolean isDualModeDevice()
	{
		// Same test as FeatureUtil.isDualModeProject, except that an absent HTC method is treated
		// as false here without printing a stack trace.
		return isCdmaGSMDevice() || isDualGSMDevice();
	}

	/**
	 * The project is Dual Mode Dual SIM
	 *
	 * @return <code>true</code> if it is the dual dual project, otherwise <code>false</code>.
	 */
	public static final boolean isCdmaGSMDevice()
	{
		boolean result = false;

		try
		{
			// An absent dualPhoneEnable method is reported as false.
			result = HtcTelephonyManager.dualPhoneEnable();
		}
		catch (NoSuchMethodException e)
		{
			result = false;
		}

		return result;
	}

	/**
	 * The project is Dual SIM
	 *
	 * @return <code>true</code> if it is the dual GSM project, otherwise <code>false</code>.
	 */
	public static final boolean isDualGSMDevice()
	{
		boolean result = false;

		try
		{
			// Same rule for dualGSMPhoneEnable: an absent method is reported as not dual SIM.
			result = HtcTelephonyManager.dualGSMPhoneEnable();
		}
		catch (NoSuchMethodException e)
		{
			result = false;
		}

		return result;
	}

	/**
	 * @deprecated use {@link HtcTelephonyUtils#isCdmaGSMDevice()}
	 * @return {@link HtcTelephonyUtils#isCdmaGSMDevice()}
	 */
	@Deprecated
	public static boolean supportCdmaGsmPhoneEnable()
	{
		return isCdmaGSMDevice();
	}

	/**
	 * @deprecated use {@link HtcTelephonyUtils#isDualGSMDevice()}
	 * @return {@link HtcTelephonyUtils#isDualGSMDevice()}
	 */
	@Deprecated
	public static boolean supportDualGsmPhoneEnable()
	{
		return isDualGSMDevice();
	}

	/** difference between phone type and icc type */
	public static final int getIccTypeByPhoneType(int phoneType)
	{
		// Only three phone types are translated. GSM 1 gives ICC_TYPE_SIM 1, CDMA 2 gives
		// ICC_TYPE_UIM 2, and SUB_GSM 5 gives ICC_TYPE_SUB_ICC 3. The first two keep the same
		// number, so only SUB_GSM changes in value. Every other input, including 10, 11 and
		// PHONE_TYPE_NONE 0, is returned unchanged.
		switch (phoneType)
		{
			case TypeConstants.PHONE_TYPE_GSM:
				return TypeConstants.ICC_TYPE_SIM;
			case TypeConstants.PHONE_TYPE_CDMA:
				return TypeConstants.ICC_TYPE_UIM;
			case TypeConstants.PHONE_TYPE_SUB_GSM:
				return TypeConstants.ICC_TYPE_SUB_ICC;
			case 10:
			case 11:
				return phoneType;
			default:
				return phoneType;
		}
	}

	/** check accessable for icc */
	public static boolean isAccessableForICC(Context ctx, HtcTelephonyManager htcTm, int phoneTypeOrSlot)
	{
		boolean ret = false;
		try
		{
			// hasIccCardExt is checked first and short-circuits, so getSimState is asked only when
			// a card is present. The same phone type or slot argument goes to both calls, and
			// ready means StateConstants.ICC_STATE_READY, which is 5.
			ret = htcTm.hasIccCardExt(ctx, phoneTypeOrSlot) && StateConstants.ICC_STATE_READY == htcTm.getSimState(phoneTypeOrSlot);
		}
		catch (NoSuchMethodException e)
		{
			// fall back to the framework TelephonyManager
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// The framework fallback takes no slot argument, so phoneTypeOrSlot is not used on
			// this path. Its getSimState also uses 5 for ready, so the same constant applies. A
			// null service leaves the result false.
			if (tm != null)
			{
				ret = tm.hasIccCard() && StateConstants.ICC_STATE_READY == tm.getSimState();
			}
		}
		return ret;
	}

	/** check if enable the new sim account type */
	public static final boolean isEnableNewSlotSIMAccountTypeFeature()
	{
		// Delegates to HtcContactsContract. IccAccounts.ACCOUNT_TYPE_SIM reads this once, when
		// that interface is initialized.
		return HtcContactsContract.isEnableNewSlotSIMAccountTypeFeature();
	}

	/** TelephonyExt constants */
	public interface HtcTelephonyProperties
	{

		/**
		 * System properties for the max length of alpha tag for UICC
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH = "gsm.usim.alpha-tag.length";
		/**
		 * System properties for the max length of alpha tag for SUBSIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH_SUB_PHONE = "gsm.sub.icc.alpha-tag.length";
		/**
		 * System properties for the max length of alpha tag for GSM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH_GSM = "gsm.sim.alpha-tag.length";
		/**
		 * System properties for the max length of alpha tag for RUIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_ALPHA_TAG_LENGTH_CDMA = "cdma.sim.alpha-tag.length";

		/**
		 * System properties for the max number length of UICC
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_NUMBER_LENGTH = "gsm.usim.number.length";

		/**
		 * System properties for the max number length of SUBSIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_NUMBER_LENGTH_SUB_PHONE = "gsm.sub.icc.number.length";
		/**
		 * System properties for the max number length of GSM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_NUMBER_LENGTH_GSM = "gsm.sim.number.length";
		/**
		 * System properties for the max number length of RUIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAX_ADN_NUMBER_LENGTH_CDMA = "cdma.sim.number.length";

		/**
		 * System properties for the max count of anr in each ICC phonebook entry for UICC
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK = "gsm.usim.anr.max-no";
		/**
		 * System properties for the max count of anr in each ICC phonebook entry for SUBSIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK_SUB_PHONE = "gsm.sub.icc.anr.max-no";

		/**
		 * System properties for the max count of anr in each ICC phonebook entry for GSM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK_GSM = "gsm.sim.anr.max-no";

		/**
		 * System properties for the max count of anr in each ICC phonebook entry for RUIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_ANR_ENTRIES_PER_PBK_CDMA = "cdma.sim.anr.max-no";

		/**
		 * System properties for the max count of email in each ICC phonebook entry for UICC
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK = "gsm.usim.email.max-no";

		/**
		 * System properties for the max count of email in each ICC phonebook entry for SUBSIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK_SUB_PHONE = "gsm.sub.icc.email.max-no";

		/**
		 * System properties for the max count of email in each ICC phonebook entry for GSM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK_GSM = "gsm.sim.email.max-no";

		/**
		 * System properties for the max count of email in each ICC phonebook entry for RUIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_PER_PBK_CDMA = "cdma.sim.email.max-no";

		/**
		 * System properties for the max email length of each ICC phonebook entry for UICC
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH = "gsm.usim.email.length";

		/**
		 * System properties for the max email length of each ICC phonebook entry for SUBSIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH_SUB_PHONE = "gsm.sub.icc.email.length";

		/**
		 * System properties for the max email length of each ICC phonebook entry for GSM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH_GSM = "gsm.sim.email.length";

		/**
		 * System properties for the max email length of each ICC phonebook entry for RUIM
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_USIM_MAX_EMAIL_ENTRIES_LENGTH_CDMA = "cdma.sim.email.length";

		/**
		 * System properties for the main phone slot
		 *
		 * @see android.os.SystemProperties
		 * @hide
		 */
		String PROPERTY_MAIN_PHONE_SLOT = "gsm.main_phone_slot";
	}

	/** HTC telephony intent actions */
	public interface HtcTelephonyIntents extends AndroidTelephonyIntents
	{

		/**
		 * Broadcast Action: SIM file has been updated
		 *
		 * @hide
		 */
		String ACTION_SIM_FILE_UPDATE = "com.htc.intent.action.SIM_FILE_UPDATE";

		/**
		 * Broadcast Action: The ICC card extension state has changed.
		 *
		 * @hide
		 */
		String ACTION_SIM_STATE_CHANGED_EXT = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";

		/**
		 * Broadcast Action: The Radio technology has changed.
		 *
		 * @hide
		 */
		String ACTION_RADIO_TECHNOLOGY_CHANGED = "android.intent.action.RADIO_TECHNOLOGY";

		/**
		 * Broadcast Action: The SIM has been refreshed.
		 *
		 * @hide
		 */
		String ACTION_SIM_REFRESH = "com.htc.intent.action.SIM_REFRESH";

		/** Broadcast Action: The ECM state has changed.. */
		String ACTION_EMERGENCY_CALLBACK_MODE_CHANGED = "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED";

		/**
		 * Broadcast Action: SIM contacts are ready.
		 */
		String ACTION_SIM_CONTACTS_READY = "com.htc.intent.action.SIM_CONTACTS_READY";

		/**
		 * Broadcast Action: SIM contacts are ready, with extra data.
		 *
		 * @hide
		 */
		String ACTION_SIM_CONTACTS_READY_EXT = "com.htc.intent.action.SIM_CONTACTS_READY_EXT";

		/**
		 * Extra key.
		 */
		String EXTRA = "extra";
	}

	/**
	 * Kept outside HtcTelephonyIntents, so types that implement that interface do not inherit
	 * these two actions. The _EXT action is the variant that carries extra data.
	 */
	public interface HTCContactsProviderIntents
	{

		/**
		 * Broadcast Action: SIM contacts database is ready.
		 */
		String ACTION_SIM_CONTACTS_DB_READY = "com.htc.intent.action.SIM_CONTACTS_DB_READY";

		/**
		 * Broadcast Action: SIM contacts database is ready, with extra data.
		 *
		 * @hide
		 */
		String ACTION_SIM_CONTACTS_DB_READY_EXT = "com.htc.intent.action.SIM_CONTACTS_DB_READY_EXT";
	}

	/**
	 * Android telephony intents.
	 *
	 * @hide
	 */
	public interface AndroidTelephonyIntents extends AndroidUndocumentedAPIs.TelephonyIntentsUtils
	{
	}

	/**
	 * SIM state values.
	 *
	 * @hide
	 */
	public interface SimStateConstants
	{

		/** Extra value: unknown state */
		int ICC_STATE_UNKNOWN = StateConstants.ICC_STATE_UNKNOWN;
		/** Extra value: absent */
		int ICC_STATE_ABSENT = 1;
		/** Extra value: pin required/puk required */
		int ICC_STATE_PIN_REQUIRED = 2;
		/**
		 * PUK required gets its own value, 3, one above PIN required, although the comment above
		 * covers both. The codes 0 to 5 in this interface match the framework TelephonyManager
		 * SIM_STATE values.
		 */
		int ICC_STATE_PUK_REQUIRED = 3;
		/** Extra value: network locked */
		int ICC_STATE_NETWORK_LOCKED = 4;
		/** Extra value: extension features parsed and ready */
		int ICC_STATE_READY = StateConstants.ICC_STATE_READY;

		/** Extra value: unknown state */
		int SIM_STATE_UNKNOWN = StateConstants.ICC_STATE_UNKNOWN;
		/** Extra value: absent */
		int SIM_STATE_ABSENT = ICC_STATE_ABSENT;
		/** Extra value: pin required/puk required */
		int SIM_STATE_PIN_REQUIRED = ICC_STATE_PIN_REQUIRED;
		/**
		 * The SIM_STATE_* names are aliases of the ICC_STATE_* values above, so either set of
		 * names compares against the same state code.
		 */
		int SIM_STATE_PUK_REQUIRED = ICC_STATE_PUK_REQUIRED;
		/** Extra value: network locked */
		int SIM_STATE_NETWORK_LOCKED = ICC_STATE_NETWORK_LOCKED;
		/** Extra value: feature parsed and ready */
		int SIM_STATE_READY = StateConstants.ICC_STATE_READY;
	}

	/**
	 * Base values reused by SimStateConstants and TypeConstants and compared directly in
	 * isAccessableForICC. Changing them changes all of those.
	 */
	public interface StateConstants
	{

		/** Extra value: unknown state */
		int ICC_STATE_UNKNOWN = 0;

		/** Extra value: extension features parsed and ready */
		int ICC_STATE_READY = 5;
	}

	/**
	 * Intents for ICC card extension field constants
	 *
	 * @hide
	 */
	public interface HTCIccCardConstants extends AndroidUndocumentedAPIs.IccCardConstantsUtils
	{

		int EF_ADN = 0x6f3a;
		/** The ICC hot swap absent value */
		public String INTENT_VALUE_ICC_HOT_SWAP_ABSENT = "ICC_HOT_SWAP_ABSENT";
		/** The ICC hot swap inserted value */
		public String INTENT_VALUE_ICC_HOT_SWAP_INSERTED = "ICC_HOT_SWAP_INSERTED";
		/** The phone type key */
		public String INTENT_KEY_PHONE_TYPE = "phone_type";

		/**
		 * Interface fields are implicitly public, static and final, so the public modifier on
		 * these keys changes nothing.
		 */
		public String INTENT_KEY_PHONE_SLOT = "phone_slot";
	}

	/**
	 * Values used to clarify IccState
	 */
	public interface TypeConstants
	{
		/**
		 * SIM_STATE_UNKNOWN 0 and SIM_STATE_ABSENT 1 are copied from SimStateConstants, which in
		 * turn takes UNKNOWN from StateConstants.
		 */
		int SIM_STATE_UNKNOWN = SimStateConstants.ICC_STATE_UNKNOWN;
		int SIM_STATE_ABSENT = SimStateConstants.ICC_STATE_ABSENT;
		/**
		 * ICC types and phone types overlap in number: ICC_TYPE_SIM and PHONE_TYPE_GSM are both 1,
		 * and ICC_TYPE_UIM and PHONE_TYPE_CDMA are both 2. A bare int alone therefore does not
		 * tell which set it belongs to.
		 */
		int ICC_TYPE_SIM = 1;
		int ICC_TYPE_UIM = 2;
		int ICC_TYPE_SUB_ICC = 3;
		int PHONE_TYPE_NONE = 0;
		int PHONE_TYPE_GSM = 1;
		int PHONE_TYPE_CDMA = 2;
		int PHONE_TYPE_SUB_GSM = 5;

		int PHONE_SLOT_NONE = 0;
	}

	/**
	 * Content URIs of the ICC phonebook.
	 *
	 * @hide
	 */
	public interface IccContentAccess
	{
		/**
		 * Each Uri.parse runs once, when the interface is first initialized. SIM_CONTENT_URI has
		 * no slot or card segment, while the others insert slot1, slot2, sim, ruim or subsim
		 * before phonebook.
		 */
		Uri SIM_CONTENT_URI = Uri.parse("content://icc/phonebook");
		Uri ICC_SLOT1_CONTENT_URI = Uri.parse("content://icc/slot1/phonebook");
		Uri ICC_SLOT2_CONTENT_URI = Uri.parse("content://icc/slot2/phonebook");
		Uri GSM_CONTENT_URI = Uri.parse("content://icc/sim/phonebook");
		Uri RUIM_CONTENT_URI = Uri.parse("content://icc/ruim/phonebook");
		Uri SUB_SIM_CONTENT_URI = Uri.parse("content://icc/subsim/phonebook");
	}

	/**
	 * Error strings for IccContentProvider.
	 *
	 */
	public interface IccContentAccessErrors
	{
		String TAG_MEMORY_FULL = "MemoryFull";

		/**
		 * Parsed from TAG_MEMORY_FULL, so it is a relative URI with no scheme or authority.
		 * ERROR_URI below is built the same way from Error. Both are fixed values a returned URI
		 * can be compared against.
		 */
		Uri ADN_FULL_URI = Uri.parse(TAG_MEMORY_FULL);

		Uri ERROR_URI = Uri.parse("Error");
	}

	/**
	 * Phonebook table keys.
	 *
	 * @hide
	 */
	public interface IccPhonebook
	{
		/**
		 * Keys for ICC phonebook rows. NUMBER1 and NUMBER2 are keys separate from NUMBER.
		 */
		String PHONE_TYPE = "phoneType";
		String RECORD_NUMBER = "recordNumber";
		String NAME = "name";
		String NUMBER = "number";
		String NUMBER1 = "number1";
		String NUMBER2 = "number2";
		String EMAILS = "emails";
	}

	/**
	 * Account names for IccProvider.
	 *
	 */
	public interface IccAccounts
	{
		String ACCOUNT_TYPE_SIM_SLOT1 = "com.htc.contacts.sim";
		String ACCOUNT_TYPE_SIM_SLOT2 = "com.htc.contacts.sim_slot2";
		String ACCOUNT_TYPE_SIM_OLD = "com.anddroid.contacts.sim";
		/**
		 * Chosen once, when IccAccounts is initialized. It is the slot1 type if the new slot SIM
		 * account type feature is on, and ACCOUNT_TYPE_SIM_OLD otherwise; a later change to the
		 * feature is not picked up. Because a method call computes it, this field is not a
		 * compile-time constant and is read at run time rather than inlined into callers.
		 */
		String ACCOUNT_TYPE_SIM = isEnableNewSlotSIMAccountTypeFeature()
				? ACCOUNT_TYPE_SIM_SLOT1
				: ACCOUNT_TYPE_SIM_OLD;
		String ACCOUNT_TYPE_RUIM = "com.android.contacts.ruim";
		String ACCOUNT_TYPE_SUBSIM = "com.android.contacts.subsim";

		/**
		 * Both slot names are "SIM", so two SIM accounts differ only by ACCOUNT_TYPE_SIM_SLOT1
		 * versus ACCOUNT_TYPE_SIM_SLOT2. ACCOUNT_NAME_SIM always equals the slot1 name.
		 */
		String ACCOUNT_NAME_SIM_SLOT1 = "SIM";
		String ACCOUNT_NAME_SIM_SLOT2 = "SIM";
		String ACCOUNT_NAME_SIM_SDN = "SIM_SDN";
		String ACCOUNT_NAME_SIM_FDN = "SIM_FDN";
		String ACCOUNT_NAME_SIM = ACCOUNT_NAME_SIM_SLOT1;
		String ACCOUNT_NAME_RUIM = "RUIM";
		String ACCOUNT_NAME_SUBSIM = "SUBSIM";
	}
}
