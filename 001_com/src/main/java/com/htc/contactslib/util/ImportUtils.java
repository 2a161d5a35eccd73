/*
 * Turns contact records, either SIM phonebook cursor rows or ContactInfo objects, into one batch
 * of ContentProviderOperation inserts against the contacts provider. Each record becomes one
 * RawContacts insert, followed by Data inserts for name, note, website, phones, emails and group
 * membership. Those Data inserts point back to the raw contact by its index in the shared
 * operation list. Callers thread an int through applyImportOneOperation that holds the index of
 * the last operation added, starting at -1, and the next record's raw contact index is that value
 * plus one. The whole list is applied once with applyBatch after every record is built.
 */
package com.htc.contactslib.util;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.List;

public class ImportUtils {

    private static final String TAG = "ImportUtils";
    /**
     * Verbose Log.d output appears only when this debug flag is set; errors in the catch blocks
     * are always logged.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    /**
     * Matched together with the auto-add and read-only flags in getGoogleGroupIdString to find the
     * group that imported Google contacts join.
     */
    private static final String GOOGLE_MY_CONTACTS_GROUP = "My Contacts";
    // empty ContentValues is for add raw contact if account info is null
    private static final ContentValues sEmptyContentValues = new ContentValues();
    
    /**
     * Imports every row of the cursor; the startPos of 0 passed here is ignored anyway on the
     * IMPORT_ALL path.
     */
    public static int importSimIntoContactDb(final Cursor simCur, final ContentResolver cr, final Account account) {

        return importSimIntoContactDb(simCur, cr, account, 0, IMPORT_ALL);
    }

    /**
     * start position begin with 0.
     */
    public static final int IMPORT_ALL = -1;
    
    /**
     * Builds operations for rows startPos up to, but not including, startPos + importCount, or for
     * all rows when importCount is IMPORT_ALL, where startPos is forced to 0. All of them are
     * applied as one batch. Returns the index of the last operation built, or -1 when nothing was
     * built. Example: two rows, each with a name and one number, take indices 0..2 and 3..5, so 5
     * is returned.
     */
    public static int importSimIntoContactDb(final Cursor simCur, final ContentResolver cr, final Account account, int startPos, int importCount) {
        int importNumResult = -1;
        int phonebookSize = 0;
        int curPos = startPos;

        if (importCount == IMPORT_ALL) {
            phonebookSize = simCur != null ? simCur.getCount() : 0;
            curPos = 0;
        } else {
            if (simCur == null) {
                phonebookSize = 0;
            } else {
                // Exclusive end position; for example, startPos 10 and importCount 5 read rows 10
                // through 14.
                phonebookSize = curPos + importCount;
            }
        }

        try {
            if (DEBUG) Log.d(TAG, "phonebook size: " + phonebookSize);

            // A null cursor always leaves the size at 0, so simCur is never dereferenced below
            // when null. A negative start position skips the import and returns -1.
            if (phonebookSize > 0 && curPos >= 0) {

                if (DEBUG) Log.d(TAG, "start import");
                // Find my google group ID
                String googleGroupId = getGoogleGroupIdString(account, cr);

                /**
                 * This ArrayList is used to build up an ContentProviderOperation and then apply it atomically.
                 */
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                // The cursor is positioned by index rather than with moveToNext, so reading starts
                // at curPos wherever the cursor was left before.
                simCur.moveToPosition(curPos);
                while (curPos < phonebookSize) {
                    // Build up data operations to insert a contact.
                    importNumResult = applyImportOneOperation(operationList, simCur, googleGroupId, account, importNumResult);
                    curPos++;
                    // After the last row this moves the cursor past the end, but the loop
                    // condition stops before that position is read.
                    simCur.moveToPosition(curPos);

                }
                // Nothing reaches the provider until this single call. If it throws, the exception
                // is logged below and -1 is returned.
                if (operationList != null && operationList.size() > 0) cr.applyBatch(ContactsContract.AUTHORITY, operationList);
                if (DEBUG) Log.d(TAG, "import end");
            }

        } catch (OperationApplicationException e) {
            Log.e(TAG, "ImportAllSimContactsThread:run", e);
            importNumResult = -1;
        } catch (RemoteException e) {
            Log.e(TAG, "ImportAllSimContactsThread:run", e);
            importNumResult = -1;
        }

        if (DEBUG) Log.d(TAG, "end of import all sim contacts");

        return importNumResult;
    }

