/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.view.viewpager;

/** Supplies the pages of an HtcViewPager and shows the one the pager asks for. */
public abstract class HtcPagerAdapter {
    private HtcViewPager mPager;

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Shows the page at position in the pager; the page at oldPosition (-1 for none) was shown before. */
    protected abstract void showPage(HtcViewPager pager, int oldPosition, int position);

    void attach(HtcViewPager pager) {
        mPager = pager;
    }

    /** Tells the pager that pages were added, removed or renamed. */
    public void notifyDataSetChanged() {
        if (mPager != null) {
            mPager.dataSetChanged();
        }
    }
}
