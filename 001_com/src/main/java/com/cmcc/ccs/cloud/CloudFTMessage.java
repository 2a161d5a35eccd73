package com.cmcc.ccs.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.brasavik.rcs.service.api.client.messaging.InstantMessage;

public class CloudFTMessage extends InstantMessage implements Parcelable {	
	public static final String MIME_TYPE = "application/cloudfile";	
	public static final Parcelable.Creator<CloudFTMessage> CREATOR = new Parcelable.Creator<CloudFTMessage>() {
		public CloudFTMessage createFromParcel(Parcel source) {
			return new CloudFTMessage(source);
		}

		public CloudFTMessage[] newArray(int size) {
			return new CloudFTMessage[size];
		}
	};
	
	private String filename = null;
	private long filesize = 0L;
	private String downloadurl = null;
	
	/**
	 * Reads the superclass state first, then filename, filesize and downloadurl, in the same order
	 * writeToParcel writes them; the two sides must change together.
	 */
	public CloudFTMessage(Parcel source) {
		super(source);
		
		// A null filename or download URL comes back from a parcel as an empty string, not null.
		this.filename = source.readString();
		this.filesize = source.readLong();
		this.downloadurl = source.readString();
	}
	
	public CloudFTMessage(String id, String from, String content, boolean inmrequested, String mimetype, String displayname,
			String filename, long filesize, String downloadurl) {
		super(id, from, content, inmrequested, mimetype, displayname);
		
		this.filename = filename;
		this.filesize = filesize;
		this.downloadurl = downloadurl;
	}
	
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
	       // The superclass data goes first so that super(source) in the parcel constructor reads
	       // it back before the subclass fields.
	       super.writeToParcel(dest, flags);
           // null strings are written as empty strings
	       dest.writeString(filename != null ? filename : "");
	       dest.writeLong(filesize);
	       dest.writeString(downloadurl != null ? downloadurl : "");
   		   
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	
	@Override
	public String toString() {
		return "filename=" + filename + ", filesize=" + filesize + ", downloadurl=" + downloadurl;
	}
}
