/*
 * Drives a FeedViewFooter used as a tile header. The icon and text setters hand their work to
 * FeedUiWorker as posted Runnables, so the view changes when the worker runs them rather than when
 * the setter returns. clear instead acts at once and drops the icon without a relayout.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/* package private */ class FeedHeader implements IFeedComponent
{
    protected FeedViewFooter m_HeaderView;

    public FeedHeader(Context context, FeedViewFooter headerView)
    {
        m_HeaderView = headerView;
    }

    @Override
    public void clear()
    {
        m_HeaderView.setFooterIconDrawableWithoutRelayout(null);
        m_HeaderView.setFooterText("");
    }

    public void setFooterIcon(final Bitmap bitmap)
    {
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                m_HeaderView.setFooterIcon(bitmap);
            }
        });
    }

    public void setFooterIcon(final Drawable drawable)
    {
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                m_HeaderView.setFooterIcon(drawable);
            }
        });
    }

    public void setFooterText(final CharSequence footerText)
    {
        FeedUiWorker.get().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The limit is read when the Runnable runs, not when it is posted. Text longer
                // than the limit is cut to its first characters, e.g. a limit of 20 keeps 20 of
                // 30, while null or shorter text passes through unchanged.
                int nFeedFooterTextLimit = FeedGridLayoutHelper.getFeedFooterTextLimit();
                if (footerText != null && footerText.length() > nFeedFooterTextLimit)
                {
                    m_HeaderView.setFooterText(footerText.subSequence(0, nFeedFooterTextLimit));
                }
                else
                {
                    m_HeaderView.setFooterText(footerText);
                }
            }
        });
    }
}
