/*
 * Helpers for a dialer's contact features. They query a contact's email rows, build intents for
 * adding, editing, favoriting and viewing contacts by number, and map phone types to full or short
 * labels. They also broadcast sync pause and resume requests, crop or mask photo bitmaps, and
 * classify CJK characters. All members are static and share no mutable state; each call stands
 * alone apart from the overloaded getPhoneTypeString and the short-label pair, where one method
 * delegates to another.
 */
package com.htc.htcdialer.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import java.lang.Character.UnicodeBlock;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.htcdialer.R;

public class ContactsUtils {
	/**
	 * Content URI under the contacts authority with the extra path segment "blacknumbers".
	 */
	public static final Uri BLOCK_NUMBER_CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "blacknumbers");
    private static final String TAG = "ContactsUtils";

    /**
     * Delegates to HtcContactsContract.Groups; the returned intent is whatever that library builds
     * for the given contact id.
     */
    public static Intent getIntentToAddFavorite(long contactId){
    	return HtcContactsContract.Groups.getAddFavoriteIntent(contactId);
    }

    public static class EmailQueryUtils {
		/**
		 * Projection shared by both email queries; the trailing comments give each column's cursor
		 * index, so reordering entries shifts every index callers read by position.
		 */
		static final String[] COLUMNS = { //
		/*00*/Email._ID, // 0
		/*01*/Email.RAW_CONTACT_ID, // 1
		/*02*/Email.DATA, // 2
		/*03*/Email.TYPE, // 3
		/*04*/"data4", // 4
		/*05*/Email.IS_PRIMARY, // 5
		};

		static final String SELECTION_CONTACT = Email.CONTACT_ID + "= ? ";
		/**
		 * Same contact-id filter narrowed to rows whose IS_PRIMARY flag is 1, so it still takes
		 * exactly one bound argument.
		 */
		private static final String SELECTION_CONTACT_PRIMARY = SELECTION_CONTACT + " "
				+ "AND " + Email.IS_PRIMARY + "= 1";

		/**
		 * Returns null without querying when the resolver is null or the id is zero or negative;
		 * otherwise returns every email row for the contact, which the caller must close.
		 */
		public static Cursor queryContactEmailAddresses(ContentResolver cr, long contactId){
			Cursor cursor = null;
			if (null != cr && contactId > 0)
				cursor = cr.query(Email.CONTENT_URI, COLUMNS, SELECTION_CONTACT, new String[] {Long.toString(contactId)}, null);
			return cursor;
		}
		
		/**
		 * Returns null for a null resolver or a non-positive id. Because the selection only admits
		 * rows with IS_PRIMARY = 1, the first moveToNext lands on a primary row and the loop
		 * breaks there. An empty result leaves the cursor past the end, so callers should check
		 * position or count before reading.
		 */
		public static final Cursor getEmailCursorAndLocateAtPrimary(ContentResolver cr, long contactId) {
			Cursor cursor = null;
			if (null != cr && contactId > 0) {
				cursor = cr.query(Email.CONTENT_URI, COLUMNS, SELECTION_CONTACT_PRIMARY, new String[] {Long.toString(contactId)}, null);
				if (null != cursor) {
					int col = cursor.getColumnIndex(Email.IS_PRIMARY); 
					if (col >= 0) {
						while (cursor.moveToNext()) {
			        		final int isPrimary = cursor.getInt(col);
			        		if (1 == isPrimary)
			        			break;
			        		
			        		cursor.moveToFirst();
			        	}
					} else {
						// Without an IS_PRIMARY column in the result, the cursor is simply placed
						// on the first row.
						cursor.moveToFirst();
					}
				}
			}
			return cursor;
		}
	}


	/**
	 * Opens the new-contact editor with the number prefilled as its phone field.
	 */
	public static Intent createInsertNumberIntent(String number) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_INSERT);
		intent.setData(Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

		return intent;
	}

	/**
	 * Unlike createInsertNumberIntent, this lets the user choose between adding a contact and
	 * adding the number to an existing one, resolved by contact item type.
	 */
	public static Intent createUpdateNumberIntent(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		return intent;
	}

	/**
	 * Returns null when res is null; otherwise returns the label built by the StringBuilder
	 * overload, e.g. "Mobile:" with appendColon true.
	 */
	public static String getPhoneTypeString(Resources res, int type, boolean appendColon){
    	String result = null;
    	if(res != null){
    		StringBuilder sb = new StringBuilder(15);
    		if(getPhoneTypeString(res, type, sb, appendColon)){
    			result = sb.toString();
    		}
    	}
    	return result;
    }

    /**
     * Appends onto whatever output already holds rather than replacing it, and returns false
     * without touching output when either argument is null.
     */
    public static boolean getPhoneTypeString(Resources res, int type, StringBuilder output, boolean appendColon){
    	boolean result = false;
    	if(res != null && output != null){
    		int resId = Phone.getTypeLabelResource(type);
    		output.append(res.getText(resId));
    		if(appendColon)
    			output.append(":");
    		result = true;
    	}
    	return result;
    }
    
    public static void pauseEASSyncWithTag(Context context, String tag) {
		Intent intent = new Intent("com.htc.eas.intent.pauseSync");
		intent.putExtra("com.htc.eas.extra.tag", tag);
		context.sendBroadcast(intent);
	}

	public static void pauseEASSync(Context context) {
		// Uses the same tag string as resumeEASSync, so the two default variants form a matching
		// pair.
		pauseEASSyncWithTag(context, "com.htc.htcdialer");
	}

	public static void resumeEASSyncWithTag(Context context, String tag,
			int delayTime) {
		Intent intent = new Intent("com.htc.eas.intent.resumeSync");
		intent.putExtra("com.htc.eas.extra.tag", tag);
		intent.putExtra("com.htc.eas.extra.delayTime", delayTime);
		context.sendBroadcast(intent);
	}

	public static void resumeEASSync(Context context) {
		// Sends the same default tag as pauseEASSync and passes 10000 as the delay extra.
		resumeEASSyncWithTag(context, "com.htc.htcdialer", 10000);
	}
	
	/**
	 * Returns an nSize by nSize RGB_565 bitmap, so any transparency in the source is lost. A
	 * non-square source is cropped to its centered square before scaling: for 400x300 the offset
	 * is (400-300)/2 = 50, giving source rect (50,0,350,300). A square source is scaled whole.
	 */
	public static Bitmap getCenterCropBitmap(Bitmap bmSrc, int nSize) {
		Bitmap bmDst = Bitmap.createBitmap(nSize, nSize, Bitmap.Config.RGB_565);
		Canvas canvasDst = new Canvas(bmDst);
		
		int nSrcW = bmSrc.getWidth();
		int nSrcH = bmSrc.getHeight();
		boolean bSrcLandscape;
		
		if (nSrcW != nSrcH && bmSrc != null) {
			// draw center crop image
			
			// set src landscape flag
			if (nSrcW > nSrcH) {
				bSrcLandscape = true;
			} else {
				bSrcLandscape = false;
			}
			
			// get center crop image according to src is landscape 
			if (bSrcLandscape) {
				int nOffset = (nSrcW - nSrcH) / 2;
				Rect srcRect = new Rect(nOffset, 0, nOffset + nSrcH, nSrcH);
				Rect dstRect = new Rect(0, 0, nSize, nSize);
				
				canvasDst.drawBitmap(bmSrc, srcRect, dstRect, new Paint());
			} else {
				int nOffset = (nSrcH - nSrcW) / 2;
				Rect srcRect = new Rect(0, nOffset, nSrcW, nOffset + nSrcW);
				Rect dstRect = new Rect(0, 0, nSize, nSize);
				
				canvasDst.drawBitmap(bmSrc, srcRect, dstRect, new Paint());
			}
		} else {
			// draw the whole src scaled to the target size
			canvasDst.drawBitmap(bmSrc, 
									new Rect(0, 0, nSrcW, nSrcH), 
									new Rect(0, 0, nSize, nSize), 
									new Paint());
		}
		
		return bmDst;
	}
	
	/**
	 * Builds a bitmap sized to the mask resource, scales bmSrc to fill it, then draws the mask's
	 * alpha channel over it with the CLEAR transfer mode. The mask and its alpha copy are recycled
	 * before returning; bmSrc is not, and the caller owns the result.
	 */
	public static Bitmap getApplyMaskBitmap(Resources res, Bitmap bmSrc, int nMaskID) {
		// create mask bitmap
		Bitmap bmMask = BitmapFactory.decodeResource(res, nMaskID);
		Bitmap bmAlpha = bmMask.extractAlpha();

		// create bitmap to return
		Bitmap bmRet = Bitmap.createBitmap(bmAlpha.getWidth(), bmAlpha.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmRet);

		// draw src bitmap with full size
		c.drawBitmap(bmSrc, 
				new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight()),
				new Rect(0, 0, bmRet.getWidth(), bmRet.getHeight()), 
				null);

		// clear the area covered by the mask's alpha
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		c.drawBitmap(bmAlpha, 
					new Rect(0, 0, bmAlpha.getWidth(), bmAlpha.getHeight()),
					new Rect(0, 0, bmRet.getWidth(), bmRet.getHeight()), 
					p);

		if (bmMask != null) {
			bmMask.recycle();
		}

		if (bmAlpha != null) {
			bmAlpha.recycle();
		}
		
		return bmRet;
	}
	
	/**
	 * Tests only the block of a single UTF-16 unit, so characters from supplementary planes
	 * (passed as surrogates) return false. General punctuation, CJK symbols and
	 * halfwidth/fullwidth forms also count, e.g. U+2026 or a fullwidth 'A' returns true, while
	 * ASCII 'A' returns false.
	 */
	public static final boolean isChineseCharacter(char in) {
		boolean result = false;
		
        UnicodeBlock ub = UnicodeBlock.of(in);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
        	result = true;
        	
        }

        return result;
	}
	
	/**
	 * Several types share a short label, e.g. TYPE_WORK_MOBILE shows as mobile and
	 * TYPE_COMPANY_MAIN as work. Unlisted types set index to 0, which makes the method return an
	 * empty string, since resource ids are positive.
	 */
	public static String getPhoneNumberTypeShortString(Resources resource, int type) {
	    int index;
	    switch(type) {
	      case Phone.TYPE_CUSTOM:
	    	  index = R.string.phone_type_custom_short;
	          break;
	      case Phone.TYPE_HOME:
	    	  index = R.string.phone_type_home_short;
	          break;
	      case Phone.TYPE_MOBILE:
	      case Phone.TYPE_WORK_MOBILE:
	    	  index = R.string.phone_type_mobile_short;
	          break;
	      case Phone.TYPE_WORK:
	      case Phone.TYPE_COMPANY_MAIN:
	    	  index = R.string.phone_type_work_short;
	          break;
	      case Phone.TYPE_FAX_WORK:
	      case Phone.TYPE_FAX_HOME:
	      case Phone.TYPE_OTHER_FAX:
	    	  index = R.string.phone_type_fax_short;
	    	  break;
	      case Phone.TYPE_PAGER:
	      case Phone.TYPE_WORK_PAGER:
	    	  index = R.string.phone_type_pager_short;
	    	  break;
	      case Phone.TYPE_OTHER:
	    	  index = R.string.phone_type_other_short;
	    	  break;
	      case Phone.TYPE_CALLBACK:
	    	  index = R.string.phone_type_callback_short;
	    	  break;
	      case Phone.TYPE_CAR:
	    	  index = R.string.phone_type_car_short;
	    	  break;
	      case Phone.TYPE_ISDN:
	    	  index = R.string.phone_type_isdn_short;
	    	  break;
	      case Phone.TYPE_MAIN:
	    	  index = R.string.phone_type_main_short;
	    	  break;
	      case Phone.TYPE_RADIO:
	    	  index = R.string.phone_type_radio_short;
	    	  break;
	      case Phone.TYPE_TELEX:
	    	  index = R.string.phone_type_telex_short;
	    	  break;
	      case Phone.TYPE_TTY_TDD:
	    	  index = R.string.phone_type_tty_tdd_short;
	    	  break;
	      case Phone.TYPE_ASSISTANT:
	    	  index = R.string.phone_type_assistant_short;
	    	  break;
	      case Phone.TYPE_MMS:
	    	  index = R.string.phone_type_mms_short;
	    	  break;
	    	  
	      default:
	    	  index = 0;
	          break;
	    }

	    return (index > 0 ? resource.getString(index) : "");
	}
	
	/**
	 * Returns "" for a null context and for unmapped types, so the colon is only added after a
	 * real label.
	 */
	public static String getPhoneNumberTypeShortStringWithColon(Context context, int type) {
	    String result;
	    if(context == null) {
	      result = "";
	    } else {
	      result = getPhoneNumberTypeShortString(context.getResources(), type);
	      if(!TextUtils.isEmpty(result))
	        result += ":";
	    }

	    return result;
	}
	
	/**
	 * Returns null and logs when the number is empty. Otherwise the number goes both into the data
	 * URI path and into the "number" extra. SINGLE_TOP plus CLEAR_TOP lets an existing instance of
	 * the target activity be reused rather than stacked.
	 */
	public static final Intent getViewUnknownCardIntent(String strNumber){
		Intent intent = null;
		if(!TextUtils.isEmpty(strNumber)){
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.withAppendedPath(HtcContactsContract.UnknownContact.CONTENT_URI,
					                            strNumber));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("number", strNumber);
		}else{
			Log.e(TAG, " getViewUnknownCardIntent with numm number!!");
		}
		return intent;
	}
	
	/**
	 * Puts the id straight into the where clause and sets STARRED to 1 or 0. It returns the row
	 * count reported by the provider for UPDATE_FAVORITE_URI, and expects a non-null resolver.
	 */
	public final static int setContactsAsFavorite(ContentResolver cr, long contactId, boolean favor) {
		Uri uri = HtcContactsContract.Contacts.UPDATE_FAVORITE_URI;
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, favor ? 1 : 0);
		String where = Contacts._ID + "  = " + contactId;
		return cr.update(uri, values, where, null);
	}
}
