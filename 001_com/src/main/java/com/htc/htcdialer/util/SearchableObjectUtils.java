/*
 * Reads contact, call-log, name, number, photo and flag details out of a SearchableObjectData
 * search result, where sectionIndex tells what it wraps: 0 means item.object is a
 * SearchableCallLog, and any other value means it is treated as a SearchableContactData. Most
 * getters go through getContact, which picks its source by FeatureUtil.isRemoteServiceExist().
 * Without the remote service it looks contacts up in DialerService.mContactsMap; with it, it
 * builds or patches the contact from the contact_* fields carried on the item. getContact shares
 * one static cache, mLastContact, across all calls, and cacheReady clears it. getNumber combines
 * getContactId and getPhoneIndex to pick one phone of the contact.
 */
package com.htc.htcdialer.util;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ListAdapter;

import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.assist.IDialerListAdapter;

import java.util.HashMap;

public class SearchableObjectUtils {
	private static final String TAG = "SearchableObjectUtils";
	/**
	 * Last contact fetched from DialerService.mContactsMap for a call-log item. It is reused when
	 * the next call-log item has the same contactId, so repeated rows for one contact skip the map
	 * lookup.
	 */
	static SearchableContactData mLastContact = null;

	/**
	 * Call this whenever DialerService.mContactsMap may have changed, because a cached entry whose
	 * id still matches is returned without consulting the map.
	 */
	public static void cacheReady() {
		mLastContact = null;
	}

	/**
	 * Returns null for a null item, for a call-log item with no linked contact (contactId or
	 * contact_id not above 0), and for a non-call-log item whose object is not a
	 * SearchableContactData.
	 */
	public static SearchableContactData getContact(final SearchableObjectData item) {
		SearchableContactData data = null;
		if (item != null) {
			if (item.sectionIndex == 0) {
				SearchableCallLog log = (SearchableCallLog) item.object;
				if (!FeatureUtil.isRemoteServiceExist()) {
					if (log != null && log.contactId > 0 ) {
						// With the same id as last time, the cached object is returned without a
						// map lookup. A miss overwrites the cache even when the map returns null,
						// so a null result is never reused as a hit.
						if (mLastContact != null && mLastContact.id == log.contactId) {
							data = mLastContact;
						} else {
							mLastContact = DialerService.mContactsMap.get(log.contactId);
							data = mLastContact;
						}
					}
				} else {
					// On the remote path the call log carries no contact object, so a fresh
					// SearchableContactData is assembled from the item's contact_* and photo
					// fields on every call; nothing is cached.
					if (item.contact_id > 0 ) {
						data =  new SearchableContactData();
						data.id = item.contact_id;
						data.name = item.contact_name;
						data.phones = item.contact_phones;
						data.photoId = item.photoId;
						data.photoFileId = item.photoFileId;
						data.phoneCount = item.contact_phoneCount;
						data.extType = item.contact_extType;
					}
				}
			} else {
				if (SearchableContactData.class.isInstance(item.object)) {
					// The item's own object is modified in place: its phones and phoneCount are
					// overwritten with contact_phones and contact_phoneCount, so the returned
					// reference is item.object itself.
					if (FeatureUtil.isRemoteServiceExist()) {
						data = (SearchableContactData) item.object;
						data.phones = item.contact_phones;
						data.phoneCount = item.contact_phoneCount;
					} else {
						data = (SearchableContactData) item.object;
					}
				}
			}
		}
		return data;
	}

	/**
	 * Prefers the contact's name and falls back to the call log's cname only when that is null or
	 * empty, so a non-call-log item with no contact name yields null.
	 */
	public static String getName(final SearchableObjectData item) {
		String name = null;
		name = getContactName(item);
		if (TextUtils.isEmpty(name)) {
			name = getCname(item);
		}
		return name;
	}

	public static String getContactName(final SearchableObjectData item) {
		String name = null;
		SearchableContactData contact = getContact(item);
		if (contact != null && !TextUtils.isEmpty(contact.name)) {
			name = contact.name;
		}
		return name;
	}

	/**
	 * Only call-log items (sectionIndex 0) can supply a cname; every other item, and an empty
	 * cname, gives null.
	 */
	public static String getCname(final SearchableObjectData item) {
		String name = null;
		if(item != null) {
			if(item.sectionIndex == 0) {
				SearchableCallLog log = (SearchableCallLog)item.object;
				if(log != null && !TextUtils.isEmpty(log.cname)) {
					name = log.cname;
				}
			}
		}
		return name;
	}
	
