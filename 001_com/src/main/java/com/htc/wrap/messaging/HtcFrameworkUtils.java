/*
 * Wraps vendor framework features behind a check that the HDK library reports a base version above
 * zero. When it does not, contact thumbnails come from the standard contact photo stream. When it
 * does, a two-step lookup runs: a query maps the contact id to a thumbnail id, then a
 * thumbnails_asset stream keyed by that id is decoded. A messaging helper is resolved by
 * reflection on first use and cached in a static field. Failures in these paths are swallowed and
 * show up as a null bitmap or a skipped call.
 */
package com.htc.wrap.messaging;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsMessage;

import com.htc.lib0.HDKLib0Util;
import com.htc.wrap.messaging.com.htc.telephony.HtcTelephonyManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Provide sugar methods to access sense internal functionality.
 */
public class HtcFrameworkUtils {
    private HtcFrameworkUtils() {
    }
    
    /**
     * Determine HDK Lib0 is supported or not
     * @return true expressing hdk library0 is supported
     */
    public static boolean isHDKSupported() {
        // Any positive version counts as supported; zero or below selects the plain platform
        // paths.
        return HDKLib0Util.getHDKBaseVersion() > 0.0F;
    }
    
    /**
     * Determine it is under dual-mode or not
     * @return true expressing under switch/dual mode
     */
    public static boolean isModeDual() {
        // True if either dual-phone flag reports enabled.
        return (HtcTelephonyManager.dualPhoneEnable() || HtcTelephonyManager.dualGSMPhoneEnable());
    }
    
    /**
     * @see ContactsContract.Contacts#openContactPhotoInputStream(ContentResolver, Uri)
     * @see HtcFrameworkUtils#htcloadContactThumbnail(long, Options, ContentResolver)
     */
    public static Bitmap loadContactThumbnail(final long personId, final Options opt,
            final ContentResolver cr) {
        Bitmap bitmap = null;
        if (!isHDKSupported()) {
            // The contact URI is built from the id and its photo stream is opened without
            // preferring the high-resolution image. A contact with no photo gives a null stream
            // and so a null bitmap.
            final Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, personId);
            final InputStream input = Contacts.openContactPhotoInputStream(cr, contactUri, false);
            if (input != null) {
                bitmap = BitmapFactory.decodeStream(input, null, opt);
                try {
                    // Closed after decoding; a close failure is ignored because the bitmap is
                    // already built.
                    input.close();
                } catch (final IOException e) {
                    // unexpected exception
                }
            }
        } else {
            bitmap = htcloadContactThumbnail(personId, opt, cr);
        }
        return bitmap;
    }
    
    private static final String TABLE_NAME = "thumbnails_sequence";
    /**
     * Base URI under the contacts authority; loadThumbnail appends a thumbnail id to it.
     */
    private static Uri THUMBNAIL_ASSET_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
            "thumbnails_asset");
    
    private static Bitmap loadThumbnail(final ContentResolver cr, final long thumbId,
            final Options opt) {
        // Opens the asset stream for one thumbnail id and decodes it; if the asset cannot be
        // opened, input stays null and null is returned.
        final Uri uri = ContentUris.withAppendedId(THUMBNAIL_ASSET_URI, thumbId);
        InputStream input = null;
        try {
            input = cr.openInputStream(uri);
        } catch (final FileNotFoundException e) {
            // unexpected exception
        }

        Bitmap decodeStream = null;
        if (input != null) {
            decodeStream = BitmapFactory.decodeStream(input);
            try {
                input.close();
            } catch (final IOException e) {
                // unexpected exception
            }
        }
        return decodeStream;
    }
    
    /**
     *  To load a contact thumbnail
     *  @param contact_id a contact id
     *  @param o BitmapFactory#Options
     *  @param cr ContentResolver
     *  @return output bitmap
     *  @see ContactsContract#Contacts#openContactPhotoInputStream(ContentResolver, Uri)
     */
    public static Bitmap htcloadContactThumbnail(final long contact_id, final Options o,
            final ContentResolver cr) {
        // The cursor is read and closed before any stream is opened, so only one of them is held
        // at a time.
        final Cursor thumbSequenceCursor = getContactThumbnailCursor(contact_id, cr);
        long thumbnail_sequence = 0;
        if (thumbSequenceCursor != null) {
            if (thumbSequenceCursor.moveToFirst()) {
                // Column 0 is photo_id, the only column in the projection.
                thumbnail_sequence = thumbSequenceCursor.getLong(0);
            }
            thumbSequenceCursor.close();
        }
        
        Bitmap bitmap = null;
        // Zero here means no cursor, no row or a stored zero, and nothing is loaded.
        if (thumbnail_sequence > 0) {
            bitmap = loadThumbnail(cr, thumbnail_sequence, o);
        }
        
        return bitmap;
    }
    
    private static Cursor getContactThumbnailCursor(final long contact_id,
            final ContentResolver cr) {
        final String[] PROJECTION = { "photo_id" };
        // Appends "/thumbnails_sequence" and then the contact id to the Contacts URI, so id 42
        // ends in "thumbnails_sequence/42".
        final Uri uriPrefix =
                Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + TABLE_NAME);
        final Uri thumbSequenceUri = ContentUris.withAppendedId(uriPrefix, contact_id);
        return cr.query(thumbSequenceUri, PROJECTION, null, null, null);
    }

    private static final int EMPTY = 0;
    private static Method sMethod_kddiFormatCmailBody;
    
    /**
     * Special API for kddi cmail
     * @param ctx Application context
     * @param smsMessage SmsMessage object
     */
    public static void kddiFormatCmailBody(Context ctx, SmsMessage smsMessage) {
        if (HtcFrameworkUtils.isHDKSupported()) {
            // While lookup succeeds, it runs once per process. If the class or method cannot be
            // found, the field stays null and the next call tries again.
            if (sMethod_kddiFormatCmailBody == null) {
                try {
                    Class<?> c = HtcWrapUtils.classForName("com.android.internal.telephony.HtcMessageHelper");
                    sMethod_kddiFormatCmailBody = HtcWrapUtils.getMethod(c, "kddiFormatCmailBody", Context.class, SmsMessage.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            if (sMethod_kddiFormatCmailBody != null) {
                // The receiver is null, so the method is called as a static method; its return
                // value is ignored.
                HtcWrapUtils.invokeMethod(sMethod_kddiFormatCmailBody, null, ctx, smsMessage);
            }
        }
    }
}
