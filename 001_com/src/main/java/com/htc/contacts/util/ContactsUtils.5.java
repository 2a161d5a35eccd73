package com.htc.contacts.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.SIMAccount;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib2.opensense.social.SocialContract;
import com.htc.sphere.intent.GsonUtils;
import com.htc.sphere.intent.MenuUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactsUtils {
    private final static boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public final static class FriendStreamInterface {
        public static final int IDX_STREAM_TIMESTAMP_LONG = 0;
        public static final int IDX_STREAM_TITLE_STR = 1;
        public static final int IDX_STREAM_CLICK_ACTION_STR = 2;
        public static final int IDX_STREAM_POSTER_NAME_STR = 3;
        public static final String[] FRIEND_STREAM_DB_PROJECTION = new String[] {
            "stream_timestamp", // 0
            "stream_title_str", // 1
            "stream_click_action_str", // 2
            "stream_poster_name_str", // 3
        };
    }

    /**
     * Builds a selection that excludes the raw contacts of read-only account types,
     * or returns null when there is no such type.
     */
    private static String excludeReadyOnlyRawContacts(Context context) {
        AccountTypeManager sources = AccountTypeManager.getInstance(context);
        ArrayList<AccountTypeWithDataSet> readOnlyTypes = sources.getUnEditableSyncSourcesTypes();
        StringBuffer selection = new StringBuffer();
        int size = readOnlyTypes.size();
        for (int i = 0; i < size; i++) {
            String accountType = readOnlyTypes.get(i).accountType;
            String dataSet = readOnlyTypes.get(i).dataSet;
            selection.append(" NOT ( ");
            selection.append("account_type");
            selection.append(" = ");
            // Account type and data set are escaped and quoted here because the selection is built
            // as literal SQL text, not with bound arguments.
            selection.append(DatabaseUtils.sqlEscapeString(accountType));
            selection.append(" AND ");
            // A null data set must be matched with IS NULL, because "data_set = NULL" never
            // matches in SQL and would leave those raw contacts included.
            if (dataSet == null) {
                selection.append("data_set");
                selection.append(" IS NULL ");
            } else {
                selection.append("data_set");
                selection.append(" = ");
                selection.append(DatabaseUtils.sqlEscapeString(dataSet));
            }
            selection.append(" ) ");
            // The joining AND goes only between clauses, so one read-only type gives a single NOT
            // ( ... ) with no trailing AND.
            if (i < size - 1) {
                selection.append("   AND ");
            }
        }
        // The wrapping parentheses are added even when the list is empty, which is why the size
        // check below returns null instead of an empty "(  )" clause.
        selection.insert(0, "  (  ");
        selection.append(" ) ");
        return size > 0 ? selection.toString() : null;
    }

    @Deprecated
    public static final String appendIncludeReadOnlyContacts(Context context, String preSelection, String column) {
        return null;
    }

    public static final boolean couldBePhoneNumber(String phoneNumber) {
        boolean couldBePhoneNumber = false;
        // A null or empty string is never treated as a number. Otherwise every character must be a
        // dialable non-separator, so any space or dash makes the result false.
        if (!TextUtils.isEmpty(phoneNumber)) {
            couldBePhoneNumber = true;
            final char[] chars = phoneNumber.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (!PhoneNumberUtils.isNonSeparator(chars[i])) {
                    couldBePhoneNumber = false;
                    break;
                }
            }
        }
        return couldBePhoneNumber;
    }

    public static boolean isSupportComposeMessage(Context context){
        boolean isSupport = true;
        // When the HTC message app is present, the check needs its compose activity to resolve.
        // Otherwise it only requires that some default SMS package is set.
        if(ContactsUtils.isHtcMessageExistAndEnable(context)){
            
            Intent intent = new Intent();
            intent.setClassName("com.htc.sense.mms", "com.htc.sense.mms.ui.ComposeMessageActivity");
            List<ResolveInfo> listResolveInfo = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            
            if(listResolveInfo == null || listResolveInfo.size() <= 0) 
                isSupport = false;
        }
        else{
            String packageDefaultMms = Telephony.Sms.getDefaultSmsPackage(context);
            if (packageDefaultMms == null || TextUtils.isEmpty(packageDefaultMms))
                isSupport = false;
        }
        return isSupport;
    }
    
    public static boolean isSupportSendEmail(Context context){
        Intent intentSendContact = new Intent();
        intentSendContact.setAction(Intent.ACTION_SENDTO);
        intentSendContact.setData(Uri.parse("mailto:"));   
            
        List<ResolveInfo> listResolveInfo = context.getPackageManager().queryIntentActivities(intentSendContact,
                PackageManager.MATCH_DEFAULT_ONLY);

        return (listResolveInfo == null || listResolveInfo.size() <= 0 )? false:true;
    }

    /**
     * Obtain the title of the activity that handles the specified intent
     * @param context
     * @param intent
     
     * @return a bundle holding the activity label under "labelRes", or null if no activity resolves.
     */

     public static Bundle obtainActivityTitleRes(Context context, Intent intent) {

        PackageManager packManager = context.getPackageManager();
              ResolveInfo info = packManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
              if (info != null){
                     final CharSequence labelRes = info.loadLabel(packManager);

                     Bundle bundle  = new Bundle();
                     // The returned bundle can be empty when the resolved activity has no label.
                     // Callers should not assume the key is present.
                     if(labelRes != null)
                         bundle.putString("labelRes", labelRes.toString());
                     return bundle;
            }
         return null;
       }
      public static Drawable obtainActivityIconRes(Context context, Intent intent) {

        PackageManager packManager = context.getPackageManager();
              ResolveInfo info = packManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
              if (info != null){
                     final Drawable drawableRes = info.loadIcon(packManager);
                     return drawableRes;
            }
         return null;
       }
    
      public static int getShortcutDrawableIdOfPhoneType(int type){
        int shortcutDrawableId = ResourcesUtils.ShortcutIcon.getMobileIcon();

        switch (type) {
          case Phone.TYPE_HOME:
          case Phone.TYPE_FAX_HOME:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getHomeIcon();
              break;

          case Phone.TYPE_MOBILE:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getMobileIcon();
              break;
              
          case Phone.TYPE_WORK:
          case Phone.TYPE_FAX_WORK:
          case Phone.TYPE_WORK_MOBILE:
          case Phone.TYPE_WORK_PAGER:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getWorkIcon();
              break;
          
          case Phone.TYPE_PAGER:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getPagerIcon();
              break;
              
          case Phone.TYPE_OTHER:
          case Phone.TYPE_ASSISTANT:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getAssistantIcon();
              break;
              
          case Phone.TYPE_CAR:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getCarIcon();
              break;              
              
          case Phone.TYPE_RADIO:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getRadioIcon();
              break;          
          default:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getMobileIcon();
              break;
        }
          
          return shortcutDrawableId;
      }

      public static boolean checkWifi(Context context) {
        // With CnE support, the check needs the active network to be connected Wi-Fi. Otherwise it
        // accepts a connected Wi-Fi network even when it is not the active one.
        if(FeatureUtil.supportCnE()){              
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conn.getActiveNetworkInfo();
            if (ni != null) {
                boolean connected = ni.isConnected();
                boolean isWiFi = (ni.getType() == ConnectivityManager.TYPE_WIFI);
                return connected && isWiFi;
            } else {  
                return false;
            } 
        }else{
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = null;
            if (conn != null) {
                ni = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            return ni != null && ni.isConnected();
        }
    }
    
    public static boolean checkNetwork(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        // conn is not null-checked here, unlike the non-CnE branch of checkWifi.
        NetworkInfo netWorkInfo = conn.getActiveNetworkInfo();
        boolean conneted = false;
        if (netWorkInfo != null) {
            conneted = netWorkInfo.isConnected();
        }
        return conneted;
    }

    public static HashMap<Integer, Boolean> obtainFrequencyConfigTable(Context context) {
      HashMap <Integer,Boolean>  configFlagTable = new  HashMap <Integer,Boolean>();
      Uri QueryConfigUri = Uri.parse("content://com.android.contacts/frequency/config/query");
      Cursor cursor = context.getContentResolver().query(QueryConfigUri, null, null, null, null);
      int configFlag = 0;
      try {
          if (cursor != null && cursor.moveToFirst()) {
              configFlag = cursor.getInt(0);
          } 
      } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
      
      // A missing row, a null cursor or a non-positive value all fall back to 32, which enables
      // only the first listed type.
      configFlag = (configFlag > 0) ? configFlag : 32;
      
      // The order of this list decides which bit of the config flag each type reads, so reordering
      // it changes which types are enabled without any change to the stored flag.
      ArrayList<Integer> freqTypeList = new ArrayList<Integer>() ;
      freqTypeList.add(1);
      freqTypeList.add(3); 
      freqTypeList.add(5); 
      freqTypeList.add(2);    
      freqTypeList.add(4);  
      freqTypeList.add(6);  
    
      // The lowest bit of the config flag belongs to the last type in the list, the next bit to the one before it
      int typeFlag = configFlag;
      // Walks the six types from the last list entry back to the first, shifting the flag right
      // once per step. With the default flag 32 (binary 100000), only bit 5 is set, so only type
      // 1, the first in the list, is enabled and the other five map to false.
      for (int i = 6; i >= 1; i--, typeFlag >>= 1) {                   
          boolean supported = ((typeFlag & 1) > 0);
          configFlagTable.put(freqTypeList.get(i - 1), supported);          
      }        
      return configFlagTable;
    } 

    /**
     * Resets the frequency data of the given raw contacts for every enabled frequency type
     * @param context the application context
     * @param contactRawIdList the raw contact IDs to reset
     */
    public static void applyBatchDeleteSmartGroupMember(
            Context context, ArrayList<Long> contactRawIdList) { 
        ContentResolver mResolver = context.getContentResolver();
        HashMap <Integer, Boolean> configFlagTable = 
                obtainFrequencyConfigTable(context);
        
        // Only the types that map to true are reset. With the default flag, that means type 1
        // alone.
        Set keySet = configFlagTable.keySet();

        Iterator it = keySet.iterator();
        while(it.hasNext()) {
            Integer type = (Integer)(it.next());
            if (type != null) {
                Boolean enabled = configFlagTable.get(type);
                if ((enabled != null) && enabled) {
                    HtcContactsContract.Frequency.applyBatchReset(
                        mResolver, type, contactRawIdList);
                }
            }
        }
    }
    
    /**
     * Returns true if two objects are considered equal.  Two null references are equal here.
     */
    public static boolean areObjectsEqual(Object a, Object b) {
        // A null compared with a non-null value is never equal. Otherwise the result follows
        // a.equals(b).
        return a == null && b == null || a != null && b != null && a.equals(b);
    }

    /**
     * Decides whether two data items are the same. Phone numbers are split at the wait
     * character and compared part by part.
     * 
     * @param mimetype1 The mimetype of compare to.
     * @param data1 The compare to.
     * @param mimetype2 The mimetype of compare from.
     * @param data2 The compare from.
     */
    private static final String WAIT_SYMBOL_AS_STRING = String.valueOf(PhoneNumberUtils.WAIT);        
    public static final boolean shouldCollapse(Context context, 
            CharSequence mimetype1, CharSequence data1,
            CharSequence mimetype2, CharSequence data2) {
        if(TextUtils.equals(Phone.CONTENT_ITEM_TYPE, mimetype1) &&
                TextUtils.equals(Phone.CONTENT_ITEM_TYPE, mimetype2)) {
            // special handling for phones
            if (data1 == data2) {
                return true;
            }
        
            if ((data1 == null) || (data2 == null)) {
                return false;
            }
            // Both numbers are split at the wait character and compared piece by piece. "123;456"
            // against "123;456" compares two pairs, while "123;456" against "123" differs in piece
            // count and falls through to return false.
            String numbers[] = data1.toString().split(WAIT_SYMBOL_AS_STRING);               
            String numbers_f[] = data2.toString().split(WAIT_SYMBOL_AS_STRING);             
            if (numbers.length == numbers_f.length) {
                for(int i = 0; i < numbers.length; i++) {
                    if (!PhoneNumberUtils.compare(context, numbers[i], numbers_f[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else if ((mimetype1 == mimetype2) && (data1 == data2)) {
            return true;
        } else if (TextUtils.equals(mimetype1, mimetype2)
                && TextUtils.equals(data1, data2)) {
            return true;
        }
      
        return false;
    }

    /**
     * Returns true if the two Intent's have equal action.  Returns true if
     * {@code intent1} and {@code intent2} are equal.
     */
    public static final boolean areIntentActionEqual(Intent intent1, Intent intent2) {
        if (intent1 == null && intent2 == null) {
            return true;
        } else if (intent1 == null || intent2 == null) {
            return false;
        } else if (intent1.equals(intent2)) {
            return true;
        } else {
            return TextUtils.equals(intent1.getAction(), intent2.getAction());
        }
    }

    /**
     * Returns true only if the given account is a valid Google account: it has a non-empty
     * name, the type "com.google" and no data set.
     */
    public static boolean isValidGoogleAccount(AccountWithDataSet account) {
        // Any non-null data set disqualifies the account, even when its type is "com.google".
        return account != null && !TextUtils.isEmpty(account.name) && !TextUtils.isEmpty(account.type)
                && account.type.equals("com.google") && account.dataSet == null;
    }

    /**
     * Queries the contacts provider to understand the display name pref,
     * given a contentResolver.
     */
    public static boolean getDisplayNameOrderLastFirst(ContentResolver resolver) {
        boolean bDisplayOrder = false;
        Uri uri = Uri.parse("content://com.android.contacts/contacts/display/sort/order/query");
        Cursor c = resolver.query(uri, null, null, null, null);
        if (c != null) {
            try {
                // Every row is read and the last non-null value wins. Any value other than "Last
                // Name" counts as first-name order.
                while (c.moveToNext()) {
                    String strSort = c.getString(0);
                    if (strSort != null) {
                        bDisplayOrder = strSort.equals("Last Name");
                    }
                }
            } finally {
                c.close();
                c = null;
            }
        }

        return bDisplayOrder;
    }

    public static boolean isFamilyNamePersonaltNameOrder(Locale locale) {
        return locale.equals(Locale.SIMPLIFIED_CHINESE)
                || locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.JAPAN)
                || locale.equals(Locale.JAPANESE) || locale.equals(Locale.KOREAN)
                || locale.equals(Locale.KOREA) || locale.equals(Locale.TAIWAN)
                || locale.equals(Locale.CHINESE);
    }

    public static boolean getContactListOrderByLastFirst(ContentResolver resolver) {
        boolean bContactListOrderByLastFirst = false;
        // When the app instance exists, its cached value is used and the provider is not queried
        // at all.
        PeopleApp peopleApp = PeopleApp.getInstance();
        if (peopleApp != null) {
            bContactListOrderByLastFirst = peopleApp.getContactListOrderByLastFirstCache();
        } else {
            String strSort = ContactsUtils.queryContactListOrderByLastFirst(resolver);
            if (strSort != null) {
                bContactListOrderByLastFirst = strSort.equals("Last Name");
            }
        }
        return bContactListOrderByLastFirst;
    }

    /**
     * Queries the contacts provider for the contact list sort order and
     * returns it as a string ("Last Name" or "First Name").
     * 
     * @param resolver
     * @return "Last Name" or "First Name", or null if nothing is found
     */
    public static String queryContactListOrderByLastFirst(ContentResolver resolver) {
        Uri uri = Uri.parse("content://com.android.contacts/contacts/display/sort/order/query");
        String strSort = null;
        Cursor c = resolver.query(uri, null, null, null, null);
        if (c != null) {
            try {
                // Only the first row is read here, and the value comes from column 1, while
                // getDisplayNameOrderLastFirst reads column 0 of the same URI.
                if (c.moveToNext()) {
                    strSort = c.getString(1);
                }
            } finally {
                c.close();
                c = null;
            }
        }

        return strSort;
    }

    /**
     * Inflates a list item that holds a rim button, shows the text if it is given
     * and sets an image before it.
     */
    public static View getComposeNewItemView(LayoutInflater inflater, ViewGroup container,
                    int textResId, int imageResId, boolean isLeft) {
        HtcListItem view = (HtcListItem) inflater.inflate(R.layout.specific_htc_list_item_one_button,container, false);
        view.setFocusable(false);
        HtcRimButton button = (HtcRimButton) view.findViewById(R.id.rimButton);
        // A text resource id of 0 still passes this check and is applied. Only negative ids skip
        // the text.
        if(textResId >= 0)
        button.setText(textResId);
        if(imageResId > 0)
        button.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);        
        return view;
    }

    /**
     * Inflates a list item that holds a rim button, shows the text if it is given,
     * sets an image before it and sets the click listener if it is given.
     */
    public static View getComposeNewItemView(LayoutInflater inflater, ViewGroup container,
                    int textResId, int imageResId, boolean isLeft, View.OnClickListener listener) {
        HtcListItem view = (HtcListItem) inflater.inflate(R.layout.specific_htc_list_item_one_button,container, false);
        view.setFocusable(false);
        HtcRimButton button = (HtcRimButton) view.findViewById(R.id.rimButton);
        if(listener != null)
        button.setOnClickListener(listener);
        if(textResId >= 0)
        button.setText(textResId);
        if(imageResId > 0)
        button.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);        
        return view;
    }

    /**
     * Inflates a list item that holds a rim button, sets an image on it and sets the
     * click listener if it is given. The text is not applied.
     */
    public static View getComposeNewItemView(LayoutInflater inflater, ViewGroup container,
                    CharSequence text, int imageResId, boolean isLeft, View.OnClickListener listener) {
        HtcListItem view = (HtcListItem) inflater.inflate(R.layout.specific_htc_list_item_one_button,container, false);
        view.setFocusable(false);
        HtcRimButton button = (HtcRimButton) view.findViewById(R.id.rimButton);
        if(listener != null)
        button.setOnClickListener(listener);

        if(imageResId > 0)
        button.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);

        return view;
    }

    public static boolean isEditableAccountType(Context context, String accountType, String dataSet) {
        ArrayList<AccountWithDataSet> dataSetList = AccountTypeManager.getInstance(context)
                .getAccountsList(true);
        boolean isEditable = false;
        // The type and data set must both match. A null data set matches only accounts that also
        // have a null data set.
        for(AccountWithDataSet data : dataSetList){
            if(TextUtils.equals(data.type, accountType) && TextUtils.equals(data.dataSet, dataSet)) {
                isEditable = true;
            }
        }
        return isEditable;
    }

    public static boolean isDBAccessable(){
        boolean isDbAccessAble = true;

        StatFs fs = new StatFs("/data");
        long blocSize = fs.getBlockSize();
        long availBlock = fs.getAvailableBlocks();
        // Free bytes on /data are divided by 1000, giving kilobytes in powers of ten. For example,
        // 80 free blocks of 4096 bytes give 327680 / 1000 = 327, which is at least 320, so the
        // database counts as accessible.
        double data = (double) ((availBlock * blocSize)/1000);
        if(data < 320) {
            isDbAccessAble = false;
        }

        return isDbAccessAble;
    }

    public static void cancelULOGProfileAlarm(Context context) {
        if(DEBUG) Log.v("Profiling", "cancelULOGProfileAlarm");
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.htc.contacts.ACTION_ULOG_PROFILE");
        // The pending intent must be rebuilt with the same action and request code it was created
        // with, or it will not match the alarm that cancel removes.
        int requestCode = 0xF001;

        if(am != null) {
            PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            if(pi != null) {
                am.cancel(pi);
            }
        }
    }

    public static void shareMyContactCard(Context context, long myContactContactId) {
        Uri uriContact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, myContactContactId);
        Intent intent = new Intent("com.htc.contacts.ACTION_SEND_CONTACT");
        intent.setDataAndType(uriContact, ContactsContract.Contacts.CONTENT_VCARD_TYPE);
        intent.putExtra("isMyContactCard", true);
        context.startActivity(intent);
    }

    /*
     * Return whether we can read write SIM card or not
     */
    public static boolean isCanReadWriteSIM(Context context) {
        boolean isCanRead = false;
        // The result of isSimReady gates the search. A SIM is reported readable or writable only
        // when it is ready and at least one editable account has a SIM contact account type.
        boolean isFlightModeOn = ContactsUtils.isSimReady(context);
        if(isFlightModeOn) {
            AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
            if(accountTypes != null) {
                ArrayList<AccountWithDataSet> accountList = accountTypes.getAccountsList(true);
                for(AccountWithDataSet account : accountList) {
                    if (SIMAccount.isSIMContactAccountType(account.type)) {
                        isCanRead = true;
                        break;
                    }
                }
            }
        }
        return isCanRead;
    }

    public static HtcViewContactBaseFragment.ViewEntry getFriendStreamMessageEntry(
            Context context, String sourceId, String account_type) {
        String strToast_to_ViewEntry = null;
        HtcViewContactBaseFragment.ViewEntry entry = null;
        MenuUtils.SimpleMenuItem messageSimpleMenuItem = null;
        long modifyTime = 0;

        if (TextUtils.isEmpty(sourceId))
            return entry;

        if (context == null)
            return entry;

        // Only these three social account types are looked up. Any other type returns null without
        // a query.
        if ("com.facebook.auth.login".equals(account_type)
                || "com.twitter.android.auth.login".equals(account_type)
                || "com.htc.socialnetwork.plurk".equals(account_type)) {

            ArrayList<Pair<String, String>> pldList = new ArrayList<Pair<String, String>>(1);
            Pair<String, String> PosTyp = new Pair<String, String>(sourceId,
                    account_type);
            pldList.add(PosTyp);
            Uri uri = SocialContract.Stream.buildUriWithPosterAndAccType(pldList,
                    false);
            Cursor cursor = null;
            String orderBy = "stream_timestamp DESC";
            String mTitle = null;
            String mPosterName = null;
            String mHtcClickActionStr = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        FriendStreamInterface.FRIEND_STREAM_DB_PROJECTION, null,
                        null, orderBy);
                // The cursor is sorted by timestamp in descending order, so only the newest stream
                // item for this poster and account type is used.
                if (cursor != null && cursor.moveToNext()) {
                    modifyTime = cursor.getLong(FriendStreamInterface.IDX_STREAM_TIMESTAMP_LONG);
                    mTitle = cursor.getString(FriendStreamInterface.IDX_STREAM_TITLE_STR);
                    mPosterName = cursor
                            .getString(FriendStreamInterface.IDX_STREAM_POSTER_NAME_STR);

                    
                    mHtcClickActionStr= cursor.getString(FriendStreamInterface.IDX_STREAM_CLICK_ACTION_STR);
                    
                    if(mHtcClickActionStr != null){
                        Gson gson1 = GsonUtils.getGson();
                        messageSimpleMenuItem = (MenuUtils.SimpleMenuItem) gson1.fromJson(mHtcClickActionStr, new TypeToken<MenuUtils.SimpleMenuItem>() {
                        }.getType());
                        }
                    
                    if (mTitle != null)
                        strToast_to_ViewEntry = mTitle;

                    // A title that starts with the poster name has that name removed and the rest
                    // trimmed. If mPosterName is null, startsWith throws, and the catch below then
                    // returns null.
                    if (strToast_to_ViewEntry != null
                            && strToast_to_ViewEntry.startsWith(mPosterName)) {
                        strToast_to_ViewEntry = strToast_to_ViewEntry.substring(
                                mPosterName.length()).trim();
                    }
                    // An entry is built only when the click action parses into a menu item. A
                    // title with no click action yields null.
                    if (messageSimpleMenuItem != null ) {
                        entry = new HtcViewContactBaseFragment.ViewEntry();
                        entry.kind = 29;
                        entry.entry_type = HtcViewContactBaseFragment.ViewEntry.ENTRY_TYPE_COMMUNICATION;
                        entry.text1 = null;
                        entry.text2 = strToast_to_ViewEntry;
                        entry.text4 = String.valueOf(modifyTime);
                        entry.data = messageSimpleMenuItem;
                        entry.leftIconId = -1;
                        entry.rightIconId = -1;
                    }
                }

            } catch (Exception e) {
                Log.w("ContactsUtils", "getFriendStreamMessageEntry e", e);
                entry = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return entry;
    }
    
}
