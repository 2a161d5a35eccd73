/*
 * View contract the host works through. asView gives the Android View to place, and getImageHolder
 * gives the target that loaded feed images are delivered to. Footer lets the host set an item's
 * footer text and its icon, from either a Bitmap or a Drawable.
 */
package com.htc.libfeedframework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.htc.libfeedframework.image.FeedImageLoadTask;

/**
 * This class defines the interface for a feed data view.
 * Host will use these functions to interact with the view object implement this interface.
 */

public interface IFeedView {
    /**
     * Return the view object.
     */
    View asView();

    /**
     * Returns the image holder of this view.
     */
    FeedImageLoadTask.FeedImageHolder getImageHolder();


    /**
     * Host can use this interface to set footer of item
     */
    public interface Footer {
        void setFooterIcon(final Bitmap footerBitmap);

        void setFooterIcon(final Drawable footerDrawable);

        void setFooterText(final CharSequence footerText);
    }


}
