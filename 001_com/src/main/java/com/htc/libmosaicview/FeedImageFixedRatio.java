/*
 * Holds an ImageView set to FIT_CENTER, so the view itself scales the image to fit and no matrix
 * is kept here. Image setters post to FeedUiWorker tagged with m_nPageIndex, which stays -1 until
 * setPageIndex is called, so the index should be set before images are posted.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/* package private */ class FeedImageFixedRatio implements IFeedComponent
{
    protected ImageView m_ImageView;

    protected int m_nPageIndex = -1;

    public FeedImageFixedRatio(Context context, ImageView imageView)
    {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m_ImageView = imageView;
    }

    public void setPageIndex(int nPageIndex)
    {
        m_nPageIndex = nPageIndex;
    }

    @Override
    public void clear()
    {
    }

    public void setImage(final Bitmap bitmap, final Rect faceRect)
    {
        // The page index is read when posting; a null image leads to clear only once the Runnable
        // runs.
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bitmap == null) {
                    clear();
                }
            }
        }, m_nPageIndex, true, "setImage");
    }

    public void setImage(final Drawable drawable, final Rect faceRect)
    {
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (drawable == null)
                {
                    clear();
                }
            }
        }, m_nPageIndex, true, "setImage");
    }

    public void setLoadFailedImage()
    {

    }
}
