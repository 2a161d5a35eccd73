package com.htc.contacts.util;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import com.htc.contacts.HtcContactInfoBase;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.link.ContactLinkActivity;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.ContactsSource;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.ExchangeAccountType;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactslib.util.SmartKeyMapping;
import com.htc.contactssub.R;
import java.util.ArrayList;
import java.util.List;

/**  phone util in contact. */
public class ContactsUtils {
    
    /** Update the contact card title in the action bar: display name, secondary text and photo.
     * @param context The application's environment
     * @param view View of detail page
     * @param displayName The display name
     * @param presence The presence
     * @param chatCapability Chat capability
     * @param plmn Secondary text used when no category is given
     * @param ringtone Secondary text shown first when not null
     * @param bm bitmap
     * @param isLastNumberType true if the target number belongs to SIM card
     * @param isLastNumberType2nd true if the target number belongs to second SIM card
     * @param isLastNumberTypeMyPhonebook true if the target number belongs to MyPhoneBook.
     * @param isLastNumberTypeUnknown true if the target can't recognized.
     * @param actionBar Current selected actionbar */
    @Deprecated
    public static final void updateContactCardTitle(final Context context, final View view, final String displayName, final int presence, final int chatCapability, final String plmn, final String ringtone, final Bitmap bm, final boolean isLastNumberType, final boolean isLastNumberType2nd, final boolean isLastNumberTypeMyPhonebook, final boolean isLastNumberTypeUnknown, final DetailActionBar actionBar) 
    {
        
        // update Actionbar
        if(null != actionBar) {
            // The ringtone text takes priority over plmn as the secondary line. With neither, only
            // the name is shown.
            if(null != ringtone) {
                 actionBar.setActionBarText(displayName, ringtone);            
            } else if(null != plmn) {
                 actionBar.setActionBarText(displayName, plmn);
            } else {
                 actionBar.setActionBarText(displayName);
            }
            if(actionBar.getActionBarQuickContact() != null) {
                // A recycled bitmap can no longer be drawn, so it falls back to a default icon as
                // if no photo were given.
                if(bm != null && bm.isRecycled() == false) {
                    actionBar.setActionBarQuickContactBitmap(bm);                    
                } else {
                    if (isLastNumberType) {

                        // if sim card
                        int isSimIcon;

                            // get sim slot
                            final int sim_slot = SIMAccount.getSlotByHtcExtPhoneType(isLastNumberType2nd ? Constants.getSecondSIMPhoneType() : Constants.getMainSimPhoneType()); 
                            isSimIcon = ResourcesUtils.DefaultIcon.getSIMIconBySlot(sim_slot);

                        actionBar.setActionBarQuickContactPhoto(isSimIcon);
                    } else {
                        actionBar.setActionBarQuickContactDrawable(ResourcesUtils.DefaultIcon.getContactAvatar());
                    }
                }
            }
        }
    }