	/**
	 * Same as the full overload with isCallLogApp set to false.
	 */
	public static String getNumber(final SearchableObjectData item, final SearchableContactData contact, final HashMap<Long, Integer> phoneIndex) {
		return getNumber(item, false, contact, phoneIndex);
	}
	/**
	 * For a call-log item, the logged number is returned directly when isCallLogApp is true or
	 * getPhoneIndex gave a negative index. Otherwise both item kinds use phones[indexPhone] of the
	 * contact. For example, a merged call-log item whose map holds 2 under its negated log id
	 * returns the contact's third phone. Returns null when the contact or phone array is missing
	 * or the index is not below the phone count.
	 */
	public static String getNumber(final SearchableObjectData item, boolean isCallLogApp, final SearchableContactData contact, final HashMap<Long, Integer> phoneIndex) {
		String number = null;
		if (item != null) {
			long contactId = getContactId(item);
			int indexPhone = getPhoneIndex(item, phoneIndex);
			if (item.sectionIndex == 0) {
				SearchableCallLog log = (SearchableCallLog) item.object;
				if (log == null) return number;
				if (isCallLogApp || indexPhone < 0) {
					return log.number;
				}
			}
			
			// On the local path, the caller-supplied contact wins; only when it is null is the
			// contact fetched by id from DialerService.
			if (!FeatureUtil.isRemoteServiceExist()) {
				SearchableContactData tmp = contact;
				if (tmp == null) {
					tmp = DialerService.getContactById(contactId);
				}
				if (tmp != null && tmp.phones != null && indexPhone < tmp.phoneCount) {
					number = tmp.phones[indexPhone].number;
				}
			} else {
				// The remote path ignores the contact parameter and reads the phones carried on
				// the item itself.
				SearchablePhone[] phones = item.contact_phones;
				int phoneNum = item.contact_phoneCount;
				if (phones != null && indexPhone < phoneNum && phones[indexPhone] != null) {
					number = phones[indexPhone].number;
				}
			}
		}
		return number;
	}

	/**
	 * Returns 0 when no id is found. A positive id is accepted from either item kind. For contact
	 * items, ids of -5000 or below are also returned when FeatureUtil.isSupportTouchPal() holds,
	 * so callers cannot assume the result is 0 or positive.
	 */
	public static long getContactId(final SearchableObjectData item) {
		long contactId = 0;
		if (item != null) {
			if (item.sectionIndex == 0) {
				SearchableCallLog log = (SearchableCallLog) item.object;
				if (log != null && log.contactId > 0) {
					contactId = log.contactId;
				}
			} else {
				SearchableContactData contact = (SearchableContactData) item.object;
				if(FeatureUtil.isSupportTouchPal() && contact != null && contact.id <= -5000) {
					// Contact is from TouchPal Service
					contactId = contact.id;
				} else {
    				if (contact != null && contact.id > 0) {
    					contactId = contact.id;
    				}
				}
			}
		}
		return contactId;
	}
	
	/**
	 * Returns a phone index into the contact, or -1 meaning no specific phone, in which case
	 * getNumber falls back to the call log's own number. A null item gives 0. With merged
	 * contacts, the map is keyed by the negated call-log id for call logs and by the contact id
	 * otherwise, so log id 7 looks up key -7 and never collides with contact 7. A missing entry
	 * gives 0 for contacts and -1 for call logs. Without merging, contacts use their own
	 * phoneIndex and call logs get -1.
	 */
	public static int getPhoneIndex(final SearchableObjectData sData, final HashMap<Long, Integer> phoneIndex) {
		int indexPhone = -1;
		if (sData == null) {
			indexPhone = 0;
		} else {
			long callLogId = SearchableObjectUtils.getCallLogId(sData);
			if (FeatureUtil.isEnableMergeContact()) {
				if (phoneIndex == null) {
					if (callLogId <= 0) {
						indexPhone = 0;
					}
				} else {
					Integer indexPhones = phoneIndex.get((callLogId>0 ? -callLogId : SearchableObjectUtils.getContactId(sData)));
					if (indexPhones == null) {
						if (callLogId <= 0) {
							indexPhone = 0;
						}
					} else {
						indexPhone = indexPhones.intValue();
					}
				}
			} else if (callLogId <=0){
				indexPhone = sData.phoneIndex;
			}
		}
		return indexPhone;
	}
	
