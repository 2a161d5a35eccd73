package com.htc.contacts.model;

import com.htc.contactssub.R;

/** The account type of Exchange (ActiveSync) accounts. */
public class ExchangeAccountType extends BaseAccountType {
    public static final String ACCOUNT_TYPE_AOSP = "com.android.exchange";
    public static final String ACCOUNT_TYPE_GOOGLE = "com.google.android.exchange";

    public ExchangeAccountType(String type) {
        accountType = type;
        titleRes = R.string.contact_type_exchange;
        addCommonKinds();
    }

    public static boolean isExchangeType(String type) {
        return ACCOUNT_TYPE_AOSP.equals(type) || ACCOUNT_TYPE_GOOGLE.equals(type);
    }

    @Override
    public boolean areContactsWritable() {
        return true;
    }
}
