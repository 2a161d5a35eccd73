/*
 * Decides whether the RCS service may run, based on the SIM operator code, the device name and the
 * product CID. It also exposes device feature flags read from customization readers. Operator
 * codes are held in static tables and compared as exact strings with
 * TelephonyManager.getSimOperator, and a blacklist maps some codes to device names that must not
 * run the service. Each feature getter calls initCust first, which loads every flag into static
 * fields once; the defaults set on the fields apply until then. The isUnder*Network methods each
 * test the current SIM operator against a single table.
 */
package com.brasavik.rcs.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Customization utility
 * 
 */
public class CustomizationUtils {

	/**
	 * The MCC/MNC numbers that aren't suitable to run the RCSe service on some devices.
	 */
	private static final HashMap<String, String[]> blackList;
	static {
		// Keys are operator codes as returned by getSimOperator; values are device names compared
		// with the ro.product.device property.
		blackList = new HashMap<String, String[]>();
		blackList.put("27201", new String[] {"htc_m8" });
		blackList.put("26801", new String[] {"htc_m8", "htc_himauhl" });
	}

	// table of operators which RCS-e launch process enables
	private static final ArrayList<String> mVodafoneTable = new ArrayList<String>();

	static {
		// Entries must equal the getSimOperator string exactly, because the tables are searched
		// with contains.
		mVodafoneTable.add("26202");
		mVodafoneTable.add("21401");
		mVodafoneTable.add("23415");
		mVodafoneTable.add("20404");
		mVodafoneTable.add("22210");
		mVodafoneTable.add("26801");
		mVodafoneTable.add("27201");
	}

	private static final ArrayList<String> mOrangeTable = new ArrayList<String>();

	static {
		mOrangeTable.add("21403");
		mOrangeTable.add("37001");
		mOrangeTable.add("62701");
		mOrangeTable.add("20801");
		mOrangeTable.add("65202");
		mOrangeTable.add("54101");
		mOrangeTable.add("60801");
		mOrangeTable.add("61002");
		mOrangeTable.add("62402");
		mOrangeTable.add("64602");
		mOrangeTable.add("64700");
		mOrangeTable.add("34001");
		mOrangeTable.add("61203");
	}

	private static final ArrayList<String> mDtagTable = new ArrayList<String>();

	static {
		mDtagTable.add("26201");
	}

	private static final ArrayList<String> mTelefonicaTable = new ArrayList<String>();

	static {
		mTelefonicaTable.add("21407");
		mTelefonicaTable.add("26207");
	}

	private static final ArrayList<String> mCMCCTable = new ArrayList<String>();

	static {
		mCMCCTable.add("46000");
		mCMCCTable.add("46002");
		mCMCCTable.add("46004");
		mCMCCTable.add("46007");
		mCMCCTable.add("46008");
        mCMCCTable.add("46020");
	}

	private static final ArrayList<String> mTmousTable = new ArrayList<String>();

	static {
		mTmousTable.add("310260");
	}

	private static final ArrayList<String> mAttTable = new ArrayList<String>();

	static {
		mAttTable.add("311180");
		mAttTable.add("310410");
		mAttTable.add("310150");
		mAttTable.add("310170");
		mAttTable.add("310380");
		mAttTable.add("310560");
		mAttTable.add("310680");
        mAttTable.add("310070");
        mAttTable.add("310090");
	}

	/**
	 * isRCSeEnableOnDevice searches every table listed here, so a new operator table enables
	 * launch only once it is added to this array.
	 */
	@SuppressWarnings("rawtypes")
	private static final ArrayList[] mAllTable = { mVodafoneTable, mOrangeTable, mDtagTable,
			mTelefonicaTable, mCMCCTable,mTmousTable,mAttTable };

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(CustomizationUtils.class.getName());

	/**
	 * Created at class load; it supplies both customization readers and the product CID.
	 */
	private static HtcWrapCustomizationManager mCustomizationManager = new HtcWrapCustomizationManager();
	/**
	 * Null means initCust has not yet loaded the flags.
	 */
	private static HtcWrapCustomizationReader mCustomizationReader = null;
	private static HtcWrapCustomizationReader mSystemReader = null;

	/**
	 * Customization keys
	 */
	private static final String APP_NAME = "RCSeService";
	private static final String SYSTEM_NAME = "System";
	private static final String KEY_SUPPORT_VIDEO_SHARE = "support_video_share";
	private static final String KEY_IS_LOW_END_DEVICE = "is_low_end_device";
	private static final String KEY_SHOW_WIFI_CONN_ALERT = "show_wifi_connection_alert";
	private static final String KEY_RGB_TO_YUV = "transfer_rgb_to_yuv";
	private static final String KEY_BIDIR_RICHCALL_SESSION = "support_bidirection_richcall_session";
	private static final String KEY_HARDWARE_VIDEO_CODEC = "support_hardware_video_codec";
	private static final String KEY_SKU_ID = "sku_id";
	
