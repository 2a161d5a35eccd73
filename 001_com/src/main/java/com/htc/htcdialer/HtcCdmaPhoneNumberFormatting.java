/*
 * Reformats a typed dial string into North American dash groups and keeps the cursor in step with
 * the added or removed dashes. A text watcher is expected to call beforeTextChanged, onTextChanged
 * and afterTextChanged in that order. The first records whether one dash is being deleted, the
 * second stores the cursor end, and the third removes the digit beside a deleted dash before
 * reformatting. formatPhoneNumber chooses the path: legal strings go through formatNanpNumber and
 * all others lose their dashes. mTextCursor and mDigits are static, so every instance and the
 * static formatter share one cursor and one target widget.
 */
package com.htc.htcdialer;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.Locale;

public class HtcCdmaPhoneNumberFormatting {
	private static String TAG = "HtcCdmaPhoneNumberFormatting";
	private static boolean DBG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final int NANP_STATE_DIGIT = 1;
	private static final int NANP_STATE_PLUS = 2;
	private static final int NANP_STATE_ONE = 3;
	private static final int NANP_STATE_DASH = 4;
	private static int sFormatType;
	private static Locale sCachedLocale;
	private boolean mFormatting;
	private boolean mDeletingHyphen;
	private int mHyphenStart;
	private boolean mDeletingBackward;
	/**
	 * Cursor offset captured in onTextChanged. formatNanpNumber lowers it for each dash removed
	 * before it and raises it for each dash inserted at or before it.
	 */
	private static int mTextCursor = 0; 
	/**
	 * Widget whose selection is moved after dashes are inserted. It is set on every
	 * afterTextChanged call, so it may still be null if only the static formatter has run.
	 */
	private static AccumulatorText mDigits;
	
    public void afterTextChanged(Editable EditText, AccumulatorText input) {
    	mDigits = input;
        // The dash itself is already gone at this point. Backspacing over "555-|1" also deletes
        // the 5 before the dash, and a forward delete removes the 1 after it. Without this step,
        // reformatting would just put the dash back.
        if (mDeletingHyphen && mHyphenStart > 0) {
            if (mDeletingBackward) {
                if (mHyphenStart - 1 < EditText.length()) {
                    EditText.delete(mHyphenStart - 1, mHyphenStart);
                }
            } else {
                if (mHyphenStart < EditText.length()) {
                    EditText.delete(mHyphenStart, mHyphenStart + 1);
                }
            }
        }
        setPhoneNumberFormat(EditText);
    }

    public void setFormattingDone() {
    	mFormatting = false;
    }
    
