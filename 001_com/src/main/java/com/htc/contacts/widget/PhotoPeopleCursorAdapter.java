/*
 * Binds contact rows to photo views and picks how each photo is loaded. bindPhoto chooses among
 * three routes: the enclosing BrowseLayerCarouselFragment's shared loader, reached through
 * getObjectByName string commands; a local ContactPhotoManager; or a synchronous decode into the
 * view, with a PhotoInfo tag on it. Whether a loader counts as enabled, and which one is used, is
 * resolved through getparent on every call, so the parent's state and the local state must agree.
 * Scroll state changes pause or resume the loader during flings. With no loader enabled, they
 * instead drop or queue fetch messages that ImageFetchHandler handles on the adapter's thread.
 */
package com.htc.contacts.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

public class PhotoPeopleCursorAdapter extends HtcResourceCursorAdapter implements AbsListView.OnScrollListener {
    private static final String TAG = "PhotoPeopleCursorAdapter";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private WeakReference<Activity> mActivityRef;
    BrowseLayerCarouselFragment mParent;

    /**
     * Column indexes of the photo id and the thumbnail URI. Integer.MAX_VALUE marks "not set" and
     * makes getLong and getString return 0 or null without reading the cursor.
     */
    protected int mIdxPhotoId = Integer.MAX_VALUE;
    protected int mIdxPhotoUrl = Integer.MAX_VALUE;

    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Local enabled flag, read only when no parent carousel fragment is found; otherwise the
     * parent holds the state.
     */
    private boolean mPhotoLoaderEnabled = false;

    public ContactPhotoManager mPhotoLoader;

    /**
     * Default SIM avatars for slot 0 and slot 1, filled by createDefaultPhotoBitmap. When they
     * stay null, setDefaultPhoto uses the slot icon resource instead.
     */
    private Bitmap defaultSIMPhotoBitmap = null;
    private Bitmap defaultSlot2SIMPhotoBitmap = null;

    /**
     * Held weakly so the adapter does not keep a destroyed fragment reachable; getparent reads it
     * to find the carousel parent.
     */
    private WeakReference<BaseListFragment> mRefFragment;
    /*
     * Handle fetch image msg
     */
    protected static final int FETCH_IMAGE_MSG = 0x01;
    protected ImageFetchHandler mHandler;
    /**
     * Soft-referenced photos keyed by contact id, written by ImageFetchHandler when a fetch
     * succeeds.
     */
    private HashMap<Long, SoftReference<Bitmap>> mBitmapCache;
    /**
     * Views still waiting for a photo: processMissingImageItems queues a fetch for each one, and a
     * successful fetch removes the view.
     */
    private HashSet<ImageView> mItemsMissingImages;

    /**
     * With no fragment reference, getparent always returns null here, so loader state stays local,
     * and no default SIM bitmaps are prepared.
     */
    public PhotoPeopleCursorAdapter(Context context, int layout,Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        mContext = context;
        /*
         * Init image fetch handler and cache
         */
        mHandler = new ImageFetchHandler();
        mBitmapCache = new HashMap<Long, SoftReference<Bitmap>>();
        mItemsMissingImages = new HashSet<ImageView>();
    }

    public PhotoPeopleCursorAdapter(BaseListFragment fragment, Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        mContext = context;
        mRefFragment = new WeakReference<BaseListFragment>(fragment);
        /*
         * Init image fetch handler and cache
         */
        mHandler = new ImageFetchHandler();
        mBitmapCache = new HashMap<Long, SoftReference<Bitmap>>();
        mItemsMissingImages = new HashSet<ImageView>();
    // Default SIM bitmaps are prepared only when autoRequery is true; other adapters fall back to
    // icon resources in setDefaultPhoto.
    if(autoRequery) createDefaultPhotoBitmap(context);
    }