    /**
     * Same batch building for caller-supplied ContactInfo objects. Each record's own mAccount
     * chooses the raw contact account, and no group membership is added because the group id
     * passed on is null. Returns -1 for a null resolver, a null list or an empty list.
     */
    public static int importContacts(final ContentResolver cr, final List<ContactInfo> contactInfoList) {
        int importNumResult = -1;
        
        if (cr == null || contactInfoList == null) return importNumResult;

        try {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            for (ContactInfo contactInfo : contactInfoList) {
                // Build up data operations to insert a contact.
                importNumResult = applyImportOneOperation(operationList, contactInfo, null, importNumResult);
            }
            if (operationList != null && operationList.size() > 0) cr.applyBatch(ContactsContract.AUTHORITY, operationList);

        } catch (OperationApplicationException e) {
            Log.e(TAG, "ImportAllSimContactsThread:run", e);
            importNumResult = -1;
        } catch (RemoteException e) {
            Log.e(TAG, "ImportAllSimContactsThread:run", e);
            importNumResult = -1;
        }
        
        return importNumResult;
    }

    /**
     * Maps one SIM cursor row onto a ContactInfo, then delegates. Columns are read by fixed index:
     * 0 is the name with an optional type suffix, 1, 4 and 5 are phone numbers, and 6 is a
     * comma-separated email string. The cursor must already be on a valid row.
     */
    public static int applyImportOneOperation(ArrayList<ContentProviderOperation> operationList, final Cursor simCur, final String googleGroupId, final Account account,
            int importNumResult) {

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.mAccount = account;

        // Strips a trailing "/X" type marker from the name; the parsed type is then applied to all
        // three numbers of this row.
        final NamePhoneTypePair namePhoneTypePair = new NamePhoneTypePair(simCur.getString(0));
        contactInfo.mDisplayName = namePhoneTypePair.name;
        contactInfo.mPhoneType = namePhoneTypePair.phoneType;
        contactInfo.mPhoneNumber = simCur.getString(1);
        contactInfo.mPhoneNumber1 = simCur.getString(4);
        contactInfo.mPhoneNumber2 = simCur.getString(5);
        contactInfo.mEmails = simCur.getString(6);
        
        importNumResult = applyImportOneOperation(operationList, contactInfo, googleGroupId, importNumResult);
        return importNumResult;
    }
    
    /**
     * Appends the operations for one contact to operationList and returns the new last index. On
     * entry, importNumResult must equal operationList.size() - 1, otherwise the back references
     * point at another contact's raw contact insert. If the list or the contact is null, the list
     * is untouched and the value is returned as given.
     */
    public static int applyImportOneOperation(ArrayList<ContentProviderOperation> operationList, ContactInfo contactInfo, final String googleGroupId, int importNumResult) {

        if (operationList == null || contactInfo == null) return importNumResult;
        
        // Build up data operations to insert a contact.
        int backRefPoint = importNumResult + 1;
        // backRefPoint is the index the raw contact insert is about to take. dataNum counts every
        // Data insert added after it, so backRefPoint + dataNum is the index of the last
        // operation, and each add below must be matched by one increment. Example: an entry value
        // of 5 puts the raw contact at 6; a name plus two phones make dataNum 3, so 9 is returned.
        int dataNum = 0;

        // Insert an empty contact.
        addRawContactIntoBuilder(operationList, contactInfo.mAccount);

        // Insert display name data.
        if (!TextUtils.isEmpty(contactInfo.mDisplayName)) {
            // The display name goes into its own StructuredName row, so a record with both a
            // display name and a first or last name gets two StructuredName rows.
            addDataNameIntoBuilder(operationList, contactInfo.mDisplayName, backRefPoint);
            dataNum++;
        }

        // These fields produce at most one structured name row. The order is first and last
        // together, else first alone, else last alone, else the given name. mFirstName and
        // mGivenName both land in GIVEN_NAME.
        if (!TextUtils.isEmpty(contactInfo.mFirstName) && !TextUtils.isEmpty(contactInfo.mLastName)) {
            addDataFullNameIntoBuilder(operationList, contactInfo.mFirstName, contactInfo.mLastName, backRefPoint);
            dataNum++;
        } else if (!TextUtils.isEmpty(contactInfo.mFirstName)) {
            addDataFirstNameIntoBuilder(operationList, contactInfo.mFirstName, backRefPoint);
            dataNum++;
        } else if (!TextUtils.isEmpty(contactInfo.mLastName)) {
            addDataLastNameIntoBuilder(operationList, contactInfo.mLastName, backRefPoint);
            dataNum++;
        } else if (!TextUtils.isEmpty(contactInfo.mGivenName)) {
            addDataGivenNameIntoBuilder(operationList, contactInfo.mGivenName, backRefPoint);
            dataNum++;
        }
        
        
        if (!TextUtils.isEmpty(contactInfo.mNote)) {
            addDataNoteIntoBuilder(operationList, contactInfo.mNote, backRefPoint);
            dataNum++;
        }
        
        if (!TextUtils.isEmpty(contactInfo.mWebSite)) {
            addDataWebsiteIntoBuilder(operationList, contactInfo.mWebSite, contactInfo.mWebSiteType, backRefPoint);
            dataNum++;
        }

        // Insert a phone related data.
        if (!TextUtils.isEmpty(contactInfo.mPhoneNumber)) {
            // All three numbers share mPhoneType, and each one is inserted as its own row.
            addDataPhoneIntoBuilder(operationList, contactInfo.mPhoneType, contactInfo.mPhoneNumber, backRefPoint);
            dataNum++;
        }
        if (!TextUtils.isEmpty(contactInfo.mPhoneNumber1)) {
            addDataPhoneIntoBuilder(operationList, contactInfo.mPhoneType, contactInfo.mPhoneNumber1, backRefPoint);
            dataNum++;

        }
        if (!TextUtils.isEmpty(contactInfo.mPhoneNumber2)) {
            addDataPhoneIntoBuilder(operationList, contactInfo.mPhoneType, contactInfo.mPhoneNumber2, backRefPoint);
            dataNum++;
        }

        // The comma list in mEmails wins; mEmail is used only when mEmails is empty. split drops
        // trailing empty pieces but keeps empty pieces between commas, and each kept piece becomes
        // one email row and one dataNum step. Example: "a@x,b@y" adds two rows.
        if (!TextUtils.isEmpty(contactInfo.mEmails)) {
            String emails[] = null;
            if(!TextUtils.isEmpty(contactInfo.mEmails)){
                emails = contactInfo.mEmails.split(",");
            }
            if (contactInfo.mEmails != null && emails != null) {
                for (String emailItem : emails) {
                    addDataEmailIntoBuilder(operationList, backRefPoint, emailItem);
                    dataNum++;
                }
            }
        } else {
            if (!TextUtils.isEmpty(contactInfo.mEmail)) {
                addDataEmailIntoBuilder(operationList, backRefPoint, contactInfo.mEmail);
                dataNum++;
            }
        }

        // Insert group membership.
        if (googleGroupId != null) {
            // Added only when a group source id was found, which getGoogleGroupIdString returns
            // only for Google-type accounts.
            addDataGroupIntoBuilder(operationList, googleGroupId, backRefPoint);
            dataNum++;
        }

        importNumResult = backRefPoint + dataNum;
        return importNumResult;
    }