    /**
     * Flags a deletion only when exactly one character, a '-', is removed with no replacement and
     * the selection is collapsed. If the cursor sits just after the dash (selStart == start + 1),
     * the deletion is a backspace; otherwise it is a forward delete.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int selStart = Selection.getSelectionStart(s);
        int selEnd = Selection.getSelectionEnd(s);
        if (s.length() > 1
                && count == 1
                && after == 0
                && s.charAt(start) == '-'
                && selStart == selEnd) {
            mDeletingHyphen = true;
            mHyphenStart = start;
            if (selStart == start + 1) {
                mDeletingBackward = true;
            } else {
                mDeletingBackward = false;
            }
        } else {
            mDeletingHyphen = false;
        }
    }

    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {
    	mTextCursor = Selection.getSelectionEnd(input);
    }
    
    private void setPhoneNumberFormat(Editable text){
		  int originalCursor = mTextCursor;
		  int cursor = originalCursor;
	      String dialString = text.toString().trim();
	      dialString = formatPhoneNumber(dialString);
	      if (!TextUtils.isEmpty(dialString)) {
	    	  // take the cursor as adjusted by the formatting
	    	  cursor = mTextCursor;
	    	  text.replace(0, text.length(), dialString);
	      }
	      if( cursor <= text.length() && cursor != originalCursor && mDigits != null){
	    	  if(dialString.contains("-")){
	    		  mDigits.setSelection(cursor);
	    	  }
	      }
    }
    
    /**
     * Null input returns null. For example, "5551234567" passes isLegalPhoneNumber and becomes
     * "555-123-4567". "55512345678" has eleven digits without a leading 1, so it fails the check
     * and is returned with any dashes stripped.
     */
    public static String formatPhoneNumber(String str) {
        if (str == null) {
            return null;
        }
        
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(str);
        
        if(isLegalPhoneNumber(str)) {
        	formatNanpNumber(sBuilder);
        } else {
            removeHythen(sBuilder);
        }
        return sBuilder.toString(); 
    }
    private static void removeHythen(Editable number) {
        for (int i = 0; i < number.length();) {
            if (number.charAt(i) == '-') {
                number.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }
    
 /**
  * Works on a copy with the dashes removed. It counts digits, plus a '+' only in the first
  * position, up to the first ',' or ';'. Any other character before that pause makes the number
  * illegal.
  */
 private static boolean isLegalPhoneNumber(String src) {
	    
    SpannableStringBuilder t_dislString = new SpannableStringBuilder(src);
    removeHythen(t_dislString);
    String phonenumber = t_dislString.toString();
 if (!PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.extractNetworkPortion(src))) {
        return false;
    }
    else {
        int nPausePosition = -1;
        int nDigitNum = 0;
        for(int p = 0; p < phonenumber.length(); p++) {
            if((('0' <= phonenumber.charAt(p) && phonenumber.charAt(p) <= '9') || (phonenumber.charAt(p) == '+' && p == 0)) && (nPausePosition == -1)) {
                nDigitNum++;
            }
            else if((Character.toLowerCase(phonenumber.charAt(p)) == Character.toLowerCase(',')
                    || Character.toLowerCase(phonenumber.charAt(p)) == Character.toLowerCase(';')) && (nPausePosition == -1)) {
                nPausePosition = p;
                break;
            }
            else if(!('0' <= phonenumber.charAt(p) && phonenumber.charAt(p) <= '9')) {
                return false;
            }
        }
        // Length limits are 11 counted characters with a leading '1', 10 otherwise, and 12 when
        // the string starts with '+'. After a pause one extra character is allowed. For example,
        // "5551234567,123" counts 10, and 10 - 1 = 9 ≤ 10, so it is legal.
        if(nDigitNum > 0) {
            if((nPausePosition == -1) && ((nDigitNum <= "1nnnnnnnnnn".length() && phonenumber.charAt(0) == '1') || (nDigitNum <= "nnnnnnnnnn".length() && phonenumber.charAt(0) != '1') || (nDigitNum <= "+1nnnnnnnnnn".length() && phonenumber.charAt(0) == '+'))) {
                    return true;
            }
            else if((nPausePosition != -1) && (((nDigitNum - 1) <= "1nnnnnnnnnn".length() && phonenumber.charAt(0) == '1') || ((nDigitNum - 1) <= "nnnnnnnnnn".length() && phonenumber.charAt(0) != '1') || ((nDigitNum - 1 )<= "+1nnnnnnnnnn".length() && phonenumber.charAt(0) == '+')) ){
                    return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
 }

    /**
     * Strips existing dashes, then records where new ones belong and inserts them. A leading 1, or
     * +1, is counted in skip and gets its own dash. A '+' not followed by 1, a '+' after position
     * 0, or any unknown character restores the saved text unchanged. A ',' or ';' stops the scan,
     * so anything after the pause keeps its form.
     */
    public static void formatNanpNumber(Editable text) {
    	int length = text.length();
    	CharSequence saved = text.subSequence(0, length);
        for(int i = 0; i < text.length();) {
        	if(text.charAt(i) == '-') {
        		text.delete(i, i +1);
        		if(mTextCursor > i){
        			mTextCursor--;
        		}
        	}else {
        		i++;
        	}
        }
        length = text.length();

        // Holds at most three dash positions: after a leading 1, and before the 4th and 7th local
        // digits.
        int []dashPositions = new int[3];
        int numDashes = 0;
        int state = NANP_STATE_DIGIT;
        int numDigits = 0;
        int skip = 0;

        boolean bExitLoop = false;
        
        for(int i = 0; i < length && bExitLoop == false; i++) {
        	switch(text.charAt(i)) {
        		case '1':
        			if(numDigits == 0 || state == NANP_STATE_PLUS) {
        				state = NANP_STATE_ONE;
        				numDigits++;
        				skip++;
        				break;
        			}
        		case '0':
        		case '2':
        		case '3':
        		case '4':
        		case '5':
        		case '6':
        		case '7':
        		case '8':
        		case '9':
        			if(state == NANP_STATE_PLUS) {
        				text.replace(0, length, saved);              
            			return;
        			} else if(state == NANP_STATE_ONE) {
        				dashPositions[numDashes++] = i;
        			}  else if(state != NANP_STATE_DASH && (numDigits - skip == 3 || numDigits - skip == 6)) {
        				dashPositions[numDashes++] = i;
        			}
        			state = NANP_STATE_DIGIT; 
        			numDigits++;
        			break;

        		case '-':
        			state = NANP_STATE_DASH;
        			break;

        		case '+':
        			if(i == 0) {
            			state = NANP_STATE_PLUS;
            			break;
            		}
        			text.replace(0, length, saved);              
        			return;
        		case ',':
        		case ';':
        			bExitLoop =true;
        			break;
        		default:
        			text.replace(0, length, saved);              
        			return;
        	}
        }
        
        // Seven local digits form a plain local number, so the last recorded dash is dropped. For
        // example, "5551234" has dashes recorded at 3 and 6 and ends as "555-1234".
        if(numDigits == skip + 7) {
        	numDashes--;
        }

        for(int i = 0; i < numDashes; i++) {
        	int pos = dashPositions[i];
        	
        	// A dash is inserted once there are enough digits to need it. Tracing "15551234567":
        	// skip=1 and numDigits=11, giving dashes at 1, 4 and 7 and the result
        	// "1-555-123-4567".
        	if((numDigits > 5 + skip && numDashes == skip + 1 )
        	|| (numDigits > 7 + skip && numDashes == skip + 2 )
        	|| (skip == 1 && i == 0)
        	) {
    			// pos + i accounts for the i dashes already inserted to the left, each of which
    			// shifts later positions by one.
    			text.replace(pos + i, pos + i, "-");
    			if (mTextCursor >= pos + i) {
    				mTextCursor++;
				}
		        if(mDigits !=null && mTextCursor <= mDigits.length()){
		        	mDigits.setSelection(mTextCursor);
		        }else
		        	Log.w(TAG, "mDigits is null");
        	}
    	}

        length = text.length();
        
        // Removes any dash left at the end so the text never ends with a separator.
        while(length > 0 && text.charAt(length - 1) == '-') {
    		length--;
    		text.delete(length, length + 1);
        }
    }
}
