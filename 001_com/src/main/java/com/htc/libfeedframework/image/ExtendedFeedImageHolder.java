package com.htc.libfeedframework.image;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Image holder that receives images per area index.
 */
public interface ExtendedFeedImageHolder extends FeedImageLoadTask.FeedImageHolder {

    /**
     * Return the pixel dimensions of the area allocated for the data requested.
     *
     * @param index The index value provided when creating the image data.
     *
     * @return The dimensions requested for the specified data.
     */
    public Point getAreaDimensions(final int index);

    /**
     * Called when the image load fails.
     *
     * @param index The index value provided when creating the image data.
     * @param imageData The image data used to load the image.
     */
    void onImageLoadFailed(final int index, final FeedImageDataImpl imageData);

    /**
     * Sets the bitmap image.
     *
     * @param index The index value provided when creating the image data.
     * @param src The bitmap to set.
     * @param boundRect The bounding rectangle of the area where the bitmap being set will
     *                  appear.
     * @param imageData The image data used to load the image.
     */
    void setImage(final int index, final Bitmap src, final Rect boundRect, FeedImageDataImpl imageData);

    /**
     * Sets the drawable image.
     *
     * @param index The index value provided when creating the image data.
     * @param src The drawable to set.
     * @param areaRect The bounding rectangle of the area where the drawable being set will
     *                 appear.
     * @param imageData The image data used to load the image.
     */
    void setImage(final int index, final Drawable src, final Rect areaRect, final FeedImageDataImpl imageData);
}
