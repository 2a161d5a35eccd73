/*
 * A list adapter that shows two fixed rows, a yellow pages subheader and a search row, when
 * enabled, and none when disabled. The row count does not depend on its cursor. Static helpers
 * check once whether the yellow pages activity resolves on the device, build its launch intent
 * with an optional address, and pick a search label from a postal address type. getView builds the
 * two rows directly. newView and bindView form the cursor path: they fill a two-line item with the
 * name from column 1 and a default avatar.
 */
package com.htc.contacts.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.QuickContactBadge;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListItemSingleText;

import java.lang.ref.WeakReference;
import java.util.List;

public class YellowPageSearchAdapter extends HtcResourceCursorAdapter {
    private static final String TAG = "YellowPageSearchAdapter";

    /**
     * A weak reference, so the adapter does not keep the activity alive; getView checks it before
     * building the search row.
     */
    private WeakReference<Activity> mRefActivity;
    /**
     * getViewTypeCount reports 4 to cover values 0 to 3, but getItemViewType only returns
     * VIEW_TYPE_SUBHEADER and VIEW_TYPE_SEARCHING.
     */
    public static final int VIEW_TYPE_SEARCH_PROMPT = 1;
    public static final int VIEW_TYPE_CONTENT = 2;
    public static final int VIEW_TYPE_SUBHEADER = 0;
    public static final int VIEW_TYPE_SEARCHING = 3;

    public static final String TAG_VIEW_SUBHEADER = "VIEW_TYPE_SUBHEADER";
    public static final String TAG_VIEW_SEARCH_PROMPT = "SEARCH_PROMPT";
    public static final String TAG_VIEW_SEARCH_YELLOW_PAGE = "SEARCH_YELLOW_PAGE";

    private boolean mIsYellowPageSearchEnabled;
    /**
     * Static cache shared by every instance: after the first check the stored answer is returned
     * for the rest of the process.
     */
    private static boolean mIsYellowPageSearchAvailable = false;
    private static boolean mIsYellowPageSearchAppChecked = false;

