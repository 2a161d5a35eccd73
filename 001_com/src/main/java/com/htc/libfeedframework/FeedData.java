package com.htc.libfeedframework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.htc.libfeedframework.image.FeedImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * One feed item as the feed grid shows it: its id (a calendar tile's day in milliseconds), view
 * type, time, the intent that a tap fires, its texts by key ("key-text-primary",
 * "key-text-footer" ...), typed extras, its images (one per area) and meta flags (8: video).
 * Feed providers of other apps hand items over as parcels.
 */
public class FeedData implements Parcelable {
    private final long mId;
    private int mViewType;
    private long mTimestamp;
    private Intent mClickIntent;
    private int mMetaFlags;
    private int mContentQuality;
    private boolean mUsesCustomView;
    private final Bundle mTexts;
    private final Bundle mExtras;
    private final ArrayList<FeedImageData> mImageData;

    public FeedData() {
        this(0);
    }

    public FeedData(long id) {
        mId = id;
        mTexts = new Bundle();
        mExtras = new Bundle();
        mImageData = new ArrayList<FeedImageData>();
    }

    private FeedData(Parcel in) {
        mId = in.readLong();
        mViewType = in.readInt();
        mTimestamp = in.readLong();
        mClickIntent = in.readParcelable(Intent.class.getClassLoader());
        mMetaFlags = in.readInt();
        mContentQuality = in.readInt();
        mUsesCustomView = in.readInt() != 0;
        mTexts = in.readBundle(FeedData.class.getClassLoader());
        mExtras = in.readBundle(FeedData.class.getClassLoader());
        mImageData = in.createTypedArrayList(FeedImageData.CREATOR);
    }

    public long getId() {
        return mId;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    /** Returns the view type for a tile of the given column and row span; one type serves all. */
    public int getViewType(int colSpan, int rowSpan) {
        return mViewType;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public Intent getClickIntent(Intent defaultIntent) {
        return mClickIntent != null ? mClickIntent : defaultIntent;
    }

    public void setClickIntent(Intent intent) {
        mClickIntent = intent;
    }

    public void setText(String key, CharSequence text) {
        mTexts.putCharSequence(key, text);
    }

    public CharSequence getText(String key, CharSequence defaultText) {
        return mTexts.getCharSequence(key, defaultText);
    }

    /** Meta flags are bits: 1 has media, 8 is a video, 16 plays in the tile. */
    public boolean containsMetaFlag(int flag) {
        return (mMetaFlags & flag) == flag;
    }

    public void appendMetaFlags(int flags) {
        mMetaFlags |= flags;
    }

    public void removeMetaFlags(int flags) {
        mMetaFlags &= ~flags;
    }

    /** How rich the content is, 0 to 4; 3 and 4 have a large image. */
    public int getContentQuality() {
        return mContentQuality;
    }

    public boolean usesCustomView() {
        return mUsesCustomView;
    }

    public void addImageData(FeedImageData imageData) {
        if (imageData != null) {
            mImageData.add(imageData);
        }
    }

    public List<FeedImageData> getImageData() {
        return mImageData;
    }

    /** Returns the first image for the given area, or null. */
    public FeedImageData getImageDataForArea(int area) {
        for (FeedImageData imageData : mImageData) {
            if (imageData.getArea() == area) {
                return imageData;
            }
        }
        return null;
    }

    public void putIntExtra(String key, int value) {
        mExtras.putInt(key, value);
    }

    public int getIntExtra(String key, int defaultValue) {
        return mExtras.getInt(key, defaultValue);
    }

    public void putLongExtra(String key, long value) {
        mExtras.putLong(key, value);
    }

    public long getLongExtra(String key, long defaultValue) {
        return mExtras.getLong(key, defaultValue);
    }

    public void putBooleanExtra(String key, boolean value) {
        mExtras.putBoolean(key, value);
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        return mExtras.getBoolean(key, defaultValue);
    }

    public void putCharSequenceExtra(String key, CharSequence value) {
        mExtras.putCharSequence(key, value);
    }

    public CharSequence getCharSequenceExtra(String key, CharSequence defaultValue) {
        return mExtras.getCharSequence(key, defaultValue);
    }

    public void putStringArray(String key, String[] value) {
        mExtras.putStringArray(key, value);
    }

    public String[] getStringArray(String key) {
        return mExtras.getStringArray(key);
    }

    public void putIntArray(String key, int[] value) {
        mExtras.putIntArray(key, value);
    }

    public int[] getIntArray(String key) {
        return mExtras.getIntArray(key);
    }

    public void putLongArray(String key, long[] value) {
        mExtras.putLongArray(key, value);
    }

    public long[] getLongArray(String key) {
        return mExtras.getLongArray(key);
    }

    public boolean[] getBooleanArray(String key) {
        return mExtras.getBooleanArray(key);
    }

    public Parcelable getParcelableExtra(String key) {
        return mExtras.getParcelable(key);
    }

    public Parcelable[] getParcelableArrayExtra(String key) {
        return mExtras.getParcelableArray(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mViewType);
        dest.writeLong(mTimestamp);
        dest.writeParcelable(mClickIntent, flags);
        dest.writeInt(mMetaFlags);
        dest.writeInt(mContentQuality);
        dest.writeInt(mUsesCustomView ? 1 : 0);
        dest.writeBundle(mTexts);
        dest.writeBundle(mExtras);
        dest.writeTypedList(mImageData);
    }

    @Override
    public String toString() {
        return "FeedData(" + mId + ", type " + mViewType + ")";
    }

    public static final Parcelable.Creator<FeedData> CREATOR = new Parcelable.Creator<FeedData>() {
        @Override
        public FeedData createFromParcel(Parcel in) {
            return new FeedData(in);
        }

        @Override
        public FeedData[] newArray(int size) {
            return new FeedData[size];
        }
    };
}
