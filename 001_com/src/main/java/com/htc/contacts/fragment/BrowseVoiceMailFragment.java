/*
 * Shows the call log's voicemail entries as a list sorted newest first and split by date, and lets
 * the user call back, play, search, delete and save the numbers. onActivityCreated builds the
 * adapter, the async QueryHandler, the broadcast receivers and the content observers, so it must
 * run before onTabChangedResume, which refreshes the voicemail numbers and calls startQuery.
 * QueryHandler.onQueryComplete passes the new cursor to VoiceMailListAdapter.changeCursor and
 * schedules a build of the date/time string cache through mUiHandler.
 * VoiceMailListAdapter.bindView then fills a VoiceMailsListItemCache per row. mIsDirty, the cached
 * voicemail numbers, mFilterString and mDateTimeCacheHashMap are shared between the fragment and
 * the adapter, and onDestroyView undoes what onActivityCreated registered.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.group.GroupEntity;
import com.htc.contacts.model.BrowseLayerCarouselInterface;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.quickcontact.JsonCreatorAndParser;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.HtcTelephonyUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.voicemail.VoicemailPlaybackLayout;
import com.htc.contacts.voicemail.VoicemailPlaybackPresenter;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contacts.widget.HtcListItem2LineStampIcon;
import com.htc.contacts.widget.HtcListItem2LineTextCount;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.GetObjectInterface;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowseVoiceMailFragment extends BaseListFragment implements View.OnCreateContextMenuListener, VoicemailPlaybackPresenter.OnVoicemailDeletedListener {
	/**
	 * Each index below is a position in VOICE_MAIL_PROJECTION: 0 "_id", 1 "number", 2
	 * "presentation", 3 "date", 5 "type", 12 "display_name", 15 "contact_id", 16 "lookup", 20
	 * "cname", 25 "voicemail_uri", 26 "is_read". Reordering the projection arrays without updating
	 * these constants makes every cursor read return the wrong column.
	 */
	protected static final int ID_COLUMN_INDEX = 0;
	private static final int NUMBER_COLUMN_INDEX = 1;
	private static final int NUMBER_PRESENTATION_COLUMN_INDEX = 2;
	private static final int DATE_COLUMN_INDEX = 3;
	private static final int DURATION_COLUMN_INDEX = 4;
	private static final int CALL_TYPE_COLUMN_INDEX = 5;
	private static final int CALLER_NAME_COLUMN_INDEX = 6;
	private static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 7;
	private static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 8;
	private static final int RAW_CONTACT_ID_COLUMN_INDEX = 9;
	/**
	 * Position 11 is "photo_id". bindView reads it both as a string (imagePath) and as a long
	 * (photoId), and addGroupsAndHeaders reads it as a long too.
	 */
	private static final int PHOTO_COLUMN_INDEX = 11;
	private static final int ACCOUNT_TYPE_COLUMN_INDEX = 13;
	private static final int DATA_SET_COLUMN_INDEX = 14;
	private static final int CONTACT_ID_COLUMN_INDEX = 15;
	private static final int CONTACT_LOOKUP_COLUMN_INDEX = 16;
	private static final int CONTACT_SENDTOVOICEMAIL_INDEX = 17;
	private static final int CONTACT_VIP_INDEX = 18;
	private static final int CNAME_COLUMN_INDEX = 20;
	/**
	 * Column 30 is "ext_account_name" and exists only in VOICE_MAIL_PROJECTION_WITH_SDN. With the
	 * plain projection a cursor holds 30 columns, numbered 0 to 29.
	 */
	private static final int ACCOUNT_NAME_INDEX = 30;

	/**
	 * Position 10 is the "phone_type" column. bindView and the context menu read it as the SIM
	 * slot of the call, where -1 is mapped to slot 0.
	 */
	private static final int CALLER_NETWORK_TYPE = 10;
	private static final int DISPLAY_NAME_COLUMN_INDEX = 12;
	/**
	 * Position 19 is the "callType" column, stored as cache.mBearType. Positions 21 to 23 are the
	 * package name, label and icon columns that rcsForCallHistory compares.
	 */
	private static final int BEARER_COLUMN_INDEX = 19;
	private static final int RES_PACKAGE_INDEX = 21;
	private static final int RES_LABEL_INDEX = 22;
	private static final int RES_ICON_INDEX = 23;
	private static final int DATA_ID_INDEX = 24;
	private static final int VOICEMAIL_URI = 25;
	private static final int VOICEMAIL_READ = 26;
	private static final int CITY_ID_INDEX = 27;
	private static final int FEATURES_INDEX = 28;
	private static final int CACHED_PHOTO_URI_INDEX = 29;

	/**
	 * Extra key for the caller-name value put on the contact detail intent in
	 * onContextItemSelected.
	 */
	private static final String CNAME = "cname";

	private static final String TAG = "BrowseVoiceMailFragment";
	/**
	 * Token passed to the QueryHandler, so that startQuery can cancel a query still pending before
	 * it starts a new one.
	 */
	protected static final int QUERY_TOKEN = 53;

	private Drawable mDrawableVoiceMail;
	private Drawable mDrawableAddIcon;
	protected StatusPhotoManager mStatusPhotoManager;
	private String mUnknownNumber;
	private String mPrivateNumber;
	private String mPayPhone;
	private String mVoiceMail;
	protected VoiceMailListAdapter mVoiceMailAdapter;
	protected QueryHandler mQueryHandler;
	private String mEmergencyDispalyName;
	private String[] mEmergencyNumbers;
	private ActionBarExt mActionBar;
	private String mFilterString;
	protected ActionBarItemView mActionBarItemViewForSearch;
	private ActionBarSearch mActionBarSearch;
	private ActionBarDropDown mActionBarText;
	/**
	 * Highlight spans built by initSpanColor. updateNameString applies them to the parts of a
	 * row's name and number that match mFilterString.
	 */
	private BackgroundColorSpan BACKGROUND_SPAN;
	private int BACKGROUND_SPAN_COLOR;
	private ForegroundColorSpan FOREGROUND_SPAN;
	private int FOREGROUND_SPAN_COLOR;
	/**
	 * Voicemail numbers cached per SIM slot by getVoiceMailNumberByNetworkSlotType. Rows whose
	 * number matches one of them are labelled mVoiceMail and lose the call-back and SMS menu
	 * items.
	 */
	private String mVoiceMailNumberMain;
	private String mVoiceMailNumberSlot2;
	private Configuration mConfig;
	private boolean mIsRTL = false;
	private VoiceMailFragmentOnBackKeyPressListener mVoiceMailFragmentOnBackKeyPressListener = null;
	private final int mAddContactTag = R.id.add_contact_tag;
	/**
	 * Set when contacts change, when a voicemail number changes or when a filter query runs.
	 * onTabChangedResume clears the contact-info cache while it is set and resets it after
	 * requerying.
	 */
	public boolean mIsDirty = true;
	/**
	 * True when the hosting intent's action is com.htc.contacts.DELETE_VVM. Rows then get a check
	 * button instead of the play button, the list no longer jumps to the top after a query, fast
	 * scroll is turned off, and CallLogChangeObserver stops requerying.
	 */
	protected boolean mIsDeleteAction = false;
	/**
	 * Passed to setGenericActionBar in onHiddenChanged to decide whether the title bar shows a
	 * back arrow.
	 */
	boolean mIsEnableBackArrow = false;
	private ListViewOverScrollMode mListViewOverScrollMode = null;
	MenuItem mDeleteItem = null;
	/**
	 * Keyed by the call's date in milliseconds, so two rows with the same timestamp share one
	 * entry. Filled by VoiceMailListAdapter.cacheTimeDateString and read by getDateString and
	 * getTimeString.
	 */
	private HashMap<Long, TimeUtils.DateTimeCache> mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();
	/**
	 * Cache limits used by cacheTimeDateString: the map is dropped once it holds more than 550
	 * entries, or when its size differs from the row count by more than 50.
	 */
	private final int DATE_TIME_CACHE_MAX_SIZE = 550;
	private final int DATE_TIME_CACHE_DIFF_SIZE = 50;
	private String mCountryIso = null;
	/**
	 * Message id for a delayed cache rebuild. onQueryComplete posts it 1000 ms after a query ends,
	 * so the row formatting does not compete with the first layout of the new cursor.
	 */
	private static final int UPDATE_DATE_TIME_CACHE = 8866;
	private static final int UPDATE_DATE_TIME_CACHE_DELAY_TIME = 1000;

	public  static final String ALLOW_VOICEMAILS_PARAM_KEY = "allow_voicemails";
	/**
	 * Volatile because it is written in onActivityCreated and onDestroyView and read by
	 * canRequestFocus from the back-key callback.
	 */
	public volatile boolean mIsDestroy;
	/**
	 * Handles only UPDATE_DATE_TIME_CACHE, whose obj is the cursor delivered by onQueryComplete.
	 * By the time the message runs that cursor may already have been swapped out, and
	 * cacheTimeDateString skips it if it has been closed.
	 */
	private Handler mUiHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATE_TIME_CACHE:
				if (mVoiceMailAdapter != null) {
					Cursor cursor = (Cursor)msg.obj;
					mVoiceMailAdapter.cacheTimeDateString(cursor);
				}
				break;
			default:
				break;
		}
		}
	};

	/**
	 * The SDN variant has one extra trailing column, so ACCOUNT_NAME_INDEX (30) exists only when
	 * Constants.isSIMExtraDialNumberEnabled is true.
	 */
	protected String[] getQueryProjection()
	{
		return Constants.isSIMExtraDialNumberEnabled? VOICE_MAIL_PROJECTION_WITH_SDN : VOICE_MAIL_PROJECTION;
	}

	/**
	 * Besides returning the call-log-with-photo URI, this turns the adapter's date headers back
	 * on. onActivityCreated switches them off until the first startQuery comes through here.
	 */
	protected Uri getQueryUri()
	{
	    Uri baseUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
        setEnableDateSeparator(true);
        return baseUri;
	}

    /**
     * Builds the call log filter URI for the given query string.
     */
    protected Uri getFilterQueryUri(String queryString) {
        Uri uri = Uri.parse("content://call_log/calls_photo/" + "filter/");
        setEnableDateSeparator(true);
        if (uri != null)
            uri = uri.buildUpon().appendPath(queryString).build();

        return uri;
    }

    private ContentObserver mContactChangeObserver = null;
    private ContentObserver mCallLogChangeObserver = null;
	private ContentResolver mContentResolver;
	private boolean isIMEShown = false;
	/**
	 * Tracks whether the soft keyboard is open, using the SIP_HEIGHT extra of
	 * HTC_IME_CURRENT_STATE: a height above 0 means shown, and a missing extra (default -1) counts
	 * as hidden. onKeyPressBack leaves the back key alone while isIMEShown is true.
	 */
	BroadcastReceiver mHTCIMEReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int SipHeight = intent.getIntExtra("SIP_HEIGHT", -1);
			isIMEShown = SipHeight > 0;
		}
	};

	/**
	 * The clock-change receiver, like the date, time-format and time-zone receivers below it,
	 * rebuilds the cached date and time strings and the date headers through updateTimeString.
	 */
	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (Intent.ACTION_TIME_CHANGED.equals(action))
	        {
	        	updateTimeString();
	        }
	    }
	};

	BroadcastReceiver mIntentReceiverForDateFormatChange = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.htc.intent.action.TIMEFORMAT_CHANGED".equals(action))
	        {
	        	updateTimeString();
	        }
	    }
	};

	BroadcastReceiver mIntentReceiverForDateChange = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (Intent.ACTION_DATE_CHANGED.equals(action))
	        {
	        	updateTimeString();
	        }
	    }
	};

	/**
	 * On a locale change the time strings are rebuilt, the country code is detected again, and
	 * mIsRTL is recomputed from the Configuration that onActivityCreated stored in mConfig.
	 */
	BroadcastReceiver mIntentReceiverForLocaleChange = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (Intent.ACTION_LOCALE_CHANGED.equals(action))
	        {
	        	updateTimeString();
				if (null != context) {
					updateCountIso(context);
				}

	        	if (mConfig != null && mConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
	        		mIsRTL = true;
	        	} else {
	        		mIsRTL = false;
	        	}

	        }
	    }
	};

	BroadcastReceiver mIntentReceiverForTimeZoneChange = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
	        {
	        	updateTimeString();
	        }
	    }
	};

	protected boolean mEnterEmergencyMode = false;
	/**
	 * Follows the emergency-callback-mode broadcast: mEnterEmergencyMode becomes true when the
	 * phoneinECMState extra is true, and false when it is false or absent.
	 */
	BroadcastReceiver mIntentReceiverForEmergencyMode = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action != null)
	        {
	        	if (action.equals("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED"))
	        	{
	        		if (intent.getBooleanExtra("phoneinECMState", false)) {
	        			mEnterEmergencyMode = true;
	        		} else {
	        			mEnterEmergencyMode = false;
	        		}
	        	}
	        }
	    }
	};

    /**
     * Click handler for the badge of rows that are not contacts. bindView stores an AddContactTag
     * under the mAddContactTag key; a badge without that tag does nothing. A tagged badge opens
     * the save-to-contact dialog with the stored name and number.
     */
    View.OnClickListener mAddContactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag(mAddContactTag) != null && v.getTag(mAddContactTag) instanceof AddContactTag) {
				AddContactTag tag = (AddContactTag)v.getTag(mAddContactTag);
				String unknownNumber = null;
				String whiteYellowPageName = null;
				if (tag != null) {
					unknownNumber = tag.number;
					whiteYellowPageName = tag.name;
				}

				addToContact(whiteYellowPageName, unknownNumber);
			}
		}
	};

	/**
	 * Name and number that a non-contact row's badge passes to addToContact. The name may be empty
	 * when the call log has no display name.
	 */
	private static class AddContactTag {
		public String name;
		public String number;
		public AddContactTag(String nam, String num) {
			name = nam;
			number = num;
		}
	}

	/**
	 * Holds the list position of the row just deleted through the context menu. The adapter's
	 * notifyDataSetChanged sets it back to null when the notification comes from a cursor swap.
	 */
	protected ArrayList<Integer> mRemovedIndexList = null;
	/**
	 * Last known row count. It is saved under "adapter_count", restored in onActivityCreated and
	 * refreshed in onPrepareOptionsMenu, where it keeps the delete menu item visible.
	 */
	private long tempAdapterCount = 0;
	/**
	 * Toggles search mode on the parent carousel. It enters search mode when the search container
	 * is GONE and the parent is not yet searching, focusing the field and opening the keyboard.
	 * Otherwise, if the parent is searching, it clears the text so the old filter is not applied
	 * again, closes the keyboard and leaves. switchContainer flips between the custom and search
	 * bars in both cases.
	 */
	protected View.OnClickListener mSearchVoiceMailListener = new View.OnClickListener() {
		public void onClick(View v) {
			Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
			Fragment obj = getParentFragment();
			if (c.isInstance(obj)) {
	            if (mActionBar.getSearchContainer().getVisibility() == View.GONE
	                && !((BaseCarouselFragment)obj).getInSearchMode()) {
	            	((BaseCarouselFragment)obj).setInSearchMode(true);
	            	mActionBar.switchContainer();
	            	if (mActionBarSearch != null) {
		            	mActionBarSearch.getAutoCompleteTextView().requestFocus();
		                mIMEUtils.launchIME(mActionBarSearch.getAutoCompleteTextView(), true);
	            	}
	            } else if (((BaseCarouselFragment)obj).getInSearchMode()) {
	            	if (mActionBarSearch != null) {
	            		//clear current String for avoid perform search result again.
	            		mActionBarSearch.getAutoCompleteTextView().setText("");

	                	mIMEUtils.closeIME(mActionBarSearch.getAutoCompleteTextView());
	            	}
	            	((BaseCarouselFragment)obj).setInSearchMode(false);
	            	mActionBar.switchContainer();
	            }
			}
        }
	};
	/**
	 * True while the list runs its delete animation. While it is set, notifyDataSetInvalidated is
	 * not passed on for swap-cursor notifications, so the animation is not interrupted by a
	 * rebind.
	 */
	protected boolean mIsDelAnimation = false;
	HtcListView.DeleteAnimationListener mDelAnimationListener = new HtcListView.DeleteAnimationListener() {
		@Override
		public void onAnimationStart() {
			mIsDelAnimation = true;
		}

		@Override
		public void onAnimationEnd() {
			mIsDelAnimation = false;
		}

		@Override
		public void onAnimationUpdate() {
			// Each animation frame invalidates the adapter so rows rebind at their moving
			// positions. This is skipped once the fragment is detached.
			if (isAdded() && mVoiceMailAdapter != null) {
				mVoiceMailAdapter.notifyDataSetInvalidated();
			}
		}
	};

	private VoicemailPlaybackLayout mVoicemailPlaybackLayout;

	private VoicemailPlaybackPresenter mVoicemailPlaybackPresenter;
	private HtcAlertDialog mPlayVVMDialog;
	/**
	 * Attached to each row's right icon button in bindView. playVVM finds the row's cache through
	 * the button's parent view.
	 */
	View.OnClickListener mPlayVVMListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			playVVM(v);
		}

	};

	public BrowseVoiceMailFragment() {
	}

    /**
     * Returns a new empty array on every call, so as written every delete check button binds
     * unchecked. An override supplies the real selection keyed by call-log _id.
     */
    protected SparseBooleanArray getCheckArray()
    {
        return new SparseBooleanArray();
    }

    /**
     * Runs the filter query synchronously on the adapter's filter thread, with the same
     * voicemail-only selection and newest-first order as startQuery. Returns null once the
     * fragment has no activity.
     */
    public Cursor doFilter(String filter) {

        Activity activity = getActivity();
        Cursor ret = null;
        if (activity != null) {
            mIsDirty = true;
            ContentResolver cr = activity.getContentResolver();
            Uri uri = getFilterQueryUri(filter);
            String[] PROJECTION = getQueryProjection();

            if (uri != null) {
                uri = uri.buildUpon()
                        .appendQueryParameter(ALLOW_VOICEMAILS_PARAM_KEY, " true")
                        .build();

                // Android's CallLog.Calls.VOICEMAIL_TYPE is 4, so only voicemail rows are
                // selected. getSelection then adds the deleted=0 condition.
                String select = "type = 4";
                select = getSelection(select);

                ret = cr.query(uri, PROJECTION, select, null, "date DESC");
            }
        }

        return ret;
    }

	/**
	 * Shared by both buttons of the save-to-contact dialog. The button id decides between
	 * inserting a new contact (carrying the name if there is one) and adding the number to an
	 * existing contact. The dialog is dismissed and forgotten after either button.
	 */
	class DialogClickListener implements View.OnClickListener {
		String number = null;
		String name = null;

		public DialogClickListener(String nam, String num) {
			number = num;
			name = nam;
		}

		public void onClick(View view) {
			int viewId = view.getId();

			if (viewId == R.id.saveTo_new_button) {
				Intent ai = HtcContactsContract.Intents.createInsertNumberIntent(number);
				if (!TextUtils.isEmpty(name)) {
					ai.putExtra("name", name);
				}
				ContactsUtils.setHtcContactsPackage(ai);
				// The dialog can outlive the fragment's attachment, and startActivity on a
				// detached fragment throws, so the launch is skipped when the fragment is not
				// added.
				if (isAdded()) {
				  startActivity(ai);
				}
			} else if (viewId == R.id.saveTo_exist_button) {

				Intent ai = HtcContactsContract.Intents.createUpdateNumberIntent(number);
				ContactsUtils.setHtcContactsPackage(ai);

				if (isAdded()) {
				  startActivity(ai);
				}

			}

			if (null != mSaveToCotnactDialog) {
				mSaveToCotnactDialog.dismiss();
			}
			mSaveToCotnactDialog = null;

		}

	};

	/**
	 * Builds the two highlight spans from the theme's text-selection colour and a fixed black
	 * highlight colour. This must run before any row is bound while a filter is active, because
	 * updateNameString reads these fields.
	 */
	private void initSpanColor() {
		Resources res = getResources();
        BACKGROUND_SPAN_COLOR = ResourcesUtils.getThemeColor(getActivity(), ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
        BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);
        FOREGROUND_SPAN_COLOR = res.getColor(R.color.contacts_highlight_color_black);
        FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
	}

	/**
	 * Column order here defines every *_COLUMN_INDEX constant above. For example, index 26
	 * "is_read" becomes cache.mIsRead, which picks bold or normal styling.
	 */
	protected static final String[] VOICE_MAIL_PROJECTION = { "_id", "number", "presentation", "date", "duration", "type", "name", "numbertype", "numberlabel",
			"raw_contact_id", "phone_type", "photo_id", "display_name", "account_type", "data_set", "contact_id", "lookup",
			"send_to_voicemail", "vip", "callType", "cname", "package_name", "package_label_res", "package_icon_res", "data_id", "voicemail_uri", "is_read",
			"city_id", "features","photo_uri" };

	protected static final String[] VOICE_MAIL_PROJECTION_WITH_SDN = {
	/*0*/"_id", "number", "presentation", "date", "duration", "type",
	/*6*/"name", "numbertype", "numberlabel", "raw_contact_id", "phone_type",
	/*11*/"photo_id", "display_name", "account_type", "data_set", "contact_id", "lookup",
	/*17*/"send_to_voicemail", "vip", "callType", "cname", "package_name", "package_label_res", "package_icon_res", "data_id", "voicemail_uri", "is_read",
	/*27*/"city_id", "features","photo_uri", "ext_account_name" };

    /**
     * Phone-type label strings loaded once by initResource and passed to
     * CallLogUtils.getPhoneNumberTypeShortStringWithColon for every bound row. It is cleared in
     * onDestroyView.
     */
    private HashMap<Integer, String> mLabelCacheMap;

	 /**
	  * Stores the current row count (or the last known one when there is no adapter) and lets the
	  * playback presenter add its own state to the same bundle.
	  */
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         if (mVoiceMailAdapter!=null)
         {
             tempAdapterCount=mVoiceMailAdapter.getCount();
         }
         outState.putLong("adapter_count", tempAdapterCount);
         if (mVoicemailPlaybackPresenter != null) {
        	 mVoicemailPlaybackPresenter.onSaveInstanceState(outState);
         }
	 }

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Activity act = getActivity();
		if (act != null) {
			// The saved-state bundle is handed to the presenter, so that state it wrote in
			// onSaveInstanceState can come back. Without an activity the presenter stays null, and
			// playVVM then does nothing.
			mVoicemailPlaybackPresenter = VoicemailPlaybackPresenter.getInstance(act, icicle);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the root layout params from the XML are not applied here.
		return inflater.inflate(getSetupContentViewId(), null);

	}

	/**
	 * One-time setup, mirrored by onDestroyView. The intent decides delete mode before the adapter
	 * is built, because row layouts depend on it. initResource must run before rows bind, since
	 * bindView uses its strings and drawables. The receivers and observers registered here must
	 * all be unregistered in onDestroyView.
	 */
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		mIsDestroy = false;
		Intent i = getIntent();
		if (i != null && "com.htc.contacts.DELETE_VVM".equals(i.getAction())) {
			mIsDeleteAction = true;
		}
		// Restores the row count so the delete menu item stays visible after recreation, before
		// the first query has finished.
		if (state != null) {
			tempAdapterCount = state.getLong("adapter_count", 0);
		}
		initSpanColor();
		Resources res = mAppContext.getResources();
		if (res != null) {
			mConfig = res.getConfiguration();
			}
		if (getView() != null) {
            TextView emptyTextView = (TextView) ((getView().findViewById(R.id.emptyText)));
			if (emptyTextView != null) {
				emptyTextView.setText(R.string.empty_vvm_list);
			}
		}
		initResource();
		Activity activity =getActivity();
		activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_DIALER);
		// The adapter is also the scroll listener, so it can pause photo loading and hide
		// secondary text during a fling.
		mVoiceMailAdapter = getNewAdapter();
		getListView().setOnScrollListener(mVoiceMailAdapter);
		if (null != mVoiceMailAdapter) {
			mVoiceMailAdapter.setEnableGrouping(false);
		}
		// Headers stay off until getQueryUri re-enables them when the first query starts.
		setEnableDateSeparator(false);
		registerForContextMenu(getListView());
		setListAdapter(mVoiceMailAdapter);
		mQueryHandler = new QueryHandler(this);
		registerTimeFormatChangeReceiver();
        registerDateFormatChangeReceiver();
        registerDateChangeReceiver();
        registerLocaleChangeReceiver();
        registerTimeZoneChangeReceiver();
        registerEmergencyModeChangeReceiver();
        registerIMEChangeReceiver();
		// Observes raw contacts. A change there only marks the list dirty through
		// ContactChangeObserver, while call-log changes trigger a requery through
		// CallLogChangeObserver.
		final Uri CONTACT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "raw_contacts");
		getListView().setDeleteAnimationListener(mDelAnimationListener);
		getListView().setTextFilterEnabled(true);

        mContentResolver = getActivity().getContentResolver();
		// Each observer gets a Handler on the current thread's looper, so onChange runs there and
		// can touch the adapter directly.
		mContactChangeObserver = new ContactChangeObserver(new Handler(), this);
		mContentResolver.registerContentObserver(CONTACT_URI, true, mContactChangeObserver);

		mCallLogChangeObserver = new CallLogChangeObserver(new Handler(), this);
		mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogChangeObserver);
		// Registered with the parent so it can set this list's over-scroll mode. The object holds
		// the fragment only weakly.
		mListViewOverScrollMode = new ListViewOverScrollMode(this);
		Fragment obj = getParentFragment();
        if(obj != null && obj instanceof BrowseLayerCarouselInterface) {
        	((BrowseLayerCarouselInterface)obj).registListViewOverScrollMode(mListViewOverScrollMode);
        }
        // Back presses are routed to onKeyPressBack only when the host is a BaseMainActivity.
        Activity ownActivity = getActivity();
        if(ownActivity != null && ownActivity instanceof BaseMainActivity) {
        	mVoiceMailFragmentOnBackKeyPressListener = new VoiceMailFragmentOnBackKeyPressListener(this);
        	BaseMainActivity bmActivity = (BaseMainActivity) ownActivity;
        	bmActivity.registerOnBackKeyPressListener(mVoiceMailFragmentOnBackKeyPressListener);
        }

        // Computed once here and again on locale changes and after each query.
        // getFormatNumberString reads the result.
        updateCountIso(mAppContext);

		// A single playback layout is created and reused by the playback dialog for every
		// voicemail.
		mVoicemailPlaybackLayout = new VoicemailPlaybackLayout(getActivity());
		// Caps the list's fling velocity at CallLogUtils.MAX_SCROLL_VELOCITY through a reflection
		// helper, and only when the device allows more. Any failure is logged and the default
		// velocity stays.
		try {
			ViewConfiguration configuration = ViewConfiguration.get(getActivity());
			int now = configuration.getScaledMaximumFlingVelocity();
			Log.v(TAG,"now maxFlingVelocity:" +now);
			if (now > CallLogUtils.MAX_SCROLL_VELOCITY)
				AndroidUndocumentedAPIs.AbsListViewUtils.setMaximumVelocity(getListView(), CallLogUtils.MAX_SCROLL_VELOCITY);
		} catch (Exception e) {
			Log.v(TAG, "limite scroll speed", e);
		}

	}

    /**
     * Factory so a subclass can supply its own adapter. onActivityCreated calls it after delete
     * mode is known.
     */
    protected VoiceMailListAdapter getNewAdapter() {
        return new VoiceMailListAdapter(this);
    }

    protected int getSetupContentViewId()
	{
	    return R.layout.specific_generic_listview_empty_layout;
	}

    protected int getTitleStringResource()
    {
    	return R.string.browse_title_Phonebook;
    }


	/**
	 * Sets up the search bar from the parent. The text watcher is added only once; onDestroyView
	 * removes it and sets it to null, so a re-created view adds a fresh one.
	 */
	private void setActionBarSearch() {
            mActionBarSearch.getAutoCompleteTextView().setHint(R.string.search_vvm_hint_message);
        if (mSearchVoiceMailWatch == null) {
            mSearchVoiceMailWatch = new FilterTextWatcher();
            mActionBarSearch.getAutoCompleteTextView().addTextChangedListener(mSearchVoiceMailWatch);
        }

            mActionBar.getSearchContainer().removeAllViews();
            mActionBar.getSearchContainer().addCenterView(mActionBarSearch);

            mActionBar.getSearchContainer().setBackUpEnabled(true);
            mActionBar.getSearchContainer().setBackUpOnClickListener(mSearchVoiceMailListener);
	}

    /**
     * Called from onTabChangedResume. initActionbBar must run first because setActionBarSearch
     * uses the search objects it fetches from the parent.
     */
    protected void setActionBar()
    {
        enableActionBar(true);
        initActionbBar();
        setActionBarSearch();
    }

    /**
     * Does nothing unless the parent implements BrowseLayerCarouselInterface. In that case the
     * search item view is taken from the parent cast to BrowseLayerCarouselFragment, and the
     * custom bar is rebuilt with the search item at the end and the title in the centre.
     */
    private void initActionbBar()
    {
        Fragment obj = getParentFragment();
        if(obj != null && obj instanceof BrowseLayerCarouselInterface) {
            mActionBar = ((BrowseLayerCarouselInterface) obj).getActionBar();
            mActionBarSearch = ((BrowseLayerCarouselInterface) obj).getActionBarSearchCallHistory();
            mActionBarText = ((BrowseLayerCarouselInterface) obj).getActionBarText();
            mActionBarItemViewForSearch = ((BrowseLayerCarouselFragment) getParentFragment()).getActionBarSearchItemView();
            mActionBarItemViewForSearch.setOnClickListener(mSearchVoiceMailListener);
            mActionBarItemViewForSearch.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_favorite));
            if (mActionBar!=null && mActionBar.getCustomContainer()!=null)
            {
                mActionBar.getCustomContainer().removeAllViews();
                mActionBar.getCustomContainer().addEndView(mActionBarItemViewForSearch);
                mActionBar.getCustomContainer().addCenterView(mActionBarText);
            }
        }
    }

	/**
	 * Runs each time this tab becomes current. It enables photo loading and installs the action
	 * bar, then refreshes the voicemail numbers, which may set mIsDirty. Only a dirty state clears
	 * the contact-info cache, but a new query starts every time.
	 */
	@Override
	public void onTabChangedResume() {
        if (mVoiceMailAdapter != null) {
            mVoiceMailAdapter.setPhotoLoaderEnabled(true);
        }
	    setActionBar();
		mIsForegroundActivity = true;
		// Multi-SIM phones refresh both slots so rows from either SIM can be matched against their
		// own voicemail number.
		if (HtcTelephonyUtils.isMultipleSIMPhoneEnabled())
		{
			getVoiceMailNumberByNetworkSlotType(0);
			getVoiceMailNumberByNetworkSlotType(1);
		}
		else
		{
			getVoiceMailNumberByNetworkSlotType(0);
		}
		if (mIsDirty && null != mVoiceMailAdapter) {
			mVoiceMailAdapter.clearCache();
		}
		startQuery();
		mIsDirty = false;
		super.onTabChangedResume();
		// Read again here because the layout direction may have changed while the tab was away.
		// createDisplayNumber uses mIsRTL to isolate numbers.
		if (mConfig != null && mConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
    		mIsRTL = true;
    	} else {
    		mIsRTL = false;
    	}
	}

    /**
     * When the fragment is shown again, the generic title bar is restored with the page title and
     * the back arrow setting.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
        	enableActionBar(true);
            setGenericActionBar(getTitleStringResource(), mIsEnableBackArrow);
        }
    }

    /**
     * onPreDraw schedules the request-processing restart one second later. The emergency-number
     * list is reloaded here because bindView and the context menu compare numbers against it.
     */
    @Override
    public void handleStuffAfterOnResume() {
        if (null!=mVoiceMailAdapter)
        {
            mVoiceMailAdapter.onPreDraw();
        }

		mEmergencyNumbers = PhoneUtils.getEmergencyNumbers();

    }

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * When leaving this tab, the search text is cleared. Search mode is left as well, unless the
	 * new page is the all-people tab, where only the text is cleared. Request processing then
	 * stops until onPreDraw or a scroll restarts it.
	 */
	@Override
	public void onTabChangedPause() {
		boolean isChangeToPeople = false;
		Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
		Fragment obj = getParentFragment();
		if (c.isInstance(obj)) {
			HtcViewPager viewpager = ((BaseCarouselFragment)obj).getPager();
			HtcPagerAdapter pagerAdapter = ((BaseCarouselFragment)obj).getAdapter();
			if (viewpager != null && pagerAdapter != null) {
				String tag = ((HtcTabFragmentPagerAdapter)pagerAdapter).getPageTag(viewpager.getCurrentItem());
				if ("PEOPLE_ALL_PEOPLE".equals(tag)) {
					isChangeToPeople = true;
				}
			}
		}
		switchActionBarContainerToGeneric(isChangeToPeople);
		super.onTabChangedPause();
		mIsForegroundActivity = false;
	    mVoiceMailAdapter.stopRequestProcessing();
	}

	/**
	 * The playback dialog is dismissed here, and dismissing it resets the playback presenter.
	 */
	@Override
	public void onStop() {
		super.onStop();
		cleanManagedDialog();
		if (null != mPlayVVMDialog && mPlayVVMDialog.isShowing()) {
			mPlayVVMDialog.dismiss();
		}
	}

	/**
	 * Undoes onActivityCreated in order: list listeners, cursor, adapter, every receiver, the
	 * back-key listener, the content observers, then the parent-owned action bar and over-scroll
	 * hooks. unregisterReceiver throws for a receiver that is not registered, so each register
	 * call in onActivityCreated must be matched here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mIsDestroy = true;
		getListView().setOnScrollListener(null);
		unregisterForContextMenu(getListView());
        // changeCursor(null) hands the old cursor to closeCursorInBackground. finish then cancels
        // pending adapter messages and empties its caches.
        Cursor cursor = mVoiceMailAdapter.getCursor();
        if(cursor != null && !cursor.isClosed())
        {
            mVoiceMailAdapter.changeCursor(null);
        }
        mVoiceMailAdapter.finish();
		unregisterTimeFormatChangeReceiver();
        unregisterDateFormatChangeReceiver();
        unregisterDateChangeReceiver();
        unregisterLocaleChangeReceiver();
        unregisterTimeZoneChangeReceiver();
        unregisterEmergencyModeChangeReceiver();
        unregisterIMEChangeReceiver();
        unregisterOnBackKeyPressListener();
		mContentResolver.unregisterContentObserver(mContactChangeObserver);
		mContentResolver.unregisterContentObserver(mCallLogChangeObserver);
		getListView().setDeleteAnimationListener(null);
		setListAdapter(null);
		HtcListView listView = getListView();
		if (listView != null) {
			listView.setOnItemSelectedListener(null);
			listView.setOnFocusChangeListener(null);
			listView.setOnKeyListener(null);
			listView.setFastScrollEnabled(false);
			ViewTreeObserver observer = listView.getViewTreeObserver();
			if (observer != null) {
				try {
					// Reaches the observer's touch-mode listener list by reflection and removes
					// every entry that is this list view, since the same view can be listed more
					// than once. Failures are only logged.
					Object objectListeners = AndroidUndocumentedAPIs.ViewTreeObserverUtils.getFieldOnTouchModeChangeListeners(observer);
						if (objectListeners != null) {
							@SuppressWarnings("unchecked")
							CopyOnWriteArrayList<ViewTreeObserver.OnTouchModeChangeListener> touchModeListenerArray = (CopyOnWriteArrayList<ViewTreeObserver.OnTouchModeChangeListener>)objectListeners;
							if (touchModeListenerArray != null) {
								while(true == touchModeListenerArray.contains(listView)) {
									touchModeListenerArray.remove(listView);
								}
							}
						}

					} catch (Exception e) {
						if (DEBUG) Log.w(TAG, "BrowseGroupsFragment.onDestroyView", e);
				}
				observer.removeGlobalOnLayoutListener(listView);
			}
		}
		// Listeners installed by setActionBarSearch and initActionbBar are removed because the
		// action bar objects belong to the parent and outlive this view.
		if (mActionBar != null && mActionBar.getSearchContainer() != null) {
			mActionBar.getSearchContainer().setBackUpOnClickListener(null);
		}
		if (mActionBarSearch != null && mActionBarSearch.getAutoCompleteTextView() != null) {
			mActionBarSearch.getAutoCompleteTextView().removeTextChangedListener(mSearchVoiceMailWatch);
			mActionBarSearch.getAutoCompleteTextView().setOnKeyListener(null);
			mSearchVoiceMailWatch = null;
		}
		if (mActionBar != null) {
			mActionBar.getCustomContainer().removeAllViews();
			mActionBar = null;
		}
		if (mActionBarItemViewForSearch != null) {
			mActionBarItemViewForSearch.setOnClickListener(null);
		}
		mActionBar = null;
		mActionBarSearch = null;
		mActionBarItemViewForSearch = null;
		mDateTimeCacheHashMap.clear();
		if (null != mListViewOverScrollMode) {
	        Fragment obj = getParentFragment();
	        if(obj != null && obj instanceof BrowseLayerCarouselInterface) {
	        	((BrowseLayerCarouselInterface)obj).unRegistListViewOverScrollMode(mListViewOverScrollMode);
	        }
	        mListViewOverScrollMode = null;
		}

		if (mLabelCacheMap != null) {
			mLabelCacheMap.clear();
		}

		// Errors while releasing the status photo manager are logged so they cannot abort the rest
		// of the teardown.
		try {
            if(mStatusPhotoManager != null)
                    mStatusPhotoManager.destoryManager();
        } catch (Exception e) {
            Log.v(TAG, "destoryManager", e);
        }
	}

	private void initResource() {
		mDrawableVoiceMail = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getVoiceMailIcon());
		mDrawableAddIcon = ContactPhotoManagerUtil.getADD_BUTTON_RoundedDrawable(getActivity(), ContactPhotoManagerUtil.getAddButtonBitmap(getActivity()));
		// Wrapped in parentheses. getUnknownNumberName compares names against this exact string to
		// decide whether to substitute a private, voicemail or payphone label.
		mUnknownNumber = "(" + getResources().getString(R.string.unknown_contacts) + ")";
		mPrivateNumber = getResources().getString(ResourcesUtils.getPrivateNumberStringSource());
		mPayPhone = getResources().getString(R.string.payphone);
		mVoiceMail = getResources().getString(R.string.nn_voicemail);
		mEmergencyDispalyName = getResources().getString(R.string.emergency_call_dialog_number_for_display);
		mLabelCacheMap = CallLogUtils.getCacheLabelsByType(getActivity());
	}

	/**
	 * Returns the voicemail number for slot 0 or 1. On dual-SIM devices slot 1 uses
	 * mVoiceMailNumberSlot2 and any other value uses the main slot. A null reading keeps the
	 * cached value. For example, if slot 0 reads "123" while the cache holds null, the cache
	 * becomes "123" and mIsDirty is set; a later null reading still returns "123".
	 */
	private String getVoiceMailNumberByNetworkSlotType(int networkSlotType){
		String VoiceMailNumber = null;
		// Refreshes the cached voice mail number for the given slot; marks the list dirty when it changes.

		if (Constants.isDualSimDevice()) {
			TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
			if(null != tm)
			{
				VoiceMailNumber = HtcTelephonyUtils.getCompleteVoiceMailNumberBySlotId(tm, networkSlotType);
			}
			if (0 == networkSlotType) {
				if (null != VoiceMailNumber && !VoiceMailNumber.equals(mVoiceMailNumberMain)) {
					mVoiceMailNumberMain = VoiceMailNumber;
					mIsDirty = true;
				}
				VoiceMailNumber = mVoiceMailNumberMain;
			}
			else if (1 == networkSlotType) {
				if (null != VoiceMailNumber && !VoiceMailNumber.equals(mVoiceMailNumberSlot2)) {
					mVoiceMailNumberSlot2 = VoiceMailNumber;
					mIsDirty = true;
				}
				VoiceMailNumber = mVoiceMailNumberSlot2;
			}
			else
			{
				if (null != VoiceMailNumber && !VoiceMailNumber.equals(mVoiceMailNumberMain)) {
					mVoiceMailNumberMain = VoiceMailNumber;
					mIsDirty = true;
				}
				VoiceMailNumber = mVoiceMailNumberMain;
			}
		}
		else {
			TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
			if(null != tm){
				VoiceMailNumber = AndroidUndocumentedAPIs.TelephonyManagerUtils.getCompleteVoiceMailNumber(tm);
	       }
			if (null != VoiceMailNumber && !VoiceMailNumber.equals(mVoiceMailNumberMain)) {
				mVoiceMailNumberMain = VoiceMailNumber;
				mIsDirty = true;
			}
			VoiceMailNumber = mVoiceMailNumberMain;
		}

		return VoiceMailNumber;
	}

	/**
	 * Marks the adapter as loading so isEmpty reports false and the empty text does not flash. It
	 * cancels any pending query under the same token, then starts an async voicemail query sorted
	 * by date, newest first.
	 */
	protected void startQuery() {
        if(null !=mVoiceMailAdapter)
        {
            mVoiceMailAdapter.setLoading(true);
        }
        mQueryHandler.cancelOperation(QUERY_TOKEN);

        Uri uri = getQueryUri();
        String[] PROJECTION = getQueryProjection();

        if (uri != null) {
            uri = uri.buildUpon()
                    .appendQueryParameter(ALLOW_VOICEMAILS_PARAM_KEY, " true")
                    .build();

            String select = "type = 4";
            select = getSelection(select);

            mQueryHandler.startQuery(QUERY_TOKEN, null, uri, PROJECTION, select, null, "date DESC");
        }
	}

	/**
	 * Adds the not-deleted condition. For example "type = 4" becomes "(type = 4) AND deleted=0 ",
	 * and an empty input gives just "deleted=0 ".
	 */
	protected String getSelection(String select) {
        return TextUtils.isEmpty(select) ? ("deleted" + "=0 ") : "("+select+") AND "+("deleted" + "=0 ");
    }

	/**
	 * Holds the fragment weakly so a slow query cannot keep a destroyed fragment alive. If the
	 * fragment is gone or detached when the query ends, the cursor is closed here because no
	 * adapter will take ownership of it.
	 */
	protected static final class QueryHandler extends AsyncQueryHandler {

	    WeakReference<BrowseVoiceMailFragment> fragmentRef;
		public QueryHandler(BrowseVoiceMailFragment f) {
			super(f.mAppContext.getContentResolver());
			fragmentRef = new WeakReference<BrowseVoiceMailFragment>(f);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

		    BrowseVoiceMailFragment f = fragmentRef.get();

		    if (f==null || !f.isAdded())
			{
				if(cursor != null)
				{
					cursor.close();
				}
				return;
			}

            // Order matters: loading is cleared first so the empty state can appear. Earlier
            // cache-build messages are removed so only the newest cursor is formatted, one second
            // later. Then the adapter takes the cursor.
            f.mVoiceMailAdapter.setLoading(false);
            if (f.mUiHandler != null) {
                try {
                    f.updateCountIso(f.getActivity());
                    f.mUiHandler.removeMessages(UPDATE_DATE_TIME_CACHE);
                    Message msg = f.mUiHandler.obtainMessage(UPDATE_DATE_TIME_CACHE, cursor);
                    f.mUiHandler.sendMessageDelayed(msg, UPDATE_DATE_TIME_CACHE_DELAY_TIME);
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.w(TAG, "delay catch date time: " + e);
                    }
                }
            }
            f.mVoiceMailAdapter.changeCursor(cursor);
            // Jumps back to the first row after each query, except in delete mode, where keeping
            // the position preserves the user's place while checking rows.
            if (null != f.getListView() && f.getListView().getCount() > 0&&!f.mIsDeleteAction) {
                f.getListView().setSelection(0);
            }
		}
	}

	/**
	 * The delete item goes at order 8 and help at order 10. Help is left out when the parent is a
	 * SingleBrowseLayerCarouselFragment.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mDeleteItem = menu.add(Menu.NONE, MENU_ITEM_DELETE_VOICE_MAIL, 8, R.string.options_menu_delete_voice_mail);
		menu.add(0, MENU_ADD_AS_BLACKLIST, 0, R.string.htc_title_black_list);
		Class<SingleBrowseLayerCarouselFragment> c = SingleBrowseLayerCarouselFragment.class;
		Fragment obj = getParentFragment();

		if (!c.isInstance(obj)) {
			menu.add(Menu.NONE, MENU_HELP, 10, R.string.menu_tips_help);
		}

		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * The delete item is visible only when the adapter has rows or the saved row count is
	 * positive. With no adapter it is hidden.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    if (null!=mVoiceMailAdapter)
	    {
	        tempAdapterCount = mVoiceMailAdapter.getCount();
	    }

            if ((mVoiceMailAdapter != null && mVoiceMailAdapter.getCount() > 0)||
                (mVoiceMailAdapter != null && tempAdapterCount > 0)) {
                if (mDeleteItem!=null)
                {
                    mDeleteItem.setVisible(true);
                }
            } else {
                if (mDeleteItem!=null)
                {
                    mDeleteItem.setVisible(false);
                }
            }

	    // Help is shown or hidden depending on whether ContactsUtils reports help as available for
	    // this activity.
	    if (menu != null) {
                MenuItem item = menu.findItem(MENU_HELP);
                if (item != null) {
                    if (ContactsUtils.isHelpAvailable(getActivity())) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                }
            }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_ADD_AS_BLACKLIST:{
                Log.i("ANALYTIC_HtcContacts", "[BrowseCallHistoryActivity]Add as blacklist");
                Intent intent = new Intent("com.htc.contacts.VIEW_BLACK_LIST");
                startActivity(intent);
                break;
            }

            // Starts the com.htc.contacts.DELETE_VVM action. A fragment created for that intent
            // sees the action in onActivityCreated and enters delete mode.
            case MENU_ITEM_DELETE_VOICE_MAIL:
                Intent intentDelete = new Intent("com.htc.contacts.DELETE_VVM");
                startActivity(intentDelete);
                break;

            case MENU_HELP:
                Intent intentHelp = ContactsUtils.getHelpIntent();
                startActivity(intentHelp);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
	}

    /**
     * Context and options menu ids are offsets from this base. The derived ids are 2969 for
     * deleting a voicemail, 2972 for SMS, 2973 for edit-before-call and 2974 for deleting all from
     * a contact, so none collide. onContextItemSelected accepts only ids from 2957 to 3057.
     */
    private static final int COMMON_MENU_BASE = 2957;
	private static final int MENU_ITEM_DELETE = COMMON_MENU_BASE + 1;
	private static final int MENU_ITEM_VIEW_CONTACT = COMMON_MENU_BASE + 3;
	private static final int MENU_ITEM_VIEW_DETAIL_VOICE_MAIL = COMMON_MENU_BASE + 6;
    private static final int MENU_ADD_AS_BLACKLIST = COMMON_MENU_BASE + 7;
    private static final int MENU_ADD_TO_CONTACT = COMMON_MENU_BASE + 8;
    private static final int MENU_HELP = COMMON_MENU_BASE + 13;
    private static final int MENU_SAVE_TO_FAVOS = COMMON_MENU_BASE + 9;
	private static final int MENU_ITEM_DELETE_VOICE_MAIL = COMMON_MENU_BASE + 12;
	private static final int MENU_ITEM_EDIT_NUMBERR_B4_CALL = MENU_ITEM_DELETE_VOICE_MAIL + 4;
    private static final int MENU_ITEM_SEND_SMS = MENU_ITEM_DELETE_VOICE_MAIL + 3;
	private static final int MENU_ITEM_DELETE_THIS_CONTACT = MENU_ITEM_DELETE_VOICE_MAIL + 5;

	/**
	 * Builds the long-press menu for one row. The number is resolved against the slot's voicemail
	 * number and emergency list, hidden presentations are replaced by text, and items are added
	 * depending on whether the row is a contact, a SIM contact, a special number or an N11 number.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			 menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfoIn", e);
			return;
		}
		Cursor cursor = (Cursor)mVoiceMailAdapter.getItem(menuInfo.position);
		if (cursor != null) {
			String number = cursor.getString(NUMBER_COLUMN_INDEX);
			int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);
			PhoneUtils.getType(number, presentation, mVoiceMailNumberMain,
					mEmergencyNumbers);
			int type;
			int networkSlotType = 0;
			// On dual-SIM devices the row's slot picks both the voicemail number and the emergency
			// list used to classify the number.
			if (Constants.isDualSimDevice()){
				networkSlotType = cursor.getInt(CALLER_NETWORK_TYPE);
				String[] emergencyNumbers = PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkSlotType);
				if (1 == networkSlotType) {
					type = PhoneUtils.getType(number, presentation, mVoiceMailNumberSlot2, emergencyNumbers);
				} else {
					type = PhoneUtils.getType(number, presentation, mVoiceMailNumberMain, emergencyNumbers);
				}
			}
			else
			{
				type = PhoneUtils.getType(number, presentation, mVoiceMailNumberMain, PhoneUtils.getEmergencyNumbers());
			}
			Uri adCard = null;
			boolean isOfficialVm = false;
			// For unknown, private and payphone presentations, and for the voicemail number, the
			// displayed text replaces the number. adCard then stays null for the hidden
			// presentations, so edit-before-call and SMS are left out.
			if (CallLog.Calls.PRESENTATION_UNKNOWN == presentation) {
				number = getString(ResourcesUtils.getUnknowContactsStringSource());
			} else if (CallLog.Calls.PRESENTATION_RESTRICTED == presentation) {
				number = mPrivateNumber;
			} else if (CallLog.Calls.PRESENTATION_PAYPHONE == presentation) {
				number = mPayPhone;
			} else if (!TextUtils.isEmpty(number) && number.equals(getVoiceMailNumberByNetworkSlotType(networkSlotType))) {
				number = mVoiceMail;
				adCard = Uri.parse("voicemail:x");
				isOfficialVm = true;
			} else if (number != null) {
				adCard = Uri.fromParts("tel", number, null);
			}
			// bindView caches contact info under the row's _id as a string, so the same key must
			// be used here. A row that has not been bound yet gives null.
			ContactInfo info = mVoiceMailAdapter.getContactInfo(String.valueOf(cursor.getInt(ID_COLUMN_INDEX)));
			boolean isContact = (info != null && info != ContactInfo.EMPTY) ? true : false;
			long personId = cursor.getInt(CONTACT_ID_COLUMN_INDEX);

			boolean isUnknow = (personId <= 0) ? true : false;
			// Header title: a cached contact name if the row is a cached contact; otherwise the
			// display-name column if the row has a contact id. With no contact id it is the caller
			// name when present, else the possibly substituted number.
			String title = (isContact || !isUnknow) ? ((isContact) ? (info.name)
					: (cursor != null ? cursor.getString(DISPLAY_NAME_COLUMN_INDEX) : null))
					: (!TextUtils.isEmpty(cursor.getString(CNAME_COLUMN_INDEX))?cursor.getString(CNAME_COLUMN_INDEX):number);
			menu.setHeaderTitle(title);
			boolean isSpecialNumberType = PhoneUtils.isSpecialPhoneNumberType(type);
			boolean isSim = false;
			String accountType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
			if ("com.htc.contacts.sim".equals(accountType) || "com.htc.contacts.sim_slot2".equals(accountType)) {
				isSim = true;
			}
			if (!isUnknow) {
				menu.add(Menu.NONE, MENU_ITEM_VIEW_CONTACT, 0, R.string.va_view_contact);
			} else {
				// Rows without a contact id may still offer "view contact" when the bound row
				// cache carries a positive mRecordNumber.
				try {
					VoiceMailsListItemCache cach = (VoiceMailsListItemCache) menuInfo.targetView.getTag();
					if (cach != null && cach.mRecordNumber > 0) {
						menu.add(Menu.NONE, MENU_ITEM_VIEW_CONTACT, 0, R.string.va_view_contact);
					}
				} catch (ClassCastException e) {
					if (DEBUG) {
						Log.w(TAG, "ClassCastException on create context menu: " + e);
					}
				}
			}
			menu.add(Menu.NONE, MENU_ITEM_VIEW_DETAIL_VOICE_MAIL, Menu.NONE, R.string.view_detail_recent_call);
			if (null != adCard && !isOfficialVm && !isSpecialNumberType) {
				menu.add(Menu.NONE, MENU_ITEM_EDIT_NUMBERR_B4_CALL, 0, R.string.htc_RecentCallPage_EditB4Call);
			}
			if(null != adCard && !isOfficialVm && !isSpecialNumberType){
			    menu.add(0, MENU_ITEM_SEND_SMS, 0, R.string.htc_RecentCallPage_SendMsg);
            }
			// N11 numbers are checked only when the N11 name-replacement feature is on. Such
			// numbers cannot be added as contacts or to favourites.
			int isCdmaN11Number = FeatureUtil.replaceN11NumberName() && isCdmaModifierN11Number(number)?1:0;
			if (!isContact && isUnknow && !TextUtils.isEmpty(number) && isCdmaN11Number==0 && !isSpecialNumberType) {
				menu.add(Menu.NONE, MENU_ADD_TO_CONTACT, 0, R.string.addContact_description);
			}

			// Adding to favourites needs a contact id, a number and a non-SIM account, because SIM
			// contacts are excluded from this item.
			if (!isUnknow && !TextUtils.isEmpty(number) && !isSim && isCdmaN11Number==0 && !isSpecialNumberType) {
				menu.add(Menu.NONE, MENU_SAVE_TO_FAVOS, 0, R.string.context_menu_save_to_favos);
			}

			menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.context_menu_delele_voice_mail);
			menu.add(Menu.NONE, MENU_ITEM_DELETE_THIS_CONTACT, Menu.NONE, R.string.context_menu_delete_contact_voice_mail);
		}
	}

    /**
     * Returns false when the CDMA modifier library lacks isN11Number, so on such builds every
     * number counts as non-N11.
     */
    private static boolean isCdmaModifierN11Number(String number) {
        boolean isN11Number = false;
        try
        {
            isN11Number = HtcCdmaModifier.isN11Number(number);
        } catch(NoSuchMethodException e) {
            Log.w(TAG, " NoSuchMethodException ", e);
        }
        return isN11Number;
    }

	/**
	 * Ids outside the fragment's menu range belong to another fragment's context menu and are
	 * passed on by returning false. The list position is converted with getCursorPosition because
	 * date headers occupy list positions but not cursor rows.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item == null || (item != null && !(COMMON_MENU_BASE <= item.getItemId() && item.getItemId() <= COMMON_MENU_BASE + 100))) {
			if(DEBUG)Log.d(TAG, "Warning, the context menu id:" + ((item==null) ? 0 : item.getItemId()) + "is from other instance, so return!");
			return false;
		}

		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
		    menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
		    Log.e(TAG, "bad menuInfoIn", e);
		    return false;
		}

		int currentPostion  = mVoiceMailAdapter.getCursorPosition(menuInfo.position);

		switch (item.getItemId()) {

		// Deletes the single call-log row by id through the voicemail-capable URI. When the
		// provider reports a deletion, the list position is kept for the delete animation
		// bookkeeping.
		case MENU_ITEM_DELETE:

            switchActionBarContainerToGeneric(false);

            Cursor cursor = mVoiceMailAdapter.getCursor();
			if (cursor != null && cursor.moveToPosition(currentPostion)) {
				long callLogId = cursor.getLong(ID_COLUMN_INDEX);
				Uri calllogUri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, callLogId);
				if(getActivity().getContentResolver().delete(calllogUri, null, null)>0)
				{
				    mRemovedIndexList =new ArrayList<Integer>();
				    mRemovedIndexList.add(menuInfo.position);
				}

			}

			return true;

		case MENU_ITEM_VIEW_CONTACT: {
			Cursor mCursor = mVoiceMailAdapter.getCursor();
	        if (mCursor != null && mCursor.moveToPosition(currentPostion)) {
    			long person_id = mCursor.getInt(CONTACT_ID_COLUMN_INDEX);
    			Intent intent = ContactsUtils.getViewContactCardIntent(mAppContext.getContentResolver(), person_id);
                intent.putExtra("mBackAllPeople", false);
    			startActivity(intent);
	        }
			break;
		}

		// Opens the contact card when the row has a contact id, or an unknown-number card built
		// from the number and its presentation otherwise. The card opens on the call history tab.
		case MENU_ITEM_VIEW_DETAIL_VOICE_MAIL: {
            Cursor activityCursor = mVoiceMailAdapter.getCursor();
			if (activityCursor != null && activityCursor.moveToPosition(currentPostion)) {
				long contactid = activityCursor.getLong(CONTACT_ID_COLUMN_INDEX);
				String accountType = activityCursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
				String callData = activityCursor.getString(NUMBER_COLUMN_INDEX);
				boolean isSim = false;
				if (SIMAccount.isSIMContactAccountType(accountType)) {
					isSim = true;
				}
				String cname = activityCursor.getString(CNAME_COLUMN_INDEX);
				int presentation = activityCursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);
				activityCursor.getInt(CALL_TYPE_COLUMN_INDEX);
				Intent i =null;
				if ( contactid > 0 ) {
                     i = ContactsUtils.getViewContactCardIntent(getActivity().getContentResolver(), contactid, isSim);
                } else {
                    i = PhoneUtils.getViewUnknownCardIntent(callData, presentation);
            	}

				if (!TextUtils.isEmpty(cname)) {
					i.putExtra(CNAME, cname);
				}
				if (null != i) {
					i.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                    i.putExtra("mBackAllPeople", false);
					startActivity(i);
				}
			}

			return true;
        }

        case MENU_ADD_TO_CONTACT: {
            Cursor activityCursor = mVoiceMailAdapter.getCursor();
            if (activityCursor!=null && activityCursor.moveToPosition(currentPostion)) {
                String numberText = activityCursor.getString(NUMBER_COLUMN_INDEX);
                String name = activityCursor.getString(DISPLAY_NAME_COLUMN_INDEX);
                addToContact(name, numberText);
            }
            break;
        }

        // The favourites update runs on a new thread to keep provider writes off the UI thread. If
        // the fragment has been detached by then, getActivity returns null and nothing is written.
        case MENU_SAVE_TO_FAVOS: {
            Cursor activityCursor = mVoiceMailAdapter.getCursor();
            if (activityCursor!=null && activityCursor.moveToPosition(currentPostion)) {
                final long person_id = activityCursor.getInt(CONTACT_ID_COLUMN_INDEX);
                if (person_id > 0) {
                    Thread t = new Thread(new Runnable(){
                        public void run() {
                            ArrayList<Long> favo = new ArrayList<Long>();
                            favo.add(Long.valueOf(person_id));

                            Context context = getActivity();
                            if (context!=null)
                            {
                                GroupEntity.updateFavorite(context,
                                        favo, new ArrayList<Long>());
                            }
                        }
                    });
                    t.start();
                }
            }
            return true;
        }
        case MENU_ITEM_SEND_SMS:{
            Cursor activityCursor = mVoiceMailAdapter.getCursor();
            if (activityCursor!=null && activityCursor.moveToPosition(currentPostion)) {
                String callData = activityCursor.getString(NUMBER_COLUMN_INDEX);
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("sms", callData, null));
                 startActivity(intent);
            }
            break;
        }

        case MENU_ITEM_EDIT_NUMBERR_B4_CALL:{
            Cursor activityCursor = mVoiceMailAdapter.getCursor();
            if (activityCursor!=null && activityCursor.moveToPosition(currentPostion)) {
                String callData = activityCursor.getString(NUMBER_COLUMN_INDEX);
                Intent intent = DialUtils.createEditBeforeCallIntent(callData);
                startActivity(intent);
            }
            break;
        }

		// The cursor is moved onto the chosen row first, because
		// showConfirmDeleteCallsFromThisContactDialog reads the row's contact id and number from
		// the current cursor position.
		case MENU_ITEM_DELETE_THIS_CONTACT: {

		    switchActionBarContainerToGeneric(false);

            Cursor activityCursor = mVoiceMailAdapter.getCursor();
			if (null != activityCursor && !activityCursor.isClosed()) {
				if (activityCursor.moveToPosition(currentPostion)) {
					showConfirmDeleteCallsFromThisContactDialog(currentPostion);
				}
			}

			return true;
		}

		default:
			return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

    /*
     * Show confirm dialog before delete all records with the same contact that
     * user click on as target.
     * @param positon The position of the item in Cursor that the user click on
     * to delete the calls from the same contact.
     */
    private void showConfirmDeleteCallsFromThisContactDialog(int positon) {

        // Validates the position, then collects the matching call ids before the dialog opens. The
        // set to delete is therefore fixed at that moment, even if the cursor changes before the
        // user confirms.
        Cursor activityCursor = mVoiceMailAdapter.getCursor();

        if (null == activityCursor || activityCursor.isClosed() || positon < 0 || positon >= activityCursor.getCount()) {
            if (DEBUG)
                Log.d(TAG, "cursor has some problem on Position:" + positon);
            return;
        }

        ArrayList<Long> callIdList = null;
        if (activityCursor!=null && !activityCursor.isClosed())
        {
            callIdList = getDeleteCallIdList(activityCursor);
        }
        // The dialog cannot be cancelled by back or an outside tap. Only "yes", which starts the
        // delete thread, or "cancel" closes it.
        HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
        b.setTitle(R.string.htc_RecentCallPage_Delete_all);
        b.setMessage(getResources().getString(R.string.delete_all_calls_from_the_contacts_message));
        b.setPositiveButton(R.string.va_yes, new CallLogDeleteDialog(this, callIdList));
        b.setNegativeButton(R.string.va_cancel, null);
        b.setCancelable(false);
        Dialog d = b.show();
        manageDialog(d);
    }

    /**
     * Positive-button handler that holds the fragment weakly. The ids are deleted only if the
     * fragment is still added when the user confirms.
     */
    private static class CallLogDeleteDialog implements DialogInterface.OnClickListener {
	    WeakReference<BrowseVoiceMailFragment> mTarget;
	    private ArrayList<Long> mCallIdList = null;

	    public CallLogDeleteDialog(BrowseVoiceMailFragment target, ArrayList<Long> callIdList) {
	        mTarget=new WeakReference<BrowseVoiceMailFragment>(target);
	        mCallIdList = callIdList;
	    }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            BrowseVoiceMailFragment target = null;
            if (mTarget == null) {
                target = null;
            } else  {
                target = mTarget.get();
            }

            if (target != null && target.isAdded() && mCallIdList!=null){
                target.startDeleteThread(mCallIdList);
            }
        }
	}

    /*
     * Get a list of Id of the calls to delete. Delete the same contact with query
     * positon.
     */
    private ArrayList<Long> getDeleteCallIdList(Cursor cursor) {
        // The contact id and number are taken from the row the caller positioned, then every row
        // is scanned from the first. For a contact (id not 0), rows with the same contact id
        // match. For an unknown caller (id 0), rows with id 0 and the same number match. For
        // example, id 0 with "555" selects every unknown row from "555". The shared adapter cursor
        // is left after its last row.
        ArrayList<Long> callLogId = new ArrayList<Long>();
        if (null == cursor || cursor.isClosed()) {
            if (DEBUG)
                Log.d(TAG, "Delete all calls from contact fail, cursor has some problem");
            return null;
        }
        try {
            long contactId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
            String number = cursor.getString(NUMBER_COLUMN_INDEX);
            if (cursor.moveToFirst()) {
                do {
                    if ((contactId == 0 && number != null && !number.equals(cursor
                            .getString(NUMBER_COLUMN_INDEX))))
                        continue;
                    if (contactId == cursor.getLong(CONTACT_ID_COLUMN_INDEX)) {
                        Long calllog = cursor.getLong(ID_COLUMN_INDEX);
                        callLogId.add(calllog);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (DEBUG)
                Log.d(TAG, "Delete all calls from contact fail ");
            e.printStackTrace();
        }
        return callLogId;
    }

    /*
     * Delete the all calls from contact ,which in the delete list
     */
    private void deleteCallsFromThisContact(ArrayList<Long> callIdList) {
        // Runs on the delete thread. The ids become one IN clause, for example [3, 7] gives "_id
        // IN (3,7 ) ". The list is cleared afterwards, so it cannot be used again.
        Uri uri = CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL;
        Activity activity = getActivity();

        if (null != activity) {
            ContentResolver cr = activity.getContentResolver();
            if (null != cr) {
                Long[] temp = new Long[callIdList.size()];
                temp = callIdList.toArray(temp);
                String id = TextUtils.join(",", temp);
                String selection = "_id" + " IN (" + id + " ) ";

                if (cr.delete(uri, selection, null) > 0) {
                    if (DEBUG)
                        Log.d(TAG, "Delete all calls from contact success: " + id);
                }
            }
        }
        callIdList.clear();
    }

    /**
     * A new thread runs each confirmed delete. The list refreshes later through the call-log
     * observer or the adapter's content-change handling, not from this thread.
     */
    private void startDeleteThread(final ArrayList<Long> callIdList) {
        Thread mDeleteThread = new Thread() {
            public void run() {
                if (null != callIdList) {
                    deleteCallsFromThisContact(callIdList);
                } else {
                    if (DEBUG)
                        Log.d(TAG, "the delete list is null");
                }
            }
        };
        mDeleteThread.start();
    }

	/**
	 * With a carousel parent, the search text and focus are always cleared and the keyboard is
	 * closed. Search mode is also left when isOnlyClearText is false and the search bar is
	 * visible.
	 */
	private void switchActionBarContainerToGeneric(boolean isOnlyClearText) {
		Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
		Fragment obj = getParentFragment();
		if (c.isInstance(obj)) {
            if (mActionBar != null && mActionBar.getSearchContainer() != null) {
                if (mActionBarSearch != null && mActionBarSearch.getAutoCompleteTextView() != null) {
                    mActionBarSearch.getAutoCompleteTextView().setText("");
                    mActionBarSearch.getAutoCompleteTextView().clearFocus();
                }
                if (!isOnlyClearText && mActionBar.getSearchContainer().getVisibility() == View.VISIBLE && ((BaseCarouselFragment)obj).getInSearchMode()) {
					((BaseCarouselFragment)obj).setInSearchMode(false);
                	mActionBar.switchContainer();
                }
            }
            if (mActionBarSearch != null) {
        		EditText mSearchBoxEditText = mActionBarSearch.getAutoCompleteTextView();
                if (mIMEUtils != null && mActionBarSearch != null && mSearchBoxEditText != null) {
        			mIMEUtils.closeIME(mSearchBoxEditText);
        		}
            }
		}
	}

	private HtcAlertDialog mSaveToCotnactDialog;
	/**
	 * Shows the save-number dialog. The number is formatted for display only when auto-formatting
	 * is on; the raw number is what DialogClickListener saves. The dialog is kept in
	 * mSaveToCotnactDialog so a button press can dismiss it, and a cancel clears the field.
	 */
	protected void addToContact(final String name, final String numberText) {
		LayoutInflater dialogInflater = getActivity().getLayoutInflater();
		View handlerView = dialogInflater.inflate(R.layout.specific_contacts_proj_htc_save_phone_dlg, null);
		DialogClickListener listener = new DialogClickListener(name, numberText);
		String displayNumber = numberText;
		HtcListItem1LineCenteredText mHtcListItem1LineCenteredText = (HtcListItem1LineCenteredText) handlerView.findViewById(R.id.number);
		if (FeatureUtil.isPhoneNumberAutoFormatting()) {
			displayNumber = ContactsUtils.formatPhoneNumber(mAppContext, numberText, null);
		}
		mHtcListItem1LineCenteredText.setText(displayNumber);
		mHtcListItem1LineCenteredText.setGravityCenterHorizontal(true);
		HtcRimButton savenewbutton = (HtcRimButton) handlerView.findViewById(R.id.saveTo_new_button);
		savenewbutton.setOnClickListener(listener);
		HtcRimButton saveexistbutton = (HtcRimButton) handlerView.findViewById(R.id.saveTo_exist_button);
		saveexistbutton.setOnClickListener(listener);
		HtcAlertDialog.Builder saveToCotnactdialogBuilder = new HtcAlertDialog.Builder(getActivity());
		HtcAlertDialog.Builder saveToCotnactDialog = saveToCotnactdialogBuilder.setTitle(R.string.addContact_description).setView(handlerView)
				.setCancelable(true);
		saveToCotnactDialog.setInverseBackgroundForced(true);
		saveToCotnactDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mSaveToCotnactDialog = null;
			}
		});
		mSaveToCotnactDialog = saveToCotnactDialog.create();
		mSaveToCotnactDialog.show();
	}

	/**
	 * Handles a row tap. A negative position becomes 0 and is converted to a cursor position. Rows
	 * with no number or a hidden presentation are ignored. If the row has a data id, the contact
	 * data entry is opened instead of dialling; otherwise a privileged call intent is placed.
	 */
	private void voiceMailEntry(int position) {
        if (position < 0) {
            position = 0;
        }

		Cursor cursor = mVoiceMailAdapter.getCursor();
		position = mVoiceMailAdapter.getCursorPosition(position);
		if (cursor != null && cursor.moveToPosition(position)) {
			String number = cursor.getString(NUMBER_COLUMN_INDEX);
			int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);
			if (TextUtils.isEmpty(number) || CallLog.Calls.PRESENTATION_PAYPHONE == presentation
					|| CallLog.Calls.PRESENTATION_UNKNOWN == presentation
					|| CallLog.Calls.PRESENTATION_RESTRICTED == presentation) {
				return;
			}

			String strPhoton = cursor.getString(DATA_ID_INDEX);

			Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			final long personId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
			String name = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
			String imagePath = cursor.getString(PHOTO_COLUMN_INDEX);
			String cname = cursor.getString(CNAME_COLUMN_INDEX);
			int callerNumberType = cursor.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX);

			// Caller extras for the in-call screen. Contacts send id, name, photo flag, number,
			// number type and caller name; other callers send the caller name and number only when
			// a caller name exists.
			if (personId > 0) {
				intent.putExtra("personId", String.valueOf(personId));
				if (!TextUtils.isEmpty(name)) {
					intent.putExtra("name", name);
				}
				if (!TextUtils.isEmpty(imagePath)) {
					intent.putExtra("hasPhoto", true);
				}
				if (!TextUtils.isEmpty(number)) {
					intent.putExtra("number", number);
				}

				// String.valueOf of an int is never empty, so this check always passes and the
				// number type is added for every contact row.
				if (!TextUtils.isEmpty(String.valueOf(callerNumberType))) {
					intent.putExtra("numberType", callerNumberType);
				}
				if (!TextUtils.isEmpty(cname)) {
					intent.putExtra("cname", cname);
				}

				intent.putExtra("fromDialer", true);
			} else {
				if (!TextUtils.isEmpty(cname)) {
					intent.putExtra("cname", cname);
					if (!TextUtils.isEmpty(number)) {
						intent.putExtra("number", number);
					}

					intent.putExtra("fromDialer", true);
				}
			}
			// These two flags are added to every call intent, whichever branch above ran.
			intent.putExtra("iscalllog", true);
			intent.putExtra("fromDialer", true);
			if (strPhoton != null) {

				Intent dialogIntent = new Intent();
				dialogIntent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/data/"), strPhoton);

				dialogIntent.setData(uri);
				startActivity(dialogIntent);
			} else {
				ContactsUtils.makePhoneCall(getActivity(), intent);
			}

			if (DEBUG) {
				Log.d(TAG, "[ATS][com.htc.contacts][press_call][successful]");
			}
		}
	}

	@Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
		voiceMailEntry(position);
    }

	/**
	 * The play button's parent is the row view whose tag is the VoiceMailsListItemCache, so the
	 * button must stay a direct child of the row layout. Rows without a voicemail URI are ignored.
	 * The dialog is created on first use and shown again later; the presenter is reset before the
	 * new voicemail is bound.
	 */
	private void playVVM(View v) {
		if (null != getListView() && null != mVoicemailPlaybackPresenter) {

			View convertView = (View) v.getParent();
			VoiceMailsListItemCache cache = (VoiceMailsListItemCache) (convertView.getTag());

			if (null != cache && !TextUtils.isEmpty(cache.mVoicemailUri)) {
				if (null == mPlayVVMDialog) {
					mPlayVVMDialog = createSpecialFooterButtonPlayDialer();
					mPlayVVMDialog.show();

				}
				else{
					mPlayVVMDialog.show();
				}
				if(DEBUG)Log.d(TAG, "Click Voice Mail call log item: " + cache.mVoicemailUri);

				mVoicemailPlaybackPresenter.resetAll();

				Uri voiceMailCallLogUri = null;
				// An unread voicemail is marked read (is_read = 1) as soon as playback is
				// requested. The resulting call-log change triggers the requery that restyles the
				// row.
				if (cache.calllogId > -1) {
				    voiceMailCallLogUri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL,
							cache.calllogId);

                    // update call log is_read for voice mail
		            if (cache.mIsRead == 0) {
					    ContentValues values = new ContentValues();
	                    values.put(CallLog.Calls.IS_READ, 1);
	                    getActivity().getContentResolver().update(voiceMailCallLogUri, values, null, null);
	                    if(DEBUG)Log.d(TAG, "update Voice Mail call log is_read: " + voiceMailCallLogUri);
		            }
			    }

				// The presenter gets the shared playback layout, the voicemail's content URI and
				// its call-log URI (null when the id is negative). The fragment is registered for
				// delete requests from the player.
				mVoicemailPlaybackPresenter.setPlaybackView(mVoicemailPlaybackLayout, Uri.parse(cache.mVoicemailUri),
						voiceMailCallLogUri, true);

				mVoicemailPlaybackPresenter.setOnVoicemailDeletedListener(this);

			}

		}
	}

	/**
	 * Builds the playback dialog around the shared layout. Dismissing it always resets the
	 * presenter, which stops playback.
	 */
	private HtcAlertDialog createSpecialFooterButtonPlayDialer() {
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
			       if (null != mVoicemailPlaybackPresenter) {
			          mVoicemailPlaybackPresenter.resetAll();

			       }

				}
			});

		builder.setTitle(R.string.voicemail_playback_playing);
		builder.setView(mVoicemailPlaybackLayout);
		builder.setNeutralButton("play/pause", null);
		final HtcAlertDialog dialog = (HtcAlertDialog) builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			// Replaces the neutral button with a centered play/pause image button.
			public void onShow(DialogInterface di) {
				// The neutral button is replaced by a centred image button that the playback
				// layout uses as its play/pause control.
				HtcImageButton mPlayPauseBtn = new HtcImageButton(getActivity());
				mPlayPauseBtn.setScaleType(ImageView.ScaleType.CENTER);
				mPlayPauseBtn.requestFocus();
				RelativeLayout.LayoutParams newBtnLp = new RelativeLayout.LayoutParams(
				/* width */ViewGroup.LayoutParams.WRAP_CONTENT, /* height */ViewGroup.LayoutParams.MATCH_PARENT);
				newBtnLp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				RelativeLayout newWrapper = new RelativeLayout(getActivity());
				newWrapper.addView(mPlayPauseBtn, newBtnLp);
				Button btn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				LinearLayout parent = (LinearLayout) btn.getParent();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (btn.getLayoutParams());
				int index;
				// Finds the neutral button's index so the wrapper takes exactly its slot and
				// layout params among the dialog buttons.
				for (index = 0; index < parent.getChildCount(); index++) {
					if (parent.getChildAt(index) == btn) {
						break;
					}
				}

				parent.removeView(btn);
				parent.addView(newWrapper, index, lp);
				// The dialog object is reused, so the listener is removed after the first swap;
				// otherwise each show would try to replace a button that is no longer there.
				dialog.setOnShowListener(null);
				// Volume keys adjust the voice-call stream while the dialog is up.
				dialog.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				mVoicemailPlaybackLayout.setPlayPauseButton(mPlayPauseBtn);

			}

		});
		return dialog;
	}

	/**
	 * Called by the playback presenter when the user asks to delete the playing voicemail. After
	 * confirmation the URI is deleted. Only when a row was actually removed are the presenter
	 * reset and the playback dialog closed.
	 */
	@Override
	public void onVoicemailDeleteRequest(final Uri uri) {
        HtcAlertDialog.Builder mAlertBuilder = new HtcAlertDialog.Builder(
                getActivity());
        mAlertBuilder
                        .setTitle(R.string.context_menu_delele_voice_mail)
                        .setMessage(
                                        R.string.voicemail_delete_dlg_msg)
                        .setPositiveButton(R.string.va_yes,
                                        new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {

			if (uri != null && getActivity() != null) {
				int deleted = getActivity().getContentResolver().delete(uri, null, null);
				if (deleted > 0) {
					if (null != mVoicemailPlaybackPresenter) {
						mVoicemailPlaybackPresenter.resetAll();
					}
					if (null != mPlayVVMDialog && mPlayVVMDialog.isShowing()) {
						mPlayVVMDialog.dismiss();
					}
				}
			}

                                                }
                                        })
                        .setNegativeButton(R.string.va_no, null).create().show();
	}

	/**
	 * Lets the parent carousel set this list's over-scroll mode. The fragment is held weakly, and
	 * the call is ignored once it is gone or has no list.
	 */
	public static class ListViewOverScrollMode implements BaseListFragment.ListViewOverScrollModeInterface
	{
		WeakReference<BrowseVoiceMailFragment> mTarget;
		public ListViewOverScrollMode(BrowseVoiceMailFragment target)
		{
			mTarget = new WeakReference<BrowseVoiceMailFragment>(target);
		}
		@Override
		public void setOverScrollMode(int overScrollMode)
		{
			BrowseVoiceMailFragment target = mTarget.get();
			if (null != target && null != target.mList)
			{
				target.mList.setOverScrollMode(overScrollMode);
			}
		}
	}

	/**
	 * View holder attached to each row by newView and filled by bindView. The context menu,
	 * playVVM and onScrollStateChanged read it back through getTag to reach the row's data without
	 * the cursor.
	 */
	public static final class VoiceMailsListItemCache {
		public HtcListItemBuilder mListItem;
		View videoIndicator;
		public HtcListItemQuickContactBadge mListItemQuickContactBadge;
		public HtcListItem2LineTextCount mListItem2LineText;
		public HtcListItem2LineStamp mListItem2LineStamp;
		public HtcIconButton mListItemRightImage;

		public String mDisplayName;
		public String mNumber;
		public long mPersonId;
		public String mLookup;
		public Bitmap mBitmap;
		public int mCallerNumberType;
		public String mCallerNumberLabel;
		public String mOriginalNumber;
		public long mCallKind;

		/**
		 * Text actually shown on the second line. It starts as the possibly blanked number and may
		 * be prefixed with the number-type label for contacts.
		 */
		public String mFormattedNumber;
		public long calllogId;
		public String mVoicemailUri;
		/**
		 * 1 means read, anything else unread. bind2LineSecondaryText uses it to pick normal or
		 * bold styling.
		 */
		public int mIsRead;
        public boolean mCanFormatNumber;
        public boolean mbSim;
        public int mSimPhoneType = -1;
        public boolean mbYP;
        public boolean mbMyPhoneBook;
        public int mPresentation;
        public int networkType;
        public int mBearType;
        public String mResPackage;
        public String mResLabel;
        public String mResIcon;
        public String mDataID;
        public String mCityId;
        public int mPresence;
        public int mChatCapability;
        public long date;
        public int mCallType;
        public long mRecordNumber;
        public HtcDeleteButton mDeleteButton;
        public boolean mIsUnknow;
        public String mUnknowNumber;
        public int mFeatures;
        public int mVvmExtraInfo = 0;

        public VoiceMailsListItemCache(){}
	}

	/**
	 * Summary of a call built by addGroupsAndHeaders from the cursor's first row. Its name falls
	 * back to the number when the display name is empty.
	 */
	public static final class ConCallInfo {
		public String name;
		public String number;
		public long personId;
		public long photoId;
		public String photoUri;
		public String accountType;
		public long rawcontactId;

	    public ConCallInfo(){}
	}

	private static class FilterType {
		int kind;
		String title;

		public FilterType(int k, String t) {
			kind = k;
			title = t;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Per-row contact data cached by bindView. EMPTY is one shared instance that marks rows
	 * without a contact id; bindView sets its name to "" whenever it is used.
	 */
	private static final class ContactInfo {
        public static ContactInfo EMPTY = new ContactInfo();
        public String name;
        public String number;
        public String label;
        public int type;
        public long recordNumber;
        public long personId;
        public String cName;
	}

	/**
	 * Deletes every row under CallLog.Calls.CONTENT_URI (the where clause is null), resets the
	 * remembered count so the delete item hides, and requeries.
	 */
	private void doDeleteAll() {
		String where = null;

		getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
		tempAdapterCount=0;
		startQuery();
	}

	/**
	 * Called by ContactChangeObserver. The next onTabChangedResume then clears the contact-info
	 * cache before requerying.
	 */
	public void notifyDirty() {
        mIsDirty = true;
    }

	/**
	 * No-op until the adapter exists. onActivityCreated turns headers off after creating the
	 * adapter, and getQueryUri turns them back on for each query.
	 */
	protected void setEnableDateSeparator(boolean isEnable)
	{
	    if (mVoiceMailAdapter!=null)
	    {
	        mVoiceMailAdapter.setEnableHeader(isEnable);
	    }
    }

    /**
     * Cursor adapter for the voicemail rows. It inserts date headers, binds rows through a shared
     * view holder, indexes dates for fast scroll and coordinates photo loading with the parent.
     * Its Runnable loop, driven by mDone and mRequests, redraws once queued caller-info requests
     * are handled.
     */
    protected class VoiceMailListAdapter extends HtcGroupingListAdapter implements Runnable,ViewTreeObserver.OnPreDrawListener,SectionIndexer, AbsListView.OnScrollListener {
    	private static final int REDRAW = 1;
    	private static final int START_THREAD = 2;
    	private static final int REDRAW_AGAIN = 3;
    	private static final int RESUME_THREAD = 4;
    	protected int mIdxCallLogDate;
    	private DateIndexer mIndexer;
        private boolean mLoading = true;
        private boolean mFirst = true;
        private boolean mPhotoLoaderEnabled = false;
        private boolean mDone;
        /**
         * REDRAW notifies the list and queues REDRAW_AGAIN for a second notification. START_THREAD
         * and RESUME_THREAD both allow request processing again by clearing mDone.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REDRAW:
                        notifyDataSetChanged();
                        mHandler.sendEmptyMessage(REDRAW_AGAIN);
                        break;

                    case START_THREAD:
                        startRequestProcessing();
                        break;
                    case REDRAW_AGAIN:
                        notifyDataSetChanged();
                        break;
                    case RESUME_THREAD:
                        startRequestProcessing();
                        break;
                }
            }
        };

        /**
         * Used only when the parent fragment does not implement GetObjectInterface. Otherwise
         * photo work goes through the parent's "contactPhotos" object.
         */
        protected ContactPhotoManager mPhotoLoader;
        GetObjectInterface mParent;
        boolean mIsScrollFling = false;
        private String mAlphabet;

        private WeakReference<BaseListFragment> mRefFragment;
        /**
         * Keyed by the row's call-log _id as a string, not by the phone number, despite the
         * parameter name in getContactInfo.
         */
        HashMap<String, ContactInfo> mContactInfo = new HashMap<String, ContactInfo>();
        /**
         * Queue shared with the run loop. Every access is synchronized on the list itself, which
         * also serves as the wait/notify monitor.
         */
        private LinkedList<CallerInfoQuery> mRequests = new LinkedList<CallerInfoQuery>();

        public VoiceMailListAdapter(BaseListFragment f) {
            super(getActivity());
            mAlphabet = mAppContext.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
            mRefFragment = new WeakReference<BaseListFragment>(f);
        }

        /**
         * The first call schedules START_THREAD and later calls schedule RESUME_THREAD, both one
         * second out. Returning true lets drawing proceed.
         */
        public boolean onPreDraw() {
            if (mFirst) {
                mHandler.sendEmptyMessageDelayed(START_THREAD, 1000);
                mFirst = false;
            } else {
                mHandler.sendEmptyMessageDelayed(RESUME_THREAD, 1000);
            }

            return true;
        }

        /**
         * Cancels pending redraw and restart messages, empties the contact cache and request
         * queue, and sets mDone so the request loop exits.
         */
        public void finish() {
            mHandler.removeMessages(REDRAW);
            mHandler.removeMessages(START_THREAD);
            mHandler.removeMessages(RESUME_THREAD);
            this.clearCache();
            mDone = true;
            synchronized (mRequests) {
                mRequests.clear();
            }
        }

        /**
         * The filter runs on the adapter's background filter thread, and the returned cursor
         * replaces the list's content.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        	return BrowseVoiceMailFragment.this.doFilter(constraint.toString());
        }

        /**
         * A null-to-null change or the same cursor again is ignored. Otherwise caches are reset
         * and headers are computed from the new cursor before swapping, so positions match the
         * first bind. The old cursor is closed in the background, the date indexer is rebuilt, and
         * the photo cache is refreshed.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            Cursor old = getCursor();
            if (cursor == null && old == null) {
                return;
            } else if (cursor != null && old != null) {
                if (cursor.equals(old)) {
                    // no need to swap the cursor
                    return;
                }
            }

            resetCache();

            findGroupsAndHeader(cursor);
            old = swapCursor(cursor);
            if (old != null) {
                closeCursorInBackground(old);
            }
            this.updateIndexer(cursor);
            GetObjectInterface parent = getparent();
            if(isPhotoLoaderEnabled())
            {
                if(parent != null)
                    parent.getObjectByName("contactPhotos", "refreshcache");
                else if (mPhotoLoader != null)
                    mPhotoLoader.refreshCache();
            }
        }

        /**
         * A notification caused by a cursor swap means the deleted row is gone from the data, so
         * the remembered removed position is dropped.
         */
        @Override
        public void notifyDataSetChanged(){
            if(getIsNofityBySwapCursor()){
                if(mRemovedIndexList!=null){
                    mRemovedIndexList=null;
                }
                super.notifyDataSetChanged();
            }else{
                super.notifyDataSetChanged();
            }
        }

        /**
         * Invalidation from a cursor swap is held back while the delete animation runs, so the
         * animation can finish on the old layout.
         */
        @Override
        public void notifyDataSetInvalidated(){
            if(getIsNofityBySwapCursor()){
                if(!mIsDelAnimation){
                    super.notifyDataSetInvalidated();
                }
            }else{
                super.notifyDataSetInvalidated();
            }
        }


        /**
         * Rebuilds the date indexer from the cursor's date column. Fast scroll is turned off in
         * delete mode.
         */
        public void updateIndexer(Cursor cursor) {
            if (cursor != null) {
                mIdxCallLogDate = cursor.getColumnIndexOrThrow(CallLog.Calls.DATE);
                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }
            if(getListView() != null)
              getListView().setFastScrollEnabled(!mIsDeleteAction);
        }

		/**
		 * Returns no section labels, so the fast-scroll thumb shows no letter or date popup.
		 */
		@Override
		public Object[] getSections() {
			return new Object[0];
		}

		/**
		 * The indexer is built lazily from the current cursor; with no cursor the answer is 0.
		 * When headers or grouping are on, the adapter's own mapping is used because list
		 * positions include header rows.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
            if (mIndexer == null) {
		    	Cursor cursor = getCursor();
		    	if (cursor == null) {
		    		return 0;
		    	}
		        mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
			}
            if (getEnableHeader() || getEnableGrouping())
            {
                return getPositionIndex(sectionIndex);
            }
            else
            {
                return mIndexer.getPositionForSection(sectionIndex);
            }
		}

		@Override
		public int getSectionForPosition(int position) {
			if (mIndexer == null) {
		    	Cursor cursor = getCursor();
		    	if (cursor == null) {
		    		return -1;
		    	}
		        mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
			}
            if (getEnableHeader()|| getEnableGrouping())
            {
                return getSectionIndex(position);
            }
            else
            {
                return mIndexer.getSectionForPosition(position);
            }
		}

        /**
         * Loading state
         */
        protected void setLoading(boolean loading) {
            // Set true by startQuery and false by onQueryComplete, so isEmpty ignores the old,
            // emptied content while a query is in flight.
            mLoading = loading;
        }

        /**
         * Loading state or empty state
         */
        @Override
        public boolean isEmpty() {
            // Reports false while loading, so the empty-list text only appears after a query has
            // actually returned no rows.
            if (mLoading) {
                // We don't want the empty state to show when loading.
                return false;
            } else {
                return super.isEmpty();
            }
        }

		/**
		 * Get cached ContactInfo
		 */
		public ContactInfo getContactInfo(String number) {
			return mContactInfo.get(number);
		}

        /**
         * Allow request processing
         */
        public void startRequestProcessing() {
            mDone = false;
        }

        /**
         * Stop request processing
         */
        public void stopRequestProcessing() {
            mDone = true;
        }

        /**
         * Reset Cache
         */
        public void clearCache() {
            synchronized (mContactInfo) {
                mContactInfo.clear();
            }
        }

        /**
         * Requests a redraw for a CallerInfoQuery once no requests are pending.
         */
        @Deprecated
        private void queryContactInfo(CallerInfoQuery ciq) {
            // Looks up the request's key in the contact cache. In every branch that posts, REDRAW
            // is sent only when no other request is waiting, so a burst of requests ends in a
            // single redraw.
            final ContactInfo info = mContactInfo.get(ciq.key);

            if (info != null && info != ContactInfo.EMPTY) {
                synchronized (mRequests) {
                    if (mRequests.isEmpty()) {
                        mHandler.sendEmptyMessage(REDRAW);
                    }
                }
            }  else if (ciq != null) {
                if(info != null &&info.personId != 0 || info == ContactInfo.EMPTY) {
                }
                if (ContactInfo.EMPTY == info || info == null) {
                    synchronized (mRequests) {
                        if (mRequests.isEmpty()) {
                            mHandler.sendEmptyMessage(REDRAW);
                        }
                    }
                }
            }
        }

		/**
		 * Pops one request at a time while mDone is false. With an empty queue it waits up to one
		 * second, so setting mDone stops the loop within about a second.
		 */
		@Override
		public void run() {
                while (!mDone) {
                    CallerInfoQuery ciq = null;
                    synchronized (mRequests) {
                        if (!mRequests.isEmpty()) {
                            ciq = mRequests.removeFirst();
                        } else {
                            try {
                                mRequests.wait(1000);
                            } catch (InterruptedException ie) {
                                if (DEBUG) {
                                    Log.w(TAG, "InterruptedException on caller info query: " + ie);
                                }
                            }
                        }
                    }
                    if (ciq != null) {
                        queryContactInfo(ciq);
                    }
                }
        }

        /**
         * Delete mode uses the layout with a delete button; normal mode uses the one with an icon
         * button, which becomes the play button.
         */
        protected HtcListItemBuilder generateHtcListItemBuilder(Context context, ViewGroup parent) {
	        HtcListItemBuilder li = null;
	        if (mIsDeleteAction) {
	            li = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON);
	        } else {
	            li = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON);
	        }
	        return li;
	    }

	    /**
	     * Copies the builder's child views into the holder, then shows only the control for the
	     * current mode: the check button in delete mode, or the play icon with its vertical
	     * divider and enlarged touch area otherwise.
	     */
	    protected void initListItemCache( VoiceMailsListItemCache cache, HtcListItemBuilder li) {

	        cache.mListItemQuickContactBadge = li.getQuickContactBadge();
	        cache.mListItem2LineText = li.get2LineTextCount();
	        cache.mListItem2LineStamp = li.get2LineStamp();
	        cache.mListItem = li;

	        cache.mListItemRightImage = li.getRightIconButton();

	        if (li.getDeleteButton() != null) {
	            cache.mDeleteButton = li.getDeleteButton();
	        } else {
	            cache.mDeleteButton = null;
	        }

	        if (mIsDeleteAction) {
	            if (cache.mDeleteButton != null)
	                cache.mDeleteButton.setVisibility(View.VISIBLE);
	            if (cache.mListItemRightImage != null)
	                cache.mListItemRightImage.setVisibility(View.GONE);
	            li.setVerticalDividerEnabled(false);
	        } else {
	            if (cache.mDeleteButton != null)
	                cache.mDeleteButton.setVisibility(View.GONE);
	          if (cache.mListItemRightImage != null)
	          {
	           cache.mListItemRightImage.setVisibility(View.VISIBLE);
	           cache.mListItemRightImage.setIconResource(R.drawable.icon_btn_play_light);
	           li.setVerticalDividerEnabled(true);
	          HtcListItemBuilder.setDelegate(cache.mListItemRightImage,
	            getResources().getDimensionPixelOffset(R.dimen.iconbuttion_click_gap));
	          }
	       }
	    }

	    /**
	     * Builds the row view and its holder. On dual-SIM devices the secondary text gets padding
	     * so the SIM icon set in bind2LineSecondaryText does not touch the number.
	     */
	    @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

	        HtcListItemBuilder il = generateHtcListItemBuilder(context, parent);
	        VoiceMailsListItemCache cache = new VoiceMailsListItemCache();

	        initListItemCache(cache, il);

	        if (Constants.isDualSimDevice()) {
	            cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(
	                    getResources().getDimensionPixelSize(
							R.dimen.spacing));
	        }
	        il.setTag(cache);

	        return il;
        }

        /**
         * Binds one call-log row. It reads the columns into the holder, chooses the primary name
         * and the secondary number text, formats the time stamp, sets up the badge's click
         * behaviour and loads the photo. A view without a holder tag is left unbound.
         */
        public void bindView(View view, Cursor cursor) {

        	VoiceMailsListItemCache cache = (VoiceMailsListItemCache) view.getTag();
            if (cache == null) {
                return;
            }

            // Get the call log entry
            String number = cursor.getString(NUMBER_COLUMN_INDEX);
            String callerName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
            int callerNumberType = cursor.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX);
            String callerNumberLabel = cursor.getString(CALLER_NUMBERLABEL_COLUMN_INDEX);
            String accountType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
            String cname = cursor.getString(CNAME_COLUMN_INDEX);
            String strPhoton = cursor.getString(DATA_ID_INDEX);
            String voicemailUri = cursor.getString(VOICEMAIL_URI);
            cursor.getString(CACHED_PHOTO_URI_INDEX);
            long calllogId = cursor.getLong(ID_COLUMN_INDEX);
            int is_read = cursor.getInt(VOICEMAIL_READ);
            int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);

            cache.mIsRead = is_read;
            int networkType = cursor.getInt(CALLER_NETWORK_TYPE);
            // A network type of -1 is treated as the main slot.
            if(networkType == -1)
            {
                networkType = 0;
            }
            cache.mFeatures = cursor.getInt(FEATURES_INDEX);
            cache.mPresentation = presentation;
            String rpkg = cursor.getString(RES_PACKAGE_INDEX);
            String rlabel = cursor.getString(RES_LABEL_INDEX);
            String ricon = cursor.getString(RES_ICON_INDEX);
            cache.mResPackage = rpkg;
            cache.mResLabel = rlabel;
            cache.mResIcon = ricon;
            cache.mDataID = strPhoton;
            int _id = cursor.getInt(ID_COLUMN_INDEX);
            // In delete mode the check state is looked up by the row's _id in getCheckArray.
            if (mIsDeleteAction && (cache.mDeleteButton != null)) {
				boolean bSet = getCheckArray().get(_id);
	           	cache.mDeleteButton.setChecked(bSet);
   	       }

            long personId = cursor.getInt(CONTACT_ID_COLUMN_INDEX);
            String lookup = cursor.getString(CONTACT_LOOKUP_COLUMN_INDEX);
            String lookupString = "" + _id;
            ContactInfo info = mContactInfo.get(lookupString);
            // Rows with a contact id get a cached ContactInfo holding the call log's name, number,
            // type and caller name. Other rows point at the shared EMPTY marker with an empty
            // name.
            if (info == null && personId > 0) {
                info = new ContactInfo();
            }
            if (personId > 0) {
                info.name = callerName;
                info.number = number;
                info.type = callerNumberType;
                info.personId = personId;
                info.cName = cname;
                mContactInfo.put(lookupString, info);
            } else {
            	info = ContactInfo.EMPTY;
                info.name = "";
                mContactInfo.put(lookupString, info);
            }
            cache.mPersonId = personId;

            cache.mDisplayName = callerName;
            cache.mNumber = number;
            cache.mRecordNumber = info.recordNumber;
            cache.mLookup = lookup;
            cache.mCallerNumberType = callerNumberType;
            cache.mCallerNumberLabel = callerNumberLabel;
            cache.mOriginalNumber = number;
            cache.calllogId = calllogId;
			cache.mVoicemailUri = voicemailUri;
			// Reads column 22 of the adapter's current cursor into mVvmExtraInfo. If the read
			// throws, the exception is logged and the previous value stays.
			try{
				cache.mVvmExtraInfo = getCursor().getInt(RES_LABEL_INDEX);
			}catch(Exception e){
				Log.v(TAG, "get MaskExtraInformation.CALL_PULLED_AWAY" , e);
			}
			// Fall back to the call log display name when no cached contact name exists.
			String secondativeDisplayName = info.name;
			// For contact rows the cached name and type win; the call log's display name and type
			// are used only when the cached name is empty.
			int secondativeNumberType = info.type;
			if (TextUtils.isEmpty(secondativeDisplayName)
						&& !TextUtils.isEmpty(callerName))
			{
				secondativeDisplayName = callerName;
				secondativeNumberType = callerNumberType;
			}

			// With a name: the name is the primary text, replaced only when it equals the unknown
			// placeholder. The second line is "label number" from createDisplayNumber; for a label
			// L and number 555 it reads "L 555". Hidden presentations blank the number, so only
			// the label shows.
			boolean isPublicNumber = false;
			if (!TextUtils.isEmpty((secondativeDisplayName))) {
				{
					String newName = getUnknownNumberName(number, presentation, secondativeDisplayName, networkType);

					cache.mListItem2LineText.setPrimaryText(newName);
					CharSequence label = CallLogUtils.getPhoneNumberTypeShortStringWithColon(mAppContext, secondativeNumberType, mLabelCacheMap);
					if (CallLog.Calls.PRESENTATION_RESTRICTED == presentation
							|| CallLog.Calls.PRESENTATION_PAYPHONE == presentation
							|| CallLog.Calls.PRESENTATION_UNKNOWN == presentation) {
						number = "";
						isPublicNumber = true;
					}

					if (!TextUtils.isEmpty(label)) {
						if (!TextUtils.isEmpty(number)) {
							label = createDisplayNumber(number, label.toString(), mAppContext.getResources(), mIsRTL);
						}
					cache.mNumber = label.toString();
					}else{
						cache.mNumber =  number;
					}
				}
			} else {
				// Without a name: emergency numbers show the emergency display name. Other numbers
				// show the caller name, or the private, voicemail or payphone label from
				// getUnknownNumberName, falling back to the unknown placeholder. For example, a
				// restricted call with no caller name shows mPrivateNumber and an empty number
				// line.
				String newName = null;
				String[] emergencyNumbers = PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType);
				if (PhoneUtils.isEmergency(number,emergencyNumbers)) {
					newName = mEmergencyDispalyName;
					isPublicNumber = true;
				} else {
					if (!isPublicNumber) {
						if (!TextUtils.isEmpty(cname)) {
							newName = cname;
						} else {
	                        newName = getUnknownNumberName(number, presentation, mUnknownNumber, networkType);
						}
					}
					if (CallLog.Calls.PRESENTATION_RESTRICTED == presentation
							|| CallLog.Calls.PRESENTATION_PAYPHONE == presentation
							|| CallLog.Calls.PRESENTATION_UNKNOWN == presentation) {
						number = "";
						isPublicNumber = true;
					}
				}
				if (newName != null) {
					cache.mDisplayName = newName;
				}
				cache.mListItem2LineText.setPrimaryText(newName);
				cache.mNumber = number;
			}

            int type = cursor.getInt(CALL_TYPE_COLUMN_INDEX);

            long date = cursor.getLong(DATE_COLUMN_INDEX);
            cache.mCallType = type;
            cache.date = date;
            int bearType = cursor.getInt(BEARER_COLUMN_INDEX);
            cache.mBearType = bearType;
            bind2StampPrimaryText(cache);
            // Formatting is allowed only for visible, non-empty numbers. mFormattedNumber starts
            // as the raw (possibly blanked) number and is what the second line displays.
            cache.mCanFormatNumber =  isPublicNumber || TextUtils.isEmpty(cache.mNumber)? false : true;
			cache.mFormattedNumber = number;
			// With auto-formatting on, the number is run through getFormatNumberString; contact
			// rows also get the number-type label in front, as in the named branch above.
			if (cache.mCanFormatNumber && FeatureUtil.isPhoneNumberAutoFormatting()) {
				cache.mFormattedNumber = getFormatNumberString(number);
				if (cache.mPersonId > 0) {
					CharSequence label = CallLogUtils.getPhoneNumberTypeShortStringWithColon(mAppContext, secondativeNumberType, mLabelCacheMap);
					if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(cache.mFormattedNumber)) {
						cache.mFormattedNumber = createDisplayNumber(cache.mFormattedNumber, label.toString(), mAppContext.getResources(), mIsRTL);
					}
				}
			}
            cache.networkType = networkType;
            // The second line is bound with the formatted text. During a fling it is hidden, and
            // onScrollStateChanged rebinds it when scrolling stops. updateNameString then applies
            // any search highlight.
            bind2LineSecondaryText(cache, cache.mNumber,cache.mFormattedNumber, mIsRTL, mIsScrollFling);
            updateNameString(cache);
            cache.mbMyPhoneBook = "com.htc.android.myphonebook".equals(accountType);
            cache.mbYP = "com.htc.yellowpages".equals(accountType);

            String imagePath = cursor.getString(PHOTO_COLUMN_INDEX);
            boolean bSim = SIMAccount.isSIMContactAccountType( accountType);
            long photoId = cursor.getLong(PHOTO_COLUMN_INDEX);

            cache.mbSim = bSim;
            // SIM contacts keep an HTC phone type derived from the account type; other rows use
            // -1. setPhoto turns it into a slot-specific SIM picture.
            cache.mSimPhoneType = bSim ? SIMAccount.getHtcExtPhoneTypeByAccountType(accountType) : -1;

            if (null != cache) {
                // Badge behaviour: contacts open their card through the lookup URI; emergency
                // numbers open a temporary contact built from the number; any other number offers
                // add-to-contact through mAddContactListener and an AddContactTag.
                QuickContactBadge qcb = cache.mListItemQuickContactBadge.getBadge();
                if (null != qcb) {
                    boolean isContact = personId >0  && !TextUtils.isEmpty(lookup);
                    if (isContact) {
                    	qcb.setTag(mAddContactTag,null);
						qcb.setOnClickListener(qcb);
						qcb.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_check_contact_card));
                        qcb.assignContactUri(ContactsContract.Contacts.getLookupUri(
                                personId, lookup));
                        qcb.setBackground(null);
                    } else {
                    	String unknownNumber = null;
                    	String whilteYellowPageName = null;
						unknownNumber = number;
						whilteYellowPageName = secondativeDisplayName;
						String[] emergencyNumbers = PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType);
						if (PhoneUtils.isEmergency(unknownNumber,emergencyNumbers)) {
							qcb.setTag(mAddContactTag,null);
							qcb.setOnClickListener(qcb);
							qcb.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_check_contact_card));
							Uri mTmpContactUri = JsonCreatorAndParser.createTemporaryContactUri(number);
							qcb.assignContactUri(mTmpContactUri);
							qcb.setBackground(null);
						}else{
							qcb.setTag(mAddContactTag, new AddContactTag(whilteYellowPageName, unknownNumber));
							qcb.setOnClickListener(mAddContactListener);
							qcb.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_this_number_to_contact));
						}
                    }
				    setPhoto(cache, bSim, cache.mSimPhoneType, qcb, photoId, imagePath, personId, number, networkType);
                }

                // The play button always gets the shared listener. The position tag is
                // informational, because playVVM reads the row's holder instead.
                if (cache.mListItemRightImage != null ) {
                    cache.mListItemRightImage.setOnClickListener(mPlayVVMListener);
                    cache.mListItemRightImage.setTag(cursor.getPosition());
                }

            }
        }

        /**
         * Three ways to fill the badge: through the parent's shared "contactPhotos" loader,
         * through this adapter's own ContactPhotoManager, or, when photo loading is disabled, by
         * loading or choosing a drawable directly on the calling thread.
         */
        private void setPhoto(VoiceMailsListItemCache cache, boolean bSim, int simPhoneType, ImageView view, long photoId,
                String imagePath, long personId, String number, int networkType) {
        	GetObjectInterface parent = getparent();
            // Photo id placeholders: -4 / -5 SIM slot 1 / 2, -11 empty contact.
            if(isPhotoLoaderEnabled())
            {

                if(parent != null)
                {

                    // SIM contacts pass a slot-specific placeholder id instead of a photo id. Rows
                    // that are neither contacts nor emergency numbers pass -11 so they show the
                    // empty-contact picture.
                    if (bSim) {
                    	long extraParam = -1;
                        if (Constants.isDualSimDevice()) {
                            int slot = SIMAccount.getSlotByHtcExtPhoneType(simPhoneType);
                            if (slot == 0) {
                                extraParam = -4L;
                            } else if (slot == 1) {
                                extraParam = -5L;
                            }
                        }
                        parent.getObjectByName("contactPhotos", view, extraParam);

                    } else {
                        parent.getObjectByName("contactPhotos", view,
                        (personId > 0 || PhoneUtils.isEmergency(number, PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType))) ? photoId :
                            -11L);
                    }
                    return;
                }
                else if (mPhotoLoader != null)
            {

                    if (bSim) {
                    	long extraParam = -1;
                        if (Constants.isDualSimDevice()) {
                            int slot = SIMAccount.getSlotByHtcExtPhoneType(simPhoneType);
                            if (slot == 0) {
                                extraParam = -4L;
                            } else if (slot == 1) {
                                extraParam = -5L;
                            }
                        }
                        mPhotoLoader.loadThumbnail(view, extraParam, false);

                    } else {
                    	long photoIdx = personId > 0 || PhoneUtils.isEmergency(number,PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType)) ? photoId : -11L;
                        mPhotoLoader.loadThumbnail(view, photoIdx, false);
                    }
                    return;
            }
            }
            	// Direct path. The previous bitmap is detached from the holder now, but it is
            	// recycled only after the new drawable is set, so the view never draws a recycled
            	// bitmap.
            	Bitmap oldBitmap = cache.mBitmap;
				if(oldBitmap != null)
				{
					cache.mBitmap = null;
				}

            	// Photo types: 0 default avatar, 1 SIM, 7 add-contact icon, 9 SIM slot 1, 10 SIM slot 2.
            	int phototype = 0;
            	Bitmap bitmap = null;
                if(bSim) {
                    int slot = SIMAccount.getSlotByHtcExtPhoneType(simPhoneType);
                    if (slot == 0) {
                        phototype = 9;
                    } else if (slot == 1) {
                        phototype = 10;
                    } else {
                        phototype = 1;
                    }
                }
				else if (personId <= 0)
				{
					phototype = 7;
				}
                else {
					// Only contacts with a positive photo id load a thumbnail. Out-of-memory
					// errors and other failures are logged, and the row then falls through to the
					// default avatar.
					try {
						if (photoId > 0 && null != getActivity()){
							bitmap = PhotoUtils.loadThumbnail(getActivity().getContentResolver(), photoId);
						}
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "loadContactPhoto: OutOfMemoryError", e);
					} catch (Exception e) {
						Log.e(TAG, "loadContactPhoto: exception: ", e);
					}
                }

				if (null != bitmap) {
					Drawable d = ContactPhotoManagerUtil.getRoundedDrawable(getActivity(), bitmap);
					view.setImageDrawable(d);
					cache.mBitmap = bitmap;
				} else if (phototype == 0)
				{
	                Drawable drawable = PhotoUtils.getDefaultAvatarRoundedDrawable(getActivity(), cache.mDisplayName, cache.mLookup);
					view.setImageDrawable(drawable);
				}
                else if(7 == phototype)
                {
                    view.setImageDrawable(mDrawableAddIcon);
                }
				else {
					PhotoUtils.setPhotoDrawableByType(view, phototype);
				}
				if(oldBitmap != null && !oldBitmap.isRecycled()){
					oldBitmap.recycle();
				}
        }

        /**
         * Replaces only an empty name or the unknown placeholder, checking in this order:
         * restricted presentation gives the private label, a number matching the slot's voicemail
         * number gives mVoiceMail, and payphone presentation gives the payphone label. Any other
         * name is returned unchanged.
         */
        private String getUnknownNumberName(String number, int PresentationType, String orig, int networkType){
        	String newName = orig;

			if (TextUtils.isEmpty(newName) || newName.equals(mUnknownNumber)) {
				if (CallLog.Calls.PRESENTATION_RESTRICTED == PresentationType) {
					newName = mPrivateNumber;
				} else if (HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(number,
						getVoiceMailNumberByNetworkSlotType(networkType))) {
						newName = mVoiceMail;
					} else if (CallLog.Calls.PRESENTATION_PAYPHONE == PresentationType) {
						newName = mPayPhone;
					}
				}

			return newName;
        }


        /**
         * When the cursor's content changes, the list is requeried at once only while this tab is
         * in the foreground. Otherwise it stays dirty until onTabChangedResume.
         */
        @Override
        protected void onContentChanged() {
            mIsDirty = true;
            Cursor cursor = getCursor();
			if(mIsForegroundActivity && cursor != null && !cursor.isClosed()){
				if(null!=mVoiceMailAdapter)
                {
                    mVoiceMailAdapter.clearCache();
                }
				startQuery();
				mIsDirty = false;
			}
        }

        /**
         * Picks the photo loader once: the parent's shared "contactPhotos" object when there is
         * one, otherwise a named ContactPhotoManager instance. The default picture is shown during
         * flings and fade-in is turned off.
         */
        protected void configurePhotoLoader() {
            if (isPhotoLoaderEnabled() && mContext != null) {
                if (mPhotoLoader == null) {
                    GetObjectInterface parent = getparent();
                    if(parent != null)
                        mPhotoLoader = (ContactPhotoManager)parent.getObjectByName("contactPhotos");
                    else
                        mPhotoLoader = ContactPhotoManager.getInstance(mContext, "contactPhotos_htccontacts");
                }
                    ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
                    ContactPhotoManagerUtil.setFadeInAnimation(false);
            }
        }

        /**
         * When letter-tile avatars are enabled this does nothing, and isPhotoLoaderEnabled stays
         * false. Otherwise the flag lives in the parent's loader if there is a parent, or in
         * mPhotoLoaderEnabled.
         */
        public void setPhotoLoaderEnabled(boolean flag) {
            if (!FeatureUtil.isApplyLetterTileDrawableToAvatar()) {
                GetObjectInterface parent = getparent();
                if(parent != null)
                    parent.getObjectByName("contactPhotos", "setenable", flag);
                else{
                    mPhotoLoaderEnabled = flag;
                }

                configurePhotoLoader();
            }
        }

        public boolean isPhotoLoaderEnabled()
        {
            if (!FeatureUtil.isApplyLetterTileDrawableToAvatar()) {
                GetObjectInterface parent = getparent();
                if(parent != null)
                    return  ((Boolean)parent.getObjectByName("contactPhotos","enable")).booleanValue();
                else
                    return  mPhotoLoaderEnabled;
            } else {
                return false;
            }
        }

        /**
         * The parent is looked up again on each call until one is found, then cached. A parent
         * that does not implement GetObjectInterface keeps this returning null.
         */
        protected GetObjectInterface getparent() {

            if (mParent == null) {
                BaseListFragment listfragment = null;
                if (mRefFragment != null) {
                    listfragment = mRefFragment.get();
                }
                if (listfragment != null
                        && listfragment.getParentFragment() != null
                        && listfragment.getParentFragment() instanceof GetObjectInterface) {
                    mParent = (GetObjectInterface) listfragment
                            .getParentFragment();
                } else {
                    mParent = null;
                }
            }

            return mParent;
        }

		@Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * Any scroll state change closes the keyboard. A fling pauses photo loading and hides
         * secondary text; any non-idle state stops request processing, and idle schedules a
         * restart one second later. When not flinging, the visible rows' second lines and
         * highlights are rebound because a fling may have hidden them.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if(null!=mActionBarSearch)
			{
				final EditText mSearchBoxEditText = mActionBarSearch.getAutoCompleteTextView();
				if (mIMEUtils != null && mSearchBoxEditText != null)
					mIMEUtils.closeIME(mSearchBoxEditText);
			}

            mIsScrollFling = (SCROLL_STATE_FLING == scrollState);
            if (SCROLL_STATE_IDLE == scrollState) {
                mHandler.sendEmptyMessageDelayed(RESUME_THREAD, 1000);
            } else {
                this.stopRequestProcessing();
            }

            if(isPhotoLoaderEnabled())
            {
                GetObjectInterface parent = getparent();

                if (mIsScrollFling) {
                    if (parent != null)
                        parent.getObjectByName("contactPhotos", "pause");
                    else if (mPhotoLoader != null)
                        mPhotoLoader.pause();
                } else {

                    if (parent != null)
                        parent.getObjectByName("contactPhotos", "resume");
                    else if (mPhotoLoader != null)
                        mPhotoLoader.resume();
                }

                if (!mIsScrollFling) {

                    final int childCount = view.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = view.getChildAt(i);
                        VoiceMailsListItemCache vi = (VoiceMailsListItemCache)child.getTag();
                        if (vi != null)
                        {
                        	bind2LineSecondaryText(vi, vi.mNumber,
									vi.mFormattedNumber, mIsRTL, mIsScrollFling);
							updateNameString(vi);
                        }
                    }
                }
            }
        }


		/**
		 * Formats the date and time of every row into mDateTimeCacheHashMap, so binding can avoid
		 * formatting during scrolling. It runs on the UI thread through mUiHandler or
		 * updateTimeString, and it moves the cursor's position. A closed cursor is skipped.
		 */
		private void cacheTimeDateString(Cursor cursor) {
			if (cursor != null && !cursor.isClosed()) {
				if (DEBUG) Log.d(TAG, "cacheTimeDateString Start");
				long date = 0;
				String timeString = "";
				String dateString = "";
				int count = cursor.getCount();
				if (mDateTimeCacheHashMap == null) {
					mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();
				}
				// The map is cleared when it has grown past DATE_TIME_CACHE_MAX_SIZE, when it
				// differs from the row count by more than DATE_TIME_CACHE_DIFF_SIZE, or when there
				// are no rows. Example: 100 cached entries against 200 rows is a difference of 100,
				// so the map is rebuilt from scratch. 100 entries against 120 rows is kept and then
				// overwritten in place.
				if (mDateTimeCacheHashMap.size() > DATE_TIME_CACHE_MAX_SIZE || Math.abs(mDateTimeCacheHashMap.size()- count) > DATE_TIME_CACHE_DIFF_SIZE
						|| count <= 0) {
					mDateTimeCacheHashMap.clear();
				}
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						cursor.moveToPosition(i);
						date = cursor.getLong(DATE_COLUMN_INDEX);
						dateString = TimeUtils.getRelativeDateStringUsingSystemFormat(mContext, date, false);
						timeString = TimeUtils.getTimeStringUsingSystemFormat(mContext, date, false);
						TimeUtils.DateTimeCache cache = new TimeUtils.DateTimeCache(dateString, timeString);
						mDateTimeCacheHashMap.put(date, cache);
					}
				}
				if (DEBUG) Log.d(TAG, "mDateTimeCacheHashMap size = " + mDateTimeCacheHashMap.size());
				if (DEBUG) Log.d(TAG, "cacheTimeDateString End");
			}
		}

		/**
		 * Splits the sorted cursor into runs of rows sharing the same formatted date and adds one
		 * header per run. For dates D1, D1, D2: at row 2 the date changes, giving addHeader(0, 2).
		 * The loop ends with the cursor after the last row, at position 3, giving addHeader(2, 1).
		 */
		@Override
		protected void addGroupsAndHeaders(Cursor cursor) {
			int count = cursor.getCount();
			if (count==0) {
				return;
			}

			int setpsize = 1;

			cursor.moveToFirst();
			// Number
			String firstNumber = cursor.getString(NUMBER_COLUMN_INDEX);
			// Date and Date Neutral string
			long firstDate = cursor.getLong(DATE_COLUMN_INDEX);
			String firstDateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), firstDate).toString().trim();
			// Id
			long firstPersonId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
			long firstrawContactId = cursor.getLong(RAW_CONTACT_ID_COLUMN_INDEX);
			// Name
			String firstName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
			// Account Type
			String firstAccountType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
			long firstphotoId = cursor.getLong(PHOTO_COLUMN_INDEX);
			// Calls
			ConCallInfo firstCall = new ConCallInfo();

			if (TextUtils.isEmpty(firstName)) {
				firstCall.name = firstNumber;
			} else {
				firstCall.name = firstName;
			}
			firstCall.number = firstNumber;
			firstCall.personId = firstPersonId;
			firstCall.accountType = firstAccountType;
			firstCall.photoId = firstphotoId;
			firstCall.photoUri = null;
			firstCall.rawcontactId = firstrawContactId;

			while (cursor.moveToNext()) {
				// Date and Date Neutral string
				long date = cursor.getLong(DATE_COLUMN_INDEX);
				String dateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();
				if ((null == firstDateString) || !(firstDateString.equals(dateString))) {
					addHeader(cursor.getPosition() - setpsize, setpsize);
					setpsize = 1;
					firstDateString = dateString;
				} else {
					setpsize++;
				}

			}
			addHeader(cursor.getPosition() - setpsize, setpsize);

		}

		/**
		 * Stand-alone, group and child rows all use the same row layout and the two-argument
		 * bindView, so grouped and ungrouped lists look alike.
		 */
		@Override
		protected View newStandAloneView(Context context, ViewGroup parent) {
			return newView(context, null, parent);
		}

		@Override
		protected void bindStandAloneView(View view, Context context, Cursor cursor) {
			bindView(view, cursor);
		}

		@Override
		protected View newGroupView(Context context, ViewGroup parent) {
			return newView(context, null, parent);
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, int groupSize,
				boolean expanded) {
			bindView(view, cursor);
		}

		@Override
		protected View newChildView(Context context, ViewGroup parent) {
			return newView(context, null, parent);
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor) {
			bindView(view, cursor);
		}

		/**
		 * Intentionally empty. All binding goes through the two-argument bindView, which the
		 * stand-alone, group and child hooks call.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}

		@Override
		protected View newHeaderView(Context context, ViewGroup parent) {
			return new HtcListItemSeparator(context);
		}

		/**
		 * Header rows show the formatted date of the first row in their run, using the same date
		 * format as the header grouping, so header text matches the run boundaries.
		 */
		@Override
		protected void bindHeaderView(View headerView, Context context, Cursor cursor) {
			long date = cursor.getLong(DATE_COLUMN_INDEX);

			if (HtcListItemSeparator.class.isInstance(headerView)) {
				String dateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();
				((HtcListItemSeparator)headerView).setText(0, dateString);
			}

		}

		/**
		 * Same run-splitting as addGroupsAndHeaders, without building the first-call summary. A
		 * null or empty cursor adds no headers.
		 */
		@Override
		protected void addHeaders(Cursor cursor) {

			if (null == cursor) {
				return;
			}

			int count = cursor.getCount();
			if (count == 0) {
				return;
			}

			int setpsize = 1;

			if (cursor.moveToFirst()) {
				// Date and Date Neutral string
				long firstDate = cursor.getLong(DATE_COLUMN_INDEX);
				String firstDateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), firstDate).toString().trim();

				while (cursor.moveToNext()) {
					// Date and Date Neutral string
					long date = cursor.getLong(DATE_COLUMN_INDEX);
					String dateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();
					if ((null == firstDateString) || !(firstDateString.equals(dateString))) {
						addHeader(cursor.getPosition() - setpsize, setpsize);
						setpsize = 1;
						firstDateString = dateString;
					} else {
						setpsize++;
					}

				}
				addHeader(cursor.getPosition() - setpsize, setpsize);
			}

		}
    }

    /**
     * Fills the time stamp for the row's call date and keeps the stamp's primary text visible.
     */
    protected void bind2StampPrimaryText(VoiceMailsListItemCache cache) {
    	setupTimeViews(cache, cache.date);
    	cache.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
    }

    /**
     * During a fling with no active search, the number, indicator and SIM icon are hidden to keep
     * scrolling cheap. Otherwise the formatted number is shown with the voicemail indicator,
     * normal styling for read rows and bold for unread ones, and on dual-SIM devices the slot's
     * SIM icon. Returns false in every case.
     */
    protected boolean bind2LineSecondaryText(VoiceMailsListItemCache cache, String origNumber, String curNumber,boolean isRTL, boolean isScrollFling) {
    	if (null == cache) {
    		if (DEBUG) Log.w(TAG, "bind2LineSecondaryText, cache == null");
    		return false;
    	}
        cache.mListItem2LineText.clearCount();
        if (isScrollFling && TextUtils.isEmpty(mFilterString)) {
            cache.mListItem2LineText.setSecondaryTextVisibility(View.INVISIBLE);
            cache.mListItem2LineText.setIndicatorDrawable(null);
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
        } else {
            String putNumber = cache.mFormattedNumber;
            cache.mListItem2LineText.setSecondaryText(putNumber);
            cache.mListItem2LineText.setSecondaryTextVisibility(View.VISIBLE);
            getResources();

			cache.mListItem2LineText.setIndicatorDrawable(mDrawableVoiceMail);
            if(cache.mIsRead == 1)
            {
            	cache.mListItem2LineText.getPrimaryTextView().getPaint().setFakeBoldText(false);
            	cache.mListItem2LineText.setPrimaryTextStyle(R.style.list_secondary_m);
            	cache.mListItem2LineText.setSecondaryTextStyle(R.style.list_secondary_xs);
            }
            else
            {
	            cache.mListItem2LineText.setPrimaryTextStyle(R.style.list_primary_m);
	            cache.mListItem2LineText.getPrimaryTextView().getPaint().setFakeBoldText(true);
	            cache.mListItem2LineText.setSecondaryTextStyle(R.style.list_primary_xs);
            	}
				cache.mListItem2LineText.setThirdText(null);
                    Drawable networkType = null;
                    int simResId = -1;
                    if (Constants.isDualSimDevice())
                    {
                        simResId = ResourcesUtils.IndicatorIcon.getSimSmallIconBySlot(cache.networkType);
                        if(simResId > 0)
                            networkType = getResources().getDrawable(simResId);
                   }

                   cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(networkType, null, null, null);
        }
        return false;
    }

	/**
	 * Uses the cached time string when there is one. An empty string hides the stamp instead of
	 * leaving stale text. When text is shown, the RCS indicator is refreshed as well.
	 */
	private void setupTimeViews(VoiceMailsListItemCache cache, long date) {

		String timeString = getTimeString(date);
		if (!TextUtils.isEmpty(timeString)) {
			cache.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
			cache.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString));
			rcsForCallHistory(cache);
		} else {
			cache.mListItem2LineStamp.setPrimaryTextVisibility(View.INVISIBLE);
		}

	}

    /**
     * Cache lookup by exact timestamp. On a miss the string is formatted now with the activity's
     * context.
     */
    public String getDateString(long date) {
        TimeUtils.DateTimeCache cache = mDateTimeCacheHashMap.get(date);
        return cache != null ? cache.date : TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
    }

    public String getTimeString(long date) {
        TimeUtils.DateTimeCache cache = mDateTimeCacheHashMap.get(date);
        return cache != null ? cache.time : TimeUtils.getTimeStringUsingSystemFormat(getActivity(), date, false);
    }

    /**
     * Compares the text length before and after each edit and pushes the trimmed text to the list
     * filter. Typing "a" into an empty box goes from 0 to 1, so the clear icon appears and the
     * filter is "a"; deleting the last character shows the clear icon hidden. An edit that leaves
     * the box empty (0 to 0) does nothing.
     */
    public class FilterTextWatcher implements TextWatcher {
    	int beforeLen = 0;
    	int currentLen = 0;

		@Override
		public void afterTextChanged(Editable s) {
			if (DEBUG) Log.v(TAG, "afterTextChanged " + s);
			HtcListView listView = getListView();
			if (listView != null) {
				if(null!=listView.getAdapter() && checkFilterable(listView)){
					mFilterString = s.toString().trim();
            		if (beforeLen == 0 && currentLen > 0) {
            			if(mActionBarSearch!=null) mActionBarSearch.setClearIconVisibility(View.VISIBLE);
            			listView.setFilterText(mFilterString);

            		}
            		if (beforeLen > 0 && currentLen == 0) {
            			if(mActionBarSearch!=null) mActionBarSearch.setClearIconVisibility(View.GONE);
            			listView.setFilterText(mFilterString);
            		}
            		if (beforeLen > 0 && currentLen > 0) {
            			listView.setFilterText(mFilterString);
            		}

				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence buffer, int start, int olen, int nlen) {
			beforeLen = buffer.length();
		}

		@Override
		public void onTextChanged(CharSequence buffer, int start, int olen, int nlen) {
			currentLen = buffer.length();
		}

		/**
		 * Filtering is applied only when the list's adapter implements Filterable and returns a
		 * non-null Filter.
		 */
		private boolean checkFilterable(final HtcListView listView) {
			if (listView != null) {
				final ListAdapter adapter = listView.getAdapter();
				if (adapter != null && adapter instanceof Filterable && ((Filterable)adapter).getFilter() != null) {
					return true;
				}
			}

			return false;
		}

    }

    private TextWatcher mSearchVoiceMailWatch;

    /**
     * With an active search, highlights the matching parts of the name and of the number, keeping
     * the plain text when no marked text is produced. With no filter the row text is left as
     * bound.
     */
    private void updateNameString(VoiceMailsListItemCache cache) {
        if (!TextUtils.isEmpty(mFilterString)) {
            CharSequence name = ContactsUtils.generateMarkedCharSequence(cache.mListItem2LineText.getPrimaryText(),
                    mFilterString, BACKGROUND_SPAN, FOREGROUND_SPAN);
            if (null == name) {
                name = cache.mListItem2LineText.getPrimaryText();
            }
            cache.mListItem2LineText.setPrimaryText(name);


            CharSequence number = name;
            if (null != BACKGROUND_SPAN && null != FOREGROUND_SPAN) {
                number = ContactsUtils.generateMarkedCharSequenceAboutPhoneNumber(cache.mListItem2LineText.getSecondaryText(),
                        mFilterString,BACKGROUND_SPAN.getBackgroundColor(), FOREGROUND_SPAN.getForegroundColor());
            }
            if (null == number) {
                number = cache.mListItem2LineText.getSecondaryText();
            }
            cache.mListItem2LineText.setSecondaryText(number);
        }
    }

	/**
	 * Shows a loading icon on the time stamp only when the RCS service is available and the row's
	 * icon column is "1" with package "rcse". Other rows get no end icon.
	 */
	public void rcsForCallHistory(VoiceMailsListItemCache cache) {

        if (!RCSeUtils.getRCSServiceCapability()) {
            return;
        } else {
            String rpkg = cache.mResPackage;
            String ricon = cache.mResIcon;
            if (rpkg != null && ricon != null) {
                if (ricon.equals("1") && rpkg.equals("rcse")) {
                    ((HtcListItem2LineStampIcon) cache.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, getResources().getDrawable(ResourcesUtils.IndicatorIcon.getRcsLoadingIcon()), null);
                } else {
                    ((HtcListItem2LineStampIcon) cache.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
                }
            } else {
                ((HtcListItem2LineStampIcon) cache.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
            }

        }
    }

	/**
	 * Returns the number unchanged in both branches. mCountryIso only decides whether a log line
	 * is written.
	 */
	private String getFormatNumberString(String origNumber) {
		String formatNumber = null;
		if (mCountryIso == null) {
			Log.v(TAG, "get no format number");
			formatNumber = origNumber;
		} else {
			formatNumber = origNumber;
		}

		return formatNumber;

	}

	/**
	 * Builds "label number". A leading '+' is preceded by a left-to-right mark. In RTL layouts
	 * with an RTL label, the number is wrapped as left-to-right so its digits are not reordered.
	 * An empty label returns the number unchanged.
	 */
	private static String createDisplayNumber(String strNumber, String strTypeLabel, Resources resource, boolean isRTL) {

        String displayNumber = strNumber;
        if (!TextUtils.isEmpty(strTypeLabel)) {
            StringBuilder builder = new StringBuilder();

            builder.append(strTypeLabel).append(" ");

            // Keep a leading '+' rendered left-to-right.
            if (null != strNumber && strNumber.charAt(0) == '+') {
            	builder.append('\u200e');
            }
            String transferedNumber = strNumber;
            if (isRTL) {
                BidiFormatter formatter = BidiFormatter.getInstance();
                if (formatter != null && !TextUtils.isEmpty(strNumber) && formatter.isRtl(strTypeLabel)) {
                    transferedNumber = formatter.unicodeWrap(strNumber, TextDirectionHeuristics.LTR);
                }
            }
            builder.append(transferedNumber);

            displayNumber = builder.toString();
        }
        return displayNumber;
    }

    /**
     * Every receiver is registered on the application context and must be removed in
     * onDestroyView, or it keeps this fragment reachable after its view is gone.
     */
    private void registerIMEChangeReceiver() {
		IntentFilter mHTCIMEFilter = new IntentFilter("HTC_IME_CURRENT_STATE");
        mAppContext.registerReceiver(mHTCIMEReceiver, mHTCIMEFilter);
    }

    private void unregisterIMEChangeReceiver() {
        mAppContext.unregisterReceiver(mHTCIMEReceiver);
    }

    private void registerTimeFormatChangeReceiver() {
        IntentFilter timeFormatChangeIntentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        mAppContext.registerReceiver(mIntentReceiver, timeFormatChangeIntentFilter);
    }

    private void unregisterTimeFormatChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiver);
    }

    /**
     * Rebuilds the date/time cache from the current cursor, drops and redraws the date headers,
     * and refreshes the fast-scroll indexer, so rows and headers follow the new time, date format,
     * locale or time zone.
     */
    private void updateTimeString() {
        if (null!=mVoiceMailAdapter)
        {
            mVoiceMailAdapter.cacheTimeDateString(mVoiceMailAdapter.getCursor());
            mVoiceMailAdapter.resetHeader();
            mVoiceMailAdapter.notifyDataSetChanged();
            if(mVoiceMailAdapter.getCursor()!=null){
                mVoiceMailAdapter.updateIndexer(mVoiceMailAdapter.getCursor());
            }
        }
    }

    private void registerDateFormatChangeReceiver() {
        IntentFilter dateFormatChangeIntentFilter = new IntentFilter("com.htc.intent.action.TIMEFORMAT_CHANGED");
        mAppContext.registerReceiver(mIntentReceiverForDateFormatChange, dateFormatChangeIntentFilter);
	}

    private void unregisterDateFormatChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForDateFormatChange);
	}

    private void registerDateChangeReceiver() {
        IntentFilter dateChangeIntentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForDateChange, dateChangeIntentFilter);
	}

    private void unregisterDateChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForDateChange);
	}

    private void registerLocaleChangeReceiver() {
        IntentFilter localeChangeIntentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForLocaleChange, localeChangeIntentFilter);
	}

    private void unregisterLocaleChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForLocaleChange);
	}

    private void registerTimeZoneChangeReceiver() {
        IntentFilter timeZoneChangeIntentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForTimeZoneChange, timeZoneChangeIntentFilter);
	}

    private void unregisterTimeZoneChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForTimeZoneChange);
	}

    private void registerEmergencyModeChangeReceiver() {
        IntentFilter emergencyModeChangeIntentFilter = new IntentFilter("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED");
        mAppContext.registerReceiver(mIntentReceiverForEmergencyMode, emergencyModeChangeIntentFilter);
	}
    private void unregisterEmergencyModeChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForEmergencyMode);
	}

    private void unregisterOnBackKeyPressListener() {
        Class<BaseMainActivity> c = BaseMainActivity.class;
        Activity a = getActivity();
        if(c.isInstance(a) && mVoiceMailFragmentOnBackKeyPressListener != null) {
        	((BaseMainActivity)a).unregisterOnBackKeyPressListener(mVoiceMailFragmentOnBackKeyPressListener);
        }
    }
    /**
     * Consumes the back key only while the keyboard is hidden, this tab is in the foreground and
     * search mode is showing. In that case it clears the text and returns to the normal bar
     * instead of letting the activity handle back.
     */
    public boolean onKeyPressBack() {
		Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
		Fragment obj = getParentFragment();
		boolean keyPressStatus = false;
		if (c.isInstance(obj)) {
			if (!isIMEShown && mIsForegroundActivity) {
                ActionBarContainer container = mActionBar == null ? null : mActionBar.getSearchContainer();
				if (container != null && container.getVisibility() == View.VISIBLE && ((BaseCarouselFragment)obj).getInSearchMode()) {
					if(mActionBarSearch!=null) {
						mActionBarSearch.getAutoCompleteTextView().setText("");
					}
					((BaseCarouselFragment)obj).setInSearchMode(false);
					mActionBar.switchContainer();
				    keyPressStatus = true;
				}
			}
		}
		return keyPressStatus;
    }

    /**
     * True only while the fragment is in the foreground, visible, attached and not destroyed,
     * removing or detached. The back-key listener uses it so hidden or dying instances ignore back
     * presses.
     */
    protected boolean canRequestFocus() {
    	return mIsForegroundActivity && !isHidden() && (isAdded() && !mIsDestroy && !isRemoving() && !isDetached() ? true : false);
    }
    /**
     * Holds the fragment weakly so the activity's listener list does not keep it alive. A
     * collected or inactive fragment reports the key as not handled.
     */
    private static class VoiceMailFragmentOnBackKeyPressListener implements BaseMainActivity.OnBackKeyPressListener {
    	WeakReference<BrowseVoiceMailFragment> fragmentRef;
    	public VoiceMailFragmentOnBackKeyPressListener(BrowseVoiceMailFragment fragment) {
    		if(fragment != null) {
    			fragmentRef = new WeakReference<BrowseVoiceMailFragment>(fragment);
    		}
    	}
		public boolean onBackKeyPress() {
			BrowseVoiceMailFragment f = null;
			if(fragmentRef != null) {
				f = fragmentRef.get();
			}
			return (f != null && f.canRequestFocus()) ? f.onKeyPressBack() : false;
		}
    }

    /**
     * Requeries on any call-log change only while the fragment is not resumed and not in delete
     * mode.
     */
    private static class CallLogChangeObserver extends ContentObserver {
        WeakReference<BrowseVoiceMailFragment> fragmentRef;

        public CallLogChangeObserver(Handler handler, BrowseVoiceMailFragment f) {
            super(handler);
            fragmentRef = new WeakReference<BrowseVoiceMailFragment>(f);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseVoiceMailFragment f = fragmentRef.get();
            if (f != null && !f.isResumed() && !f.mIsDeleteAction) {
                if (DEBUG) {
                    Log.d(TAG, "onChange of CallLogChangeObserver");
                }
                f.startQuery();
            }
        }
    }

    /**
     * A contact change only marks the list dirty. The next onTabChangedResume clears cached
     * contact info and requeries.
     */
    private static class ContactChangeObserver extends ContentObserver {
        WeakReference<BrowseVoiceMailFragment> fragmentRef;

        public ContactChangeObserver(Handler handler, BrowseVoiceMailFragment f) {
            super(handler);
            fragmentRef = new WeakReference<BrowseVoiceMailFragment>(f);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseVoiceMailFragment f = fragmentRef.get();
            if (f != null && f.isAdded()) {
                if (DEBUG) {
                    Log.d(TAG, "onChange of ContactChangeObserver");
                }
                f.notifyDirty();
            }
        }
    }

    /**
     * Entry of the adapter's request queue. key is looked up in mContactInfo by queryContactInfo.
     */
    private static final class CallerInfoQuery {
    	String key;
        String number;
        int position;
        String name;
        int numberType;
        String numberLabel;
        long person;
    }

    /**
     * Uses the country detector when it returns an ISO code, and otherwise the default locale's
     * country, which may be an empty string.
     */
    private void updateCountIso(Context context) {

		Log.v(TAG, "start country code");
		String countryIso = null;
		if(null != context)
		{
			final Object detector = AndroidUndocumentedAPIs.CountryDetectorUtils.detectCountry(context);
			if (null != detector) {
				countryIso = AndroidUndocumentedAPIs.CountryUtils.getCountryIso(detector);
			}
		}
		if (null == countryIso) {
			Locale locale = Locale.getDefault();
			if (null != locale) {
				countryIso = locale.getCountry();
			} else {
				countryIso = null;
			}
		}
        Log.v(TAG, "country Iso:" + countryIso);
		mCountryIso = countryIso;
    }

}
