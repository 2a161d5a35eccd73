/*
 * Answers dialer feature questions by reading device customization values through lazily created
 * readers, one per customization area: system, htcdialer, Phone, Phone_Contacts and
 * android_telephony. Each query asks the matching getter for its reader and returns a hard-coded
 * default when that reader is null, so every answer is defined even without customization data. A
 * few answers come from elsewhere. The dual-SIM checks call HtcTelephonyManager, the TouchPal
 * check probes the package manager once and caches the result, and the search switches are
 * compile-time constants.
 */
package com.htc.dialerservice.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

public class FeatureUtil
{
	public static final String DIALERSERVICE_ERROR_TAG = "DialerService_Error";

	/*
	 * system property key of the low memory project list
	 */
	public static final String EXTRA_LOW_MEMORY_PROJECT = "debug.extra_low_memory_project";

	public static final boolean WHITE_LIST_ENHANCE = true;

	/**
	 * One manager serves every reader getter. Each reader field below starts null, is filled on
	 * the first call to its getter, and is reused after that.
	 */
	private static HtcWrapCustomizationManager mCustomizationManager = new HtcWrapCustomizationManager();
	private static HtcWrapCustomizationReader mSysCustomizationReader = null;
	private static HtcWrapCustomizationReader mDialerCustomizationReader = null;
	private static HtcWrapCustomizationReader sPhoneCustomizationReader = null;
	private static HtcWrapCustomizationReader mPhoneContactsCustomizationReader = null;
	private static HtcWrapCustomizationReader mTelephonyCustomizationReader = null;

	//================Search jump==============
	private static final boolean ENABLE_SEARCH_JUMP = true;
	private static final boolean ENABLE_SEARCH_CYCLE = true;
	public static final String TAG = "DialerService.FeatureUtil";
	private static final int SYSTEM_REGION_HK = 8;	// HK region ID

	/**
	 * A null result from the manager is not cached: the field stays null and the next call asks
	 * the manager again. The other reader getters below follow the same pattern with their own
	 * area name.
	 */
	public static HtcWrapCustomizationReader getSystemCustomizationReader()
	{
		if (mSysCustomizationReader == null)
			mSysCustomizationReader = mCustomizationManager.getCustomizationReader("system", 1, false);
		return mSysCustomizationReader;
	}

	public static HtcWrapCustomizationReader getDialerCustomizationReader()
	{
		if (mDialerCustomizationReader == null)
			mDialerCustomizationReader = mCustomizationManager.getCustomizationReader("htcdialer", 1, false);
		return mDialerCustomizationReader;
	}

	public static HtcWrapCustomizationReader getPhoneCustomizationReader()
	{
		if (null == sPhoneCustomizationReader)
			sPhoneCustomizationReader = mCustomizationManager.getCustomizationReader("Phone", 1, false);

		return sPhoneCustomizationReader;
	}

	public static HtcWrapCustomizationReader getPhoneContactsCustomizationReader()
	{
		if (mPhoneContactsCustomizationReader == null)
			mPhoneContactsCustomizationReader = mCustomizationManager.getCustomizationReader("Phone_Contacts", 1, false);
		return mPhoneContactsCustomizationReader;
	}

	public static HtcWrapCustomizationReader getTelephonyCustomizationReader()
	{
		if (mTelephonyCustomizationReader == null)
			{ mTelephonyCustomizationReader = mCustomizationManager.getCustomizationReader("android_telephony", 1, false); }
		return mTelephonyCustomizationReader;
	}

	public static String getSenseVersion()
	{
		// "5.0" is returned when the system reader is missing or has no extra_sense_version entry.
		// The value is returned as text and is never parsed.
		String senseVesrion = "5.0";
		HtcWrapCustomizationReader reader = getSystemCustomizationReader();
		if (reader != null)
			senseVesrion = reader.readString("extra_sense_version", senseVesrion);
		return senseVesrion;
	}

	public static boolean isEnableMergeContact()
	{
		// Unlike most flags here, merging defaults to enabled, so a missing reader or key yields
		// true.
		boolean isEnableMergeContact = true;
		HtcWrapCustomizationReader reader = getDialerCustomizationReader();
		if (reader != null)
		{
			isEnableMergeContact = reader.readBoolean("enableMergeContact", isEnableMergeContact);
		}
		return isEnableMergeContact;
	}

	/**
	 * Whether the message prefix filter is enabled by customization.
	 *
	 * @return <code>true</code> if filter prefix from the message, otherwise <code>false</code>.
	 */
	public static boolean isEnableMessagePrefixFilter()
	{
		boolean isEnableMessagePrefixFilter = false;
		HtcWrapCustomizationReader reader = getDialerCustomizationReader();
		if (reader != null)
		{
			isEnableMessagePrefixFilter = reader.readBoolean("enableMessagePrefixFilter",
					isEnableMessagePrefixFilter);
		}
		return isEnableMessagePrefixFilter;
	}

