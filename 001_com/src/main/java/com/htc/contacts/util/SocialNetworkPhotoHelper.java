/*
 * Fetches larger photos for a contact's Facebook and Twitter raw contacts on a background
 * HandlerThread that starts on first use, then writes them into the contacts provider.
 * downLoadSocialNetworkLargePhoto posts a check message. The handler reads the contact's entities
 * and picks raw contacts whose photo row lacks the large flag, or, for Twitter, whose large-avatar
 * URL differs from the stored one. It then posts at most one Facebook and one Twitter download
 * message, each carrying index-paired arrays of raw contact ids and source ids or URLs. Each
 * download step fetches, square-crops, JPEG-encodes and inserts or updates the photo row. The
 * handler and thread live in static fields guarded by mObjectLock, and a delayed end message,
 * re-armed by every post, stops the thread once no work message is queued.
 */
package com.htc.contacts.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactslib.util.FaceDetectionUtils;
import com.htc.contactslib.util.PhotoUtils;
import com.htc.contactslib.util.PhotoUtils.DownloadPhotoHelper;

import java.util.ArrayList;

/**
 * Public entry point only; all queuing, downloading and thread lifetime handling is done by the
 * nested Helper.
 */
public class SocialNetworkPhotoHelper{
    
    private static final String TAG = "SocialNetworkPhotoHelper";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Data row mimetype whose data1 column is read as the Facebook source id, which is later
     * resolved to a large photo URL.
     */
    public static final String DATA_MIMETYPE_FACEBOOK_PROFILE = "vnd.android.cursor.item/vnd.facebook.profile";
    /**
     * Data row mimetype whose Website.URL column holds the Twitter large avatar URL, compared
     * against the photo row's data9.
     */
    public static final String DATA_MIMETYPE_TWITTER_LARGE_AVATAR = "com.twitter.android.auth.login/largeavatar";
    
    /**
     * Returns at once; the lookup and any downloads happen later on the worker thread. The Context
     * travels in msg.obj and is used there for queries and writes, so it stays referenced until
     * the queued work runs. Ids of zero or below are accepted here but dropped by the handler.
     */
    public static void downLoadSocialNetworkLargePhoto(Context context, long contactId){
        if(DEBUG) Log.d(TAG, "downLoadSocialNetworkLargePhoto contactId: " + contactId);
        synchronized(Helper.mObjectLock){
            // The handler is made under the same lock as the send, because sendMessage and
            // endHandlerDelayed dereference MessageHandler without a null check and the worker
            // thread's endHandler could otherwise clear it in between.
            Helper.startHandler();
            Message msg = Message.obtain();
            msg.what = Helper.MSG_CHECK_DOWNLOAD_SOCIAL_NETWORK_LARGE_PHOTO;
            msg.obj = context;
            Bundle bundle = new Bundle();
            bundle.putLong(RawContacts.CONTACT_ID, contactId);
            msg.setData(bundle);
            Helper.sendMessage(msg);
            // startHandler has already removed any pending end message, so after this post exactly
            // one is queued, keeping the thread alive at least one second past the latest request.
            Helper.endHandlerDelayed(Helper.MSG_END_HANDLER_DELAY);
        }
    }
    
    /**
     * Owns the single worker thread and its Handler. Both are created together in startHandler and
     * cleared together in endHandler while mObjectLock is held, so they are either both set or
     * both null.
     */
    private static class Helper{
        
        static final int MSG_CHECK_DOWNLOAD_SOCIAL_NETWORK_LARGE_PHOTO = 201;
        private static final int MSG_END_HANDLER = 200;
        
        /**
         * Milliseconds the worker stays idle before shutting down; endHandler reposts itself with
         * the same delay while work messages are still queued.
         */
        static final int MSG_END_HANDLER_DELAY = 1000;
        /**
         * Guards MessageHandler and mHandlerThread; taken both by posting threads and by the
         * worker thread itself.
         */
        static Object mObjectLock = new Object();
        private static Handler MessageHandler = null;
        private static HandlerThread mHandlerThread = null;
        private static final int MSG_CHECK_DOWNLOAD_FACEBOOK_LARGE_PHOTO = 202;
        private static final int MSG_CHECK_DOWNLOAD_TWITTER_LARGE_PHOTO = 203;
        
