package com.htc.contacts.util;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.htc.contactssub.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo files and intent extras of picking, taking and cropping a contact photo. The files are
 * handed out through the app's FileProvider, so the camera and the cropper can write them.
 */
public class ContactPhotoUtils {
    private static final String TAG = "ContactPhotoUtils";

    private static Uri tempUri(Context context, String prefix) {
        File dir = new File(context.getCacheDir(), "photos");
        dir.mkdirs();
        return FileProvider.getUriForFile(context, context.getString(R.string.photo_file_provider_authority),
                new File(dir, prefix + System.currentTimeMillis() + ".jpg"));
    }

    /** A new file for a picked or taken photo. */
    public static Uri generateTempImageUri(Context context) {
        return tempUri(context, "ContactPhoto-");
    }

    /** A new file for a cropped photo. */
    public static Uri generateTempCroppedImageUri(Context context) {
        return tempUri(context, "ContactPhoto-cropped-");
    }

    /** Asks the picker or camera to write its photo to the given file. */
    public static void addPhotoPickerExtras(Intent intent, Uri photoUri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // the grant flags cover the clip's URI as well as the data
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, photoUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Asks the cropper for a square photo of the given size. */
    public static void addCropExtras(Intent intent, int photoSize) {
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", photoSize);
        intent.putExtra("outputY", photoSize);
    }

    /** The gallery's crop: output to the given file, square of the given size. */
    public static void addGalleryIntentExtras(Intent intent, Uri croppedPhotoUri, int photoSize) {
        addPhotoPickerExtras(intent, croppedPhotoUri);
        addCropExtras(intent, photoSize);
    }

    /** The bitmap as JPEG bytes of the given quality. */
    public static byte[] getCompressedPicture(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Nothing more to read.
            }
        }
    }

    /** Copies a photo; false when it cannot be read or written. */
    public static boolean savePhotoFromUriToUri(Context context, Uri inputUri, Uri outputUri,
            boolean deleteAfterSave) {
        ContentResolver resolver = context.getContentResolver();
        try {
            InputStream in = resolver.openInputStream(inputUri);
            OutputStream out = null;
            try {
                out = resolver.openOutputStream(outputUri, "rw");
                byte[] buffer = new byte[16 * 1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy photo from " + inputUri + " to " + outputUri, e);
            return false;
        } finally {
            if (deleteAfterSave) {
                resolver.delete(inputUri, null, null);
            }
        }
        return true;
    }
}
