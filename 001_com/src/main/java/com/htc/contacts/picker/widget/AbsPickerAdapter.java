/*
 * Base cursor adapter for contact picker lists: it binds rows from a cursor, highlights search
 * matches, and formats phone numbers with labels. It can also put an optional sub-header row at
 * position 0. It holds its picker fragment only weakly, and cursor swaps, content changes and
 * filter queries all go through that fragment. Each of these calls is ignored once the fragment is
 * gone or no longer added. Subclasses supply the item views and decide when the sub-header shows,
 * and the base class shifts enabled positions to fit.
 */
package com.htc.contacts.picker.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.htc.contacts.picker.AbsPickerBase;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;

import java.lang.ref.WeakReference;

public abstract class AbsPickerAdapter extends PhotoPeopleCursorAdapter {

	public static final class ListItemTagData extends
			BaseContactListItemCache {
		public int dataType;

		public ListItemTagData(boolean is_top_round, boolean is_bottom_round) {
		}

	}

	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	protected final static boolean SECURITY_DEBUG = false;

	/**
	 * Set by subclasses through setSubHeaderEnabled; the sub-header shows only when this is true
	 * and isHideSubHeaderIfEmpty returns false.
	 */
	protected boolean mIsSubHeaderEnabled = false;
	
	protected boolean mIsEnableHideSubHeaderIfEmpty = false;

	/**
	 * Static, so all adapter instances share these spans; every construction rebuilds them from
	 * the newest context's theme.
	 */
	protected static BackgroundColorSpan BACKGROUND_SPAN;
	
	protected static int BACKGROUND_SPAN_COLOR;

	protected static ForegroundColorSpan FOREGROUND_SPAN;
	
	protected static int FOREGROUND_SPAN_COLOR;
	
	protected int mIdxSortKey;
	protected int mIdxSortKeyAlt;

	/**
	 * Held weakly so the adapter does not keep a detached fragment alive; every use checks get()
	 * for null.
	 */
	protected WeakReference<AbsPickerBase> mRefFragment;

	protected String mSearchKey;

	public AbsPickerAdapter(AbsPickerBase f, Context context, Cursor cursor,
			boolean autoRequery) {
		super(f, context, cursor, autoRequery);
		
		initSpanColor();

		mRefFragment = new WeakReference<AbsPickerBase>(f);

	}

	public AbsPickerAdapter(AbsPickerBase f, Context context, Cursor cursor) {
		this(f, context, cursor, true);
	}

	/**
	 * Builds the row text. With a label, the label comes first, then a space, then the number
	 * wrapped left-to-right. In Arabic or Hebrew, "+123" with label "Mobile" becomes "Mobile " +
	 * wrapped "123" + "+". Elsewhere the number is first passed through getFormattedNumber. With
	 * no label, only the formatted number is returned. A null or empty number with no label is
	 * returned unchanged.
	 */
	protected String createDisplayNumber(String number, String label, Resources res){
        String strNumberLabel = number;
        if (!TextUtils.isEmpty(label)) {
			StringBuilder stringBuilder = new StringBuilder();
			Configuration config = res.getConfiguration(); 
			if (config.locale.getLanguage().equals("ar") || config.locale.getLanguage().equals("iw")) {
				if (!TextUtils.isEmpty(number) && number.charAt(0) == '+') {
					// right-to-left locales: put the leading '+' after the digits
					stringBuilder.append(label).append(" ");
					CharSequence numberChar = number.subSequence(1, number.length());
					if (!TextUtils.isEmpty(numberChar)) {
						stringBuilder.append(getDisplayNumberMail(numberChar.toString()));
					}
					stringBuilder.append(number.charAt(0));
				} else {
					stringBuilder.append(label).append(" ").append(getDisplayNumberMail(number));
				}
			} else {
                String strFormatA = !TextUtils.isEmpty(number) ? getFormattedNumber(number) : number;
				stringBuilder.append(label).append(" ").append(getDisplayNumberMail(strFormatA));
			}			
			strNumberLabel = stringBuilder.toString();
		}else if (!TextUtils.isEmpty(number)) {
				strNumberLabel = getFormattedNumber(number);
		}
        return strNumberLabel;
    }
	
	/**
	 * Wraps the value so it keeps left-to-right order inside right-to-left text; null or empty
	 * input is returned as is.
	 */
	protected static String getDisplayNumberMail(String displayValue) {
		BidiFormatter bidiFormatter = BidiFormatter.getInstance();
		String transferedValue = displayValue;
		if (bidiFormatter != null && !TextUtils.isEmpty(displayValue)) {
			transferedValue = bidiFormatter.unicodeWrap(displayValue, TextDirectionHeuristics.LTR);
		}
		return transferedValue;
	}
    
    /**
     * Hook for subclasses; the base version returns the number untouched.
     */
    protected String getFormattedNumber(String phoneNumber) {
        return phoneNumber;
    }

