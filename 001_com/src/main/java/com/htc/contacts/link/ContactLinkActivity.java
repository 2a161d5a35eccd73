/*
 * Lets the user review and change which raw contacts are combined into one contact. The screen
 * lists suggested contacts, the raw contacts already linked, and account types to pick more from,
 * and lets the user choose the merged name and photo. A background runnable turns the launching
 * lookup URI into a MergeContact. An AsyncQueryHandler then loads the linked and suggested cursors
 * and rebuilds the sectioned list. User choices are kept in id lists guarded by mArrayLock and
 * become manual-link update operations in mOperations, which is locked on itself and applied in
 * batches on worker threads. Picking from an account links at once; Done applies splits, links,
 * name and photo, while Cancel undoes the immediate links, and both set a result intent before
 * finishing.
 */
package com.htc.contacts.link;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.ExternalAccountType;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoUtils;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DelayActivityResultAction;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.IndexListAdapter;
import com.htc.contacts.widget.LinearExpandableListAdapter;
import com.htc.contacts.widget.SimpleHtcListItemSeparable;
import com.htc.contacts.widget.SimpleIndexableListAdapter;
import com.htc.contacts.widget.title.EditActionBar;
import com.google.common.collect.Lists;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.PhotoUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarQuickContact;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.ListPopupWindow;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Provider reads and writes run on the BackgroundWorkerHandler or on plain threads. Results come
 * back to the UI thread through mUIHandler, a Handler made on the UI thread, or the
 * AsyncQueryHandler callbacks.
 */
public class ContactLinkActivity extends BaseListActivity {

	private static final String TAG = "ContactLinkActivity";

	// request code for the HTC permission request screen
	private static final int REQUSET_PERMISSION_HTC_CODE = 103;

	//build-in action
	private static final int ACTION_PICK_ACCOUNT = 3;

	/**
	 * Sent to mUIHandler with a 100 ms delay by the thread that applies the final batch, so
	 * finish() runs on the UI thread after the progress dialog is dismissed.
	 */
	private static final int HANDLER_MSG_FINISH_SELF = 2;

	/**
	 * Request codes for photo sources. The HTC camera code and REQUEST_CODE_CROP_ITEM_REQ return a
	 * bitmap in the "data" extra, REQUEST_CODE_PHOTO_GET_CONTENT returns a content URI, and the
	 * standard camera and picker codes go through mTempPhotoUri and then REQUEST_CROP_PHOTO.
	 */
	private static final int REQUEST_CODE_HTC_CAMERA_WITH_DATA = 1001;

	private static final int REQUEST_CROP_PHOTO = 1013;

	private static final int REQUEST_CAMERA_PERMISSION_CODE = 1005;

	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1011;

	private static final int REQUEST_CODE_PHOTO_GET_CONTENT = 1004;

	private static final int REQUEST_CODE_CROP_ITEM_REQ = 983043;

	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1012;

	/**
	 * Tokens for the two async queries; each query first cancels a pending one with the same
	 * token, so only the latest cursor rebuilds its adapter.
	 */
	private static final int QUERY_TOKEN_SUGGEST = 1;

	private static final int QUERY_TOKEN_LINKED = 2;

	private static final int UPDATE_HEADER_MSG = 1;

	private static final int QUERY_TOKEN_SUGGEST_EXCEPTION = 3;

	/**
	 * onPrepareOptionsMenu reads the items by position 0 and 1, which matches the order in which
	 * onCreateOptionsMenu adds these ids.
	 */
	private static final int MENU_SET_PHOTO = 0;

	private static final int MENU_SET_NAME = 1;

	private EditActionBar mActionBar;

	private ActionBarDropDown mNameDropDownList;

	private ListPopupWindow mListPopupWindow;

	/**
	 * Both listeners are replaced each time needCreateNameDialog or needCreatePhotoDialog reloads
	 * picker data on a worker thread.
	 */
	private AdapterView.OnItemClickListener clPickName = null;

	private AdapterView.OnItemClickListener clPickPhoto = null;

	private pickNameAdapter mNameAdapter;

	private pickPhotoAdapter mPhotoAdapter;

	/**
	 * Cursors over the raw contacts still kept in the link, queried on a worker thread for the
	 * name and photo pickers and given to the picker adapters on the UI thread.
	 */
	private Cursor cName;

	private Cursor cPhoto;

	/**
	 * Set once cName is given to mNameAdapter; onDestroy then releases it through the adapter
	 * instead of closing it directly.
	 */
	private boolean mNameCursorRegistered;

	private boolean mPhotoCursorRegistered;

	/**
	 * Set again by resetDialog after the linked set, name or photo changes; while false, the
	 * existing picker is shown again without a new query.
	 */
	private boolean dNameDirty = true;

	private boolean dPhotoDirty = true;

	private QueryHandler mQueryHandler;

	/**
	 * Built by processIntent on the worker thread and null until it finishes, which is why some
	 * activity results are deferred after a restore.
	 */
	private MergeContact mPeople;

	/**
	 * Index of the id column in every projection used here; cast to long it is also the 0
	 * separator appended to mPickLinkRawCtactIds.
	 */
	final public static int ID_COLUMN = 0;

	/**
	 * Row kinds stored in ListItemCache.mType so click handlers can tell which section or picker
	 * entry a view belongs to.
	 */
	final public static int TYPE_SUGGEST = 1;

	final public static int TYPE_LINK = 2;

	final public static int TYPE_TYPE = 3;

	final public static int TYPE_CLEAR = 4;

	final public static int TYPE_REMOVE = 6;

	final public static int TYPE_ALBUM = 4;

	final public static int TYPE_CAMERA = 5;

	final public static int TYPE_VZWCLOUD = 7;

	private Dialog dPhoto;

	/**
	 * Raw contact ids currently linked into the contact, rebuilt from the linked cursor by
	 * setLinkRawContacts and extended whenever raw contacts are linked during the session.
	 */
	private ArrayList<Long> mRawContactIds = new ArrayList<Long>();

	/**
	 * Contact ids of suggestions the user ticked; on Done every raw contact of each one is linked
	 * to the current raw contacts.
	 */
	private ArrayList<Long> mAddSuggestContactIds = new ArrayList<Long>();

	/**
	 * Contact ids of suggestions dismissed by clear; on Done their raw-contact pairs with this
	 * contact are marked removed in the suggestion table.
	 */
	private ArrayList<Long> mRemoveSuggestContactIds = new ArrayList<Long>();

	/**
	 * Raw contact ids marked to be split off; doUpdate queues split operations for them.
	 */
	private ArrayList<Long> mRemoveLinkRawCtactIds = new ArrayList<Long>();

	/**
	 * Raw contact ids linked at once by picking from an account, one group per pick, each group
	 * ended by a 0 entry, for example [11, 12, 0, 30, 0]; Cancel splits them out and re-links each
	 * group.
	 */
	private ArrayList<Long> mPickLinkRawCtactIds = new ArrayList<Long>();

	/**
	 * Guards changes to the id lists between the UI thread and the worker threads.
	 */
	private Object mArrayLock = new Object();

	/**
	 * Set by doUpdate when any raw contact is split; updateSelfBeforeFinish then looks up the
	 * contact of a kept raw contact.
	 */
	private boolean isSplitContact = false;

	/**
	 * Set when Cancel has immediate links to undo; it skips suggestion linking and the name and
	 * photo writes, and sets rollback_contact in the result.
	 */
	private boolean isCancel = false;

	/**
	 * True when any linked raw contact is in a non-editable account type; it hides the photo
	 * remove entry and, unless the display info changed, skips the photo write.
	 */
	private boolean isSNExisted = false;

	private LinkTypeListAdapter mAdapter_type;

	private LinkContactListAdapter mAdapter_link;

	private LinkSuggestListAdapter mAdapter_suggest;

	protected IndexListAdapter mListAdapter;

	protected SimpleIndexableListAdapter mIndexableAdapter;

	/**
	 * While true the suggestion section is hidden and the suggestion cursor refreshes the remove
	 * list instead of the add list.
	 */
	private boolean isClearSuggestion;

	protected HtcFooterButton mCancelButton;

	protected HtcFooterButton mSaveButton;

	protected ContentResolver mResolver;

	protected static String[] CONTACTS_SUMMARY_PROJECTION;

	protected static String[] RAW_RAWCONTACTS_PROJECTION;

	/**
	 * Re-resolved after each aggregation change, so later lookups find the contact even when
	 * linking gives it a new id.
	 */
	private Uri mLookupUri;

	private BackgroundWorkerHandler mWorkerHandler;

	private boolean mIsAvatarPhoto;

	/**
	 * New photo chosen in this session, decoded from its compressed bytes; it is also shown on
	 * linked rows of editable accounts and is recycled in onDestroy.
	 */
	public Bitmap mCreateIcon = null;

	/**
	 * Pending provider operations. Every producer and applyBatchOperations run while holding this
	 * list's lock, so batches built on different threads do not interleave.
	 */
	final ArrayList<ContentProviderOperation> mOperations = Lists.newArrayList();

	private HtcProgressDialog mProgressDialog = null;

	/**
	 * Used as the id appended to LinkUtils.MANUAL_LINK_CONTENT_URI on every link and split
	 * operation.
	 */
	private long mLinkMethod = 1;

	/**
	 * True from the start of an immediate link until its completion runs on the UI thread;
	 * onResume skips re-querying meanwhile.
	 */
	private boolean isLinkedOneNow = false;

	/**
	 * Activity result saved while mPeople was still null after a restore; mQueryRunnable replays
	 * it once processIntent has finished.
	 */
	private DelayActivityResultAction mDelayActivityResultAction = null;

	/**
	 * Set in onRestoreInstanceState and cleared in onResume, so it is only true for results
	 * delivered while a recreated activity starts.
	 */
	private boolean mIsRestoreActivity = false;

	private Runnable mDelayActivityResultActionRunnable = null;

	private Uri mCroppedPhotoUri;//used for capture photo and crop after that

	private Uri mTempPhotoUri; //used for capture photo

	//permission helper use for apply runtime permissions
	private PermissionHelperInterface mPermissionHelper;

	private long mUpdateAvatarId;

