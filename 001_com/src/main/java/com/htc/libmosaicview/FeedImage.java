/*
 * Shows a bitmap or drawable in an ImageView scaled by an explicit matrix, either center-cropped,
 * optionally around a face rectangle, or fitted whole and centered. The owner must report the view
 * size through onDimensionsChanged before images arrive, because both matrices are built from
 * m_nViewWidth and m_nViewHeight, which start at 0. Image setters post their work to FeedUiWorker
 * tagged with m_nPosition and this object's hash code, and a null image clears the view instead.
 * When the view is an ImageViewEx, the variants that skip relayout are used throughout.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.htc.libfeedframework.util.BitmapUtilities;

/* package private */ class FeedImage implements IFeedComponent
{
    protected ImageView m_ImageView;
    protected Context m_Context;

    //layout related
    protected int m_nViewWidth = 0, m_nViewHeight = 0;
    protected int m_nPosition = -1;
    /**
     * Reused for every matrix built here, so one instance serves both the fit and the crop paths.
     */
    protected Matrix m_TransformMatrix = new Matrix();

    public FeedImage(Context context, ImageView imageView)
    {
        // MATRIX scale type is needed so that the matrices set later take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        m_ImageView = imageView;
        m_Context = context;
    }

    @Override
    public void clear()
    {
        if (m_ImageView instanceof ImageViewEx)
        {
            ImageViewEx imageViewEx = (ImageViewEx) m_ImageView;
            imageViewEx.setImageBitmapWithoutRelayout(null);
            imageViewEx.setImageDrawableWithoutRelayout(null);
        }
        else
        {
            m_ImageView.setImageBitmap(null);
            m_ImageView.setImageDrawable(null);
        }
    }

    public void setPosition(int nPosition)
    {
        m_nPosition = nPosition;
    }

    public void onDimensionsChanged(int nImageWidth, int nImageHeight)
    {
        m_nViewWidth = nImageWidth;
        m_nViewHeight = nImageHeight;
    }

    public void setImage(final Bitmap bitmap, final Rect faceRect)
    {
        // m_nPosition is read here when posting, so a later setPosition does not retag this
        // request.
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bitmap == null) {
                    clear();
                } else {
                    applyCenterCropMatrix(bitmap.getWidth(), bitmap.getHeight(), faceRect);
                    if (m_ImageView instanceof ImageViewEx) {
                        ((ImageViewEx)m_ImageView).setImageBitmapWithoutRelayout(bitmap);
                    } else {
                        m_ImageView.setImageBitmap(bitmap);
                    }
                    // After a cropped image the background turns transparent; the uncropped
                    // variants leave the background as it was, so it can show around a fitted
                    // image.
                    m_ImageView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }, m_nPosition, hashCode(), true, "setImage");
    }

    public void setImage(final Drawable drawable, final Rect faceRect)
    {
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (drawable == null) {
                    clear();
                } else {
                    applyCenterCropMatrix(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), faceRect);
                    if (m_ImageView instanceof ImageViewEx) {
                        ((ImageViewEx)m_ImageView).setImageDrawableWithoutRelayout(drawable);
                    } else {
                        m_ImageView.setImageDrawable(drawable);
                    }
                    m_ImageView.setBackgroundColor(Color.TRANSPARENT);
                }

            }
        }, m_nPosition, hashCode(), true, "setImage");
    }

    public void setImageWithoutCrop(final Bitmap bitmap, final Rect faceRect)
    {
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bitmap == null) {
                    clear();
                } else {
                    applyFitCenterMatrix(bitmap.getWidth(), bitmap.getHeight());
                    if (m_ImageView instanceof ImageViewEx) {
                        ((ImageViewEx)m_ImageView).setImageBitmapWithoutRelayout(bitmap);
                    } else {
                        m_ImageView.setImageBitmap(bitmap);
                    }
                }
            }
        }, m_nPosition, hashCode(), true, "setImage");
    }

    public void setImageWithoutCrop(final Drawable drawable, final Rect faceRect)
    {
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (drawable == null) {
                    clear();
                } else {
                    applyFitCenterMatrix(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    if (m_ImageView instanceof ImageViewEx) {
                        ((ImageViewEx)m_ImageView).setImageDrawableWithoutRelayout(drawable);
                    } else {
                        m_ImageView.setImageDrawable(drawable);
                    }

                }
            }
        }, m_nPosition, hashCode(), true, "setImage");
    }

    /**
     * Not posted: the color drawable is applied at once, on the calling thread.
     */
    public void setColor(int nColor)
    {
        Drawable drawable = new ColorDrawable(nColor);
        if (m_ImageView instanceof ImageViewEx) {
            ((ImageViewEx)m_ImageView).setImageDrawableWithoutRelayout(drawable);
        } else {
            m_ImageView.setImageDrawable(drawable);
        }
    }

    public void setLoadFailedImage()
    {
    }

    private final void applyFitCenterMatrix(int nSrcWidth, int nSrcHeight)
    {
        m_TransformMatrix.reset();

        float ratioWidth = (float) m_nViewWidth / (float) nSrcWidth;
        float ratioheight = (float) m_nViewHeight / (float) nSrcHeight;

        // The smaller ratio keeps the whole image inside the view: a 400x400 source in a 200x100
        // view gives ratios 0.5 and 0.25, so the scale is 0.25.
        float ratio = Math.min(ratioWidth, ratioheight);

        m_TransformMatrix.setScale(ratio, ratio);
        // Centers the scaled image: in that example it is 100x100, shifted by (50, 0).
        m_TransformMatrix.postTranslate((m_nViewWidth - (float) nSrcWidth * ratio) / 2, (m_nViewHeight - (float) nSrcHeight * ratio) / 2);

        m_ImageView.setImageMatrix(m_TransformMatrix);
    }

    private final void applyCenterCropMatrix(int nSrcWidth, int nSrcHeight, Rect faceRect) {

        Matrix matrix;

        // Without a face rectangle the plain center-crop helper is used; with one, the rectangle
        // is passed along. Both calls receive m_TransformMatrix, and the matrix they return is
        // applied.
        if(faceRect == null) {
            matrix = BitmapUtilities.getCenterCropMatrix(nSrcWidth, nSrcHeight, m_nViewWidth, m_nViewHeight, false, m_TransformMatrix);
        } else {
            matrix = BitmapUtilities.getCenterCropMatrix(nSrcWidth, nSrcHeight, m_nViewWidth, m_nViewHeight, faceRect, m_TransformMatrix);
        }

        m_ImageView.setImageMatrix(matrix);
    }
}
