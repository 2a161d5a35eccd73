package com.htc.sphere.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * This class defines the feed data.
 * 
 * A feed is some update information in a user's social networking. It can be a status, an event or some other news in an account.
 */
public class Feed extends Extra implements Parcelable, AttachableData {

	/** Value to add the new content of the feed.
	 */
	public static final int ADD_NEW_FEED = 257;

	/**
	 * Value to add the new comment of the feed.
	 */
	public static final int ADD_NEW_COMMENT = 258;

	/**
	 * String to specifies the content for adding the new feed.
	 */
	public static final String PARAM_ADD_CONTENT = "add feed content";

	/**
	 * String to specifies the type for adding the new feed.
	 */
	public static final String PARAM_ADD_TYPE = "add feed type";

	/**
	 * String to specifies the value of the type for normal feed.
	 */
	public static final String ACTIVITY = "Activity";

	/**
	 * Unique identification of this object
	 */
	@Entry.PrimaryKey
	public String id;
	
	/**
	 * profile of the owner of this feed.
	 */
	public Profile owner;
	
	/**
	 * type of this feed.
	 */
	public String type;
	
	/**
	 * title.
	 */
	public String title;
	
	/**
	 * description.
	 */
	public String description;
	
	/**
	 * last update time.
	 */
	public long lastupdate_time = 0;

	/**
	 * create time.
	 */
	public long create_time = 0;

	/** 
	 * privacy.
	 */
	public String privacy;
	
	/**
	 * source url.
	 */
	public String sourceUrl;
	
	/**
	 * icon url.
	 */
	public String iconUrl;
	
	/**
	 * target.
	 */
	public Profile target;
	
	/**
	 * whether user comment.
	 */
	public boolean userComment = true;
	
	/**
	 * whether can comment.
	 */
	public boolean canComment = true;
	
	/**
	 * count of comments.
	 */
	public int commentCount = 0;
	
	/**
	 * whether user likes.
	 */
	public boolean userLikes = true;
	
	/**
	 * whether can like.
	 */
	public boolean canLike = true;
	
	/**
	 * count of likes.
	 */
	public int likeCount = 0;
	
	/**
	 * whether is hidden.
	 */
	public boolean isHidden = false;
	
	/**
	 * album.
	 */
	public Album album;
	
	/**
	 * optional, when the feed type is link.
	 * The title of the link.
	 */
	public String attachName;
	
	/**
	 * optional, when the feed type is link.
	 * The caption of the link.
	 */
	public String attachCaption;
	
	/**
	 * optional, when the feed type is link.
	 * The description of the link.
	 */
	public String attachDescription;
	
	/**
	 * optional, when the feed type is link.
	 * The link.
	 */
	public String attachLink;
	
	/**
	 * array of the thumbnails of media links.
	 */
	public String[] mediaThumbnails;
	
	/**
	 * array of the media links.
	 */
	public String[] mediaLinks;
	
	/**
	 * Default constructor.
	 */
	public Feed() {
		// The default constructor starts with empty arrays rather than null. After unparcelling,
		// the arrays may be null if null was written.
		mediaThumbnails = new String[] { };
		mediaLinks = new String[] { };
	}

	/**
	 * Creates a feed from a parcel.
	 */
	public Feed(Parcel in)
	{
		// The field order must match writeToParcel exactly. Each 1/0 int before owner, target and
		// album says whether the nested object follows.
		id = in.readString();
		if ( 1 == in.readInt())
			owner = new Profile(in);

		type = in.readString();
		title = in.readString();
		description = in.readString();

		lastupdate_time = in.readLong();
		create_time = in.readLong();

		privacy = in.readString();
		sourceUrl = in.readString();
		iconUrl = in.readString();

		if ( 1 == in.readInt())
			target = new Profile(in);

		// Booleans travel as ints, and any value other than 1 reads back as false.
		userComment = (in.readInt() == 1);
		canComment = (in.readInt() == 1);
		commentCount = in.readInt();

		userLikes = (in.readInt() == 1);
		canLike = (in.readInt() == 1);
		likeCount = in.readInt();

		isHidden = (in.readInt() == 1);

		if ( 1 == in.readInt())
			album = new Album(in);

		attachName = in.readString();
		attachCaption = in.readString();
		attachDescription = in.readString();
		attachLink = in.readString();

		mediaThumbnails = in.createStringArray();
		mediaLinks = in.createStringArray();

		// The extra bundle comes last, after every fixed field.
		setExtra(in.readBundle(Feed.class.getClassLoader()));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);

