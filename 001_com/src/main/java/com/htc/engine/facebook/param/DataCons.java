/*
 * String keys that name data fields, grouped by the comments into account, stream, photo, group,
 * notification, event, attachment and contact entries. Map keys are compared by string content, so
 * constants that share a value name one entry: USERNAME and USER_NAME are both "username",
 * CREATED_TIME and POST_TIME are both "post_time", SRC and ATT_SRC are both "src", LINK and
 * ATT_LINK are both "link", and COVER_OBJECT_PID and COVER_OBJECT_ID are both "cover_object_id".
 * Putting a value under one constant of a pair and then another value under the other leaves only
 * the second value in the map.
 */
package com.htc.engine.facebook.param;

/**
 * This interface contains the keys of data fields.
 *
 */
public interface DataCons {
	
	/** the comments */
	public final static String COMMENT_ARRAY = "comment_array";
	/** the avatar url */
	public final static String AVATAR = "avatar";
	/** the attribution */
	public final static String ATTRIBUTION = "attribution";
	/** the attachment of status */
	public final static String ATTACHMENT = "attachment";
	/** the access token */
	public final static String ACCESS_TOKEN = "access_token";
	
	/** the session */
	public final static String SESSION = "session";
	/** the api key */
	public final static String API_KEY = "api_key";
	/** the secrete */
	public final static String SECRETE = "secrete";
	/** the account uri */
	public final static String ACCOUNT_URI = "account_uri";
	
	/** the aid */
	public final static String AID = "aid";
	/** the album id */
	public final static String ALBUM_ID = "album_id";
	/** the album object id */
	public final static String ALBUM_OBJECT_ID = "album_object_id";
	/** the cover pid */
	public final static String COVER_PID = "cover_pid";
	/** the cover object id */
	public final static String COVER_OBJECT_PID = "cover_object_id";
	/** the album name */
	public final static String ALBUM_NAME = "album_name";
	/** the profile type */
	public final static String PROFILE_TYPE = "profile_type";
	/** the attachment object id */
	public final static String A_OBJECT_ID = "a_object_id";
	/** the contact url */
	public final static String CONTACT_URI = "contact_uri";
	/** the contact email */
	public final static String CONTACT_EMAIL = "contact_email";
	/** the application id */
	public final static String APP_ID = "app_id";
	/** the account uid*/
	public final static String UID = "uid";
	/** the id */
	public final static String ID = "id";
	/** the owner */
	public final static String OWNER = "owner";
	/** the owner id */
	public final static String OWNERID = "ownerId";
	/** the name of account */
	public final static String USERNAME = "username";
	/** the name */
	public final static String NAME = "name";
	/** the object id */
	public final static String OBJECT_ID = "object_id";
	/** the version */
	public final static String VERSION = "version";
	/** the viewer id */
	public final static String VIEWER_ID = "viewer_id";
	
	/** the account is friend*/
	public final static String IS_FRIEND = "is_friend";
	/** the last name */
	public final static String LAST_NAME = "last_name";
	/** the first name */
	public final static String FIRST_NAME = "first_name";
	/** the big pic url */
	public final static String PIC_BIG = "pic_big";
	/** the small pic url */
	public final static String PIC_SMALL = "pic_small";
	/** the PIC_SQUARE of account */
	public final static String PIC_SQUARE = "pic_square";
	/** the website */
	public final static String WEBSITE = "website";
	

