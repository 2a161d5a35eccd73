/*
 * Builds the scrollable body of the blacklist call sound profile dialog: one radio row per Entry,
 * followed by a ringtone volume slider, and keeps the checked row and the slider in step.
 * buildAllViews creates everything once a context and a non-empty entry list are present. After
 * that, row clicks and slider drags update mCurrentIndex and mRingerVolumn, which the caller reads
 * back through getCheckedIndex and getRingerVolumnValue. Index 2 hides the slider, and index 3 is
 * tied to a slider value of 0.
 */
package com.htc.contacts.blacklist;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcProperty;
import com.htc.lib1.cc.widget.HtcSeekBar;

import java.util.ArrayList;

/** Class that assemble views to show blacklist call sound profile dialog
 *
 */
public class SoundProfileUIControl {
    /**
     * Constant to indicate whether the app is on debug mode.
     *
     */
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private final String TAG = "SoundProfileUIControl";
    private final Context mContext;
    private ArrayList<Entry> mEntries;
    /**
     * Filled by buildAllViews in the same order as mEntries, so row i matches entry i. It stays
     * null until then, and setSingleRadioChecked does nothing in that state.
     */
    private ArrayList<View> mRadioViews;
    private LinearLayout mSeekControlView = null;
    private HtcSeekBar mSeekBar = null;
    /**
     * Index of the checked row. A value outside the list's range leaves every radio unchecked.
     */
    private int mCurrentIndex = 0;
    /**
     * Last non-zero slider value. It starts at 1 and is replaced by the stored setting when the
     * slider is built.
     */
    private int mRingerVolumn = 1;
    private LayoutInflater mInflater;

    /** This constructor just remember the parameters
     *
     *  @param entries : radio button's item names (i.e. title)
     *  @param currentIndex : radio button item that is checked
     */
    public SoundProfileUIControl(Context context, ArrayList<Entry> entries, int currentIndex) {
        mContext = context;
        mEntries = entries;
        mCurrentIndex = currentIndex;
        // With a null context mInflater stays null, and buildAllViews returns null before any view
        // is made.
        if(mContext!=null){
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }
    /**
     * Get the current checked/selected index value
     * @return index value
     */
    public int getCheckedIndex(){
        return mCurrentIndex;
    }

    /** Get the ringer volumn value
     *
     *  @return the value of seek bar. Max value is 7 and min value is 1.
     */
    public int getRingerVolumnValue(){
        return mRingerVolumn;
    }


    /** Assemble all views to become return view
     *
     *  @return the View that can be shown in popup
     */
    public View buildAllViews(){

        // Returns null rather than an empty view when there is no context or nothing to choose
        // from.
        if(mContext==null || mEntries == null || mEntries.size() == 0){
            if(DEBUG)Log.d(TAG, "buildAllViews with wrong parameter.");
            return null;
        }

        // Created anew on each build, so setSingleRadioChecked only toggles rows from the latest
        // build.
        mRadioViews = new ArrayList<View>();

        // Build the return view
        ScrollView scrollView = new ScrollView(mContext);

        LinearLayout mainView  = new LinearLayout(mContext);
        mainView.setOrientation(LinearLayout.VERTICAL);

        // Build all radio buttons
        for(int i = 0; i < mEntries.size(); i++){
            Entry entry = mEntries.get(i);
            View listItem = newRadioView(entry, mainView);
            if(listItem != null){
                // Only the row at mCurrentIndex starts checked.
                if(i == mCurrentIndex){
                    if(listItem instanceof HtcListItemBuilder)
                        ((HtcListItemBuilder)listItem).getRadioButton().setChecked(true);
                }
                mainView.addView(listItem);
                mRadioViews.add(listItem);
            }
        }

        // Build the seek bar and add to view
        View seekBarView = newSeekBarView();
        if(seekBarView != null){
            mainView.addView(seekBarView);
            // Runs after the slider is added so the starting index takes effect: 2 hides it, and 3
            // forces its progress to 0.
            checkSeekBarView();
        }

        // main view is child of scroll view
        scrollView.addView(mainView);

        return scrollView;
    }

    private HtcListItemBuilder newRadioView(Entry entry, ViewGroup parent){
        if(mContext==null){
            return null;
        }

        HtcListItemBuilder itemView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_RADIOBUTTON);
        itemView.get2LineText().setPrimaryText(entry.mTitle);
        itemView.get2LineText().setSecondaryTextVisibility(View.GONE);
        // Each row's tag holds its Entry so that the click listener can read the position.
        itemView.setOnClickListener(new ItemClickListener());
        itemView.setTag(entry);

        return itemView;
    }

