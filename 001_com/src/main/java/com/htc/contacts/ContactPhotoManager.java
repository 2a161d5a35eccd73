package com.htc.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads contact photos into image views off the main thread, by photo id (the data row of the
 * thumbnail) or by photo URI, and keeps the bitmaps in a memory cache. A view that has no photo
 * shows the default avatar. While paused, loaded photos wait and are shown on resume.
 */
public class ContactPhotoManager {
    public static final String CONTACT_PHOTO_SERVICE = "contactPhotos";

    private static Drawable sDefaultAvatar;

    private final ContentResolver mResolver;
    private final LruCache<Object, Bitmap> mCache = new LruCache<Object, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(Object key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The photo each view waits for: a Long photo id or a Uri. */
    private final Map<ImageView, Object> mPending = new HashMap<ImageView, Object>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mLoaderHandler;
    private boolean mPaused;

    public ContactPhotoManager(Context context) {
        mResolver = context.getContentResolver();
    }

    public static ContactPhotoManager createContactPhotoManager(Context context) {
        return new ContactPhotoManager(context);
    }

    public static ContactPhotoManager getInstance(Context context) {
        return getInstance(context, CONTACT_PHOTO_SERVICE);
    }

    /** The photo manager the application keeps under the given service name. */
    public static ContactPhotoManager getInstance(Context context, String serviceName) {
        Object service = context.getApplicationContext().getSystemService(serviceName);
        return service instanceof ContactPhotoManager ? (ContactPhotoManager) service
                : createContactPhotoManager(context.getApplicationContext());
    }

    /** The avatar shown for contacts without a photo. */
    public static void setmDefaultAvatar(Drawable avatar) {
        sDefaultAvatar = avatar;
    }

    private static void showDefault(ImageView view) {
        view.setImageDrawable(sDefaultAvatar != null ? sDefaultAvatar : new ColorDrawable(Color.LTGRAY));
    }

    private synchronized Handler loader() {
        if (mLoaderHandler == null) {
            HandlerThread thread = new HandlerThread("ContactPhotoLoader");
            thread.start();
            mLoaderHandler = new Handler(thread.getLooper());
        }
        return mLoaderHandler;
    }

    /** Shows the thumbnail of the photo data row photoId; 0 or less (no photo row) shows the default avatar. */
    public void loadThumbnail(ImageView view, long photoId, boolean darkTheme) {
        if (photoId <= 0) {
            removePhoto(view);
            showDefault(view);
            return;
        }
        load(view, Long.valueOf(photoId));
    }

    /** Shows the photo at photoUri; null shows the default avatar. */
    public void loadPhoto(ImageView view, Uri photoUri, int requestedExtent, boolean darkTheme) {
        if (photoUri == null) {
            removePhoto(view);
            showDefault(view);
            return;
        }
        load(view, photoUri);
    }

    private void load(final ImageView view, final Object key) {
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            mPending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        mPending.put(view, key);
        loader().post(new Runnable() {
            public void run() {
                final Bitmap bitmap = decode(key);
                if (bitmap != null) {
                    mCache.put(key, bitmap);
                }
                mMainHandler.post(new Runnable() {
                    public void run() {
                        deliver(view, key, bitmap);
                    }
                });
            }
        });
    }

    private void deliver(ImageView view, Object key, Bitmap bitmap) {
        if (mPaused || !key.equals(mPending.get(view))) {
            return;
        }
        mPending.remove(view);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            showDefault(view);
        }
    }

    private Bitmap decode(Object key) {
        if (key instanceof Uri) {
            try {
                InputStream in = mResolver.openInputStream((Uri) key);
                if (in == null) {
                    return null;
                }
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
        Cursor c = mResolver.query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, (Long) key),
                new String[] {Photo.PHOTO}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            c.close();
        }
    }

    /** Forgets the photo a view waits for, e.g. when the view is reused. */
    public void removePhoto(ImageView view) {
        mPending.remove(view);
    }

    /** Holds back loaded photos, e.g. while a list flings. */
    public void pause() {
        mPaused = true;
    }

    /** Shows the photos that came in while paused, and loads again those that did not. */
    public void resume() {
        mPaused = false;
        for (Map.Entry<ImageView, Object> e : new HashMap<ImageView, Object>(mPending).entrySet()) {
            load(e.getKey(), e.getValue());
        }
    }

    /** Drops the cached photos, as they may have changed; views still show theirs. */
    public void refreshCache() {
        mCache.evictAll();
    }

    /** Drops the cached photos and the waiting views, to free memory. */
    public void clear() {
        mCache.evictAll();
        mPending.clear();
    }

    /** Loads the photos of the favourite contacts into the cache ahead of the lists. */
    public void preloadPhotosInBackground() {
        loader().post(new Runnable() {
            public void run() {
                Cursor c = mResolver.query(ContactsContract.Contacts.CONTENT_URI,
                        new String[] {ContactsContract.Contacts.PHOTO_ID},
                        ContactsContract.Contacts.STARRED + "=1 AND " + ContactsContract.Contacts.PHOTO_ID + ">0",
                        null, null);
                if (c == null) {
                    return;
                }
                try {
                    while (c.moveToNext()) {
                        Long key = c.getLong(0);
                        Bitmap bitmap = decode(key);
                        if (bitmap != null) {
                            mCache.put(key, bitmap);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        });
    }
}