	// stream
	/** the source ids */
	public final static String SOURCE_IDS = "source_ids";
	/** the description */
	public final static String DESCRIPTION = "description";
	/** the user name*/
	public final static String USER_NAME = "username";
	/** the object type*/
	public final static String OBJECT_TYPE = "object_type";
	/** the title*/
	public final static String TITLE = "title";
	/** the status message of stream*/
	public final static String MESSAGE = "message";
	/** the caption */
	public final static String CAPTION = "caption";
	/** the type */
	public final static String TYPE = "type";
	/**
	 * Key "nid", which is not the same entry as NOTIFICATION_ID ("notification_id"); code that
	 * writes one and reads the other gets null from a HashMap. The nearby time keys follow the
	 * same rule: CREATED_TIME resolves to "post_time" and not to CREATED's "created", and
	 * UPDATED_TIME ("updated_time") and UPDATE_TIME ("update_time") are two separate entries, so a
	 * value written under one is not read under the other.
	 */
	public final static String NID = "nid";
	/** the time*/
	public final static String TIME = "time";
	/** the unread flag*/
	public final static String IS_UNREAD = "is_unread";
	/** the hidden */
	public final static String IS_HIDDEN = "is_hidden";
	/** the stream type*/
	public final static String STREAM_TYPE = "stream_type";
	/** the icon*/
	public final static String ICON = "icon";
	/** the body_html*/
	public final static String BODY_HTML = "body_html";
	/** the body_text*/
	public final static String BODY_TEXT = "body_text";
	/** the create time*/
	public final static String CREATED_TIME = "post_time";
	/** the post time*/
	public final static String POST_TIME = "post_time";
	/** the update time*/
	public final static String UPDATED_TIME = "updated_time";
	/** the title in html*/
	public final static String TITLE_HTML = "title_html";
	/** the title in text*/
	public final static String TITLE_TEXT = "title_text";
	/** the update status time*/
	public final static String UPDATE_TIME = "update_time";
	/** the attachment object id */
	public final static String ATT_FB_OBJECT_ID = "fb_object_id";
	/** the modified time */
	public final static String MODIFIED = "modified";
	/** the major modified time */
	public final static String MODIFIED_MAJOR = "modified_major";
	/** the message source permalink */
	public final static String PERMALINK = "permalink";
	/** the context */
	public final static String CONTEXT = "context";
	
	
	// photo
	/** the photo pid */
	public final static String PID = "pid";
	/** the photo post id */
	public final static String POST_ID = "post_id";
	/** the photo url */
	public final static String LINK = "link";
	/** the photo icon */
	public final static String ICON_URL = "icon_url";
	/** the src url */
	public final static String SRC = "src";
	/** the src big */
	public final static String SRC_BIG = "src_big";
	/** the src big width */
	public final static String SRC_BIG_WIDTH = "src_big_width";
	/** the src small */
	public final static String SRC_SMALL = "src_small";
	/** the photo src small width */
	public final static String SRC_SMALL_WIDTH = "src_small_width";
	/** the src width */
	public final static String SRC_WIDTH = "src_width";
	/** the src height */
	public final static String SRC_HEIGHT = "src_height";
	/** the src big height */
	public final static String SRC_BIG_HEIGHT = "src_big_height";
	/** the photo src small height */
	public final static String SRC_SMALL_HEIGHT = "src_small_height";
	/** the photo src medium quality*/
	public final static String SRC_MQ = "src_mq";
	/** the photo src high quality*/
	public final static String SRC_HQ = "src_hq";
	/** the photo src high quality height*/
	public final static String SRC_HQ_HEIGHT = "src_hq_height";
	/** the photo src high quality width*/
	public final static String SRC_HQ_WIDTH = "src_hq_width";
	/** the photo location*/
	public final static String LOCATION = "location";
	/** the photo latitude*/
	public final static String LATITUDE = "latitude";
	/** the photo longitude*/
	public final static String LONGITUDE = "longitude";
	/** the position*/
	public final static String POSITION = "position";
	/** the created time*/
	public final static String CREATED = "created";
	/** the creator*/
	public final static String CREATOR = "creator";
	/** the expire time*/
	public final static String EXPIRE_TIME = "expire_time";
	/** the photo width*/
	public final static String WIDTH = "width";
	/** the photo height*/
	public final static String HEIGHT = "height";
	/** the photo x*/
	public final static String X = "x";
	/** the photo y*/
	public final static String Y = "y";
	/** the status time*/
	public final static String STATUS_TIME = "status_time";
	/** the index*/
	public final static String INDEX = "index";
	/** the start_time*/
	public final static String START_TIME = "start_time";
	/** the end_time*/
	public final static String END_TIME = "end_time";
	/** the friends tagid*/
	public final static String FRIEND_TAG_UID = "friend_tag_uid";
	/** the friends tag name*/
	public final static String FRIEND_TAG_NAME = "friend_tag_name";
	/** the friends tag avatar*/
	public final static String FRIEND_TAG_AVATAR = "friend_tag_avatar";
	/** the photo privacy*/
	public final static String PRIVACY = "privacy";
	/** the photo images*/
	public final static String IMAGES = "images";
	/** the photo is visible*/
	public final static String VISIBLE = "visible";
	/** the photo tag uids*/
	public final static String TAG_UIDS = "tag_uids";
	/** the photo edit link*/
	public final static String EDIT_LINK = "edit_link";
	/** the photo user likes*/
	public final static String USER_LIKES = "user_likes";
	/** the photo can comment*/
	public final static String CAN_COMMENT = "can_comment";
	/** the can remove flag*/
	public final static String CAN_REMOVE = "can_remove";
	/** the can upload flag*/
	public final static String CAN_UPLOAD = "can_upload";
	/** the photo liked count */
	public final static String LIKER_COUNT = "liker_count";
	/** the likers */
	public final static String LIKERS = "likers";
	/** the photo can like */
	public final static String CAN_LIKE = "can_like";
	/** the friend list members*/
	public final static String FRIENDLIST_MEMBERS = "friendlist_members";
	/** the friend list id*/
	public final static String FLID = "flid";
	/** the origin src */
	public final static String SRC_ORIGIN = "src_origin";
	/** the video id */
	public final static String VID = "vid";

	
	
	
	
	
	/** the likes */
	public final static String LIKES = "likes";
	/** the group id */
	public final static String GID = "gid";
	/** the group pic */
	public final static String PIC = "pic";
	/** the group type*/
	public final static String GROUP_TYPE = "group_type";
	/** the group subtype*/
	public final static String GROUP_SUBTYPE = "group_subtype";
	/** the group home page*/
	public final static String HREF = "href";
	/** the sender id */
	public final static String SENDER_ID = "sender_id";
	/** the recipient id */
	public final static String RECIPIENT_ID = "recipient_id";
	/**
	 * Key "from_id", kept apart from SENDER_ID and RECIPIENT_ID. Keys are case-sensitive, so the
	 * exact spelling matters across the two key interfaces: TARGET_ID below is "targetid" while
	 * Params.TARGETID is "targetId", and OWNERID here is "ownerId" while Params.OWNERID is
	 * "owner_id". A value stored under one key of each pair is not found by a lookup with the
	 * other, and the map then returns null.
	 */
	public final static String FROM_ID = "from_id";
	/** whether it is a community page */
	public final static String IS_COMMUNITY_PAGE = "is_community_page";
	/** the actor id*/
	public final static String ACTOR_ID = "actor_id";
	/** the target id */
	public final static String TARGET_ID = "targetid";
	/** the notification id*/
	public final static String NOTIFICATION_ID = "notification_id";
	/** the target name*/
	public final static String TARGET_NAME = "targetname";
	/** the target avatar*/
	public final static String TARGET_AVATAR = "target_avatar";
	/** the target profile type*/
	public final static String TARGET_PROFILE_TYPE = "target_profile_type";
	
	
	
	
	/** the cover object id*/
	public final static String COVER_OBJECT_ID = "cover_object_id";
	/** the event id*/
	public final static String EID = "eid";
	/** the event type*/
	public final static String EVENT_TYPE = "event_type";
	/** the PAGE id*/
	public final static String PAGE_ID = "page_id";
	/** the can_post*/
	public final static String CAN_POST = "can_post";
	/** the status id*/
	public final static String STATUS_ID = "status_id";
	/** the checkins*/
	public final static String CHECKINS = "checkins";
	/** the fan count*/
	public final static String FAN_COUNT = "fan_count";
	
	
	/** the attachment src */
	public final static String ATT_SRC = "src";
	/** the attachment name */
	public final static String ATT_NAME = "att_name";
	/** the attachment link */
	public final static String ATT_LINK = "link";
	/** the attachment description */
	public final static String ATT_DESCRIPTION = "att_decription";
	/** the attachment caption */
	public final static String ATT_CAPTION = "att_caption";
	
	
	