        /**
         * Builds the thread and handler on first use or after endHandler cleared them. If they
         * already exist it only cancels the pending shutdown message, so a caller must post a new
         * end message afterwards or the thread is never told to quit.
         */
        static void startHandler(){
            if(DEBUG) Log.d(TAG, "startHandler");
            synchronized(mObjectLock){
                if((null == mHandlerThread) && (MessageHandler == null)){
                    mHandlerThread = new HandlerThread("SocialNetworkPhotoHelper", Process
                            .THREAD_PRIORITY_BACKGROUND);
                    // The thread has to be started before newMessageHandler runs, because
                    // HandlerThread.getLooper returns null for a thread that has not been started.
                    mHandlerThread.start();
                    MessageHandler = newMessageHandler();
                    if(DEBUG) Log.d(TAG, "startHandler done!!");
                }else{
                    MessageHandler.removeMessages(MSG_END_HANDLER);
                }
            }
        }
        
        static void sendMessage(Message msg){
            if(DEBUG) Log.d(TAG, "sendMessage");
            // Appends to the worker's queue, so messages posted here are handled in posting order.
            MessageHandler.sendMessage(msg);
        }
        
        static void endHandlerDelayed(long delayMillis){
            if(DEBUG) Log.d(TAG, "endHandlerDelayed");
            // A fresh Message each time; since the end message is delayed, work messages posted
            // before it that are due earlier run first.
            Message msgEnd = Message.obtain();
            msgEnd.what = MSG_END_HANDLER;
            MessageHandler.sendMessageDelayed(msgEnd, delayMillis);
        }
        
        /**
         * Handler bound to the worker thread's looper. Every message is handled there one at a
         * time, so the three check methods and endHandler never run concurrently. Unknown codes
         * are ignored.
         */
        private static Handler newMessageHandler(){
            return new Handler(mHandlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg){
                    switch(msg.what){
                        case MSG_CHECK_DOWNLOAD_SOCIAL_NETWORK_LARGE_PHOTO:
                            checkDownloadSocialNetworkLargePhoto(msg);
                            break;
                        case MSG_CHECK_DOWNLOAD_FACEBOOK_LARGE_PHOTO:
                            checkDownloadFacebookLargePhoto(msg);
                            break;
                        case MSG_CHECK_DOWNLOAD_TWITTER_LARGE_PHOTO:
                            checkDownloadTwitterLargePhoto(msg);
                            break;
                        case MSG_END_HANDLER:
                            endHandler();
                            break;
                    }
                }
            };
        }
        
