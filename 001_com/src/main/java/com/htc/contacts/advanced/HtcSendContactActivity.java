/*
 * Lets the user choose which fields of one contact, or of the device owner's profile card, go into
 * a vCard, then either hands that vCard to a chosen transport or returns it to the caller.
 * onCreate finds out which transports are installed and reads the intent, then resolves a lookup
 * URI on a background thread. The handler then creates the contact info and loads it on a second
 * thread; when the load messages arrive, buildEntries turns the raw-contact entities into
 * checkable rows in mSections. One index, mSelectedSendVia, is shared by three parallel vectors
 * and the mSendVias array, and it also decides whether the photo row is shown. doSend passes the
 * data ids of the checked rows to VCardComposer, then either starts the transport through
 * startActivityToSendVcard or sets the activity result.
 */
package com.htc.contacts.advanced;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.HtcProfileContactInfo;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.link.ContactLinkActivity;
import com.htc.contacts.link.pickPhotoAdapter;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.util.AsyncResult;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SNUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactslib.util.cProfileUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.vcard.VCardComposer;
import com.htc.vcard.VCardConfig;
import com.htc.vcard.VCardUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class HtcSendContactActivity extends BaseListActivity
{
    private static final String TAG = "HtcSendContactActivity";

    /**
     * Message codes for mLocalHandler. NFC_SENT_COMPLETE (1) goes through the same handler, so all
     * three codes must stay distinct.
     */
    private static final int CONTACTS_CHANGED_MESSAGE = 2;
    private static final int LOOKUP_URI_READY_MESSAGE = 3;

    /**
     * Created on the main thread once the lookup URI is known and filled by LoadContactInfo on a
     * worker thread. Every build* method reads its entities, so none of them may run before
     * LOOKUP_URI_READY_MESSAGE has been handled.
     */
    private HtcContactInfo mContactInfo;
    /**
     * Stays true until a load result has been applied while the activity is in the foreground.
     * onResume rebuilds the list when it is still set, which covers loads that finished while the
     * activity was in the background.
     */
    private boolean mIsDirty = true;
    /**
     * One-shot guards so each kind of load result triggers dataChanged at most once, even if the
     * same result string is delivered again.
     */
    private boolean mENTITY_QUERY_COMPLETED = false;
    private boolean mCONTACT_INFO_COMPLETED = false;

    /**
     * Adapter over mSections; dataChanged creates it lazily and onDestroy drops it.
     */
    private ViewAdapter mLocalAdapter;
    /**
     * Rows in display order. Adapter positions index this list directly, while list-view positions
     * are shifted by one because of the separator header.
     */
    private ArrayList<ViewEntry> mSections = new ArrayList<ViewEntry>();
    /**
     * Array copy of mSendViaValues made at the end of onCreate and indexed by mSelectedSendVia.
     * When no transport was found it has length 1 and holds null, because toArray returns the
     * supplied one-slot array and sets the slot past the list's end to null.
     */
    private Integer[] mSendVias = null;
    /**
     * Photo row built by buildEntries when a usable photo id exists. addOrRemovePhotoEntry puts
     * this same instance into mSections or takes it out, depending on the transport.
     */
    ViewEntry mPhotoEntry;
    /**
     * The send-via row. The adapter's bindView writes its view field and setSendViaItem reads it,
     * so the row must have been rendered before the transport can be changed.
     */
    ViewEntry mSendViaEntry;
    protected static final String[] RAW_RAWCONTACTS_PROJECTION =
    {
            "_id",
            "display_name",
            "contact_id",
            "account_name",
            "account_type",
            "deleted",
            "aggregation_mode",
            "photo_id"
    };
	/**
	 * Starts as the intent data, or as the profile contact URI. A worker thread replaces it with
	 * the lookup URI before posting LOOKUP_URI_READY_MESSAGE, and doSend takes the contact id from
	 * its last path segment.
	 */
	private Uri mUri;
	/**
	 * Concatenated vCard text produced by doSend; it stays empty until the composer has run.
	 */
	private String mVcard = "";
	private String mFileName = null;
	/**
	 * Optional recipient extras copied from the launching intent and forwarded unchanged on the
	 * transport intent.
	 */
	private String mEXTRA_EMAIL = null;
	private String mEXTRA_PHONE_NUMBER = null;
	
	/**
	 * MODE_GET_VCARD is selected by the com.htc.contacts.ACTION_GET_VCARD action. It hides the
	 * send-via row and returns the vCard as the activity result instead of sending it; of all
	 * transports, only MMS is still probed in this mode.
	 */
	private int mMode = 0;
	private final int MODE_SEND_CONTACT = 0;
    private final int MODE_GET_VCARD = 1;
    
    /**
     * When set, the profile is exported instead of a regular contact: the composer reads from the
     * profile URIs, the title text changes, and the line-number row may be offered.
     */
    private boolean mIsMyContactCard;
    private View mSeparatorHeader;
    HtcFooterButton mSendButton;
    
    /**
     * Photo data ids offered in the pick-photo dialog. They are stored in the same order as the
     * rows of mPickPhotoCursor, so a dialog position indexes this vector directly.
     */
    private Vector<Long> mPhotoIds = new Vector<Long>();
    /**
     * Photo ids from skipped account types or flagged with data7 = 1. getPhotoId never returns one
     * of these as the default photo.
     */
    private Vector<Long> mFacebookPhotoIds = new Vector<Long>();
    /**
     * Account label for each offered photo id, shown as the second line of the photo row.
     */
    private HashMap<Long, String> mAccountNames = new HashMap<Long, String>();
    private MatrixCursor mPickPhotoCursor = null;
    
    /**
     * Three parallel lists filled together in onCreate: the dialog label, the APP_* code and the
     * row summary text of each transport. mSelectedSendVia indexes all three, so an entry must be
     * appended to every list or to none.
     */
    private Vector<String> mSendViaNames = new Vector<String>();
    private Vector<Integer> mSendViaValues = new Vector<Integer>();
    private Vector<String> mSendContactTextViaNames = new Vector<String>();
    /**
     * Index into the parallel send-via lists. It is 0, the first detected transport, unless the
     * DefaultSendVia extra names a transport that was detected.
     */
    private int mSelectedSendVia = 0;
    private String mDefaultSendVia = null;
    /**
     * When true, the send-via row is greyed out and taps on it are ignored. It is only set when
     * the requested default transport was actually found.
     */
    private boolean mRestrictSendVia = false;
    /**
     * True only in send mode when no transport was detected. It empties the send-via summary,
     * disables that row and keeps the Send button off.
     */
    private boolean mNoSourceToSendVia = false;
    
    /**
     * Transport codes stored in mSendViaValues and switched on in startActivityToSendVcard;
     * setDefaultSendVia maps the DefaultSendVia extra names onto them.
     */
    private final static int APP_SMS         = 1;
    private final static int APP_MMS         = 2;
    private final static int APP_Mail        = 3;
    private final static int APP_Gmail       = 4;
    private final static int APP_BlueTooth   = 5;
    private final static int APP_CloseConnect   = 6;
    private final static int APP_NFC   = 7;
    private final static int APP_Irda = 8;
	
    /**
     * Created in onCreate if missing; doSend writes <display name>.vcf here only on the APP_Gmail
     * branch.
     */
    static final String VCARD_ROOT_PATH = "/data/misc/vcard";
    private static final int NFC_SENT_COMPLETE = 1;
    
    /**
     * Created on the first NFC send and reused afterwards; dismissing it finishes the activity.
     */
    private HtcProgressDialog mProgressDialog = null;
    private DetailActionBar mLocalActionBar = null;
    
    /**
     * Read from the VCARDForSMS extra only when the device does not support photos in SMS vCards.
     * When true, the photo row is hidden whichever transport is chosen.
     */
    private boolean mVCARDForSMS = false;
    /**
     * Line number read from the telephony service for the profile card. doSend adds it as a TEL
     * line when mViewEntryMSISDN is checked.
     */
    private String mMSISDN = null;
    private ViewEntry mViewEntryMSISDN = null;
    /**
     * Filled by getDefaultSmsPackageName on the first successful lookup.
     */
    private String mDefaultSmsPackageName = null;
    
	/**
	 * Runs on the main thread and receives every result from the worker threads, so list rebuilds
	 * and view updates happen only here or in UI callbacks.
	 */
	private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTACTS_CHANGED_MESSAGE:
                {
                    // Marked dirty first. It is cleared below only when a result string is applied
                    // in the foreground; otherwise onResume rebuilds later.
                    mIsDirty = true;
                    if(mIsForegroundActivity) {
                        AsyncResult result = (AsyncResult) msg.obj;
                        if (result!=null && result.result instanceof String) {
                            // Entity load finished: rebuild the rows once, because every build*
                            // method reads the entities.
                            if ("ENTITY_QUERY_COMPLETED".equals((String) result.result)) {
                                if(!mENTITY_QUERY_COMPLETED){
                                    dataChanged();
                                    mENTITY_QUERY_COMPLETED = true;
                                }
                            }
                            // refresh the ui header once the contact info is loaded
                            if ("CONTACT_INFO_COMPLETED".equals((String) result.result)) {
                                if(mIsMyContactCard){
                                    ContactsUtils.updateContactCardTitle(HtcSendContactActivity.this, mContactInfo, getString(R.string.menu_sendMyContactCard), mLocalActionBar);
                                }else{
                                    ContactsUtils.updateContactCardTitle(HtcSendContactActivity.this, mContactInfo, getString(R.string.menu_sendContactAsVcard), mLocalActionBar);
                                }
                                // Contact info finished: rebuild once more so the name row and the
                                // photo-dependent rows reflect the loaded data.
                                if(!mCONTACT_INFO_COMPLETED){
                                    dataChanged();
                                    mCONTACT_INFO_COMPLETED = true;
                                }
                            }
                            mIsDirty = false;
                        }
                    }
                }
    			break;
                
                case NFC_SENT_COMPLETE:
                    Toast.makeText(HtcSendContactActivity.this,
                            R.string.theContactIsSentViaNFC, Toast.LENGTH_SHORT).show();
                    // The progress dialog exists at this point because the NFC branch creates it
                    // before the transfer starts; its dismiss listener then finishes the activity.
                    mProgressDialog.dismiss();
                    break;
                    
    			case LOOKUP_URI_READY_MESSAGE:
    			    // A null URI means that neither the intent data nor the cached profile ids
    			    // produced a contact, so there is nothing to export.
    			    if (mUri == null) {
    			        Log.d(TAG, "mUri is null, call finish() to close activity...");
    			        finish();
    			    } else {
    			        if (mIsMyContactCard) {
    			            // Profile cards are loaded through HtcProfileContactInfo with this
    			            // activity as context; regular contacts use HtcContactInfo with the
    			            // application context.
    			            mContactInfo = new HtcProfileContactInfo(mUri, HtcSendContactActivity.this);
    			            mContactInfo.mContactType = 999;
    			        } else {
    			            mContactInfo = new HtcContactInfo(mUri, mAppContext);
    			        }
                        // The handler is registered before the load thread starts.
                        // ENTITY_QUERY_COMPLETED results reach the case above only through this
                        // registration, since nothing else in this class posts them.
                        mContactInfo.registerForChangedNotification(mLocalHandler, CONTACTS_CHANGED_MESSAGE, null);
                        // The full load runs off the main thread; LoadContactInfo posts
                        // CONTACT_INFO_COMPLETED back to this handler when it is done.
                        LoadContactInfo loadContactInfo = new LoadContactInfo();
                        Thread loadContactInfoThread = new Thread(loadContactInfo);
                        loadContactInfoThread.start();
    			    }
    				break;

    			default:
    			    break;
            }
        }
    };
	
	/**
	 * Worker that fills mContactInfo and reports back through mLocalHandler. If the activity is
	 * already finishing it skips the load, and in that case no completion message is posted.
	 */
	public class LoadContactInfo implements Runnable {
        @Override
        public void run() {
            if (!isFinishing()) {
                mContactInfo.buildAllInfo();
                
                AsyncResult ar = new AsyncResult(null, "CONTACT_INFO_COMPLETED", null);
                Message msg = mLocalHandler.obtainMessage(CONTACTS_CHANGED_MESSAGE, ar);
                msg.sendToTarget();
            }
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consumes the search key so that it does nothing on this screen.
	    if(keyCode == KeyEvent.KEYCODE_SEARCH) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
    /**
     * The back-up arrow in the detail action bar behaves like the system back key.
     */
    protected void initActionBar() {
        mLocalActionBar = new DetailActionBar(this, getActionBar(), 2);
        mLocalActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    Log.d(TAG, "onCreate()...");
	    
		super.onCreate(savedInstanceState);
		
		// When the permission check returns true, the activity finishes at once, before any view,
		// directory or thread is set up.
		if(RequestPermissionsActivity.startPermissionActivity(this)){
			finish();
			return;
		}
		
		initActionBar();
		setContentView(R.layout.specific_generic_overlap_listview_footer_layout);

        // Makes sure the vCard directory exists before doSend may write a file into it.
        File rootPath = new File(VCARD_ROOT_PATH);
        if(!rootPath.exists()){
            rootPath.mkdirs();
        }
         
        Intent intent = this.getIntent();
        String action = intent.getAction();
        // Any other action, including none, selects send mode.
        if ( action != null && action.equals("com.htc.contacts.ACTION_GET_VCARD") )
            mMode = MODE_GET_VCARD;
        else
            mMode = MODE_SEND_CONTACT;
        
        // The VCARDForSMS extra is read only when the device cannot send photos in SMS vCards;
        // otherwise mVCARDForSMS stays false.
        if(!FeatureUtil.supportSendVCardPhotoBySMS()) {
            mVCARDForSMS = intent.getBooleanExtra("VCARDForSMS", false);
        }
        
        // Detection order sets list order, and index 0 is the default choice. With isAABEnabled,
        // MMS comes before SMS; otherwise SMS comes first. SMS is added only in send mode, while
        // MMS is added in both modes.
        if(FeatureUtil.isAABEnabled()) {
            
            if(isMMSAppExists()){
                /*Send Via MMS*/
                mSendViaNames.add(getString(R.string.send_via_mms));
                mSendViaValues.add(Integer.valueOf(APP_MMS));
                mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_mms));
            }else{
                Log.d(TAG, "MMS application is not exists");
            }
            
            if(isSMSAppExists() && (mMode == MODE_SEND_CONTACT)){
                /*Send Via SMS*/
                mSendViaNames.add(getString(R.string.send_via_sms));
                mSendViaValues.add(Integer.valueOf(APP_SMS));
                mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_sms));
            }else{
                Log.d(TAG, "SMS application is not exists");
            }
            
        }else {
            
            if(isSMSAppExists() && (mMode == MODE_SEND_CONTACT)){
                /*Send Via SMS*/
                mSendViaNames.add(getString(R.string.send_via_sms));
                mSendViaValues.add(Integer.valueOf(APP_SMS));
                mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_sms));
            }else{
                Log.d(TAG, "SMS application is not exists");
            }
            
            if(isMMSAppExists()){
                /*Send Via MMS*/
                mSendViaNames.add(getString(R.string.send_via_mms));
                mSendViaValues.add(Integer.valueOf(APP_MMS));
                mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_mms));
            }else{
                Log.d(TAG, "MMS application is not exists");
            }
            
        }
        
		// The remaining transports follow in a fixed order and are added only in send mode. Each
		// one is appended to all three parallel lists at once.
		if(isHtcMailAppExists() && (mMode == MODE_SEND_CONTACT)){
			/*Send Via Email*/
		    mSendViaNames.add(getString(R.string.nn_mail));
		    mSendViaValues.add(Integer.valueOf(APP_Mail));
			mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_mail));
        }else{
        	Log.d(TAG, "Mail application is not exists");
        }

        if(isGmailAppExists() && (mMode == MODE_SEND_CONTACT)){
			/*Send Via Gmail*/
            mSendViaNames.add(getString(R.string.send_via_gmail));
            mSendViaValues.add(Integer.valueOf(APP_Gmail));
            mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_gmail));
        }else{
            Log.d(TAG, "Gmail application is not exists");
        }

		if(isBTAppExists() && (mMode == MODE_SEND_CONTACT)){
			/*Send Via BlueTooth*/
		    mSendViaNames.add(getString(R.string.nn_bluetooth));
            mSendViaValues.add(Integer.valueOf(APP_BlueTooth));
            mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_bluetooth));
        }else{
        	Log.d(TAG, "Mail application is not exists");
        }
		
		if(isIrdaAppExists() && (mMode == MODE_SEND_CONTACT)){
            /*Send Via Irda*/
		    mSendViaNames.add(getString(R.string.send_via_irda));
            mSendViaValues.add(Integer.valueOf(APP_Irda));
            mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_irda));
        } else {
            Log.d(TAG, "Irda application is not exists");
        }
		
		if(isCloseConnectExists() && (mMode == MODE_SEND_CONTACT)){
            /*Send Via CloseConnect*/
		    mSendViaNames.add(getString(R.string.send_via_close_connect));
            mSendViaValues.add(Integer.valueOf(APP_CloseConnect));
            mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_close_connect));
        }else{
            Log.d(TAG, "CloseConnect application is not exists");
        }
		
		if(isNFCExists() && (mMode == MODE_SEND_CONTACT)){
            /*Send Via NFC*/
            mSendViaNames.add(getString(R.string.send_via_nfc));
            mSendViaValues.add(Integer.valueOf(APP_NFC));
            mSendContactTextViaNames.add(getString(R.string.htc_menu_send_contact_via_nfc));
        }else{
            Log.d(TAG, "NFC is not exists");
        }
		
		// With an empty list, toArray(new Integer[1]) returns the given one-slot array with its
		// slot set to null, so mSendVias.length is 1 and mSendVias[0] is null. The null checks in
		// getSelectedColumns and addOrRemovePhotoEntry rely on this.
		mSendVias = mSendViaValues.toArray(new Integer[1]);
		
		// Example: in send mode with no messaging, mail, Bluetooth, IrDA, CloseConnect or NFC
		// transport found, this gives true. In get-vCard mode it is always false.
		mNoSourceToSendVia = ( mSendContactTextViaNames == null || mSendContactTextViaNames.size() == 0 ) && mMode == MODE_SEND_CONTACT;
		
		mEXTRA_EMAIL = intent.getStringExtra(android.content.Intent.EXTRA_EMAIL);
		mEXTRA_PHONE_NUMBER = intent.getStringExtra(android.content.Intent.EXTRA_PHONE_NUMBER);
		mUri = intent.getData();
		mIsMyContactCard = intent.getBooleanExtra("isMyContactCard", false);
		mDefaultSendVia = intent.getStringExtra("DefaultSendVia");
		// A requested default is applied only when some transport exists. RestrictSendVia is
		// honoured only if the name matched an available transport, so an unknown or missing
		// transport never locks the row.
		if(mDefaultSendVia != null && !mNoSourceToSendVia ){
		    if(setDefaultSendVia(mDefaultSendVia)) {
		        mRestrictSendVia = intent.getBooleanExtra("RestrictSendVia", false);
		    }
		}
		
		// No uri is passed for my contact card, take the contact id from the cached profile ids
		if (mIsMyContactCard) {
		    // For the profile card without intent data, the contact id comes from the cached
		    // profile ids. If the cache lacks contact_id, mUri stays null and the handler finishes
		    // the activity.
		    if (mUri == null) {
		        long lContactId = -1;
		        Bundle myContactIds = cProfileUtils.getCacheProfileIds(getContentResolver());
		        if (myContactIds != null && myContactIds.containsKey("contact_id")) {
		            lContactId = myContactIds.getLong("contact_id");
		            mUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lContactId);
		        }
		    }
		}
		
		// Resolve the lookup uri off the main thread
        new Thread() {
            @Override
            public void run() {
                if (mUri != null) {
                    mUri = ContactsContract.Contacts.getLookupUri(getContentResolver(), mUri);
                }
                mLocalHandler.obtainMessage(LOOKUP_URI_READY_MESSAGE).sendToTarget();
            }
        }.start();
        
		HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout)findViewById(R.id.buttonLayout);

		// Get-vCard mode relabels the buttons as OK/Cancel. In both modes button 1 runs doSend and
		// button 2 closes the activity without setting a result.
		buttonLayout.rebuildButtons("send_cancel");
		if(mMode ==  MODE_GET_VCARD)
		    buttonLayout.rebuildButtons("ok_cancel");
		mSendButton = buttonLayout.getButton1View();
		mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSend();
			}
		});
		// Kept disabled until checkAllUnSelectedOrNot finds a checked row, which first happens
		// after the contact data has loaded.
		mSendButton.setEnabled(false);

		View mCancelButton = buttonLayout.getButton2View();
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    finish();
			}
		});
	}

	/**
	 * Maps the DefaultSendVia name, ignoring case, to an APP_* code and selects that code's
	 * position in mSendViaValues. Example: "mms" gives APP_MMS; if SMS was detected first and MMS
	 * second, mSelectedSendVia becomes 1 and the method returns true. Unknown names, or transports
	 * that were not detected, leave the selection at 0 and return false.
	 */
	private boolean setDefaultSendVia( String defaultSendVia ){
	    boolean defaultSendViaSetSuccess = false;
	    
	    int app = -1;
	    int app_idx = -1;
        if ( "SMS".equalsIgnoreCase(defaultSendVia) ){
            app = APP_SMS;
        } else if ( "MMS".equalsIgnoreCase(defaultSendVia) ) {
            app = APP_MMS;
        } else if ( "Mail".equalsIgnoreCase(defaultSendVia) ) {
            app = APP_Mail;
        } else if ( "Gmail".equalsIgnoreCase(defaultSendVia) ) {
            app = APP_Gmail;
        } else if ( "BlueTooth".equalsIgnoreCase(defaultSendVia) ) {
            app = APP_BlueTooth;
        } else if ( "CloseConnect".equalsIgnoreCase(defaultSendVia) ) {
            app = APP_CloseConnect;
        }  else if ( "NFC".equalsIgnoreCase(defaultSendVia) ) {
            app = APP_NFC;
        }  else if ( "Irda".equalsIgnoreCase(defaultSendVia) ) {
            app = APP_Irda;
        }
        
        if ( app != -1 ) {
            app_idx = mSendViaValues.indexOf(Integer.valueOf(app));
            if ( app_idx >= 0 ) {
                mSelectedSendVia = app_idx;
                defaultSendViaSetSuccess = true;
            }
        }
        
        return defaultSendViaSetSuccess;
	}

	/**
	 * SMS is offered only when neither VCardUtils.isSBM nor isKDDI matches, the feature flag
	 * allows vCard by SMS, and at least one activity resolves the compose action with type
	 * text/plain.
	 */
	private boolean isSMSAppExists(){
	    boolean result = false;
	    if(!VCardUtils.isSBM() && FeatureUtil.supportSendVcardBySMS() && !VCardUtils.isKDDI()){
	        PackageManager pm = getPackageManager();
	        Intent intent = new Intent("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
	        intent.setDataAndType(mUri, "text/plain");
	        List<ResolveInfo> list = pm.queryIntentActivities(intent,
	                PackageManager.GET_ACTIVITIES);
	        if( list.size() > 0)
	            result = true;
	    }
	    return result;
	}
	
	/**
	 * When ContactsUtils.isHtcMessageExistAndEnable is true, any activity resolving the compose
	 * action with a vCard type counts. Otherwise MMS is offered only when the default SMS package
	 * is among the ACTION_SEND handlers for text/x-vcard, which matches how
	 * startActivityToSendVcard targets that package.
	 */
	private boolean isMMSAppExists(){
	    boolean result = false;
	    if(VCardUtils.isSBM()){
	        return result;
	    }
	    if( !FeatureUtil.supportMms() ){
	        return result;
	    }
		PackageManager pm = getPackageManager();
		Intent intent = new Intent();
		if (ContactsUtils.isHtcMessageExistAndEnable(mAppContext)) {
		    intent.setAction("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
		    intent.setDataAndType(mUri, "text/x-vcard");
		    List<ResolveInfo> list = pm.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES);
		    if( list.size() > 0)	            
	            return true;
		} else {
		    String defaultSmspackageName = getDefaultSmsPackageName();
		    intent.setAction(Intent.ACTION_SEND);
	        intent.setType("text/x-vcard");
	    	List<ResolveInfo> list = pm.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES);
	    	if( 0 < list.size()){
	    	    for(int i = 0; i < list.size() ; i++){
	    	        Log.d(TAG, "PackageName = " + list.get(i).activityInfo.packageName);
	    	        // A null or empty default SMS package never matches, so MMS is not offered in
	    	        // that case.
	    	        if(defaultSmspackageName != null && !TextUtils.isEmpty(defaultSmspackageName) && defaultSmspackageName.equals(list.get(i).activityInfo.packageName)){
	    	            return true;
	    	        }
	    	    }
	    	}
		}
		
        return result;
	}
	
	/**
	 * Presence is tested by resolving the exact compose component; only a NameNotFoundException
	 * turns the result false.
	 */
	private boolean isHtcMailAppExists(){
	    boolean result = true;
        PackageManager pm = getPackageManager();
        try{
            pm.getActivityInfo(new ComponentName("com.htc.android.mail", "com.htc.android.mail.ComposeActivity") , PackageManager.GET_ACTIVITIES);
        }catch(PackageManager.NameNotFoundException e) {
        	Log.d(TAG, "PackageManager.NameNotFoundException occurred", e);
        	result = false;
        }
        return result;
	}
	
	/**
	 * Resolves the explicit ShareViaActivity component for ACTION_SEND with a vCard type. An empty
	 * result means the package is absent or does not accept that type.
	 */
	private boolean isCloseConnectExists(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName("com.htc.closeconnect.sharevia", "com.htc.closeconnect.sharevia.ShareViaActivity");
	    intent.setType("text/x-vcard");
		PackageManager pm = getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
	    if( list.size() > 0)
	        return true;
		return false;
	}
	
	private boolean isNFCExists(){
	    return NfcHandler.isNFCAvailable(this);
	}
	
	private boolean isGmailAppExists(){
        return false;
    }
    
    /**
     * Requires both the OPP launcher component and a default Bluetooth adapter. Any exception, not
     * only a missing component, gives false.
     */
    private boolean isBTAppExists(){
        boolean result = false;
        PackageManager pm = getPackageManager();
        try{
            pm.getActivityInfo(new ComponentName( "com.android.bluetooth",
                                                  "com.android.bluetooth.opp.BluetoothOppLauncherActivity"),
                                                               PackageManager.GET_ACTIVITIES);
           BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
           Log.v(TAG,"bluetoothAdapter: " + bluetoothAdapter);
           if( bluetoothAdapter != null )
                result = true;
        }catch(Exception e) {
            Log.d(TAG, "PackageManager.NameNotFoundException occurred", e);
        }
        return result;
    }
    
    /**
     * Same component probe as the mail check, applied to the IrDA launcher.
     */
    private boolean isIrdaAppExists(){
        boolean result = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getActivityInfo(new ComponentName("com.htc.irda", "com.htc.irda.app.controller.IrdaOppLauncherActivity"), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "PackageManager.NameNotFoundException occurred", e);
            result = false;
        }
        return result;
    }

	/**
	 * Replaces each character that is reserved on common file systems with an underscore, one for
	 * one, so the length never changes. Example: "A/B: C?" becomes "A_B_ C_". The input must not
	 * be null; callers substitute the unnamed label first.
	 */
	private String replaceInvalidFileChars( String filename ){
	    StringBuffer out = null;
        out = new StringBuffer();  
        for( int i = 0; i< filename.length(); i++ ){
            char ch = filename.charAt(i);
            switch( ch ){
                case '/':
                case '\\':
                case '*':
                case '?':
                case ':':
                case '<':
                case '>':
                case '|':
                case '\"':
                    out.append('_');
                    break;
                default:
                    out.append(ch);
            }
        }
        return out.toString();
	}
	
	/**
	 * Builds the vCard text from the checked rows and dispatches it. It needs mUri and
	 * mContactInfo to be set, which holds once the Send button has been enabled after loading.
	 */
	private void doSend()
	{
		Log.d(TAG, "mUri: " + mUri);
		// For a regular contact mUri is a lookup URI whose last segment is the numeric contact id,
		// so the selection matches Contacts._ID. Example: .../lookup/<key>/57 gives "57".
		String _id = mUri.getLastPathSegment();
		
		String selection = null;
		String[] selectoinArgs = null;
		selection = ContactsContract.Contacts._ID + "=?";
		selectoinArgs = new String[]{_id};
		
		String tmpFilename = null;
		if( mContactInfo.sDisplayName == null )
		    tmpFilename = getString(R.string.people_unnamed);
		else
		    tmpFilename = mContactInfo.sDisplayName;
        tmpFilename = replaceInvalidFileChars(tmpFilename);
        // Example: display name "Team/A" gives VCARD_ROOT_PATH + "/Team_A.vcf".
        mFileName = VCARD_ROOT_PATH + "/" + tmpFilename + ".vcf";
		java.io.Writer writer = null; 
		java.io.OutputStream outputStream = null;
		int selected_pos = mSelectedSendVia;
		// Only the APP_Gmail transport also writes the vCard to a file. For every other transport,
		// writer stays null and only the in-memory buffer is filled.
		if( (isGmailAppExists()) && (mSendVias[selected_pos] == APP_Gmail) ){
		    try
		    {
    		    outputStream = new FileOutputStream(mFileName);
    			writer = new BufferedWriter(new OutputStreamWriter(outputStream));
    			Log.d(TAG, "vCard file is created, filename:" + mFileName);
		    }
    		catch(FileNotFoundException fnfe)
    		{
    			Log.d(TAG, "FileNotFoundException", fnfe);
    		}
		}
        
		// When VCardUtils.isSBM or isKDDI is true, the composer gets a fixed type value instead of
		// VCARD_TYPE_DEFAULT.
		int vcardType = VCardConfig.VCARD_TYPE_DEFAULT;
		VCardComposer composer;
		if (!VCardUtils.isSBM() && !VCardUtils.isKDDI()) {
		   // getSelectedColumns supplies the data row ids the composer may emit, so unchecked rows
		   // are left out of the vCard.
		   composer = new VCardComposer(this,
		            getSelectedColumns(),
		            vcardType);
		} else {
		    composer = new VCardComposer(this,
		            getSelectedColumns(),
		            402653192);
		}
		boolean initial_success = true;
		// Regular contacts are selected by contact id. The profile card is read from the profile
		// contact and raw-entity URIs, ignoring the selection built above.
		if (!mIsMyContactCard) {
		    if (!composer.init(selection, selectoinArgs)) {
	            Log.d(TAG, "VCardComposer init failed!");
	            initial_success = false;
	        }
		} else {
	        Uri profileUri = ContactsContract.Profile.CONTENT_URI;
	        if (!composer.init(profileUri, null, null, null, ContactsContract.RawContactsEntity.PROFILE_CONTENT_URI)) {
	            Log.d(TAG, "VCardComposer init failed!");
	            initial_success = false;
	        }
	    }
		
		// If init fails, no entry is created and mVcard keeps its previous value; terminate still
		// runs below.
		if (initial_success) {
            composer.setRemoveHTCDataValue(true);
    		StringBuffer buf = new StringBuffer();
    		int size = 0;
    		size = composer.getCount();
    
    		Log.d(TAG, "size:" + size);
    		 // Appends one vCard per composer row until the cursor is past the end. A null entry
    		 // stops the loop and keeps what has been built so far.
    		 while(!composer.isAfterLast()){
    
    		    String vcard = composer.createOneEntry();
    		    if(vcard == null) {
    				Log.d(TAG, "composer.createOneEntry() returns null");
    				break;
    		    }
                buf.append(vcard);
    		        
    		    if(writer != null) {
    		        try {
                        writer.write(vcard);
                    } catch (IOException e) {
                        Log.d(TAG, "IOException", e);
                    }
    		    }
             }
			 
			 // The line-number row has id -1, so getSelectedColumns never passes it to the
			 // composer; instead a TEL;CELL line is spliced in front of the first END:VCARD.
			 // Example: "BEGIN:VCARD\n...END:VCARD\n" becomes
			 // "BEGIN:VCARD\n...TEL;CELL:<number>\nEND:VCARD\n". If END:VCARD is missing or sits
			 // at index 0, nothing is inserted.
			 if(FeatureUtil.isSupport_SIM_MSISDN() && mIsMyContactCard && mViewEntryMSISDN != null && mViewEntryMSISDN.isChecked){
			     String mobileTag = "TEL;CELL:"+mMSISDN + "\n";
                 int index = buf.indexOf("END:VCARD");
                 if(index > 0){
                     buf.insert(index, mobileTag);
                 }
			 }
			 mVcard = buf.toString();
		}
        // Releases the composer whether or not init succeeded.
        composer.terminate();

		// Closes the file stream, which is opened only on the APP_Gmail branch.
		if(outputStream != null) {
		    try
            {
                outputStream.close();
            }
            
            catch( IOException ie )
            {
                Log.d(TAG, "IOException occurred", ie );
            }
		}
		
		// Send mode hands off to the chosen transport. Get-vCard mode returns to the caller the
		// text, its bytes, the display name and a CONTENT_VCARD_URI stream for the contact's
		// lookup key.
		if( mMode == MODE_SEND_CONTACT ){
		    startActivityToSendVcard();
		}else{
		    Intent ite = new Intent();
	        ite.setData(mUri);
	        if (mContactInfo.sDisplayName != null) {
                ite.putExtra("name", mContactInfo.sDisplayName);
	        } else {
	            // Falls back to the sanitised unnamed label when the contact has no display name.
	            ite.putExtra("name", tmpFilename);
	        }
	        ite.putExtra("result", mVcard.getBytes());
	        ite.putExtra(android.content.Intent.EXTRA_TEXT, mVcard);
	        ite.setType("text/x-vcard");
	        Uri vCardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                    LinkUtils.getLookupKeyFromUri(mContactInfo.mContactUri));
            ite.putExtra(android.content.Intent.EXTRA_STREAM, vCardUri);
	        setResult(RESULT_OK, ite);
		}
		
        // The activity stays open only for an NFC send, where the progress dialog's dismiss
        // listener finishes it. The short-circuit keeps mSendVias from being indexed in get-vCard
        // mode.
        if(MODE_GET_VCARD == mMode
           || mSendVias[mSelectedSendVia] != APP_NFC) {
            finish();
        }
	}
	
	/**
	 * Builds one intent carrying the display name, the vCard bytes, a CONTENT_VCARD_URI stream and
	 * any forwarded recipient extras, then sets action, target and type per transport before
	 * starting it. NFC is the exception: it passes the bytes to NfcHandler and shows a progress
	 * dialog instead of starting an activity.
	 */
	private void startActivityToSendVcard(){
	    String tmpFilename = null;
	    if( mContactInfo.sDisplayName == null )
	        tmpFilename = getString(R.string.people_unnamed);
	    else
	        tmpFilename = mContactInfo.sDisplayName;
	    tmpFilename = replaceInvalidFileChars(tmpFilename);
      
		int selected_pos = mSelectedSendVia;
	    Intent ite = new Intent();
	    ite.setData(mUri);
	    if (mContactInfo.sDisplayName != null) {
           ite.putExtra("name", mContactInfo.sDisplayName);
	    } else {
	        ite.putExtra("name", tmpFilename);
	    }
	    ite.putExtra("result", mVcard.getBytes());
	    
	    Uri vCardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                LinkUtils.getLookupKeyFromUri(mContactInfo.mContactUri));
        ite.putExtra(android.content.Intent.EXTRA_STREAM, vCardUri);
	    
	    if(mEXTRA_EMAIL != null) ite.putExtra(android.content.Intent.EXTRA_EMAIL, mEXTRA_EMAIL);
	    if(mEXTRA_PHONE_NUMBER != null) ite.putExtra(android.content.Intent.EXTRA_PHONE_NUMBER, mEXTRA_PHONE_NUMBER);

	   // Indexed with mSelectedSendVia. In send mode the Send button can only be enabled when a
	   // transport exists, so this slot is never the null placeholder here.
	   switch (mSendVias[selected_pos]) {
	            case APP_SMS:
	            {
	                /*Send Via SMS*/
	                Log.d(TAG, "Send VCard via SMS");
	                // SMS uses the compose action with type text/plain; the result bytes and
	                // stream extra set above stay on the intent.
	                ite.setAction("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
	                ite.setDataAndType(mUri, "text/plain");
	                break;
	            }
	            
	            case APP_MMS:
	            {
	                /*Send Via MMS*/
	                Log.d(TAG, "Send VCard via MMS");
					// When the message app check passes, the vCard text also goes in EXTRA_TEXT.
					// Otherwise ACTION_SEND is pinned to the default SMS package, matching the
					// check in isMMSAppExists.
					if (ContactsUtils.isHtcMessageExistAndEnable(mAppContext)) { 
	            		ite.setAction("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
	            		ite.putExtra(android.content.Intent.EXTRA_TEXT, mVcard);
	                    ite.setDataAndType(mUri, "text/x-vcard");
	            	}else{
	            		String defaultSmspackageName = getDefaultSmsPackageName();
	            		ite.setAction(Intent.ACTION_SEND);
	                    ite.setPackage(defaultSmspackageName);
	                    ite.setType("text/x-vcard");
	                    ite.putExtra(android.content.Intent.EXTRA_STREAM, vCardUri);
	            	}
	                break;
	            }

	            case APP_Mail:
	            {
	            	/*Send Via Email*/		
	                Log.d(TAG, "Send VCard via Email");
	                ite.setAction(Intent.ACTION_SEND);
	                // The explicit components started here are the same ones probed during
	                // detection in onCreate.
	                ite.setClassName("com.htc.android.mail", "com.htc.android.mail.ComposeActivity"); 
	                ite.setDataAndType(mUri, "text/x-vcard");
	                break; 
	            }

	            case APP_Gmail:
	            {
	                /*Send Via Gmail*/     
	                Log.d(TAG, "Send VCard via Gmail");
	                ite.setAction(Intent.ACTION_SEND);
	                ite.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"); 

                    ite.setDataAndType(mUri, "text/x-vcard");
	                break; 
	            }

                case APP_BlueTooth:
                {
                    /*Send Via BlueTooth*/     
                    Log.d(TAG, "Send VCard via BlueTooth");
                    ite.setAction(Intent.ACTION_SEND);
                    ite.setClassName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"); 
                    ite.setDataAndType(mUri, "text/x-vcard");
                    break; 
                }

                case APP_CloseConnect:
                {
                    /*Send Via CloseConnect*/     
                    Log.d(TAG, "Send VCard via CloseConnect");
                    ite.setAction(Intent.ACTION_SEND);
                    ite.setClassName("com.htc.closeconnect.sharevia", "com.htc.closeconnect.sharevia.ShareViaActivity"); 
                    ite.setDataAndType(mUri, "text/x-vcard");
                    break; 
                }
                
                case APP_NFC:
                {
                    /*Send Via NFC*/     
                    Log.d(TAG, "Send VCard via NFC");
                    // Reads back the same bytes put into the intent above.
                    byte[] vcardBytes = ite.getByteArrayExtra("result");
                    // mLocalHandler is passed along; its NFC_SENT_COMPLETE case shows the toast
                    // and dismisses this dialog.
                    NfcHandler.register(this, vcardBytes, mLocalHandler);
                    if (mProgressDialog == null) {
                        mProgressDialog = new HtcProgressDialog(this);
                        mProgressDialog.setTitle(R.string.htc_menu_send_contact_via_nfc);
                        mProgressDialog.setProgressStyle(0);
                        // The dialog can be cancelled with the back key but not by touching
                        // outside it; either way, dismissal finishes the activity through the
                        // listener.
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(!isFinishing())
                                    finish();
                            }
                        });
                    }
                    // The display name is formatted into the sending message. No startActivity
                    // follows, and doSend skips finish for NFC.
                    String message = String.format(getText(R.string.sendingContactMessage).toString(), mContactInfo.sDisplayName);
                    mProgressDialog.setMessage(message);
                    mProgressDialog.show();
                    return;
                }
                
                case APP_Irda:
                {
                    /*Send Via Irda*/     
                    Log.d(TAG, "Send VCard via Irda");
                    ite.setAction(Intent.ACTION_SEND);
                    ite.setClassName("com.htc.irda", "com.htc.irda.app.controller.IrdaOppLauncherActivity");
                    ite.setDataAndType(mUri, "text/x-vcard");
                    break;
                }

	            default:
	                break;
	        }
	        
	        startActivity(ite);
	}
	
	/**
	 * Collects, in list order, the data row ids of the checked rows for the composer. The photo
	 * row is skipped for SMS and NFC whatever its checkbox state. Rows with id -1 (send-via, line
	 * number, placeholder label) are never passed. With nothing selected it returns an empty array
	 * rather than null.
	 */
	private Long[] getSelectedColumns()
	{
		Vector<Long> arr = new Vector<Long>();
		int num = mLocalAdapter.getCount(), i;
		for(i=0;i<num;++i)
		{
			ViewEntry entry = (ViewEntry) mLocalAdapter.getItem(i);
			// The length and null checks guard against the one-slot null array made when no
			// transport exists.
			if(entry.kind == ViewEntry.KIND_PHOTO && mSendVias.length > mSelectedSendVia && mSendVias[mSelectedSendVia] != null && (mSendVias[mSelectedSendVia] == APP_SMS || mSendVias[mSelectedSendVia] == APP_NFC)){
                continue;
            }
			if(entry.isChecked && entry.id != -1){
				arr.add(entry.id);
			}
		}
		Long[] rtn;
		if(arr.size() == 0){
		    rtn = new Long[0];
		}else{
		    rtn = arr.toArray(new Long[1]);
		    for(i=0;i<arr.size();++i){
		        rtn[i] = arr.get(i).longValue();
		    }
		}
		return rtn;
	}
	
	/*check all unSelected check box or not to enable send button*/
	private void checkAllUnSelectedOrNot(){
		if(!mNoSourceToSendVia){
		    int num = mLocalAdapter.getCount();
			    for(int i=0;i<num;++i)
			    {
			        ViewEntry entry = (ViewEntry) mLocalAdapter.getItem(i);
			        if(entry.isChecked){
			            mSendButton.setEnabled(true);
			            return;
			        }
			    }
		    mSendButton.setEnabled(false);
		}else{
		    mSendButton.setEnabled(false);
		}
	}


	@Override
    protected void onResume() 
    {
	    Log.d(TAG, "onResume()...");
	    
	    // Before loading finishes, mContactInfo is null and nothing is rebuilt. Afterwards, a
	    // dirty flag left by a background load triggers one rebuild and a title refresh.
	    if (mContactInfo == null) {
	        Log.d(TAG, "no contact information");
	        super.onResume();
	        return;
	    }

	    if (mIsDirty) {
	        dataChanged();
	        mIsDirty = false;
	        
            // refresh the ui header when the contact state was dirty.
            if(mIsMyContactCard){
                ContactsUtils.updateContactCardTitle(HtcSendContactActivity.this, mContactInfo, getString(R.string.menu_sendMyContactCard), mLocalActionBar);
            }else{
                ContactsUtils.updateContactCardTitle(HtcSendContactActivity.this, mContactInfo, getString(R.string.menu_sendContactAsVcard), mLocalActionBar);
            }
        }
	    super.onResume();
    }
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		if (mLocalAdapter != null) {
			mLocalAdapter = null;
		}
		if (mSections != null) {
			mSections.clear();
			mSections = null;
		}
		if (mContactInfo != null) {
			mContactInfo.closeAllCursors();
			mContactInfo.destroy();
		}
   }

    /**
     * Rebuilds the rows and then reattaches the adapter. setListAdapter is needed every time
     * because buildEntries detached the adapter while swapping the header.
     */
    private void dataChanged() {
        if (mContactInfo == null) {
            Log.d(TAG, "dataChanged(), mContactInfo is null");
        } else {
            buildEntries();
            
            if (mLocalAdapter == null) {
                mLocalAdapter = new ViewAdapter();
            } else {
                mLocalAdapter.notifyDataSetChanged();
            }

            setListAdapter(mLocalAdapter);

            getListView().invalidate();
            
            checkAllUnSelectedOrNot();
        }
    }

	/**
	 * Rebuilds mSections from the loaded entities in a fixed order: send-via (send mode only),
	 * name, phones, emails and postal addresses, then IM, notes, organization, nickname, website,
	 * event and relation rows, and last the photo row if the transport allows it. Each call
	 * creates fresh ViewEntry objects, so earlier checkbox choices are reset to checked.
	 */
	private void buildEntries() {
		// The old header is removed and the adapter cleared before a new header is added, so
		// header changes happen with no adapter attached; dataChanged attaches it again
		// afterwards.
		if(mSeparatorHeader != null) {
			mList.removeHeaderView(mSeparatorHeader);		
		}

		if(mLocalAdapter != null){
			mList.setAdapter(null);
		}
			
		mSections.clear();
		addSeparatorHeader(R.string.htc_listSeparatorSelectContactInfo);

		if( mMode != MODE_GET_VCARD ){
		    mSendViaEntry = newSendViaEntry(getResources());
		    mSections.add(mSendViaEntry);
		}
		
		// The name row appears only when getDisplayNameId finds a usable structured-name id; it
		// returns -1 otherwise.
		if( mContactInfo.sDisplayName !=null ){
			long displayNameId = getDisplayNameId();
			if(displayNameId != -1){
				ViewEntry nameEntry = newNameEntry(this, mContactInfo.sDisplayName,null,displayNameId);
				mSections.add(nameEntry);
			}
		}
		
		ArrayList<ViewEntry> phoneEntries = buildphoneEntries();
		if (phoneEntries != null && !phoneEntries.isEmpty()) {
			for (ViewEntry entry : phoneEntries) {
				mSections.add(entry);
			}
		}
		
		ArrayList<ViewEntry> mailEntries = buildMailEntries();
		if (mailEntries != null && !mailEntries.isEmpty()) {
			for (ViewEntry entry : mailEntries) {
				mSections.add(entry);
			}
		}
		
		ArrayList<ViewEntry> postalEntries = buildPostalEntries();
		if (postalEntries != null && !postalEntries.isEmpty()) {
			for (ViewEntry entry : postalEntries) {
				mSections.add(entry);
			}
		}
		
		ArrayList<ViewEntry> imEntries = buildImEntries();
		ArrayList<ViewEntry> noteEntries = buildNotesEntries();
		ArrayList<ViewEntry> organizationEntries = buildOrganizationEntries();
		ArrayList<ViewEntry> nicknameEntries = buildNicknameEntries();
		ArrayList<ViewEntry> websiteEntries = buildWebsiteEntries();
		ArrayList<ViewEntry> eventEntries = buildEventEntries();
		ArrayList<ViewEntry> relationShipEntries = buildRelationShipEntries();
		// These seven groups are appended in this order; a group that is empty adds nothing.
		if(( noteEntries != null && !noteEntries.isEmpty() ) ||
		   ( organizationEntries != null && !organizationEntries.isEmpty()) ||
		   ( nicknameEntries != null && !nicknameEntries.isEmpty()) ||
		   ( websiteEntries != null && !websiteEntries.isEmpty()) ||
		   ( eventEntries != null && !eventEntries.isEmpty() ) ||
		   ( imEntries != null && !imEntries.isEmpty() ) ||
		   ( relationShipEntries != null && !relationShipEntries.isEmpty())){
			if( imEntries != null && !imEntries.isEmpty() ) {
				for ( ViewEntry entry : imEntries ) {
					mSections.add(entry);
				}
			}
			if ( noteEntries != null && !noteEntries.isEmpty() ) {
				for ( ViewEntry entry : noteEntries ) {
					mSections.add(entry);
				}
			}
			
			if ( organizationEntries != null && !organizationEntries.isEmpty() ) {
				for ( ViewEntry entry : organizationEntries ) {
					mSections.add(entry);
				}
			}
			
			if ( nicknameEntries != null && !nicknameEntries.isEmpty() ) {
				for ( ViewEntry entry : nicknameEntries ) {
					mSections.add(entry);
				}
			}
			
			if ( websiteEntries != null && !websiteEntries.isEmpty() ) {
				for ( ViewEntry entry : websiteEntries ) {
					mSections.add(entry);
				}
			}
						
			if ( eventEntries != null && !eventEntries.isEmpty()) {
			    for ( ViewEntry entry : eventEntries ) {
			        mSections.add(entry);
			    }
			}

			if ( relationShipEntries != null && !relationShipEntries.isEmpty()) {
			    for ( ViewEntry entry : relationShipEntries ) {
			        mSections.add(entry);
			    }
			}
		}
		
		String category = getString(R.string.menu_sendContactAsVcard);
		if (mIsMyContactCard) {
		    category = getString(R.string.menu_sendMyContactCard);
		}
		// getPhotoId also refills mPhotoIds and the pick-photo cursor, so it must run on every
		// rebuild before the photo dialog can be opened.
		long photo_id = getPhotoId();
		if (photo_id != 0) {
		    mContactInfo.bmRawPhoto = PhotoUtils.loadThumbnail(getContentResolver(), photo_id);
		    // A photo id whose thumbnail cannot be loaded is treated like no photo: the thumbnail
		    // id is reset and no photo row is built.
		    if( mContactInfo.bmRawPhoto == null) {
		        mContactInfo.setThumbnailId(0);
				ContactsUtils.updateContactCardTitle(this, mContactInfo,category, mLocalActionBar);
				mPhotoEntry = null;
			} else {
			    ContactsUtils.updateContactCardTitle(this, mContactInfo,category, mLocalActionBar);
			    mPhotoEntry = newPhotoEntry(getResources(), photo_id);
			}
		} else {
		    mContactInfo.bmRawPhoto = null;
		    mContactInfo.setThumbnailId(0);
			ContactsUtils.updateContactCardTitle(this, mContactInfo,category, mLocalActionBar);
			mPhotoEntry = null;
		}
		
		addOrRemovePhotoEntry();
		// The single-space label is not empty, so newLabelEntry returns a row: a disabled,
		// unchecked placeholder with id -1.
		if(mSections.size() == 0) {
			ViewEntry labelEntry = newLabelEntry(" ");
			mSections.add(labelEntry);
		}
	}

	/**
	 * Keeps the one photo row instance in or out of mSections depending on the transport. It is
	 * removed for SMS or NFC, or when mVCARDForSMS is set; otherwise it is appended at the end if
	 * absent. Nothing happens when there is no photo row. Example: switching from Bluetooth to SMS
	 * removes the row, and switching back appends it again after all other rows.
	 */
	private void addOrRemovePhotoEntry(){
	    boolean isPhotoEntryExist = false;
	    if(mPhotoEntry != null){
	        if( mSections.indexOf(mPhotoEntry) != -1 ) 
	            isPhotoEntryExist = true;
	        else
	            isPhotoEntryExist = false;
	        
	        if ( mSendVias.length > mSelectedSendVia && mSendVias[mSelectedSendVia] != null && (mVCARDForSMS || mSendVias[mSelectedSendVia] == APP_SMS || mSendVias[mSelectedSendVia] == APP_NFC) ) {
	            if( isPhotoEntryExist ) 
	                mSections.remove(mPhotoEntry);
            } else {
                if( !isPhotoEntryExist ) 
                    mSections.add(mPhotoEntry);
            }
	    }
	}
	
    /**
     * Builds a type label from data2 (type) and data3 (custom label). A null or 0 type returns the
     * custom label as is, which may be null. Any other type is looked up among the kind's edit
     * types and that type's string resource is returned, or null if the kind has no such type.
     * Example: a phone with data2 = Phone.TYPE_WORK returns the work type label.
     */
    private String buildActionString(DataKind kind, ContentValues values, boolean lowerCase) {
        Integer type = values.getAsInteger("data2");
        final String label = values.getAsString("data3");
        String rtn = null;
        if (type == null || type == 0) {
            // Call the LABEL as TYPE here, and no need to localize now.
            rtn = label;
        } else {
            AccountType.EditType editType = EntityModifier.getType(kind, type);
            if (editType == null) {
                return null;
            } else {
            	rtn = getString(editType.labelRes);
            	if(rtn == null) {
            		return null;
            	}
            }
        }
        if (lowerCase) {
            rtn = rtn.toLowerCase();
        }
        return rtn;
    }

    /**
     * Formats the row value through the kind's actionBody; returns null when the kind has none or
     * when formatting gives null.
     */
    private String buildDataString(DataKind kind, ContentValues values) {
        String s = null;
        if (kind.actionBody != null) {
            CharSequence cs = kind.actionBody.inflateUsing(this, values);
            if (cs != null) {
                s = cs.toString();
            }
        }
        return s;
    }
    
	/**
	 * Maps a phone type to an action icon. Types not listed, including the -1 used when no type is
	 * stored, fall back to the mobile icon.
	 */
	private int getDrawableIdOfPhoneType(int type) {
		int result = ResourcesUtils.ActionIcon.getActionMobileIcon();
		switch (type) {
		    case CommonDataKinds.Phone.TYPE_HOME:
		    case CommonDataKinds.Phone.TYPE_FAX_HOME:
		        result = ResourcesUtils.ActionIcon.getActionHomeIcon();
		        break;
		    case CommonDataKinds.Phone.TYPE_MOBILE:
		        result = ResourcesUtils.ActionIcon.getActionMobileIcon();
		        break;
		    case CommonDataKinds.Phone.TYPE_WORK:
		    case CommonDataKinds.Phone.TYPE_FAX_WORK:
		    case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
		    case CommonDataKinds.Phone.TYPE_WORK_PAGER:
		        result = ResourcesUtils.ActionIcon.getActionWorkIcon();
		        break;
		    case CommonDataKinds.Phone.TYPE_PAGER:
		        result = ResourcesUtils.ActionIcon.getActionPagerIcon();
		        break;
		    case CommonDataKinds.Phone.TYPE_OTHER:
		    case CommonDataKinds.Phone.TYPE_ASSISTANT: 
		        result = ResourcesUtils.ActionIcon.getActionAssistantIcon();
		        break;
		    case CommonDataKinds.Phone.TYPE_CALLBACK:
		    case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
		    case CommonDataKinds.Phone.TYPE_ISDN:
		    case CommonDataKinds.Phone.TYPE_MAIN:
		    case CommonDataKinds.Phone.TYPE_OTHER_FAX:
		    case CommonDataKinds.Phone.TYPE_TELEX:
		    case CommonDataKinds.Phone.TYPE_TTY_TDD:
		    case CommonDataKinds.Phone.TYPE_MMS:
		        result = ResourcesUtils.ActionIcon.getActionMobileIcon();
		        break;
		    case CommonDataKinds.Phone.TYPE_CAR:
		        result = ResourcesUtils.ActionIcon.getActionCarIcon();
		        break;
		    case CommonDataKinds.Phone.TYPE_RADIO: 
		        result = ResourcesUtils.ActionIcon.getActionRadioIcon();
		        break;
		    default:
		        break;
		}
		return result;
	}

	/**
	 * Returns null for an empty string; otherwise returns a disabled, unchecked row with id -1,
	 * which getSelectedColumns ignores.
	 */
	private ViewEntry newLabelEntry(String string) {

		ViewEntry entry = null;
		if (TextUtils.isEmpty(string)) {
			return null;
		} else {
			entry = new ViewEntry();
			entry.text1 = string;
			entry.enabled = false;
			entry.isChecked = false;
		}
		return entry;
	}
	
	/**
	 * Applies the photo picked at a dialog position, which equals its index in mPhotoIds because
	 * the dialog cursor rows were added in the same order. It sets the row id to that photo's data
	 * id so getSelectedColumns exports it, re-checks the row, updates the header thumbnail and
	 * writes the new texts straight into the bound view.
	 */
	private void setPhotoItemImage(int position){
		long photoId = mPhotoIds.get(position).longValue();
		mContactInfo.bmRawPhoto = PhotoUtils.loadThumbnail(getContentResolver(), photoId); 
		if(mIsMyContactCard){
		    ContactsUtils.updateContactCardTitle(this, mContactInfo, getString(R.string.menu_sendMyContactCard), mLocalActionBar);
		}else{
		    ContactsUtils.updateContactCardTitle(this, mContactInfo, getString(R.string.menu_sendContactAsVcard), mLocalActionBar);
		}
		
		mPhotoEntry.id = photoId;
		mContactInfo.setThumbnailId(photoId);
		mPhotoEntry.isChecked = true;

		String accountName = mAccountNames.get(photoId);
		mPhotoEntry.text1 = getResources().getString(R.string.ContactCardPnVDescriptionOnePhoto);
		mPhotoEntry.text2 = accountName;
	    // The row view must already be bound, since the holder is read from its tag.
	    PhotoListItem item = (PhotoListItem) mPhotoEntry.view.getTag(R.id.htc_list_item_tag);
	    item.mHtcListItem2LineText.setPrimaryText(mPhotoEntry.text1);
	    item.mHtcListItem2LineText.setSecondaryText(mPhotoEntry.text2);
        mLocalAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the chosen photo: the row id becomes 0 and the row is unchecked, so no photo is
	 * exported. For an all-SIM contact, the header shows the SIM slot icon instead of an empty
	 * image.
	 */
	private void removePhotoItemImage(){
	    mContactInfo.bmRawPhoto = null;
	    if(mIsMyContactCard){
	        ContactsUtils.updateContactCardTitle(this, mContactInfo, getString(R.string.menu_sendMyContactCard), mLocalActionBar);
        }else{
            ContactsUtils.updateContactCardTitle(this, mContactInfo, getString(R.string.menu_sendContactAsVcard), mLocalActionBar);
        }

	    mPhotoEntry.id = 0;
	    mContactInfo.setThumbnailId(0);
	    if(mContactInfo.isAllSimAccountType())
        {
            int resID = ResourcesUtils.DefaultIcon.getSIMIconBySlot(SIMAccount.getSlotByHtcExtPhoneType(mContactInfo.getSimTypePhoneType()));
            Bitmap bm = BitmapFactory.decodeResource(getResources(), resID);
            if(bm != null){
                mContactInfo.bmRawPhoto = bm;
            }
        }
	    mPhotoEntry.isChecked = false;
        mPhotoEntry.text1 = getResources().getString(R.string.ContactCardPnVDescriptionOnePhoto);
        mPhotoEntry.text2 = null;
        PhotoListItem item = (PhotoListItem) mPhotoEntry.view.getTag(R.id.htc_list_item_tag);
        item.mHtcListItem2LineText.setPrimaryText(mPhotoEntry.text1);
        item.mHtcListItem2LineText.setSecondaryText(mPhotoEntry.text2);
	    mLocalAdapter.notifyDataSetChanged();
	}
	
    /**
     * The row keeps ViewEntry's default checked state, so a shown photo is exported unless it is
     * removed through the photo dialog.
     */
    private ViewEntry newPhotoEntry(Resources res, long id){
        ViewEntry entry = null;
        if (res == null) {
            return null;
        } else {
            entry = new ViewEntry();
            String accountName = mAccountNames.get(id);
            entry.text1 = res.getString(R.string.ContactCardPnVDescriptionOnePhoto);
            entry.text2 = accountName;
            entry.id = id;
            entry.kind = ViewEntry.KIND_PHOTO;
        }

        return entry;
    }
	
    /**
     * The row summary is the selected transport's text. It is left empty when no transport exists,
     * because get(mSelectedSendVia) on the empty list would fail.
     */
    private ViewEntry newSendViaEntry(Resources res){
        ViewEntry entry = null;
        if (res == null) {
            return null;
        } else {
            entry = new ViewEntry();
            entry.text1 = res.getString(R.string.htc_menu_send_contact_via);
            entry.text2 = mNoSourceToSendVia ? "" : mSendContactTextViaNames.get(mSelectedSendVia);
            entry.kind = ViewEntry.KIND_SEND_VIA;
            entry.isChecked = false;
        }
        return entry;
    }
    
	/**
	 * Overload that drops personId and delegates; returns null for a null context.
	 */
	private ViewEntry newPhoneEntry(
			Context context, String label, String number,
			long id, Uri uri, int type, boolean isPrimary, long personId) {
		return context == null ? null : newPhoneEntry(context,
				label, number, id, uri, type, isPrimary);
	}

	private ViewEntry newPhoneEntry(
			Context context, String label, String number,
			long id, Uri uri, int type, boolean isPrimary) {
		ViewEntry entry = null;
		if (context != null) {
			entry = new ViewEntry();
			String localLabel = label;
			entry.text1 = localLabel;
			entry.text2 = number;
			entry.id = id;
			entry.uri = uri;
			entry.leftIconId = getDrawableIdOfPhoneType(type);
			// text4 marks the super-primary number with the default-indicator string.
			entry.text4 = isPrimary ?
					context.getResources().getString(R.string.phone_default_indicator) : null;
			Uri uriTemp = Uri.fromParts(
					"tel", number, null);
			entry.intent = new Intent("android.intent.action.CALL_PRIVILEGED", uriTemp);
			entry.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			entry.isPrimary = isPrimary;
		}
		return entry;
	}

	/**
	 * A non-empty label argument is used as is; otherwise the platform display label for the type
	 * is used. buildMailEntries always passes a label built from a string resource.
	 */
	private ViewEntry newEmailEntry(Context context, Uri uri, long id,
			int leftIconId, String label, String data, int type,
			boolean isPrimary) {
		ViewEntry viewEntry = new ViewEntry();
		viewEntry.leftIconId = ResourcesUtils.ActionIcon.getActionEmailIcon();
		CharSequence defaultLabel = ContactsUtils.getDisplayLabel(context, Email.CONTENT_ITEM_TYPE, type, label);
		viewEntry.text1 = TextUtils.isEmpty(label) ? defaultLabel.toString() : label;
		viewEntry.text2 = data;
		viewEntry.text4 = isPrimary ?
		context.getResources().getString(R.string.phone_default_indicator) : null;
		viewEntry.id = id;
		viewEntry.kind = ViewEntry.KIND_EMAIL;
		viewEntry.isPrimary = isPrimary;
		Intent intent = ContactsUtils.getIntentSendEmail(data);
		viewEntry.intent = intent;
		return viewEntry;
	}
	
	/**
	 * Same layout as the email row, but with the search icon and kind KIND_RELATIONSHIP.
	 */
	private ViewEntry newRelationShipEntry(Context context, Uri uri, long id,
            int leftIconId, String label, String data, int type,
            boolean isPrimary) {
        ViewEntry viewEntry = new ViewEntry();
        viewEntry.leftIconId = ResourcesUtils.HeaderIcon.getSearchIcon();
        CharSequence defaultLabel = ContactsUtils.getDisplayLabel(context, Relation.CONTENT_ITEM_TYPE, type, label);
        viewEntry.text1 = TextUtils.isEmpty(label) ? defaultLabel.toString() : label;
        viewEntry.text2 = data;
        viewEntry.text4 = isPrimary ?
        context.getResources().getString(R.string.phone_default_indicator) : null;
        viewEntry.id = id;
        viewEntry.kind = ViewEntry.KIND_RELATIONSHIP;
        viewEntry.isPrimary = isPrimary;
        viewEntry.intent = new Intent(Intent.ACTION_SEARCH);
        return viewEntry;
    }    	
	

	/**
	 * Postal row holding the given icon, the Data row URI and the Data id used for export.
	 */
	private ViewEntry newFindPostalEntry(Uri uri, long id, int leftIconId,
			String label, String address,int type) {
		ViewEntry viewEntry = new ViewEntry();
		viewEntry.uri = uri;
		viewEntry.leftIconId = leftIconId;
		viewEntry.text1 = label;
		viewEntry.text2 = address;
		viewEntry.kind = ViewEntry.KIND_FIND_ADDRESS;
		viewEntry.id = id;
		return viewEntry;
	}

	/**
	 * IM row; id is the Data row id, so checking the row includes this IM entry in the vCard.
	 */
	private ViewEntry newImEntry(Context context, Uri uri, long id,
			String label, String data, int type) {
		ViewEntry entry = new ViewEntry();
		entry.text1 = label;
		entry.text2 = data;
		entry.kind = ViewEntry.KIND_IM;
		entry.enabled = true;
		entry.id = id;
		return entry;
	}

    /**
     * Lists the phone numbers of every raw contact except those of the two account types tested
     * below. For the profile card, when supported, the SIM line number is listed first. Each row's
     * id is its Data id, so its checkbox controls export. cacheTypes and cacheNumbers record every
     * type/number pair, but duplicate numbers are still added.
     */
    private ArrayList<ViewEntry> buildphoneEntries() {

        ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
        ArrayList<Integer> cacheTypes = new ArrayList<Integer>();
        ArrayList<String>  cacheNumbers = new ArrayList<String>();

        String accountType, dataSet;
        ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities == null) {
            return result;
        }
        
        // The line-number row takes the label of type 2 (Phone.TYPE_MOBILE) from the fallback
        // phone kind and has id -1, so doSend's TEL splice exports it, not the composer.
        if(FeatureUtil.isSupport_SIM_MSISDN() && mIsMyContactCard){
            TelephonyManager telephonyMgr;
            telephonyMgr = (TelephonyManager)(mAppContext.getSystemService(Context.TELEPHONY_SERVICE));
            mMSISDN = (telephonyMgr != null) ? telephonyMgr.getLine1Number() : null;
            
            if(!TextUtils.isEmpty(mMSISDN)){
                long rawContactId = -1;
                AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                DataKind datakind = sources.getKindOrFallback("com.htc.android.pcsc", null, "vnd.android.cursor.item/phone_v2");
                AccountType.EditType editType = EntityModifier.getType(datakind, 2);
                String s = (editType == null) ? null : getString(editType.labelRes);
                mViewEntryMSISDN = newPhoneEntry(mAppContext, s, mMSISDN, rawContactId, null, CommonDataKinds.Phone.TYPE_MOBILE, false, rawContactId);
                result.add(mViewEntryMSISDN);
                cacheTypes.add(CommonDataKinds.Phone.TYPE_MOBILE);
                cacheNumbers.add(mMSISDN);
            }
        }

        for (Entity entity: entities) {
            ContentValues entValues = entity.getEntityValues();
            accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            dataSet = entValues.getAsString(RawContacts.DATA_SET);

            // Raw contacts of the two account types named here are never offered; every builder
            // below repeats the same test.
            if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
                    !"com.facebook.auth.login".equals(accountType)) {

                // Get rawContact id
                long rawContactId = entValues.getAsLong(RawContacts._ID);
                for (NamedContentValues subValue : entity.getSubValues()) {
                    ContentValues entryValues = subValue.values;
                    // Insert rawContact id to Map
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                    String mimetype = entryValues.getAsString(Data.MIMETYPE);

                    if (mimetype != null) {
                        AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                        DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                        if (datakind != null) {
                            long id = entryValues.getAsLong(Data._ID);
                            Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                            boolean isSuperPrimary = false;
                            Integer isSuperPrimaryValue = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                            if (isSuperPrimaryValue != null) {
                                isSuperPrimary = isSuperPrimaryValue != 0;
                            }
                            
                            if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)){
                                String sLabel = null;
                            	// On dual-SIM devices, SIM numbers are labelled by SIM slot;
                            	// otherwise they get the single SIM label. Other numbers get
                            	// "<phone label> (<type label>)", or just the phone label when
                            	// there is no type label.
                            	if (SIMAccount.isSIMContactAccountType(accountType)) {
                                    if(Constants.isDualSimDevice()) {
                                        int resID = SIMAccount.getSimTitleId(accountType);
                                        sLabel = getString(resID);
                                    } else {
                                        sLabel = ResourcesUtils.CustomizationString.getString(R.string.contact_type_sim, 0);
                                    }
                                } else {
                        			sLabel = buildActionString(datakind, entryValues, false);
                        			if (sLabel != null && sLabel.length()>0) {
	                        			sLabel = getString(R.string.nn_phone) +" (" + sLabel + ")";
	                        		} else {
	                        			sLabel = getString(R.string.nn_phone);
	                        		}
                                }
                              
                                String sData;
                                int nType = -1;
                                sData = buildDataString(datakind, entryValues);
                                // Type -1 is kept when the column is missing or unreadable, which
                                // selects the fallback icon.
                                if ( entryValues.containsKey(CommonDataKinds.Phone.TYPE) ) {
                                    try {
                                        nType = entryValues.getAsInteger(CommonDataKinds.Phone.TYPE);
                                    } catch (Exception e) {
                                        Log.e(TAG, "buildphoneEntries e: ", e);
                                        nType = -1;
                                    }
                                }
                                
                                ViewEntry viewEntry = newPhoneEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary, mContactInfo.id);

                                if (viewEntry != null) {
                                    viewEntry.mimetype = mimetype;
                                    if( cacheTypes.size() > 0 ) {
                                        for( int i = 0 ; i < cacheTypes.size(); ++i ) {
                                            int cType = cacheTypes.get(i);
                                            String cNumber = cacheNumbers.get(i);
                                            if( cType == nType && cNumber.equals(sData) ) {
                                                // duplicated numbers are still listed
                                            }
                                        }
                                    }
                                    result.add(viewEntry);

                                    cacheTypes.add(nType);
                                    cacheNumbers.add(sData);
							    }
                            }
                        }
                    }
                }
            }
        }


        return result;
    }
    
    /**
     * Collects the photos that can be offered and picks the default. Photos with data7 = 1, or
     * from the two skipped account types, go to mFacebookPhotoIds. data7 values 2 to 4 replace the
     * account type used for the label, and the profile card labels every photo DeviceOnly. Empty
     * blobs are skipped. Each kept photo is appended to mPhotoIds and to a fresh mPickPhotoCursor
     * in the same order.
     */
    private long getPhotoId() {
        mPhotoIds.clear();
        if(mPickPhotoCursor != null) {
            mPickPhotoCursor.close();
        }
        String columns[] = new String[] {"_id",
                "photo_id",
                "account_type",
                "data_set"
        };
        mPickPhotoCursor = new MatrixCursor(columns);
        long rtn = 0;
        ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities == null) {
            return 0;
        }

        String accountType, dataSet;
        for (Entity entity: entities) {
            ContentValues entValues = entity.getEntityValues();
            accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            dataSet = entValues.getAsString(RawContacts.DATA_SET);
            Long rawContactId = entValues.getAsLong(RawContacts._ID);

            for (NamedContentValues subValue : entity.getSubValues()) {
                ContentValues entryValues = subValue.values;
                final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                if (mimetype != null) {
                    Long id = entryValues.getAsLong(Data._ID);
                    if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {

                        if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
                           !"com.facebook.auth.login".equals(accountType)) {

                            Long socialNetwork = entryValues.getAsLong("data7");
                            if (socialNetwork != null) {
                                if (socialNetwork == 1) {
                                    mFacebookPhotoIds.add(id);
                                    continue;
                                } else if (socialNetwork == 2) {
                                    accountType = "com.htc.socialnetwork.flickr";
                                } else if (socialNetwork == 3) {
                                    accountType = "com.twitter.android.auth.login";
                                } else if (socialNetwork == 4) {
                                    accountType = "com.htc.socialnetwork.plurk";
                                }
                            }

                            if (mIsMyContactCard) {
                                accountType = "DeviceOnly";
                            }

                            byte[] photo = entryValues.getAsByteArray(Photo.PHOTO);
                            if (photo == null || photo.length == 0) {
                                continue;
                            }
                            
                            mPhotoIds.add(id);

                            String [] value = new String[]{rawContactId.toString(), id.toString(), accountType, dataSet};
                            mPickPhotoCursor.addRow(value);
                            String accountName = LinkUtils.getAccoutTypeLabel(this, accountType, dataSet);
                            mAccountNames.put(id, accountName);
                        } else {
                            mFacebookPhotoIds.add(id);
                        }
                    }
                }
            }
        }

        // Picks the contact's thumbnail id, else the first offered photo; an id found in
        // mFacebookPhotoIds falls back to the first offered photo, or to 0. Example: thumbnail 0
        // with mPhotoIds [42, 57] gives 42; thumbnail 30, listed in mFacebookPhotoIds, with
        // mPhotoIds empty gives 0.
        rtn = mContactInfo.getThumbnailId();

        if(rtn == 0 && mPhotoIds.size() > 0) {
            rtn = mPhotoIds.get(0).longValue();
        }

        // a Facebook photo is never offered, fall back to the first other photo
        if (mFacebookPhotoIds.contains(rtn)) {
            if(mPhotoIds.size() > 0) {
                rtn = mPhotoIds.get(0).longValue();
            }else{
                rtn = 0;
            }

        }

        return rtn;
    }

    /**
     * Returns the Data id of the structured-name row whose display name equals the contact's, or
     * -1 when that row belongs to one of the two skipped account types. With no exact match it
     * returns the id of the last structured-name row seen, and -1 only when there is none. An
     * exception is logged and the id found so far is returned.
     */
    private long getDisplayNameId() {
		ArrayList<Entity> entities = mContactInfo.getEntities();
		long rtn = -1;
		if(entities == null){
			return -1;
		}

		try{
			for (Entity entity: entities) {
				ContentValues entValues = entity.getEntityValues();
				String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					final String mimetype = entryValues.getAsString(Data.MIMETYPE);

					if (mimetype != null  ) {
						if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
							rtn = entryValues.getAsLong(Data._ID);
							String data1=entryValues.getAsString(StructuredName.DISPLAY_NAME);
							if(data1!=null){
								if(data1.equals(mContactInfo.sDisplayName)){
								    if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
											   !"com.facebook.auth.login".equals(accountType)) {
								        return rtn;
								    }

									return -1;
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			Log.e(TAG, "getDisplayNameId fail:" + e);
		}

		return rtn;
	}
	
	/**
	 * Notes row with the fixed notes label; its text is the already-filtered note.
	 */
	private ViewEntry newNotesEntry(Context context,
			String data, Uri uri, long id) {
		ViewEntry entry = new ViewEntry();
		Resources res = context.getResources();
		entry.text1 = res.getString(R.string.label_notes);
		entry.text2 = data;
		entry.uri = uri;
		entry.id = id;
		entry.kind = ViewEntry.KIND_NOTES;
		return entry;
	}

    /**
     * An id of -1 makes the row disabled and unchecked; buildEntries calls this only with an id it
     * has found.
     */
    private ViewEntry newNameEntry(Context context,
            String data, Uri uri, long id) {
        ViewEntry entry = new ViewEntry();
        Resources res = context.getResources();
        entry.text1 = res.getString(R.string.nn_name);
        entry.text2 = data;
        entry.uri = uri;
        entry.id = id;
        entry.kind = ViewEntry.KIND_NAME;
        if(id == -1){
     		entry.enabled = false;
			entry.isChecked = false;
        }
        return entry;
    }

	/**
	 * Lists email rows outside the two skipped account types, keeping only the first row for each
	 * address string. Example: two raw contacts holding the same address give one row, whose id is
	 * the first row's Data id.
	 */
	private ArrayList<ViewEntry> buildMailEntries() {

		ArrayList<ViewEntry> result =new ArrayList<ViewEntry>();
		ArrayList<String> cacheEmails = new ArrayList<String>();

		String accountType, dataSet;

		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				// Get rawContact id
				long rawContactId = entValues.getAsLong(RawContacts._ID);
				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (datakind != null) {
							long id = entryValues.getAsLong(Data._ID);
							boolean isSuperPrimary = false;
		                    Integer isSuperPrimaryValue = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
		                    if (isSuperPrimaryValue != null) {
		                        isSuperPrimary = isSuperPrimaryValue != 0;
		                    }
							if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
								String sData = buildDataString(datakind, entryValues);
								String sLabel = buildActionString(datakind, entryValues, false);
								if (sLabel != null && sLabel.length()>0) {
                        			sLabel = getString(R.string.nn_email) +" (" + sLabel + ")";
                        		} else {
                        			sLabel = getString(R.string.nn_email);
                        		}
                        		ViewEntry viewEntry = newEmailEntry(mAppContext, mUri, id, ResourcesUtils.ActionIcon.getActionEmailIcon(), sLabel, sData, 0, isSuperPrimary);
									// Deduplication compares the formatted value exactly, so
									// addresses differing in case or spacing give separate rows.
									if(!cacheEmails.contains(sData)){
										 result.add(viewEntry);
										 cacheEmails.add(sData);
									}
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Relation rows, labelled "<relation label> (<type label>)", or just the group label when
	 * there is no type label; duplicates are kept.
	 */
	private ArrayList<ViewEntry> buildRelationShipEntries() {

        ArrayList<ViewEntry> result =new ArrayList<ViewEntry>();

        String accountType, dataSet;

        ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities == null) {
            return result;
        }
        for (Entity entity: entities) {
            ContentValues entValues = entity.getEntityValues();
            accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            dataSet = entValues.getAsString(RawContacts.DATA_SET);
            if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
                    !"com.facebook.auth.login".equals(accountType)) {

                // Get rawContact id
                long rawContactId = entValues.getAsLong(RawContacts._ID);
                for (NamedContentValues subValue : entity.getSubValues()) {
                    ContentValues entryValues = subValue.values;
                    // Insert rawContact id to Map
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                    String mimetype = entryValues.getAsString(Data.MIMETYPE);
                    if (mimetype != null) {
                        AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                        DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                        if (datakind != null) {
                            long id = entryValues.getAsLong(Data._ID);
                            boolean isSuperPrimary = false;
                            Integer isSuperPrimaryValue = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                            if (isSuperPrimaryValue != null) {
                                isSuperPrimary = isSuperPrimaryValue != 0;
                            }
                            if (Relation.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                String sData = buildDataString(datakind, entryValues);
                                String sLabel = buildActionString(datakind, entryValues, false);
                                if (sLabel != null && sLabel.length()>0) {
                                    sLabel = getString(R.string.relationLabelsGroup) +" (" + sLabel + ")";
                                } else {
                                    sLabel = getString(R.string.relationLabelsGroup);
                                }
                                ViewEntry viewEntry = newRelationShipEntry(mAppContext, mUri, id, ResourcesUtils.ActionIcon.getActionEmailIcon(), sLabel, sData, 0, isSuperPrimary);
                                result.add(viewEntry);
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }

	/**
	 * Postal rows, labelled "<postal label> (<type label>)", or just the group label when there is
	 * no type label.
	 */
	private ArrayList<ViewEntry> buildPostalEntries() {
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
		
		String accountType, dataSet;

		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}

		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			long rawContactId = entValues.getAsLong(RawContacts._ID);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (kind != null) {
							long id = entryValues.getAsLong(Data._ID);
							Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
							if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
								String sLabel = buildActionString(kind, entryValues, false);
								String sData = buildDataString(kind, entryValues);
								if (sLabel != null && sLabel.length()>0) {
									sLabel = getString(R.string.postalLabelsGroup) +" (" + sLabel + ")";
								} else {
									sLabel = getString(R.string.postalLabelsGroup);
								}

								ViewEntry viewEntry = newFindPostalEntry(uri, id, ResourcesUtils.ActionIcon.getActionLocationIcon(), sLabel, sData,-1);
								if (viewEntry != null) {
									result.add(viewEntry);
								}
							}
						}
					}
				}
			}
		}
        return result;
	}

	/**
	 * IM rows. When a protocol is stored, the type label is replaced by a protocol name: -1
	 * (Im.PROTOCOL_CUSTOM) uses the custom protocol text, any other value uses the platform
	 * protocol label. -2 is a local marker for no readable protocol, which keeps the type label or
	 * the IM group label.
	 */
	private ArrayList<ViewEntry> buildImEntries() {
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
		
		String accountType, dataSet;

		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			long rawContactId = entValues.getAsLong(RawContacts._ID);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (kind != null) {
							long id = entryValues.getAsLong(Data._ID);
							Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
							if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
								String sLabel = buildActionString(kind, entryValues, false);
								String sData = buildDataString(kind, entryValues);
								if (TextUtils.isEmpty(sLabel)) {
									sLabel = getString(R.string.imLabelsGroup);
								}
								int nProtocolType = -2;
								if ( entryValues.containsKey(Im.PROTOCOL) ) {
                                    try {
										nProtocolType = entryValues.getAsInteger(Im.PROTOCOL);
                                    } catch (Exception e) {
                                        Log.e(TAG, "buildphoneEntries e: ", e);
                                        nProtocolType = -2;
                                    }
                                }
                                if( -2 != nProtocolType ) {
									if( -1 == nProtocolType ) {
										sLabel = entryValues.getAsString(Im.CUSTOM_PROTOCOL);
									}else{
										sLabel = (String) Im.getProtocolLabel(mAppContext.getResources(), nProtocolType, null);
									}
								}
								
								ViewEntry viewEntry = newImEntry(mAppContext, uri, id, sLabel, sData, 0);
								if (viewEntry != null) {
									result.add(viewEntry);
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Note rows whose text survives SNUtils.extractNoteText; empty results are dropped, so no
	 * blank note row appears.
	 */
	private ArrayList<ViewEntry> buildNotesEntries() {
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
		
		String accountType, dataSet;
		
		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			long rawContactId = entValues.getAsLong(RawContacts._ID);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (kind != null) {
							long id = entryValues.getAsLong(Data._ID);
							Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
							if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
								String sData = buildDataString(kind, entryValues);
								String filterText = SNUtils.extractNoteText(sData);
								if(!TextUtils.isEmpty(filterText)){
									ViewEntry viewEntry = newNotesEntry(mAppContext, filterText, uri, id);
									if (viewEntry != null) {
										result.add(viewEntry);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Organization rows join company and title with one space, and a missing part becomes empty.
	 * Example: company "Sales Ltd" with no title gives "Sales Ltd "; with neither part the value
	 * is a single space.
	 */
	private ArrayList<ViewEntry> buildOrganizationEntries() {
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();

		String accountType, dataSet;

		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		
		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			long rawContactId = entValues.getAsLong(RawContacts._ID);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (kind != null) {
							long id = entryValues.getAsLong(Data._ID);
							if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {

								String sCompany,sTitle,sData;
								sCompany = entryValues.getAsString(Organization.COMPANY);
								sTitle = entryValues.getAsString(Organization.TITLE);
								sData = (sCompany != null ? sCompany : "") + " " + (sTitle != null ? sTitle : "");

								ViewEntry viewEntry = new ViewEntry();
								viewEntry.text1 = getString(R.string.ContactEntryOrgLabel);
								viewEntry.text2 = new StringBuilder().append(sData != null ? sData : "").toString();
								viewEntry.kind = ViewEntry.KIND_ORGANIZATION;
								viewEntry.id = id;
								result.add(viewEntry);
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Nickname rows; a missing type label falls back to the nickname group label. The first
	 * nickname whose formatted value is null ends the scan, and the rows gathered so far are
	 * returned.
	 */
	private ArrayList<ViewEntry> buildNicknameEntries() {
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();

		String accountType, dataSet;

		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			long rawContactId = entValues.getAsLong(RawContacts._ID);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (kind != null) {
							long id = entryValues.getAsLong(Data._ID);
							if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
								String sLabel = buildActionString(kind, entryValues, false);
								String sData = buildDataString(kind, entryValues);
								if ( sData != null ) {
									if(sLabel == null ) {
										sLabel = getString(R.string.nicknameLabelsGroup);
									}

									ViewEntry viewEntry = new ViewEntry();
									viewEntry.text1 = sLabel;
									viewEntry.text2 = sData;
									viewEntry.id = id;
									result.add(viewEntry);
								}else{
									return result;
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Website rows with a fixed label, the value formatted by the kind.
	 */
	private ArrayList<ViewEntry> buildWebsiteEntries() {
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
		
		String accountType, dataSet;

		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			long rawContactId = entValues.getAsLong(RawContacts._ID);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (kind != null) {
							long id = entryValues.getAsLong(Data._ID);
							if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
								String sLabel = getString(R.string.websiteLabelsGroup);
								String sData = buildDataString(kind, entryValues);
								
								ViewEntry viewEntry = new ViewEntry();
								viewEntry.text1 = sLabel;
								viewEntry.text2 = sData;
								viewEntry.kind = ViewEntry.KIND_WEBSITE;
								viewEntry.id = id;
								result.add(viewEntry);
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	@Override
	protected void onListItemClick(HtcListView l, View v, int position, long id)
	{
		// Position 0 is the separator header, so position - 1 indexes mSections. Only the photo
		// row and, unless restricted, the send-via row react to a tap; the other rows change only
		// through their checkbox.
		if( position <= 0)
		{
			Log.d(TAG, "onListItemClick get wrong clickable position :" + position);
			return ;
		}
		ViewEntry entry = (ViewEntry) mLocalAdapter.getItem(position-1);
		Dialog d = null;
		if(entry.kind == ViewEntry.KIND_PHOTO) /* Photo list Item */
		{
		    d = pickPhoto();
    		if(d != null) {
    		    d.show();
    		}
		}else if(entry.kind == ViewEntry.KIND_SEND_VIA && !mRestrictSendVia){
		    d = pickSendVia();
            if(d != null) {
                d.show();
            }
		}
	}
    
	/**
	 * Shows the detected transports in list order. Picking one stores its index and refreshes the
	 * row; the dismiss listener refreshes again, so the row is also refreshed when the dialog is
	 * closed without a pick.
	 */
	private HtcAlertDialog pickSendVia(){
        final DialogInterface.OnClickListener clPickName =
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                	mSelectedSendVia = which;
                	setSendViaItem();
                    dialog.dismiss();
                }
            };
            
            // Dialog items use a light-themed context and are built fresh on every getView call.
            final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
            // The -1 layout id passed to ArrayAdapter is never inflated, because getView is
            // overridden.
            ArrayAdapter<CharSequence> adapter = 
                new ArrayAdapter<CharSequence>(this,-1,mSendViaNames.toArray(new String[1])) 
				{
                	@Override
                	public View getView(int position, View convertView,
                			ViewGroup parent) {
						HtcListItem v = new HtcListItem(dialogContext);
						HtcListItem2LineText  item = new HtcListItem2LineText(dialogContext);
						item.setSecondaryTextVisibility(View.GONE);
						CharSequence value = getItem(position);
						String displayName = value.toString();
						item.setPrimaryText(displayName);
						v.addView(item);
						return v;
					}
                };

            HtcAlertDialog adbName = new HtcAlertDialog.Builder(this)
            .setTitle(R.string.menu_sendContactAsVcard)
            .setAdapter(adapter, clPickName)
            .create();
            
            adbName.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setSendViaItem();
                }
            });
            
            return adbName;
	}
	
	/**
	 * Applies mSelectedSendVia to the row summary through the bound view, shows or hides the photo
	 * row, and re-evaluates Send, since the photo row may have been the only checked one.
	 */
	private void setSendViaItem(){
        SendViaItem item = (SendViaItem) mSendViaEntry.view.getTag(R.id.htc_list_item_tag);
        mSendViaEntry.text2 = mSendContactTextViaNames.get(mSelectedSendVia);
        item.mHtcListItem2LineText.setSecondaryText(mSendViaEntry.text2);
        addOrRemovePhotoEntry();
        checkAllUnSelectedOrNot();
        mLocalAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the photo dialog over the current mPickPhotoCursor, with a footer item for removing
	 * the photo. Returns null when no photo is offered, in which case tapping the photo row does
	 * nothing.
	 */
	private synchronized Dialog pickPhoto()
	{
	    HtcAlertDialog d = null;
	    final MatrixCursor c = mPickPhotoCursor;
		if(c != null && c.getCount() > 0)
		{
			HtcListView list = new HtcListView(this);
			final HtcAlertDialog adbPhoto = new HtcAlertDialog.Builder(this)
					.setTitle(R.string.htc_select_contact_photo_title)
					.setView(list)
					.setInverseBackgroundForced(true)
					.create();
			pickPhotoAdapter ad = new pickPhotoAdapter(this, c);
			// footer item that removes the photo
			list.addFooterView(ad.newStaticView(this, 6));
			list.setAdapter(ad);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					
					// Only taps on views tagged with the link activity's item cache are handled;
					// any other tap leaves the dialog open.
					if( 
						view.getTag() instanceof ContactLinkActivity.ListItemCache
					)
					{
                            switch (((ContactLinkActivity.ListItemCache) view.getTag()).mType) {
                                case 2: // pick a photo
                                    // The position equals the cursor row, which equals the index
                                    // in mPhotoIds.
                                    setPhotoItemImage(position);
                                    checkAllUnSelectedOrNot();
                                    break;

                                case 6: // remove the photo
                                    removePhotoItemImage();
                                    checkAllUnSelectedOrNot();
                                	break;

                                default:
                                	break;

                        }
                        adbPhoto.dismiss();
					}
				}
			});
			d = adbPhoto;
		}
		return d;
	}
	
	/**
	 * Event rows: values that ContactsUtils.parseDate cannot read are dropped, and the others are
	 * shown as dates without a weekday.
	 */
	private ArrayList<ViewEntry> buildEventEntries() {
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
		
		String accountType, dataSet;
		
		ArrayList<Entity> entities = mContactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		for (Entity entity: entities) {
			ContentValues entValues = entity.getEntityValues();
			accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
			dataSet = entValues.getAsString(RawContacts.DATA_SET);
			long rawContactId = entValues.getAsLong(RawContacts._ID);
			if(!"com.htc.socialnetwork.facebook".equals(accountType) &&
					!"com.facebook.auth.login".equals(accountType)) {

				for (NamedContentValues subValue : entity.getSubValues()) {
					ContentValues entryValues = subValue.values;
					// Insert rawContact id to Map
					entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype != null) {
						AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
						DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
						if (kind != null) {
							long id = entryValues.getAsLong(Data._ID);
							if (Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
								String sLabel = buildActionString(kind, entryValues, false);
					            String sData = buildDataString(kind, entryValues);
								Calendar cal = ContactsUtils.parseDate(sData);
	                            if( cal != null) {
	                                sData = ContactsUtils.getDateStringWithoutWeekday(mAppContext, cal.getTimeInMillis());
	                                ViewEntry viewEntry = new ViewEntry();
	                                viewEntry.text1 = sLabel;
	                                viewEntry.text2 = sData;
	                                viewEntry.kind = ViewEntry.KIND_EVENT;
	                                viewEntry.enabled = true;
	                                viewEntry.id = id;
	                                result.add(viewEntry);
	                            }
	                        }
	                    }
	                }
	            }
	        }
		}
		return result;
	}
	
	/**
	 * Creates a non-selectable header; mSeparatorHeader keeps it so the next rebuild can remove
	 * it.
	 */
	private void addSeparatorHeader(int labelResId) {
		HtcListItemSeparator separator = new HtcListItemSeparator(mAppContext);
		separator.setText(0, getResources().getString(labelResId));
		
		mSeparatorHeader = separator;
		mList.addHeaderView(mSeparatorHeader, null, false);		
	}

    /**
     * Row model shared by the builders and the adapter. The defaults matter: id -1 means the row
     * is never exported, isChecked true means data rows start selected, and view holds the last
     * view bound for the row.
     */
    protected static class ViewEntry {
		
		final static public int NON_EXISTED = -1;
		final static public int EXISTED = 1;
		
		/**
		 * Row kinds. KIND_PHOTO and KIND_SEND_VIA get their own layouts; every other kind,
		 * including the default -1, gets the text-and-checkbox layout.
		 */
		final static public int KIND_EVENT = 2;
		final static public int KIND_FIND_ADDRESS = 3;
		final static public int KIND_IM = 4;
		final static public int KIND_GROUP = 5;
		final static public int KIND_NOTES = 6;
		final static public int KIND_COMPANY = 7;
		final static public int KIND_ORGANIZATION = 8;
		final static public int KIND_WEBSITE = 9;
		final static public int KIND_PHOTO = 10;
		final static public int KIND_NAME = 11;
		final static public int KIND_SEND_VIA = 12;
		final static public int KIND_RELATIONSHIP = 13;
		final static public int KIND_EMAIL = 14;

		/**
		 * View-type groups returned by ViewAdapter.getViewTypeByKind.
		 */
		final static int VIEW_TYPE_COMMUNICATION = 1;
		final static int VIEW_TYPE_INFORMATION = 2;
		final static int VIEW_TYPE_SEND_VIA = 3;
		final static int VIEW_TYPE_PHOTO = 4;
		
        // The data for the contact method
        public Object data;
        
        public String text1 = null;
        public String text2 = null;
        public String text3 = null;
        public String text4 = null;
        public String mimetype;

        /* for send entry use only*/
        View view;

		public String leftIndicatorText = null;

        public Uri uri = null;
        public long id = -1;

        public int kind = -1;
        public int leftIconId = -1;
        public int indicatorId = -1;
        public int rightIconId = -1;
        public boolean enabled = true;

        public int type = -1;
        public boolean isPrimary = false;
        Intent intent;
        /**
         * Starts true, so newly built data rows are included until the user unchecks them.
         */
        public boolean isChecked = true;
    }
    
    /**
     * Serves mSections. getView builds a new view on every call and binds it, so each entry's view
     * field always refers to the latest view shown.
     */
    protected final class ViewAdapter extends BaseAdapter  {
        @Override
        public int getCount() {
        	return mSections.size();
        }
        public Object getItem(int position) {
            return mSections.get(position);
        }

		/**
		 * Returns the row's Data id, or -1 for rows that are not exported.
		 */
		public long getItemId(int position) {
			ViewEntry item = mSections.get(position);
			return item.id;
		}

        /**
         * Picks the layout by kind. The checkbox listener copies the box state into the entry and
         * re-evaluates Send; this is how user choices reach getSelectedColumns.
         */
        protected View newView(int position, ViewGroup parent) {
            final ViewEntry entry = (ViewEntry) getItem(position);
            HtcListItem v;
            if(entry.kind == ViewEntry.KIND_PHOTO) {
                v = new HtcListItem(HtcSendContactActivity.this, null);
                PhotoListItem item = new PhotoListItem(HtcSendContactActivity.this);
                v.addView(item.mHtcListItemQuickContactBadge);
                v.addView(item.mHtcListItem2LineText);
                item.kind = entry.kind;
                v.setTag(R.id.htc_list_item_tag, item);
            }else if(entry.kind == ViewEntry.KIND_SEND_VIA) {
            		v = new HtcListItem(HtcSendContactActivity.this, null);
                SendViaItem item = new SendViaItem(HtcSendContactActivity.this);
                v.addView(item.mHtcListItem2LineText);
                item.kind=entry.kind;
                v.setTag(R.id.htc_list_item_tag, item);
                // The send-via row is greyed out when the transport is locked or when none exists.
                if(mRestrictSendVia || mNoSourceToSendVia){
                    v.setEnabled(false);
                }else{
                    v.setEnabled(true);
                }
            }else{
                v = new HtcListItem(HtcSendContactActivity.this, null);
                final InformationItem item = new InformationItem(HtcSendContactActivity.this);
    			item.mHtcListItemCheckBox.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					entry.isChecked = item.mHtcListItemCheckBox.isChecked();
    					checkAllUnSelectedOrNot();
    				}
    			});
    			v.addView(item.mHtcListItem2LineText);
    			v.addView(item.mHtcListItemCheckBox);
    			v.setLastComponentAlign(true);
    			item.kind = entry.kind;
    			v.setTag(R.id.htc_list_item_tag, item);
            }
            return v;
        }
        @Override
        public boolean areAllItemsEnabled()
        {
        	return false;
        }

        /**
         * Only the send-via row can be disabled here, and only when no transport exists; the
         * restricted case is handled in onListItemClick.
         */
        public boolean isEnabled(int position) {
            ViewEntry entry = (ViewEntry) getItem(position);
            return entry == null ||
            		!(entry.kind == ViewEntry.KIND_SEND_VIA && mNoSourceToSendVia);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = newView(position, parent);

            ViewEntry entry = (ViewEntry) getItem(position);
            bindView(convertView,entry);

            return convertView;
        }

        /**
         * Stores the bound view on the entry first, then tries the send-via, photo and checkbox
         * bindings in turn. The holder type in the tag must match the one newView created for the
         * same kind.
         */
        protected void bindView(View view, ViewEntry entry) {
        	entry.view = view;
        	if(!bindSendViaView(view,entry)){
        		if(!bindPhotoView(view,entry)){
                    bindInformationView(view,entry);
        		}
        	}
        }
        /**
         * Maps kinds to view-type groups: send-via and photo map to their own groups, and events,
         * groups, notes, IM, company, organization and website map to VIEW_TYPE_INFORMATION. All
         * remaining kinds, including name, email, relation, address and -1, map to
         * VIEW_TYPE_COMMUNICATION.
         */
        int getViewTypeByKind(int kind){
    		int viewType = ViewEntry.VIEW_TYPE_PHOTO;
    		if( kind == ViewEntry.KIND_SEND_VIA ){
    			viewType = ViewEntry.VIEW_TYPE_SEND_VIA;
    		}else if( kind != ViewEntry.KIND_PHOTO ){
    			switch( kind ){
    			case ViewEntry.KIND_EVENT:
    			case ViewEntry.KIND_GROUP:
    			case ViewEntry.KIND_NOTES:
    			case ViewEntry.KIND_IM:
    			case ViewEntry.KIND_COMPANY:
    			case ViewEntry.KIND_ORGANIZATION:
    			case ViewEntry.KIND_WEBSITE:
    				viewType = ViewEntry.VIEW_TYPE_INFORMATION;
    				break;
    			default:
    				viewType = ViewEntry.VIEW_TYPE_COMMUNICATION;
    				break;
    			}
    		}
    		
    		return viewType;
        }
        boolean bindSendViaView(View view, ViewEntry entry){
            if( view != null && entry != null && entry.kind == ViewEntry.KIND_SEND_VIA ) {
	            SendViaItem item = (SendViaItem) view.getTag(R.id.htc_list_item_tag);
	            item.mHtcListItem2LineText.setPrimaryText(entry.text1);
	            item.mHtcListItem2LineText.setSecondaryText(entry.text2);
	            // Marks the send-via entry enabled on every bind.
	            entry.enabled = true;
	            return true;
	        }
            return false;
        }
        
        boolean bindPhotoView(View view, ViewEntry entry){
            // The image shown is the header thumbnail in mContactInfo.bmRawPhoto, so picking or
            // removing a photo changes this row's image on the next bind.
            if(entry.kind == ViewEntry.KIND_PHOTO){
                PhotoListItem item = (PhotoListItem) view.getTag(R.id.htc_list_item_tag);
                
                // rounded photo for photo select view
                item.mHtcListItemQuickContactBadge.getBadge().setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(HtcSendContactActivity.this,mContactInfo.bmRawPhoto));
                item.mHtcListItem2LineText.setPrimaryText(entry.text1);
                item.mHtcListItem2LineText.setSecondaryText(entry.text2);
                return true;
            }
            return false;
        }
        
        boolean bindInformationView(View view, ViewEntry entry){
            InformationItem item = (InformationItem) view.getTag(R.id.htc_list_item_tag);
		    item.mHtcListItem2LineText.setPrimaryText(entry.text1);
		    item.mHtcListItem2LineText.setSecondaryText(entry.text2);
		    // The checkbox mirrors the entry's isChecked on every bind, so a rebuilt list shows
		    // fresh entries as checked.
		    item.mHtcListItemCheckBox.setChecked(entry.isChecked);
		    return true;
        }
        
    }
    
    
    /**
     * Base class of the per-row holders stored under R.id.htc_list_item_tag; kind records the
     * ViewEntry kind the holder was built for.
     */
    class CommonListItem{
        public int kind; // ViewEntry.KIND_*
    }
    
    /**
     * Holder for the photo row; the badge overlay is cleared so only the rounded photo shows.
     */
    class PhotoListItem extends CommonListItem {
        public HtcListItemQuickContactBadge mHtcListItemQuickContactBadge;          
        public HtcListItem2LineText mHtcListItem2LineText;
        public PhotoListItem(Context context){
            super();
            mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(context);
            mHtcListItemQuickContactBadge.getBadge().setOverlay(null);
            mHtcListItem2LineText = new HtcListItem2LineText(context);
        }
    }
    
    /**
     * Holder for the send-via row; its secondary text starts invisible until the row is bound.
     */
    class SendViaItem extends CommonListItem{
        public HtcListItem2LineText mHtcListItem2LineText;
        public SendViaItem(Context context){
            super();
            mHtcListItem2LineText = new HtcListItem2LineText(context);
            mHtcListItem2LineText.setSecondaryTextVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Holder for data rows, pairing the two-line text with the export checkbox.
     */
    class InformationItem extends CommonListItem{
        public HtcListItem2LineText mHtcListItem2LineText;
        public HtcCheckBox mHtcListItemCheckBox;
        public InformationItem(Context context){
            super();
            mHtcListItem2LineText = new HtcListItem2LineText(context);
            mHtcListItemCheckBox = new HtcCheckBox(context);
        }
    }

    /**
     * Gives the base list activity the detail action bar built in initActionBar.
     */
    @Override
    protected ActionBarExt getActionBarExt() {
        return mLocalActionBar;
    }
    
	/**
	 * Caches the default SMS package after the first non-null lookup; while the platform reports
	 * none, it is queried again on the next call.
	 */
	private String getDefaultSmsPackageName(){
		if(mDefaultSmsPackageName == null)
			mDefaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mAppContext);
		Log.d(TAG, "mDefaultSmsPackageName = " + mDefaultSmsPackageName);
		return mDefaultSmsPackageName;
	}
}