	/**
	 * Return <code>true</code> if need to use customized projection to query contacts otherwise use default projection.
	 */
	public static boolean isSupportCustomizedProjection()
	{
		boolean isSupportCustomizedProjection = false;
		HtcWrapCustomizationReader reader = getDialerCustomizationReader();
		if (reader != null)
		{
			isSupportCustomizedProjection = reader.readBoolean("supportCustomizedProjection",
					isSupportCustomizedProjection);
		}
		return isSupportCustomizedProjection;
	}

	/**
	 * Return <code>true</code> if support city id function, otherwise return <code>false</code>.
	 */
	public static boolean isCityIdInfoEnabled()
	{
		// cityidinfo_support_type is read as an integer, and only the exact value 1 enables the
		// feature. A value of 0 or 2, or a missing key, all give false.
		int isSupportCityIdinfo = 0;
		HtcWrapCustomizationReader reader = getPhoneContactsCustomizationReader();
		if (reader != null)
			isSupportCityIdinfo = reader.readInteger("cityidinfo_support_type", isSupportCityIdinfo);

		return isSupportCityIdinfo == 1
				? true
				: false;
	}

	/**
	 * Whether JIME search is enabled by customization.
	 */
	public static boolean isEnableJIME()
	{
	    boolean enableJIME = false;
	    HtcWrapCustomizationReader reader = getDialerCustomizationReader();
	    if (reader != null)
	        enableJIME = reader.readBoolean("enableJIME", enableJIME);

	    return enableJIME;
	}

	/**
	 * IS_HTCCN_CHS alone already makes IS_CMCC true, and IS_CHNIA ORs IS_CMCC with that same flag,
	 * so IS_CHNIA always has the same value as IS_CMCC. Both are fixed when the class initializes.
	 */
	public static final boolean IS_CMCC = DialerWrapCustomizationManager.CustomerName.IS_HTCCN_CHS_CMCC || DialerWrapCustomizationManager.CustomerName.IS_HTCCN_CHS;

	/**
	* China customer projects.
	*/
	public static final boolean IS_CHNIA = IS_CMCC || DialerWrapCustomizationManager.CustomerName.IS_HTCCN_CHS;

	/**
	 * return if current region is HK
	 */
	public static boolean isHKProject()
	{
		boolean ret = false;
		int nRegionID = 0;

		HtcWrapCustomizationReader reader = getSystemCustomizationReader();
		if (reader != null)
		{
			nRegionID = reader.readInteger("region", nRegionID);
		}

		// Region 8 (SYSTEM_REGION_HK) is the only match. A missing reader leaves nRegionID at 0,
		// which gives false.
		ret = (nRegionID == SYSTEM_REGION_HK) ? true : false;
		return ret;
	}

	/**
	 * If true, support Pinyin search.
	 *
	 * @return <code>true</code> If enable Pinyin search.
	 */
	public static boolean isEnablePinyin()
		{
			boolean isEnable = false;
			HtcWrapCustomizationReader reabder = getDialerCustomizationReader();
			if (reabder != null)
			{
				isEnable = reabder.readBoolean("enablePinyin", isEnable);
			}
			return isEnable;
		}

	/**
	 * The project is Dual Mode Dual SIM
	 *
	 * @return <code>true</code> if it is the dual dual project, otherwise <code>false</code>.
	 */
	public static boolean isDDProject()
	{
	    boolean ret = false;
	    try
	    {
		// If HtcTelephonyManager lacks this method, the NoSuchMethodException is printed and the
		// device is reported as not dual.
		ret = HtcTelephonyManager.dualPhoneEnable();
	    }
	    catch (NoSuchMethodException e)
	    {
		e.printStackTrace();
	    }

	    return ret;
	}

	/**
	 * The project is Dual SIM
	 *
	 * @return <code>true</code> if it is the dual SIM project, otherwise <code>false</code>.
	 */
	public static boolean isDSProject()
	{
	    boolean ret = false;
	    try
	    {
		ret = HtcTelephonyManager.dualGSMPhoneEnable();
	    }
	    catch (NoSuchMethodException e)
	    {
		e.printStackTrace();
	    }

	    return ret;
	}

	/**
	 * The project is Dual Mode or Dual SIM
	 *
	 * @return <code>true</code> if it is the dual mode or dual SIM project, otherwise <code>false</code>.
	 */
	public static boolean isDualModeProject()
	{
	    // Either dual check alone is enough. isDDProject runs first, and isDSProject runs only
	    // when it returns false.
	    return (isDDProject() || isDSProject());
	}

	public static boolean isEnableSearchSuffix()
	{
		// Returns ENABLE_SEARCH_JUMP, the same constant as isEnableSearchJump, so suffix search
		// and search jump are always reported together. ENABLE_SEARCH_CYCLE is a separate
		// constant.
		return ENABLE_SEARCH_JUMP;
	}

	public static boolean isEnableSearchCycle()
	{
		return ENABLE_SEARCH_CYCLE;
        }

