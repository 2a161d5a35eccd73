/*
 * Lays out the avatar tile across two columns with a fixed-size avatar on the left and a text
 * section on the right, sizing the tile from its content. setDataInternal estimates the text
 * section height from the line count and footer rows; onMeasure takes the taller of that and the
 * avatar, adds vertical padding, and gives the text the width left after the avatar; onLayout sets
 * margins that place the text after the avatar.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.libfeedframework.FeedData;

class FeedGridViewTextAvatar_TwoColumn extends FeedGridViewTextAvatar {

    /**
     * y is filled in setDataInternal and x in onMeasure, so data must be set before measuring for
     * the height to follow the text.
     */
    protected Point         m_TextSectionDimension  = new Point(0, 0);
    protected LinearLayout  m_ContentTextSection;
    protected FrameLayout   m_AvatarSection;

    public FeedGridViewTextAvatar_TwoColumn(Context context) {
        this(context, null);
    }

    public FeedGridViewTextAvatar_TwoColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewTextAvatar_TwoColumn(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);
        // Matches the five-line cap used in setDataInternal's height estimate.
        m_ContentTextView.setMaxLines(5);

        m_ContentTextSection = (LinearLayout) findViewById(R.id.feed_section_content_text);
        m_AvatarSection = (FrameLayout) findViewById(R.id.feed_section_avatar_image);

        int nAvatarSize = FeedGridLayoutHelper.getAvatarImageSizeLarge();
        m_AvatarDimensions.set(nAvatarSize, nAvatarSize);
        m_AvatarImage.onDimensionsChanged(m_AvatarDimensions.x, m_AvatarDimensions.y);

        // Only a starting width; onMeasure replaces it with the width from the parent's spec.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
    }

    protected int getResourceIDByColSpan() {
        return R.layout.specific_feedgridview_text_avatar_two_column;
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);

        int nLineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 2, m_ContentTextView);
        // Caps the estimate at five lines, e.g. 7 approximate lines of 40 px count as 200 px.
        int nContentTextHeight = Math.min(5, nLineCount) * FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView);

        boolean showTimeStamp = m_FeedData.getBooleanExtra("extra_show_timestamp", false);
        int numStampLine = showTimeStamp ? 2 : 1;

        // With the timestamp extra on, two footer rows are reserved instead of one; e.g. footer
        // height 50, small margin 8 and 200 px of text give 2 * 50 + 8 + 200 = 308.
        m_TextSectionDimension.y = numStampLine * FeedGridLayoutHelper.getFeedViewFooterHeight() + FeedGridLayoutHelper.getMarginSmall() + nContentTextHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        m_ViewDimensions.x = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a 308 px text section and a 200 px avatar with top and bottom paddings of 32 give
        // 308 + 64 = 372.
        m_ViewDimensions.y = Math.max(m_TextSectionDimension.y, m_AvatarDimensions.y) + s_nTopPadding
                + s_nBottomPadding;

        // E.g. width 720, left padding 24, avatar 200, medium margin 24 and right padding 8 leave
        // 464 px for the text.
        m_TextSectionDimension.x = m_ViewDimensions.x - s_nLeftPadding - m_AvatarDimensions.x
                - FeedGridLayoutHelper.getMarginMedium() - s_nRightPadding;

        // measure
        if (m_AvatarSection.getMeasuredWidth() != m_AvatarDimensions.x || m_AvatarSection.getMeasuredHeight() != m_AvatarDimensions.y) {
            m_AvatarSection.measure(MeasureSpec.makeMeasureSpec(m_AvatarDimensions.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_AvatarDimensions.y, MeasureSpec.EXACTLY));
        }

        if (m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x
                || m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y) {
            m_ContentTextSection.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec), resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        FrameLayout.LayoutParams avatarSectionLp = (FrameLayout.LayoutParams) m_AvatarSection.getLayoutParams();
        FrameLayout.LayoutParams textSectionLp = (FrameLayout.LayoutParams) m_ContentTextSection.getLayoutParams();
        int nAvatarSectionW = m_AvatarSection.getMeasuredWidth();

        avatarSectionLp.leftMargin = s_nLeftPadding;
        avatarSectionLp.topMargin = s_nTopPadding;

        // The text starts after the avatar's measured width plus the avatar's right margin from
        // the layout, so onMeasure must have run first.
        textSectionLp.leftMargin = avatarSectionLp.leftMargin + nAvatarSectionW + avatarSectionLp.rightMargin;
        textSectionLp.topMargin = s_nTopPadding;
        textSectionLp.rightMargin = s_nRightPadding;
        textSectionLp.bottomMargin = s_nBottomPadding;

        super.onLayout(changed, l, t, r, b);
    }

}
