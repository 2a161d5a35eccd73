/*
 * Shows the visible items of a Menu in a ListPopupBubbleWindow anchored to a view and routes a
 * tapped row back to the caller. The constructor builds the popup once, with an empty adapter, a
 * click listener and a density-scaled height. togglePopupMenu lets the caller's prepareMenu adjust
 * the menu, copies its visible items into a new ActionAdapter and shows the popup, or dismisses it
 * if it is already open. A click maps the row id back to the MenuItem through findItem and passes
 * it to selectMenu. The owner must forward configuration changes so the popup closes and its
 * expand direction follows the orientation.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.ListPopupBubbleWindow;

import java.util.ArrayList;

/**
 Helper class for Popup Menu.
 <p>
 Shows the visible items of an option menu in a popup list. The caller is asked to prepare
 the menu before it is shown and is notified when an item is selected.
 </p>
 */
public class PopupMenuUtils {
    private final static String TAG = "PopupMenuUtils";
    private final static boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private ListPopupBubbleWindow mPopupBottomMenu;
    private Menu mOptionMenu;
    private ActionAdapter mAdapter;
    private PopUpMenuMethod mCallerInstance = null;
    private Context mContext;
    /**
     * The constructor multiplies this by display density, so at a density of 2.0 the popup is 768
     * pixels tall, with the product truncated to an int.
     */
    private final int POPUP_WINDOW_HEIGHT = 384; // dp

