/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Window;

/**
 * Puts a custom container in the action bar of a window. It holds two containers, the custom one
 * (titles, buttons) and the search one; switchContainer shows the other of the two in the bar.
 */
public class ActionBarExt {
    private final ActionBar mActionBar;
    private final ActionBarContainer mCustomContainer;
    private final ActionBarContainer mSearchContainer;
    private boolean mSearchShown;

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        this(activity.getWindow(), actionBar);
    }

    public ActionBarExt(Window window, ActionBar actionBar) {
        mActionBar = actionBar;
        mCustomContainer = new ActionBarContainer(window.getContext());
        mSearchContainer = new ActionBarContainer(window.getContext());
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mCustomContainer, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    public ActionBarContainer getCustomContainer() {
        return mCustomContainer;
    }

    public ActionBarContainer getSearchContainer() {
        return mSearchContainer;
    }

    /** Shows the search container in the bar if the custom one is shown, and back. */
    public void switchContainer() {
        mSearchShown = !mSearchShown;
        if (mActionBar != null) {
            mActionBar.setCustomView(mSearchShown ? mSearchContainer : mCustomContainer,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(drawable);
        }
    }
}