        /**
         * Runs on the worker thread. Loads the contact's raw contact entities, decides which
         * Facebook and Twitter raw contacts need a larger photo, and posts the downloads back onto
         * the same handler as separate messages instead of downloading here.
         */
        private static void checkDownloadSocialNetworkLargePhoto(Message msg){
            if(DEBUG) Log.d(TAG, "checkDownloadSocialNetworkLargePhoto");
            if(null == msg || MSG_CHECK_DOWNLOAD_SOCIAL_NETWORK_LARGE_PHOTO != msg.what){
                return;
            }
            Context context = (Context)msg.obj;
            Bundle bundle = msg.getData();
            long contactId = -1;
            if(null != bundle){
                contactId = bundle.getLong(RawContacts.CONTACT_ID, -1);
            }
            // A missing bundle or id leaves contactId at -1, so zero, negative and missing ids all
            // stop here.
            if(null == context || 0 >= contactId){
                return;
            }
            ArrayList<Entity> entities = ContactsUtils.queryContactEntities(context, contactId, false);
            if(null == entities || entities.isEmpty()){
                Log.w(TAG, "checkDownloadSocialNetworkLargePhoto null == mentities|| entities.isEmpty()");
                return;
            }
            
            // The lists are filled in pairs: index i of an id list matches index i of its
            // source-id or URL list, and both download steps rely on that pairing.
            ArrayList<Long> facebookRawContactIds = new ArrayList<Long>(8);
            ArrayList<String> facebookSourceIds = new ArrayList<String>(8);
            ArrayList<Long> twitterRawContactIds = new ArrayList<Long>(8);
            ArrayList<String> twitterDownloadUrls = new ArrayList<String>(8);
            Entity e = null;
            ContentValues values = null;
            long rawContactId = -1;
            String accountTypeAndDataSet = null;
            ArrayList<NamedContentValues> subValues = null;
            ContentValues cv = null;
            String mimeType = null;
            // Shared across loop iterations; each network branch resets it and its other
            // per-entity values before scanning that raw contact's data rows.
            boolean currectPhotoLarge = false;
            //Facebook part
            Long large = null;
            String sourceId = null;
            //Twitter part
            String currentPhotoUrl = null;
            String largeAvatarUrl = null;
            for(int i = 0, size = entities.size(); i<size; i++){
                e = entities.get(i);
                if(null != e){
                    values = e.getEntityValues();
                    rawContactId = values.getAsLong(RawContacts._ID);
                    // Combined account type and data set column, compared with the Facebook and
                    // Twitter account types; raw contacts from any other account are skipped.
                    accountTypeAndDataSet = values.getAsString("account_type_and_data_set");
                    if(TextUtils.equals("com.facebook.auth.login", accountTypeAndDataSet)){
                        subValues = e.getSubValues();
                        currectPhotoLarge = false;
                        sourceId = null;
                        // Scans every data row of the raw contact. If several profile rows match,
                        // the last one's data1 wins, while any photo row whose data8 equals 1 sets
                        // the flag.
                        for(NamedContentValues ncv : subValues){
                            if(null == ncv){
                                continue;
                            }
                            cv = ncv.values;
                            if(null == cv || !cv.containsKey(Data.MIMETYPE)){
                                continue;
                            }
                            mimeType = cv.getAsString(Data.MIMETYPE);
                            if(TextUtils.isEmpty(mimeType)){
                                continue;
                            }
                            if(mimeType.equals(Photo.CONTENT_ITEM_TYPE)){
                                // The download steps write data8 as true after storing a photo, so
                                // a raw contact that already has a stored large photo is not
                                // queued again.
                                large = cv.getAsLong("data8");
                                if(null != large && 1 == large){
                                    currectPhotoLarge = true;
                                }
                            }else if(mimeType.equals(DATA_MIMETYPE_FACEBOOK_PROFILE)){
                                if(cv.containsKey("data1")){
                                    sourceId = cv.getAsString("data1");
                                }
                            }
                        }
                        // Queued only when no large photo is stored and a source id exists. For
                        // example, a photo row with data8 = 0 plus a profile row with data1 adds
                        // the pair, while data8 = 1 adds nothing.
                        if(!currectPhotoLarge && !TextUtils.isEmpty(sourceId)){
                            facebookRawContactIds.add(rawContactId);
                            facebookSourceIds.add(sourceId);
                        }
                    }else if(TextUtils.equals("com.twitter.android.auth.login", accountTypeAndDataSet)){
                        subValues = e.getSubValues();
                        currentPhotoUrl = null;
                        currectPhotoLarge = false;
                        largeAvatarUrl = null;
                        for(NamedContentValues ncv : subValues){
                            if(null == ncv){
                                continue;
                            }
                            cv = ncv.values;
                            if(null == cv || !cv.containsKey(Data.MIMETYPE)){
                                continue;
                            }
                            mimeType = cv.getAsString(Data.MIMETYPE);
                            if(TextUtils.isEmpty(mimeType)){
                                continue;
                            }
                            if(mimeType.equals(Photo.CONTENT_ITEM_TYPE)){
                                // data9 holds the URL of the stored photo, which the download
                                // steps write along with the image.
                                if(cv.containsKey("data9")){
                                    currentPhotoUrl = cv.getAsString("data9");
                                }
                                large = cv.getAsLong("data8");
                                if(null != large && 1 == large){
                                    currectPhotoLarge = true;
                                }
                            }else if(mimeType.equals(DATA_MIMETYPE_TWITTER_LARGE_AVATAR)){
                                if(cv.containsKey(Website.URL)){
                                    largeAvatarUrl = cv.getAsString(Website.URL);
                                }
                            }
                        }
                        // Queued when no large photo is stored, or when a large-avatar URL exists
                        // and differs from the stored data9. For example, data8 = 1, data9 = U1
                        // and avatar U2 queues U2, but U1 in both places queues nothing. A raw
                        // contact with no large flag and no avatar row is queued with a null URL,
                        // which the download step skips.
                        if(!currectPhotoLarge || (!TextUtils.isEmpty(largeAvatarUrl) && !TextUtils.equals(largeAvatarUrl, currentPhotoUrl))){
                            twitterRawContactIds.add(rawContactId);
                            twitterDownloadUrls.add(largeAvatarUrl);
                        }
                    }
                }
            }
            if(DEBUG) Log.d(TAG, "checkDownloadSocialNetworkLargePhoto facebookRawContactIds.size(): " + facebookRawContactIds.size());
            if(DEBUG) Log.d(TAG, "checkDownloadSocialNetworkLargePhoto facebookSourceIds.size(): " + facebookSourceIds.size());
            if(DEBUG) Log.d(TAG, "checkDownloadSocialNetworkLargePhoto twitterRawContactIds.size(): " + twitterRawContactIds.size());
            if(DEBUG) Log.d(TAG, "checkDownloadSocialNetworkLargePhoto twitterDownloadUrls.size(): " + twitterDownloadUrls.size());
            // The size check guards the index pairing; both lists grow together, so it holds
            // whenever the first is non-empty.
            if(0 < facebookSourceIds.size() && facebookSourceIds.size() == facebookRawContactIds.size()){
                // Called from the worker thread itself, where the handler already exists, so this
                // only removes the pending end message before a new one is posted below.
                startHandler();
                if(DEBUG) Log.d(TAG, "checkDownloadSocialNetworkLargePhoto onConnected");
                synchronized(mObjectLock){
                    // Unboxed into a primitive array for Bundle.putLongArray.
                    long[] rawContactIds = new long[facebookRawContactIds.size()];
                    for(int i = 0, l = rawContactIds.length; i<l; i++){
                        rawContactIds[i] = facebookRawContactIds.get(i);
                    }
                    Message msgFacebook = Message.obtain();
                    msgFacebook.what = MSG_CHECK_DOWNLOAD_FACEBOOK_LARGE_PHOTO;
                    msgFacebook.obj = context;
                    Bundle bundleFacebook = new Bundle();
                    // The keys "sourceid" and RawContacts._ID must match the reads in
                    // checkDownloadFacebookLargePhoto.
                    bundleFacebook.putStringArrayList("sourceid", facebookSourceIds);
                    bundleFacebook.putLongArray(RawContacts._ID, rawContactIds);
                    msgFacebook.setData(bundleFacebook);
                    sendMessage(msgFacebook);
                    endHandlerDelayed(MSG_END_HANDLER_DELAY);
                }
            }

            // Only the URL list is tested; it grows in step with twitterRawContactIds, so the two
            // stay aligned.
            if(0 < twitterDownloadUrls.size()){
                startHandler();
                synchronized(mObjectLock){
                    long[] rawContactIds = new long[twitterRawContactIds.size()];
                    for(int i = 0, l = rawContactIds.length; i<l; i++){
                        rawContactIds[i] = twitterRawContactIds.get(i);
                    }
                    Message msgTwitter = Message.obtain();
                    msgTwitter.what = MSG_CHECK_DOWNLOAD_TWITTER_LARGE_PHOTO;
                    msgTwitter.obj = context;
                    Bundle bundleTwitter = new Bundle();
                    // The key "data9" must match the read in checkDownloadTwitterLargePhoto.
                    bundleTwitter.putStringArrayList("data9", twitterDownloadUrls);
                    bundleTwitter.putLongArray(RawContacts._ID, rawContactIds);
                    msgTwitter.setData(bundleTwitter);
                    sendMessage(msgTwitter);
                    endHandlerDelayed(MSG_END_HANDLER_DELAY);
                }
            }
        }
        
