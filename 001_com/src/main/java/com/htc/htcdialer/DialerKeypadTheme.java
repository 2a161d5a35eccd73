/*
 * Lets the user pick between a default keypad look and the current theme's look, and stores the
 * choice. onResume reads the stored type from Settings.Secure and the active theme title, then
 * builds mListItem with one or two rows and attaches a ThemeAdapter. ThemeAdapter turns row 0 into
 * type 0 and every later row into type 1, and it checks the radio button whose type equals
 * mKeypadThemeType. A row click writes that type back to the secure setting and calls
 * setHtcThemePackage with a timestamp value. onPause empties mListItem so the next onResume
 * rebuilds it without duplicate rows.
 */
package com.htc.htcdialer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.lib1.theme.ThemeType;

import java.util.ArrayList;
import java.util.HashMap;

public class DialerKeypadTheme extends ThemeActivity {

    private static final String TAG = "DialerKeypadTheme";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private HtcListView mList;
    private ActionBarText mActionBarText = null;
    private ActionBarExt mActionBar = null;
    private ThemeAdapter mThemeAdapter = null;
    /**
     * Selected keypad type: 0 means the default row and 1 means the theme row; a -1 read from an
     * unset setting is replaced in onResume before the list is drawn.
     */
    private int mKeypadThemeType = 0;

