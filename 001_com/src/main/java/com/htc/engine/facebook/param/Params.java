/*
 * String keys for the operation parameter maps that the parameter classes read in their
 * constructors and write back in getMap. FacebookOperationParams implements this interface, so its
 * subclasses use the keys unqualified, as AlbumParams does with AID and PhotoParams with POST_ID.
 * POST_ID and PHOTO_ID are both "post_id", so PhotoParams reads a map the same way whichever of
 * the two was used to build it. Many values match DataCons keys, such as "aid", "object_id" and
 * "id".
 */
package com.htc.engine.facebook.param;

public interface Params {
	/** the page id */
	public final static String PAGE_ID = "page_id";
	/** the param operation */
	public final static String OPERATION_ID = "operation_id";
	/** the param of NAME */
	public final static String NAME = "name";
	/** the post id */
	public final static String POST_ID="post_id";
	/** the param of DESCRIPTION */
	public final static String DESCRIPTION = "description";
	/** the receiver */
	public final static String TO = "to";
	/** the version */
	public final static String VERSION = "version";
	/** the object id */
	public final static String OBJECT_ID = "object_id";
	/** the param of handler */
	public final static String HANDLER = "handler";
	/** the override ids */
	public final static String OVERRIDEIDS = "overrideIDs";
	/** limit */
	public final static String LIMIT = "limit";
	/** offset */
	public final static String OFFSET = "offset";
	/** pids */
	public final static String PIDS = "pids";
	/** album id */
	public final static String AID = "aid";
	/** album object id */
	public final static String ALBUM_OBJECT_ID = "album_object_id";
	/** application id */
	public final static String APP_ID = "app_id";
	/** query */
	public final static String QUERY = "query";
	/** file */
	public final static String FILE = "file";
	/** inputstream */
	public final static String INPUTSTREAM = "inputstream";
	/** MIME type */
	public final static String MIME_TYPE = "mime_type";
	/** like */
	public final static String LIKE = "like";
	/** message */
	public final static String MESSAGE = "message";
	/** place */
	public final static String PLACE = "place";
	/** deep link URL */
	public final static String DEEP_LINK_URL = "deeplink_url";
	/** coordinate */
	public final static String COORDINATE = "coordinate";
	/** distance */
	public final static String DISTANCE = "distance";
	/** center */
	public final static String CENTER = "center";
	/** allow */
	public final static String ALLOW = "allow";
	/** deny */
	public final static String DENY = "deny";
	/** the object ids */
	public final static String OBJECT_IDS = "object_ids";
	/** visible */
	public final static String VISIBLE = "visible";
	/** the param of title */
	public final static String TITLE = "title";
	/** the ids */
	public final static String IDS = "ids";
	/** the param of debug */
	public final static String DEBUG = "debug";
	/** the id */
	public final static String ID = "id";
	/** the photo id */
	public final static String PHOTO_ID = "post_id";
	/** the tag uid */
	public final static String TAG_UIDS = "tag_uids";
	/**
	 * Key "tag_uid", in the singular. It is a separate entry from TAG_UIDS ("tag_uids") and
	 * TAGGED_UIDS ("tagged_uids"), so the three never collide in one map.
	 */
	public final static String TAG_UID = "tag_uid";
	/**
	 * Key "last_update_time"; no key in DataCons has this value, and DataCons' "updated_time" and
	 * "update_time" are different entries.
	 */
	public final static String LAST_UPDATE_TIME = "last_update_time";
	/**
	 * Key "uids1", paired with UIDS2 so that two id lists can travel in one map without
	 * overwriting each other.
	 */
	public final static String UIDS1 = "uids1";
	/**
	 * Second key of the pair; a lookup with UIDS1 never returns the value stored here.
	 */
	public final static String UIDS2 = "uids2";
	/**
	 * Key "location", the same string as DataCons.LOCATION, so a value stored with either constant
	 * is found with the other.
	 */
	public final static String LOCATION = "location";
	/**
	 * Key "profile_only"; like INCLUDE_ME, it has no counterpart in DataCons.
	 */
	public final static String PROFILE_ONLY = "profile_only";
	public final static String INCLUDE_ME = "include_me";
	/**
	 * Key "targetId" with a capital I. HashMap keys are case-sensitive, so this key does not match
	 * DataCons.TARGET_ID ("targetid").
	 */
	public final static String TARGETID = "targetId";
	/**
	 * Key "x", equal to DataCons.X, so coordinate entries written with either interface land in
	 * the same map entry.
	 */
	public final static String X = "x";
	/**
	 * Key "y", the partner of X and equal to DataCons.Y.
	 */
	public final static String Y = "y";
    /** the tagged uids */
    public final static String TAGGED_UIDS = "tagged_uids";
    /** the video id */
    public final static String VID = "vid";
    /** the user id */
    public final static String UID = "uid";
    /** the photo pid */
    public final static String PID = "pid";
    /** the owner */
    public final static String OWNER = "owner";
    /** the tags */
    public final static String TAGS = "tags";
    /** the attend status*/
    public final static String ATTEND_STATUS = "attend_status";
    /** the owner id*/
    public final static String OWNERID = "owner_id";
	
}