    public PopupMenuUtils(Context context, PopUpMenuMethod instance, Menu menu) {
        mOptionMenu = menu;
        if (null != mOptionMenu) {
            if (DEBUG) Log.d(TAG, "new PopupMenuUtils with mOptionMenu.size:" + mOptionMenu.size());
        }
        mContext = context;
        mCallerInstance = instance;
        mPopupBottomMenu = new ListPopupBubbleWindow(context);
        // Starts empty; real rows are built only when the popup is shown.
        mAdapter = new ActionAdapter(context, null);
        mPopupBottomMenu.setAdapter(mAdapter);
        mPopupBottomMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != mOptionMenu && null != mAdapter && null != mCallerInstance) {
                    // The row id is the menu item id from ActionAdapter.getItemId, not the row
                    // position, so findItem resolves the right item even when hidden items were
                    // skipped.
                    MenuItem menuItem = mOptionMenu.findItem((int) id);
                    if (null != menuItem) {
                        mCallerInstance.selectMenu(menuItem);
                    }
                    // Dismisses after any click that passes the null checks, even when the item is
                    // no longer in the menu.
                    mPopupBottomMenu.dismiss();
                }
            }
        });
        mPopupBottomMenu.setFocusable(true);
        mPopupBottomMenu.setOutsideTouchable(true);
        mPopupBottomMenu.setClipToScreenEnabled(true);
        mPopupBottomMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        int heightInPixels =
                (int) (POPUP_WINDOW_HEIGHT * mContext.getResources().getDisplayMetrics().density);
        mPopupBottomMenu.setHeight(heightInPixels);

        if (null != mContext) {
            setExpandDirection(mContext.getResources().getConfiguration());
        }
    }

    public void togglePopupMenu(View v) {
        if (null == mPopupBottomMenu) {
            return;
        }

        boolean isShowing = mPopupBottomMenu.isShowing();
        if (!isShowing) {
            // A null or empty menu leaves the popup closed.
            if (null == mOptionMenu || mOptionMenu.size() <= 0) {
                if (DEBUG)
                    Log.d(TAG, "toggle menu has error: mOptionMenu is empty");
                return;
            }
            if (DEBUG)
                Log.d(TAG, "toggle menu with menu size:" + mOptionMenu.size());
            if (null != mCallerInstance) {
                // Runs before the adapter is rebuilt, so visibility, enabled state and titles
                // changed in prepareMenu appear in this showing.
                mCallerInstance.prepareMenu(mOptionMenu);
            }
            // Each showing gets a fresh adapter because ActionAdapter copies the menu state when
            // constructed and does not follow later changes.
            mAdapter = new ActionAdapter(mContext, mOptionMenu);
            mPopupBottomMenu.setAdapter(mAdapter);
            mPopupBottomMenu.setAnchorView(v);
            mPopupBottomMenu.show();
        }
        else {
            mPopupBottomMenu.dismiss();
        }
    }

    public interface PopUpMenuMethod {
        /**
         * Called with the MenuItem whose row was tapped; this class ignores the return value.
         */
        boolean selectMenu(MenuItem item);

        /**
         * Called each time just before the popup opens, with the same Menu the popup will list.
         */
        void prepareMenu(Menu menu);
    }

    private class ActionAdapter extends BaseAdapter {

        private ArrayList<MenuItemStructure> mMenuItemStructureList = new ArrayList<MenuItemStructure>();

        public ActionAdapter(Context context, Menu menu) {
            if (null != menu) {
                int menuSize = menu.size();
                if (menuSize > 0) {
                    MenuItem item;
                    for (int i = 0; i < menuSize; i++) {
                        item = menu.getItem(i);
                        // Hidden items are dropped, so a row position can differ from the menu
                        // index. With items A, B (hidden) and C, row 1 is C while its mIndex is 2.
                        if (item.isVisible() && null != item) {
                            mMenuItemStructureList.add(new MenuItemStructure(i, item.getItemId(),
                                    item.isEnabled(), item.isVisible(), item.getTitle()));
                        }
                    }
                }
            }
        }

        public int getCount() {
            return (null != mMenuItemStructureList ? mMenuItemStructureList.size() : 0);
        }

        /**
         * Reports the enabled flag copied from the menu item when the snapshot was taken.
         */
        public boolean isEnabled(int position) {
            if (null != mMenuItemStructureList) {
                MenuItemStructure menuStructure = mMenuItemStructureList.get(position);
                if (null != menuStructure) {
                    return menuStructure.mIsEnable;
                }
            }
            return true;
        }

        public Object getItem(int position) {
            return (null != mMenuItemStructureList ? mMenuItemStructureList.get(position) : null);
        }

        public long getItemId(int position) {
            if (null != mMenuItemStructureList) {
                MenuItemStructure menuStructure = mMenuItemStructureList.get(position);
                if (null != menuStructure) {
                    return (long) menuStructure.mItemId;
                }
            }
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on each call, with the item's title as its only text.
            HtcListItem listitem = new HtcListItem(mContext, 4);
            HtcListItem1LineCenteredText textView = new HtcListItem1LineCenteredText(mContext);
            listitem.addView(textView);
            textView.setText(mMenuItemStructureList.get(position).mTitle);
            return listitem;
        }

    }

    /**
     * Copy of one menu item's position, id, flags and title; mIndex counts within the whole menu,
     * not within the visible rows.
     */
    public static class MenuItemStructure {
        public int mIndex = -1;
        public int mItemId = -1;
        public boolean mIsEnable = true;
        public boolean mIsVisible = true;
        public String mTitle = null;

        public MenuItemStructure(int index, int itemId, boolean isEnable, boolean isVisible,
                CharSequence title) {
            mIndex = index;
            mItemId = itemId;
            mIsEnable = isEnable;
            mIsVisible = isVisible;
            // A null or empty title leaves mTitle null instead of an empty string.
            if (!TextUtils.isEmpty(title))
                mTitle = title.toString();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (null != mPopupBottomMenu) {
            if (mPopupBottomMenu.isShowing()) {
                // An open popup is closed, and the next togglePopupMenu shows it with the
                // direction set below.
                mPopupBottomMenu.dismiss();
            }
            setExpandDirection(newConfig);
        }
    }

    private void setExpandDirection(Configuration config) {
        // Landscape gets one expand direction; every other orientation, or a null config, gets the
        // other.
        if (null != config && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPopupBottomMenu.setExpandDirection(3);
        }
        else {
            mPopupBottomMenu.setExpandDirection(1);
        }
    }
}