	/**
	 * Whether device supports video share or not. Default value is true.
	 */
	private static boolean mSupportVideoShare = true;
	
	/**
	 * Whether device is low end device. Default value is false.
	 */
	private static boolean mIsLowEndDevice = false;
	
	/**
	 * Whether to show WiFi connection alert. Default value is false.
	 */
	private static boolean mShouldShowWifiConnAlert = false;
	
	/**
	 * Whether to transfer RGB to YUV. Default value is false.
	 */
	private static boolean mShouldTransferRgbToYuv = false;
	
	/**
	 * Whether to support bi-direction Richcall session. Default value is true.
	 */
	private static boolean mSupportBiDirRichcallSession = true;
	
	/**
	 * Whether to support hardware video codec. Default value is true.
	 */
	private static boolean mSupportHardwareVideoCodec = true;
	
	/**
	 * Whether to support BlackBird feature
	 */
	private static boolean mSupportBlackBirdFeature = true;
	
	/**
	 * SKU id for special customization. Default value is 0.
	 */
	private static int mSkuId = 0;
	
	/**
	 * Read features from the customization readers
	 */
    private static void initCust() {
        // Only the application reader is tested, so the readers and flags load on the first getter
        // call and are reused afterwards.
        if (null == mCustomizationReader) {
        	mCustomizationReader = mCustomizationManager.getCustomizationReader(
        		APP_NAME, 1, false);
        	mSystemReader = mCustomizationManager.getCustomizationReader(
                    SYSTEM_NAME, 1, false);
        	
        	mSupportVideoShare = mCustomizationReader.readBoolean(KEY_SUPPORT_VIDEO_SHARE, true);
        	mIsLowEndDevice = mCustomizationReader.readBoolean(KEY_IS_LOW_END_DEVICE, false);
        	mShouldShowWifiConnAlert = mCustomizationReader.readBoolean(KEY_SHOW_WIFI_CONN_ALERT, false);
        	mShouldTransferRgbToYuv = mCustomizationReader.readBoolean(KEY_RGB_TO_YUV, false);
        	mSupportBiDirRichcallSession = mCustomizationReader.readBoolean(KEY_BIDIR_RICHCALL_SESSION, true);
            mSupportHardwareVideoCodec = mCustomizationReader.readBoolean(KEY_HARDWARE_VIDEO_CODEC, true);
            // The SKU id comes from the System reader, not the RCSeService reader used for the
            // other flags.
            mSkuId = mSystemReader.readInteger(KEY_SKU_ID, 0);
        	
        	if (logger.isActivated()) {
        		logger.info("initCust: mSupportVideoShare=" + mSupportVideoShare +
        			", mIsLowEndDevice=" + mIsLowEndDevice +
        			", mShouldShowWifiConnAlert=" + mShouldShowWifiConnAlert +
        			", mShouldTransferRgbToYuv=" + mShouldTransferRgbToYuv +
        			", mSupportBiDirRichcallSession=" + mSupportBiDirRichcallSession +
        			", mSupportHardwareVideoCodec=" + mSupportHardwareVideoCodec +
                    ", mSupportBlackBirdFeature=" + mSupportBlackBirdFeature +
        			", mSkuId=" + mSkuId);
        	}
        }
    }

	/**
	 * Check whether the device has right MCC/MNC to run the RCSe service.
	 * 
	 * @return RCSe Service is enable or not
	 */
	public static boolean isRCSeEnableOnDevice() {
	    // Checks run in this order: context, telephony service, operator, debug CID, blacklist,
	    // then operator tables; the first one that decides returns.
	    Context ctx = AndroidFactory.getApplicationContext();
	    if (ctx == null) {
            if (logger.isActivated()) {
                logger.error("isRCSeEnableOnDevice, context = null");
            }
            return false;
        }
        
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            if (logger.isActivated()) {
                logger.error("isRCSeEnableOnDevice, tm = null");
            }
            return false;
        }
        
        String operator = tm.getSimOperator();
        if (logger.isActivated()) {
            logger.info("isRCSeEnableOnDevice, operator=" + operator);
        }
        // A null operator returns false before the CID check, so even the debug CID cannot enable
        // the service in that case.
        if (operator == null) {
            return false;
        }
        
	    // The CID check comes before the blacklist, so a device with this CID runs on any non-null
	    // operator, even one with blacklisted devices.
	    String deviceCID = getProductCID();
        if (deviceCID.equals("11111111")) {
            if (logger.isActivated()) {
                logger.debug("isRCSeEnableOnDevice, debug mode, cid=" + deviceCID);
            }
            return true;
        }
        
        // Read by reflection; when this returns null, the blacklist check is skipped.
        String device = getSystemProperties("ro.product.device");
		// For example, operator 27201 with a device listed under it returns false, even though
		// 27201 is also in an operator table.
		String[] blackDevices = blackList.get(operator);
		if (device != null && blackDevices != null) {
			for (String blackDevice : blackDevices) {
				if (device.equals(blackDevice)) {
					if (logger.isActivated()) {
	                	logger.info("isRCSeEnableOnDevice, blackDevice = " + blackDevice);
	            	}
					return false;
				}
			}
		}
		
