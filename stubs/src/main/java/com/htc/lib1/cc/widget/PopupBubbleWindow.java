/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown against an anchor, below it or above it (expand direction 3). A touch outside or
 * on the bubble dismisses it and tells the user-dismiss listener.
 */
public class PopupBubbleWindow extends PopupWindow {
    /** Told when the user dismisses the bubble. */
    public interface OnUserDismissListener {
        void onDismiss();
    }

    /** Opens the bubble above the anchor. */
    private static final int EXPAND_UP = 3;
    private int mExpandDirection;
    private OnUserDismissListener mUserDismissListener;

    public PopupBubbleWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                userDismiss();
                return true;
            }
            return false;
        });
    }

    public void setOnUserDismissListener(OnUserDismissListener listener) {
        mUserDismissListener = listener;
    }

    public void setExpandDirection(int direction) {
        mExpandDirection = direction;
    }

    public void setClipToScreenEnabled(boolean enabled) {
        setClippingEnabled(enabled);
    }

    protected void userDismiss() {
        dismiss();
        if (mUserDismissListener != null) {
            mUserDismissListener.onDismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (mExpandDirection == EXPAND_UP && getContentView() != null) {
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = getHeight() > 0 ? getHeight() : getContentView().getMeasuredHeight();
            super.showAsDropDown(anchor, 0, -(anchor.getHeight() + height));
        } else {
            super.showAsDropDown(anchor);
        }
    }
}