    /**
     * Row data shared with ThemeAdapter, each map holding its label under "Title"; filled in
     * onResume and emptied in onPause.
     */
    ArrayList<HashMap<String, Object>> mListItem = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.common_dialer_keypad_theme);

        mActionBar = new ActionBarExt(this, getActionBar());
        if (this.getResources() != null && this.getResources().getConfiguration() != null) {
            // The background follows the current orientation; onConfigurationChanged repeats this
            // with the same mActionBar, so it must be created here first.
            ResourceUtils.switchActionBarBackground(this, mActionBar, this.getResources().getConfiguration().orientation);
        }

        ActionBarContainer actionContainer = mActionBar.getCustomContainer();
        ActionBarText text = new ActionBarText(this);
        text.setPrimaryText(R.string.dialer_color);
        actionContainer.addCenterView(text);

        actionContainer.setBackUpEnabled(true);
        actionContainer.setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume...");
        super.onResume();

        String themeTitle = "";

        if (this.getContentResolver() != null) {
            // read the stored keypad theme type, -1 if never set
            mKeypadThemeType = Settings.Secure.getInt(this.getContentResolver(), "dialer_keypad_theme_type_flag", -1);
            if (DEBUG) {
                Log.d(TAG, "keypadThemeType = " + mKeypadThemeType);
            }
        }

        // Index 0 gives the active theme; a null value or a null title both leave themeTitle
        // empty, which later means a single default row.
        ThemeType.ThemeValue themeValue = ThemeType.getValue(this, 0);
        if (themeValue != null) {
            themeTitle = themeValue.themeTitle;
            themeTitle = (themeTitle == null) ? "" : themeTitle;
            if (DEBUG) {
                Log.d(TAG, "themeTitle = " + themeTitle);
            }
        }

        // no theme title: always use the default item
        if (TextUtils.isEmpty(themeTitle)) {
            // Example: stored type 1 but no theme title gives 0, because only the default row will
            // exist to carry the check.
            mKeypadThemeType = 0;
        } else if (mKeypadThemeType == -1) {
            // nothing stored yet: pick the default item or the theme item
            if (TextUtils.isEmpty(themeTitle)) {
                mKeypadThemeType = 0; // default item
            } else {
                mKeypadThemeType = 1; // theme item
            }
        }

        // The layout must hold an HtcListView with the id android.R.id.list.
        mList = (HtcListView)findViewById(android.R.id.list);

        if (mList == null) {
            finish();
        }

        // The default row is always added first, so position 0 is the default row, which matches
        // getItemId.
        HashMap<String, Object> defName = new HashMap<String, Object>();
        defName.put("Title", this.getResources().getString(R.string.st_default));
        mListItem.add(defName);

        // The theme row is added only when a title exists, so the list has one row or two.
        if (!TextUtils.isEmpty(themeTitle)) {
            HashMap<String, Object> themeName = new HashMap<String, Object>();
            themeName.put("Title", themeTitle);
            mListItem.add(themeName);
        }

        mThemeAdapter = new ThemeAdapter(this);
        mList.setAdapter(mThemeAdapter);

        // Kept so the anonymous listener can pass the activity itself as the Context to the theme
        // helpers.
        final DialerKeypadTheme theme = this;
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId maps position 0 to 0 and any other position to 1; clicking the second
                // row sets type 1.
                mKeypadThemeType = (int) mThemeAdapter.getItemId(position);
                // store the selection and notify the theme package
                if (DialerKeypadTheme.this.getContentResolver() != null) {
                    if (position == 0) { // default item
                        Settings.Secure.putInt(DialerKeypadTheme.this.getContentResolver(),
                                "dialer_keypad_theme_type_flag", 0);
                        if (DEBUG) {
                            Log.d(TAG, "mDefaultRadioBtn.setChecked(true)");
                        }

                        // A value such as "#time=" followed by the current epoch milliseconds, so
                        // each click passes a different string to setHtcThemePackage with argument
                        // 9.
                        String value = "#time=" + System.currentTimeMillis();

                        HtcCommonUtil.setHtcThemePackage(theme, 9, value);

                        ThemeType.ThemeValue themeValue = ThemeType.getValue(theme, 9);
                        String time = themeValue.time;

                    } else { // theme item
                        Settings.Secure.putInt(DialerKeypadTheme.this.getContentResolver(),
                                "dialer_keypad_theme_type_flag", 1);
                        if (DEBUG) {
                            Log.d(TAG, "mThemeRadioBtn.setChecked(true)");
                        }
                        String value = "#time=" + System.currentTimeMillis();
                        HtcCommonUtil.setHtcThemePackage(theme, 9, value);
                    }
                }
                // Redraws the rows so getView moves the radio check to the row that matches the
                // new mKeypadThemeType.
                mThemeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig != null) {
            ResourceUtils.switchActionBarBackground(this, mActionBar, newConfig.orientation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear all list data; it is rebuilt in onResume
        mListItem.clear();
        // getCount reads mListItem directly, so notifying here lets the list show zero rows while
        // paused.
        if (mThemeAdapter != null) {
            mThemeAdapter.notifyDataSetChanged();
        }
        mActionBarText = null;
        // mActionBar is kept: it is set only in onCreate and later orientation changes use it.
    }

    /**
     * Holds no copy of the data: it reads rows from the outer mListItem and compares against the
     * outer mKeypadThemeType on each getView.
     */
    public class ThemeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ThemeAdapter(Context context) {
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return (mListItem != null ? mListItem.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the row label stored under "Title"; position must be inside mListItem.
            return mListItem.get(position).get("Title");
        }

        @Override
        public long getItemId(int position) {
            // The row id is the keypad type: 0 for the first row and 1 for every other row.
            return (position == 0) ? 0L : 1L;
        }

        /**
         * Child views cached in the row view's tag, so a recycled row skips the findViewById
         * calls.
         */
        public class ViewHolder {
            public HtcListItem1LineCenteredText mThemeOneLineText;
            public HtcRadioButton mThemeRadioBtn;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.common_dialer_keypad_theme_list_item, null);
                holder = new ViewHolder();
                holder.mThemeOneLineText = (HtcListItem1LineCenteredText) convertView.findViewById(R.id.text_1_line);
                holder.mThemeRadioBtn = (HtcRadioButton) convertView.findViewById(R.id.rdo_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int themeType = (int) this.getItemId(position);

            if (holder.mThemeOneLineText != null) {
                String title = (String) this.getItem(position);
                holder.mThemeOneLineText.setText(title);
            }
            if (holder.mThemeRadioBtn != null) {
                // setChecked runs with false too, because recycled rows must lose an old check;
                // with type 1 and two rows, only row 1 is checked.
                holder.mThemeRadioBtn.setChecked(mKeypadThemeType == themeType);
            }

            return convertView;
        }
    }
}