    /**
     * Inserts the raw contact row that the following Data inserts reference by index. With a null
     * account, the insert carries no account name or type.
     */
    private static void addRawContactIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final Account account) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        if (account != null) {
            builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
            builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
        } else {
            // must have one value to insert.
            builder.withValues(sEmptyContentValues);
        }
        // applyImportOneOperation returns early on a null list, so on that path this check never
        // skips the add and the index count stays in step.
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    private static void addDataNoteIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String note, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        // When the batch runs, withValueBackReference replaces the raw contact id with the id
        // produced by the operation at backRefPoint.
        builder.withValueBackReference(Note.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        builder.withValue(Note.NOTE, note);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }
    
    private static void addDataWebsiteIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String website, final int websiteType, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(Website.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        builder.withValue(Website.URL, website);
        // The website type is written exactly as given in ContactInfo, which is 0 if the caller
        // never set it.
        builder.withValue(Website.TYPE, websiteType);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    /**
     * Writes both name parts into one StructuredName row.
     */
    private static void addDataFullNameIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String firstName, final String lastName, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(
                StructuredName.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredName.GIVEN_NAME, firstName);
        builder.withValue(StructuredName.FAMILY_NAME, lastName);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }
    
    private static void addDataGivenNameIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String givenName, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(
                StructuredName.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredName.GIVEN_NAME, givenName);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }
    private static void addDataFirstNameIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String firstName, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(
                StructuredName.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredName.GIVEN_NAME, firstName);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    private static void addDataLastNameIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String lastName, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(
                StructuredName.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredName.FAMILY_NAME, lastName);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    /**
     * Phone.RAW_CONTACT_ID, like the other RAW_CONTACT_ID constants used here, names the Data
     * table's raw_contact_id column, so the back reference also works for name and email rows.
     */
    private static void addDataNameIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String name, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(
                Phone.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredName.DISPLAY_NAME, name);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    private static void addDataPhoneIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final int phoneType, final String phoneNumber, final int backRefPoint) {

        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(
                Phone.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        builder.withValue(Phone.TYPE, phoneType);
        builder.withValue(Phone.NUMBER, phoneNumber);
        // Every phone row sets IS_PRIMARY to 1, including the second and third numbers of the same
        // contact.
        builder.withValue(Data.IS_PRIMARY, 1);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    private static void addDataEmailIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final int backRefPoint, final String emailItem) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(Phone.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        // Every imported email is given TYPE_MOBILE, whatever its source.
        builder.withValue(Email.TYPE, Email.TYPE_MOBILE);
        builder.withValue(Email.DATA, emailItem);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    private static void addDataGroupIntoBuilder(final ArrayList<ContentProviderOperation> operationList, final String googleGroupId, final int backRefPoint) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, backRefPoint);
        builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        // Membership is matched through the group's SOURCE_ID, the same column read by
        // getGoogleGroupIdString, not through its row id.
        builder.withValue(GroupMembership.GROUP_SOURCE_ID, googleGroupId);
        if (operationList != null) {
            operationList.add(builder.build());
        }
    }

    /**
     * Returns the SOURCE_ID of the first Google group titled "My Contacts" that is both auto-add
     * and read-only. Returns null for a null account or resolver, a non-Google account type, a
     * query that returns no cursor, or no matching row.
     */
    public static String getGoogleGroupIdString(final Account account, final ContentResolver cr) {
        if (DEBUG) Log.d(TAG, "get google group id string");
        String googleMyGroupID = null;

        if (account != null && cr != null) {
            if (ACCOUNT_TYPE_GOOGLE.equals(account.type)) {
                // Find my google group ID 
                Cursor googleGroup = cr.query(Groups.CONTENT_URI, new String[] { Groups.SOURCE_ID }, Groups.TITLE + "=? AND " + Groups.AUTO_ADD + "=1 AND "
                        + Groups.GROUP_IS_READ_ONLY + "=1", new String[] { GOOGLE_MY_CONTACTS_GROUP }, null);

                if (googleGroup != null) {
                    try {
                        // Only the first matching row is used, and the finally block closes the
                        // cursor even if reading throws.
                        if (googleGroup.moveToFirst()) googleMyGroupID = googleGroup.getString(0);
                    } finally {
                        googleGroup.close();
                    }
                }

            }
            if (DEBUG) Log.d(TAG, "google my group id: " + googleMyGroupID);
        }
        return googleMyGroupID;
    }

    /**
     * Plain mutable holder passed to applyImportOneOperation. Null or empty string fields are
     * skipped, and int fields default to 0.
     */
    public static class ContactInfo {
        public Account mAccount;
        
        public String mDisplayName;
        public String mFirstName;
        public String mGivenName;
        public String mLastName;
        
        /**
         * Applied to mPhoneNumber, mPhoneNumber1 and mPhoneNumber2 alike.
         */
        public int mPhoneType;
        public String mPhoneNumber;
        public String mPhoneNumber1;
        public String mPhoneNumber2;
        
        public String mEmail;
        /**
         * Comma-separated list; when it is non-empty, mEmail is ignored.
         */
        public String mEmails;
        
        public String mNote;
        
        public String mWebSite;
        public int mWebSiteType;
    }

    /**
     * Splits a SIM name such as "Office/W" into the bare name "Office" and a Phone type constant.
     */
    private static class NamePhoneTypePair {
        final String name;
        final int phoneType;

        public NamePhoneTypePair(final String nameWithPhoneType) {
            // When importing SIM card, the contact name may have some additional char for type
            int phoneType = Phone.TYPE_MOBILE;
            String newName = nameWithPhoneType;
            // Null or empty input is kept unchanged as the name, with TYPE_MOBILE.
            if (!TextUtils.isEmpty(nameWithPhoneType)) {
                final int len = nameWithPhoneType.length();
                // The suffix counts only when the second-to-last character is '/'; a string
                // shorter than two characters cannot match. Example: "Jo/h" is upper-cased to 'H',
                // giving TYPE_HOME and the name "Jo". Input "/M" yields an empty name.
                if (len - 2 >= 0 && nameWithPhoneType.charAt(len - 2) == '/') {
                    final char typeChar = Character.toUpperCase(nameWithPhoneType.charAt(len - 1));
                    // Letters other than M, O, W and H fall back to TYPE_MOBILE but are still
                    // stripped, so "Shop/x" becomes "Shop".
                    switch (typeChar) {
                    case 'M':
                    case 'O':
                        phoneType = Phone.TYPE_MOBILE;
                        break;
                    case 'W':
                        phoneType = Phone.TYPE_WORK;
                        break;
                    case 'H':
                        phoneType = Phone.TYPE_HOME;
                        break;
                    default:
                        phoneType = Phone.TYPE_MOBILE;
                        break;
                    }
                    newName = nameWithPhoneType.substring(0, len - 2);
                } else {
                    phoneType = Phone.TYPE_MOBILE;
                    newName = nameWithPhoneType;
                }
            }
            name = newName;
            this.phoneType = phoneType;
        }
    }
}
