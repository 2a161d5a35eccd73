/*
 * Key names for friend-list parameters: user id, list id and list name. Their values match
 * DataCons.UID, FLID and NAME.
 */
package com.htc.engine.facebook.param;

public interface FriendListCons {
	/** uid of friend list param is the user id. */
	public final static String UID = "uid";
	/** flid of friend list param is the list id. */
	public final static String FLID = "flid";
	/** name of friend list param is the list name. */
	public final static String NAME = "name";

}
