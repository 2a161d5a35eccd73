/*
 * Loads one contact from the contacts provider and keeps details derived from it in fields that
 * callers read after change notifications: name, photo, numbers, emails, groups, account type
 * label, writability and VoLTE capability. buildAllInfo first resolves the given URI to a contact
 * lookup URI. buildContactInfo then reads the contact row, and buildRawContactInfo loads every raw
 * contact entity and passes it through updateNecessaryData, updateContactType and, when enabled,
 * updateVoLTECapabilityValue. Rebuilds run on one background HandlerThread shared by all
 * instances, and each instance posts to it through its own WorkingHandler. About 100 ms after a
 * load that yields a contact id, a content observer is registered on the contacts authority, and
 * each later change triggers a full rebuild until destroy unregisters it and drops pending
 * messages.
 */
package com.htc.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.PCAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.NotifyingAsyncQueryHandler;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The async query listener callbacks are empty here; loading runs synchronously on the shared
 * working thread instead.
 */
public class HtcContactInfo extends HtcContactInfoBase implements NotifyingAsyncQueryHandler.AsyncQueryListener
{

	private final static boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected final static boolean SECURITY_DEBUG = false;
	static String TAG = "HtcContactInfo";
    /**
     * Set on the working thread once the delayed registration message has run after the first
     * load. The observer ignores change notifications until then, so provider changes during the
     * first load do not queue rebuilds. It is volatile because it is read on the observer's
     * handler thread.
     */
    private volatile boolean mIsLoad;
    /**
     * True once mObserver is registered; it prevents a second registration on later loads and
     * tells destroy whether to unregister.
     */
    private volatile boolean mIsRegistered;

	/**
	 * Message codes handled by WorkingHandler; destroy removes all three from the queue.
	 */
	static final int NOTIFY_CONTACT_CHANGE = 10;
    static final int DELAY_QUERY_MESSAGE = 11; // registers the content observer after the first load
    static final int NOTIFY_CONTACT_CHANGE_WITH_URI = 12;
    /**
     * The observer's Handler is created on the constructing thread, which therefore needs a
     * Looper. onChange runs there and is forwarded to the working thread as NOTIFY_CONTACT_CHANGE.
     */
    ContentObserver mObserver = new ContactsContentObserver(new Handler(),this);

    /**
     * Set when the URI cannot be resolved to a contact; buildAllInfo still sends
     * CONTACT_INFO_COMPLETED so listeners can react to the missing person.
     */
    public boolean personNotFound = false;
    /**
     * First taken from the contact row's read-only flag in buildContactInfo, then recomputed in
     * updateNecessaryData from the account and raw contact checks; isWritable additionally
     * excludes SDN and FDN SIM contacts.
     */
    protected boolean mIsWritable;
    /**
     * Static, so the first instance constructed starts the working thread and later instances
     * reuse its looper.
     */
    private static Looper sLooper = null;
    private static HandlerThread mWorkingThread = null;
    /**
     * When set, getDefaultPhoneNumber returns this instead of the first deduplicated number.
     */
    private String mPrimaryPhoneNumber = null;
    /**
     * Per-instance handler on the shared looper; rebuilds posted through it run one at a time on
     * the working thread.
     */
    protected Handler mWorkingHandler = null;

    /**
     * Starts the shared working thread if no looper exists yet, then binds a new WorkingHandler
     * for this instance to it.
     */
    public HtcContactInfo(Context context ) {
        super(context);
        if(sLooper == null){
            mWorkingThread = new HandlerThread("HtcContactInfo", Process.THREAD_PRIORITY_DEFAULT);
            mWorkingThread.start();
            sLooper = mWorkingThread.getLooper();
        }
        mWorkingHandler = new WorkingHandler(sLooper, this);
    }

    /**
     * Holds the instance only weakly, so messages queued on the long-lived shared looper do not
     * keep a discarded contact alive; messages for a collected instance are dropped.
     */
    private static class WorkingHandler extends Handler{
        private WeakReference<HtcContactInfo> mWRContactInfo = null;
        public WorkingHandler(Looper looper, HtcContactInfo contactInfo){
            super(looper);
            mWRContactInfo = new WeakReference<HtcContactInfo>(contactInfo);
        }
        @Override
        public void handleMessage(Message msg) {
            HtcContactInfo contactInfo = null;
            if(mWRContactInfo != null){
                contactInfo = mWRContactInfo.get();
            }
            if(contactInfo == null) return;
            // Checked so that a message still queued after the instance is destroyed does no work.
            if(contactInfo.mDestroyed) return;

            switch (msg.what) {
                case NOTIFY_CONTACT_CHANGE:
                    if(DEBUG)Log.d(TAG, "handleMessage NOTIFY_CONTACT_CHANGE");
                    contactInfo.buildAllInfo();
                    break;

                case NOTIFY_CONTACT_CHANGE_WITH_URI:
                    if(DEBUG)Log.d(TAG, "handleMessage NOTIFY_CONTACT_CHANGE_WITH_URI");
                    // A message whose obj is not a Uri is ignored rather than rebuilding with the
                    // old URI.
                    if(msg.obj != null && msg.obj instanceof Uri) {
                        contactInfo.mContactUri = (Uri) msg.obj;
                        if(DEBUG) Log.d(TAG, "handleMessage NOTIFY_CONTACT_CHANGE_WITH_URI new mContactUri: "+ contactInfo.mContactUri);
                        contactInfo.buildAllInfo();
                    }
                    break;

                case DELAY_QUERY_MESSAGE:
                    // Registers only when the last load produced a contact id; if mUriContact is
                    // null, the observer stays off and mIsLoad stays unchanged.
                    if (contactInfo.mUriContact != null) {
                        if (!contactInfo.mIsRegistered) {
                            // Watches the whole contacts authority including descendants, so a
                            // change to any contact, not only this one, triggers a rebuild.
                            contactInfo.mResolver.registerContentObserver(ContactsContract.AUTHORITY_URI,
                                    true, contactInfo.mObserver);
                            contactInfo.mIsRegistered = true;
                        }
                        contactInfo.mIsLoad = true;
                    }
                    break;

                default:
                    break;
            }
        }
    }

