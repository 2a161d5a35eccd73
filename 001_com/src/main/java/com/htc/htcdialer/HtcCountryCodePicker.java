/*
 * Shows a list of countries with their dialing codes built from CountryTable, and returns the
 * chosen entry to the caller. Countries matching the SIM or customized country code sort first,
 * then the network country, then the rest by section, first letter and sort key. onCreate must
 * call initOperator before initListView, because the static comparator reads mSimOperator and
 * mNetworkOperator. Text typed in the action-bar search box filters the adapter and is stored in
 * mPrefix, which drives the highlighting of matching word starts. The adapter also builds section
 * and first-row tables for fast scrolling. A tap returns every field of the row as string extras
 * with RESULT_OK.
 */
package com.htc.htcdialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.htc.contactslib.util.ContactsUtility;
import com.htc.contacts.app.BaseListActivity;
import com.htc.htcdialer.assist.CountryTable;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HtcCountryCodePicker extends BaseListActivity {

	private final static String TAG = "HtcCountryCodePicker";
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final boolean SUPPORT_SEARCH_BOX = true;
	private static final boolean SUPPORT_FAST_SCORLL = true;
	private CountryCodeAdapter mAdapter;
	private List<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private HtcListView mListView;
	private HtcEmptyView htcEmptyView;
	ActionBarExt mActionBar;
	public static final int REQUEST_PICK_COUNTRY_CODE = 0;
	private InputMethodManager ime;

	/**
	 * These two lists run in parallel: the section label and the first adapter row of that
	 * section, in list order. Both are rebuilt by updateSections.
	 */
	private ArrayList<String> mSections = new ArrayList<String>();
	private ArrayList<Integer> mPositions = new ArrayList<Integer>();

	/**
	 * Rows among the first three found to hold the SIM or network country. They are reset to 0 on
	 * every search change.
	 */
	private int mSimOperatorPos = 0;
	private int mNetworkOperatorPos = 0;
	private int mFirstBodyPos = 0;

	private String mPrefix;
	/**
	 * Static highlight colour, set in onCreate before any row is bound.
	 */
	private static int BACKGROUND_SPAN_COLOR;
	private static String mSimOperator;
	private static String mNetworkOperator;

	/**
	 * A row whose mcc matches the SIM country sorts first, then a row matching the network country.
	 * When both rows match alike, section is compared ignoring case, then the first
	 * character of name, then the sort key.
	 */
	private static final Comparator<HashMap<String, String>> mComparator = new Comparator<HashMap<String, String>>() {
		public int compare(HashMap<String, String> lhs,
				HashMap<String, String> rhs) {
			int result = 0;
			String leftMcc, rightMcc;

			if (lhs == null || rhs == null) {
				if (DEBUG) {
					Log.e(TAG, "compare(): compare error");
				}
				return result;
			}

			leftMcc = lhs.get("mcc");
			rightMcc = rhs.get("mcc");

			boolean leftSim = leftMcc != null
					&& CountryTable.containValue(mSimOperator, leftMcc);
			boolean rightSim = rightMcc != null
					&& CountryTable.containValue(mSimOperator, rightMcc);
			boolean leftNet = leftMcc != null
					&& CountryTable.containValue(mNetworkOperator, leftMcc);
			boolean rightNet = rightMcc != null
					&& CountryTable.containValue(mNetworkOperator, rightMcc);

			if (leftSim != rightSim) {
				result = leftSim ? -1 : 1;
			} else if (leftNet != rightNet) {
				result = leftNet ? -1 : 1;

			} else {

				String name1 = lhs.get("name");
				String name2 = rhs.get("name");
				result = lhs.get("section").compareToIgnoreCase(
						rhs.get("section"));
				if (result == 0) {
					result = name1.charAt(0) - name2.charAt(0);
					if (result == 0) {
						result = lhs.get("sort").compareToIgnoreCase(
								rhs.get("sort"));
					}
				}
			}
			return result;
		}
	};

	/**
	 * For text containing CJK characters, returns the concatenated pinyin tokens. Empty or null
	 * input gives "". Other text, or CJK text that yields no tokens, is returned unchanged.
	 */
	private static final String extractSortKey(String source) {
	    if (!TextUtils.isEmpty(source) && ContactsUtility.isContainCJKWord(source)) {
	        final StringBuffer buf = new StringBuffer();
	        final ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);

	        if (tokens != null && tokens.size() > 0) {
	            for (HanziToPinyin.Token token : tokens) {
	                buf.append(token.target);
	            }
	            return buf.toString();
	        }
	    }
	    return TextUtils.isEmpty(source) == true ? "" : source;
	}

	private void initAdapterData() {
		if (DEBUG)
			Log.d(TAG, "initAdapterData()");
		mData = new CountryTable(getApplicationContext().getResources())
				.getList();
	}

	/**
	 * A non-empty customized default country takes priority over the configuration MCC. The
	 * network operator string is MCC followed by MNC, so only its first three characters are kept.
	 * Shorter strings are left as they are.
	 */
	private void initOperator() {
		if (!TextUtils.isEmpty(HtcFeatureList.CUSTOMIZED_DEFAULT_COUNTRY)) {
			mSimOperator = HtcFeatureList.CUSTOMIZED_DEFAULT_COUNTRY;
		} else {
			mSimOperator = String.valueOf(getResources().getConfiguration().mcc);
		}
		Log.d(TAG, "HomeDialingDialog() mSimOperator = " + mSimOperator);

		mNetworkOperator = DialerUtils.getTelephonyManager().getNetworkOperator();
		if (mNetworkOperator.length() >= 3) {
			mNetworkOperator = mNetworkOperator.substring(0, 3);
			Log.d(TAG, "HomeDialingDialog() mNetworkOperator = "
					+ mNetworkOperator);
		}
	}

	/**
	 * Sorting must happen before the adapter is built, since the section tables assume rows are
	 * grouped by section. If the list is empty, the empty view is shown and the method returns
	 * before fast scroll is set up.
	 */
	private void initListView() {
		if (DEBUG)
			Log.d(TAG, "initListView()");
		Collections.sort(mData, mComparator);
		mAdapter = new CountryCodeAdapter(
				this,
				mData,
				R.layout.specific_htc_list_item_text_stamp,
				new String[] { "name", "cc" },
				new int[] { R.id.country_name, R.id.country_code });
		setListAdapter(mAdapter);

		mListView = getListView();
		if (htcEmptyView != null) {
            if (mListView == null || mListView.getCount() <= 0) {
                htcEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            htcEmptyView.setVisibility(View.GONE);
        }
		if(SUPPORT_FAST_SCORLL){
		    mAdapter.updateSections();
		    mListView.setFastScrollEnabled(true);
		}

	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getTheme().applyStyle(R.style.HTCSkin, true);
		setContentView(R.layout.main_country_code_picker);
		BACKGROUND_SPAN_COLOR = BaseSmartSearchList
				.getBackgroundSpanColor(getApplicationContext());
		htcEmptyView = (HtcEmptyView)findViewById(R.id.empty);
		if (SUPPORT_SEARCH_BOX)
			initActionBar();
		initAdapterData();
		initOperator();
		initListView();
	}
	
	@Override
	protected void onResume (){
	    super.onResume();
	    // Each resume scrolls back to the top, where the operator countries sit.
	    getListView().setSelection(0);
	}

	@Override
	protected void onListItemClick(HtcListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Copies every key of the chosen row into the result bundle, so callers see the same field
		// names the table uses.
		HashMap<String, String> map = (HashMap<String, String>) mAdapter
				.getItem(position);

		Intent i = new Intent();
		Bundle b = new Bundle();
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			b.putString(key, map.get(key));
		}
		i.putExtras(b);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	private void initActionBar() {
		mActionBar = new ActionBarExt(this, getActionBar());

		if (getResources() != null && getResources().getConfiguration() != null) {
			ResourceUtils.switchActionBarBackground(this, mActionBar, getResources().getConfiguration().orientation);
		}

		ActionBarSearch actionSearch = new ActionBarSearch(
				getApplicationContext());
		actionSearch.setClearIconVisibility(View.VISIBLE);
		if (actionSearch.getAutoCompleteTextView() != null) {

			// Focuses the search field and requests the soft keyboard, so typing can start at
			// once.
			ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			actionSearch.getAutoCompleteTextView().setFocusable(true);
			actionSearch.getAutoCompleteTextView().setFocusableInTouchMode(true);
			actionSearch.getAutoCompleteTextView().requestFocus();

			if (ime != null)
				ime.showSoftInput(actionSearch.getAutoCompleteTextView(), 0);

			actionSearch.getAutoCompleteTextView().addTextChangedListener(
					new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Each change scrolls to the top, updates the highlight prefix, clears
							// the recorded operator rows and refilters. Refiltering notifies the
							// adapter, which rebuilds the sections.
							getListView().setSelection(0);
							mPrefix = s.toString();
							mSimOperatorPos = 0;
							mNetworkOperatorPos = 0;
							mFirstBodyPos = 0;
							mAdapter.getFilter().filter(s.toString());
						}
					});

			mActionBar.getCustomContainer().addCenterView(actionSearch);
			mActionBar.getCustomContainer().setVisibility(View.VISIBLE);
		}
		}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(newConfig != null){
			ResourceUtils.switchActionBarBackground(this, mActionBar, newConfig.orientation);
		}
	}

	public class CountryCodeAdapter extends SimpleAdapter implements
			SectionIndexer {

		public CountryCodeAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Highlights the prefix at the start of each space-separated word, matching
		 * case-insensitively. pos tracks each word's offset plus one for its space. For example,
		 * with "South Africa" and the prefix "af", the span covers 6 to 8. The bounds check skips
		 * any span that would run past the text.
		 */
		@Override
		public void setViewText(TextView v, String text) {
			if (SUPPORT_SEARCH_BOX && !TextUtils.isEmpty(mPrefix)) {
				SpannableString displayString = new SpannableString(text);

				String[] words = text.split(" ");

				int wordCount = words.length;
				int pos = 0;
				for (int k = 0; k < wordCount; k++) {
					String word = words[k];
					if (word.toLowerCase().startsWith(mPrefix.toLowerCase())) {
						int pos0 = pos + 0;
						int pos1 = pos0 + mPrefix.length();
						if (pos0 < pos1 && pos1 <= displayString.length()) {
							displayString.setSpan(
									new BackgroundColorSpan(BACKGROUND_SPAN_COLOR),
									pos0, pos1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					pos += word.length() + 1;
				}
				v.setText(displayString);
			} else {
				super.setViewText(v, text);
			}
		}
	
		/**
		 * Records the first row of each run of equal section values among the currently visible
		 * rows. A section that reappears later after a different one gets a second entry.
		 */
		public void updateSections() {
			int count = getCount();
			HashMap<String, String> map;
			String lastSection = "";
			mSections.clear();
			mPositions.clear();
			for (int i = 0; i < count; i++) {
				map = (HashMap<String, String>) getItem(i);
				String section = map.get("section");
				if (section.compareTo(lastSection) != 0) {
					mSections.add(section);
					mPositions.add(new Integer(i));
					lastSection = section;
				}
			}
		}

		/**
		 * section must be a valid index into mPositions; ArrayList.get throws for anything else.
		 */
		@Override
		public int getPositionForSection(int section) {
			return mPositions.get(section);
		}

		/**
		 * Binary search over the first-row list. A miss returns -(insertion point) - 1, so -index
		 * - 2 gives the section that starts before the position. For example, with starts [0, 5,
		 * 9] and position 7, the search returns -3, which gives section 1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			if (position < 0 || position >= getCount()
					|| mPositions == null ) {
				return -1;
			}

			int index = Arrays.binarySearch(mPositions.toArray(), Integer.valueOf(position));
			return index >= 0 ? index : -index - 2;
		}

		@Override
		public Object[] getSections() {
			return mSections.toArray();
		}
		
		/**
		 * Rebuilds the section tables before the list observes the change, so fast scroll matches
		 * the filtered rows.
		 */
		@Override
		public void notifyDataSetChanged() {
			if(SUPPORT_FAST_SCORLL){
				updateSections();
			}
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View thisView = super.getView(position, convertView, parent);
			// Only the first three rows are checked, because sorting puts operator countries at
			// the top. Later rows have their tag cleared.
			if (position < 3) {
				HashMap<String, String> map = (HashMap<String, String>) mAdapter
						.getItem(position);
				String mcc = map.get("mcc");
				if (CountryTable.containValue(mSimOperator, mcc)) {
					mSimOperatorPos = position;
				} else if (CountryTable.containValue(mNetworkOperator, mcc)) {
					mNetworkOperatorPos = position;
				}
			} else {
				thisView.setTag(null);
			}

			return thisView;
		}
	}
}
