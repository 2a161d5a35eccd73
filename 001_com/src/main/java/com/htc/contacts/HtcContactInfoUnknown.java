/*
 * Models a caller or sender that matches no stored contact, built either from a phone number with
 * a presentation code or from a bare email address. buildAllInfo chooses a display name and fills
 * a single-entry number or email list, then announces completion through notifyChanges. The
 * getters hand back the raw number, presentation and mail values given at construction.
 */
package com.htc.contacts;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;

public class HtcContactInfoUnknown extends HtcContactInfoBase {
    private final static String TAG = "HtcContactInfoUnknown";
    public String mNumber;
    public int mPresentation;
    private String mMail;
    private boolean mUnknownMailType = false;

    public HtcContactInfoUnknown(String number, int presentation, Context context) {
        super(context);
        mNumber = number;
        mMail = null;
        mUnknownMailType = false;
        mContactType = 0;
        mPresentation = presentation;
    }

    /**
     * The flag is set to true whatever boolean is passed; the argument mainly lets this overload
     * be told apart from the (String, int) number constructor. mPresentation is left at its
     * default of 0 here.
     */
    public HtcContactInfoUnknown(String mail, boolean unknownMailType, Context context) {
        super(context);
        mNumber = null;
        mMail = mail;
        mUnknownMailType = true;
        mContactType = 0;
    }

    public HtcContactInfoUnknown(Context context) {
        super(context);
        mContactType = 0;
    }

    @Override
    public synchronized void buildAllInfo() {
        // Mail entries skip presentation and number handling entirely: the address itself becomes
        // the display name and the only email entry.
        if(mUnknownMailType) {
            sDisplayName = mMail;
            mContactType = 0;
            updateEmails();
        }
        else {
            // presentation 3: unknown caller, 2: private number
            if(3 == mPresentation) {
                fullName = mContext.getString(ResourcesUtils.getUnknowContactsStringSource());
            }
            else if(2 == mPresentation) {
                fullName = mContext.getString(ResourcesUtils.getPrivateNumberStringSource());
            }
            else {
                // Reached for any other presentation code, e.g. 1: a number equal to the device's
                // voicemail number gets the voicemail label, otherwise a non-empty cName wins over
                // the raw digits.
                if(mNumber.equals(getVoiceMailNumber())) {
                    fullName = mContext.getString(com.htc.contactssub.R.string.nn_voicemail);
                }
                else {
                    if (!TextUtils.isEmpty(cName)) {
                        fullName = cName;
                    } else {
                        fullName = mNumber;
                    }
                }
            }
            sDisplayName = fullName;
            mContactType = 0;
            HtcContactInfo.ContactInfoEntry entry = new HtcContactInfo.ContactInfoEntry();
            entry.mType = 2;
            entry.mData = mNumber;
            updateNumberType();
            // Clearing first makes repeated builds replace the list with exactly this one entry
            // rather than accumulating duplicates.
            mNumberList.clear();
            mNumberList.add(entry);
        }
        notifyChanges("CONTACT_INFO_COMPLETED", 0L);
    }

    @Override
    public String getDefaultPhoneNumber() {
        return mNumber;
    }

    public int getPresentation() {
        return mPresentation;
    }

    public boolean isUnknownMailType() {
        return mUnknownMailType;
    }

    private String getVoiceMailNumber() {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getVoiceMailNumber();
    }

    /**
     * Recomputed on each build from the current voicemail number and emergency number list, so
     * changes to either are picked up the next time buildAllInfo runs.
     */
    private void updateNumberType() {
        String[] emergencyNumbers = PhoneUtils.getEmergencyNumbers();
        String voiceMailNumber = getVoiceMailNumber();
        mNumberType = PhoneUtils.getType(mNumber, mPresentation, voiceMailNumber, emergencyNumbers);
    }

    @Override
    protected void updateEmails() {
        mEmailList.clear();
        HtcContactInfo.ContactInfoEntry entry = new HtcContactInfo.ContactInfoEntry();
        entry.mData = mMail;
        mEmailList.add(entry);
    }

    @Override
    public void closeAllCursors() {

    }

    public String getDefaultMailAddress() {
        return mMail;
    }
}