    private class ItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Selection follows Entry.mPosition while rows are matched by list index, so the two
            // must agree.
            if(v instanceof HtcListItemBuilder){
                Object tag = v.getTag();
                if(tag instanceof Entry){
                    int position = ((Entry)tag).mPosition;
                    mCurrentIndex = position;
                    setSingleRadioChecked(position);
                }
            }
            // Runs even when the tag is not an Entry. For example, clicking the row with mPosition
            // 3 sets the progress to 0, and clicking mPosition 2 hides the slider.
            checkSeekBarView();
        }
    }

    private View newSeekBarView(){
        if(mContext==null){
            return null;
        }
        if(mInflater == null){
            // Recovers when the constructor had no context with which to make the inflater.
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The slider layout is built only once. Later calls reuse the cached container and only
        // reload the value and the listener below.
        if(mSeekControlView == null || mSeekBar == null){
        	View convertView = mInflater.inflate(R.layout.specific_list_item_volumer, null);
        	if (convertView == null){
        		// Returning null here means buildAllViews adds no slider and mSeekBar stays null.
        		return convertView;
        	}
        	
        	if(convertView instanceof HtcListItem){
            	((HtcListItem)convertView).setFirstComponentAlign(true);
            }
        	
            HtcImageButton iconView =(HtcImageButton) convertView.findViewById(R.id.stream_icon);
            if(iconView != null){
                iconView.setImageResource(ResourcesUtils.ButtonIcon.getRingtonIcon());
                iconView.setEnabled(false);
                tuneImageView(iconView);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.message);
            if(textView != null){
                textView.setText(R.string.nn_ringtone);
            }
            mSeekBar = (HtcSeekBar) convertView.findViewById(R.id.seekbar);

            mSeekControlView = new LinearLayout(mContext);
            mSeekControlView.setOrientation(LinearLayout.VERTICAL);
            View divider = getDividerView();
            if(divider != null){
                mSeekControlView.addView(divider);
            }
            mSeekControlView.addView(convertView);
        }
        if(mSeekBar != null){
            // The stored value is read with a default of 1 and used as the initial progress.
            // mRingerVolumn is assigned directly because this listener is attached only after
            // setProgress.
            int ringerVolumn = Settings.Secure.getInt(mContext.getContentResolver(), "vip_ringer_volumn", 1);
            int maxVolume = 7;

            mSeekBar.setMax(maxVolume);
            mSeekBar.setProgress(ringerVolumn);
            mRingerVolumn = ringerVolumn;
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the slider at 0 selects row 3. Releasing it at any other value
                    // while row 3 is checked moves the selection to row 0. For example, dragging
                    // from 4 to 0 checks row 3, and dragging back to 2 checks row 0.
                    if(seekBar.getProgress() == 0){
                        mCurrentIndex = 3;
                        if(DEBUG)Log.d(TAG, "onStopTrackingTouch and set index:"+mCurrentIndex);
                        setSingleRadioChecked(mCurrentIndex);
                    }else{
                        if(mCurrentIndex == 3){
                            mCurrentIndex = 0;
                            if(DEBUG)Log.d(TAG, "onStopTrackingTouch and set index:"+mCurrentIndex);
                            setSingleRadioChecked(mCurrentIndex);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // A progress of 0 is ignored, so mRingerVolumn keeps the last non-zero value:
                    // sliding from 5 to 0 leaves it at 5.
                    if(progress > 0)
                        mRingerVolumn = progress;
                }
            });
        }
        return mSeekControlView;
    }

    /** Check the SEEKBAR's visibility (Show or Hide) depend on the index
     */
    public void checkSeekBarView(){
        if(mSeekControlView != null){
            // Index 2 hides the whole container, divider included, and leaves the progress as it
            // was.
            if(mCurrentIndex == 2){
                mSeekControlView.setVisibility(View.GONE);
            }else{
                mSeekControlView.setVisibility(View.VISIBLE);
                if(mSeekBar != null){
                    if(mCurrentIndex == 3){
                        mSeekBar.setProgress(0);
                    }else{
                        // Leaving index 3 while the progress is 0 raises it to 1, so only row 3 is
                        // ever shown with a slider at 0.
                        if(mSeekBar.getProgress() == 0)
                            mSeekBar.setProgress(1);
                    }
                }
            }
       }
    }

    /** Set which radio button is checked */
    public void setSingleRadioChecked(int position){
        if(mRadioViews != null){
            // Unchecks every other row, so exactly one radio is on when position is in range and
            // none is on otherwise.
            for(int i = 0; i < mRadioViews.size(); i++){
                View view = mRadioViews.get(i);
                if(view instanceof HtcListItemBuilder){
                    ((HtcListItemBuilder)view).getRadioButton().setChecked(i == position);
                }
            }
        }
    }

    private void tuneImageView(HtcImageButton imageView) {
        if(mContext!=null){
            int rightMargin = (int) mContext.getResources().getDimension(R.dimen.margin_m);
            int listItemHeight = ((Integer) HtcProperty.getProperty(mContext, "HtcListItemHeight")).intValue();
            // The icon's width is one list item height plus the right margin, with the image
            // centred. For example, a height of 64 and a margin of 12 give 76.
            int tuneWidth = listItemHeight + rightMargin;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = tuneWidth;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    private View getDividerView() {
        if(mContext == null){
            return null;
        }

        View view = new View(mContext);
        // A full-width line inset by margin_l on both sides. Its height comes from the
        // quickcontact_namebar_divider_width dimension.
        int height = (int) mContext.getResources().getDimension(R.dimen.quickcontact_namebar_divider_width);
        final int padding = (int) mContext.getResources().getDimension(R.dimen.margin_l);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(padding, 0, padding, 0);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(ResourcesUtils.Background.getListItemDividerBackground());
        return view;
    }


    /** The data structure used to store each radio button item data */
    public static final class Entry {
        public String mTitle = null;
        /**
         * Must equal the entry's index in the list passed to the constructor, because clicks use
         * it to pick the row to check.
         */
        public int mPosition = 0;
        public Entry(String title, int position){
            mTitle = title;
            mPosition = position;
        }
    }

}
