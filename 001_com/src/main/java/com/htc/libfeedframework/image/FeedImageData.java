package com.htc.libfeedframework.image;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

/**
 * Describes one image of a feed item: where it comes from (its type, 100 to 108, and the values
 * under the type's keys) and which area of the tile shows it. FeedImageDataImpl.create turns it
 * into the loader for its type.
 */
public class FeedImageData implements Parcelable {
    private static final int TYPE_ACCOUNT_ICON = 100;
    private static final int TYPE_APP_ICON = 101;
    private static final int TYPE_CONTACT_PHOTO = 102;
    private static final int TYPE_CONTENT_URI = 103;
    private static final int TYPE_LOCAL_PATH = 104;
    private static final int TYPE_REMOTE_PATH = 105;
    private static final int TYPE_PACKAGE_RESOURCE = 106;

    private final int mType;
    private final int mArea;
    private final Bundle mData;

    private FeedImageData(int type, int area) {
        mType = type;
        mArea = area;
        mData = new Bundle();
    }

    private FeedImageData(Parcel in) {
        mType = in.readInt();
        mArea = in.readInt();
        mData = in.readBundle(FeedImageData.class.getClassLoader());
    }

    public static FeedImageData createRemotePathImageData(int area, String url) {
        FeedImageData data = new FeedImageData(TYPE_REMOTE_PATH, area);
        data.mData.putString("key-string-remote-path", url);
        return data;
    }

    public static FeedImageData createAccountIconImageData(int area, String accountType) {
        FeedImageData data = new FeedImageData(TYPE_ACCOUNT_ICON, area);
        data.mData.putString("key-string-account-name", accountType);
        return data;
    }

    public static FeedImageData createApplicationIconImageData(int area, String packageName) {
        FeedImageData data = new FeedImageData(TYPE_APP_ICON, area);
        data.mData.putString("key-string-package-name", packageName);
        return data;
    }

    public static FeedImageData createActivityIconImageData(int area, String packageName,
            String activityName) {
        FeedImageData data = createApplicationIconImageData(area, packageName);
        data.mData.putString("key-string-activity-name", activityName);
        return data;
    }

    public static FeedImageData createPackageResourceImageData(int area, String packageName,
            int resId) {
        return createImageDataFromUri(area, new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(packageName)
                .appendPath(String.valueOf(resId)).build());
    }

    /**
     * Picks the type from the uri: a package resource, a contact photo, a file, a web address,
     * else any content uri.
     */
    public static FeedImageData createImageDataFromUri(int area, Uri uri) {
        String scheme = uri.getScheme();
        FeedImageData data;
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            data = new FeedImageData(TYPE_PACKAGE_RESOURCE, area);
            data.mData.putParcelable("key-parcelable-uri-package-resource", uri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = new FeedImageData(TYPE_LOCAL_PATH, area);
            data.mData.putString("key-string-local-path", uri.getPath());
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            data = createRemotePathImageData(area, uri.toString());
        } else if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            data = new FeedImageData(TYPE_CONTACT_PHOTO, area);
            data.mData.putParcelable("key-parcelable-uri-contact-photo", uri);
        } else {
            data = new FeedImageData(TYPE_CONTENT_URI, area);
            data.mData.putParcelable("key-parcelable-uri-content", uri);
        }
        return data;
    }

    public int getType() {
        return mType;
    }

    public int getArea() {
        return mArea;
    }

    public String getString(String key) {
        return mData.getString(key);
    }

    public Parcelable getParcelable(String key) {
        return mData.getParcelable(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mData.getBoolean(key, defaultValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mArea);
        dest.writeBundle(mData);
    }

    @Override
    public String toString() {
        return "FeedImageData(" + mType + ", " + mArea + ", " + mData + ")";
    }

    public static final Parcelable.Creator<FeedImageData> CREATOR = new Parcelable.Creator<FeedImageData>() {
        @Override
        public FeedImageData createFromParcel(Parcel in) {
            return new FeedImageData(in);
        }

        @Override
        public FeedImageData[] newArray(int size) {
            return new FeedImageData[size];
        }
    };
}
