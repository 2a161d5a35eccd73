/*
 * Static helpers for contact avatars and photos. They map an integer type code to a drawable
 * resource and set it, rounded, on an ImageView. They look up thumbnail ids through cursors and
 * load the bitmaps, and they composite an overlay bitmap onto a mutable base at one of five anchor
 * positions. They also read display-photo bytes, test for a GIF signature, scale drawables and
 * build a default avatar. getBitmapWithBitmap decodes a mutable base and hands it to drawOverlay,
 * which draws on it in place. The only shared state is the set of public position constants that
 * drawOverlay compares against.
 */
package com.htc.contacts.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.htc.htcdialer.widget.LetterTileDrawable;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class PhotoUtils {
	
	private static final String TAG = "PhotoUtility";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * EMPTY and PHOTO_TYPE_DEFAULT share the value 0. getPhotoResIdByType returns EMPTY for any
     * type without its own branch, which includes DEFAULT, CONTACT, the three ICON_TYPE codes and
     * ICON_ACTION_VIEW.
     */
    public static final int EMPTY = 0;
    public static final int PHOTO_TYPE_DEFAULT = 0;
    public static final int PHOTO_TYPE_SIM = 1;
    public static final int PHOTO_TYPE_CONTACT = 2;
    public static final int ICON_TYPE_INCOMING = 3;
    public static final int ICON_TYPE_OUTGOING = 4;
    public static final int ICON_TYPE_MISSED = 5;
    public static final int ICON_ACTION_VIEW = 6;
    public static final int ICON_ACTION_ADD = 7;
    public static final int PHOTO_TYPE_SIM_SLOT1 = 9;
    public static final int PHOTO_TYPE_SIM_SLOT2 = 10;
    public static final int PHOTO_TYPE_CON_CALL_GROUP = 11;
    public static final int TOUCHPAL_SALES_TYPE = 20;
    public static final int TOUCHPAL_HARASSMENT_TYPE = 21;
    public static final int TOUCHPAL_FRAUD_TYPE = 22;
    public static final int TOUCHPAL_ESTATE_TYPE = 23;
    public static final int TOUCHPAL_DELIVERY_TYPE = 24;
    public static final int TOUCHPAL_DESCRIPTION_TYPE = 25;
    public static final int TOUCHPAL_SHOP_AVATAR_TYPE = 26;
    /**
     * These anchor codes are public, static and not final. drawOverlay compares nWhere against
     * whatever values they hold when it runs, so reassigning one changes which argument selects
     * that anchor.
     */
    public static int CENTER = 29;
    public static int BOTTOM_LEFT = 30;
    public static int BOTTOM_RIGHT = 31;
    public static int TOP_LEFT = 32;
    public static int TOP_RIGHT = 33;

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private PhotoUtils(){}

    /**
     * Walks an if-chain of type codes and returns the matching resource id. Any unmatched code
     * falls through and returns EMPTY, for example PHOTO_TYPE_CONTACT (2) or ICON_TYPE_MISSED (5).
     */
    private static int getPhotoResIdByType(int type) {
        int resId = EMPTY;
        if (PHOTO_TYPE_SIM == type) {
            resId = ResourcesUtils.DefaultIcon.getDefaultSimIconRes();
        } else if (PHOTO_TYPE_SIM_SLOT1 == type) {
            // Slots are counted from zero here, so PHOTO_TYPE_SIM_SLOT1 asks for slot index 0 and
            // SLOT2 for index 1.
            resId = ResourcesUtils.DefaultIcon.getSIMIconBySlot(0);
        } else if (PHOTO_TYPE_SIM_SLOT2 == type) {
            resId = ResourcesUtils.DefaultIcon.getSIMIconBySlot(1);
        } else if (ICON_ACTION_ADD == type) {
            resId = ResourcesUtils.ButtonIcon.getAddContactIcon();
        } else if (TOUCHPAL_SALES_TYPE == type) {
            resId = ResourcesUtils.ChinaSenseIcon.getTouchPalSalesIcon();
        } else if (TOUCHPAL_HARASSMENT_TYPE == type) {
            resId = ResourcesUtils.ChinaSenseIcon.getTouchPalHarassmentIcon();
        } else if (TOUCHPAL_FRAUD_TYPE == type) {
            resId = ResourcesUtils.ChinaSenseIcon.getTouchPalFraudIcon();
        } else if (TOUCHPAL_ESTATE_TYPE == type) {
            resId = ResourcesUtils.ChinaSenseIcon.getTouchPalEstateIcon();
        } else if (TOUCHPAL_DELIVERY_TYPE == type) {
            resId = ResourcesUtils.ChinaSenseIcon.getTouchPalDeliveryIcon();
        } else if (TOUCHPAL_DESCRIPTION_TYPE == type) {
            resId = ResourcesUtils.ChinaSenseIcon.getTouchPalDescriptionIcon();
        } else if (TOUCHPAL_SHOP_AVATAR_TYPE == type) {
            resId = ResourcesUtils.ChinaSenseIcon.getTouchPalShopIcon();
        } else if (PHOTO_TYPE_CON_CALL_GROUP == type) {
            resId = ResourcesUtils.SpecificIcon.getConCallGroupAvatar();
        }

        return resId;
    }

    /**
     * Does nothing when the view is null. Otherwise it resolves the type to a resource id and
     * passes that id, with the view's own context, to ContactPhotoManagerUtil.getRoundedDrawable.
     * An unmapped type passes 0.
     */
    public static void setPhotoDrawableByType(ImageView iv, int type) {
        if (iv != null) {
            int resId = getPhotoResIdByType(type);
            Drawable avatar = ContactPhotoManagerUtil.getRoundedDrawable(iv.getContext(), resId);
            iv.setImageDrawable(avatar);
        }
    }

    /**
     * The thumbnail id is read from column 0 of the first row only. It stays 0 when the cursor is
     * null or empty, and the cursor is closed before any bitmap is loaded. Only a positive id
     * leads to loadThumbnail; otherwise the result is null.
     */
    public static Bitmap loadContactThumbnail(long contactId, ContentResolver cr) {
        long thumbnailId = 0;

        Cursor matchCursor = getContactThumbnailCursor(contactId, cr);
        if (matchCursor != null) {
            if (matchCursor.moveToFirst()) {
                thumbnailId = matchCursor.getLong(0);
            }
            matchCursor.close();
        }

        return thumbnailId > 0 ? loadThumbnail(cr, thumbnailId) : null;
    }

    /**
     * Returns the raw id without loading anything. A result of 0 means there was no cursor or no
     * row, so callers should treat 0 as "no thumbnail".
     */
    public static long loadRawContactThumbnailId(long rawContactId, ContentResolver cr) {
        long thumbnailId = 0;

        Cursor matchCursor = getRawcontactThumbnailCursor(rawContactId, cr);
        if (matchCursor != null) {
            if (matchCursor.moveToFirst()) {
                thumbnailId = matchCursor.getLong(0);
            }
            matchCursor.close();
        }
        return thumbnailId;
    }

    /**
     * Thin delegate to the contactslib Thumbnails helper. It returns whatever cursor that helper
     * produces, and the caller must close it.
     */
    private static Cursor getContactThumbnailCursor(long contactId, ContentResolver cr) {
        return com.htc.contactslib.util.PhotoUtils.Thumbnails.getContactThumbnailCursor(contactId, cr);
    }

    private static Cursor getRawcontactThumbnailCursor(long rawContactId, ContentResolver cr) {
        return com.htc.contactslib.util.PhotoUtils.Thumbnails.getRawContactThumbnailCursor(rawContactId, cr);
    }

    public static Bitmap loadThumbnail(ContentResolver cr, long thumbnailId) {
        return com.htc.contactslib.util.PhotoUtils.Thumbnails.loadThumbnail(cr, thumbnailId);
    }

    public static final class Thumbnail {
        private Thumbnail() {
        }

        /**
         * Delegates directly to ContactsUtils.getThumbnailSize with the given context.
         */
        public static int getThumbnailSize(Context context) {
            return com.htc.contacts.ContactsUtils.getThumbnailSize(context);
        }
    }

    /**
     * Draws bmOverlay onto bmSrc in place. Nothing is drawn if either bitmap is null, if bmSrc is
     * immutable (that case is logged), if the overlay is wider or taller than the source, or if
     * nWhere matches none of the five anchors. The destination rectangle always has the overlay's
     * own size, so no scaling happens.
     */
    public static void drawOverlay(Bitmap bmSrc, Bitmap bmOverlay, int nWhere) {
        if (null != bmSrc && null != bmOverlay) {
            if (!bmSrc.isMutable()) {
                Log.d(TAG, "drawOverlay bmSrc not mutable!!");
            } else {
                int nSrcW = bmSrc.getWidth();
                int nSrcH = bmSrc.getHeight();
                int nOverlayW = bmOverlay.getWidth();
                int nOverlayH = bmOverlay.getHeight();
                if (nOverlayW > nSrcW || nOverlayH > nSrcH) {
                    return;
                }

                Canvas canvasSrc = new Canvas(bmSrc);
                Rect rectSourceOverlay = null;
                Rect rectDestinationOverlay = null;
                Paint paintDefault = new Paint(Paint.FILTER_BITMAP_FLAG);

                if (CENTER == nWhere) {
                    // For a 100x80 source and a 30x20 overlay, nBeginX is 35 and nBeginY is 30,
                    // giving a destination of (35,30)-(65,50). Integer division puts any odd spare
                    // pixel on the right or bottom: a 101-wide source still gives 35, leaving 35
                    // pixels on the left and 36 on the right.
                    int nBeginX = (nSrcW - nOverlayW) / 2;
                    int nBeginY = (nSrcH - nOverlayH) / 2;
                    rectSourceOverlay = new Rect(0, 0, nOverlayW, nOverlayH);
                    rectDestinationOverlay = new Rect(nBeginX, nBeginY, nBeginX + nOverlayW, nBeginY + nOverlayH);
                    canvasSrc.drawBitmap(bmOverlay, rectSourceOverlay, rectDestinationOverlay, paintDefault);
                } else if (BOTTOM_LEFT == nWhere) {
                    rectSourceOverlay = new Rect(0, 0, nOverlayW, nOverlayH);
                    // With the same 100x80 source and 30x20 overlay, the destination is
                    // (0,60)-(30,80), flush with the left and bottom edges.
                    rectDestinationOverlay = new Rect(0, nSrcH - nOverlayH, nOverlayW, nSrcH);
                    canvasSrc.drawBitmap(bmOverlay, rectSourceOverlay, rectDestinationOverlay, paintDefault);
                } else if (BOTTOM_RIGHT == nWhere) {
                    rectSourceOverlay = new Rect(0, 0, nOverlayW, nOverlayH);
                    // With the same sizes, the destination is (70,60)-(100,80), flush with the
                    // right and bottom edges.
                    rectDestinationOverlay = new Rect(nSrcW - nOverlayW, nSrcH - nOverlayH, nSrcW, nSrcH);
                    canvasSrc.drawBitmap(bmOverlay, rectSourceOverlay, rectDestinationOverlay, paintDefault);
                } else if (TOP_LEFT == nWhere) {
                    rectSourceOverlay = new Rect(0, 0, nOverlayW, nOverlayH);
                    rectDestinationOverlay = new Rect(0, 0, nOverlayW, nOverlayH);
                    canvasSrc.drawBitmap(bmOverlay, rectSourceOverlay, rectDestinationOverlay, paintDefault);
                } else if (TOP_RIGHT == nWhere) {
                    rectSourceOverlay = new Rect(0, 0, nOverlayW, nOverlayH);
                    // With the same sizes, the destination is (70,0)-(100,20).
                    rectDestinationOverlay = new Rect(nSrcW - nOverlayW, 0, nSrcW, nOverlayH);
                    canvasSrc.drawBitmap(bmOverlay, rectSourceOverlay, rectDestinationOverlay, paintDefault);
                }
            }
        }
    }

    /**
     * Both resource ids must be positive and res non-null, otherwise the result is null. The main
     * bitmap is the return value even when the overlay fails to decode or drawOverlay skips
     * drawing. It is null only when its own decode fails.
     */
    public static Bitmap getBitmapWithBitmap(Resources res, int mainId, int secondId, int nWhere) {
        Bitmap bmMain = null;
        Bitmap bmSecond;

        if (null != res && mainId > 0 && secondId > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inMutable is needed because drawOverlay refuses to draw on an immutable bitmap.
            // Without it the overlay would be silently skipped.
            opts.inMutable = true;
            bmMain = BitmapFactory.decodeResource(res, mainId, opts);
            if (bmMain != null) {
                bmSecond = BitmapFactory.decodeResource(res, secondId);
                if (bmSecond != null) {
                    drawOverlay(bmMain, bmSecond, nWhere);
                    // The overlay's pixels are already copied into bmMain at this point, so the
                    // second bitmap can be recycled here. It is never handed back to the caller.
                    bmSecond.recycle();
                }
            }
        }
        return bmMain;
    }

    /**
     * Reads the high resolution display photo of a contact.
     * @param context
     * @param photoFileId 
     * @return the photo bytes, or null if it can't be read
     */
    public static byte[] getDisplayPhotoByteArray(Context context, long photoFileId) {
        byte[] byteArray = null;

        // A null context or a photo id of zero or less returns null without querying the provider.
        if (null != context && 0 < photoFileId) {
            // Any failure while opening or reading, including a missing photo file, yields null
            // rather than a partial array; the descriptor and stream are closed on every path
            // here.
            AssetFileDescriptor fd = null;
            DataInputStream dataIs = null;
            try {
                // The display-photo URI is ContactsContract.DisplayPhoto.CONTENT_URI with the file
                // id appended.
                Uri displayPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId);
                fd = context.getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r");
                if (fd != null) {
                    dataIs = new DataInputStream(fd.createInputStream());
                    if (dataIs != null) {
                        // The array is sized from the descriptor's reported length. An unknown
                        // length of -1 makes the allocation throw, and the catch turns that into
                        // null. readFully either fills every byte or throws EOFException, which
                        // also ends in null.
                        int length = (int) fd.getLength();
                        byteArray = new byte[length];
                        dataIs.readFully(byteArray);
                    }
                }
            } catch (Exception e) {
                byteArray = null;
            } finally {
                try {
                    if (dataIs != null) {
                        dataIs.close();
                    }
                } catch (IOException ex) {
                }
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException ex) {
                }
            }
        }
        return byteArray;
    }

    /**
     * A GIF file starts with a six-byte ASCII signature, which both isGif overloads compare
     * against these two strings.
     */
    private static final int GIF_HEADER_LENGTH = 6;
    private static final String GIF_HEADER87a = "GIF87a";
    private static final String GIF_HEADER89a = "GIF89a";

    /**
     * check the byte array is gif or not
     * @param byteArray 
     * @return boolean 
     */
    public static boolean isGif(byte[] byteArray) {
        boolean bGifCheck = false;
        try {
            // The first six bytes are decoded with the platform default charset. A null array or
            // one shorter than six bytes throws, and the catches leave the result false.
            String hedaer = new String(byteArray, 0, GIF_HEADER_LENGTH);
            if (TextUtils.equals(GIF_HEADER87a, hedaer) || TextUtils.equals(GIF_HEADER89a, hedaer)) {
                bGifCheck = true;
            } else {
                bGifCheck = false;
            }
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException ioobe) {
        } catch (Exception ex) {
        }
        return bGifCheck;
    }

    /**
     * check the InputStream is gif or not
     * @param is
     * @return boolean 
     */
    public static boolean isGif(InputStream is) {
        boolean bGifCheck = false;
        try {
            byte[] buffer = new byte[GIF_HEADER_LENGTH];
            // This consumes up to six bytes of the stream. A caller that decodes the same stream
            // afterwards must reset or reopen it. Any exception leaves the result false.
            is.read(buffer);
            String hedaer = new String(buffer);
            if (TextUtils.equals(GIF_HEADER87a, hedaer) || TextUtils.equals(GIF_HEADER89a, hedaer)) {
                bGifCheck = true;
            } else {
                bGifCheck = false;
            }
        } catch (Exception ex) {
        }
        return bGifCheck;
    }

    /**
     * Scales the BitmapDrawable to the given width and height.
     **/
    public static Drawable scaleDrawable(Resources res, BitmapDrawable input, int width, int height) {
        // Zero or negative width or height returns null, since createScaledBitmap rejects
        // non-positive sizes.
        if (input == null || width <= 0 || height <= 0) {
            return null;
        }

        Bitmap b = input.getBitmap();
        // Passing false for filter turns off bilinear filtering. Upscaling 48x48 to 96x96
        // therefore repeats each source pixel into a 2x2 block.
        Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, false);
        return new BitmapDrawable(res, scaled);
    }

    /**
     * The context must be non-null on both paths.
     */
    public static Drawable getDefaultAvatarRoundedDrawable(Context context, String displayName, String lookup_key) {
        Drawable drawable;
        // A letter tile is used only when the feature flag is on and the display name is
        // non-empty. Both the name and the lookup key go to the tile, which is then drawn as a
        // circle. Every other case gets the rounded generic contact avatar resource.
        if (FeatureUtil.isApplyLetterTileDrawableToAvatar() && !TextUtils.isEmpty(displayName)) {
            LetterTileDrawable letterTileDrawable = new LetterTileDrawable(context.getResources());
            letterTileDrawable.setLetterAndColorFromContactDetails(displayName, lookup_key);
            letterTileDrawable.setIsCircular(true);
            drawable = letterTileDrawable;
        } else {
                drawable = ContactPhotoManagerUtil.getRoundedDrawable(context, ResourcesUtils.DefaultIcon.getContactAvatar());
        }
        return drawable;
    }

    public static Bitmap getThumbnailByUri(final Context context, final Uri thumbnail_uri) {
        AssetFileDescriptor afd = null;
        try {
            // The URI is opened read-only. A FileNotFoundException yields null; other exceptions
            // propagate to the caller.
            afd = context.getContentResolver().openAssetFileDescriptor(thumbnail_uri, "r");
            final FileDescriptor fileDescriptor = afd.getFileDescriptor();
            if (fileDescriptor != null) {
                // Decoding completes before the finally block closes the descriptor, because the
                // return value is computed first. The returned bitmap therefore does not depend on
                // the open file.
                return BitmapFactory.decodeFileDescriptor(fileDescriptor);
            }

            return null;

        } catch (final FileNotFoundException e) {
            return null;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (final IOException ex) {
                    // Closing a file descriptor might cause an IOException if the
                    // file is
                    // already closed. Nothing extra is needed to handle this.
                }
            }
        }
    }
}
