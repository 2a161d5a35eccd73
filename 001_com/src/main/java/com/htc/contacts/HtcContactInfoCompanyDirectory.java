/*
 * Fills directory-contact fields such as names, phones, email, company and title from a Contact
 * handed in through setContactData. buildAllInfo first calls generateDataModelFromContact, which
 * groups every raw contact's non-empty data items by mime type and collapses each group. It then
 * walks the groups and copies values into the public fields. buildAllInfo does nothing until
 * setContactData has supplied a Contact, so calls must come in that order. getDefaultPhoneNumber
 * then prefers the mobile number found in that pass.
 */
package com.htc.contacts;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.htc.contacts.Collapser;
import com.htc.contacts.common.model.Contact;
import com.htc.contacts.common.model.RawContact;
import com.htc.contacts.common.model.dataitem.DataItem;
import com.htc.contacts.common.model.dataitem.EmailDataItem;
import com.htc.contacts.common.model.dataitem.OrganizationDataItem;
import com.htc.contacts.common.model.dataitem.PhoneDataItem;
import com.htc.contacts.common.model.dataitem.StructuredNameDataItem;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds Linked Directory (Company Directory)contact data for a Contact.
 */
public class HtcContactInfoCompanyDirectory extends HtcContactInfoBase {

    private static final String TAG = "HtcContactInfoCompanyDirectory";
    public String mDisplayName;
    public String mAccountType;
    public String mAccountName;
    public String mAlias;
    public String mFirstName;
    public String mLastName;
    public String mWorkPhone;
    public String mMobilePhone;
    public String mHomePhone;
    public String mNumber;
    public String mEmailAddress;
    public String mCompany;
    public String mTitle;
    public String mOffice;
    
    private Contact mContact;
    
    private List<List<DataItem>> mDataItemsList;    

    /**
     * Uses the base constructor without a URI, so the inherited id stays 0; the URI is only
     * stored.
     */
    public HtcContactInfoCompanyDirectory(Context context, Uri contactUri) {
        super(context);
        this.mContactUri = contactUri;
    }

    @Override
    public void closeAllCursors()
    {
    }

    @Override
    public String getDefaultPhoneNumber() {

        String result = null;
        // mNumber is set only from a mobile-type phone in buildAllInfo. Without one, the first
        // mNumberList entry is used, and an empty list gives null.
        if (mNumber != null) {
            result = mNumber;
        } // if mNumber contains a non-null value

        // otherwise fall back to the first number in the list
        else if (mNumberList.size() != 0) {
            result = mNumberList.get(0).mData;
        }

        return result;
    }

    public void setContactData(Contact data) {
        mContact = data;
    }
    
    /**
     * Build all information and store them to class data member
     */
    @Override
    public synchronized void buildAllInfo() {
        // Without a Contact the fields keep their previous values.
        if (mContact != null) {
            mDisplayName = mContact.getDisplayName();
            sDisplayName = mDisplayName;
            mAccountType = mContact.getDirectoryAccountType(); 
            mAccountName = mContact.getDirectoryAccountName();
            generateDataModelFromContact(mContact);
            if (mDataItemsList != null && !mDataItemsList.isEmpty()) {
                // Within one mime type group the last item with a value wins; for example, two
                // home numbers leave the later one in mHomePhone. Phones of types other than home,
                // work and mobile are ignored.
                for (List<DataItem> dataItems : mDataItemsList) {
                    if (dataItems != null && !dataItems.isEmpty()) {
                        for (DataItem dataItem : dataItems) {
                            if (dataItem != null) {
                                if (dataItem instanceof PhoneDataItem) {
                                    String phoneNumber = ((PhoneDataItem) dataItem).getNumber();
                                    if (!TextUtils.isEmpty(phoneNumber)) {
                                        // A missing Phone.TYPE counts as custom, which matches none
                                        // of the three type constants.
                                        Integer phoneTypeValue = dataItem.getContentValues().getAsInteger(Phone.TYPE);
                                        int phoneType = phoneTypeValue != null ? phoneTypeValue : Phone.TYPE_CUSTOM;
                                        if (Phone.TYPE_HOME == phoneType) {
                                            mHomePhone = phoneNumber;
                                        } else if (Phone.TYPE_WORK == phoneType) {
                                            mWorkPhone = phoneNumber;
                                        } else if (Phone.TYPE_MOBILE == phoneType) {
                                            mMobilePhone = phoneNumber;
                                            // A mobile number also becomes the default returned by
                                            // getDefaultPhoneNumber.
                                            mNumber = phoneNumber;
                                        }
                                    }
                                } else if (dataItem instanceof EmailDataItem) {
                                    String emailAddress = ((EmailDataItem) dataItem).getAddress();
                                    if (!TextUtils.isEmpty(emailAddress)) {
                                        mEmailAddress = emailAddress;
                                    }
                                } else if (dataItem instanceof StructuredNameDataItem) {
                                    // Name and organization parts are copied even when empty,
                                    // since these data items passed the non-empty check in
                                    // generateDataModelFromContact.
                                    mFirstName = ((StructuredNameDataItem) dataItem).getGivenName();
                                    mLastName = ((StructuredNameDataItem) dataItem).getFamilyName();
                                } else if (dataItem instanceof OrganizationDataItem) {
                                    mCompany = ((OrganizationDataItem) dataItem).getCompany();
                                    mTitle = ((OrganizationDataItem) dataItem).getTitle();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
   /** Groups the contact's non-empty data items by mime type and collapses duplicates */
   private void generateDataModelFromContact(Contact data) {
        // Cleared first, so a null Contact leaves no groups from an earlier build.
        mDataItemsList = null;
        if (data != null) {
            Map<String, List<DataItem>> dataItemsMap = new HashMap<String, List<DataItem>>();
            for (RawContact rawContact : data.getRawContacts()) {
                for (DataItem dataItem : rawContact.getDataItems()) {
                    // Each item is tagged with its owning raw contact id and, below, its DataKind;
                    // later code reading the item relies on both.
                    dataItem.setRawContactId(rawContact.getId());
                    final String mimeType = dataItem.getMimeType();
                    if (mimeType != null) {
                        final AccountType accountType = rawContact.getAccountType(mContext);
                        final DataKind dataKind = AccountTypeManager.getInstance(mContext).getKindOrFallback(accountType, mimeType);

                        if (dataKind != null) {
                            dataItem.setDataKind(dataKind);

                            // Items whose display string is empty are dropped, as are items with
                            // no mime type or no DataKind.
                            boolean dataItemValid = !TextUtils.isEmpty(dataItem.buildDataString(mContext, dataKind));
                            if (dataItemValid) {
                                List<DataItem> dataItemListByType = dataItemsMap.get(mimeType);
                                if (dataItemListByType == null) {
                                    dataItemListByType = new ArrayList<DataItem>();
                                    dataItemsMap.put(mimeType, dataItemListByType);
                                }
                                dataItemListByType.add(dataItem);
                            }
                        }
                    }
                }
            }

            List<List<DataItem>> dataItemsList = new ArrayList<List<DataItem>>();
            for (List<DataItem> mimeTypeDataItems : dataItemsMap.values()) {
                // Each group is collapsed in place before being kept; the groups' order follows
                // HashMap iteration and is not stable.
                Collapser.collapseList(mimeTypeDataItems, mContext);
                dataItemsList.add(mimeTypeDataItems);
            }

            // Assigned only after the list is fully built, so buildAllInfo never sees a
            // half-filled list from this pass.
            mDataItemsList = dataItemsList; // reassign to shared data
        }
    }

}