    /**
     * Fills each default SIM bitmap once. It first asks the PeopleApp cache for the slot, then
     * decodes the slot's icon resource when the cache gives null and a context exists. The slot 1
     * bitmap is prepared only on dual-SIM devices, and a field that is already non-null is never
     * reloaded.
     */
    private void createDefaultPhotoBitmap(Context context) {
        if (DEBUG) Log.v(TAG, "PhotoPeopleCursorAdaptor.createDefaultPhotoBitmap() :  enter ");
        if (defaultSIMPhotoBitmap == null) {
            if (Constants.isDualSimDevice()) {
                defaultSIMPhotoBitmap = PeopleApp.getInstance().obtainDefaultSIMPhotoBitmap(0);
            } else {
                defaultSIMPhotoBitmap = PeopleApp.getInstance().obtainDefaultSIMPhotoBitmap(0);
            }
            if (defaultSIMPhotoBitmap == null && context != null) {
                defaultSIMPhotoBitmap = BitmapFactory.decodeResource(context.getResources(),ResourcesUtils.DefaultIcon.getSIMIconBySlot(0));
            }
        }
        if (Constants.isDualSimDevice()) {
        	if(defaultSlot2SIMPhotoBitmap == null){
	            defaultSlot2SIMPhotoBitmap = PeopleApp.getInstance().obtainDefaultSIMPhotoBitmap(1);
	            if (defaultSlot2SIMPhotoBitmap == null && context != null) {
	            	defaultSlot2SIMPhotoBitmap = BitmapFactory.decodeResource(context.getResources(),ResourcesUtils.DefaultIcon.getSIMIconBySlot(1));
	            }
        	}
        }
    }

    public PhotoPeopleCursorAdapter(BaseListFragment fragment, Context context, Cursor c) {
        this(fragment, context, 0, c, true);
    }
    
    public PhotoPeopleCursorAdapter(BaseListFragment fragment, Context context, Cursor c, boolean autoRequery) {
        this(fragment, context, 0, c, autoRequery);
    }

    public PhotoPeopleCursorAdapter(Context context, Cursor c) {
        this(context, 0, c, true);
    }
    