    public static boolean isYellowPageSearchAvailable(Context ctx) {
        if (mIsYellowPageSearchAppChecked) {
            return mIsYellowPageSearchAvailable;
        }
        // need to check if the yellow page is available on the device
        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.htc.yellowpages",
                "com.htc.yellowpages.YellowPagesActivity"));
        // A non-empty result means the explicit component resolves to an installed activity.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if (list.size() > 0) {
            mIsYellowPageSearchAvailable = true;
        }
        // Set even when nothing was found, so a false answer is cached as well.
        mIsYellowPageSearchAppChecked = true;
        Log.d(TAG, "YellowPageSearchAdapter.isYellowPageSearchAvailable: " + mIsYellowPageSearchAvailable);
        return mIsYellowPageSearchAvailable;
    }

    public static Intent getYellowPageSearchNearByIntent(String addr) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.htc.yellowpages",
                "com.htc.yellowpages.YellowPagesActivity"));
        // With a null address the intent launches without the "address" extra.
        if (addr != null) {
            intent.putExtra("address", addr);
        }
        return intent;
    }

    /*
     * yellow page search nearby is available whenever the yellow page app is
     */
    public static boolean isYellowPageSearchNearByAvailable(Context ctx) {
        return isYellowPageSearchAvailable(ctx);
    }

    /*
     * get the yellow page search action string
     */
    public static String getYellowPageSearchActionString(Context ctx, ContentValues cvs) {
        String strTmp = null;
        // A missing TYPE becomes 0, which equals StructuredPostal.TYPE_CUSTOM, so it takes the
        // custom branch and reads LABEL.
        Integer typeTmp = cvs.getAsInteger(StructuredPostal.TYPE);
        int type = 0;
        if (typeTmp != null)
            type = typeTmp.intValue();
        switch (type) {
            case StructuredPostal.TYPE_HOME:
                strTmp = ctx.getString(R.string.yp_search_home);
                break;

            case StructuredPostal.TYPE_WORK:
                strTmp = ctx.getString(R.string.yp_search_work);
                break;

            case StructuredPostal.TYPE_OTHER:
                strTmp = ctx.getString(R.string.yp_search_other);
                break;

            case StructuredPostal.TYPE_CUSTOM:
                String custom_str = cvs.getAsString(StructuredPostal.LABEL);
                // The LABEL value, which may be null, is passed as a format argument to the string
                // resource.
                strTmp = ctx.getString(R.string.yp_search_home, custom_str);
                break;

            // Any other type falls back to the home label.
            default:
                strTmp = ctx.getString(R.string.yp_search_home);
                break;
        }
        return strTmp;
    }

    public YellowPageSearchAdapter(Activity context, int layout) {
        super(context, layout, null, false);
        mRefActivity = new WeakReference<Activity>(context);
    }

    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        // 0 when disabled, else 2: the subheader at position 0 and the search row at position 1.
        if(!mIsYellowPageSearchEnabled){
            return 0;
        }
        return 2;
    }

    public int getItemViewType(int position) {
        // Every position other than 0 is treated as the search row.
        return position == 0 ? VIEW_TYPE_SUBHEADER : VIEW_TYPE_SEARCHING;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? TAG_VIEW_SUBHEADER : TAG_VIEW_SEARCH_YELLOW_PAGE;
    }

    @Override
    public long getItemId(int position) {
        // All rows report the same id of -1.
        return -1;
    }

    private View getSubHeaderView(int position, View convertView, ViewGroup parent) {
        // The separator is built once; a recycled view is returned as is, without setting its text
        // again.
        if (convertView == null) {
            HtcListItemSeparator titleView = new HtcListItemSeparator(mContext);
            titleView.setText(0, mContext.getResources().getString(R.string.htc_yellow_pages));
            convertView = titleView;
        }
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (position == 0) {
            view = getSubHeaderView(position, convertView, parent);

        } else {
            // The search row is built only when there is no view to recycle; a recycled
            // convertView is returned unchanged.
            if (convertView == null) {
                Activity activity = mRefActivity.get();
                // Returns null when the activity is gone or finishing, so no views are created for
                // a closing screen.
                if (activity == null || activity.isFinishing()) {
                    return view;
                }
                HtcListItem listItem = new HtcListItem(activity);

                // Create a QuickContactBadge on the left of current htcListItem
                HtcListItemQuickContactBadge quickContactBadge = new HtcListItemQuickContactBadge(activity);
                HtcListItemSingleText text = new HtcListItemSingleText(activity);
                QuickContactBadge badge = quickContactBadge.getBadge();
                // In case there is a default background for badge
                badge.setBackgroundDrawable(null);
                badge.setImageResource(ResourcesUtils.ButtonIcon.getSearchIcon());
                badge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                text.setText(R.string.footer_search_yellow_pages);
                text.setTextStyle(R.style.list_primary_xs);

                listItem.addView(quickContactBadge);
                listItem.addView(text);
                convertView = listItem;
                // An empty cache is set as the tag, so this row carries the same tag type as the
                // cursor rows.
                convertView.setTag(new BaseContactListItemCache());
            }
            view = convertView;
        }
        return view;
    }

    protected HtcListItemBuilder createHtclistItem(Context context, Cursor cursor, ViewGroup parent) {
        // Subclasses can override this to supply another builder; newView skips the cache setup
        // when it gets null.
        return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        HtcListItemBuilder htcListItem = createHtclistItem(context, cursor, parent);
        if (htcListItem != null) {
            // The cache keeps the item's child views, so bindName and bindView reach them through
            // the tag instead of searching the layout.
            BaseContactListItemCache viewCache = generateListItemCache();
            viewCache.mListItem2LineText = htcListItem.get2LineText();
            viewCache.mListItemCheckBox = htcListItem.getCheckBox();
            viewCache.mListItemQuickContactBadge = htcListItem.getQuickContactBadge();
            htcListItem.setTag(viewCache);
        }
        return htcListItem;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The name is bound first, then the badge is reset to the default avatar.
        bindName(view, context, cursor);
        // This relies on newView having set a BaseContactListItemCache as the tag.
        BaseContactListItemCache viewCache = (BaseContactListItemCache) view.getTag();
        // Bind default icons into quick contact badge
        if (viewCache.mListItemQuickContactBadge != null) {
            ImageView badgeImageView = viewCache.mListItemQuickContactBadge.getBadge();
            if (badgeImageView != null) {
                badgeImageView.setImageDrawable(ResourcesUtils.DefaultIcon.getContactAvatar());
            }
        }

    }

    protected void bindName(View view, Context context, Cursor cursor) {
        // column 1 holds the display name
        String name = cursor.getString(1);
        BaseContactListItemCache listItemCache = (BaseContactListItemCache) view.getTag();
        if (listItemCache != null && listItemCache.mListItem2LineText != null) {
            listItemCache.mListItem2LineText.setPrimaryText(name);
            // The secondary text is cleared so a recycled row does not keep text from an earlier
            // binding.
            listItemCache.mListItem2LineText.setSecondaryText(null);
        }
    }

    /**
     * A hook that lets subclasses supply their own cache type.
     */
    protected BaseContactListItemCache generateListItemCache() {
        return new BaseContactListItemCache();
    }

    /**
     * Retrieves title relevant properties for list items.
     * @return title count
     */
    public int getTitleCount() {
        // Matches the single subheader row that getCount includes when search is enabled.
        if(!mIsYellowPageSearchEnabled){
            return 0;
        }
        return 1;
    }
    public void enableYellowPageSearch(boolean isEnable){
        // getCount and getTitleCount read this flag, so the row count switches between 0 and 2.
        mIsYellowPageSearchEnabled = isEnable;
    }

}