	/**
	 * Runs during construction, so it uses the context set by the super constructor. If that
	 * context is not a ContextThemeWrapper, null is passed in place of a theme.
	 */
	protected void initSpanColor() {
		Resources res = mContext.getResources();
		if (mContext instanceof ContextThemeWrapper) {
			BACKGROUND_SPAN_COLOR = ResourcesUtils.getThemeColor(
					(ContextThemeWrapper) mContext,
					ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
		} else {
			BACKGROUND_SPAN_COLOR = ResourcesUtils
					.getThemeColor(
							null,
							ResourcesUtils.peopleThemeInfo
									.getTextSelectionThemeColor());
		}

        BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);

        FOREGROUND_SPAN_COLOR = res
				.getColor(R.color.contacts_highlight_color_black);
        FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
	}

	/**
	 * Returns null, not the plain text, when the key or the text is empty or the text is shorter
	 * than the key. For example, text "Al" with key "Alex" gives null, so callers must fall back
	 * to the original text.
	 */
	public CharSequence obtainMarkSearchNameText(CharSequence textViewText,
			String searchKey) {
		CharSequence returnCs = null;
		do {
			if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(textViewText))
				break;
			final String strName = textViewText.toString();
			if (TextUtils.isEmpty(strName) || textViewText.length() < searchKey.length())
				break;
			final CharSequence transfCS = generateMarkedCharSequence(strName,
					searchKey);
			returnCs = transfCS;
		} while (false);
		return returnCs;
	}

	protected static CharSequence generateMarkedCharSequence(String text_string, String search_key) {
		return ContactsUtils.generateMarkedCharSequence(text_string, search_key, BACKGROUND_SPAN,
				FOREGROUND_SPAN);
	}

	/**
	 * getColumnIndex returns -1 for any column the cursor lacks; a null cursor leaves the previous
	 * indexes in place.
	 */
	protected void initColumnIndex(final Cursor cursor) {
		if (cursor != null) {
			mIdxPhotoId = cursor
					.getColumnIndex("photo_id");
			mIdxPhotoUrl = cursor.getColumnIndex("ext_photo_url");
			mIdxSortKey = cursor.getColumnIndex("sort_key");
			mIdxSortKeyAlt = cursor.getColumnIndex("sort_key_alt");
		}
	}
	
	public abstract void setSubHeaderEnabled(boolean flag);
	
	public abstract void setAutoHideSubHeaderEnabled(boolean flag);
	
	protected abstract boolean isHideSubHeaderIfEmpty();
	
	/**
	 * The sub-header row counts only when it is both enabled and not hidden for an empty list.
	 */
	protected boolean isShowSubHeader() {
		return mIsSubHeaderEnabled && !isHideSubHeaderIfEmpty();
	}
	
	  /**
	   * With the sub-header shown, position 0 is the header and is never enabled, and every later
	   * position moves down one. For example, position 3 asks the base adapter about row 2.
	   */
	  @Override
	  public boolean isEnabled(int position) {
	    return isShowSubHeader() ? (position == 0 ? false : super.isEnabled(position -1)) : super.isEnabled(position);
	  }
	  
	 protected abstract HtcListItemBuilder createHtclistItem(Context context, Cursor cursor, ViewGroup view);
	 
	 
	  protected CharSequence getSubTitleText() {
		  return mContext.getResources().getString(R.string.local_contacts);
	  }

	/**
	 * Content changes go to the fragment's processContentChanged, and only while the fragment is
	 * still added.
	 */
	@Override
	protected void onContentChanged() {
		AbsPickerBase fragment = mRefFragment != null ? mRefFragment.get()
				: null;
		if (null != fragment) {
			if (false == fragment.isAdded()) {
				return;
			}
			fragment.processContentChanged();
		}
	}
	
	
	/**
	 * Does nothing when the fragment is gone or detached, or when the same cursor is passed again.
	 * The replaced cursor is handed to the fragment to close in the background, not closed here.
	 * Column indexes are re-read because the new cursor may order its columns differently.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		AbsPickerBase fragment = mRefFragment != null ? mRefFragment.get()
				: null;	
		if (fragment == null || !fragment.isAdded()) {
			return;
		}
		final Cursor cur = getCursor();
		if(cursor != cur){
			Cursor oldCursor = swapCursor(cursor);
			if (oldCursor != null) {
				fragment.closeCursorInBackground(oldCursor);
			}
			initColumnIndex(cursor);
		}
	}

	void closeCursor(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	/**
	 * Called for filtering. It records the constraint as the search key and puts the fragment into
	 * filter mode before delegating the query. It returns null when no attached fragment is
	 * available.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		AbsPickerBase fragment = mRefFragment != null ? mRefFragment.get()
				: null;
		if (null != fragment) {
			if (false == fragment.isAdded()) {
				return null;
			}

			mSearchKey = constraint.toString();
			fragment.mFilterMode = true;
			fragment.mCurrentFilterKey = constraint;
			return fragment.doFilter(constraint.toString());
		}

		return null;
	}
	
}
