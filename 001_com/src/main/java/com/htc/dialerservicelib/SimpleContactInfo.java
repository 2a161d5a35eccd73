package com.htc.dialerservicelib;

/**
 * Simple Contact Information for Display on the main Screen.
 */
public class SimpleContactInfo {

    /**
     * Keys naming each field, for passing the info through key-value containers such as extras.
     */
    public static final String LOOKUP = "lookup";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String NUMBER_TYPE = "numberType";
    public static final String PERSON_ID = "personId";
    public static final String PERSON_LOOKUP_KEY = "personLookupKey";
    public static final String HAS_PHOTO = "hasPhoto";
    public static final String RECORD_NUMBER = "recordNumber";
    public static final String RAW_CONTACT_ID = "raw_contact_id";
	
    public boolean bHasPhoto;
    public String lookup;
	public String name;
	public long personId;
	public  String personIdString;
	public long recordNumber;
    public long raw_contact_id;
	public String number;
    public int numberType;
	
	
	/**
	 * get the person id string.
	 */
	public String getPersonIdString() {
		return personIdString;
	}
	/**
	 * set the person id string.
	 */
	public void setPersonIdString(String val) {
		personIdString = val;
	}
	
	/**
	 * get the record number.
	 */
	public long getRecordNumber() {
		return recordNumber;
	}
	/**
	 * set the record number.
	 */
	public void setPersonIdString(long val) {
		recordNumber = val;
	}
    /**
     * get the raw contact id.
     */
    public long getRawContactId() {
        return raw_contact_id;
    }
    /**
     * set the raw contact id.
     */
    public void setRawContactId(long val) {
        raw_contact_id = val;
    }
    /**
     * get the lookup.
     */
    public String getLookup() {
        return lookup;
    }
    /**
     * set the lookup.
     */
    public void setLookup(String val) {
        lookup = val;
    }
}
