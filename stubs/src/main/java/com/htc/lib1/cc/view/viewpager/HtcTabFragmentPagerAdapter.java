/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.view.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, one per tab, kept by tag in the host fragment's child fragment manager. The
 * subclass makes the fragment of a tag (getItem) and hears of tab changes (onTabChanged).
 */
public abstract class HtcTabFragmentPagerAdapter extends HtcPagerAdapter {
    /** How a tab is made: its fragment class, whether the user may remove it, its page background. */
    public static class TabSpec {
        /** The class of the tab's fragment, as the caller names it; getItem makes the fragment. */
        private final String mClassName;
        private boolean mRemovable = true;
        private Drawable mBackground;

        public TabSpec(String fragmentClassName) {
            mClassName = fragmentClassName;
        }

        public void setRemovable(boolean removable) {
            mRemovable = removable;
        }

        public void setBackground(Drawable background) {
            mBackground = background;
        }
    }

    private static class Tab {
        final String tag;
        final TabSpec spec;
        String title;
        int count;

        Tab(String tag, TabSpec spec) {
            this.tag = tag;
            this.spec = spec;
        }
    }

    private final Fragment mHost;
    private final List<Tab> mTabs = new ArrayList<Tab>();
    private String mCurrentTag;

    public HtcTabFragmentPagerAdapter(Fragment host) {
        mHost = host;
    }

    /** The fragment for the tab with this tag, or null for none. */
    public abstract Fragment getItem(String tag);

    /** Called when the page shown changes from one tab to another (from null for the first). */
    public void onTabChanged(String oldTag, String newTag) {
    }

    public void addTab(String tag, TabSpec spec) {
        mTabs.add(new Tab(tag, spec));
        notifyDataSetChanged();
    }

    public void removeTab(String tag) {
        int pos = getPagePosition(tag);
        if (pos < 0) {
            return;
        }
        stopTab(tag);
        mTabs.remove(pos);
        if (tag.equals(mCurrentTag)) {
            mCurrentTag = null;
        }
        notifyDataSetChanged();
    }

    /** Drops the fragment of a tab to free it; the tab stays and gets a new fragment when shown again. */
    public void stopTab(String tag) {
        FragmentManager fm = mHost.getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    /** The position of the tab with this tag, or -1. */
    public int getPagePosition(String tag) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tag.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    public String getPageTag(int position) {
        return position >= 0 && position < mTabs.size() ? mTabs.get(position).tag : null;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    public void setTitle(String tag, String title) {
        int pos = getPagePosition(tag);
        if (pos >= 0) {
            mTabs.get(pos).title = title;
            notifyDataSetChanged();
        }
    }

    /** A count shown beside the tab's title (0 shows none). */
    public void setCount(String tag, int count) {
        int pos = getPagePosition(tag);
        if (pos >= 0) {
            mTabs.get(pos).count = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Tab t = mTabs.get(position);
        String title = t.title == null ? "" : t.title;
        return t.count > 0 ? title + " (" + t.count + ")" : title;
    }

    /** Whether the user may remove the tab at a position. */
    public boolean isRemovable(int position) {
        return mTabs.get(position).spec.mRemovable;
    }

    @Override
    protected void showPage(HtcViewPager pager, int oldPosition, int position) {
        FragmentManager fm = mHost.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mTabs.size(); i++) {
            Tab t = mTabs.get(i);
            Fragment f = fm.findFragmentByTag(t.tag);
            if (i == position) {
                if (f == null) {
                    f = getItem(t.tag);
                    if (f != null) {
                        ft.add(pager.getId(), f, t.tag);
                    }
                } else if (f.isHidden()) {
                    ft.show(f);
                }
                if (t.spec.mBackground != null) {
                    pager.setBackground(t.spec.mBackground);
                }
            } else if (f != null && !f.isHidden()) {
                ft.hide(f);
            }
        }
        ft.commitNowAllowingStateLoss();
        String newTag = getPageTag(position);
        if (!TextUtils.equals(mCurrentTag, newTag)) {
            String old = mCurrentTag;
            mCurrentTag = newTag;
            onTabChanged(old, newTag);
        }
    }
}
