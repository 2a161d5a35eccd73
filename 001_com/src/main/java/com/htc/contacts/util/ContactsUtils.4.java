package com.htc.contacts.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	//begin : for Broadcast Change Intent
    public static void broadcastFavoriteClearIntent(Context context, String oldTitle) {
        // Tell the interested people that the favorite entries
        // have changed
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        // Clear is empty title.
        intent.putExtra("title", "");
        intent.putExtra("old_grouptitle", oldTitle);
        intent.putExtra("group_has_cleared", true);
        context.sendBroadcast(intent);

        // After a clear, the mail service is also asked to sync contacts locally.
        triggerExchangeSyc(context);
    }

    public static void broadcastFavoriteDeleteionChangeIntent(Context context, String title, long aggId) {
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("contact_id", aggId);
        intent.putExtra("title", title);
        intent.putExtra("delete", true);
        context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntent(Context context,
            String title, long aggId) {
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("contact_id", aggId);
        intent.putExtra("title", title);
        context.sendBroadcast(intent);
    }
    // broadcast link or unlink for Favorite
    public static void broadcastFavoriteLinkChangeIntent(Context context) {
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("link", true);
        context.sendBroadcast(intent);
    }
    // broadcast link or unlink for Suggestion
    public static void broadcastSuggestionChangeIntent(Context context) {
        Intent intent = new Intent("com.htc.intent.action.CONTACT_MERGE_COMPLETE");
        intent.putExtra("manually link", true);
        context.sendBroadcast(intent);
    }
    public static void broadcastFavoriteSIMContactChangeIntent(Context context,long recordNumber) {
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("isSim", true);
        context.sendBroadcast(intent);
    }
    //end : for Broadcast Change Intent

    /**
     * Returns true if SIM card state is ready, otherwise returns false.
     */
    public static final boolean isSimReady(Context context) {
        // A null context reports the SIM as not ready instead of throwing.
        boolean ok = true;
        if (context != null) {
            TelephonyManager telephoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ok = ContactsUtils.isSimReady(telephoneMgr);
        } else {
            ok = false;
        }

        return ok;
    }

    public static final boolean is3GSim(Context context) {
            boolean is3GSIM = false;
            // is3GSIM is fixed false, so this always returns false; isSimReady still runs first.
            return isSimReady(context) && is3GSIM;
    }

    /**
     * getComfirmDialog
     * @param    context
     * @param    titleResource
     * @param    messageResource
     * @param    iconResource
     * @param    actionListener
     * @return the confirm dialog, or null if context is null
     */
    public static Dialog getComfirmDialog(Context context,
            int titleResource,
            int messageResource,
            int iconResource,
            final ActionDoneListener actionListener) {
        // Both buttons report through actionListener, positive as action1Done and negative as
        // action2Done; a null listener makes them just dismiss.
        if (context == null) {
            return null;
        }

        HtcAlertDialog.Builder alertBuilder = new HtcAlertDialog.Builder(context);
        alertBuilder.setMessage(messageResource);
        alertBuilder.setTitle(titleResource);

        alertBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (actionListener != null) {
                    actionListener.action1Done();
                }
            }
        });
        alertBuilder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (actionListener != null) {
                    actionListener.action2Done();
                }
            }
        });
        return alertBuilder.create();
    }
    public static interface ActionDoneListener{
    	public void action1Done();
    	public void action2Done();
    }
    
    public static HtcProgressDialog getDeleteDialog(Context contex, String title, String msg, int size){
    	HtcProgressDialog dialog = new HtcProgressDialog(contex);
    	dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setTitle(title);
    	dialog.setMessage(msg);
    	// horizontal progress style
    	dialog.setProgressStyle(1);
        dialog.setProgress(0);
        dialog.setMax(size);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The search key is consumed so it cannot act while the non-cancelable progress
				// runs.
				if(keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
        	
        });
    	return dialog ;
    }


    /**
     * TelephoneMgr must be specified
     * @param teleMgr
     * @return boolean
     */
    public static final boolean isSimReady(TelephonyManager teleMgr) {
        if ( (teleMgr != null )
                && ( TelephonyManager.SIM_STATE_READY
                    == teleMgr.getSimState() ) ) {
            return true;
        } else {
            return false;
        }
    }

    public static String showAccountLabel(Context context, String account,String dataset) {
        AuthenticatorInfo authenticatorInfo = showAuthenticatorInfo(context, account, dataset);
        String label = null;
        if (authenticatorInfo != null) {
            label = authenticatorInfo.title;
        }
        return label;
    }

    public static String showAccountLabelForListView(Context context, String account, String dataset) {
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        // The account-type label is tried first; the authenticator title is only the fallback when
        // it is empty.
        String label = accountTypes.getAccountLabel(context, account, dataset);
        if(TextUtils.isEmpty(label)){
            AuthenticatorInfo authenticatorInfo = showAuthenticatorInfo(context, account, dataset);
            if(authenticatorInfo!=null){
                label = authenticatorInfo.title;
            }
        }
        return label;
    }
    public static AuthenticatorInfo showAuthenticatorInfo(Context context, String account, String dataset) {
        AuthenticatorInfo contactAccount=null;
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        ArrayList<AuthenticatorInfo> authenticators = accountTypes.getCountactSyncSourcesInfo();
        for (AuthenticatorInfo authenticatorInfo : authenticators) {
            // The first authenticator whose type equals account and whose data set matches wins; a
            // null account never matches, giving null.
            if (authenticatorInfo.type!=null && authenticatorInfo.type.equals(account) && ContactsUtils.CompareDataSet(dataset, authenticatorInfo.dataSet)) {
            	contactAccount=authenticatorInfo;
                break;
            }
        }
        return contactAccount;
    }
    public static class AuthenticatorInfo {

        public boolean canJoin = true;
        public boolean canSync = true;
        public boolean isReadyOnly = true;
        public String type;
        public String dataSet;
        public Drawable icon;
        public String title;
    }
    public static boolean isGraphic(CharSequence str) {
        return !TextUtils.isEmpty(str) && TextUtils.isGraphic(str);
    }

    public static byte[] getBytesForResource(Resources res, int resId) {
        byte[] data = null;
        // Zero or negative resource ids and a null Resources return null without decoding.
        if (res != null && resId > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            
            if (bitmap != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPESS_QUALITY, tmpOut);
                } catch (OutOfMemoryError e) {
                    // The bitmap image may be larger than limitation, 
                    // jpeg compress will throw out of memory exception. 
                    tmpOut = null;
                }
            }

            // Recycling comes after compress, since the pixels must stay valid while they are
            // encoded.
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (tmpOut != null) {
                data = tmpOut.toByteArray();
                try {
                    tmpOut.close();
                } catch (IOException ioe) {
                    if (DEBUG) {
                        Log.w("ContactsUtils", "Byte array output stream IO Exception: " + ioe);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Shows a low memory toast.
     * @param    context
     * @param    e
     * @return void
     */
    public static void handleSQLiteFullException(Context context, SQLiteFullException e) {
        Toast.makeText(context, R.string.low_memory, Toast.LENGTH_SHORT).show();
        
    }

// Returns the index of the first char that can't be encoded in the GSM alphabet, or -1.
private static int isContainDoubleByteChars(String displayName) {
    if (!TextUtils.isEmpty(displayName)) {
        char[] foo = displayName.toCharArray();        
        int index = 0;
        for (char datum: foo){              
            try{
                AndroidUndocumentedAPIs.GsmAlphabetUtils.charToGsm(datum, true);
            }catch(NoSuchMethodException ex){
                // GSM check not available, no check it.
                index = -1;
                break;
            } catch(Exception ex) {
                break;
            }
            ++index;            
        }
        // The index equals foo.length only when every char encoded, so a smaller index marks the
        // first char that failed.
        if(index<foo.length) {
            return index;
        }
    } 
    return -1;
}

private static int caculateSIMOCTET(String displayName) {
    int len = displayName.length();    
    int index = isContainDoubleByteChars(displayName);
    if (index >= 0) {
        // A name with any non-GSM char costs two octets per char plus one leading octet; e.g. 5
        // chars become 11 octets. Pure GSM text costs one octet per char.
        len = len*2+1;
    }
    return len;
}

public static String trimSIMText(String src, final int MAX_OCTET_NUMBER) {
    String rtn = src;
    if(MAX_OCTET_NUMBER>0) {
        int index = isContainDoubleByteChars(src);
        if (index != -1) {
            // The double-byte branch budgets two octets per char plus one header octet, so
            // (MAX-1)/2 chars fit; e.g. MAX=14 gives 6 chars. If the first non-GSM char lies
            // beyond that, the prefix before it is kept as GSM text instead.
            if (index < (MAX_OCTET_NUMBER-1)/2) {
                rtn = src.substring(0, src.length()<(MAX_OCTET_NUMBER-1)/2?src.length():(MAX_OCTET_NUMBER-1)/2);
            } else if (index < MAX_OCTET_NUMBER-1) {
                rtn = src.substring(0, src.length()<index?src.length():index);
            } else {
                rtn = src.substring(0, src.length()<MAX_OCTET_NUMBER-1?src.length():MAX_OCTET_NUMBER-1);
            }

        } else if (src.length() > MAX_OCTET_NUMBER) {
            rtn = src.substring(0, MAX_OCTET_NUMBER);
        }

        // Trimming runs only when a positive limit was given; a limit of zero or less returns src
        // unchanged, untrimmed.
        if (rtn != null) {
            rtn = rtn.trim();
        }
    }
    
    return rtn;
}

/**
 * Same cut rules as trimSIMText but with no limit check and no whitespace trim, and spans in src
 * survive through subSequence. src must not be null.
 */
public static CharSequence trimSIMCharSequence(CharSequence src, final int MAX_OCTET_NUMBER) {
    
    CharSequence rtn = src;
    String temp = src.toString();
    int index = isContainDoubleByteChars(temp);
    if (index != -1) {
        int len = src.length();
        int subLen = 0;
        if (index < (MAX_OCTET_NUMBER-1)/2) {
            subLen = (src.length()<(MAX_OCTET_NUMBER-1)/2?src.length():(MAX_OCTET_NUMBER-1)/2);
        } else if (index < MAX_OCTET_NUMBER-1) {                
            subLen = (src.length()<index?src.length():index);
        } else {
        	subLen = (src.length()<MAX_OCTET_NUMBER-1?src.length():MAX_OCTET_NUMBER-1);
        }
        rtn = src.subSequence(0, subLen);
    }else if (temp.length() > MAX_OCTET_NUMBER) {
        rtn = src.subSequence(0, MAX_OCTET_NUMBER);
    }  
    
    return rtn;
}

/**
 * Cuts src in place with delete, so the caller's Editable changes and rtn is the same object. Each
 * branch deletes only when the cut point lies inside the text, which makes a text already within
 * limits a no-op.
 */
public static Editable trimSIMCharEditable(Editable src, final int MAX_OCTET_NUMB) {
    Editable rtn = src;
    if (MAX_OCTET_NUMB >0) {
        String temp = src.toString();
        int srcLen = src.length();
        
        int index = isContainDoubleByteChars(temp);
        if (index != -1) {
            int subLen = 0;
            if (index < (MAX_OCTET_NUMB-1)/2) {
                subLen = (src.length()<(MAX_OCTET_NUMB-1)/2?src.length():(MAX_OCTET_NUMB-1)/2);                
                // subLen can never be negative here, but the guard also skips delete when nothing
                // has to go.
                if (subLen>= 0 && subLen < srcLen) {
                    rtn = src.delete(subLen, srcLen);
                }
            } else if (index < MAX_OCTET_NUMB-1) {                
                subLen = (temp.length()<index?temp.length():index);
                if (subLen>= 0 && subLen < srcLen) {
                    rtn = src.delete(subLen, srcLen);
                }
            } else {
            	subLen = (temp.length()<MAX_OCTET_NUMB-1?temp.length():MAX_OCTET_NUMB-1);
                if (subLen>= 0 && subLen < srcLen) {
                    rtn = src.delete(subLen, srcLen);                
                }
            }                        
        }
        else if (temp.length() > MAX_OCTET_NUMB) {
            int subLen = MAX_OCTET_NUMB;
            if (subLen >= 0 && subLen < srcLen) {
                rtn = src.delete(subLen, srcLen);
            }
        }
    }
    
    return rtn;
}

// limit SIM field input length
public static void restrainSIMTextViewLength(TextView view, int MAX_OCTET_NUMB) {
    if (view == null || MAX_OCTET_NUMB <0) { return; }
    InputFilter newFilter= new SIMCharacterLengthFilter(MAX_OCTET_NUMB);
    addInputFilterToTextView(view, newFilter);
    
    // trim content that is already over the limit
    Editable editalbetext = view.getEditableText();
    // getEditableText can return null for a non-editable TextView, and trimSIMCharEditable calls
    // toString on it without a check.
    trimSIMCharEditable(editalbetext, MAX_OCTET_NUMB);
}

/**
 * Two passes: first count LengthFilters to size the new array, then copy every other non-null
 * filter in order. Null entries are dropped as well, which can leave trailing null slots in
 * newfilters when the old array held nulls.
 */
public static void unRestrainTextViewLength(TextView view) {
    if (view == null) { return; }
    InputFilter[] currentInputFilters = view.getFilters();
    if (currentInputFilters == null) {  return; }       
    final int inputFilterCount = currentInputFilters.length;
    if (inputFilterCount <= 0) { return; }
    int lengthFilterCount = 0;
    for (int index = 0;index<inputFilterCount; ++index) {
        InputFilter filter = currentInputFilters[index];
        if (filter != null && filter instanceof InputFilter.LengthFilter) {
            lengthFilterCount += 1;
        }
    }
    // drop all length filters
    final int NEW_FILTER_LEN = inputFilterCount -lengthFilterCount;
    InputFilter[] newfilters = new InputFilter[NEW_FILTER_LEN];

    if (newfilters != null && newfilters.length>0) {
        int newfiltersIndex = 0;
        for (int index = 0;index<inputFilterCount; ++index) {
            InputFilter filter = currentInputFilters[index];
            if (filter != null && !(filter instanceof InputFilter.LengthFilter)) {
                newfilters[newfiltersIndex] = filter;
                newfiltersIndex += 1;
            }
        }
        view.setFilters(newfilters); //replace new filters.
    }else{
        view.setFilters(new InputFilter[]{});
    }
}

/**
 * Counterpart of restrainSIMTextViewLength that counts plain chars instead of SIM octets.
 */
public static void restrainTextViewLength(TextView view, int MAX_OCTET_NUMB) {
    if (view == null || MAX_OCTET_NUMB <0) { return; }
    InputFilter newFilter= new InputFilter.LengthFilter(MAX_OCTET_NUMB);
    addInputFilterToTextView(view, newFilter);
    
    //cut off limit string.
    Editable editalbetext = view.getEditableText();
    if (editalbetext != null) {
        final int editLen = editalbetext.length();
        // Existing text is cut to the limit because the new filter only acts on later edits.
        if (editLen > MAX_OCTET_NUMB) {
            editalbetext.delete(MAX_OCTET_NUMB, editLen);
        }
    }
    
}

/**
 * Filters are appended, not replaced, so calling this twice stacks two filters;
 * unRestrainTextViewLength removes only LengthFilter instances.
 */
public static void addInputFilterToTextView(TextView view, InputFilter filter) {

    if (view == null) return;

    final InputFilter[] currentInputFilters = view.getFilters();
    if (currentInputFilters == null) {
        final InputFilter[] newfilters = new InputFilter[]{filter};
        view.setFilters(newfilters);
    }
    else {        
        final int inputFilterCount = currentInputFilters.length;

        //increase one filter length
        final int NEW_FILTER_LEN = inputFilterCount +1;
        InputFilter[] newfilters = new InputFilter[NEW_FILTER_LEN];

        System.arraycopy(currentInputFilters, 0, newfilters, 0, inputFilterCount);
        //append new filter
        newfilters[inputFilterCount] = filter;
        view.setFilters(newfilters); //replace new filters.
    }
}


    public static boolean isSupport(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);

        // A null result counts as supported; only an empty list means no activity handles the
        // intent.
        if(resolveInfos == null || !resolveInfos.isEmpty()) {
            return true;
        }

        return false;
    }

	public static Drawable getIntentIcon(Context context, Intent intent){
        Drawable resultDrawable = null;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
          
        // pm and resolveInfos are used without null checks, so context must be non-null. No match
        // yields a null icon.
        int resolveCount = resolveInfos.size();
        ResolveInfo bestResolve = null;
        if (resolveCount == 1) {
            bestResolve = resolveInfos.get(0);
        } else if (resolveCount > 1) {
            bestResolve = getBestResolve(pm, intent, resolveInfos);            
        } 
        if(bestResolve != null) {
            resultDrawable = bestResolve.loadIcon(pm);
            CharSequence appLabel = bestResolve.loadLabel(pm);
        } 
        return resultDrawable;
    }

    /**
     * resolveActivity may return null, which makes the match check throw. A category match of zero
     * means no default was chosen, so a system app from resolveList is preferred, else its first
     * entry; resolveList must hold at least one element then.
     */
    public static ResolveInfo getBestResolve(PackageManager pm, Intent intent, List<ResolveInfo> resolveList) {
        ResolveInfo foundResolveInfo = null;

        // Try to match only the defaults we gave
        foundResolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isDisambigous = ((foundResolveInfo.match & IntentFilter.MATCH_CATEGORY_MASK) == 0);

        if (isDisambigous) {
            // The match could be a valid default or not
            ResolveInfo systemApp = null;
            for (ResolveInfo resolveInfo : resolveList) {
                if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemApp = resolveInfo;
                    break;
                }
            }
            // Prefer the system app if we found one.
            if (systemApp != null) {
                foundResolveInfo = systemApp;
            } else {
                // Otherwise take the first match
                foundResolveInfo = resolveList.get(0);
            }
        }

        return foundResolveInfo;
    }

    /***
     * Method to check weather is have Exchange account
     *
     * @return true if at least one Exchange account exists
     */
	public static boolean checkExchangeReady(Context context) {
        AccountManager accMgr = AccountManager.get(context);
        Account[] easAccounts = accMgr.getAccountsByType("com.htc.android.mail.eas");
        // getAccountsByType returns an empty array when no such account exists, so only the count
        // matters.
        if (easAccounts.length >= 1)
            return true;

        return false;
    }
	
    public static boolean isEditableContact(Context context, String accountTypeText, String dataSetText) {
        // A null account type marks a local contact, which is always editable here.
        if (accountTypeText == null) {
            return true;
        }
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        return accountTypes.isEditableAccount(accountTypeText, dataSetText);
    }
    
    /**
     * Get the Internal group's rowId,if it isn't exist in DB,insert one
     * @param resolver
     * @param account
     * @return the group's rowId, or -1 if it can't be found or created
     */
    public static long getOrCreateStarredInAndroidGroupIfNeed(ContentResolver resolver,String account) {
        String groupName = "Starred in Android";
        String accountType="com.google";
        String[] groupProjection = new String[] { Groups.TITLE, Groups._ID,Groups.SHOULD_SYNC };
        Cursor groupCursor = resolver.query(Groups.CONTENT_URI,
                groupProjection, Groups.ACCOUNT_NAME + " =? AND "
                        + Groups.ACCOUNT_TYPE + " =? AND "
                + Groups.DATA_SET + " IS NULL ",

                new String[] { account,accountType },
                null);
        try {
            boolean	exist = false;
            long rowId = -1;
            // Rows are scanned until one titled groupName has a positive id; any other row resets
            // rowId to -1. exist stays true once the title is seen even when its id is not
            // positive, and then no insert happens and -1 is returned.
            while(groupCursor.moveToNext()) {
                String title = groupCursor.getString(0);
                if(groupName.equals(title)){
                    exist = true;
                }
                rowId = groupCursor.getInt(1);
                if(exist && rowId > 0){
                    //break the group exist
                    break;
                }else{
                    //treat the group not exist
                    rowId = -1;
                }
            }
            if(!exist){ //The group isn't exist
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE,groupName);
                values.put(Groups.ACCOUNT_NAME,account);
                values.put(Groups.ACCOUNT_TYPE,accountType);
                values.putNull(Groups.DATA_SET);
                values.put(Groups.GROUP_VISIBLE, "1");
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(4);
                // The assert query makes the batch fail if any group already has this title, so a
                // concurrent insert raises OperationApplicationException and -1 is returned rather
                // than a duplicate group. The assert checks title only, across all accounts.
                operationList.add(ContentProviderOperation.newAssertQuery(Groups.CONTENT_URI).withSelection("title=?",
                        new String[] {groupName}).withExpectedCount(0).build());
                operationList.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI).withValues(values).build());
                try {
                    ContentProviderResult[] cpResults = resolver.applyBatch(ContactsContract.AUTHORITY,operationList);
                    // The insert is the second operation, so its uri sits at index 1.
                    if(cpResults != null && cpResults.length > 1) {
                        rowId = ContentUris.parseId(cpResults[1].uri);
                    }
                } catch (RemoteException e) {
                    Log.w("getOrCreateStarredInAndroidGroupIfNeed",
                            "IllegalState - Problem querying for groups", e);
                    rowId = -1;
                } catch (OperationApplicationException e) {
                    Log.w("getOrCreateStarredInAndroidGroupIfNeed",
                            "OperationApplication - Problem querying for groups", e);
                    rowId = -1;
                }
            }
            return rowId;
        } finally {
            // groupCursor is closed on every path, but a null cursor from query would throw at
            // moveToNext.
            groupCursor.close();
        }
    }

    // Maps a SIM operation result uri to an error message resource
    public static int getTextforSIMResultErrorUri(Uri uri) {
        // -1 means the uri maps to no known SIM error, including a null uri.
        int textID = -1;
        if (uri != null) {
            if (uri.equals(HtcTelephonyUtils.IccContentAccessErrors.ADN_FULL_URI)) {
                textID = R.string.htc_adn_full;
            } else if (uri.equals(HtcTelephonyUtils.IccContentAccessErrors.ERROR_URI)) {
                textID = R.string.htc_sim_error;
            }
        }

        return textID;
    }

    /**
     * trigger exchange sync
     */
    public static void triggerExchangeSyc(Context context) {
        Intent i = new Intent("com.htc.android.eas.syncContacts");
        i.putExtra("localsync", true);
        i.setClassName("com.htc.android.mail", "com.htc.android.mail.eassvc.EASAppSvc");
        context.startService(i);
    }

    public static void requestContactSync(Account account) {
        Bundle arguments = new Bundle();
        // Expedited asks the sync manager to run the contacts sync ahead of normal scheduling.
        arguments.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY,
                arguments);
    }

    /**
     * Appends to the specified selection the constraint that rows should not
     * belong to read-only account types.
     */
    public static final String appendExcludeReadOnlyContacts(
            Context context, String selection, String columnName) {
        //When Read-Only accounts are not shown, any contact with one or more Read-Only
        //accounts should be excluded.
        String selectionNew = null;
        // An empty selection becomes just the column test; otherwise the old selection is wrapped
        // in parentheses so an OR inside it cannot escape the AND.
        if (TextUtils.isEmpty(selection)) {
            selectionNew = columnName + " = 0 ";
        }
        else {
            selectionNew = "( " + selection + " ) "
                + " AND " + columnName + " = 0 ";
        }
        return selectionNew;
    }
	// add for exclude people of read_only and unSyncable
    public static final String excludeReadOnlyAndUnSyncableRawContacts
             (Context context,String selection) {
        //When Read-Only accounts are not shown, any contact with one or more Read-Only
        //accounts should be excluded.
        String selectionNew = null;
        if (TextUtils.isEmpty(selection)) {
            selectionNew = "raw_contact_is_read_only = 0 ";
        }
        else {
            selectionNew = "( " + selection + " ) "
                + " AND raw_contact_is_read_only = 0 ";
        }
        // The extra clause is appended only when non-null, after the read-only test.
        String exArgs = excludeReadyOnlyRawContacts(context);
        if(exArgs!=null){
     	  selectionNew = selectionNew + " AND " + exArgs;
        }
        return selectionNew;
    }
}