	/** the status */
	public final static String STATUS = "status";
	/** the place name */
	public final static String PLACE_NAME = "place_name";
	/** the comment count*/
	public final static String COMMENT_COUNT = "comment_count";
	/** the host*/
	public final static String HOST = "host";
	/** the photo count */
	public final static String PHOTO_COUNT = "photo_count";
	/** the video count */
	public final static String VIDEO_COUNT = "video_count";
	/** the size */
	public final static String SIZE = "size";
	/** the phone number */
	public final static String PHONE_NUMBER = "phone_number";
	/** the street */
	public final static String STREET = "street";
	/** the CELL */
	public final static String CELL = "cell";
	/** the OTHER_CONTACT_PHONE */
	public final static String OTHER_PHONE = "other_phone";
	/** the office */
	public final static String OFFICE = "office";
	/** the email */
	public final static String EMAIL = "email";
	/** the birth day */
	public final static String BIRTH_DAY = "birth_day";
	/** the birth month */
	public final static String BIRTH_MONTH = "birth_month";
	/** the birth year */
	public final static String BIRTH_YEAR = "birth_year";
	
	
	
	/**
	 * Key "text", a separate entry from BODY_TEXT ("body_text") and TITLE_TEXT ("title_text"). A
	 * map that holds only the prefixed keys returns null for this one, so a reader has to name the
	 * exact key the writer used.
	 */
	public final static String TEXT = "text";
	
	/**
	 * Key "picture". PIC ("pic"), PIC_BIG, PIC_SMALL and PIC_SQUARE each name their own entry, so
	 * a lookup with this key never returns a value stored under any of them. Many keys here share
	 * their strings with Params, for example AID "aid", OBJECT_ID "object_id" and ID "id", so a
	 * map filled with these constants is read by the parameter constructors that look up the
	 * Params keys.
	 */
	public final static String PICTURE = "picture";
	/**
	 * Key "birthday_date": one entry for the whole date, apart from the three entries BIRTH_DAY,
	 * BIRTH_MONTH and BIRTH_YEAR. Filling one form does not fill the other, so a reader that
	 * checks only one form sees null when the data was stored in the other form.
	 */
	public final static String BIRTHDAY_DATE = "birthday_date";
	/**
	 * Key "thumbnail_link", distinct from LINK and ATT_LINK, which share "link". A thumbnail
	 * address stored here does not overwrite the photo or attachment link held in the same map,
	 * and reading "link" does not return it.
	 */
	public final static String THUMBNAIL_LINK = "thumbnail_link";
	/**
	 * Key "filter_key". The modifiers are written as "public static final" and not as "public
	 * final static", and the language treats the two orders the same. In an interface all three
	 * modifiers are implied anyway, so every key here is a compile-time constant that can be used
	 * as DataCons.FILTER_KEY or inherited unqualified by implementing the interface.
	 */
	public static final String FILTER_KEY = "filter_key";

}
