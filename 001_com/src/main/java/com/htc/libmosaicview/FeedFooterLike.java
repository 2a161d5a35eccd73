/*
 * Combines a footer, which shows text, an icon and an optional post time, with a like area inside
 * one FeedViewFooterWithLike view. Footer work is delegated to a FeedFooter on the feed_footer
 * child, and like work to a FeedLike built from the feed_like_stub ViewStub. Every like-related
 * call checks FeedGridLayoutHelper.isFeedLikeEnabled, so the like part is never touched while the
 * feature is off. The FeedData overloads read extras to decide whether to show a post time and
 * whether to show a like count or hide the like area.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.ViewStub;

import com.htc.libfeedframework.FeedData;

import java.text.SimpleDateFormat;
import java.util.Date;

////////////////////////////////////////////////////////////
/// FeedFooterLike class definition
///

@SuppressWarnings("deprecation")
class FeedFooterLike implements IFeedComponent {

    private static final String EXTRA_KEY_FAVORITE_CONTENT = "extra_key_favorite_content";
    private static final String EXTRA_DEFAULT_FAVORITE_CONTENT = "";
    private static final String EXTRA_KEY_TIMESTAMP = "extra_show_timestamp";
    private static final String TIME_FORMAT = "h:mma";
    private static final String TIME_24_HOUR_FORMAT = "H:mm";
    /**
     * SimpleDateFormat keeps mutable state, so these instances, shared by every FeedFooterLike,
     * must not format from several threads at once.
     */
    private static final SimpleDateFormat s_TimeFormatter;
    private static final SimpleDateFormat s_TimeFormatter_24Hour;

    static {
        // Built with the default locale when the class loads. In an English locale, 15:05 formats
        // as 3:05PM with the first pattern and 15:05 with the second.
        s_TimeFormatter = new SimpleDateFormat(TIME_FORMAT);
        s_TimeFormatter_24Hour = new SimpleDateFormat(TIME_24_HOUR_FORMAT);
    }

    protected final Context m_Context;
    protected final FeedViewFooterWithLike m_FooterWithLike;
    protected final FeedViewFooter m_FooterTextView;

    protected final FeedFooter m_Footer;
    protected final FeedLike m_Like;

    public FeedFooterLike(Context context, FeedViewFooterWithLike footerWithLike) {
        m_Context = context;
        m_FooterWithLike = footerWithLike;
        // Both children must exist in the footerWithLike layout, and the casts assume their view
        // types.
        m_FooterTextView = (FeedViewFooter) footerWithLike.findViewById(R.id.feed_footer);
        m_Footer = new FeedFooter(context, m_FooterTextView);
        ViewStub viewStub = (ViewStub) footerWithLike.findViewById(R.id.feed_like_stub);
        // FeedLike receives the stub itself rather than an inflated view.
        m_Like = new FeedLike(context, viewStub);
    }

    /**
     * The footer always gets the index, and the like part only when the feature is enabled.
     */
    public void setPageIndex(int nPageIndex) {
        m_Footer.setPageIndex(nPageIndex);
        if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
            m_Like.setPageIndex(nPageIndex);
        }
    }

    public void setFeedLike(boolean bEnabled) {
        if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
            m_Like.setFeedLike(bEnabled);
        }
    }

	@Override
	public void clear() {
        m_Footer.clear();
        if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
            m_Like.clear();
        }
	}

	public void setFooterIcon(Bitmap bitmap) {
		m_Footer.setFooterIcon(bitmap);
	}

	public void setFooterIcon(Drawable drawable) {
		m_Footer.setFooterIcon(drawable);
	}

    public void setFooterText(CharSequence footerText) {
        // A null post time removes any time left by an earlier timestamped call.
        m_FooterWithLike.setPostTime(null);
        m_Footer.setFooterText(footerText);
    }

    /**
     * timestamp is in epoch milliseconds, and the 12- or 24-hour choice follows the device setting
     * read on each call.
     */
    public void setFooterText(CharSequence footerText, long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat df = s_TimeFormatter;
        if (DateFormat.is24HourFormat(m_Context)) {
            df = s_TimeFormatter_24Hour;
        }
        // The post time is set on this thread, while the text goes through FeedFooter's worker
        // post, so the two can appear at different moments.
        m_FooterWithLike.setPostTime(df.format(date));
        m_Footer.setFooterText(footerText);
    }

	public void setFooterText(FeedData feedData) {
	    // The show-time flag defaults to false, and a missing footer text comes back as null,
	    // which FeedFooter passes on unchanged.
	    boolean showTimestamp = feedData.getBooleanExtra(EXTRA_KEY_TIMESTAMP, false);
		CharSequence text = feedData.getText("key-text-footer", null);
		if (showTimestamp) {
		    setFooterText(text, feedData.getTimestamp());
		} else {
		    setFooterText(text);
		}
	}

	public void setLikeIcon(Bitmap bitmap) {
        if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
            m_Like.setLikeIcon(bitmap);
        }
	}

	public void setLikeIcon(Drawable drawable) {
        if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
            m_Like.setLikeIcon(drawable);
        }
	}

	public void setLikeCount(CharSequence like) {
        if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
            m_Like.setLikeCount(like);
        }
	}

    public void setLikeCount(FeedData feedData) {
        if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
			CharSequence like = feedData.getCharSequenceExtra(EXTRA_KEY_FAVORITE_CONTENT,
					EXTRA_DEFAULT_FAVORITE_CONTENT);
			// A missing favorite extra returns the empty default, so it matches just as an empty
			// String value does, and the like area is turned off instead of showing a blank count.
			if (EXTRA_DEFAULT_FAVORITE_CONTENT.equals(like)) {
				setFeedLike(false);
			} else {
				m_Like.setLikeCount(like);
			}
        }
	}

    /**
     * Style and color go straight to the footer text view on the calling thread, not through the
     * worker.
     */
    public void setFooterTextStyle(Context context, int resId) {
        m_FooterTextView.setFooterTextStyle(resId);
    }

    public void setFooterTextColor(int nColor) {
        m_FooterTextView.setFooterTextColor(nColor);
    }
}