	/**
	 * Same setup as the context-only constructor, with the contact URI handed to the base class
	 * for buildAllInfo to resolve later.
	 */
	public HtcContactInfo(Uri contactUri, Context context)
    {
        super(contactUri, context);
        if(sLooper == null){
            mWorkingThread = new HandlerThread("HtcContactInfo", Process.THREAD_PRIORITY_DEFAULT);
            mWorkingThread.start();
            sLooper = mWorkingThread.getLooper();
        }
        mWorkingHandler = new WorkingHandler(sLooper, this);
    }

	/**
	 * mIsFavorite, mIsSendToVoiceMail, mIsVIP and mSingleIsRestricted are copied from the contact
	 * row in buildContactInfo; mIsPrivate and mIsAvatar come from extension data rows in
	 * updateNecessaryData.
	 */
	public boolean mIsFavorite= false;
	public boolean mIsSendToVoiceMail;
	public boolean mIsPrivate;
	public boolean mIsAvatar;
	public boolean mIsVIP;
	public boolean mSingleIsRestricted = false;

    /* Ringtone path */
    public String mRingtonePath;
    
    /* LED Light path */
    public String mLEDLightPath;

	public long mStatusUpdateId;

    /**
     * Phone number and capability records built by updateVoLTECapabilityValue; each call replaces
     * the whole list.
     */
    public ArrayList<VoLTECapleCache> mVoLTENumberCapableMap = new ArrayList<VoLTECapleCache> (5);
	/**
	 * Reset and set by updateContactType from the single raw contact's account name, only when the
	 * SIM SDN or FDN feature is enabled.
	 */
	private boolean mIsSDNSIM;
	private boolean mIsFDNSIM;

	@Override
	public void closeAllCursors()
	{
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
	}

	@Override
	public void destroy()
	{
		// Base cleanup runs first. The observer is then unregistered only if DELAY_QUERY_MESSAGE
		// had registered it, and queued rebuilds and any pending registration are dropped so no
		// further work runs for this instance.
		super.destroy();
		if (mIsRegistered) {
		    mResolver.unregisterContentObserver(mObserver);
		}
		if(mWorkingHandler != null){
		    mWorkingHandler.removeMessages(NOTIFY_CONTACT_CHANGE);
		    mWorkingHandler.removeMessages(NOTIFY_CONTACT_CHANGE_WITH_URI);
		    mWorkingHandler.removeMessages(DELAY_QUERY_MESSAGE);
		}
	}

	/**
	 * Raw contact entities from the last buildRawContactInfo. Each update method copies the
	 * reference into a local first, so a concurrent replacement does not change the list in the
	 * middle of a loop.
	 */
	protected ArrayList<Entity> mEntities = null;

	@Override
	public ArrayList<Entity> getEntities()
	{
		// Returns the cached list itself, not a copy; it is null until buildRawContactInfo has
		// stored a result.
		return mEntities;
	}

    public long getThumbnailId()
    {
        return mThumbnailId;
    }

    public long getPhotoFileId()
    {
        return mPhotoFileId;
    }

    public void setThumbnailId(long id)
    {
        mThumbnailId = id;
    }

    /**
     * Returns the first entry of mNumberList, which updateNecessaryData has already deduplicated;
     * returns null when the contact has no numbers.
     */
    public String getNumber()
    {
        return (mNumberList.size() != 0) ? mNumberList.get(0).mData : null;
    }

    @Override
	public String getDefaultPhoneNumber()
    {
        // A number set through setPrimaryPhoneNumber takes precedence; otherwise this falls back
        // to getNumber.
        return (mPrimaryPhoneNumber != null) ? mPrimaryPhoneNumber : getNumber();
    }

    public void setPrimaryPhoneNumber(String num) {
        mPrimaryPhoneNumber = num;
    }


    /**
     * Synchronized so that a rebuild on the working thread and a direct call from another thread
     * cannot interleave; updateNecessaryData locks the same monitor again, which is reentrant.
     */
    @Override
    public synchronized void buildAllInfo() {
        if (mContactUri != null) {
    		Log.d(TAG, "buildAllInfo before getLookupUri mContactUri: "+mContactUri);
            // A URI without the legacy "contacts" authority is resolved with
            // Contacts.getLookupUri. The contact id is then taken from the lookup URI's last
            // segment, and mUriContact is rebuilt from it; for example, a lookup URI ending in /42
            // gives Contacts.CONTENT_URI with /42 appended.
            String type = mContactUri.getAuthority();
            if (type == null || !"contacts".equals(type)) {
                mContactUri = Contacts.getLookupUri(mResolver, mContactUri);
                if(mContactUri != null) {
                    id = ContentUris.parseId(mContactUri);
                    mUriContact = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
                }
            } else {
                // A legacy "contacts" URI is handled only when its MIME type is the person item
                // type. Its id is then treated as a raw contact id and mapped to the owning
                // contact's lookup URI. Any other legacy URI leaves mContactUri and mUriContact as
                // they were.
                type = mResolver.getType(mContactUri);
                if (type != null && "vnd.android.cursor.item/person".equals(type)) {
                    long rawContractId = ContentUris.parseId(mContactUri);
                    mContactUri = RawContacts.getContactLookupUri(mResolver,
                            ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContractId));
                    if(mContactUri != null) {
                        id = ContentUris.parseId(mContactUri);
                        mUriContact = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
                    }
                }
            }
			Log.d(TAG,
					"buildAllInfo after getLookupUri mContactUri: "
							+ mContactUri);
        }

