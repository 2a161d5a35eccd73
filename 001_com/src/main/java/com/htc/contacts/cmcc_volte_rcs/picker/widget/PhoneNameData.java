/*
 * Holds the phone number, display name, photo reference, account type, and contact and raw contact
 * IDs of one picked phone entry. All values are set once in the constructor and are only read
 * afterwards through getters, so an instance does not change after it is built.
 */
package com.htc.contacts.cmcc_volte_rcs.picker.widget;

/**
 * Store phone number and name.
 */
public class PhoneNameData {
    private String mPhone;
    private String mName;
    private long mPhotoId;
    private String mAccountType;
    private String mPhotoURI;
    private long mPersonId;
    private long mRawContactId;

    /**
     * Constructor.
     * @param phone phone number
     * @param name name
     * @param photoId photo ID
     * @param accountType account type
     * @param photoUri photo uri
     * @param persionId contact_id of the contact
     * @param rawContactId raw_contact_id of the contact
     */
    public PhoneNameData(String phone, String name, long photoId, String accountType, String photoUri, long persionId, long rawContactId){
        // Values are stored as given, with no checks: null strings and any ID, negative ones
        // included, are accepted.
        mPhone     = phone;
        mName      = name;
        mPhotoId   = photoId;
        mAccountType = accountType;
        mPhotoURI  = photoUri;
        // The persionId argument is kept as the person ID that getPersonId returns.
        mPersonId = persionId;
        mRawContactId = rawContactId;
    }

    /**
     * @return phone number which we got
     */
    public String getPhone(){
        return mPhone;
    }

    /**
     * @return the name we got
     */
    public String getName(){
        return mName;
    }

    public long getPhotoId() {
        return mPhotoId;
    }

    public String getPhotoURI() {
        return mPhotoURI;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public long getPersonId() {
        return mPersonId;
    }

    public long getRawContactId() {
        return mRawContactId;
    }
}
