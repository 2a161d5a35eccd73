/*
 * An ImageView that takes a photo as either a Bitmap or a Drawable. For a Bitmap it records the
 * bitmap's size and the given point, then runs the top-padding hook before setting the image. For
 * a Drawable it clears the point and all padding. The padding hook also runs on every size change,
 * and its body is empty.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FaceDetectionView extends ImageView {

    static final String TAG = "FaceDetectionView";
    static final boolean ENABLE_FACE_DETECTION = false;

    private int mBitmapWidth;
    private int mBitmapHeight;
    private PointF mFaceDetectionPoint;

    public FaceDetectionView(Context context) {
        super(context);
    }

    public FaceDetectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceDetectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any other non-null type is ignored, and the current image stays.
     */
    public void setPhoto (Object photo, PointF faceDectectionPoint) {
        if ( photo instanceof Bitmap ) {
            mFaceDetectionPoint = faceDectectionPoint;
            Bitmap bitmap = (Bitmap)photo;
            mBitmapWidth  = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();
            setPhotoViewTopPadding ();
            super.setImageBitmap((Bitmap)photo);
        } else if ( photo instanceof Drawable ) {
            mFaceDetectionPoint = null;
            // Padding is zeroed here, so a drawable is never shifted by padding left over from an
            // earlier bitmap.
            setPadding( 0, 0, 0, 0 );
            super.setImageDrawable((Drawable)photo);
        } else if ( photo == null ){
            // Null clears the image but leaves the stored point, size and padding unchanged.
            super.setImageDrawable((Drawable)photo);
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        setPhotoViewTopPadding ();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void setPhotoViewTopPadding () {
    }
}
