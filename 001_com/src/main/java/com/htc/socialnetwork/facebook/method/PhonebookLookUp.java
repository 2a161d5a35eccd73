/*
 * Looks up contacts by email addresses and phone numbers and turns the reply into Phonebook
 * objects. Callers set the optional country code and include-non-FB flag, then call start with the
 * lookup lists, which fills PhonebookLookUpParams and runs the operation. onFacebookResult
 * converts each returned map into a Phonebook held in mPhonebook until recycle() drops it and
 * passes on to the base recycle.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.Phonebook;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.operation.OperationParams;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class PhonebookLookUp extends FacebookOperationAdapter {
    PhonebookLookUpParams mParams;
    /**
     * One Phonebook per map in the last result, in the same order; null before a result arrives
     * and after recycle().
     */
    Phonebook[] mPhonebook;

    public static final String EMAILS = "emails";
    public static final String INCLUDE_NON_FB = "include_non_fb";
    public static final String COUNTRY_CODE = "country_code";
    public static final String NOT_FOR_SYNC = "not_for_sync";
    public static final String PHONES = "phones";

    public PhonebookLookUp(Context c, Auth a,
            OperationParams p) {
        super(c, a, new PhonebookLookUpParams());
        mParams = (PhonebookLookUpParams) getParams();
    }

    public void setIncludeNoFB(boolean include) {
        mParams.include_non_fb = include;
    }

    /**
     *
     * @param countryCode
     *            default country code for numbers in the address book
     */
    public void setCountryCode(String countryCode) {
        mParams.country_code = countryCode;
    }

    /**
     * Protected, so only subclasses or code in this package can start a lookup; the setters above
     * must run first for their values to be in the params when super.start() is reached.
     */
    protected void start(boolean not_for_sync, String[] emails, String[] phones)
            throws SocialException {
        mParams.emails = emails;
        mParams.phones = phones;
        mParams.not_for_sync = not_for_sync;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        // The result must be a Map array: any other type throws ClassCastException and null throws
        // NullPointerException. Example: a reply of three maps gives a three-element mPhonebook,
        // and an empty array gives an empty one.
        Map[] tmp = (Map[]) result;
        final int sz = tmp.length;
        mPhonebook = new Phonebook[sz];
        for (int i = 0; i < sz; i++) {
            mPhonebook[i] = new Phonebook(tmp[i]);
        }
    }

    public static class PhonebookLookUpParams extends FacebookOperationParams {

        public PhonebookLookUpParams(HashMap<String, Object> map) {
            super(map);

            String[] stmp = null;

            // Arrays are assigned by reference, not copied, so later changes to the caller's array
            // show in the params.
            Object tmp = map.get(PHONES);
            if (null != tmp) {
                stmp = (String[]) tmp;
                phones = stmp;
            }

            tmp = map.get(EMAILS);
            if (null != tmp) {
                stmp = (String[]) tmp;
                emails = stmp;
            }

            tmp = map.get(COUNTRY_CODE);
            if (null != tmp) {
                country_code = (String) tmp;
            }
            tmp = map.get(INCLUDE_NON_FB);
            if (null != tmp) {
                include_non_fb = (Boolean) tmp;
            }
            tmp = map.get(NOT_FOR_SYNC);
            if (null != tmp) {
                not_for_sync = (Boolean) tmp;
            }

        }

        @Override
        protected void getMap(HashMap<String, Object> map) {

            map.put(EMAILS, emails);
            map.put(PHONES, phones);
            map.put(INCLUDE_NON_FB, include_non_fb);
            map.put(COUNTRY_CODE, country_code);
            map.put(NOT_FOR_SYNC, not_for_sync);
        }

        public PhonebookLookUpParams() {
            super();
        }

        public String[] emails;
        public boolean include_non_fb;
        public String country_code;
        public boolean not_for_sync;
        public String[] phones;

        @Override
        public void recycle() {
            emails = null;
            phones = null;
            include_non_fb = false;
            country_code = null;

        }
    }

    @Override
    public void recycle() {
        mPhonebook = null;
        super.recycle();
    }
}
