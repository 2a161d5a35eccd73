/*
 * Caption-overlay card that sizes its caption section from an estimated line count: two columns in
 * any orientation but landscape, one in landscape.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

public class FeedGridViewImageCaptionOverlay_Bundle extends FeedGridViewImageCaptionOverlay_TwoColumn {

    public
    FeedGridViewImageCaptionOverlay_Bundle(Context context) {
        this(context, null);
    }

    public
    FeedGridViewImageCaptionOverlay_Bundle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public
    FeedGridViewImageCaptionOverlay_Bundle(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);
    }

    @Override
    protected int getLineCount(){
        // The estimate is still capped at two lines by calculateTextSectionHeight.
        int nColumn = 2;
        if (FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            nColumn = 1;
        }
        return FeedGridLayoutHelper.getApproxLineCount(m_FeedData, nColumn, m_ContentTextView);
    }

}