    /**
     * Goto link screen.
     *
     * @param fragment Current fragment
     * @param info HtcContactInfoBase object.
     */
    public static void goToLinkScreen(Fragment fragment, HtcContactInfoBase info) {
        // Does nothing when either argument is null. fragment must still be attached, because
        // getActivity is used without a check.
        if (null != fragment && null != info) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), ContactLinkActivity.class);
            intent.setData(info.getContactUri());
            // Starting the activity from the fragment sends the result, under request code 753, to
            // that fragment's onActivityResult.
            fragment.getActivity().startActivityFromFragment(fragment, intent, 753);
        }
    }
    
    /**
     * Gets the center crop thumbnail bitmap.
     *
     * @param context Current context
     * @param bmSrc The source Bitmap obejct
     * @return Cropped Thumbnail bitmap object.
     */
    public static Bitmap getCenterCropThumbnailBitmap(Context context, Bitmap bmSrc){
        // The same size is used for width and height, so the thumbnail is square and cropped from
        // the centre.
        int nSize = PhotoUtils.Thumbnail.getThumbnailSize(context);
        return com.htc.contactslib.util.PhotoUtils.getScaledCenterCropBitmap (
                bmSrc,
                nSize,
                nSize, 
                true);
    }

    /**
     * Builds an action string for this {@link DataKind} by inflating
     * {@link DataKind#actionHeader}, optionally in lower case.
     * Returns null if the header cannot be built.
     */
    public static String buildActionString(final Context context, final DataKind kind, final ContentValues values, final boolean lowerCase) {
        // Returns null both when the kind has no header and when inflating it yields null.
        if (kind.actionHeader == null) {
            return null;
        }
        final CharSequence actionHeader = kind.actionHeader.inflateUsing(context, values);
        if (actionHeader == null) {
            return null;
        }
        // toLowerCase without a locale uses the device's default locale.
        return lowerCase ? actionHeader.toString().toLowerCase() : actionHeader.toString();
    }

    /**
     * Builds an action string for this {@link DataKind} by inflating
     * {@link DataKind#actionBody} using the given {@link Context} and
     * {@link ContentValues}. This method will return null if the {@link DataKind} cannot
     * build its {@link DataKind#actionBody}.
     */
    public static String buildDataString(final Context context, final DataKind kind, final ContentValues values) {

        if (kind.actionBody == null) {
            return null;
        }

        final CharSequence actionBody = kind.actionBody.inflateUsing(context, values);
        return actionBody == null ? null : actionBody.toString();
    }

    /**
     * Maps a phone type into a string resource.
     *
     * @param type The type of the phone number
     * @return string resource that matches the type
     */
	public static int getPhoneTypeLabelResource(final Integer type) {
        // Numbers 1 to 20 follow the ContactsContract.CommonDataKinds.Phone TYPE constants. Null
        // maps to "other", and every other value, including 0 (TYPE_CUSTOM), maps to "custom".
        int location;
        if (null == type) {
            location = R.string.call_other;
        } else {
            switch (type) {
                case 1:
                    location = R.string.call_home;
                    break;
                case 2:
                    location = R.string.call_mobile;
                    break;
                case 3:
                    location = R.string.call_work;
                    break;
                case 4:
                    location = R.string.call_fax_work;
                    break;
                case 5:
                    location = R.string.call_fax_home;
                    break;
                case 6:
                    location = R.string.call_pager;
                    break;
                case 7:
                    location = R.string.call_other;
                    break;
                case 8:
                    location = R.string.call_callback;
                    break;
                case 9:
                    location = R.string.call_car;
                    break;
                case 10:
                    location = R.string.call_company_main;
                    break;
                case 11:
                    location = R.string.call_isdn;
                    break;
                case 12:
                    location = R.string.call_main;
                    break;
                case 13:
                    location = R.string.call_other_fax;
                    break;
                case 14:
                    location = R.string.call_radio;
                    break;
                case 15:
                    location = R.string.call_telex;
                    break;
                case 16:
                    location = R.string.call_tty_tdd;
                    break;
                case 17:
                    location = R.string.call_work_mobile;
                    break;
                case 18:
                    location = R.string.call_work_pager;
                    break;
                case 19:
                    location = R.string.call_assistant;
                    break;
                case 20:
                    location = R.string.call_mms;
                    break;
                default:
                    location = R.string.call_custom;
                    break;
            }
        }

        return location;
    }

    /**
     * Gets "Send Email" intent.
     *
     * @param toWhere Who to send
     * @return The intent
     */
    public static Intent getIntentSendEmail(final String toWhere) {
        // Returns null for null or empty input, so callers must check before starting the intent.
        if (TextUtils.isEmpty(toWhere)) {
            return null;
        }
        final String mailTo = String.format("mailto:%s", Uri.encode(toWhere));
        final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));
        sendIntent.putExtra("type_mail", true);
        return sendIntent;
    }
    /**
     * Reads a list of {@link Entity} object from the given {@link EntityIterator},
     * and returns them as a list.
     * @param it - {@link EntityIterator} read
     * @return list of {@link Entity} object
     */
    public static ArrayList<Entity> readEntities(EntityIterator it) {
    	// Never returns null; a null iterator yields an empty list. The iterator is fully drained
    	// but not closed here.
    	ArrayList<Entity> alEntity= new ArrayList<Entity>();
    	if( null != it ) {
    		while(it.hasNext()) {
    			alEntity.add(it.next());
    		}
    	}
    	return alEntity;
    }
    
    /**
     * Get Intent of View Contact Card.
     *
     * @param resolver The content resolver
     * @param contact_id The contact ID
     * @return The intent view Contact Card page.
     */
    public static Intent getViewContactCardIntent(final ContentResolver resolver, final long contact_id)
    {
    	return getViewContactCardIntent( resolver, contact_id, false );
    }

    /**
     * Get Intent of View Contact Card.
     *
     * @param resolver The content resolver
     * @param contact_id The contact ID
     * @param isSIM true to mark the URI with the SIM account type
     * @return The intent view Contact Card page.
     */
    public static Intent getViewContactCardIntent(final ContentResolver resolver, final long contact_id, final boolean isSIM)
    {

        Intent intent = null;
        // Ids of zero or less produce no intent, and the method returns null.
        if (0L < contact_id) {
            final Uri uri = ContactsContract.Contacts.getLookupUri(
                    resolver,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id));
            
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Setting the package keeps the view intent inside this app instead of offering other
            // contact viewers.
            intent.setPackage(PeopleApp.getInstance().getPackageName());
            
            // The SIM marker is appended with "?", which assumes the lookup URI carries no query
            // string yet.
            Uri data = isSIM ? Uri.parse(uri + "?account_type=com.htc.contacts.sim") : uri;
            intent.setData(data);
        }
        return intent;
    }
    
    /**
     * Update the favorite contact.
     *
     * @param context The application's environment
     * @param uriContact The URI of the contact
     * @param isFavorite true if the contact set as favorite, otherwise set as non favorite
     * @param newGroupName Not used
     */
    public static void updateFavorite(final Context context, final Uri uriContact, final boolean isFavorite, final String newGroupName) {
        final ContentValues valuesStarred = new ContentValues(1);
        if (isFavorite) {
            valuesStarred.put(ContactsContract.Contacts.STARRED, 1);
        } else {
            valuesStarred.put(ContactsContract.Contacts.STARRED, 0);
        }

        // uriContact must end in a numeric contact id, because ContentUris.parseId reads the last
        // path segment.
        long nContactID = ContentUris.parseId(uriContact);        
        final String strWhere = "_id = " + nContactID;

        final Uri uriUpFav = HtcContactsContract.Contacts.UPDATE_FAVORITE_URI;
        // The starred flag is written before the broadcast, so receivers see the new state when
        // they query.
        context.getContentResolver().update(uriUpFav, valuesStarred, strWhere, null);
        
        if(isFavorite){
        	broadcastFavoriteChangeIntent(
        			context, "Favorite_8656150684447252476_6727701920173350445", ContentUris.parseId(uriContact));
        }else{
        	broadcastFavoriteDeleteionChangeIntent(
        			context, "Favorite_8656150684447252476_6727701920173350445", ContentUris.parseId(uriContact));
        	
        }
    }
    
    /**
     * Obtain the name of gallery application
     *
     * @param context The application's environment
     * @return The title name of gallery application
     */
    public static final String obtainAlbumTitle(final Context context) {
        return context.getString(R.string.nn_gallery);
    }
    
    /**
     * Obtain the name of camera application
     *
     * @param context The application's environment
     * @return The title name of camera application
     */
    public static final String obtainCameraTitle(final Context context) {
        return context.getString(R.string.nn_camera);
    }

     /** Quick detect when user press HOME key from application.
      * after press HOME key, recent task list item1 will adjust to HOME.
     */
    public static boolean DetectGotoHome(Context context){
        boolean bReturn = false;
        try{
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Reads only the most recent task. If its base intent has the HOME category, the user
            // is taken to have left for the launcher.
            List<ActivityManager.RecentTaskInfo> recentTasks = mActivityManager.getRecentTasks(1, 0);
            if(false == recentTasks.isEmpty()){
                Intent intentTop = recentTasks.get(0).baseIntent;
                if(intentTop!=null && intentTop.getCategories()!=null){
                    bReturn = intentTop.getCategories().contains(Intent.CATEGORY_HOME);
                }                
            }
        } catch(java.lang.SecurityException exceptionNotPermission) {
            Log.w("ContactsUtils", "DetectGotoHome", exceptionNotPermission);
        } catch(Exception e) {
            Log.w("ContactsUtils", "DetectGotoHome", e);
        }
        return bReturn;
    }    
    /**
     * Whether the current platform support to be filtered by UCS2 format string
     *
     * @return true, if is support UC s2 filter
     */
    public static final boolean isSupportUCS2Filter() {
        return ContactsUtility.isSupportUCS2Filter();
    }
    
 	/**
	 * Whether search keywords are marked in results.
	 *
	 * @return true, if is support mark search keyword
	 */
    public static final boolean isSupportMarkSearchKeyword() {
        return true;
    }
    
	/**
	 * Gets the filter where stirng.
	 *
	 * @param columnName The column name of database
	 * @param filter The search filter
	 * @return Filter where string.
	 */
    @Deprecated
	public static final String getFilterWhereStirng(final String columnName, final String filter) {
        return com.htc.contactslib.util.ContactsUtility.getFilterContactNameWhereStirng(columnName, filter);
    }
    
    /**
     * Gets the filter where stirng.
     *
     * @param columnName The column name of database
     * @param filter The search filter
     * @return Filter where string.
     */
    @Deprecated
    public static final String getFilterWhereStirngOnlyPrefix(String columnName, String filter ) {
        return ContactsUtility.getFiltePrefixrWhereStirng( columnName,  filter);
    }
    
    /**
     * Comparison column name and equal to given strings.
     *
     * @param columnName The column name of database
     * @param pattern The pattern string
     * @return sentence containing column name of pattern.
     */
    public static final String getEqualWhereString( String columnName, String pattern ){
        StringBuffer sBufTemp = new StringBuffer();
        sBufTemp.append("  (   ");
        sBufTemp.append(columnName);
        sBufTemp.append( "   =   ");
        // sqlEscapeString wraps the pattern in quotes and doubles inner quotes. ("name", "O'Neil")
        // yields "  (   name   =   'O''Neil'  )  ". columnName is inserted as given.
        sBufTemp.append( DatabaseUtils.sqlEscapeString( pattern ));
        sBufTemp.append("  )  ");
        return sBufTemp.toString();
    }
   
    /**
     * Refine sql selection keyword pattern by doubling single quotes.
     *
     * @param from The selection keyword
     * @return the string
     */
    public static final String refineSQLSelectionKeyword(String from) {
        StringBuffer buf = new StringBuffer();
        int len = from.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = from.charAt(i);
            // Each single quote is doubled so it can sit inside a quoted SQL literal. "O'Neil"
            // becomes "O''Neil". A null argument throws NullPointerException.
            if (c == '\'') {
                buf.append(c);
            }
            buf.append(c);
        }
        return buf.toString();
    }
    
	/**
	 * Generate marked char sequence.
	 * 
	 * @param strDisplayName name
	 * @param strToBeMarked keyword to be marked
	 * @param backSpan background span for the keyword
	 * @param foreSpan foreground span for the keyword
	 * @return the name with the keyword marked, or null if the keyword is empty or not found
	 * @see android.text.style.CharacterStyle
	 */
	public static CharSequence generateMarkedCharSequence( String strDisplayName, String strToBeMarked, android.text.style.BackgroundColorSpan backSpan,  android.text.style.ForegroundColorSpan foreSpan) {
		
    	// isSupportMarkSearchKeyword always returns true, so this early return never runs.
    	if(!isSupportMarkSearchKeyword()) {            
    	    return strDisplayName;
    	}
    	
        // An empty keyword returns null, not the name. Callers must handle null.
        if(TextUtils.isEmpty(strToBeMarked)) {
            return null;
        }
        
		SpannableString spanDisplayName = null;
    	// The first character of the keyword picks the strategy. One strategy matches anywhere in
    	// the name; the other matches only at word starts.
    	if(isSupportInfixSearch(strToBeMarked.substring(0, 1))) {
    	    spanDisplayName = generateMarkedCharSequence1(strDisplayName, strToBeMarked, backSpan, foreSpan); 
    	} else {
    	    spanDisplayName = generateMarkedCharSequence2(strDisplayName, strToBeMarked, backSpan, foreSpan);
    	}
    
		return spanDisplayName;
	}
	
	/**
	 * Highlights the first run of phone number characters that equals matchStr and returns a
	 * SpannableStringBuilder. If either input is empty, or the number contains no match, it
	 * returns phoneNumber unchanged.
	 */
	public static CharSequence generateMarkedCharSequenceAboutPhoneNumber( String phoneNumber, String matchStr , int srcColor , int saturColor) {
		   
	    if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(matchStr) ) {
	            return phoneNumber;
	    }
	    // The match test also accepts the normalized number, but marking below walks the raw
	    // phoneNumber. A match that exists only after normalization can therefore leave just a
	    // partial run marked, or nothing.
	    String phoneNumberUtilsNoramlize = AndroidUndocumentedAPIs.PhoneNumberUtilsUtils.normalizeNumber(phoneNumber);
	    if(phoneNumberUtilsNoramlize.contains(matchStr) || phoneNumber.contains(matchStr)){     
	        
	        SpannableStringBuilder  spanBuilderTemp = new SpannableStringBuilder (phoneNumber); 
	        char[] cDeviceNumber =  phoneNumber.toCharArray();
	        int nDevicelen = cDeviceNumber.length;
	        char[] cMatchStr = matchStr.toCharArray();
	        int nMatchStrlen = cMatchStr.length;
	        // startIndex and endIndex bound the run being built, and nIndex is the next key
	        // character to compare. For "0912" with key "91", index 0 misses and the run restarts
	        // at 1. Indexes 1 and 2 then match, and [1,3) is marked.
	        int startIndex = 0, endIndex = 1;
	        int nIndex = 0 , nMatchIndex = 0;
	        for(int index = 0 ; index < nDevicelen ; index++ ){
	            if(cDeviceNumber[index] == cMatchStr[nIndex]){
	                nMatchIndex++;
	                // The last key character matched, so the full run is marked and returned at
	                // once. Only the first complete match is ever highlighted.
	                if(nIndex+1 == nMatchStrlen){
	                    if(nMatchIndex >0 && endIndex>=startIndex){
	                        spanBuilderTemp.setSpan(new BackgroundColorSpan(srcColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                        spanBuilderTemp.setSpan(new ForegroundColorSpan(saturColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    }
	                    return spanBuilderTemp;
	                }else{
	                    nIndex = nIndex + 1 ;
	                    endIndex++ ;
	                }
	                
	            }else{         
	                // A partial run cut short by a mismatch still gets marked over [startIndex,
	                // endIndex - 1). For "12-34" with key "1234", "12" is marked at [0,2) and
	                // stays marked when the method returns.
	                if(nMatchIndex>0){
	                    int nEnd = endIndex - 1 >= startIndex ? endIndex - 1 : startIndex;
	                    if(nEnd >= startIndex){
	                        spanBuilderTemp.setSpan(new BackgroundColorSpan(srcColor), startIndex, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                        spanBuilderTemp.setSpan(new ForegroundColorSpan(saturColor), startIndex, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    }
	                 }
	                
	                // restart matching from the first key character
	                nMatchIndex = 0;
	                nIndex = 0; 
	                startIndex = index + 1;
	                endIndex = startIndex + 1 ;
	            }
	        }
	        
        	return spanBuilderTemp;
	    }
	    return phoneNumber;
	    
	}
	
	// marks the first case-insensitive occurrence of the keyword anywhere in the text
	public static SpannableString generateMarkedCharSequence1( String strDisplayName, String strToBeMarked, android.text.style.BackgroundColorSpan backSpan,  android.text.style.ForegroundColorSpan foreSpan) {		
		SpannableString spanDisplayName = null;
		// Returns null when either string is empty, or when the name is shorter than the keyword
		// and so cannot contain it.
		if(TextUtils.isEmpty(strToBeMarked) || TextUtils.isEmpty(strDisplayName) || strDisplayName.length() < strToBeMarked.length()) {		    
		    return spanDisplayName;
		}
		
		// Makes the match case-insensitive. The positions found are then used on the original
		// strDisplayName, which relies on lowercasing leaving the length unchanged.
		String strCopyDisplayName = strDisplayName.toLowerCase();
		String strCopyToBeMarked = strToBeMarked.toLowerCase();
		
		int pos = strCopyDisplayName.indexOf(strCopyToBeMarked);
        int pos_end = pos + strCopyToBeMarked.length();
		// indexOf returns -1 when the keyword is absent. That fails this test, so null is
		// returned.
		if(0 <= pos && pos <= pos_end) {
		    
		    spanDisplayName = new SpannableString(strDisplayName);

		    spanDisplayName.setSpan(backSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    spanDisplayName.setSpan(foreSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
				    
		return spanDisplayName;
	}
	
	
	// marks the first occurrence of the keyword at the start of a word
    public static SpannableString generateMarkedCharSequence2( String strDisplayName, String strToBeMarked, android.text.style.BackgroundColorSpan backSpan,  android.text.style.ForegroundColorSpan foreSpan) {		
	    SpannableString spanDisplayName = null;
	    if(TextUtils.isEmpty(strToBeMarked) || TextUtils.isEmpty(strDisplayName) || strDisplayName.length() < strToBeMarked.length()) {            
            return spanDisplayName;
        }
	    
	    String strCopyDisplayName = strDisplayName;
        String strCopyToBeMarked = strToBeMarked;
        
        if (isSupportUCS2Filter()) {
            strCopyDisplayName = SmartKeyMapping.transformLowerCase(strCopyDisplayName);
            strCopyToBeMarked = SmartKeyMapping.transformLowerCase(strCopyToBeMarked);
        } else {
            strCopyDisplayName = strDisplayName.toLowerCase();
            strCopyToBeMarked = strToBeMarked.toLowerCase();
        }
        // The search runs on the lowercased copies, but the span is set on the original name. This
        // only lines up while lowercasing keeps the length and character positions unchanged.
        final int pos = getStartIndex( strCopyDisplayName, strCopyToBeMarked, 0, 0, 100);
        final int pos_end = pos + strCopyToBeMarked.length();
        // With no match, pos is -1 and the test fails, so the method returns null rather than an
        // unmarked string.
        if(0 <= pos && pos <= pos_end) {
            
            spanDisplayName = new SpannableString(strDisplayName);

            spanDisplayName.setSpan(backSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanDisplayName.setSpan(foreSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
                
        return spanDisplayName;
    }	
	
	/**
	 * Returns the first index at or after "from" where the key starts a word, or -1. The match
	 * must be at position 0 or directly after whitespace. For "joann ann" with key "ann", the hit
	 * at 2 follows 'o', so the search retries from 3 and returns 6.
	 */
	private static int getStartIndex(final String strCopyDisplayName, final String strCopyToBeMarked, final int from, final int nCount, final int nLimit) {		
	    // Each retry adds one to nCount, so recursion stops after nLimit attempts. Past that point
	    // the method returns -1, as if there were no match.
	    if(nCount >= nLimit) {
	        return -1;
	    }
		
		int pos = strCopyDisplayName.indexOf(strCopyToBeMarked, from);
		// A hit at position 0 needs no preceding whitespace, so it is returned as-is.
		if(pos > 0) {
			char c = strCopyDisplayName.charAt(pos - 1);
			if(!Character.isWhitespace(c)) { // exist char before it, repeat find
				return getStartIndex(strCopyDisplayName, strCopyToBeMarked, pos + 1, nCount + 1, nLimit);
			}
		}
		return pos;
	}
	
	/**
	 * Load image from bitmap file.
	 *
	 * @param strPath the str path
	 * @return The bitmap object
	 */
	public static Bitmap loadImageFromFile(final String strPath) {
		if(TextUtils.isEmpty(strPath)) {
			return null;
		}
		
		return BitmapFactory.decodeFile(strPath);
	}
	
	/**
	 * Get the display type label.
	 *
	 * @param context The application's environment
	 * @param accountType Account type of contact
	 * @param accountDataSet Data set of account
	 * @param mimeType The mime type, phone, email, event... etc.
	 * @param kindTypeValue Value of type
	 * @param kindLabel Name of kind 	
	 * @return The type label
	 */
	public static String getDisplayTypeLabel(final Context context, final String accountType,
			final String accountDataSet, final String mimeType, final int kindTypeValue, final String kindLabel) {
		final AccountTypeManager manager = AccountTypeManager.getInstance(context);
		final DataKind kind = manager.getKindOrFallback(accountType, accountDataSet, mimeType);
		
		String sTypeLabel = null;
		if(kind != null && kind.typeList != null) {
			final List<AccountType.EditType> typeList = kind.typeList;
			for (final AccountType.EditType type : typeList) {
				// Only the first entry whose raw value matches is used. A non-null kindLabel wins
				// over the type's resource label, but only when such an entry exists; otherwise
				// the result is null.
				if (type.rawValue == kindTypeValue) {
					if (kindLabel != null) {
						sTypeLabel = kindLabel;
					} else {
						sTypeLabel = context.getResources().getString(type.labelRes);
					}					
					break;
				}
			}
		}
		
		return sTypeLabel;
	}
	
	/**
	 * Gets the display type label.
	 *
	 * @param context The application's environment
	 * @param accountType Account type of contact
	 * @param mimeType The mime type, phone, email, event... etc.
	 * @param kindTypeValue Value of type
	 * @param kindLabel Name of kind 
	 * @return The type label
	 */
	public static String getDisplayTypeLabel(final Context context, final String accountType,
			final String mimeType, final int kindTypeValue, final String kindLabel) {
		return getDisplayTypeLabel(context, accountType, null, mimeType, kindTypeValue, kindLabel);
	}
	
	/**
	 * Gets the default kind title resource, return -1 when kind title isn't found (
	 * such as phone, email... etc).
	 *
	 * @param context The application's environment
	 * @param accountType Account type of contact
	 * @param accountDateSet Data set of account
	 * @param mimeType The mime type, phone, email, event... etc.	 
	 * @return The title resource
	 */
	public static int getDefaultKindTitle(final Context context, final String accountType, final String accountDateSet, final String mimeType) {
		final AccountTypeManager manager = AccountTypeManager.getInstance(context);
		final DataKind kind = manager.getKindOrFallback(accountType, accountDateSet, mimeType);
		
		int titleRes = -1;
		// Zero or negative title resources count as absent, and -1 is returned.
		if (kind != null && (kind.titleRes > 0)) {
			titleRes = kind.titleRes;
		}
		
		return titleRes;
	}
	
	/**
	 * Pause eas sync with a specific tag.
	 * 
	 * @param context : application context
	 * @param tag : the tag to use when pausing sync
	 */
	 public static void pauseEASSyncWithTag(Context context, String tag) {
	     final String Intent_EAS_PauseSync = "com.htc.eas.intent.pauseSync";
	     final String EAS_Extra_Tag = "com.htc.eas.extra.tag";
	 	
	     Intent eas_pausesync_intent = new Intent(Intent_EAS_PauseSync);
	     eas_pausesync_intent.putExtra(EAS_Extra_Tag , tag);
	     context.sendBroadcast(eas_pausesync_intent);
	 }
	
	 /**
	  * Pause eas sync.
	  * 
	  * @param context : application context
	  */
	 public static void pauseEASSync(Context context) {
	     // Resume must use the same tag as pause for the two broadcasts to pair up.
	     final String EAS_Sync_Tag = "com.htc.contacts";
	 	
	     pauseEASSyncWithTag(context , EAS_Sync_Tag);
	 }
	
	 /**
	  * Resume eas sync with a specific tag.
	  *
	  * @param context : application context
	  * @param tag : the tag to use when resuming sync
	  * @param millis the time amount of delay for resuming sync
	  */
	 public static void resumeEASSyncWithTag(Context context, String tag, int millis) {
	     final String Intent_EAS_ResumeSync = "com.htc.eas.intent.resumeSync";
	     final String EAS_Extra_Tag = "com.htc.eas.extra.tag";
	     final String EAS_Extra_Delay = "com.htc.eas.extra.delayTime";
	     
	     Intent eas_resumeSync_intent = new Intent(Intent_EAS_ResumeSync);
	     eas_resumeSync_intent.putExtra(EAS_Extra_Tag , tag);        
	     eas_resumeSync_intent.putExtra(EAS_Extra_Delay , millis);
	     context.sendBroadcast(eas_resumeSync_intent);
	 }
	 
	 /**
	  * Resume eas sync.
	  *
	  * @param context : application context
	  */
	 public static void resumeEASSync(Context context) {
	     final String EAS_Sync_Tag = "com.htc.contacts";
	     // Sync resumes 10000 ms, or 10 seconds, after the broadcast.
	     final int Sync_Delay_Time = 10000;
	     resumeEASSyncWithTag(context , EAS_Sync_Tag , Sync_Delay_Time);
	 }

    /**
     * Whether the given word contains Chinese characters.
     *
     * @param strDisplayName The word to check
     * @return true if it contains a Chinese word
     */
    @Deprecated
    public static final boolean isContainChineseWord(String strDisplayName) {
        return ContactsUtility.isContainChineseWord(strDisplayName);
    }

    /**
     * Delegates to {@link NameUtuls#conjectFirstLastName(String, String, boolean)}.
     */
    public static String conjectFirstLastName(String given, String family, boolean order1){
        return NameUtuls.conjectFirstLastName(given, family, order1);
    }
    /**
     * Delegates to {@link NameUtility#conjectFirstLastName(ContentResolver, String, String)};
     * the order flag is ignored.
     */
    public static String conjectFirstLastName(ContentResolver contentResolver, String given, String family, boolean order1){
	      return NameUtility.conjectFirstLastName(contentResolver, given, family);
    }
    /**
     * @return if this device build with hardware keypad
     */
    public static boolean isHardwareKeypadSupport() {
        return false;
    }


    /**
     * @return support multiple name fields at a time
     */
    public static boolean isMultipleEditableNameSource( ContactsSource source ) {
        final DataKind kindName = source.getKindForMimetype(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // Several name fields means the structured name kind defines more than one field. A kind
        // missing from the source counts as single-field.
        if(kindName != null && kindName.fieldList != null && kindName.fieldList.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * @return support multiple name fields at a time
     */
    public static boolean isMultipleEditableNameSource( String accountType ) {

    	// SIM account types are checked first and never allow several name fields.
    	if( SIMAccount.isSIMContactAccountType(accountType)) {
    		return false;
    	}

        // A null account type is treated as supporting several name fields.
        if (ExchangeAccountType.isExchangeType(accountType)
                || "com.htc.android.mail.eas".equals(accountType)
                || "com.google".equals(accountType)
                || "com.htc.android.pcsc".equals(accountType)
                || null == accountType) {
        	return true;
        }

        return false;
    }

    public static boolean isExchangeStyleSource(String account_type) {
        return ExchangeAccountType.isExchangeType(account_type)
            || "com.htc.android.mail.eas".equals(account_type);
    }
    
    public static void broadcastFavoriteChangeIntent(Context context){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntent(Context context, long contactId){
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("contact_id", contactId);
        context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntentWithGroupNameString(Context context, long contactId, String groupStringToSend){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id", contactId);
    	intent.putExtra("group_name_string", groupStringToSend);
    	context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteDeletionIntent(Context context, long contactId, boolean is_sim){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id", contactId);
    	intent.putExtra("delete", true);
    	intent.putExtra("isSim", is_sim);
    	context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteIntentWithGroupId(Context context, long contactId,ArrayList<Integer> group_id_list){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id", contactId);
    	intent.putExtra("group_row_id_list", group_id_list);
    	context.sendBroadcast(intent);
    }


    public static void broadcastFavoriteChangeIntent(Context context, String newGroupString){
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("title", newGroupString);
        context.sendBroadcast(intent);
    }
    public static void broadcastFavoriteChangeIntentWithDeltedContactList(Context context, ArrayList<Integer> contactListId, boolean is_sim){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id_list", contactListId);
    	intent.putExtra("delete", true);
    	intent.putExtra("isSim", is_sim);
    	context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntent(Context context, String newGroupString, String oldGroupString){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("title", newGroupString);
    	// There are three cases. A renamed group sends the old title. An empty new title marks the
    	// old group as deleted. An unchanged title sends only "title".
    	if( !newGroupString.equals(oldGroupString) && !TextUtils.isEmpty(newGroupString)) {
    	    intent.putExtra("old_grouptitle", oldGroupString);
    	} else if( TextUtils.isEmpty(newGroupString) ) {
    	    // A null newGroupString also takes this branch, because the first test calls equals on
    	    // it only when it is non-null. Here that means a non-null value with an empty check
    	    // failing first is not possible, so only empty or null reach this line.
    	    Log.e("ContactsUtils", "broadcastFavoriteChangeIntent: group is deleted: " + oldGroupString);
    	    intent.putExtra("old_grouptitle", oldGroupString);
    	    intent.putExtra("group_has_deleted", true);
    	}
    	context.sendBroadcast(intent);
    	triggerExchangeSyc(context);
    }
}
