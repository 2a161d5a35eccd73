/*
 * Reads display fields from a SearchableObjectData whose object is a SearchableCallLog when
 * sectionIndex is 0 and a SearchableContactData for any other section. Call-log rows reach their
 * contact through DialerService.mContactsMap using the call log's contactId, and the name, photo,
 * VIP and blacklist lookups all go through getContact. getNumber combines getContactId and
 * getPhoneIndex, where a phone index of -1 means the call log's own number is used instead of a
 * contact phone. cacheReady clears the shared mLastContact field.
 */
package com.htc.dialerservice.util;

import android.text.TextUtils;

import com.htc.dialerservice.DialerService;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;

import java.util.HashMap;

public class SearchableObjectUtils {

	private static final String TAG = "SearchableObjectUtils";
	/**
	 * Holds the contact last resolved from a call log's contactId; only getContact sets it and
	 * cacheReady resets it to null.
	 */
	static SearchableContactData mLastContact;

	public static void cacheReady() {
		mLastContact = null;
	}

	public static SearchableContactData getContact(SearchableObjectData searchObj) {
		SearchableContactData contact = null;
		if (searchObj != null){
			// Section 0 rows carry a SearchableCallLog, so they are cast and resolved through the
			// map; other sections already hold the contact itself.
			if(searchObj.sectionIndex == 0){
				SearchableCallLog callLog = ((SearchableCallLog) searchObj.object);
				// A contactId of 0 or less marks a call log that is not linked to a contact, so
				// null is returned and mLastContact keeps its earlier value.
				if(callLog != null && callLog.contactId > 0){
					mLastContact = DialerService.mContactsMap.get(callLog.contactId);
					contact = mLastContact;
				}
			}else{
				contact = (SearchableContactData)searchObj.object;
			}
		}
		return contact;
	}
	public static String getName(SearchableObjectData searchObj) {
		String name = getContactName(searchObj);
		// Falls back to the call log's cname only when no contact name exists; for contact rows
		// getCname always returns null.
		if(TextUtils.isEmpty(name))name = getCname(searchObj);
		
		return name;
	}
	
	public static String getContactName(SearchableObjectData searchObj) {
		SearchableContactData contact = getContact(searchObj);
		return contact!= null && !TextUtils.isEmpty(contact.name)?contact.name:null;
	}

	public static String getCname(SearchableObjectData searchObj) {
		if(searchObj != null && searchObj.sectionIndex == 0){
			SearchableCallLog callLog = ((SearchableCallLog) searchObj.object);
			if(callLog != null && !TextUtils.isEmpty(callLog.cname)){
				return callLog.cname;
			}
		}
		return null;
	}

	public static String getNumber(SearchableObjectData searchObj, SearchableContactData preLoadedContact, HashMap<Long, Integer> clIdPhId) {
		return getNumber(searchObj, false, preLoadedContact, clIdPhId);
	}	
	
	/**
	 * Passing callLog as true forces a section 0 row to return the call log's own number.
	 * Otherwise the number comes from the contact's phones at getPhoneIndex, and an index not
	 * below phoneCount gives null.
	 */
	public static String getNumber(SearchableObjectData searchObj, boolean callLog, SearchableContactData preLoadedContact, HashMap<Long, Integer> clIdPhId) {
		String number = null;
		if(searchObj != null){
			final long contactId = getContactId(searchObj);
			final int phoneIndex = getPhoneIndex(searchObj, clIdPhId);
			if(searchObj.sectionIndex == 0){
				final SearchableCallLog callLog2 = ((SearchableCallLog) searchObj.object);
				if (callLog2 == null)
					return number;
				if(callLog || phoneIndex < 0) //this is a calllog OR index indicate this is from calllog -> return the latest number
					return callLog2.number;
			}
			
			// preLoadedContact lets a caller skip the map lookup; without it, an unlinked call log
			// looks up contactId 0.
			SearchableContactData contact = preLoadedContact != null ? preLoadedContact : DialerService.mContactsMap.get(contactId);
			if(contact != null && contact.phones != null && phoneIndex < contact.phoneCount){
				number = contact.phones[phoneIndex].number;
			}
		}
		return number;
	}
	
