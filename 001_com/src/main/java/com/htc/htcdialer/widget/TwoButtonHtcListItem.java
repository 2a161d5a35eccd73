/*
 * Builds a dialer list row from a quick-contact badge, a three-line text block, an optional second
 * icon button with its own divider, a fixed divider, and a right icon button. init creates the
 * children, sizes both dividers from the list item height plus the measured third text line, and
 * adds them in order. The second button and its divider start hidden, and
 * setRightIconButton2Enabled shows or hides them together. The getters hand the created children
 * to callers so they can set icons, text and listeners.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.htcdialer.R;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcProperty;

public class TwoButtonHtcListItem extends HtcListItem {
    /**
     * Primary right button; it is created and added in init and is never hidden here.
     */
    Context mContext;
    HtcIconButton mListItemRightImage;
    HtcListItemQuickContactBadge mListItemQuickContactBage;
    DialerListItem3LineText mListItem3LineText;
    /**
     * Second button and its divider; they become visible only through setRightIconButton2Enabled.
     */
    private HtcIconButton mListItemRightImage2;
    private ImageView mDividerForRightImage2;

    public TwoButtonHtcListItem(Context context) {
        super(context);
        mContext = context;
        // init runs before setId, so all children exist once the constructor returns.
        init();
        setId(R.id.dialer_item);
    }

    /**
     * Measures the third text line with UNSPECIFIED specs in both dimensions, so the height is its
     * natural size, not limited by a parent. It returns 0 for a null item. This call also leaves a
     * new measurement on that text view.
     */
    public static int getMeasured3rdLineTextHeight(DialerListItem3LineText item3Line) {
        int measured3rdLineTextHeight = 0;
        if (item3Line != null) {
            // get the 3rd line textview output height
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
            item3Line.getThirdText().measure(widthMeasureSpec, heightMeasureSpec);
            measured3rdLineTextHeight = item3Line.getThirdText().getMeasuredHeight();
        }
        return measured3rdLineTextHeight;
    }

    private void init() {
        //quickContactBade
        mListItemQuickContactBage = new HtcListItemQuickContactBadge(mContext);
        mListItemQuickContactBage.setId(R.id.photo);
        //rightImage
        mListItemRightImage = new HtcIconButton(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListItemRightImage.setLayoutParams(params);
        mListItemRightImage.setFocusable(false);
        mListItemRightImage.setTextSize(0);//"setIconPadding" of "String btnText=NONE" not working; need prop tool
        
        //rightImage2
        mListItemRightImage2 = new HtcIconButton(mContext);
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListItemRightImage2.setLayoutParams(params7);
        mListItemRightImage2.setFocusable(false);
        mListItemRightImage2.setTextSize(0);//"setIconPadding" of "String btnText=NONE" not working; need prop tool
        
        // The text block is created before the divider height is computed, because that height
        // uses its measured third line.
        mListItem3LineText = new DialerListItem3LineText(mContext, 0);
        mListItem3LineText.setId(R.id.name_number);
        
        int d_width = mContext.getResources().getDimensionPixelOffset(R.dimen.htc_list_item_vertical_divider_width);
        int marginOf3rdItem = mContext.getResources().getDimensionPixelOffset(R.dimen.htc_listitem_3rditem_topmargin);
        // Divider height = list item height + third-line height + third-item top margin − 2 ×
        // margin_s_3. For example, 100 + 30 + 6 − 2×5 = 126 px.
        int d_height = ((Integer) HtcProperty.getProperty(mContext, "HtcListItemHeight")).intValue()
                + getMeasured3rdLineTextHeight(mListItem3LineText)
                + marginOf3rdItem
                - 2 * mContext.getResources().getDimensionPixelOffset(R.dimen.margin_s_3);
        mDividerForRightImage2 = new ImageView(mContext);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(d_width, d_height);
        // Vertical centring places a divider shorter than the row in the middle of it.
        params2.gravity = Gravity.CENTER_VERTICAL;
        mDividerForRightImage2.setLayoutParams(params2);
        mDividerForRightImage2.setBackgroundResource(R.drawable.common_list_divider);
        
        // The same value pads both sides of the second button. For example, an icon margin of 20
        // px minus margin_m of 12 px gives 8 px padding on each side.
        final int leftMargin=mContext.getResources().getDimensionPixelOffset(R.dimen.quickcontact_namebar_icon_margin_lr)
                - mContext.getResources().getDimensionPixelOffset(R.dimen.margin_m);
        final int rightMargin = leftMargin;
        mListItemRightImage2.setPadding(leftMargin, 0, rightMargin, 0);
        
        // Children are added in this order: badge, text, second divider, second button, then
        // (below) the fixed divider and the primary button.
        addView(mListItemQuickContactBage);
        addView(mListItem3LineText);
        addView(mDividerForRightImage2);
        addView(mListItemRightImage2);
        
        // Hidden with GONE, so the second button and its divider take no space until enabled.
        mListItemRightImage2.setVisibility(GONE);
        mDividerForRightImage2.setVisibility(GONE);
        
        FrameLayout.LayoutParams params2_lastComponent=null;
        // This divider is only a local variable, so it cannot be shown or hidden after init.
        ImageView mDividerForRightImage = new ImageView(mContext);

        params2_lastComponent = new FrameLayout.LayoutParams(d_width, d_height);
        params2_lastComponent.gravity = Gravity.CENTER_VERTICAL;
        setLastComponentAlign(true);//if yes: lastcomponent align parent; set layoutparams if no
        
        mDividerForRightImage.setLayoutParams(params2_lastComponent);
        mDividerForRightImage.setBackgroundResource(R.drawable.common_list_divider);
        addView(mDividerForRightImage);

        addView(mListItemRightImage);
        
        // The 28 px padding on each side is cancelled by 28 px negative margins. This widens the
        // button's touch area without moving its icon. The value is in raw pixels, not scaled by
        // density.
        final int GAP_FOR_RL=28;
        if(GAP_FOR_RL>0){
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params3.setMargins(-GAP_FOR_RL, 0, -GAP_FOR_RL, 0);
            
            if(mListItemRightImage!=null){
                mListItemRightImage.setPadding(GAP_FOR_RL, 0, GAP_FOR_RL, 0);
                // Replaces the WRAP_CONTENT params set earlier, so the primary button's height
                // matches its parent.
                mListItemRightImage.setLayoutParams(params3);
            }
        }
    }

    public HtcIconButton getRightIconButton() {
        if (mListItemRightImage == null) {
            
        } else {
            
        }
        // Returns the button created in init, so it is non-null once the item is constructed.
        return mListItemRightImage;
    }
    
    public HtcIconButton getRightIconButton2() {
        if (mListItemRightImage2 == null) {
            
        } else {
            
        }
        // Returns the second button even while it is hidden.
        return mListItemRightImage2;
    }

    public DialerListItem3LineText get3LineText() {
        return mListItem3LineText;
    }
    
    /**
     * Despite the method name, the flag controls visibility. Both views change together, and only
     * if both exist.
     */
    public void setRightIconButton2Enabled(boolean isVisible){
        if(mListItemRightImage2!=null){
            if(mDividerForRightImage2!=null){
                if(isVisible){
                    mDividerForRightImage2.setVisibility(View.VISIBLE);
                    mListItemRightImage2.setVisibility(View.VISIBLE);
                }else{
                    mDividerForRightImage2.setVisibility(View.GONE);
                    mListItemRightImage2.setVisibility(View.GONE);
                }
            }
        }
    }
}
