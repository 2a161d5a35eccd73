package com.daltedex.smartdialer.net;

import com.daltedex.smartdialer.communication.ILocationInfo;

import java.io.Serializable;

/**
 * Where a call was made, kept with its call log entry for upload.
 */
public class LocationData implements Serializable, ILocationInfo {
	private static final long serialVersionUID = 1L;

	public Double latitude;

	public Double longitude;

	public String address;

	public String city;

	@Override
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public Double getLongitude() {
		return longitude;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getCity() {
		return city;
	}
}
