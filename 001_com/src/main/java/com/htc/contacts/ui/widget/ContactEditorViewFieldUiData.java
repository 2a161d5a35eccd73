/*
 * Works out which data kinds the contact editor can offer across a contact's raw-contact deltas,
 * and whether a new entry of each kind may still be inserted. updateFieldFlags resets every flag,
 * then for each visible delta looks up its account type and walks that type's editable data kinds,
 * matching each kind by MIME type. A kind with a field list sets its support flag, and any
 * existing entries of that MIME type in the delta clear its insert flag. Flags only move away from
 * their reset values, so results add up across deltas: support holds if any account allows the
 * kind, and insertion is blocked if any delta already holds an entry.
 */
package com.htc.contacts.ui.widget;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityDeltaList;
import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactEditorViewFieldUiData {
	// For common data for each ContactDelta
	boolean mSupportPhone = false;
	boolean mSupportEmail = false;
	boolean mSupportEvent = false;
	boolean mSupportIm = false;
	boolean mSupportPostal = false;
	boolean mSupportOrganization = false;
	boolean mSupportNote = false;
	boolean mSupportNickname = false;
	boolean mSupportWebsite = false;
	boolean mSupportSipAddress = false;
	boolean mSupportRelationship = false;
	// Insert is disabled once a field already has data
	boolean mInsertPhone = true;
	boolean mInsertEmail = true;
	boolean mInsertEvent = true;
	boolean mInsertIm = true;
	boolean mInsertPostal = true;
	boolean mInsertOrganization = true;
	boolean mInsertNote = true;
	boolean mInsertNickname = true;
	boolean mInsertWebsite = true;
	boolean mInsertSip = true;
	boolean mInsertRelationship = true;
	
	/**
	 * List of per-field string maps whose keys are the two constants below.
	 */
	ArrayList<HashMap<String, String>> mFieldData = new ArrayList<HashMap<String, String>>();
	final static String FieldDataMapKey_Display = "field_display"; 
	final static String FieldDataMapKey_Type = "field_type";
	
	/**
	 * The flags describe only the list from the latest call, because resetFlag runs first.
	 * Example: two visible deltas whose account types both allow phones, the first holding one
	 * phone and the second none, end with mSupportPhone true and mInsertPhone false.
	 */
	void updateFieldFlags(EntityDeltaList deltaList, AccountTypeManager accountTypes) {
		// Reset all flags before updating them.
		resetFlag();

		// Now update every flags for delta list.
		final int cDeltaCount = deltaList.size();
		// Traversal each delta to check account type.
		int nMimeEntriesCount;
		for (int iDeltaIndex = 0; iDeltaIndex < cDeltaCount; ++iDeltaIndex) {
			final EntityDelta delta = deltaList.get(iDeltaIndex);
			final ValuesDelta ves = delta.getValues();
			// Hidden deltas add neither support nor existing entries.
			if(!ves.isVisible()) {
				continue;
			}
			final String accountType = ves.getAsString(RawContacts.ACCOUNT_TYPE);
			final String dataSet = ves.getAsString(RawContacts.DATA_SET);
	        // The data set tells apart account types that share one account type string.
	        final AccountType type = accountTypes.getAccountType(accountType, dataSet);

			// Check each editable data kind of the account type.
			for (DataKind kind : type.getSortedDataKinds()) {
				// Read-only kinds are skipped, so a kind that an account offers only read-only
				// leaves its support flag false.
				if (!kind.editable) {
					continue;
				}
				final String mime = kind.mimeType;
				// Reset for each kind, so a count never carries over from another kind or delta;
				// only entries in the current delta are counted.
				nMimeEntriesCount = 0;

				nMimeEntriesCount += delta.getMimeEntriesCount(mime, true);

				if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					// A kind without a field list does not count as supported, and its entries do
					// not block insertion.
					if (kind.fieldList != null) {
						this.mSupportPhone = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertPhone = false;
						}
					}
				} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportEmail = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertEmail = false;
						}
					}
				} else if (Event.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportEvent = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertEvent = false;
						}
					}
				} else if (Im.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportIm = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertIm = false;
						}
					}
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportPostal = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertPostal = false;
						}
					}
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportOrganization = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertOrganization = false;
						}
					}
				} else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportNote = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertNote = false;
						}
					}
				} else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportNickname = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertNickname = false;
						}
					}
				} else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportWebsite = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertWebsite = false;
						}
					}
				} else if (SipAddress.CONTENT_ITEM_TYPE.equals(mime)) {
					// SIP address is hidden when the feature is not supported.
					this.mSupportSipAddress = true;
					// With the feature off, both SIP flags end false whatever entries exist; with
					// it on, support is set even when the kind has no field list.
					if(!FeatureUtil.supportSipAdderss()){
					    	this.mInsertSip = false;
					        this.mSupportSipAddress = false;
					}
					if (kind.fieldList != null) {
						// As with the other kinds, existing entries block inserting another.
						if (nMimeEntriesCount > 0) {
							this.mInsertSip = false;
						}
					}
				} else if (Relation.CONTENT_ITEM_TYPE.equals(mime)) {
					if (kind.fieldList != null) {
						this.mSupportRelationship = true;
						if (nMimeEntriesCount > 0) {
							this.mInsertRelationship = false;
						}
					}
				}
			}
		}
	}
	/**
	 * Restores the defaults, with no kind supported and every kind insertable; updateFieldFlags
	 * depends on this, since it only sets support to true and insert to false.
	 */
	void resetFlag() {
		this.mSupportPhone = false;
		this.mSupportEmail = false;
		this.mSupportEvent = false;
		this.mSupportIm = false;
		this.mSupportPostal = false;
		this.mSupportOrganization = false;
		this.mSupportNote = false;
		this.mSupportNickname = false;
		this.mSupportWebsite = false;
		this.mSupportSipAddress = false;
		this.mSupportRelationship = false;
		this.mInsertPhone = true;
		this.mInsertEmail = true;
		this.mInsertEvent = true;
		this.mInsertIm = true;
		this.mInsertPostal = true;
		this.mInsertOrganization = true;
		this.mInsertNote = true;
		this.mInsertNickname = true;
		this.mInsertWebsite = true;
		this.mInsertSip = true;
		this.mInsertRelationship = true;
	}
}
