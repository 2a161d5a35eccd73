/*
 * Shows one notification for blocked calls that are still flagged new in the block call log, and
 * removes it once none are left. updateNotification asks a NewCallsQuery for those rows, newest
 * first, and names the first row's caller. It uses the contact name from NameLookupQuery when
 * there is one, and otherwise a display string based on the number's presentation. The
 * notification is posted under a fixed tag and id. Tapping it starts CallLogNotificationsService
 * with a remove-from-block action that carries the first call's details. A single lazily created
 * instance owns the context, the notification manager and both queries.
 */
package com.htc.contacts.calllog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.google.common.collect.Maps;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.util.HtcCommonUtil;

import java.util.Map;

public class MissBlockCallNotifier
  {
	public static final String TAG = "MissBlockCallNotifier";
	
	protected static final boolean SECURITY_DEBUG = false;

    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private static final String NOTIFICATION_TAG = "MissBlockCallNotifier";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Created by the first getInstance call and kept for the life of the process, together with
     * the context it was created with.
     */
    private static MissBlockCallNotifier sInstance;

    private final Context mContext;
    private final NewCallsQuery mNewCallsQuery;
    private final NameLookupQuery mNameLookupQuery;
    private final NotificationManager mNotificationManager;

    /**
     * Synchronized on the class so that concurrent first calls cannot build two instances. The
     * context passed on later calls is ignored.
     */
    public static synchronized MissBlockCallNotifier getInstance(Context context) {
        if (sInstance == null) {
            NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ContentResolver contentResolver = context.getContentResolver();
            sInstance = new MissBlockCallNotifier(
                        			context,
                        			notificationManager,
                        			MissBlockCallNotifier.createNewCallsQuery(contentResolver),
                        			MissBlockCallNotifier.createNameLookupQuery(contentResolver));
        }
        return sInstance;
    }

    private MissBlockCallNotifier(Context context, NotificationManager notificationManager,
    		NewCallsQuery newCallsQuery, NameLookupQuery nameLookupQuery) {
        mContext = context;
        mNotificationManager = notificationManager;
        mNewCallsQuery = newCallsQuery;
        mNameLookupQuery = nameLookupQuery;
    }
    
    /**
     * Presentation is checked before the number itself, so the unknown, restricted and payphone
     * cases each map to a fixed string. For example, a restricted call from "5551234" yields the
     * private-number string. After that come voicemail, then a non-empty label, and finally the
     * number unchanged. The method returns an empty string only when there is no context.
     */
    public CharSequence getDisplayNumber(CharSequence displayNumber,
			int presentation, CharSequence label) {
		if (mContext == null) {
			return "";
		}

		if (Calls.PRESENTATION_UNKNOWN == presentation) {
			return mContext.getString(ResourcesUtils
					.getUnknowContactsStringSource());
		}

		if (Calls.PRESENTATION_RESTRICTED == presentation) {
			return mContext.getString(ResourcesUtils
					.getPrivateNumberStringSource());
		}

		if (Calls.PRESENTATION_PAYPHONE == presentation) {
			return mContext.getString(R.string.payphone);
		}

		if (!TextUtils.isEmpty(displayNumber) && isVoicemailNumber(displayNumber)) {
			return mContext.getString(R.string.nn_voicemail);
		}

		if (!TextUtils.isEmpty(label)) {
			return label;
		}

		return displayNumber;
	}
    
    /**
     * The number must be non-null because toString is called on it. getDisplayNumber checks
     * emptiness before calling this method.
     */
    public boolean isVoicemailNumber(CharSequence number) {
		return AndroidUndocumentedAPIs.PhoneNumberUtilsUtils.isVoiceMailNumber(mContext, number.toString());
	}
    
    /**
     * A null result means the query got no cursor, so any notification already showing is left
     * unchanged. An empty array means no blocked calls are still new, so the notification is
     * cancelled.
     */
    public void updateNotification(Uri nonClearQueryUri) {
        final NewCall[] newCalls = mNewCallsQuery.query();
        if (newCalls == null) {
            return;
        }

        if (newCalls.length == 0) {
            clearNotification();
            return;
        }
        
		// display the first caller's info in the "primary" line of the
		// notification
		final Resources res = mContext.getResources();
        String currentNumber = null;
        Map<String, String> nameCache = Maps.newHashMap();
		String nameHint = res.getString(R.string.notification_miss_block_contacts_hint);
		boolean playNotificationSound = false;
        String caller = null;
		if (newCalls.length > 0) {
			currentNumber = newCalls[0].number;
			String name = nameCache.get(currentNumber);
			// The hint starts as the contacts hint and switches to the number hint only when no
			// contact matches. In that case the name comes from getDisplayNumber with an empty
			// label, falling back to the raw number when that string is empty.
			if (name == null) {
				name = mNameLookupQuery.query(newCalls[0].number);
				if (name == null) {
					nameHint = res.getString(R.string.notification_miss_block_number_hint);
					
					CharSequence displayNumber = getDisplayNumber(newCalls[0].number,
							newCalls[0].presentation, "");
					if (TextUtils.isEmpty(displayNumber)) {
						name = newCalls[0].number;
					} else {
						name = displayNumber.toString();
					}
				}
				nameCache.put(newCalls[0].number, name);
				// The caller is always taken from the first, newest call. It is the only name
				// shown in the title.
				if (TextUtils.isEmpty(caller)) {
					caller = name;
				}
			}
		}

		// make the notification
		final String caller_message;
		// The format string is filled with the caller preceded by a space. A null caller would be
		// formatted as the text "null".
		caller_message = String.format(mContext.getText(
				R.string.notification_miss_block_contacts_title).toString(), " " + caller);
		int iconId = ResourcesUtils.SpecificIcon.getNotifyMissBlockCallIcon();
		Notification.Builder builder = new Notification.Builder(
				mContext).setSmallIcon(iconId)
				.setContentTitle(caller_message).setContentText(nameHint)
				.setDefaults(playNotificationSound ? Notification.DEFAULT_ALL : 0).setAutoCancel(true);
		// The theme is set up on the wrapper so the common multiply colour resolves against this
		// style. The resolved colour becomes the notification's accent colour.
		ContextThemeWrapper themedContext = new ContextThemeWrapper(mContext, R.style.HtcDeviceDefault_CategoryOne);
		if(themedContext != null){
			HtcCommonUtil.initTheme(themedContext, 1);
			builder.setColor(HtcCommonUtil.getCommonThemeColor(themedContext, R.styleable.ThemeColor_multiply_color));
		}
		PendingIntent pi = createRemoveFromBlackListPendingIntent(newCalls);
		builder.setContentIntent(pi);
        // The fixed tag and id make each update replace the previous notification instead of
        // adding another one.
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }
    
    /**
     * Every call builds an intent with the same component and action and uses request code 0, so
     * the same PendingIntent is matched each time. FLAG_UPDATE_CURRENT replaces its extras with
     * those of the latest first call. When calls is empty, no extras are added.
     */
    private PendingIntent createRemoveFromBlackListPendingIntent(NewCall[] calls) {
		Intent intent = new Intent(mContext,
				com.htc.contacts.calllog.CallLogNotificationsService.class);
		intent.setAction("com.htc.contacts.calllog.ACTION_REMOVE_FROM_BLOCK_CALL");

		if (calls != null && calls.length > 0) {
			intent.putExtra("BLOCK_CALL_ID", calls[0]._id);
			intent.putExtra("BLOCK_CALL_NAME", calls[0].displayName);
			intent.putExtra("BLOCK_CALL_ACCOUNT_TYPE", calls[0].accoutType);
			intent.putExtra("BLOCK_CALL_LOOKUP", calls[0].lookup);
			intent.putExtra("BLOCK_CALL_NUMBER", calls[0].number);
		}

		return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
    
    /**
     * Uses the same tag and id as notify, so only this class's notification is removed.
     */
    public void clearNotification() {
        mNotificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

    /**
     * Returns an instance of {@link NewCallsQuery}.
     */
    public static NewCallsQuery createNewCallsQuery(ContentResolver contentResolver) {
        return new DefaultNewCallsQuery(contentResolver);
    }

    /**
     * Results are read as follows: null means the query could not run, and an empty array means
     * there are no new blocked calls.
     */
    public interface NewCallsQuery {
        NewCall[] query();
    }
    
    /**
     * Returns an instance of {@link NameLookupQuery}.
     */
    public static NameLookupQuery createNameLookupQuery(ContentResolver contentResolver) {
        return new DefaultNameLookupQuery(contentResolver);
    }
    /**
     * Returns null when the number is empty or matches no contact.
     */
    public interface NameLookupQuery {
        String query(String number);
    }

    private static final class DefaultNameLookupQuery implements NameLookupQuery {
        private final ContentResolver mContentResolver;

        private static final String[] PROJECTION = new String[] {
            ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        private static final int DISPLAY_NAME_COLUMN_INDEX = 0;

        private DefaultNameLookupQuery(ContentResolver contentResolver) {
            mContentResolver = contentResolver;
        }

        @Override
        public String query(String number) {
            // An empty number skips the provider query entirely.
            if (TextUtils.isEmpty(number)) {
				return null;
			}
            Cursor cursor = null;
            try {
                // Uri.encode keeps characters such as '+' or '#' inside a single path segment of
                // the filter URI. Only the first matching row's display name is returned.
                cursor = mContentResolver.query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(number)), PROJECTION, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    private static final class DefaultNewCallsQuery implements NewCallsQuery {
		private final ContentResolver mContentResolver;

		/**
		 * The column order here must match the index constants below. Reordering one without the
		 * other would read the wrong columns.
		 */
		private static final String[] PROJECTION = new String[] {
				"_id",
				"number",
				"account_type", "lookup",
				"display_name",
				"presentation" };

		private static final int ID_COLUMN_INDEX = 0;
		private static final int NUMBER_COLUMN_INDEX = 1;
		private static final int ACCOUNT_TYPE_COLUMN_INDEX = 2;
        private static final int LOOKUP_KEY_COLUMN_INDEX = 3;
		private static final int DISPLAY_NAME_COLUMN_INDEX = 4;
		private static final int NUMBER_PRESENTATION_COLUMN_INDEX = 5;

		private DefaultNewCallsQuery(ContentResolver contentResolver) {
			mContentResolver = contentResolver;
		}

		@Override
		public NewCall[] query() {
			// Selects only rows whose new flag equals 1. The rows come back in the call log's
			// default sort order.
			final String selection = String.format("%s = 1", Calls.NEW);
			Cursor cursor = null;
			try {
				cursor = mContentResolver.query(
						BlacklistUtil.BALCKLIST.BLOCK_CALL_LOG_CONTENT_URI,
						PROJECTION,
						selection, /* selection */
						null, /* selectioArgs */
						Calls.DEFAULT_SORT_ORDER);
				if (cursor == null) {
					return null;
				}
				// The array is sized from the row count, and each row is stored at its cursor
				// position. This keeps the sort order, so index 0 is the row that
				// updateNotification shows and passes to the pending intent.
				final NewCall[] newCalls = new NewCall[cursor.getCount()];
				while (cursor.moveToNext()) {
					newCalls[cursor.getPosition()] = createNewCallsFromCursor(cursor);
				}
				return newCalls;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		private NewCall createNewCallsFromCursor(Cursor cursor) {
			if (DEBUG) {
				Log.i(TAG, "createNewCallsFromCursor");
			}
			// Each value is read by its fixed projection index. A NULL text column comes back as
			// null and is stored that way.
			long id = cursor.getLong(ID_COLUMN_INDEX);
			String number = cursor.getString(NUMBER_COLUMN_INDEX);
			String lookupkey = cursor.getString(LOOKUP_KEY_COLUMN_INDEX);
			String accountType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
			String displayName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
			int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);

			return new NewCall(id, number, lookupkey, accountType, displayName, presentation);
		}

    }

    /**
     * Immutable snapshot of one block call log row. The constructor takes the lookup key before
     * the account type, which differs from the projection order.
     */
    private static final class NewCall {

    	public final long _id;
        public final String number;
        public final String lookup;
		public final String accoutType;
		public final String displayName;
		public final int presentation;
        
        public NewCall(long id, String _number, String _lookup, String _accoutType, String _displayName, int _presentation) {
        	_id = id;
            number = _number;
            accoutType = _accoutType;
            lookup = _lookup;
            displayName = _displayName;
            presentation = _presentation;
        }
    }
  }