    public PhotoPeopleCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        this(context, 0, c, autoRequery);
    }

    /**
     * Empty here, so the indexes keep their Integer.MAX_VALUE defaults unless a subclass overrides
     * this.
     */
    protected void updateIndex(Cursor cursor) {
    }

    /**
     * A null activity clears the reference, after which ImageFetchHandler ignores every message.
     */
    public void setActivity(Activity activity) {
	    if (activity == null) mActivityRef = null;
	    else mActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /**
     * Only stores the state; unlike onScrollStateChanged, it does not pause or resume any loader.
     */
    public void setScrollState(int scrollState) {
        this.mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    /**
     * With a loader enabled, a fling pauses it and any other state resumes it. The parent carousel
     * is told through string commands; otherwise the local loader is called directly. With no
     * loader, a fling drops queued fetch messages, and any other state queues a fetch for each
     * view in mItemsMissingImages.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;

        if (isPhotoLoaderEnabled()) {
            final BrowseLayerCarouselFragment f = getparent();
            if (f == null) {
                if (mPhotoLoader != null) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        mPhotoLoader.pause();
                    } else {
                        mPhotoLoader.resume();
                    }
                }
                return ;
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && f!=null) {
                f.getObjectByName("contactPhotos", "pause");
            } else {
                f.getObjectByName("contactPhotos", "resume");
            }
        } else {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                clearImageFetching();
            } else {
                processMissingImageItems(view);
            }
        }
    }

    private void processMissingImageItems(AbsListView view) {
        // Messages are only posted here and handled later on the handler's thread, so the removals
        // that handleMessage makes from this set never happen during this loop.
        for (ImageView imageItem : mItemsMissingImages) {
            
            //Do contact photo fetch
            sendFetchImageMessage(imageItem);
        }
    }


    /*
     * Remove pending fetch image messages
     */
    public void clearImageFetching() {
        mHandler.clearImageFecthing();
    }

    /**
     * Passes the row's photo id to the parent's shared loader. The id is 0 when the column index
     * is negative or unset, or when the cell is null.
     */
    protected void loadPhotoContactWithParent(BrowseLayerCarouselFragment parent, ImageView photoView, Cursor cursor) {
        long photoId = 0;
        if (mIdxPhotoId >= 0 && cursor != null) {
            photoId = getLong(cursor, mIdxPhotoId);
        }
        parent.getObjectByName("contactPhotos", photoView, photoId);
    }

    /**
     * Same lookup as loadPhotoContactWithParent, but through the local loader; does nothing when
     * no loader is set.
     */
    protected void loadPhotoContactWithLocal(ImageView photoView, Cursor cursor) {

        if (mPhotoLoader != null) {
            long photoId = 0;
            if (mIdxPhotoId >= 0 && cursor != null) {
                photoId = getLong(cursor, mIdxPhotoId);
            }
            mPhotoLoader.loadThumbnail(photoView, photoId, false);
        }
    }

    /**
     * On the loader routes, SIM contacts get a negative id in place of a photo id: -4 for a slot-1
     * account and -5 for a slot-2 account on dual-SIM devices, and -1 otherwise. Other contacts
     * use the row's photo id. The fallback route decodes the thumbnail synchronously, preferring
     * the photo id over the URI, and shows a default avatar when neither gives a bitmap. The
     * fallback route needs a non-null cursor.
     */
    protected void bindPhoto(final Context context, Cursor cursor, ImageView photoView, String accountType) {
        final BrowseLayerCarouselFragment f = getparent();
        // Without any photo loader, fall back to binding the photo directly
        if (isPhotoLoaderEnabled() && (f != null || mPhotoLoader != null)) {
            if (f != null) {
                if (SIMAccount.isSIMContactAccountType(accountType)) {
                    long phoneIdType = -1;

                    if(Constants.isDualSimDevice()) {

                        if(SIMAccount.isSlot1AccountType(accountType)) {
                          phoneIdType = -4;
                        }else if(SIMAccount.isSlot2AccountType( accountType)) { // the other slot
                           phoneIdType = -5;
                        }
                    }

                    f.getObjectByName("contactPhotos", photoView, phoneIdType);
                } else {
                    loadPhotoContactWithParent(f, photoView, cursor);
                }
            } else if (mPhotoLoader != null) {
                if (SIMAccount.isSIMContactAccountType(accountType)) {
                    long phoneIdType = -1;

                    if(Constants.isDualSimDevice()) {

                        if(SIMAccount.isSlot1AccountType( accountType)) {
                          phoneIdType = -4;
                        }else if(SIMAccount.isSlot2AccountType( accountType)) { // the other slot
                           phoneIdType = -5;
                        }
                    }
                    
                    mPhotoLoader.loadThumbnail(photoView, phoneIdType, false);
                } else {
                    loadPhotoContactWithLocal(photoView, cursor);
                }
            }
        } else {
            String strDisplayName = null;
            String strLookupKey = null;
            // The name and lookup key feed the default avatar; a missing column leaves them null.
            int idxDisplayName = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
            if (idxDisplayName >= 0) {
                strDisplayName = getString(cursor, idxDisplayName);
            }
            int idxLookup = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
            if (idxLookup >= 0) {
                strLookupKey = getString(cursor, idxLookup);
            }
            if (SIMAccount.isSIMContactAccountType(accountType)) {
                setDefaultPhoto(photoView, true, SIMAccount.getSlotByAccountType(accountType), strDisplayName, strLookupKey);
            } else {
                
                long photoId = 0;
                if (mIdxPhotoId >= 0) {
                    photoId = getLong(cursor, mIdxPhotoId);
                }
                final int pos = cursor.getPosition();
                String photoUrl = null;
                // Looked up on every bind and written back to the field, so the URI column is
                // found even when updateIndex never set it.
                mIdxPhotoUrl = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
                if (mIdxPhotoUrl >= 0)
                    photoUrl = getString(cursor, mIdxPhotoUrl);
                // The previous tag's bitmap is captured before the tag is replaced, so it can be
                // recycled once the view shows its new image.
                final PhotoInfo pre = (PhotoInfo) photoView.getTag();
                final PhotoInfo info = new PhotoInfo(pos, photoId, photoUrl);

                photoView.setTag(info); // keep the info for later lookups
                final Bitmap preBittmap = null == pre ? null : pre.bitmap;
                Bitmap bitmap = null;
                // Example: photoId 42 decodes through the content resolver and the URI is ignored.
                // photoId 0 with a non-empty URI decodes from the URI. photoId 0 with no URI falls
                // through to the default avatar.
                if (photoId > 0) {
                    bitmap = PhotoUtils.loadThumbnail(context.getContentResolver(), photoId);
                } else if (!TextUtils.isEmpty(photoUrl)) {
                    bitmap = PhotoUtils.getThumbnailByUri(context, Uri.parse(photoUrl));
                }
                if (null != bitmap) {
                    photoView.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, bitmap));
                    info.bitmap = bitmap; // keep the bitmap for recycling
                } else {
                    Log.w(TAG, "bindPhoto. find no thumbnail for: " + photoId + "/" + photoUrl);
                    setDefaultPhoto(photoView, false, SIMAccount.getSlotByAccountType(accountType), strDisplayName, strLookupKey);
                }
                // Recycled last, after the view's drawable has been replaced, so the old bitmap is
                // freed only once the view no longer draws it. Example: rebinding a reused view
                // from row 3 to row 7 frees row 3's thumbnail.
                if (null != preBittmap) preBittmap.recycle();
            }
        }
    }

    private long getLong(Cursor cursor, int idx) {
        // Returns 0 for the Integer.MAX_VALUE marker or a null cell. Any other negative index is
        // passed to the cursor, so callers check idx >= 0 first.
        return idx != Integer.MAX_VALUE && !cursor.isNull(idx)? cursor.getLong(idx) : 0;
    }

    private String getString(Cursor cursor, int idx) {
        // Same rule as getLong, but returns null instead of 0.
        return idx != Integer.MAX_VALUE && !cursor.isNull(idx)? cursor.getString(idx) : null;
    }

    /**
     * In the SIM branch, slot 0 maps to 9, slot 1 to 10, and any other slot stays 1. Only 10
     * selects the slot-1 bitmap; every other value uses the slot-0 bitmap. Example: slotId 1 with
     * defaultSlot2SIMPhotoBitmap null falls to the slot 1 icon resource, while slotId 3 uses
     * defaultSIMPhotoBitmap when it is present. Non-SIM views get a generated avatar from the name
     * and lookup key, and a null view is skipped only on that branch.
     */
    private void setDefaultPhoto(ImageView photoView, boolean isFromSIM, int slotId, String displayName, String lookupKey) {
        if (isFromSIM) {
            int slotCard = 1;
            switch (slotId){

                case 0:
                    slotCard = 9;
                    break;
                case 1:
                    slotCard = 10;
                    break;
            }
            if (defaultSIMPhotoBitmap != null && slotCard != 10) {
                 photoView.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, defaultSIMPhotoBitmap));
    	    }else if (defaultSlot2SIMPhotoBitmap != null && slotCard == 10) {
	                photoView.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, defaultSlot2SIMPhotoBitmap));
	        }else{
           	photoView.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, ResourcesUtils.DefaultIcon.getSIMIconBySlot(slotId)));
	        }
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (photoView != null) {
            photoView.setImageDrawable(PhotoUtils.getDefaultAvatarRoundedDrawable(mContext, displayName, lookupKey));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Send fetch image message
     */
    private void sendFetchImageMessage(ImageView imageView) {
        // Posted rather than handled inline, so the fetch runs later on the looper of the thread
        // that created the handler.
        Message msg = new Message();
        msg.what = FETCH_IMAGE_MSG;
        msg.obj = imageView;
        mHandler.sendMessage(msg);
    }
    /**
     *  Handle fetch image msg
     */
    private class ImageFetchHandler extends Handler {

        /**
         * Ignores messages once the activity is gone or finishing, so no decode runs for a closing
         * screen. It fetches by PhotoInfo.contactId and skips id 0. An OutOfMemoryError leaves
         * photo null, so the view keeps its current image.
         */
        @Override
        public void handleMessage(Message msg) {
            if (null == mActivityRef) return;
            Activity activity = mActivityRef.get();
            if (null == activity) return;
            if (activity != null && activity.isFinishing()) return;
            switch (msg.what) {
            case FETCH_IMAGE_MSG:
                ImageView v = (ImageView) msg.obj;
                if (v == null)
                    return;
                
                PhotoInfo info = (PhotoInfo) v.getTag();
                if (info == null)
                    return;
                long contactId = info.contactId;
                
                if (contactId == 0)
                    return;
                Bitmap photo = null;
                try {
                    photo = PhotoUtils.loadContactThumbnail(contactId, activity.getContentResolver());

                } catch(OutOfMemoryError oom) {
                    if (DEBUG) Log.w(TAG, "Not enough memory for the photo, do nothing");
                }
                if (photo != null) {
                    // Cached before the view check, so the bitmap is kept even when the view has
                    // since been rebound to another row.
                    mBitmapCache.put(contactId, new SoftReference<Bitmap>(photo));

                    synchronized (v) {
                        // Check if this item has already been recycled while we
                        // were busy with
                        // inflate and binding
                        PhotoInfo newInfo = (PhotoInfo) v.getTag();
                        long newContactId = newInfo.contactId;

                        // If the ids do not match then this is a recycled view
                        if (newContactId == contactId) {
                            v.setImageBitmap(photo);
                            // Only a view that received its photo leaves the missing set, so later
                            // non-fling scroll states retry the rest.
                            mItemsMissingImages.remove(v);
                        }
                    }
                }
                break;
            }
        }
        public void clearImageFecthing() {
            // Drops only queued fetches; a message already being handled still finishes.
            removeMessages(FETCH_IMAGE_MSG);
        }
    }

    public void refreshCache() {
        if (mPhotoLoader != null) {
            mPhotoLoader.refreshCache();
        }
    }

    /**
     * Setting a loader here stops configurePhotoLoader from replacing it, because that method only
     * fills a null field.
     */
    public void setPhotoLoader(ContactPhotoManager photoLoader) {
        mPhotoLoader = photoLoader;
    }

    /**
     * Picks the loader once: the parent's shared instance when a carousel parent exists, otherwise
     * the named singleton. The show-default-when-fling switch is turned on on every call made
     * while loading is enabled.
     */
    protected void configurePhotoLoader() {
        if (isPhotoLoaderEnabled() && mContext != null) {
            if (mPhotoLoader == null) {
                final BrowseLayerCarouselFragment f = getparent();
                if (f != null) {
                    mPhotoLoader = (ContactPhotoManager) f.getObjectByName("contactPhotos");
                } else {
                    mPhotoLoader = ContactPhotoManager.getInstance(mContext,
                            "contactPhotos_htccontacts");
                }
            }
            ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
        }
    }

	/**
	 * Has no effect when letter tile avatars are on. With a parent, the flag goes to the parent
	 * and mPhotoLoaderEnabled is left unchanged; configurePhotoLoader then reads the new state
	 * through isPhotoLoaderEnabled.
	 */
	public void setPhotoLoaderEnabled(boolean flag) {
	    if(!FeatureUtil.isApplyLetterTileDrawableToAvatar()) {
	        final BrowseLayerCarouselFragment f = getparent();
	        if (f != null) {
	            f.getObjectByName("contactPhotos", "setenable", flag);
	        } else {
	            mPhotoLoaderEnabled = flag;
	        }
	        configurePhotoLoader();
	    }
	}

    /**
     * Letter tile avatars force false; otherwise the parent's answer wins over the local flag. The
     * parent's reply is cast and unboxed, so it must be a non-null Boolean.
     */
    public boolean isPhotoLoaderEnabled() {
        
        if(FeatureUtil.isApplyLetterTileDrawableToAvatar()) return false;
        
        final BrowseLayerCarouselFragment f = getparent();
        if (f != null) {
            return (Boolean) f.getObjectByName("contactPhotos", "enable");
        }

        return mPhotoLoaderEnabled;
    }

    /**
     * Keeps a found parent for the adapter's lifetime. A null result is not kept, so each call
     * retries until the fragment is attached under a BrowseLayerCarouselFragment.
     */
    protected BrowseLayerCarouselFragment getparent() {
        if (mParent == null) {
            BaseListFragment f = null;
            if (mRefFragment != null)
                f = mRefFragment.get();

            if (null != f && f.getParentFragment() != null
                    && f.getParentFragment() instanceof BrowseLayerCarouselFragment) {
                mParent = (BrowseLayerCarouselFragment) f.getParentFragment();
            } else {
                mParent = null;
            }
        }

        return mParent;
    }

    public ContactPhotoManager getPhotoLoader() {
        return mPhotoLoader;
    }

    /**
     * Tag stored on a photo view: the row position, photo id and URI it was bound to, plus the
     * decoded bitmap so the next bind can recycle it. ImageFetchHandler reads contactId from it to
     * decide whether a finished fetch still matches the view.
     */
    public static final class PhotoInfo {
        @Deprecated
        public long contactId;
        public String photoUrl;
        public int position;
        public long photoId;
        public Bitmap bitmap;

        @Deprecated
        public PhotoInfo(int position, long cid) {
            this.position = position;
            this.contactId = cid;
        }

        public PhotoInfo(int position, String photoUrl) {
            this.position = position;
            this.photoUrl = photoUrl;
        }

        public PhotoInfo(int position, long photoId, String photoUrl) {
            this.position = position;
            this.photoId = photoId;
            this.photoUrl = photoUrl;
        }
    }

}
