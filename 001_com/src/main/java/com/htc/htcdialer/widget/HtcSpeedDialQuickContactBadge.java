/*
 * A plain FrameLayout container that acts as a list item component with no left or top margin, and
 * it always reports a right margin of 0.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.htc.lib1.cc.widget.IHtcListItemComponentNoLeftTopMargin;

public class HtcSpeedDialQuickContactBadge extends FrameLayout implements IHtcListItemComponentNoLeftTopMargin {
  @Override
  public int getRightMargin()
  {
    return 0;
  }
  
  public HtcSpeedDialQuickContactBadge(Context context)
  {
    super(context);
  }

  public HtcSpeedDialQuickContactBadge(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public HtcSpeedDialQuickContactBadge(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
}
