/*
 * Serializable contact holding an id, a display name and a growing list of phone numbers added one
 * at a time after construction.
 */
package com.daltedex.smartdialer.net;

import com.daltedex.smartdialer.communication.IContactData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ContactData implements Serializable, IContactData {
	private static final long serialVersionUID = 1L;

	public long mContactId;

	public String mName;

	public LinkedList<String> mNumbers;

	public ContactData(long contactId, String name) {
		mContactId = contactId;
		mName = name;
		mNumbers = new LinkedList<String>();
	}

	public void addPhone(String number) {
		mNumbers.add(number);
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public List<String> getPhones() {
		// Returns the internal list itself, so later addPhone calls are visible to holders of this
		// list, and changes they make affect this contact.
		return mNumbers;
	}
}