	public static boolean isEnableSearchJump()
	{
		return ENABLE_SEARCH_JUMP;
        }

	/**
	 * Returns the raw build_phone_feature_stand_by integer rather than a boolean, so callers
	 * decide what each value means. The result is 0 when the telephony reader or the key is
	 * missing.
	 */
	public static int isOneModenProject()
	{
		int build_phone_feature_stand_by = 0;
		HtcWrapCustomizationReader reader = getTelephonyCustomizationReader();
		if (reader != null)
		{
			build_phone_feature_stand_by = reader.readInteger("build_phone_feature_stand_by", build_phone_feature_stand_by);
		}

		return build_phone_feature_stand_by;
	}

	public static boolean isDialerTwoScreenAlways()
	{
		boolean ret = false;
		HtcWrapCustomizationReader reader = getDialerCustomizationReader();
		if (reader != null)
		{
			ret = reader.readBoolean("dial2ScreenAlways", ret);
		}
		return ret;
	}

	public static final boolean isChinaSense()
	{
	    boolean ret = false;
	    HtcWrapCustomizationReader reader = getSystemCustomizationReader();
	    if (reader != null)
	    {
		ret = reader.readBoolean("support_china_sense_feature", ret);
	    }
	    return ret;
	}

	/**
	 * Tri-state cache for the TouchPal probe: null means not probed yet, and after the first probe
	 * it holds true or false for the rest of the process.
	 */
	private static Boolean mIsPhoneTouchPalDialogExist = null;

	/**
	 * Only China Sense devices are probed; all others return false at once. On the first probe, an
	 * activity must resolve for the com.htc.intent.touch_pal_tag action. Any exception, a null
	 * context or a missing package manager records false instead. Because the result is cached, a
	 * first call with a null context fixes the answer at false, even for later calls that pass a
	 * context.
	 */
	public static final boolean isSupportTouchPal(Context context)
	{
	    boolean bIsSupportTouchPal = false;
	    if (!isChinaSense())
		Log.v(TAG, "isSupportTouchPal:" + bIsSupportTouchPal);
	    else
	    {
		boolean isCustomSupport = true;
		if (mIsPhoneTouchPalDialogExist == null)
		{
		    PackageManager packageMandager = null;

		    if (context != null)
			packageMandager = context.getPackageManager();

		    if (packageMandager != null)
		    {
			try
			{
			    Intent testTouchPalIntent = new Intent("com.htc.intent.touch_pal_tag");
			    ResolveInfo result = packageMandager.resolveActivity(testTouchPalIntent, 0);
			    if (result != null && result.activityInfo != null)
				mIsPhoneTouchPalDialogExist = true;
			    else
				mIsPhoneTouchPalDialogExist = false;

			}
			catch (Exception e)
			{
			    mIsPhoneTouchPalDialogExist = false;
			}
		    }
		    else
		    {
			mIsPhoneTouchPalDialogExist = false;
		    }
		}

		if (mIsPhoneTouchPalDialogExist == null)
		{
		    Log.v(TAG, "isSupportTouchPal:" + bIsSupportTouchPal);
		}
		else
		{
		    // isCustomSupport is always true here, so the result equals the cached probe result.
		    bIsSupportTouchPal = isCustomSupport && mIsPhoneTouchPalDialogExist;
		    Log.v(TAG, "isSupportTouchPal:" + bIsSupportTouchPal);
		}
	    }

	    return bIsSupportTouchPal;
	}

	public static boolean isKDDI()
	{
	    boolean isKDDI = false;
	    HtcWrapCustomizationReader reader = getSystemCustomizationReader();
	    if (reader != null)
	    {
		// The answer comes from the KDDI customer-name flags, not from the reader. The reader only
		// gates it, so a null system reader yields false even on a KDDI build.
		isKDDI = DialerWrapCustomizationManager.CustomerName.IS_KDDI_JP || DialerWrapCustomizationManager.CustomerName.IS_KDDI_ODM_JP;
	    }
	    return isKDDI;
	}

	public static final boolean isVoLTEenable()
	{
	    boolean IsSupport = false;
	    HtcWrapCustomizationReader reader = getPhoneCustomizationReader();
	    if (reader != null)
	    {
		// Either key can enable VoLTE: voLteEnabled set to true, or support_volte holding any
		// string other than exactly "false". For example, "true", "1" or "FALSE" all enable it. A
		// missing support_volte key falls back to "false" and does not.
		boolean voLteEnabled = reader.readBoolean("voLteEnabled", false);
		String support_volte = reader.readString("support_volte", "false");

		if (voLteEnabled || !support_volte.equals("false"))
		    IsSupport = true;
		else
		    IsSupport = false;
	    }
	    return IsSupport;
	}

	public static boolean isSupportOneKeyMultiCall()
	{
		// Requires both a KDDI build and VoLTE. isVoLTEenable is not called when isKDDI returns
		// false.
		return isKDDI() && isVoLTEenable();
	}
}
