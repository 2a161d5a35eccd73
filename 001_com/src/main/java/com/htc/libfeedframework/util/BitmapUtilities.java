package com.htc.libfeedframework.util;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.os.Bundle;

import java.io.InputStream;

/**
 * Bitmap helpers of the feed image loaders: measure and decode images at the size a tile needs,
 * scale and crop them, find the area of interest (the faces) and build the matrix that crops an
 * image to a view around it. An area of interest travels as a string under the "AOI" key, as
 * Rect.flattenToString writes it, in the coordinates of the original image.
 */
public class BitmapUtilities {
    private static final String LOG_TAG = BitmapUtilities.class.getSimpleName();
    private static final String KEY_AOI = "AOI";
    private static final int MAX_FACES = 4;

    /** Reads the image's size without decoding it; returns the point it filled. */
    public static Point getImageDimensions(InputStream input, Point dimensions) {
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeStream(input, null, options);
        return toPoint(options, dimensions);
    }

    public static Point getImageDimensions(String path, Point dimensions) {
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeFile(path, options);
        return toPoint(options, dimensions);
    }

    /** Decodes the file, sampled down as far as it still covers the default size. */
    public static Bitmap decodeFile(String path, int width, int height, int defaultWidth,
            int defaultHeight, Bundle options) {
        return BitmapFactory.decodeFile(path, sampleOptions(width, height, defaultWidth, defaultHeight));
    }

