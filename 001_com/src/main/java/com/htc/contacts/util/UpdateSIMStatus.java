/*
 * Turns the outcome of saving a contact to a SIM into a RESULT_* code and then into text for the
 * user. processSIMUpdateErrorUri reads the error Uri returned by a SIM write and picks a code. The
 * public getSIMErrorDescirptionResource turns that code into a message, with SIM-side failures
 * resolved per slot. parseMTKSIMErrorCode maps two MTK provider error codes to exceptions whose
 * messages follow the same "MemoryFull/flags" shape the Uri parser reads.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.contactssub.R;

/**
 * A static class to parse SIM update error codes to contact results.
 */
public class UpdateSIMStatus{
    /**
     * Result codes produced by processSIMUpdateErrorUri and consumed by
     * getSIMErrorDescirptionResource; RESULT_UNCHANGED maps to no message (-1 or an empty string).
     */
    public static final int RESULT_UNCHANGED = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int RESULT_INVALID_PHONENUMBER = 3;
    public static final int RESULT_WITHOUT_VALID_DATA = 4;
    public static final int RESULT_SIM_ADN_FULL = 5;
    public static final int RESULT_SIM_ERROR = 6;
    public static final int RESULT_SIM_ANR_FULL = 7;
    public static final int RESULT_SIM_EMAIL_FULL = 8;
    
    
    /**
     * Bit flags carried in the number after the last '/' of a "MemoryFull" error string; several
     * may be set at once, so they are tested with masks.
     */
    private static final int FLAG_SIM_SAVE_EMAIL_FULL = 0x01;
    private static final int FLAG_SIM_SAVE_ANR1_FULL = 0x02;
    private static final int FLAG_SIM_SAVE_ANR2_FULL = 0x04;
    
    /**
     * Only email-full (-12) and storage-full (-3) throw; every other code, including failures such
     * as -1 or -10, returns normally. "MemoryFull/1" carries flag 1, FLAG_SIM_SAVE_EMAIL_FULL, in
     * the form the Uri parser reads.
     */
    public static void parseMTKSIMErrorCode(int error){
        switch (error) {
            case UpdateSIMStatus.MTK_ERROR_ICC_PROVIDER_EMAIL_FULL:
                throw new UnsupportedOperationException("MemoryFull/1");
            case UpdateSIMStatus.MTK_ERROR_ICC_PROVIDER_STORAGE_FULL:
                throw new UnsupportedOperationException("AdnFull");
            default:
                break;
        }
    }
    
    /**
     * -10 - General failure
     */
    public static final int MTK_ERROR_ICC_PROVIDER_GENERIC_FAILURE = -10;
    /**
     * 1 - no error
     */
    public static final int MTK_ERROR_ICC_PROVIDER_NO_ERROR = 1;
    /**
     * -1 - Number too long
     */
    public static final int MTK_ERROR_ICC_PROVIDER_NUMBER_TOO_LONG = -1;
    /**
     * -2 - Text too long
     */
    public static final int MTK_ERROR_ICC_PROVIDER_TEXT_TOO_LONG = -2;
    /**
     * -3 - Storage full
     */
    public static final int MTK_ERROR_ICC_PROVIDER_STORAGE_FULL = -3;
    /**
     * -4 - SIM is not ready
     */
    public static final int MTK_ERROR_ICC_PROVIDER_NOT_READY = -4;
    /**
     * -5 - Password error
     */
    public static final int MTK_ERROR_ICC_PROVIDER_PASSWORD_ERROR = -5;
    /**
     * -6 - ANR too long
     */
    public static final int MTK_ERROR_ICC_PROVIDER_ANR_TOO_LONG = -6;
    /**
     * -11 - ADN list not exist
     */
    public static final int MTK_ERROR_ICC_PROVIDER_ADN_LIST_NOT_EXIST = -11;
    /**
     * -12 - Email capacity full
     */
    public static final int MTK_ERROR_ICC_PROVIDER_EMAIL_FULL = -12;
    /**
     * -13 - Email too long
     */
    public static final int MTK_ERROR_ICC_PROVIDER_EMAIL_TOOLONG = -13;
    /**
     * -14 - Save ANR fail
     */
    public static final int MTK_ERROR_ICC_PROVIDER_ANR_SAVE_FAILURE = -14;
    /**
     * -15 - Wrong ADN format
     */
    public static final int MTK_ERROR_ICC_PROVIDER_WRONG_ADN_FORMAT = -15;
    /**
     * 0 - unknown
     */
    public static final int MTK_ERROR_ICC_PROVIDER_UNKNOWN = 0;
    