	public static long getContactId(SearchableObjectData searchObj) {
		long contactId = 0;
		if(searchObj != null){
			if(searchObj.sectionIndex == 0){
				SearchableCallLog callLog = ((SearchableCallLog) searchObj.object);
				if(callLog != null && callLog.contactId > 0){
					contactId = callLog.contactId;
				}
			}else{
				SearchableContactData contact = ((SearchableContactData)searchObj.object);
				if(contact != null && contact.id > 0){
					contactId = contact.id;
				}
			}
		}
		return contactId;	
	}
	/**
	 * Example with merging enabled: call log id 7 is looked up under key -7, and a stored 2 gives
	 * index 2. A missing key gives -1 for a call log and 0 for a contact. With merging disabled,
	 * contacts use searchObj.phoneIndex and call logs always get -1.
	 */
	public static int getPhoneIndex(SearchableObjectData searchObj, HashMap<Long, Integer> clIdPhIndex) {
		int phoneIndex = 0;
		if(searchObj != null){
			final long calllogId = getCallLogId(searchObj);
			if(FeatureUtil.isEnableMergeContact()) {
				if(clIdPhIndex != null) {
					//call logs are keyed by their negated id, contacts by contact id
					Integer index = clIdPhIndex.get(calllogId > 0 ? -calllogId : getContactId(searchObj));
					if(index != null)
						phoneIndex = index;
					else if(calllogId <= 0)
						phoneIndex = 0;
					else
						phoneIndex = -1; //not in clIdPhIndex and the searchObj is a call log -> use the call log number
				}else if(calllogId <= 0)
					phoneIndex = 0;
				else
					phoneIndex = -1;
			}else if(calllogId <= 0){
				phoneIndex = searchObj.phoneIndex;
			} else
				phoneIndex = -1;
		}
		return phoneIndex;
	}
	public static long getCallLogId(SearchableObjectData searchObj) {
		long callLogId = 0;
		// Contacts and null objects yield 0, which getPhoneIndex treats as "not a call log".
		if(searchObj != null && searchObj.sectionIndex == 0 && searchObj.object != null){
			callLogId = ((SearchableCallLog) searchObj.object).id;
		}
		return callLogId;		
	}

	public static boolean hasPhoto(SearchableObjectData searchObj) {
		SearchableContactData contact = getContact(searchObj);
		// A photoId of 0 or below counts as having no photo.
		return (contact!= null && contact.photoId > 0)?true:false;
	}

	public static int isVip(SearchableObjectData searchObj) {
		int ret = 0;
		if (searchObj != null) {
			SearchableContactData contact = getContact(searchObj);
			if (contact != null) {
				ret = contact.mVip;
			}
		}
		return ret;
	}

	public static int isBlacklist(SearchableObjectData searchObj) {
		int ret = 0;
		// Call-log rows always report 0 here, even when they are linked to a contact.
		if (searchObj.sectionIndex != 0){
			SearchableContactData contact = getContact(searchObj);
			if (contact != null) {
				ret = contact.mSendToVoicemail;
			}
		}
		return ret;
	}
	public static long getPhotoId(SearchableObjectData searchObj) {
		// -1 signals that no contact was resolved; otherwise the contact's own photoId is returned
		// as stored.
		long ret = -1;
		SearchableContactData contact = getContact(searchObj);
		if (contact != null) {
			ret = contact.photoId;
		}
		return ret;
	}

	public static boolean isCallLog(SearchableObjectData searchObj) {
		return searchObj != null && searchObj.sectionIndex == 0;
	}
	
	public static int getCallLogBearerType(SearchableObjectData searchObj) {
		int bearerType = 0;
		if(searchObj != null && searchObj.sectionIndex == 0){
			SearchableCallLog callLog = ((SearchableCallLog) searchObj.object);
			if (callLog != null) {
				bearerType = callLog.bearerType;
			}
		}
		return bearerType;
	}

}