	/**
	 * Returns 0 for a null item, a non-call-log item, or a call-log item with a null object.
	 */
	public static long getCallLogId(final SearchableObjectData item) {
		long logId = 0;
		if (item != null && item.sectionIndex == 0 && item.object != null) {
			SearchableCallLog log = (SearchableCallLog)item.object;
			logId = log.id;
		}
		return logId;
	}

	/**
	 * Type-checked lookup that returns null instead of throwing when the object is not a
	 * SearchableCallLog.
	 */
	public static SearchableCallLog getCallLog(final SearchableObjectData item) {
		SearchableCallLog log = null;
		if (item != null && item.sectionIndex == 0 && SearchableCallLog.class.isInstance(item.object)) {
			log = (SearchableCallLog) item.object;
		}
		return log;
	}

	/**
	 * True only when the resolved contact has a positive photoId.
	 */
	public static boolean hasPhoto(final SearchableObjectData item) {
		SearchableContactData contacts = getContact(item);
    	if (contacts != null && contacts.photoId > 0) {
    		return true;
    	}
    	return false;
	}
	
	/**
	 * Returns the contact's mVip value unchanged, or 0 when there is no contact.
	 */
	public static int isVip(final SearchableObjectData item) {
		int vip = 0;
		if(item != null) {
			SearchableContactData contact = getContact(item);
			if(contact != null) {
				vip = contact.mVip;
			}
		}
		return vip;
	}
	
	/**
	 * The item must not be null, because sectionIndex is read first. Call-log items always give 0;
	 * contact items give the contact's mSendToVoicemail value.
	 */
	public static int isBlacklist(final SearchableObjectData item) {
		int blacklist = 0;
		if(item.sectionIndex != 0) {
			SearchableContactData contact = getContact(item);
			if(contact != null) {
				blacklist = contact.mSendToVoicemail;
			}
		}
		return blacklist;
	}
	
	/**
	 * -1 means no contact was resolved; a contact without a photo returns its own photoId, which
	 * may be 0.
	 */
	public static long getPhotoId(final SearchableObjectData item) {
		SearchableContactData contact = getContact(item);
		if(contact != null) {
			return contact.photoId;
		}
		return -1;
	}
	
	/**
	 * Needs an adapter implementing IDialerListAdapter, because number and phone type come from
	 * the adapter while name, id and photo flag come from this class. Any other adapter, or a null
	 * item, logs a warning and returns null.
	 */
	public static SimpleContactInfo convertToSimpleContactInfo(final SearchableObjectData item, final ListAdapter adapter) {
		SimpleContactInfo info = null;
		if (item != null && adapter != null && (adapter instanceof IDialerListAdapter) ) {
			IDialerListAdapter dAdapter = (IDialerListAdapter)adapter;
			info = new SimpleContactInfo();
			info.name = SearchableObjectUtils.getContactName(item);
			info.number = dAdapter.getNumber(item);
			info.personId = SearchableObjectUtils.getContactId(item);
			info.numberType = dAdapter.getPhoneType(item);
			info.bHasPhoto = SearchableObjectUtils.hasPhoto(item);
		} else {
			Log.w(TAG, "convertToSimpleContactInfo erroe data:"+item +" adapter:"+adapter);
		}
		return info;
	}

	public static boolean isCallLog(final SearchableObjectData item) {
		boolean ret = false;
		if (item != null ) {
			if(item.sectionIndex == 0) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Defaults to 1 for items that are not call logs or that carry no log object.
	 */
	public static int getNumberPersentation(final SearchableObjectData item) {
		int per = 1;
		if (item != null ) {
			if(item.sectionIndex == 0) {
				SearchableCallLog log = (SearchableCallLog) item.object;
				if (log != null) {
					per = log.numberPresentation;
				}
			}
		}
		return per;
	}
	
	/**
	 * Returns 0 unless the item is a call log with a non-null log object.
	 */
	public static int getCallLogBearerType(final SearchableObjectData item) {
		int type = 0;
		if (item != null ) {
			if(item.sectionIndex == 0) {
				SearchableCallLog log = (SearchableCallLog) item.object;
				if (log != null) {
					type = log.bearerType;
				}
			}
		}
		return type;
	}
	
}