    /**
     * Parses the error URI returned from a SIM update into a RESULT_* value.
     */
    public static int processSIMUpdateErrorUri(Uri errorUri) {
        // Defaults to success, so any non-null Uri that matches neither known error Uri and does
        // not start with "MemoryFull" is reported as a success.
        int result = RESULT_SUCCESS;
        // -1 means no flags were parsed. A tail that itself parses to -1 ("MemoryFull/-1") is
        // therefore handled like an unparsable one and ends as ADN full.
        int errorFlags = -1;
        // A null Uri is treated as a general SIM error rather than a success.
        if (errorUri == null) {
            result = RESULT_SIM_ERROR;
        } else if(errorUri.equals(HtcTelephonyUtils.IccContentAccessErrors.ADN_FULL_URI)){
            result = RESULT_SIM_ADN_FULL;
        } else if(errorUri.equals(HtcTelephonyUtils.IccContentAccessErrors.ERROR_URI)){
            result = RESULT_SIM_ERROR;
        } else {
            // Uris that match no known constant are inspected as text for the "MemoryFull" prefix.
            String error = errorUri.toString();
            if (error != null && error.startsWith("MemoryFull")) {
                // Requires at least one character after the slash. "MemoryFull/" has its slash as
                // the last character, so no parsing happens and the result is ADN full.
                int index = error.lastIndexOf('/');
                if (index > 0 && (index + 1) < error.length()) {
                    String errorStr = error.substring(index+1);
                    if (!TextUtils.isEmpty(errorStr)) {
                        try {
                            errorFlags = Integer.parseInt(errorStr);
                        } catch (NumberFormatException e) {
                            errorFlags = -1;
                        }
                    }
                }
                // ANR bits are checked before the email bit, so "MemoryFull/3" (0x01|0x02) gives
                // ANR full. "MemoryFull/1" gives email full, and "MemoryFull/8" sets no known bit
                // and gives ADN full.
                if (errorFlags != -1) {
                    if ((errorFlags & FLAG_SIM_SAVE_ANR1_FULL) > 0) {
                        result = RESULT_SIM_ANR_FULL;
                    } else if ((errorFlags & FLAG_SIM_SAVE_ANR2_FULL) > 0) {
                        result = RESULT_SIM_ANR_FULL;
                    } else if ((errorFlags & FLAG_SIM_SAVE_EMAIL_FULL) > 0) {
                        result = RESULT_SIM_EMAIL_FULL;
                    } else {
                        result = RESULT_SIM_ADN_FULL;
                    }
                } else {
                    // A "MemoryFull" string with no number, or one that is not an integer, falls
                    // back to ADN full.
                    result = RESULT_SIM_ADN_FULL;
                }
            }
        }

        return result;
    }

    
    /**
     * Maps a result code to a string resource id. RESULT_UNCHANGED gives -1, and any unlisted code
     * keeps the initial saved-contact id.
     */
    private static int getSIMErrorDescirptionResource(int updateResult) {
        int result = R.string.contactSavedToast;
        if (updateResult == RESULT_SUCCESS) {
            result = R.string.contactSavedToast;
        } else if (updateResult == RESULT_FAILURE) {
            result = R.string.contactSavedErrorToast;
        } else if (updateResult == RESULT_INVALID_PHONENUMBER) {
            result = R.string.htc_forbid_emergency_number;
        } else if (updateResult == RESULT_WITHOUT_VALID_DATA) {
            result = R.string.add_at_least_one_data;
        } else if (updateResult == RESULT_SIM_ADN_FULL) {
            result = R.string.sim_adn_full;
        } else if (updateResult == RESULT_SIM_ERROR) {
            result = R.string.htc_sim_error;
        } else if ((RESULT_SIM_ANR_FULL == updateResult) || (RESULT_SIM_EMAIL_FULL == updateResult)) {
            result = R.string.sim_anr_or_email_full;
        } else if (updateResult == RESULT_UNCHANGED) {
            result = -1;
        }
        return result;
    }

    /**
     * Resolves the message text. Results from the app side use context.getString, so context must
     * be non-null for them. SIM-side results go through ResourcesUtils.CustomizationString with
     * the slot, so the text can be chosen per SIM slot.
     */
    public static String getSIMErrorDescirptionResource(Context context, int updateResult, int slot) {
        String result;
        if (updateResult == RESULT_SUCCESS) {
            result = context.getString(R.string.contactSavedToast);
        } else if (updateResult == RESULT_FAILURE) {
            result = context.getString(R.string.contactSavedErrorToast);
        } else if (updateResult == RESULT_INVALID_PHONENUMBER) {
            result = context.getString(R.string.htc_forbid_emergency_number);
        } else if (updateResult == RESULT_WITHOUT_VALID_DATA) {
            result = context.getString(R.string.add_at_least_one_data);
        } else if (updateResult == RESULT_SIM_ADN_FULL) {
            result = ResourcesUtils.CustomizationString.getString(R.string.sim_adn_full, slot);
        } else if (updateResult == RESULT_SIM_ERROR) {
            result = ResourcesUtils.CustomizationString.getString(R.string.htc_sim_error, slot);
        } else if ((RESULT_SIM_ANR_FULL == updateResult) || (RESULT_SIM_EMAIL_FULL == updateResult)) {
            result = ResourcesUtils.CustomizationString.getString(R.string.sim_anr_or_email_full, slot);
        } else if (updateResult == RESULT_UNCHANGED) {
            // An empty string lets callers detect "nothing changed" and show nothing.
            result = "";
        } else {
            // Unknown codes fall back to the saved-contact text instead of an error.
            result = context.getString(R.string.contactSavedToast);
        }
        return result;
    }
}
