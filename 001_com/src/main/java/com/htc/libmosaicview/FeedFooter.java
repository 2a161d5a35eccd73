/*
 * Wraps a FeedViewFooter so that icon and text updates are queued through FeedUiWorker, tagged
 * with the page index. clear instead resets the view directly on the calling thread. Call
 * setPageIndex before the setters, because each post reads m_nPageIndex when it is queued, not
 * when it runs.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

////////////////////////////////////////////////////////////
/// FeedFooter class definition
///

@SuppressWarnings("deprecation")
class FeedFooter implements IFeedComponent {
    protected FeedViewFooter m_FooterView;
    /**
     * Stays -1 until setPageIndex is called, and is passed to every post as its page tag.
     */
    protected int m_nPageIndex = -1;

    /**
     * The context is not stored.
     */
    public FeedFooter(Context context, FeedViewFooter footerView) {
        m_FooterView = footerView;
    }

    public void setPageIndex(int nPageIndex) {
        m_nPageIndex = nPageIndex;
    }

    @Override
    public void clear() {
        // Runs synchronously rather than through FeedUiWorker, resetting the icon without a
        // relayout and setting empty text.
        m_FooterView.setFooterIconDrawableWithoutRelayout(null);
        m_FooterView.setFooterText("");
    }

    public void setFooterIcon(final Bitmap bitmap) {
        FeedUiWorker.get().post(new Runnable() {
            @Override
            public void run() {
                m_FooterView.setFooterIcon(bitmap);
            }
        }, m_nPageIndex, true, "setFooterIcon");
    }

    public void setFooterIcon(final Drawable drawable) {
        FeedUiWorker.get().post(new Runnable() {
            @Override
            public void run() {
                m_FooterView.setFooterIcon(drawable);
            }
        }, m_nPageIndex, true, "setFooterIcon");
    }

    public void setFooterText(final CharSequence footerText) {
        FeedUiWorker.get().post(new Runnable() {
            @Override
            public void run() {
                // The limit is read when the task runs, and longer text is cut to its first limit
                // characters. For a limit of 20, a 25-character text keeps characters 0 to 19;
                // null is passed through unchanged.
                final int nFeedFooterTextLimit = FeedGridLayoutHelper.getFeedFooterTextLimit();
                if (footerText != null && footerText.length() > nFeedFooterTextLimit) {
                    m_FooterView.setFooterText(footerText.subSequence(0, nFeedFooterTextLimit));
                } else {
                    m_FooterView.setFooterText(footerText);
                }
            }
        }, m_nPageIndex, true, "setFooterText");
    }
}