	//***************************************************************************************/

	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Runs on the UI thread, so worker threads use these messages to redraw the header and
			// to finish the activity.
			switch (msg.what) {
				case UPDATE_HEADER_MSG:
					ContactLinkActivity.this.updateHeader();
					break;
				case HANDLER_MSG_FINISH_SELF:
					finish();
					break;
				default:
					break;
			}
		}

	};

	private final Runnable mQueryRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the BackgroundWorkerHandler. The contact is resolved first, and only then is
			// a deferred activity result replayed, because the replay needs mPeople.
			processIntent();

			// directly execute the DelayActivityResultAction after processIntent() returned. DelayActivityResultAction is mapped with the background processIntent()
			executeDelayActivityResultAction();

			// A null MergeContact or a non-positive contact id means the lookup failed, so the
			// screen reports not found and closes.
			if (ContactLinkActivity.this.mPeople != null && ContactLinkActivity.this.mPeople.getContactId() > 0) {
				ContactLinkActivity.this.startAsyncQurey();
				ContactLinkActivity.this.mUIHandler.sendEmptyMessage(UPDATE_HEADER_MSG);
			} else {
				handleContactNotFound();
			}
		}
	};

	//***************************************************************************************/

	protected static final String[] CONTACTS_SUMMARY_PROJECTION_ORG = new String[] {
			"contacts._id", // 0
			"contacts.display_name", // 1
			"contacts.starred", // 2
			"contacts.photo_id", // 3
			"has_phone_number", // 4
			"lookup", // 5
			"ext_account_Type", // 6
			"data_set" // 7
	};

	/**
	 * Linked raw contact columns. Column 0 is the raw id read through ID_COLUMN; other columns are
	 * found by name in the adapters' cursors.
	 */
	protected static final String[] RAW_RAWCONTACTS_PROJECTION_ORG = new String[] {
			RawContacts._ID, // 0
			RawContacts.DISPLAY_NAME_PRIMARY, // 1
			RawContacts.CONTACT_ID, // 2
			"photo_id", // 3
			RawContacts.ACCOUNT_NAME, // 4
			RawContacts.ACCOUNT_TYPE, // 5
			RawContacts.DELETED, // 6
			RawContacts.AGGREGATION_MODE, // 7
			"data_set" // 8
	};

	/**
	 * Sets the static projections on construction, before any query in this instance reads them.
	 */
	public ContactLinkActivity() {
		RAW_RAWCONTACTS_PROJECTION = RAW_RAWCONTACTS_PROJECTION_ORG;
		CONTACTS_SUMMARY_PROJECTION = CONTACTS_SUMMARY_PROJECTION_ORG;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//add for htc hidden permission
		if (!PermissionsUtils.hasPermissions(this, PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CONTACTS)) {
			// Without the contacts permissions the screen closes before any view, listener or
			// query is set up.
			finish();
		} else {
			setContentView(R.layout.specific_generic_overlap_listview_footer_layout);
			mResolver = getContentResolver();
			initListView();
			setListeners();
			mQueryHandler = new QueryHandler(this);
			isClearSuggestion = false;
			final AccountTypeManager sources = AccountTypeManager.getInstance(this);
			final ArrayList<AccountType> Accounts = sources.getFilterSources();
			// getAvaliableAccount adds one extra last entry, which chooseTypeListener treats as
			// "All".
			mAdapter_type = new LinkTypeListAdapter(this, getAvaliableAccount(Accounts));
			mWorkerHandler = new BackgroundWorkerHandler(getContentResolver());
			mOperations.clear();
			mLookupUri = null;
			// The contact is resolved off the UI thread; setAdapter then shows only the
			// account-type section until the cursors arrive.
			mWorkerHandler.postInBackground(mQueryRunnable);
			setAdapter();
		}
	}

	/**
	 * Keeps only account types that have a resource package, then appends an ExternalAccountType
	 * for this app's own package.
	 */
	private ArrayList<AccountType> getAvaliableAccount(final ArrayList<AccountType> availableAccount) {
		final ArrayList<AccountType> accounts = new ArrayList<AccountType>();
		for (final AccountType src : availableAccount) {
			if (src != null && src.resourcePackageName != null) {
				accounts.add(src);
				Log.d(TAG, "package:" + src.resourcePackageName + ",iconRes:" + src.iconRes + ",titleRes:" + src.titleRes);
			}
		}

		// Always added last, so its position is size minus one, the position chooseTypeListener
		// maps to "All".
		final AccountType source = new ExternalAccountType(this, this.getPackageName(), false, null);
		accounts.add(source);

		return accounts;

	}

	private void processIntent() {
		String Name = null;
		long Name_id = -1;
		long Photo_id = 0;
		long ContactId;
		// mLookupUri is kept between calls, so only the first call reads it from the intent.
		if (mLookupUri == null) {
			mLookupUri = getIntent().getData();
		}

		Log.d(TAG, "---------processIntent:mLookupUri" + mLookupUri);

		final Uri mUri = LinkUtils.getContactUriFromLookUp(this, mLookupUri);
		if (mUri != null) {
			ContactId = ContentUris.parseId(mUri);
			// Refreshes the lookup URI so it carries the contact's current lookup key.
			mLookupUri = Contacts.getLookupUri(mResolver, mLookupUri);

			final Cursor mCursor =
					mResolver.query(Uri.withAppendedPath(mUri, Contacts.Data.CONTENT_DIRECTORY),
							new String[] { Data.DISPLAY_NAME, Data.NAME_RAW_CONTACT_ID, Data.PHOTO_ID }, null, null, null);
			if (mCursor != null) {
				// Only the first data row is read; its display name, name raw contact id and photo
				// id seed the MergeContact.
				if (mCursor.moveToNext()) {
					Name = mCursor.getString(0);
					Name_id = mCursor.getLong(1);
					Photo_id = mCursor.getLong(2);
				}
				mCursor.close();

				// When the contact URI or the cursor is null, mPeople stays null and
				// mQueryRunnable reports the contact as not found.
				mPeople = new MergeContact(this, ContactId, Name, Name_id, Photo_id);
			}
		}
	}

	private void initListView() {
		mAdapter_link = null;
		mAdapter_suggest = null;
	}

	@Override
	public void onListItemClick(final HtcListView l, final View view, final int position, final long id) {
		Log.d(TAG, "------------onListItemClick:position" + position);
		if (view.getTag() instanceof ContactLinkActivity.ListItemCache) {
			Intent intent;
			Uri contactUri;
			Cursor c;
			long contact_id;
			long raw_id;
			// The row's ListItemCache tag gives the section in mType and the row inside that
			// section's adapter in mPos.
			switch (((ContactLinkActivity.ListItemCache) view.getTag()).mType) {
				case ContactLinkActivity.TYPE_SUGGEST:
					//suggest list
					final Object item1 = mAdapter_suggest.getItem(((ContactLinkActivity.ListItemCache) view.getTag()).mPos);
					if (item1 instanceof Cursor) {
						c = (Cursor) item1;
						contact_id = c.getLong(ContactLinkActivity.ID_COLUMN);
						if (contact_id > 0) {
							intent = new Intent();
							intent.setClassName("com.htc.contacts", "com.htc.contacts.link.widget.ShowContactInfoDialog");
							contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact_id);
							intent.setData(contactUri);
							startActivity(intent);
						}
					}
					break;
				case ContactLinkActivity.TYPE_LINK:
					// Link
					final Object item2 = mAdapter_link.getItem(((ContactLinkActivity.ListItemCache) view.getTag()).mPos);
					if (item2 instanceof Cursor) {
						c = (Cursor) item2;
						raw_id = c.getLong(ContactLinkActivity.ID_COLUMN);
						if (raw_id > 0) {
							intent = new Intent();
							intent.setClassName("com.htc.contacts", "com.htc.contacts.link.widget.ShowContactInfoDialog");
							contactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw_id);
							intent.setData(contactUri);
							final String display_name = c.getString(c.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
							final long photo_id = c.getLong(c.getColumnIndex("photo_id"));
							final int typeIdx = c.getColumnIndex(RawContacts.ACCOUNT_TYPE);
							final int setIdx = c.getColumnIndex("data_set");
							// The newly chosen bitmap is passed only for raw contacts in editable
							// accounts; other rows pass their own photo id.
							if (mCreateIcon != null
									&& ContactsUtils.isEditableAccountType(this, c.getString(typeIdx), c.getString(setIdx))) {
								intent.putExtra("photo_bp", mCreateIcon);
							} else {
								intent.putExtra("photo_id", photo_id);
							}
							intent.putExtra("display_name", display_name);
							startActivity(intent);
						}
					}
					break;
				case ContactLinkActivity.TYPE_TYPE:
					// Picking from an account needs a resolved contact id, because it is passed to
					// the picker intent.
					if (mPeople != null && mPeople.getContactId() > 0) {
						this.chooseTypeListener(((ContactLinkActivity.ListItemCache) view.getTag()).mPos);
					}
					break;
				// Clearing dismisses every shown suggestion and enables Done, since clearing is a
				// change to save.
				case ContactLinkActivity.TYPE_CLEAR:
					this.clearSuggestionListener();
					mSaveButton.setEnabled(true);
					mSaveButton.setFocusable(true);
					break;
			}
		}
	}

	/**
	 * Toggles one suggested contact in the add list; the cast to Object makes remove match by
	 * value instead of treating the id as an index.
	 */
	public void onSuggestButtonPressed(final long contact_id) {
		Log.d(TAG, "------------onSuggestButtonPressed");
		synchronized (mArrayLock) {
			if (mAddSuggestContactIds.contains(contact_id)) {
				mAddSuggestContactIds.remove((Object) contact_id);
			} else {
				mAddSuggestContactIds.add(contact_id);
			}
		}
		mSaveButton.setEnabled(true);
		mSaveButton.setFocusable(true);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles one linked raw contact for splitting. Marking it rolls back the header name or photo
	 * when they came from that raw contact; unmarking only redraws the header. resetDialog makes
	 * the pickers re-query the kept raw contacts next time.
	 */
	public void onLinkButtonPressed(final long raw_id) {
		Log.d(TAG, "------------onLinkButtonPressed");
		synchronized (mArrayLock) {
			if (!mRemoveLinkRawCtactIds.contains(raw_id)) {
				mRemoveLinkRawCtactIds.add(raw_id);
				rollBackUserActionOnUi(mPeople.getCurrentNameRawId() == raw_id, mPeople.getCurrentPhotoRawId() == raw_id);
			} else {
				mRemoveLinkRawCtactIds.remove((Object) raw_id);
				updateHeader();
			}
		}
		mSaveButton.setEnabled(true);
		mSaveButton.setFocusable(true);
		mListAdapter.notifyDataSetChanged();
		resetDialog();
	}

	/**
	 * Done runs doUpdate and Cancel runs doCheckIfUndoAddLink. Done starts disabled and is enabled
	 * by the first change the user makes.
	 */
	protected void setListeners() {
		final HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
		buttonLayout.rebuildButtons("done_cancel");
		mSaveButton = buttonLayout.getButton1View();
		mSaveButton.setEnabled(false);
		mSaveButton.setFocusable(false);
		mCancelButton = buttonLayout.getButton2View();

		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				doUpdate();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				doCheckIfUndoAddLink();
			}
		});
		mActionBar = new EditActionBar(this, getActionBar(), 4);
		mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onBackPressed();
			}
		});
		final ActionBarQuickContact mPhoto = mActionBar.getActionBarQuickContact();
		mNameDropDownList = mActionBar.getActionBarDropDown();
		mListPopupWindow = new ListPopupWindow(this);
		final View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				selectContactPhotoBehavior();
			}
		};
		mPhoto.setOnClickListener(l);

		mNameDropDownList.setFocusable(false);
		mNameDropDownList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				showNamePickerDialog(v);
			}
		});
	}

	private void doUpdate() {
		synchronized (mOperations) {
			// Each raw contact marked for removal gets a split operation against every other
			// linked raw contact.
			if (mRemoveLinkRawCtactIds != null && mRemoveLinkRawCtactIds.size() > 0) {
				isSplitContact = true;
				final ArrayList<Long> tempIds = (ArrayList<Long>) mRemoveLinkRawCtactIds.clone();
				for (final Long l : tempIds) {
					final long aRawContactId = l;
					this.splitContact(aRawContactId);
				}
			}

			// After any split, every pair of kept raw contacts is linked again with type 1 so they
			// stay together. j starts at i, and the equal pair is dropped by the id check in
			// setAggregationException. For kept ids 1, 2, 3 this queues (1,2), (1,3) and (2,3).
			if (isSplitContact && mRawContactIds != null && mRawContactIds.size() > 0) {
				final ArrayList<Long> tempIds1 = (ArrayList<Long>) mRawContactIds.clone();
				final ArrayList<Long> tempIds2 = (ArrayList<Long>) mRawContactIds.clone();
				for (int i = 0; i < tempIds1.size(); i++) {
					for (int j = i; j < tempIds2.size(); j++) {
						if (mRemoveLinkRawCtactIds == null || (!mRemoveLinkRawCtactIds.contains(tempIds1.get(i))
								&& !mRemoveLinkRawCtactIds.contains(tempIds2.get(j)))) {
							this.setAggregationException(tempIds1.get(i), tempIds2.get(j), 1, mLinkMethod);
						}
					}
				}
			}
		}
		// The queued operations are applied by the thread started here, not in this method.
		showAsyncProgressBeforeFinish(this);
	}

	/**
	 * Links every raw contact of each ticked suggestion to the current raw contacts. A real
	 * contact id with raw id -1 keeps these ids out of mPickLinkRawCtactIds. Nothing is done on
	 * cancel or after clearing suggestions.
	 */
	private void processSuggestionAfterPressOk() {
		if (!this.isCancel && !this.isClearSuggestion) {
			final long rule = mLinkMethod;
			final ArrayList<Long> tempIds = (ArrayList<Long>) mAddSuggestContactIds.clone();
			for (final Long l : tempIds) {
				final long aContactId = l;
				this.queryRawContactsAtSameContacts(aContactId, -1, 1, rule);
			}
		}
	}

	/**
	 * With no immediate links there is nothing to undo, so the screen just closes. Otherwise each
	 * picked raw contact is split from all linked ones, and doLinkPickContacts re-links the
	 * members of each picked group. A 0 separator yields no split, because setAggregationException
	 * needs positive ids.
	 */
	private void doCheckIfUndoAddLink() {
		if (mPickLinkRawCtactIds.size() > 0) {
			isCancel = true;
			synchronized (mOperations) {
				final ArrayList<Long> tempIds = (ArrayList<Long>) mPickLinkRawCtactIds.clone();
				for (final Long l : tempIds) {
					final long aRawContactId = l;
					this.splitContact(aRawContactId);
				}
				this.doLinkPickContacts();
			}
			showAsyncProgressBeforeFinish(this);
		} else {
			finish();
		}
	}

	/**
	 * Walks mPickLinkRawCtactIds. At each 0 separator it links every ordered pair of distinct ids
	 * collected since the previous separator, then starts a new group. For [11, 12, 0] this queues
	 * links (11,12) and (12,11); ids after the last separator are not linked.
	 */
	private void doLinkPickContacts() {
		final ArrayList<Long> array1 = new ArrayList<Long>();// link
		final ArrayList<Long> array2 = new ArrayList<Long>();// pick
		if (mPickLinkRawCtactIds.size() > 0) {
			final ArrayList<Long> tempIds = (ArrayList<Long>) mPickLinkRawCtactIds.clone();
			for (final Long l : tempIds) {
				final long id = l;
				if (id == 0) {
					for (final Long l1 : array1) {
						final long id1 = l1;
						for (final Long l2 : array2) {
							final long id2 = l2;
							Log.d(TAG, "-------LINK:" + id1 + " and " + id2);
							if (id1 != id2) {
								final Uri updateUri = ContentUris.withAppendedId(LinkUtils.MANUAL_LINK_CONTENT_URI, mLinkMethod);
								final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);

								builder.withValue("type", 1);
								builder.withValue("raw_contact_id1", id1);
								builder.withValue("raw_contact_id2", id2);
								mOperations.add(builder.build());
							}
						}
					}
					array1.clear();
					array2.clear();
				} else {
					array1.add(id);
					array2.add(id);
				}
			}
		}
	}

	/**
	 * The null check means a second Done or Cancel while the dialog exists starts no second worker
	 * thread.
	 */
	private void showAsyncProgressBeforeFinish(final Context context) {
		if (mProgressDialog == null) {
			mProgressDialog = new HtcProgressDialog(context);
			mProgressDialog.setMessage(getString(R.string.va_wait));
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
					//consume "search" key
					return (keyCode == KeyEvent.KEYCODE_SEARCH);
				}
			});

			// Under the mOperations lock the order matters: suggestion links are queued,
			// everything is applied, and only then does updateSelfBeforeFinish read the new
			// aggregation and notifyContactCard set the result.
			final Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						synchronized (mOperations) {
							processSuggestionAfterPressOk();

							applyBatchOperations();

							final long cid = ContactLinkActivity.this.updateSelfBeforeFinish();
							notifyContactCard(cid);
						}
						ContactsUtils.broadcastFavoriteLinkChangeIntent(context);
						// The suggestion-change broadcast is sent only when suggestions were added
						// or dismissed.
						if (mAddSuggestContactIds.size() > 0 || mRemoveSuggestContactIds.size() > 0) {
							ContactsUtils.broadcastSuggestionChangeIntent(context);
						}
					} catch (final Exception e) {
						Log.d(TAG, "remove photo may crash:" + e);
					} finally {
						// force to dismiss progress bar
						mProgressDialog.dismiss();
						// Sent from finally, so the activity finishes on the UI thread even when
						// the work threw.
						ContactLinkActivity.this.mUIHandler.sendEmptyMessageDelayed(HANDLER_MSG_FINISH_SELF, 100);
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Links the picked raw contact's whole contact at once on a new thread. The list shows loading
	 * meanwhile, and isLinkedOneNow stops onResume from re-querying.
	 */
	private void showAsyncProgressAfterLinkOne(final long rawContactId, final int exceptionType, final long method_id) {
		isLinkedOneNow = true;

		setListLoading();

		synchronized (this) {
			// The Handler is made on the calling UI thread, so the completion and failure
			// Runnables of LinkOneHandler run there.
			mLinkOneHander = new LinkOneHandler(this, new Handler(), rawContactId, exceptionType, method_id);
			mLinkOneHander.setAfterLinkOneListener(new AfterLinkOneListener() {
				@Override
				public void onAfterLinkOne() {
					if (!isFinishing()) {
						Log.d(TAG, "---------after link one");
						updateHeader();
						startAsyncQurey();
						mSaveButton.setEnabled(true);
						mSaveButton.setFocusable(true);

						 isLinkedOneNow = false;
					}
				}
			});
			new Thread(mLinkOneHander, "LinkOneHandler").start();
		}
	}

	public interface AfterLinkOneListener {

		void onAfterLinkOne();

	}

	/**
	 * Worker for one immediate link. It queues link operations for the picked raw contact's
	 * contact, applies them, refreshes the contact id and photo, then reports through the listener
	 * on mHandler's thread.
	 */
	public class LinkOneHandler implements Runnable {
		private final Context mContext;

		private final Handler mHandler;

		private long mRawContactId;

		private int mType;

		private long mMethod;

		private AfterLinkOneListener mAfterLinkOneListener;

		public LinkOneHandler(final Context context, final Handler handler, final long rawContactId, final int exceptionType,
				final long method_id) {
			mContext = context;
			mHandler = handler;
			mRawContactId = rawContactId;
			mType = exceptionType;
			mMethod = method_id;
		}

		@Override
		public void run() {
			try {
				synchronized (mOperations) {
					// Contact id -1 makes queryRawContactsAtSameContacts resolve the contact from
					// the raw id and record the raw ids as picked for a later Cancel.
					queryRawContactsAtSameContacts(-1, mRawContactId, mType, mMethod);
					applyBatchOperations();
					updateSelf();
				}
				ContactsUtils.broadcastFavoriteLinkChangeIntent(mContext);
			} catch (final Exception e) {
				Log.d(TAG, "LINK ONE CONTACT EXCEPTION:" + e);
				// On failure the listener is skipped; the flag is cleared and the list re-queried.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isLinkedOneNow = false;
						if (!isFinishing()) {
							startAsyncQurey();
						}
					}
				});
				return; //return witout calling listener
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The listener is set before the thread starts, so it is present when this
					// runs.
					mAfterLinkOneListener.onAfterLinkOne();
				}

			});
		}

		/**
		 * Must be called before the Runnable is started; run() calls the listener without a null
		 * check.
		 */
		public void setAfterLinkOneListener(final AfterLinkOneListener l) {
			mAfterLinkOneListener = l;
		}

	}

	private LinkOneHandler mLinkOneHander;

	/**
	 * Re-resolves the lookup URI after linking, since the contact id can change. It updates
	 * mPeople's id and photo state, then applies whatever is now pending in mOperations.
	 */
	private void updateSelf() {
		final Uri mUri = LinkUtils.getContactUriFromLookUp(this, mLookupUri);
		long ContactId;
		if (mUri != null) {
			ContactId = ContentUris.parseId(mUri);
			mLookupUri = Contacts.getLookupUri(mResolver, mLookupUri);
			if (ContactId > 0) {
				mPeople.updateContactId(ContactId);
				mPeople.updatePhotoAfterContactMerge();
				this.applyBatchOperations();
			} else {
				// invalid mContactId, that's unexpected.
				handleContactNotFound();
			}
		}
	}

	/**
	 * Returns the contact id for the result, the one the lookup resolves to unless a cancel picks
	 * another. After a cancel both ids become the contact of the first linked raw contact that was
	 * not picked. After a split, only ContactId becomes the contact of the first kept raw contact.
	 */
	private long updateSelfBeforeFinish() {
		long ContactId = -1;
		long newContactId = -1;

		final Uri mUri = LinkUtils.getContactUriFromLookUp(this, mLookupUri);
		if (mUri != null) {
			newContactId = ContentUris.parseId(mUri);
			mLookupUri = Contacts.getLookupUri(mResolver, mLookupUri);

			if (this.isCancel) {
				synchronized (mArrayLock) {
					final ArrayList<Long> tempIds = (ArrayList<Long>) mRawContactIds.clone();
					for (final Long l : tempIds) {
						final long raw_id = l;
						if (!mPickLinkRawCtactIds.contains(raw_id)) {
							final Uri queryUri = RawContacts.CONTENT_URI;
							final Cursor c = mResolver.query(queryUri, new String[] { RawContacts.CONTACT_ID }, "_id=" + raw_id, null, null);
							if (c != null) {
								if (c.moveToNext()) {
									ContactId = c.getLong(ID_COLUMN);
									newContactId = ContactId;
								}
								c.close();
							}
							break; //get contact id by one of raw contacts and break
						}
					}
				}
			} else if (this.isSplitContact) {
				synchronized (mArrayLock) {
					final ArrayList<Long> tempIds = (ArrayList<Long>) mRawContactIds.clone();
					for (final Long l : tempIds) {
						final long raw_id = l;
						if (!mRemoveLinkRawCtactIds.contains(raw_id)) {
							final Uri queryUri = RawContacts.CONTENT_URI;
							final Cursor c = mResolver.query(queryUri, new String[] { RawContacts.CONTACT_ID }, "_id=" + raw_id, null, null);
							if (c != null) {
								if (c.moveToNext()) {
									ContactId = c.getLong(ID_COLUMN);
								}
								c.close();
							}
							break; //get contact id by one of raw contacts and break
						}
					}
				}
			}
			// Name, photo and suggestion writes happen only when the changes were saved and at
			// least one raw contact is still kept.
			if (!this.isCancel && !this.isMarkAllSplit()) {
				if (ContactId < 0 && newContactId > 0) {
					//all raw contacts been allocate to new contact
					ContactId = newContactId;
				}

				if (ContactId > 0) {
					mPeople.updateContactId(ContactId);
					if (isClearSuggestion) {
						this.removeSuggetionFromSelect();
					}
					if (isSplitContact) {
						this.removeSuggetionFromSplit();
					}
					mPeople.updateDBForName(mOperations, isSplitContact);
					// The photo is written unless a non-editable source is linked and the user
					// left the display info unchanged.
					if (!isSNExisted || mPeople.isDisplayInfoModify()) {
						mPeople.updateDBForPhoto(mOperations, isSplitContact);
					}
					this.applyBatchOperations();
				}
			}
		}
		return newContactId;
	}

	/**
	 * Sets the activity result: the contact URI plus two boolean extras, rollback_contact for a
	 * cancel and one set when the saved contact's ext_account_Type equals the account type string
	 * checked here. In that case the URI switches to the contact of the first linked raw contact
	 * from another account type.
	 */
	private void notifyContactCard(final long ContactCardId) {
		Uri contactCardUri;
		boolean shouldClose = false;
		boolean shouldRollBack = false;
		long contact_id = ContactCardId;

		if (this.isCancel) {
			shouldRollBack = true;
		} else {
			Uri queryUri = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "contacts/simple/list");
			Cursor c = mResolver.query(queryUri, new String[] { "ext_account_Type" },
					Contacts._ID + "=" + ContactCardId, null, null);
			if (c != null) {
				if (c.moveToNext()) {
					final String extAccountType = c.getString(0);
					if (extAccountType != null && extAccountType.equals("com.htc.socialnetwork.flickr")) {
						shouldClose = true;
					}
				}
				c.close();
				c = null;
			}

			if (shouldClose) {
				// For raw ids 4 and 9 this builds "_id IN ( 4,9 ) "; setLength drops the trailing
				// comma before the closing parenthesis.
				final StringBuilder sb = new StringBuilder();
				sb.append("_id IN ( ");
				if (mRawContactIds != null && mRawContactIds.size() > 0) {
					final ArrayList<Long> tempIds = (ArrayList<Long>) mRawContactIds.clone();
					for (final Long l : tempIds) {
						final long id = l;
						sb.append(id).append(',');
					}
					sb.setLength(sb.length() - 1);
					sb.append(" ) ");

					queryUri = RawContacts.CONTENT_URI;
					final Cursor cr = mResolver.query(queryUri, new String[] { RawContacts.CONTACT_ID, RawContacts.ACCOUNT_TYPE },
							sb.toString(), null, null);
					if (cr != null) {
						while (cr.moveToNext()) {
							final long nonFlickrId = cr.getLong(0);
							final String accountType = cr.getString(1);
							if (accountType != null && !accountType.equals("com.htc.socialnetwork.flickr")) {
								contact_id = nonFlickrId;
								break;
							}
						}
						cr.close();
					}
				}
			}
		}
		contactCardUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact_id);
		if (contactCardUri != null) {
			Log.d(TAG, "-------RETURN URI: " + contactCardUri.toString());
		}

		final Intent intent = new Intent();
		intent.setData(contactCardUri);
		intent.putExtra("pure_flickr", shouldClose);
		intent.putExtra("rollback_contact", shouldRollBack);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Turns the dismissed suggestion contact ids into their raw contact ids, then marks each pair
	 * of those with the current raw contacts as removed.
	 */
	private void removeSuggetionFromSelect() {
		final StringBuilder sb = new StringBuilder();
		sb.append("contact_id IN ( ");
		final ArrayList<Long> tempIds = (ArrayList<Long>) mRemoveSuggestContactIds.clone();
		for (final Long l : tempIds) {
			final long id = l;
			sb.append(id).append(',');
		}
		sb.setLength(sb.length() - 1);
		sb.append(" ) ");

		final ArrayList<Long> suggestRawIds = new ArrayList<Long>();
		final Cursor c = mResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, sb.toString(),
				null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					suggestRawIds.add(c.getLong(0));
				}
			} finally {
				c.close();
			}
		}

		if (suggestRawIds.size() > 0) {
			removeSuggestionPair(mRawContactIds, suggestRawIds);
		}
	}

	private void removeSuggetionFromSplit() {
		if (mRemoveLinkRawCtactIds.size() > 0) {
			removeSuggestionPair(mRawContactIds, mRemoveLinkRawCtactIds);
		}
	}

	/**
	 * Builds one OR clause over every self and suggested raw id pair, smaller id first in
	 * raw_contact_id1, and sets removed = 1 on the matching suggestion rows. For self [3, 9] and
	 * suggested [5] it matches (3,5) and (5,9).
	 */
	private void removeSuggestionPair(final ArrayList<Long> SelfIds, final ArrayList<Long> SuggestIds) {
		final ContentValues value = new ContentValues();
		value.put("removed", 1);

		final StringBuilder sb = new StringBuilder();
		sb.append(" (");
		final ArrayList<Long> tempId1s = (ArrayList<Long>) SelfIds.clone();
		final ArrayList<Long> tempId2s = (ArrayList<Long>) SuggestIds.clone();
		for (final Long l : tempId1s) {
			final long id1 = l;
			for (final Long l1 : tempId2s) {
				final long id2 = l1;
				long param1, param2;
				if (id1 < id2) {
					param1 = id1;
					param2 = id2;
				} else {
					param1 = id2;
					param2 = id1;
				}
				sb.append(" (");
				sb.append("raw_contact_id1" + " = " + param1);
				sb.append(" AND ");
				sb.append("raw_contact_id2" + " = " + param2);
				sb.append(" )");
				sb.append(" OR ");
			}
		}
		// Cuts the last " OR ", which is four characters, before closing the clause.
		sb.setLength(sb.length() - 4);
		sb.append(" )");
		if (DEBUG)
			Log.d(TAG, "SUGGESTION_PAIR: " + sb.toString());

		mResolver.update(HtcContactsContract.Suggestion.CONTENT_URI, value, sb.toString(), null);
	}

	/**
	 * Reverts the header's name or photo when its source raw contact was just marked for split.
	 * Once every raw contact is marked, the suggestions are cleared too.
	 */
	private void rollBackUserActionOnUi(final boolean useName, final boolean usePhoto) {
		if (useName) {
			mPeople.rollBackName();
		}
		if (usePhoto) {
			mPeople.rollBackPhoto();
		}

		updateHeader();
		if (this.isMarkAllSplit()) {
			clearSuggestionListener();
		}
	}

	/**
	 * The name selector is offered only with more than one linked raw contact, and the photo
	 * selector only when shouldShowPhotoOption allows it; neither is offered when every raw
	 * contact is marked for split.
	 */
	private void updateHeader() {
		if (mPeople != null) {
			mPeople.updateUI(mActionBar, !this.isMarkAllSplit() && mRawContactIds.size() > 1, !this.isMarkAllSplit()
					&& this.shouldShowPhotoOption());
		}
	}

	/**
	 * Compares list sizes only: with three linked raw contacts and three marked for removal, the
	 * contact counts as fully split.
	 */
	private boolean isMarkAllSplit() {
		return mRemoveLinkRawCtactIds != null && mRawContactIds != null
				&& mRemoveLinkRawCtactIds.size() == mRawContactIds.size();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "-----------onResume");
		mIsRestoreActivity = false;
		super.onResume();
		// A running immediate link re-queries when it completes, so onResume does not query while
		// it runs.
		if (mPeople != null && mPeople.getContactId() > 0 && !isLinkedOneNow) {
			this.startAsyncQurey();
			mUIHandler.sendEmptyMessage(UPDATE_HEADER_MSG);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (dPhoto != null && dPhoto.isShowing()) {
			dPhoto.dismiss();
		}
		if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
			mListPopupWindow.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mCreateIcon != null) {
			mCreateIcon.recycle();
			mCreateIcon = null;
		}
		if (mPeople != null) {
			mPeople.recycleBitmap();
		}
		if (mAdapter_link != null) {
			mAdapter_link.changeCursor(null);
			mAdapter_link = null;
		}
		if (mAdapter_suggest != null) {
			mAdapter_suggest.changeCursor(null);
			mAdapter_suggest = null;
		}

		if (mListPopupWindow != null) {
			mListPopupWindow.setAdapter(null);
		}
		// A cursor given to its adapter is released through changeCursor(null); one never given to
		// an adapter is closed here.
		if (!mNameCursorRegistered) {
			if (cName != null && !cName.isClosed()) {
				cName.close();
				cName = null;
			}
		} else {
			if (mNameAdapter != null) {
				mNameAdapter.changeCursor(null);
			}
		}

		if (!mPhotoCursorRegistered) {
			if (cPhoto != null && !cPhoto.isClosed()) {
				cPhoto.close();
				cPhoto = null;
			}
		} else {
			if (mPhotoAdapter != null) {
				mPhotoAdapter.changeCursor(null);
			}
		}

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "onActivityResult");
		switch (requestCode) {
			case ACTION_PICK_ACCOUNT:
				if (resultCode == RESULT_OK) {
					final Uri raw_contact_uri = data.getData();
					if (raw_contact_uri != null) {
						final long raw_contactId = ContentUris.parseId(raw_contact_uri);
						Log.d(TAG, "-----------raw_contactId:" + raw_contactId);
						final long rule = mLinkMethod;
						// Type 1 links the picked raw contact's whole contact into this one right
						// away.
						this.showAsyncProgressAfterLinkOne(raw_contactId, 1, rule);

					}
				}
				break;
			case REQUSET_PERMISSION_HTC_CODE:
				// After the permission screen returns OK, the app details settings for
				// com.htc.contacts are opened, with the manage applications screen as fallback
				// when that activity is missing.
				if (resultCode == RESULT_OK) {
					try {
						startActivity(PermissionsUtils.getApplicationDetailsSettingsIntent("com.htc.contacts"));
					} catch (final ActivityNotFoundException e) {
						startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
					}
				}
				break;
			case REQUEST_CODE_HTC_CAMERA_WITH_DATA:
				if (resultCode == RESULT_OK) {
					// After the system recreated the activity, mPeople may still be loading; the
					// result is kept and replayed by mQueryRunnable once processIntent has run.
					if (mIsRestoreActivity && mPeople == null) {
						mDelayActivityResultAction = new DelayActivityResultAction(requestCode, data);
						break;
					}
					Bitmap photoFromHtcCamera = null;
					if (data != null) {
						final Parcelable pa = data.getParcelableExtra("data");
						if (pa != null && pa instanceof Bitmap) {
							photoFromHtcCamera = (Bitmap) pa;
						}
					}
					if (photoFromHtcCamera != null) {
						mIsAvatarPhoto = false;
						saveContactLinkPhoto(photoFromHtcCamera);
					}
				}
				break;
			case REQUEST_CODE_PHOTO_GET_CONTENT:
				if (resultCode == RESULT_OK) {
					if (mIsRestoreActivity && mPeople == null) {
						mDelayActivityResultAction = new DelayActivityResultAction(requestCode, data);
						break;
					}
					savePhotoFromGetContent(data);
				}
				break;
			case REQUEST_CODE_CAMERA_WITH_DATA:
			case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
				//fall through
				if (RESULT_OK == resultCode) {
					handleResultFromStandardPhotosCamera(data);
				}
				break;
			case REQUEST_CROP_PHOTO:
				if (RESULT_OK == resultCode) {
					handleResultFromStandardCrop(data);
				}
				// The temp capture or copy file is deleted whether or not cropping succeeded.
				mAppContext.getContentResolver().delete(mTempPhotoUri, null, null);
				break;
			case REQUEST_CODE_CROP_ITEM_REQ:
				if (resultCode == RESULT_OK) {
					if (mIsRestoreActivity && mPeople == null) {
						mDelayActivityResultAction = new DelayActivityResultAction(requestCode, data);
						break;
					}
					mIsAvatarPhoto = false;
					saveContactLinkPhoto((Bitmap) data.getParcelableExtra("data"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Camera results carry no data URI and are read from mTempPhotoUri. Gallery picks are first
	 * copied into mTempPhotoUri, so the crop always reads a file this activity created. If the
	 * copy fails or read access is denied, the photo is left unchanged.
	 */
	private void handleResultFromStandardPhotosCamera(final Intent data) {
		Uri uri = null;
		boolean isPhotoTaken = false;
		if (data != null && data.getData() != null) {
			uri = data.getData();
		} else {
			// no uri in the result: the photo was written to the temp file
			uri = mTempPhotoUri;
			isPhotoTaken = true;
		}

		Uri toCrop;
		if (isPhotoTaken) {
			toCrop = uri;
		} else {
			// copy this photo pick file into my temp file
			toCrop = mTempPhotoUri;
			try {
				if (!ContactPhotoUtils.savePhotoFromUriToUri(mAppContext, uri, toCrop, false)) {
					return;
				}
			} catch (final SecurityException e) {
				Log.d(TAG, "Did not have read-access to uri : " + uri);
				return;
			}
		}

		// The crop writes to a new temp URI, which handleResultFromStandardCrop falls back to when
		// the crop result has no data URI.
		mCroppedPhotoUri = ContactPhotoUtils.generateTempCroppedImageUri(mAppContext);
		doCropPhoto(toCrop, mCroppedPhotoUri);
	}

	/**
	 * When no activity can crop, the uncropped input is used as the photo and its temp file is
	 * deleted; when starting the crop fails, a toast is shown.
	 */
	private void doCropPhoto(final Uri inputUri, final Uri outputUri) {
		// Launch gallery to crop the photo
		final Intent intent = ContactsUtils.PhotoSelectionUtils.getCropImageIntent(mAppContext, inputUri, outputUri);
		// Check if there is valid intent to begin with
		if (!ContactsUtils.PhotoSelectionUtils.hasIntentHandler(mAppContext, intent)) {
			// no crop handler: use the photo without cropping
			photoSelected(mAppContext, inputUri);
			mAppContext.getContentResolver().delete(inputUri, null, null);
		} else {
			try {
				startActivityForResult(intent, REQUEST_CROP_PHOTO);
			} catch (final Exception e) {
				Log.e(TAG, "Cannot crop image", e);
				Toast.makeText(this.mAppContext, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
			}
		}

	}

	private void photoSelected(final Context context, final Uri uri) {
		try {
			mIsAvatarPhoto = false;
			final Bitmap photobmp = ContactPhotoUtils.getBitmapFromUri(context, uri);
			saveContactLinkPhoto(photobmp);
		} catch (final FileNotFoundException e) {
			Log.w(TAG, "photoSelected e", e);
		}
	}

	/**
	 * Decodes the cropped image into the photo, then deletes that file.
	 */
	private void handleResultFromStandardCrop(final Intent data) {
		Uri uri = null;
		if (data != null && data.getData() != null) {
			uri = data.getData();
		} else {
			uri = mCroppedPhotoUri;
		}
		photoSelected(mAppContext, uri);
		mAppContext.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Center-crops the image to a square of 720, or of its shorter side when either side is under
	 * 720. A 600 by 800 image gives 600 by 600, and a 1000 by 1200 image gives 720 by 720. Any
	 * failure is logged and the photo stays as it was.
	 */
	private void savePhotoFromGetContent(final Intent data) {
		if (data != null) {
			final Uri selectedimg = data.getData();
			try {
				final Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.mAppContext.getContentResolver(), selectedimg);
				int photo_size = 720;
				if (bitmap != null && (bitmap.getWidth() < photo_size || bitmap.getHeight() < photo_size)) {
					if (bitmap.getWidth() >= bitmap.getHeight()) {
						photo_size = bitmap.getHeight();
					} else {
						photo_size = bitmap.getWidth();
					}
				}
				final Bitmap photo = PhotoUtils.getScaledCenterCropBitmap(bitmap, photo_size, photo_size, true);
				saveContactLinkPhoto(photo);
			} catch (final Exception e) {
				Log.e(TAG, "exceptions:", e);
			}
		}
	}

	/**
	 * Compresses the bitmap and decodes it back, so mCreateIcon holds the photo at
	 * Constants.COMPESS_QUALITY. It becomes the header photo and the linked rows' icon; a failed
	 * decode shows a warning and leaves mPeople unchanged.
	 */
	private void saveContactLinkPhoto(final Bitmap photo) {
		if (photo != null) {
			final byte[] photoBytes = ContactPhotoUtils.getCompressedPicture(photo, Constants.COMPESS_QUALITY);
			mCreateIcon = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			if (mCreateIcon != null) {
				mPeople.updatePhotoNewBitmap(mCreateIcon);
				if (mAdapter_link != null) {
					mAdapter_link.notifyDataSetChanged();
					mAdapter_link.updateIcon(mCreateIcon);
				}
			} else {
				Toast.makeText(this, getString(R.string.warning_picture_not_existed), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Log.w(TAG, "saveContactLinkPhoto photo is null");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, MENU_SET_PHOTO, Menu.NONE, R.string.htc_select_contact_photo_title);
		menu.add(Menu.NONE, MENU_SET_NAME, Menu.NONE, R.string.htc_select_contact_name_title);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Mirrors updateHeader's rules so the menu and the action bar offer the same choices.
		final MenuItem photo = menu.getItem(0);
		final MenuItem name = menu.getItem(1);

		if (!this.isMarkAllSplit() && this.shouldShowPhotoOption()) {
			photo.setEnabled(true);
		} else {
			photo.setEnabled(false);
		}
		if (!this.isMarkAllSplit() && mRawContactIds.size() > 1) {
			name.setEnabled(true);
		} else {
			name.setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case MENU_SET_PHOTO:
				Log.i("ANALYTIC_HtcContacts", "[ContactLinkActivity]Set photo");
				showPhotoPickerDialog();
				break;
			case MENU_SET_NAME:
				Log.i("ANALYTIC_HtcContacts", "[ContactLinkActivity]Set Name");
				showNamePickerDialog(mNameDropDownList);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Applies pending operations in transactions of at most 50, removing them from the front. For
	 * 120 operations this applies 50, 50, then the last 20.
	 */
	private void applyBatchOperations() {
		if (mOperations != null && !mOperations.isEmpty()) {
			if (DEBUG)
				Log.d(TAG, "manual link total operations: " + mOperations.size());
			try {
				final int limit = 50;
				final ArrayList<ContentProviderOperation> OperationsPerTrans = Lists.newArrayList();
				while (mOperations.size() > limit) {
					OperationsPerTrans.clear();

					for (int i = 0; i < limit; i++) {
						OperationsPerTrans.add(mOperations.remove(0));
					}

					mResolver.applyBatch(ContactsContract.AUTHORITY, OperationsPerTrans);
				}

				if (mOperations.size() > 0) {
					mResolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			} finally {
				// Clearing in finally drops any operations left after a failed batch, so they are
				// not retried.
				mOperations.clear();
			}
		}
	}

	/**
	 * Queues link or split operations between every raw contact of one contact and the raw
	 * contacts already linked, adding the new ids to mRawContactIds. With contact_id <= 0, the
	 * contact is found from rawContactId and the raw ids are recorded as picked.
	 */
	private void queryRawContactsAtSameContacts(long contact_id, final long rawContactId, final int exceptionType,
			final long method_id) {
		boolean isSave = true;
		Uri rawIdUri = null;
		Cursor c = null;

		if (contact_id <= 0) {
			isSave = false;
			rawIdUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
			c = mResolver.query(rawIdUri, new String[] { RawContacts.CONTACT_ID }, null, null, null);
			if (c != null) {
				if (c.moveToNext()) {
					contact_id = c.getLong(ID_COLUMN);
				}
				c.close();
				c = null;
			}
		}

		final Uri rawUri = RawContacts.CONTENT_URI;
		c = mResolver.query(rawUri, new String[] { RawContacts._ID, RawContacts.ACCOUNT_TYPE, "data_set" },
				(RawContacts.CONTACT_ID + "=" + contact_id), null, null);
		synchronized (mArrayLock) {
			if (c != null) {
				final int typeIdx = c.getColumnIndex(RawContacts.ACCOUNT_TYPE);
				final int setIdx = c.getColumnIndex("data_set");
				while (c.moveToNext()) {
					final long raw_id = c.getLong(ID_COLUMN);
					// Called before raw_id is added to mRawContactIds, so the new raw contact is
					// paired with every raw contact already linked.
					this.setAggregationException(raw_id, exceptionType, method_id);
					if (!mRawContactIds.contains(raw_id)) {
						mRawContactIds.add(raw_id);
						final String accountType = c.getString(typeIdx);
						final String dataSet = c.getString(setIdx);
						// One raw contact in a non-editable account is enough to set isSNExisted.
						if (!ContactsUtils.isEditableAccountType(this, accountType, dataSet)) {
							isSNExisted = true;
						}
					}
					if (!isSave && !mPickLinkRawCtactIds.contains(raw_id)) {
						mPickLinkRawCtactIds.add(raw_id);
					}
				}
				c.close();
				c = null;
				// One 0 separator closes the group added by this pick.
				if (!isSave && mPickLinkRawCtactIds.size() > 0) {
					mPickLinkRawCtactIds.add((long) ID_COLUMN);
				}
			}
		}
	}

	/**
	 * Pairs rawContactId with every other positive id in mRawContactIds, one operation per pair.
	 * Type 1 is logged as a link and other types as a split.
	 */
	protected void setAggregationException(final long rawContactId, final int exceptionType, final long method_id) {
		final ArrayList<Long> tempIds = (ArrayList<Long>) mRawContactIds.clone();
		for (final Long l : tempIds) {
			final long raw = l;
			if (raw != rawContactId && raw > 0 && rawContactId > 0) {
				if (DEBUG)
					Log.d(TAG, (exceptionType == 1 ? "Link" : "Split") + ":" + raw
											+ " and " + rawContactId);

				final Uri updateUri = ContentUris.withAppendedId(LinkUtils.MANUAL_LINK_CONTENT_URI, method_id);
				final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);

				builder.withValue("type", exceptionType);
				builder.withValue("raw_contact_id1", raw);
				builder.withValue("raw_contact_id2", rawContactId);
				mOperations.add(builder.build());
			}
		}
	}

	/**
	 * Queues one operation for two distinct positive raw ids; equal or non-positive ids queue
	 * nothing.
	 */
	protected void setAggregationException(final long rawContactId1, final long rawContactId2, final int exceptionType,
			final long method_id) {
		if (rawContactId1 != rawContactId2 && rawContactId1 > 0 && rawContactId2 > 0) {
			if (DEBUG)
				Log.d(TAG, (exceptionType == 1 ? "Link" : "Split") + ":" + rawContactId1
							+ " and " + rawContactId2);

			final Uri updateUri = ContentUris.withAppendedId(LinkUtils.MANUAL_LINK_CONTENT_URI, method_id);
			final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);

			builder.withValue("type", exceptionType);
			builder.withValue("raw_contact_id1", rawContactId1);
			builder.withValue("raw_contact_id2", rawContactId2);
			mOperations.add(builder.build());
		}

	}

	/**
	 * Type 2 splits the raw contact from every other linked raw contact.
	 */
	private void splitContact(final long rawContactId) {
		this.setAggregationException(rawContactId, 2, mLinkMethod);
	}

	/**
	 * Both queries need a resolved contact id; nothing is started while the activity is finishing.
	 */
	public void startAsyncQurey() {
		if (!this.isFinishing()) {
			Log.d(TAG, "startAsyncQurey");
			Log.d(TAG, "-----------mContactId:" + mPeople.getContactId());
			if (mPeople.getContactId() > 0) {
				queryLinked();
				querySuggest();
			}
		}

	}

	private void querySuggest() {
		mQueryHandler.cancelOperation(QUERY_TOKEN_SUGGEST);
		// The preference defaults to true, so suggestions are queried unless the user turned them
		// off.
		final boolean mSuggestContactLink = ContactsUtils.getDefaultSharedPreferences(ContactLinkActivity.this)
				.getBoolean("Suggest contact link", true);
		if (mSuggestContactLink) {
			final Uri queryUri = ContentUris.withAppendedId(HtcContactsContract.Suggestion.CONTENT_URI, mPeople.getContactId());
			mQueryHandler.startQuery(QUERY_TOKEN_SUGGEST, null, queryUri,
					CONTACTS_SUMMARY_PROJECTION, null, null, null);
		}
	}

	private void queryLinked() {
		mQueryHandler.cancelOperation(QUERY_TOKEN_LINKED);
		final Uri queryUri = Uri.parse("content://com.android.contacts/raw_contacts/raw");
		mQueryHandler.startQuery(QUERY_TOKEN_LINKED, null, queryUri, RAW_RAWCONTACTS_PROJECTION,
				RawContacts.CONTACT_ID + "=" + mPeople.getContactId(), null, null);
	}

	public boolean isForgroundActivity() {
		return mIsForegroundActivity;
	}

	/**
	 * Holds the activity weakly, so a pending query does not keep a destroyed activity alive.
	 */
	protected class QueryHandler extends AsyncQueryHandler {
		protected final WeakReference<ContactLinkActivity> mActivity;

		public QueryHandler(final Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<ContactLinkActivity>((ContactLinkActivity) context);
		}

		@Override
		protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
			Log.d(TAG, "-----------onQueryComplete");
			if (cursor != null) {
				Log.d(TAG, "-----------cursor:count:" + cursor.getCount());
			}
			final ContactLinkActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
				if (token == QUERY_TOKEN_SUGGEST) {
					// While suggestions are cleared the fresh cursor refreshes the remove list,
					// otherwise the add list; ids no longer suggested drop out.
					if (isClearSuggestion) {
						mRemoveSuggestContactIds = ContactLinkActivity.this.syncOnCursor(mRemoveSuggestContactIds, cursor);
					} else {
						mAddSuggestContactIds = ContactLinkActivity.this.syncOnCursor(mAddSuggestContactIds, cursor);
					}
					if (mAdapter_suggest != null) {
						mAdapter_suggest.changeCursor(null);
						mAdapter_suggest = null;
					}
					mAdapter_suggest = new LinkSuggestListAdapter(activity, cursor, mAddSuggestContactIds);
					ContactLinkActivity.this.setAdapter();
				} else if (token == QUERY_TOKEN_LINKED) {
					mRemoveLinkRawCtactIds = ContactLinkActivity.this.syncOnCursor(mRemoveLinkRawCtactIds, cursor);
					// The pick list keeps its 0 separators, because syncOnCursor always keeps zero
					// ids.
					mPickLinkRawCtactIds = ContactLinkActivity.this.syncOnCursor(mPickLinkRawCtactIds, cursor);
					if (mAdapter_link != null) {
						mAdapter_link.changeCursor(null);
						mAdapter_link = null;
					}
					mAdapter_link = new LinkContactListAdapter(activity, cursor, mRemoveLinkRawCtactIds, mCreateIcon);
					ContactLinkActivity.this.setAdapter();
					ContactLinkActivity.this.setLinkRawContacts();
				}
			} else {
				// A result arriving for a finishing activity is closed, not given to an adapter.
				if (cursor != null) {
					mWorkerHandler.closeCursor(cursor);
				}
			}
		}
	}

	/**
	 * Rebuilds the sectioned list from scratch each time: suggestions when present and not
	 * cleared, linked raw contacts, then account types.
	 */
	protected void setAdapter() {
		mIndexableAdapter = null;
		mIndexableAdapter = new SimpleIndexableListAdapter(this);
		if (mAdapter_suggest != null && mAdapter_suggest.getCount() > 0 && !isClearSuggestion) {
			// wrapped for expand/collapse
			mIndexableAdapter.add(new LinearExpandableListAdapter(mAdapter_suggest), R.string.htc_suggest_link_header);
		}
		// A single linked raw contact is not shown as a link section.
		if (mAdapter_link != null && mAdapter_link.getCount() > 1) {
			mIndexableAdapter.add(mAdapter_link, R.string.htc_link_contact_header);
		}
		mIndexableAdapter.add(new LinearExpandableListAdapter(mAdapter_type), R.string.va_add_contact);

		mListAdapter = new IndexListAdapter(this, mIndexableAdapter);
		setListAdapter(mListAdapter);
	}

	private void setLinkRawContacts() {
		/* ui thread only*/
		mRawContactIds.clear();
		isSNExisted = false;

		// Check if we are initially "LINKED."
		if (mAdapter_link != null && mAdapter_link.getCount() > 0) {
			// Rebuilds mRawContactIds and isSNExisted from the linked cursor, then redraws the
			// header and marks the pickers dirty.
			final Cursor cursor = mAdapter_link.getCursor();
			cursor.moveToFirst();

			final int typeIdx = cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE);
			final int setIdx = cursor.getColumnIndex("data_set");
			synchronized (mArrayLock) {
				do {
					final long id = mAdapter_link.getCursor().getLong(ID_COLUMN);
					if (!mRawContactIds.contains(id)) {
						mRawContactIds.add(id);
						final String accountType1 = cursor.getString(typeIdx);
						final String dataSet1 = cursor.getString(setIdx);
						if (!ContactsUtils.isEditableAccountType(this, accountType1, dataSet1)) {
							isSNExisted = true;
						}
					}
				} while (mAdapter_link.getCursor().moveToNext());
			}
			final ArrayList<Long> tempIds = (ArrayList<Long>) mRawContactIds.clone();
			for (final Long l : tempIds) {
				final long raw = l;
				Log.d(TAG, "@@@@@@@RAW: " + raw);
			}
			updateHeader();
			resetDialog();
		} else {
			Log.d(TAG, "no raw_contacts!!!");
			// An empty linked cursor means the contact no longer exists, so the screen closes.
			handleContactNotFound();
		}
	}

	/**
	 * Returns the ids from the list that still appear in the cursor's id column, plus every 0,
	 * because the inner loop stops at once for zero. For list [5, 0, 8] and cursor ids 5 and 7 it
	 * returns [5, 0].
	 */
	private synchronized ArrayList<Long> syncOnCursor(final ArrayList<Long> mArrayIds, final Cursor c) {
		final ArrayList<Long> mtempIds = new ArrayList<Long>();
		mtempIds.clear();
		if (mArrayIds != null && mArrayIds.size() > 0 && c != null && c.getCount() > 0) {
			final ArrayList<Long> mOriIds = (ArrayList<Long>) mArrayIds.clone();
			nextId:
			for (final Long l : mOriIds) {
				final long id = l;
				c.moveToFirst();
				while (id != c.getLong(ID_COLUMN) && id != 0) {
					if (!c.moveToNext()) {
						// id is no longer in the cursor, drop it
						continue nextId;
					}
				}
				mtempIds.add(id);
			}
		}
		return mtempIds;
	}

	/**
	 * The last position is the entry added by getAvaliableAccount and is sent as "All"; other
	 * positions send that account's type. The result comes back as ACTION_PICK_ACCOUNT.
	 */
	private void chooseTypeListener(final int position) {
		if (position != -1) {
			// ugly way to check the case, "All"
			String accoutType;
			if (position == mAdapter_type.getAvailableAccount().size() - 1) {
				accoutType = "All";
			} else {
				accoutType = mAdapter_type.getAvailableAccount().get(position).accountType;
			}
			final Intent intent = new Intent("com.htc.contacts.ACTION_PICK_BY_ACCOUNT");
			intent.putExtra("contact_id", mPeople.getContactId());
			intent.putExtra("account_type", accoutType);
			startActivityForResult(intent, ACTION_PICK_ACCOUNT);

		}
	}

	/**
	 * Moves every shown suggestion into the remove list, empties the add list and hides the
	 * section; the dismissals are written on Done.
	 */
	public void clearSuggestionListener() {
		isClearSuggestion = true;
		mAddSuggestContactIds.clear(); //should empty add suggestion when clear
		if (mAdapter_suggest != null) {
			final Cursor c = mAdapter_suggest.getCursor();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				synchronized (mArrayLock) {
					do {
						if (!mRemoveSuggestContactIds.contains(c.getLong(ID_COLUMN))) {
							mRemoveSuggestContactIds.add(c.getLong(ID_COLUMN));
						}
					} while (c.moveToNext());
				}
			}
		}
		setAdapter();
		mSaveButton.setEnabled(true);
		mSaveButton.setFocusable(true);
	}

	/**
	 * Makes the next name or photo picker request query the database again.
	 */
	private void resetDialog() {
		dNameDirty = true;
		dPhotoDirty = true;
	}

	/**
	 * True when any kept raw contact is in an editable account; only then does the photo picker
	 * add the album, camera and cloud entries.
	 */
	private boolean shouldAssginPhoto() {
		boolean isContainNormalContacts = false;
		if (mAdapter_link != null) {
			final Cursor c = mAdapter_link.getCursor();
			if (c != null) {
				c.moveToFirst();
				final int typeIdx = c.getColumnIndex(RawContacts.ACCOUNT_TYPE);
				final int setIdx = c.getColumnIndex("data_set");
				do {
					final long raw_id = c.getLong(ID_COLUMN);
					final String accoutType = c.getString(typeIdx);
					final String dataSet = c.getString(setIdx);
					if (mRawContactIds.contains(raw_id) && !mRemoveLinkRawCtactIds.contains(raw_id)
							&& ContactsUtils.isEditableAccountType(this, accoutType, dataSet)) {
						isContainNormalContacts = true;
						return isContainNormalContacts;
					}
				} while (c.moveToNext());
			}
		}
		return isContainNormalContacts;
	}

	/**
	 * True when any kept raw contact is editable, or when at least two kept raw contacts are not.
	 * One non-editable raw contact alone gives false, since there is no other photo to choose.
	 */
	private boolean shouldShowPhotoOption() {
		boolean isShowContacts = false;
		int count = 0;
		if (mAdapter_link != null) {
			final Cursor c = mAdapter_link.getCursor();
			if (c != null) {
				c.moveToFirst();
				final int typeIdx = c.getColumnIndex(RawContacts.ACCOUNT_TYPE);
				final int setIdx = c.getColumnIndex("data_set");
				do {
					final long raw_id = c.getLong(ID_COLUMN);
					final String accoutType = c.getString(typeIdx);
					final String dataSet = c.getString(setIdx);
					if (mRawContactIds.contains(raw_id) && !mRemoveLinkRawCtactIds.contains(raw_id)) {
						if (ContactsUtils.isEditableAccountType(this, accoutType, dataSet)) {
							isShowContacts = true;
							break;
						}
						// two or more non-editable sources still allow switching the photo source
						count++;
					}
				} while (c.moveToNext());
			}
		}
		if (count > 1) {
			isShowContacts = true;
		}
		return isShowContacts;
	}

	private void showPhotoPickerDialog() {
		// An existing dialog is reused when it is not dirty or is already showing; otherwise it is
		// rebuilt from a fresh query.
		if (dPhoto != null && (!dPhotoDirty || dPhoto.isShowing())) {
			if (dPhoto != null && !dPhoto.isShowing() && !this.isFinishing() && !this.mIsDestroyed) {
				dPhoto.show();
			}
		} else {
			final ShowPhotoPickerDialogThread thread = new ShowPhotoPickerDialogThread();
			thread.start();
		}
	}

	/**
	 * Queries on this thread, then builds and shows the dialog on the UI thread through
	 * mUIHandler. Nothing is shown when needCreatePhotoDialog finds no kept raw contacts.
	 */
	private class ShowPhotoPickerDialogThread extends Thread {
		@Override
		public void run() {
			if (needCreatePhotoDialog(ContactLinkActivity.this)) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						final LayoutInflater mInflater = (LayoutInflater) ContactLinkActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View dlgView = mInflater.inflate(R.layout.specific_select_visible_accounts, null);
						final HtcListView list = (HtcListView) dlgView.findViewById(R.id.select_dialog_listview);
						final boolean showHeaderView = shouldAssginPhoto();
						if (mPhotoAdapter == null) {
							mPhotoAdapter = new pickPhotoAdapter(ContactLinkActivity.this, cPhoto);
							mPhotoCursorRegistered = true;
						} else {
							mPhotoAdapter.changeCursor(cPhoto);
						}
						if (showHeaderView) {
							list.addHeaderView(mPhotoAdapter.newStaticView(ContactLinkActivity.this, TYPE_ALBUM));
							list.addHeaderView(mPhotoAdapter.newStaticView(ContactLinkActivity.this, TYPE_CAMERA));
							if (FeatureUtil.isVzWCloudappEnabled()) {
								// in case there's no icon for the vzwcloud
								final Bitmap VzWCloudBitmap = ResourcesUtils.getVzWCloudIconFromCloudApp(mAppContext);
								if (VzWCloudBitmap != null) {
									list.addHeaderView(mPhotoAdapter.newStaticView(ContactLinkActivity.this, TYPE_VZWCLOUD));
								}
							}
						}
						if (mRawContactIds.size() == 1) {
							// Removing the photo is offered only with one raw contact, no
							// non-editable source and an existing photo.
							if (!isSNExisted && mPeople.isPhotoExisted()) {
								list.addFooterView(mPhotoAdapter.newStaticView(ContactLinkActivity.this, TYPE_REMOVE));
							}
						}
						if (mRawContactIds.size() == 1) {
							// With one raw contact there is no other photo source to list, so only
							// the static entries remain.
							mPhotoAdapter.changeCursor(null);
						}
						list.setAdapter(mPhotoAdapter);
						list.setOnItemClickListener(clPickPhoto);
						list.enableAnimation(1, false);

						dPhoto = new HtcAlertDialog.Builder(ContactLinkActivity.this)
								.setTitle(R.string.htc_select_contact_photo_title)
								.setView(dlgView)
								.setInverseBackgroundForced(true)
								.create();

						// The dialog is shown, and marked up to date, only while the activity is
						// alive.
						if (!isFinishing() && !mIsDestroyed) {
							manageDialog(dPhoto);
							dPhoto.show();
							dPhotoDirty = false;
						}
					}
				});
			}
		}
	}

	/**
	 * Queries the kept raw contacts on this thread, then shows the name popup anchored to the
	 * given view on the UI thread.
	 */
	private class ShowNamePickerDialogThread extends Thread {
		private View mListPopupWindowAnchorView = null;

		ShowNamePickerDialogThread(final View view) {
			mListPopupWindowAnchorView = view;
		}

		@Override
		public void run() {

			if (needCreateNameDialog(ContactLinkActivity.this)) {
				// Read right after needCreateNameDialog replaced it, so the popup gets the
				// listener built for the new cName.
				final AdapterView.OnItemClickListener listener = clPickName;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mNameAdapter == null) {
							mNameAdapter = new pickNameAdapter(ContactLinkActivity.this, cName);
							mNameCursorRegistered = true;
						} else {
							mNameAdapter.changeCursor(cName);
						}

						if (mListPopupWindow != null && !mListPopupWindow.isShowing()) {
							mListPopupWindow.setAdapter(mNameAdapter);
							mListPopupWindow.setOnItemClickListener(listener);
							mListPopupWindow.setAnchorView(mListPopupWindowAnchorView);
							mListPopupWindow.show();
							dNameDirty = false;
						}

					}
				});
			}
		}
	}

	private void showNamePickerDialog(final View view) {
		// The existing popup is reused when it is not dirty, missing or showing; otherwise it is
		// rebuilt from a fresh query.
		if (mNameDropDownList != null && (!dNameDirty || mListPopupWindow == null || mListPopupWindow.isShowing())) {
			if (mListPopupWindow != null && !mListPopupWindow.isShowing() && !this.isFinishing() && !this.mIsDestroyed) {
				mListPopupWindow.show();
			}
		} else {
			final ShowNamePickerDialogThread thread = new ShowNamePickerDialogThread(view);
			thread.start();
		}
	}

	/**
	 * Queries the kept raw contacts into cPhoto and builds the click listener for the photo
	 * dialog; it returns false when none are kept.
	 */
	private boolean needCreatePhotoDialog(final Context context) {

		boolean showDialog = false;
		if (mRawContactIds != null && mRawContactIds.size() > 0 && !this.isMarkAllSplit()) {
			final Uri queryUri = Uri.parse("content://com.android.contacts/raw_contacts/raw");
			StringBuilder sb = new StringBuilder();
			sb.append(RawContacts._ID + " IN( ");
			final ArrayList<Long> tempIds = (ArrayList<Long>) mRawContactIds.clone();
			for (final Long l1 : tempIds) {
				final long raw = l1;
				// Raw contacts marked for split are left out, so a removed contact cannot supply
				// the photo.
				if (raw > 0 && !mRemoveLinkRawCtactIds.contains(raw)) {
					sb.append(raw).append(',');
				}
			}
			sb.setLength(sb.length() - 1);
			sb.append(')');

			final Cursor c = mResolver.query(queryUri, RAW_RAWCONTACTS_PROJECTION, sb.toString(), null, null);
			if (c != null && c.getCount() > 0) {
				cPhoto = c;

				clPickPhoto = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
						if (view.getTag() instanceof ContactLinkActivity.ListItemCache) {
							int i;
							switch (((ContactLinkActivity.ListItemCache) view.getTag()).mType) {
								case TYPE_ALBUM:
									doPickPhotoAction();
									break;
								case TYPE_CAMERA:
									doPickPhotoCameraAndCheckPermission();
									break;
								case TYPE_VZWCLOUD:
									doPickFromCloud();
									break;
								case TYPE_REMOVE:
									if (mCreateIcon != null) {
										mCreateIcon = null;
										mAdapter_link.updateIcon(null);
										mAdapter_link.notifyDataSetChanged();
									}
									ContactLinkActivity.this.doRemovePhotoAction();
									mIsAvatarPhoto = false;
									break;
								case TYPE_SUGGEST:
									break;
								case TYPE_LINK:
									// Header rows come before cursor rows. With album and camera
									// headers, position 3 maps to cursor row 1.
									i = position - ((HtcListView) parent).getHeaderViewsCount();
									if (cPhoto.moveToPosition(i)) {
										if (mCreateIcon != null) {
											mCreateIcon = null;
											mAdapter_link.updateIcon(null);
											mAdapter_link.notifyDataSetChanged();
										}
										mPeople.updatePhotoByRawContact(cPhoto.getLong(ID_COLUMN));
										updateHeader();
									}
									break;
							}
							if (dPhoto != null) {
								dPhoto.dismiss();
							}
							mSaveButton.setEnabled(true);
							mSaveButton.setFocusable(true);
							resetDialog();
						}
					}
				};
				showDialog = true;
			} else if (c != null) {
				c.close();
			}
		}
		return showDialog;
	}

	/**
	 * Same query as needCreatePhotoDialog, loaded into cName for the name popup.
	 */
	private boolean needCreateNameDialog(final Context context) {
		boolean showDropdown = false;
		if (mRawContactIds != null && mRawContactIds.size() > 0 && !this.isMarkAllSplit()) {
			final Uri queryUri = Uri.parse("content://com.android.contacts/raw_contacts/raw");
			StringBuilder sb = new StringBuilder();
			sb.append(RawContacts._ID + " IN( ");
			final ArrayList<Long> tempIds = (ArrayList<Long>) mRawContactIds.clone();
			for (final Long l1 : tempIds) {
				final long raw = l1;
				if (raw > 0 && !mRemoveLinkRawCtactIds.contains(raw)) {
					sb.append(raw).append(',');
				}
			}
			sb.setLength(sb.length() - 1);
			sb.append(')');

			final Cursor c = mResolver.query(queryUri, RAW_RAWCONTACTS_PROJECTION, sb.toString(), null, null);
			if (c != null && c.getCount() > 0) {
				cName = c;

				clPickName = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
						// Popup positions map straight to cName rows, since the popup has no
						// header rows.
						if (cName.moveToPosition(position)) {
							mPeople.updateName(cName.getString(cName.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY)), cName.getLong(ID_COLUMN));
							updateHeader();
							mSaveButton.setEnabled(true);
							mSaveButton.setFocusable(true);
						}
						if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
							mListPopupWindow.dismiss();
						}
					}
				};
				showDropdown = true;
			} else if (c != null) {
				c.close();
			}
		}
		return showDropdown;
	}

	/**
	 * Uses the HTC gallery's pick and crop when it is installed and enabled; otherwise the
	 * standard picker writes to a new temp URI that is cropped afterwards.
	 */
	private boolean doPickPhotoAction() {

		try {
			if (ContactsUtils.isHtcGalleryExistAndEnable(mAppContext)) {
				startActivityForResult(ContactsUtils.getHtcPhotoPickIntent(), REQUEST_CODE_CROP_ITEM_REQ);
			} else {
				mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
				final Intent intentGallery = ContactsUtils.PhotoSelectionUtils.getPhotoPickIntent(mTempPhotoUri);
				startActivityForResult(intentGallery, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
			}
		} catch (final ActivityNotFoundException e) {
			new HtcAlertDialog.Builder(this)
					.setTitle(R.string.errorDialogTitle)
					.setMessage(R.string.photoPickerNotFoundText)
					.setPositiveButton(R.string.va_ok, null)
					.show();
		}
		return true;
	}

	/**
	 * Clears the photo using the current photo id and redraws the header; the change is saved on
	 * Done.
	 */
	public void doRemovePhotoAction() {
		mPeople.updatePhotoNull(mPeople.getContactPhotoId());
		updateHeader();
	}

	/**
	 * Always creates a new temp URI for the capture. The HTC camera result comes back under its
	 * own request code with a bitmap, and the standard camera writes into the URI.
	 */
	private void doPickPhotoCamera() {
		Log.d(TAG, "doPickPhotoCamera");
		try {
			mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
			final Intent intent = ContactsUtils.PhotoSelectionUtils.getTakePhotoIntent(mTempPhotoUri);
			if (ContactsUtils.isHtcCameraExist(mAppContext)) {
				intent.putExtra("RequestedFrom", "contacts");
				startActivityForResult(intent, REQUEST_CODE_HTC_CAMERA_WITH_DATA);
			} else {
				startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
			}
		} catch (final ActivityNotFoundException e) {
			Log.w(TAG, "doPickPhotoCamera ActivityNotFoundException", e);
		}
	}

	private void doPickPhotoCameraAndCheckPermission() {
		//start checking permission
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (DEBUG)
				Log.v(TAG, "Permission (android.permission.CAMERA) Not exist ");
			mPermissionHelper = PermissionHelper.PermissionHelperFactory.getPermissionHelper(2);
			if (mPermissionHelper != null) {
				mPermissionHelper.checkCandidates(this, new String[] { Manifest.permission.CAMERA });
			}
			requestPermissions(PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CAMERA, REQUEST_CAMERA_PERMISSION_CODE);
		} else {
			doPickPhotoCamera();
		}
	}

	/**
	 * Asks one package for an image; if that package is not installed, nothing happens.
	 */
	private void doPickFromCloud() {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setPackage("com.vcast.mediamanager");
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PHOTO_GET_CONTENT);
		} catch (final ActivityNotFoundException e) {
		}
	}

	/**
	 * Shows the not-found toast and closes the screen.
	 */
	private void handleContactNotFound() {

		final Toast toast = Toast.makeText(this, R.string.contact_not_found, Toast.LENGTH_SHORT);
		toast.show();

		finish();
	}

	@Override
	protected ActionBarExt getActionBarExt() {
		return mActionBar;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// handle corner case when activity recreated by system
		if (savedInstanceState != null) {
			// Marks the activity as recreated, so results arriving before onResume are deferred
			// until the contact has loaded. The temp URIs are restored because the camera and crop
			// results need them.
			mIsRestoreActivity = true;
			mTempPhotoUri = savedInstanceState.getParcelable("temp_photo_uri");
			mCroppedPhotoUri = savedInstanceState.getParcelable("cropped_photo_uri");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("temp_photo_uri", mTempPhotoUri);
		outState.putParcelable("cropped_photo_uri", mCroppedPhotoUri);
	}

	/**
	 * Built lazily; replays the three deferred request codes the same way onActivityResult does,
	 * then enables Done and marks the pickers dirty.
	 */
	private Runnable getDelayActivityResultActionRunnable() {
		if (mDelayActivityResultActionRunnable == null) {

			mDelayActivityResultActionRunnable = new Runnable() {
				@Override
				public void run() {
					if (mDelayActivityResultAction != null) {
						final int localRequestCode = mDelayActivityResultAction.getRequestCode();
						final Intent localData = mDelayActivityResultAction.getData();
						if (localData != null) {
							if (DEBUG) {
								Log.d(TAG, "Execute delay DelayActivityResultAction localRequestCode: " + localRequestCode);
							}
							switch (localRequestCode) {
								case REQUEST_CODE_CROP_ITEM_REQ:
									if (localData != null) {
										mIsAvatarPhoto = false;
										saveContactLinkPhoto((Bitmap) localData.getParcelableExtra("data"));
										if (mSaveButton != null) {
											mSaveButton.setEnabled(true);
											mSaveButton.setFocusable(true);
											resetDialog();
										}
									}
									break;
								case REQUEST_CODE_HTC_CAMERA_WITH_DATA:
									Bitmap photoFromHtcCamera = null;
									if (localData != null) {
										final Parcelable pa = localData.getParcelableExtra("data");
										if (pa != null && pa instanceof Bitmap) {
											photoFromHtcCamera = (Bitmap) pa;
										}
									}
									if (photoFromHtcCamera != null) {
										mIsAvatarPhoto = false;
										saveContactLinkPhoto(photoFromHtcCamera);
									}
									if (mSaveButton != null) {
										mSaveButton.setEnabled(true);
										mSaveButton.setFocusable(true);
										resetDialog();
									}
									break;
								case REQUEST_CODE_PHOTO_GET_CONTENT:
									savePhotoFromGetContent(localData);
									if (mSaveButton != null) {
										mSaveButton.setEnabled(true);
										mSaveButton.setFocusable(true);
										resetDialog();
									}
									break;
							}
						}
					}
				}
			};
		}

		return mDelayActivityResultActionRunnable;
	}

	/**
	 * Posts the replay to the UI thread and clears the saved action and runnable, so each deferred
	 * result runs once.
	 */
	private void executeDelayActivityResultAction() {
		if (mDelayActivityResultAction != null) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					mDelayActivityResultAction.execute(ContactLinkActivity.this.getDelayActivityResultActionRunnable());
					mDelayActivityResultAction = null;
					mDelayActivityResultActionRunnable = null;
				}
			});
		}

	}

	/**
	 * The action bar photo opens the picker only when shouldShowPhotoOption allows a choice.
	 */
	private void selectContactPhotoBehavior() {
		if (shouldShowPhotoOption()) {
			showPhotoPickerDialog();
		}
	}

	//implement onRequestPermissionsResult to process callback
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA_PERMISSION_CODE:
				// A denial may hand over to the permission helper, which can open a request screen
				// returning under REQUSET_PERMISSION_HTC_CODE.
				if (PermissionsUtils.checkAllPermissionGrant(grantResults)) {
					doPickPhotoCamera();
				} else {
					if (mPermissionHelper != null && mPermissionHelper.checkRequestPermissionsResult(this, permissions, grantResults)) {
						if (DEBUG)
							Log.v(TAG, "ooo3 onRequestPermissionsResult not granted permission: " + mPermissionHelper.getNotGrantedString());
						startActivityForResult(PermissionsUtils.getHtcPermissionRequestIntent(getString(R.string.app_contacts_label),
								mPermissionHelper.getNotGrantedStrings(), mPermissionHelper.getRequestUiStyle()), REQUSET_PERMISSION_HTC_CODE);
					}
				}
				break;
		}
	}

	//***************************************************************************************/
	public static final class ListItemCache extends SimpleHtcListItemSeparable {
		public HtcListItem2LineText mHtcListItem2LineText;

		public HtcIconButton mLinkeButton;

		public HtcListItemQuickContactBadge mHtcListItemQuickContactBadge;

		/**
		 * One of the TYPE constants, read by the click listeners to pick an action.
		 */
		public int mType;

		/**
		 * Row position inside its section adapter; it stays -1 until set, and onListItemClick
		 * passes it to that adapter's getItem.
		 */
		public int mPos = -1;

		public ListItemCache(final String id) {
			super(id, true);
		}

	}

	//***************************************************************************************/

}
