/*
 * Keeps a named contact group, which may span several group rows in different accounts, in step
 * with a chosen set of member contacts in the contacts provider. fromQuery loads every non-deleted
 * row with a title into GroupDelta objects, records the distinct accounts and the current member
 * contact ids, and copies those ids into mAfterContactList as the editable target. buildDiff
 * compares the loaded list with the target and resolves contacts to writable raw contacts through
 * processMember. It then creates group rows for accounts that newly need one, batches membership
 * inserts and deletes, and broadcasts or returns change intents. insertNewGroup and
 * insertNewGroupForARawContact build groups from scratch, and one reserved title is routed to
 * updateFavorite, which toggles the starred column instead.
 */
package com.htc.contacts.group;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactslib.provider.HtcContactsContract;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GroupEntity
{
    /**
     * Gates the verbose logging in buildDiff, updateGroup and insertNewGroupInner; when false none
     * of those Log calls run.
     */
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;

    static final String TAG = "GroupEntity";

    /**
     * Title shared by every group row this entity stands for; addGroupMember, removeGroupMember
     * and the instance updateGroup build their where clauses from it, so it must keep the title as
     * stored in the provider until those steps finish.
     */
    public String mTitle;
    /**
     * Stays 0 unless the three-argument fromQuery sets it; createNewGroup writes it into each new
     * group row and buildDiff passes it to its broadcast helpers.
     */
    public int mGroupIsReadOnly = 0;
    /**
     * One GroupDelta per group row matched by fromQuery, in cursor order.
     */
    public ArrayList<GroupDelta> mGroupsList = new ArrayList<GroupDelta>();
    /**
     * Member contact ids read when the entity was loaded; buildDiff uses this as the baseline and
     * does not change it.
     */
    public ArrayList<Long> mContactList = new ArrayList<Long>();
    /**
     * Target membership. It starts as a copy of mContactList and callers add or remove ids before
     * buildDiff; ids in it but not in mContactList are added, and ids in mContactList but not in
     * it are removed.
     */
    public ArrayList<Long> mAfterContactList = new ArrayList<Long>();
    /**
     * Distinct accounts that already have a group row with this title, compared with
     * AccountData.equals; buildDiff and createNewGroup skip any account found here, so no second
     * row is made for it.
     */
    public ArrayList<AccountData> mAccountList = new ArrayList<AccountData>();
    public SoftReference<Bitmap> mPhotoRef;

    private byte[] mJpegData;
    /**
     * Set only by the static updateGroup methods before they call the instance updateGroup;
     * buildDiff passes it to processMember and createNewGroup for account checks and uses it to
     * send broadcasts.
     */
    private Context mContext;

    /**
     * Account key built from a name and type. If either is null the object is a fallback, and a
     * fallback equals only other fallbacks. List contains checks throughout the file rely on this
     * equality to collapse duplicate accounts.
     */
    static class AccountData
    {
        public String dataSet;
        public String accountName;
        public String accountType;
          
        boolean isFallback;
         
        public AccountData(String accountName, String accountType)
        {
            // When either part is null, neither field is stored, so new AccountData(null, "x")
            // leaves accountType null as well and becomes the same fallback as new
            // AccountData(null, null).
            if (accountName == null || accountType == null )
            {
                isFallback = true;
            }
            else
            {
    			
                this.accountName = accountName;
                this.accountType = accountType;
            }
        }


        @Override
        public String toString()
        {
            // Fallbacks print as "default"; others print the name and type in parentheses.
            return isFallback ? "default" : " ( accountName: " + accountName + ", "
            				+ accountType +" ) ";
            				
        }

        @Override
        public int hashCode()
        {
            // Every instance returns 1, so objects that equals treats as equal share a hash code;
            // in a hash-based collection all instances would fall into one bucket.
            return 1;
        }

        @Override
        public boolean equals(Object o)
        {
            // Two fallbacks are equal, and a fallback never equals a non-fallback. Two
            // non-fallbacks are equal when name and type match and ContactsUtils.CompareDataSet
            // accepts their dataSet values. Subclasses inherit this, so a GroupData and a
            // RawContactData in the same account compare equal whatever their _Id values;
            // insertNewGroupInner relies on that pairing.
            boolean isEqual = true;
            AccountData data = (AccountData) o;
            if (isFallback && data.isFallback)
                return true;
            if (!isFallback && !data.isFallback)
            {
                isEqual = accountName.equals(data.accountName)
                        && accountType.equals(data.accountType) && ContactsUtils.CompareDataSet(data.dataSet, this.dataSet);
            }
            else
            {
                return false;
            }

            return isEqual;
        }
    };

    /**
     * A group row in one account. _Id is -1 until a batch insert result supplies the new row id.
     */
    static class GroupData extends AccountData
    {
        public long _Id;
        public long sourceId;
        
        public GroupData(String accountName, String accountType, String dataSet, long Id)
        {
            super(accountName, accountType);
            this._Id = Id;
        }

    
        @Override
        public String toString()
        {
            // Prints "default" or the account, followed by the row id.
            return " (" + (isFallback ? "default" : "  accountName: " + this.accountName+ ", " + accountType ) + " , " + _Id + " ) ";
        }
        
    }

    /**
     * A raw contact id together with its account, produced by processMember and consumed by
     * addGroupMember, removeGroupMember and insertNewGroupInner.
     */
    public static class RawContactData extends AccountData
    {
        public long _Id;
        public long sourceId;
        public RawContactData(String accountName, String accountType, String dataSet, long Id)
        {
            super(accountName, accountType);
            this._Id = Id;
        }
    
        @Override
        public String toString()
        {
            return " (" + (isFallback ? "default" : "  accountName: " + this.accountName+ ", " + accountType ) + " , " + _Id + " ) ";
        }
        
    }

    /**
     * Positions of the columns in sRawContactProjection; processMember reads the cursor by these
     * indexes, so reordering the projection means updating them too.
     */
    static final int RAW_CONTACT_IDIdx = 0;
    static final int RAW_CONTACT_AccountNameIdx = 1;
    static final int RAW_CONTACT_AccountTypeIdx = 2;
    static final int RAW_CONTACT_CONTACTIdx = 3;
    static final int RAW_CONTACT_DELETEDIdx = 4;
    static final int RAW_CONTACT_DATA_SETIdx =5;
    
    /**
     * Used by queryContacts; fromQuery reads only column 0, the contact _id.
     */
    static final String[] sContactProjection =
    { "_id", "display_name" };
    static final String[] sRawContactProjection =
    { "_id", "account_name", "account_type", "contact_id", "deleted","data_set" };
    /**
     * addGroupMember reads this cursor by position: 0 is the row id, 2 and 3 the account name and
     * type, 5 the sourceid.
     */
    static final String[] sGroupProjection =
    { "_id", "title", "account_name", "account_type", "deleted", "sourceid", "group_is_read_only" };
    public static final String mSelectionNotShowGooglePlus = " ((accounts.account_type= 'com.google' AND (accounts.data_set is null or accounts.data_set<>'plus')) OR ( accounts.account_type<>'com.google'))";

    /**
     * The contains check keeps ids added through this method unique. The static updateGroup
     * methods use addAll, which does not check, so duplicates can come from that path.
     */
    public void addContactMember(long newMember)
    {
        if (!mAfterContactList.contains(newMember))        
            mAfterContactList.add(newMember);
    }
    
    public void removeContactMember(long removed)
    {
        // Boxing into a Long makes this the remove(Object) call, which drops the first element
        // equal to the id; an id that is absent leaves the list unchanged.
        Long removeId = removed;
        mAfterContactList.remove(removeId);
    }
    

    /**
     * Loads a group by title, binding the title as a selection argument, and keeps the given
     * read-only flag. It returns null when no matching row exists. Otherwise it returns an entity
     * with its rows, distinct accounts, current members and a target list equal to those members.
     */
    public static GroupEntity fromQuery(ContentResolver resolver, String name,int isReadOnly)
    {
        // Skips deleted rows and rows whose system_id is 'Contacts'; a row with a null system_id
        // still matches.
        String where = "title= ?  AND deleted = 0 And (system_id<>'Contacts' or system_id is null )";
        String[] selection = { name };
        ArrayList<GroupDelta> data = new ArrayList<GroupDelta>();
        GroupEntity entity = new GroupEntity();
        
        Uri groupUri = Uri.parse("content://com.android.contacts/groups_raw");
        
        // A null projection returns every column, so the getColumnIndex lookups for notes and
        // system_id find their columns.
        Cursor curser = resolver.query(groupUri, null , where, selection, null);
        if (null != curser)
        {
            Cursor c = curser;
            int Idx = c.getColumnIndex("_id");
            int AccountNameIdx = c.getColumnIndex("account_name");
            int AccountTypeIdx = c.getColumnIndex("account_type");
            int SourceIDIdx = c.getColumnIndex("sourceid");
            int SystemIdx = c.getColumnIndex("system_id");
            int NotesNameIdx = c.getColumnIndex("notes");
            int DeletedIdx = c.getColumnIndex("deleted");

            try
            {
                while (c.moveToNext())
                {
                    GroupDelta gDelta = new GroupDelta();
                    gDelta.mAccountName = c.getString(AccountNameIdx);
                    gDelta.mAccountType = c.getString(AccountTypeIdx);
                    gDelta.mSourceId = c.getString(SourceIDIdx);
                    gDelta.mSystemId=c.getString(SystemIdx);
                    
                    // For this one account type the notes column is read as a blob and decoded as
                    // a bitmap into mTiIcon; for every other type it is kept as text in mNotes.
                    if ("com.htc.android.myphonebook".equals(gDelta.mAccountType))
                    {
                        byte[] ArrayBytes = c.getBlob(NotesNameIdx);
                        // A null or empty blob leaves mTiIcon unset rather than passing zero bytes
                        // to the decoder.
                        if (ArrayBytes != null && ArrayBytes.length > 0)
                            gDelta.mTiIcon = BitmapFactory.decodeByteArray(ArrayBytes, 0,ArrayBytes.length);
                    }
                    else
                    {
                        String notes = c.getString(NotesNameIdx);
                        gDelta.mNotes = notes;
                    }

                    gDelta.mId = c.getLong(Idx);
                    gDelta.mIsDeleted = c.getInt(DeletedIdx);
                    data.add(gDelta);

                    // Rows in the same account add one entry to mAccountList, and all rows with a
                    // null name or type collapse into a single fallback entry.
                    AccountData acData = new AccountData(gDelta.mAccountName, gDelta.mAccountType);
                    if (!entity.mAccountList.contains(acData))
                    {
                        entity.mAccountList.add(acData);
                    }
                }
            }
            finally
            {
                // The finally block closes the cursor even when reading or decoding a row throws.
                curser.close();
            }
        }
        // No matching rows means there is no group under this title, and the method returns null;
        // every caller in this file checks for that.
        if (data.size() != 0)
        {
            entity.mGroupsList = data;
            entity.mTitle = name;
            entity.mGroupIsReadOnly = isReadOnly;
            // Member ids come from the contacts group URI for the title; column 0 of
            // sContactProjection is the contact _id.
            Cursor c = queryContacts(resolver, entity.mTitle);
            if (null != c)
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        long id = c.getLong(0);
                        entity.mContactList.add(id);
                    } while (c.moveToNext());
                }
                c.close();
            }
            
            // The target starts equal to the baseline, so a caller's edits are measured against
            // the current membership. With no edits, buildDiff finds nothing to add or remove.
            entity.mAfterContactList.addAll(entity.mContactList);
        }
        else
        {
            entity = null;
        }

        return entity;
    }

    /**
     * Same loading as the three-argument overload, but the title is escaped into the where string
     * instead of bound. sqlEscapeString quotes it and doubles inner quotes, so O'Neil becomes
     * 'O''Neil'. mGroupIsReadOnly is left at 0.
     */
    public static GroupEntity fromQuery(ContentResolver resolver, String name)
    {
    	String returnName = DatabaseUtils.sqlEscapeString(name);
        String where = "title=" + returnName + "  AND deleted = 0 And (system_id<>'Contacts' or system_id is null )";
        ArrayList<GroupDelta> data = new ArrayList<GroupDelta>();
        GroupEntity entity = new GroupEntity();
        
        Uri groupUri = Uri.parse("content://com.android.contacts/groups_raw");
        
        Cursor curser = resolver.query(groupUri, null , where, null, null);
        if (null != curser)
        {
            Cursor c = curser;
            int Idx = c.getColumnIndex("_id");
            int AccountNameIdx = c.getColumnIndex("account_name");
            int AccountTypeIdx = c.getColumnIndex("account_type");
            int SourceIDIdx = c.getColumnIndex("sourceid");
            int SystemIdx = c.getColumnIndex("system_id");
            int NotesNameIdx = c.getColumnIndex("notes");
            int DeletedIdx = c.getColumnIndex("deleted");

            try
            {
                while (c.moveToNext())
                {
                    GroupDelta gDelta = new GroupDelta();
                    gDelta.mAccountName = c.getString(AccountNameIdx);
                    gDelta.mAccountType = c.getString(AccountTypeIdx);
                    gDelta.mSourceId = c.getString(SourceIDIdx);
                    gDelta.mSystemId=c.getString(SystemIdx);

                    if ("com.htc.android.myphonebook".equals(gDelta.mAccountType))
                    {
                        byte[] ArrayBytes = c.getBlob(NotesNameIdx);
                        if (ArrayBytes != null && ArrayBytes.length > 0)
                            gDelta.mTiIcon = BitmapFactory.decodeByteArray(ArrayBytes, 0,ArrayBytes.length);
                    }
                    else
                    {
                        String notes = c.getString(NotesNameIdx);
                        gDelta.mNotes = notes;
                    }

                    gDelta.mId = c.getLong(Idx);
                    gDelta.mIsDeleted = c.getInt(DeletedIdx);
                    data.add(gDelta);

                    AccountData acData = new AccountData(gDelta.mAccountName, gDelta.mAccountType);
                    if (!entity.mAccountList.contains(acData))
                    {
                        entity.mAccountList.add(acData);
                    }
                }
            }
            finally
            {
                curser.close();
            }
        }
        if (data.size() != 0)
        {
            entity.mGroupsList = data;
            // mGroupIsReadOnly keeps its default of 0 here, so group rows that createNewGroup
            // inserts for this entity get group_is_read_only 0.
            entity.mTitle = name;
            Cursor c = queryContacts(resolver, entity.mTitle);
            if (null != c)
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        long id = c.getLong(0);
                        entity.mContactList.add(id);
                    } while (c.moveToNext());
                }
                c.close();
            }
            
            // The target starts as a copy of the members read above.
            entity.mAfterContactList.addAll(entity.mContactList);
        }
        else
        {
            entity = null;
        }

        return entity;
    }

    /**
     * Appends the title as one path segment of the contacts group URI. Uri.Builder.appendPath
     * encodes the segment, so a title containing a slash stays a single segment.
     */
    private static Cursor queryContacts(ContentResolver resolver, String selectName)
    {
        Uri contactUri = ContactsContract.Contacts.CONTENT_GROUP_URI;
        Uri.Builder tUri = contactUri.buildUpon();
        tUri.appendPath(selectName);
        Uri baseUri = tUri.build();
        return resolver.query(baseUri, sContactProjection, null, null, null);
    }
    
    /**
     * Returns group rows with the title in every account, including rows marked deleted, since
     * getWhere(name) has no deleted filter. The caller must close the cursor, which may be null.
     */
    public static Cursor queryGroupId(ContentResolver resolver, String name)
    {    
        String where = getWhere(name);
        return resolver.query(ContactsContract.Groups.CONTENT_URI, sGroupProjection, where, null, null);
    }

    /**
     * Resolves contact ids to raw contacts and their accounts. Deleted raw contacts and those in
     * read-only account types are skipped, each raw contact is kept once, and each account once.
     * Results are appended to whichever output lists are non-null. A null or empty input list does
     * nothing, because len is then -1 or 0.
     */
    public static void processMember(Context context, ContentResolver resolver, ArrayList<Long> list, ArrayList<RawContactData> rawContactId,
            ArrayList<AccountData> AccountList)
    {
        String where = "contact_id IN (  ";

        // Builds the IN clause from the ids; for [5, 9] the clause is "contact_id IN (  5, 9 )  ".
        StringBuffer innerPart = new StringBuffer(where);
        int len = -1;
        if (null != list)
        {
            len = list.size();
        }

        if (list != null && len != 0)
        {

            for (int i = 0; i < len; i++)
            {
                long toBeAddedId = list.get(i);
                innerPart.append(toBeAddedId);

                if (i < len - 1)
                {
                    innerPart.append(", ");
                }
            }
            innerPart.append(" )  ");
            where = innerPart.toString();

            // The ids are written into the clause directly, so no selection arguments are passed.
            Cursor c1 = resolver.query(ContactsContract.RawContacts.CONTENT_URI, sRawContactProjection, where, null, null);

            ArrayList<AccountData> tempAList = new ArrayList<AccountData>();
            ArrayList<RawContactData> tempRList = new ArrayList<RawContactData>();
            ArrayList<Long> tempRawList = new ArrayList<Long>();
            
            if (c1 != null)
            {
                while (c1.moveToNext())
                {
                    long rawId = c1.getLong(RAW_CONTACT_IDIdx);
                    String acName = c1.getString(RAW_CONTACT_AccountNameIdx);
                    String acType = c1.getString(RAW_CONTACT_AccountTypeIdx);
                    String data_set = c1.getString(RAW_CONTACT_DATA_SETIdx);
                    int deleted = c1.getInt(RAW_CONTACT_DELETEDIdx);

                    // Raw contacts flagged deleted do not count, so they never get a membership
                    // row or cause a new group.
                    if (deleted > 0)
                    {
                        continue;
                    }
                    
                    // Raw contacts in read-only accounts are dropped here, so buildDiff and
                    // insertNewGroupInner never create groups or memberships for those accounts,
                    // and never remove them.
                    if (isGroupMemeberReadOnlyAccountType(context, acType, data_set))
                    {
                        continue;
                    }
                    
                    // A raw contact id seen before is not added again, so the raw contact list
                    // holds no duplicates even when the input repeats a contact id.
                    if (!tempRawList.contains(rawId))
                    {
                        RawContactData rData = new RawContactData(acName, acType, data_set, rawId);
                        tempRList.add(rData);
                        tempRawList.add(rawId);
                    }

                    // An account is recorded only for raw contacts that passed both filters above,
                    // so every returned account has at least one writable, non-deleted raw
                    // contact.
                    AccountData acData = new AccountData(acName, acType);
                    if (!tempAList.contains(acData))
                    {
                        tempAList.add(acData);
                    }
                }
                c1.close();
            }
            
            // Outputs are appended only after the cursor is fully read; buildDiff passes null for
            // the output it does not need.
            if (rawContactId != null)
            {
                rawContactId.addAll(tempRList);
            }

            if (AccountList != null)
            {
                AccountList.addAll(tempAList);
            }
        }
    }

    /**
     * Matches rows by title and read-only flag, leaving out rows whose system_id is 'Contacts'. It
     * does not filter deleted rows.
     */
    public static String getWhere(String name,int readOnly)
    {
    	return " ( title=" + DatabaseUtils.sqlEscapeString(name)+"And group_is_read_only="+Integer.toString(readOnly)+
    			" AND (system_id<>'Contacts' or system_id is null )"+")";
    }
    /**
     * Title filter without a deleted filter, used by queryGroupId and by the rename in the
     * instance updateGroup, so a rename also reaches rows marked deleted.
     */
    public static String getWhere(String name)
    {
        return " ( title=" + DatabaseUtils.sqlEscapeString(name) + " AND (system_id<>'Contacts' or system_id is null )"+ ")";
    }

    /**
     * Selects every non-deleted group row except those whose system_id is 'Contacts'.
     */
    public static String getWhere()
    {
        return " ( deleted= 0  AND (system_id<>'Contacts' or system_id is null )" + ")";
    }
    /**
     * Same title filter with a ? placeholder; the caller must pass the title as the single
     * selection argument.
     */
    public static String getNameWhereWithArgMark()
    {
    	return " ( title= ? AND (system_id<>'Contacts' or system_id is null )" + ") ";
    }
    
    /**
     * Builds "column IN (ids)"; for ("_id", [3, 7]) it returns "_id    IN (3 ,7 ) ". A null or
     * empty list gives "0", a clause no row satisfies, so an update using it changes nothing.
     */
    private static String getInWhere(String dataType, ArrayList<Long> list)
    {
        String where = null;

        if (null == list || list.size() == 0)
        {
            where = "0"; // means match nothing
            return where;
        }

        StringBuffer innerPart = new StringBuffer();
        
        int len = list.size();
        for (int i = 0; i < len; i++)
        {
            long id = list.get(i);

            innerPart.append(id);

            if (i < (len - 1))
                innerPart.append(" ," );
        }
        
        innerPart.insert(0, dataType + "    IN (");
        innerPart.append(" ) ");
        where = innerPart.toString();

        return where;
    }

    /**
     * Broadcasting form of updateFavorite; the returned intent list, which is null in this mode,
     * is discarded.
     */
    public static void updateFavorite(Context context, ArrayList<Long> toBeAddedIdList, ArrayList<Long> toBeRemovedIdList)
    {
    	updateFavorite(context, toBeAddedIdList, toBeRemovedIdList, true);
    }
    
    /**
     * Stars the added contact ids and unstars the removed ones through UPDATE_FAVORITE_URI, then
     * broadcasts one change intent or returns it. Both lists must be non-null because they are
     * iterated. They are copied first, so the caller's lists are not held.
     */
    public static ArrayList<Intent> updateFavorite(Context context, ArrayList<Long> toBeAddedIdList, ArrayList<Long> toBeRemovedIdList, boolean shouldBrocast)
    {
        String where = null;
        ArrayList<Intent> returnIntents = null;
        if (DEBUG)
            Log.v(TAG, "doUpdateFavorite E");

        ArrayList<Long> toBeAddedId = new ArrayList<Long>();
        Iterator<Long> iter = toBeAddedIdList.iterator();
        while (iter.hasNext())
        {
            Long addedId = iter.next();
            toBeAddedId.add(addedId);
        }

        ArrayList<Long> toBeRemovedId = new ArrayList<Long>();
        iter = toBeRemovedIdList.iterator();
        while (iter.hasNext())
        {
            Long removedId = iter.next();
            toBeRemovedId.add(removedId);
        }

        ContentResolver resolver = context.getContentResolver();
        Uri starUri = HtcContactsContract.Contacts.UPDATE_FAVORITE_URI;

        where = getInWhere("_id", toBeAddedId);

        ContentValues values = new ContentValues(1);
        values.put("starred", 1);
        resolver.update(starUri, values, where, null);
        // Clearing the values lets the same object carry only starred=0 for the second update.
        values.clear();

        values.put("starred", 0);
        where = getInWhere("_id", toBeRemovedId);
        resolver.update(starUri, values, where, null);
        
        if (shouldBrocast)
        {
            // When contacts were only removed, the intent marks a deletion and lists the removed
            // ids narrowed to int; for added [] and removed [12, 40] it carries [12, 40] with
            // delete=true. Any call that adds something sends a plain change intent with only the
            // title.
            if((toBeAddedId.size() == 0) && (toBeRemovedId.size() > 0))
            {
            	ArrayList<Integer> deleteContacts = new ArrayList<Integer>();
            	Iterator<Long> itor = toBeRemovedId.iterator();
            	while (itor.hasNext()) 
            	{
            		int deletedPerson = itor.next().intValue();
					deleteContacts.add(deletedPerson);
		        }
            	broadcastFavoriteChangeDeletion(context, "Favorite_8656150684447252476_6727701920173350445", deleteContacts, 1);
            }
            else
            {
            	ContactsUtils.broadcastFavoriteChangeIntent(context, "Favorite_8656150684447252476_6727701920173350445");
            }
        }
        else
        {
        	
            // Without broadcasting, the method returns a list with exactly one intent carrying the
            // same extras the broadcast would have, so the caller can send it later.
            returnIntents = new ArrayList<Intent>();
            if((toBeAddedId.size() == 0) && (toBeRemovedId.size() > 0))
            {
            	ArrayList<Integer> deleteContacts = new ArrayList<Integer>();
            	Iterator<Long> itor = toBeRemovedId.iterator();
            	while (itor.hasNext()) 
            	{
            		int deletedPerson = itor.next().intValue();
					deleteContacts.add(deletedPerson);
		        }
            	
            	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
				intent.putExtra("title", "Favorite_8656150684447252476_6727701920173350445");
				intent.putExtra("contact_id_list", deleteContacts );
				intent.putExtra("delete", true );
				returnIntents.add(intent);
            }
            else
            {       	
            	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
				intent.putExtra("title", "Favorite_8656150684447252476_6727701920173350445" );
				returnIntents.add(intent);
            }
        	
        }              

        // Null when the broadcast was sent; otherwise a one-element list.
        return returnIntents;
    }
    /**
     * The reserved title goes to updateFavorite; any other title is loaded through the
     * three-argument fromQuery. Additions are applied before removals, so an id in both lists ends
     * up removed. If no group row has the title, nothing happens.
     */
    public static void updateGroup(Context context, ArrayList<Long> toBeAddedIdList, ArrayList<Long> toBeRemovedIdList, String name, String newName, int readOnly)
    {	
    	if(null != name && name.equals("Favorite_8656150684447252476_6727701920173350445"))
    	{
    		updateFavorite(context, toBeAddedIdList, toBeRemovedIdList);
    	}
    	else
    	{
    		ContentResolver resolver = context.getContentResolver();
    		GroupEntity entity = fromQuery(resolver, name, readOnly);
    		if (entity != null)
    		{
    			entity.mContext = context;
    			entity.mAfterContactList.addAll(toBeAddedIdList);
    			entity.mAfterContactList.removeAll(toBeRemovedIdList);
    			// Runs the membership diff and, when newName differs from the stored title,
    			// renames all matching rows, broadcasting as it goes.
    			entity.updateGroup(resolver, newName);
    			if (DEBUG)
    			{
    				Log.v(TAG, "updateGroup X");
    			}
    		}
    	}
    }
    
    /**
     * Delegates with shouldBrocast true, so the intents are broadcast rather than returned.
     */
    public static void updateGroup(Context context, ArrayList<Long> toBeAddedIdList, ArrayList<Long> toBeRemovedIdList, String name, String newName)
    {
    	updateGroup(context, toBeAddedIdList, toBeRemovedIdList, name, newName, true);
    }
    /**
     * Like the readOnly overload but loads through the escaped-title fromQuery. It returns the
     * intents from updateFavorite or buildDiff when shouldBrocast is false, and null when the
     * group does not exist.
     */
    public static  ArrayList<Intent> updateGroup(Context context, ArrayList<Long> toBeAddedIdList, ArrayList<Long> toBeRemovedIdList, String name, String newName, boolean shouldBrocast)
    {	ArrayList<Intent> returnIntents = null;
    	if(null != name && name.equals("Favorite_8656150684447252476_6727701920173350445"))
    	{
    		returnIntents = updateFavorite(context, toBeAddedIdList, toBeRemovedIdList, shouldBrocast);
    	}
    	else
    	{
    		ContentResolver resolver = context.getContentResolver();
    		GroupEntity entity = fromQuery(resolver, name);
    		if (entity != null)
    		{
    			entity.mContext = context;
    			// addAll can add ids already present; the diff still works because processMember
    			// keeps each raw contact once, and removeAll drops every copy of a removed id.
    			entity.mAfterContactList.addAll(toBeAddedIdList);
    			entity.mAfterContactList.removeAll(toBeRemovedIdList);
    			if (DEBUG)
    			{
    				Log.v(TAG, "updateGroup X");
    			}
    			
    			returnIntents = entity.updateGroup(resolver, newName, shouldBrocast);
    		}
    	}
    	
    	return returnIntents;
    }  
    /**
     * Broadcasting form of the instance updateGroup.
     */
    private void updateGroup(ContentResolver resolver, String name)
    {
    	updateGroup(resolver, name, true);
    }
    /**
     * Runs buildDiff before the rename. buildDiff and its helpers find group rows by the stored
     * mTitle, so renaming first would leave them matching no rows and no membership would change.
     */
    private ArrayList<Intent> updateGroup(ContentResolver resolver, String name, boolean shouldBrocast)
    {	ArrayList<Intent> returnIntents = null;
        Uri mUpdateGroupUri = Uri.parse("content://com.android.contacts/group_with_favorite");
        if (shouldBrocast)
        {
        	buildDiff(resolver);
        }
        else
        {
        	returnIntents = buildDiff(resolver, false);
        }
        ContentValues content = new ContentValues();
        String where = getWhere(this.mTitle);
        // A null name or one equal to the current title leaves content empty, so no rename update
        // is issued. On a rename, any returned intents are given the new title and the old one in
        // old_grouptitle.
        if (name != null && !name.equals(this.mTitle))
        {
            content.put("title", name);
            if (returnIntents != null)
            {
            	for (Intent intent : returnIntents)
            	{
					intent.putExtra("title", name);
					intent.putExtra("old_grouptitle", mTitle);
				}
            	
            }
        }
                
        if (content.size() > 0)
        {
            // Renames every row selected by getWhere(mTitle) through the group_with_favorite URI;
            // mTitle itself is not changed.
            resolver.update(mUpdateGroupUri, content, where, null);
        }
        
        return returnIntents;
    }  

    /**
     * Logs the baseline and target lists; only called under DEBUG.
     */
    private void dumpContactList()
    {
        Log.v(TAG, "dumpContactList: " + mContactList);
        Log.v(TAG, "mAfterContactList: " + mAfterContactList);

    }

    /**
     * Broadcasting form of buildDiff; its return value is discarded.
     */
    public void buildDiff(ContentResolver resolver)
    {
    	buildDiff(resolver, true);
    }
    
    /**
     * Computes and applies the membership change between mContactList and mAfterContactList. The
     * steps are: accounts that newly need a group row, raw contacts to remove, raw contacts to
     * add, then create rows, add memberships and remove memberships. It then either broadcasts or
     * returns intents describing what happened.
     */
    public ArrayList<Intent> buildDiff(ContentResolver resolver, boolean shouldSendBrocast)
    {	ArrayList<Intent> returnIntents = null;
        if (DEBUG)
        {
            Log.v(TAG, "buildDiff E ");
        }
        if (DEBUG)
        {
            dumpContactList();
        }

        // Accounts of all writable raw contacts in the target membership, whether or not they are
        // new.
        ArrayList<AccountData> after = new ArrayList<AccountData>();
        processMember(mContext, resolver, mAfterContactList, null, after);

        ArrayList<AccountData> addedList = new ArrayList<AccountData>();
        // See if there is a new account needed to add to the group
        Iterator iter = after.iterator();
        while (iter.hasNext())
        {
            AccountData data = (AccountData) iter.next();
            if (DEBUG)
            {
                Log.v(TAG, "mAccountList.contains(data)?  " + mAccountList.contains(data) + "size:  "
                        + mAccountList.size());

            }
            // An account of a target member with no group row under this title yet goes into
            // addedList for createNewGroup.
            if (!mAccountList.contains(data))
            {
                addedList.add(data);
            }
        }

        // Contacts in the baseline but not in the target, resolved below to their writable raw
        // contacts.
        ArrayList<Long> removedContact = new ArrayList<Long>();
        iter = mContactList.iterator();
        while (iter.hasNext())
        {
            long contactId = (Long) iter.next();
            if (!mAfterContactList.contains(contactId))
            {
                removedContact.add(contactId);
            }
        }

        ArrayList<RawContactData> removedList = new ArrayList<RawContactData>();
        // Raw contacts in read-only accounts are filtered out by processMember, so their existing
        // memberships are left alone.
        processMember(mContext, resolver, removedContact, removedList, null);

        // Contacts in the target but not in the baseline.
        ArrayList<Long> addedContact = new ArrayList<Long>();
        iter = mAfterContactList.iterator();
        while (iter.hasNext())
        {
            long contactId = (Long) iter.next();
            if (!mContactList.contains(contactId))
            {
                addedContact.add(contactId);
            }
        }

        ArrayList<RawContactData> addList = new ArrayList<RawContactData>();
        processMember(mContext, resolver, addedContact, addList, null);

        // Group rows for new accounts must exist before addGroupMember, which looks rows up by
        // title and account; otherwise raw contacts in those accounts would get no membership.
        boolean bNewGroups = createNewGroup(resolver, addedList);

        // When a batch fails the add list is cleared, so the broadcast logic below treats it as no
        // additions; batches flushed before the failure stay applied.
        if (!addGroupMember(resolver, addList))
            addList.clear();

        // Removal runs whether or not the additions succeeded.
        removeGroupMember(resolver, removedList);
        
        if (shouldSendBrocast)
        {
            // Only removals send a deletion intent listing the removed raw contact ids. Any
            // successful addition sends a plain change intent. No change at all sends neither. A
            // group-modification intent follows whenever createNewGroup inserted rows.
            if((addList.size() == 0) && (removedList.size() > 0))
            {
            	ArrayList<Integer> deleteContacts = new ArrayList<Integer>();
            	iter = removedList.iterator();
            	while (iter.hasNext()) 
            	{
            		RawContactData deletedData = (RawContactData) iter.next();
            		// _Id here is a raw contact id, narrowed to int for the intent extra.
            		int deletedPerson = (int) deletedData._Id;
            		deleteContacts.add(deletedPerson);
            	}
            	broadcastFavoriteChangeDeletion(mContext, this.mTitle, deleteContacts, this.mGroupIsReadOnly);
            }
            else if (addList.size() > 0)
            {
            	ContactsUtils.broadcastFavoriteChangeIntent(mContext,this.mTitle);
            }
            
            if (bNewGroups)
            {
            	broadcastGroupModifiaction(mContext, this.mTitle,this.mGroupIsReadOnly);
            }
           
            if (DEBUG)
            {
            	Log.v(TAG, "buildDiff X ");
            }
        }
        else
        {
            // The returned list holds up to two intents in the same order the broadcasts would go
            // out, and may be empty.
            returnIntents = new ArrayList<Intent>();
            if((addList.size() == 0) && (removedList.size() > 0))
            {
            	ArrayList<Integer> deleteContacts = new ArrayList<Integer>();
            	iter = removedList.iterator();
            	while (iter.hasNext()) 
            	{
            		RawContactData deletedData = (RawContactData) iter.next();
            		int deletedPerson = (int) deletedData._Id;
            		deleteContacts.add(deletedPerson);
            	}
            	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
				intent.putExtra("title", this.mTitle );
				intent.putExtra("contact_id_list", deleteContacts );
				intent.putExtra("delete", true );
				returnIntents.add(intent);
            }
            else if (addList.size() > 0)
            {
            	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
				intent.putExtra("title", this.mTitle );
				returnIntents.add(intent);
            }
            
            if (bNewGroups) {
				Intent intent = new Intent("anddroid.intent.action.GROUP_MODIFICATION");
				intent.putExtra("title", this.mTitle );
				returnIntents.add(intent);
			}
        }  
        return returnIntents;
    }

    /**
     * Inserts a membership row for each raw contact into the group row of the same account,
     * matching rows by title; returns false when a batch fails.
     */
    private boolean addGroupMember(ContentResolver resolver, ArrayList<RawContactData> list)
    {
        if (list.size() == 0)
            return true;
        
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

        int inCount = 0;
        String where = "title=" + DatabaseUtils.sqlEscapeString(this.mTitle) + " And (system_id<>'Contacts' or system_id is null )";
        Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI, sGroupProjection, where, null, null);
        // A null cursor skips everything and the method still returns true, with no memberships
        // inserted.
        if (null != c)
        {
            if (c.moveToFirst())
            {
                do
                {
                    long id = c.getLong(0);
                    String acName = c.getString(2);
                    String acType = c.getString(3);
                    String sourceId =c.getString(5);

                    // Each raw contact is compared against every group row with the title; one in
                    // the same account gets a membership row pointing at that group's id. Raw
                    // contacts in accounts with no such row get none.
                    AccountData acData = new AccountData(acName, acType);
                    
                    Iterator<RawContactData> iter = list.iterator();
                    while (iter.hasNext())
                    {
                        RawContactData rData = iter.next();
                        AccountData acData2 = new AccountData(rData.accountName, rData.accountType);
                        
                        if (acData.equals(acData2))
                        {
                            ContentValues values = new ContentValues();
                            values.put("mimetype", "vnd.android.cursor.item/group_membership");
                            values.put("raw_contact_id", rData._Id);
                            // data1 of a membership row holds the group row id.
                            values.put("data1", id);
                            // Google groups without a source id get data5 set on the membership
                            if(TextUtils.isEmpty(sourceId)&&rData.accountType.equals("com.google"))
                            {
                            	values.put("data5", "1");
                            }
                            
                            Uri temp = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rData._Id);
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newInsert(Uri.withAppendedPath(temp, "data"));
                            builder.withValues(values);
                            ContentProviderOperation inOp = builder.build();
                            opList.add(inOp);

                            inCount++;

                            // Flushes every MAX_APPLY (400) operations to keep each batch bounded;
                            // on failure the method stops and returns false.
                            if (inCount >= MAX_APPLY)
                            {
                                try
                                {
                                    resolver.applyBatch(ContactsContract.AUTHORITY, opList);
                                    
                                    opList.clear();
                                    inCount = 0;
                                }
                                catch (RemoteException e)
                                {
                                    e.printStackTrace();
                                    // The cursor is closed before the early return so it is not
                                    // left open.
                                    c.close();
                                    return false;
                                }catch (OperationApplicationException e) 
                                {
                                    c.close();
                                    return false;
                                }
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            // The cursor is closed before the final batch, which needs only opList.
            c.close();
            
            // Sends the remaining operations: with 950 matches the loop flushes 400 twice and this
            // call sends the last 150.
            if (opList.size() > 0)
            {
                try
                {
                    resolver.applyBatch(ContactsContract.AUTHORITY, opList);
                    opList.clear();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    return false;
                }catch (OperationApplicationException e) 
                {
                    return false;
                }
            }

            opList.clear();
        }
        return true;
    }
 
    /**
     * Deletes the membership rows of the given raw contacts in groups with this title through the
     * groups_member/name URI. For raw ids [4, 8] the where gains "AND raw_contact_id IN ( 4 ,   8
     * ) ". An empty list issues no delete.
     */
    private void removeGroupMember(ContentResolver resolver, ArrayList<RawContactData> list)
    {
        Uri uri = Uri.parse("content://com.android.contacts/groups_member/name");

        String whereName = DatabaseUtils.sqlEscapeString(this.mTitle);
        StringBuffer where = new StringBuffer();
        where.append("(title=" + whereName + "  And (system_id<>'Contacts' or system_id is null )" + ")");

        StringBuffer inWhere = new StringBuffer().append("raw_contact_id IN ( ");
        int len = list.size();
        
        if (len > 0)
        {
            for (int i = 0; i < len; i++)
            {
                RawContactData rData = list.get(i);
                inWhere = inWhere.append(rData._Id);
    
                if (i < len - 1)
                {
                    inWhere = inWhere.append(" ,   ");
                }
            }
            
            inWhere.append(" ) ");
            where.append("  AND ");
            where.append(inWhere);
    
            resolver.delete(uri, where.toString(), null);
        }
    }
    
    /**
     * Deletes every group row with this title, without the system_id filter the other queries use.
     */
    private void deleteAllGroups(ContentResolver resolver)
    {
    	String whereName = DatabaseUtils.sqlEscapeString(this.mTitle);
    	String where = "title = " + whereName;
    	resolver.delete(ContactsContract.Groups.CONTENT_URI, where, null);
    }

    /**
     * Inserts one group row for each given account that has no row yet and is not read-only, all
     * in one batch. It returns true only when at least one row was inserted and the batch
     * succeeded. A fallback account has a null type, so the read-only check skips it.
     */
    private boolean createNewGroup(ContentResolver resolver, ArrayList<AccountData> list)
    {
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
        HashMap<String, Integer> VisibilityHash = new HashMap<String, Integer>();
        ArrayList<GroupData> gDataList = new ArrayList<GroupData>();
        
        Iterator<AccountData> iter = list.iterator();
        while (iter.hasNext())
        {
            AccountData data = iter.next();
            if (mAccountList.contains(data)
                    || isGroupMemeberReadOnlyAccountType(mContext, data.accountType, data.dataSet))
            {
                continue;
            }

            int groupVisible = 1;
            if (data.accountType != null)
            {
                // Visibility is looked up once per account type and cached; three new accounts of
                // the same type trigger one isVisibleForAccountType call.
                Integer val = VisibilityHash.get(data.accountType); 

                if (null == val)
                {
                    groupVisible = (ContactsUtils.isVisibleForAccountType(resolver,
                            data.accountType)) ? 1 : 0;
                    VisibilityHash.put(data.accountType, groupVisible);
                }
                else
                {
                    groupVisible = val.intValue();
                }
            }
            
            ContentValues values = new ContentValues();

            values.put("account_name", data.accountName);
            values.put("account_type", data.accountType);
            values.put("title", this.mTitle);
            // notes is set to the title as well, the same pair insertNewGroupForARawContact
            // matches on when looking for an existing group.
            values.put("notes", this.mTitle);
            values.put("group_visible", groupVisible);
            values.put("group_is_read_only", this.mGroupIsReadOnly);
            
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI);
            builder.withValues(values);
            ContentProviderOperation inOp = builder.build();
            opList.add(inOp);
            
            GroupData gData = new GroupData(data.accountName, data.accountType, data.dataSet, -1);
            gDataList.add(gData);
        }
        
        // Returning false when nothing was queued tells buildDiff not to send a group-modification
        // broadcast.
        if ( opList == null || opList.size() == 0 )
        {
            return false;
        }

        try
        {
            ContentProviderResult cpResults[] = resolver.applyBatch(ContactsContract.AUTHORITY, opList);
            
            if ( cpResults == null )
            {
                return false;
            }
            
            int idx = 0;
            GroupData gData = null;
            
            // Batch results come back in operation order, so the index lines each new row id up
            // with the GroupData queued for it.
            for (ContentProviderResult data : cpResults) 
            {
                Uri uri = data.uri;
                long id = ContentUris.parseId(uri);
                gData = gDataList.get(idx);
                if(gData != null)
                {
                	gData._Id = id;
                }
                
                idx++;
            }
        } 
        catch (RemoteException e) 
        {
            e.printStackTrace();
            return false;
        }
        catch (OperationApplicationException e) 
        {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true for a null type, for a fixed set of account types, and for any type
     * AccountTypeManager reports as not writable; otherwise false. A raw contact with no account
     * type therefore never joins or leaves a group here.
     */
    private static boolean isGroupMemeberReadOnlyAccountType(Context context, String accountType, String dataSet)
    {
        if (accountType != null)
        {
            // Social network accounts are treated as read-only for group membership
            if (accountType.equals("com.htc.socialnetwork.facebook")
                    || accountType.equals("com.htc.socialnetwork.flickr")
                    || accountType.equals("com.twitter.android.auth.login")
                    || accountType.equals("com.htc.socialnetwork.plurk")
                    || accountType.equals("com.twitter.android.auth.login")
                    || accountType.equals("com.facebook.auth.login"))
            {
                return true;
            }

            // If the manager is null or does not know the type, the account is treated as
            // writable.
            AccountTypeManager manager = AccountTypeManager.getInstance(context);
            if (manager != null)
            {
                AccountType type = manager.getAccountType(accountType, dataSet);
                if (type != null && !type.areContactsWritable())
                {
                    return true;
                }
            }
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Adds one raw contact to a group with the title in its account, creating the group if needed,
     * and then broadcasts a group modification carrying the title. The inner call returns true
     * whenever it finishes without throwing, so the broadcast follows every normal return.
     */
    public static boolean insertNewGroupForARawContact(Context context, long rawContactId,
            String accountName, String accountType, String title, int readOnly)
    {	
        boolean result = insertNewGroupForARawContact(context.getContentResolver(),
                rawContactId, accountName, accountType, title,readOnly);
        if (result)
        {
        	broadcastGroupModifiaction(context,title,readOnly);
        }
        return result;
    }
    /**
     * Reuses the first group row whose account name, type, title and notes all match, or inserts a
     * new one carrying readOnly and the account's visibility. It then inserts one membership row
     * for the raw contact. readOnly and the visibility are written only when a new row is
     * inserted.
     */
    private static  boolean insertNewGroupForARawContact(ContentResolver resolver, long rawContactId,
            String accountName, String accountType, String title, int readOnly)
    {
    	boolean groupVisible = ContactsUtils.isVisibleForAccountType(resolver,
                            accountType);
    	ContentValues values = new ContentValues();
    	values.put("title", title);
        values.put("notes", title);
        values.put("account_name", accountName);
        values.put("account_type", accountType);
        values.put("should_sync", 1);
        values.put("group_visible", groupVisible?1:0);
        values.put("group_is_read_only", readOnly);
        // -1 marks that no existing group was found; the insert below replaces it with the new row
        // id.
        long gId = -1;
		Cursor actual = null;
		
		StringBuilder bulider = new StringBuilder();
		bulider.append("account_name");
		bulider.append(" = ? AND ");
		bulider.append("account_type");
		bulider.append(" = ? AND ");
		bulider.append("title");
		bulider.append(" = ? AND ");
		bulider.append("notes");
		bulider.append(" = ? ");

		String where = bulider.toString();

		// A null account name or type cannot be bound as an argument, so the lookup is skipped;
		// a null-account group is never found here and a new one is inserted.
		String[] selectionArgs = { accountName, accountType, title, title };
		if (accountName != null && accountType != null)
			actual = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { "_id" },
			                where, selectionArgs, null);
        
        if (null != actual)
        {
        	// Only the first matching row is used when several exist.
        	if(actual.moveToNext())
            	gId = actual.getLong(0);
              actual.close();
        }
        if (0 > gId)
        {
            Uri groupUri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
            gId = ContentUris.parseId(groupUri);
        }
        
        Uri temp = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
        Uri dataUri = Uri.withAppendedPath(temp, "data");
        
        // Clearing the values keeps the group columns out of the membership row.
        values.clear();
        values.put("mimetype", "vnd.android.cursor.item/group_membership");
        values.put("data1", gId);
        if(accountType!=null&&accountType.equals("com.google"))
        	values.put("data5", "1");
        // The raw contact is given by the data URI path under the raw contact, not by a
        // raw_contact_id value.
        resolver.insert(dataUri, values);

        return true;
    }
    
    /**
     * Broadcasts a group modification without extras; a null context sends nothing.
     */
    private static void broadcastGroupModifiaction(Context context) 	
    {
        if(context != null)
        {
            Intent intent = new Intent("anddroid.intent.action.GROUP_MODIFICATION");
            context.sendBroadcast(intent);
        }
    }
    /**
     * Same broadcast with a title extra; the readOnly argument is not put into the intent.
     */
    private static void broadcastGroupModifiaction(Context context,String title,int readOnly) 	
    {
        if(context != null)
        {
            Intent intent = new Intent("anddroid.intent.action.GROUP_MODIFICATION");
            intent.putExtra("title", title);
            context.sendBroadcast(intent);
        }
    }
    /**
     * Sends a change intent with delete=true and the given id list; a null context sends nothing.
     */
    private static void broadcastFavoriteChangeDeletion(Context context,String title, ArrayList<Integer> deletedContact,int readOnly) 
    {
    	if(context != null)
        {
            Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
            intent.putExtra("title", title);
            intent.putExtra("contact_id_list",deletedContact);
            intent.putExtra("delete", true);
            context.sendBroadcast(intent);
        }
    }

    
    /**
     * Creates a group with the title for the given contacts and, when that succeeds, broadcasts a
     * group modification without extras.
     */
    public static boolean insertNewGroup(Context context, ArrayList<Long> contacts, String title)
    {	
        boolean result = insertNewGroupInner(context, context.getContentResolver(), contacts,title);
        if (result)
            broadcastGroupModifiaction(context);
        return result;
    }
    
    /**
     * With contacts, one group row is created per writable account among their raw contacts. With
     * a null or empty list, a single group is made in the fixed pcsc account. Rows are inserted in
     * one batch, their ids recorded by result order, and then a membership row is inserted for
     * each matching group and raw contact pair. Any failed batch returns false, and earlier
     * batches stay applied.
     */
    private static boolean insertNewGroupInner(Context context, ContentResolver resolver, ArrayList<Long> list, String title)
    {
        ArrayList<RawContactData> rawContactId = new ArrayList<RawContactData>();
        ArrayList<AccountData> AccountList = new ArrayList<AccountData>();
        if (list != null && list.size() > 0)
        {
            processMember(context, resolver, list, rawContactId, AccountList);
        }
        else
        {	
            // The fixed pcsc account is used only when there are no contacts, so an empty group
            // still gets a row.
            AccountData mUriTypeData =  new AccountData("pcsc","com.htc.android.pcsc");
            AccountList.add(mUriTypeData);
        }      

        
        HashMap<String, Integer> VisibilityHash = new HashMap<String, Integer>();

        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

        ArrayList<GroupData> gDataList = new ArrayList<GroupData>();

        Iterator<AccountData> iter = AccountList.iterator();
        while (iter.hasNext())
        {
            AccountData data = iter.next();
            // Read-only accounts are skipped, including the fixed pcsc one if AccountTypeManager
            // reports it as not writable.
            if (isGroupMemeberReadOnlyAccountType(context, data.accountType, data.dataSet))
            {
                continue;
            }
    		
            ContentValues values = new ContentValues();
    		
            if (data.accountName != null && data.accountType != null)
            {
                values.put("account_name", data.accountName);
                values.put("account_type", data.accountType);
            }
            values.put("title", title);
            values.put("notes", title);
            
            int groupVisible = 1;
            if (data.accountType != null)
            {
                Integer val = VisibilityHash.get(data.accountType); 

                if (null == val)
                {
                    // Visibility is cached per account type, as in createNewGroup.
                    groupVisible = (ContactsUtils.isVisibleForAccountType(resolver,
                            data.accountType)) ? 1 : 0;
                    VisibilityHash.put(data.accountType, groupVisible);
                }
                else
                {
                    groupVisible = val.intValue();
                }
            }

            values.put("should_sync", 1);
            values.put("group_visible", groupVisible);
            
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI);
            builder.withValues(values);
            ContentProviderOperation inOp = builder.build();
            opList.add(inOp);
            
            GroupData gData = new GroupData(data.accountName, data.accountType, data.dataSet, -1);
            gDataList.add(gData);
        }
          
        try
        {
            ContentProviderResult cpResults[] = resolver.applyBatch(ContactsContract.AUTHORITY, opList);
            
            if ( cpResults == null )
            {
                return false;
            }
            
            int idx = 0;
            GroupData gData = null;
            
            // Results arrive in the order the inserts were queued, so gDataList.get(idx) is the
            // group that produced each uri.
            for (ContentProviderResult data : cpResults) 
            {
                Uri uri = data.uri;
                long id = ContentUris.parseId(uri);
                gData = gDataList.get(idx);
                if(gData != null)
                {
                	gData._Id = id;
                }
                
                idx++;
            }
        } 
        catch (RemoteException e) 
        {
            e.printStackTrace();
            return false;
        }
        catch (OperationApplicationException e) 
        {
            e.printStackTrace();
            return false;
        }

        opList.clear();
        
        int inCount = 0;
        Iterator<GroupData> gIter = gDataList.iterator();
        while (gIter.hasNext())
        {
            GroupData gData = gIter.next();
            Iterator<RawContactData> iter2 = rawContactId.iterator();
            while (iter2.hasNext())
            {
                RawContactData rData = iter2.next();
                
                // AccountData.equals compares accounts and ignores _Id, so each raw contact is
                // paired with the group created for its own account.
                if (gData.equals(rData))
                {
                    ContentValues values = new ContentValues();
                    values.put("mimetype", "vnd.android.cursor.item/group_membership");
                    values.put("raw_contact_id", rData._Id);
                    // The group id filled in from the batch results above becomes the membership's
                    // data1.
                    values.put("data1", gData._Id);
                    if(gData.accountType.equals("com.google"))
                    	values.put("data5", "1");        


                    Uri temp = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rData._Id);
                    Uri dataUri = Uri.withAppendedPath(temp, "data");
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dataUri);
                    builder.withValues(values);
                    ContentProviderOperation inOp = builder.build();
                    opList.add(inOp);
                    
                    inCount++;
                    // At MAX_APPLY operations the batch is sent and the list restarts, so no
                    // single applyBatch exceeds that size.
                    if (inCount >= MAX_APPLY)
                    {
                        try
                        {
                            resolver.applyBatch(ContactsContract.AUTHORITY, opList);
                            
                            if (DEBUG)
                            {
                                Log.v(TAG, "   insertNewGroup applyBatch");
                            }
                            
                            opList.clear();
                            inCount = 0;
                            
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                            return false;
                        }catch (OperationApplicationException e) 
                        {
                            return false;
                        }
                    }
                    
                }
            } 
        }
        
        // Sends the operations left after the last full batch.
        if (opList.size() > 0)
        {
            try
            {
                resolver.applyBatch(ContactsContract.AUTHORITY, opList);
                
                if (DEBUG)
                {
                    Log.v(TAG, "   insertNewGroup applyBatch");
                }
                
                opList.clear();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                return false;
            }catch (OperationApplicationException e) 
            {
                return false;
            }
        }

        opList.clear();
  
        return true;
    }

    /**
     * Returns null for a null or empty name. Otherwise it returns the add-contact intent with the
     * name as DefaultGroupTitle, the pcsc account type requested, and SIM accounts excluded.
     */
    public static Intent getDefaultGroupTitleIntent(String name)
    {
        Intent intent;
        
        if(TextUtils.isEmpty(name))
        {
        	intent = null;
        }
        else
        {
        	intent = ContactsUtils.getAddContactIntent();
            intent.putExtra("DefaultGroupTitle", name);
            intent.putExtra("requestAccountType", "com.htc.android.pcsc");
            intent.putExtra("EXTRA_EXCLUDE_SIM", true);
        }
        
        return intent;
    }
    
    /**
     * Upper bound on operations per applyBatch in addGroupMember and insertNewGroupInner; both
     * flush when their count reaches it.
     */
    private static final int MAX_APPLY = 400;
}
