/*
 * Holds one contact's IM status, chat capability flags and whether an IM account exists.
 * getPresence derives a display value from status and capability, while getRawPresence returns the
 * status untouched.
 */
package com.htc.contacts.widget;

public final class ImPresence {
	/**
	 * IM network status
	 */
	private int status;
	/**
	 * IM chat capability
	 */
	private int chatCapability;
	/**
	 * If has IM account.
	 * if has IM account, could show IM presence icon.
	 * else do not show IM presence icon.
	 */
	private boolean hasIm;
	public ImPresence(int s, int c, boolean hasIm) {
		this.status = s;
		this.chatCapability = c;
		this.hasIm = hasIm;
	}
	public int getRawPresence() {
		return status;
	}
	public boolean hasIm() {
		return hasIm;
	}
	public int getChatCapability() {
		return chatCapability;
	}
	/**
	 * With both fields -1 the -1 status is passed through. Otherwise, only when capability bits
	 * 0x01, 0x02 and 0x04 are all set is status raised by 5, unless it is already above 5. For
	 * example, status 2 with capability 7 gives 7, status 6 stays 6, and status 2 with capability
	 * 3 stays 2.
	 */
	public int getPresence() {
		if(chatCapability == -1 && status == -1) {
			return status;
		}
        if ((chatCapability & 0x02) > 0 && (chatCapability & 0x01) > 0 && (chatCapability & 0x04) > 0) {
            return status > 5 ? status : status + 5;
        } else { 
            return status;
        }
    }
}