		// The service is enabled if any one table contains the operator.
		for (int i = 0; i < mAllTable.length; i++) {
			if (mAllTable[i].contains(operator)) {
				return true;
			}
		}
		
		if (logger.isActivated()) {
			logger.info("Can't launch RCSe startup service due to incorrect MCC/MNC");
		}
		return false;
	}

    public static boolean isVideoShareEnableOnDevice() {
		// Init customization before use it
		initCust();
        return mSupportVideoShare;
    }
    
    public static boolean isLowEndDevice() {
		// Init customization before use it
		initCust();
        return mIsLowEndDevice;
    }
    
    public static boolean shouldShowWifiConnAlert() {
		// Init customization before use it
		initCust();
        return mShouldShowWifiConnAlert;
    }
    
    public static boolean shouldTransferRgbToYuv() {
		// Init customization before use it
		initCust();
        return mShouldTransferRgbToYuv;
    }
    
    public static boolean isBidirectionRichcallSessionSupported() {
		// Init customization before use it
		initCust();
        return mSupportBiDirRichcallSession;
    }
    
    public static boolean isHardwareVideoCodecSupported() {
		// Init customization before use it
		initCust();
        return mSupportHardwareVideoCodec;
    }
    
    /**
     * Reads the setting from RcsSettings and does not use the customization readers.
     */
    public static boolean isQctSingleReg() {
        return RcsSettings.getInstance().isRcsVolteSingleRegistration();
    }
    
    public static boolean isNonBranding() {
        return true;
    }
    
    /**
     * sku_id defaults to 0, so this is false when the key is absent.
     */
    public static boolean isAttSku() {
		// Init customization before use it
		initCust();
        return mSkuId == 7;
    }

    public static boolean isTmousSku() {
        // Init customization before use it
        initCust();
        return mSkuId == 11;
    }
    
    public static boolean isBlackBirdFeatureSupported() {
		// Init customization before use it
		initCust();
        return mSupportBlackBirdFeature;
    }

	/**
	 * We use mCustomizationManager.readCID() to get the CID. we recognize CID as 11111111 is the
	 * debug device.
	 * 
	 * @return cid
	 */
	private static String getProductCID() {
		// isRCSeEnableOnDevice treats a CID of 11111111 as always enabled.
		return mCustomizationManager.readCID();
	}
    
	/**
	 * True when the SIM operator is in either of the two tables checked by the methods it calls.
	 */
	public static boolean shouldReActivateWhileRcsVersionUpgraded(Context context) {
		return (isUnderVodafoneNetwork(context) || isUnderDtagNetwork(context));
	}

	/**
	 * Returns false for a null context, a missing telephony service, a null operator, or an
	 * operator absent from the table.
	 */
	private static boolean isOperatorContained(Context context, List<String> table) {
		if (context != null) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String ope = tm.getSimOperator();
				if (logger.isActivated()) {
					logger.debug("SimOperator is " + ope);
				}
				if ((ope != null) && table.contains(ope)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Is the phone under Orange network ?
	 * 
	 * @return Returns True if there is an Orange network otherwise returns False
	 */
	public static boolean isUnderOrangeNetwork(Context context) {
		return isOperatorContained(context, mOrangeTable);
	}

	public static boolean isUnderDtagNetwork(Context context) {
		return isOperatorContained(context, mDtagTable);
	}

	public static boolean isUnderTelefonicaNetwork(Context context) {
		return isOperatorContained(context, mTelefonicaTable);
	}

	public static boolean isUnderVodafoneNetwork(Context context) {
		return isOperatorContained(context, mVodafoneTable);
	}
	
	public static boolean isUnderCMCCNetwork(Context context) {
		return isOperatorContained(context, mCMCCTable);
	}
	
	public static boolean isUnderTmousNetwork(Context context) {
		return isOperatorContained(context, mTmousTable);
	}
	
	public static boolean isUnderAttNetwork(Context context) {
		return isOperatorContained(context, mAttTable);
	}
	
	/**
	 * android.os.SystemProperties
	 * @param key
	 * @return value, or null if it can't be read
	 */
	public static String getSystemProperties(String key) {
		// Stays null if the class, the method or the call fails, because every exception is caught
		// and ignored.
		String value = null;
		
		try {
			// SystemProperties is not part of the public SDK, so its static get(String) is reached
			// by reflection.
			Class<?> spClass = Class.forName("android.os.SystemProperties");  
            Method getMethod = spClass.getMethod("get", String.class);  
            // The method is static, so the receiver argument passed to invoke is ignored.
            value = (String) getMethod.invoke(spClass, key);  
		} catch (Exception e) {
			
		}
		
		return value;
	}
}