		// Writes a 1 or 0 presence flag before owner so that the reader knows whether a Profile
		// follows.
		dest.writeInt((owner != null) ? 1 : 0);
		if (owner != null)
			owner.writeToParcel(dest, flags);

		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(description);

		dest.writeLong(lastupdate_time);
		dest.writeLong(create_time);

		dest.writeString(privacy);
		dest.writeString(sourceUrl);
		dest.writeString(iconUrl);

		dest.writeInt((target != null) ? 1 : 0);
		if (target != null)
			target.writeToParcel(dest, flags);

		dest.writeInt((userComment) ? 1 : 0);
		dest.writeInt((canComment) ? 1 : 0);
		dest.writeInt(commentCount);

		dest.writeInt((userLikes) ? 1 : 0);
		dest.writeInt((canLike) ? 1 : 0);
		dest.writeInt(likeCount);

		dest.writeInt((isHidden) ? 1 : 0);

		// Writes the album flag in the same 1/0 form as owner and target.
		dest.writeInt((album == null) ? 0 : 1);
		if (album != null)
			album.writeToParcel(dest, flags);

		dest.writeString(attachName);
		dest.writeString(attachCaption);
		dest.writeString(attachDescription);
		dest.writeString(attachLink);

		dest.writeStringArray(mediaThumbnails);
		dest.writeStringArray(mediaLinks);

		// The extras are written as they stand; unlike Attachment, nothing is copied into them
		// first.
		dest.writeBundle(getExtra());
	}

	public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
		public Feed createFromParcel(Parcel source) {
			return new Feed(source);
		}

		public Feed[] newArray(int size) {
			return new Feed[size];
		}
	};

	@Override
	public String getIndicator() {
		// The indicator is the id, so feeds that share an id share the same cached attachable
		// data, and a null id gives a null indicator.
		return id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Profile getOwner() {
		return owner;
	}

	public void setOwner(Profile owner) {
		this.owner = owner;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getLastupdate_time() {
		return lastupdate_time;
	}

	public void setLastupdate_time(long lastupdate_time) {
		this.lastupdate_time = lastupdate_time;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Profile getTarget() {
		return target;
	}

	public void setTarget(Profile target) {
		this.target = target;
	}

	public boolean isUserComment() {
		return userComment;
	}

	public void setUserComment(boolean userComment) {
		this.userComment = userComment;
	}

	public boolean isCanComment() {
		return canComment;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isUserLikes() {
		return userLikes;
	}

	public void setUserLikes(boolean userLikes) {
		this.userLikes = userLikes;
	}

	public boolean isCanLike() {
		return canLike;
	}

	public void setCanLike(boolean canLike) {
		this.canLike = canLike;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public String getAttachCaption() {
		return attachCaption;
	}

	public void setAttachCaption(String attachCaption) {
		this.attachCaption = attachCaption;
	}

	public String getAttachDescription() {
		return attachDescription;
	}

	public void setAttachDescription(String attachDescription) {
		this.attachDescription = attachDescription;
	}

	public String getAttachLink() {
		return attachLink;
	}

	public void setAttachLink(String attachLink) {
		this.attachLink = attachLink;
	}

	public String[] getMediaThumbnails() {
		return mediaThumbnails;
	}

	public void setMediaThumbnails(String[] mediaThumbnails) {
		this.mediaThumbnails = mediaThumbnails;
	}

	public String[] getMediaLinks() {
		return mediaLinks;
	}

	public void setMediaLinks(String[] mediaLinks) {
		this.mediaLinks = mediaLinks;
	}
}
