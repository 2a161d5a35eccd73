/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.view.viewpager;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.lib1.cc.view.tabbar.TabBar;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

/**
 * A fragment of tabbed pages: a tab bar, the pager showing the pages of the adapter that the
 * subclass creates (onCreateAdapter), and a place for a footer below. In editing mode a tap on a
 * removable tab removes it.
 */
public class HtcPagerFragment extends Fragment {
    /** The pager's id, the same each time the view is made, so that restored pages find their container. */
    private static final int PAGER_ID = 0x00ff4e01;
    private TabBar mTabBar;
    private HtcViewPager mPager;
    private FrameLayout mFooterHolder;
    private HtcPagerAdapter mAdapter;
    private boolean mEditing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        HtcOverlapLayout root = new HtcOverlapLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mTabBar = new TabBar(context);
        mPager = new HtcViewPager(context);
        mPager.setId(PAGER_ID);
        mFooterHolder = new FrameLayout(context);
        column.addView(mTabBar);
        column.addView(mPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        column.addView(mFooterHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(column);
        mPager.addOnPagesChangedAction(this::updateTabBar);
        mAdapter = onCreateAdapter(context);
        mPager.setAdapter(mAdapter);
        return root;
    }

    /** The adapter of the pages; null gives no pages. */
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPager != null) {
            mPager.showCurrent();
        }
    }

    public HtcPagerAdapter getAdapter() {
        return mAdapter;
    }

    public HtcViewPager getPager() {
        return mPager;
    }

    public TabBar getTabBar() {
        return mTabBar;
    }

    /** Puts the footer below the pages, in place of the one there; null leaves none. */
    public void setFooter(View footer) {
        if (mFooterHolder == null) {
            return;
        }
        mFooterHolder.removeAllViews();
        if (footer != null) {
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            mFooterHolder.addView(footer);
        }
    }

    public void showFooter() {
        if (mFooterHolder != null) {
            mFooterHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter() {
        if (mFooterHolder != null) {
            mFooterHolder.setVisibility(View.GONE);
        }
    }

    public void startEditing() {
        mEditing = true;
        updateTabBar();
    }

    public void stopEditing() {
        mEditing = false;
        updateTabBar();
    }

    private void updateTabBar() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        CharSequence[] titles = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = mAdapter.getPageTitle(i);
            titles[i] = mEditing && isRemovable(i) ? title + " \u00D7" : title;
        }
        mTabBar.setTabs(titles, mPager.getCurrentItem(), v -> {
            int pos = (Integer) v.getTag();
            if (mEditing && isRemovable(pos)) {
                HtcTabFragmentPagerAdapter tabs = (HtcTabFragmentPagerAdapter) mAdapter;
                tabs.removeTab(tabs.getPageTag(pos));
            } else {
                mPager.setCurrentItem(pos);
            }
        });
    }

    private boolean isRemovable(int position) {
        return mAdapter instanceof HtcTabFragmentPagerAdapter
                && ((HtcTabFragmentPagerAdapter) mAdapter).isRemovable(position);
    }
}