        /**
         * Resolves each Facebook source id to a large photo URL, then downloads, square-crops,
         * encodes and stores one photo per raw contact. Any exception is logged and ends the rest
         * of the batch.
         */
        private static void checkDownloadFacebookLargePhoto(Message msg){
            if(DEBUG) Log.d(TAG, "checkDownloadFacebookLargePhoto");
            try{
                if(null == msg || MSG_CHECK_DOWNLOAD_FACEBOOK_LARGE_PHOTO != msg.what){
                    return;
                }
                Context context = (Context)msg.obj;
                Bundle bundle = msg.getData();
                if(null == context || null == bundle){
                    return;
                }
                ArrayList<String> facebookSourceIds = bundle.getStringArrayList("sourceid");
                if(null == facebookSourceIds || facebookSourceIds.isEmpty()){
                    return;
                }
                int sourceIdLength = facebookSourceIds.size();
                // Pre-filled with nulls so there is one slot per source id and set(idx, ...) is in
                // range; slots left null are skipped later.
                ArrayList<String> largeBuddyIconUrls = new ArrayList<String>(sourceIdLength);
                for(int i = 0; i<sourceIdLength; i++){
                    largeBuddyIconUrls.add(null);
                }
                String largeBuddyIconUrl = null;
                for(int i = 0; i<sourceIdLength; i++){
                    largeBuddyIconUrl = HtcFacebookUtils.getFacebookLargePhotoUrl(context, facebookSourceIds.get(i));
                    if(!TextUtils.isEmpty(largeBuddyIconUrl)){
                        // indexOf returns the first matching position. With duplicate source ids
                        // such as [A, B, A], both A lookups write slot 0 and slot 2 stays null, so
                        // the raw contact at index 2 gets no download.
                        int idx = facebookSourceIds.indexOf(facebookSourceIds.get(i));
                        if(0 <= idx && idx < sourceIdLength){
                            largeBuddyIconUrls.set(idx, largeBuddyIconUrl);
                        }
                    }
                }
                long[] rawContactIds = bundle.getLongArray(RawContacts._ID);
                int rawContactIdLength = rawContactIds.length;
                if(0 >= rawContactIdLength){
                    return;
                }
                long rawContactId = -1;
                for(int i = 0, l = largeBuddyIconUrls.size(); i<l; i++){
                    // Ids pair with URLs by index; a URL position past the end of the id array
                    // gets -1 and is skipped.
                    rawContactId = i < rawContactIdLength ? rawContactIds[i] : -1;
                    if(0 < rawContactId){
                        largeBuddyIconUrl = largeBuddyIconUrls.get(i);
                        if(TextUtils.isEmpty(largeBuddyIconUrl)){
                            continue;
                        }
                        Bundle b = new Bundle();
                        Bitmap bmPhoto = DownloadPhotoHelper.getFromRemoteUrl(largeBuddyIconUrl, b);
                        // key_result is only logged; whether a photo is stored depends on bmPhoto
                        // alone.
                        int result = b.getInt("key_result", 1);
                        if(DEBUG) Log.d(TAG, "checkDownloadFacebookLargePhoto result: " + result);
                        if(null == bmPhoto){
                            Log.i(TAG, "checkDownloadFacebookLargePhoto bmPhoto NULL! of largeBuddyIconUrl: " + largeBuddyIconUrl);
                        }else{
                            // The target edge is 720 pixels unless either side is smaller, then it
                            // is the shorter side: 600x800 gives 600, 1000x900 gives 720 and
                            // 640x480 gives 480.
                            int photo_size = 720;
                            if(null != bmPhoto && (bmPhoto.getWidth() < photo_size || bmPhoto.getHeight() < photo_size)){
                                photo_size = bmPhoto.getWidth()>=bmPhoto.getHeight()?bmPhoto.getHeight() : bmPhoto.getWidth();
                            }
                            // Crops to a photo_size square placed by face detection; the null
                            // check below allows for a null result.
                            bmPhoto = FaceDetectionUtils.getSquareBitmapByFaceDetection(bmPhoto, photo_size);
                            byte[] byteArrayPhoto = PhotoUtils.getBitmapByteArray(bmPhoto, PhotoUtils.JPEG_QUALITY_90);
                            if(null != bmPhoto){
                                // Recycled right after encoding, so the bitmap must not be used
                                // past this point.
                                bmPhoto.recycle();
                            }
                            if(null != byteArrayPhoto){
                                if(DEBUG) Log.d(TAG, "checkDownloadFacebookLargePhoto null != byteArrayPhoto");
                                // -1 means the raw contact has no photo row, so one is inserted
                                // with its raw contact id and mimetype; a positive id is updated
                                // in place; any other value stores nothing.
                                long photoDataId = ContactsUtils.queryRawContactPhotoDataId(context, rawContactId);
                                ContentValues valuesDataPhoto = new ContentValues();
                                valuesDataPhoto.put(Photo.PHOTO, byteArrayPhoto);
                                // data8 = true marks the photo as large and data9 records its
                                // source URL; the check step reads both to decide whether to
                                // download again.
                                valuesDataPhoto.put("data8", true);
                                valuesDataPhoto.put("data9", largeBuddyIconUrl);
                                if(-1 == photoDataId){
                                    if(DEBUG) Log.d(TAG, "checkDownloadFacebookLargePhoto insert large photo data for rawContactId: " + rawContactId);
                                    valuesDataPhoto.put(Data.RAW_CONTACT_ID, rawContactId);
                                    valuesDataPhoto.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                                    ContentResolver cr = context.getContentResolver();
                                    if(null != cr){
                                        Uri resultInsert = cr.insert(Data.CONTENT_URI, valuesDataPhoto);
                                        if(null != resultInsert){
                                            // The owning contact is looked up only after a
                                            // successful write, and a favorite change broadcast is
                                            // sent just when that id is positive.
                                            long contactId = ContactsUtility.getContactIdByRawContactId(cr, rawContactId);
                                            if(0 < contactId){
                                                ContactsUtils.broadcastFavoriteChangeIntent(context, contactId);
                                            }
                                        }
                                    }
                                }else if(0 < photoDataId){
                                    if(DEBUG) Log.d(TAG, "checkDownloadFacebookLargePhoto update large photo data photoDataId: " + photoDataId);
                                    ContentResolver cr = context.getContentResolver();
                                    if(null != cr){
                                        // The selection is built by appending the numeric row id,
                                        // so exactly that photo row is rewritten.
                                        int resultUpdate = cr.update(Data.CONTENT_URI, valuesDataPhoto, Data._ID + " = " + photoDataId, null);
                                        if(resultUpdate > 0){
                                            long contactId = ContactsUtility.getContactIdByRawContactId(cr, rawContactId);
                                            if(0 < contactId){
                                                ContactsUtils.broadcastFavoriteChangeIntent(context, contactId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch(Exception e){
                Log.w(TAG, "Exception", e);
            }
        }
        
        /**
         * Runs the same download, crop, encode and store sequence as the Facebook step, but the
         * URLs come straight from the bundle, with no lookup.
         */
        private static void checkDownloadTwitterLargePhoto(Message msg){
            if(DEBUG) Log.d(TAG, "checkDownloadTwitterLargePhoto");
            if(null == msg || MSG_CHECK_DOWNLOAD_TWITTER_LARGE_PHOTO != msg.what){
                return;
            }
            Context context = (Context)msg.obj;
            Bundle bundle = msg.getData();
            if(null == context || null == bundle){
                return;
            }
            ArrayList<String> twitterDownloadUrls = bundle.getStringArrayList("data9");
            if(null == twitterDownloadUrls || twitterDownloadUrls.isEmpty()){
                return;
            }
            int urlLength = twitterDownloadUrls.size();
            long[] rawContactIds = bundle.getLongArray(RawContacts._ID);
            // Ids pair with twitterDownloadUrls by index; URL positions past the end of this array
            // get -1 below and are skipped.
            int rawContactIdLength = rawContactIds.length;
            if(0 >= rawContactIdLength){
                return;
            }
            long rawContactId = -1;
            String twitterDownloadUrl = null;
            for(int i = 0; i<urlLength; i++){
                rawContactId = i < rawContactIdLength ? rawContactIds[i] : -1;
                if(0 < rawContactId){
                    twitterDownloadUrl = twitterDownloadUrls.get(i);
                    // Null URLs queued for raw contacts without a large-avatar row are dropped
                    // here.
                    if(TextUtils.isEmpty(twitterDownloadUrl)){
                        continue;
                    }
                    Bundle b = new Bundle();
                    Bitmap bmPhoto = DownloadPhotoHelper.getFromRemoteUrl(twitterDownloadUrl, b);
                    int result = b.getInt("key_result", 1);
                    if(DEBUG) Log.d(TAG, "checkDownloadTwitterLargePhoto result: " + result);
                    if(null == bmPhoto){
                        Log.i(TAG, "checkDownloadTwitterLargePhoto bmPhoto NULL! of twitterDownloadUrl: " + twitterDownloadUrl);
                    }else{
                        int twitterPhotoWidth = bmPhoto.getWidth();
                        int twitterPhotoHeight = bmPhoto.getHeight();
                        if(DEBUG) Log.d(TAG, "checkDownloadTwitterLargePhoto bmPhoto w h: " 
                                + twitterPhotoWidth + ", " + twitterPhotoHeight);
                        int photo_size = 720;
                        // Same sizing as the Facebook step: 720 unless a side is smaller, then the
                        // shorter side, e.g. 400x300 gives 300.
                        if(null != bmPhoto && (twitterPhotoWidth < photo_size || twitterPhotoHeight < photo_size)){
                            photo_size = twitterPhotoWidth>=twitterPhotoHeight?twitterPhotoHeight : twitterPhotoWidth;
                        }

                        bmPhoto = FaceDetectionUtils.getSquareBitmapByFaceDetection(bmPhoto, photo_size);
                        if(null != bmPhoto && DEBUG) Log.d(TAG, "checkDownloadTwitterLargePhoto bmPhoto adjusted w h: " 
                                + bmPhoto.getWidth() + ", " + bmPhoto.getHeight());
                        byte[] byteArrayPhoto = PhotoUtils.getBitmapByteArray(bmPhoto, PhotoUtils.JPEG_QUALITY_90);
                        if(null != bmPhoto){
                            bmPhoto.recycle();
                        }
                        if(null != byteArrayPhoto){
                            if(DEBUG) Log.d(TAG, "checkDownloadTwitterLargePhoto null != byteArrayPhoto");
                            // Same rule as the Facebook step: insert for -1, update for a positive
                            // row id, nothing otherwise.
                            long photoDataId = ContactsUtils.queryRawContactPhotoDataId(context, rawContactId);
                            ContentValues valuesDataPhoto = new ContentValues();
                            valuesDataPhoto.put(Photo.PHOTO, byteArrayPhoto);
                            valuesDataPhoto.put("data8", true);
                            valuesDataPhoto.put("data9", twitterDownloadUrl);
                            if(-1 == photoDataId){
                                if(DEBUG) Log.d(TAG, "checkDownloadTwitterLargePhoto insert large photo data for rawContactId: " + rawContactId);
                                valuesDataPhoto.put(Data.RAW_CONTACT_ID, rawContactId);
                                valuesDataPhoto.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                                ContentResolver cr = context.getContentResolver();
                                if(null != cr){
                                    Uri resultInsert = cr.insert(Data.CONTENT_URI, valuesDataPhoto);
                                    if(null != resultInsert){
                                        long contactId = ContactsUtility.getContactIdByRawContactId(cr, rawContactId);
                                        if(0 < contactId){
                                            ContactsUtils.broadcastFavoriteChangeIntent(context, contactId);
                                        }
                                    }
                                }
                            }else if(0 < photoDataId){
                                if(DEBUG) Log.d(TAG, "checkDownloadTwitterLargePhoto update large photo data photoDataId: " + photoDataId);
                                ContentResolver cr = context.getContentResolver();
                                if(null != cr){
                                    int resultUpdate = cr.update(Data.CONTENT_URI, valuesDataPhoto, Data._ID + " = " + photoDataId, null);
                                    if(resultUpdate > 0){
                                        long contactId = ContactsUtility.getContactIdByRawContactId(cr, rawContactId);
                                        if(0 < contactId){
                                            ContactsUtils.broadcastFavoriteChangeIntent(context, contactId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Runs on the worker thread when MSG_END_HANDLER fires. It shuts down only if no work
         * message is still queued, and the message now running is not counted. Otherwise it
         * reposts itself, so the thread lives until the queue drains.
         */
        private static void endHandler(){
            if(DEBUG) Log.d(TAG, "endHandler");
            synchronized(mObjectLock){
                    if(null != mHandlerThread && mHandlerThread.isAlive()){
                    if(!MessageHandler.hasMessages(MSG_CHECK_DOWNLOAD_SOCIAL_NETWORK_LARGE_PHOTO)
                            && !MessageHandler.hasMessages(MSG_CHECK_DOWNLOAD_FACEBOOK_LARGE_PHOTO)
                            && !MessageHandler.hasMessages(MSG_CHECK_DOWNLOAD_TWITTER_LARGE_PHOTO)
                    ){
                        // Cleared under the lock, so a concurrent downLoadSocialNetworkLargePhoto
                        // either posts before this block, and hasMessages sees its message, or
                        // after it, and startHandler builds a new thread.
                        MessageHandler = null;
                        // Looper.quit discards any messages still queued, including delayed ones.
                        mHandlerThread.getLooper().quit();
                        mHandlerThread = null;
                        // Facebook auth state is released whenever the worker stops.
                        HtcFacebookUtils.cleanFacebookAuth();
                        if(DEBUG) Log.d(TAG, "endHandler done!!");
                    }else{
                        if(DEBUG) Log.d(TAG, "endHandler still has messages, send MSG_END_HANDLER again");
                        // MessageHandler is still set here because this branch runs only while the
                        // thread is alive and the fields were not cleared.
                        endHandlerDelayed(MSG_END_HANDLER_DELAY);
                    }
                }
            }
        }
    }

}