        // Resolution returns null when no matching contact is found. Listeners then get
        // CONTACT_INFO_COMPLETED with personNotFound set, and no entity notification follows.
        if (mContactUri == null) {
            personNotFound = true;
            notifyChanges("CONTACT_INFO_COMPLETED", 0);
        } else {
            // The order matters: the contact row and photo are read first, then
            // buildRawContactInfo loads the entities, derives lists and type, recomputes
            // mIsWritable and schedules observer registration.
            buildContactInfo();
            buildRawContactInfo();
            loadInvitableAccountTypes();
        }
    }


    protected void buildContactInfo() {
        if (mContactUri == null) return;

        // Reads the contact-level columns into a Bundle; if it is null, every field keeps the
        // value from the previous load.
        Bundle bInfo = com.htc.contacts.util.ContactsUtils.queryContactInfo(mContext, mContactUri);
        if (bInfo != null) {
            sDisplayName = bInfo.getString("display_name");
            mIsFavorite = bInfo.getBoolean("starred", false);
            mThumbnailId = bInfo.getLong("photo_id");
            mPhotoFileId = bInfo.getLong("photo_file_id");
            mRingtonePath = bInfo.getString("custom_ringtone");
            mIsSendToVoiceMail = bInfo.getBoolean("send_to_voicemail", false);
            mIsVIP = bInfo.getBoolean("vip", false);
            mDefaultAction = bInfo.getString("default_action");
            mStatusUpdateId = bInfo.getLong("status_update_id");
            mPresence = bInfo.getInt("contact_presence");
            mChatCapability = bInfo.getInt("contact_chat_capability");
            mSingleIsRestricted = bInfo.getBoolean("single_is_restricted");
            // Provisional: updateNecessaryData recomputes mIsWritable from the raw contacts right
            // after this.
            mIsWritable = !bInfo.getBoolean("contact_is_read_only");
            mLEDLightPath = bInfo.getString("custom_ledlight");
        }

        // A photo is decoded only for a positive photo id; otherwise any bitmap from an earlier
        // load is dropped, so a removed photo does not remain.
        if(0 < mThumbnailId)
        {
            bmRawPhoto = com.htc.contacts.util.ContactsUtils.getRGB565ContactPhoto(mContext, mPhotoFileId, mThumbnailId);
        }
        else if (bmRawPhoto != null) {
            bmRawPhoto = null;
        }
        // Sent before the raw contacts are loaded, so listeners can show header fields while
        // numbers and groups are still pending.
        notifyChanges("CONTACT_INFO_COMPLETED", 0);
    }


    public void onQueryEntitiesComplete(int token, Object cookie, EntityIterator cursor) {
    }

    /**
     * Rebuilds only mEmailList from the cached entities, without a provider query;
     * updateNecessaryData builds the same list during a full rebuild.
     */
    @Override
    protected synchronized void updateEmails()
    {
        // Cleared first, so a contact with no entities ends with an empty list.
        if(mEmailList.size() > 0)
            mEmailList.clear();

        ArrayList<Entity> entities = mEntities;
        if(entities != null && entities.size() > 0)
        {
            for (Entity entity : entities) {
                ContentValues entValues = entity.getEntityValues();
                String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                long rawContactId = entValues.getAsLong(RawContacts._ID);
                String dataSet = entValues.getAsString(RawContacts.DATA_SET);
                // build Data vCard rows.
                for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                    ContentValues entryValues = subValue.values;
                    // Stamps each data row with its raw contact id before formatting, which
                    // modifies the cached entity in place.
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                    String mimetype = entryValues.getAsString(Data.MIMETYPE);
                    if (mimetype != null) {
                        AccountTypeManager sources = AccountTypeManager.getInstance(mContext);
                        // The data kind is looked up for the raw contact's own account type and
                        // data set; rows without a kind are skipped.
                        DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                        if (datakind != null) {
                            boolean isSuperPrimary = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY).intValue() == 0 ? false: true;
                            if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                String sData = com.htc.contacts.util.ContactsUtils.buildDataString(mContext, datakind, entryValues);
                                ContactInfoEntry info = new ContactInfoEntry();
                                info.mData = sData;
                                info.mIsPrimary = isSuperPrimary;
                                mEmailList.add(info);
                            }
                        } // if ( datakind != null )
                    } // if ( mimetype != null )
                } // for ( Entity.NamedContentValues subValue : entity.getSubValues() )
            } // for ( Entity entity : entities )
            // Duplicates are collapsed only after every raw contact has been read, because linked
            // raw contacts can carry the same address.
            DeDuplicateEmails(mEmailList);
        }
    }

    /**
     * Removes entries with identical text in place. When an earlier entry is primary, the later
     * duplicate is dropped; otherwise the earlier entry is dropped and the scan re-examines that
     * index. For example, [a (not primary), a (primary)] removes index 0 and keeps only the
     * primary, and two non-primary copies of a keep the second.
     */
    private void DeDuplicateEmails(ArrayList<ContactInfoEntry> Emails)
    {
        ContactInfoEntry info1,info2;

        for(int i=0;i<Emails.size();++i)
        {
            info1 = Emails.get(i);
            for(int j=i+1;j<Emails.size();++j)
            {
                info2 = Emails.get(j);
                if( TextUtils.equals( info1.mData, info2.mData) )
                {
                    if(info1.mIsPrimary)
                    {
                        Emails.remove(j);
                        // Steps back so the element shifted into slot j is not skipped.
                        j--;
                    }
                    else
                    {
                        Emails.remove(i);
                        // Together with the break, this makes the outer loop re-examine the
                        // element that moved into slot i against the rest of the list.
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes entries that htc_compare treats as the same number. When both or neither are
     * primary, the longer text is kept: if "5551234" (7 chars) and "+15555551234" (12 chars)
     * match, the 7-char one is removed, and equal lengths keep the earlier one. When only one is
     * primary, it is kept regardless of length.
     */
    private void DeDuplicateNumbers(ArrayList<ContactInfoEntry> Numbers)
    {
        ContactInfoEntry info1,info2;

        for(int i=0;i<Numbers.size();++i)
        {
            info1 = Numbers.get(i);
            for(int j=i+1;j<Numbers.size();++j)
            {
                info2 = Numbers.get(j);
                if( HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare( info1.mData, info2.mData) )
                {
                    if( (info1.mIsPrimary && info2.mIsPrimary) || (!info1.mIsPrimary && !info2.mIsPrimary))
                    {
                        if(info1.mData.length()<info2.mData.length())
                        {
                            Numbers.remove(i);
                            i--;
                            break;
                        }
                        else
                        {
                            Numbers.remove(j);
                            j--;
                        }
                    }
                    else
                    {
                        if(info1.mIsPrimary)
                        {
                            Numbers.remove(j);
                            j--;
                        }
                        else
                        {
                            Numbers.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the mIsSDNSIM
     */
    public boolean isSDNSIM() {
        return mIsSDNSIM;
    }
    /**
     * @return the mIsFDNSIM
     */
    public boolean isFDNSIM() {
        return mIsFDNSIM;
    }

	@Override
	public boolean isWritable()
	{
		// SDN and FDN SIM contacts count as read-only even when their account and raw contact
		// would allow writing.
		return mIsWritable && !isSDNSIM() && !isFDNSIM();
	}

	@Override
	public boolean isReadOnly()
	{
	    return !isWritable();
	}

	/**
	 * Maps an account type string to a numeric contact type. Both Facebook account types give 8,
	 * and any other value, including null, gives -1, which getContactTypeLabel handles in its
	 * default branch.
	 */
	public static int getContactType(String right)
	{
        int type = -1;
        if ("com.google".equals(right)) {
            type = 2;
        }
        else if ("com.htc.android.mail.eas".equals(right))
            type = 3;
        else if ("com.htc.socialnetwork.facebook".equals(right) || "com.facebook.auth.login".equals(right) ) {
            type = 8;
        }
        else if ("com.htc.socialnetwork.flickr".equals(right)) {
            type = 9;
        }
        else if ("com.htc.android.pcsc".equals(right))
            type = 5;
        else if ("com.htc.contacts.sim".equals(right))
            type = 1;
        else if ("com.htc.contacts.sim_slot2".equals(right))
            type = 16;
        else if ("com.htc.android.myphonebook".equals(right))
            type = 10;
        else if ("com.htc.socialnetwork.plurk".equals(right))
            type = 11;
        else if ("com.twitter.android.auth.login".equals(right)) {
            type = 12;
        }
        else if ("com.skype.contacts.sync".equals(right))
            type = 13;
        return type;
	}

     /**
      * Overload without a data set; with a null data set, the Google case uses the plain Google
      * label.
      */
     public static String getContactTypeLabel(Context context, int contactType,
                                              String account_type, String lookup) {
         return getContactTypeLabel(context, contactType, account_type, null, lookup);
     }

     public static String getContactTypeLabel(Context context, int contactType,
                                              String account_type, String data_set, String lookup) {
         int resId = -1;
         String strLabel = "";

         // A linked lookup key overrides contactType, so the contact is labelled as linked
         // whatever its account type.
         if (LinkUtils.isLinkedContact(lookup)) {
             resId = com.htc.contactssub.R.string.st_linked;
             strLabel = context.getString(resId);
             return strLabel;
         }

         switch (contactType) {
             case 2: // Google
                 // A Google raw contact with a data set belongs to a sub-account type, so its
                 // label comes from the account type registry, falling back to the
                 // unknown-contacts string.
                 if (TextUtils.isEmpty(data_set)) {
                     strLabel = context.getString(com.htc.contactssub.R.string.nn_google);
                 } else {
                     AccountTypeManager sources = AccountTypeManager.getInstance(context);
                     strLabel = sources.getAccountLabel(context, account_type, data_set);
                     if (TextUtils.isEmpty(strLabel)) {
                         strLabel = context.getString(com.htc.contactssub.R.string.unknown_contacts);
                     }
                 }
                 break;
             case 8: // Facebook
                 strLabel = context.getString(com.htc.contactssub.R.string.nn_facebook);
                 break;
             case 5: // PC
                 strLabel = context.getString(PCAccount.obtainPCAccountLabelId());
                 break;
             case 3: // Exchange
                 strLabel = context.getString(com.htc.contactssub.R.string.contact_type_exchange);
                 break;
             case 9: // Flickr
                 strLabel = context.getString(com.htc.contactssub.R.string.nn_flickr);
                 break;
             case 1: // SIM
             case 14:
             case 15:
             case 16:
                 // SIM types 1, 14, 15 and 16 share one label string, which is looked up with the
                 // phone type for that slot; a negative slot lookup falls back to the main SIM's
                 // phone type.
                 int resouceId = getSimPhoneTypeByContactType(contactType);
                 if (resouceId < 0) {
                     resouceId = Constants.getMainSimPhoneType();
                 }
                 strLabel = ResourcesUtils.CustomizationString.getString(com.htc.contactssub.R.string.contact_type_sim, resouceId);
                 break;
             case 10: // My Phonebook
                 strLabel = context.getString(com.htc.contactssub.R.string.contact_type_myphonebook);
                 break;
             case 11: // Plurk
                 strLabel = context.getString(com.htc.contactssub.R.string.contact_type_plurk);
                 break;
             case 13: // Skype
                 strLabel = context.getString(com.htc.contactssub.R.string.contact_type_skype);
                 break;
             case 12: // Twitter
                 strLabel = context.getString(com.htc.contactssub.R.string.contact_type_twitter);
                 break;

             // Types -1, 0, 7, 999 and any other unmapped value end here. The label comes from the
             // account type registry for account_type and data_set, or is the unknown-contacts
             // string when the registry has none.
             default: {
                 try {
                     PackageManager pm = context.getPackageManager();
                     if (!TextUtils.isEmpty(account_type)) {
                         pm.getApplicationLabel(pm.getApplicationInfo(
                                 account_type, PackageManager.GET_META_DATA)).toString();
                     }
                 } catch (Exception e) {
                     Log.w("test","failed to get label", e);
                 }
                 AccountTypeManager sources = AccountTypeManager.getInstance(context);
                 strLabel = sources.getAccountLabel(context, account_type, data_set);
                 if (TextUtils.isEmpty(strLabel)) {
                     strLabel = context.getString(com.htc.contactssub.R.string.unknown_contacts);
                 }
                 break;
             }
         }
         return strLabel;
     }


    /**
     * Convenience overload that maps the account type first; with no data set, a Google account
     * gets the plain Google label.
     */
    public static String getContactTypeLabel(Context context, String right, String lookup)
    {
        int contactType = getContactType(right);
        return getContactTypeLabel(context, contactType, right, lookup);
    }

    /**
     * One phone number or email row. updateNecessaryData and updateEmails fill only mData and
     * mIsPrimary; the list-view and edit-mode fields are not set here.
     */
    public static class ContactInfoEntry {
        public String mData;

        ///////////////////////////////////////////////////////
        ////// BEGIN : for phone #and email model list view
        public int mKind;
        public String mLabel;
        public Uri mUri;
        public int mProtocol;
        String mExtraData;
        public int mType;
        public boolean mIsDeleted;
        /**
         * Set from Data.IS_SUPER_PRIMARY; it decides which duplicate survives in DeDuplicateEmails
         * and DeDuplicateNumbers.
         */
        boolean mIsPrimary;
        ////// END : for phone #and email model list view
        ///////////////////////////////////////////////////////

        ///////////////////////////////////////////////////////
        ////// BEGIN : for phone #and email edit mode
        View view;
        HtcAutoCompleteTextView mEditText;
        Spinner mSpinner;
        View mDeleteView;
        ////// END : for phone #and email edit mode
        ///////////////////////////////////////////////////////
    }


    /**
     * Derives mContactType and mContactTypeLabel from the loaded entities: the unknown type when
     * there are none, the linked type when there are several, and otherwise the single raw
     * contact's account mapping.
     */
    private void updateContactType()
    {
        final Context context = mContext;
        // Cleared first so SIM flags from a previous load do not survive when the loaded contact
        // changes.
        mIsSDNSIM = false;
        mIsFDNSIM = false;
        ArrayList<Entity> entities = mEntities;
        if( entities != null && entities.size() > 0 )
        {
            // Several raw contacts mean a linked contact, so type 7 and the linked label are used
            // without looking at any account.
            if(1 < entities.size())
            {
                // contact type : linked contact
                mContactType = 7;
                mContactTypeLabel = context.getString(com.htc.contactssub.R.string.st_linked);
            }
            else
            {
                // contact type : singular contact
                Entity entity = entities.get(0);
                ContentValues entValues = entity.getEntityValues();
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);
                // Passed on so that a linked lookup key still produces the linked label, even for
                // a single raw contact.
                final String lookup = entValues.getAsString("lookup");

                mContactType = -1;
                // Device-only raw contacts get type 999 and an empty label, so no account name is
                // shown.
                if( "DeviceOnly".equals(accountType) )
                {
                    mContactType = 999;
                    mContactTypeLabel = "";
                }
                else
                {
                    mContactType = getContactType(accountType);
                    mContactTypeLabel = getContactTypeLabel(context, mContactType, accountType, dataSet, lookup);
                }

                // Both SIM checks apply only to type 1 and depend on the account name; a
                // second-slot SIM (type 16) never sets these flags.
                if(FeatureUtil.isSIMSDNEnabled()){
                    if(mContactType == 1){
                        String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                        if(accountName != null && accountName.equals("SIM_SDN")){
                            mIsSDNSIM = true;
                        }
                    }
                }
                if(FeatureUtil.isSIMFDNEnabled()){
                    if(mContactType == 1){
                        String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                        if(accountName != null && accountName.equals("SIM_FDN")){
                            mIsFDNSIM = true;
                        }
                    }
                }

            }
        }
        else
        {
            // With no entities, the type is 0 and the label is the unknown-contacts string.
            mContactType = 0;
            mContactTypeLabel = mContext.getString(com.htc.contactssub.R.string.unknown_contacts);
        }
    }

    /**
     * Switches this instance to another contact. A pending plain change message is dropped because
     * the URI message rebuilds anyway, and the new URI is applied on the working thread just
     * before buildAllInfo runs.
     */
    @Override
    public void forceContactChange(Uri uriNew)
    {
    	if (DEBUG)
    		Log.d(TAG, "forceContactChange");
    	if (mWorkingHandler != null)
        {

    		if (DEBUG)
        		Log.d(TAG, "forceContactChange do");
    		mWorkingHandler.removeMessages(NOTIFY_CONTACT_CHANGE);
    		// Message.obtain targets mWorkingHandler, so sendMessage delivers it there; a null
    		// uriNew is ignored by the handler.
    		Message msg = Message.obtain(mWorkingHandler,NOTIFY_CONTACT_CHANGE_WITH_URI, uriNew);
    		mWorkingHandler.sendMessage(msg);
        }
    }

	/**
	 * Rebuilds the id list from the cached entities, keeping first-seen order and skipping ids
	 * that are already present.
	 */
	@Override
	protected void updateRawContactIds()
	{
		mRawContactIds.clear();

        ArrayList<Entity> entities = mEntities;
        if(entities != null && entities.size() > 0)
        {
            for (Entity entity : entities) {
                ContentValues entValues = entity.getEntityValues();
                long rawContractId = entValues.getAsLong(RawContacts._ID);
                if (!mRawContactIds.contains(rawContractId)) {
                    mRawContactIds.add(rawContractId);
                }
            }
        }
	}

    /**
     * Collects distinct account type and data set pairs; when entities are null or empty, the
     * previous mRawContactAccountTypes is kept rather than cleared.
     */
    @Override
    protected synchronized void updateRawContactAccountTypes() {
        ArrayList<AccountTypeWithDataSet> rawContactAccountTypes = new ArrayList<AccountTypeWithDataSet>();

        ArrayList<Entity> entities = mEntities;
        if (entities != null && entities.size() > 0) {
            for (Entity entity : entities) {
                ContentValues entValues = entity.getEntityValues();
                String sRawContactAccountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                String sRawContactDataSet = entValues.getAsString(RawContacts.DATA_SET);
                AccountTypeWithDataSet accountTypeWithDataSet =
                    AccountTypeWithDataSet.get(sRawContactAccountType, sRawContactDataSet);
                if (!rawContactAccountTypes.contains(accountTypeWithDataSet)) {
                    rawContactAccountTypes.add(accountTypeWithDataSet);
                }
            }
            mRawContactAccountTypes = rawContactAccountTypes;
        }
    }

    /**
     * Rebuilds mGroupIdTitle, a map from group id to display title, from the cached membership
     * rows using a single Groups query; updateNecessaryData repeats the same steps during a full
     * rebuild.
     */
    @Override
    protected void updateGroupIdTitle() {
        final Context context = mContext;
        mGroupIdTitle.clear();

        ArrayList<Entity> entities = mEntities;
        if ( entities != null && entities.size() > 0 )
        {
            String sGroupsId, sGroupsTitle, sDisplayGroupsTitle;
            int sGroupsIsReadONly;
            StringBuilder sbGroupIds = new StringBuilder();
            for (Entity entity : entities) {
                ContentValues entValues = entity.getEntityValues();
                for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                    ContentValues entryValues = subValue.values;
                    String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                    long rawContactId = entValues.getAsLong(RawContacts._ID);
                    String dataSet = entValues.getAsString(RawContacts.DATA_SET);
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                    String mimetype = entryValues.getAsString(Data.MIMETYPE);
                    if (mimetype != null) {
                        AccountTypeManager sources = AccountTypeManager.getInstance(context );
                        DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                        if (datakind != null) {
                            if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                String sData = com.htc.contacts.util.ContactsUtils.buildDataString(context, datakind, entryValues);
                                // Only all-digit ids are appended, which keeps the IN list built
                                // below purely numeric.
                                if(!TextUtils.isEmpty(sData) && TextUtils.isDigitsOnly(sData)){
                                    sbGroupIds.append(sData);
                                    sbGroupIds.append(',');
                                }
                            }
                        }
                    }
                }
            }

          //Group ID
            if (sbGroupIds.length() > 0) {
                // Drops the trailing comma: memberships 3 and 7 give "3,7," and then "3,7", so the
                // selection becomes _id IN ( 3,7 ).
                sbGroupIds.deleteCharAt(sbGroupIds.length() - 1);
                Cursor cursorGroups = context.getContentResolver().query(Groups.CONTENT_URI, GroupsQuery.COLUMNS, Groups._ID+" IN ( "+sbGroupIds.toString()+" ) " , null, null);
                if(cursorGroups != null){
                    while (cursorGroups.moveToNext() ){
                        sGroupsId = cursorGroups.getString(GroupsQuery._ID);
                        sGroupsTitle = cursorGroups.getString(GroupsQuery.TITLE);
                        sGroupsIsReadONly = cursorGroups.getInt(GroupsQuery.GroupIsReadOnly);
                        // Rows with an empty id or title are skipped.
                        if(!TextUtils.isEmpty(sGroupsId) && !TextUtils.isEmpty(sGroupsTitle)){
                            // These three titles are always passed to getDisplayGroupName as
                            // read-only (1), whatever the row's flag says; every other title uses
                            // its row's own flag.
                            if( "Coworkers".equals(sGroupsTitle) || "Family".equals(sGroupsTitle) || "Friends".equals(sGroupsTitle)){
                                sDisplayGroupsTitle = GroupUtils.getDisplayGroupName(context, sGroupsTitle, 1);
                            }
                            else{
                                sDisplayGroupsTitle = GroupUtils.getDisplayGroupName(context, sGroupsTitle, sGroupsIsReadONly);
                            }
                            // A group whose display title is "My Contacts" is not listed, and an
                            // empty display title is skipped as well.
                            if("My Contacts".equals(sDisplayGroupsTitle))
                                continue;

                            if(!TextUtils.isEmpty(sDisplayGroupsTitle))
                                mGroupIdTitle.put(sGroupsId, sDisplayGroupsTitle);
                        }
                    }
                    cursorGroups.close();
                }
            }
        }//Entities != null
    }

    /**
     * Projection and column indices for the Groups query; each index must match its column's
     * position in COLUMNS.
     */
    private interface GroupsQuery {
        public static final String[] COLUMNS = new String[]{
            Groups._ID,
            Groups.TITLE,
            Groups.GROUP_IS_READ_ONLY,
        };

        public static final int _ID = 0;
        public static final int TITLE = 1;
        public static final int GroupIsReadOnly = 2;
    }
    /**
     * Returns true when at least one raw contact of mContactId has RAW_CONTACT_IS_READ_ONLY = 0; a
     * null cursor counts as not writable. The id is concatenated into the selection, so mContactId
     * must already be set.
     */
    private boolean ensureWritableByDbColumn() {
        boolean isWritable = false;
        Cursor check = mResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
                ContactsContract.RawContacts._ID
        }, ContactsContract.RawContacts.CONTACT_ID + "=" + mContactId + " AND " +
                ContactsContract.RawContacts.RAW_CONTACT_IS_READ_ONLY + " = 0", null, null);

        if (check != null) {
            try {
                isWritable = check.getCount() > 0 ? true : false;
            } finally {
                check.close();
            }
        }
        return isWritable;
    }


    /**
     * Loads every raw contact of the contact with its data rows, derives the cached lists and type
     * from them, sends ENTITY_QUERY_COMPLETED and schedules observer registration.
     */
    protected void buildRawContactInfo() {
        // mUriContact is set only when the URI was resolved to a lookup URI. A "contacts" URI
        // that is no person item leaves it unset, and then nothing is loaded here.
        if (mUriContact == null) {
            Log.e(TAG, "invalid contact uri: " + mUriContact);
            return;
        }
        // ensureWritableByDbColumn, called from updateNecessaryData below, reads mContactId in its
        // selection.
        mContactId = ContentUris.parseId(mUriContact);

        Cursor entityCursor = null;
        EntityIterator entities = null;
        try {

            // RawContactsEntity returns one row per data item joined with its raw contact, and
            // newEntityIterator groups these rows into one Entity per raw contact.
            entityCursor = mResolver.query(RawContactsEntity.CONTENT_URI,
                    null, RawContactsEntity.CONTACT_ID + "=" + mContactId,
                    null, null);
            if( entityCursor != null )
            {
                entities = RawContacts.newEntityIterator(entityCursor);
            }
            mEntities = com.htc.contacts.util.ContactsUtils.readEntities(entities);

            // The iterator and cursor are closed right after reading, before the derived updates,
            // and set to null so the finally block does not close them again.
            if(entities != null){
                entities.close();
                entities = null;
            }

            if(entityCursor != null){
                if(!entityCursor.isClosed()) {
                    entityCursor.close();
                }
                entityCursor = null;
            }
            // All three derived updates read the mEntities stored above; updateContactType also
            // sets the SDN and FDN flags that isWritable checks.
            updateNecessaryData();
            updateContactType();
            // Capability rows are read only when isVzWEABBehavior is on; otherwise
            // mVoLTENumberCapableMap keeps its previous content.
            if (FeatureUtil.isVzWEABBehavior()) updateVoLTECapabilityValue();
        }
        finally{
            if(entities != null){
                entities.close();
            }
            if(entityCursor != null && !entityCursor.isClosed()){
                entityCursor.close();
            }
        }
        // Sent only after the finally block, so an exception during loading skips both this
        // notification and the observer registration below.
        notifyChanges("ENTITY_QUERY_COMPLETED", 0);

        if(mWorkingHandler != null)
        {
            // Removing the pending message first keeps a single registration request queued.
            // During the 100 ms delay after the first load, mIsLoad is still false and the
            // observer is not yet registered, so changes in that window do not queue rebuilds.
            mWorkingHandler.removeMessages(DELAY_QUERY_MESSAGE);
            mWorkingHandler.sendEmptyMessageDelayed(DELAY_QUERY_MESSAGE, 100);
        }
   }

    /**
     * update method for multiple rawcontact contact
     */
   void updateNecessaryData()
   {
        synchronized (this){
       mRawContactIds.clear();
       ArrayList<AccountTypeWithDataSet> tempRawContactAccountTypes = new ArrayList<AccountTypeWithDataSet>();

       if( mEmailList.size() > 0 )
           mEmailList.clear();
       if( mNumberList.size() > 0 )
           mNumberList.clear();

       //Group ID
       mGroupIdTitle.clear();
       String sGroupsId, sGroupsTitle, sDisplayGroupsTitle;
       int sGroupsIsReadONly;
       StringBuilder sbGroupIds = new StringBuilder();

       // mIsPrivate and mIsAvatar are reset on every rebuild.
       mIsPrivate = false;
       mIsAvatar = false;
       ArrayList<Entity> entities = mEntities;
       if( entities != null && entities.size() > 0 ) {
           String mimetype;
           AccountTypeManager sources = AccountTypeManager.getInstance(mContext );

           for(Entity entity : entities)
           {
               ContentValues entValues = entity.getEntityValues();

               long rawContactId = entValues.getAsLong(RawContacts._ID);
               String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
               String dataSet = entValues.getAsString(RawContacts.DATA_SET);
               if(!mRawContactIds.contains(rawContactId)) {
                   mRawContactIds.add(rawContactId);
               }

               String sRawContactAccountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
               String sRawContactDataSet = entValues.getAsString(RawContacts.DATA_SET);
               AccountTypeWithDataSet ati = AccountTypeWithDataSet.get(sRawContactAccountType, sRawContactDataSet);
               if (!tempRawContactAccountTypes.contains(ati)) {
                   tempRawContactAccountTypes.add(ati);
           }

               // build Data vCard rows.
               for(Entity.NamedContentValues subValue : entity.getSubValues())
               {
                   ContentValues entryValues = subValue.values;
                   // Stamps the cached data row with its raw contact id, so later readers of
                   // mEntities also see it.
                   entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                   mimetype = entryValues.getAsString(Data.MIMETYPE);
                   if(mimetype != null) {
                       // HTC extension rows carry a code in data1: 3 marks the contact private and
                       // 4 marks it as having an avatar. Other codes are ignored, and rows without
                       // data1 are skipped.
                       if("com.htc.htccontacts/htc_data_ext".equals(mimetype)){
                           if(entryValues.containsKey("data1")){
                               long htc_data_id = entryValues.getAsLong("data1");
                               if(!mIsPrivate && htc_data_id == 3L) {
                                   mIsPrivate = true;
                               } else if(!mIsAvatar && htc_data_id == 4L) {
                                   mIsAvatar = true;
                               }
                           }
                       } else {
                           DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                           if( datakind != null )
                           {
                               Integer intIsSuperPrimary = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                               // A missing IS_SUPER_PRIMARY value counts as not primary.
                               boolean isSuperPrimary = (intIsSuperPrimary != null ? intIsSuperPrimary : 0) == 0 ? false : true;
                               if( Email.CONTENT_ITEM_TYPE.equals(mimetype) )
                               {
                                   String sData = com.htc.contacts.util.ContactsUtils.buildDataString(mContext, datakind, entryValues);
                                   ContactInfoEntry info = new ContactInfoEntry();
                                   info.mData = sData;
                                   info.mIsPrimary = isSuperPrimary;
                                   mEmailList.add(info);
                               }
                               else if( Phone.CONTENT_ITEM_TYPE.equals(mimetype) )
                               {
                                   String sData = com.htc.contacts.util.ContactsUtils.buildDataString(mContext, datakind, entryValues);
                                   // Empty formatted numbers are left out, unlike emails, which
                                   // are added even when their text is empty.
                                   if(!TextUtils.isEmpty(sData)){
                                       ContactInfoEntry info = new ContactInfoEntry();
                                       info.mData = sData;
                                       info.mIsPrimary = isSuperPrimary;
                                       mNumberList.add(info);
                                   }
                               }
                               else if(GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                   String sData = com.htc.contacts.util.ContactsUtils.buildDataString(mContext, datakind, entryValues);
                                   if(!TextUtils.isEmpty(sData) && TextUtils.isDigitsOnly(sData)){
                                       sbGroupIds.append(sData);
                                       sbGroupIds.append(',');
                                   }
                               } else if(bmRawPhoto != null)
                               {
                                   if( Photo.CONTENT_ITEM_TYPE.equals(mimetype) )
                                   {
                                       //nothing
                                   }
                               }
                               // For social data kinds that name a resource package, that
                               // package's icon is cached for the raw contact's account type.
                               if( datakind.actionBodySocial == true )
                               {
                                   if(!TextUtils.isEmpty(datakind.resourcePackageName))
                                   {
                                       cachePackageIconDrawable(sources.getAccountType(accountType, dataSet),
                                               datakind.resourcePackageName);
                                   }
                               }
                           } // if ( datakind != null )
                       } // if(HTC_DATA_MIME_TYPE.equals(mimetype))
                   } // if ( mimetype != null )
               } // for ( Entity.NamedContentValues subValue : entity.getSubValues() )

           } // for ( Entity entity : entities )
           // Replaced only when entities exist; with no entities, the previous account types and
           // mIsWritable remain.
           mRawContactAccountTypes = tempRawContactAccountTypes;

            // The contact is writable only if one of its account type and data set pairs belongs
            // to an account returned by getAccountsList(true) and the provider reports at least
            // one non-read-only raw contact.
            List<AccountWithDataSet> accountList = sources.getAccountsList( true );
            boolean rawContactAccountTypeExist = false;
            for (AccountWithDataSet account : accountList) {
                if( mRawContactAccountTypes.contains(
                        AccountTypeWithDataSet.get(account.type, account.dataSet) ) ) {
                    rawContactAccountTypeExist = true;
                    break;
                }
            }
            mIsWritable = rawContactAccountTypeExist && ensureWritableByDbColumn();
       }
       // De-duplication runs even when there are no entities; the lists are then empty, and the
       // group query below is skipped.
       DeDuplicateEmails(mEmailList);
       DeDuplicateNumbers(mNumberList);
       // Same group lookup as updateGroupIdTitle, including removal of the trailing comma, the
       // forced read-only flag for the three default titles, and skipping "My Contacts".
       if (sbGroupIds.length() > 0) {
           sbGroupIds.deleteCharAt(sbGroupIds.length() - 1);
           Cursor cursorGroups = mContext.getContentResolver().query(Groups.CONTENT_URI, GroupsQuery.COLUMNS, Groups._ID+" IN ( "+sbGroupIds.toString()+" ) " , null, null);
           if(cursorGroups != null){
               while (cursorGroups.moveToNext() ){
                   sGroupsId = cursorGroups.getString(GroupsQuery._ID);
                   sGroupsTitle = cursorGroups.getString(GroupsQuery.TITLE);
                   sGroupsIsReadONly = cursorGroups.getInt(GroupsQuery.GroupIsReadOnly);
                   if(!TextUtils.isEmpty(sGroupsId) && !TextUtils.isEmpty(sGroupsTitle)){
                       if( "Coworkers".equals(sGroupsTitle) || "Family".equals(sGroupsTitle) || "Friends".equals(sGroupsTitle)){
                           sDisplayGroupsTitle = GroupUtils.getDisplayGroupName(mContext, sGroupsTitle, 1);
                       }
                       else{
                           sDisplayGroupsTitle = GroupUtils.getDisplayGroupName(mContext, sGroupsTitle, sGroupsIsReadONly);
                       }
                       if("My Contacts".equals(sDisplayGroupsTitle))
                           continue;

                       if(!TextUtils.isEmpty(sDisplayGroupsTitle))
                           mGroupIdTitle.put(sGroupsId, sDisplayGroupsTitle);
                   }
               }
               cursorGroups.close();
           }
       }
       }
   }

    /**
     * Phone data row id and number, used only to join capability rows to numbers in
     * updateVoLTECapabilityValue.
     */
    private static class PhoneSimpleData{
        public long   dataId;
        public String number;
    }

    /**
     * One capability record joined to its phone number; updateVoLTECapabilityValue fills every
     * field except isInValid.
     */
    public static class VoLTECapleCache{
        public String number;
        public long phoneDataId; // the id of phone record
        public String sipUri;
        public boolean isCapable;
        public boolean isInValid;
        public long  updateTIme; // timestamp of the capability update
        public boolean isNonVolte;
    }

    /**
     * Collects phone rows keyed by data id and capability rows keyed by the phone data id in
     * data2, then keeps each capability whose phone row exists and has a non-empty number. For
     * example, phone row 51 with "5551234" and a capability row with data2 = 51 and data6 = "1"
     * yield one entry with that number and isCapable true, while a capability pointing to an
     * absent row 52 is dropped.
     */
    public ArrayList<VoLTECapleCache> updateVoLTECapabilityValue(){
        ArrayList<Entity> entitys = mEntities;
        HashMap<Long, VoLTECapleCache> volteMaps = new HashMap<Long, HtcContactInfo.VoLTECapleCache>(5);
        HashMap<Long, PhoneSimpleData> phoneMaps = new HashMap<Long, HtcContactInfo.PhoneSimpleData>(5);
        ArrayList<VoLTECapleCache> numberVoLTEMap = new ArrayList<VoLTECapleCache>(5);
        VoLTECapleCache volte = null;
        PhoneSimpleData phoneNumberData = null;
        if(entitys != null)
        {
        for(Entity entity : entitys) {
            entity.getEntityValues();
            for ( Entity.NamedContentValues subValue : entity.getSubValues() ) {
              ContentValues entryValues = subValue.values;
                String mimetype = entryValues.getAsString(Data.MIMETYPE);
              if( mimetype != null ){
                  long phoneId = entryValues.getAsLong(Data._ID);
                  if( Phone.CONTENT_ITEM_TYPE.equals(mimetype) ){
                      String phonenumber = entryValues.getAsString(Phone.NUMBER);
                      phoneNumberData = new PhoneSimpleData();
                      phoneNumberData.dataId = phoneId;
                      phoneNumberData.number = phonenumber;
                      phoneMaps.put(phoneId, phoneNumberData);
                      continue;
                  } else if("vnd.android.cursor.item/eab_capability".equals(mimetype) )
                  {
                      long phoneDataId = entryValues.getAsLong("data2");
                      String  capability = entryValues.getAsString("data6");
                      String capablityUpdateTime = entryValues.getAsString("data8");
                      String isNonVoLTE = entryValues.getAsString("data9");
                      String sipUri = entryValues.getAsString("data4");
                           volte = new VoLTECapleCache();
                           volte.phoneDataId = phoneDataId;
                           volte.sipUri = sipUri;
                           // data8 is parsed as the update timestamp; a missing or non-numeric
                           // value leaves -1.
                           long updateTime = -1;
                           try{
                               updateTime = Long.parseLong(capablityUpdateTime);
                           }catch (Exception e) {
                          }
                           volte.updateTIme = updateTime;
                           // Only the exact string "1" sets isNonVolte, and likewise isCapable;
                           // null or any other value leaves them false.
                           if(isNonVoLTE != null && isNonVoLTE.equals("1"))
                               volte.isNonVolte = true;
                           volte.isCapable = capability != null && capability.equals("1");
                           // keyed by the id of the phone data row it belongs to
                           volteMaps.put(phoneDataId, volte)   ;                        
                  }
              }
            }
        }
            // The output order follows HashMap iteration and so is unspecified. A second
            // capability row for the same phone data id has already replaced the first in
            // volteMaps.
            for ( Long key : volteMaps.keySet() ) {
                volte = volteMaps.get(key);
                if(volte != null && phoneMaps.containsKey(volte.phoneDataId)){
                    phoneNumberData = phoneMaps.get(volte.phoneDataId);
                    if(!TextUtils.isEmpty(phoneNumberData.number)){
                        volte.number = phoneNumberData.number;
                        numberVoLTEMap.add(volte);
                          }
                      }
                  }
        }
        // Replaced even when there are no entities, which leaves an empty list.
        mVoLTENumberCapableMap = numberVoLTEMap;
        if(DEBUG)Log.v(TAG, "updateVoLTECapabilityValue : "+ numberVoLTEMap.size());
        return mVoLTENumberCapableMap;
    }

    /**
     * Holds the instance weakly, so the resolver's reference to the registered observer does not
     * keep the instance alive.
     */
    private static class ContactsContentObserver extends ContentObserver {
        WeakReference<HtcContactInfo> outerInfo;

        public ContactsContentObserver(Handler h, HtcContactInfo info) {
            super(h);
            outerInfo = new WeakReference<HtcContactInfo>(info);
        }

        @Override
        public void onChange(boolean selfChange) {
            HtcContactInfo info = outerInfo.get();
            // Changes are ignored before the first load completes, after the instance is
            // collected, or when no working handler exists.
            if (info != null && info.mIsLoad && info.mWorkingHandler != null) {
                info.mWorkingHandler.sendEmptyMessage(NOTIFY_CONTACT_CHANGE);
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Also receives notifications for changes made through this observer itself, so those
            // changes trigger a rebuild too.
            return true;
        }
    }
        
}
