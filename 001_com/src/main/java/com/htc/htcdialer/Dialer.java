package com.htc.htcdialer;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.daltedex.smartinput.smartdialer.sdk.CTSmartDialerSDK;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.provider.SpeedDial;
import com.htc.contacts.quickcontact.JsonCreatorAndParser;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.contactslib.util.cProfileUtils;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.search.SearchModule;
import com.htc.htcdialer.search.SmartKeyIndex;
import com.htc.htcdialer.util.ActionBarUtils;
import com.htc.htcdialer.util.ActivityUtil;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.AnimationHelper;
import com.htc.htcdialer.util.AutoTestUtils;
import com.htc.htcdialer.util.CMCCEnhanceFeature;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.ContactPhotoManagerUtils;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.CustomizeUtils;
import com.htc.htcdialer.util.DialUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.HtcCdmaModifierWrapper;
import com.htc.htcdialer.util.HtcNonPublicAPIs;
import com.htc.htcdialer.util.HtcSpeakerUtils;
import com.htc.htcdialer.util.IntentUtils;
import com.htc.htcdialer.util.KeyEventUtils;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.PhoneUtils;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ProjectUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.SettingsUtils;
import com.htc.htcdialer.util.SpeedDialUtils;
import com.htc.htcdialer.util.TipsToPrism;
import com.htc.htcdialer.util.TouchPalUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.util.bindViewUtils;
import com.htc.htcdialer.volte.VTCapabilityQueryer;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.ContactDetailAdapter;
import com.htc.htcdialer.widget.ContactDetailPhotoView;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerLayout;
import com.htc.htcdialer.widget.DialerListItem2LineText;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.htcdialer.widget.DividerDrawable;
import com.htc.htcdialer.widget.HtcListItemSeparatorWrapper;
import com.htc.htcdialer.widget.LetterTileDrawable;
import com.htc.htcdialer.widget.OnItemScrollListener;
import com.htc.htcdialer.widget.PhoneNumberFormatter;
import com.htc.htcdialer.widget.QwertyLayout;
import com.htc.htcdialer.widget.SpecialCharSequenceMgr;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.htcdialer.widget.TwoButtonHtcListItem;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.HtcCalendarFramework.util.calendar.EventInstance;
import com.htc.lib1.HtcCalendarFramework.util.calendar.HtcCalendarManager;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.lib1.cc.widget.IHtcListItemAutoMotiveControl;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;
import com.htc.lib1.settings.provider.HtcWrapSettings;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.service.dialer.ContactData;
import com.htc.service.dialer.IDialerService;
import com.htc.telephony.WrapSubscriptionManager;
import com.htc.telephony.WrapTelephonyManager;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Dialer class contains contact list and dialpad view for making phone call
 *
 * NOTE: some of the methods are overridden from {@link BaseSmartSearchList}
 *
 * Dialer screen fragment: keypad entry, smart search, intent handling and car-mode action bar,
 * wired to many listener interfaces.
 *
 * Dialer screen of the dialer. It turns hardware keys, keypad touches and list clicks into digit
 * input, tones and calls. The CDMA or world-phone branches ask the phone to leave power-save mode
 * whenever digits are typed.
 *
 * Dialer screen: keypad long-press handling, the option dialog that long-press opens, and the
 * digits-mode state machine that drives hint areas, search mode and the call button.
 *
 * Dialer screen of the phone app: digit entry with smart search results, the task bar with call
 * buttons, and the CDMA power-save and emergency-mode hint areas. The class acts as its own
 * listener for clicks, long clicks, touches, keys and text changes.
 *
 * Dialer screen: digit entry, smart-search results with a contact detail panel, and a call button
 * whose label follows the Wi-Fi calling and IMS registration state. It gets that state from
 * broadcast receivers that are registered when needed and seeded from the last sticky broadcast.
 */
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
    private int mPhoneState = 0;
    private boolean mOnResumed = false; 
    private boolean mOnResumeBroadcasted = false;
    private boolean bReturn_MESSAGE_MOVE_TOP;
    private static final int EVENT_ON_CALL_IDLE_MESSAGE = 101;
	private static final int EVENT_ON_PAUSED_MESSAGE = 100;
    private boolean isHomeDialingInstructionsAlreadyShown = false;
    private String IS_ESURFING_INFO_SHOWN = "HomeDialingInstructionsAlreadyShown";
    private boolean mIsWifiCallingOn = false;

    private boolean misHandlingMultipleStartKey   = false;
    private long mClosedDialerTime = 0L;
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

    public static int mPhoneType = 0;
	AbsoluteSizeSpan mMatchFontSizeSpan;
	int mMatchStringLength;

	/**
	 * The preferred SIM slot is static, so every Dialer instance sees the same value. It starts at
	 * card 1.
	 */
	public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;

	private ContentObserver mVibrationObserver;
	private ContentObserver mIpDialObserver = null;

	private static final int IP_DIAL_QUERY_TOKEN = 2;
	
	private ArrayAdapter<String> mIpdialAdapter;

    private Cursor mIpDialCursor = null;
    private Object mIpDialObserverLock = new Object();
    private boolean mIpDialDirty = false;

    private boolean mIpDialRecognizeFlag = false;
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
    private static final int ADDRESS_STATUS_NONEED_SHOW = 0x07;
    private static int addressStatus = 0;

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
     * Cached profile contact id shared by all instances; 0 means not loaded yet. The menu uses it
     * to hide the favorite items on the owner's own profile contact.
     */
    private static long myContactId = 0;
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
    private int mQueryState = STATE_NOT_QUERY_YET;
    private View mFooterView = null;

	private static final boolean SUPPORT_HIDE_NUMBER = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideNumber", true);
	public static final boolean SUPPORT_HIDE_CONTACTS = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideContactsPhoto", false);
    private boolean isHandWritePadShow = false;

	public static final String CHECK_TO_ShOW_ATT_NOTE = "check_to_show_att_note";
	public static final String CHECK_TO_ShOW_TMOUS_NOTE = "check_to_show_tmous_note";

	private static final int SHOW_TMOUS_NOTE = 5;

	private static final int SHOW_ATT_NOTE = 6;
    private boolean mIsListExpanded = true;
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

    private final boolean mEnableVoiceInputAndSpeedDial = true;

	private PopupMenuUtils mPopupMenus = null;

	private int mSpeedDialPos = 0;

	private String mCalendarEventUri;

	private KeyguardManager mKeyguardManager;
    private boolean mFirstCallKeyDown = false;
    private boolean mKeypadLocked = true;
	private HtcAlertDialog mAlertDialog;
    private HtcAlertDialog mWFCAlertDialog;

	private HtcAlertDialog mMissingVoicemailDialog;
    private boolean mNeedClearText = false;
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
    private boolean mIsScreenOn = true;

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
    private String mVideoCallQueryNum = null;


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
    boolean mIsEditMode = false;

	private static boolean SMART_DIALER_SDK_INIT = false;

	private static boolean mShowQuickTipsFromMenu = false;
	/**
	 * This is static, so whether the receivers were registered is tracked once per process rather
	 * than once per instance.
	 */
	private static boolean mRegistereReceiver = false;
    private boolean mEventListened;
    private static final boolean FEATURE_ENHANCED_PLUS_CODE_DIALING = DialerWrapCustomizationManager.isKDDISku();

	private TextView totalOverlay;

	private MemoryControlReceiver mMemoryControlReceiver;
    private View.OnClickListener mOnVoiceDialingClickListener = null;
	private QueryHandler mQueryHandler;
    private final int DURATION_KEYPAD_ANIMATION = 150;
    private int mPosOfUserSelect = -1;
    private Configuration mCurConfig = new Configuration();
    private boolean mHomeDigitSearch = false;
    private boolean mHideNumber = false;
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
                mMainHandler.sendEmptyMessage(UI_MSG_INIT);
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

    static {
        if (mOptions != null) {
            mOptions.inTempStorage = new byte[32*1024];
            mOptions.inDither = false;
            mOptions.inScaled = false;
            mOptions.inPurgeable = false;
            mOptions.inPreferQualityOverSpeed = false;
        }
    }

    private class BarTapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && TextUtils.equals("com.htc.intent.action.STATUS_BAR_TAP_EVENT", intent.getAction())) {
                if (DEBUG) Log.d("HtcDialer", "Recevie tap BAR_TAP_ACTION intent");
                moveListViewToTop();
            }
        }
    }

    private ViewGroup actionBarContainer = null;

    private boolean mIsAutomotiveDialer = false;

    private Bundle mIntentExtra = new Bundle();
    private boolean mIsPausing = false;
    private boolean mLastTaskBarRightState = true;
    private boolean mLowSignal = false;
    private boolean mImsOn = false;

    private Handler mNonUIHandler = null;
    protected Looper mNonUILooper = null;

    private boolean mWFCLowSignal = false;
    private boolean mWFCOn = false;

    private boolean mIsHandleMmiCmdFromIntent = false;
    
    private boolean mIsStrtHome = true;

    private boolean mIpDialInContextMenu = false;
    private ArrayList<String> mIpDialListBySim1 = new ArrayList<String>();
    private ArrayList<String> mIpDialListBySim2 = new ArrayList<String>();
    private boolean mIsSupportIpDialBySim1 = false;
    private boolean mIsSupportIpDialBySim2 = false;
    private boolean mFromCallButton = false;

    private boolean mIsHTCReceiverRegistering = false;
    
    private final BroadcastReceiver mStateReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean airplaneModeOn = false;
                
                int val = Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0);
                if(val == 1) {
                    airplaneModeOn = true;
                }
                
                if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                    if(airplaneModeOn) {
                        return;
                    }
                    String simstate = intent.getStringExtra("ss");
                    int phoneType = intent.getIntExtra("phone_type", 0);
                    int phoneType1 = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                    int phoneType2 = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_2);
                    if("ICC_HOT_SWAP_ABSENT".equals(simstate)) {
                        Log.d("HtcDialer", "StateReceiver(): INTENT_VALUE_ICC_HOT_SWAP_ABSENT update barText phoneType="+phoneType);
                        if(phoneType == phoneType1) {
                            getDMDSCallButtonStruct(true, mSlot2Absent);
                        } else if(phoneType == phoneType2) {
                            getDMDSCallButtonStruct(mSlot1Absent, true);
                        }
                        
                        SettingsUtils.System.putBoolean(context.getContentResolver(),
                                "home_dialing_pref", 
                                false);
                        
                    } else if("ICC_HOT_SWAP_INSERTED".equals(simstate)) {
                        Log.d("HtcDialer", "StateReceiver(): INTENT_VALUE_ICC_HOT_SWAP_INSERTED phoneType="+phoneType);
                    } else if ("ABSENT".equals(simstate)) {
                        Log.d("HtcDialer", "StateReceiver(): ICC_ABSENT phoneType="+phoneType);
                    } else if ("LOADED".equals(simstate)) {                      
                        Log.d("HtcDialer", "StateReceiver(): ICC_LOADED update barText phoneType="+phoneType);
                        if(phoneType == phoneType1) {
                            getDMDSCallButtonStruct(false, mSlot2Absent);
                        } else if(phoneType == phoneType2) {
                            getDMDSCallButtonStruct(mSlot1Absent, false);
                        }
                        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                    }
                } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                    boolean enabled = intent.getBooleanExtra("state", false);
                    if (enabled) {
                        Log.d("HtcDialer", "StateReceiver(): AIRPLANE MODE on!!");
                        getDMDSCallButtonStruct(true, true);
                    } else {
                        Log.d("HtcDialer", "StateReceiver(): AIRPLANE MODE off!!");
                    }
                }
            }
        };

    private boolean mSlot1Absent = false;
    private boolean mSlot2Absent = false;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            switch (msg.what) {
            case MSG_SET_SEARCH_MODULE_KEYPAD_SEARCH:
                setSearchMode(SearchModule.KEYPAD_SEARCH);
                switchDigitsMode(MODE_DEFAULT_HINT);
                break;
            case MSG_ADD_VOICEMAIL_NUMBER:
                addVoiceMailNumberPanel();
                break;
            case MSG_CLEAR_MISSED_CALL_NOTIFICATION:
                break;
            case MSG_DONT_ADD_VOICEMAIL_NUMBER:
                dontAddVoiceMailNumber();
                break;
            case MSG_SWITCH_DEFAULT_HINT:
                switchDigitsMode(MODE_DEFAULT_HINT);
                break;
            case SPEED_DIAL_QUERY_COMPLIETE: {
                // Call the given number, or voicemail when there is none
                String number = (String) msg.obj;
                if (!TextUtils.isEmpty(number)) {
                    placeCall(number);
                } else {
                    callVoicemail();
                }
                break;
            }
            case MSG_EVENT_EXIT:
                if(otaDialog != null) {
                    if(otaDialog.isShowing()) {
                        otaDialog.dismiss();
                        otaDialog = null;
                        onDestroyView();
                    }
                }
                break;
            case MSG_QUERY_VIDEO_CAPABILITY:
                Log.d("Dialer", "VoLTE MSG_QUERY_VIDEO_CAPABILITY");
                if (TextUtils.equals(mVideoCallQueryNum,
                                               (String)msg.obj)) {
                    handleVideoAvailabilityResult(msg.arg1);
                }
                mVideoCallQueryNum = null;
                break;
            case MSG_LONG_PRESS_DIGIT: {
                // Long press on a digit key: speed dial, else fall back to the speed code
                boolean initiateLongPress = (msg.arg1 > 0);
                boolean doneSpeedDial = doSpeedDial(msg.arg2);
                    if(initiateLongPress && !doneSpeedDial) {
                         switch(msg.arg2) {
                            case 2:
                                triggerSpeedDialOrNot(2, 2 + KeyEvent.KEYCODE_0 , "2:");
                                break;
                            case 3:
                                triggerSpeedDialOrNot(3, 3 + KeyEvent.KEYCODE_0 , "3:");
                                break;
                            case 4:
                                triggerSpeedDialOrNot(4, 4 + KeyEvent.KEYCODE_0 , "4:");
                                break;

                           case 5:
                                triggerSpeedDialOrNot(5, 5 + KeyEvent.KEYCODE_0 , "5:");
                                break;
                            case 6:
                                triggerSpeedDialOrNot(6, 6 + KeyEvent.KEYCODE_0 , "6:");
                                break;

                            case 7:
                                triggerSpeedDialOrNot(7, 7 + KeyEvent.KEYCODE_0 , "7:");
                                break;
                            case 8:
                                triggerSpeedDialOrNot(8, 8 + KeyEvent.KEYCODE_0 , "8:");
                                break;

                            case 9:
                                triggerSpeedDialOrNot(9, 9 + KeyEvent.KEYCODE_0 , "9:");
                                break;
                        }
                    }
                    break;
            }

            case MSG_UPDATE_NUMBER_FORMAT: {
                 String countryIso = PhoneNumberFormatter.getCurrentCountryIso(getBaseContext());
                 updatetDefaultCountryISO(countryIso);
            }
                 break;

            case MSG_UPDATE_DETAIL_PHOTO_SIZE:
                    updateContactDetailPhotoView(ViewUtils.isNavigationBarVisible(getActivity()));
                break;

            case MSG_REMOVE_BG:
                getWindow().setBackgroundDrawable(null);
                mBgRemoved = true;
                break;

            case MSG_MOVE_TOP:
                int pos = mPosOfUserSelect;
                if(mPosOfUserSelect == -1) {
                    pos = 0;
                }
                if (pos > -1) {
                    getListView().setSelectionFromTop(pos, getFirstContactObjectPosition());
                    getListView().forceLayout();
                }
                break;

            case MSG_UPDATE_UI_FOR_DRIVING_MODE:
                updateDrivingModeUI();
                break;

            case MSG_ALLOW_INTERCEPT_TOUCH_EVENT:
                if(!mHandler.hasMessages(MSG_ALLOW_INTERCEPT_TOUCH_EVENT)){
                    View viewParent = (View)msg.obj;
                    viewParent.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MSG_HOME_DIGIT:
                handleHomeDigit(msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_NOTIFY_LOCKSCREEN:
                Log.d("Dialer", "prelaunch receive MSG_NOTIFY_LOCKSCREEN");
                Intent intentRoot = new Intent("com.htc.dialerlauncher.PRELAUNCH_READY");
                sendBroadcast(intentRoot);
                break;

            case MSG_INPUT_TIMER_FOR_QUERY:
                Log.d("HtcDialer", "VoLTE MSG_INPUT_TIMER_FOR_QUERY via handleAvailabilityQeuryForATT");
                if (mDigits != null && mDigits.getText() != null) {
                    queryVideoAvailability(mDigits.getText().toString());
                }
                break;

            case MSG_UPDATE_CALL_BUTTON:
                int val = Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0);
                if(val != 1) {
                    if(msg.arg2 == CALL_STATE_EVENT) {
                        // After receive call state changed is idle, update barText
                        Log.d("HtcDialer", "StateReceiver(): handleMessage call state idle");
                        getDMDSCallButtonStruct();
                    } else if(msg.arg2 == SERVICE_STATE_EVENT) {
                        int state = ((ServiceState)msg.obj).getState();
                        Log.d("HtcDialer", "StateReceiver(): handleMessage service state="
                                +state+" slot type="+msg.arg1);
                        if(state == ServiceState.STATE_IN_SERVICE) {
                            if(msg.arg1 == DualModeUtil.SLOT_TYPE_CARD_1) {
                                if((mCdmaE911Receiver != null && mCdmaE911Receiver.isEmergencyMode())
                                        || (mCdmaStateReceiver != null && mCdmaStateReceiver.isPowerSaveMode)) {
                                    mSlot1Absent = true;
                                    
                                } else {
                                    mSlot1Absent = false;
                                }
                            } else if(msg.arg1 == DualModeUtil.SLOT_TYPE_CARD_2) {
                                mSlot2Absent = false;
                            }
                            
                            updateDMDSCallButton(mSlot1Absent, mSlot2Absent);
                        } else if(ServiceState.STATE_OUT_OF_SERVICE == state) {
                            getDMDSCallButtonStruct();
                        }
                    }
                }
                break;

            default:
                boolean cdmaMessageHandleFlag = false;
                cdmaMessageHandleFlag = handleCdmaMessage(msg);
                if (DEBUG) {
                    if (!cdmaMessageHandleFlag)
                        Log.d("HtcDialer", "unknown message : "+msg.what);
                }
                break;
            }
        }
    };

    private Runnable resetMultipleStarKeyFlag = new Runnable() {
        @Override
        public void run() {
            misHandlingMultipleStartKey = false;
        }
    };

    private DialerQuickTips mQuickTips = null;
    private BarTapReceiver mBarTapReceiver = null;
    private int mDtmfToneType = DTMF_TONE_TYPE_SHORT;
    private final int MORE_BUTTON_BOUNDS = 99;
    private final int DIVIDER_COUNT = 3;
    SpannableStringBuilder moreString = new SpannableStringBuilder();
    private boolean mFormatting = false;

    private HtcCdmaPhoneNumberFormatting mPhoneNumberFormatting = null;
    
    private Dialog mConfirmBlacklistDlg = null;
    private boolean[] oneModemCallButtonResult = new boolean[2];

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("HtcDialer", "onCallStateChanged, call updateCallState(), state= " + state);
            synchronized (this) {
                mPhoneState = state;
            }
            if (mPhoneState == 0 && DualModeUtil.isDualModeProject()) {
                getDMDSCallButtonStruct();
            }
        }

        public void onCallStateChangedExt(int state, String incomingNumber, int phoneType) {
        }
    };

    Handler mSmartNetworkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_ON_PAUSED_MESSAGE:
                Log.d("HtcDialer", "EVENT_ON_PAUSED_MESSAGE");
                broadcastDialerStatus();
                break;
            case EVENT_ON_CALL_IDLE_MESSAGE:
                Log.d("HtcDialer", "EVENT_ON_CALL_IDLE_MESSAGE");
                broadcastDialerStatus();
                break;
            default:
                break;
            }
        }
    };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UI_MSG_INIT:
                Log.d("HtcDialer", "mMainHandler.handleMessage: UI_MSG_INIT mWFCOn: " + mWFCOn);
                updateWFCCallIcon(mWFCOn);
                break;
            default:
                Log.w("HtcDialer", "mMainHandler.handleMessage: no support message msg.what: " + msg.what);
                break;
            }
        }
    };

    View.OnLayoutChangeListener mDialerLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mIsForegroundFragment) {
                showQuickTips();
            }
        }
    };

    @Override
    public void onMethodInvoke(String event, Object... args) {
        if ("onParentStart".equals(event)) {
            restoreListAdapter();
        } else if ("onParentStop".equals(event)){
            setEmptyListAdapter();
        }
    }
    
    /** 
     * Handle wfcStateListener callback event
     *
     */
    @Override
    public void onWFCStateChanged(){
        updateBarText(true);
    }

    /**
     * The host activity's focus changes, as its EventDispatcher listener. The dial pad acts on
     * focus through its layout's listener; handing the change back to the activity, as the
     * inherited Window.Callback method does, would loop.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity != null && activity instanceof EventDispatcher) {
            EventDispatcher dispatcher = (EventDispatcher) activity;
            mEventListened = dispatcher.registerEvent(this);
        }
    }

    private static BitmapFactory.Options getBitmapOptions(Bitmap bitmap) {
        return null;
    }

    private void registerHTCReceiver() {
        if (mStateReceiver != null && !mIsHTCReceiverRegistering) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            packageContext.registerReceiver(mStateReceiver, filter);
            mIsHTCReceiverRegistering = true;
        }
    }
    
    private void unregisterHTCReceiver() {
        if (mStateReceiver != null && mIsHTCReceiverRegistering) {
            packageContext.unregisterReceiver(mStateReceiver);
            mIsHTCReceiverRegistering = false;
        }
    }

    private void placeCallOrEditNumberBeforeCall(SimpleContactInfo info, String cname, boolean iscalllog) {
        placeCallOrEditNumberBeforeCall(info, cname, iscalllog, false);
    }

    private void placeCallOrEditNumberBeforeCall(SimpleContactInfo info, String cname, boolean iscalllog, boolean isVideoCall) {
        if(info != null) {
            if (VoLteUtils.supportVoLteVideo()) {
                editNumberBeforeCall(info.number, isVideoCall);
                return;
            }

            int moType = DualModeUtil.moTypeFor2Slots(mSlot1Absent ,mSlot2Absent, this.getBaseContext());

            // Only one usable slot: call directly, otherwise let the user edit/choose first
            if(moType == 0) {
                placeCall(info, cname, iscalllog);
            } else {
                editNumberBeforeCall(info.number);
            }
        } else {
            Log.w("HtcDialer", "handleDialOutForDS: error infor is null");
        }
    }

    private boolean isPlayShortTone() {
        return mDtmfToneType == DTMF_TONE_TYPE_SHORT;
    }

    public int getDimension(int resid){
        return (int)getDialerResources().getDimension(resid);
    }

    public EditText getDigitsEditText(){
        return mDigits;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            hideDialpad();
        }
    }


    public SearchModule getSearchModule() {
        return mListSearchModule;
    }

    @Override
    public void onCreate(Bundle icicle) {

        Configuration config = getContext().getResources().getConfiguration();
        ConfigUtils.registConfig(config);
        mCurConfig.setTo(config);

        mIsAutomotiveDialer = TextUtils.equals(getActivity().getClass().getName(),
                CarmodeDialer.class.getName());
        if(DEBUG) Log.d("HtcDialer", "onCreate() getActivity() =" + getActivity());
        if(DEBUG) Log.d("HtcDialer", "onCreate() mIsAutomotiveDialer =" + mIsAutomotiveDialer);
        // The package context is made before the base onCreate, because the gesture detectors
        // below are built on packageContext.
        super.createPackageContext();
        super.onCreate(icicle);

        // Work that follows onResume is postponed by 100 ms.
        setDelayForHandleStuffAfterOnResume(100);

        mQueryHandler = new QueryHandler(getApplication());
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);


        initListGestureDetector();
        initShowKeypadGestureDetector();


        mExtraInfoForSelectedPhoneIntent = new ExtraInfoForSelectedPhoneIntent();

        // Search mode is set before the list is used so the first query runs in the right mode.
        setSearchMode(SearchModule.KEYPAD_SEARCH);

        setupScreenOreitation();
        mIsExtraLowMemoryProject= FeatureUtil.isExtraLowMemoryProject();

        registerPhoneStateListener();
        // Outside car mode an action bar is required; without one the activity is finished, and an
        // automotive theme activity is marked to be destroyed.
        if (!isActuallyInCarMode()) {
            Activity activity = getActivity();
            ActionBar actionBar = activity.getActionBar();
            if(actionBar == null){
                if(mIsAutomotiveDialer && (activity instanceof ThemeActivity)){
                    if(DEBUG) Log.d("HtcDialer","car mode not init done ,return.");
                    ThemeActivity themeActivity = (ThemeActivity)activity;
                    themeActivity.setShouldDestory(true);
                }
                activity.finish();
                return;
            }
            mActionBarUtil = new ActionBarUtils(activity, actionBar);
        }
        if (mMemoryControlReceiver == null) {
            mMemoryControlReceiver = new MemoryControlReceiver();
            // The receiver is registered once, and only senders holding the shared permission can
            // trigger the memory release.
            getBaseContext().registerReceiver(mMemoryControlReceiver,
                    new IntentFilter(MemoryControlReceiver.ACTION_MEMORY_RELEASE_BY_MEMORY_LOW),
                    "com.htc.permission.APP_SHARED", null);
        }
        if(VoLteUtils.SUPPORT_VOLTE_VIDEO_CALL && VoLteUtils.supportVoLteVideo()
                && VoLteUtils.hasEabPackage(mContext)){
            DialerApp.getInstance().initVoLteStuff();
        }
    }
    private GestureDetector getActionbarGestureDetector() {
        if (mActionBarGestureDetector == null) {
            mActionBarGestureDetector = new GestureDetector(packageContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    getActivity().onBackPressed();
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    boolean consume = false;

                    if( e1 != null && e2 != null) {
                        int diffY = (int)(e2.getY() - e1.getY());
                        // A fling counts only when it travels more than 50 px vertically and is
                        // more vertical than horizontal; a downward fling goes back, and an upward
                        // one is consumed without action.
                        if( Math.abs(diffY) > 50 && Math.abs(velocityY) > Math.abs(velocityX) )
                        {
                            if( velocityY > 0 )
                            {

                                getActivity().onBackPressed();
                            }

                            consume = true;
                        }
                    }
                    else
                    {
                        Log.e("HtcDialer", " " + "onFing: null e1: " + " " + e1 + ", e2: " + e2);
                    }
                    return consume;
                }
            });

        }
        return mActionBarGestureDetector;
    }
    private void initListGestureDetector() {
        mGestureDetectorForList = new GestureDetector(packageContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean consume = false;

                // Zero means the threshold has not been computed yet, so it is derived lazily on
                // the first scroll once resources are available.
                if( mItemScrollThread == 0 )
                {
                    initItemRowHeightData();
                }

                if ((e1 == null) || (e2 == null)) {
                    Log.e("HtcDialer", "null motionevent pointer exception.");
                    Log.e("HtcDialer", "e1: " + e1);
                    Log.e("HtcDialer", "e2: " + e2);
                    return consume;
                }

                // Only a drag taller than the threshold hides the dialpad, and only while the
                // dialpad is shown, so short taps and jitter never collapse it.
                if (Math.abs(e2.getY() - e1.getY()) > mItemScrollThread && mDialpad != null
                        && mDialpad.getVisibility() == View.VISIBLE)
                {
                    // In landscape car-type UI the dialpad stays put, but the scroll is still
                    // consumed so the list does not react to it.
                    if (!ConfigUtils.isLandscapeInCarTypeUiMode()) {
                        hideDialpad();
                    }
                    consume = true;
                }

                return consume;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
                Log.d("HtcDialer", "onFling");
                final Configuration configuration = getResources().getConfiguration();
                boolean allowSwitchNumber;
                // Swiping sideways to cycle a contact's numbers is allowed only on devices without
                // a navigation device such as a trackball or D-pad.
                if (configuration.navigation == Configuration.NAVIGATION_NONAV) {
                    allowSwitchNumber = true;
                }else{
                    allowSwitchNumber = false;
                }

                boolean consume = false;
                if ((e1 == null) || (e2 == null)) {
                    Log.e("HtcDialer", "null motionevent pointer exception.");
                    Log.e("HtcDialer", "e1: " + e1);
                    Log.e("HtcDialer", "e2: " + e2);
                    return consume;
                }

                // Zero means the threshold is not yet known; if it is still zero after
                // initialising, the number switch is skipped and the fling goes to the default
                // handling.
                if(mSwitchNumberThreshold == 0) {
                    initSwitchNumberThreshold();
                }

                if (allowSwitchNumber && mSwitchNumberThreshold != 0
                        && Math.abs(e2.getX() - e1.getX()) > mSwitchNumberThreshold) {

                    HtcListView lv = getListView();
                    if(lv != null && e1 !=null && e2 !=null) {
                        int e1pos = lv.pointToPosition((int)e1.getX(), (int)e1.getY());
                        int e2pos = lv.pointToPosition((int)e2.getX(), (int)e2.getY());
                        // The swipe must start and end on the same valid row, so a diagonal fling
                        // across two rows never switches the number of either.
                        if (e1pos == e2pos && e1pos > ListView.INVALID_POSITION) {
                            ListAdapter adapter = lv.getAdapter();

                            if (adapter != null) {
                                // A fling to the right steps backward through the contact's
                                // numbers, and a fling to the left steps forward.
                                boolean backward = velocityX > 0;
                                if(adapter != null)
                                {
                                    SearchableObjectData data = (SearchableObjectData) adapter.getItem(e1pos);
                                    ((IDialerListAdapter)adapter).scrollPhoneNumber(backward, data);
                                }

                                consume = true;
                            }
                        }
                    }
                    else
                    {
                        Log.e("HtcDialer", "onFling() lv == null || e1 == null || e2 == null");
                    }
                } else {
                    consume = super.onFling(e1, e2, velocityX, velocityY);
                }

                return consume;
            }
        });
    }

    private void initShowKeypadGestureDetector() {
        mShowKeypadGestureDetector = new GestureDetector(packageContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean consume = false;

                if (ConfigUtils.isPortrait()) {
                    if (e1 != null && e2 != null) {
                        int diffY = (int) (e2.getY() - e1.getY());
                        // In portrait an upward fling of more than 50 px toggles the dialpad; a
                        // mostly vertical downward fling is consumed so it does nothing else.
                        if (Math.abs(diffY) > 50 && Math.abs(velocityY) > Math.abs(velocityX)) {
                            if (velocityY < 0) {
                                toggleDialpad();
                            }
                            consume = true;
                        }
                    } else {
                        Log.e("HtcDialer", " " + "onFing: null e1: " + " " + e1 + ", e2: " + e2);
                    }
                } else {
                    if (e1 != null && e2 != null) {
                        int diffX = (int) (e2.getX() - e1.getX());
                        // In landscape only horizontal travel matters; a leftward fling toggles
                        // the dialpad and a rightward one is only consumed.
                        if (Math.abs(diffX) > 50) {
                            if (velocityX < 0) {
                                toggleDialpad();
                            }
                            consume = true;
                        }
                    } else {
                        Log.e("HtcDialer", " " + "onFing: null e1: " + " " + e1 + ", e2: " + e2);
                    }
                }

                return consume;
            }
        });
    }

    private final void initItemRowHeightData() {

        // The scroll threshold is three fifths of one list row height; with a 60 px row, a
        // vertical drag longer than 36 px hides the dialpad.
        mItemScrollThread = getDialerResources().getDimension(R.dimen.list_item_row_height) * 3.0F / 5.0F;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mDigits != null && mDigits.getText() != null){
            String queryNumber = mDigits.getText().toString();
            if(queryNumber != null && queryNumber.length() > 0){
                // With the EAB package present, or without video calling support, the typed number
                // is queried for video availability; otherwise the video button is simply enabled.
                if(VoLteUtils.hasEabPackage(mContext) || !VoLteUtils.supportVoLteVideo()){
                    queryVideoAvailability(queryNumber);
                }else{
                    setVideoCallButtonIcon(true);
                }
            }
        }
    }
    @Override
    public void onTabChangedResume() {
        if(DialerWrapCustomizationManager.isVerizonSku()){
            long openDialerTime   =  new Date().getTime();
            // The gap is in whole seconds, so 180 means three minutes; mClosedDialerTime at zero
            // makes the gap huge and counts as a long close.
            long timeGap = (openDialerTime - mClosedDialerTime)/1000;
            if(DEBUG) {
                Log.d("HtcDialer","openDialerTime = "+ openDialerTime);
                Log.d("HtcDialer","timeGap = "+ timeGap + " seconds");
            }
            // Leave the qwerty pad when the dialer was closed for more than three minutes.
            if(timeGap >180 && mIsQwertyPad){
                // MSG_SET_SEARCH_MODULE_KEYPAD_SEARCH goes out before the qwerty pad is hidden, so
                // the handler sees it ahead of the pad change.
                mHandler.sendEmptyMessage(MSG_SET_SEARCH_MODULE_KEYPAD_SEARCH);
                handleShowQwertyPad(false);
            }
        }
        setHasOptionsMenu(true);
        DialerService.setWfcStateListener(this);
        //Show the TMOBILE update note to the user by dialog
        SharedPreferences preferences = getSharedPreferences(
                "com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
        if(DialerWrapCustomizationManager.isTmousSku() && 
                VoLteUtils.supportVoLteVideo() && preferences != null){
            boolean checkToShow = preferences.getBoolean("check_to_show_tmous_note", true);
            if(checkToShow){
                showDialog(SHOW_TMOUS_NOTE);
            }
        }
        //Show the ATT update note to the user by dialog
        if(DialerWrapCustomizationManager.isATTSku() && VoLteUtils.supportVoLteVideo() 
                && preferences != null){
            boolean checkToShow = preferences.getBoolean("check_to_show_att_note", true);
            if(checkToShow){
                showDialog(SHOW_ATT_NOTE);
            }
        }
        if (!isActuallyInCarMode() && mActionBarUtil != null) {
            mActionBarUtil.initDialerActionBar();
        }
        long curTime;
        curTime = System.currentTimeMillis();
        if (DEBUG)
            Log.d("HtcDialer", "Now = " + curTime + "nextUpdateTime = "
                    + DialerService.nextUpdateTime);
        // Notify the service when the next call log update is within a day but more than a minute away.
        if (!FeatureUtil.isRemoteServiceExist()
                && ((DialerService.nextUpdateTime - 86400000L) < curTime)
                && (curTime < (DialerService.nextUpdateTime - 60000L))) {
            DialerService.notifyUpdateCallLogTime();
        }
        // A prelaunch intent warms the dialer up without a visible launch, so quick tips are
        // suppressed and no tips intent is sent.
        if (getIntent() != null
                && "com.htc.intent.action.PRELAUNCH_DIALER".equals(getIntent()
                        .getAction())) {
            mDontShowQuickTips = true;
        } else {
            mDontShowQuickTips = false;
            if (getBaseContext() != null) {
                TipsToPrism.handleSendTipsIntent(
                        2, 1, getBaseContext());
            }
        }
        //override std UI_Mode_Car to htc behaviour.
        Activity activity =getActivity();
        // When the system UI mode is car, the standard dialer hands its intent to the car-mode
        // dialer and finishes, so only one dialer stays open.
        if( activity != null
            && ActivityUtil.isCurrentForeground(activity)
            && DialerApp.shouldShowCarModeUI()
            && !mIsAutomotiveDialer){
                if (getResources().getConfiguration().uiMode == Configuration.UI_MODE_TYPE_CAR) {
                    Intent originalIntent = getIntent();
                    if (originalIntent != null) {
                        Intent intent = new Intent(originalIntent);
                        intent.setClassName("com.htc.contacts", CarmodeDialer.class.getName());
                        DialerUtils.safeStartActivity(this, intent);
                    }
                    // The base resume still runs before finishing, so the parent's resume work is
                    // not skipped on this early return.
                    super.onTabChangedResume();
                    getActivity().finish();
                    return;
                }else{
                    // Outside car UI mode the car-mode component is disabled so later launches no
                    // longer route to it.
                    DialerApp.setIsCarMode(false);
                    if(getBaseContext() != null) {
                        DialerApp.setPackageManager(getBaseContext(),PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                    }
                    Log.d("HtcDialer","UImode != car and Automotvie intent still keep");
                }

        }
        if(isActuallyInCarMode()){
            if(mContactDetailList != null) {
                mContactDetailList.setVisibility(View.GONE);
            }
            updateDrivingModeUI();
        }
        // A pending clear request wipes both the search results and the typed digits once, then
        // the flag is reset so it does not repeat.
        if(DialerApp.getClearSearchResult()) {
            if(mListSearchModule != null) {
                mListSearchModule.clearClicked();
            }
            if(mDigits != null) {
                mDigits.setText("");  
            }
            DialerApp.setClearSearchResult(false);  
        }

        if(VoLteUtils.supportVoLteVideo()){
            mVideoCallQueryNum = null;
            if(VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())){
                showVideoCallButton(true);
            }else{
                showVideoCallButton(false);
            }
        }
        Intent intent = getIntent();
        // The intent is consumed here and then cleared, so returning to the tab later does not act
        // on the same intent twice.
        if (intent != null) {
            resolveIntent();
            setIntent(null);
        }

        // The layout must exist before the base resume, since the base works on the views that
        // setupContentView creates.
        ensureLayoutPreparedBeofreOnResume();
        super.onTabChangedResume();

        if (HtcIpDialActivity.isEnabled())
            queryIpDialCursor();

        if (mHomeDigitSearch) {
            mHomeDigitSearch = false;
        }
        mPreferredSlot = DualModeUtil.getPreferredSlotPref(getBaseContext());
        updateBarText(true);
        mDisplayPeriod = true;
        // The period display is refreshed by MSG_CDMA_HOOK_LISTENER one second later, once the
        // resume work above has finished.
        mHandler.sendEmptyMessageDelayed( MSG_CDMA_HOOK_LISTENER, 1000L);
        pauseSocialNetworkSync();
        if (getBaseContext()!= null){
            Resources res = getResources();
            if (mCdmaE911ModeHint != null)
                mCdmaE911ModeHint.setText(res.getString(R.string.htc_emergency_hint));
            if (mCdmaE911ModeHint1 != null)
                mCdmaE911ModeHint1.setText(res.getString(R.string.htc_emergency_hint_key));
            if (mCdmaPowerSaveModeHint != null)
                mCdmaPowerSaveModeHint.setText(res.getString(R.string.htcCdmaPowerSaveHint));
            if (mCdmaPowerSaveModeHint1 != null)
                mCdmaPowerSaveModeHint1.setText(res.getString(R.string.htcCdmaPowerSaveHint1));
            
              // The static flag keeps the handwriting SDK from being initialised more than once
              // per process, even across new instances of this fragment.
              if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources())&&!SMART_DIALER_SDK_INIT ){
                  CTSmartDialerSDK.initSDK(mContext);
                  SMART_DIALER_SDK_INIT = true;
              }
        }
        if(mIsExtraLowMemoryProject){
            Log.d("HtcDialer","DialerActivity:onResume");
            mOnResumed = true;
            // Removing the pending message first keeps an earlier queued status message from
            // firing after the dialer is back in front.
            mSmartNetworkHandler.removeMessages(EVENT_ON_PAUSED_MESSAGE);
            broadcastDialerStatus();
        }
        if (FeatureUtil.enableTmoWifiIms()){
            registerImsReceiver(true);
        }
        else if(FeatureUtil.enableQCTWifiIms()){
            registerWFCReceiver(true);
        }
        if(DualModeUtil.isDualModeProject()){
            registerHTCReceiver();
        }
        DialerApp app = DialerApp.getInstance();
        app.setDialerHandler(mHandler);
        if (DEBUG || AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("profiler.performance", 0) == 1) { 
        Log.v("AutoTest", "[AutoProf] (" + 302 + ") [OTHER][People]"
                + "[TabSwitch][FINISH], Dialer.onResume() "); 
        }
        if(mContactDetailAdapter != null){
            mContactDetailAdapter.reFlashCachedPhotoId();
        }
        registerBarTapReceiver();
        showQuickTips();
        if(mTaskBar!=null)
           mTaskBar.recoverViews();
        mFromCallButton= false;
        ContactDetailPhotoView.mNeedConfigUpate = false;
    }

   @Override
   protected void ensureList() {
       // The content view and input editor are built only once, when the list does not exist yet.
       if (mList == null) {

           setupContentView();
            initInputEditor();
        }
    }

   private void ensureLayoutPreparedBeofreOnResume() {
        // If the top view is gone the layout is rebuilt here, so the resume code below never works
        // on views that were never created.
        final View topView = findViewById(R.id.dialer);
        boolean readyToRun = (topView != null);

        if (!readyToRun) {
            Log.w("HtcDialer", "top view is missed. Re-assign it");
            setupContentView();
            initInputEditor();
        }
   }



    /**
     * Shows the ID_SMART_SEARCH dialog when shouldAddressSmartSearch newly set one of its
     * thresholds. Each threshold can trigger the dialog at most once, because its bit is saved.
     */
    private void addressSmartSearch() {
        boolean shouldAddress = shouldAddressSmartSearch();
        if (shouldAddress) {
            showDialog(ID_SMART_SEARCH);
        }
    }

    /**
     * Returns true when at least one prompt bit is newly set on this call. The "address_status"
     * bit mask is read from preferences only while the cached value is 0, so a cached nonzero
     * value is reused for the life of the process.
     */
    private boolean shouldAddressSmartSearch() {
        if (addressStatus == 0 ) {
            addressStatus = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE).getInt("address_status", 0);
        }

        boolean shouldShow = false;

        // Each ADDRESS_STATUS_* bit marks a prompt that has already fired. Once all three are set
        // (ADDRESS_STATUS_NONEED_SHOW), nothing is checked or written again.
        if ((addressStatus & ADDRESS_STATUS_NONEED_SHOW) != ADDRESS_STATUS_NONEED_SHOW) {
            int tempStatus = addressStatus;

            // This fires only when moCountNoBySearch is exactly 20, not at or above it. A count
            // that skips past 20 never sets ADDRESS_STATUS_NOTSEARCH_20_TIMES.
            if ((addressStatus & ADDRESS_STATUS_NOTSEARCH_20_TIMES) == 0 && moCountNoBySearch == 20) {
                tempStatus |= ADDRESS_STATUS_NOTSEARCH_20_TIMES;
                shouldShow = true;
            }

            // For example, with moCount 40, this fires when fewer than 20 of those calls came from
            // the dialer. The integer division rounds down, so with moCount 41 the limit is also
            // 20.
            if ((addressStatus & ADDRESS_STATUS_OVER_50_PERCENTAGE) == 0 && DialerService.moCount >= 20
                    && moCountFromDialer < DialerService.moCount / 2) {
                tempStatus |= ADDRESS_STATUS_OVER_50_PERCENTAGE;
                shouldShow = true;
            }

            // For example, with moCount 100, the limit is 100 * 3 / 10 = 30, so this fires when
            // fewer than 30 calls came from the dialer. Multiplying before dividing keeps the
            // tenths from being truncated to 0.
            if ((addressStatus & ADDRESS_STATUS_OVER_70_PERCENTAGE) == 0 && DialerService.moCount >= 100
                    && moCountFromDialer < DialerService.moCount * 3 / 10) {
                tempStatus |= ADDRESS_STATUS_OVER_70_PERCENTAGE;
                shouldShow = true;
            }

            // Writes to preferences only when a new bit was added, so repeated calls with no
            // change do no I/O.
            if (tempStatus != addressStatus) {
                addressStatus = tempStatus;
                getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE).edit()
                        .putInt("address_status", addressStatus)
                        .apply();
            }
        }
        return shouldShow;
    }

    @Override
    public void handleStuffAfterOnResume() {
        if (!mCreated) {
            initForFirstCreate();
        }


        if(CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE) {
            switchDigitsMode_CDMA_DEFAULT_HINT();
        }



        mKeypadLocked = true;
        // The DTMF tone setting defaults to enabled (1) when it is absent.
        mKeypadUtils.setToneEnabled(Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1);
        mKeypadUtils.update(getContentResolver());

        // Setup the Dtmf tone type
        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        // The tone type is read from settings only for PHONE_TYPE_CDMA or world phones. All other
        // phones always use DTMF_TONE_TYPE_SHORT.
        if (mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            mDtmfToneType = Settings.System.getInt(getContentResolver(), Settings.System.DTMF_TONE_TYPE_WHEN_DIALING,
                    DTMF_TONE_TYPE_SHORT);
        } else {
            mDtmfToneType = DTMF_TONE_TYPE_SHORT;
        }
        // The formatter is created once and reused on later resumes.
        if (ENBABLE_HYTHEN && (mPhoneNumberFormatting == null)) {
            mPhoneNumberFormatting = new HtcCdmaPhoneNumberFormatting();
        }

        // Get emergency numbers.
        mEmergencyNumbers = PhoneUtils.getEmergencyNumbers();



        // Start listening for CDMA emergency call changes.
        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {

            // The receiver is created on the first qualifying resume and only toggled on later
            // ones. onDestroy turns it off under the same condition.
            if (mCdmaE911Receiver == null) {
                mCdmaE911Receiver = new CdmaE911Receiver(mContext, mHandler);
            }
            mCdmaE911Receiver.onListenChanging(true);
        }

        setHwrMarginBottom(packageContext);

        super.handleStuffAfterOnResume();

        startHome();

        registerMonitorVibrationChange();
        // check need to switch big dial pad or normal dial pad.
        if (DialerApp.getInstance().shouldUpdateBigDialPad() && mDialerKeypad != null) {
            if (DEBUG) Log.d(TAG, "Switch big dial pad or normal dial pad onResume");
            mDialerKeypad.initBigDialPadPreference();

            if (DialerKeypad.isSimpleMode()) {
                doBigKeypadEvent(true);
            } else {
                doBigKeypadEvent(false);
            }
            DialerApp.getInstance().setShouldUpdateBigDialPad(false);
        }
        // This is a one-shot toggle requested earlier. The flag is cleared here so the pad is not
        // toggled again on the next resume.
        if (mShouldToggleDialPad ) {
            toggleDialpad();
            mShouldToggleDialPad = false;
        }

        if (FeatureUtil.isSupportOneKeyMultiCall()) {
            updateBackSpaceIcon();
        }
    }
    
    
    private void initForFirstCreate() {
        initListView();
        mKeypadUtils.update(getContentResolver());
    }


    /**
     * This is called again from onConfigurationChangedByView after the views are rebuilt, so every
     * step here must be safe to repeat.
     */
    private void initListView() {
        HtcListView list = getListView();
        if ( null != list) {
            registerForContextMenu(list);
            list.setVerticalScrollBarEnabled(false);
            list.setOnTouchListener(this);
            list.setBackgroundResource(DialerApp.shouldShowCarModeUI() ? android.R.color.black : android.R.color.white);

            // In car mode, down-focus from the list goes to the backspace view of the current
            // orientation. In landscape, the link is made both ways.
            if (isActuallyInCarMode()) {
                if(ConfigUtils.isLandscape()) {
                    list.setNextFocusDownId(R.id.backspaceCar);
                    View v = findViewById(R.id.backspaceCar);
                    if (v != null) {
                        v.setNextFocusUpId(list.getId());
                    }
                } else {
                    list.setNextFocusDownId(R.id.backspace);
                }
            }
            
            // Apply the theme selector and divider when both are available.
            if(ResourceUtils.getThemeSelectorColor() != null && ResourceUtils.gethemeDividerColor() != null) {
                list.setSelector(ResourceUtils.getThemeSelectorColor()) ;
                list.setDivider(ResourceUtils.gethemeDividerColor());
            }
            if(isActuallyInCarMode()) {
                DialerUtils.enablePageScroll(list);
            }
        }



        if (mContactDetailList != null)
            mContactDetailList.setBackgroundResource(android.R.color.white);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * mIsPausing is true only while this method runs, and it is reset near the end.
     */
    @Override
    public void onTabChangedPause() {

        if (DialerWrapCustomizationManager.isVerizonSku()) {
            Date currentDate = new Date();
            mClosedDialerTime = currentDate.getTime();
            if (DEBUG) Log.d(TAG, "colsedDialerTime = " + mClosedDialerTime);
        }

        mIsPausing = true;
        // Determine if the screen is on or not.
        final PowerManager pm =
                (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        // If the power service is unavailable, the screen is assumed to be on.
        if (pm != null) {
            mIsScreenOn = pm.isScreenOn();
            Log.d(TAG, "HtcDialer: onPause() mIsScreenOn = " + mIsScreenOn);
        } else {
            mIsScreenOn = true;
            Log.d(TAG, "HtcDialer: onPause() mIsScreenOn = true, since getSystemService failed.");
        }
        // Dismiss the dialog if it is still showing and drop its pending message.
        if (otaDialog != null) {
            // The dialog reference and MSG_EVENT_EXIT are dropped only when the dialog was showing. A
            // dialog that exists but is hidden is kept.
            if (otaDialog.isShowing()) {
                otaDialog.dismiss();
                otaDialog = null;
                mHandler.removeMessages(MSG_EVENT_EXIT);
            }
        }

        startHome();

        super.onTabChangedPause();
        mKeypadUtils.releaseToneGenerator();

        // Only CDMA-capable, PHONE_TYPE_CDMA or world phones stop listening here. The receiver is
        // created first so the call is never made on null.
        if(CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            mDisplayPeriod = false;
            if (mCdmaStateReceiver == null) {
                mCdmaStateReceiver = new CdmaPhoneStateReceiver(mContext, mHandler);
            }
            mCdmaStateReceiver.onListenChanging(false);
        }

        if (HWRUtils.shouldInitIMEByLocale(getResources())) {
            if(DEBUG)Log.d(TAG, "---------SEARCH MODE: " + getSearchMode());
            // HANDWRITE_SEARCH is reset to KEYPAD_SEARCH when leaving, and the handwriting panel is
            // hidden first if it was shown.
            if(getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                if(isHandWritePadShow){
                    hideHandWritePanel();
                }
                setSearchMode(SearchModule.KEYPAD_SEARCH);
                changeSearchMode();
                isHandWritePadShow = false;
            }
        }

        // On Verizon builds, the QWERTY pad is closed only when no digits were typed.
        // MSG_SET_SEARCH_MODULE_KEYPAD_SEARCH is scheduled 500 ms later.
        if(DialerWrapCustomizationManager.isVerizonSku() && mIsQwertyPad && TextUtils.isEmpty(mDigits.getText().toString())) {
            mHandler.sendEmptyMessageDelayed(MSG_SET_SEARCH_MODULE_KEYPAD_SEARCH, 500);
            handleShowQwertyPad(false);
        }

        resumeSocialNetworkSync();

        setHideNumberEnabled(false);
        // The SDK is released only if it was started, and the static flag is cleared so it can be
        // started again.
        if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources()) && SMART_DIALER_SDK_INIT) {
            CTSmartDialerSDK.releaseSDK();
            SMART_DIALER_SDK_INIT = false;
        }

        mIntentExtra.clear();
        mIsPausing = false;

        if (mIsExtraLowMemoryProject) {
            Log.d(TAG, "DialerActivity:onPause");
            mOnResumed = false;
            // On extra-low-memory projects, EVENT_ON_PAUSED_MESSAGE is posted to the network
            // handler after 1200 ms.
            mSmartNetworkHandler.sendEmptyMessageDelayed(EVENT_ON_PAUSED_MESSAGE, 1200);
        }

        if (FeatureUtil.enableTmoWifiIms()) {
            registerImsReceiver(false);
        } else if (FeatureUtil.enableQCTWifiIms()) {
            registerWFCReceiver(false);
        }

        if (DualModeUtil.isDualModeProject()) {
            unregisterHTCReceiver();
        }

        DialerApp app = DialerApp.getInstance();
        // Remove the active dialer handler.
        app.setDialerHandler(null);

        unregisterMonitorVibrationChange();
        unresiterBarTapReceiver();
        if (mQuickTips != null) {
            if (mQuickTips.isShowing()) {
                try {
                    mQuickTips.dismiss(false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This clears the static listener so DialerService no longer calls back into this paused
        // instance.
        DialerService.setWfcStateListener(null);
        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelEditMode();

        if(CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            mDisplayPeriod = false;
            if (mCdmaStateReceiver != null) {
                mCdmaStateReceiver.onListenChanging(false);
            }
        }
    }

    /**
     * Quick tips are dismissed and dropped here, unlike onTabChangedPause, which only dismisses
     * them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mQuickTips != null) {
            if (mQuickTips.isShowing()) {
                try {
                    mQuickTips.dismiss(false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            mQuickTips = null;
        }
        removeDialog(DLG_HINT);
        PhotoUtils.getUtility().destory();
        View v = getView();
        // This removes the layout listener added to the root view. If the view is already gone,
        // the removal is only logged.
        if (v != null)
            v.removeOnLayoutChangeListener(mDialerLayoutChangeListener);
        else
            Log.d(TAG, "Cannot remove removeOnLayoutChangeListener");

        AndroidUndocumentedAPIs.CountryDetectorUtils.removeCountryListener(
                getBaseContext(), DialerApp.getInstance().getCountryListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mKeypadUtils.releaseToneGenerator();

        //UnRegister the CdmaE911Receiver
        if((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                && (mCdmaE911Receiver != null)) {
            mCdmaE911Receiver.onListenChanging(false);
        }
 
        closeIpDialCursor();

        // The Wi-Fi calling worker thread ends once the unregistration queued by onPause has run.
        if (mNonUILooper != null) {
            mNonUILooper.quitSafely();
            mNonUILooper = null;
            mNonUIHandler = null;
        }
        
        if (mConfirmBlacklistDlg != null) {
            if (mConfirmBlacklistDlg.isShowing())
                mConfirmBlacklistDlg.dismiss();
        }



        if (!isActuallyInCarMode()) {
            DialerApp app = DialerApp.getInstance();
            app.resetPreInflateConfiguration();
        }
        unRegisterPhoneStateListener();

        mActionBarUtil = null;


        if (mContactDetailAdapter != null) {
            mContactDetailAdapter.destroy();
            mContactDetailAdapter = null;
        }


        // The observer is unregistered from the cursor only when both references are still set.
        if (mIpDialCursor != null && mIpDialObserver != null) {
            mIpDialCursor.unregisterContentObserver(mIpDialObserver);
            mIpDialObserver = null;
        }

        View view = getView();
        if (view instanceof DialerLayout) {
            ((DialerLayout)view).setOnWindowFocusChangedListener(null);
        }

        if(mMemoryControlReceiver != null) {
            getBaseContext().unregisterReceiver(mMemoryControlReceiver);
            mMemoryControlReceiver = null;
        }
        if (mDigits != null) {
            if (DialerWrapCustomizationManager.isSprintSku() || DialerWrapCustomizationManager.isVerizonSku()) {
                mDigits.setKeyListener(null);
            }
        }
    }

    /**
     * This does nothing when the new configuration equals mCurConfig.
     */
    public void onConfigurationChangedByView(Configuration newConfig) {
        if(DEBUG) Log.d(TAG, "onConfigurationChanged " + newConfig.toString());
        // The diff is against the configuration stored last time, which moves forward once the
        // dock mode check below has compared the old one.
        int diffs = mCurConfig.diff(newConfig);
        if (diffs != 0) {
            if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
                                    && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // we need to re-calculate the content view in list container.
                        setupContentView();
                    }

            // The digits are captured before the views are rebuilt, because initAccumulator and
            // initInputEditor may replace mDigits.
            final String digits = mDigits.getText().toString();

            // Re-initialize the views only when the layout relevant configuration changed.
            if ((diffs & ActivityInfo.CONFIG_UI_MODE) != 0
                    || (diffs & ActivityInfo.CONFIG_ORIENTATION) != 0
                    || (diffs & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0
                    || (diffs & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) {


                // The QWERTY pad flag and task bar are reset so the re-init calls below start from
                // a fresh layout.
                mIsQwertyPad = false;
                mTaskBar = null;

                initSoftInputWindow();
                setInputWatcher();
                initTaskBar();
                setupContentView();
                initAccumulator();
                initInputEditor();
                initListView();

                ViewUtils.setAppliedStyle(mShowKeypad,R.style.style_show_keypad);
                TextView showKeypadBtn = (TextView)findViewById(R.id.show_keypad_btn);
                if(null != showKeypadBtn) {
                    showKeypadBtn.setAllCaps(DialerUtils.getIsInAllCapsLocale());
                    if (ConfigUtils.isLandscape(newConfig))
                    {
                        showKeypadBtn.setText(null);
                        showKeypadBtn.setCompoundDrawablePadding(0);
                    }
                    else {
                        showKeypadBtn.setText(R.string.bring_kyepad_on);
                        showKeypadBtn.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.margin_m));
                    }
                    showKeypadBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialer_icon_arrow_up, 0, 0, 0);
                }


                final View backspace;
                int backspaceId = (isActuallyInCarMode() && ConfigUtils.isLandscape())?R.id.backspaceCar:R.id.backspace;
                backspace= findViewById(backspaceId);

                // Outside car mode, down-focus from backspace goes to the list. In car mode, it
                // goes to the "three" key, and in portrait up-focus goes to the list.
                if (!isActuallyInCarMode()) {
                    backspace.setNextFocusDownId(getListView().getId());
                } else {
                    backspace.setNextFocusDownId(R.id.three);
                    if (!ConfigUtils.isLandscape())
                    {
                        backspace.setNextFocusUpId(getListView().getId());
                    }
                }
            }
            // Dock mode changed.
            if (((diffs & ActivityInfo.CONFIG_UI_MODE) != 0) && ConfigUtils.isDockMode(mCurConfig) ^ ConfigUtils.isDockMode()) {
                setupScreenOreitation();
                mDigits.getText().clear();
            }
            mCurConfig.setTo(newConfig);
            // Orientation changed.
            if ((diffs & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                ContactDetailPhotoView.mNeedConfigUpate = true;




                updateDrivingModeUI();

                // update focus order of the more button.
                View moreBtn =  findViewById(R.id.accumulator_left_btn);
                if(moreBtn != null) {
                    if(ConfigUtils.isLandscape())
                        moreBtn.setNextFocusUpId(R.id.contact_detail_photo_view) ;
                    else
                        moreBtn.setNextFocusUpId(R.id.contact_detail_list);
                }
                PhotoUtils.getUtility().destory();
                if (mContactDetailAdapter != null) {
                    mContactDetailAdapter.onConfigurationChanged(diffs);
                }
                hideHandWritePanel();
                if (!isActuallyInCarMode() && FeatureUtil.isSupportBottomMenu()) {
                    if (mPopupMenus != null) {
                        mPopupMenus.onConfigurationChanged(newConfig);
                    }
                }
                // When digits were typed, the method returns early after opening edit-before-call.
                // That skips the rest of the method, including toggleDialpad and the action bar
                // update below.
                final int length = digits.length();
                if (length > 0) {
                    editNumberBeforeCall(digits.toString());
                    mDigits.setCursorVisible(false);
                    mIsEditMode = false;
                    setSearchMode(SearchModule.KEYPAD_SEARCH);
                    mIsListExpanded = true;
                    return;
                } else {
                    if (DialerKeypad.isBigDialPad()) {
                        if (mQuickTips != null) {
                            mQuickTips.dismiss(false);
                        }
                    }
                }
            }
            if((diffs & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) {
                mDigits.getText().clear();
            }
            if(!shouldNotCleanAccumulatorByConfigurationchange(diffs)) {
                changeSearchMode();
                if(DEBUG)Log.d(TAG, "Not only CONFIG_SCREEN_SIZE");
            }
            mIsListExpanded = true;
            toggleDialpad();

            if(DEBUG)Log.d(TAG, "OnConfigurationChange End");
            ResourceUtils.switchActionBarBackground(getActivity(), mActionBarUtil, newConfig.orientation);
        }
    }


    /**
     * Returns the former parent, or null when the view is null or detached.
     */
    private ViewGroup removeViewFromParent(View view) {
        ViewGroup parent = null;
        if (view != null) {
            parent = (ViewGroup)view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        return parent;
    }


    /**
     * This applies only to extra-low-memory projects that are not in car mode and not a child
     * activity. Because of that, the isChild branch inside can never run.
     */
    private boolean setupScreenOreitation() {
        boolean orientationChanged = false;
        if (!isChild() && !isActuallyInCarMode() && FeatureUtil.isExtraLowMemoryProject()) {
            int current = requestOrientation();
            if (current != getRequestedOrientation()) {
                if (isChild()) {
                    getActivity().getParent().setRequestedOrientation(current);
                }
                setRequestedOrientation(current);
                orientationChanged = true;
            }
        }
        return orientationChanged;
    }

    /**
     * Dock mode follows the sensor. Otherwise, the orientation is fixed and ignores the sensor.
     */
    private int requestOrientation() {
        int current;
        if (ConfigUtils.isDockMode()) {
            current = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            current = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        }
        return current;
    }
    
    /**
     * Builds the car-mode action bar and adds it to the root view; a bar from an earlier call is
     * removed first so repeated calls never stack two bars.
     */
    private void setCCActionBar(){
        if(actionBarContainer!=null)
        {
            ViewGroup dialerview=(ViewGroup)getView();
            dialerview.removeView(actionBarContainer);
        }
        // Inflated with a null parent, so layout params are only assigned by the addView below.
        actionBarContainer = (ViewGroup)getBaseLayoutInflater().inflate(R.layout.automotive_actionbar, null);
        LinearLayout backContainer = (LinearLayout) actionBarContainer.findViewById(R.id.automotive_ab_img1_container);
        ImageButton back = (ImageButton) actionBarContainer.findViewById(R.id.automotive_ab_back);        
        actionBarContainer.setBackgroundColor(ResourceUtils.getThemeMultipleColor());       
        
        // Lets the back arrow flip in right-to-left layouts.
        back.getDrawable().setAutoMirrored(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // In landscape the dial text and backspace move into the action bar; in portrait they stay
        // in the keypad layout.
        if (ConfigUtils.isLandscape()) { // Landscape
            mDialText=getBaseLayoutInflater().inflate(R.layout.common_dial_text, actionBarContainer, false);
            mDialText2=getBaseLayoutInflater().inflate(R.layout.specific_dial_text2, actionBarContainer, false);
            // The id must be set before params2 refers to it through LEFT_OF, or that rule has no
            // anchor.
            mDialText.setId(R.id.dialtext);
            // mDigits is only assigned here in landscape; the portrait path relies on setRootView.
            mDigits = (AccumulatorText)mDialText2.findViewById(android.R.id.input);
            super.setCarmodeRootView(mDigits);

            mBackspace = mDialText.findViewById(R.id.backspaceCar);
            // The bar's theme color shows behind the key.
            mBackspace.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            actionBarContainer.addView(mDialText,params);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The entry field spans the gap between the back button and the dial text.
            params2.addRule(RelativeLayout.RIGHT_OF, backContainer.getId());
            params2.addRule(RelativeLayout.LEFT_OF, mDialText.getId());
            actionBarContainer.addView(mDialText2,params2);
        } else { // Portrait
            HtcIconButton backspace = (HtcIconButton) findViewById(R.id.backspace);
            backspace.setIconResource(R.drawable.icon_btn_backspace_light);

            View accumulator = findViewById(R.id.accumulator);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)accumulator.getLayoutParams();
            lp.height = (int) getDialerResources().getDimension(R.dimen.accumulator_height);

            super.setRootView();
        }
        ((RelativeLayout)getView()).addView(actionBarContainer);
        // The params exist only after addView, which is why the top rule is added afterwards.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBarContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout)getView()).requestLayout();
    }
    
    /**
     * Routes the host intent by action; a null intent returns early and leaves
     * mShouldToggleDialPad untouched.
     */
    @Override
    public void resolveIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            if (DEBUG) {
                Log.d("HtcDialer", "resolveIntent() intent is null");
            }
            return;
        }
        mShouldToggleDialPad = true;

        final String action = intent.getAction();
        // ACTION_VIEW is already caught here, so the ACTION_VIEW branch below is reached only when
        // this check fails.
        final boolean editIntent = Intent.ACTION_DIAL.equals(action)
                || Intent.ACTION_VIEW.equals(action);

        if (editIntent) {
            onEditNumberIntent(intent, false);

        } else if (Intent.ACTION_VIEW.equals(action)){
            if(true == HtcIpDialActivity.updateState(mContext, intent.getExtras())) {
                if(mIpDialCursor == null){
                    queryIpDialCursor();
                }
            }
       }else if("com.htc.util.phone.DialUtils.QWERTY.action_key_event".equals(action)){
        // QWERTY keyboard entry.
            launchHomeDigit(intent);

        }else if (Intent.ACTION_MAIN.equals(action)) {
            if (FEATURE_ENHANCED_PLUS_CODE_DIALING) {
                Intent broacastIntent = new Intent();
                broacastIntent.setAction("com.htc.intent.action.LAUNCHDIALER");
                // Only receivers holding READ_PHONE_STATE get this broadcast.
                mContext.sendBroadcast(broacastIntent, Manifest.permission.READ_PHONE_STATE);
            }
        }else if (QUICKTIPSACTION.equals(action)) {
            mShowQuickTipsFromMenu = true;
        }

        // OTA failure dialog: not cancelable, and a delayed MSG_EVENT_EXIT follows after 5 seconds.
        if (IntentUtils.getBooleanExtra(intent, "ota", false) == true) {
            final Resources r = getResources();
            final String otaDialogMsg = r.getString(R.string.htc_ota_msg_program_unsuccessful) + " "
                        + r.getString(R.string.htc_ota_msg_program_unsuccessful_ext);

            otaDialog = new HtcAlertDialog.Builder(getActivity())
                            .setIsAutoMotive(isActuallyInCarMode())
                            .setTitle(r.getString(R.string.htc_ota_dialog_title))
                            .setIcon(0)
                            .setMessage(otaDialogMsg)
                            .setCancelable(false)
                            .setPositiveButton(r.getString(R.string.alert_panel_button_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (otaDialog != null && otaDialog.isShowing()) {
                                        otaDialog.dismiss();
                                        otaDialog = null;
                                    }
                                    // Both buttons and any key drop the pending MSG_EVENT_EXIT so it
                                    // cannot fire after the dialog is gone.
                                    mHandler.removeMessages(MSG_EVENT_EXIT);
                                    onDestroyView();
                                }
                            })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
                                    if (otaDialog != null && otaDialog.isShowing()) {
                                        otaDialog.dismiss();
                                        otaDialog = null;
                                    }
                                    mHandler.removeMessages(MSG_EVENT_EXIT);
                                    onDestroyView();
                                    // Returning false leaves the key event unconsumed by the
                                    // dialog.
                                    return false;
                                }
                            }).show();
            // 5 * 1000 ms = 5 seconds.
            mHandler.sendEmptyMessageDelayed(MSG_EVENT_EXIT, 5 * 1000);
        }

        // Extras are refreshed only when the bundle already exists; if the new intent has no
        // extras the old bundle stays, cleared.
        if(mIntentExtra != null){
            mIntentExtra.clear();
            if(intent.getExtras() != null){
                mIntentExtra = intent.getExtras();
            }
        }
    }

    /**
     * Copies a flag only when it is present and true, so a false or missing key leaves dst
     * untouched; empty key or null arguments do nothing.
     */
    private void copyIntentBooleanExtras(String key, Intent dst, Bundle src) {
        if(TextUtils.isEmpty(key) || dst == null || src == null){
            return;
        }
        if(src.containsKey(key) && src.getBoolean(key)){
            dst.putExtra(key, true);
        }
    }

    /**
     * Handle intents to edit the number in the dialer field.
     *
     * @param intent Intent to resolve
     * @param needQueryCap The tag identified phonenumber should be queried or not.
     */
    protected void onEditNumberIntent(Intent intent, boolean needQueryCap) {
        // Only tel: URIs are handled; any other scheme, or a missing data URI, changes nothing.
        if (intent == null || intent.getData() == null) {
            return;
        }

        final Uri uri = intent.getData();
        final boolean isSchemeTel = "tel".equals(uri.getScheme());
        if (isSchemeTel) {
            String dialString = uri.getSchemeSpecificPart();

            // remember whether the dial string is an MMI code that executes on its own
            mIsHandleMmiCmdFromIntent = SpecialCharSequenceMgr.isAutoExecutingMmiCode(
                    getActivity(), dialString);

            if (!TextUtils.isEmpty(dialString)) {
                final int searchMode = getSearchMode();
                // Separators are kept in HANDWRITE_SEARCH and removed in all other modes.
                if (searchMode != SearchModule.HANDWRITE_SEARCH) {
                    dialString = PhoneNumberUtils.stripSeparators(dialString);
                }
                mIsEditMode = true;
                mDisableSmartSearch = false;
                setSearchMode(SearchModule.ONEDIT_SEARCH);

                // -1 means no selection was requested, and setCursorPosition then leaves the
                // cursor alone.
                int selectionStart = intent.getIntExtra("SelectionStart", -1);
                setCursorPosition(selectionStart, true, dialString);
                toggleDialpad();

                mCalendarEventUri = intent.getStringExtra("com.htc.calendar.event_uri");
                EventInstance ei = null;
                if (!TextUtils.isEmpty(mCalendarEventUri)) {
                    // The calendar URI is kept in mCalendarEventUri even when no event is found
                    // for it.
                    final HtcCalendarManager mgr = HtcCalendarManager.getInstance(packageContext);
                    ei = mgr.getEvent(Uri.parse(mCalendarEventUri));
                }
                if (ei != null) {
                    ei.getTitle();
                    ei.getLocation();
                    ei.getDescription();
                    ei.getBegin();
                    ei.getEnd();
                }

                // Both host changes apply only when hosted as a child, so a re-delivered intent
                // does not replay the edit.
                if(isChild()){
                    // consume the calendar event uri only when hosted as a child
                    intent.removeExtra("com.htc.calendar.event_uri");
                }
                if (isChild()) {
                    // clear the original host action as well
                    intent.setAction(Intent.ACTION_MAIN);
                }

                Log.d("HtcDialer", "onEditNumberIntent(): needQueryCap:" + needQueryCap);

                // With Video-call-log intents on the 2016 UI the button is shown and the
                // availability query is skipped.
                if (VoLteUtils.supportVoLteVideo() && needQueryCap) {
                    if (FeatureUtil.support2016VZWVOLTE_UI()) {
                        boolean isVideoCallLog = intent.getBooleanExtra("is_video_call_log",false);
                        if(isVideoCallLog){
                            showVideoCallButton(true);
                            return;
                        }
                    }
                    if (DialerWrapCustomizationManager.isVerizonOrLRASku()) {
                        showVideoCallButton(false);
                    } else {
                        showVideoCallButton(true);
                    }
                    queryVideoAvailability(dialString);
                }
            }
        }
    }

    /**
     * Replaces the whole entry text with dialString, or keeps the current text when dialString is
     * empty, then clamps the cursor.
     */
    private void setCursorPosition(int selectionStart, boolean cursorVisible, String dialString) {
        switchDigitsMode(MODE_USER_INPUT);

        if(mListSearchModule != null){
            mListSearchModule.clearClicked();
        }

        if (!TextUtils.isEmpty(dialString)) {
            final Editable digits = mDigits.getText();
            digits.replace(0, digits.length(), dialString);
        }

        if (selectionStart != -1) {
            final int editorTextLength = mDigits.getText().length();
            // An index past the end is pulled back to the end, e.g. 12 on a 10-char entry becomes
            // 10.
            if (selectionStart > editorTextLength) {
                if (DEBUG) {
                    Log.d("HtcDialer", "Reset SelectionStart from " + selectionStart + " to "
                            + editorTextLength);
                }
                mDigits.setSelection(editorTextLength, editorTextLength);
            } else {
                mDigits.setSelection(selectionStart, selectionStart);
            }
        }
        mDigits.setCursorVisible(cursorVisible);
    }

    /**
     * Inflates the dialer layout and hooks window focus, touch and system UI listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialerResources().getConfiguration();
        View dialerView = LayoutInflater.from(getActivity()).inflate(R.layout.specific_dialer, null);

        // Set window background by parent view "dialer"
        View fulldialer = dialerView.findViewById(R.id.dialer);
        // Black background in car mode, the light app background otherwise.
        int fullDialerBackground;
        if (isActuallyInCarMode()) {
            fullDialerBackground = android.R.color.black;
        } else {
            fullDialerBackground = R.color.ap_background_color_light;
        }
        if (fulldialer != null) fulldialer.setBackgroundResource(fullDialerBackground);

        if (dialerView instanceof DialerLayout) {
            ((DialerLayout) dialerView).setOnWindowFocusChangedListener(new DialerLayout.onWindowFocusChangedListener(){
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // Quick tips show only when this fragment is in front and its window gains
                    // focus.
                    if(mIsForegroundFragment && hasFocus){
                        showQuickTips();
                    }
                }
            });
            ((DialerLayout) dialerView).setOnConfigurationChangeListener( new DialerLayout.ConfigurationChangeListener(){
                @Override
                public void onConfigurationChange(Configuration configuration) {
                }
            });
        }
        dialerView.setOnLongClickListener(this);
        dialerView.setOnTouchListener(this);

        dialerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(DialerApp.LOGGABLE){
                    Log.d("HtcDialer", "onSystemUiVisibilityChange with visibility:" + visibility);
                }
                if (mIsForegroundFragment) {
                    // MSG_UPDATE_DETAIL_PHOTO_SIZE is posted 200 ms after a system UI visibility
                    // change, and only while in the foreground.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DETAIL_PHOTO_SIZE, 200);
                }
            }
        });

        return dialerView;
    }

    /**
     * Reapplies the current configuration and photo style to both the contact detail and search
     * detail photo views.
     */
    private void updateContactDetailPhotoView(boolean needUpdateView) {
        if (mContactDetailAdapter != null) {
            ContactDetailPhotoView photoView = mContactDetailAdapter.getContactDetailPhotoView();
            if ( photoView == null ) {
                // Falls back to the app-wide shared photo view when the adapter has none.
                photoView = DialerApp.getInstance().getContactDetailPhotoView();
                photoView.setActivityInstance(getActivity());
            }

            photoView.onConfigurationChanged(mContext.getResources().getConfiguration());
            mContactDetailAdapter.notifyDataSetChanged();
        }

        if (mSearchDetailPhotoView != null) {

            // The photo style follows the keypad size.
            int contact_detail_photo_view_style = DialerKeypad.isBigDialPad()
                    ? R.style.contact_detail_photo_view_big
                    : R.style.contact_detail_photo_view;

            ViewUtils.setAppliedStyleForNaviBar(mSearchDetailPhotoView,
                    contact_detail_photo_view_style, needUpdateView);

            if (mAdapter instanceof SearchListAdapter) {
                ((SearchListAdapter)mAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * The child views and ConfigUtils take the new configuration before the superclass handles it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if ( getView() != null ) {
            getView().dispatchConfigurationChanged(newConfig);
        }
        ConfigUtils.registConfig(newConfig);
        onConfigurationChangedByView(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // ConfigUtils is registered before any setup that may read it.
        Configuration configuration = getContext().getResources().getConfiguration();
        ConfigUtils.registConfig(configuration);
        // A boot-time prelaunch (PRELAUNCH_DIALER with bootup=true) suppresses quick tips and the
        // home-started flag.
        if ((getIntent() != null) && "com.htc.intent.action.PRELAUNCH_DIALER".equals(getIntent().getAction()) && getIntent().getBooleanExtra("bootup", false)){
            mPreLaunch = true;
            mIsStrtHome = false;
            mDontShowQuickTips = true;
            if (DEBUG) {
                Log.d("Dialer", "prelaunch onActivityCreated() mPreLaunch = " + mPreLaunch
                        + " misHomeStarted = " + mIsStrtHome);
            }
        }
        // Runs before super.onActivityCreated and the content setup that follows it.
        initSoftInputWindow();
        super.onActivityCreated(savedInstanceState);

        initTaskBar();
        setupContentView();

        try {
            if (mDigits != null
                    && (DialerWrapCustomizationManager.isSprintSku() || DialerWrapCustomizationManager.isVerizonSku())) {
                mDigits.requestFocus();
                // On Sprint and Verizon SKUs, key events in the entry field are passed on to
                // onKeyDown/onKeyUp; returning false lets the field still handle them.
                mDigits.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        try {
                            switch (event.getAction()) {
                                case KeyEvent.ACTION_DOWN:
                                    onKeyDown(keyCode, event); break;

                                case KeyEvent.ACTION_UP:
                                    onKeyUp(keyCode, event); break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("HtcDialer", "onKey", e);
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            Log.e("HtcDialer", "setOnKeyListener", e);
        }

        initAccumulator();
    }


    protected void requestWindowFeatures() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setupContentView() {
        Resources res = getResources();
        mDialpad = (ViewGroup) findViewById(R.id.dialpad);
        mKeypadBackground = (ImageView)findViewById(R.id.keypad_background);
        if (mKeypadBackground != null)
        {
            mKeypadBackground.setVisibility(DialerApp.shouldShowCarModeUI()?View.GONE:View.VISIBLE);
            updateKeyPadBackgroundStyle();
        }
        final ViewGroup dialerView = (ViewGroup) getView();
        if (isActuallyInCarMode()) {

            mDialpad.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(
                    R.dimen.dial_pad_width), RelativeLayout.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mDialpad.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDialpad.getLayoutParams();
            if (ConfigUtils.isLandscape()) {
                params.width = (int) getResources().getDimension(R.dimen.dial_pad_width);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = (int) getResources().getDimension(R.dimen.dial_pad_width);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mDialpad.setLayoutParams(params);

        }
        dialerView.requestLayout();

        ViewUtils.setAppliedStyle(findViewById(R.id.keypad_btn_layout), R.style.layout_style_dialer_keypad);
        // In car mode landscape backspace and digits are not looked up here, so mBackspace must
        // already hold a view before the listener calls below, or they throw.
        if (!isActuallyInCarMode() || !ConfigUtils.isLandscape()) {
            mBackspace = findViewById(R.id.backspace);
        }
        mBackspace.setOnClickListener(this);
        mBackspace.setOnLongClickListener(this);
        mBackspace.setOnTouchListener(this);
        // Enlarge back space touch target
        DialerUtils.enlargeTouchArea(mBackspace, 50);

        mHintArea = findViewById(android.R.id.hint);
        if (isActuallyInCarMode() || DialerKeypad.isBigDialPad()) {
            mHintArea.setVisibility(View.GONE);
        } else {
            mHintArea.setOnClickListener(this);
            mHintArea.setOnTouchListener(this);
            // Both branches hide the hint area; only the normal layout also wires its click and
            // touch handlers.
            mHintArea.setVisibility(View.GONE);
        }
        if (!isActuallyInCarMode() || !ConfigUtils.isLandscape()) {
            mDigits = (AccumulatorText) findViewById(android.R.id.input);
        }

        requestFocusForTalkBack();


        // BIGPAD
        if (DialerKeypad.isBigDialPad() && mDigits != null) {
            mDigits.setTextSizes(com.htc.htcdialer.R.array.big_keypad_input_text_sizes);
        } else if (mDigits != null) {
            if (DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape()) {
                mDigits.setTextSizes(com.htc.htcdialer.R.array.keypad_input_text_sizes_car_landscape);
            } else {
                mDigits.setTextSizes(com.htc.htcdialer.R.array.keypad_input_text_sizes);
            }
        }

        // setup Voice Dialing
        setupVoiceDialing();


        // setup more button
        TextView accuLeftButton = (TextView) findViewById(R.id.accumulator_left_btn);
        DialerUtils.enlargeTouchArea(accuLeftButton, 200);
        accuLeftButton.setOnClickListener(this);
        accuLeftButton.setOnTouchListener(null);
        accuLeftButton.setOnLongClickListener(null);
        // setup the digits area.
        if (mDigits != null) {
            initDigitsArea(mDigits);
            mDigits.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // DPAD keys get special handling only in MODE_USER_INPUT: center on release
                    // places the call, and left or right are eaten unless editing so the cursor
                    // does not move.
                    if (v == mDigits && mDigitsMode == MODE_USER_INPUT) {
                        if (((event.getAction() == KeyEvent.ACTION_UP)) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                            placeCall();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (!mIsEditMode) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // The phone type comes from the first SIM slot and is stored in a static field shared by
        // every Dialer instance.
        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);

        // init CDMA features
        if (mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            initCDMAFeature();
        }


        mDialerKeypad = (DialerKeypad) findViewById(R.id.dialer_keypad);
        mDialerKeypad.setKeypadListeners(this, this, this);

        mDialerKeypad.setOnTouchListener(this);
        // Setup car mode dpad key controller
        mDialerKeypad.setCarModeDPadListener(this);

        mDialerKeypad.setVisibility(View.VISIBLE);


        totalOverlay = (TextView) findViewById(R.id.dial_keypad_total_overlay);
        verticalDivider = findViewById(R.id.vertical_divider);
        horizontalDivider = findViewById(R.id.horizontal_divider);

        setListenersForKeypadControl();
        setupOnItemScrollListener();
        switchDigitsMode(MODE_DEFAULT_HINT);
        getListView().requestLayout();
        if (mKeypadUtils == null) {
            mKeypadUtils = new KeypadUtils();
        }
        mShowKeypad = findViewById(R.id.show_keypad);
        if (mShowKeypad != null) {
            TextView showKeypadBtn = (TextView) ((ViewGroup) mShowKeypad).getChildAt(0);
            showKeypadBtn.setAllCaps(DialerUtils.getIsInAllCapsLocale());
            DisplayMetrics dm = res.getDisplayMetrics();
            // The show-keypad button's touch area is grown by the longer screen side, so in effect
            // the whole bar responds, and a click is forwarded to its parent.
            DialerUtils.enlargeTouchArea(showKeypadBtn, dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels);
            showKeypadBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mShowKeypad.performClick();
                }
            });
            mShowKeypad.setOnClickListener(this);
            mShowKeypad.setOnTouchListener(this);
        }
        applyThemeOnActivityCreated();

        shrinkListView();

        handleShowQwertyPad(mIsQwertyPad);
        mQwertyKeypad = (QwertyLayout) findViewById(R.id.keypad_qwerty);
        if (mQwertyKeypad != null) {
            mQwertyKeypad.setOnKeyClickListener(new QwertyLayout.OnKeyClickListener() {
                @Override
                public void onClick(String string, int searchIndex) {

                    // Each QWERTY key adds its search index followed by ':', the same format
                    // generateSearchString builds for typed digits.
                    mListSearchModule.appendClicked(searchIndex + ":");

                    mKeypadUtils.keyPressQwerty(mDigits, string);
                    if (mQuickTips != null) {
                        mQuickTips.dismiss(true, "com.htc.htcdialer.accumulator");
                    }
                    vibrate();
                }
            });
        }
        expandContactDetailListView(false);
    }

    private void initSoftInputWindow() {
        if (isActuallyInCarMode()) {
            setCCActionBar();
        } else {
            super.setRootView();
        }
    }


    // setup Voice Dialing
    private void setupVoiceDialing() {
        ENABLE_VOICE_SEARCH = true;
        boolean isSupportHtcSpeaker = false;
        // A support value checked earlier is reused when one is stored; it is reset at the end so
        // the next setup checks again.
        if (DialerApp.getIsHtcSpeakerPreChecked()) { // use a stored boolean
            isSupportHtcSpeaker = DialerApp.getIsSupportHtcSpeaker();
        } else { // need check again
            isSupportHtcSpeaker = HtcSpeakerUtils.isHtcSpeakerAvailable(getBaseContext());
        }
        // check if Google Voice Engine is installed
        if (!isSupportHtcSpeaker) {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            // Voice dialing is offered only if some activity handles the speech recognition
            // intent; if none does, the user gets a toast and voice search stays off.
            if (activities.size() != 0) {
                mOnVoiceDialingClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        startVoiceRecognitionActivity();
                    }
                };
            } else {
                if (DEBUG) Log.d("HtcDialer", "There is no Google Speaker");
                Toast.makeText(packageContext, R.string.recognizer_not_prensent, Toast.LENGTH_SHORT).show();

                ENABLE_VOICE_SEARCH = false;  // no Google Voice Engine
            }
        }
        // With voice search off, the hint drops its mic icon and shows plain text.
        if (!ENABLE_VOICE_SEARCH) {
            // use the plain hint text without icon
            TextView hint2 = ((TextView) findViewById(R.id.hint2));
            hint2.setText(getDialerString(R.string.smartSearchHint1));
            hint2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        DialerApp.resetIsSupportHtcSpeaker();

    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // REQUEST_VOICE_INPUT identifies the speech recognition result when the activity returns.
        DialerUtils.safeStartActivityForResult(this, intent, REQUEST_VOICE_INPUT);
    }

    private void switchVoiceDialingMode() {
        if (ENABLE_VOICE_SEARCH
                && mDigitsMode == MODE_DEFAULT_HINT
                && getSearchMode() != SearchModule.HANDWRITE_SEARCH) {
            if (!HWRUtils.shouldEnableHandWriting(getResources())
                    && mOnVoiceDialingClickListener != null) {

            }
            // VOICE_SEARCH falls back to KEYPAD_SEARCH whenever voice dialing is available in idle
            // digits mode.
            if (getSearchMode() == SearchModule.VOICE_SEARCH) {
                setSearchMode(SearchModule.KEYPAD_SEARCH);
            }
        }
    }


    private void setListenersForKeypadControl() {
        getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (DEBUG) Log.d("HtcDialer", "setListenersForKeypadControl onItemSelected " + position);

                // Selecting a list item hides the dialpad only when not editing and the keypad is
                // not locked.
                if (!mIsEditMode && !mKeypadLocked) {
                    hideDialpad();
                    updateUserSelection(false);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                if (DEBUG) Log.d("HtcDialer", "setListenersForKeypadControl onNothingSelected ");
            }
        });
    }

    @Override
    public TextWatcher newInputWatcher() {
        return this;
    }

    private void findViewAndSetupListener2(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (ENBABLE_HYTHEN && mPhoneNumberFormatting != null) {
            // mFormatting is true while the formatter is rewriting the text itself, so those edits
            // are not fed back into its own before-change state.
            if (!mFormatting) {
                mPhoneNumberFormatting
                        .beforeTextChanged(s, start, count, after);
            }
        }
    }

    // Text field watcher
    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {
        if (ENBABLE_HYTHEN && mPhoneNumberFormatting != null) {
            mPhoneNumberFormatting.onTextChanged(input, start, before, changeCount);
        }

        if (VoLteUtils.isSupportNetworkSwitch()) {
            if (VoLteUtils.supportVoLteVideo()) {
                handleAvailabilityQeuryForATT(input);
            }
        } else {
            // block if the sub-feature video is not enabled
            if (VoLteUtils.supportVoLteVideo()) {
                // Without the EAB package no availability query can run, so the video call button
                // icon is set straight away.
                if (!VoLteUtils.hasEabPackage(mContext)) {
                    setVideoCallButtonIcon(true);
                } else if (DialerWrapCustomizationManager.isATTSku() || DialerWrapCustomizationManager.isTmousSku()) {
                    // On ATT and T-Mobile builds, a query runs only for a change of at most one
                    // character, so a paste or a bulk replace does not start a lookup.
                    if (changeCount == 1 || changeCount == 0) {
                        handleAvailabilityQeuryForATT(input);
                    }
                }
            }
        }
    }

    public void afterTextChanged(Editable input) {
        // handle pasted text
        if (mDigits.isPasteText()) {
            mDigits.setCursorVisible(false);
            mDisableSmartSearch = false;
            mIsEditMode = false;
            int selectStart = mDigits.getSelectionStart();
            String number = mDigits.getText().toString();
            editNumberBeforeCall(number, selectStart);
            // HANDWRITE_SEARCH is kept as it is; every other mode becomes PASTE_SEARCH, the paste
            // mode that the search step below reads back.
            if (getSearchMode() != SearchModule.HANDWRITE_SEARCH) {
                setSearchMode(SearchModule.PASTE_SEARCH);
            }
        }
        // With Sprint-group hyphen formatting, all mode switching, MMI handling and searching goes
        // through handleHythenAfterTextChanged instead of the branch below.
        if (ENBABLE_HYTHEN) {
            handleHythenAfterTextChanged(input);
        } else {

            // set different input modes depending on the text entered
            if (input.length() == 0 && !mNeedClearText) {
                switchDigitsMode(MODE_DEFAULT_HINT);

                if (mDisableSmartSearch) {
                    mDisableSmartSearch = false;
                    mIsEditMode = false;
                    mDigits.setCursorVisible(false);

                }
            }
            else {
                switchDigitsMode(MODE_USER_INPUT);
            }

            // An MMI code that arrived through an intent is never run; the flag is consumed once
            // and the digits are cleared so the sequence cannot fire on a later edit.
            if (mIsHandleMmiCmdFromIntent) {
                mIsHandleMmiCmdFromIntent = false;
                Log.d("HtcDialer", "Warning! Someone try to execute MMI code automatically!");
                Toast.makeText(packageContext, R.string.forbid_auto_mmicode, Toast.LENGTH_LONG).show();
                // Clearing the text calls afterTextChanged again with empty input, which switches
                // back to MODE_DEFAULT_HINT.
                mDigits.getText().clear();
            } else if (SpecialCharSequenceMgr.handleChars(getActivity(), input.toString(), mDigits, getDialerResources())) {
                // A special sequence was entered, clear the digits
                mDigits.getText().clear();
            } else if (!mDisableSmartSearch) {
                int length = input.length();
                if (length > 0 && mListSearchModule != null) {
                    // reset the keyclicked if it is search card or paste text
                    if (getSearchMode() == SearchModule.VOICE_SEARCH
                            || getSearchMode() == SearchModule.HANDWRITE_SEARCH
                            || getSearchMode() == SearchModule.PASTE_SEARCH) {
                        mListSearchModule.setClicked(input.toString());
                    } else if (getSearchMode() == SearchModule.ONEDIT_SEARCH) {
                        // In ONEDIT_SEARCH the clicked key sequence is rebuilt from the whole
                        // current text, so "*1" becomes the star key's ordinal followed by ":1:".
                        String searchString = generateSearchString(input);
                        mListSearchModule.setClicked(searchString);
                    }
                    String keyClicked = mListSearchModule.getClicked();
                    // The length check always passes, so any non-null clicked string, including an
                    // empty one, starts a search.
                    if (keyClicked != null && keyClicked.length() >= 0) {
                        search(keyClicked);
                    }
                } else {
                    search(null);
                }
                // Any change that reaches the search step resets the remembered selection to -1,
                // meaning no user pick.
                mPosOfUserSelect = -1;
            }
        }
    }

    private String generateSearchString(Editable input) {
        // generate the search string according the current number
        StringBuilder searchString = new StringBuilder(100);
        String inputString = input.toString();
        char[] numbers = inputString.toCharArray();
        for (char number : numbers) {
            int index = -1;
            switch (number) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // Digits map straight to key indices 0-9, so "12" becomes "1:2:"; each index
                    // is followed by ':' to match the format appendClicked builds from the QWERTY
                    // pad.
                    index = number - '0';
                    break;
                case '*':
                    index = SmartKeyIndex.SW_KEY_STAR.ordinal();
                    break;
                case '#':
                    index = SmartKeyIndex.SW_KEY_POUND.ordinal();
                    break;
                case '+':
                    index = SmartKeyIndex.SW_KEY_PLUS.ordinal();
                    break;
                case 'w':
                case 'W':
                    index = SmartKeyIndex.SW_KEY_STAR_W.ordinal();
                    break;
                case 'p':
                case 'P':
                    index = SmartKeyIndex.SW_KEY_STAR_P.ordinal();
                    break;
            }
            // Characters with no key mapping, such as spaces or dashes, keep index -1 and are
            // skipped, so they add nothing to the search string.
            if (index >= 0) {
                searchString.append(index).append(':');
            }
        }
        return searchString.toString();
    }

    // show the match count on the more button and update the focus order
    private void updateMoreButton(int totalCount) {
        int resultCount = totalCount;
        Resources res = getResources();
        TextView moreBtn = (TextView) findViewById(R.id.accumulator_left_btn);
        View contactDetailPhotoView = findViewById(R.id.contact_detail_photo_view);
        View moreParent = findViewById(R.id.accumulator_left_btn_parent);
        View backspace = findViewById(R.id.backspace);
        // The more button appears only in digits mode with at least two matches; otherwise focus
        // order is rebuilt to skip it and go straight to backspace.
        if (mDigitsMode != MODE_DEFAULT_HINT && resultCount >= 2) {
            if (!isActuallyInCarMode()) {
                if (moreParent.getVisibility() != View.VISIBLE) {
                    moreParent.setVisibility(View.VISIBLE);
                }
                int moreBtnNextFocusUpId = R.id.contact_detail_list;
                if (mContactDetailList != null) {
                    mContactDetailList.setNextFocusDownId(R.id.accumulator_left_btn);
                }
                if (backspace != null) {
                    backspace.setNextFocusUpId(R.id.accumulator_left_btn);
                }
                // In landscape the photo view sits above the more button, so it becomes the
                // up-focus target in place of the contact list.
                if (contactDetailPhotoView != null && ConfigUtils.isLandscape()) {
                    contactDetailPhotoView.setNextFocusDownId(R.id.accumulator_left_btn);
                    moreBtnNextFocusUpId = R.id.contact_detail_photo_view;
                }
                if (moreBtn != null) {
                    moreBtn.setNextFocusUpId(moreBtnNextFocusUpId);
                }
                // moreString is reused on every call, so both its text and its old spans are
                // cleared first; otherwise the count and label would pile up.
                moreString.clear();
                moreString.clearSpans();
                // Counts above 99 show a fixed "more than 99" string, which keeps the button width
                // bounded.
                if (resultCount > 99) {
                    moreString.append(res.getString(R.string.more_then99_bounds));
                } else if (resultCount < 0) {
                    moreBtn.setText(String.valueOf(0));
                } else {
                    moreString.append(String.valueOf(resultCount));
                }
                if (mMatchFontSizeSpan == null) {
                    mMatchFontSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(
                            R.dimen.fixed_dialer_text_size_07));
                }
                moreString.append('\n');
                int start = moreString.length();
                String matches = res.getString(R.string.more_btn);
                moreString.append(matches);
                // Only the label after the newline gets the smaller fixed size; the count above it
                // keeps the button's own text size.
                moreString.setSpan(mMatchFontSizeSpan, start, moreString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                moreBtn.setText(moreString);
            }
        } else {
            if (moreParent.getVisibility() != View.GONE) {
                moreParent.setVisibility(View.GONE);
            }
            int backspaceNextFocusUpId = R.id.contact_detail_list;
            if (mContactDetailList != null) {
                mContactDetailList.setNextFocusDownId(R.id.backspace);
            }
            if (contactDetailPhotoView != null && ConfigUtils.isLandscape()) {
                contactDetailPhotoView.setNextFocusDownId(R.id.backspace);
                backspaceNextFocusUpId = R.id.contact_detail_photo_view;
            }
            if (backspace != null) {
                backspace.setNextFocusUpId(backspaceNextFocusUpId);
            }
        }
        if (DialerApp.LOGGABLE) {
            Log.d("HtcDialer", "More button visibi:" + moreParent.getVisibility());
        }
    }

    @Override
    public void handleSearchComplete(SearchListAdapter adapter, int totalCountWithoutTitle) {
        View rootView = findViewById(R.id.dialer);
        Drawable toSetBackground = null;
        if(!isActuallyInCarMode() && !FeatureUtil.isChinaSense() &&
            !DialerKeypad.isBigDialPad() && mContactDetailAdapter != null &&
            mContactDetailAdapter.hasData() && !showSaveToPeopleItem() && mDialpad.getVisibility() == View.VISIBLE) {
            // The detail list's background is applied when the list has just become visible, or
            // when the root still shows drawable 26, so that state is replaced by 27 or 28
            // depending on dark mode.
            if((DialerUtils.setVisibilityOnce(mContactDetailList, View.VISIBLE) && !isActuallyInCarMode()) || (rootView != null && rootView.getBackground() == PhotoUtils.getUtility().getDrawable(26))) {
                toSetBackground = PhotoUtils.getUtility().getDrawable(ResourceUtils.isDarkMode()?27:28);
            }
        } else {
            DialerUtils.setVisibilityOnce(mContactDetailList, View.GONE);
        }

        // The search list is hidden when the search has no rows or mDigitsMode is
        // MODE_DEFAULT_HINT, and also whenever the contact detail list is showing, so the two lists
        // never show together.
        if((!isActuallyInCarMode() && !DialerKeypad.isBigDialPad() && !FeatureUtil.isChinaSense() && (adapter.getCount() == 0 || mDigitsMode == MODE_DEFAULT_HINT)) || ( mContactDetailList != null && mContactDetailList.getVisibility() == View.VISIBLE)) {
            DialerUtils.setVisibilityOnce(getListView(), View.GONE);
        } else if(DialerUtils.setVisibilityOnce(getListView(), View.VISIBLE) && !isActuallyInCarMode()) {
            toSetBackground = PhotoUtils.getUtility().getDrawable(ResourceUtils.isDarkMode() ? 27 : 28);
        }

        // With neither list visible, the root still gets the plain 27/28 background outside car
        // mode.
        if(!isActuallyInCarMode() && mContactDetailList.getVisibility() != View.VISIBLE && getListView().getVisibility() != View.VISIBLE) {
            toSetBackground = PhotoUtils.getUtility().getDrawable(ResourceUtils.isDarkMode()?27:28);
        }

        // Only calls setBackground when the drawable differs, which relies on getDrawable
        // returning the same instance for the same index.
        if(toSetBackground != null && rootView != null && rootView.getBackground() != toSetBackground) {
            rootView.setBackground(toSetBackground);
        }

        // In these modes the choices above are overridden: the search list is forced visible and
        // the detail list hidden.
        if(SUPPORT_HIDE_CONTACTS || inMultiWindowOrScreenZoom(getActivity())) {
            DialerUtils.setVisibilityOnce(getListView(), View.VISIBLE);
            DialerUtils.setVisibilityOnce(mContactDetailList, View.GONE);
        }

        updateMoreButton(totalCountWithoutTitle);
        updateBarText(false);
        if (DEBUG && adapter != null)
            Log.d("HtcDialer", "adpater size" + adapter.getCount());
        // ONEDIT_SEARCH needs the digits text resized after results change.
        if (getSearchMode() == SearchModule.ONEDIT_SEARCH) {
            mDigits.recursiveAdjustTextSize(mDigits.getText());
        }
        resetContactDetailAnimationPosition();
    }

    /**
     * True when the Activity is in multi-window mode or the current densityDpi differs from the
     * device's stable density (display size zoom). Any non-Activity or null context gives false.
     */
    public static boolean inMultiWindowOrScreenZoom(Context context) {
        boolean res = false;
        if (context != null && context instanceof Activity) {
            boolean isInMultiMode = ((Activity) context).isInMultiWindowMode();
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            boolean isScreenZoom = densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE;
            boolean inMMAndSZ = isInMultiMode || isScreenZoom;
            Log.d("HtcDialer", "inMMAndSZ = " + inMMAndSZ);
            res = inMMAndSZ ? true : false;
        }
        return res;
    }

    /**
     * An empty or null adapter leaves the list INVISIBLE rather than GONE, so it still takes
     * layout space.
     */
    private void updateListViewVisibilityAfterSearchComplete(SearchListAdapter adapter) {
        if(adapter != null && adapter.getCount() > 0) {
            getListView().setVisibility(View.VISIBLE);
        } else {
            getListView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left and right scroll gestures both just move the selection to the scrolled item.
     */
    private void setupOnItemScrollListener() {
        OnItemScrollListener onItemScrollListener = new OnItemScrollListener() {
            @Override
            public void onScrollLeft(int position) {
                updateUserSelectionByPosition(position);
            }

            @Override
            public void onScrollRight(int position) {
                updateUserSelectionByPosition(position);
            }
        };

        setOnItemScrollListener(onItemScrollListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // REQUEST_CODE_PICKER forwards the returned intent as an edit (RETURN_CODE_EXISTED) or
        // insert-or-edit (RETURN_CODE_NEW) with the typed digits as "number"; other result codes do
        // nothing. data is not null-checked here.
        if(REQUEST_CODE_PICKER == requestCode) {
            String inputNumber = mDigits.getText().toString();
            if(RETURN_CODE_EXISTED == resultCode) {
                data.setAction(Intent.ACTION_EDIT);
                data.putExtra("number", inputNumber);
                DialerUtils.safeStartActivity(this, data);
            } else if(RETURN_CODE_NEW == resultCode) {
                data.setAction(Intent.ACTION_INSERT_OR_EDIT);
                data.putExtra("number", inputNumber);
                DialerUtils.safeStartActivity(this, data);
            }
        } else if(REQUEST_VOICE_INPUT == requestCode) {
            // Voice search result: the matches are offered in a dialog, and picking one switches to
            // VOICE_SEARCH and puts the text in the digits field.
            if(data == null) {
                return;
            }
            final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            HtcAlertDialog dialog = new HtcAlertDialog.Builder(getActivity())
                    .setAdapter(new ArrayAdapter<String>(packageContext, R.layout.specific_htc_list_item_1text, matches), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDigits != null) {
                                setSearchMode(SearchModule.VOICE_SEARCH);
                                mDigits.setText(matches.get(which));
                            }
                        }
                    })
                    .setIsAutoMotive(isActuallyInCarMode())
                    .create();
            dialog.setTitle(getDialerResources().getString(R.string.voice_search));
            dialog.show();
        } else if (FeatureUtil.isSupportOneKeyMultiCall() && RESULT_MULTICALL_PICK == requestCode) {
            if (Activity.RESULT_OK != resultCode || data == null) {
                return;
            }
            ArrayList<Parcelable> numberList = data.getParcelableArrayListExtra("selected_phone_number_array");

            if (numberList != null) {
                int i = numberList.size();
                if (DEBUG) {
                    Log.d("HtcDialer", "count = " + i);
                }
            }
            // Multi-call is placed only with a non-empty list.
            if(numberList != null && numberList.size() > 0) {
                placeMultiCalls(numberList);
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SPEED_DIAL_SETTINGS == requestCode) {
            if(data != null) {
                data.setAction("com.htc.contacts.action.EDIT_SPEED_DIAL");
                data.putExtra("speeddial_pos", mSpeedDialPos);
                DialerUtils.safeStartActivity(this, data);
            }
            onDestroyView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DEBUG)
            Log.d("HtcDialer", "onCreateOptionsMenu()...");
        dialerCreateMenu(menu,inflater);
        // The popup menu exists only outside car mode with bottom-menu support, so mPopupMenus may
        // stay null.
        if(!isActuallyInCarMode() && FeatureUtil.isSupportBottomMenu()) {
            mPopupMenus = new PopupMenuUtils(getActivity(), this, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (DEBUG)
            Log.d("HtcDialer", "onPrepareOptionsMenu()...");
        dialerPrepareMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean res = true;
        switch (id) {
        case OPTION_MENU_ITEM_CONTACTS:
            Log.i("ANALYTIC_htcDialer", "[Dailer]View contact list");
            viewContactList();
            break;
        case OPTION_MENU_ITEM_CALL_HISTORY:
            Log.i("ANALYTIC_htcDialer", "[Dailer]View call history");
            viewCallHistoy();
            break;
        case OPTION_MENU_ITEM_VIEW_CONTACT:
            Log.i("ANALYTIC_htcDialer", "[Dailer]View contact");
            int position = getSelectedItemPosition();
            viewContactCard(position);
            break;
        case OPTION_MENU_ITEM_ADD_TO_CONTACT:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Add to contact");
            try {
                String num = mDigits.getText().toString();
                addToContact(num);
            } catch (Exception e) {
                Log.e("HtcDialer", e.toString());
            }
            break;
        case OPTION_MENU_ITEM_SPEED_DIAL:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Speed dial");
            Intent intentSpeedDial = new Intent(Intent.ACTION_VIEW);
            intentSpeedDial.setData(SpeedDial.CONTENT_URI);
            DialerUtils.safeStartActivity(Dialer.this, intentSpeedDial);
            break;
        case OPTION_MENU_ITEM_SETTINGS:
            startCallSettingActivity();
            break;
        case OPTION_MENU_ITEM_SMART_SEARCH_HIT:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Smart search hit");
            launchShowMe(getActivity(), getDialerString(R.string.quick_tips));
            break;
        case OPTION_MENU_ITEM_CDMA_EXIT_EMERGENCY:
            Log.i("ANALYTIC_htcDialer", "[Dailer]CDMA exit emergency");
            Intent intent3 = new Intent("com.android.phone.action.ACTION_SHOW_ECM_EXIT_DIALOG");
            DialerUtils.safeStartActivity(this, intent3);
            break;
        case MENU_GO_TO_BLACKLIST:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Go to blacklist");
            try {
                Intent b = new Intent("com.htc.contacts.VIEW_BLACK_LIST");
                DialerUtils.safeStartActivity(this, b);
            } catch (Exception e) {
                Log.v("HtcDialer", "fail to go to black list!");
            }
            break;
        case OPTION_MENU_ITEM_IP_DIAL:
            Log.i("ANALYTIC_htcDialer", "[Dailer]IP dial");
            startIpDialActivity();
            break;
        case OPTION_MENU_ITEM_ASSISTED_DIALING:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Assisted dialing");
            Intent intent = new Intent();
            intent.setClassName("com.android.phone", "com.android.phone.nbpcd.AssistedDialingSetting");
            DialerUtils.safeStartActivity(this, intent);
            break;

        // Toggles between KEYPAD_SEARCH and HANDWRITE_SEARCH, flipping the dialpad either way.
        case OPTION_MENU_ITEM_SWITCH_KEYPAD: {
            if(getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                setSearchMode(SearchModule.KEYPAD_SEARCH);
                toggleDialpad();
            } else {
                setSearchMode(SearchModule.HANDWRITE_SEARCH);
                toggleDialpad();
            }
            break;
        }

        case MENU_ITEM_QUICK_SEND_MESSAGE: {
            String numStr = mDigits.getText().toString();
            // SMS is sent only when digits have been typed; an empty field is ignored without
            // feedback.
            if(!TextUtils.isEmpty(numStr)) {
                Intent intentMessage = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", numStr, null));
                DialerUtils.safeStartActivity(this, intentMessage);
            }
            break;
        }
        case OPTION_MENU_ITEM_NORMAL_DIALER_PAD:
            // The big keypad is turned on only in portrait, but the event is passed to super in
            // either orientation.
            if (ConfigUtils.isPortrait()) {
                TipsToPrism.handleSendTipsIntent(1, 0, getBaseContext());
                doBigKeypadEvent(true);
            }
            res = super.onOptionsItemSelected(item);
            break;
        case OPTION_MENU_ITEM_SMART_DIALER_PAD:
            doBigKeypadEvent(false);
            if (mQuickTips != null)
                mQuickTips.show();
            res = super.onOptionsItemSelected(item);
            break;
        case OPTION_MENU_ITEM_User_FEEDBACK:
            Intent intentFeedback = new Intent("com.htc.userfeedback.intent.action.send");
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", getActivity().getPackageName());
            bundle.putString("appName", "Phone");
            intentFeedback.putExtras(bundle);

            DialerUtils.safeStartActivity(this, intentFeedback);
            res = super.onOptionsItemSelected(item);
            break;
        case OPTION_MENU_ITEM_VOICE_SEARCH:
            startVoiceDialing();
            res = super.onOptionsItemSelected(item);
            break;
        case OPTION_MENU_ITEM_SEND_MESSAGE: {
            String numStr = mDigits.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                Intent intentMessage = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("smsto", numStr, null));
                DialerUtils.safeStartActivity(this, intentMessage);
            }
            break;
        }
        case OPTION_MENU_ITEM_PREFIX_DIAL:
            String baseStr = mDigits.getText().toString();
            if (!TextUtils.isEmpty(baseStr)) {
            String phoneNumber ;
            // Rewrites the typed number into a "**133*<number>#" string, always carrying the 86
            // prefix once. "+8613800" keeps "8613800"; "86123" is used as is; "0101234" drops the
            // leading 0 to give "86101234"; anything else gets "86" prepended.
            if (baseStr.startsWith("+86")){
                phoneNumber = "**133*" + baseStr.substring(1) + "#";
            } else if (baseStr.startsWith("86")) {
                phoneNumber = "**133*" + baseStr + "#";
            } else if (baseStr.startsWith("0")){
                phoneNumber = "**133*" + "86" + baseStr.substring(1) + "#";
            } else {
                phoneNumber = "**133*" + "86" + baseStr + "#";
            }
            // On dual-mode projects the slot is chosen and persisted before the call is placed, so
            // placeCall runs with the updated preferred-slot preference. Both branches of the CT
            // dual-card check pick card 2, so only isSlot1C2G() leads to card 1.
            if (DualModeUtil.isDDProject()) {
                SharedPreferences sp = mContext.getSharedPreferences("com.htc.htcdialer_preferences", Activity.MODE_PRIVATE);
                if (DialerUtils.isSlot1C2G()) {
                    mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;
                } else {
                    if (sp.getBoolean("isCTDualCard",false)) {
                        mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_2;
                    } else {
                        mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_2;
                    }
                }
                DualModeUtil.updatePreferredSlotPref(getBaseContext(), mPreferredSlot);
                placeCall(phoneNumber);
             } else {
                 placeCall(phoneNumber);
             }
            } else {
                // No digits typed for the 133 callback: a toast is shown instead of placing a
                // call.
                Toast.makeText(packageContext, R.string.htc_toast_133_call_back_number_no_input, Toast.LENGTH_SHORT).show();
            }
            break;
        case OPTION_MENU_ITEM_WIFI_CALLING:
            // mIsWifiCallingOn still holds the old state here, so "disabling" shows when it was on
            // before the toggle.
            setWFCEnabled(!mIsWifiCallingOn);
            int stringId = mIsWifiCallingOn ? R.string.disabling_WiFi_Calling : R.string.enabling_WiFi_Calling;
            Toast.makeText(packageContext, stringId, Toast.LENGTH_LONG).show();
            res = super.onOptionsItemSelected(item);
            break;
        // Resets to KEYPAD_SEARCH and toggles the dialpad before letting super handle the item.
        case OPTION_MENU_ITEM_ARRANGE_ICONS:
            setSearchMode(SearchModule.KEYPAD_SEARCH);
            toggleDialpad();
            res = super.onOptionsItemSelected(item);
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (DEBUG) Log.d("HtcDialer", "onCreateContextMenu()... ");
        if (DEBUG) Log.d("HtcDialer", "--- view is " + view);

        // No context menu is built in car mode.
        if (isActuallyInCarMode()) {
            return;
        }

        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("HtcDialer", "bad menuInfo", e);
            return;
        }

        IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
        SearchableObjectData data;
        mCreateContextMenuView = view;
        // A press on the contact photo, or on a photo target inside the list, uses the contact
        // detail data rather than a list position.
        if (view instanceof ContactDetailPhotoView
            || (info!=null && info.targetView instanceof ContactDetailPhotoView)) {
            data = mContactDetailAdapter.getContactData();
        } else if (view.getId() == android.R.id.list) {
            data = (SearchableObjectData)adapter.getItem(info.position);
        } else {
            return;
        }

        if(data != null && data.object != null) {
        String name = SearchableObjectUtils.getName(data);
        String number = adapter.getNumber(data);
        SearchableContactData contact = SearchableObjectUtils.getContact(data);
        long callLogId = adapter.getCallLogId(data);
        Resources res = getBaseContext().getResources();
        // The voicemail number gets no menu items and no header.
        if (data != null && !HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(number, getVoiceMailNumber()) ) {

            if (FeatureUtil.isSupportTouchPal()){
                SearchableCallLog calllog= SearchableObjectUtils.getCallLog(data);
                // TouchPal tagging is offered only for call-log entries with no saved contact.
                // Without a label or cname the entry can be tagged; otherwise it can be re-tagged
                // or untagged.
                if (calllog != null && contact == null) {
                    if (TextUtils.isEmpty(calllog.numberLabel) && TextUtils.isEmpty(calllog.cname)) {
                        menu.add(0, MENU_TAG_NUMBER, 0, res.getString(R.string.china_sense_dialer_touchpal_tag_number));
                    } else {
                        menu.add(0, MENU_REDO_TAG, 0, res.getString(R.string.china_sense_dialer_touchpal_redo_tag));
                        menu.add(0, MENU_CANCEL_TAG, 0, res.getString(R.string.china_sense_dialer_touchpal_cancel_tag));
                    }
                }
            }


            // Header priority: name, then formatted number, then the "unknown" string.
            if (name != null) {
                menu.setHeaderTitle(name);
            } else {
                if (number != null) {
                    menu.setHeaderTitle(getFormatNnumber(number));
                } else {
                    menu.setHeaderTitle(res.getString(R.string.unknown));
                }
            }

            // Only saved contacts with a positive id can be viewed. Editing is offered only when
            // isContactEditable allows it.
            if (contact != null && contact.id > 0) {
                menu.add(0, MENU_ITEM_VIEW_CONTACT, 0, res.getString(R.string.viewContactDesription));
                if (isContactEditable(contact.id)) {
                    menu.add(0, MENU_EDIT_CONTACT, 0, res.getString(R.string.dialer_menu_item_edit_contacts));
                }
            }
            // History and delete items require a real call-log row (id above 0).
            if (callLogId>0) {
                menu.add(0, MENU_ITEM_VIEW_PERSONAL_CALL_LOG, 0, res.getString(R.string.menu_view_person_recent_call));
            }
            menu.add(0, MENU_ITEM_EDIT_BEFORE_CALL, 0, res.getString(R.string.htc_RecentCallPage_EditB4Call));
            menu.add(0, MENU_ITEM_SEND_SMS, 0, res.getString(R.string.htc_RecentCallPage_SendMsg));

            // favorite and e-mail items are not shown for SIM contacts
            boolean isSim = false;
            if (contact != null)
                isSim = (SearchableContactUtils.isSimContact(contact) || SearchableContactUtils.isSubSimContact(contact));
            // SIM and sub-SIM contacts get no favorite or e-mail items.
            if (contact != null && !isSim && (contact.id > 0)) {
                // The profile ids are read only while the cache is 0. If the bundle comes back
                // null, the value stays 0 and the lookup is retried the next time the menu opens.
                if (myContactId == 0)
                {
                    Bundle mCacheProfileIds = cProfileUtils.getCacheProfileIds(getContentResolver());
                    if (mCacheProfileIds != null) {
                        myContactId = mCacheProfileIds.getLong("contact_id");
                    }
                }

                // The owner's own profile gets neither the add-star nor the remove-star item.
                if (contact.id != myContactId) {
                    if (contact.mFavorite) {
                        menu.add(0, MENU_ITEM_REMOVE_FROM_FAVORITES, 0, res.getString(R.string.menu_popup_removeStar));
                    } else {
                        menu.add(0, MENU_ITEM_ADD_TO_FAVORITES, 0, res.getString(R.string.menu_popup_addStar));
                    }
                }
                // The cursor is only used to test whether any e-mail address exists and is closed
                // right away.
                Cursor emailCursor = ContactsUtils.EmailQueryUtils.queryContactEmailAddresses(getContentResolver(), contact.id);
                if (emailCursor != null) {
                    if (emailCursor.getCount() > 0) {
                        menu.add(0, MENU_ITEM_SEND_EMAIL, 0, res.getString(R.string.listSeparatorSendEmail));
                    }
                    emailCursor.close();
                }
            }
            int numPersentation = SearchableObjectUtils.getNumberPersentation(data);
            boolean isSpecialType = DialerUtils.isSpecialType(number, numPersentation, getVoiceMailNumber());


            boolean isN11Number = (HtcFeatureList.FEATURE_N11 && HtcCdmaModifierWrapper.isN11Number(number));

            // Add-to-contacts is offered only for numbers without a saved contact that are neither
            // special types nor N11 numbers.
            if (!isSpecialType && !isN11Number && (contact == null || contact.id == 0)) {
                menu.add(0, MENU_ITEM_ADD_TO_CONTACT, 0, res.getString(R.string.addContact_description));
            }
            if (callLogId>0) {
                // The label matches what MENU_ITEM_REMOVE_FROM_CALL_LOG deletes: all entries from
                // Sense 2.0 on, a single entry before.
                if (ProjectUtils.getSenseVersion() >= 2.0f) {
                    menu.add(0, MENU_ITEM_REMOVE_FROM_CALL_LOG, 0, res.getString(R.string.htc_RecentCallPage_Delete_all));
                }
                else {
                    menu.add(0, MENU_ITEM_REMOVE_FROM_CALL_LOG, 0, res.getString(R.string.htc_RecentCallPage_Delete));
                }
            }
            if ( HtcIpDialActivity.isEnabled() ) {
                // With per-SIM IP dial, the item appears only if a usable prefix list exists for
                // the current slot setup.
                if( HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM ) {
                    if( isShowIpDialContextMenuItem() ) {
                        menu.add(0, MENU_ITEM_IP_DIAL, 0, res.getString(R.string.htc_ip_dial));
                    }
                }
                else{
                    menu.add(0, MENU_ITEM_IP_DIAL, 0, res.getString(R.string.htc_ip_dial));
                }
            }

            /*
             * Item name: Add to blacklist
             * Rule: Check the rule of VIP and Add to blacklist
             * 1) if number is VIP, blacklist is disabled.
             * 2) if number is blacklisted, blacklist is disabled.
             */
            if (!isSpecialType && !isN11Number && SUPPORT_BLACKLIST) {
                // Blacklisting is offered only when the entry is neither VIP nor already
                // blacklisted, both reported as 0.
                if ((SearchableObjectUtils.isVip(data) == 0) && (SearchableObjectUtils.isBlacklist(data) == 0)) {
                    // Order 13 sorts this item after the items added with order 0.
                    menu.add(0, MENU_ADD_AS_BLACKLIST, 13, res.getString(R.string.htc_menu_add_to_blacklist));
                }
            }
            if (HtcFeatureList.isAddNumberToCallEnable()) {
                menu.add(0, MENU_ADD_NUMBER_TO_CALL, 0, res.getString(R.string.menu_add_number_to_call));
            }
        }
    }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("HtcDialer", "bad menuInfoIn", e);
            return false;
        }

        // Without a view recorded by onCreateContextMenu, no item is handled.
        if (mCreateContextMenuView != null) {
            IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
            SearchableObjectData data;
            final View view = mCreateContextMenuView;
            if (view instanceof ContactDetailPhotoView
                || (info!=null && info.targetView instanceof ContactDetailPhotoView)) {
                data = mContactDetailAdapter.getContactData();
            }
            else if (view.getId() == android.R.id.list) {
                data = (SearchableObjectData)adapter.getItem(info.position);
            } else {
                return false;
            }

            // The stored view is cleared once the data is resolved. A later selection without a
            // fresh onCreateContextMenu then falls through to return false.
            mCreateContextMenuView = null;

            switch (item.getItemId()) {
                case MENU_ITEM_VIEW_PERSONAL_CALL_LOG: {
                    long contactId = SearchableObjectUtils.getContactId(data);

                    // Saved contacts open their card on the call history tab. Unknown numbers open
                    // the unknown-contact view for that number, passing the cname when present.
                    if (contactId > 0) {
                        viewContactCard(data, "PEOPLE_DETAIL_CALL_HISTORY");
                    }
                    else {
                        String strNumber = adapter.getNumber(data);
                        Intent i = new Intent();
                        i.setData (Uri.withAppendedPath(HtcContactsContract.UnknownContact.CONTENT_URI, strNumber));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setAction(Intent.ACTION_VIEW);
                        i.putExtra("number", strNumber);
                        String cname = SearchableObjectUtils.getCname(data);
                        if (!TextUtils.isEmpty(cname))
                            i.putExtra("cname", cname);
                        i.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                        DialerUtils.safeStartActivity(this, i);
                    }
                    break;
                }
                case MENU_ITEM_SEND_SMS: {
                    String simNumber = adapter.getNumber(data);
                    startSMSActivity(simNumber);
                    break;
                }
                case MENU_ITEM_VIEW_CONTACT:
                    viewContactCard(data, null);
                    break;
                case MENU_ITEM_SEND_EMAIL:
                    sendEmail(data);
                    break;
                case MENU_ITEM_EDIT_BEFORE_CALL:
                    String num = adapter.getNumber(data);
                    editNumberBeforeCall(num);
                    break;
                case MENU_ITEM_ADD_TO_CONTACT:{
                    String number = adapter.getNumber(data);
                    addToContact(number);
                    break;
                }
                case MENU_ITEM_REMOVE_FROM_CALL_LOG:{
                    long callId = adapter.getCallLogId(data);
                    long contactId = SearchableObjectUtils.getContactId(data);
                    final String number = adapter.getNumber(data);
                    // The deletion runs on its own thread so the provider work stays off the UI
                    // thread. callId, contactId and number are captured when the item is selected.
                    Thread thread = new Thread("thread_remove_callLog") {
                        @Override
                        public void run() {
                            // From Sense 2.0 on, every log entry for the number or the contact is
                            // deleted, matching the "Delete all" label chosen in
                            // onCreateContextMenu. Older versions delete only the single row with
                            // callId.
                            if(ProjectUtils.getSenseVersion() >= 2.0f) {
                                // A contactId of 0 means an unsaved number, so rows are matched by
                                // number with PHONE_NUMBERS_EQUAL instead of by contact.
                                if(contactId == 0) {
                                    if(number != null) {
                                        String s = number;
                                        getContentResolver().delete(CallLog.Calls.CONTENT_URI, "PHONE_NUMBERS_EQUAL(number,?)", new String[] { s });
                                    }
                                }
                                else {
                                    String creationColumNames[] = {
                                        "_id"
                                    };
                                    String projection[] = creationColumNames;
                                    // The selection lists every raw contact of the contact. For
                                    // example, raw ids 5 and 9 give "raw_contact_id IN (5, 9 )".
                                    String whereRawContact = (new StringBuilder()).append("contact_id = ").append(contactId).toString();
                                    android.database.Cursor creationContactId = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, whereRawContact, null, null);
                                    if(creationContactId != null) {
                                        // If the contact has no raw contacts, nothing is deleted,
                                        // but the cursor is still closed below.
                                        if(creationContactId.moveToFirst()) {
                                            boolean flag = true;
                                            StringBuilder selection = new StringBuilder();
                                            selection.append("raw_contact_id IN (");
                                            do {
                                                Long raw_contactId = Long.valueOf(creationContactId.getLong(0));
                                                // The first id is written without a leading
                                                // separator, and each later id is preceded by ", ".
                                                if(flag) {
                                                    flag = false;
                                                    selection.append(raw_contactId.toString());
                                                }
                                                else {
                                                    selection.append(", ");
                                                    selection.append(raw_contactId.toString());
                                                }
                                            }
                                            while(creationContactId.moveToNext());
                                            selection.append(" )");
                                            getContentResolver().delete(CallLog.Calls.CONTENT_URI, selection.toString(), null);
                                        }
                                        creationContactId.close();
                                    }
                                }
                            }
                            else {
                                Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, callId);
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    };
                    thread.start();
                    break;
                }
                case MENU_ADD_NUMBER_TO_CALL: {
                    String dialerNumber = adapter.getNumber(data);
                    addNumberToDall(dialerNumber);
                    break;
                }
                case MENU_ITEM_ADD_TO_FAVORITES:{
                    // Any failure while building or starting the favorite intent is logged, and
                    // the menu still closes normally.
                    try{
                        long contactId = SearchableObjectUtils.getContactId(data);
                        Intent intentFavorites = ContactsUtils.getIntentToAddFavorite(contactId);
                        if (intentFavorites != null) {
                            DialerUtils.safeStartActivity(this, intentFavorites);
                        }
                        break;
                    }
                    catch (Exception e) {
                        Log.e("HtcDialer","MENU_ITEM_ADD_TO_FAVORITES", e);
                    }
                    break;
                }
                case MENU_ITEM_REMOVE_FROM_FAVORITES:{
                    long contactId = SearchableObjectUtils.getContactId(data);
                    removeFavorite(contactId);
                    break;
                }
                case MENU_ITEM_ADD_TO_FAVES:{
                    long contactId = SearchableObjectUtils.getContactId(data);
                    CustomizeUtils.Tmo.markContactAsFave(getBaseContext(), contactId);
                    break;
                }
                case MENU_EDIT_CONTACT:
                    editContactCard(data);
                    break;
                case MENU_ITEM_IP_DIAL:
                    if( HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM ){
                        if( DualModeUtil.isDDProject() ) {
                             // Flags that the prefix dialog was opened from the context menu.
                             mIpDialInContextMenu = true;
                             // When both SIMs support IP dial, the preferred slot picks the list.
                             // Otherwise the single supporting SIM's list is used.
                             if( mIsSupportIpDialBySim1 && mIsSupportIpDialBySim2 ) {
                                    if( mPreferredSlot == DualModeUtil.SLOT_TYPE_CARD_1 ) {
                                        showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim1);
                                    } else if( mPreferredSlot == DualModeUtil.SLOT_TYPE_CARD_2 ) {
                                        // The hide or not-hide entry is removed before the SIM 2
                                        // list is shown as prefixes.
                                        clearWhenHideNumbeIsFirstItem();
                                        showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim2);
                                    }
                             } else if (mIsSupportIpDialBySim2) {
                                 clearWhenHideNumbeIsFirstItem();
                                 showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim2);
                             } else if (mIsSupportIpDialBySim1) {
                                 showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim1);
                             }
                        }else if( DualModeUtil.isDSProject() ) {
                            mIpDialInContextMenu = true;
                            if( mIsSupportIpDialBySim1 || mIsSupportIpDialBySim2 ){
                                 showIpDialPrefixDialog(adapter.getNumber(data), mIpDialListBySim2);
                            }
                        }
                    } else {
                        // Without any configured IP prefix, the IP dial settings screen is opened
                        // instead of editing the number.
                        if (getIpDialItemCount() > 0) {
                            editNumberWithIpDialPrefix(adapter.getNumber(data));
                        } else {
                            startIpDialActivity();
                        }
                    }
                    break;
                case MENU_ADD_AS_BLACKLIST:
                    showConfirmBlockCallerDialog(data);
                    break;
                // Redo-tag falls through to the tag-number case, so both send the same TouchPal
                // tag intent.
                case MENU_REDO_TAG:
                case MENU_TAG_NUMBER: {
                    SearchableCallLog callLog = SearchableObjectUtils.getCallLog(data);
                    // A log entry without a number cannot be tagged, so nothing is started.
                    if (callLog != null && !TextUtils.isEmpty(callLog.number)) {
                        Intent intent = new Intent("com.htc.intent.touch_pal_tag");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, callLog.number);
                        intent.putExtra("id", callLog.id);
                        try {
                            startActivity(intent);
                        }
                        catch (Exception e) {
                            Log.w("HtcDialer", "fail to redo tag");
                        }
                    }
                    break;
                }
                case MENU_CANCEL_TAG: {
                    final SearchableCallLog callLog = SearchableObjectUtils.getCallLog(data);
                    if (callLog == null) break;
                    final long calllogid  = callLog.id;
                    final String number = callLog.number;
                    Thread thread = new Thread("thread_cancel_tag") {
                        public void run() {
                            // The update runs on a background thread and returns early if no
                            // application context or resolver is available.
                            if (mAppContext == null) {
                                return;
                            }
                            ContentResolver cr = mAppContext.getContentResolver();
                            if (cr == null) {
                                return;
                            }
                            // Nulling numberlabel and cname undoes the tag. It makes the entry
                            // match the "both empty" test in onCreateContextMenu again, so the
                            // menu offers tag-number next time.
                            ContentValues cv = new ContentValues();
                            cv.putNull("numberlabel");
                            cv.putNull("cname");
                            // Targets only the single call-log row with this id.
                            Uri curi = CallLog.Calls.CONTENT_URI.buildUpon()
                                                                .appendPath(Long.toString(calllogid))
                                                                .build();
                            cr.update(curi, cv, null, null);

                            Intent tp_intent = new Intent();
                            tp_intent.setClassName("com.htc.contacts", "com.htc.contacts.util.TouchPalService");
                            tp_intent.putExtra("touchaplmethod", "canceltag");
                            tp_intent.putExtra("touchaplnumber", number);
                            mAppContext.startService(tp_intent);
                        }
                    };
                    thread.start();
                    break;
                }
            }
        }

        // Returns false on every path, including after an item was handled.
        return false;
    }

    //------------ ip dial: begin --------------------
    private boolean isShowIpDialContextMenuItem() {
        // This modifies mIpDialListBySim2 before its size is tested, so a leading hide or not-hide
        // entry is not counted as a prefix.
        clearWhenHideNumbeIsFirstItem();
        if( DualModeUtil.isDDProject() ) {
            // On DD projects the item shows when the preferred slot's list is non-empty and that
            // SIM supports IP dial. It also shows when only one SIM supports IP dial and that
            // SIM's list is non-empty.
            return ((mIpDialListBySim1.size()>0 && mIsSupportIpDialBySim1 && mPreferredSlot==DualModeUtil.SLOT_TYPE_CARD_1)
                    || (mIpDialListBySim2.size()>0 && mIsSupportIpDialBySim2 && mPreferredSlot==DualModeUtil.SLOT_TYPE_CARD_2)
                    || (mIpDialListBySim1.size()>0 && mIsSupportIpDialBySim1 && mIsSupportIpDialBySim2==false)
                    || (mIpDialListBySim2.size()>0 && mIsSupportIpDialBySim2 && mIsSupportIpDialBySim1==false));
        } else if( DualModeUtil.isDSProject() ){
            // DS projects consult only the SIM 2 list, the same list passed to the dialog in
            // onContextItemSelected.
            return ((mIsSupportIpDialBySim1 || mIsSupportIpDialBySim2) && (mIpDialListBySim2.size()>0));
        } else {
            return false;
        }
    }

    // Make sure to remove Hide & Not Hide Number item
    private void clearWhenHideNumbeIsFirstItem() {
        // Removes at most one entry, and only at index 0. Calling it again strips the next entry
        // only if that one is also a hide or not-hide string.
        if (mIpDialListBySim2.size() > 0
                && (mIpDialListBySim2.get(0).equals(getDialerString(R.string.hide_number_for_this_time)) || mIpDialListBySim2
                        .get(0).equals(getDialerString(R.string.not_hide_number_for_this_time)))) {
            mIpDialListBySim2.remove(0);
        }
    }
    //------------ ip dial: end ----------------------

    private void removeFavorite(long personId) {
        ContactsUtils.setContactsAsFavorite(getContentResolver(), personId, false);
        ArrayList<Integer> deleteContacts = new ArrayList<Integer>();
        // The receiver gets the id inside a list of Integer, so the long id is narrowed to int.
        deleteContacts.add((int)personId);
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("title", "Favorite_8656150684447252476_6727701920173350445");
        intent.putExtra("contact_id_list", deleteContacts);
        // The delete flag marks this broadcast as a removal rather than an addition.
        intent.putExtra("delete", true);
        sendBroadcast(intent);
    }

    void placeCall(SimpleContactInfo object) {
        placeCall(object, null);
    }

    void placeCall(SimpleContactInfo object, String cname) {
        placeCall(object, null, false);
    }

    void placeCall(SimpleContactInfo contactInfo, String cname, boolean iscalllog) {
        if (contactInfo == null) return;

        // A number is dialed only if it is non-null and has at least one printable, non-space
        // character. Otherwise only tone 26 is played.
        if (contactInfo.number!=null && TextUtils.isGraphic(contactInfo.number)) {
            /*
             * Verizon: check the number for an MMI code before placing the call
             */
            if (FeatureUtil.VERIZON_WPHONE_CONFIG()
                    && (mPhoneType == TelephonyManager.PHONE_TYPE_GSM)
                    && SUPPORT_PLACE_CALL_CHECK_MMI_CODE
                    && checkMMIcode(contactInfo.number))
                return;

            // The call is placed only when handlingDialNumber returns true.
            if (handlingDialNumber(contactInfo.number)) {
                Uri uri = Uri.fromParts("tel", contactInfo.number, null);
                Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
                // Pass extra dial information with the call intent
                DialUtils.copyDialExtra2(intent, contactInfo);

                intent.putExtra("fromDialer", true);
                if (!TextUtils.isEmpty(cname))
                    intent.putExtra("cname", cname);
                intent.putExtra("iscalllog", iscalllog);
                if (DEBUG) Log.i("HtcDialer", "put iscalllog extra: " + iscalllog);

                callDirectly(intent);
                // MSG_SWITCH_DEFAULT_HINT is posted one second after the call intent is sent.
                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_DEFAULT_HINT, 1000);
                cancelEditMode();
            }
        } else {
            playTone(26);
        }
    }

    void placeCall(String number) {
        placeCall(number, false);
    }

    void placeCall(String number, boolean isVideo) {
        if (TextUtils.isEmpty(number)) {
            number = getSelectedPhoneNumber();
        } else {
            // Dialing a lone "1" goes to voicemail on N11 builds
            if (number != null && number.compareTo("1") == 0 &&
                HtcFeatureList.FEATURE_N11) {
                if (DEBUG) Log.d("HtcDialer","placeCall, user dial 1, ==> callVoicemail");
                callVoicemail();
                return;
            }
        }

        if (FeatureUtil.VERIZON_WPHONE_CONFIG()) {
            if (mPhoneType == TelephonyManager.PHONE_TYPE_GSM && checkMMIcode(number)) {
                return;
            }
        }

        if ((number != null) && TextUtils.isGraphic(number)) {
            if (MODE_USER_INPUT == mDigitsMode) {
                final IDialerListAdapter listAdapter = (IDialerListAdapter)getListAdapter();
                // The shortcut applies only when the first contact item is the last row of the
                // list, i.e. the search narrowed to exactly one contact entry. Its number must
                // equal the typed number once dashes are ignored, so the call carries that
                // contact's identity extras.
                if (listAdapter != null && (getFirstContactObjectPosition() + 1) == listAdapter.getCount()) {
                    SearchableObjectData contactObj = (SearchableObjectData)listAdapter.getItem(getFirstContactObjectPosition());
                    if (contactObj != null) {
                        String num = listAdapter.getNumber(contactObj);
                        if (TextUtils.equals(removeChar(number, '-'), removeChar(num, '-'))) {
                            Intent retIntent = listAdapter.getMatchedPhoneIntent(contactObj);
                            final long personId = SearchableObjectUtils.getContactId(contactObj);
                            // A non-positive contact id or a missing matched intent falls through
                            // to the generic tel: intent built below, so the call still goes out
                            // without the contact extras.
                            if (0 < personId && retIntent != null) {
                                final String name = SearchableObjectUtils.getName(contactObj);
                                final boolean hasPhoto = (0 < SearchableObjectUtils.getPhotoId(contactObj));
                                retIntent.putExtra("personId", String.valueOf(personId));
                                if (!TextUtils.isEmpty(name)) {
                                    retIntent.putExtra("name", name);
                                }
                                if (hasPhoto) {
                                    retIntent.putExtra("hasPhoto", hasPhoto);
                                }

                                String strNumber = listAdapter.getNumber(contactObj);
                                int phoneType = listAdapter.getPhoneType(contactObj);

                                retIntent.putExtra("number", strNumber);
                                retIntent.putExtra("numberType", phoneType);
                                retIntent.putExtra("fromDialer", true);
                                if (!DualModeUtil.SHOW_PHONE_NUM_ON_DIAL_PAD_OR_DIALOG) {
                                    retIntent.putExtra("home_dialing", false);
                                }
                                if (VoLteUtils.supportVoLteVideo() && isVideo) {
                                    VoLteUtils.putVideoCallExtra(retIntent);
                                }

                                callDirectly(retIntent);
                                // Every path that places a call queues MSG_SWITCH_DEFAULT_HINT one
                                // second later. This happens after callDirectly, even when
                                // fireCallDirectly returned early with a no-signal dialog.
                                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_DEFAULT_HINT, 1000L);
                                cancelEditMode();
                                return;
                            }
                        }
                    }
                }
            }

            if (number != null) {
                if(!ConfigUtils.isHardKeyboardHidden()) {
                    // With a hard keyboard open the typed text may contain letters, so it is
                    // converted to 12-key digits before it goes into the tel: URI and the lookups
                    // below.
                    number = mappedTo12KeyNumber(number);
                }
                Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri
                        .fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (MODE_USER_SELECT == mDigitsMode) { // From select phone number list
                    String sId = mExtraInfoForSelectedPhoneIntent.sId;
                    // Integer.parseInt throws on a non-numeric sId. The isEmpty check only guards
                    // the empty case, so sId is expected to be empty or a decimal id.
                    if (!TextUtils.isEmpty(sId) && 0 < Integer.parseInt(sId)) {
                        intent.putExtra("personId", sId);
                        if (mExtraInfoForSelectedPhoneIntent.bHasPhoto) {
                            intent.putExtra("hasPhoto", true);
                        }
                        if (!TextUtils.isEmpty(mExtraInfoForSelectedPhoneIntent.sName)) {
                            intent.putExtra("name", mExtraInfoForSelectedPhoneIntent.sName);
                        }
                    }
                }

                if (!TextUtils.isEmpty(number)) {
                    SearchableContactData contactObj = null;
                    // The contact lookup uses the local DialerService cache unless a remote dialer
                    // service exists. In that case a failed or absent service just leaves
                    // contactObj null, and the call proceeds without contact extras.
                    if(!FeatureUtil.isRemoteServiceExist()) {
                        ContactData contact = DialerService.getContactByNum(number);
                        if (contact != null) {
                            contactObj = DialerService.getContactById(contact.getContactId());
                        }
                    } else {
                        DialerApp app = DialerApp.getInstance();
                        IDialerService service = null;
                        if (app != null) {
                            service = app.getDialerService();
                        }

                        if (service != null) {
                            try {
                                // Request code 107 asks the service cache for the entry keyed by
                                // this number. The result bundle is read back with the number as
                                // key.
                                Bundle results = service.accessCache(
                                        107,
                                        number);
                                if (results != null) {
                                    // the service puts the contact as a Parcelable
                                    results.setClassLoader(SearchableContactData.class.getClassLoader());
                                    contactObj = (SearchableContactData) results
                                            .getParcelable(number);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (contactObj != null) {
                        intent.putExtra("personId", String.valueOf(contactObj.id));
                        intent.putExtra("name", contactObj.name);
                        intent.putExtra("hasPhoto", (0 < contactObj.photoId));
                    }

                    intent.putExtra("number", number);

                    //Get phone type
                    IDialerListAdapter listAdapter = (IDialerListAdapter) getListAdapter();
                    if (listAdapter != null) {
                        // The phone type comes from the first contact item in the list, not from a
                        // match against the dialed number.
                        SearchableObjectData obj = (SearchableObjectData)listAdapter.getItem(getFirstContactObjectPosition());
                        if (obj != null) {
                            int phoneType = listAdapter.getPhoneType(obj);
                            intent.putExtra("numberType", phoneType);
                        }
                    }
                }

                intent.putExtra("fromDialer", true);
                if (!DualModeUtil.SHOW_PHONE_NUM_ON_DIAL_PAD_OR_DIALOG) {
                    intent.putExtra("home_dialing", false);
                }
                if (VoLteUtils.supportVoLteVideo() && isVideo) {
                    VoLteUtils.putVideoCallExtra(intent);
                }

                callDirectly(intent);
                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_DEFAULT_HINT, 1000L);
                cancelEditMode();
            }

        } else {
            // A null or non-graphic (blank or whitespace-only) number means nothing usable was
            // typed, so the last dialed number is called instead.
            placeLastDial();
        }
    }

    // helper method to remove all character defined in char_to_be_removed
    public static String removeChar(String inputString, char char_to_be_removed) {
        if (!TextUtils.isEmpty(inputString)) {
            StringBuffer resultStringBuffer = new StringBuffer(inputString.length());
            resultStringBuffer.setLength(inputString.length());
            int current = 0;
            // Copies every character except the removed one into the front of a buffer pre-sized
            // to the input length. The unused tail stays as '\0' characters, which trim() then
            // strips because they are below space. Example: "555-1234" with '-' fills seven slots,
            // leaves one '\0', and returns "5551234".
            char[] arr$ = inputString.toCharArray();
            for (char currentChar : arr$) {
                if (currentChar != char_to_be_removed) {
                    resultStringBuffer.setCharAt(current++, currentChar);
                }
            }
            // trim() also drops real leading and trailing whitespace, so the result can be shorter
            // than the input even when the removed char never occurs. Empty or null input is
            // returned unchanged.
            inputString = resultStringBuffer.toString().trim();
        }
        return inputString;
    }

    private void placeLastDial() {
        IDialerListAdapter listAdapter = (IDialerListAdapter)getListAdapter();
        if (listAdapter == null){
            Log.w("HtcDialer", "Invalid State - mDigitsMode=MODE_DEFAULT_HINT");
        } else {
            Intent i = listAdapter.getLastDialIntent();
            if (i != null) {
                i.putExtra("fromDialer", true);
                i.putExtra("home_dialing", false);
                String nString = i.getStringExtra("number");
                // handlingDialNumber decides whether the redial goes ahead. When it returns false,
                // nothing is dialed here.
                if (handlingDialNumber(nString)) {
                    callDirectly(i);
                }
            } else {
                String number = listAdapter.getLastDialNumber();
                if (!TextUtils.isEmpty(number)) {
                    if (handlingDialNumber(number))
                        placeCall(number);
                }
            }
        }
    }

    void placeCall() {
        placeCall(false);
    }

    void placeCall(boolean isVideo) {
        // MODE_DEFAULT_HINT is the default hint, MODE_USER_INPUT typed digits, and any other mode
        // dials the list's selected row. MODE_USER_SELECT is the selected-phone-number list, whose
        // contact extras are added in placeCall(String, boolean).
        if (MODE_DEFAULT_HINT == mDigitsMode) {
            if (getListAdapter() == null) {
                Log.e("HtcDialer", "Invalid State - mDigitsMode=MODE_DEFAULT_HINT");
            }
            else {
                // World phones call the first contact item; others redial the last number
                if (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
                    int firstItemPos = getFirstContactObjectPosition();
                    placeCall(firstItemPos);
                } else {
                    placeLastDial();
                }
            }
        } else if (MODE_USER_INPUT == mDigitsMode) {
            String str = null;
            if (mDigits != null)
                str = mDigits.getText().toString();
            // The video availability query is sent only for international-format numbers on the
            // AT&T or T-Mobile US SKUs. The call is placed right after, either way.
            if (VoLteUtils.supportVoLteVideo()
                    && (DialerWrapCustomizationManager.isATTSku()
                    || DialerWrapCustomizationManager.isTmousSku())
                    && isVideo && null != str && str.startsWith("+")) {
                queryVideoAvailability(str);
            }
            placeCall(str, isVideo);
        } else {
            placeCall(getListView().getSelectedItemPosition());
        }
    }

    private boolean checkMMIcode(String sNumber) {
        if (null==sNumber) return false;

        boolean ret = false;

        // These exact codes are refused with an informational dialog, and returning true stops
        // placeCall from dialing them. Only full-string matches count, so a code with extra digits
        // is dialed normally.
        if  ((sNumber.equals("##21#")) || (sNumber.equals("##67#")) ||
            (sNumber.equals("##61#")) || (sNumber.equals("##62#")) ||
            (sNumber.equals("##002#")) || (sNumber.equals("##004#"))  ) {
            Resources r = getBaseContext().getResources();
            {
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this.getActivity());
                builder.setIsAutoMotive(isActuallyInCarMode());
                builder.setTitle(r.getString(R.string.Dialer));
                builder.setMessage(r.getString(R.string.htc_invalid_mmi_code));
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(r.getString(R.string.okButtonText), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                    }
                });
                Dialog dlg = builder.create();
                dlg.show();
                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_DEFAULT_HINT, 1000L);
            }
            ret = true;
        }
        return ret;
    }

    private void callDirectly(Intent intent) {
        if (DEBUG) {
            Log.i("HtcDialer", "callDirectly start");
        }

        // moCountNoBySearch counts consecutive calls made without a clicked search item. Any call
        // that came from search resets it to zero. Both counters are static, so they survive
        // across instances.
        moCountFromDialer++;
        if (TextUtils.isEmpty(mListSearchModule.getClicked())) {
            moCountNoBySearch++;
        } else {
            moCountNoBySearch = 0;
        }

        fireCallDirectly(intent);

        if(DEBUG){
            Log.i("HtcDialer", "callDirectly end");
        }
    }

    private String parseOriginalNumber(Intent callIntent){
        String orig = callIntent.getData().toString();
        int startIndex = 0;
        int endIndex = "tel".length();
        // This assumes the data URI starts with the scheme, e.g. "tel:5551234" gives "5551234".
        // getData() must be non-null and at least three characters long, or this throws.
        if(orig.subSequence(startIndex, endIndex).equals("tel")){
            orig = orig.substring("tel".length()+1);
        }
        else{
            orig = callIntent.getExtras().getString("number");
        }
        return orig;
    }

    private void fireCallDirectly(Intent intent) {
        if (FeatureUtil.enableTmoWifiIms()) {
            String dialString = PhoneNumberUtils.getNumberFromIntent(intent, mContext);
            boolean isEmergencyCall = PhoneNumberUtils.isEmergencyNumber(dialString);
            // Emergency numbers always bypass the low-signal block. On dual-mode devices the block
            // applies only when the preferred slot is the default data phone.
            if (!isEmergencyCall && mLowSignal) {
                if (!DualModeUtil.isDualModeProject()) {
                    Log.d("HtcDialer", "IMS show Error Dialog");
                    showErrorDialog(R.string.dialog_no_signal_msg);
                    return;
                } else {
                    if (DualModeUtil.isDualModeProject()
                            && getDefaultDataPhoneId()
                            == mPreferredSlot) {
                        Log.d("HtcDialer", "IMS show Error Dialog");
                        showErrorDialog(R.string.dialog_no_signal_msg);
                        return;
                    }
                }
            }
        } else if (FeatureUtil.enableQCTWifiIms()) {
            String dialString = PhoneNumberUtils.getNumberFromIntent(intent, mContext);
            boolean isEmergencyCall = PhoneNumberUtils.isEmergencyNumber(dialString);
            if (!isEmergencyCall && mWFCLowSignal) {
                if (!DualModeUtil.isDualModeProject()) {
                    Log.d("HtcDialer", "WFC show Error Dialog");
                    showWFCErrorDialog(R.string.dialog_no_signal_msg);
                    return;
                } else {
                    if (DualModeUtil.isDualModeProject()
                            && getDefaultDataPhoneId()
                            == mPreferredSlot) {
                        Log.d("HtcDialer", "WFC show Error Dialog");
                        showWFCErrorDialog(R.string.dialog_no_signal_msg);
                        return;
                    }
                }
            }
        }

        if (mFromCallButton && CMCCEnhanceFeature.isSupportCMCCRemovePrefix()) {
            intent.putExtra(CMCCEnhanceFeature.FROM_CALL_BUTTON, true);
        }

        // The calendar event URI, when set, rides along so the call can be tied back to the event
        // that started it.
        if (false == TextUtils.isEmpty(mCalendarEventUri)) {
            intent.putExtra("com.htc.calendar.event_uri", mCalendarEventUri);

            Log.d("HtcDialer", "fireCallDirectly(): CALENDAR_EVENT mCalendarEventUri = " + mCalendarEventUri);
        }

        // CLIR is requested for this one call only, and hide-number is switched off right after.
        // The next call shows the number again unless the user re-enables it.
        if (mHideNumber) {
            intent.putExtra("clir", 1);
            setHideNumberEnabled(false);
        }

        // In airplane mode on dual-mode devices the call is routed by slot from the default data
        // phone. Otherwise it uses the subscription id of the preferred slot.
        boolean isDualAirplaneMode = Settings.Global.getInt(
                mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        if (DualModeUtil.isDualModeProject() && isDualAirplaneMode) {
            int slotId = getDefaultDataPhoneId();
            Log.d("HtcDialer", "fireCallDirectly() in airplane mode, slotId:" + slotId);
            intent.putExtra("slot", slotId);
        } else {
            int subId = getSubId();
            Log.d("HtcDialer", "fireCallDirectly() mPreferredSlot=" + mPreferredSlot + " subId:" + subId);
            intent.putExtra("subscription", subId);
        }

        // Only the speaker and rotate flags are forwarded. Clearing afterwards means they apply to
        // a single call.
        if (!mIntentExtra.isEmpty()) {
            copyIntentBooleanExtras(
                    "speaker_on", intent, mIntentExtra);
            copyIntentBooleanExtras(
                    "auto_rotate", intent, mIntentExtra);
            mIntentExtra.clear();
        }

        boolean success = DialUtils.callDirectly(intent);
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
            if (success) {
                Log.d("HtcDialer", "[ATS][com.htc.htcdialer][press_call][successful]");
            }
        }
    }

    private int getSubId() {
        // Integer.MAX_VALUE is returned when reflection fails, when the preferred slot is neither
        // card, or when no subscription exists for the slot.
        int subId = Integer.MAX_VALUE;
        try {
            final Class<?> c = Class.forName("android.telephony.SubscriptionManager");
            Method declaredMethod = c.getDeclaredMethod("getSubId", new Class[] {int.class});
            int[] subId1 = null;
            if (DualModeUtil.SLOT_TYPE_CARD_1 == mPreferredSlot) {
                // Slot index 0 is card 1 and 1 is card 2. Only the first subscription id of the
                // slot is used.
                subId1 = (int[]) declaredMethod.invoke(null, new Object[] {0});
            } else if (DualModeUtil.SLOT_TYPE_CARD_2 == mPreferredSlot) {
                subId1 = (int[]) declaredMethod.invoke(null, new Object[] {1});
            }
            if (subId1 != null && subId1.length > 0) {
                subId = subId1[0];
            }
        } catch (Exception e) {
            Log.e("HtcDialer", "getSubId", e);
        }

        return subId;
    }

    private int getDefaultDataPhoneId() {
        // Integer.MAX_VALUE on failure never equals a valid preferred slot, so the no-signal
        // dialogs above are skipped when this lookup fails.
        int subId = Integer.MAX_VALUE;
        try {
            Object object = mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            final Class<?> c = Class.forName("android.telephony.SubscriptionManager");
            Method declaredMethod = c.getDeclaredMethod("getDefaultDataPhoneId", new Class[] {});
            subId = (Integer) declaredMethod.invoke(object, new Object[] {});
        } catch (Exception e) {
            Log.e("HtcDialer", "getDefaultDataPhoneId", e);
        }

        return subId;
    }

    private void viewTutorial() {
        if (!isActuallyInCarMode()) {
            showDialog(DLG_HINT);
            cancelEditMode();
        }
    }

    void viewCallHistoy() {
        // In car UI mode with navigation not showable, the people picker opens only when the first
        // item belongs to section 0. Otherwise the normal call log opens.
        if ((DialerApp.sIsNaviShowable == 0) && (ConfigUtils.isCarTypeUiMode())
                && null!=getListAdapter() && null != getListAdapter().getItem(getFirstContactObjectPosition())
                && ((SearchableObjectData) getListAdapter().getItem(getFirstContactObjectPosition())).sectionIndex == 0) {
            log("viewCallHistoy(): sectionIndex of Item[0] is " +
                    String.valueOf(((SearchableObjectData)getListAdapter().getItem(getFirstContactObjectPosition())).sectionIndex));
            Intent intent = new Intent();
            intent.setClassName(DialerUtils.obtainHtcDialerPackageName(getActivity()), "com.htc.htcdialer.carhome.MakecallSelectPeopleActivity");
            intent.putExtra("display_mode", 1L);
            DialerUtils.safeStartActivity(this, intent);
        }
        else {
            if (FeatureUtil.isChinaSense()) {
                Intent callHistoryIntent = new Intent();
                callHistoryIntent.setClassName("com.htc.contacts", "com.htc.contacts.CallLogTabActivity");
                DialerUtils.safeStartActivity(this, callHistoryIntent);
            } else {
                // Open the call log
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(CallLog.Calls.CONTENT_URI);
                DialerUtils.safeStartActivity(this, intent);
            }
        }
        cancelEditMode();
    }

    void viewContactList() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        DialerUtils.safeStartActivity(this, intent);

        cancelEditMode();
    }

    void viewContactCard(int selectedItem)
    {
        viewContactCard(selectedItem, null);
    }

    void viewContactCard(int selectedItem, String tab)
    {
        ListAdapter adapter = getListAdapter();
        SearchableObjectData obj = (SearchableObjectData) adapter.getItem(selectedItem);
        viewContactCard(obj, tab);
    }

    void viewContactCard(SearchableObjectData obj, String tab) {
        if (obj == null) {
            return;
        }

        IDialerListAdapter la = (IDialerListAdapter) getListAdapter();

        SearchableContactData contactData = SearchableObjectUtils.getContact(obj);
        String num = la.getNumber(obj);
        boolean isSpecialType = DialerUtils.isSpecialType(num, SearchableObjectUtils.getNumberPersentation(obj), getVoiceMailNumber());
        boolean isN11;
        if (!HtcFeatureList.FEATURE_N11) {
            isN11 = false;
        } else {
            isN11 = HtcCdmaModifierWrapper.isN11Number(num);
        }

        // TouchPal entries are recognised by contact ids of -5000 or below, and they open a
        // TouchPal card instead of a contacts card.
        if (FeatureUtil.isSupportTouchPal()
                && contactData != null && contactData.id <= -5000) {
            viewTouchPalContactCard(contactData);
        } else if (contactData != null && !isSpecialType && !isN11) {
            if (contactData != null) {
                if (SearchableContactUtils.isSimContact(contactData) || SearchableContactUtils.isSubSimContact(contactData)) {
                    boolean isSIMcontact = true;
                    viewContactCard(contactData.id, isSIMcontact , tab);
                } else{
                    boolean isSIMcontact = false;
                    viewContactCard(contactData.id, isSIMcontact, tab);
                }
            }
        } else {
            viewUnknownContactCard(num);
        }

        cancelEditMode();
    }

    private void viewContactCard(final long personId, final boolean isSIMcontact) {
        viewContactCard(personId, isSIMcontact, null);
    }

    private void viewContactCard(final long personId, final boolean isSIMcontact, final String tab) {
        // Building the lookup URI queries the content resolver, so it runs on a worker thread.
        // Activities are then started from that thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (FeatureUtil.isTablet()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.htc.contacts", "com.htc.contacts.MultipleActivitiesMain");
                    intent.putExtra("mBackAllPeople", false);
                    if(0 < personId) {
                        Uri uriLookup = ContactsContract.Contacts.getLookupUri(mAppContext.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId));
                        // SIM contacts get an account_type query appended so the contacts app
                        // opens them as SIM entries. When personId is not positive, no data is set
                        // at all.
                        if(isSIMcontact)
                            uriLookup = Uri.parse(uriLookup + "?account_type=com.htc.contacts.sim");
                        intent.setData(uriLookup);
                    }

                    DialerUtils.safeStartActivity(Dialer.this, intent);
                } else {
                    Intent contactCardIntent = generateViewContactIntent(personId, isSIMcontact, tab);
                    if (contactCardIntent != null) {
                        try {
                            contactCardIntent.putExtra("mBackAllPeople", false);
                            DialerUtils.safeStartActivity(Dialer.this, contactCardIntent);
                        } catch (Exception e) {
                            if(DEBUG) Log.w("HtcDialer", "viewContactCard Exception", e);
                        }
                    }
                }
            }
        };
        thread.start();
    }

    private void viewUnknownContactCard(String number) {
        Intent intent = ContactsUtils.getViewUnknownCardIntent(number);
        if (null != intent) {
            intent.putExtra("mBackAllPeople", false);
        }
        // The intent may be null here. safeStartActivity receives it unchanged.
        DialerUtils.safeStartActivity(this, intent);
    }

    void startSMSActivity(int itemPos) {
        IDialerListAdapter adapter = (IDialerListAdapter)getListAdapter();
        SearchableObjectData data = (SearchableObjectData)adapter.getItem(itemPos);
        if (data != null) {
            String number = adapter.getNumber(data);
            startSMSActivity(number);
        }
    }

    private void startSMSActivity(String number) {
        if (number != null) {
            DialerUtils.safeStartActivity(this, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
            cancelEditMode();
        }
    }

    /**
     * Only contacts with a positive id are used. The cursor is placed at the primary email. A
     * missing data1 column gives an empty mailto address. The cursor is closed whether or not it
     * had a row.
     */
    void sendEmail(SearchableObjectData data) {
        if (data != null) {
            SearchableContactData contact = SearchableObjectUtils.getContact(data);
            if (contact != null && contact.id > 0) {
                Cursor primaryMailCursor = ContactsUtils.EmailQueryUtils.getEmailCursorAndLocateAtPrimary(getContentResolver(), contact.id);
                if (primaryMailCursor != null) {
                    int addressIdx = primaryMailCursor.getColumnIndex("data1");
                    if (primaryMailCursor.moveToFirst()) {
                        final String address = addressIdx >= 0 ? primaryMailCursor.getString(addressIdx) : "";
                        Bundle bundle = new Bundle();
                        Uri sendUri = Uri.fromParts("mailto", address, null);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, sendUri).putExtras(bundle);
                        DialerUtils.safeStartActivity(this, intent);
                        cancelEditMode();
                    }
                    primaryMailCursor.close();
                }
            }
        }
    }

    /**
     * Returns "" when the position has no item. It may still return whatever the adapter gives for
     * an item.
     */
    private String getNumberByPosition(int itemPos) {
        String number = "";
        IDialerListAdapter adapter = (IDialerListAdapter)getListAdapter();
        SearchableObjectData data = (SearchableObjectData)adapter.getItem(itemPos);
        if (data != null) {
            number = adapter.getNumber(data);
        }
        return number;
    }

    void editNumberBeforeCall(final String number) {
        editNumberBeforeCall(number, false);
    }

    /**
     * Empty or null numbers open nothing. The edit intent is passed to onEditNumberIntent, not to
     * startActivity.
     */
    void editNumberBeforeCall(final String number, boolean isVideoCall) {
        if (!TextUtils.isEmpty(number)) {
            Intent dialerEditor = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            dialerEditor.putExtra("edit_mode", true);
            dialerEditor.putExtra("is_video_call_log", isVideoCall);
            onEditNumberIntent(dialerEditor, true);
        }
    }

    private void addNumberToDall(final String number) {
        if (!TextUtils.isEmpty(number)) {
            DialerUtils.showAddNumberToCallPrefixDialog(getActivity(), getDialerResources(), number);
        }
    }

    /**
     * Same as above, but it also passes the caret position to use in the editor as SelectionStart.
     */
    private void editNumberBeforeCall(final String number, int select) {
        if (!TextUtils.isEmpty(number)) {
            Intent dialerEditor = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            dialerEditor.putExtra("edit_mode", true);
            dialerEditor.putExtra("SelectionStart", select);
            onEditNumberIntent(dialerEditor, true);
        }
    }

    /**
     * In car mode, hardware digit, star and pound keys are mapped to their on-screen keypad views,
     * so they go through the same input() path as a tap. The call key places the call at once on
     * key down. Outside car mode, a call only starts from onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DialerApp.shouldShowCarModeUI()) {
            View v = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_CALL:
                    placeCall();
                    break;
                default:
                    break;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    v = findViewById(R.id.zero);
                    break;
                case KeyEvent.KEYCODE_1:
                    v = findViewById(R.id.one);
                    break;
                case KeyEvent.KEYCODE_2:
                    v = findViewById(R.id.two);
                    break;
                case KeyEvent.KEYCODE_3:
                    v = findViewById(R.id.three);
                    break;
                case KeyEvent.KEYCODE_4:
                    v = findViewById(R.id.four);
                    break;
                case KeyEvent.KEYCODE_5:
                    v = findViewById(R.id.five);
                    break;
                case KeyEvent.KEYCODE_6:
                    v = findViewById(R.id.six);
                    break;
                case KeyEvent.KEYCODE_7:
                    v = findViewById(R.id.seven);
                    break;
                case KeyEvent.KEYCODE_8:
                    v = findViewById(R.id.eight);
                    break;
                case KeyEvent.KEYCODE_9:
                    v = findViewById(R.id.nine);
                    break;
                case KeyEvent.KEYCODE_STAR:
                    v = findViewById(R.id.img_1x1);
                    break;
                case KeyEvent.KEYCODE_POUND:
                    v = findViewById(R.id.img_1x2);
                    break;
                default:
                    break;
            }
            if (v != null) {
                int inputKey = DialerKeypad.getInputKey(v);
                if (inputKey != -1) {
                    input(inputKey);
                }
            }
        } else {
            // Digit, P and S keys fall through into the DEL case, so all of them toggle the
            // dialpad in portrait and send the power-save request.
            switch (keyCode) {
                // Dialpad keys
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_P:
                case KeyEvent.KEYCODE_S:

                case KeyEvent.KEYCODE_DEL:
                    if (ConfigUtils.isPortrait()) {
                        toggleDialpad();
                    }
                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA
                            || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
                        if (mCdmaStateReceiver != null)
                            mCdmaStateReceiver.leavePowerSaveModeRequest();
                    }
                    break;
            }
            switch (keyCode) {
                // Only the first, non-repeated key down arms the flag. onKeyUp places the call
                // only when it is armed, so a call key press that began elsewhere, or a long
                // press, starts at most one call.
                case KeyEvent.KEYCODE_CALL:
                    if (event.getRepeatCount() == 0)
                        mFirstCallKeyDown = true;
                    return true;

                // Key 1 held at least the system long-press timeout calls voicemail. For example,
                // with a 500 ms timeout and a key down 600 ms ago, voicemail is called and the
                // event is consumed. A shorter press falls through to the superclass.
                case KeyEvent.KEYCODE_1: {
                    long timeDiff = SystemClock.uptimeMillis() - event.getDownTime();
                    if (timeDiff >= ViewConfiguration.getLongPressTimeout()) {
                        callVoicemail();
                        return true;
                    }
                    break;
                }
                // The tag value 1 is set before onClick, so onClick can tell a D-pad selection
                // apart from a touch, which leaves ACTION_DOWN (0) or ACTION_UP in the same tag.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (isActuallyInCarMode()) {
                        View view = getView();
                        if (view != null) {
                            View focusView = view.findFocus();
                            if (focusView != null) {
                                ViewUtils.setTag(focusView, R.id.touch_event_key, 1);
                                onClick(focusView);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Repeated MENU key downs are consumed here and never reach the superclass. Every other
        // key, and the first MENU down, is passed on.
        if (keyCode != KeyEvent.KEYCODE_MENU || event.getRepeatCount() == 0) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release ends a tone that a key down may have started, even for keys handled by
        // the superclass.
        stopTone();

        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                if (mFirstCallKeyDown) {
                    placeCall();
                    // Disarm after placing the call, so a later key up without a fresh first key
                    // down does nothing.
                    mFirstCallKeyDown = false;
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Always reports the search as handled. If the handwriting pad is open, KEYPAD_SEARCH and the
     * default keypad are shown first.
     */
    @Override
    protected boolean handleSearch() {
        if (isHandWritePadShow) {
            log("HandWritePad is shown, we show default keypad first");
            setSearchMode(SearchModule.KEYPAD_SEARCH);
            toggleDialpad();
        }
        return true;
    }

    /**
     * The list is made focusable only when it has rows, but focus is requested in every case.
     */
    private void updateAndRequestListFocusable(HtcListView listView) {
        if (listView != null) {
            if (listView.getCount() > 0) {
                if (!listView.isFocusable()) {
                    listView.setFocusable(true);
                }
            }
            listView.requestFocus();
        }
    }

    /**
     * Divider rows are ignored. The number and data come from the ListItemCache tag on the row
     * view. A row without that tag only logs and places no call.
     */
    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        if (isDividerItem(position)) return;

        if (FeatureUtil.isSupportTouchPal()) {
            ListAdapter adapter = getListAdapter();
            if (position >= 0 && adapter != null) {
                SearchableObjectData data = (SearchableObjectData) adapter.getItem(position);
                if (isYellowContactExpasion(data))
                    setYellowContactsExpansion(true);
            }
        }
        ListItemCache cache = null;
        if (v != null) {
            cache = (ListItemCache) v.getTag();
        }
        if (cache == null) {
            if (DEBUG) Log.d("HtcDialer", "onListItemClick() cache is " + cache);
        } else {
            placeCallFromListItem(cache.phoneNumber, cache.data);
        }
    }

    /**
     * A negative position means no list row is selected, so the typed digits are dialed instead. A
     * null mDigits dials null.
     */
    private void placeCall(int position) {
        if (position >= 0) {
            placeCall(position, getListView().getChildAt(getFirstContactObjectPosition()));
        } else {
            String number = null;
            if (mDigits != null) {
                number = mDigits.getText().toString();
            }
            placeCall(number);
        }
    }

    /**
     * A null item is still converted and passed on when the position is negative or there is no
     * adapter.
     */
    private void placeCall(int position, View selectedView) {
        SearchableObjectData item = null;
        ListAdapter adapter = getListAdapter();
        if (position >= 0 && adapter != null) {
            item = (SearchableObjectData) adapter.getItem(position);
        }
        SimpleContactInfo contactInfo = SearchableObjectUtils.convertToSimpleContactInfo(item, adapter);
        String cname = SearchableObjectUtils.getCname(item);
        placeCall(contactInfo, cname, SearchableObjectUtils.isCallLog(item));
    }

    /**
     * At cursor position 0 in edit mode, the power-save request is sent before the key is applied.
     * Below, it is sent again afterwards.
     */
    private void keyPressed(int keyCode) {
        if (mIsEditMode) {
            Editable text = mDigits.getText();
            int pos = Selection.getSelectionStart(text);
            if (pos == 0) {
                if ((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA
                        || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) && mCdmaStateReceiver != null) {
                    mCdmaStateReceiver.leavePowerSaveModeRequest();
                }
            }
        }
        // A pending clear empties the field before this key is added, so the key starts a new
        // number instead of appending to the old one. The flag is one-shot.
        if (mNeedClearText) {
            mDigits.getText().clear();
            mNeedClearText = false;
        }
        mKeypadUtils.keyPress(mDigits, keyCode);
        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA
                || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            if (mCdmaStateReceiver != null)
                mCdmaStateReceiver.leavePowerSaveModeRequest();
        }
    }

    private synchronized void vibrate() {
        mKeypadUtils.vibrate();
    }

    private void vibrate(View view) {
        mKeypadUtils.vibrate();
    }

    /**
     * Any touch or trackball event unlocks the keypad before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mKeypadLocked = false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        mKeypadLocked = false;
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // In landscape car mode, the car backspace view moves focus left to the first action bar
        // child. ENTER or center deletes one digit, on key down only, and down moves focus to key
        // 1.
        if (v.getId() == R.id.backspaceCar && DialerApp.shouldShowCarModeUI()) {
            if (ConfigUtils.isLandscape()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_CTRL_LEFT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        actionBarContainer.getChildAt(0).requestFocus();
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            keyPressed(KeyEvent.KEYCODE_DEL);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        v.setNextFocusDownId(R.id.one);
                        break;
                }
            }
        }
        // Moving right out of the list sends focus to key 1 and clears the typed digits.
        if (v.getId() == getListView().getId() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            getListView().setNextFocusRightId(R.id.one);
            mDigits.setText("");
        }
        if (v.getId() == getListView().getId() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                placeCall(getListView().getSelectedItemPosition());
            }
        }
        // TAB makes the list focusable only while the list itself has focus. Every other key makes
        // it focusable again.
        if (keyCode == KeyEvent.KEYCODE_TAB) {
            if (v.getId() != getListView().getId()) {
                getListView().setFocusable(false);
            } else {
                getListView().setFocusable(true);
            }
        } else {
            getListView().setFocusable(true);

            if (v.getId() == R.id.one && DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    v.setNextFocusLeftId(getListView().getId());
                }
            }
        }

        // Left from the leftmost keypad column (1, 4, 7, star) goes to the list, which is made
        // focusable first so the move can land.
        if (v.getId() == R.id.one || v.getId() == R.id.four || v.getId() == R.id.seven
                || v.getId() == R.id.img_1x1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                getListView().setFocusable(true);
                v.setNextFocusLeftId(getListView().getId());
            }
        }

        // Key ups and other actions are not consumed. The tone, vibration and input below happen
        // once per press, on key down.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            // Just like if this view were clicked:
            playTone(DialerKeypad.getTone(v), 150);
            vibrate(v);
            int inputKey = DialerKeypad.getInputKey(v);
            if (inputKey != -1) {
                input(inputKey);
            }
            return true;
        }
        return false;
    }

    /**
     * Always returns false, so the views' own click and long-click handling still runs after tone,
     * vibration and gesture handling here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        if (DEBUG) Log.d("HtcDialer", "onTouch():view id " + viewId + " event = " + event);
        int action = event.getAction();
        if (viewId == android.R.id.list) {
            // Gestures on the list are tracked only when it has more than one row.
            if (getListAdapter().getCount() > 1) {
                mGestureDetectorForList.onTouchEvent(event);
            }
            if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources()) && isHandWritePadShow
                    && !DualModeUtil.isDualModeProject()) {
                hideDialpad();
            }
        } else if (viewId == R.id.one || viewId == R.id.two || viewId == R.id.three
                || viewId == R.id.four || viewId == R.id.five || viewId == R.id.six
                || viewId == R.id.seven || viewId == R.id.eight || viewId == R.id.nine
                || viewId == R.id.zero || viewId == R.id.img_1x1 || viewId == R.id.img_1x2) {
            boolean playShortTone = isPlayShortTone();
            if (action == MotionEvent.ACTION_DOWN) {
                // Outside MODE_DEFAULT_HINT, the parent may not steal this touch.
                // MSG_ALLOW_INTERCEPT_TOUCH_EVENT lets the parent intercept again 200 ms later.
                if (mDigitsMode != MODE_DEFAULT_HINT) {
                    ((ViewGroup) v.getParent()).requestDisallowInterceptTouchEvent(true);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ALLOW_INTERCEPT_TOUCH_EVENT, v), 200);
                }
                // In short-tone mode outside MODE_DEFAULT_HINT, nothing sounds on touch down.
                // Otherwise the tone plays for 150 ms when short tones are on, or with no end (-1)
                // until ACTION_UP or ACTION_CANCEL stops it.
                if (mDigitsMode != MODE_DEFAULT_HINT || !playShortTone) {
                    int tone = DialerKeypad.getTone(v);
                    int duration = -1;
                    if (playShortTone) {
                        duration = 150;
                    }
                    playTone(tone, duration);
                    vibrate(v);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (!playShortTone) {
                    stopTone();
                }
            }
            // In car mode, touch down stores ACTION_DOWN (0) in the tag. The release calls onClick
            // only while the tag still reads 0, and first sets it to ACTION_UP, so one touch gives
            // at most one click.
            if (isActuallyInCarMode()) {
                if (action == MotionEvent.ACTION_DOWN) {
                    ViewUtils.setTag(v, R.id.touch_event_key, action);
                } else if (action == MotionEvent.ACTION_UP) {
                    int attr = ViewUtils.getIntTag(v, R.id.touch_event_key);
                    if (attr == 0) {
                        ViewUtils.setTag(v, R.id.touch_event_key, action);
                        onClick(v);
                    }
                }
            }

        } else if (viewId == R.id.backspace) {
            if (action == MotionEvent.ACTION_DOWN) {
                vibrate();
            }
        } else if (viewId == R.id.show_keypad) {
            mShowKeypadGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Does nothing until the search module exists. In MODE_USER_SELECT, the cached text is put back
     * once before the mode returns to MODE_USER_INPUT. The key index selects both the search
     * pattern and the key code, so it must be a valid index into both KeypadUtils tables.
     */
    private void input(int key) {
        if (mListSearchModule != null) {
            if (mDigitsMode == MODE_USER_SELECT && mDigitsTextCache != null) {
                mDigits.setText(mDigitsTextCache);
                mDigitsTextCache = null;
            }

            switchDigitsMode(MODE_USER_INPUT);
            mListSearchModule.appendClicked(KeypadUtils.SEARCH_PATTERN[key]);
            keyPressed(KeypadUtils.KEY_MAP[key]);
            if (VoLteUtils.supportVoLteVideo()) {
                if (!VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
                    showVideoCallButton(false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag !=null && tag instanceof ButtonGroup.ButtonTag)
        {
            ButtonGroup.ButtonTag buttonTag = (ButtonGroup.ButtonTag)tag;
            if (onClick(view, buttonTag.id))
                return;
        }
        if (mQuickTips != null) {
            mQuickTips.dismiss(true, "com.htc.htcdialer.accumulator");
        }

        // Keypad digits, the star key (img_1x1) and img_1x2 play a 150 ms tone and vibrate only
        // when mDigitsMode is MODE_DEFAULT_HINT and short tones are enabled.
        int ID = view.getId();
        // short key tone and vibration for the keypad keys
        if ((ID == R.id.one || ID == R.id.two || ID == R.id.three ||
            ID == R.id.four || ID == R.id.five || ID == R.id.six ||
            ID == R.id.seven || ID == R.id.eight || ID == R.id.nine ||
            ID == R.id.zero || ID == R.id.img_1x2 || ID == R.id.img_1x1)
                && mDigitsMode == MODE_DEFAULT_HINT && isPlayShortTone()) {
            int tone = DialerKeypad.getTone(view);
            int duration = 150;
            playTone(tone, duration);
            vibrate(view);
        }

        if (ID == R.id.one || ID == R.id.two || ID == R.id.three ||
                ID == R.id.four || ID == R.id.five || ID == R.id.six ||
                ID == R.id.seven || ID == R.id.eight || ID == R.id.nine ||
                ID == R.id.zero || ID == R.id.img_1x2) {
            if (AutoTestUtils.isPerformanceProfilerEnable())
                AutoTestUtils.writePerformanceLog("INPUT 10 NUMBER", true);

            // In car mode a touch-marked key (tag 1) is consumed once by resetting the tag to -1.
            // A click that arrives while the tag is already -1 is dropped, so one touch yields
            // only one digit.
            if (isActuallyInCarMode()) {
                if (ViewUtils.getIntTag(view, R.id.touch_event_key) == 1)
                    ViewUtils.setTag(view, R.id.touch_event_key, -1);
                else if (ViewUtils.getIntTag(view, R.id.touch_event_key) == -1)
                    return;
            }

            int keyNumber = DialerKeypad.getInputKey(view);
            // getInputKey returns -1 for views that carry no digit, and those are ignored.
            if (keyNumber != -1) {
                input(keyNumber);
            }
        } else if (ID == R.id.img_1x1) {
            // The digits mode is switched to MODE_USER_INPUT before the car-mode check, so even a
            // dropped star click leaves the mode switched.
            switchDigitsMode(MODE_USER_INPUT);
            if (isActuallyInCarMode()) {
                if (ViewUtils.getIntTag(view, R.id.touch_event_key) == 1)
                    ViewUtils.setTag(view, R.id.touch_event_key, -1);
                else if (ViewUtils.getIntTag(view, R.id.touch_event_key) == -1)
                    return;
            }
            // The long-click branch appends a single '*' key. Otherwise repeated presses cycle
            // through '*', ',' and ';'.
            if (SUPPORT_LONG_CLICK) {
                mListSearchModule.appendClicked("10:");
                keyPressed(KeyEvent.KEYCODE_STAR);
            }
            else
                processMultipleStarKey(mDigits.getText());
        } else if (ID == android.R.id.input) {
            // Clicks on the digits field do nothing while the mode is MODE_DEFAULT_HINT or when
            // clickToMO() handles them.
            if (mDigitsMode == MODE_DEFAULT_HINT || clickToMO())
                return ;

            if (getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                int position = mDigits.getSelectionStart();
                String number = mDigits.getText().toString();
                mIsEditMode = true;
                mDisableSmartSearch = false;
                setCursorPosition(position, true, number);
            } else {
                boolean disableSS = true;
                if (disableSS) {
                    int position = mDigits.getSelectionStart();
                    String number = mDigits.getText().toString();
                    editNumberBeforeCall(number, position);
                } else {
                    placeCall();
                }
            }
        } else if (ID == R.id.backspaceCar || ID == R.id.backspace) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
            {
                // In HANDWRITE_SEARCH the clicked log is edited like the text: a collapsed cursor
                // at position > 0 removes one character before it, and a selection removes the
                // selected range. The input method is notified first with a "smartdialcommit"
                // command carrying "BACK".
                if (getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                    int start = mDigits.getSelectionStart();
                    int end = mDigits.getSelectionEnd();
                    InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    Bundle bundle = new Bundle();
                    bundle.putString("BACK", "");
                    imm.sendAppPrivateCommand(mDigits, "smartdialcommit", bundle);
                    if (start == end && start > 0) {
                        start -- ;
                    }
                    // This indexes the clicked log with the digits field's selection offsets, so
                    // the two are expected to have the same length.
                    str = str.substring(0, start) + str.substring(end, str.length());
                }
                else if (getSearchMode() == SearchModule.VOICE_SEARCH
                      || getSearchMode() == SearchModule.PASTE_SEARCH)
                    str = str.substring(0,str.length() -1);
                else
                {
                    // In other modes the log holds "code:" tokens and the last whole token is
                    // dropped. For example, "1:10:" becomes "1:". In edit mode the log is left as
                    // it is.
                    if (!mIsEditMode)
                        str = str.substring(0, str.substring(0,str.length()-1).lastIndexOf(":")+1);
                }
                mListSearchModule.setClicked(str);
                if (0==str.length())
                    System.gc();
            }
            else
            {
                // An empty clicked log means there is nothing to delete. In that case, where
                // supported, the multi-call picker opens, preceded once by the note dialog until
                // the preference is cleared.
                if (FeatureUtil.isSupportOneKeyMultiCall() && !isActuallyInCarMode()) {
                    SharedPreferences settings = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    if (settings != null) {
                        boolean showedTipDlg = settings.getBoolean("check_to_show_muticall_note",true);
                        if (showedTipDlg == true)  {
                            Log.d("HtcDialer", "Need to show muticall note dialog.");
                            showDialog(SHOW_MUTICALL_NOTE);
                        } else
                            TriggrContactPicker();
                    } else {
                        Log.d("HtcDialer", "Error, the SharedPreferences is null.");
                    }
                }

            }

            Editable digits = mDigits.getText();
            int length = digits.length();
            // With at most one digit left, this delete empties the field, so the digits mode goes
            // back to MODE_DEFAULT_HINT. Otherwise MSG_MOVE_TOP is queued after 200 ms and the user
            // selection is reset to -1.
            if (length == 0 || length == 1)
            {
                switchDigitsMode(MODE_DEFAULT_HINT) ;
            }
            else
            {
                mPosOfUserSelect = -1;
                mHandler.sendEmptyMessageDelayed(MSG_MOVE_TOP, 200);
            }
            // Outside edit mode the cursor is moved to the end so that the DEL key acts on the
            // last digit.
            if (!mIsEditMode)
            {
                Selection.setSelection(mDigits.getText(), mDigits.getText().length());
            }

            keyPressed(KeyEvent.KEYCODE_DEL);
        }
        else if (ID == R.id.dialer_item_save_to_people){
            String number = mDigits.getText().toString();
            addToContact(number);
        } else if (ID == R.id.show_keypad){
            toggleDialpad();
        } else if (ID == R.id.accumulator_left_btn){
            // The left accumulator button only hides the dialpad when there is contact detail data
            // to show.
            if(mContactDetailAdapter != null && mContactDetailAdapter.hasData()) {
                hideDialpad(true);
                return;
            }
        }
    }

    /**
     * Handles task-bar buttons identified by their ButtonTag id. Returns true when the id was
     * handled, so onClick(View) stops. Unknown ids return false and fall through to the view-id
     * handling.
     */
    private boolean onClick(View view, int ID) {
        if (ID == R.id.hide_keypad)
            hideDialpad();
        else if (ID == R.id.show_keypad) {
            toggleDialpad();
        } else if (ID == R.id.toggle_handwriting) {
            setSearchMode(SearchModule.KEYPAD_SEARCH);
            toggleDialpad();
        } else if (ID == R.id.toggle_keypad) {
            setSearchMode(SearchModule.HANDWRITE_SEARCH);
            toggleDialpad();
        } else if (ID == R.id.back_to_navigator) {
            Intent intent = new Intent("com.htc.laputa.navi.action.SHOW_NAVI");
            DialerUtils.safeStartActivity(this, intent);
            // The navigator activity is started before this view is torn down.
            onDestroyView();
        } else if (ID == R.id.all_people) {
            viewContactList();
        } else if (ID == R.id.callhistory) {
            viewCallHistoy();
        } else if (ID == R.id.call) {
            if (AutoTestUtils.isPerformanceProfilerEnable())
                AutoTestUtils.writePerformanceLog("DIAL OUT", true, "from call btn");
            mFromCallButton = true;
            callOut();
            vibrate();
        } else if (ID == R.id.dmds_call) {
            Log.d("HtcDialer","CallButton: slot1 clicked");
            boolean isSlotLocked = false;
            // The PIN-lock check is skipped for emergency numbers, so such calls always proceed on
            // slot 1.
            if (null != mDigits
                    && null != mDigits.getText()
                    && false == PhoneNumberUtils.isEmergencyNumber(mDigits.getText().toString())) {
                isSlotLocked = checkSlotPinLock(DualModeUtil.SLOT_TYPE_CARD_1) ;
            }
            // A locked slot cancels the call, but the vibration still happens.
            if (isSlotLocked == false)
            {
                mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;
                DualModeUtil.updatePreferredSlotPref(getBaseContext(), mPreferredSlot);
                mFromCallButton = true;
                callOut();
            }
            vibrate();
        } else if (ID == R.id.dmds_sub_call) {
            Log.d("HtcDialer","CallButton: slot2 clicked");
            // Without VoLTE video the second button dials on slot 2. With it, the same button
            // places a video call and dismisses the video-call tip if that button is showing.
            if (VoLteUtils.supportVoLteVideo() == false) {
                boolean isSlotLocked = false;
                if (null != mDigits
                        && null != mDigits.getText()
                        && false == PhoneNumberUtils.isEmergencyNumber(mDigits.getText().toString())) {
                    isSlotLocked = checkSlotPinLock(DualModeUtil.SLOT_TYPE_CARD_2) ;
                }
                if (isSlotLocked == false)
                {
                    mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_2;
                    DualModeUtil.updatePreferredSlotPref(getBaseContext(), mPreferredSlot);
                    mFromCallButton = true;
                    callOut();
                }
            } else {
                //make video call
                if (mQuickTips != null && mVideoCallBtn != null
                        && mVideoCallBtn.getVisibility() != View.GONE) {
                    mQuickTips.dismiss(true, "com.htc.htcdialer.vt_call");
                }
                mFromCallButton = true;
                callOut(true);
            }
            vibrate();
        } else if (ID == R.id.search_go_btn) {
            startVoiceDialing();
        } else if (ID == R.id.search_qwerty_btn) {
            handleShowQwertyPad(!mIsQwertyPad);
        } else if (ID ==R.id.call_setting) {
            startCallSettingActivity();
        } else if (ID == R.id.show_menu) {
               // The bottom popup menu is not available in car mode.
               if (!isActuallyInCarMode() && FeatureUtil.isSupportBottomMenu()) {
                   if (mPopupMenus != null) {
                       mPopupMenus.togglePopupMenu(view);
                   } else if (DEBUG) {
                       Log.d("HtcDialer","mPopupMenus is not init at onCreateOptionMenu...");
                   }
               }
        }
        else
            return false;
        return true;
    }

    /**
     * Shows a dialog offering to save the number as a new contact or to an existing one. Both
     * buttons share one listener bound to the number. The dialog is kept in mSaveToCotnactDialog
     * until cancelled.
     */
    void addToContact(String number){
        View layout = getBaseLayoutInflater().inflate(R.layout.specific_htc_save_phone_dlg,null);
        android.view.View.OnClickListener listener = new DialogClickListener(number);

        HtcListItem1LineCenteredText numbertext = (HtcListItem1LineCenteredText)layout.findViewById(R.id.number_text);
        numbertext.setGravityCenterHorizontal(true);
        numbertext.setText(getFormatNnumber(number));

        HtcRimButton savenewbutton = (HtcRimButton)layout.findViewById(android.R.id.button1);
        savenewbutton.setOnClickListener(listener);
        HtcRimButton saveexistbutton = (HtcRimButton)layout.findViewById(android.R.id.button2);
        saveexistbutton.setOnClickListener(listener);

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setIsAutoMotive(isActuallyInCarMode());
        builder.setTitle(getDialerString(R.string.addContact_description));
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                mSaveToCotnactDialog = null;
            }
        });

        mSaveToCotnactDialog = builder.create();

        mSaveToCotnactDialog.show();
    }

    private void hideDialpad() {
        // In landscape on China Sense, hiding is treated as the "more" button case.
        hideDialpad(FeatureUtil.isChinaSense() && ConfigUtils.isLandscape());
    }

    /**
     * @param isClieckedMoreBtn : true is the case isClieckedMoreBtnToHide, false is the case isClieckedCloseBtnToHide
     */
    private void hideDialpad(boolean isClieckedMoreBtn) {
        // Does nothing in car mode or while an animation runs, so animations cannot overlap.
        if (!isActuallyInCarMode()) {
            if (AnimationHelper.getInstance().isRunning()) {
                if (DEBUG)
                    Log.d("HtcDialer", "Animation is running");
                return;
            }
            if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
                Log.d("HtcDialer", "hideKeypad, current keypad status: " + mDialpad.getVisibility());
            // Handwriting mode closes its panel and switches the keypad back before the dialpad
            // collapses.
            if (getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                hideHandWritePanel();
                mDialerKeypad.toggleHandwriting(DialerKeypad.Type.HANDWRITING);
            }
            if (mDialpad != null) {
                getListView().setVerticalScrollBarEnabled(true);

                expandListView();
                if (isClieckedMoreBtn) // click more contact
                    expandContactDetailListView(false);
                else // click close button
                    expandContactDetailListView(true);

                if (!isActuallyInCarMode()) {
                    startCloseDialpadAnimation(isClieckedMoreBtn);
                }
            }

            if (getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                if (mShowKeypad != null)
                    mTaskBar.setVisibility(View.GONE);
            }
        }
    }

    private void toggleDialpad() {
        if (DEBUG && mDialpad != null)
            Log.d("HtcDialer", "toggleKeypad(): Current keypad status: " + mDialpad.getVisibility());

        if (AnimationHelper.getInstance().isRunning()) {
            if (DEBUG)
                Log.d("HtcDialer", "Animation is running");
            return;
        }

        // HANDWRITE_SEARCH toggles the handwriting panel unless the screen is pausing, in which
        // case the plain keypad path is used.
        if (getSearchMode() == SearchModule.HANDWRITE_SEARCH && !mIsPausing) {
            toggleHandWritePanel();
            expandListView();
            updateTaskBarRightIcon();
        } else {
            hideHandWritePanel();
            mDialerKeypad.toggleKeypad();
            updateTaskBarRightIcon();
        }

        if (mDialpad != null) {
            // The open animation runs only when the dialpad is not yet visible. Scrolling is
            // disabled either way while the pad covers the list.
            if (mDialpad.getVisibility() != View.VISIBLE) {
                startOpenDialpadAnimation();
                updateTaskBarLeftIcon();
            }
            getListView().setVerticalScrollBarEnabled(false);
        }
        showTaskBar();
    }

    private void playTone(int tone, int durationMillis) {
        mKeypadUtils.playTone(tone, durationMillis);
    }

    private void playTone(int tone) {
        mKeypadUtils.playTone(tone);
    }

    private void stopTone() {
        mKeypadUtils.stopTone();
    }

    // Repeated presses of the star key cycle the last character through '*', ',' and ';'
    private void processMultipleStarKey(Editable digits) {
        // Cycles the character just before the cursor: '*' becomes ',', ',' becomes ';', ';'
        // becomes '*'. It cycles only while misHandlingMultipleStartKey is set, i.e. within 1200
        // ms of the previous star press; otherwise a new '*' is inserted at the cursor.
        int p = Selection.getSelectionStart(digits);
        if (true == misHandlingMultipleStartKey && p > 0 && '*' == digits.charAt(p - 1)) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
                mListSearchModule.setClicked(str.substring(0, str.substring(0, str.length() - 1).lastIndexOf(":") + 1) + "13:");
            digits.replace(p - 1, p, Character.toString(','));
        } else if (true == misHandlingMultipleStartKey && p > 0 && ',' == digits.charAt(p - 1)) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
                mListSearchModule.setClicked(str.substring(0, str.substring(0, str.length() - 1).lastIndexOf(":") + 1) + "14:");
            digits.replace(p - 1, p, Character.toString(';'));
        } else if (true == misHandlingMultipleStartKey && p > 0 && ';' == digits.charAt(p - 1)) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
                mListSearchModule.setClicked(str.substring(0, str.substring(0, str.length() - 1).lastIndexOf(":") + 1) + "10:");
            digits.replace(p - 1, p, Character.toString('*'));
        } else {
            mListSearchModule.appendClicked("10:");
            digits.insert(p, Character.toString('*'));
        }

        // Each press restarts the 1200 ms window. Without a handler the flag is never set, so
        // every press inserts a plain '*'.
        if (null != mHandler) {
            mHandler.removeCallbacks(resetMultipleStarKeyFlag);
            mHandler.postDelayed(resetMultipleStarKeyFlag, 1200);
            misHandlingMultipleStartKey = true;
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        Editable digits = mDigits.getText();

        final int ID = view.getId();
        switch (ID)
        {
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
            case R.id.img_1x1:
            case R.id.img_1x2:
                {
                    // MODE_DEFAULT_HINT means the digits field is idle, so a long press there still
                    // plays its key tone. A short tone is 150 ms, and -1 lets the tone run until it
                    // is stopped.
                    if (mDigitsMode == MODE_DEFAULT_HINT)
                    {
                        final int SHORT_DTMF_TONE = 150;
                        playTone(DialerKeypad.getTone(view), isPlayShortTone() ? SHORT_DTMF_TONE : -1);
                    }

                    if (isActuallyInCarMode())
                    {
                        // In car mode the touch_event_key tag marks one touch. A value of 0
                        // becomes -1 on the first long click, and a second long-click callback for
                        // the same touch (tag already -1) is consumed here so the action runs only
                        // once.
                        if (ViewUtils.getIntTag(view, R.id.touch_event_key) == 0)
                        {
                            ViewUtils.setTag(view, R.id.touch_event_key, -1);
                        }
                        else if (ViewUtils.getIntTag(view, R.id.touch_event_key) == -1)	// long click already handled for this touch
                        {
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }

        boolean result = true;
        // Every handled id returns true so the normal click is not fired as well. The input field
        // returns false, and so do unknown ids.
        switch (ID)
        {
            case R.id.backspaceCar:
            case R.id.backspace:
            {
                // Long-press on backspace clears everything. MODE_DEFAULT_HINT empties the digits,
                // clears the search clicks and hides the hint. The gc call follows the drop of the
                // search results.
                mListSearchModule.clearClicked();
                mNeedClearText = false;

                switchDigitsMode(MODE_DEFAULT_HINT);
                Runtime.getRuntime().gc();
            }
            break;
            case android.R.id.input:
            {
                // Only a field that already holds digits or a picked number goes into in-place
                // editing, at the current cursor position.
                if (mDigitsMode != MODE_DEFAULT_HINT)
                {
                    boolean enterEditMode = true;
                    if (enterEditMode)
                    {
                        final int start = mDigits.getSelectionStart();
                        mDigits.getText().toString();
                        editNumberBeforeCall(null, start);
                    }
                }
                if (!AccumulatorText.isSupportHtcTextSelectionWrapper)
                {
                    mDigits.setCursorVisible(true);
                }
                result = false;
            }
            break;
            case android.R.id.hint:
            {
                viewCallHistoy();
            }
            break;
            case R.id.zero:
            {
                // Long-press on 0 enters '+'. The "12:" tag records that click for the search
                // module.
                mListSearchModule.appendClicked("12:");
                keyPressed(KeyEvent.KEYCODE_PLUS);
            }
            break;
            case R.id.one:
            {
                // With an empty field and no dual-mode build, long-press on 1 looks up speed-dial
                // slot 1 off the UI thread. Otherwise it just types a '1'.
                if ((digits.length() == 0) && !DualModeUtil.isDualModeProject())
                {
                    stopTone();
                    Thread mThread = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();
                            // The lookup uses slot id 1 and column 10 of the speed-dial projection
                            // as its number source.
                            Uri numberLoactionUri = ContentUris.withAppendedId(SpeedDialUtils.CONTENT_URI_LOCATION, 1L);
                            Cursor numberCursor = getContentResolver().query(numberLoactionUri, SpeedDialUtils.PROJECTION_MAP, null, null, null);
                            try
                            {
                                if (numberCursor != null)
                                {
                                    if (numberCursor.moveToFirst())
                                    {
                                        String number = numberCursor.getString(10);
                                        if (!TextUtils.isEmpty(number))
                                        {
                                            // What SPEED_DIAL_QUERY_COMPLIETE does is defined by
                                            // the handler. The thread only posts the number, or an
                                            // empty string when no number is found, so the UI
                                            // thread always gets exactly one reply.
                                            Message msg = mHandler.obtainMessage(SPEED_DIAL_QUERY_COMPLIETE, number);
                                            mHandler.sendMessage(msg);
                                            return;
                                        }
                                    }
                                }
                                // This is reached when the cursor is null, has no rows, or the
                                // stored number is empty.
                                Message msg = mHandler.obtainMessage(SPEED_DIAL_QUERY_COMPLIETE, "");
                                mHandler.sendMessage(msg);
                            }
                            finally
                            {
                                // The finally block closes the cursor on every path, including the
                                // early return after a number is found.
                                if (numberCursor != null)
                                {
                                    numberCursor.close();
                                }
                            }
                        }
                    };
                    mThread.start();
                }
                else
                {
                    mListSearchModule.appendClicked("1:");
                    keyPressed(KeyEvent.KEYCODE_1);
                }
            }
            break;
            case R.id.two:
            {
                // On an empty field, long-press on 2 to 9 posts MSG_LONG_PRESS_DIGIT with arg1 = 1
                // and arg2 = the digit (here 2). Once digits exist the key only types its digit
                // with a "n:" search tag.
                if ((digits.length() == 0))
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 2;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_2, "2:");
                }
            }
            break;
            case R.id.three:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 3;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_3, "3:");
                }
            }
            break;
            case R.id.four:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 4;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_4, "4:");
                }
            }
            break;
            case R.id.five:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 5;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_5, "5:");
                }
            }
            break;
            case R.id.six:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 6;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_6, "6:");
                }
            }
            break;
            case R.id.seven:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 7;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_7, "7:");
                }
            }
            break;
            case R.id.eight:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 8;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_8, "8:");
                }
            }
            break;
            case R.id.nine:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS_DIGIT);
                    msg.arg1 = 1;
                    msg.arg2 = 9;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_9, "9:");
                }
            }
            break;
            case R.id.img_1x1:
            {
                // The 1x1 key's long-press inserts ',' at the cursor when long click is supported,
                // which is when IP dial is not. With per-SIM IP dial it applies the SIM1 prefix if
                // that list is non-empty. Otherwise the multiple-star handling runs.
                if (SUPPORT_LONG_CLICK)
                {
                    mListSearchModule.appendClicked("13:");
                    Editable edit = mDigits.getText();
                    int pos = Selection.getSelectionStart(edit);
                    edit.insert(pos, String.valueOf(','));
                }
                else if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM)
                {
                    if (mIsSupportIpDialBySim1 && mIpDialListBySim1.size() > 0)
                    {
                        mIpDialRecognizeFlag = true;
                        editNumberWithIpDialPrefix();
                    }
                    else
                    {
                        processMultipleStarKey(mDigits.getText());
                    }
                }
                else
                {
                    processMultipleStarKey(mDigits.getText());

                }
            }
            break;
            case R.id.img_1x2:
            {
                boolean isCdmaPhone = CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA;

                // The option list is built only where hiding the number is allowed (non-CDMA) or on
                // DD projects. Ids: MENU_ITEM_IP_DIAL, MENU_ITEM_INSERT_POUND (inserts ';'),
                // MENU_ITEM_HIDE_NUMBER and MENU_ITEM_NOT_HIDE_NUMBER; only one of the last two is
                // offered based on the current state.
                if ((SUPPORT_HIDE_NUMBER && !isCdmaPhone) || DualModeUtil.isDDProject())
                {
                    ArrayList<Integer> array = new ArrayList<Integer>();
                    if (HtcIpDialActivity.isEnabled() && getIpDialItemCount() > 0 && !HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM) array.add(MENU_ITEM_IP_DIAL);
                    if (SUPPORT_LONG_CLICK) array.add(MENU_ITEM_INSERT_POUND);
                    boolean enableOption = true;
                    if (DualModeUtil.isDDProject())
                    {
                        HtcTelephonyManager tm = HtcTelephonyManager.getDefault();
                        int cardState = WrapTelephonyManager.getSimState(DualModeUtil.SLOT_TYPE_CARD_2);
                        // With no telephony manager, card state 0 is not 5, so the hide/show
                        // option stays off.
                        if (tm == null) cardState = 0;

                        // 5: SIM ready
                        enableOption = cardState == 5;
                    }
                    if (enableOption) array.add(mHideNumber ? MENU_ITEM_NOT_HIDE_NUMBER : MENU_ITEM_HIDE_NUMBER);

                    // With per-SIM IP dial the built list is not shown, and the prefix editor
                    // opens instead.
                    if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM)
                    {
                        mIpDialRecognizeFlag = false;
                        mIpDialInContextMenu = false;
                        editNumberWithIpDialPrefix();
                    }
                    else
                    {
                        showOptionsDialogAfterLongClick(array);
                    }
                }
                else
                {
                    // Without the option dialog, long-press prefers the IP dial prefix, then ';'
                    // or '#' depending on long-click support.
                    if (HtcIpDialActivity.isEnabled() && getIpDialItemCount() > 0)
                    {
                        editNumberWithIpDialPrefix();
                    }
                    else
                    {
                        if (SUPPORT_LONG_CLICK)
                        {
                            insertPound();
                        }
                        else
                        {
                            mListSearchModule.appendClicked("11:");
                            keyPressed(KeyEvent.KEYCODE_POUND);
                        }
                    }
                }
            }
            break;
            default:
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Maps option ids to labels, and a tap maps back through the same list. Index i in items
     * matches array.get(i). An id with no case leaves a null label.
     */
    private void showOptionsDialogAfterLongClick(final ArrayList<Integer> array)
    {
        String[] items = new String[array.size()];
        Resources res = getBaseContext().getResources();
        for (int i = 0; i < array.size(); i++)
        {
            switch (array.get(i))
            {
                case MENU_ITEM_HIDE_NUMBER:
                    items[i] = res.getString(R.string.hide_number_for_this_time);
                    break;
                case MENU_ITEM_NOT_HIDE_NUMBER:
                    items[i] = res.getString(R.string.not_hide_number_for_this_time);
                    break;

                case MENU_ITEM_INSERT_POUND:
                    items[i] = res.getString(R.string.insert_pound);
                    break;

                case MENU_ITEM_IP_DIAL:
                    items[i] = res.getString(R.string.htc_ip_dial);
                    break;

                default:
                    break;
            }
        }

        new HtcAlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (array.get(which))
                {
                    case MENU_ITEM_HIDE_NUMBER:
                        setHideNumberEnabled(true);
                        break;
                    case MENU_ITEM_NOT_HIDE_NUMBER:
                        setHideNumberEnabled(false);
                        break;

                    case MENU_ITEM_INSERT_POUND:
                        insertPound();
                        break;

                    case MENU_ITEM_IP_DIAL:
                        editNumberWithIpDialPrefix();
                        break;

                    default:
                        break;
                }
            }
        }).setIsAutoMotive(isActuallyInCarMode()).setTitle(getDialerString(R.string.option)).show();
    }

    /**
     * Inserts ';' at the current selection start of the digits, tagged "14:" for the search
     * module.
     */
    private void insertPound()
    {
        mListSearchModule.appendClicked("14:");
        Editable edit = mDigits.getText();
        int pos = Selection.getSelectionStart(edit);
        edit.insert(pos, String.valueOf(';'));
    }

    /**
     * Only the flag and the bar text change. The flag is read when the call is placed.
     */
    private void setHideNumberEnabled(boolean enabled)
    {
        mHideNumber = enabled;
        updateBarText(false);
    }

    /**
     * Calls voicemail with an empty voicemail URI. The system looks up the number, so this only
     * checks that one is set and hands off to the missing-number flow if not.
     */
    void callVoicemail()
    {
        if (!TextUtils.isEmpty(getVoiceMailNumber()))
        {
            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("voicemail", "", null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!DialerWrapCustomizationManager.isVerizonSku())
            {
                // show the dialpad in call except on Verizon SKUs
                intent.putExtra("com.android.phone.ShowDialpad", true);
            }
            callDirectly(intent);
            // Back to MODE_DEFAULT_HINT after dialing, which clears the typed digits.
            switchDigitsMode(MODE_DEFAULT_HINT);
        }
        else
        {
            handleMissingVoiceMailNumber();
        }
    }

    private void updateImageView(ImageView displayView, ListItemCache cache, long photoId)
    {
        if (displayView == null) return;

        // A photoId of 0 or less means no photo, so the default image (type 0) is shown instead.
        if (photoId <= 0)
        {
            updateImage(cache, null, 0);
        }
        else
        {
            ContentResolver contentResolver = getContentResolver();
            Bitmap bitmap = null;
            if (contentResolver != null)
            {
                bitmap = com.htc.contactslib.util.PhotoUtils.Thumbnails.loadThumbnail(contentResolver, photoId);
            }
            updateImage(cache, bitmap, 0);
        }
    }
    /**
     * The badge is redrawn only when the photo type changes, or always for type 2. A null bitmap
     * falls back to the default drawable for the type.
     */
    private void updateImage(ListItemCache cache, Bitmap bitmap, int type)
    {
        if (cache.photoType != type || 2 == type)
        {
            if (bitmap != null)
            {
                cache.photo.getBadge().setImageBitmap(bitmap);
            }
            else
            {
                if (isActuallyInCarMode())
                {
                    // car mode uses the matching default image variants
                    if (type == 1) type = 9;
                    else if (type == 10) type = 11;
                    else if (type == 0) type = 8;
                }
                cache.photo.getBadge().setImageDrawable(PhotoUtils.getUtility().getDrawable(type));
            }
        }
    }

    private void initDigitsArea(TextView view)
    {
        if (view != null)
        {
            view.setOnClickListener(this);
            view.setOnTouchListener(this);
            view.setOnLongClickListener(this);
        }
    }

    private void updateUserSelection(boolean force)
    {
        int position = getSelectedItemPosition();
        if (force || position != mPosOfUserSelect)
        {
            updateUserSelectionByPosition(position);
        }
    }

    /**
     * Puts the chosen list row's number into the digits field and records the name, id, number and
     * type for the call intent. A failure is logged and treated as no number.
     */
    private void updateUserSelectionByPosition(int position)
    {
        mPosOfUserSelect = position;
        CharSequence number = null;

        try
        {
            IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
            SearchableObjectData data = (SearchableObjectData) adapter.getItem(position);
            number = adapter.getNumber(data);

            // In MODE_USER_INPUT the typed text is kept before it is replaced by the picked number.
            if (mDigitsMode == MODE_USER_INPUT) mDigitsTextCache = mDigits.getText().toString();
            // Set before setText so the text change this causes does not start a new smart search.
            mDisableSmartSearch = true;
            mDigits.setText(number);

            mExtraInfoForSelectedPhoneIntent.clean();

            // A negative position means no row is selected. The extra info stays cleared in that
            // case.
            if (mPosOfUserSelect >= 0)
            {
                View v = getListView().getSelectedView();
                if (v != null)
                {
                    ListItemCache cache = (ListItemCache) v.getTag();
                    if (cache != null) {
                        mExtraInfoForSelectedPhoneIntent.bHasPhoto = SearchableObjectUtils.hasPhoto(cache.data);
                    }
                }
                mExtraInfoForSelectedPhoneIntent.sName = SearchableObjectUtils.getName(data);
                mExtraInfoForSelectedPhoneIntent.sId = String.valueOf(SearchableObjectUtils.getContactId(data));

                mExtraInfoForSelectedPhoneIntent.sNumber = adapter.getNumber(data);
                mExtraInfoForSelectedPhoneIntent.sNumberType = adapter.getPhoneType(data);

            }
        }
        catch (Exception e)
        {
            Log.e("HtcDialer", "updateUserSelectionByPosition", e);
        }

        // A picked number switches to MODE_USER_SELECT. No number, including after an exception,
        // returns to MODE_DEFAULT_HINT.
        if (!TextUtils.isEmpty(number))
        {
            switchDigitsMode(MODE_USER_SELECT);
        }
        else
        {
            switchDigitsMode(MODE_DEFAULT_HINT);
        }
    }

    /**
     * Modes: MODE_DEFAULT_HINT idle or empty, MODE_USER_INPUT typing, MODE_USER_SELECT number
     * picked from the list. Asking for the current mode again still does the refresh work:
     * MODE_DEFAULT_HINT clears the text, and other modes move the cursor to the end unless in edit
     * mode.
     */
    private void switchDigitsMode(int mode)
    {
        if (DEBUG)
        {
            Log.d("HtcDialer", "switchDigitsMode(): mode = " + String.valueOf(mode));
        }

        if (mDigitsMode == mode)
        {
            if (mode == MODE_DEFAULT_HINT)
            {
                if (FeatureUtil.isSupportTouchPal()) setYellowContactsExpansion(false);

                if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                {
                    switchDigitsMode_CDMA_DEFAULT_HINT();
                }
            }
            if (mode == MODE_DEFAULT_HINT)
            {
                if (mCreated)
                {
                    mPosOfUserSelect = -1;
                    if (!bReturn_MESSAGE_MOVE_TOP)
                    {
                        // MSG_MOVE_TOP is posted after 200 ms unless bReturn_MESSAGE_MOVE_TOP is set,
                        // and only after creation.
                        mHandler.sendEmptyMessageDelayed(MSG_MOVE_TOP, 200L);
                    }
                }
                
                if (ConfigUtils.isPortrait()) toggleDialpad();

                if (mDigits != null && !TextUtils.isEmpty(mDigits.getText()))
                {
                    mDigits.getText().clear();
                    if (DEBUG)
                    {
                        Log.d("HtcDialer", "Text of mDigits needs to clear");
                    }
                }
            }
            else if (!mIsEditMode && mDigits != null)
            {
                Selection.setSelection(mDigits.getText(), mDigits.getText().length());
            }
        }
        else if (mDigits != null && mHintArea != null && mBackspace != null)
        {
            // Set first so the rest of this method and any text listeners see the new mode.
            mDigitsMode = mode;

            switch (mode)
            {
                case MODE_DEFAULT_HINT:
                {
                    if (mListSearchModule != null) mListSearchModule.clearClicked();

                    if (!TextUtils.isEmpty(mDigits.getText()))
                    {
                        mDigits.getText().clear();
                        if (DEBUG)
                        {
                            Log.d("HtcDialer", "Text of mDigits needs to clear");
                        }
                    }

                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                        switchDigitsMode_CDMA_DEFAULT_HINT();
                    else
                    {
                        getDialerResources().getInteger(R.integer.hint_visible);
                        if (!isActuallyInCarMode() && !DialerKeypad.isBigDialPad())
                        {
                            mHintArea.setVisibility(View.GONE);
                        }
                    }

                    if (mCreated)
                    {
                        mPosOfUserSelect = -1;
                        if (!bReturn_MESSAGE_MOVE_TOP)
                        {
                            mHandler.sendEmptyMessageDelayed(MSG_MOVE_TOP, 200L);
                        }
                    }

                    if (ConfigUtils.isPortrait()) 
                    		toggleDialpad();

                    if (DEBUG)
                    {
                        Log.d("HtcDialer", "Current config is " + getResources().getConfiguration());
                    }
                    // Leaving for MODE_DEFAULT_HINT drops any pending calendar event URI and leaves
                    // edit mode.
                    if (!TextUtils.isEmpty(mCalendarEventUri))
                    {
                        mCalendarEventUri = null;
                    }
                    mIsEditMode = false;
                }
                break;

                case MODE_USER_INPUT:
                {
                    mHintArea.setVisibility(View.GONE);
                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                    {
                        if (mCdmaPowerSaveModeHintArea != null) mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                        if (mCdmaE911ModeHintArea != null) mCdmaE911ModeHintArea.setVisibility(View.GONE);
                    }
                    if (isActuallyInCarMode())
                    {
                        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                        {
                            if (mCarmode_CdmaE911ModeHintArea != null) mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                        }
                    }
                }
                break;

                case MODE_USER_SELECT:
                {
                    mHintArea.setVisibility(View.GONE);
                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                    {
                        if (mCdmaPowerSaveModeHintArea != null) mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                        if (mCdmaE911ModeHintArea != null) mCdmaE911ModeHintArea.setVisibility(View.GONE);
                    }
                    if (isActuallyInCarMode())
                    {
                        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                        {
                            if (mCarmode_CdmaE911ModeHintArea != null) mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
        else
        {
            Log.w("HtcDialer", "siwtchDigitMode: Some thing wrong");
        }

        // Runs for both branches. In MODE_DEFAULT_HINT the search mode goes to KEYPAD_SEARCH unless
        // it is HANDWRITE_SEARCH, and the cursor is hidden either way.
        if (mDigitsMode == MODE_DEFAULT_HINT)
        {
            if (getSearchMode() != SearchModule.HANDWRITE_SEARCH)
            {
                setSearchMode(SearchModule.KEYPAD_SEARCH);
                if(mDigits != null)
                {
                    mDigits.setCursorVisible(false);
                }
            }
            if(mDigits != null)
            {
                mDigits.setCursorVisible(false);
            }
        }

        // Runs on every call, since the call button and voice-dial state depend on the mode and
        // the digits.
        enableCallButton();
        switchVoiceDialingMode();
    }


    /**
     * Picks which hint area shows above the digits, judged only by the phone type of card 1. Order
     * of precedence: car-mode emergency hint, then power-save hint, then emergency hint, then the
     * plain case that hides all CDMA hints.
     */
    private void switchDigitsMode_CDMA_DEFAULT_HINT() {
	// phone type of card 1
	mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        if(mPhoneType == TelephonyManager.PHONE_TYPE_CDMA)
        {
			// In car mode the emergency hint goes to its own car-mode area. This branch only makes
			// that area visible; it hides none of the other hint areas.
			if ((isActuallyInCarMode()
                    && mCdmaE911Receiver != null
                    && mCarmode_CdmaE911ModeHintArea!=null
                    && mCdmaE911Receiver.isEmergencyMode())) {
                Log.d("HtcDialer",
                        "car mode: switchDigitsMode_CDMA_DEFAULT_HINT, mCarmode_CdmaE911ModeHintArea.setVisibility");
                mCarmode_CdmaE911ModeHintArea.setVisibility(View.VISIBLE);
                if (mCarmode_CdmaE911ModeHint != null) {
                    mCarmode_CdmaE911ModeHint.requestFocus();
                }
            } else if ((mCdmaStateReceiver != null)
                    && (mCdmaPowerSaveModeHintArea != null) && (mCdmaStateReceiver.isPowerSaveMode)) {
                       Log.d("HtcDialer", "switchDigitsMode_CDMA_DEFAULT_HINT, mCdmaPowerSaveModeHintArea.setVisibility");

                       // The power-save area is shown only in MODE_DEFAULT_HINT, but the normal
                       // hint is hidden in every mode.
                       if (mDigitsMode == MODE_DEFAULT_HINT) {
                          mCdmaPowerSaveModeHintArea.setVisibility(View.VISIBLE);
                        }


                        // mHintArea is dereferenced here without a null check, so this branch
                        // needs it to exist.
                        mHintArea.setVisibility(View.GONE);

                        if (mCdmaPowerSaveModeHint != null) {
                            mCdmaPowerSaveModeHint.requestFocus();
                        }

                        if (mCdmaE911ModeHintArea != null) {
                            mCdmaE911ModeHintArea.setVisibility(View.GONE);
                        }
            } else if ((mCdmaE911Receiver != null)
                       && (mCdmaE911ModeHintArea != null) && (mCdmaE911Receiver.isEmergencyMode())) {
                        Log.d("HtcDialer", "switchDigitsMode_CDMA_DEFAULT_HINT, mCdmaE911ModeHintArea.setVisibility");


                   // The emergency hint shows only while no digits are typed; once a digit is
                   // entered it gives way so the typed number stays in view.
                   if (mCdmaE911ModeHintArea != null) {
                        if (android.text.TextUtils.isEmpty(mDigits.getText()))
                            mCdmaE911ModeHintArea.setVisibility(View.VISIBLE);
                        else
                           mCdmaE911ModeHintArea.setVisibility(View.GONE);
                   }

                mHintArea.setVisibility(View.GONE);

                if (mCdmaE911ModeHint != null) {
                    mCdmaE911ModeHint.requestFocus();
                }
                if (mCdmaPowerSaveModeHintArea != null) {
                    mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                }
                } else if (null != mHintArea) {
                    // The result of this lookup is discarded; the call has no effect on the
                    // visibility set below.
                    getDialerResources().getInteger(R.integer.hint_visible);
                    // The normal hint is hidden only outside car mode and with the small keypad.
                    // Otherwise its visibility is left unchanged, not forced visible.
                    if (!isActuallyInCarMode() && !DialerKeypad.isBigDialPad()) {
                        mHintArea.setVisibility(View.GONE);
                    }

                    if (mCdmaPowerSaveModeHintArea != null)
                        mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);

                    if (mCdmaE911ModeHintArea != null)
                        mCdmaE911ModeHintArea.setVisibility(View.GONE);

                    if (mCarmode_CdmaE911ModeHintArea != null)
                        mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                }
        }else {
		// Non-CDMA phones never show the power-save or emergency hints, so all of them are hidden
		// here. This is the same body as the CDMA fallback above.
		if (null != mHintArea) {
                    getDialerResources().getInteger(R.integer.hint_visible);
                    if (!isActuallyInCarMode() && !DialerKeypad.isBigDialPad()) {
                        mHintArea.setVisibility(View.GONE);
                    }

                    if (mCdmaPowerSaveModeHintArea != null)
                        mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);

                    if (mCdmaE911ModeHintArea != null)
                        mCdmaE911ModeHintArea.setVisibility(View.GONE);

                    if (mCarmode_CdmaE911ModeHintArea != null)
                        mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                }

        }

    }

    private void expandListView() {
        expandListView(true);
    }

    private void shrinkListView() {
        expandListView(false);
    }

    /**
     * Sets the search list height for the expanded or shrunk state. The margins come from
     * getExpandListViewMargin, and mIsListExpanded records the result for later checks.
     */
    private void expandListView(boolean expand) {

        String s = expand? "expanded" : "shrinked";
        // Before shrinking, a delayed move-to-top is queued, so after shrinking the selection is
        // pulled back into the smaller visible area.
        if (!expand){
            moveSelectionToTop();
        }

        mIsListExpanded = expand;

        ViewGroup.MarginLayoutParams listLayoutParams =
                getExpandListViewMargin(expand, mList);

        mList.setLayoutParams(listLayoutParams);

        if (DEBUG)
           Log.d("HtcDialer","The list view has been already " + s + " now");

   }

    /**
     * Same expand and shrink as the search list, but for the contact detail list; the action items
     * are shown only when expanded. It does nothing but log if the adapter or list is missing.
     */
    private void expandContactDetailListView(boolean expand){
        if (DEBUG)
          Log.d("HtcDialer","Contact detail list view is " + (expand? "Expand." : "Shrink."));

        if ( mContactDetailAdapter != null && mContactDetailList!=null){
            mContactDetailAdapter.setActionItemVisible(expand);
            ViewGroup.MarginLayoutParams listLayoutParams =
                    getExpandListViewMargin(expand, mContactDetailList);

            mContactDetailList.setLayoutParams(listLayoutParams);
        } else {
            if (DEBUG)
                Log.d("HtcDialer","expandContactDetailListView: mContactDetailAdapter or mContactDetailList is null");
        }

    }

    /**
     * Posts MSG_MOVE_TOP after 200 ms. It is skipped when nothing below the top is selected
     * (position 0 or less), or when bReturn_MESSAGE_MOVE_TOP is set.
     */
    private void moveSelectionToTop() {
        if (DEBUG)
            Log.d("HtcDialer","moveSelectionToTop");
        if(mPosOfUserSelect > 0 && !bReturn_MESSAGE_MOVE_TOP )
            mHandler.sendEmptyMessageDelayed(MSG_MOVE_TOP, 200);

    }

    private void callOut()
    {
        callOut(false);
    }

    /**
     * Voice search mode (VOICE_SEARCH) with results calls the number of the item at position 1, not
     * 0. In any other mode only digits modes MODE_DEFAULT_HINT to MODE_USER_SELECT place a call,
     * and other modes ignore the call request.
     */
    private void callOut(boolean isVideo) {
        IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();

        if (adapter != null && adapter.getCount() > 0 &&
                (getSearchMode() == SearchModule.VOICE_SEARCH)) {

            if (DEBUG)
                Log.d("HtcDialer","[callOut] Voice Search flow, mDigitsMode:" + mDigitsMode +
                        " search count:" + adapter.getCount());

            String number = null;

            int pos = 1;
            SearchableObjectData data = (SearchableObjectData) adapter.getItem(pos);

            if(data != null) {
                number = adapter.getNumber(data);
            }

            // number stays null when the item at position 1 is not a SearchableObjectData entry
            // with data, and placeCall still receives it.
            placeCall(number);

        } else {

            if (DEBUG)
                Log.d("HtcDialer","[callOut] none Voice Search or none speed dial flow mDigitsMode:"
                        + mDigitsMode);

            switch (mDigitsMode) {
                case MODE_DEFAULT_HINT:
                case MODE_USER_INPUT:
                case MODE_USER_SELECT:
                    placeCall(isVideo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the bottom task bar. It sizes the bar for car mode, the big keypad or the normal
     * keypad and for soft keys; sets the call button text sizes; wires D-pad focus; and ends by
     * showing the bar. It is safe to call again, because the view lookup happens only once.
     */
    private void initTaskBar() {
        if(DEBUG)
            Log.d("HtcDialer","initTaskBar");

        DialerApp app = DialerApp.getInstance();
        if (mTaskBar == null) {
            mTaskBar = (ButtonGroup) findViewById(R.id.task_bar);
            mTaskBar.setLayoutResources(DialerApp.getDialerLayoutRes());
        }
        app.resetTaskBarLayout();

		final View leftbutton = mTaskBar.findViewById(R.id.left_img_button);
        final View rightbutton = mTaskBar.findViewById(R.id.right_img_button);


        Configuration config = getContext().getResources().getConfiguration();
        if(!isActuallyInCarMode()) {
            boolean bigDialpad = DialerKeypad.isBigDialPad();
            if (bigDialpad) {
				float fontSize = getDialerResources().getDimension(R.dimen.big_call_button_text_size);
				// Dual-mode and VoLTE-video builds have a second call button, so both get the font
				// size. Single-button builds cast center_button without a null check.
				if (DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo())
                {
					HtcKeypadBgBtn callbutton1 =(HtcKeypadBgBtn) mTaskBar.findViewById(R.id.center_button);
	                HtcKeypadBgBtn callbutton2 =(HtcKeypadBgBtn) mTaskBar.findViewById(R.id.sub_call_button);
	                if (callbutton1 != null && callbutton2 != null) {
	                    callbutton1.setPrimaryTextSize(fontSize);
	                    callbutton2.setPrimaryTextSize(fontSize);
	                }
                }
				else {
					((HtcKeypadBgBtn) mTaskBar.findViewById(R.id.center_button)).setPrimaryTextSize(fontSize);
				}



                if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    DialerApp.getInstance();
                    // hasSoftKey selects between the two footer heights; the notouch dimension is
                    // used when the device has no soft keys. Small screens keep the layout height.
                    if (!DialerApp.hasSoftKey) {

                        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.big_footer_height_notouch));
						View big_task_bar = mTaskBar.findViewById(R.id.dialer_cmd_bar);

						big_task_bar.setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.big_footer_height));
                        (mTaskBar.findViewById(R.id.dialer_cmd_bar)).setLayoutParams(lp);
                    }
                }
            } else {
                float fontSize = getDialerResources().getDimension(R.dimen.fixed_dialer_text_size_03);

                if (DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo()) {
                    HtcKeypadBgBtn callbutton1 = (HtcKeypadBgBtn) mTaskBar
                            .findViewById(R.id.center_button);
                    if (callbutton1 != null)
                        callbutton1.setPrimaryTextSize(fontSize);

                    HtcKeypadBgBtn callbutton2 = (HtcKeypadBgBtn) mTaskBar
                            .findViewById(R.id.sub_call_button);
                    if (callbutton2 != null)
                        callbutton2.setPrimaryTextSize(fontSize);
                } else {
                    ((HtcKeypadBgBtn) mTaskBar.findViewById(R.id.center_button))
                            .setPrimaryTextSize(fontSize);
                }

                if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    DialerApp.getInstance();
                    if (!DialerApp.hasSoftKey) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height_notouch));
                        (mTaskBar.findViewById(R.id.dialer_cmd_bar)).setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height));
                        (mTaskBar.findViewById(R.id.dialer_cmd_bar)).setLayoutParams(lp);
                    }
                }
            }
        }
        else {
            // Car mode uses a fixed call-button height and hides both side image buttons. That
            // hiding is what later makes the focus setup take the car-mode path.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, (int)getDialerResources().getDimension(R.dimen.call_button_high));
            View taskbar_carmode = mTaskBar.findViewById(R.id.dialer_cmd_bar);
            taskbar_carmode.setLayoutParams(lp);
			if (leftbutton != null) leftbutton.setVisibility(View.GONE);
            if (rightbutton != null) rightbutton.setVisibility(View.GONE);
        }

        // Small landscape screens scale the bar height by screen height over device width in dp,
        // so it fits the short axis. Example: a screen height of 320dp, a 96px dimension and a
        // width of 1280px at density 2 (640dp) give 320*96/640 = 48px.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenHeight = config.screenHeightDp;
            int deviceWidth = getResources().getDisplayMetrics().widthPixels;
            int mdpi = DisplayMetrics.DENSITY_MEDIUM;
            getResources().getDisplayMetrics();
            // The division is done in float, so 420/160 gives 2.625, the ratio Keypad uses for
            // the same bar height.
            float defDensity = DisplayMetrics.DENSITY_DEVICE_STABLE / (float) mdpi;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, screenHeight*(int)getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height)/(int)(deviceWidth/defDensity));
            View big_task_bar = mTaskBar.findViewById(R.id.dialer_cmd_bar);
            big_task_bar.setLayoutParams(lp);
        }

        mTaskBar.setChildTag(R.id.right_img_button, R.id.search_go_btn, R.string.phone_icon_voice, 0);

        updateBarText(false);

        updateTaskBarRightIcon();
        updateTaskBarLeftIcon();

        mTaskBar.setOnClickListener(this);

        // consume all touches on the task bar
        mTaskBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        int backspaceId = R.id.backspace;
        if ((isActuallyInCarMode()) && ConfigUtils.isLandscape()) {
            backspaceId = R.id.backspaceCar;
        }

        final View backspace = findViewById(backspaceId);
        final View callbutton1 =  mTaskBar.findViewById(R.id.center_button);
        final View callbutton2 =  mTaskBar.findViewById(R.id.sub_call_button);

        if (backspace != null && callbutton1 != null) {
            // A gone left button means car mode, which uses the D-pad focus map. Otherwise
            // backspace leads down to the left button, and when the center button is gone focus
            // links the left button and the sub call button.
            if (leftbutton.getVisibility() == View.GONE) {
                carmodeDPadSettingInit(callbutton1, callbutton2, backspace, backspaceId);
            } else {
                backspace.setNextFocusDownId(R.id.left_img_button);
                if (callbutton1.getVisibility() == View.GONE) {
                    leftbutton.setNextFocusDownId(R.id.sub_call_button);
                    if(callbutton2 != null)
                       callbutton2.setNextFocusUpId(R.id.left_img_button);
                }
            }
        }
        showTaskBar();

        if (VoLteUtils.supportVoLteVideo()) {
            initVoLteTaskBar();
        }

    }

    /**
     * Sets D-pad focus for car mode. Keys 3, 6, 9 and 1x2 keep focus on themselves when moving
     * right, so focus cannot fall off the keypad edge. Focus on the call buttons depends on which
     * of them are visible.
     */
    private void carmodeDPadSettingInit(View callButton1, View callButton2, View backspace, int backspaceId) {
        final View oneButton = findViewById(R.id.one);
        final View twoButton = findViewById(R.id.two);
        final View threeButton = findViewById(R.id.three);
        final View sixButton = findViewById(R.id.six);
        final View nineButton = findViewById(R.id.nine);
        final View img12Button = findViewById(R.id.img_1x2);

        // This landscape car-mode block runs before the null guard below, so any missing keypad
        // view or action bar throws here instead of logging a failure.
        if (DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape()) {
            mDigits.setFocusable(false);
            // These right-wrap targets are overwritten a few lines below by the self-targets, so
            // only the call-button and action-bar links from this block remain.
            threeButton.setNextFocusRightId(R.id.four);
            sixButton.setNextFocusRightId(R.id.seven);
            nineButton.setNextFocusRightId(R.id.img_1x1);
            img12Button.setNextFocusRightId(R.id.center_button);
            callButton1.setNextFocusUpId(img12Button.getId());
            actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
            backspace.setOnKeyListener(this);
            getListView().setOnKeyListener(this);
        }

        if (oneButton == null || twoButton == null || threeButton == null || sixButton == null || nineButton == null
                || img12Button == null || callButton1 == null || callButton2 == null || backspace == null || getListView() == null) {
            Log.i("HtcDialer", "carmodeDPadSettingInit fail");
            return;
        }

        int mode = 0; // 0: no button, 1: both buttons, 2: center visible only, 3: call_button visible only
        backspace.setNextFocusDownId(R.id.three);
        if (!ConfigUtils.isLandscape()) {
            backspace.setNextFocusUpId(getListView().getId());
            backspace.setNextFocusLeftId(backspaceId);
            getListView().setNextFocusDownId(backspaceId);
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
        } else {
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
            // In landscape, moving down from the list stays on the list; in portrait, moving down
            // from the list goes to backspace.
            getListView().setNextFocusDownId(getListView().getId());
        }
        oneButton.setNextFocusUpId(backspaceId);
        twoButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusRightId(R.id.three);
        sixButton.setNextFocusRightId(R.id.six);
        nineButton.setNextFocusRightId(R.id.nine);
        img12Button.setNextFocusRightId(R.id.img_1x2);
        if ( callButton1.getVisibility() == View.VISIBLE && callButton2.getVisibility() == View.VISIBLE) {
            // both buttons are visible
            mode = 1;
            callButton1.setNextFocusUpId(R.id.zero);
            callButton1.setNextFocusRightId(R.id.sub_call_button);
            callButton2.setNextFocusUpId(R.id.zero);
            callButton2.setNextFocusLeftId(R.id.center_button);
            if (ConfigUtils.isLandscape()) {
                callButton1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callButton1.getVisibility() == View.VISIBLE && callButton2.getVisibility() == View.GONE) {
            // center button is visiible ; sub_call_button is gone
            mode = 2;
            callButton1.setNextFocusUpId(R.id.zero);
            if (ConfigUtils.isLandscape()) {
                callButton1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callButton1.getVisibility() == View.GONE && callButton2.getVisibility() == View.VISIBLE) {
            // center button is gone ; sub_call_button is visiible
            mode = 3;
            callButton2.setNextFocusUpId(R.id.zero);
            if (ConfigUtils.isLandscape()) {
                callButton2.setNextFocusLeftId(getListView().getId());
            }
        }
        Log.i("HtcDialer", "carmodeDPadSettingUpdate, mode: " + mode);
    }

    /**
     * Same focus map as carmodeDPadSettingInit, but the visibilities are passed in, so a caller
     * can apply the map before the views actually change visibility. The mode is logged only.
     */
    private void carmodeDPadSettingUpdate(View callBtn1, View callBtn2,
            int callBtn1Visibility, int callBtn2Visibility, View backspace, int backspaceId) {
        final View oneButton = findViewById(R.id.one);
        final View twoButton = findViewById(R.id.two);
        final View threeButton = findViewById(R.id.three);
        final View sixButton = findViewById(R.id.six);
        final View nineButton = findViewById(R.id.nine);
        final View img12Button = findViewById(R.id.img_1x2);

        if (oneButton == null || twoButton == null || threeButton == null || sixButton == null || nineButton == null
                || img12Button == null || callBtn1 == null || callBtn2 == null || backspace == null || getListView() == null) {
            Log.i("HtcDialer", "carmodeDPadSettingUpdate fail");
            return;
        }

        // 0: no button, 1/2: both buttons, 3/4: center visible only, 5/6: sub call button visible only;
        // the even value of each pair is used in landscape
        int mode = 0;
        backspace.setNextFocusDownId(R.id.three);
        if (!ConfigUtils.isLandscape()) {
            backspace.setNextFocusUpId(getListView().getId());
            backspace.setNextFocusLeftId(backspaceId);
            getListView().setNextFocusDownId(backspaceId);
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
        } else {
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
            getListView().setNextFocusDownId(getListView().getId());
        }
        oneButton.setNextFocusUpId(backspaceId);
        twoButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusRightId(R.id.three);
        sixButton.setNextFocusRightId(R.id.six);
        nineButton.setNextFocusRightId(R.id.nine);
        img12Button.setNextFocusRightId(R.id.img_1x2);
        if ( callBtn1Visibility == View.VISIBLE && callBtn2Visibility == View.VISIBLE) {
            // both buttons are visible
            callBtn1.setNextFocusUpId(R.id.zero);
            callBtn1.setNextFocusRightId(R.id.sub_call_button);
            callBtn2.setNextFocusUpId(R.id.zero);
            callBtn2.setNextFocusLeftId(R.id.center_button);
            mode = 1;
            if (ConfigUtils.isLandscape()) {
                mode = 2;
                callBtn1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callBtn1Visibility == View.VISIBLE && callBtn2Visibility == View.GONE) {
            // center button is visiible ; sub_call_button is gone
            callBtn1.setNextFocusUpId(R.id.zero);
            mode = 3;
            if (ConfigUtils.isLandscape()) {
                mode = 4;
                callBtn1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callBtn1Visibility == View.GONE && callBtn2Visibility == View.VISIBLE) {
            // center button is gone ; sub_call_button is visiible
            callBtn2.setNextFocusUpId(R.id.zero);
            mode = 5;
            if (ConfigUtils.isLandscape()) {
                mode = 6;
                callBtn2.setNextFocusLeftId(getListView().getId());
            }
        }

        Log.i("HtcDialer", "carmodeDPadSettingUpdate, mode: " + mode);
    }

    private void initVoLteTaskBar() {
        initVideoCallButton();

        final Resources res = this.getBaseContext().getResources();
        if (this.mTaskBar != null) {
            if (VoLteUtils.isSupportIconCallButtonForVT()) {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call,
                        R.drawable.icon_btn_video_off_light_xl, 0);
            } else {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call,
                        0, res.getString(R.string.video_call), true);
            }
            this.mTaskBar.setPreferred(R.id.sub_call_button, true);
        }

        // Without the always-shown option the video button starts hidden and is shown later by
        // other code.
        if (VoLteUtils.isAlwaysShowVideoCallButton(this.getBaseContext())) {
            showVideoCallButton(true);

        } else {
            showVideoCallButton(false);
        }
    }

    private void handleMissingVoiceMailNumber() {
        if (DEBUG) Log.i("HtcDialer", "handleMissingVoiceMailNumber");
        // MSG_DONT_ADD_VOICEMAIL_NUMBER is sent on OK or cancel and MSG_ADD_VOICEMAIL_NUMBER on
        // "add number"; the handler decides what each does.
        Message msg = Message.obtain(mHandler);
        msg.what = MSG_DONT_ADD_VOICEMAIL_NUMBER;
        Message msg2 = Message.obtain(mHandler);
        msg2.what = MSG_ADD_VOICEMAIL_NUMBER;
        mMissingVoicemailDialog = createMissingVoicemailDialog(msg, msg2);
        mMissingVoicemailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        mMissingVoicemailDialog.show();
    }

    private HtcAlertDialog createMissingVoicemailDialog(final Message msg, final Message msg2) {
        int resId;
        if (FeatureUtil.enableRUIMCard()) {
            resId = R.string.no_uimsim_vm_number_msg;
        } else {
            resId = R.string.no_vm_number_msg;
        }

        final Resources res = this.getBaseContext().getResources();

       HtcAlertDialog dialog = new HtcAlertDialog.Builder(getActivity())
                .setTitle(res.getString(R.string.no_vm_number))
                .setMessage(res.getString(resId))
                .setPositiveButton(
                        res.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DEBUG) Log.i("HtcDialer", "Missing voicemail AlertDialog: POSITIVE click...");
                                msg.sendToTarget();
                            }
                        })
                .setNegativeButton(
                        res.getString(R.string.add_vm_number_str), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DEBUG) Log.i("HtcDialer", "Missing voicemail AlertDialog: NEGATIVE click...");
                                msg2.sendToTarget();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (DEBUG) Log.i("HtcDialer", "Missing voicemail AlertDialog: CANCEL handler...");
                        msg.sendToTarget();
                    }
                })
                .setIsAutoMotive(isActuallyInCarMode())
                .create();
      // Only the buttons or back may close the dialog, so one of the two messages is always sent.
      dialog.setCanceledOnTouchOutside(false);


       return dialog;
    }

    private void addVoiceMailNumberPanel() {
        // Dismissed and dropped before leaving for the settings screen so the dialog cannot
        // reappear or leak.
        if(mMissingVoicemailDialog != null) {
            mMissingVoicemailDialog.dismiss();
            mMissingVoicemailDialog = null ;
        }
        if (DEBUG) Log.i("HtcDialer", "show vm setting");
        // Uses an explicit component in the phone app; safeStartActivity takes care of launch
        // failures.
        final Intent intent = new Intent("com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL");
        intent.setClassName("com.android.phone", "com.android.phone.CallFeaturesSetting");

        DialerUtils.safeStartActivity(this, intent);
    }

    private void dontAddVoiceMailNumber() {
        if(mMissingVoicemailDialog != null) {
          mMissingVoicemailDialog.dismiss();
          mMissingVoicemailDialog = null ;
        }
    }

    private boolean doSpeedDial(int location) {
        boolean isSpeedDial = false ;
        // Only keys 2 through 9 are looked up; 0, 1 and any other value skip the query and return
        // false without touching the content resolver.
        if( (2 <= location) && (location <= 9)) {
          // The slot number is appended as the row id of the location URI.
          Uri numberLoactionUri = ContentUris.withAppendedId(SpeedDialUtils.CONTENT_URI_LOCATION, location);
            Cursor numberCursor = getContentResolver().query(numberLoactionUri, SpeedDialUtils.PROJECTION_MAP, null, null, null);
            // An empty or null cursor means the slot has no entry and is not treated as a speed
            // dial.
            if (numberCursor != null && numberCursor.moveToFirst()) {
                SimpleContactInfo info = SpeedDialUtils.createContactInfo(numberCursor);
                if (info != null) {
                  info.bHasPhoto = hasPhoto(info.personId);
                  // Speed dial may also start a video call
                  if (VoLteUtils.supportVoLteVideo()) {
                      placeCall(info, null, false);
                  } else {
                      placeCallOrEditNumberBeforeCall(info, null, false);
                  }
                  isSpeedDial = true ;
                } else if(SpeedDialUtils.isCustomized(numberCursor)) {
                    isSpeedDial = true;
                }
            }

            // The cursor is closed on every path, including when moveToFirst() fails.
            if(numberCursor != null) {
                numberCursor.close();
            }
        }

        return isSpeedDial ;
    }

    public void cancelEditMode() {
        if(mIsEditMode) {
          mIsEditMode = false;
          mDigits.setCursorVisible(mIsEditMode);
        }
        // Cleared even when edit mode was already off so a pending clear request is always
        // dropped.
        mNeedClearText = false;
    }

    protected BaseAdapter newContactDetailAdapter(Context context, HashMap<Long, Integer> pivot, int totalCount) {
        mContactDetailAdapter = new ContactDetailAdapter(this, mContext, pivot, totalCount);
        mContactDetailAdapter.setOnNumberClickListener(new ContactDetailAdapter.OnContactDetailItemClickListener() {
            @Override
            public void onClick(String number, SearchableObjectData contactData) {
                placeCallFromListItem(number, contactData);
            }
        });
        mContactDetailAdapter.setOnSmsBtnClickListener(new ContactDetailAdapter.OnContactDetailItemClickListener() {
            @Override
            public void onClick(String number, SearchableObjectData contactData) {
              startSMSActivity(number);
            }
        });
        mContactDetailAdapter.setOnContactCardClickListener(new ContactDetailAdapter.OnActionButtonClickListener() {
            @Override
            public void onClick(String number, SearchableObjectData contactData, boolean isEmergency) {
                SearchableContactData contact = SearchableObjectUtils.getContact(contactData);
                if (contact != null) {
                    viewContactCard(contactData, null);
                } else if (isEmergency) {
                    viewUnknownContactCard(number);
                } else {
                  addToContact(number);
                }
                // Hide the video call button after leaving for the contact card
                if (VoLteUtils.supportVoLteVideo() && !VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
                    showVideoCallButton(false);
                }
            }
        });
        mContactDetailList.setAdapter(mContactDetailAdapter);
        mContactDetailList.setOnItemClickListener(mContactDetailAdapter);
        mContactDetailList.setDividerController(new IDividerController() {
            @Override
            public int getDividerType(int position) {
                // Row 0 gets divider type 0 and every other row type 1.
                if(position == 0)
                    return 0;
                else
                    return 1;
            }
        });

        expandContactDetailListView(false);
        registerForContextMenu(mContactDetailList);

        return mContactDetailAdapter;
    }

    private void placeCallFromListItem(String number, SearchableObjectData contactData) {
        if (DialerApp.LOGGABLE) Log.d("HtcDialer", "placeCallFromListItem()");

        // Calls from list items are marked as not coming from the call button.
        mFromCallButton = false;
        // Empty numbers and null data are only logged, and no call is placed.
        if (TextUtils.isEmpty(number)) {
            if (DEBUG) Log.d("HtcDialer", "placeCallFromListItem() number is empty");
        } else if (contactData == null) {
            if (DEBUG) Log.d("HtcDialer", "placeCallFromListItem() contactData is null");
        } else {
            if (AutoTestUtils.isPerformanceProfilerEnable()) {
                AutoTestUtils.writePerformanceLog("DIAL OUT", true, "from list item");
            }

            ListAdapter adapter = getListAdapter();
            String cname = SearchableObjectUtils.getCname(contactData);
            // Bearer type 2 marks a video call log entry
            boolean isVideoCall = SearchableObjectUtils.getCallLogBearerType(contactData) == 2;
            placeCallOrEditNumberBeforeCall(SearchableObjectUtils.convertToSimpleContactInfo(contactData, adapter),
                    cname, SearchableObjectUtils.isCallLog(contactData), isVideoCall);
        }
    }

    private boolean showSaveToPeopleItem() {
        boolean show = false;
        if (getListAdapter() == null) {
            if (DEBUG) Log.d("HtcDialer", "getListAdapter() object is null");
        } else {
            int count = getListAdapter().getCount();
            if (FeatureUtil.isSupportTouchPal()) {
                // With TouchPal, the save item is shown only for a single result that is not a
                // yellow contact expansion; otherwise a single result is enough.
                if (count == 1) {
                    SearchableObjectData object = (SearchableObjectData) getListAdapter().getItem(0);
                    if (!isYellowContactExpasion(object)) {
                        show = true;
                    }
                }
            } else {
                show = count == 1;
            }
        }
        return show;
    }

    @Override
    protected BaseAdapter newSearchListAdapter(ArrayList<SearchableObjectData> list, HashMap<Long, Integer> pivot, int totalCount) {
        return new DialerSearchListAdapter(
                mContext, R.layout.specific_htc_dialer_list_item, list, pivot,
                totalCount, this);
    }

    /**
     * Maps letters to phone keypad digits, upper and lower case alike, e.g. "1-800-FLOWERS"
     * becomes "1-800-3569377". Non-letters pass through unchanged, and letters outside A to Z keep
     * their own value because the switch has no default.
     */
    private String mappedTo12KeyNumber(String sNumber) {
        StringBuilder sb = new StringBuilder(sNumber);
        for (int i = 0; i < sb.length(); ++i) {
            char c = sb.charAt(i);
            if (Character.isLetter(c)) {
                switch (c) {
                    case 'A':
                    case 'B':
                    case 'C':
                    case 'a':
                    case 'b':
                    case 'c':
                        c = '2';
                        break;
                    case 'D':
                    case 'E':
                    case 'F':
                    case 'd':
                    case 'e':
                    case 'f':
                        c = '3';
                        break;
                    case 'G':
                    case 'H':
                    case 'I':
                    case 'g':
                    case 'h':
                    case 'i':
                        c = '4';
                        break;
                    case 'J':
                    case 'K':
                    case 'L':
                    case 'j':
                    case 'k':
                    case 'l':
                        c = '5';
                        break;
                    case 'M':
                    case 'N':
                    case 'O':
                    case 'm':
                    case 'n':
                    case 'o':
                        c = '6';
                        break;
                    // P Q R S and W X Y Z have four letters each, so 7 and 9 cover four letters
                    // and the other keys cover three.
                    case 'P':
                    case 'Q':
                    case 'R':
                    case 'S':
                    case 'p':
                    case 'q':
                    case 'r':
                    case 's':
                        c = '7';
                        break;
                    case 'T':
                    case 'U':
                    case 'V':
                    case 't':
                    case 'u':
                    case 'v':
                        c = '8';
                        break;
                    case 'W':
                    case 'X':
                    case 'Y':
                    case 'Z':
                    case 'w':
                    case 'x':
                    case 'y':
                    case 'z':
                        c = '9';
                        break;
                }
                sb.setCharAt(i, c);
            }
        }
        return sb.toString();
    }

    private void handleHythenAfterTextChanged(Editable editor) {
        // Reentrancy guard: the formatter and the clear() calls below edit the same Editable,
        // which fires this watcher again; without the flag those nested calls would re-run
        // formatting and search.
        if (mFormatting) return;

        mFormatting = true;
        if(mPhoneNumberFormatting != null)
            mPhoneNumberFormatting.afterTextChanged(editor, mDigits);

        // An empty field switches to MODE_DEFAULT_HINT unless a clear was requested;
        // MODE_DEFAULT_HINT also disables the call button in enableCallButton().
        if (editor.length() == 0 && !mNeedClearText) {
            switchDigitsMode(MODE_DEFAULT_HINT);

            if(mDisableSmartSearch == true) {
                mDisableSmartSearch = false;
                mIsEditMode = false;
                mDigits.setCursorVisible(mIsEditMode);
            }
        } else {
            switchDigitsMode(MODE_USER_INPUT);
        }

        // The flag is consumed here so only the first text change after an MMI intent is blocked;
        // the digits are cleared and MSG_SWITCH_DEFAULT_HINT is posted a second later.
        if (mIsHandleMmiCmdFromIntent) { // Forbid auto-execution of MMI code
            mIsHandleMmiCmdFromIntent = false;
            Log.d("HtcDialer", "Warning! Someone try to execute MMI Code automatically!");
            Toast.makeText(packageContext, R.string.forbid_auto_mmicode, Toast.LENGTH_LONG).show();
            mDigits.getText().clear();
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_DEFAULT_HINT, 1000);
            }
        } else if (SpecialCharSequenceMgr.handleChars(getActivity(), editor.toString(), mDigits, getDialerResources())) {
            mDigits.getText().clear();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SWITCH_DEFAULT_HINT);
            }
        } else if (!mDisableSmartSearch) {
            int cnt = editor.length();

            if(cnt > 0 && mListSearchModule != null) {
                if(getSearchMode() == SearchModule.HANDWRITE_SEARCH
                    || getSearchMode() == SearchModule.VOICE_SEARCH
                    || getSearchMode() == SearchModule.PASTE_SEARCH) {
                    mListSearchModule.setClicked(editor.toString());
                } else if(getSearchMode() == SearchModule.ONEDIT_SEARCH) {
                    // ONEDIT_SEARCH searches on a string derived from the typed text, while
                    // HANDWRITE_SEARCH, VOICE_SEARCH and PASTE_SEARCH use the raw text.
                    String Dialing = generateSearchString(editor);
                    mListSearchModule.setClicked(Dialing);
                }
                //--------------------- search -----------------------
                String newString = mListSearchModule.getClicked();
                // length() is never negative, so any non-null clicked string, including an empty
                // one, is searched.
                if(newString != null && newString.length() >= 0) {
                    search(newString);
                }
            } else {
                // An empty field or a missing search module runs a null search.
                search(null);
            }

            // Any earlier list selection is dropped because the result list was just rebuilt.
            mPosOfUserSelect = -1;
        }
        // Reset only at the end so every nested text change above returns early; an exception
        // before this line would leave formatting disabled.
        mFormatting = false;
    }

    private void setHtcRimButtonResource(HtcRimButton rimButton, ButtonGroup.ButtonTag buttonTag) {
        Resources resources = this.getDialerResources();
        int idx = buttonTag.drawable;
        // A non-drawable resource holds the name of the drawable to use
        if (idx != 0 && !resources.getResourceTypeName(buttonTag.drawable).equals("drawable")) {
          String rName = resources.getString(buttonTag.drawable);
          // getIdentifier returns 0 if no drawable has that name.
          idx = resources.getIdentifier(rName, "drawable", "com.htc.htcdialer");
          rimButton.setIconResource(idx);
          rimButton.setTag(buttonTag);
        }
    }

    private void updateTaskBarLeftIcon() {
        // Filled by the getter; indexes 0, 1 and 3 are passed to the task bar and index 2 is not
        // used here.
        int[] outvalue = new int[4];
        getTaskBarLeftState(outvalue);

        mTaskBar.setChildTag(R.id.left_img_button, outvalue[0],
                outvalue[1], outvalue[3]);
    }

    private void updateTaskBarRightIcon() {
        int[] outvalue = new int[4];
        getTaskBarRightState(outvalue, ENABLE_VOICE_SEARCH, this.getSearchMode());

        mTaskBar.setChildTag(R.id.right_img_button, outvalue[0],
                outvalue[1], outvalue[3]);
    }

    private void changeSearchMode() {
      updateTaskBarRightIcon();
      // Clearing the text fires the watcher, which resets the digits mode and the search.
      mDigits.setText(null);
    }

    private void hideHandWritePanel() {
        if(DEBUG) Log.d("HtcDialer", "--------------hideHandWritePanel:");
        if(isHandWritePadShow) {
            if(DEBUG) Log.d("HtcDialer", "--------------hideHandWritePanel:hide");
            if (mDigits != null) {
              // The pad is closed only when the digits view exists, but the shown flag is cleared
              // either way.
              CTSmartDialerSDK.closeHandwritingPanel();
            }
            isHandWritePadShow = false;
            if (mDigits != null) {
              mDigits.clearFocus();
            }
            enableCallButton();
        }
    }

    private void enableCallButton() {
      boolean isCallButtonEnabled = true;

      // The branch order sets precedence: an open handwriting pad or MODE_DEFAULT_HINT (empty
      // digits) disables the buttons, otherwise they are enabled. The last branch only repeats the
      // default.
      if (isHandWritePadShow) {
        isCallButtonEnabled = false;
      } else if (mDigitsMode == MODE_DEFAULT_HINT) {
        isCallButtonEnabled = false;
      } else if(!isHandWritePadShow) {
        isCallButtonEnabled = true;
      }

      if(mTaskBar != null) {
        View callbtn = mTaskBar.findViewById(R.id.center_button);
        if (callbtn != null) {
          callbtn.setEnabled(isCallButtonEnabled);
          mTaskBar.setPreferred(R.id.center_button, true);
        }

        // The sub call button only follows this state on dual mode or VoLTE video builds.
        if (DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo()) {
          View vtbtn = mTaskBar.findViewById(R.id.sub_call_button);
          if(vtbtn != null) {
            vtbtn.setEnabled(isCallButtonEnabled);
            mTaskBar.setPreferred(R.id.sub_call_button, true);
          }
        }
      }

      if (VoLteUtils.supportVoLteVideo()) {
          // With the always-shown option the video button stays visible and is only enabled or
          // disabled; otherwise it is hidden whenever calling is disabled.
          if (VoLteUtils.isAlwaysShowVideoCallButton(this.getBaseContext())) {
              setVideoCallButtonEnabled(isCallButtonEnabled);

          } else if (!isCallButtonEnabled) {
              showVideoCallButton(false);
          }

          // Hide the video call button when VT calling is not provisioned
          if(DialerWrapCustomizationManager.isVerizonOrLRASku()){
              // Runs after the lines above, so a missing provisioning hides the button even when
              // it would otherwise be shown.
              boolean isvtprovisioned = isVerizonVTCallingProvisioned();
              if(!isvtprovisioned) {
                  showVideoCallButton(false);
              }
          }
      }

      if (FeatureUtil.isSupportOneKeyMultiCall()) {
          updateBackSpaceIcon();

      }
    }

    private void updateBackSpaceIcon() {
        final View accumulator = findViewById(R.id.accumulator);

        if (accumulator != null && !isActuallyInCarMode()) {
            HtcIconButton backspace = (HtcIconButton) findViewById(R.id.backspace);
            RelativeLayout.LayoutParams lp = null;
            int iconId = 0;
            int backspaceIconWidth = 0;
            View accumulatorBackspace = accumulator.findViewById(R.id.backspace_parent);

            if (backspace != null && accumulatorBackspace != null) {
                lp = (RelativeLayout.LayoutParams) accumulatorBackspace.getLayoutParams();
                // Non-empty digits show the backspace icon; empty digits turn the button into the
                // multi-call icon with a text label.
                if (doNotShowMultiCallIcon()) {
                    if (DialerKeypad.isBigDialPad()) {
                        iconId = R.drawable.icon_btn_backspace_light_xl;
                    } else {
                        iconId = R.drawable.icon_btn_backspace_light;
                    }
                    backspace.setText(null);
                    backspaceIconWidth = (int) getDialerResources().getDimension(R.dimen.accumulator_btn_width);
                } else {
                    iconId = ResourceUtils.isDarkMode() ? R.drawable.icon_btn_multiple_call_dark
                          : R.drawable.icon_btn_multiple_call_light;
                    backspace.setText(R.string.voice_party);

                    // A keypad width of 0 means it has not been laid out yet, so the dimen is
                    // used; otherwise the icon takes a third of the keypad, e.g. 1080 px gives 360
                    // px.
                    if (mDialerKeypad != null && mDialerKeypad.getWidth() != 0) {
                       backspaceIconWidth = mDialerKeypad.getWidth() / 3;
                    } else {
                       backspaceIconWidth = (int) getDialerResources().getDimension(R.dimen.accumulator_btn_width);
                    }
                }

                backspace.setIconResource(iconId);
                backspace.setTextColor(ResourceUtils.getBackSpaceStringColor());
                lp.width = backspaceIconWidth;
                accumulatorBackspace.setLayoutParams(lp);
            }
        }
    }

    /**
     * True when there is typed text; a null mDigits counts as empty.
     */
    private boolean doNotShowMultiCallIcon() {
        return mDigits != null && !TextUtils.isEmpty(mDigits.getText());
    }

    // when enable C336(WFC), stop to sync social network.
    public void pauseSocialNetworkSync() {
        Intent sintent = new Intent("com.htc.content.Intent.ACTION_SOCIAL_PAUSE");
        sendBroadcast(sintent);
    }

    // when disable C336(WFC), resume to sync social network.
    public void resumeSocialNetworkSync() {
        Intent sintent = new Intent("com.htc.content.Intent.ACTION_SOCIAL_GO");
        sendBroadcast(sintent);
    }

    private final SearchablePhone[] getDialerPhone(int position) {
        IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
        // The position is assumed to point at an item that is a SearchableObjectData; any other
        // item type fails the cast.
        final SearchableObjectData item = (SearchableObjectData) adapter.getItem(position);
        return adapter.getContactPhones(item);
    } // Ip dial table has change if true

    private void queryIpDialCursor() {
        // An open cursor is kept and only queried again when the table is marked dirty; a null or
        // closed cursor always triggers a fresh query with IP_DIAL_QUERY_TOKEN.
        if ((mIpDialCursor != null) && (!mIpDialCursor.isClosed())) {
            if (mIpDialDirty) {
                requeryIpDial();
                mIpDialDirty = false;
            }
        } else {
            mQueryHandler.startQuery(IP_DIAL_QUERY_TOKEN, null,
                    Uri.parse("content://com.android.contacts/ip_dial"),
                    null, null, null, null);
        }
    }

    private void requeryIpDial() {
        mQueryHandler.startQuery(IP_DIAL_QUERY_TOKEN, null,
                Uri.parse("content://com.android.contacts/ip_dial"),
                null, null, null, null);
    }

    private void editNumberWithIpDialPrefix() {
        TextView text = mDigits;
        String number = text.getText().toString();
        // The empty branch only keeps charAt(0) from running on an empty string.
        if (TextUtils.isEmpty(number)) ;
        else if (number.charAt(0) == ' ' && mDigitsMode == MODE_USER_INPUT) {
            number = number.substring(1);
        }
        editNumberWithIpDialPrefix(number);
    }

    private void editNumberWithIpDialPrefix(String number) {
        // Nothing happens until the query has delivered a cursor, so an early tap is ignored.
        if (mIpDialCursor != null) {
            mTmpIpPostfix = number;
            // A leading "+" is rewritten as "00" because the IP prefix goes before the number,
            // where "+" would no longer be leading; "+8613" becomes "008613".
            if (number != null && number.startsWith("+")) {
                mTmpIpPostfix = number.replaceFirst("\\+", "00");
            }
            if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM) {
                if (DualModeUtil.isDDProject()) {
                    if (mIpDialRecognizeFlag) {
                        showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim1);
                    } else {
                        // The first entry is a hide-number toggle; clearing it before add(0, ...)
                        // keeps the list from collecting more than one toggle over repeated calls.
                        clearWhenHideNumbeIsFirstItem();
                        if (!mIsSupportIpDialBySim2) {
                            mIpDialListBySim2.clear();
                        }
                        // The toggle text is the opposite of the current state, so picking it
                        // flips hide-number for this call.
                        mIpDialListBySim2.add(0, mHideNumber ?
                                getDialerString(R.string.not_hide_number_for_this_time) : getDialerString(R.string.hide_number_for_this_time));
                        showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim2);
                    }
                } else if (DualModeUtil.isDSProject()) {
                    if (!mIpDialRecognizeFlag) {
                        clearWhenHideNumbeIsFirstItem();
                        if (!mIsSupportIpDialBySim1 && !mIsSupportIpDialBySim2) {
                            mIpDialListBySim2.clear();
                        }
                        mIpDialListBySim2.add(0, mHideNumber ?
                                getDialerString(R.string.not_hide_number_for_this_time) : getDialerString(R.string.hide_number_for_this_time));
                        showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim2);
                    }
                }
            } else {
                // Without separate per-SIM lists, a single stored prefix is dialled directly with
                // no dialog; column 1 of the cursor holds the prefix.
                if (mIpDialCursor.getCount() == 1) {
                    mIpDialCursor.moveToFirst();
                    String prefix = mIpDialCursor.getString(1);
                    appendIPAndDialout(prefix, mTmpIpPostfix);
                } else {
                    System.out.println("Jorun: editNumberWithIpDialPrefix showIpDialPrefixDialog!!! mIpDialListBySim2 size="
                            + mIpDialListBySim2.size());
                    showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim2);
                }
            }
        }
    }

    private void directPreAppendIpDialNumber(String number, ArrayList<String> array) {
        String prefix = array.get(0);
        appendIPAndDialout(prefix, number);

    }

    private void appendIPAndDialout(String prefix, String number) {
        // An empty number leaves just the prefix.
        String ipDialNumber = prefix + (TextUtils.isEmpty(number) ? "" : number);
        editNumberBeforeCall(ipDialNumber);
    }

    private void showIpDialPrefixDialog(final String number, final ArrayList<String> mList) {
        try {
            // A one-entry list is dialled straight away only when recognition or the context-menu
            // path is active; otherwise the dialog is shown even for a single choice.
            if ((mIpDialRecognizeFlag || mIpDialInContextMenu) && mList.size() == 1) {
                directPreAppendIpDialNumber(number, mList);
            } else {
                // The dialog works on a copy, so later edits to the shared SIM lists cannot change
                // the items under an open dialog.
                final ArrayList<String> ipDialList = (ArrayList<String>) mList.clone();
                mIpdialAdapter = new ArrayAdapter<String>(getBaseContext(),
                        R.layout.specific_htc_list_item_1text, R.id.txt_1x1, ipDialList);

                DialogInterface.OnClickListener ipDialClickListener =
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (ipDialList.get(which) != null) {
                                    String prefix = ipDialList.get(which);
                                    // Toggle entries are told apart from prefixes by text compared
                                    // against the current resource strings, so a prefix equal to
                                    // either string would act as the toggle.
                                    if (prefix.equals(getDialerString(R.string.hide_number_for_this_time))) {
                                        setHideNumberEnabled(true);
                                    } else if (prefix.equals(getDialerString(R.string.not_hide_number_for_this_time))) {
                                        setHideNumberEnabled(false);
                                    } else {
                                        // An empty or null number leaves just the prefix to be
                                        // dialled.
                                        String ipDialNumber = prefix + (TextUtils.isEmpty(number) ? "" : number);
                                        editNumberBeforeCall(ipDialNumber);
                                    }
                                }
                            }
                        };
                String title = getDialerResources().getString(R.string.htc_select_ip_dial_dialog_title);
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this.getActivity());
                builder.setTitle(title)
                        .setAdapter(mIpdialAdapter, ipDialClickListener)
                        .setCancelable(true);
                builder.setInverseBackgroundForced(true);
                HtcAlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        HtcAlertDialog dialog = null;
        Resources res = getBaseContext().getResources();
        if (DLG_HINT == id) {
            // DETERMINE HINT FONT COLOR
            int fontColor = getBackgroundSpanColor(getBaseContext());
            // toHexString of an ARGB int gives eight hex digits when alpha is nonzero; characters
            // 2 to 8 drop the alpha byte, so 0xFF336699 becomes "336699". With a zero alpha the
            // string is shorter and substring throws.
            String hexFontColor = Integer.toHexString(fontColor).substring(2, 8);
            // Initiate the layout inflater
            LayoutInflater factory = LayoutInflater.from(getBaseContext());
            final View content = factory.inflate(R.layout.specific_smart_search_hint, null);

            // Create the hint message to present via HTML
            // 1) Apply the found HEX font color
            // 2) Use the word "Number" within the hint
            StringBuilder hint = new StringBuilder();
            Spanned spannedString = null;
            hint.append(res.getString(R.string.smart_search_hint2_1));
            hint.append(" \"");
            if (AddressSmartSearchActivity.CUSTOMIZED_HINT_FONT_COLOR) {
                hint.append("<font color = \"" + "#FF6600" + "\">");
            } else {
                hint.append("<font color = \"" + "#" + hexFontColor + "\">");
            }
            hint.append(res.getString(R.string.smart_search_hint_number));
            hint.append("</font>");
            hint.append("\" ");
            hint.append(res.getString(R.string.smart_search_hint2_2));
            spannedString = Html.fromHtml(hint.toString());
            TextView hint2 = (TextView) content.findViewById(R.id.hint2);
            hint2.setText(spannedString);

            // Create the hint message to present via HTML
            // 1) Apply the found HEX font color
            // 2) Use the word "Name" within the hint
            hint = new StringBuilder();
            hint.append(res.getString(R.string.smart_search_hint3_1));
            hint.append(" \"");
            if (AddressSmartSearchActivity.CUSTOMIZED_HINT_FONT_COLOR) {
                hint.append("<font color = \"" + "#FF6600" + "\">");
            } else {
                hint.append("<font color = \"" + "#" + hexFontColor + "\">");
            }
            hint.append(res.getString(R.string.smart_search_hint_name));
            hint.append("</font>");
            hint.append("\" ");
            hint.append(res.getString(R.string.smart_search_hint3_2));
            spannedString = Html.fromHtml(hint.toString());
            TextView hint3 = (TextView) content.findViewById(R.id.hint3);
            hint3.setText(spannedString);

            HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
            b.setIsAutoMotive(isActuallyInCarMode());
            b.setTitle(res.getString(R.string.smart_search_hint_title));
            b.setView(content)
                    .setCancelable(true);
            setSmartSearchHintTextColor(content);
            dialog = b.create();
        } else if (ID_SMART_SEARCH == id) {
            dialog = new HtcAlertDialog.Builder(getActivity())
                    .setIsAutoMotive(isActuallyInCarMode())
                    .setTitle(res.getString(R.string.address_search_dialog_title))
                    .setMessage(res.getString(R.string.address_search_dialog_message))
                    .setIcon(0)
                    .setPositiveButton(res.getString(R.string.yesButton),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    DialerUtils.safeStartActivity(Dialer.this, new Intent(mContext,
                                            AddressSmartSearchActivity.class));
                                }
                            })
                    .setNegativeButton(res.getString(R.string.noButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
        } else if (SHOW_MUTICALL_NOTE == id) {
            CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    if (pref != null) {
                        editor = pref.edit();
                    }
                    if (editor != null) {
                        // The preference keeps the inverse of the box: checking "do not ask me
                        // again" stores false, which stops the note from showing.
                        editor.putBoolean("check_to_show_muticall_note", !isChecked);
                        editor.apply();
                    }
                }
            };

            HtcAlertDialog.Builder mutiCallNoteDialogBuilder = new HtcAlertDialog.Builder(getActivity());
            mutiCallNoteDialogBuilder.setTitle(mContext.getResources().getString(R.string.muticall_note_dialog_title));
            mutiCallNoteDialogBuilder.setMessage(mContext.getResources().getString(R.string.muticall_note_dialog_message));
            mutiCallNoteDialogBuilder.setCheckBox(getDialerString(R.string.do_not_ask_me_again), false, checkBoxChangeListener, true);
            // The note cannot be cancelled; it closes through OK, which then starts the contact
            // picker.
            mutiCallNoteDialogBuilder.setCancelable(false);
            mutiCallNoteDialogBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("HtcDialer", "mMutiCallNoteDialogOkClickListener");
                    TriggrContactPicker();
                }
            });
            // The Subscribe button is added only when some activity can open the link, so tapping
            // it cannot fail on a missing handler.
            final Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse("http://cs.kddi.com/smt/option"));
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(viewIntent, PackageManager.GET_ACTIVITIES);
            if (list != null && list.size() > 0) {
                mutiCallNoteDialogBuilder.setNegativeButton(R.string.muticall_note_dialog_Subscribe_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("HtcDialer", "mMutiCallNoteDialogSubscribeClickListener");
                        startActivity(viewIntent);
                    }
                });
            }
            dialog = mutiCallNoteDialogBuilder.create();
        } else if (SHOW_TMOUS_NOTE == id) {
            CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    if (pref != null) {
                        editor = pref.edit();
                    }
                    if (editor != null) {
                        // Same inverse storage as the multi-call note: a checked box stores false.
                        editor.putBoolean("check_to_show_tmous_note", !isChecked);
                        editor.apply();
                    }
                }
            };


            final Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse("https://support.t-mobile.com/docs/DOC-23574"));
            TextView textView = new TextView(mContext);
            textView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + "<a href=\"http:\\support.t-mobile.com\">" + "https://support.t-mobile.com/docs/DOC-23574" + "</a>"));
            // The click opens the full link from viewIntent; the href in the displayed HTML is not
            // what gets opened.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(viewIntent);
                }
            });
            HtcAlertDialog.Builder tmoUSNoteDialogBuilder = new HtcAlertDialog.Builder(getActivity());
            tmoUSNoteDialogBuilder.setTitle(mContext.getResources().getString(R.string.tmous_note_dialog_title));
            tmoUSNoteDialogBuilder.setMessage(mContext.getResources().getString(R.string.tmous_note_dialog_message));
            tmoUSNoteDialogBuilder.setView(textView);
            tmoUSNoteDialogBuilder.setCheckBox(getDialerString(R.string.do_not_ask_me_again), false, checkBoxChangeListener, true);
            tmoUSNoteDialogBuilder.setCancelable(false);
            tmoUSNoteDialogBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("HtcDialer", "mTMOUSNoteDialogOkClickListener");
                }
            });
            dialog = tmoUSNoteDialogBuilder.create();
        } else if (SHOW_ATT_NOTE == id) {
            CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    if (pref != null) {
                        editor = pref.edit();
                    }
                    if (editor != null) {
                        // A checked box stores false, so this note is not shown again.
                        editor.putBoolean("check_to_show_att_note", !isChecked);
                        editor.apply();
                    }
                }
            };
            LinearLayout dialogContact = new LinearLayout(mContext);
            dialogContact.setOrientation(LinearLayout.VERTICAL);

            TextView textViewTop = new TextView(mContext);
            textViewTop.setText(mContext.getResources().getString(R.string.att_note_dialog_message_top));
            dialogContact.addView(textViewTop);

            ImageView imgView = new ImageView(mContext);
            imgView.setImageResource(R.drawable.icon_btn_video_light_xl);
            imgView.setPadding(0, 20, 0, 20);
            dialogContact.addView(imgView);

            TextView textViewBottom = new TextView(mContext);
            textViewBottom.setText(mContext.getResources().getString(R.string.att_note_dialog_message_bottom));
            dialogContact.addView(textViewBottom);

            TextView textViewDetail = new TextView(mContext);
            textViewDetail.setPadding(20, 0, 0, 0);
            textViewDetail.setText(Html.fromHtml("<a href=\"http:\\support.t-mobile.com\">" +
                    mContext.getResources().getString(R.string.Check_more_detail) + "</a>"));
            // The link opens the in-app detail activity rather than the href in the text.
            textViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AttDialogActivity.class);
                    startActivity(intent);
                }
            });
            dialogContact.addView(textViewDetail);

            dialogContact.setPadding(20, 20, 0, 20);

            HtcAlertDialog.Builder attNoteDialogBuilder = new HtcAlertDialog.Builder(getActivity());
            attNoteDialogBuilder.setTitle(mContext.getResources().getString(R.string.att_note_dialog_title));
            attNoteDialogBuilder.setView(dialogContact);
            attNoteDialogBuilder.setCheckBox(getDialerString(R.string.do_not_ask_me_again), false, checkBoxChangeListener, true);
            attNoteDialogBuilder.setCancelable(false);
            attNoteDialogBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("HtcDialer", "mATTNoteDialogOkClickListener");
                }
            });
            dialog = attNoteDialogBuilder.create();
        }
        // Unknown ids return null, so no dialog is created for them.
        return dialog;
    }

    private Bundle buildHandWritingPanelData() {
        Bundle ret = new Bundle();
        int handWritingWidth;
        int handWritingHeight;
        int offset_x = 0;
        int offset_y;

        // These two values are read but not used below; the height and offset come from the branch
        // chosen by pad size and soft key presence.
        int keypadHeight = (int) getDialerResources().getDimension(R.dimen.keypad_height);
        int taskBarHeight = (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height);

        handWritingWidth = mDialpad.getWidth();
        if (DialerKeypad.isBigDialPad()) {
            if (DialerApp.hasSoftKey) {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.big_dial_pad_high);
                offset_y = (int) getDialerResources().getDimension(R.dimen.big_footer_height);
            } else {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.big_dial_pad_high_notouch);
                offset_y = (int) getDialerResources().getDimension(R.dimen.big_footer_height_notouch);
            }
        } else {
            if (DialerApp.hasSoftKey) {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.keypad_height);
                offset_y = (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height);
            } else {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.keypad_height_notouch);
                offset_y = (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height_notouch);
            }
        }

        Configuration config = getContext().getResources().getConfiguration();
        // The density adjustments only apply on small screen layouts; other sizes keep the offset
        // chosen from the keypad dimensions above.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // Device's stable density relative to mdpi
            int defbDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
            int defaultDensity = DisplayMetrics.DENSITY_DEFAULT;

            // density factors of xxhdpi (3.0) and xxxhdpi (4.0)
            int xxdpi = 3;
            int xxxdpi = 4;
            // Integer division truncates before widening to float, so a stable density of 480 over
            // a default of 160 gives 3.0 exactly, but a non-integral ratio such as 420/160 gives
            // 2.0; the xxhdpi and xxxhdpi checks below only match whole-number ratios.
            float scalingFactor = defbDensity / defaultDensity;
            float densityScaling = getResources().getDisplayMetrics().density;
            // A current density above the stable one means display size was enlarged; the footer
            // offset is then replaced with the large-size value for xxhdpi or xxxhdpi, and kept as
            // is for any other factor.
            if (densityScaling > scalingFactor) {
                if (scalingFactor == xxdpi) {
                    offset_y = (int) getResources().getDimension(R.dimen.keypad_footer_height_xxhdpi_large);
                } else if (scalingFactor == xxxdpi) {
                    offset_y = (int) getResources().getDimension(R.dimen.keypad_footer_height_xxxhdpi_large);
                }
            } else if (densityScaling < scalingFactor) {
                if (DialerApp.hasSoftKey && DialerUtils.hasNavigationBar(getContext()) &&
                        ViewUtils.isNavigationBarVisible(getActivity()) && ConfigUtils.isScreenPortraint(getContext())) {
                    offset_y = offset_y - ViewUtils.getNaviBarHeight(getContext());
                    if (DEBUG) Log.d("HtcDialer", "handwrting footer offset change.");
                }
            }
        }
        // The height is adjusted last so multi-window sizing applies after the pad-size and
        // density choices.
        handWritingHeight = (int) ViewUtils.updateKeypadHeightForMultipleWindows(getContext(), handWritingHeight);

        ret.putInt("handwriting_panel_width", handWritingWidth);
        ret.putInt("handwriting_panel_height", handWritingHeight);
        ret.putInt("offset_x", offset_x);
        ret.putInt("offset_y", offset_y);
        // The panel is anchored to the bottom-left, so offset_y lifts it above the footer and
        // offset_x stays zero.
        ret.putInt("gravity", Gravity.LEFT | Gravity.BOTTOM);
        return ret;
    }

    private void toggleHandWritePanel() {
        if (DEBUG) Log.d("HtcDialer", "--------------expandHandWritePanel:");

        // Only opens the panel; when it is already shown this call does nothing.
        if (!isHandWritePadShow) {
            if (null != mDigits) {
                mDigits.requestFocus();
            }
            // Show the panel shortly after the digits field has taken focus
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The mode is checked again when the runnable runs, since it can change during
                    // the delay; if it is no longer 2, nothing is shown and the shown flag stays
                    // false.
                    if (getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                        if (DEBUG) Log.d("HtcDialer", "--------------expandHandWritePanel:toggle");
                        CTSmartDialerSDK.connectEditor(mDigits);
                        CTSmartDialerSDK.showHandwritingPanel(buildHandWritingPanelData());
                        isHandWritePadShow = true;
                        enableCallButton();
                        mDialerKeypad.toggleHandwriting(DialerKeypad.Type.HANDWRITING);
                    }
                }
            }, 30L);
        }
    }

    /**
     * Resets the digits area to MODE_DEFAULT_HINT before switching when the search mode moves into
     * or out of HANDWRITE_SEARCH, or when disPlay is true. Switching between two other modes
     * without disPlay leaves the digits mode alone. The base class is told about the new mode in
     * every case.
     */
    public void setSearchMode(int mode,boolean disPlay){
        int oldMode = getSearchMode();
        // For example, going from KEYPAD_SEARCH to HANDWRITE_SEARCH or from HANDWRITE_SEARCH to
        // VOICE_SEARCH resets, but going from KEYPAD_SEARCH to VOICE_SEARCH resets only if disPlay
        // is true.
        if ((mode != oldMode && (mode == SearchModule.HANDWRITE_SEARCH || oldMode == SearchModule.HANDWRITE_SEARCH)) || disPlay) {
            switchDigitsMode(MODE_DEFAULT_HINT);
        }
        super.setSearchMode(mode);
    }

    @Override
    public void setSearchMode(int mode){
        setSearchMode(mode,false);
    }

    /**
     * Closes the cursor and drops its observer on whatever thread runs it; closeIpDialCursor runs
     * it on a new thread. The observer is unregistered only when the cursor was non-null.
     */
    private static class CloseIpCursorRun implements Runnable {
        private Cursor cursor;
        private ContentObserver observer;
        CloseIpCursorRun(Cursor _cursor, ContentObserver _observer){
            cursor = _cursor;
            observer = _observer;
        }
        public void run() {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (observer != null) {
                    cursor.unregisterContentObserver(observer);
                }
            }
        }
    }

    /**
     * This method trigger Conference call picker to select participant
     */
    private void TriggrContactPicker() {
        // Any failure to start the picker, such as a missing activity, is only logged. The result
        // comes back with RESULT_MULTICALL_PICK.
        try {
            Intent i = new Intent();
            i.setClassName("com.htc.contacts",
                    "com.htc.contacts.cmcc_volte_rcs.picker.RcsConferencePickerWithCallLog");
            i.setType("vnd.android.cursor.dir/phone_v2");
            i.putExtra("max_selected_contacts_count", FeatureUtil.getVoicePartyMaxSize());
            i.putExtra("ok_resource_id", R.string.menu_call);
            i.putExtra("ok_resource_package", "com.htc.contacts");
            i.setPackage("com.htc.contacts");
            startActivityForResult(i, RESULT_MULTICALL_PICK);
        } catch (Exception e) {
            Log.d("HtcDialer", e.toString());
        }

    }


    /**
     * The number hints colour their first character. The name hints colour the character whose
     * position comes from an integer resource, so each resource must stay within the length of its
     * matching string. All six buttons share one span instance.
     */
    private void setSmartSearchHintTextColor(View content) {
        if (content != null) {
            Resources res = getDialerResources();
            if (res != null) {
                ForegroundColorSpan fgColor = new ForegroundColorSpan(
                        getBackgroundSpanColor(getBaseContext()));
                setHintButtonText((TextView) content.findViewById(R.id.text_number_btn_0),
                        res.getString(R.string.hint_btn_text_number_0_0),
                        0, fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_number_btn_1),
                        res.getString(R.string.hint_btn_text_number_0_1),
                        0, fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_number_btn_2),
                        res.getString(R.string.hint_btn_text_number_0_2),
                        0, fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_name_btn_0),
                        res.getString(R.string.hint_btn_text_name_1_0),
                            res.getInteger(R.integer.hint_btn_text_name_index_0), fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_name_btn_1),
                        res.getString(R.string.hint_btn_text_name_1_1),
                            res.getInteger(R.integer.hint_btn_text_name_index_1), fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_name_btn_2),
                        res.getString(R.string.hint_btn_text_name_1_2),
                            res.getInteger(R.integer.hint_btn_text_name_index_2), fgColor);
            }
        }
    }

    /**
     * Colours exactly one character, the one at index, so index must be between 0 and
     * string.length() - 1. With "ABC" and index 1 only "B" is coloured. An index outside that
     * range makes setSpan throw. A null view or string is skipped silently.
     */
    private void setHintButtonText(TextView textView, String string, int index, ForegroundColorSpan fgColor) {
        if (textView != null && string != null) {
            SpannableString ss = new SpannableString(string);
            ss.setSpan(fgColor, index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        }
    }

    private int getIpDialItemCount() {
        return mIpDialCursor != null ? mIpDialCursor.getCount() : 0;
    }

    /**
     * Adds the CDMA accumulator at child index 0 only once; the findViewById check keeps repeated
     * calls from adding it again. Listeners and text colours are reapplied on every call. The
     * car-mode E911 area is wired only when the same CDMA condition holds and the activity is
     * actually in car mode.
     */
    private void initCDMAFeature() {
        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE
                || TelephonyManager.PHONE_TYPE_CDMA == mPhoneType
                || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            ViewGroup accumulator = (ViewGroup) findViewById(R.id.accumulator);
            if (accumulator != null) {
                View cdma_acumlator = findViewById(R.id.htcCdmaAccumulator);
                if (cdma_acumlator == null) {
                    cdma_acumlator = getBaseLayoutInflater().inflate(R.layout.specific_cdma_accumulator, null);
                    accumulator.addView(cdma_acumlator, 0);
                }
                mCdmaPowerSaveModeHintArea = (RelativeLayout) findViewById(R.id.htCdmaPowerSaveLayout);
                if (mCdmaPowerSaveModeHintArea != null) {
                    mCdmaPowerSaveModeHintArea.setOnClickListener(this);
                    mCdmaPowerSaveModeHintArea.setOnTouchListener(this);

                    mCdmaPowerSaveModeHint = (TextView) findViewById(R.id.htCdmaPowerSaveTitle);
                    if (mCdmaPowerSaveModeHint != null) {
                       mCdmaPowerSaveModeHint.setTextColor(ResourceUtils.getKeypadNumberColor());
                       initDigitsArea(mCdmaPowerSaveModeHint);
                    }

                    mCdmaPowerSaveModeHint1 = (TextView) findViewById(R.id.htCdmaPowerSaveDescription);
                    if (mCdmaPowerSaveModeHint1 != null) {
                       mCdmaPowerSaveModeHint1.setTextColor(ResourceUtils.getKeypadAlphabetColor());
                       initDigitsArea(mCdmaPowerSaveModeHint1);
                    }
                }

                mCdmaE911ModeHintArea = (RelativeLayout) findViewById(R.id.htCdmaE911Layout);
                if (mCdmaE911ModeHintArea != null) {
                    mCdmaE911ModeHintArea.setOnClickListener(this);
                    mCdmaE911ModeHintArea.setOnTouchListener(this);

                    mCdmaE911ModeHint = (TextView) findViewById(R.id.htcCdmaE911Hint);
                    if (mCdmaE911ModeHint != null) {
                       initDigitsArea(mCdmaE911ModeHint);
                    }

                    mCdmaE911ModeHint1 = (TextView) findViewById(R.id.htcCdmaE911Hint1);
                    if (mCdmaE911ModeHint1 != null) {
                       initDigitsArea(mCdmaE911ModeHint1);
                    }
                }
            }
        }


        if ((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE
                || TelephonyManager.PHONE_TYPE_CDMA == mPhoneType
                || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                && isActuallyInCarMode()) {
            mCarmode_CdmaE911ModeHintArea = (RelativeLayout) findViewById(R.id.carmode_htCdmaE911Layout);
            if (mCarmode_CdmaE911ModeHintArea != null) {
                mCarmode_CdmaE911ModeHintArea.setOnClickListener(this);
                mCarmode_CdmaE911ModeHintArea.setOnTouchListener(this);

                mCarmode_CdmaE911ModeHint = (TextView) findViewById(R.id.carmode_htcCdmaE911Hint);
                if (mCarmode_CdmaE911ModeHint != null) {
                   initDigitsArea(mCarmode_CdmaE911ModeHint);
                }
            }
        }
    }

    /**
     * Dual-mode projects take their button layout from getDMDSCallButtonStruct. Projects with icon
     * call buttons choose the icon by Wi-Fi calling state. All other projects set a text label,
     * where the hide-number setting takes precedence over the normal label and the Wi-Fi IMS flags
     * can replace both with the Wi-Fi call label.
     */
    private void updateBarText(boolean force){
        if (mTaskBar == null) {
            return;
        }

        if (DualModeUtil.isDualModeProject()) {
            getDMDSCallButtonStruct();

        } else if(VoLteUtils.isSupportIconCallButtonForVT()) {
            if(mTaskBar != null) {
                if(DialerService.isWifiCallingEnabled()) {
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, R.drawable.icon_btn_3rd_answer_call_wifi, 0);
                    mTaskBar.setContentDescription(R.id.center_button, R.string.menu_call);
                } else {
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, R.drawable.icon_btn_phone_dark_xl, 0);
                    mTaskBar.setContentDescription(R.id.center_button, R.string.menu_call);
                }
            }

        } else {
            int resid = getCallButtonText();
            if (SUPPORT_HIDE_NUMBER && mHideNumber) {
                resid = R.string.private_call;
            }
            if(mTaskBar != null) {
                if( com.htc.htcdialer.util.FeatureUtil.enableTmoWifiIms()){
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, mImsOn ?R.string.wifi_call : resid);
                } else if( com.htc.htcdialer.util.FeatureUtil.enableQCTWifiIms()){
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, mWFCOn ?R.string.wifi_call : resid );
                } else{
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, resid);
                }
            }
        }
    }

    /**
     * VOICE_SEARCH means tapping an entry places the call directly.
     */
    private boolean clickToMO() {
        return SearchModule.VOICE_SEARCH == getSearchMode();
    }

    /**
     * True only when the device has both a navigation control and a hardware keyboard.
     */
    private boolean needInputType() {
        Configuration config = getDialerResources().getConfiguration();
        return Configuration.NAVIGATION_NONAV != config.navigation
                && Configuration.KEYBOARD_NOKEYS != config.keyboard;
    }

    /**
     * Calls setInputType only when the type differs, so an unchanged type does not reset the
     * editor.
     */
    private void setRequestedInputType(EditText et) {
        int type = getDialerResources().getInteger(R.integer.accumulator_input_type);
        if (type != et.getInputType()) {
            et.setInputType(type);
        }
    }

    /**
     * Returns true only for a collapsed selection (start == end) at a valid position. A negative
     * start or end, meaning no selection, returns false.
     */
    private boolean okToSwitchNumber(int start, int end) {
        boolean toSwitch = false;
        if (start >= 0 && end >= 0) {
            toSwitch = (start == end);
        }
        Log.d("HtcDialer", "need switch " + start + ", " + end);
        return toSwitch;
    }

    private void applyThemeOnActivityCreated() {
        int skinResId = R.drawable.common_app_bkg;
        View view = findViewById(R.id.contact_detail_photo_view);
        if (view != null) {
            view.setBackgroundResource(skinResId);
        }
    }

    private void log(String logString) {
        Log.d("HtcDialer", logString);
    }

    private void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Passes the digit to the handler as MSG_HOME_DIGIT rather than handling it here: arg1 is 1 for
     * a long press, arg2 carries the key code, and obj carries the digit string. An empty digit
     * sends nothing and leaves mHomeDigitSearch unchanged.
     */
    private void launchHomeDigit(Intent intent) {
        if (intent != null) {
            String digit = intent.getStringExtra("key");
            int code = intent.getIntExtra("key_code", 0);
            if (!TextUtils.isEmpty(digit)) {
                boolean isLongClick = intent.getBooleanExtra("long_press", false);
                Message msg = mHandler.obtainMessage(MSG_HOME_DIGIT);
                msg.arg1 = isLongClick? 1 : 0;
                msg.arg2 = code;
                msg.obj = digit;
                msg.sendToTarget();
                mHomeDigitSearch = true;
            }
        }
    }

    /**
     * Returns true when msg.what is one of the CDMA codes handled here (8–11, 14, 15), and false
     * otherwise so the caller can dispatch it elsewhere.
     */
    private boolean handleCdmaMessage(Message msg) {
        boolean comsumed = true;
        switch (msg.what) {
            case MSG_CDMA_HOOK_LISTENER:
                // Re-reads the phone type for card 1 on every MSG_CDMA_HOOK_LISTENER. The receiver
                // is created once, but onListenChanging(true) runs each time the condition holds
                // and mDisplayPeriod is set.
                mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                if ((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE ||
                     TelephonyManager.PHONE_TYPE_CDMA == mPhoneType ||
                     HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) &&
                             mDisplayPeriod) {
                    if (mCdmaStateReceiver == null) {
                        mCdmaStateReceiver = new CdmaPhoneStateReceiver(mContext, mHandler);
                    }
                    mCdmaStateReceiver.onListenChanging(true);
                }
                break;
            case MSG_CDMA_SERVICE_STATE_CHANGE:
                if (mDigitsMode == MODE_DEFAULT_HINT) {
                    switchDigitsMode_CDMA_DEFAULT_HINT();
                }
                break;
            case MSG_CDMA_RADIO_TYPE_CHANGE:
                // Re-applies the current digits mode only when the receiver reports that the radio
                // state changed for the string carried in msg.obj.
                if (mCdmaStateReceiver != null && mCdmaStateReceiver.radioChange((String)msg.obj)) {
                    switchDigitsMode(mDigitsMode);
                }
                break;
            case MSG_CDMA_LEAVE_POWER_SAVE_MODE:
                if (mCdmaStateReceiver != null) {
                    mCdmaStateReceiver.leavePowerSaveModeSend();
                }
                break;
            case MSG_CDMA_LEAVE_EMERGENCY_MODE:
                if (null != mCdmaE911ModeHintArea) {
                    mCdmaE911ModeHintArea.setVisibility(View.GONE);
                }
                break;
            // Shows the E911 hint in place of both the power-save hint and the regular hint area,
            // then moves focus to it. mHintArea is not null-checked here, so it must already be set
            // when MSG_CDMA_ENTER_EMERGENCY_MODE arrives.
            case MSG_CDMA_ENTER_EMERGENCY_MODE:
                if (null != mCdmaE911ModeHintArea) {
                    if (null != mCdmaPowerSaveModeHintArea) {
                        mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                    }
                    mCdmaE911ModeHintArea.setVisibility(View.VISIBLE);
                    mHintArea.setVisibility(View.GONE);
                    if (null != mCdmaE911ModeHint) {
                        mCdmaE911ModeHint.requestFocus();
                    }
                }
                break;
            default:
                comsumed = false;
        }
        return comsumed;
    }

    /**
     * A long press on a digit that parses to 1 calls voicemail; other numbers try speed dial. A
     * digit that is not a number, or a speed dial that returns false, falls through and is typed
     * as a key. Note that voicemail leaves speedDial false, so the key is typed too.
     */
    private void handleHomeDigit(Object obj, int longPress, int keyCode) {
        if (obj instanceof String) {
            String digit = (String) obj;
            if (!TextUtils.isEmpty(digit)) {
                boolean speedDial = false;
                if (1 == longPress) {
                    try {
                        int position = Integer.parseInt(digit, 10);
                        if (1 == position) {
                            callVoicemail();
                        } else {
                            speedDial = doSpeedDial(position);
                        }
                    } catch (NumberFormatException e) {
                        // Just handle it as character
                    }
                }
                if (!speedDial) {
                    MetaKeyKeyListener.resetMetaState(mDigits.getText());
                    // KEYCODE_UNKNOWN is the default when the intent had no key_code, and nothing
                    // is typed in that case.
                    if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                        event = KeyEventUtils.checkKeyCodeSwitch(event);
                        // The search text is replaced while in MODE_DEFAULT_HINT and then switched
                        // to MODE_USER_INPUT before the key event is replayed into the input
                        // editor. Keep this order so the editor receives the key in the mode it
                        // expects.
                        switchDigitsMode(MODE_DEFAULT_HINT);
                        String append = KeyEventUtils.getAppendingString(event);
                        mListSearchModule.clearClicked();
                        mListSearchModule.appendClicked(append);
                        switchDigitsMode(MODE_USER_INPUT);
                        getInputEditor().onKeyDown(keyCode, event);
                    }
                }
             }
        } else {
            Log.e("HtcDialer", "unknown home digit type: " + obj);
        }
    }

    /**
     * Does nothing when there is no cursor or it is already closed, so its observer is left
     * registered in that case.
     */
    private void closeIpDialCursor() {
        if (mIpDialCursor != null && !mIpDialCursor.isClosed()) {
            // The cursor and observer are handed to the runnable, and the fields are nulled before
            // the thread starts. A later call then sees no cursor and cannot close the same one
            // twice, and getIpDialItemCount reports 0 from this point on.
            Thread thread = new Thread(new CloseIpCursorRun(mIpDialCursor, mIpDialObserver));
            mIpDialObserver = null;
            mIpDialCursor = null;
            thread.start();
        }
    }

    private void startIpDialActivity() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("content://com.android.contacts/ip_dial"));
        DialerUtils.safeStartActivity(this, intent);
    }

    /**
     * The SIM account query is appended to the contact URI as text, so the id stays in the path
     * and the account type is passed as a parameter. An empty or null tab adds no DefaultTab
     * extra.
     */
    private Intent generateViewContactIntent(long personId, boolean isSIM, String tab) {
        Uri uriLookup = ContentUris
                .withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setPackage("com.htc.contacts");
        if (isSIM) {
            uriLookup = Uri.parse(uriLookup
                    + "?account_type=com.htc.contacts.sim");
        }
        intent.setData(uriLookup);
        if (!TextUtils.isEmpty(tab)) {
            intent.putExtra("DefaultTab", tab);
        }
        return intent;
    }

    /**
     * Not cancelable, so the user has to pick OK or Cancel; only OK adds the entry. The dialog is
     * kept in mConfirmBlacklistDlg.
     */
    private void showConfirmBlockCallerDialog(final SearchableObjectData data) {
        Resources res = getBaseContext().getResources();
        HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
        b.setIsAutoMotive(isActuallyInCarMode());
        b.setTitle(res.getString(R.string.htc_title_black_list));
        b.setMessage(res.getString(R.string.htc_toast_decide_caller_blocked));
        b.setPositiveButton(res.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addContactToBlacklist(data);
                    }
                });
        b.setNegativeButton(res.getString(android.R.string.cancel), null);
        b.setCancelable(false);
        mConfirmBlacklistDlg = b.show();
    }

    /**
     * A contact with a positive id is blocked as a contact, including the SIM flag. Otherwise the
     * raw number is blocked, and an empty number aborts without a toast. Failures from the
     * blacklist library are only printed, and no toast is shown for them.
     */
    private void addContactToBlacklist(SearchableObjectData data) {

        IDialerListAdapter adapter = (IDialerListAdapter)getListAdapter();
        if (adapter == null || data == null) {
            return;
        }

        try {
            SearchableContactData contact = SearchableObjectUtils.getContact(data);
            String phoneNumber = adapter.getNumber(data);
            // A missing contact maps to id 0, which forces the number path below.
            long person_id = contact == null ? 0 : contact.id;
            boolean isSim = (contact == null ? false : SearchableContactUtils.isSimContact(contact));
            if (person_id > 0)
                BlacklistUtils.modifyBlockContact(packageContext, ContentUris
                        .withAppendedId(ContactsContract.Contacts.CONTENT_URI, person_id), true,
                        isSim, true);
            else {
                if (TextUtils.isEmpty(phoneNumber)) {
                    if (DEBUG)
                        Log.d("HtcDialer",
                                "addContactToBlacklist fail with wrong param.");
                    return;
                }
                BlacklistUtils.addBlackNumber(packageContext, phoneNumber, true);
            }
            Toast.makeText(packageContext,
                    this.getDialerString(R.string.htc_toast_add_to_blacklist_success), Toast.LENGTH_SHORT).show();
        } catch (HDKLib0Util.HDKException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts as national roaming only when the device is roaming and both operator codes have at
     * least three characters whose first three differ. Those first three characters are the
     * country code of an MCC+MNC string. Empty or short codes give false.
     */
    public static boolean isNationalRoaming() {
        if (!DialerUtils.getTelephonyManager().isNetworkRoaming()) {
            if (DEBUG) {
                Log.d("HtcDialer", "isNetworkRoaming = false");
            }
            return false;
        }

        String simOperator = DialerUtils.getTelephonyManager().getSimOperator();
        String networkOperator = DialerUtils.getTelephonyManager().getNetworkOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3
                && !TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3) {
            if (!TextUtils.equals(simOperator.substring(0, 3), networkOperator.substring(0, 3))) {
                return true;
            }
        }
        return false;
    }

    private void showTaskBar(){
        if(mTaskBar != null){
            mTaskBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills result as {view id, icon string id, state, description string id} and leaves an array
     * that is null or not exactly 4 long untouched. The order of priority is the bottom menu, then
     * handwriting, then the voice/settings choice. State is 2 only in HANDWRITE_SEARCH and 1
     * otherwise.
     */
    public void getTaskBarRightState(int[] result, boolean isVoiceSearchEnable,int currentSearchMode) {
        if (result != null && result.length == 4) {
            result[2] = 1;
            if (FeatureUtil.isSupportBottomMenu()) {
                result[1] = R.string.icon_btn_dial_menu_dark;
                result[0] = R.id.show_menu;
                result[3] = R.string.description_show_menu;
            } else if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources())) {
                if (currentSearchMode == SearchModule.HANDWRITE_SEARCH) {
                    result[1] = R.string.common_icon_toggle_keypad;
                    result[0] = R.id.toggle_handwriting;
                    result[2] = 2;
                    result[3] = R.string.description_keyboard;
                } else {
                    result[1] = R.string.common_icon_toggle_keypad;
                    result[0] = R.id.toggle_keypad;
                    result[2] = 1;
                    result[3] = R.string.description_character_input;
                }
            } else {
                if (isVoiceSearchEnable) {
                    result[1] = R.string.phone_icon_voice;
                    result[0] = R.id.search_go_btn;
                    result[3] = R.string.description_voice_input;
                } else {
                    result[1] = R.string.icon_btn_dial_setting_dark;
                    result[0] = R.id.call_setting;
                    result[3] = R.string.description_call_settings;
                }
            }
        }
    }

    public void getTaskBarLeftState(int[] data) {
        // The caller passes a four-slot array: [0] view id, [1] icon string, [2] flag set to 1,
        // [3] content description. Any other length leaves it untouched.
        if (data != null && 4 == data.length) {
            data[2] = 1;
            // The QWERTY toggle is offered only in portrait when QWERTY smart search is available;
            // the icon shows the pad you would switch to, not the current one.
            if (DialerApp.canUseQwertySmartSearch() && ConfigUtils.isPortrait()) {
                if (mIsQwertyPad) {
                    data[1] = R.string.phone_icon_12key;
                    data[3] = R.string.description_keyboard;
                } else {
                    data[1] = R.string.icon_btn_dial_qwerty_pad_light;
                    data[3] = R.string.description_qwerty_keyboard;
                }
                data[0] = R.id.search_qwerty_btn;
            } else {
                data[0] = R.id.hide_keypad;
                data[1] = R.string.common_icon_hide_keypad;
                data[3] = R.string.description_hide_keypad;
            }
        }
    }

    private void showQuickTips() {
        boolean isQuickTipsOn = HtcWrapSettings.System.getQuickTipFlag(getContentResolver(), "com.htc.htcdialer.qwerty");

        View dialerView = getView();
        Resources res = getResources();
        Activity activity = getActivity();

        // Quick tips appear only when the dialer is resumed, focused and fills the full display
        // width, so they are skipped in multi-window, car mode and the big dial pad.
        if (!mEventListened && !mDontShowQuickTips && isResumed() && dialerView != null && dialerView.hasWindowFocus()
                && !DialerKeypad.isBigDialPad() && !isActuallyInCarMode() && !activity.isInMultiWindowMode()
                && (mShowQuickTipsFromMenu || isQuickTipsOn) && res != null
                && dialerView.getWidth() == getResources().getDisplayMetrics().widthPixels) {
            mQuickTips = getQuickTips("com.htc.htcdialer");
            if (mQuickTips != null) {
                if (DEBUG) {
                    Log.d("HtcDialer", "showQuickTips");
                }
                mQuickTips.show();
                // Clearing this means a menu request shows the tips just once; later calls fall
                // back to the stored quick-tip flag.
                mShowQuickTipsFromMenu = false;
            }
        }
    }

    private void showHomeDialingInstructions(){
        if(!isHomeDialingInstructionsAlreadyShown && DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportEsurfing", false)
           && isNationalRoaming()){
            if(DEBUG){
                Log.d("HtcDialer", "isRoaming = true");
            }
            SharedPreferences prefs = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
            if(prefs != null){
                // The in-memory flag is refreshed from preferences so the help screen is shown at
                // most once across restarts.
                isHomeDialingInstructionsAlreadyShown = prefs.getBoolean(IS_ESURFING_INFO_SHOWN, false);
            }
            if(!isHomeDialingInstructionsAlreadyShown){
                if(prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        // The flag is written before the activity starts so a failure to launch it
                        // does not cause the screen to reappear each time.
                        editor.putBoolean(IS_ESURFING_INFO_SHOWN, true);
                        editor.apply();
                    }
                }
                Intent intent = new Intent(mContext, HomeDialingHelpActivity.class);
                if(intent != null)
                {
                    DialerUtils.safeStartActivity(this, intent);
                }
            }
        }
    }

    protected ViewGroup.MarginLayoutParams getExpandListViewMargin(boolean isHandWritePadShow, View listVeiw) {
        ViewGroup.MarginLayoutParams result = (ViewGroup.MarginLayoutParams)listVeiw.getLayoutParams();
        Resources res = getDialerResources();

        int dialPadWidth = (int) res.getDimension(R.dimen.dial_pad_width);
        // A negative dimension is clamped to 0 so it cannot be used as a negative right padding.
        if (dialPadWidth < 0) dialPadWidth = 0;

        int showKeypadHeight = (int) res.getDimension(R.dimen.show_keypad_height);

        if(listVeiw != null) {
            if (isHandWritePadShow) {
                if (isActuallyInCarMode() || ConfigUtils.isLandscape()) {
                    listVeiw.setPadding(0, 0, showKeypadHeight, 0);
                } else {
                    listVeiw.setPadding(0, 0, 0, 0);
                }
            } else {
                if (!ConfigUtils.isLandscape()) {
                    int keypadHeight = (int) res.getDimension(R.dimen.keypad_height);
                    int accumulatorHeight = (int) res.getDimension(R.dimen.accumulator_height);
                    // In portrait the list is padded above the keypad, the accumulator and either
                    // the call button (car mode) or the task bar, so its last rows stay visible.
                    int bottomMargin = keypadHeight + accumulatorHeight + (isActuallyInCarMode() ? (int) res.getDimension(R.dimen.call_button_high) : (int) res.getDimension(R.dimen.task_bar_left_right_bottom_height));
                    listVeiw.setPadding(0, 0, dialPadWidth, bottomMargin);
                } else {
                    listVeiw.setPadding(0, 0, dialPadWidth, 0);
                }
            }
        }

        if(HWRUtils.shouldEnableHandWriting(res)){
            // KEYPAD_SEARCH and HANDWRITE_SEARCH remove the top margin when handwriting is enabled.
            if(getSearchMode() == SearchModule.HANDWRITE_SEARCH || getSearchMode() == SearchModule.KEYPAD_SEARCH){
                result.topMargin = 0;
            }
        }

        if(DEBUG){
            Log.d("HtcDialer", "getExpandListViewMargin()...rightMargin = "+result.rightMargin+" bottomMargin = "+result.bottomMargin);
        }
        return result;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    private void initSwitchNumberThreshold() {
        HtcListView lv = getListView();
        if (lv != null) {
            int width = lv.getWidth();
            // Integer division: a list 1080 px wide gives a threshold of 270.
            mSwitchNumberThreshold = width/4;
        }
    }

    private void setHwrMarginBottom(Context context) {
        if (context == null)
            return;
        SharedPreferences preferences = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
        View taskBar = findViewById(R.id.task_bar);

        if (preferences != null && taskBar != null) {
            int curHwrMarginBottom = preferences.getInt("HwrMarginBottom", 0);
            // The margin is the task bar height plus the tab strip height if the activity has one,
            // e.g. 144 + 96 = 240.
            int HwrMarginBottom = taskBar.getHeight();
            if (getActivity() != null) {
                View carouselWidget = getActivity().findViewById(android.R.id.tabs);
                if (carouselWidget != null) {
                    HwrMarginBottom += carouselWidget.getHeight();
                    if (DEBUG) {
                        Log.d("HtcDialer", "carouselWidget height = " + String.valueOf(carouselWidget.getHeight()));
                    }
                }
            }
            if (DEBUG) {
                Log.d("HtcDialer", "taskBar height = " + String.valueOf(taskBar.getHeight()));
            }

            // Written only when the value changed, to avoid a preference write on every call.
            if (HwrMarginBottom != curHwrMarginBottom) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("HwrMarginBottom", HwrMarginBottom);
                    editor.apply();
                    if (DEBUG) {
                        Log.d("HtcDialer", "setHwrMarginBottom()...HwrMarginBottom = " + preferences.getInt("HwrMarginBottom", 0));
                    }
                }
            }
        }
    }

    private DialerQuickTips getQuickTips(String packageName) {
        // Built once and reused; the tips added below depend on the VoLTE state at first build.
        if (mQuickTips != null) {
            return mQuickTips;
        } else {
            mQuickTips = new DialerQuickTips(this, packageName);
            mQuickTips.addTips("com.htc.htcdialer.accumulator");
            if (VoLteUtils.supportVoLteVideo() && VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
                mQuickTips.addTips("com.htc.htcdialer.vt_call");
            }
            mQuickTips.registOnUserQuickTipsListener(new DialerQuickTipsListener(this));
            return mQuickTips;
        }
    }

    private void dialerCreateMenu(Menu menu, MenuInflater inflater) {
        if (!isActuallyInCarMode() && menu != null) {
            Resources res = getBaseContext().getResources();
            MenuItem menuPeople = menu.add(0, OPTION_MENU_ITEM_CONTACTS, 0, res.getString(R.string.nn_people));
            menuPeople.setVisible(FeatureUtil.isExtraLowMemoryProject());
            MenuItem menuCallHistory = menu.add(0, OPTION_MENU_ITEM_CALL_HISTORY, 0, res.getString(R.string.menu_call_history));
            menuCallHistory.setVisible(FeatureUtil.isExtraLowMemoryProject() || FeatureUtil.isChinaSense());

            String switchKeypadString = res.getString(R.string.hand_writing_input_method);
            if (isHandWritePadShow) {
                switchKeypadString = res.getString(R.string.number_input_method);
            }
            menu.add(0, OPTION_MENU_ITEM_SWITCH_KEYPAD, 0, switchKeypadString);
            menu.add(0, OPTION_MENU_ITEM_SPEED_DIAL, 0, res.getString(R.string.htc_dialer_menu_speed_dial));

            menu.add(0, OPTION_MENU_ITEM_SETTINGS, 8, res.getString(R.string.phone_settings));
            // The emergency-exit item is added for any CDMA signal; dialerPrepareMenu shows it
            // only while the receiver reports emergency mode.
            if (DialerUtils.isSupportCDMAPhone() || CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                menu.add(0, OPTION_MENU_ITEM_CDMA_EXIT_EMERGENCY, 0, res.getString(R.string.htc_exit_emergency));
            }
            menu.add(0, MENU_GO_TO_BLACKLIST, 0, res.getString(R.string.htc_title_black_list));
            menu.add(0, OPTION_MENU_ITEM_IP_DIAL, 0, res.getString(R.string.htc_ip_number_setting));

            menu.add(0, OPTION_MENU_ITEM_SMART_SEARCH_HIT, 11, res.getString(R.string.htc_dialer_menu_tips_help));

            if (HtcFeatureList.FEATURE_SEND_MESSAGE) {
                menu.add(0, OPTION_MENU_ITEM_SEND_MESSAGE, 0, res.getString(R.string.htc_menu_send_message));
            }

            menu.add(0, MENU_ITEM_QUICK_SEND_MESSAGE, 0, res.getString(R.string.htc_RecentCallPage_SendMsg));

            menu.add(0, OPTION_MENU_ITEM_NORMAL_DIALER_PAD, 0, res.getString(R.string.large_dial_keypad));
            menu.add(0, OPTION_MENU_ITEM_SMART_DIALER_PAD, 0, res.getString(R.string.standard_dial_keypad));

            if (FeatureUtil.isSupportBottomMenu()) {
                if (ENABLE_VOICE_SEARCH) {
                    menu.add(0, OPTION_MENU_ITEM_VOICE_SEARCH, 7, res.getString(R.string.voice_search));
                }
            } else if(HWRUtils.shouldEnableHandWriting(getBaseContext().getResources())) {
                if (ENABLE_VOICE_SEARCH) {
                    menu.add(0, OPTION_MENU_ITEM_VOICE_SEARCH, 7, res.getString(R.string.voice_search));
                }
            }
            // The VoWiFi support check queries a provider, so keep it off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upateSupportVoWifiState();
                }
            }).start();
        }
    }

    public void upateSupportVoWifiState() {
        // The result is cached in a static field, so the provider is queried at most once per
        // process after a Yes or No is stored; only None triggers a query.
        if (mSupportVoWifi != SupportVoWifiState.None) {
            return;
        } else if (mContext == null) {
            Log.d("HtcDialer", "upateSupportVoWifiState:mContext is null.");
            return;
        }
        Uri HTC_BASE_URI = new Uri.Builder().authority("com.htc.vowifi").scheme(ContentResolver.SCHEME_CONTENT).build();
        String Carrier = null;
        Cursor c = null;
        try {
            // The VoWiFi provider may be missing or may throw; a failed query leaves the cursor
            // null, so the result falls through to No.
            c = mContext.getContentResolver().query(Uri.withAppendedPath(HTC_BASE_URI, "status/CARRIER_ID"), null, null, null, null);
        } catch (Exception exQuery) {
            exQuery.printStackTrace();
            Log.e("HtcDialer", "query carrier id failed");
        }
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                Carrier = c.getString(c.getColumnIndex("data"));
            }
            try {
                c.close();
            } catch (Exception exClose) {
                exClose.printStackTrace();
                Log.e("HtcDialer", "close fail: ");
            }
        }
        Log.e("HtcDialer", "isSupportVoWifi: " + Carrier);
        // Only a carrier id equal to "SPRINT", ignoring case, enables the Wi-Fi calling menu item;
        // a null, empty or any other id records No.
        if (Carrier != null && Carrier.equalsIgnoreCase("SPRINT")) {
            mSupportVoWifi = SupportVoWifiState.Yes;
        } else {
            mSupportVoWifi = SupportVoWifiState.No;
        }
    }

    private boolean isWiFiCallingOn() {
        // A missing provider, an empty cursor or an unparsable value all leave the state at -1,
        // which counts as off.
        return getWFCState() >= 500;
    }

    private void setWFCEnabled(boolean enable) {
        if (DEBUG) {
            Log.d("HtcDialer", "setWFCEnabled: " + enable);
        }
        String s = enable ? "enableVoWiFi" : "disableVoWiFi";
        Intent intent = new Intent("com.htc.intent.action.REQUEST_VOWIFI");
        intent.setPackage("com.htc.vowifi");
        intent.putExtra("command", s);
        mContext.startService(intent);
    }

    private int getWFCState() {
        // The query runs on the calling thread; dialerPrepareMenu calls this from a background
        // thread so the menu is not held up by the provider.
        Cursor c = mContext.getContentResolver().query(Uri.parse("content://com.htc.vowifi/status/WFC_STATE"), null, null, null, null);

        // Stays -1 when the cursor is null, empty, has a null data column, or holds text that
        // Integer.parseInt rejects.
        int state = -1;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String mString = c.getString(c.getColumnIndex("data"));
                if (mString != null) {
                    try {
                        state = Integer.parseInt(mString);
                    } catch (Exception e) {
                        Log.e("HtcDialer", "WFC state str" + mString);
                    }
                }
            }
            c.close();
        }
        Log.i("HtcDialer", "WFC state:" + state);
        return state;
    }

    private void dialerPrepareMenu(Menu menu) {
        if (!isActuallyInCarMode() && menu != null) {
            Resources res = getBaseContext().getResources();
            menu.setGroupVisible(OPTION_MENU_ITEM_CONTACTS, true);
            menu.setGroupVisible(OPTION_MENU_ITEM_CALL_HISTORY, true);

            int pos = getSelectedItemPosition();
            IDialerListAdapter DialerListAdapter = (IDialerListAdapter) getListAdapter();
            SearchableObjectData item = null;
            if (pos >= 0 && DialerListAdapter != null) {
                item = (SearchableObjectData) DialerListAdapter.getItem(pos);
            }
            if (item != null && DialerListAdapter.getCount() > 0 && mDigitsMode == MODE_USER_SELECT) {
                SearchableContactData contact = SearchableObjectUtils.getContact(item);

                String phoneNumber = DialerListAdapter.getNumber(item);
                boolean isSpecial = DialerUtils.isSpecialType(phoneNumber, SearchableObjectUtils.getNumberPersentation(item), getVoiceMailNumber());

                boolean isN11Number = false;
                if (HtcFeatureList.FEATURE_N11) {
                    isN11Number = HtcCdmaModifierWrapper.isN11Number(phoneNumber);
                }

                MenuItem itemViewContact = menu.findItem(OPTION_MENU_ITEM_VIEW_CONTACT);
                MenuItem itemAddToContact = menu.findItem(OPTION_MENU_ITEM_VIEW_CONTACT);
                if (itemAddToContact != null && itemViewContact != null) {
                    // A saved contact, an N11 number or a special number gets the view option; any
                    // other number gets add-to-contact.
                    if ((contact != null && contact.id > 0L) || isN11Number || isSpecial) {
                        itemViewContact.setVisible(true);
                        itemAddToContact.setVisible(false);
                    } else {
                        itemViewContact.setVisible(false);
                        itemAddToContact.setVisible(true);
                    }
                }
            }

            menu.setGroupVisible(OPTION_MENU_ITEM_SMART_SEARCH_HIT, true);

            if (DialerUtils.isSupportCDMAPhone() || CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                MenuItem cdmaExitEccMenuItem = menu.findItem(OPTION_MENU_ITEM_CDMA_EXIT_EMERGENCY);
                if (mCdmaE911Receiver != null && mCdmaE911Receiver.isEmergencyMode() && null != cdmaExitEccMenuItem) {
                    cdmaExitEccMenuItem.setVisible(true);
                } else if (null != cdmaExitEccMenuItem) {
                    cdmaExitEccMenuItem.setVisible(false);
                }
            }

            MenuItem menuItem = menu.findItem(OPTION_MENU_ITEM_IP_DIAL);
            if (menuItem != null) {
                menuItem.setVisible(HtcIpDialActivity.isEnabled());
            }

            boolean shouldEnableHandWriting = HWRUtils.shouldEnableHandWriting(getBaseContext().getResources());

            menuItem = menu.findItem(OPTION_MENU_ITEM_SWITCH_KEYPAD);
            if (menuItem != null) {
                menuItem.setVisible(shouldEnableHandWriting && FeatureUtil.isSupportBottomMenu());

                if (getSearchMode() == SearchModule.HANDWRITE_SEARCH) {
                    menuItem.setTitle(res.getString(R.string.number_input_method));
                } else {
                    menuItem.setTitle(res.getString(R.string.hand_writing_input_method));
                }
            }

            if (HtcFeatureList.FEATURE_SEND_MESSAGE && mDigits != null) {
                Editable edit = mDigits.getText();
                boolean visible = false;
                if (edit != null && !TextUtils.isEmpty(edit.toString())) {
                    visible = true;
                }
                MenuItem sendMessageMenuItem = menu.findItem(OPTION_MENU_ITEM_SEND_MESSAGE);
                if (sendMessageMenuItem != null) {
                    sendMessageMenuItem.setVisible(visible);
                }
            }

            MenuItem help = menu.findItem(OPTION_MENU_ITEM_SMART_SEARCH_HIT);
            if (help != null) {
                help.setVisible(isHelpAvailable(mContext));
            }

            // Only one of the large and standard keypad items is shown, and neither in landscape
            // or simple mode.
            if (DialerKeypad.isBigDialPad() && !DialerKeypad.isSimpleMode()) {
                menuItem = menu.findItem(OPTION_MENU_ITEM_NORMAL_DIALER_PAD);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }

                menuItem = menu.findItem(OPTION_MENU_ITEM_SMART_DIALER_PAD);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            } else if (ConfigUtils.isPortrait() && !DialerKeypad.isSimpleMode()) {
                menuItem = menu.findItem(OPTION_MENU_ITEM_NORMAL_DIALER_PAD);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }

                menuItem = menu.findItem(OPTION_MENU_ITEM_SMART_DIALER_PAD);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            } else {
                menuItem = menu.findItem(OPTION_MENU_ITEM_NORMAL_DIALER_PAD);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }

                menuItem = menu.findItem(OPTION_MENU_ITEM_SMART_DIALER_PAD);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }

            MenuItem voiceSearch = menu.findItem(OPTION_MENU_ITEM_VOICE_SEARCH);
            if (voiceSearch != null) {
                if (FeatureUtil.isSupportBottomMenu() && ENABLE_VOICE_SEARCH) {
                    voiceSearch.setVisible(true);
                } else if (shouldEnableHandWriting && ENABLE_VOICE_SEARCH) {
                    voiceSearch.setVisible(true);
                } else {
                    voiceSearch.setVisible(false);
                }
            }

            String number = null;
            if (mDigits != null) {
                number = mDigits.getText().toString();
            }
            // Send-message for the typed number requires at least five digits.
            if (number != null && number.length() >= 5) {
                menuItem = menu.findItem(MENU_ITEM_QUICK_SEND_MESSAGE);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            } else {
                menuItem = menu.findItem(MENU_ITEM_QUICK_SEND_MESSAGE);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }

            // The item is only added once the background check in dialerCreateMenu has stored Yes,
            // so it can be missing the first time the menu is prepared.
            if (mSupportVoWifi == SupportVoWifiState.Yes) {
                MenuItem wifiItem = menu.findItem(OPTION_MENU_ITEM_WIFI_CALLING);
                if (wifiItem == null) {
                    Log.d("HtcDialer", "dialerPrepareMenu: add wifi calling item.");
                    // The item starts hidden with an empty title and is only shown after the WFC
                    // state has been read, so the user never sees a blank entry.
                    menu.add(0, OPTION_MENU_ITEM_WIFI_CALLING, 10, "").setVisible(false);
                    wifiItem = menu.findItem(OPTION_MENU_ITEM_WIFI_CALLING);
                }
                final MenuItem finalItem = wifiItem;
                // Read the WFC state in the background, then update the item title on the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored in a field so the UI-thread runnable sees the value read by this
                        // thread.
                        mIsWifiCallingOn = isWiFiCallingOn();
                        Activity activity = getActivity();
                        // The fragment may be detached or the activity finished by the time the
                        // query returns; then the update is dropped.
                        if (activity != null && !activity.isDestroyed()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalItem != null) {
                                        finalItem.setTitle(mIsWifiCallingOn ? res.getString(R.string.disable_WiFi_Calling)
                                                : res.getString(R.string.enable_WiFi_Calling));
                                        finalItem.setVisible(true);
                                    } else {
                                        Log.e("HtcDialer", "dialerPrepareMenu: finalItem is null.");
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    private void registerBarTapReceiver(){
        // Guarded by the null check so repeated calls do not register twice; only senders holding
        // the platform permission can deliver the tap event.
        if(mBarTapReceiver == null){
            mBarTapReceiver = new BarTapReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
            getActivity().registerReceiver(mBarTapReceiver, intent, "com.htc.permission.APP_PLATFORM", null);
            if (DEBUG) {
                Log.d("HtcDialer", "register BarTap receiver");
            }
        }
    }

    private void unresiterBarTapReceiver(){
        if (mBarTapReceiver != null) {
            getActivity().unregisterReceiver(mBarTapReceiver);
            if (DEBUG) {
                Log.d("HtcDialer", "unregister BarTap receiver");
            }
            // Cleared so a later registerBarTapReceiver registers a fresh receiver and a second
            // unregister call is a no-op.
            mBarTapReceiver = null;
        }
    }

    private void getDMDSCallButtonStruct() {
       DialerApp dialerApp = DialerApp.getInstance();

       boolean isAirplaneModeOn = android.provider.Settings.Global.getInt(mContext.getContentResolver(),
           android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1 ? true : false;

       boolean slotCheck1 = SettingsUtils.System.getBoolean(getContentResolver(), "slot1_is_checked", true);
       boolean slotCheck2 = SettingsUtils.System.getBoolean(getContentResolver(), "slot2_is_checked", true);

       int slot1ServiceState = dialerApp!=null?dialerApp.getServiceState(false):ServiceState.STATE_OUT_OF_SERVICE;
       int slot2ServiceState = dialerApp!=null?dialerApp.getServiceState(true):ServiceState.STATE_OUT_OF_SERVICE;
       int sim1state = WrapTelephonyManager.getSimState(DualModeUtil.SLOT_TYPE_CARD_1);
       int sim2state = WrapTelephonyManager.getSimState(DualModeUtil.SLOT_TYPE_CARD_2);
       Log.d("HtcDialer", "getDMDSCallButtonStruct() sim1state="+sim1state+" sim2state="+sim2state);
       // A slot shows only the emergency-call button when airplane mode is on, when its slot is
       // unchecked in settings, or when its SIM is absent or in unknown state; a checked slot with
       // a present SIM starts as usable.
       boolean showOnlyEccCallButton1 = isAirplaneModeOn?true:(slotCheck1?(sim1state==TelephonyManager.SIM_STATE_ABSENT||sim1state==TelephonyManager.SIM_STATE_UNKNOWN):true);
       boolean showOnlyEccCallButton2 = isAirplaneModeOn?true:(slotCheck2?(sim2state==TelephonyManager.SIM_STATE_ABSENT||sim2state==TelephonyManager.SIM_STATE_UNKNOWN):true);
       // In-service overrides the SIM checks above: a slot in service gets a normal call button
       // unless the CDMA receiver reports emergency mode or power-save mode; a null receiver
       // counts as neither.
       if (slot1ServiceState == ServiceState.STATE_IN_SERVICE
          && (mCdmaE911Receiver==null||!mCdmaE911Receiver.isEmergencyMode())
          && (mCdmaStateReceiver==null||mCdmaStateReceiver.isPowerSaveMode==false)) {
           showOnlyEccCallButton1 = false;
       }
       if (slot2ServiceState == ServiceState.STATE_IN_SERVICE
          && (mCdmaE911Receiver==null||!mCdmaE911Receiver.isEmergencyMode())
          && (mCdmaStateReceiver==null||mCdmaStateReceiver.isPowerSaveMode==false)) {
          showOnlyEccCallButton2 = false;
      }

      StringBuilder sb = new StringBuilder(128);
      sb.append("getDMDSCallButtonStruct()");
      sb.append(" slot1Checked=");
      sb.append(slotCheck1);
      sb.append(" slot2Checked=");
      sb.append(slotCheck2);
      sb.append(" slot1ServiceState=");
      sb.append(slot1ServiceState);
      sb.append(" slot2ServiceState");
      sb.append(slot2ServiceState);
      sb.append(" isAirplaneMode=");
      sb.append(isAirplaneModeOn);
      Log.d("HtcDialer", sb.toString());

      getDMDSCallButtonStruct(showOnlyEccCallButton1,showOnlyEccCallButton2);
    }

    /**
     * The two flags mean "show only the emergency button for this slot"; they are carried on as
     * card-absent flags, which then drive button visibility, IP-dial support and the layout's slot
     * state.
     */
    private void getDMDSCallButtonStruct(boolean isAbsent1, boolean isAbsent2) {
        boolean isCardAbsent1 = isAbsent1;
        boolean isCardAbsent2 = isAbsent2;
        // On a single-active modem only one slot can call at a time, so an active call on one slot
        // hides the other slot's button.
        if(DualModeUtil.isSingleActive()){
           boolean[] callbtn_result = checkOneModemCallButton(isAbsent1,isAbsent2);
           isCardAbsent1 = callbtn_result[0];
           isCardAbsent2 = callbtn_result[1];
        }

        // On DD projects a hidden number forces slot 1 to be treated as absent, and a C2G slot 1
        // always keeps slot 2 present.
        if(DualModeUtil.isDDProject()){
            if(mHideNumber){
                isCardAbsent1 = true;
            }
            if(DialerUtils.isSlot1C2G()){
                Log.d("HtcDialer", "getDMDSCallButtonStruct() is slot1 C2G. set card 2 absent false");
                isCardAbsent2 = false;
            }
        }

        mSlot1Absent=isCardAbsent1;
        mSlot2Absent=isCardAbsent2;
        updateDMDSCallButton(isCardAbsent1,isCardAbsent2);
        updateIpDialSupportBySlot(isCardAbsent1,isCardAbsent2);

        View dialer = getView();
        if (dialer != null&& (DialerLayout.class.isInstance(dialer))) {
            ((DialerLayout) dialer).setSlotState(!isCardAbsent1, !isCardAbsent2);
        }
    }

    /**
     * Writes into and returns the shared mOneModemCallButtonResult array, so callers get the same
     * array each time and it must be allocated before this runs. The parameter names say present,
     * but the values passed are absent flags, and true still means "hide this button".
     */
    private boolean[] checkOneModemCallButton(boolean presentSlot1, boolean presentSlot2) {
          oneModemCallButtonResult[0] = presentSlot1;
          oneModemCallButtonResult[1] = presentSlot2;

          long slot1SubIds[] = WrapSubscriptionManager.getSubId(DualModeUtil.SLOT_TYPE_CARD_1);
          long slot2SubIds[] = WrapSubscriptionManager.getSubId(DualModeUtil.SLOT_TYPE_CARD_2);
          // Both states default to 0 (idle), so a slot whose call state cannot be read never hides
          // the other slot's button.
          int state1 = 0;
          int state2 = 0;

          try {
               Object[] args1 = new Object[1];
               args1[0] = slot1SubIds[0];

               // Only the first subscription id of each slot is read; an empty id array throws and
               // is caught here, leaving the state idle.
               state1 = WrapTelephonyManager.getCallStateBySubId(slot1SubIds[0], state1);
          } catch (Exception e) {
               Log.w("HtcDialer", "getCallState: slot1SubId" + e);
          }

          try {
               Object[] args2 = new Object[1];
               args2[0] = slot2SubIds[0];
               state2 = WrapTelephonyManager.getCallStateBySubId(slot2SubIds[0], state2);
          } catch (Exception e) {
               Log.w("HtcDialer", "getCallState: slot2SubId" + e);
          }

          Log.d("HtcDialer", "getDMDSCallButtonStruct() slot1CallState="+state1+" slot2CallState="+state2);
          // Slot 1 is checked first: if both slots report a non-idle state, only button 2 is
          // hidden.
          if (state1 != TelephonyManager.CALL_STATE_IDLE) {
        	  // slot1 is in call, hide call button2
        	  oneModemCallButtonResult[1] = true;
          } else if (state2 != TelephonyManager.CALL_STATE_IDLE) {
        	  // slot2 is in call, hide call button1
        	  oneModemCallButtonResult[0] = true;
          }

          return oneModemCallButtonResult;
    }

    /**
     * IP dial is enabled per slot when the SIM operator of a present card matches one entry in a
     * colon-separated operator list from preferences, for example "46000:46002".
     */
    void updateIpDialSupportBySlot(boolean isCardAbsent1, boolean isCardAbsent2) {
        boolean isSim1SupportIpDial=false;
        boolean isSim2SupportIpDial=false;

        String operatorCode = "0";
        String gsmBandsOperatorCode = "0";
        String cdmaBandsOperatorCode = "0";

        HtcTelephonyManager.getDefault();
        SharedPreferences sharedPref = getSharedPreferences("com.htc.htcdialer_preferences",Context.MODE_PRIVATE);
        if(sharedPref != null) {
            boolean isGenericIpdial = sharedPref.getBoolean("GenericIpDial",false);
            Log.d("HtcDialer", "updateIpDialSupportBySlot() isGenericIpdial="+isGenericIpdial);
            // The generic flag only sets SIM 2 support and leaves both SIM 1 support and the
            // per-slot recalculation below untouched.
            if(isGenericIpdial){
                mIsSupportIpDialBySim2 = true;
            } else {
                if(DualModeUtil.isDSProject()) {
                    if(sharedPref != null) {
                        operatorCode = sharedPref.getString("NormalOperatorCode", "0");
                    }
                    if (DEBUG) Log.d("HtcDialer", "updateIpDialSupportBySlot() operatorCode="+operatorCode);

                    String simImsi1 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_1);
                    String simImsi2 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_2);
                    // The loop stops at the first match, so at most one SIM is marked per pass; if
                    // SIM 1 matches, SIM 2 is not tested.
                    for (String str : operatorCode.split(":")) {
                        if (!isCardAbsent1 && TextUtils.equals(simImsi1, str)) {
                            isSim1SupportIpDial = true;
                            break;
                        } else if (!isCardAbsent2 && TextUtils.equals(simImsi2, str)) {
                            isSim2SupportIpDial = true;
                            break;
                        }
                    }
                } else if (DualModeUtil.isDDProject()) {
                    if(sharedPref != null) {
                        gsmBandsOperatorCode = sharedPref.getString("GsmBandsOperatorCode", "0");
                        cdmaBandsOperatorCode = sharedPref.getString("CdmaBandsOperatorCode", "0");
                    }
                    if (DEBUG) {
                        Log.d("HtcDialer", "updateIpDialSupportBySlot()"
                            + " operatorCodeWithGsmBands="+gsmBandsOperatorCode
                            + " operatorCodeWithCdmaBands="+cdmaBandsOperatorCode);
                    }

                    String simImsi1 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_1);
                    String simImsi2 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_2);

                    // On DD projects slot 1 is matched only against the CDMA band list and slot 2
                    // only against the GSM band list.
                    for (String str : cdmaBandsOperatorCode.split(":")) {
                        if (!isCardAbsent1 && TextUtils.equals(simImsi1, str)) {
                            isSim1SupportIpDial = true;
                            break;
                        }
                    }

                    for (String str : gsmBandsOperatorCode.split(":")) {
                        if (!isCardAbsent2 && TextUtils.equals(simImsi2, str)) {
                            isSim2SupportIpDial = true;
                            break;
                        }
                    }
                }
                // An absent card never supports IP dial, whatever the lists contain.
                mIsSupportIpDialBySim1 = !isCardAbsent1 && isSim1SupportIpDial;
                mIsSupportIpDialBySim2 = !isCardAbsent2 && isSim2SupportIpDial;
            }
            Log.d("HtcDialer", "[DMDS]updateIpDialSupportBySlot() mIsSupportIpDialBySim1="+mIsSupportIpDialBySim1+" mIsSupportIpDialBySim2="+mIsSupportIpDialBySim2);
            updateIpDialButton();
        }
    }

     void updateDMDSCallButton(boolean isCardAbsent1, boolean isCardAbsent2) {
        Log.d("HtcDialer", "getDMDSCallButtonStruct() isCard1Absent="+isCardAbsent1+" isCard2Absent="+isCardAbsent2);

        //Customized call button name
        View CallButton1 = mTaskBar.findViewById(R.id.center_button);
        View CallButton2 = mTaskBar.findViewById(R.id.sub_call_button);
        String sCallBtn1 = Settings.System.getString(mContext.getContentResolver(), "slot_1_user_text");
        String sCallBtn2 = Settings.System.getString(mContext.getContentResolver(), "slot_2_user_text");
        Resources r = getDialerResources();

        //Customized call button preferred
        boolean preferred_call_button_1 = DualModeUtil.SLOT_TYPE_CARD_1 == mPreferredSlot;
        boolean preferred_call_button_2 = DualModeUtil.SLOT_TYPE_CARD_2 == mPreferredSlot;

        if (TextUtils.isEmpty(sCallBtn1)) {
            sCallBtn1=r.getString(R.string.slot1);
        }
        if (TextUtils.isEmpty(sCallBtn2)) {
            sCallBtn2=r.getString(R.string.slot2);
        }

        // The label fallbacks above call r before this null check, so r must be non-null by then.
        if (CallButton1 == null || CallButton2 == null || r == null)
            return;

        // Button 1 is hidden only when card 1 is absent and card 2 is present; with both absent it
        // stays visible as the emergency button. For example (true, false) gives GONE, and (true,
        // true) gives VISIBLE.
        int visible1 = isCardAbsent1 && !(isCardAbsent1 && isCardAbsent2) ? View.GONE : View.VISIBLE;
        int visible2 = !isCardAbsent2 ? View.VISIBLE : View.GONE;

        // Focus order is rewired only when the visibility actually changes, which avoids redoing
        // the D-pad links on every refresh.
        if (CallButton1.getVisibility() != visible1 || CallButton2.getVisibility() != visible2) {
            CallButton1.setVisibility(visible1);
            CallButton2.setVisibility(visible2);

            View left = findViewById(R.id.left_img_button);
            View right = findViewById(R.id.right_img_button);
            int backspaceId = R.id.backspace;
            // Landscape car mode uses a separate backspace view, so its id has to match the layout
            // in use.
            if(isActuallyInCarMode() && ConfigUtils.isLandscape()){
                backspaceId = R.id.backspaceCar;
            }
            View backspace = findViewById(backspaceId);
            if (left!=null && right!=null && backspace!=null) {
                // Both side image buttons being gone is taken as the car-mode layout, which has
                // its own D-pad chain.
                if (left.getVisibility() == View.GONE && right.getVisibility() == View.GONE) {
                    //carmode
                    carmodeDPadSettingUpdate(CallButton1, CallButton2, visible1, visible2, backspace, backspaceId);
                } else {
                    //Non carmode
                    backspace.setNextFocusDownId(R.id.left_img_button);
                    // Down and up links run left, then the visible call buttons, then right, so
                    // D-pad movement skips any hidden button.
                    if (visible1 == View.VISIBLE && visible2 == View.VISIBLE) {
                        //2 call buttons
                        CallButton1.setNextFocusDownId(R.id.sub_call_button);
                        CallButton1.setNextFocusUpId(R.id.left_img_button);
                        CallButton2.setNextFocusDownId(R.id.right_img_button);
                        CallButton2.setNextFocusUpId(R.id.center_button);
                        left.setNextFocusDownId(R.id.center_button);
                        right.setNextFocusUpId(R.id.sub_call_button);
                    } else if (visible1 == View.VISIBLE && visible2 == View.GONE) {
                        //call button1 only
                        CallButton1.setNextFocusDownId(R.id.right_img_button);
                        CallButton1.setNextFocusUpId(R.id.left_img_button);
                        left.setNextFocusDownId(R.id.center_button);
                        right.setNextFocusUpId(R.id.center_button);
                    } else if (visible1 == View.GONE && visible2 == View.VISIBLE) {
                        //call button2 only
                        CallButton2.setNextFocusDownId(R.id.right_img_button);
                        CallButton2.setNextFocusUpId(R.id.left_img_button);
                        left.setNextFocusDownId(R.id.sub_call_button);
                        right.setNextFocusUpId(R.id.sub_call_button);
                    }
                }
            }
        }
        Log.d("HtcDialer", "updateDMDSCallButton() callBtn1Str="+sCallBtn1+" callBtn2Str="+sCallBtn2);

        // Tags are set here with the preferred-slot highlight and may be overwritten below in the
        // single-button case, where no button is marked preferred.
        mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, sCallBtn1, preferred_call_button_1);
        mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn2, preferred_call_button_2);

        boolean wfcEnable = DialerService.isWifiCallingEnabled() || (FeatureUtil.enableQCTWifiIms() && mWFCOn)
                || (FeatureUtil.enableTmoWifiIms() && mImsOn);
        // getDefaultDataPhoneId is compared as 0 for slot 1 and 1 for slot 2, so the Wi-Fi calling
        // label goes only on the slot that carries default data.
        int slotId= getDefaultDataPhoneId();
        if (DEBUG) Log.d("HtcDialer","updateDMDSCallButton() wfcEnable:"+wfcEnable + ", slotId:"+slotId);
        // Unequal visibility means exactly one call button is shown; it gets the full "call (slot
        // name)" label and a larger text size.
        if (CallButton1.getVisibility() != CallButton2.getVisibility()) {
            Log.d("HtcDialer", "updateDMDSCallButton() single call button");
            //Indicate the slot name when dual SIM mode is on
            if (CallButton1.getVisibility() == View.VISIBLE) {
              if (wfcEnable && slotId == 0) {
                  sCallBtn1 = r.getString(R.string.call_by_wifi_dual_sim) + " (" + sCallBtn1 + ")";
              } else {
                  sCallBtn1 = r.getString(R.string.va_call) + " (" + sCallBtn1 + ")";
              }
               mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, sCallBtn1, false);
               // An absent card 1 with button 1 visible means both cards are absent, so the label
               // becomes Wi-Fi call or emergency call only.
               if(isCardAbsent1) {
                   Log.d("HtcDialer", "updateDMDSCallButton() ecc call only");
                   if (wfcEnable) {
                       mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, R.string.wifi_call, false);
                   } else {
                       mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, R.string.emergency_call, false);
                   }
               }
            } else {
            	// only card2 valid, show slot2 call button
            	if (!HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE && DialerUtils.isSlot1C2G()) {
                    if (wfcEnable && slotId == 0) {
                        sCallBtn1 = r.getString(R.string.call_by_wifi_dual_sim) + " (" + sCallBtn1 + ")";
                    } else {
                        sCallBtn1 = r.getString(R.string.va_call) + " (" + sCallBtn1 + ")";
                    }
                    mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn1, false);
                } else {
                    if (wfcEnable && slotId == 1) {
                        sCallBtn2 = r.getString(R.string.call_by_wifi_dual_sim) + " (" + sCallBtn2 + ")";
                    } else {
                        sCallBtn2 = r.getString(R.string.va_call) + " (" + sCallBtn2 + ")";
                    }
                    mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn2, false);
                }
            }
            float sTextSize= r.getDimension(R.dimen.fixed_dialer_text_size_03);
            ((HtcKeypadBgBtn) CallButton1).setPrimaryTextSize(sTextSize);
            ((HtcKeypadBgBtn) CallButton2).setPrimaryTextSize(sTextSize);
        } else {
            Log.d("HtcDialer", "updateDMDSCallButton() 2 call buttons");
            mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, sCallBtn1, preferred_call_button_1);
            mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn2, preferred_call_button_2);
            float sTextSize= r.getDimension(R.dimen.call_btn_text_size_small);
            ((HtcKeypadBgBtn) CallButton1).setPrimaryTextSize(sTextSize);
            ((HtcKeypadBgBtn) CallButton2).setPrimaryTextSize(sTextSize);
        }
    }
    private void registerPhoneStateListener(){
    	 TelephonyManager mTelMgr1 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	 if(mTelMgr1 != null)
    		 ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    private void unRegisterPhoneStateListener(){
    	 TelephonyManager mTelMgr1 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	 if(mTelMgr1 != null)
    		 ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    /**
     * Only on extra-low-memory projects. Sends one resume broadcast per idle-phone resume while
     * the screen is on, and a matching pause broadcast only if a resume broadcast was sent;
     * mOnResumeBroadcasted keeps the two paired.
     */
    private void broadcastDialerStatus(){
    	if(mIsExtraLowMemoryProject){
    			Intent intent = new Intent("com.htc.android.DialerStatus");
    			if(mOnResumed){
    				intent.putExtra("Focus", true);
    			}else{
    				intent.putExtra("Focus", false);
    			}
    			if(mOnResumed && mPhoneState == TelephonyManager.CALL_STATE_IDLE && mOnResumeBroadcasted == false){
    				boolean isScreenOn = true;
    				PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    				if (powerManager != null){
    					isScreenOn = powerManager.isScreenOn();
    					Log.d("HtcDialer", "isScreenOn = " + isScreenOn);
    				}
    				
                    // If the screen is off, nothing is sent and the flag stays false, so the next
                    // resume tries again.
                    if(isScreenOn){
                        sendBroadcast(intent);
                        Log.d("HtcDialer", "intent onResume Broadcast");
                        mOnResumeBroadcasted = true;
                    }
    			}else if(!mOnResumed && mPhoneState == TelephonyManager.CALL_STATE_IDLE && mOnResumeBroadcasted == true){
	                  sendBroadcast(intent);
	                  Log.d("HtcDialer", "intent onPause Broadcast");
	                  mOnResumeBroadcasted = false;
    			}
    	}
    }

    /**
     * Returns true and shows an unlock toast when the slot's SIM needs a PIN or PUK.
     */
    private boolean checkSlotPinLock(int slotType) {
        int slotState = WrapTelephonyManager.getSimState(slotType);
        boolean isSlotPinLock = (slotState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || slotState == TelephonyManager.SIM_STATE_PUK_REQUIRED);
        if (isSlotPinLock) {
            if (DEBUG) {
                Log.d("HtcDialer", "checkSlotPinLock() call unlock UI. slotType=" + slotType);
            }
            Toast.makeText(packageContext,
                    R.string.toast_unlock_sim_pin, Toast.LENGTH_SHORT).show();
        }
        return isSlotPinLock;
    }

    /**
     * An empty date or time is made INVISIBLE rather than GONE, which keeps its space in the row.
     */
    private void setupTimeViews(ListItemCache views, String date, String time) {
        if (!TextUtils.isEmpty(date)) {
            views.dateAndTime.setPrimaryText(date);
            views.dateAndTime.setPrimaryTextVisibility(View.VISIBLE);
        } else {
            views.dateAndTime.setPrimaryTextVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(time)) {
            views.dateAndTime.setSecondaryText(time);
            views.dateAndTime.setSecondaryTextVisibility(View.VISIBLE);
        } else {
            views.dateAndTime.setSecondaryTextVisibility(View.INVISIBLE);
        }
    }

	/**
	 * A date takes priority over a time. When a date is shown, visibility is not changed, so it
	 * keeps whatever it was before.
	 */
	private void setupTimeViewsIfCityId(ListItemCache viewCache, String CountryDate, String CountryTime) {
		boolean bSameDay = false;
		if (!TextUtils.isEmpty(CountryDate)) bSameDay = true;

		boolean bHasTime = false;
		if (!TextUtils.isEmpty(CountryTime)) bHasTime = true;

		if (bSameDay) {
			viewCache.dateAndTime.setPrimaryText(CountryDate);
		}
		else if (bHasTime) {
			viewCache.dateAndTime.setPrimaryText(CountryTime);
			viewCache.dateAndTime.setPrimaryTextVisibility(View.VISIBLE);
		}
		else { // NEITHER
			viewCache.dateAndTime.setPrimaryTextVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Always returns false; the only effect is to refresh mPhoneType from card 1.
	 */
	private boolean callIntercepted() {
        boolean ret = false;
        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        if (mDigitsMode == MODE_USER_INPUT && mDigits != null && mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            String dialedNumber = mDigits.getText().toString();
        return ret;
	   }
	   return ret;
    }

    /**
     * On DD projects each IP-dial button follows its own SIM's support flag. On DS projects button
     * 1 is always hidden, and button 2 is shown if either SIM supports IP dial.
     */
    private void updateIpDialButton() {
    	if(mDialerKeypad != null){
    		HtcKeypadBgBtn  ipDialButton1 =(HtcKeypadBgBtn)(mDialerKeypad.getDialKeypad().findViewById(R.id.img_1x1));
            HtcKeypadBgBtn  ipDialButton2 =(HtcKeypadBgBtn)( mDialerKeypad.getDialKeypad().findViewById(R.id.img_1x2));
            if(DualModeUtil.isDDProject()){
                if(ipDialButton1 != null){
                	if(mIsSupportIpDialBySim1){
                	    ipDialButton1.setSecDrawableVisible(true);
                	}else{
                		ipDialButton1.setSecDrawableVisible(false);
                	}
                }
                if(ipDialButton2 != null){
                	if(mIsSupportIpDialBySim2){
                		ipDialButton2.setSecDrawableVisible(true);
                	}else{
                		ipDialButton2.setSecDrawableVisible(false);
                	}
                }
            }else if(DualModeUtil.isDSProject()){
                if(ipDialButton1 != null){
                    ipDialButton1.setSecDrawableVisible(false);
                }
                if(ipDialButton2 != null){
                    if(!mIsSupportIpDialBySim1 && !mIsSupportIpDialBySim2){
                        ipDialButton2.setSecDrawableVisible(false);
                    }else{
                        ipDialButton2.setSecDrawableVisible(true);
                    }
                }
            }
    	}
    }
    
    /**
     * Quick tips are dismissed only when switching to the big keypad. The big-pad flag has to be
     * set before the background style and accumulator are rebuilt, because both read it.
     */
    private void doBigKeypadEvent(boolean bol) {
        if (bol && mQuickTips != null) {
            mQuickTips.dismiss(false);
        }
        mDialerKeypad.setBigDialPad(bol);
        updateKeyPadBackgroundStyle();
        doBigKeypadEvent();
    }

    private void doBigKeypadEvent() {
        if(mListSearchModule!=null) {
            mListSearchModule.clearClicked();
        }
        if (mDigits != null) {
            // Typed digits are cleared whenever the keypad is toggled.
            mDigits.setText("");
        }
        hideHandWritePanel();
        mDialerKeypad.toggleKeypad();
        if (mIsQwertyPad) {
            handleShowQwertyPad(false);
        }else{
        	setSearchMode(SearchModule.KEYPAD_SEARCH);
        }
        initTaskBar();
        initAccumulator();
        // MSG_UPDATE_DETAIL_PHOTO_SIZE is sent 200 ms later so it runs after the toggle's layout work.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DETAIL_PHOTO_SIZE, 200L);
    }
	
    private void initAccumulator() {
        final View accumulator = findViewById(R.id.accumulator);
        final Resources res = getDialerResources();
        final DividerDrawable accumulatorBg = new DividerDrawable(getBaseContext(), accumulator.getBackground());
        final int divider_gray_color = ResourceUtils.getKeypadDividerColor();
        final HtcIconButton backspace = (HtcIconButton) findViewById(R.id.backspace);
        View mRightDivider = findViewById(R.id.accumulator_right_divider);
        View mLeftDivider = findViewById(R.id.accumulator_left_divider);
        View mLeftBtn = findViewById(R.id.accumulator_left_btn);
        View mBacspaceParent = findViewById(R.id.backspace_parent);
        ViewUtils.setAppliedStyle(mRightDivider, R.style.style_accumulator_divider);
        ViewUtils.setAppliedStyle(mLeftDivider, R.style.style_accumulator_divider);
        ViewUtils.setAppliedStyle(mLeftBtn, R.style.style_accumulator_more_btn_number);
        if (DialerKeypad.isBigDialPad()) {
            ViewUtils.setAppliedStyle(mBacspaceParent, R.style.style_back_space_parent_big);
        }else {
            ViewUtils.setAppliedStyle(mBacspaceParent, R.style.style_back_space_parent);
        }
        mRightDivider.setBackgroundColor(ResourceUtils.getKeypadDividerColor());
        mLeftDivider.setBackgroundColor(ResourceUtils.getKeypadDividerColor());

        ViewGroup accumulatorBtnParent = (ViewGroup) findViewById(R.id.accumulator_left_btn_parent);
        if (accumulatorBtnParent != null) {
            View tempView ;
            int count = accumulatorBtnParent.getChildCount();
            for (int i = 0 ; i < count ; i++) {
                tempView = accumulatorBtnParent.getChildAt(i);
                if (tempView == null)
                    continue;
                if (tempView instanceof TextView) {
                    ((TextView)tempView).setTextColor(ResourceUtils.getMatchesColor());
                }
            }
        }

        if (ConfigUtils.isLandscape()) {
            // In landscape, dividers 2 and 0 of the background get the gray keypad color; in
            // portrait only divider 4 does.
            accumulatorBg.setDividerColor(2,divider_gray_color);
            accumulatorBg.setDividerColor(0,divider_gray_color);
        } else {
            accumulatorBg.setDividerColor(4,divider_gray_color);
        }
        accumulator.setBackground(accumulatorBg);

        if (FeatureUtil.isSupportOneKeyMultiCall()) {
            if(backspace != null)
            backspace.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimension(R.dimen.fixed_button_primary_xs));
        }

        // Update visibility.
        accumulator.setVisibility(ViewUtils.obtainVisibility(getBaseContext(), R.style.style_accumulator, View.VISIBLE));
        // The car mode branch uses backspace without a null check, unlike the multi-call branch
        // above it.
        if (isActuallyInCarMode()) {
            backspace.setIconResource(R.drawable.automotive_phone_backspace_dark);
            mRightDivider.setVisibility(View.GONE);
        }else{
            backspace.setIconResource(doNotShowMultiCallIcon() ? R.drawable.icon_btn_backspace_light :
                    FeatureUtil.isSupportOneKeyMultiCall() ? (ResourceUtils.isDarkMode() ? R.drawable.icon_btn_multiple_call_dark : R.drawable.icon_btn_multiple_call_light) : R.drawable.icon_btn_backspace_light);
            mRightDivider.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mDigits.getLayoutParams();
            param.topMargin = 0;
            switchDigitsMode(MODE_DEFAULT_HINT);
            LinearLayout.LayoutParams digit_param = (LinearLayout.LayoutParams) accumulator.getLayoutParams();
            backspace.getLayoutParams();
            if (DialerKeypad.isBigDialPad()) {
                digit_param.height = (int)getDialerResources().getDimension(R.dimen.big_accumulator_height);
                mDigits.setTextSizes(R.array.big_keypad_input_text_sizes);

                if (mHintArea != null) {
                    mHintArea.setVisibility(View.GONE);
                }
                if (backspace != null) {
                    // The big keypad always shows the extra-large backspace icon, so the
                    // multi-call choices here are never reached.
                    backspace.setIconResource((DialerKeypad.isBigDialPad() || doNotShowMultiCallIcon()) ? R.drawable.icon_btn_backspace_light_xl :  FeatureUtil.isSupportOneKeyMultiCall() ? (ResourceUtils.isDarkMode() ? R.drawable.icon_btn_multiple_call_dark : R.drawable.icon_btn_multiple_call_light) : R.drawable.icon_btn_backspace_light);
                }
            }
            else {
                digit_param.height = (int)getDialerResources().getDimension(R.dimen.accumulator_height);
                Configuration config = getContext().getResources().getConfiguration();
                if (ConfigUtils.isLandscape() && FeatureUtil.isChinaSense() &&
                    (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL ) {
                    // in landscape China Sense on non-small screens, grow the accumulator by the tab bar height
                    int tabBarHeight = ViewUtils.getTabBarHeight(getBaseContext());
                    // A tab bar height of zero or less leaves the height and margin unchanged.
                    if ( tabBarHeight > 0) {
                        digit_param.height += tabBarHeight;
                        if (mLeftBtn != null) {
                            ViewGroup.MarginLayoutParams paramBtn = (ViewGroup.MarginLayoutParams) mLeftBtn.getLayoutParams();
                            if (paramBtn != null) {
                                // Half of the extra tab bar height goes to the left button's top
                                // margin, which keeps it vertically centred in the taller
                                // accumulator. For a 48 px tab bar, the accumulator grows by 48
                                // and the button moves down by 24.
                                paramBtn.topMargin += tabBarHeight / 2;
                            }
                        }
                    }
                }

                mDigits.setTextSizes(R.array.keypad_input_text_sizes);
                if (mHintArea != null) {
                    // The hint area is hidden unless a CDMA power save hint exists and the device
                    // is CDMA-capable, CDMA-type, or a world phone. Even then it is hidden while
                    // that power save hint is showing.
                    if (mCdmaPowerSaveModeHintArea == null || !
                        (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE ||
                        TelephonyManager.PHONE_TYPE_CDMA == mPhoneType ||
                        HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)) {
                        mHintArea.setVisibility(View.GONE);
                    }
                    else if(mCdmaPowerSaveModeHintArea.getVisibility() == View.VISIBLE) {
                        mHintArea.setVisibility(View.GONE);
                    }
                }
            }
            Configuration config = getContext().getResources().getConfiguration();
            // Only small screens in landscape take this path, and it overrides whatever height the
            // big or normal keypad branch set above.
            if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)  == Configuration.SCREENLAYOUT_SIZE_SMALL && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int heightDp = config.screenHeightDp;
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
                getResources().getDisplayMetrics();
                float density = (float) DisplayMetrics.DENSITY_DEVICE_STABLE / densityDpi;
                int widthDp = (int) (widthPixels / density);
                // Scales the base accumulator height by the ratio of screen height in dp to screen
                // width in dp, using a density taken from the stable device density over the 160
                // dpi default. For a 240 dpi stable density, density is 1.5, so 1200 px wide gives
                // 800 dp; with screenHeightDp 400 and a 60 px base height, the result is 60 * 400
                // / 800 = 30. The multiplication runs before the integer division, so the fraction
                // is not lost to truncation.
                digit_param.height = (int)getDialerResources().getDimension(R.dimen.accumulator_height) * heightDp / widthDp;
            }

            if (FeatureUtil.isSupportOneKeyMultiCall()) {
                updateBackSpaceIcon();
            }
            // Input type 2465 is applied on every non-car rebuild of the accumulator.
            mDigits.setInputType(2465);
        }
    }

    /**
     * Opens a contact picker to choose a speed dial number.
     */
    private void bringupSpeedDialActivity() {
        if(DEBUG) Log.d("HtcDialer", "bringupSpeedDialActivity");
        Intent i = new Intent(Intent.ACTION_PICK);

        Uri data = ContactsContract.Contacts.CONTENT_URI;
        i.setData(data);
        i.putExtra("onlyPhone", true);
        DialerUtils.safeStartActivityForResult(Dialer.this, i, REQUEST_CODE_SPEED_DIAL_SETTINGS);
    }

    private final static int REQUEST_CODE_SPEED_DIAL_SETTINGS = 113;

    /**
     * Shows the add-speed-dial dialog unless the user has turned the warning off. It returns true
     * when the dialog was shown; the warning setting defaults to shown when it has never been
     * stored.
     */
    private boolean confirmAddSpeedDial()
    {
        if(DEBUG) Log.d("HtcDialer", "confirmAddSpeedDial");
        boolean bAddSpeedDial = true;
        // get user preference
        SharedPreferences sp = getSharedPreferences("com.htc.htcdialer_preferences",
                android.content.Context.MODE_PRIVATE);
        if (sp != null) {
            bAddSpeedDial = sp.getBoolean("show_add_speeddial_warning", true);
        }
        if (bAddSpeedDial) {
            composeAddSpeedDialDialog();
        }
        return bAddSpeedDial;
    }

    private void composeAddSpeedDialDialog()
    {
        if(DEBUG) Log.d("HtcDialer", "composeAddSpeedDialDialog");
        CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = Dialer.this.getSharedPreferences("com.htc.htcdialer_preferences",
                        android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = null;
                if (sp != null) {
                    spe = sp.edit();
                }
                if (spe != null) {
                    // A ticked "do not ask again" box stores false, so the next
                    // confirmAddSpeedDial call returns false and skips the dialog.
                    spe.putBoolean("show_add_speeddial_warning", !isChecked);
                    spe.apply();
                }
            }
        };

        HtcAlertDialog.Builder dialog = new HtcAlertDialog.Builder(getActivity());
        dialog.setIsAutoMotive(isActuallyInCarMode());
        dialog.setTitle(mContext.getResources().getString(R.string.SpeedDialTitle));
        dialog.setMessage(mContext.getResources().getString(R.string.AlertAddSpeedDial, mSpeedDialPos));

        dialog.setCheckBox(
                getDialerString(R.string.do_not_ask_me_again),
                false, checkBoxChangeListener,true);
        dialog.setPositiveButton(R.string.va_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               bringupSpeedDialActivity();
            }
        });//End DialogInterface.OnClickListener Positive
        dialog.setNegativeButton(R.string.va_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    // Nothing to do when the user declines
            }
        });//End DialogInterface.OnClickListener Negative
        dialog.create().show();
    }

    private void addKeyCodeToAccumulator(int keyCode, String ModifiedDigits) {
        mListSearchModule.appendClicked(ModifiedDigits);
        keyPressed(keyCode);
    }

    /**
     * In car mode, or when the dialog is not shown, the key is added as a normal digit. When the
     * dialog is shown, the digit is not added.
     */
    private void triggerSpeedDialOrNot(int key_toAdd, int keyCode, String ModifiedDigits) {
        Log.d("HtcDialer","[triggerSpeedDialOrNot]");
        if(isActuallyInCarMode()){
            addKeyCodeToAccumulator(keyCode, ModifiedDigits);
        }else{
            // Saved before the dialog is built because the dialog message reads this position.
            mSpeedDialPos = key_toAdd;
            boolean bSEDOpened = confirmAddSpeedDial();
            if (!bSEDOpened) {
                addKeyCodeToAccumulator(keyCode, ModifiedDigits);
            }
        }
    }

    /**
     * Returns false for an emergency number when the feature flag is on and card 1 is GSM-type
     * (1), or CDMA-type (2) with a receiver present that is not in emergency mode. A CDMA phone
     * with no receiver is allowed to dial.
     */
    protected boolean handlingDialNumber(String phoneNumber) {
        if(HtcFeatureList.FEATURE_NOT_ALLOW_DIAL_ECC_FROM_RECENT_CALLS ) {
            if (PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
                int emgcyPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                if ((2 == emgcyPhoneType &&
                        (null != mCdmaE911Receiver && !mCdmaE911Receiver.isEmergencyMode())) ||
                        1 == emgcyPhoneType) {
                    if(DEBUG) {
                        Log.w("HtcDialer", "Not allow to dial ECC by recent call/ call button in non-ECC mode");
                    }
                    return false;
                }
            }
        }
        return true;
    }
    
    private void startOpenDialpadAnimation() {
        if(DialerApp.LOGGABLE) Log.d("HtcDialer","startOpenDialpadAnimation()...");
        final boolean isLandscape = ConfigUtils.isLandscape();
        // In landscape the pad slides in from the right by its own width; in portrait it slides up
        // from below by its own height.
        PropertyValuesHolder openKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                isLandscape ? mDialpad.getWidth() : 0,
                0);
        PropertyValuesHolder openKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                isLandscape ? 0 : mDialpad.getHeight(),
                0);

        ObjectAnimator openKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mDialpad,
                openKeypadAnimatorX, openKeypadAnimatorY);
        // The tag records the visibility this view will have once the animation ends. The closing
        // animation sets the opposite tags, so both paths must keep them in step.
        mDialpad.setTag(View.VISIBLE);
        openKeypadAnimator.setDuration(150);
        AnimationHelper.getInstance().addAnimator(openKeypadAnimator);

        PropertyValuesHolder closeShowKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                0, isLandscape ? mShowKeypad.getWidth() : 0
        );
        PropertyValuesHolder closeShowKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                0, isLandscape ? 0 : mShowKeypad.getHeight()
        );

        ObjectAnimator closeShowKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mShowKeypad,
                closeShowKeypadAnimatorX, closeShowKeypadAnimatorY);
        closeShowKeypadAnimator.setDuration(150);
        mShowKeypad.setTag(View.GONE);
        AnimationHelper.getInstance().addAnimator(closeShowKeypadAnimator);

        // Contact detail opens with the keypad only outside car mode, without hidden contacts
        // support, and outside multi-window or screen zoom.
        if (mContactDetailList != null && !isActuallyInCarMode() && !SUPPORT_HIDE_CONTACTS && !inMultiWindowOrScreenZoom(getActivity())) {
            if (mContactDetailList.getVisibility() != View.VISIBLE) {
                startOpenContactDetailAnimation();
                DialerUtils.setVisibilityOnce(getListView(), View.VISIBLE);
            }
        }
        if (mKeypadBackground != null && !DialerApp.shouldShowCarModeUI()) {
            mKeypadBackground.setVisibility(View.VISIBLE);
        }

        AnimationHelper.OnAnimationEndListener endListener = null;
		endListener = new AnimationHelper.OnAnimationEndListener() {
			public void onAnimationEnd() {
                // The animation can end after the fragment has been detached. View work is done
                // only while it is still added.
                if(Dialer.this.isAdded()) {
                    if(DialerApp.LOGGABLE) Log.d("HtcDialer","onstartOpenDialpadAnimationEnd()..");
                    shrinkListView();
                    expandContactDetailListView(false);
                }
            }
        };
        
        // In HANDWRITE_SEARCH, while not pausing, the animation runs with no end listener, so the
        // list is neither shrunk nor expanded when it finishes.
        if(getSearchMode() == SearchModule.HANDWRITE_SEARCH && !mIsPausing){
        	endListener=null;
        }
        AnimationHelper.getInstance().startAnimationSet(endListener);
    }

    /**
     * A method used to perform all animation set.
     * @param isClieckedMoreBtn the boolean indicate list will do open/close Animation,
     *                          false for no, true for yes.
     */
    private void startCloseDialpadAnimation(boolean isClieckedMoreBtn) {
        // Mirror of the opening animation: the dialpad slides out and the show-keypad view slides
        // back in, on the same axis as it did before.
        final boolean isLandscape = ConfigUtils.isLandscape();
        PropertyValuesHolder closeKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                0,
                isLandscape ? mDialpad.getWidth() : 0);
        PropertyValuesHolder closeKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                0, isLandscape ? 0 : mDialpad.getHeight());

        ObjectAnimator closeKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mDialpad,
                closeKeypadAnimatorX, closeKeypadAnimatorY);
        mDialpad.setTag(View.GONE);
        closeKeypadAnimator.setDuration(150);
        AnimationHelper.getInstance().addAnimator(closeKeypadAnimator);

        PropertyValuesHolder openShowKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                isLandscape ? mShowKeypad.getWidth() : 0, 0
        );
        PropertyValuesHolder openShowKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                isLandscape ? 0 : mShowKeypad.getHeight(), 0
        );
        ObjectAnimator openShowKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mShowKeypad,
                openShowKeypadAnimatorX, openShowKeypadAnimatorY);
        openShowKeypadAnimator.setDuration(150);
        mShowKeypad.setTag(View.VISIBLE);
        AnimationHelper.getInstance().addAnimator(openShowKeypadAnimator);

        if (isClieckedMoreBtn) {
            startCloseContactDetailAnimation();
        }

        // The background is hidden right after the animations start, not when they end.
        AnimationHelper.getInstance().startAnimationSet(null);
        if (mKeypadBackground != null) {
            mKeypadBackground.setVisibility(View.GONE);
        }
    }

	private void startOpenContactDetailAnimation() {
		// With no adapter or no data, only positions are reset and no animation is queued.
		if (mContactDetailAdapter == null || !mContactDetailAdapter.hasData()) {
			resetContactDetailAnimationPosition();
		}
		else {
			if (DEBUG) Log.d("HtcDialer","startOpenContactDetailAnimation()...");
			Configuration config = getBaseContext().getResources().getConfiguration();
			if (ConfigUtils.isLandscape(config)) {
				View photoView = findViewById(R.id.contact_detail_photo_view);
				if (photoView != null && mContactDetailAdapter.hasData()) {
					ObjectAnimator openAnimator = ObjectAnimator.ofFloat(photoView, View.TRANSLATION_X, 
							photoView.getWidth() * -1, 0);
					photoView.setTag(View.VISIBLE);
					openAnimator.setDuration(150);
					AnimationHelper.getInstance().addAnimator(openAnimator);
					mContactDetailList.setVisibility(View.VISIBLE);
					resetContactDetailAnimationPosition();
				}
			}
			else if(mContactDetailList != null) {
			    // In portrait the list slides down from above, unless the keypad is big or China
			    // Sense is on; then the list is hidden instead.
			    if(!DialerKeypad.isBigDialPad() && !FeatureUtil.isChinaSense()) {
    				ObjectAnimator openAnimator = ObjectAnimator.ofFloat(mContactDetailList, View.TRANSLATION_Y, 
    						mContactDetailList.getHeight()*-1, 0);
    				mContactDetailList.setTag(View.VISIBLE);
    				openAnimator.setDuration(150);
    				AnimationHelper.getInstance().addAnimator(openAnimator);
			    }else{
			        mContactDetailList.setVisibility(View.GONE);
			        resetContactDetailAnimationPosition();
			    }
			}
		}
	}
    
    /**
     * Hides the contact detail panel and shows the result list again. It does nothing when there
     * is no adapter or the adapter has no data.
     */
    private void startCloseContactDetailAnimation() {
        if (DEBUG) {
            Log.d("HtcDialer", "startCloseContactDetailAnimation()...");
        }
        if (mContactDetailAdapter != null) {
            if (mContactDetailAdapter.hasData()) {
                Configuration config = getBaseContext().getResources().getConfiguration();
                // In landscape the photo view slides left by its own width, for example 0 to -320
                // px for a 320 px wide view, while the list is hidden at once. In portrait the
                // list itself slides up by its height, except on the big dial pad or China Sense,
                // where it is hidden without animation.
                if (ConfigUtils.isLandscape(config)) {
                    View photoView = this.findViewById(R.id.contact_detail_photo_view);
                    if (photoView != null) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(
                                photoView,
                                View.TRANSLATION_X,
                                new float[] {
                                        0, photoView.getWidth() * -1
                                });
                        // The GONE tag marks which view the animation is closing. It is set before
                        // the animator is handed to AnimationHelper.
                        photoView.setTag(View.GONE);
                        anim.setDuration(150);
                        AnimationHelper.getInstance().addAnimator(anim);
                        mContactDetailList.setVisibility(View.GONE);
                    }
                } else {
                    if (mContactDetailList != null) {
                        if (DialerKeypad.isBigDialPad() || FeatureUtil.isChinaSense()) {
                            mContactDetailList.setVisibility(View.GONE);
                        } else {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(mContactDetailList,
                                    View.TRANSLATION_Y, new float[] {
                                            0, mContactDetailList.getHeight() * -1
                                    });
                            mContactDetailList.setTag(View.GONE);
                            anim.setDuration(150);
                            AnimationHelper.getInstance().addAnimator(anim);
                        }
                    }
                }
                getListView().setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    protected void updateContactListView(HashMap<Long, Integer> contactsPositionList,
            SearchableObjectData searchableObjectData, int n) {
        // The adapter is created only once. Later calls reuse it and only refresh its data. The
        // second argument is true only when mDigitsMode is MODE_DEFAULT_HINT.
        if (mContactDetailAdapter == null) {
            mContactDetailAdapter = (ContactDetailAdapter) newContactDetailAdapter(
                    getBaseContext(), contactsPositionList, n);
        }

        mContactDetailAdapter.updateList(contactsPositionList, mDigitsMode == MODE_DEFAULT_HINT,
                searchableObjectData, getBaseContext());
    }
    
    /**
     * Runs at most once per instance, because mIsStrtHome is never reset here. Repeated calls
     * cannot launch home again or queue another lock-screen message.
     */
    private void startHome() {
        if (!mIsStrtHome) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DialerUtils.safeStartActivity(this, i);
            // The activity finishes right after launching home. The lock-screen notification
            // (MSG_NOTIFY_LOCKSCREEN) is therefore sent 5000 ms later through mHandler, not
            // immediately.
            this.getActivity().finish();
            Log.d("Dialer", "prelaunch send MSG_NOTIFY_LOCKSCREEN");
            mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_LOCKSCREEN, 5000);
            mIsStrtHome = true;
        }
    }

    /**
     * Checks whether the Tips & Help application exists.
     * 
     * @param context
     * @return whether the Tips & Help application exists in the system
     */
    public static boolean isHelpAvailable(Context context) {
        // Returns true only if at least one activity resolves the explicit Tips & Help component.
        boolean isExist = true;
        PackageManager pm = context.getPackageManager();
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECTS");
        List<ResolveInfo> activities = pm.queryIntentActivities(mIntent,
                PackageManager.GET_ACTIVITIES);
        if (activities.size() > 0) {
            Log.d("HtcDialer", "Tips & Help application exists.");
            isExist = true;
        } else {
            Log.d("HtcDialer", "Tips & Help application does not exist.");
            isExist = false;
        }
        return isExist;
    }

    /**
     * Launches Show Me.
     * 
     * @param activity
     * @param data_key title of the quick tips entry
     */
    public static void launchShowMe(Activity activity, String data_key) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "phone");

        // The quick tips extras are sent as one-element string arrays, pairing this action with
        // the given title.
        String quickTipsActions[] = {QUICKTIPSACTION};
        String quickTipsTitles[] = {data_key};

        mIntent.putExtra("action_of_quicktips", quickTipsActions);
        mIntent.putExtra("title_of_quicktips", quickTipsTitles);

        DialerUtils.safeStartActivity(activity, mIntent);
    }

    /**
     * Switches between the QWERTY and numeric pad. The search mode is set before toggleDialpad so
     * the toggle sees the new mode.
     */
    private void handleShowQwertyPad(boolean show) {
        mIsQwertyPad = show;
        setSearchMode(SearchModule.KEYPAD_SEARCH, true);

        int height = (int) getResources().getDimension(R.dimen.keypad_height);
        // The keypad height depends on two things: big or normal dial pad, and whether the device
        // has on-screen soft keys. The result is then adjusted for multi-window before it is
        // applied.
        if (DialerKeypad.isBigDialPad()) {
            if (DialerApp.getInstance().hasSoftKey) {
                height = (int) getDialerResources().getDimension(R.dimen.big_dial_pad_high);
            } else {
                height = (int) getDialerResources()
                        .getDimension(R.dimen.big_dial_pad_high_notouch);
            }
        } else {
            if (DialerApp.getInstance().hasSoftKey) {
                height = (int) getDialerResources().getDimension(R.dimen.keypad_height);
            } else {
                height = (int) getDialerResources()
                        .getDimension(R.dimen.keypad_height_notouch);
            }           
        }
        
        getContext().getResources().getConfiguration();
        height = (int)ViewUtils.updateKeypadHeightForMultipleWindows(getContext(), height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        if (mQwertyKeypad != null) {
            mQwertyKeypad.setLayoutParams(params);
            // The buttons are re-added after the new layout params so they fit the changed height.
            mQwertyKeypad.reAddButton();
        }
        toggleDialpad();

        updateTaskBarLeftIcon();
    }

    /**
     * Keeps the keypad feedback settings current. The haptic setting and the power-saving state
     * both lead to KeypadUtils.update.
     */
    private void registerMonitorVibrationChange() {
        if (this.mVibrationObserver == null) {
            // new Handler() binds to the looper of the calling thread, so onChange is delivered
            // there.
            this.mVibrationObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (mKeypadUtils != null) {
                        mKeypadUtils.update(getContentResolver());
                    }
                }
            };
        }
        getBaseContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("haptic_feedback_enabled"), false, mVibrationObserver);

        // From Lollipop MR1 on, power-save changes come from the platform broadcast. Before that,
        // the same vibration observer also watches the user_powersaver_enable global setting. A
        // single unregister then removes it from both URIs.
        if (FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()) {
            if (this.mPowerSavingChangeReceiver == null) {
                this.mPowerSavingChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (mKeypadUtils != null) {
                            mKeypadUtils.update(getContentResolver());
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            mContext.registerReceiver(mPowerSavingChangeReceiver, filter);
        } else {
            getBaseContext().getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("user_powersaver_enable"), false,
                    mVibrationObserver);
        }
    }

    /**
     * Both fields are nulled after unregistering. Calling this twice is harmless, and a later
     * register creates fresh instances.
     */
    private void unregisterMonitorVibrationChange() {
        if (mVibrationObserver != null) {
            getBaseContext().getContentResolver().unregisterContentObserver(mVibrationObserver);
            mVibrationObserver = null;
        }
        if (mPowerSavingChangeReceiver != null) {
            mContext.unregisterReceiver(mPowerSavingChangeReceiver);
            mPowerSavingChangeReceiver = null;
        }
    }

    private void moveListViewToTop() {
        if (getListView() != null && getListView().getVisibility() == View.VISIBLE)
            getListView().setSelection(0);
    }

    private void showErrorDialog(int msgId) {
        // Any dialog already showing is dismissed first, so only one mAlertDialog exists at a
        // time.
        dismissDialog();
        mAlertDialog = new HtcAlertDialog.Builder(getActivity())
                .setTitle("Wi-Fi Calling")
                .setMessage(getDialerString(msgId))
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                        // Pressing OK and cancelling do the same thing: dismiss the dialog and
                        // broadcast a notification update naming this activity's component.
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            Intent i = new Intent("com.movial.ACTION_UPDATE_NOTIFICATION");
                            i.putExtra("extra_update_info", getActivity().getComponentName()
                                    .toString());
                            getActivity().sendBroadcast(i);
                            }           

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dismissDialog();
                                Intent i = new Intent("com.movial.ACTION_UPDATE_NOTIFICATION");
                                i.putExtra("extra_update_info", getActivity().getComponentName()
                                        .toString());
                                getActivity().sendBroadcast(i);
                            }
                        }).create();

        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mAlertDialog.show();
    }

    private void dismissDialog() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
        mAlertDialog = null;
    }
    
    /**
     * Registers or unregisters the IMS receivers unless the device is in cell-only mode. The
     * IPPhoneSettings class is reached by reflection, and CELL_ONLY is read with a default of
     * true.
     */
    private void registerImsReceiver(boolean needRegister) {
        Class<?> mSettings;
        boolean mCellOnly = false;
        Object val = null;
        try {
            mSettings = Class.forName("com.movial.ipphone.IPPhoneSettings");
            Field field;
            field = mSettings.getDeclaredField("CELL_ONLY");
            final Object CELL_ONLY = field.get(null);
            Method getBoolean = mSettings.getMethod(
                    "getBoolean",
                    new Class[] { ContentResolver.class, String.class,
                            boolean.class });
            Object[] args = new Object[3];
            args[0] = getContentResolver();
            args[1] = CELL_ONLY;
            args[2] = true;
            val = getBoolean.invoke(null, args);
        } catch (Exception e) {
            Log.w("HtcDialer", "getBoolean fail.", e);
        }
        // If the reflection fails, val stays null and mCellOnly stays false, so the receivers are
        // still managed as usual.
        if (val != null) {
            mCellOnly = (Boolean) val;
        }
        Log.d("HtcDialer", "mCellOnly: "+ mCellOnly);
        if (!mCellOnly) {
            if (needRegister) {
                // The null check prevents registering a second receiver when this is called again
                // while already registered.
                if (mIMSBroadcastReceiver == null) {
                    mIMSBroadcastReceiver = new IMSBroadcastReceiver();
                    //register for IMS reg
                    Intent stickyIntent_IMS_REGISTRATION = getActivity().registerReceiver(mIMSBroadcastReceiver,
                        new IntentFilter("com.movial.IMS_REGISTRATION"),
                        "com.htc.permission.APP_DEFAULT", null);
                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_IMS_REGISTRATION = " + stickyIntent_IMS_REGISTRATION);
                    // registerReceiver returns the last sticky broadcast, if there is one. Passing
                    // it to onReceive sets the initial state without waiting for the next
                    // broadcast.
                    if (stickyIntent_IMS_REGISTRATION != null) {
                        //trigger onReceive to get IMS reg status which broadcast already and store in intent
                       mIMSBroadcastReceiver.onReceive(mContext, stickyIntent_IMS_REGISTRATION);
                    }
                    // for IMS lowsigal.
                    Intent stickyIntent_IMS_LOWSIGNAL = getActivity().registerReceiver(mIMSBroadcastReceiver, new IntentFilter("com.movial.IMS_LOWSIGNAL"),
                        "com.htc.permission.APP_DEFAULT", null);
                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_IMS_LOWSIGNAL = " + stickyIntent_IMS_LOWSIGNAL);
                    if (stickyIntent_IMS_LOWSIGNAL != null) {
                        mIMSBroadcastReceiver.onReceive(mContext, stickyIntent_IMS_LOWSIGNAL);
                    }
                }
            } else if (mIMSBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mIMSBroadcastReceiver);
                mIMSBroadcastReceiver = null;
            }
        } else {
            mLowSignal = false;
            mImsOn = false;
            updateCallIcon(mImsOn);
        }
    }
    
    /**
     * The call button tag becomes the Wi-Fi call string when IMS is on, and the regular call text
     * otherwise. It is skipped before the task bar exists.
     */
    private void updateCallIcon(boolean imson) {
        if (mTaskBar != null)
            mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, (imson) ? R.string.wifi_call
                    : getCallButtonText());
    }
    
    private void showWFCErrorDialog(int msgId) {
        dismissDialog();
        mWFCAlertDialog = new HtcAlertDialog.Builder(getActivity())
                .setTitle("Wi-Fi Calling")
                .setMessage(getDialerString(msgId))
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismissWFCDialog();
                            }           

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dismissWFCDialog();
                            }
                        }).create();
        
        mWFCAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWFCAlertDialog.show();
    }
    
    private void dismissWFCDialog() {
        if (mWFCAlertDialog != null)
            mWFCAlertDialog.dismiss();
        mWFCAlertDialog = null;
    }
    
    
    private void updateWFCCallIcon(boolean isWfcOn) {     
        updateBarText(true);
    }
    
    /**
     * Records the request and hands the provisioning check to the background thread. The telephony
     * query and receiver registration then never run on the UI thread.
     */
    private void registerWFCReceiver(boolean needRegister) {
        mRegistereReceiver = needRegister;
        if (mNonUIHandler == null) {
            initNonUIHandler();
        }
        
        // query the Wi-Fi calling provisioning status on the background thread
        mNonUIHandler.sendEmptyMessage(EVENT_GET_WFC_STATUS_PREFERENCE);
    }
    
    /**
     * Creates the worker thread on first use. The handler is stored, so later calls reuse the same
     * thread.
     */
    private void initNonUIHandler() {
        HandlerThread theHandlerThread = new HandlerThread("HtcDialer", 0);
        theHandlerThread.start();
        mNonUILooper = theHandlerThread.getLooper();
        mNonUIHandler = new Handler(mNonUILooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case EVENT_GET_WFC_STATUS_PREFERENCE:
                        final Activity activity = getActivity();
                        // The fragment can be detached by the time this message runs. In that case
                        // it stops without touching receivers.
                        if (activity == null) {
                            Log.d("HtcDialer",
                                    "EVENT_GET_WFC_STATUS_PREFERENCE but activity is null, return.");
                            break;
                        }

                        Bundle ret = null;
                        // The provisioning query can throw NoSuchMethodException. ret then stays
                        // null, which is treated as not provisioned.
                        try {
                            ret= HtcTelephonyManager.getDefault().generalGetter("get_client_provisioning_cfg", null);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                        String status = null;
                        if (ret != null) {
                            status = ret.getString("status");
                        }
                        Log.d("HtcDialer", "EVENT_GET_WFC_STATUS_PREFERENCE ret = " + ret
                                + ", status = " + status);

                        // Only status "1" counts as provisioned. A missing bundle, a missing key
                        // or any other value takes the reset branch.
                        if (status != null && status.equals("1")) { //true
                            if (mRegistereReceiver) {
                                if (mWFCBroadcastReceiver == null) {
                                    mWFCBroadcastReceiver = new WFCBroadcastReceiver();
                                    // register for WFC REG
                                    Intent stickyIntent_WFC_REGISTRATION = getActivity().registerReceiver(
                                            mWFCBroadcastReceiver,
                                            new IntentFilter("com.htc.intent.action.WFC_REGISTRATION"),
                                            "com.htc.permission.APP_DEFAULT", null);
                                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_WFC_REGISTRATION = " + stickyIntent_WFC_REGISTRATION);
                                    // As with IMS, the sticky registration and low-signal intents
                                    // are replayed to seed mWFCOn and mWFCLowSignal.
                                    if (stickyIntent_WFC_REGISTRATION != null) {
                                        //trigger onReceive to get WFC reg status which broadcast already and store in intent
                                        mWFCBroadcastReceiver.onReceive(mContext, stickyIntent_WFC_REGISTRATION);
                                    }
                                    // for WFC lowsigal.
                                    Intent stickyIntent_WFC_LOWSIGNAL = getActivity().registerReceiver(
                                            mWFCBroadcastReceiver,
                                            new IntentFilter("com.htc.intent.action.WFC_LOWSIGNAL"),
                                            "com.htc.permission.APP_DEFAULT", null);
                                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_WFC_LOWSIGNAL = " + stickyIntent_WFC_LOWSIGNAL);
                                    if (stickyIntent_WFC_LOWSIGNAL != null) {
                                        mWFCBroadcastReceiver.onReceive(mContext, stickyIntent_WFC_LOWSIGNAL);
                                    }
                                }
                            } else if (mWFCBroadcastReceiver != null) {
                                activity.unregisterReceiver(mWFCBroadcastReceiver);
                                mWFCBroadcastReceiver = null;
                            }
                        } else {
                            // update ui
                            mWFCOn = false;
                            mWFCLowSignal = false;
                            mMainHandler.sendEmptyMessage(UI_MSG_INIT);
                        }
                        break;
                    default:
                        Log.e("HtcDialer",
                                "Error! This handler was not registered for this message type. Message: "
                                        + msg.what);
                        break;
                }
            }
        };
    }
    

    private void startCallSettingActivity() {
        Log.i("ANALYTIC_htcDialer", "[Dailer]Settings");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.phone", "com.android.phone.CallFeaturesSetting");
        DialerUtils.safeStartActivity(this, intent);
    }
    

    /**
     * Opens the HTC speaker activity if possible, otherwise falls back to voice recognition.
     */
    private void startVoiceDialing() {
        if (!HtcSpeakerUtils.startHtcSpeakerActivity(getBaseContext()))
            startVoiceRecognitionActivity();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        View dialerView = getView();
        // The layout listener is added only when the view exists. Otherwise it is skipped and only
        // logged.
        if (dialerView != null) {
            getView().addOnLayoutChangeListener(mDialerLayoutChangeListener);
        } else {
            Log.d("HtcDialer", "Cannot add removeOnLayoutChangeListener");
        }

        // Registers the app-wide country listener, then applies the current country ISO right
        // away, without waiting for a change.
        AndroidUndocumentedAPIs.CountryDetectorUtils.addCountryListener(getBaseContext(),
                DialerApp.getInstance().getCountryListener(), null);
        updatetDefaultCountryISO(PhoneNumberFormatter.getCurrentCountryIso(getBaseContext()));
    }
    
    /**
     * Returns 0 in driving mode and 1 otherwise: the position of the first contact entry in the
     * result list.
     */
    public static int getFirstContactObjectPosition() {
        return DrivingModeBroadCastReceiver.getIsDrivingMode() ? 0 : 1;
    }
    
    private void updatetDefaultCountryISO(String Iso) {
        // Acts only when the ISO actually changes, for example from "us" to "gb". That avoids
        // reformatting digits and redrawing the list for the same value. TextUtils.equals also
        // accepts null values.
        if (!TextUtils.equals(Iso, mDefaultCountryISO)) {
            mDefaultCountryISO = Iso;
            if (mDigits != null) {
                mDigits.updatePhoneNumberTextWatcher();
            }
            if (mContactDetailAdapter != null) {
                mContactDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Derives orientation from the display rotation rather than the stored configuration. Rotation
     * 90 or 270 counts as landscape. It falls back to mCurConfig when no context or display is
     * available.
     */
    private int getOrientation() {
        int currentorientation = mCurConfig.orientation;
        if (this.mContext != null) {
            Display defDisplay = ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (defDisplay != null) {
                if (defDisplay.getRotation() != Surface.ROTATION_0 && Surface.ROTATION_180 != defDisplay.getRotation()) {
                    currentorientation = Configuration.ORIENTATION_LANDSCAPE;
                } else {
                    currentorientation = Configuration.ORIENTATION_PORTRAIT;
                }
            }
        }
        return currentorientation;
    }

    /**
     * Only acts when the car mode UI is shown and this dialer is the automotive one. While
     * driving, the keypad and backspace are disabled, and the overlay is enabled.
     */
    void updateDrivingModeUI() {
        if (isActuallyInCarMode()) {
            if (mDialerKeypad != null) {
                mDialerKeypad.disableDialerKeypad(!DialerApp.getIsDrivingMode());
                mDialerKeypad.enableOverlay(totalOverlay, verticalDivider, horizontalDivider, !DialerApp.getIsDrivingMode(), getOrientation());
            }
            // Digits mode is reset and the search is run with an empty query, so stale results are
            // cleared when the driving state changes.
            switchDigitsMode(MODE_DEFAULT_HINT);
            if (mListSearchModule != null) {
                mListSearchModule.doSearch("");
            }
            if (this.mBackspace != null) {
                this.mBackspace.setEnabled(!DialerApp.getIsDrivingMode());
            }
        }
    }

    /**
     * Wi-Fi calling takes precedence over the NSB label. The default is the plain call text.
     */
    private int getCallButtonText(){
        int text = R.string.menu_call;

        if(DialerService.isWifiCallingEnabled()){
            text = R.string.call_by_wifi;
        }else if(DialerWrapCustomizationManager.isNSBSku()){
            text = R.string.va_call_nsb;
        }
        return text;
    }

    /**
     * Car mode and unprovisioned Verizon/LRA force the button hidden, whatever the caller passed.
     * The button view is looked up lazily from the task bar.
     */
    private void showVideoCallButton(boolean show) {
        if (DialerApp.getIsCarMode()) {
            show = false;
        }
        if (DialerWrapCustomizationManager.isVerizonOrLRASku() && !isVerizonVTCallingProvisioned()) {
            show = false;
        }
        if (this.mVideoCallBtn == null) {
            initVideoCallButton();
        }
        int toVisibility = show ? View.VISIBLE : View.GONE;
        if (this.mVideoCallBtn != null && this.mVideoCallBtn.getVisibility() != toVisibility) {
            this.mVideoCallBtn.setVisibility(toVisibility);
        }
    }

    /**
     * Returns false when the presence service is absent or throws, so a failed lookup hides or
     * disables video calling instead of propagating an error.
     */
    public static boolean isVerizonVTCallingProvisioned() {
        boolean bCanVTCall = false;
        if (DialerApp.mPreseneceService != null) {
            try {
                bCanVTCall = DialerApp.mPreseneceService.isVideoCallProvisioned();
            } catch (Exception e2) {
                bCanVTCall = false;
            }
        }
        return bCanVTCall;
    }

    /**
     * On devices using an icon call button for VT, disabling also switches the icon to the
     * video-off state.
     */
    private void setVideoCallButtonEnabled(boolean enabled) {
        if (this.mVideoCallBtn == null) {
            initVideoCallButton();
        }
        if (this.mVideoCallBtn != null) {
            this.mVideoCallBtn.setEnabled(enabled);
        }
        if (VoLteUtils.isSupportIconCallButtonForVT() && !enabled) {
            setVideoCallButtonIcon(false);
        }
    }

    /**
     * A device without VT capability always shows the no-video icon, regardless of enable.
     */
    private void setVideoCallButtonIcon(boolean enable) {
        if (this.mTaskBar != null) {
            Log.d("HtcDialer", "setVideoCallButtonIcon: enable=" + enable);
            if (!VoLteUtils.isVtCallCapable(this.mContext)) {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, R.drawable.icon_btn_no_video_light_xl, 0);
            } else if (enable) {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, R.drawable.icon_btn_video_light_xl, 0);
            } else {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, R.drawable.icon_btn_video_off_light_xl, 0);
            }
        }
    }

    private void initVideoCallButton() {
        if (this.mTaskBar != null) {
            this.mVideoCallBtn = this.mTaskBar.findViewById(R.id.sub_call_button);
            this.mTaskBar.setContentDescription(R.id.sub_call_button, R.string.video_call);
        }
    }

    /**
     * Any pending result MSG_QUERY_VIDEO_CAPABILITY is dropped so that only the latest number's
     * result reaches the handler. mVideoCallQueryNum records which number the outstanding query
     * belongs to.
     */
    private void queryVideoAvailability(String callNumber) {
        if (VoLteUtils.hasEabPackage(this.mContext)) {
            if (!DialerWrapCustomizationManager.isVerizonOrLRASku() || isVerizonVTCallingProvisioned()) {
                // MSG_QUERY_VIDEO_CAPABILITY carries the video availability query result
                if (this.mHandler.hasMessages(MSG_QUERY_VIDEO_CAPABILITY)) {
                    this.mHandler.removeMessages(MSG_QUERY_VIDEO_CAPABILITY);
                }
                Message msg = this.mHandler.obtainMessage(MSG_QUERY_VIDEO_CAPABILITY);
                this.mVideoCallQueryNum = callNumber;
                // On Verizon/LRA, a separate capability-check thread is also started for the same
                // number.
                if (DialerWrapCustomizationManager.isVerizonOrLRASku() && isVerizonVTCallingProvisioned()) {
                    queryCapabilityToEnableVTButton(this.mVideoCallQueryNum);
                }
                VoLteUtils.queryAvailability(DialerApp.mPreseneceService, callNumber, msg);
            } else if (DEBUG) {
                Log.d("HtcDialer", "VT is not provisioned, so ignore capability and availability discovery ");
            }
        }
    }

    /**
     * Result code 0 means video is available. When the button is always shown, only its icon
     * changes; otherwise the button is enabled or disabled, except on Verizon/LRA.
     */
    private void handleVideoAvailabilityResult(int resultCode) {
        boolean videoAvailable = resultCode == 0;
        Log.d("HtcDialer", "handleVideoAvailabilityResult: " + resultCode);
        if (VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
            if (VoLteUtils.isSupportIconCallButtonForVT()) {
                setVideoCallButtonIcon(videoAvailable);
            }
        } else if (!DialerWrapCustomizationManager.isVerizonOrLRASku()) {
            setVideoCallButtonEnabled(videoAvailable);
        }
    }

    private boolean isActuallyInCarMode() {
        return DialerApp.shouldShowCarModeUI() && this.mIsAutomotiveDialer;
    }

    /**
     * Debounces input for the video availability query. It removes any pending
     * MSG_INPUT_TIMER_FOR_QUERY, disables the video button, then decides from the stripped digits
     * whether a query is due. Numbers starting with "900", "*", or "8" (longer than 3 digits), "18"
     * (longer than 4 digits), or any 3-digit input ending in "11" never start a query.
     */
    private void handleAvailabilityQeuryForATT(CharSequence s) {
        if (this.mHandler != null) {
            // MSG_INPUT_TIMER_FOR_QUERY triggers the delayed availability query
            if (this.mHandler.hasMessages(MSG_INPUT_TIMER_FOR_QUERY)) {
                Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() clear msg");
                this.mHandler.removeMessages(MSG_INPUT_TIMER_FOR_QUERY);
            }
            if (s != null) {
                String inputStr = PhoneNumberUtils.stripSeparators(s.toString());
                if (DEBUG) {
                    Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() stripped input=" + inputStr);
                }
                setVideoCallButtonEnabled(false);
                // The checks below return early. The video button stays disabled because it was
                // disabled just above and no query will re-enable it.
                if (inputStr != null && !inputStr.startsWith("900")) {
                    if (inputStr.length() > 3 && inputStr.startsWith("8")) {
                        return;
                    }
                    if (inputStr.length() == 3 && inputStr.endsWith("11")) {
                        return;
                    }
                    if (inputStr.length() > 4 && inputStr.startsWith("18")) {
                        return;
                    }
                    if (!inputStr.startsWith("*")) {
                        int length = inputStr.length();
                        // Empty input resets the query state to STATE_NOT_QUERY_YET, so the next
                        // 7-digit entry queries again.
                        if (length == 0) {
                            if (DEBUG) {
                                Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() input was cleared. reset query state");
                            }
                            this.mQueryState = STATE_NOT_QUERY_YET;
                        } else if (!inputStr.startsWith("1")) {
                            if (inputStr.startsWith("+")) {
                                // A "+" number is queried only at exactly 12 characters, for
                                // example "+12125551234".
                                if (length == 12) {
                                    queryVideoAvailability(inputStr);
                                }
                            } else {
                                // The query state is STATE_NOT_QUERY_YET before any query,
                                // STATE_FIRST_QUERY_DONE after the 7-digit stage,
                                // STATE_SECOND_QUERY_DONE after the 10-digit stage, and
                                // STATE_THIRD_QUERY_DONE after the 11-digit stage (T-Mobile only).
                                // Deleting digits below a stage's length rolls the state back, so
                                // re-typing that digit queries again.
                                if (this.mQueryState == STATE_FIRST_QUERY_DONE && length <= 7) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 1st query done but string length less than 7, reset it...");
                                    }
                                    this.mQueryState = STATE_NOT_QUERY_YET;
                                }
                                if (this.mQueryState == STATE_SECOND_QUERY_DONE && length <= 10) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 2nd query done but string length less than 10, roll back it...");
                                    }
                                    this.mQueryState = STATE_FIRST_QUERY_DONE;
                                }
                                if (DialerWrapCustomizationManager.isTmousSku() && this.mQueryState == STATE_THIRD_QUERY_DONE) {
                                    if (length <= 11) {
                                        if (DEBUG) {
                                            Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 3rd query done but string length less than 11, roll back it...");
                                        }
                                        this.mQueryState = STATE_SECOND_QUERY_DONE;
                                    }
                                }
                                // At 7 digits the query is sent after a 500 ms delay through
                                // MSG_INPUT_TIMER_FOR_QUERY. Any keystroke within that window removes the
                                // message, so a fast typist going on to 10 digits never triggers
                                // the 7-digit query.
                                if (length == 7 && this.mQueryState < STATE_FIRST_QUERY_DONE) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 1st query performed. inputStr=" + inputStr);
                                    }
                                    this.mQueryState = STATE_FIRST_QUERY_DONE;
                                    this.mHandler.sendEmptyMessageDelayed(MSG_INPUT_TIMER_FOR_QUERY, 500);
                                } else if (length == 10 && this.mQueryState < STATE_SECOND_QUERY_DONE) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 2nd query performed. inputStr=" + inputStr);
                                    }
                                    this.mQueryState = STATE_SECOND_QUERY_DONE;
                                    queryVideoAvailability(inputStr);
                                } else if (DialerWrapCustomizationManager.isTmousSku() && length == 11 && this.mQueryState < STATE_THIRD_QUERY_DONE) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 3rd query performed. inputStr=" + inputStr);
                                    }
                                    this.mQueryState = STATE_THIRD_QUERY_DONE;
                                    queryVideoAvailability(inputStr);
                                }
                            }
                        } else if (length == 11) {
                            queryVideoAvailability(inputStr);
                        }
                    }
                }
            }
        }
    }

    private void requestFocusForTalkBack() {
        AccessibilityManager a11yManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (a11yManager != null && a11yManager.isTouchExplorationEnabled() && this.mDigits != null && !this.mDigits.hasFocus()) {
            if (DEBUG) {
                Log.d("HtcDialer", "requestFocus when first launch in TalkBack Mode");
            }
            this.mDigits.requestFocus();
        }
    }

    private void updateKeyPadBackgroundStyle() {
        if (this.mKeypadBackground != null && !DialerApp.shouldShowCarModeUI()) {
            int id;
            Configuration configuration = getContext().getResources().getConfiguration();
            ImageView imageView = this.mKeypadBackground;
            if (DialerKeypad.isBigDialPad()) {
                DialerApp.getInstance();
                // Soft-key devices and small screens use the touch variant of the style. Others
                // use the "notouch" variant.
                if (DialerApp.hasSoftKey || (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    id = R.style.keypad_background_styles_big;
                } else {
                    id = R.style.keypad_background_styles_big_notouch;
                }
            } else {
                DialerApp.getInstance();
                if (DialerApp.hasSoftKey || (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    id = R.style.keypad_background_styles;
                } else {
                    id = R.style.keypad_background_styles_notouch;
                }
            }
            ViewUtils.setAppliedStyle(imageView, id);
            // This runs after the base style so the multi-window style can override it.
            updateKeypadBackgroundStyleForMultipleWindows();
            // The custom drawable is only used outside landscape (orientation 2). Otherwise the
            // background is a plain color, and the drawable is cleared.
            if (ResourceUtils.getKeypadBGDrawable() != null && getResources().getConfiguration().orientation != 2) {
                this.mKeypadBackground.setImageDrawable(ResourceUtils.getKeypadBGDrawable());
            } else {
                this.mKeypadBackground.setBackgroundColor(ResourceUtils.getKeypadBGColor());
                this.mKeypadBackground.setImageDrawable(null);
            }
        }
    }

    /**
     * Unhandled items fall through to the parent fragment.
     */
    @Override
    public boolean selectMenu(MenuItem item) {
        boolean result = onOptionsItemSelected(item);
        if (!result) {
            result = Dialer.this.getParentFragment().onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void prepareMenu(Menu menu) {
        onPrepareOptionsMenu(menu);
    }

    private void queryCapabilityToEnableVTButton(String phonenumber) {
        Thread querythread = new VzWVoLTENumberCapabilityCheckThread(this, phonenumber);
        querythread.start();
    }

    public static boolean isVerizonVoLTEVideoCallingItemEnabled(Context context) {
        boolean enabled = false;
        boolean bMobileDataEnabled = VoLteUtils.isMobileDataEnabaled(context);
        boolean bIMSRegistered = VoLteUtils.isIMSNetwrokRegistered(context);
        boolean bInLTE = VoLteUtils.isInLTENetwork(context);
        boolean bVTCapable = VoLteUtils.isVtCallCapable(context);
        boolean bVolTE = false;
        boolean bVTOnrLteCalling = false;
        try {
            if (DialerApp.mPreseneceService != null) {
                bVolTE = DialerApp.mPreseneceService.isVolteEnabled();
                bVTOnrLteCalling = DialerApp.mPreseneceService.isVTCallingEnabled();
            }
        } catch (RemoteException e) {
        }
        if (DEBUG) {
            Log.v("HtcDialer", "VoLTE, isMobileDataOn: " + bMobileDataEnabled + " isIMSRegistered: " + bIMSRegistered + " isInLTENetwork: " + bInLTE + " isVtCallCapable: " + bVTCapable);
        }
        // VTCapable can stand in for mobile data and for LTE. IMS registration, VoLTE and VT
        // calling must always be true.
        if ((bMobileDataEnabled || bVTCapable) && bIMSRegistered && ((bInLTE || bVTCapable) && bVolTE && bVTOnrLteCalling)) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Builds one CALL_PRIVILEGED intent for a multi-party conference. Numbers are joined with ";",
     * for example "123;456;". Entries that are not Bundles leave the name as null and the ids as 0
     * in their slots, so the arrays stay index-aligned with the list. An empty or null list places
     * no call.
     */
    void placeMultiCalls(ArrayList<Parcelable> phoneNumberList) {
        if (phoneNumberList != null) {
            int callCount = phoneNumberList.size();
            String numberList = "";
            String[] contactName = new String[callCount];
            long[] photoId = new long[callCount];
            long[] rawContactId = new long[callCount];
            if (callCount > 0) {
                Bundle phoneNumberBundle;
                Intent intentMultiCalls;
                for (int i = 0; i < callCount; i++) {
                    phoneNumberBundle = null;
                    if (Bundle.class.isInstance(phoneNumberList.get(i))) {
                        phoneNumberBundle = (Bundle) phoneNumberList.get(i);
                    }
                    if (phoneNumberBundle != null) {
                        String number = phoneNumberBundle.getString("phone");
                        String name = phoneNumberBundle.getString("name");
                        long photo = phoneNumberBundle.getLong("photoid");
                        long personid = phoneNumberBundle.getLong("personid");
                        long rawcontactid = phoneNumberBundle.getLong("rawcontactid");
                        numberList = new StringBuilder(String.valueOf(numberList)).append(number).append(";").toString();
                        // Name, photo and raw contact id are only passed for entries with a
                        // positive personid. Unknown numbers get null and 0.
                        if (personid > 0) {
                            contactName[i] = name;
                            photoId[i] = photo;
                            rawContactId[i] = rawcontactid;
                        } else {
                            contactName[i] = null;
                            photoId[i] = 0;
                            rawContactId[i] = 0;
                        }
                    }
                }
                Uri uri = Uri.fromParts("tel", numberList, null);
                intentMultiCalls = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
                intentMultiCalls.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentMultiCalls.putExtra("fromDialer", true);
                intentMultiCalls.putExtra("home_dialing", false);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_NAME_LIST, contactName);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_PHOTO_ID_LIST, photoId);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_RAW_CONTACT_ID_LIST, rawContactId);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_IS_CMCC_CONFERENCE, true);
                callDirectly(intentMultiCalls);
                cancelEditMode();
            }
        }
    }

    /**
     * Only non-empty numbers are copied, packed at the front of the array. Trailing slots stay
     * null when some phones are skipped.
     */
    private void viewTouchPalContactCard(SearchableContactData contactData) {
        if (contactData != null) {
            String[] phones = null;
            int phonesIndex = 0;
            if (contactData.phones != null) {
                phones = new String[contactData.phones.length];
                for (SearchablePhone phone : contactData.phones) {
                    if (!(phone == null || TextUtils.isEmpty(phone.number))) {
                        phones[phonesIndex] = phone.number;
                        phonesIndex++;
                    }
                }
            }
            Uri uri = TouchPalUtils.createTouchPalContactCardUri(contactData.name, phones);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // An existing card activity is reused instead of stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent != null) {
                    intent.putExtra("mBackAllPeople", false);
                }
                DialerUtils.safeStartActivity(this, intent);
            }
        }
    }

    /**
     * The digits are kept when the screen size changed without the orientation, or when the MCC
     * or MNC changed. For example, CONFIG_SCREEN_SIZE alone returns true, while CONFIG_SCREEN_SIZE
     * with CONFIG_ORIENTATION returns false.
     */
    private boolean shouldNotCleanAccumulatorByConfigurationchange(int diff) {
        boolean result = false;
        if (!((diff & ActivityInfo.CONFIG_SCREEN_SIZE) == 0 || (diff & ActivityInfo.CONFIG_ORIENTATION) != 0)) {
            result = true;
        }
        if (!((diff & ActivityInfo.CONFIG_MCC) == 0 && (diff & ActivityInfo.CONFIG_MNC) == 0)) {
            result = true;
        }
        return result;
    }

    /**
     * A contact counts as editable when at least one of its raw contacts is not read-only. It
     * defaults to true when the query returns no cursor.
     */
    private boolean isContactEditable(long contactId) {
        Cursor cursor = null;
        boolean contactEditable = true;
        try {
            cursor = this.mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "contact_id=? AND raw_contact_is_read_only = 0", new String[]{Long.toString(contactId)}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    contactEditable = true;
                } else {
                    contactEditable = false;
                }
                cursor.close();
            }
            return contactEditable;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Only opens the editor for contacts with a positive id. Edit mode is cancelled after
     * launching.
     */
    void editContactCard(SearchableObjectData data) {
        SearchableContactData contactData;
        if (data != null) {
            contactData = SearchableObjectUtils.getContact(data);
            if (contactData != null && contactData.id > 0) {
                Uri contenturi = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactData.id);
                Intent intent = new Intent(Intent.ACTION_EDIT, contenturi);
                DialerUtils.safeStartActivity(this, intent);
                cancelEditMode();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        findViewById(R.id.dialer);
        // The detail list is hidden in car mode, China Sense, big dial pad, when it has no data,
        // when the save-to-people item shows, or when the dial pad is not visible.
        if ((isActuallyInCarMode() || FeatureUtil.isChinaSense() || DialerKeypad.isBigDialPad() || this.mContactDetailAdapter == null || !this.mContactDetailAdapter.hasData() || showSaveToPeopleItem() || this.mDialpad.getVisibility() != View.VISIBLE)) {
            DialerUtils.setVisibilityOnce(this.mContactDetailList, View.GONE);
        } else {
            DialerUtils.setVisibilityOnce(this.mContactDetailList, View.VISIBLE);
        }
        if ((!isActuallyInCarMode() && !DialerKeypad.isBigDialPad() && !FeatureUtil.isChinaSense() && this.mDigitsMode == MODE_DEFAULT_HINT)
                || (this.mContactDetailList != null && this.mContactDetailList.getVisibility() == View.VISIBLE)) {
            DialerUtils.setVisibilityOnce(getListView(), View.GONE);
        }
        // The hide-contacts customization and multi-window or screen zoom override the checks
        // above: the result list is shown and the detail list hidden.
        if (SUPPORT_HIDE_CONTACTS || inMultiWindowOrScreenZoom(getActivity())) {
            DialerUtils.setVisibilityOnce(getListView(), View.VISIBLE);
            DialerUtils.setVisibilityOnce(this.mContactDetailList, View.GONE);
        }
        // Any translation left over from an animation is cleared, so the detail list is not drawn
        // offset in the new window size.
        resetContactDetailAnimationPosition();
    }

    private void resetContactDetailAnimationPosition() {
        if (this.mContactDetailList != null) {
            this.mContactDetailList.setTranslationX(0.0f);
            this.mContactDetailList.setTranslationY(0.0f);
        }
    }

    private void updateKeypadBackgroundStyleForMultipleWindows() {
        Configuration configuration = getContext().getResources().getConfiguration();
        DisplayMetrics realMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(realMetrics);
        int deviceHeight = realMetrics.heightPixels;
        getResources().getDisplayMetrics();
        // This is integer division before the cast, so defDensity is a whole number, for example
        // 640/160 = 4. The special style applies only when defDensity is 4, the display is scaled
        // below it, and the real-to-current height ratio is between 1.1 and 1.9 on a normal-size
        // screen.
        float defDensity = (float) (DisplayMetrics.DENSITY_DEVICE_STABLE / DisplayMetrics.DENSITY_DEFAULT);
        float density = getResources().getDisplayMetrics().density;
        float deviceRealHeight = density * ((float) configuration.screenHeightDp);
        if (density < defDensity && 1.1d < ((double) (((float) deviceHeight) / deviceRealHeight)) && ((double) (((float) deviceHeight) / deviceRealHeight)) < 1.9d && (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL && defDensity == ((float) 4)) {
            if (DialerKeypad.isBigDialPad()) {
                ViewUtils.setAppliedStyle(this.mKeypadBackground, R.style.keypad_background_styles_big_notouch_xxxhdpi_small);
            } else {
                ViewUtils.setAppliedStyle(this.mKeypadBackground, R.style.keypad_background_styles_notouch_xxxhdpi_small);
            }
        }
    }

    public static int getPhoneType() {
        return mPhoneType;
    }

	/**
	 * Runs the presence capability lookup off the UI thread, since it is a remote call. It holds
	 * the fragment weakly so a pending lookup doesn't keep a closed screen alive.
	 */
	private static class VzWVoLTENumberCapabilityCheckThread extends Thread {
		private WeakReference<Dialer> ref;
		private String phoneNumber;

		public VzWVoLTENumberCapabilityCheckThread(Dialer dialerInstance, String phoneNumber) {
			this.ref = new WeakReference<Dialer>(dialerInstance);
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {
			Dialer dialerInstance = ref.get();
			if (dialerInstance != null) {
				Activity activity = dialerInstance.getActivity();
				if (activity != null && !activity.isFinishing()) {
					boolean isCapabilityCaple = false;

					// With no presence service, an empty number, a RemoteException or a null
					// result, the capability is false. The button is still updated, in its
					// disabled state.
					if (DialerApp.mPreseneceService != null
					        && !TextUtils.isEmpty(phoneNumber)) {
						Bundle result = null;
						try {
							result = DialerApp.mPreseneceService
							             .getCapability(phoneNumber);
						} catch (RemoteException e) {
							result = null;
						}

						if (result != null) {
							isCapabilityCaple = result
							                    .getBoolean(
							                        "video_capability",
							                        false);
						}
					}


					// View changes must go back to the UI thread. The runnable checks the activity
					// again, because it may have finished during the lookup.
					activity.runOnUiThread(new VerizonVTBunntonControlRunnable(
					                           dialerInstance, isCapabilityCaple));


				}
			}

		}

	}

	private static class VerizonVTBunntonControlRunnable implements Runnable {
		private WeakReference<Dialer> ref;
		private boolean isCapabilityCaple;

		public VerizonVTBunntonControlRunnable(Dialer dialerInstance,
		                                       boolean isCapabilityCaple) {
			this.ref = new WeakReference<Dialer>(dialerInstance);
			this.isCapabilityCaple = isCapabilityCaple;
		}

		@Override
		public void run() {
			Dialer dialerInstance = ref.get();
			if (dialerInstance != null) {
				final Activity activity = dialerInstance.getActivity();

				if (activity != null && !activity.isFinishing()) {
					dialerInstance
					.setVideoCallButtonEnabled(isCapabilityCaple);
					dialerInstance.showVideoCallButton(isCapabilityCaple);

					// The button may be both enabled and shown yet still draw as disabled when the
					// calling item setting is off. Only HtcKeypadBgBtn supports that look.
					boolean isEnable = isVerizonVoLTEVideoCallingItemEnabled(activity
					                                                         .getApplication());
					if (dialerInstance.mVideoCallBtn != null
					        && dialerInstance.mVideoCallBtn instanceof HtcKeypadBgBtn) {

						((HtcKeypadBgBtn) dialerInstance.mVideoCallBtn)
						.showFakeDisableDrawable(!isEnable);
					}
				}
			}
		}

	}

	private static class DialerQuickTipsListener implements DialerQuickTips.onUserQuickTipsListener {
		WeakReference<Dialer> mTarget;
		private int mBaseRecordCount;

		public DialerQuickTipsListener(Dialer fragment) {
			if (fragment != null) {
				mTarget = new WeakReference<Dialer>(fragment);
			}
		}

		@Override
		public void onDismiss() {
			if (mTarget != null) {
				Dialer fragment = mTarget.get();
			}
		}

		@Override
		public void onShowTips(QuickTipPopup tip, String quickTipKey) {
			if (mTarget != null) {
				Dialer fragment = mTarget.get();
				if (fragment != null) {
					Context context = fragment.getBaseContext();
					if (context != null) {
						Resources resources = context.getResources();
						if (resources != null) {
							if ("com.htc.htcdialer.accumulator".equals(quickTipKey)) {
								// The input hint only shows while the dialpad is visible. In
								// landscape it expands in direction 3, otherwise in direction 1.
								if (fragment.mDialpad != null && fragment.mDialpad.getVisibility() == View.VISIBLE) {
									String strText = resources.getString(R.string.quick_tips_input_hint);
									if (fragment.mDialpad != null && strText != null) {
										if (fragment.mCurConfig != null && Configuration.ORIENTATION_LANDSCAPE == fragment.mCurConfig.orientation) {
											tip.setExpandDirection(3);
										} else {
											tip.setExpandDirection(1);
										}
										tip.setText(strText);
										tip.showAsDropDown(fragment.mDialpad);
									}
								}
							} else if ("com.htc.htcdialer.vt_call".equals(quickTipKey)) {
								if (VoLteUtils.supportVoLteVideo()) {
									if (null != fragment.mVideoCallBtn) {
										String strText = resources.getString(R.string.quick_tips_volte_vt_call);
										tip.setExpandDirection(1);
										tip.setText(strText);
										tip.showAsDropDown(fragment.mVideoCallBtn);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private final class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Runs on the thread the handler was built on. Only IP_DIAL_QUERY_TOKEN is the IP-dial query,
			// and a null cursor leaves the old list untouched. The old cursor is always closed first, so
			// mIpDialCursor is null below unless the close left it set.
			if (!isFinishing() && token == IP_DIAL_QUERY_TOKEN && cursor != null) {
				// Kill leaked cursor if it happens.
				closeIpDialCursor();

				if (mIpDialCursor == null) {
					mIpDialDirty = false;
					mIpDialCursor = cursor;
					// A result without a "state" column turns sSupportSetting off for the whole
					// process. Later queries then skip this check.
					if (HtcIpDialActivity.sSupportSetting) {
						int columnId = cursor
						               .getColumnIndex("state");
						if (columnId < 0) {
							HtcIpDialActivity.sSupportSetting = false;
						}
					}
					// Observer creation and registration share one lock so two completions can't
					// build two observers. The same observer is then registered on each new
					// cursor.
					synchronized (mIpDialObserverLock) {
						if (mIpDialObserver == null) {
							mIpDialObserver = new ContentObserver(mQueryHandler) {

								@Override
								public void onChange(boolean selfChange) {
									// Changes that arrive while the fragment isn't resumed only
									// set mIpDialDirty. Clearing that flag on the next successful
									// query keeps a stale list from being requeried twice.
									if (isResumed()) {
										requeryIpDial();
									} else {
										mIpDialDirty = true;
									}
									super.onChange(selfChange);
								}

							};
						}
						mIpDialCursor
						.registerContentObserver(mIpDialObserver);
					}
				}
			}
			// This rebuild also runs when the callback was ignored, for example on another token
			// or a null cursor. In that case it re-reads the current cursor from wherever its
			// position was left.
			Cursor c = mIpDialCursor;
			if (c != null) {
				int numberColumn = -1;
				int typeColumn = -1;
				// Both lists are cleared before the walk, so an empty cursor leaves them empty and
				// never stale.
				mIpDialListBySim2.clear();
				mIpDialListBySim1.clear();
				while (c.moveToNext()) {
					// Column indexes are looked up once, on the first row. A missing "phone_type"
					// column keeps every row at type 0.
					if (-1 == typeColumn) {
						typeColumn = c
						             .getColumnIndex("phone_type");
					}
					if (-1 == numberColumn) {
						numberColumn = c
						               .getColumnIndex("number");
					}
					int phoneType = 0;
					if (-1 != typeColumn) {
						phoneType = c.getInt(typeColumn);
					}

					if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM) {

						// On a DD project, type 1 rows go to mIpDialListBySim2 and type 2 rows go
						// to mIpDialListBySim1. Other types are dropped. A DS project puts every
						// row in mIpDialListBySim2.
						if (DualModeUtil.isDDProject()) {
							if (1 == phoneType) {
								mIpDialListBySim2.add(c.getString(numberColumn));
							} else if (2 == phoneType) {
								mIpDialListBySim1.add(c.getString(numberColumn));
							}
						} else if (DualModeUtil.isDSProject()) {
							mIpDialListBySim2.add(c.getString(numberColumn));
						}
					} else {

						// Without separated lists, only type 0 rows are kept.
						if (phoneType == 0) {
							mIpDialListBySim2.add(c.getString(numberColumn));
						}
					}

				}
			}

		}
	}

	public final class DialerSearchListAdapter extends SearchListAdapter{
		private final int ITEM_TYPE_YELLOW_CONTACT_EXPANSION = 3;
		private final int ITEM_TYPE_DIVIDER = 2;
		private final int ITEM_TYPE_SAVE_CONTACT = 1;
		private final int ITEM_TYPE_DEFAULT = 0;
		WeakReference<Dialer> mTarget;

		public DialerSearchListAdapter(Context context, int layout, ArrayList<SearchableObjectData> dlist, HashMap<Long, Integer> listPivot, int nWindowSize, Dialer fragment) {
			super(context, layout, dlist, listPivot, nWindowSize);
			if (fragment != null) {
				mTarget = new WeakReference<Dialer>(fragment);
			}
			if (mContext != null) {
				String recentString = mContext.getString(R.string.CallHistory);
				String favString = mContext.getString(R.string.favorites_label);
			}
			// Fast scroll is turned off for every search list built from this adapter.
			Dialer.this.getListView().setFastScrollEnabled(false);
		}

		@Override
		public void updateList(ArrayList<SearchableObjectData> newlist, HashMap<Long, Integer> pivot, int nWindowSize,  int nIndexOfI, int disSize) {
			super.updateList(newlist, pivot, nWindowSize, nIndexOfI, disSize);
			if (mContext != null) {
				String recentString = mContext.getString(R.string.CallHistory);
				String favString = mContext.getString(R.string.favorites_label);
			}
			HtcListView list = Dialer.this.getListView();
			// An empty result for at least 6 digits, once separators are stripped, gets one blank
			// SearchableObjectData row. That row shows the save-contact item. Car mode never adds
			// it. For example, "555-12" strips to 6 digits and qualifies.
			if (getCount() == 0){
				if (PhoneNumberUtils.stripSeparators(mDigits.getText().toString()).length() >= 6 && !isActuallyInCarMode()) {
					// Where the remote service exists, the placeholder row must go through
					// mMoveWindowList. Otherwise it is added to mList directly.
					if(!FeatureUtil.isRemoteServiceExist()) {
						mList.add(new SearchableObjectData());
					} else {
						ArrayList<SearchableObjectData> listForTool = new ArrayList<SearchableObjectData>();
						listForTool.add(new SearchableObjectData());
						mMoveWindowList.setInitialData(listForTool, 1, -1, -1);
					}

					if (list != null) {
						list.enableAnimation(1, false);
					}
				}
			} else {
				if (list != null) {
					list.enableAnimation(1, true);
				}
			}
		}

		View.OnClickListener mViewContactListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Dialer.ListItemCache info = (Dialer.ListItemCache)v.getTag();
				boolean isSpecialNumber = DialerUtils.isSpecialType(info.numberType);
				boolean isN11Number = false;

				// Special-type and N11 numbers open the unknown contact card and are never offered
				// for insert. Only an unknown ordinary number, with contact id 0 or less, goes to
				// add-contact.
				if(HtcFeatureList.FEATURE_N11 && HtcCdmaModifierWrapper.isN11Number(info.phoneNumber)) {
					isN11Number = true;
				}else
				{
					isN11Number = false;
				}

				//This number not in db, do insert
				if(info.mContactId <= 0 && !isSpecialNumber && !isN11Number) {
					addToContact(info.phoneNumber);
				}else if(isSpecialNumber || isN11Number){
					viewUnknownContactCard(info.phoneNumber);
				}else {
					if(info.isSimContact) {
						viewContactCard(info.mContactId,true);
					}else {
						viewContactCard(info.mContactId, false);
					}
				}
			}
		};

		private View.OnClickListener mContactBadgeAddContactListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A badge with no number tag falls back to the digits typed so far.
				String number = (String) v.getTag();
				if (number == null) {
					number = mDigits.getText().toString();
				}
				addToContact(number);
			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;


			// A recycled view is assumed to match the item type at this position, so only new
			// views are built per type. Every view, new or recycled, is bound below.
			if (convertView == null) {
				if (getItemViewType(position) == ITEM_TYPE_SAVE_CONTACT) {
					v = mInflater.inflate(R.layout.specific_htc_list_item_compose, parent, false);
					if (v != null) {
						v.setOnClickListener(Dialer.this);
					}


					HtcListItemQuickContactBadge photo =  (HtcListItemQuickContactBadge) v.findViewById(R.id.photo_compose);

					if (photo != null) {
						photo.getBadge().setOnClickListener(mContactBadgeAddContactListener);
						ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
						mDrawable.getPaint().setColor(ResourceUtils.getThemeColor());
						photo.getBadge().setBackground(mDrawable);
						photo.getBadge().setOverlay(null);
						photo.getBadge().setScaleType(ImageView.ScaleType.CENTER_CROP);
						photo.getBadge().setImageDrawable(PhotoUtils.getUtility().getDrawable(14));

					}
				}else if (getItemViewType(position) == ITEM_TYPE_DIVIDER) {
					HtcListItemSeparatorWrapper separator = new HtcListItemSeparatorWrapper(Dialer.this.getBaseContext());
					v = separator;
					if (Dialer.this.isActuallyInCarMode()) {
						separator.setBackgroundStyle(1);
					}
				} else if (getItemViewType(position) == ITEM_TYPE_YELLOW_CONTACT_EXPANSION) {
					v = mInflater.inflate(R.layout.common_1line_list_item, parent, false);
					if (v != null) {
						HtcListItem1LineCenteredText itemText = (HtcListItem1LineCenteredText) v.findViewById(R.id.one_line);
						if (itemText != null) {
							itemText.setGravityCenterHorizontal(true);
						}
					}
				} else {
					if (FeatureUtil.support2016VZWVOLTE_UI()) {
						v = new TwoButtonHtcListItem(mContext);
						((TwoButtonHtcListItem) v).getRightIconButton().setIconResource(R.drawable.icon_btn_phone_light);
						((TwoButtonHtcListItem) v).getRightIconButton2().setIconResource(R.drawable.icon_btn_video_light);
					} else {
						v = mInflater.inflate(mLayoutId, parent, false);
					}

					HtcListItem finalItem = (HtcListItem) v.findViewById(R.id.dialer_item);
					// Car mode applies to the item and to each direct child that supports it.
					// Grandchildren are not touched.
					if (Dialer.this.isActuallyInCarMode() && finalItem != null) {
						finalItem.setAutoMotiveMode(true);
						int ncount = finalItem.getChildCount();
						for (int j =0; j < ncount; j ++) {
							View child = finalItem.getChildAt(j);
							if (child instanceof IHtcListItemAutoMotiveControl) {
								((IHtcListItemAutoMotiveControl) child).setAutoMotiveMode(true);
							}
						}
					}

					ListItemCache cache = new Dialer.ListItemCache(Dialer.this);
					cache.photo = (HtcListItemQuickContactBadge) v.findViewById(R.id.photo);
					cache.nameAndNumber = (DialerListItem2LineText) v.findViewById(R.id.name_number);
					cache.dateAndTime = (HtcListItem2LineStamp) v.findViewById(R.id.date_time);
					if (cache.dateAndTime != null) {
						cache.dateAndTime.getPrimaryTextView().setAllCaps(DialerUtils.getIsInAllCapsLocale());
						cache.dateAndTime.getSecondaryTextView().setAllCaps(DialerUtils.getIsInAllCapsLocale());
					}
					// nameAndNumber is used without a null check, so every default layout must
					// contain R.id.name_number.
					cache.nameAndNumber.getSecondaryTextView().setCompoundDrawablePadding((int) Dialer.this.getResources().getDimension(R.dimen.spacing));

					if (!isActuallyInCarMode()) {
						cache.nameAndNumber.setUseFontSizeInStyle(true);
						if (FeatureUtil.isChinaSense()) {
							cache.contactCardButton = (HtcIconButton) v.findViewById(R.id.contact_card_button);
							cache.contactCardButton.setVisibility(View.VISIBLE);
							cache.contactCardButton.setFocusable(false);
							cache.contactCardButton.setClickable(true);
							cache.contactCardButton.setIconResource(R.drawable.icon_btn_contact_card_light);
							cache.contactCardButton.setContentDescription(mContext.getResources().getString(R.string.va_view_contact));

							if (finalItem != null) {
								finalItem.setVerticalDividerEnabled(true);
							}

							// The contact-card button grows its touch area by 50. Its click reads
							// the row index from the button's tag, which binding must set as an
							// Integer.
							DialerUtils.enlargeTouchArea(cache.contactCardButton, 50);
							cache.contactCardButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int idx = (Integer) v.getTag();
									viewContactCard(idx);
								}
							});
						}
					} else {
						if (cache.photo != null) {
							cache.photo.enableRoundSize(false);
						}
					}

					if (cache.dateAndTime != null) {
						cache.dateAndTime.setUseFontSizeInStyle(true);
					}
					cache.dialerItem = finalItem;
					v.setTag(cache);
				}
			} else {
				v = convertView;
			}
			bindView(v, position);
			return v;

		}

        /**
         * The separator shows only when DIVIDER_VISUAL is on and none of big dial pad, China
         * Sense, multi window or screen zoom, or hidden contact photos applies; its label comes
         * from the model's section index.
         */
        final private void bindDivder(int position, View view) {
            if (view instanceof HtcListItemSeparator) {
                Resources res = Dialer.this.getBaseContext().getResources();
                HtcListItemSeparatorWrapper separatorView = (HtcListItemSeparatorWrapper)view;
                if (!DIVIDER_VISUAL) {
                    separatorView.setVisibility(View.GONE);
                } else if (separatorView != null) {
                    SearchableObjectData model = null;
                    // The model comes from mList when no remote service exists and from
                    // mMoveWindowList otherwise; whichever holds the data must be the one read
                    // here.
                    if (!FeatureUtil.isRemoteServiceExist()) {
                        if (null != mList) {
                            model = mList.get(position);
                        }
                    } else {
                        if (null != mMoveWindowList) {
                            // The window list is moved to the position before getItem, so getItem
                            // returns the item at that position.
                            mMoveWindowList.moveToPositionForBind(position);
                            model = mMoveWindowList.getItem();
                        }
                    }
                    // No item may be available at this position.
                    if (model == null) {
                        separatorView.setVisibility(DialerKeypad.isBigDialPad()
                                 || FeatureUtil.isChinaSense() || Dialer.inMultiWindowOrScreenZoom(Dialer.this.getActivity())
                                 || SUPPORT_HIDE_CONTACTS
                                 ? View.GONE : View.VISIBLE);
                    } else {
                        int sectionIndex = model.sectionIndex;
                        separatorView.setVisibility(DialerKeypad.isBigDialPad() == true
                                || FeatureUtil.isChinaSense() || Dialer.inMultiWindowOrScreenZoom(Dialer.this.getActivity())
                                || SUPPORT_HIDE_CONTACTS
                                ? View.GONE : View.VISIBLE);
                        // Section 0 is labelled call history, 1 favorites, and any other index
                        // contacts, so a new section index falls back to the contacts label.
                        switch (sectionIndex) {
                        case 0:
                            separatorView.setText(0,res.getString(R.string.CallHistory));
                            break;
                        case 1:
                             separatorView.setText(0,res.getString(R.string.Favorites));
                             break;
                        default:
                            separatorView.setText(0,res.getString(R.string.contacts));
                        }
                    }
                }
            }
        }

        @Override
        final protected void bindView(View view, int position) {
            // While the service cache is updating, nothing is bound and the row keeps what it
            // showed before.
            if (!DialerService.isCacheUpdating) {
                if (getItemViewType(position) == 2) {
                    bindDivder(position,view);
                } else if (getItemViewType(position) == 1) {
                    if (view instanceof HtcListItem) {
                        HtcListItem1LineCenteredText bodyView = (HtcListItem1LineCenteredText)view.findViewById(R.id.text_1_line);
                        if (null != bodyView && getBaseContext() != null && getBaseContext().getResources() != null)
                            bodyView.setText(getBaseContext().getResources().getString(R.string.addContact_description));
                    }
                } else if (getItemViewType(position) == 3) {
                    if (view instanceof HtcListItem) {
                        HtcListItem1LineCenteredText bodyView =
                            (HtcListItem1LineCenteredText)view.findViewById(R.id.one_line);
                        if (null != bodyView && getBaseContext() != null
                                && getBaseContext().getResources() != null) {
                            bodyView.setText(getBaseContext().getResources().
                                                 getString(R.string.search_in_yellow_page));
                        }
                    }
                } else
                {
                    if (getItemViewType(position) != 1 && view instanceof HtcListItem) {
                        SearchableObjectData model = null;
                        if (DEBUG) Log.v("HtcDialer", "move by BindView postion:" + position);
                        if (!FeatureUtil.isRemoteServiceExist()) {
                            model = mList.get(position);
                        } else {
                            // The move must come before getItem, or the row would be bound with
                            // the item of an earlier position.
                            mMoveWindowList.moveToPositionForBind(position);
                            model = mMoveWindowList.getItem();
                        }
                        // Contact rows carry their ListItemCache as the view tag; the cast assumes
                        // the row view was created with that tag.
                        ListItemCache cache = (ListItemCache) view.getTag();
                        if (model != null && !isDividerItem(position)) {
                            // The contact is cleared first so nothing from the row's previous use
                            // is read while the cache is rebuilt.
                            cache.setContact(null);
                            // initDialerItem must run before the bind calls below, since they read
                            // the number, types and flags it stores in the cache.
                            initDialerItem(cache,model,SearchableObjectUtils.getContact(model));
                            if (FeatureUtil.isChinaSense() && cache.contactCardButton != null) {
                                // On China Sense the contact card button carries the row position
                                // as an Integer tag.
                                cache.contactCardButton.setTag(Integer.valueOf(position));
                            }
                            bindNameAndNum(cache);
                            setPhoto(model,cache);
                            bindDateAndTime(model, cache);
                            if (FeatureUtil.support2016VZWVOLTE_UI()) {
                                bindCallTypeIcon(model, cache);
                                bindVZWCallButtons(model, cache);
                            }
                        }
                    }
                }
                // The performance log entry is written only when the row at position 1 is bound
                // and the profiler is on.
                if (position == 1) {
                    if (AutoTestUtils.isPerformanceProfilerEnable()) {
                        AutoTestUtils.writePerformanceLog("INPUT 10 NUMBER", false);
                    }
                }
            }
        }

        private void bindCallTypeIcon(final SearchableObjectData model, final ListItemCache cache) {
            if (FeatureUtil.support2016VZWVOLTE_UI()) {
                int bearerType = SearchableObjectUtils.getCallLogBearerType(model);
                TwoButtonHtcListItem dialerItem = (TwoButtonHtcListItem) cache.dialerItem;
                // Bearer type 2 gets the video call icon on the third text line; any other value
                // gets the mobile call icon.
                if (bearerType == 2) {
                    dialerItem.get3LineText().getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            getDialerResources().getDrawable(R.drawable.icon_indicator_videocall_light_s), null, null, null);
                } else {
                    dialerItem.get3LineText().getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            getDialerResources().getDrawable(R.drawable.icon_indicator_call_mobile_light_s), null, null, null);
                }
            }
        }

        private void bindVZWCallButtons(SearchableObjectData model, final ListItemCache cache){
            final TwoButtonHtcListItem dialerItem = (TwoButtonHtcListItem) cache.dialerItem;
            // Capability is checked by contact id and number; bearer type 2 from the call log also
            // enables the video button.
            boolean VTCapable = VTCapabilityQueryer.getInst().isVideoCallCapableByContactID(cache.mContactId, cache.phoneNumber);
            int bearerType = SearchableObjectUtils.getCallLogBearerType(model);
            dialerItem.getRightIconButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first right button always places a call with false as the second
                    // argument; the second button below passes true.
                    placeCall(cache.phoneNumber, false);
                }
            });
            // The video button is enabled only when the entry is video capable or the bearer type
            // is 2, and Verizon video calling is provisioned.
            if ((VTCapable || bearerType == 2)
                    && isVerizonVTCallingProvisioned()) {
                dialerItem.setRightIconButton2Enabled(true);
                dialerItem.getRightIconButton2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        placeCall(cache.phoneNumber, true);
                    }
                });

                // When the item is enabled but video calling is not available for this activity,
                // the button stays clickable and is drawn at half alpha.
                if (isVerizonVoLTEVideoCallingItemEnabled(Dialer.this.getActivity())) {
                    dialerItem.getRightIconButton2().setAlpha(1.0f);
                } else {
                    dialerItem.getRightIconButton2().setAlpha(0.5f);
                }
            } else {
                dialerItem.setRightIconButton2Enabled(false);
            }
        }

        private void bindNameAndNum(final ListItemCache cache) {
            SearchableContactData contactData = cache.getContact();
            SearchableObjectData model = cache.data;
            String number = cache.phoneNumber;
            String name = SearchableObjectUtils.getName(model);
            int type = cache.numberType;
            // The phone count feeds the phone type icon in dual mode projects.
            int count = getContactPhoneCount(model);
            DialerListItem2LineText nameAndNum = cache.nameAndNumber;
            if (nameAndNum == null) {
                Log.d("HtcDialer", "bindNameAndNum()... nameAndNum is null");
                return ;
            }
            nameAndNum.setPrimaryText(getName(model, name, number, type, contactData));
            // The number is bound only once bind view is allowed to start; until then the second
            // line is kept INVISIBLE, not GONE, so the row height does not change.
            if (bindViewUtils.shouldStartBindView()) {
                setNumber(number,cache,type,nameAndNum);
                nameAndNum.setSecondaryTextVisibility(View.VISIBLE);
            } else {
                nameAndNum.setSecondaryTextVisibility(View.INVISIBLE);
            }

            if (DualModeUtil.isDualModeProject()) {
                // In dual mode the phone type icon, chosen from phone count, slot type and car
                // mode, goes before the number.
                final Drawable phoneTypeIconDrawable = getPhoneTypeIcon(count, cache.slotType, isActuallyInCarMode());
                nameAndNum.getSecondaryTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(
                        phoneTypeIconDrawable, null, null, null);
            } else {
                if(!isActuallyInCarMode()){
                    int bearerType = SearchableObjectUtils.getCallLogBearerType(model);
                    Drawable iconDrawable = null;
                    if (null != nameAndNum && null != nameAndNum.getSecondaryTextView() && getDialerResources() != null) {
                        // Only bearer type 3 (HD voice) gets an icon; other types pass null, which
                        // clears any icon left from the row's previous use.
                        if(bearerType == 3) {// HDVoice
                            iconDrawable = getDialerResources().getDrawable(R.drawable.hd_voice_indicator_dark_s);
                        }
                    nameAndNum.getSecondaryTextView().setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
                    }
                }
            }

        }

        private CharSequence getNumberMarked(ListItemCache cache) {
            return getNumberMarked(cache.isSimContact, cache.getContact(), cache.phoneNumber, cache.data);
        }

        private void bindDateAndTimeVzWVoLTE(final SearchableObjectData model, final ListItemCache cache) {
            TwoButtonHtcListItem dialerItem = (TwoButtonHtcListItem) cache.dialerItem;
            // Only section 0 shows the time and city id on the third line; other sections hide it.
            if (model.sectionIndex == 0) {
                dialerItem.get3LineText().getThirdText().setVisibility(View.VISIBLE);
                String startTime = getStampPrimaryString(model);
                String cityid = getCityId(model);
                // The city id is appended after two spaces, and an empty string is used when it is
                // null, so "null" never shows.
                String str = startTime + "  ".concat(cityid != null?cityid:"");
                dialerItem.get3LineText().setThirdText(str);
            } else {
                dialerItem.get3LineText().getThirdText().setVisibility(View.GONE);
            }
        }

        private void bindDateAndTime(final SearchableObjectData model, final ListItemCache cache) {
            if (FeatureUtil.support2016VZWVOLTE_UI()) {
                bindDateAndTimeVzWVoLTE(model, cache);
            } else {
                HtcListItem2LineStamp dateAndTime = cache.dateAndTime;
                if(model != null && dateAndTime != null){
                    String stampPrimaryString = getStampPrimaryString(model);
                    String stampSecondaryString = getStampSecondaryString(model);
                    if (TextUtils.isEmpty(stampPrimaryString)){
                        dateAndTime.setPrimaryTextVisibility(View.INVISIBLE);
                    }else{
                        dateAndTime.setPrimaryTextVisibility(View.VISIBLE);
                        dateAndTime.setPrimaryText(stampPrimaryString);
                    }
                    if (TextUtils.isEmpty(stampSecondaryString)){
                        dateAndTime.setSecondaryTextVisibility(View.INVISIBLE);
                    }else{
                        dateAndTime.setSecondaryTextVisibility(View.VISIBLE);
                        dateAndTime.setSecondaryText(stampSecondaryString);
                    }

                    // No date & time in car mode or landscape
                    if (isActuallyInCarMode() || ConfigUtils.isLandscape()) {
                        dateAndTime.setVisibility(View.GONE);
                    } else if ((dateAndTime.getSecondaryTextVisibility() == View.VISIBLE) || (dateAndTime.getPrimaryTextView().getVisibility() == View.VISIBLE))     {
                        dateAndTime.setVisibility(View.VISIBLE);
                    } else
                        dateAndTime.setVisibility(View.GONE);
                }

            }
        }


        public void setNumber(String number, final ListItemCache cache, int type,DialerListItem2LineText nameAndNum){
            // The number is bound at most once per bind: initDialerItem resets the flag, and an
            // empty number or missing view skips binding without setting it.
            if (TextUtils.isEmpty(number) || nameAndNum == null || cache.getIsNumberBinded()) return;
            if (nameAndNum != null && cache != null) {
                CharSequence formatterNumber = getNumberMarked(cache);
                // The flag is set before the type check, so a row hidden for number types 2, 3 or
                // 4 is also marked as bound.
                cache.setIsNumberBinded(true);
                // For number types 2, 3 and 4 the whole name and number view is hidden, not only
                // the number.
                if (2 == type
                        || 3 == type || 4 == type) {
                    nameAndNum.setVisibility(View.GONE);
                }else{
                    if(!TextUtils.isEmpty(formatterNumber)) {
                        nameAndNum.setSecondaryTextVisibility(View.VISIBLE);
                        nameAndNum.setSecondaryText(formatterNumber);
                        Drawable d = null;
                        // The indicator icon follows the call log type of the row's data, adjusted
                        // for car mode.
                        int callType = getCallType(getCallLogType(cache.data), isActuallyInCarMode());
                        d = PhotoUtils.getUtility().getDrawable(callType);
                        nameAndNum.setIndicatorDrawable(d);
                    }
                }
            }
        }

        private void initDialerItem(final ListItemCache cache, SearchableObjectData model, SearchableContactData contactData ) {
            if (model != null && cache != null) {
                cache.data = model;
                // Without contact data the person id is stored as 0.
                cache.setPersonId(contactData == null ? 0 : contactData.id);
                cache.phoneNumber = SearchableObjectUtils.getNumber(model, contactData, mPivot);
                // A row counts as a SIM contact when its contact data is a SIM or sub SIM contact;
                // with no contact data it is false.
                cache.isSimContact = contactData == null ? false: (SearchableContactUtils.isSimContact(contactData) || SearchableContactUtils.isSubSimContact(contactData));
                cache.mPhones = getContactPhones(model);

                // The slot type is read before the number type, which is derived from the number,
                // the slot type and the presentation.
                cache.slotType = getCallLogPrefixPhoneType(model, true);
                cache.numberType = getNumberType(cache.phoneNumber, cache.slotType, SearchableObjectUtils.getNumberPersentation(model));
                cache.setIsNumberBinded(false);

            }
        }

        /**
         * Returns -1 by default; only in dual mode projects does phone type 1 map to -4 and 10 map
         * to -5.
         */
        private int getIccPhotoIdByPhoneType(int phoneType) {
            int sim_photoId = -1;
            //Update sim photo id if it is dual mode
            if (DualModeUtil.isDualModeProject()) {
                if (phoneType == 1) {
                    sim_photoId = -4;
                } else if (phoneType == 10) {
                    sim_photoId = -5;
                }
            }
            return sim_photoId;
        }

        public void setPhoto(SearchableObjectData model, final ListItemCache cache){
            int type = 0;
            long photoId;
            SearchableContactData contactData = cache.getContact();
            boolean isEmergencyNumber = false;
            // Number type 6 marks an emergency number here.
            if (cache.numberType == 6) {
                isEmergencyNumber = true;
            }
            boolean addContact = false;
            // A row without contact data is treated as an add contact row.
            if (null == contactData) {
                addContact = true;
            }
            final QuickContactBadge badge = cache.photo.getBadge();
            // The overlay is cleared because rows are reused and may still hold one from an
            // earlier bind.
            badge.setOverlay(null);
            if (!addContact) {
                if (!isActuallyInCarMode()) {
                    badge.setOnClickListener(badge);
                    badge.assignContactUri(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactData.id));
                    badge.setTag(null);
                    badge.setBackground(null);
                }
                // TouchPal contacts are those with ids at or below -5000; their badge opens a
                // TouchPal contact card URI built from the name and the non-empty numbers.
                if (FeatureUtil.isSupportTouchPal() && contactData.id <= -5000L) {
                    type = 30;
                    photoId = -26;
                    contactData.photoId = photoId;
                    String[] phoneNumbers = null;
                    if (contactData.phones != null) {
                        phoneNumbers = new String[contactData.phones.length];
                        // i advances only for non-empty numbers, so slots left at the end of the
                        // array stay null.
                        int i = 0;
                        for (SearchablePhone searchPhones : contactData.phones){
                            if(searchPhones != null && !TextUtils.isEmpty(searchPhones.number)){
                                phoneNumbers[i] = searchPhones.number;
                                i++;
                            }
                        }
                    }
                    if (!isActuallyInCarMode()) {
                        Uri uri = TouchPalUtils.createTouchPalContactCardUri(contactData.name, phoneNumbers);
                        // A null URI leaves the contacts URI assigned above in place.
                        if (uri != null)
                            badge.assignContactUri(uri);
                    }
                } else if (SearchableContactUtils.isSimContact(contactData)) {
                    type = 1;
                    photoId = getIccPhotoIdByPhoneType(1);
                } else if (SearchableContactUtils.isSubSimContact(contactData)) {
                    type = 10;
                    photoId = getIccPhotoIdByPhoneType(10);
                }
                else if(!bindViewUtils.shouldStartBindPhoto()){
                    photoId = 0;
                } else {
                    photoId = contactData.photoId;
                }
                if (null != getDialerResources() && getDialerResources().getString(R.string.viewContactDesription) != null) {
                    badge.setContentDescription(getDialerResources().getString(R.string.viewContactDesription));
                }
            } else {
                // Emergency numbers and car mode skip the add contact badge; the badge then opens
                // a temporary contact built from the number, outside car mode.
                if (!isEmergencyNumber && !isActuallyInCarMode()) {
                    badge.setOnClickListener(mContactBadgeAddContactListener);

                    // The number is put on the badge tag for the add contact listener; if the tag
                    // is null, the listener uses the typed digits.
                    badge.setTag(cache.phoneNumber);
                    type = 14;
                    photoId = -11;
                    if (model != null) {
                        if( FeatureUtil.isSupportTouchPal()){
                            SearchableCallLog callLogItem = SearchableObjectUtils.getCallLog(model);
                            if(callLogItem != null){
                                type = getContactPhotoTypeForTouchPal(type, callLogItem.numberLabel);
                                photoId = getContactPhotoIdForTouchPal(photoId, callLogItem.numberLabel);
                            }
                        }
                    }
                    // The add contact badge gets an oval background in the theme color; the other
                    // branches set the background to null so reused rows lose it.
                    ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
                    mDrawable.getPaint().setColor(ResourceUtils.getThemeColor());
                    badge.setBackground(mDrawable);
                } else {
                    if (!isActuallyInCarMode()) {
                        badge.setOnClickListener(badge);
                        Uri contactUri = JsonCreatorAndParser.createTemporaryContactUri(cache.phoneNumber);
                        badge.assignContactUri(contactUri);
                        badge.setBackground(null);
                    }
                    photoId = 0;
                }

                if (null != getDialerResources()) {
                    String contentDesc = isEmergencyNumber ?
                        getDialerResources().getString(R.string.viewContactDesription) :
                        getDialerResources().getString(R.string.addContact_description);
                    if (!TextUtils.isEmpty(contentDesc)) {
                        badge.setContentDescription(contentDesc);
                    }
                }
            }
            if (ContactPhotoManagerUtils.isApplyPhotoManager() && mContactPhotoManager != null) {
                if (FeatureUtil.isSupportAlphabetOnContactAvatar()) {
                    String displayName    = (contactData==null)?null:contactData.name;
                    long   deviceId    = (contactData==null)?0:contactData.id;

                    // With letter avatars enabled, a named contact without a photo gets a circular
                    // letter tile instead of a loaded photo.
                    if (!TextUtils.isEmpty(displayName) && !hasPhoto(deviceId)) {
                        LetterTileDrawable lettereTileDrawable = new LetterTileDrawable(getContext().getResources());
                        lettereTileDrawable.setLetterAndColorFromContactDetails(displayName, displayName);
                        lettereTileDrawable.setIsCircular(true);

                        cache.photo.getBadge().setImageDrawable(lettereTileDrawable);
                        cache.photo.setBackground(null);

                        cache.setPhotoIdBinded(photoId);
                    } else {
                        mContactPhotoManager.LoadPhoto(cache.photo.getBadge(),photoId);
                        cache.photo.setBackground(null);

                        cache.setPhotoIdBinded(photoId);
                    }
                } else {
                    // Without letter avatars, the photo is loaded again only when the photo id
                    // differs from the one already bound to this row.
                    if (cache.getPhotoIdBinded() != photoId){
                        mContactPhotoManager.LoadPhoto(cache.photo.getBadge(),photoId);
                        cache.photo.setBackground(null);

                        cache.setPhotoIdBinded(photoId);
                    }
                }
            } else {
                // Type 0 means a plain contact or an add contact row; SIM, sub SIM, TouchPal and
                // add contact badges set a non-zero type and are drawn CENTER_INSIDE.
                if (type == 0) {
                    // While photo binding is not allowed to start, a contact row is drawn as an
                    // add contact image.
                    if(!bindViewUtils.shouldStartBindPhoto() && !addContact){
                        addContact = true;
                    }
                    cache.photo.getBadge().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (addContact) {
                        updateImage(cache, null, type);
                    } else {
                        updateImageView(cache.photo.getBadge(), cache, contactData.photoId);
                    }
                } else {
                    cache.photo.getBadge().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    updateImage(cache, null, type);
                }
            }
            getCallType(getCallLogType(model), isActuallyInCarMode());
        }

        /**
         * Maps a TouchPal data4 tag to a photo type; any other value, an empty tag, or TouchPal
         * being off keeps currentType. A leading "*" is checked first, so it wins over the named
         * tags.
         */
        protected int getContactPhotoTypeForTouchPal(int currentType, String data4) {
            int rlt = currentType;
            if (FeatureUtil.isSupportTouchPal() && !TextUtils.isEmpty(data4)) {
                if (data4.startsWith("*")) {
                    rlt = 36;
                } else if ("TouchPal_Sales".equals(data4)) {
                    rlt = 31;
                } else if ("TouchPal_Harassment".equals(data4)) {
                    rlt = 32;
                } else if ("TouchPal_Fraud".equals(data4)) {
                    rlt = 33;
                } else if ("TouchPal_Estate".equals(data4)) {
                    rlt = 34;
                } else if ("TouchPal_Delivery".equals(data4)) {
                    rlt = 35;
                }
            }
            return rlt;
        }

        /**
         * Same tag order as getContactPhotoTypeForTouchPal, giving the matching negative photo id.
         * Those ids stay below zero, so hasPhoto() reports false for such items.
         */
        protected long getContactPhotoIdForTouchPal(long currentId, String data4) {
            long rlt = currentId;
            if (FeatureUtil.isSupportTouchPal() && !TextUtils.isEmpty(data4)) {
                if (data4.startsWith("*")) {
                    rlt = -25L;
                } else if ("TouchPal_Sales".equals(data4)) {
                    rlt = -20L;
                } else if ("TouchPal_Harassment".equals(data4)) {
                    rlt = -21L;
                } else if ("TouchPal_Fraud".equals(data4)) {
                    rlt = -22L;
                } else if ("TouchPal_Estate".equals(data4)) {
                    rlt = -23L;
                } else if ("TouchPal_Delivery".equals(data4)) {
                    rlt = -24L;
                }
            }
            return rlt;
        }

        //reutrn the number of the top item on the ListView
        @Override
        public String getLastDialNumber() {
            // Returns null unless the item at the first contact position is in section 0.
            String strNumber = null;
            SearchableObjectData soData = (SearchableObjectData) Dialer.this.getListView()
                    .getItemAtPosition(getFirstContactObjectPosition());
            if (soData != null && soData.sectionIndex == 0) {
                strNumber = getNumber(soData, true);
            }
            return strNumber;
        }

        @Override
        public Intent getLastDialIntent() {
            Intent pIntent = null;
            SearchableObjectData soData = (SearchableObjectData) Dialer.this.getListView()
                    .getItemAtPosition(getFirstContactObjectPosition());
            if (soData != null && soData.sectionIndex == 0) {
                pIntent = getLastDialPhoneIntent(soData);
                long contactid = SearchableObjectUtils.getContactId(soData);
                // Contact extras are added only for a known contact (id above 0) and a non-null
                // intent; otherwise the intent goes back as built.
                if (0 < contactid && null != pIntent) {
                    String sName = SearchableObjectUtils.getName(soData);
                    boolean bHasPhoto = Dialer.this.hasPhoto(contactid);
                    pIntent.putExtra("personId", String.valueOf(contactid));
                    if (!TextUtils.isEmpty(sName)) {
                        pIntent.putExtra("name", sName);
                    }
                    if (bHasPhoto) {
                        // Added only when true, so receivers reading the extra with a false
                        // default see the same result either way.
                        pIntent.putExtra("hasPhoto", bHasPhoto); // default is false.
                    }
                    String number = getNumber(soData, true);
                    if (!TextUtils.isEmpty(number)) {
                        // numberType goes with number and is only added when the number is
                        // non-empty.
                        pIntent.putExtra("number", number);
                        pIntent.putExtra("numberType", getCallLogPhoneType(soData));
                    }
                }
            }
            return pIntent;
        }

        @Override
        public boolean isEnabled(int position) {
            return !Dialer.this.isDividerItem(position);
        }


        /**
         * Must cover every value getItemViewType returns, 0 to 3, or the list will fail on view
         * recycling.
         */
        @Override
        public int getViewTypeCount() {
            return 4; //normal 0, divider 2, single item 1, yellow contact 3
        }


        @Override
        public int getItemViewType(int position) {
            int itemViewType = 0;

            // Driving mode uses only normal and divider views, ignoring the single-item and
            // TouchPal layouts.
            if (DrivingModeBroadCastReceiver.getIsDrivingMode()) {
                if(Dialer.this.isDividerItem(position) == true) {
                    return 2;
                } else {
                    return 0;
                }
            }

            // A lone item gets the single-item layout (1), or the yellow-contact layout (3) when
            // TouchPal applies, whatever position is asked for.
            if (getCount() == 1) {
                if( FeatureUtil.isSupportTouchPal() && Dialer.this.isYellowContactExpasion(((SearchableObjectData)getItem(0))) ) {
                	itemViewType = 3;
                } else {
                	itemViewType = 1;
                }
            } else {
                // The yellow-contact check runs before the divider check, so a yellow contact item
                // gets type 3 even if it is also a divider.
                if( FeatureUtil.isSupportTouchPal() && Dialer.this.isYellowContactExpasion((SearchableObjectData)getItem(position)) ) {
                	itemViewType = 3;
                } else if (!Dialer.this.isDividerItem(position)) {
                    itemViewType = 0;
                } else {
                    itemViewType = 2;
                }
            }
            return itemViewType;
        }

	}


    /**
     * Cached views and data of one list item
     */
    public final static class ListItemCache {

        public HtcListItem dialerItem;

        private HtcListItemQuickContactBadge photo;

        public DialerListItem2LineText nameAndNumber;

        private HtcIconButton contactCardButton;

        private HtcListItem2LineStamp dateAndTime;

        private boolean isNumberBinded;

        //the decription for number(e.g., mobile)
        public int numberType = 1;

        public boolean isSimContact;

        private int photoType = -1;

        public Drawable mContactCard;

        public Drawable mPlus;

        private View bearerTypeView;

        private WeakReference<Dialer> mTarget = null;

        /**
         * Sentinel meaning no photo id has been bound yet; callers compare against it to decide
         * whether to rebind.
         */
        private long photoIdBinded = -999; //init value is not assigned.

		public long mContactId;

        public SearchableContactData mSearchableObject;
        
        public SearchablePhone[] mPhones;

        public int slotType = DualModeUtil.PHONE_TYPE_DEFAULT;

        private int iconType = -1;

        public String phoneNumber;

        public SearchableObjectData data;

    	public void setPersonId(long personId)
		{
			mContactId = personId;
		}

		public void setContact(SearchableContactData data){
    		mSearchableObject = data;
    	}
    	
    	public SearchableContactData getContact() {    		
    		return getContact(mContactId);
    	}

    	/**
    	 * The contactId argument is used only by the local lookup; the remote-service path
    	 * resolves from the cached data field instead.
    	 */
    	public SearchableContactData getContact(long contactId) {
    		// Resolves and caches the contact only once: nothing is looked up when one is already
    		// cached, when the id is 0, or when the cache was built without a Dialer. A lookup
    		// that returns null is retried on the next call.
    		if (mSearchableObject == null && mContactId != 0 && mTarget != null) {
    			if (!FeatureUtil.isRemoteServiceExist()) {
    				mSearchableObject = DialerService.getContactById(contactId);
    			} else {
    				// The Dialer is held weakly, so it may already be collected; then the cache
    				// stays null and no lookup happens.
    				final Dialer activity = mTarget.get();
    				if (activity != null) {
    					mSearchableObject = SearchableObjectUtils.getContact(data);
    				}					
    			}
    		}
    		return mSearchableObject;
    	}

        /**
         * May trigger a contact lookup through getContact() the first time it is called.
         */
        public boolean hasPhoto() {
            SearchableContactData cd = getContact();
            if( cd != null)
            {
                // A photo counts only for a positive photoId; zero and the negative ids are
                // treated as no photo.
                return  cd.photoId > 0;
            }
            else
            {
                return false;
            }
        }

        public long setPhotoIdBinded(long id) {
            photoIdBinded = id;
            return photoIdBinded;
        }

        public long getPhotoIdBinded() {
            return photoIdBinded;
        }

        /**
         * A null activity leaves mTarget null, which turns off contact lookup in getContact(long).
         */
        public ListItemCache(Dialer activity) {
            if (activity != null) {
                mTarget = new WeakReference<Dialer>(activity);
            }
        }

        public boolean getIsNumberBinded() {
            return this.isNumberBinded;
        }

        public boolean setIsNumberBinded(boolean binded) {
            this.isNumberBinded = binded;
            return binded;
        }
    }
    class DialogClickListener implements View.OnClickListener {
        String number;
        public DialogClickListener(String str) { number = str; }
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
            // button1 inserts a new contact and button2 updates an existing one; both are limited
            // to the contacts package. Any other id only dismisses the dialog.
            case android.R.id.button1:
                Intent insertIntent = ContactsUtils.createInsertNumberIntent(number);
                insertIntent.setPackage("com.htc.contacts");
                DialerUtils.safeStartActivity(Dialer.this, insertIntent);
                break;
            case android.R.id.button2:
                Intent updateIntent = ContactsUtils.createUpdateNumberIntent(number);
                updateIntent.setPackage("com.htc.contacts");
                DialerUtils.safeStartActivity(Dialer.this, updateIntent);
                break;
            }
            // Dismisses and clears the dialog on every click, so one dialog handles a single
            // choice.
            if(mSaveToCotnactDialog != null) {
                mSaveToCotnactDialog.dismiss();
            }
            mSaveToCotnactDialog = null;
        }      
    }
}
