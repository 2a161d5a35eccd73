/*
 * Plain serializable record of one call-log entry, exposed read-only through ICallLogData getters
 * that return the public fields directly. Callers fill the fields themselves, since there is no
 * constructor logic.
 */
package com.daltedex.smartdialer.net;

import com.daltedex.smartdialer.communication.ICallLogData;
import com.daltedex.smartdialer.communication.ILocationInfo;

import java.io.Serializable;

public class CallLogData implements Serializable, ICallLogData {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	public String networkMnc;

	public String simMnc;
	
	public long date;
	
	public long duration;

	public long ringTime;
	
	public boolean contact;
	
	public String type;
	
	public String otherPhone;
	
	public String thisPhone;

	public LocationData loc;
	
	/**
	 * The only field with an explicit default; every other field starts as null, zero or false
	 * until a caller assigns it.
	 */
	public boolean roaming = false;

	@Override
	public ILocationInfo getLoc() {
		return loc;
	}
	
	@Override
	public boolean getContact() {
		return contact;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public String getNetworkMnc() {
		return networkMnc;
	}

	@Override
	public String getOtherPhone() {
		return otherPhone;
	}

	@Override
	public long getRingTime() {
		return ringTime;
	}

	@Override
	public boolean getRoaming() {
		return roaming;
	}

	@Override
	public String getSimMnc() {
		return simMnc;
	}

	@Override
	public String getThisPhone() {
		return thisPhone;
	}

	@Override
	public String getType() {
		return type;
	}
}