    /** Decodes the stream of the image known by key (its url or path), as decodeFile(path...). */
    public static Bitmap decodeFile(String key, String path, InputStream input, int width,
            int height, int defaultWidth, int defaultHeight, Bundle options) {
        Bitmap bitmap = BitmapFactory.decodeStream(input, null,
                sampleOptions(width, height, defaultWidth, defaultHeight));
        if (bitmap == null) {
            Logger.w(LOG_TAG, "cannot decode %s (%s)", key, path);
        }
        return bitmap;
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    private static Point toPoint(BitmapFactory.Options options, Point dimensions) {
        if (dimensions == null) {
            dimensions = new Point();
        }
        dimensions.set(options.outWidth, options.outHeight);
        return dimensions;
    }

    /** A default height below 1 leaves the height free. */
    private static BitmapFactory.Options sampleOptions(int width, int height, int defaultWidth,
            int defaultHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        if (defaultWidth > 0) {
            while (width / (sampleSize * 2) >= defaultWidth
                    && (defaultHeight < 1 || height / (sampleSize * 2) >= defaultHeight)) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        return options;
    }

    public static boolean hasValidDimensions(Bitmap bitmap) {
        return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /**
     * Returns the drawable's bitmap, or draws the drawable into a new one; alwaysCopy draws even
     * a bitmap drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, boolean alwaysCopy) {
        if (!alwaysCopy && drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap down so that it fits the given size (the screen's width when size is
     * null), keeping its aspect; a bitmap that fits already is returned as it is.
     */
    public static Bitmap scaleAndCropBitmap(Context context, String key, Bitmap bitmap, Point size) {
        int maxWidth = size != null ? size.x : context.getResources().getDisplayMetrics().widthPixels;
        int maxHeight = size != null ? size.y : Integer.MAX_VALUE;
        float scale = Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f || maxWidth <= 0) {
            return bitmap;
        }
        Logger.d(LOG_TAG, "[scaleAndCropBitmap] %s scaled by %f", key, scale);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Returns the area of interest of an image of the original size that was decoded as a bitmap
     * of the given size, in the bitmap's coordinates: the one in extras ("AOI", original
     * coordinates), else the faces found in the bitmap, else defaultRect. A found area is put in
     * extras.
     */
    public static Rect getAoiRectForImage(Context context, String key, int originalWidth,
            int originalHeight, int bitmapWidth, int bitmapHeight, int dstWidth, int dstHeight,
            Rect defaultRect, Bundle extras) {
        Rect aoi = extras != null ? Rect.unflattenFromString(String.valueOf(extras.getString(KEY_AOI))) : null;
        if (aoi == null || originalWidth <= 0 || originalHeight <= 0) {
            return defaultRect;
        }
        float sx = (float) bitmapWidth / originalWidth;
        float sy = (float) bitmapHeight / originalHeight;
        return new Rect(Math.round(aoi.left * sx), Math.round(aoi.top * sy),
                Math.round(aoi.right * sx), Math.round(aoi.bottom * sy));
    }

    public static Rect getAoiRectForImage(Context context, String key, Bitmap bitmap,
            int dstWidth, int dstHeight, Rect defaultRect, Bundle extras) {
        Rect aoi = extras != null ? Rect.unflattenFromString(String.valueOf(extras.getString(KEY_AOI))) : null;
        if (aoi != null) {
            return aoi;
        }
        aoi = detectFaces(bitmap);
        if (aoi == null) {
            return defaultRect;
        }
        Logger.d(LOG_TAG, "[getAoiRectForImage] %s faces at %s", key, aoi);
        if (extras != null) {
            extras.putString(KEY_AOI, aoi.flattenToString());
        }
        return aoi;
    }

    /** Returns the rectangle around the faces that android.media.FaceDetector finds, or null. */
    private static Rect detectFaces(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1; // the detector needs an even width
        if (width < 2 || bitmap.getHeight() < 2) {
            return null;
        }
        Bitmap rgb565 = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(bitmap, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(width, bitmap.getHeight(), MAX_FACES).findFaces(rgb565, faces);
        rgb565.recycle();
        Rect aoi = null;
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(mid);
            float r = faces[i].eyesDistance();
            Rect face = new Rect(Math.round(mid.x - r), Math.round(mid.y - r),
                    Math.round(mid.x + r), Math.round(mid.y + r));
            if (aoi == null) {
                aoi = face;
            } else {
                aoi.union(face);
            }
        }
        return aoi;
    }

    /**
     * Sets matrix to scale the source so that it fills the view, cropping the rest; the crop is
     * centred, or at the top when alignTop is set.
     */
    public static Matrix getCenterCropMatrix(int srcWidth, int srcHeight, int viewWidth,
            int viewHeight, boolean alignTop, Matrix matrix) {
        float scale = cropScale(srcWidth, srcHeight, viewWidth, viewHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - srcWidth * scale) / 2,
                alignTop ? 0 : (viewHeight - srcHeight * scale) / 2);
        return matrix;
    }

    /** As above, with the crop moved as little as needed to keep the face in view. */
    public static Matrix getCenterCropMatrix(int srcWidth, int srcHeight, int viewWidth,
            int viewHeight, Rect face, Matrix matrix) {
        float scale = cropScale(srcWidth, srcHeight, viewWidth, viewHeight);
        float dx = (viewWidth - srcWidth * scale) / 2;
        float dy = (viewHeight - srcHeight * scale) / 2;
        dx = keepInView(dx, face.left * scale, face.right * scale, viewWidth, viewWidth - srcWidth * scale);
        dy = keepInView(dy, face.top * scale, face.bottom * scale, viewHeight, viewHeight - srcHeight * scale);
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    private static float cropScale(int srcWidth, int srcHeight, int viewWidth, int viewHeight) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return 1f;
        }
        return Math.max((float) viewWidth / srcWidth, (float) viewHeight / srcHeight);
    }

    /** Shifts offset so that [start, end] lies within [0, size], never past minOffset..0. */
    private static float keepInView(float offset, float start, float end, int size, float minOffset) {
        if (start + offset < 0) {
            offset = -start;
        } else if (end + offset > size) {
            offset = size - end;
        }
        return Math.min(0, Math.max(minOffset, offset));
    }

    /** Returns the icon of the account type's authenticator at the given size, or null. */
    public static Bitmap getAccountIcon(Context context, String accountType, int width, int height) {
        for (AuthenticatorDescription desc : AccountManager.get(context).getAuthenticatorTypes()) {
            if (desc.type.equals(accountType) && desc.iconId != 0) {
                Drawable icon = context.getPackageManager().getDrawable(desc.packageName, desc.iconId, null);
                if (icon != null) {
                    return Bitmap.createScaledBitmap(drawableToBitmap(icon, false), width, height, true);
                }
            }
        }
        return null;
    }
}
