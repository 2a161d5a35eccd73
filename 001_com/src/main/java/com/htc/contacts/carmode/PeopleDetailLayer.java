/*
 * Shows one contact's phone numbers and postal addresses in car mode as a single rotary list,
 * where tapping a number places a call and tapping an address opens a view intent for it. onCreate
 * reads the contact's id, photo ids and display name from the intent's contact URI into
 * mContactInfo and builds the action bar. onResume binds the photo and starts an async query over
 * that contact's data rows. QueryHandler fills mNumberList and mAddressList, removes duplicate
 * numbers and calls setAdapter. The adapter, click listener and divider controller all index rows
 * as numbers first, then addresses. A receiver registered in onCreate and removed in onDestroy
 * finishes the screen when car mode ends.
 */
package com.htc.contacts.carmode;

import android.app.UiModeManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.carmode.view.LayoutManager;
import com.htc.contacts.carmode.view.RotaryListView;
import com.htc.contacts.model.BaseAccountType;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.StructuredPostalUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.IDividerController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PeopleDetailLayer extends AutomotiveBaseActivity {
	/**
	 * Reads the activity's two lists on every call instead of copying them, so getCount and
	 * getView always agree with the last query. The weak reference lets the activity be collected
	 * while the list still holds the adapter.
	 */
	public static class PhoneAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private final Context mContext;
		WeakReference<PeopleDetailLayer> mActivityRef;

		public PhoneAdapter(Context context) {
			mContext = context;
			mActivityRef = new WeakReference<PeopleDetailLayer>((PeopleDetailLayer) context);
			PeopleDetailLayer activity = mActivityRef.get();
			if (activity != null) {
				// The constructor casts the context to PeopleDetailLayer, so any other context
				// throws ClassCastException before this point.
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}

		@Override
		public int getCount() {
			PeopleDetailLayer activity = mActivityRef.get();
			// With 3 numbers and 2 addresses this is 5 rows; it becomes 0 once the activity is
			// gone.
			return activity == null ? 0 : activity.mNumberList.size() + activity.mAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object or id; getView and the click listener work from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PeopleDetailLayer activity = mActivityRef.get();
			if (activity != null) {
				// A new row is inflated on every call and convertView is not reused; the height is
				// forced to LayoutManager's list item height.
				View v = mInflater.inflate(R.layout.automotive_detail_item, null);
				int height = LayoutManager.getInstance(mContext).getListItemHeight();
				ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				v.setLayoutParams(vlp);
				HtcIconButton img = (HtcIconButton) v.findViewById(R.id.automotive_detail_img);
				TextView primary = (TextView) v.findViewById(R.id.automotive_detail_primary);
				TextView secondary = (TextView) v.findViewById(R.id.automotive_detail_secondary);
				if (position < activity.mNumberList.size()) {
					int phonetype = activity.mNumberList.get(position).mType;
					img.setIconResource(ContactsUtils.getAutoMotiveDrawableIdOfPhoneType(phonetype));
					img.setColorOn(true);
					// Only the first number row shows the icon; INVISIBLE keeps its space so the
					// text of later rows stays aligned.
					if (position == 0) {
						img.setVisibility(View.VISIBLE);
					} else {
						img.setVisibility(View.INVISIBLE);
					}

					primary.setMaxLines(1);
					// Type 0 is the custom phone type, so the user's own label is formatted into
					// the call_custom string instead of a stock type label.
					if (phonetype == 0) {
						primary.setText(String.format(activity.getString(R.string.call_custom),
								activity.mNumberList.get(position).mLabel));
					} else {
						primary.setText(BaseAccountType.getPhoneTypeLabelResource(phonetype));
					}
					secondary.setText(activity.mNumberList.get(position).mPhone);
				} else {
					secondary.setVisibility(View.GONE);
					img.setIconResource(ResourcesUtils.AutoMotiveActionIcon.getActionAddressIcon());
					img.setColorOn(true);
					// This is true only for the first address row, e.g. position 3 when there are
					// 3 numbers.
					if ((activity.mNumberList.size() - position) == 0) {
						img.setVisibility(View.VISIBLE);
					} else {
						img.setVisibility(View.INVISIBLE);
					}
					primary.setMaxLines(2);
					// The address index is the position minus the number count: position 4 with 3
					// numbers gives address 1.
					primary.setText(activity.mAddressList.get(position - activity.mNumberList.size()).mAddress);
				}
				convertView = v;
			}
			// If the activity has been collected this returns the passed convertView, which may be
			// null.
			return convertView;
		}

	}

	private LinearLayout linearLayout = null;
	private ActionBarText actionText = null;
	private ActionBarContainer actionContainer = null;
	private ActionBarItemView actionItemView = null;
	/**
	 * Holds the contact id, photo id, photo file id and display name; null when the intent has no
	 * URI or no contact row matched.
	 */
	Bundle mContactInfo;
	RotaryListView mList;
	private PhoneAdapter mAdapter;
	public ArrayList<ContactInfoEntry> mNumberList = new ArrayList<ContactInfoEntry>();
	public ArrayList<ContactInfoEntry> mAddressList = new ArrayList<ContactInfoEntry>();
	/**
	 * Stays 0 when no contact was found, and the data query then filters on contact id 0.
	 */
	public long mContactId = 0;
	private static final String TAG = "PeopleDetailLayer";
	private static BackgroundWorkerHandler mBackgroundHandler = null;

	private Cursor mCursor;

	protected ContentResolver mResolver;
	protected QueryHandler mQueryHandler;
	protected static final int QUERY_TOKEN_LIST = 0;
	protected ArrayList<Entity> mEntities = null;

	/**
	 * Returned for every data row of the contact whatever its mime type; the query handler reads
	 * the phone columns or the address column depending on MIMETYPE.
	 */
	private String[] mProjection = {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.LABEL,
			ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
			ContactsContract.CommonDataKinds.Phone.MIMETYPE,
			ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
			ContactsContract.RawContactsEntity.DATA_ID
	};

	private BroadcastReceiver mCarModeChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores any other action; finish is skipped when the activity is already finishing.
			if (intent.getAction() != null && intent.getAction().equals(UiModeManager.ACTION_EXIT_CAR_MODE)) {
				if (!PeopleDetailLayer.this.isFinishing()) {
					finish();
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getWindow() != null) {
			// Lets this screen show over the keyguard and wake the display.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		setContentView(R.layout.specific_automotive_people_detail);
		mQueryHandler = new QueryHandler(this);
		registryCarReceiver();
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// Runs synchronously on the main thread before the action bar needs the display name.
		mContactInfo = queryContactInfo(this, uri);
		if (mContactInfo != null) {
			mContactId = mContactInfo.getLong(ContactsContract.Contacts._ID);
		}
		// Initial ActionBar
		initActionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The data query is repeated on every resume so edits made elsewhere appear;
		// buildRawContactInfo cancels any query still pending.
		bindPhoto(mContactInfo);
		// query phone numbers and postal addresses of the contact
		buildRawContactInfo();

	}

	/**
	 * Called after each completed query; each call builds a new adapter and new listeners rather
	 * than notifying the old one.
	 */
	public void setAdapter() {
		mAdapter = new PhoneAdapter(this);
		mList = (RotaryListView) findViewById(R.id.htc_list);
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below the number count are numbers and are dialled with a tel URI; the
				// rest are addresses at position minus number count.
				if (position < mNumberList.size()) {
					Uri callUri = Uri.fromParts("tel", mNumberList.get(position).mPhone, null);
					Intent newIntent = new Intent("android.intent.action.CALL_PRIVILEGED", callUri);
					startActivity(newIntent);
				} else {
					Intent newIntent = StructuredPostalUtils
							.getViewPostalAddressIntent(
									mAddressList.get(
											position - mNumberList.size()).mAddress);
					startActivity(newIntent);
				}
			}
		});

		// Returns 1 for the last number row and the last address row and 2 for every other row.
		// With 2 numbers and 1 address, positions 1 and 2 get 1 and position 0 gets 2. With no
		// numbers, phoneNum - 1 is -1 and matches no row.
		mList.setDividerController(new IDividerController() {

			@Override
			public int getDividerType(int position) {
				int phoneNum = 0;
				int addressNum = 0;
				if (mNumberList != null)
					phoneNum = mNumberList.size();
				if (mAddressList != null)
					addressNum = mAddressList.size();
				// last item of each section gets a section-end divider
				return ((position != phoneNum - 1)
						&& (position != phoneNum + addressNum - 1)) ? 2
						: 1;
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the car mode receiver that onCreate registered.
		unResitryCarReceiver();
	}

	/**
	 * One phone or address data row; phone rows fill mPhone, mType, mLabel and mIsPrimary, address
	 * rows fill mAddress and mAddressURI, and both fill mMimeType and mId.
	 */
	public static class ContactInfoEntry {
		public String mPhone;
		public String mMimeType;
		public Integer mType;
		public String mLabel;
		public String mAddress;
		public Boolean mIsPrimary;
		public long mId;
		public Uri mAddressURI;

	}

	/**
	 * Takes the contact id from the URI's last path segment and reads one Contacts row. Returns a
	 * four-value Bundle keyed by the column names, or null when the URI is null or no row matches.
	 */
	public static Bundle queryContactInfo(Context context, Uri uri) {
		Bundle bundle = null;
		if (uri == null)
			return bundle;
		long contactId = ContentUris.parseId(uri);
		Cursor c = context.getContentResolver().query(
				Contacts.CONTENT_URI,
				new String[] {
						Contacts._ID,
						Contacts.PHOTO_ID,
						Contacts.PHOTO_FILE_ID,
						Contacts.DISPLAY_NAME
				},
				Contacts._ID + "=" + contactId,
				null, null);
		if (c != null) {
			try {
				if (c.moveToNext()) {
					contactId = c.getLong(0);
					long photoId = c.getLong(1);
					long fileId = c.getLong(2);
					String name = c.getString(3);
					bundle = new Bundle(4);
					bundle.putLong(Contacts._ID, contactId);
					bundle.putLong(Contacts.PHOTO_ID, photoId);
					bundle.putLong(Contacts.PHOTO_FILE_ID, fileId);
					bundle.putString(Contacts.DISPLAY_NAME, name);

				}
			} finally {
				// The cursor is closed even if reading a column throws.
				c.close();
			}
		}

		return bundle;
	}

	private void buildRawContactInfo() {
		// Only one list query is in flight; cancelling the previous one keeps an older result from
		// arriving after a newer one.
		mQueryHandler.cancelOperation(QUERY_TOKEN_LIST);
		Uri contactUri = ContactsContract.RawContactsEntity.CONTENT_URI;
		// The selection matches on contact id, so data rows from all raw contacts joined into this
		// contact are returned.
		mQueryHandler.startQuery(QUERY_TOKEN_LIST, null, contactUri, mProjection,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" +
						mContactId, null, null);
	}

	/**
	 * Static with a weak reference so a pending query does not keep a destroyed activity alive.
	 */
	protected static class QueryHandler extends AsyncQueryHandler {

		private final WeakReference<PeopleDetailLayer> mActivity;

		public QueryHandler(PeopleDetailLayer activity) {
			super(activity.getContentResolver());
			mActivity = new WeakReference<PeopleDetailLayer>(activity);

		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor) {
			final PeopleDetailLayer activity = mActivity.get();
			// When the activity is gone or finishing, the cursor is closed and neither list is
			// touched.
			if (activity == null || activity.isFinishing()) {
				if (cursor != null) {
					if (activity != null)
						activity.closeCursorInBackground(cursor);
					else
						cursor.close();
				}
				return;
			}
			switch (token) {
				case QUERY_TOKEN_LIST:
					activity.mCursor = cursor;
					if (cursor != null) {
						// Both lists are cleared before refilling so a re-query on resume does not
						// append duplicates.
						activity.mNumberList.clear();
						activity.mAddressList.clear();
						while (cursor.moveToNext()) {
							ContactInfoEntry tempEntry = new ContactInfoEntry();
							tempEntry.mMimeType = cursor.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE));
							tempEntry.mId = cursor.getLong(cursor
									.getColumnIndex(ContactsContract.RawContactsEntity.DATA_ID));
							// Rows of other mime types, such as names or emails, match neither
							// branch and are skipped.
							if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE)))) {
								tempEntry.mPhone = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								tempEntry.mType = cursor.getInt(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								tempEntry.mLabel = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

								// A value of 1 marks the default number; deDuplicatePhoneEntries
								// uses it to decide which duplicate survives.
								if (cursor.getInt(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) == 1) {
									tempEntry.mIsPrimary = true;
								} else {
									tempEntry.mIsPrimary = false;
								}
								activity.mNumberList.add(tempEntry);
							} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE)))) {
								tempEntry.mAddress = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
								tempEntry.mAddressURI = ContentUris.withAppendedId(Data.CONTENT_URI, tempEntry.mId);
								activity.mAddressList.add(tempEntry);
							}
						}

						activity.closeCursorInBackground(cursor);

						if (activity.mNumberList.size() > 0)
							deDuplicatePhoneEntries(activity.mNumberList);

						// The adapter is set only after the lists are complete and duplicates
						// removed.
						activity.setAdapter();
					}

					break;

				default:
					break;
			}
		}

	}

	/**
	 * Removes entries with a null number, then for each pair with equal labels whose numbers
	 * htc_compare matches, removes one. A super primary entry beats one that is not. Otherwise,
	 * with numbers of different lengths, the longer is kept only if it starts with "+", or else
	 * the shorter is kept. With equal lengths, entry1 is kept only if it starts with "+". Example:
	 * a non-primary 10-digit number and a matching non-primary "+" number of 13 characters; entry1
	 * is shorter and entry2 starts with "+", so entry1 is removed.
	 */
	public static void deDuplicatePhoneEntries(ArrayList<ContactInfoEntry> entries) {
		for (int i = 0; i < entries.size(); i++) {
			ContactInfoEntry entry1 = entries.get(i);
			if (entry1 != null && entry1.mPhone == null) {
				// Decrementing i makes the next pass revisit this index, which now holds the
				// element that slid down.
				entries.remove(i--);
				continue;
			}
			for (int j = i + 1; j < entries.size(); j++) {
				ContactInfoEntry entry2 = entries.get(j);
				if (entry1 != null
						&& entry2 != null
						&& TextUtils.equals(entry1.mLabel, entry2.mLabel)
						&& HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(entry1.mPhone, entry2.mPhone)) {
					// Both flags are set for every phone entry, so unboxing here sees no null in a
					// list built by the query handler.
					if (entry1.mIsPrimary && entry2.mIsPrimary
							|| !entry1.mIsPrimary && !entry2.mIsPrimary) {
						// Neither or both are super primary: prefer the number
						// with a "+" prefix. If only one is super primary,
						// that one is kept.
						if (entry1.mPhone.length() < entry2.mPhone.length()) {
							if (entry2.mPhone.startsWith("+")) {
								entries.remove(i--);
								// Once entry1 is removed the inner loop must stop, and i-- lets
								// the outer loop recheck the entry now at that index.
								break;
							} else {
								// j-- keeps the inner loop on the element that shifted into the
								// removed slot.
								entries.remove(j--);
							}
						} else {
							if (entry1.mPhone.startsWith("+")) {
								entries.remove(j--);
							} else {
								entries.remove(i--);
								break;
							}
						}
					} else if (!entry1.mIsPrimary) {
						entries.remove(i--);
						break;
					} else {
						// entry1 is the super primary one
						entries.remove(j--);
					}
				}
			}
		}
	}

	/**
	 * Returns early with no bundle or when both photo ids are 0, leaving the layout's default
	 * image. A loaded bitmap narrower or shorter than the low-resolution bound is also shown in
	 * the small photo view with the mask; otherwise both are hidden.
	 */
	private void bindPhoto(Bundle contactInfo) {
		if (contactInfo == null)
			return;

		long photoId, fileId;
		photoId = contactInfo.getLong(Contacts.PHOTO_ID);
		fileId = contactInfo.getLong(Contacts.PHOTO_FILE_ID);

		if (photoId == 0 && fileId == 0)
			return;

		Bitmap photo = ContactsUtils.getRGB565ContactPhoto(this, fileId, photoId);
		ImageView image = (ImageView) findViewById(R.id.photo);
		if (image != null) {
			image.setImageBitmap(photo);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		ImageView photo_mask = (ImageView) findViewById(R.id.photo_mask);
		ImageView mSmallPhoto = (ImageView) findViewById(R.id.photo_s);
		if (photo_mask != null && mSmallPhoto != null) {
			// A null bitmap takes the else branch and hides the mask and small photo.
			if (photo != null && ((photo.getWidth() < ResourcesUtils.dimenValue.getLowResolutionPhotoBound())
					|| (photo.getHeight() < ResourcesUtils.dimenValue.getLowResolutionPhotoBound()))) {
				photo_mask.setVisibility(View.VISIBLE);
				mSmallPhoto.setVisibility(View.VISIBLE);
				mSmallPhoto.setImageBitmap(photo);
			} else {
				photo_mask.setVisibility(View.GONE);
				mSmallPhoto.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Inflates the car action bar, hides the second button container, sizes the back container to
	 * LayoutManager's item width, sets the title to the display name and inserts the bar at index
	 * 0 so it sits above the rest of the layout.
	 */
	private void initActionBar() {
		linearLayout = null;
		linearLayout = (LinearLayout) findViewById(R.id.people_detail_linearLayout);
		View actionFactory = getLayoutInflater().inflate(R.layout.automotive_ab, null);

		ImageButton backup = (ImageButton) actionFactory.findViewById(R.id.automotive_ab_img1);
		ImageButton button2 = (ImageButton) actionFactory.findViewById(R.id.automotive_ab_img2);
		LinearLayout backupContainer = (LinearLayout) actionFactory
				.findViewById(R.id.automotive_ab_img1_container);
		LinearLayout searchContainer = (LinearLayout) actionFactory
				.findViewById(R.id.automotive_ab_img2_container);
		TextView title = (TextView) actionFactory.findViewById(R.id.automotive_ab_title);
		searchContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) backupContainer
				.getLayoutParams();
		if (rp != null) {
			rp.width = LayoutManager.getItemWidth(this);
			backupContainer.setLayoutParams(rp);
		}
		backup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PeopleDetailLayer.this.onBackPressed();
			}
		});
		// Mirrors the back arrow in right-to-left layouts.
		backup.getDrawable().setAutoMirrored(true);

		String name = mContactInfo != null ? mContactInfo.getString(Contacts.DISPLAY_NAME) : null;
		title.setText(name);

		linearLayout.addView(actionFactory, 0);
	}

	private void registryCarReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
		registerReceiver(mCarModeChangeReceiver, mFilter);
	}

	/**
	 * A failed unregister is only logged, and the field is set to null, so a second call does
	 * nothing.
	 */
	public void unResitryCarReceiver() {
		if (mCarModeChangeReceiver != null) {
			try {
				unregisterReceiver(mCarModeChangeReceiver);
			} catch (Exception e) {
				Log.d(TAG, "unResitryCarReceiver error!");
			}
			mCarModeChangeReceiver = null;
		}
	}

	/**
	 * Hands the cursor to the shared background handler when one is set; otherwise closes it on
	 * the calling thread if it is still open.
	 */
	public void closeCursorInBackground(Cursor cursor) {
		if (mBackgroundHandler != null)
			mBackgroundHandler.closeCursor(cursor);
		else if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

}
