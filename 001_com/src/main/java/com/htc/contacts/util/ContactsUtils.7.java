package com.htc.contacts.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.SIMAccount;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactssub.R;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactsUtils {

    public static Intent getInvitableIntent(AccountType accountType, Uri lookupUri) {
        final String syncAdapterPackageName = accountType.syncAdapterPackageName;
        final String className = accountType.getInviteContactActivityClassName();

        // No inviting if there is no given package.
        if (TextUtils.isEmpty(syncAdapterPackageName) || TextUtils.isEmpty(className)) {
            return null;
        }

        // Data to identify the contact to invite.
        final Intent intent = new Intent();
        intent.setClassName(syncAdapterPackageName, className);
        intent.setAction(ContactsContract.Intents.INVITE_CONTACT);
        intent.setData(lookupUri);

        return intent;
    }
    
    public static boolean CompareDataSet(String ds1, String ds2) {
    	
        if (ds1 == null && ds2 == null) return true;
        if (ds1 == null || ds2 == null) return false;
        
        return ds1.equals(ds2);
    }

    public static ArrayList<Entity> queryContactEntities(Context context, long contactId, boolean onlyEditable) {
        ArrayList<Entity> entities = new ArrayList<Entity>();
        // Contact ids of zero or below are rejected early, and an empty list, never null, is
        // returned.
        if (context == null || 0 >= contactId) {
            Log.w("ContactsUtils", "queryContactEntities invalid parameter context: " + context
                    + ", contactId: " + contactId);
            return entities;
        }
        ArrayList<AccountTypeWithDataSet> unEditableSyncSources = null;
        if (onlyEditable) {
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            unEditableSyncSources = sources.getUnEditableSyncSourcesTypes();
        }
        // The lookup URI is resolved first so the entities query goes through the contact's lookup
        // key; a null result means no such contact.
        Uri uri = ContactsContract.Contacts.getLookupUri(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        if (uri == null) {
            Log.w("ContactsUtils", "queryContactEntities lookupUri null");
            return entities;
        }
        Uri entityUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Entities.CONTENT_DIRECTORY);
        Cursor c = context.getContentResolver().query(entityUri, ContactsUtility.ContactQuery.COLUMNS,
                null, null, "raw_contact_id");
        if (c != null) {
            if (c.moveToFirst()) {
                long previousContactId = -1;
                Entity entity = null;
                // Reassigned here, so the list returned always holds only entities built from this
                // cursor; an empty cursor returns the empty list made at the top.
                entities = new ArrayList<Entity>();
                // Rows arrive sorted by raw_contact_id, so all rows of one raw contact are
                // adjacent; a new Entity is started only when the id changes. Without that sort
                // order one raw contact would be split into several Entities.
                while (!c.isAfterLast()) {
                	// Rows whose account type and data set are in the uneditable list are skipped,
                	// and the cursor must still advance before continue or the loop never ends.
                	if (onlyEditable && unEditableSyncSources != null) {
                		AccountTypeWithDataSet ad = AccountTypeWithDataSet.get(c.getString(16),
                				c.getString(17));
                		if (unEditableSyncSources.contains(ad)) {
                			c.moveToNext();
                			continue;
                		}
                	}
                    long rawContactId = c.getLong(14);
                    if (rawContactId != previousContactId) {
                        previousContactId = rawContactId;
                        entity = new Entity(ContactsUtility.loadRawContact(c));
                        entities.add(entity);
                    }
                    // Add a Data record for the current position, if there is data
                    // linked to the raw contact
                    if (!c.isNull(28) && entity != null) {
                        ContentValues dataValues = ContactsUtility.loadData(c);
                        entity.addSubValue(ContactsContract.Data.CONTENT_URI, dataValues);
                    }
                    c.moveToNext();
                }
            }
            // The cursor is closed on every path that opened it, including when it had no rows.
            c.close();
        }
        return entities;
    }

    public static InputStream getProfileLargePhotoInputStream(ContentResolver cr, long profileId) {
        InputStream inputStream = null;
        // Check if this is the profile and not regular contacts
        if (ContactsContract.isProfileId(profileId)) {
            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, profileId),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            try {
                // If the provider returns a null descriptor, createInputStream throws
                // NullPointerException, which this catch does not cover.
                AssetFileDescriptor fd = cr.openAssetFileDescriptor(photoUri, "r");
                inputStream = fd.createInputStream();
            } catch (IOException e) {
                // no photo is available for profile so returning null
                Log.w("ContactsUtils", "getProfileLargePhotoInputStream", e);
            }
        }
        return inputStream;
    }

    /**
     * The display photo file id wins over the thumbnail photo id; when both are zero or below the
     * result is null.
     */
    public static Bitmap getRGB565ContactPhoto(Context context, long photoFileId, long photoId) {
        Bitmap bm565 = null;
        if (0 < photoFileId) {
            bm565 = getRGB565DisplayPhoto(context, photoFileId);
        } else if (0 < photoId) {
            bm565 = getRGB565ThumbnailPhoto(context, photoId);
        }
        return bm565;
    }

    public static Bitmap getRGB565ThumbnailPhoto(Context context, long photoId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The options set above are not passed on, so the thumbnail is decoded however
        // loadThumbnail chooses.
        return PhotoUtils.loadThumbnail(context.getContentResolver(), photoId);
    }

    public static Bitmap getRGB565DisplayPhoto(Context context, long photoFileId) {
        Bitmap bm565 = null;
        if (context == null || 0 >= photoFileId) {
            return bm565;
        }
        try {
            Uri displayPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId);
            AssetFileDescriptor fd =
                    context.getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r");
            if (fd != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // RGB_565 uses two bytes per pixel instead of four, halving memory for large
                // display photos. Any failure, including decode errors, yields null.
                bm565 = BitmapFactory.decodeStream(fd.createInputStream(),
                        new Rect(-1, -1, -1, -1), options);
            }
        } catch (Exception e) {
            // do nothing
        }
        return bm565;
    }

    /**
     * Returns true whenever either dimension differs from the target size.
     */
    public static Boolean checkResize(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        if (width == newWidth && height == newHeight)
            return false;
        else
            return true;
    }

    public static Bitmap reSizePhoto(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        int w = newWidth;
        int h = newHeight;
        // Width and height scale independently, so the aspect ratio is not kept; e.g. 200x100 to
        // 96x96 scales by 0.48 and 0.96. A zero width or height gives an infinite scale.
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public static Bitmap loadImageFromFile(String fileName, BitmapFactory.Options ops) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(fileName)) {
            bitmap = BitmapFactory.decodeFile(fileName, ops);
        }
        return bitmap;
    }
    public static int getAutoMotiveDrawableIdOfPhoneType(final int phoneType) {
        // The same mobile icon is used for every phone type.
        int iconResId = ResourcesUtils.AutoMotiveActionIcon.getActionMobileIcon();
        return iconResId;
    }
    
    public static SharedPreferences getDefaultSharedPreferencesMultiProcessMode(Context context) {
        // Same file name as the default preferences file, opened in multi-process mode so changes
        // written by another process are reloaded.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS);
    }
        
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }
    

    /*
     * cancel the sync action for MyPhoneBook account
     */
    public static void cancelSync(Context context) {
        Account account = null;
        // Only the MyPhoneBook account's contacts sync is cancelled; nothing happens when the
        // feature is off.
        if (FeatureUtil.isMyPhoneBookEnabled()) {
            account = new Account("MyPhonebook", "com.htc.android.myphonebook");
        }

        if (null != account) {
            ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
        }
    }

    private static final Uri CONTENT_URI =  Uri.parse("content://com.android.syncml.history");
    public static boolean isSyncedWithTheServer(Context context) {
        boolean rtn = false;
        if (FeatureUtil.isMyPhoneBookEnabled()) {

            Bundle b = null;
            try {
                // A provider that is missing or rejects the method throws
                // IllegalArgumentException, which is logged and reported as not synced.
                b = context.getContentResolver().call(CONTENT_URI, "is_synced", null, null);
                if (null != b && b.getBoolean("synced")) {
                    rtn = true;
                } else {
                    rtn = false;
                }
            } catch (IllegalArgumentException iae) {
                Log.e("ContactsUtils", "IllegalArgumentException...", iae);
            }
        }
        return rtn;
    }
    
    
    public static boolean isSimContactItem(Cursor cursor, int column_index) {
        // A negative index, as returned by getColumnIndex for a missing column, means not a SIM
        // row.
        if (column_index >= 0) {
            String account_type = cursor.getString(column_index);
            if (SIMAccount.isSIMContactAccountType(account_type)) {
                return true;
            }
        }
        return false;
    }
    
    


    /**
     * 
     * @param context [IN]
     * @param isSecondSim [IN]
     *     true:  Check second sim  
     *     false: Check first sim
     * @param orignString [INOUT]
     */
    public static String[] stringReplaceForSim(Context context, boolean isSecondSim, String... orignString) {
        
        /*
         * Replace the string 'SIM' with 'UIM' or the sub-SIM label,
         * depending on the device and the slot.
         */
        
        int replaceRes = -1;
        int replaceCardRes = -1;
        
        // On dual SIM devices the second slot becomes UIM or sub-SIM and the first slot is
        // relabelled only on sub-SIM devices; on single SIM devices only a CT single ICC RUIM card
        // triggers the UIM label.
        if (Constants.isDualSimDevice()) {
            if (isSecondSim) {
                if (Constants.isUimSimDevice()) {
                    // UIM card
                    replaceRes = R.string.contact_type_uim;
                    replaceCardRes = R.string.uim_card;
                } else {
                    // Sub Dual SIM
                    replaceRes = R.string.contact_type_subsim;
                    replaceCardRes = R.string.subsim_card;
                }
            } else if (Constants.isSubSimDevice()) {
                // First SubSIM
                replaceRes = R.string.contact_type_sim_ext;
                replaceCardRes = R.string.sim_card_ext;
            }
        } else if (!TelephonyFeatureUtils.enableRUIMCard()
                && FeatureUtil.isCTSingleICCRuimCard()) {
            replaceRes = R.string.contact_type_uim;
            replaceCardRes = R.string.uim_card;
        }
        
        // When neither label applies the array is returned unchanged.
        if (replaceRes != -1 && replaceCardRes != -1) {
            final String simCard = context.getString(R.string.sim_card);
            final String sim = context.getString(R.string.contact_type_sim);
            final String replaceString = context.getString(replaceRes);
            final String replaceCardString = context.getString(replaceCardRes);
            for (int i = 0; i < orignString.length; i++) {
                if (null == orignString[i]) {
                    continue;
                }
                // The longer "card" phrase is checked first so it gets the card-specific
                // replacement instead of having only its "SIM" part swapped. The array is changed
                // in place and also returned; null entries are left as they are.
                if (orignString[i].contains(simCard)) {
                    orignString[i] = orignString[i].replace(simCard, replaceCardString);
                } else {
                    orignString[i] = orignString[i].replace(sim, replaceString);
                }
            }
        }
        return orignString;
    }

    @Deprecated
    public static boolean canFirstSimCardReadWrite(final Context context) {
        return canSimCardReadWrite(context, false);
    }

    @Deprecated
    public static boolean canSecondSimCardReadWrite(final Context context) {
        return canSimCardReadWrite(context, true);
    }

    public static boolean isIccCardInsideDeviceOnDualMode(Context context, int index) {
        boolean hasIccCard = false;
        TelephonyManager telephonyMgr = SimAccessUtils.ensureTelephonyManager(context);
        if (null != telephonyMgr && Constants.isDualSimDevice()) {
            hasIccCard = AndroidUndocumentedAPIs.TelephonyManagerUtils.hasIccCard(telephonyMgr, index);
            // The telephony check can miss a card on dual mode, so the SIM account's own record is
            // consulted as a fallback.
            if (!hasIccCard) {
                hasIccCard = SIMAccount.getSimExistOnDualModeDevice(context, index);
            }
        }
        return hasIccCard;
    }

    @Deprecated
    public static boolean canSimCardReadWrite(final Context context, final boolean isSecond) {
        boolean retult = true;
        if (Constants.isDualSimDevice()) {
            SimAccessUtils.ensureTelephonyManager(context);
            boolean hasIccCard = isIccCardInsideDeviceOnDualMode(context, 
                    isSecond ? Constants.getSecondSIMPhoneSlot() : Constants.getMainSimPhoneSlot());
            if (hasIccCard && isCanReadWriteSIM(context, isSecond)) {
                return retult;
            }
        } else {
            TelephonyManager telephonyMgr = null;
            if (null != context) {
                telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (null != telephonyMgr) {
                // On single SIM devices slot 0 is checked; on non-dual devices
                // isIccCardInsideDeviceOnDualMode always returns false, so this branch always ends
                // in false.
                if (isIccCardInsideDeviceOnDualMode(context, 0) && isCanReadWriteSIM(context, isSecond)) {
                    return retult;
                }
            }
        }

        return false;
    }

    public static boolean canCallDirectly(final Context context) {
        boolean ret = false;
        if (Constants.isDualSimDevice()) {
            if (!FeatureUtil.isEditBeforeCallEnabled()) {
                boolean firstSimEnable = isSimReady(context, false);
                boolean secondSimEnable = isSimReady(context, true);
                // A direct call is allowed only when exactly one SIM is ready; with both or
                // neither ready the user must pick in Edit Before Call.
                if ((!firstSimEnable && secondSimEnable) || (firstSimEnable && !secondSimEnable)) {
                    ret = true;
                }
            }
        } else {
            // Single SIM devices always call directly.
            ret = true;
        }
        return ret;
    }

    /** 
     * @param context [IN]
     */
    public static final boolean isSimCardReady(final Context context) {
        return isSimCardReadyByPhoneSlot(context, 0);
    }

    public static final boolean isSimCardReadyByPhoneSlot(final Context context, final int slot) {
        boolean rt = false;
        if (context != null) {
            if (Constants.isDualSimDevice()) {
                TelephonyManager telephonyMgr = SimAccessUtils.ensureTelephonyManager(context);
                if (telephonyMgr != null) {
                    int state = AndroidUndocumentedAPIs.TelephonyManagerUtils.getSimState(telephonyMgr, slot);
                    if (TelephonyManager.SIM_STATE_READY == state || TelephonyManager.SIM_STATE_READY == state) {
                        rt = true;
                    }
                }
            } else {
                TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                rt = isSimReady(telephonyMgr);
            }
        }
        return rt;
    }

    @Deprecated
    public static final boolean isSimReady(final Context context, final boolean withSecondSimSlot) {
        boolean rt = false;
        if (context == null) {
            return rt;
        }
        if (Constants.isDualSimDevice()) {
            int slot = Constants.getMainSimPhoneSlot();
            if (withSecondSimSlot) {
                slot = Constants.getSecondSIMPhoneSlot();
            }
            rt = isSimCardReadyByPhoneSlot(context, slot);
        } else {
            rt = isSimCardReady(context);
        }
        return rt;
    }

    @Deprecated
    public static final boolean isSimReady(final Context context, final int simType) {
        int slot = SIMAccount.getSlotByHtcExtPhoneType(simType);
        return isSimCardReadyByPhoneSlot(context, slot);
    }

    @Deprecated
    public static boolean isCanReadWriteSIM(final Context context, final boolean withSecondSimSlot) {
        // Check canRead by contacts.
        boolean rt = true;
        if (isSimReady(context, withSecondSimSlot)) {
            int slot = Constants.getMainSimPhoneSlot();
            if (withSecondSimSlot) {
                slot = Constants.getSecondSIMPhoneSlot();
            }
            String accountType = SIMAccount.getAccountTypeBySlot(slot);
            // Finding SIM accounts
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            if (sources != null && accountType != null) {
                ArrayList<AccountWithDataSet> accountList = sources.getAccountsList(true);
                // A ready SIM counts as readable and writable only once its SIM account has been
                // loaded into the account list.
                for (AccountWithDataSet aData: accountList) {
                    // Find the account being in SIMs.
                    if (TextUtils.equals(aData.type, accountType)) {
                        return rt;
                    }
                }
            }
            return false;
        }
        return false;
    }
    
    /** 
     * @param context [IN]
     * @param slot [IN]
     */
    public static boolean isSIMReadWritable(final Context context, final int slot) {
        // Check canRead by contacts.
        boolean rt = true;
        if (isSimCardReadyByPhoneSlot(context, slot)) {
            
            String accountType = SIMAccount.getAccountTypeBySlot(slot);
            // Finding SIM accounts
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            if (sources != null && accountType != null) {
                ArrayList<AccountWithDataSet> accountList = sources.getAccountsList(true);
                for (AccountWithDataSet aData: accountList) {
                    // Find the account being in SIMs.
                    if (TextUtils.equals(aData.type, accountType)) {
                        return rt;
                    }
                }
            }
        
            return false;
        }
        
        return false;
    }

    @Deprecated
    public static boolean isCanReadWriteSIM(final Context context, final int simType) {
        boolean rt = true;
        if (isSimReady(context, simType)) {
            String accountType = SIMAccount.getAccountTypeByHtcExtPhoneType(simType);
            // Finding SIM accounts
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            if (sources != null && accountType != null) {
                ArrayList<AccountWithDataSet> accountList = sources.getAccountsList(true);
                for (AccountWithDataSet aData: accountList) {
                    // Find the account being in SIMs.
                    if (TextUtils.equals(aData.type, accountType)) {
                        return rt;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * @param slot [IN]
     *     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int obtainSIMCapability(final int slot) {
        // Single SIM devices always query slot 0 regardless of the slot passed in.
        int result = HtcTelephonyUtils.obtainSIMCapability(Constants.isDualSimDevice() ? slot : 0);
        return result;
    }
    
    /**
     * @param context [IN]
     * @param slot [IN]
     *     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     * @return The number of phone numbers, counting the first number.
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportPhoneNum(Context context, int slot) {
        // +1 for the first number, which isn't stored in an additional number field.
        return 1 + HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.anr.max-no", 
                Constants.isDualSimDevice() ? slot : 0, 0);
    }
    
    /**
     * @param context [IN]
     * @param slot [IN]
     *     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     *    
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportEmailNum(Context context, int slot) {
        return HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.email.max-no", 
                Constants.isDualSimDevice() ? slot : 0, 0);
    }

    /**
     * @param context [IN]
     * @param slot [IN]
     *    The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     *    
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportPhoneLength(Context context, int slot) {
        // Defaults to 40 characters when the property is absent.
        return HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.number.length", 
                Constants.isDualSimDevice() ? slot : 0, 40);
    }
    
    /**
     * @param context [IN]
     * @param slot [IN]
     *    The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportEmailLength(Context context, int slot) {
        return HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.email.length", 
                Constants.isDualSimDevice() ? slot : 0, 40);
    }
    
    /**
     + @param slot [IN]
     +     Let me to know which SIM card you want to get. <br>
     +     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     */
    public static final int getSIMMaxAlphaTagLength(int slot) {
        int maxAlphaTadLen = HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.alpha-tag.length", 
                                Constants.isDualSimDevice() ? slot : 0, 12);
        int customizedMaxLen = FeatureUtil.customizeSIMNameMaxLen();
        // Double check from feature for special requirement
        if(customizedMaxLen > 0 && maxAlphaTadLen > customizedMaxLen) {
            maxAlphaTadLen = customizedMaxLen;
        }
        // A zero or negative value, from either source, falls back to 12.
        if (maxAlphaTadLen <= 0) {
            // Enter default value if error happens.
            maxAlphaTadLen = 12; 
        }
        return maxAlphaTadLen;
    }
    
    /**
     * <br>Whether a SIM contact may be saved without a phone number.
     */
    public static boolean supportSIMSaveWithoutPhoneNumber() {
        return false;
    }
    /**
     * Inserts a contact into the SIM card selected by <code>simType</code>.
     *
     * @param context
     * @param name name of the contact
     * @param number first phone number
     * @param number1 second phone number
     * @param number2 third phone number
     * @param email e-mail address
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     * 
     * @return the content URI of the inserted SIM row, or null if the insert failed
     */
    public static Uri insertToSim(
            final Context context,
            String name,
            String number,
            String number1,
            String number2,
            String email,
            int simType) {
        return  insertToSim(context, name, number, number1, number2, email, simType, false);
    }

    public static Uri insertToSim(
            final Context context,
            String name,
            String number,
            String number1,
            String number2,
            String email,
            int simType,
            boolean alwaysNotUsingEmail) {
        // simType is converted to a slot and reused as the slot from here on.
        simType = SIMAccount.getSlotByHtcExtPhoneType(simType);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("number1", number1);
        values.put("number2", number2);
        if (!alwaysNotUsingEmail && simSupportEmailNum(context, simType) > 0) {
            values.put("emails", email);
        } else {
            // An empty string is stored rather than leaving the column out when the SIM holds no
            // email or email is suppressed.
            values.put("emails", "");
        }
        Uri uri = HtcTelephonyUtils.IccContentAccess.getHTCSlotContentUri(SimAccessUtils.ensureTelephonyManager(), simType);
        ContentResolver resolver = context.getContentResolver();
        // Returns null when no slot URI or resolver is available, or when the insert itself
        // returns null.
        uri = null != uri && null != resolver ? resolver.insert(uri, values) : null;
        return uri;
    }
    
    public static boolean isSupportInfixSearch(String text) {
        boolean ret = false;
        ret = ContactsUtility.isContainCJKWord(text);
        
        if (MyanmarTextUtils.ENABLE_SANMYANMAR) {
            // The Myanmar check runs only when the CJK check fails and the Myanmar feature is on.
            if (ret == false) {
                ret = MyanmarTextUtils.isContainSanMyanmarWord(text);
            }
        }
        return ret;
    }

    
    /**
     * Get the Sim Uri by id and type.
     * @param id The record number of the item has been update.
     * @param simType The exact type of the Sim card, tell me which type
     * @return the builded contact sim uri.
     * @deprecated use slot to replace the simType. 
     */
    @Deprecated
    public static Uri getUpdateSimUriByHtcExtPhoneType(String id, int simType) {
        TelephonyManager tm = SimAccessUtils.ensureTelephonyManager();
        int slot = SIMAccount.getSlotByHtcExtPhoneType(simType);
        Uri uri = null;
        long iid = -1; // stays negative when the id can't be parsed
        try{
            iid = Long.parseLong(id);
        } catch (NumberFormatException e) {}
        // A non-numeric or negative id yields a null URI instead of throwing.
        if (iid >= 0) {
            uri = HtcTelephonyUtils.IccContentAccess.getHTCSlotContentUri(tm, slot, iid);
        }
        return uri;
    }

    public static void makePhoneCall(Context context, Intent intent) {
        if (com.htc.contacts.util.Constants.isDualSimDevice()) {
            // Call directly when it is clear which SIM to use, otherwise show Edit Before Call UI
            if (canCallDirectly(context)) {
                boolean ret = DialUtils.callDirectly(intent);
                if (!ret) {
                    final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialIntent);
                }
            } else {
                String number = intent.getStringExtra("number");
                if (TextUtils.isEmpty(number)) {
                    // Falls back to the data URI, for example the number part of a tel: URI; a
                    // null data URI would throw here.
                    number = intent.getData().getSchemeSpecificPart(); 
                }
                Intent dialIntent = DialUtils.createEditBeforeCallIntent(number);
                if (null != dialIntent) {
                    context.startActivity(dialIntent);
                }
            }
        } else {
            boolean ret = DialUtils.callDirectly(intent);
            if (!ret) {
                final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialIntent);
            }
        }
    }
}
