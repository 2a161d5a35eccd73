package com.brasavik.rcs.service.api.client.messaging;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ft HTTP information
 * 
 */
public class FtHttpInfo implements Parcelable {
	/**
	 * Contact
	 */
	private String contact;

	/**
	 * Session Id
	 */
	private String sessionId;

	/**
	 * Chat Id
	 */
	private String chatId;

	/**
	 * Name
	 */
	private String name;

	/**
	 * Path
	 */
	private String path;

	/**
	 * File size
	 */
	private long size;

	/**
	 * Type
	 */
	private int type;

	/**
	 * Message Id
	 */
	private String msgId;

	/**
	 * Download url
	 */
	private String url;

	/**
	 * Upload Tid
	 */
	private String tid;

	/**
	 * Total size
	 */
	private long totalSize;

	/**
	 * Hash part of the resume info
	 */
	private String hash = null;

	/**
	 * Mime type
	 */
	private String mime = null;
	
	/**
	 * File Transfer Id
	 */
	private String fileTransferId = null;

	/**
	 * Create a FtHttpInfo object from a Parcel
	 * 
	 * @param source
	 *            Parcel source
	 */
	public FtHttpInfo(Parcel source) {
		// Fields are read in exactly the order writeToParcel writes them, with the same types.
		// Adding, removing or reordering a field on one side without the other shifts every later
		// value.
		msgId = source.readString();
		contact = source.readString();
		type = source.readInt();
		chatId = source.readString();
		sessionId = source.readString();
		url = source.readString();
		name = source.readString();
		path = source.readString();
		tid = source.readString();
		size = source.readLong();
		totalSize = source.readLong();
		hash = source.readString();
		mime = source.readString();
		fileTransferId = source.readString();
	}
	
	/**
	 * Constructor
	 * 
	 * @param msgId message id
	 * @param contact Contact id
	 * @param type Type
	 * @param sessionId Session id
	 * @param chatId ChatId
	 * @param name Filename
	 * @param path File path
	 * @param url Download url
	 * @param tid Upload tid
	 * @param size File size
	 * @param totalSize total size
	 * @param resumeInfo Hash and file transfer id, separated by a comma
	 * @param mime Mime type
	 */
	public FtHttpInfo(String msgId, String contact, int type,
			String sessionId, String chatId, String name, String path,
			String url, String tid, long size, long totalSize,
			String resumeInfo, String mime) {
		this.msgId = msgId;
		this.contact = contact;
		this.type = type;
		this.sessionId = sessionId;
		this.chatId = chatId;
		this.name = name;
		this.path = path;
		this.url = url;
		this.tid = tid;
		this.size = size;
		this.totalSize = totalSize;
		this.mime = mime;

		if (resumeInfo != null) {
			// The resume info is split on commas. For "h1,ft7", hash is "h1" and fileTransferId is
			// "ft7". Any parts after the second are ignored. A null resumeInfo leaves both fields
			// null.
			String[] resumeSplit = resumeInfo.split(",");
			if (resumeSplit != null) {
				if (resumeSplit.length > 0) {
					this.hash = resumeSplit[0];
				}

				// String.split drops trailing empty parts, so "h1," yields one part and
				// fileTransferId stays null. ",ft7" yields an empty hash.
				if (resumeSplit.length > 1) {
					this.fileTransferId = resumeSplit[1];
				}
			}
		}
	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation.
	 * 
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are flagged.
		return 0;
	}

	/**
	 * Write FtHttpInfo object to a parcel
	 * 
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as "", so an object rebuilt from a Parcel returns "" where the
		// original returned null. Callers receiving a parceled copy cannot tell null from empty.
		dest.writeString(msgId == null ? "" : msgId);
		dest.writeString(contact == null ? "" : contact);
		dest.writeInt(type);
		dest.writeString(chatId == null ? "" : chatId);
		dest.writeString(sessionId == null ? "" : sessionId);
		dest.writeString(url == null ? "" : url);
		dest.writeString(name == null ? "" : name);
		dest.writeString(path == null ? "" : path);
		dest.writeString(tid == null ? "" : tid);
		dest.writeLong(size);
		dest.writeLong(totalSize);
		dest.writeString(hash == null ? "" : hash);
		dest.writeString(mime == null ? "" : mime);
		dest.writeString(fileTransferId == null ? "" : fileTransferId);
	}

	/**
	 * Parcelable creator
	 * 
	 */
	public static final Parcelable.Creator<FtHttpInfo> CREATOR = new Parcelable.Creator<FtHttpInfo>() {

		@Override
		public FtHttpInfo createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, which must stay in step with writeToParcel.
			return new FtHttpInfo(source);
		}

		@Override
		public FtHttpInfo[] newArray(int size) {
			return new FtHttpInfo[size];
		}
	};

	/**
	 * Get msgId
	 * 
	 * @return msgId
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * Get contact
	 * 
	 * @return contact
	 */
	public String getContact() {
		return contact;
	}

	/**
	 * Get type
	 * 
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get sessionId
	 * 
	 * @return sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Get chatId
	 * 
	 * @return chatId
	 */
	public String getChatId() {
		return chatId;
	}

	/**
	 * Get name
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get path
	 * 
	 * @return path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Get url
	 * 
	 * @return url
	 */
	public String getDownloadUrl() {
		return url;
	}

	/**
	 * Get uploadTid
	 * 
	 * @return uploadTid
	 */
	public String getUploadTid() {
		return tid;
	}

	/**
	 * Get size
	 * 
	 * @return size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Get total size
	 * 
	 * @return total size
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * Get hash part
	 * 
	 * @return Hash
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Get file mime type
	 * 
	 * @return Mime type
	 */
	public String getMime() {
		return mime;
	}

	/**
	 * Get fileTransferId
	 * 
	 * @return File transfer id
	 */
	public String getFileTransferId() {
		return fileTransferId;
	}
}
