/*
 * Represents a QR-code card as a PhotoIcon subtype that adds no state of its own, and each
 * constructor forwards to the matching PhotoIcon constructor. Its own CREATOR makes unparcelling
 * build a QRCodeCard instead of a base PhotoIcon.
 */
package com.brasavik.rcs.service.api.client.presence;

import android.os.Parcel;
import android.os.Parcelable;

public class QRCodeCard extends PhotoIcon {
	
   	/**
   	 * Creates the Parcelable object
   	 */
    public static final Parcelable.Creator<QRCodeCard> CREATOR =
    	new Parcelable.Creator<QRCodeCard>() {
    		public QRCodeCard createFromParcel(Parcel source) {
    			return new QRCodeCard(source);
    		}

    		public QRCodeCard[] newArray(int size) {
    			return new QRCodeCard[size];
    		}
    	};

	
	public QRCodeCard(byte[] content, int width, int height, String etag) {
		super(content, width, height, etag);
	}
	
	public QRCodeCard(byte[] content, int width, int height) {
		super(content, width, height);
	}
	
    /**
     * Constructor from a parcel
     * 
     * @param source Source parcel
     */
    public QRCodeCard(Parcel source) {
    	super(source);
    }
}
