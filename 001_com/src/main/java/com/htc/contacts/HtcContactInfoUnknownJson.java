/*
 * Builds contact info for an unknown entry from an already loaded Contact model instead of from a
 * number or address. setContactData must supply the Contact before buildAllInfo, which regroups
 * the contact's data items by MIME type through generateDataModelFromContact. It then copies phone
 * numbers and email addresses from those groups into the inherited number and email lists. The
 * grouped items stay available through getDataItemsList after a build, and completion is always
 * signalled with notifyChanges, even when no Contact was set.
 */
package com.htc.contacts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.contacts.Collapser;
import com.htc.contacts.common.model.Contact;
import com.htc.contacts.common.model.RawContact;
import com.htc.contacts.common.model.dataitem.DataItem;
import com.htc.contacts.common.model.dataitem.EmailDataItem;
import com.htc.contacts.common.model.dataitem.PhoneDataItem;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HtcContactInfoUnknownJson extends HtcContactInfoUnknown {
    private final static String TAG = "HtcContactInfoUnknownJson";
    private Contact mContact;
    private List<List<DataItem>> mDataItemsList;
    /**
     * Uses the context-only parent constructor, so mNumber and mMail stay null and the URI is the
     * only identity held until setContactData is called.
     */
    public HtcContactInfoUnknownJson(Uri contactUri, Context context) {
        super(context);
        this.mContactUri = contactUri;
    }
    public List<List<DataItem>> getDataItemsList() {
        return mDataItemsList;
    }
    public void setContactData(Contact data) {
        mContact = data;
    }
    @Override
    public synchronized void buildAllInfo() {
        // Without a Contact nothing is cleared or rebuilt; the lists keep whatever a previous
        // build left and only the completion notice is sent.
        if(mContact != null) {
            cName = mContact.getDisplayName();
            mNumberList.clear();
            mEmailList.clear();
            generateDataModelFromContact(mContact);
            if(mDataItemsList != null && !mDataItemsList.isEmpty()) {
                boolean needNumberList = true;
                boolean needEmailList = true;
                for(List<DataItem> dataItems:mDataItemsList) {
                    // Scanning stops once both lists have at least one entry. Because the groups
                    // come from a HashMap, the order in which they are visited, and so which ones
                    // get skipped, is not fixed.
                    if(!needNumberList && !needEmailList) {
                        break;
                    }
                    if(dataItems != null && !dataItems.isEmpty()) {
                        DataItem item = null;
                        for(Iterator<DataItem> it = dataItems.iterator();it.hasNext();) {
                            item = it.next();
                            if(item != null) {
                                if(item instanceof PhoneDataItem) {
                                    String phoneNumber = ((PhoneDataItem) item).getNumber();
                                    if(!TextUtils.isEmpty(phoneNumber)) {
                                        HtcContactInfo.ContactInfoEntry entry = new HtcContactInfo.ContactInfoEntry();
                                        entry.mType = 2;
                                        entry.mData = phoneNumber;
                                        mNumberList.add(entry);
                                    }
                                }
                                else if(item instanceof EmailDataItem) {
                                    String emailAddress = ((EmailDataItem) item).getAddress();
                                    if(!TextUtils.isEmpty(emailAddress)) {
                                        HtcContactInfo.ContactInfoEntry entry = new HtcContactInfo.ContactInfoEntry();
                                        entry.mData = emailAddress;
                                        mEmailList.add(entry);
                                    }
                                }
                            }
                        }
                        // Re-evaluated only after a non-empty group, so empty or null groups never
                        // end the scan early.
                        needNumberList = mNumberList.isEmpty();
                        needEmailList = mEmailList.isEmpty();
                    }
                }
            }
        }
        notifyChanges("CONTACT_INFO_COMPLETED", 0L);
    }
    private void generateDataModelFromContact(Contact data) {
        // Reset first so groups from an earlier contact are not returned if this build throws
        // partway through.
        mDataItemsList = null;
        if(data != null) {
            Map<String, List<DataItem>> mimeTypeMap = new HashMap<String, List<DataItem>>();
            List<RawContact> rawContacts = data.getRawContacts();
            List<DataItem> dataItemListByType = null;
            for(RawContact rawContact:rawContacts) {
                List<DataItem> dataItems = rawContact.getDataItems();
                for(DataItem item:dataItems) {
                    // Each item is tagged with its owning raw contact's id before grouping, since
                    // items from several raw contacts end up mixed in the same MIME-type list.
                    item.setRawContactId(rawContact.getId());
                    String mimeType = item.getMimeType();
                    if(mimeType != null) {
                        AccountType accountType = rawContact.getAccountType(mContext);
                        DataKind kind = AccountTypeManager.getInstance(mContext).getKindOrFallback(accountType, mimeType);
                        if(null != kind) {
                            item.setDataKind(kind);
                            // Items whose formatted text is empty for their kind are dropped, so
                            // an entry with no displayable value never reaches the groups or the
                            // lists built from them.
                            boolean shouldBeStored = (!TextUtils.isEmpty(item.buildDataString(mContext, kind)));
                            if(shouldBeStored) {
                                dataItemListByType = mimeTypeMap.get(mimeType);
                                if(null == dataItemListByType) {
                                    dataItemListByType = new ArrayList<DataItem>();
                                    mimeTypeMap.put(mimeType, dataItemListByType);
                                }
                                dataItemListByType.add(item);
                            }
                        }
                    }
                }
            }
            List<List<DataItem>> groupList = new ArrayList<List<DataItem>>();
            Collection<List<DataItem>> valueCollection = mimeTypeMap.values();
            for(List<DataItem> itemList:valueCollection) {
                // Each group passes through Collapser.collapseList before being kept, so any
                // in-place changes it makes to the list are what buildAllInfo later reads.
                Collapser.collapseList(itemList, mContext);
                groupList.add(itemList);
            }
            mDataItemsList = groupList;
        }
    }
}
