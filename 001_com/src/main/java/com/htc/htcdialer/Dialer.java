package com.htc.htcdialer;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.ActionBarUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.QwertyLayout;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import java.util.Random;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener, TextWatcher,
        EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {
    public static final String ACTION_WFC_REGISTRATION = "com.htc.intent.action.WFC_REGISTRATION";
    public static final String WFC_REG_STATUS= "WFC_REG_STATUS";
    public static final String ACTION_WFC_LOWSIGNAL = "com.htc.intent.action.WFC_LOWSIGNAL";
    public static final String WFC_LOWSIGNAL_STATUS = "WFC_LOWSIGNAL_STATUS";
	private static final String IMS_REGISTRATION = "com.movial.IMS_REGISTRATION";
	private static final String IMS_REG_STATUS = "IMS_REG_STATUS";
	private static final String IMS_LOWSIGNAL = "com.movial.IMS_LOWSIGNAL";
	private static final String IMS_LOWSIGNAL_STATUS = "IMS_LOWSIGNAL_STATUS";
	private static final String ACTION_UPDATE_NOTIFICATION = "com.movial.ACTION_UPDATE_NOTIFICATION";
	private static final String IPPhoneSettingsClassName = "com.movial.ipphone.IPPhoneSettings";
	final static boolean PERFORMANCE = true;
	private final static boolean SECURITY_DEBUG = false;
	private static final int UI_MSG_INIT = 1;
	private static final String TAG = "HtcDialer";
	private IMSBroadcastReceiver mIMSBroadcastReceiver;
	private WFCBroadcastReceiver mWFCBroadcastReceiver;
	public static final String CLIR_KEY = "clir";
	private static final String HTC_IME_SERVICE = "com.ixlefen.keyboard.touchpal.htc.smartdialer/.SmartDialerIME";
	static final String SIGNAL_PAUSE = "com.htc.content.Intent.ACTION_SOCIAL_PAUSE";
	static final String SIGNAL_GO = "com.htc.content.Intent.ACTION_SOCIAL_GO";
	static final String BAR_TAP_ACTION = "com.htc.intent.action.STATUS_BAR_TAP_EVENT";
	// Relative volume of ring tone sent via the audio channel.
	private static final int TONE_RELATIVE_VOLUME = 50;
	private static final int SPEED_DIAL_QUERY_COMPLIETE = 100;

	private static final int EVENT_GET_WFC_STATUS_PREFERENCE = 801;
	private static final String GET_WFC_STATUS_PREFERENCE_COMMAND = "get_client_provisioning_cfg";
	private static final String GET_SET_SETSTATUS_KEY = "status";

	private static final boolean CALENDAR_EVENT = true;

	static final int CONTACT_TYPE_UNKNOWN = 0;
	static final int CONTACT_TYPE_SIM = 1;
	static final int CONTACT_TYPE_GOOGLE = 2;
	static final int CONTACT_TYPE_EXCHANGE = 3;
	static final int CONTACT_TYPE_LOCAL = 4;
	static final int CONTACT_TYPE_PC = 5;
	static final int CONTACT_TYPE_CUSTOM = 6;

	private static final boolean SUITABLE_FONT_SIZE_LARGER = true;
	private static final boolean SUITABLE_FONT_SIZE_SMALLER = false;
	private static final int SYSTEM_STREAM_VOLUME = 7;

	/**
	 * Option menu ids are offset by 1000 so they cannot collide with the small MENU_ITEM_* and
	 * MENU_* context menu ids below. Example: OPTION_MENU_ITEM_CONTACTS is 1000 + 1 = 1001.
	 */
	static final int OPTION_MENU_VALUE_OFFSET = 1000;
	static final int OPTION_MENU_ITEM_CONTACTS = OPTION_MENU_VALUE_OFFSET + 1;
    static final int OPTION_MENU_ITEM_CALL_HISTORY = OPTION_MENU_VALUE_OFFSET + 2;
    static final int OPTION_MENU_ITEM_VIEW_CONTACT = OPTION_MENU_VALUE_OFFSET + 3;
    static final int OPTION_MENU_ITEM_ADD_TO_CONTACT = OPTION_MENU_VALUE_OFFSET + 4;
    static final int OPTION_MENU_ITEM_SPEED_DIAL = OPTION_MENU_VALUE_OFFSET + 5;
    static final int OPTION_MENU_ITEM_SETTINGS = OPTION_MENU_VALUE_OFFSET + 6;
    static final int OPTION_MENU_ITEM_SMART_SEARCH_HIT = OPTION_MENU_VALUE_OFFSET + 7;
    static final int OPTION_MENU_ITEM_CDMA_EXIT_EMERGENCY = OPTION_MENU_VALUE_OFFSET + 8;
    /**
     * Offsets 9 and 13 are not used, so the ids here are not contiguous. Pick a new id explicitly
     * rather than counting.
     */
    static final int OPTION_MENU_ITEM_IP_DIAL = OPTION_MENU_VALUE_OFFSET + 10;
    static final int OPTION_MENU_ITEM_ASSISTED_DIALING = OPTION_MENU_VALUE_OFFSET + 11;
    static final int OPTION_MENU_ITEM_SWITCH_KEYPAD = OPTION_MENU_VALUE_OFFSET + 12;
    static final int OPTION_MENU_ITEM_NORMAL_DIALER_PAD = OPTION_MENU_VALUE_OFFSET + 14;
    static final int OPTION_MENU_ITEM_SMART_DIALER_PAD = OPTION_MENU_VALUE_OFFSET + 15;
    static final int OPTION_MENU_ITEM_WHATSNEW = OPTION_MENU_VALUE_OFFSET + 16;
    static final int OPTION_MENU_ITEM_User_FEEDBACK  = OPTION_MENU_VALUE_OFFSET + 17;
    static final int OPTION_MENU_ITEM_VOICE_SEARCH = OPTION_MENU_VALUE_OFFSET + 18;

    private final static String EXTRA_UPDATE_INFO = "extra_update_info";
    private final static boolean SHRINKED = false;
    private final static boolean EXPANDED = true;
    private static final String QUICKTIP_ACCUMULATOR = "com.htc.htcdialer.accumulator";
    private static final String QUICKTIP_VT_CALL = "com.htc.htcdialer.vt_call";
    private static final String QUICKTIP_QWERTY = "com.htc.htcdialer.qwerty";
    /**
     * This is static and public, so the keypad mode is shared process-wide and persists after an
     * instance is destroyed.
     */
    public static boolean mIsQwertyPad = false;

	//=============QwertyKeyboard  && HwritePad ===================//
	private QwertyLayout mQwertyKeypad;
	/************* TaskBar ***************/
    private ButtonGroup mTaskBar;

    private static final String EXTRA_KEY_AUTO_ROTATE = "auto_rotate";
    private static final String EXTRA_KEY_SPEAKER_ON = "speaker_on";
    private float mItemScrollThread;
    private float mSwitchNumberThreshold;

	private View horizontalDivider;
	private View verticalDivider;

    protected final static int SERVICE_STATE_EVENT = 1;
    protected final static int CALL_STATE_EVENT = 2;
    protected final static int MSG_CDMA_HOOK_LISTENER = 8;
    protected final static int MSG_CDMA_SERVICE_STATE_CHANGE = 9;
    protected final static int MSG_CDMA_RADIO_TYPE_CHANGE = 10;
    protected final static int MSG_CDMA_LEAVE_POWER_SAVE_MODE = 11;
    protected final static int MSG_CDMA_LEAVE_EMERGENCY_MODE = 14;
    protected final static int MSG_CDMA_ENTER_EMERGENCY_MODE = 15;
    protected static final int MSG_NOTIFY_LOCKSCREEN = 16;
    protected static final int MSG_UPDATE_CALL_BUTTON = 17;
    protected static final int MSG_ALLOW_INTERCEPT_TOUCH_EVENT = 18;
    private static final int MSG_SET_SEARCH_MODULE_KEYPAD_SEARCH = 19;
    public static final int MSG_UPDATE_UI_FOR_DRIVING_MODE = 20;
    protected static final int MSG_UPDATE_NUMBER_FORMAT = 21;

    private static final int MSG_MOVE_TOP = 1;
    private static final int MSG_ADD_VOICEMAIL_NUMBER = 2;
    private static final int MSG_DONT_ADD_VOICEMAIL_NUMBER = 3;
    private static final int MSG_CLEAR_MISSED_CALL_NOTIFICATION = 4;

    private static final int MSG_SWITCH_DEFAULT_HINT = 5;
    private static final int MSG_EVENT_EXIT = 6;
    private static final int MSG_REMOVE_BG = 7;
    private static final int MSG_HOME_DIGIT = 13;
	private static final int MSG_LONG_PRESS_DIGIT = 23;
	private static final int MSG_QUERY_VIDEO_CAPABILITY = 22;
	private static final int MSG_INPUT_TIMER_FOR_QUERY = 40;
	public static final int RETURN_CODE_EXISTED = 2;
	public static final int RETURN_CODE_NEW = 3;
	
	private static final int MSG_UPDATE_DETAIL_PHOTO_SIZE = 50; 	
	private BroadcastReceiver mPowerSavingChangeReceiver;
	private static final int ID_SMART_SEARCH = 3;
	private static final int STOP_TONE = 1;
	private Random mRandom;
	/**
	 * The video capability query is given 500 ms before it times out.
	 */
	private static final long TIMEOUT_QUERY_VIDEO_CAPABILITY = 500;

	/**
	 * Carries details of the phone entry the user selected, so they can be attached to the
	 * outgoing intent.
	 */
	class ExtraInfoForSelectedPhoneIntent {
		String sNumber;
		String sName;
		String sId;
		boolean bHasPhoto;
		int sNumberType;
		
		/**
		 * Resets every field to its empty value: null strings, false for the photo flag and 0 for
		 * the number type. This lets one instance be reused for each selection without stale data
		 * from the previous pick.
		 */
		public void clean() {
			sNumber = null;
			sName = null;
			sId = null;
			bHasPhoto = false;
			sNumberType = 0;
		}
	}
	
	private ExtraInfoForSelectedPhoneIntent mExtraInfoForSelectedPhoneIntent;
	private int mPhoneState;
    private boolean mOnResumed;
    private boolean mOnResumeBroadcasted;
    private boolean bReturn_MESSAGE_MOVE_TOP;
    private static final int EVENT_ON_CALL_IDLE_MESSAGE = 101;
	private static final int EVENT_ON_PAUSED_MESSAGE = 100;
	
	private boolean isHomeDialingInstructionsAlreadyShown;
	private String IS_ESURFING_INFO_SHOWN;
	private boolean mIsWifiCallingOn;
	private boolean misHandlingMultipleStartKey;
    private long mClosedDialerTime;
    /**
     * The customization flags are read once, when the class loads. A change to the customization
     * source has no effect until the process restarts.
     */
    private final static boolean SUPPORT_BLACKLIST = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportBlacklist", false);
    private final static boolean SUPPORT_PLACE_CALL_CHECK_MMI_CODE = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportPlaceCallCheckMMICode", false);

	/**
	 * This is fixed at class load from the SKU group and does not change afterwards.
	 */
	private final static boolean ENBABLE_HYTHEN = DialerWrapCustomizationManager.isSprintGroupSku();
    /**
     * This is a three-state value so that "not determined yet" (None) can be told apart from a
     * definite Yes or No. It is static, so all instances share it.
     */
    private static SupportVoWifiState mSupportVoWifi = SupportVoWifiState.None;

	/**
	 * None means the Wi-Fi voice support check has not produced an answer yet.
	 */
	public enum SupportVoWifiState {
		None, Yes, No
	}

	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    ActionBarUtils mActionBarUtil;

    public static int mPhoneType;
	AbsoluteSizeSpan mMatchFontSizeSpan;
	int mMatchStringLength;

	/**
	 * The preferred SIM slot is static, so every Dialer instance sees the same value. It starts at
	 * card 1.
	 */
	public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;

	private ContentObserver mVibrationObserver;

	private ContentObserver mIpDialObserver;

	private static final int IP_DIAL_QUERY_TOKEN = 2;
	
	private ArrayAdapter<String> mIpdialAdapter;

	private Cursor mIpDialCursor;

	/**
	 * This is the lock object for the IP dial observer state. Fields touched by the observer, such
	 * as mIpDialDirty, should be accessed while holding it.
	 */
	private Object mIpDialObserverLock;

	private boolean mIpDialDirty;

	private boolean mIpDialRecognizeFlag;
    /**
     * Each ADDRESS_STATUS_* constant is a distinct single bit so that they can be combined with OR
     * and tested with AND.
     */
    private static final int ADDRESS_STATUS_NOTSEARCH_20_TIMES = 0x01;//...........................0000 0001
    private static final int ADDRESS_STATUS_OVER_50_PERCENTAGE = 0x02;//..........................0000 0010
    private static final int ADDRESS_STATUS_OVER_70_PERCENTAGE = 0x04;//..........................0000 0100
    /**
     * This is the OR of the three status bits above: 0x01 | 0x02 | 0x04 = 0x07. A status that
     * includes all three matches this mask.
     */
    private static final int ADDRESS_STATUS_NONEED_SHOW = 0x07;//.................................0000 0111
    /**
     * This holds a bit set built from the ADDRESS_STATUS_* flags. It is static, so every Dialer
     * instance in the process shares it.
     */
    private static int addressStatus;

	private static final boolean AUTO_SWITCH_IME = true;
	/**
	 * The previous input method settings are kept statically so they can be restored after the
	 * dialer switches input methods. They are null until a switch has been recorded.
	 */
	static private String mPrevDefaultIME = null;
	static private String mPrevEnabledIME = null;

	private static final boolean ANTI_SHAKE_IN_CAR = true;
	/**
	 * These counters are static and so accumulate across Dialer instances for the life of the
	 * process.
	 */
	private static int moCountFromDialer = 0;
	private static int moCountNoBySearch = 0;

	protected static final boolean mAppUpdateFlag = false;

    private static final int RESULT_PICK = 113;
    private static final int RESULT_MULTICALL_PICK = 114;

    private static final int MENU_ADD_AS_BLACKLIST = 13;
    private static final int MENU_TAG_NUMBER = 18;
	private static final int MENU_CANCEL_TAG = 20;
	private static final int MENU_REDO_TAG = 19;

	private static final int MENU_EDIT_CONTACT = 21;
	private static final int MENU_ADD_NUMBER_TO_CALL = 17;

	public final static String SHOW_ADD_SPEEDDIAL_WARNING = "show_add_speeddial_warning";
	private final static String KEY_NUMBER = "number";

	private Dialog mSaveToCotnactDialog;

    static int DEFAULT_CONTACT_VIEW_SIZE = 50;
	private static boolean ENABLE_VOICE_SEARCH = true;
	private GestureDetector mActionBarGestureDetector;

	private boolean mIsExtraLowMemoryProject;


	/**
	 * This is static and so is shared by every instance.
	 */
	private static long myContactId;
	/**
	 * 65536 lies far outside both the context and option id ranges.
	 */
	private static final int OPTION_MENU_ITEM_ARRANGE_ICONS = 65536;


	/* Multiple Calls */

    public static final String CHECK_TO_ShOW_MUTICALL_NOTE = "check_to_show_muticall_note";
    private static final int SHOW_MUTICALL_NOTE = 4;
	private static final int REQUEST_CODE_PICKER = 111;
	private static final int REQUEST_VOICE_INPUT = 112;

    private IntentFilter mOTAFilter;
    private HtcAlertDialog otaDialog;
	private int mQueryState;
	private View mFooterView;

	private static final boolean SUPPORT_HIDE_NUMBER = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideNumber", true);
	public static final boolean SUPPORT_HIDE_CONTACTS = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideContactsPhoto", false);

	private boolean isHandWritePadShow;

	public static final String CHECK_TO_ShOW_ATT_NOTE = "check_to_show_att_note";
	public static final String CHECK_TO_ShOW_TMOUS_NOTE = "check_to_show_tmous_note";

	private static final int SHOW_TMOUS_NOTE = 5;

	private static final int SHOW_ATT_NOTE = 6;

	private boolean mIsListExpanded;
	private static String QUICKTIPSACTION = "com.htc.dialer.quciktips";

	private boolean mBgRemoved;

    private boolean mShouldToggleDialPad;

	private GestureDetector mShowKeypadGestureDetector;

	private GestureDetector mGestureDetectorForList;

	private TextView mCdmaE911ModeHint;

    private TextView mCdmaPowerSaveModeHint;
    private RelativeLayout mCdmaPowerSaveModeHintArea;
	private CharSequence mDigitsTextCache;

    private TextView mCdmaE911ModeHint1;
	private TextView mCdmaPowerSaveModeHint1;
	private RelativeLayout mCdmaE911ModeHintArea;

	private TextView mCarmode_CdmaE911ModeHint;

	private RelativeLayout mCarmode_CdmaE911ModeHintArea;

	private View mVideoCallBtn;
	private View mDialText;

	private View mDialText2;

	private final boolean mEnableVoiceInputAndSpeedDial;

	private PopupMenuUtils mPopupMenus = null;

	private int mSpeedDialPos = 0;

	private String mCalendarEventUri;

	private KeyguardManager mKeyguardManager;
	private boolean mFirstCallKeyDown;
    private boolean mKeypadLocked;
	private HtcAlertDialog mAlertDialog;
    private HtcAlertDialog mWFCAlertDialog;

	private HtcAlertDialog mMissingVoicemailDialog;
	private boolean mNeedClearText;
	private CdmaE911Receiver mCdmaE911Receiver;

    //////////////////////////////// CDMA: Start //////////////////////////////////////////////////
	private CdmaPhoneStateReceiver mCdmaStateReceiver;


    private DialerKeypad mDialerKeypad;
    private View mShowKeypad;
	private View mCreateContextMenuView;
	private View mBackspace;
	private final static int DTMF_TONE_TYPE_LONG = 1;
	private final static int DTMF_TONE_TYPE_SHORT = 0;
    /////////////////////////////// CDMA: End ////////////////////////////////////////////////////

    private static final int DLG_IP_DIAL = 1;
    private static final int DLG_HINT = 2;
    /**
     * Long click is supported only when IP dialing is not, because the two features are mutually
     * exclusive.
     */
    private static final boolean SUPPORT_LONG_CLICK = !HtcIpDialActivity.SUPPORT_IP_DIAL;
	/**
	 * The divider is shown only when perfect name-match-first ordering is disabled.
	 */
	private static final boolean DIVIDER_VISUAL = !DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST;


	private ImageView mKeypadBackground;
	private ViewGroup mDialpad;
	private ViewGroup mAccumulatorBg;
	private AccumulatorText mDigits;
	private View mContentView;
	private View mHintArea;
	private KeypadUtils mKeypadUtils;
	private boolean mDisplayPeriod;

    private boolean mIsScreenOn;

	// Vibration (haptic feedback) for dialer key presses.
	private static final int VIBRATE_NO_REPEAT = -1;


	/**
	 * These are the stages of a sequence of queries, numbered 0 to 3 in the order they complete.
	 * mQueryState holds one of them.
	 */
	private static final int STATE_NOT_QUERY_YET = 0;
	private static final int STATE_FIRST_QUERY_DONE = 1;
	private static final int STATE_SECOND_QUERY_DONE = 2;
	private static final int STATE_THIRD_QUERY_DONE = 3;

	private String mTmpIpPostfix;

	private View mSearchDetailPhotoView;
	private String mVideoCallQueryNum;


	static final int MENU_ITEM_VIEW_CONTACT = 1;
	static final int MENU_ITEM_SEND_SMS = 2;
    static final int MENU_ITEM_SEND_EMAIL = 3;
    static final int MENU_ITEM_EDIT_BEFORE_CALL = 4;
    static final int MENU_ITEM_ADD_TO_CONTACT = 5;
    static final int MENU_ITEM_REMOVE_FROM_CALL_LOG = 6;
    static final int MENU_ITEM_ADD_TO_FAVORITES = 7;
    static final int MENU_ITEM_REMOVE_FROM_FAVORITES = 8;
    static final int MENU_ITEM_VIEW_PERSONAL_CALL_LOG = 9;
    static final int MENU_ITEM_ADD_TO_FAVES = 10;
    static final int MENU_ITEM_SHARE_PICTURE = 11;
    static final int MENU_ITEM_IP_DIAL = 12;
    static final int MENU_ITEM_HIDE_NUMBER = 15;
    static final int MENU_ITEM_NOT_HIDE_NUMBER = 16;
    static final int MENU_ITEM_INSERT_POUND = 14;
    /**
     * This value, 1013, falls inside the option-menu id range: 1000 + 13 is unused there, so it
     * does not collide today. Check it again before adding an offset of 13.
     */
    static final int MENU_ITEM_QUICK_SEND_MESSAGE = 1013;
	/**
	 * 1009 likewise sits in the option-menu id range, at offset 9, which is unused. Keep offset 9
	 * free unless this id changes.
	 */
	static final int MENU_GO_TO_BLACKLIST = 1009;
	private static final int OPTION_MENU_ITEM_LAST_INDEX = 11;

    /**
     * The video, voice and related items start at offset 50, which is 1050, leaving room below for
     * the lower-numbered group.
     */
    private static final int OPTION_MENU_ITEM_VIDEO_CALL = OPTION_MENU_VALUE_OFFSET + 50;
	private static final int OPTION_MENU_ITEM_VOICE_CALL = OPTION_MENU_VALUE_OFFSET + 51;
	private static final int OPTION_MENU_ITEM_TESTING_VIDEO_CALL = OPTION_MENU_VALUE_OFFSET + 52;
	private static final int OPTION_MENU_ITEM_LOOPBACK_MODE = OPTION_MENU_VALUE_OFFSET + 53;
	private static final int OPTION_MENU_ITEM_PREFIX_DIAL = OPTION_MENU_VALUE_OFFSET + 54;
	private static final int OPTION_MENU_ITEM_SEND_MESSAGE = OPTION_MENU_VALUE_OFFSET + 55;
	private static final int OPTION_MENU_ITEM_WIFI_CALLING = OPTION_MENU_VALUE_OFFSET + 56;

	private static final BitmapFactory.Options mOptions = new BitmapFactory.Options();
	boolean mIsEditMode;

	private static boolean SMART_DIALER_SDK_INIT = false;

	private static boolean mShowQuickTipsFromMenu = false;
	/**
	 * This is static, so whether the receivers were registered is tracked once per process rather
	 * than once per instance.
	 */
	private static boolean mRegistereReceiver = false;
    private boolean mEventListened;

	private static final boolean FEATURE_ENHANCED_PLUS_CODE_DIALING;

	private TextView totalOverlay;

	private MemoryControlReceiver mMemoryControlReceiver;
	private View.OnClickListener mOnVoiceDialingClickListener;
	private QueryHandler mQueryHandler;
	private final int DURATION_KEYPAD_ANIMATION;
	private int mPosOfUserSelect;
	private Configuration mCurConfig;
	private boolean mHomeDigitSearch;
	private boolean mHideNumber;
    /**********************************************************************************************
     * Broadcast Receiver Class
     *********************************************************************************************/
    private class IMSBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * A single receiver handles both IMS broadcasts and tells them apart by action string. An
		 * intent with any other action changes nothing.
		 */
		@Override
		public void onReceive(Context it, Intent intent)
		{
			String strAction = intent.getAction();

			if (IMS_LOWSIGNAL.equals(strAction)) {
				// A missing extra counts as "not low signal" because the default is false.
				mLowSignal = intent.getBooleanExtra(IMS_LOWSIGNAL_STATUS, false);
				Log.w(TAG, "IMSBroadcastReceiver mLowSignal = " + mLowSignal);
			} else if (IMS_REGISTRATION.equals(strAction)) {
				// A missing extra counts as "not registered" because the default is false. The
				// call icon is then redrawn from that value.
				mImsOn = intent.getBooleanExtra(IMS_REG_STATUS, false);
				Log.w(TAG, "IMSBroadcastReceiver mImsOn = " + mImsOn);

				// Only a registration change redraws the call icon. A low-signal change just
				// records the flag.
				updateCallIcon(mImsOn);
			}
		}
	}

    /**
     * The Wi-Fi calling receiver works like the IMS receiver. The difference is that a
     * registration change is passed to the main handler instead of being applied here.
     */
    private class WFCBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context it, Intent intent)
        {
            String strAction = intent.getAction();

            if (ACTION_WFC_LOWSIGNAL.equals(strAction)) {
                // If the extra is absent, the flag falls back to false.
                mWFCLowSignal = intent.getBooleanExtra(WFC_LOWSIGNAL_STATUS, false);
                Log.w(TAG, "WFCBroadcastReceiver mWFCLowSignal = " + mWFCLowSignal);
            } else if (ACTION_WFC_REGISTRATION.equals(strAction)) {
                // If the extra is absent, Wi-Fi calling counts as off.
                mWFCOn = intent.getBooleanExtra(WFC_REG_STATUS, false);
                Log.w(TAG, "WFCBroadcastReceiver mWFCOn = " + mWFCOn);
                // Let the main handler react to the new registration state
                mMainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Drops cached contact photos when the low-memory broadcast arrives, but only while the dialer
     * is in the background.
     */
    private class MemoryControlReceiver extends BroadcastReceiver {
        public static final String ACTION_MEMORY_RELEASE_BY_MEMORY_LOW = "com.htc.intent.htccontacts.NOTIFY_MEMORY_LOW";

		@Override
        public void onReceive(Context context, Intent intent) {
		    if (DialerApp.LOGGABLE) Log.d(TAG, "MemoryControlReceiver()...");
		    // The photo cache is released only when the fragment has an activity, that activity's
		    // window lacks focus and the fragment is not resumed, so a visible dialer never loses
		    // the photos it is drawing. If any one of these checks fails, the low-memory broadcast
		    // is ignored.
		    if (mContactDetailAdapter != null && getActivity() != null && !Dialer.this.getActivity().hasWindowFocus() && !Dialer.this.isResumed()) {
		        mContactDetailAdapter.releasePhoto();
		    }
        }
	}
}
