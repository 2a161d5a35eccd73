/*
 * Hosts the handwriting layout in a touchable PopupWindow that the constructor builds once;
 * showAtLocation later sizes and places it from a Bundle of size, gravity and offsets. Callers
 * reach child views, such as those whose ids are exposed as constants, through findPanelView. When
 * the device has a navigation bar, showAtLocation moves the window by that bar's height, and
 * dismiss hides the window again. Exceptions from showing or dismissing the window are printed
 * instead of thrown, so a failed show leaves the popup hidden without informing the caller.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.daltedex.smartinputv5.ctsmartdialersdk.R;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.SmartDialerEngine;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.utilities.DebugLog;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.utilities.NavigationBarUtils;

/**
 * 手写面板窗口
 */
public class HandWritingPanel
{
    public static final int HANDWRITING_PANEL_ID = R.id.handwriting_panel;
    
    public static final int CANDIDATES_ID = R.id.candidates;
    
    private static final String TAG = HandWritingPanel.class.getSimpleName();
    
    private Context context;

    private PopupWindow popupWindow;

    private View panelView;

    public HandWritingPanel(Context context)
    {
        this.context = context;
        createPanel(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void createPanel(Context context)
    {
        // 导入准备放在悬浮窗口里的布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        panelView = inflater.inflate(R.layout.handwriting_panel, null);

        popupWindow = new PopupWindow(panelView);
        popupWindow.setTouchable(true);
        // With outside touch disabled, touches outside the popup are not reported to it.
        popupWindow.setOutsideTouchable(false);
        
        // setAttachedInDecor exists only from API 22, hence the check; false stops the parent's
        // decor insets from clipping the popup, and showAtLocation accounts for the navigation bar
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            popupWindow.setAttachedInDecor(false);
        }
    }

    public View findPanelView(int panelId)
    {
        // A negative id or an uninflated panel gives null instead of a lookup.
        if (panelView != null && panelId >= 0)
        {
            return panelView.findViewById(panelId);
        }

        return null;
    }

    public void dismiss()
    {
        // Only a showing window is dismissed, so calling this twice is harmless.
        if (popupWindow != null && popupWindow.isShowing())
        {
            try
            {
                popupWindow.dismiss();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void showAtLocation(View anchorView, Bundle data)
    {
        // Missing keys read as 0, so an empty Bundle gives a 0 by 0 window at offset 0,0.
        int width = data.getInt("handwriting_panel_width");
        int height = data.getInt("handwriting_panel_height");
        int gravity = data.getInt("gravity");
        int offsetX = data.getInt("offset_x");
        int offsetY = data.getInt("offset_y");

        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        
        // The navigation bar height is added to offset_y; with bottom gravity, a 48 px bar and
        // offset_y 10, the popup sits 58 px above the bottom edge.
        int navBarHeight = 0;
        
        if (NavigationBarUtils.hasNavigationBar(context))
        {
            navBarHeight = NavigationBarUtils.getNavigationBarHeight(context);
        }

        // Placement is logged only in traditional Chinese mode.
        if (SmartDialerEngine.isTraditionalChinese())
        {
            String msg = "showAtLocation "
                    + "[width=" + width
                    + "][height=" + height
                    + "][gravity=" + gravity
                    + "][offsetX=" + offsetX
                    + "][offsetY=" + offsetY
                    + "][navBarHeight=" + navBarHeight + "]";
            
            DebugLog.log(TAG, msg);
        }

        try
        {
            popupWindow.showAtLocation(anchorView, gravity, offsetX, navBarHeight + offsetY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
