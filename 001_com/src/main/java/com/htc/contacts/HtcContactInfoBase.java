/*
 * Holds one contact's details and its raw contacts' account types, answers account and SIM
 * questions from those lists, and caches icons by key. Subclasses fill mRawContactIds and
 * mRawContactAccountTypes as parallel lists and override buildAllInfo, closeAllCursors and
 * getEntities. Change events go through notifyChanges, which posts a delayed message to mHandler.
 * The handler records the event type in mCacheChang and passes it to every handler in
 * mNotificationRegistrants. registerForChangedNotification replays cached events at once, so a
 * late registrant still learns of work already done. After destroy, the handler drops all further
 * messages.
 */
package com.htc.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Maps;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.AsyncResult;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.RegistrantList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HtcContactInfoBase {
    private static final String TAG = "HtcContactInfoBase";

	// Message values
	public static final int CONTACT_INFO_COMPLETED = 0x02;
	public static final int ENTITY_QUERY_COMPLETED = 0x03;
	public static final int CONTACTS_CHANGED_MESSAGE = 0x01;

    public static final int CONTACT_TYPE_UNKNOWN = 0;
    public static final int CONTACT_TYPE_SIM = 1;
    public static final int CONTACT_TYPE_GOOGLE = 2;
    public static final int CONTACT_TYPE_EXCHANGE = 3;
    public static final int CONTACT_TYPE_LOCAL = 4;
    public static final int CONTACT_TYPE_PC = 5;
    public static final int CONTACT_TYPE_CUSTOM = 0x06;

    static final int CONTACT_TYPE_COMPANY_DIRECTORY = 7;
    static final int CONTACT_TYPE_DEFAULT = 5;
    static final int CONTACT_TYPE_FRIEND = 8;
    public static final int CONTACT_TYPE_VODAFONE = 8;
    public static final int CONTACT_TYPE_FACEBOOK = 8;
    public static final int CONTACT_TYPE_FLICKR = 9;
    public static final int CONTACT_TYPE_MYPHONEBOOK = 10;
    public static final int CONTACT_TYPE_TWITTER = 12;
    public static final int CONTACT_TYPE_PLURK = 11;
    public static final int CONTACT_TYPE_SKYPE = 13;
    public static final int CONTACT_TYPE_LINKED = 7;


    public static final int CONTACT_TYPE_MYCONTACT = 999;
    public static final int CONTACT_TYPE_SIM_CDMA = 14;
    public static final int CONTACT_TYPE_SIM_SUB_GSM = 15;
    public static final int CONTACT_TYPE_SIM_SLOT2 = 16;

    public String fullName;
    public String cName;
    public String sDisplayName;
    public String mDefaultAction;
    public Uri mUriContact;
    public Bitmap bmRawPhoto;
    public int mChatCapability;
    public String mContactTypeLabel;
    protected boolean mIsObserved;
    public int mPresence;
    public int mSuggestCount = 0;
    public long mContactId = 0;
    public long id = 0;
    protected boolean mNeedRebuildInfo = true;
    public int mContactType = CONTACT_TYPE_DEFAULT;
    /**
     * Handlers registered through registerForChangedNotification; mHandler notifies them all with
     * an AsyncResult whose result is the event type string.
     */
    RegistrantList mNotificationRegistrants = new RegistrantList();
    protected long mThumbnailId = 0;
    protected long mPhotoFileId = 0;

    public boolean mDestroyed = false;
    /**
     * Parallel to mRawContactAccountTypes: index i of both lists describes the same raw contact,
     * and getMyPhonebookRawContactIds depends on this.
     */
    protected ArrayList<Long> mRawContactIds = new ArrayList<Long>();
    protected ArrayList<AccountTypeWithDataSet> mRawContactAccountTypes = new ArrayList<AccountTypeWithDataSet>();
    public HashMap<String, String> mGroupIdTitle = new HashMap<String, String>();
    /**
     * Shared icon cache: cachePackageIconDrawable keys it by bare package name and
     * getPackageIconDrawableAndCacheIt by "package/resId", so the two never overwrite each other's
     * entries.
     */
    protected HashMap<String, Drawable> mPackageIconDrawable = new HashMap<String, Drawable>();
    /** Notification types already delivered, replayed to handlers registering later */
    HashMap<String, String> mCacheChang = new HashMap<String, String>();
    protected int mNumberType = 1;
    public ArrayList<HtcContactInfo.ContactInfoEntry> mNumberList = new ArrayList<HtcContactInfo.ContactInfoEntry>();
    ArrayList<HtcContactInfo.ContactInfoEntry> mCompanyList = new ArrayList<HtcContactInfo.ContactInfoEntry>();
    public ArrayList<HtcContactInfo.ContactInfoEntry> mEmailList = new ArrayList<HtcContactInfo.ContactInfoEntry>();
    ArrayList<HtcContactInfo.ContactInfoEntry> mImpsList = new ArrayList<HtcContactInfo.ContactInfoEntry>();
    ArrayList<HtcContactInfo.ContactInfoEntry> mImList = new ArrayList<HtcContactInfo.ContactInfoEntry>();
    Context mContext;
    

    protected ContentResolver mResolver;

    /**
     * Filled once by loadInvitableAccountTypes; mHasInvitableAccountLoaded guards against adding
     * the same types twice.
     */
    private final ArrayList<AccountType> mInvitableAccountTypes;
    private boolean mHasInvitableAccountLoaded;

    public Uri mContactUri;



    public HtcContactInfoBase(Context context)
    {
        mContext = context;
        mResolver = mContext.getContentResolver();
        mInvitableAccountTypes = new ArrayList<AccountType>();
        mHasInvitableAccountLoaded = false;
    }

    /**
     * ContentUris.parseId reads the last path segment as a number, so a URI ending in something
     * else makes this constructor throw; a null URI leaves id at 0.
     */
    public HtcContactInfoBase(Uri uri, Context context) {
        mContactUri = uri;

        mContext = context;
        mResolver = mContext.getContentResolver();
        if (mContactUri != null) {
            id = ContentUris.parseId(mContactUri);
        }
        mInvitableAccountTypes = new ArrayList<AccountType>();
        mHasInvitableAccountLoaded = false;
    }

    public abstract void closeAllCursors();

    public synchronized void buildAllInfo()
    {
    }

    public String getDefaultPhoneNumber()
    {
        return null;
    }

    /**
     * Closes cursors first, then sets mDestroyed so mHandler ignores any message already in its
     * queue. Pending change messages are also removed outright.
     */
    public void destroy()
    {
        closeAllCursors();
        mDestroyed = true;
        try
        {
            // What code 1 is CONTACTS_CHANGED_MESSAGE, the only code notifyChanges posts.
            mHandler.removeMessages(1);
        } catch (Exception e)
        {
            Log.e(TAG, "destroy", e);
        }
        if(bmRawPhoto != null && !bmRawPhoto.isRecycled())
        {
            // Drop the reference only; the bitmap may still be in use elsewhere
            bmRawPhoto = null;
        }
    }

    public void forceContactChange(Uri contactUri)
    {
    }

    protected void updateRawContactIds() {
    }

	/**
	 * @return mRawContactIds which is a list of RawContactId
	 */
    public ArrayList<Long> getRawContactIds() {
        return mRawContactIds;
    }

    /**
     * Walks the account types and the raw contact ids in step, returning the ids whose account
     * type equals the string below. For example, with types [X, that type] and ids [4, 9], the
     * result is ["9"]. If mRawContactIds is shorter than the type list, get throws.
     */
    public synchronized ArrayList<String> getMyPhonebookRawContactIds() {
        ArrayList<String> rtn = new ArrayList<String>();

        int arrIdx = 0;
        for (AccountTypeWithDataSet item : mRawContactAccountTypes) {
            if ("com.htc.android.myphonebook".equals(item.accountType)) {
                rtn.add(""+ String.valueOf(mRawContactIds.get(arrIdx)));
            }
            arrIdx++;
        }
        return rtn;
    }

    /** Comma separated raw contact IDs, or null if there are none */
    public String getRawContactIdsString(){
        // Copying into a snapshot first means the loop below is unaffected if mRawContactIds
        // changes while it runs. For example, [5, 9] becomes "5,9," and then "5,9".
        CopyOnWriteArrayList<Long> input = new CopyOnWriteArrayList<Long>(mRawContactIds);

        if ((input != null) && (input.size() > 0)) {
            // there is raw contact ids
            StringBuilder ids = new StringBuilder();
            for (Long LId : input) {
                ids.append(LId);
                ids.append(',');
            } // for loop
            // remove the trailing separator
            if((ids.length()>0) && (',' == ids.charAt(ids.length() -1))) {
                ids.deleteCharAt(ids.length() -1);
            }
            return ids.toString();
        }// if-else there is raw contact ids
        else {
            return null;
        }
    }

    protected synchronized void updateRawContactAccountTypes() {
    }

	/** The contact has Facebook AccountType configured? */
    public boolean hasFacebookAccountTyupe() {
        boolean bRtn = false;

        {
            for (AccountTypeWithDataSet item : mRawContactAccountTypes) {
                String sType = item.accountType;
                if ("com.htc.socialnetwork.facebook".equals(sType)
                        || "com.facebook.auth.login".equals(sType)) {
                    bRtn = true; //found!!
                    break;
                }
            }
        }
        return bRtn;
    } // has Facebook AccountType or not

    /** The contact is editable */
    public boolean isEditable(){
        return isWritable();
    }
    /** The contact has only one facebook account type or not*/
    public boolean isOnlyOneFacebookAccountType() {
        // True only when there is exactly one raw contact and its type is one of the same two
        // strings used by hasFacebookAccountTyupe.
        if (mRawContactAccountTypes == null)
            return false;
        else if ((mRawContactAccountTypes.size() == 1)
                 && ("com.htc.socialnetwork.facebook".equals( mRawContactAccountTypes.get(0).accountType)
                        || "com.facebook.auth.login".equals( mRawContactAccountTypes.get(0).accountType))) {
            return true;
        } else {
            return false;
        }
    }

    /** The contact has all facebook account type or not */
    public boolean isAllFacebookAccountType() {
        // Starts at true, so an empty account type list gives true; a single type outside the two
        // strings turns it false.
        boolean bRtn = true;

        if (mRawContactAccountTypes == null)
            return false;
        else
        {
            for (AccountTypeWithDataSet item : mRawContactAccountTypes) {
                String sType = item.accountType;
                if ("com.htc.socialnetwork.facebook".equals(sType)
                        || "com.facebook.auth.login".equals(sType)) {
                } else {
                    bRtn = false; //It's mixed Account types of Facebook and other Account
                    break;
                }
            }
        }

        return bRtn;
    } ///just only if all AccountTypes are Facebook

    /** The contact belongs to at least one editable account */
    public synchronized boolean isWritable()
    {
        // Writable means at least one account type from getAccountsList(true) appears among this
        // contact's raw contact types. The contains check relies on AccountTypeWithDataSet
        // equality, so both type and data set must match.
        List<AccountWithDataSet> accounts = AccountTypeManager.getInstance(mContext)
                .getAccountsList(true);

        boolean isEditing = false;
        for (AccountWithDataSet item : accounts) {
            AccountTypeWithDataSet key = AccountTypeWithDataSet.get(item.type, item.dataSet);
            if (mRawContactAccountTypes.contains(key)) {
                isEditing = true;
                break;
            }
        }

        return isEditing;
    }

	/**
	 * Uses the same test as isWritable with the result negated: a contact with no raw contact
	 * types, or none matching a listed account, counts as read-only.
	 */
	public synchronized boolean isReadOnly() {
        List<AccountWithDataSet> accounts = AccountTypeManager.getInstance(mContext)
                .getAccountsList(true);

        boolean isReadOnly = true;
        for (AccountWithDataSet item : accounts) {
            AccountTypeWithDataSet key = AccountTypeWithDataSet.get(item.type, item.dataSet);
            if (mRawContactAccountTypes.contains(key)) {
                isReadOnly = false;
                break;
            }
        }

        return isReadOnly;
	}

	/**
	 * Whether the first account type of the contact is a SIM account type.
	 */
	public boolean isAllSimAccountType() {
        // The loop body ends in an unconditional break, so only the first entry decides the
        // result; an empty list gives false.
        boolean bSim = false;
        if (mRawContactAccountTypes == null){
            bSim = false;
        } else {
            for (AccountTypeWithDataSet item : mRawContactAccountTypes) {
                String sType = item.accountType;
                if (SIMAccount.isSIMContactAccountType(sType))
                {
                    bSim = true;
                } else {
                    bSim = false; //condition fail: very first AccountType is non-SIM
                }
                break;
            }
        }
        return bSim;
    }

	/** Whether the first account type of the contact is the second SIM account type */
    public boolean isAllSecondSimAccountType() {
        // Like isAllSimAccountType, only the first account type is tested, here with
        // SIMAccount.isSecondAccountType; an empty list gives false.
        boolean isSecondSim = false;
        if (mRawContactAccountTypes == null){
            isSecondSim = false;
        } else {
            for (AccountTypeWithDataSet item : mRawContactAccountTypes) {
                String sType = item.accountType;
                if (SIMAccount.isSecondAccountType(sType))
                {
                    isSecondSim = true;
                } else {
                    isSecondSim = false; //condition fail: very first AccountType is non-SIM
                }
                break;
            }
        }
        return isSecondSim;
    }

    /** Whether a Skype account is signed in on the device */
    public boolean isSkypeSignIn() {
        // Passes false to getAccountsList, unlike isWritable, and looks for one fixed account type
        // string among the device accounts.
        List<AccountWithDataSet> accounts = AccountTypeManager.getInstance(mContext)
                .getAccountsList(false);
        boolean skypeSignIn = false;
        for (AccountWithDataSet item : accounts) {
            if (TextUtils.equals("com.skype.contacts.sync", item.type)) {
                skypeSignIn  = true;
                break;
            }
        }
        return skypeSignIn;
    }

    protected void updateGroupIdTitle() {
    }

    protected void updateEmails() {
    }

    /**
     * Returns a new list of each entry's mData, so changes to the result never touch mEmailList; a
     * null list gives an empty result.
     */
    public synchronized ArrayList<String> getEmailStringList()
    {
        ArrayList<String> emailList = new ArrayList<String>();
        if (mEmailList != null) {
            for (HtcContactInfo.ContactInfoEntry entry : mEmailList) {
                emailList.add(entry.mData);
            }
        }
        return emailList;
    }

    /**
     * Same copy pattern as getEmailStringList, applied to mNumberList.
     */
    public synchronized ArrayList<String> getNumberStringList()
    {
        ArrayList<String> NumberList = new ArrayList<String>();
        if (mNumberList != null)
        {
            for (HtcContactInfo.ContactInfoEntry entry : mNumberList) {
                NumberList.add(entry.mData);
            }
        }
        return NumberList;
    }

    /**
     * The first icon cached for a package name wins, and later calls for that name never replace
     * it. A null account type caches nothing.
     */
    public synchronized void cachePackageIconDrawable(AccountType at, String packageName) {
        if (at != null && !mPackageIconDrawable.containsKey(packageName)) {
            mPackageIconDrawable.put(packageName, at.getDisplayIcon(mContext));
        }
    }

    /**
     * Reads the cache under the same lock the writers hold. Returns null when the name was never
     * cached.
     */
    public synchronized Drawable getPackageIconDrawable(String packageName) {
        return mPackageIconDrawable.get(packageName);
    }

    /**
     * For example, package "a.b" with resId 7 uses key "a.b/7". A null drawable from
     * PackageManager is not cached, so the next call with that key asks PackageManager again.
     */
    public  synchronized Drawable getPackageIconDrawableAndCacheIt(String packageName, int resId)
    {
        String key = packageName + "/" + String.valueOf(resId);
        Drawable drawableIcon = null;

        if (mPackageIconDrawable.containsKey(key))
        { // already saved
            drawableIcon = mPackageIconDrawable.get(key);
        }
        else
        { // need to get & save icon
            PackageManager pm = mContext.getPackageManager();
            if (pm != null)
            {
                drawableIcon = pm.getDrawable(packageName, resId, null);
                if (drawableIcon != null)
                {
                    mPackageIconDrawable.put(key, drawableIcon);
                }
            }
        }

        return drawableIcon;
    }

    public ArrayList<Entity> getEntities() {
        return null;
    }

    public void setAllInfoDirty()
    {
    }

    /**
     * All SIM contact or not, include 1st/ 2nd SIM
     * */
    public boolean isSimType()
    {
        // Covers all four SIM contact type codes. CONTACT_TYPE_SIM_SUB_GSM and
        // CONTACT_TYPE_SIM_CDMA count as SIM here even though getSimPhoneSlotByContactType maps
        // them to the first SIM account type.
        return (mContactType == HtcContactInfoBase.CONTACT_TYPE_SIM) ||
               (mContactType == HtcContactInfoBase.CONTACT_TYPE_SIM_SLOT2) ||
               (mContactType == HtcContactInfoBase.CONTACT_TYPE_SIM_CDMA) ||
               (mContactType == HtcContactInfoBase.CONTACT_TYPE_SIM_SUB_GSM);
    }
    /**
     * The SIM contact is 2nd SIM or not (for Dual SIM device)
     * */
    public boolean isSecondSimType() {
        // Always false on a single-SIM device. Otherwise it maps the contact type to a phone slot
        // and asks SIMAccount whether that slot is the second one; a negative slot gives false.
        boolean isSecondSim = false;
        if (Constants.isDualSimDevice()) {
            int phoneSlot = getSimPhoneSlotByContactType(mContactType);
            if (phoneSlot >= 0) {
                isSecondSim = SIMAccount.isSecondPhoneSlot(phoneSlot);
            }
        }
        return isSecondSim;
    }

    public static int getSimPhoneSlotByContactType(int contactType) {
        String acctType;
        int slot = 0; /*phone_slot_1*/

        // Single-SIM devices always report slot 0 without consulting SIMAccount.
        if (!Constants.isDualSimDevice()) {
            return slot;
        }

        // Every contact type except CONTACT_TYPE_SIM_SLOT2 resolves through the first SIM account
        // type string, including non-SIM types.
        acctType = "com.htc.contacts.sim";
        if (contactType == CONTACT_TYPE_SIM) {
            acctType = "com.htc.contacts.sim";
        } else if (contactType == CONTACT_TYPE_SIM_SLOT2) {
            acctType = "com.htc.contacts.sim_slot2";
        }
        slot = SIMAccount.getSlotByAccountType(acctType);
        return slot;
    }


    /**
     * On a dual-SIM device with a valid slot, the type comes from SIMAccount. Otherwise only
     * CONTACT_TYPE_SIM gives 1, and every other case, such as a negative slot on a dual-SIM
     * device, gives -1.
     */
    public static int getSimPhoneTypeByContactType(int contactType) {
        int phoneType = -1;
        int slot = getSimPhoneSlotByContactType(contactType);

        if (Constants.isDualSimDevice() && slot >= 0)
            phoneType = SIMAccount.getHtcExtPhoneTypeBySlot(slot);
        else if (contactType == CONTACT_TYPE_SIM)
            phoneType = 1;

        return phoneType;
    }

    public int getSimTypePhoneType()
    {
        return getSimPhoneTypeByContactType(mContactType);
    }

    public boolean isMyPhonebookType()
    {
        return mContactType == CONTACT_TYPE_MYPHONEBOOK;
    }

    public boolean isUnknownType(){
        return mContactType == CONTACT_TYPE_UNKNOWN;
    }

    /**
     * Package-private setter for mNeedRebuildInfo, which subclasses may read to decide whether
     * buildAllInfo must run again.
     */
    void setNeedRebuild(boolean rebuild)
    {
        mNeedRebuildInfo = rebuild;
    }


    /**
     * Register for notifications of what we are interested in.  If some of the things we are interested in have already occurred,
     * notify the Handler immediately.
     *
     * @param h Handler to be notified
     * @param what what code to be used in Message.what
     * @param obj an AsyncResult parameter to be placed in Message.obj
     */
    public void registerForChangedNotification(Handler h, int what, Object obj)
    {
        // addUnique keeps the same handler from being registered twice under the same what and
        // obj.
        mNotificationRegistrants.addUnique(h, what, obj);
        // relay the past notifications on registering
      try {
            // Replayed messages use fixed what codes, CONTACTS_CHANGED_MESSAGE and
            // ENTITY_QUERY_COMPLETED, not the what passed in, and only these two cached keys are
            // replayed. Any exception is logged so registration still succeeds.
            String result = mCacheChang.get("CONTACT_INFO_COMPLETED");
            if(result != null) {
                AsyncResult ar = new AsyncResult(null, result, null);
                Message msg = h.obtainMessage(CONTACTS_CHANGED_MESSAGE, ar);
                msg.sendToTarget();
            }

            result = mCacheChang.get("ENTITY_QUERY_COMPLETED");
            if(result != null) {
                AsyncResult ar = new AsyncResult(null, result, null);
                Message msg = h.obtainMessage(ENTITY_QUERY_COMPLETED, ar);
                msg.sendToTarget();
            }

    }
      catch (Exception e) {
          Log.e(TAG, e.toString(), e);
      }
    }

    /**
     * Removes the handler from the same list registerForChangedNotification adds to, whatever what
     * and obj it was registered with; failures are only logged.
     */
    public void unregisterForSuppServiceNotification(Handler h)
    {
        try {
            mNotificationRegistrants.remove(h);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Issue a notification to each on the notification list.
     * @param type refer to CONST
     * @param msgMilliSecond delay in milliseconds before the notification is sent
     */
    public void notifyChanges(String type, long msgMilliSecond)
    {
        // An empty or null type is logged and dropped, because handleMessage would otherwise cache
        // and broadcast a meaningless key.
        if(TextUtils.isEmpty(type)){
            Log.e(TAG, "Empty type message cannot be sent!");
        }else{
            // Removing a still-pending message with the same type object first means several calls
            // within the delay collapse into a single delivery. For example, three calls 100 ms
            // apart with a 300 ms delay reach registrants once, 300 ms after the last call.
            mHandler.removeMessages(CONTACTS_CHANGED_MESSAGE, type);
            Message msg = mHandler.obtainMessage(CONTACTS_CHANGED_MESSAGE, type);
            mHandler.sendMessageDelayed(msg, msgMilliSecond);
        }
    }

    /**
     * Issue a notification to each on the notification list.
     * @param type refer to CONST
     */
    public void notifyChanges(String type) {
        // Uses a 300 ms delay, so bursts of changes are coalesced.
        notifyChanges(type,300);
    }


    /**
     * Return whether this contact has a photo
     */
    public boolean hasPhoto() {
        // A thumbnail id of 0 or less means no photo; subclasses must set mThumbnailId for this to
        // report true.
        return mThumbnailId > 0;
    }


    public Uri getContactUri() {
        return mContactUri;
    }

    public int getNumberType() {
        return mNumberType;
    }

    protected void loadInvitableAccountTypes()
    {
        // Runs at most once after a successful load; later calls return immediately, keeping the
        // list free of duplicates.
        if (true == mHasInvitableAccountLoaded)
        {
            return;
        }

        AccountTypeManager accountTypes = AccountTypeManager.getInstance(mContext);
        final Map<AccountTypeWithDataSet, AccountType> invitables =
                accountTypes.getUsableInvitableAccountTypes();
        // Returns without setting the loaded flag, so the lookup is retried on the next call.
        if (invitables.isEmpty()) {
            return;
        }

        final HashMap<AccountTypeWithDataSet, AccountType> result = Maps.newHashMap(invitables);
        // Account types the contact already has are removed, so only types it could still be
        // invited to remain. The base getEntities returns null, which skips this filtering.
        final ArrayList<Entity> entities = getEntities();
        if (entities != null) {
            // Remove all exist account types
            for (Entity entity : entities) {
                final ContentValues values = entity.getEntityValues();
                final AccountTypeWithDataSet type =
                        AccountTypeWithDataSet.get(
                                values.getAsString(RawContacts.ACCOUNT_TYPE),
                                values.getAsString(RawContacts.DATA_SET));
                result.remove(type);
            }
        }

        // The order of the values follows HashMap iteration and is not stable.
        mInvitableAccountTypes.addAll(result.values());
        mHasInvitableAccountLoaded = true;
    }

    public ArrayList<AccountType> getInvitableAccountTypes() {
        return mInvitableAccountTypes;
    }

    /** Delivers delayed change notifications to the registrants */
    private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once destroy has run, queued messages are ignored, so no registrant is notified
                // about a destroyed contact.
                if(!mDestroyed)
                {
                    switch (msg.what) {
                    case CONTACTS_CHANGED_MESSAGE:
                        AsyncResult ar = new AsyncResult (null, msg.obj, null);
                        // Records the type before notifying, so a handler that registers later
                        // gets it replayed. Only the keys checked in
                        // registerForChangedNotification are ever replayed.
                        mCacheChang.put((String) msg.obj, (String) msg.obj);
                        mNotificationRegistrants.notifyRegistrants(ar);
                        break;
                    default:
                        break;
                    }
                }
            }
        };
}
