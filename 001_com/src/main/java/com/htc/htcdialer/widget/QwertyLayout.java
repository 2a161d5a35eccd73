/*
 * Builds a dialer keyboard of button rows from per-layout row strings and lays the buttons out as
 * an even grid. A static mode index picks an entry of QWERTY_MODE, and each of its sub-modes names
 * a row table. addRowStringsToView creates one button per character, tags it with a key code
 * offset by a SmartKeyIndex base, and records in mColumnCount how many buttons each row got.
 * onMeasure and onLayout walk the children in that same row order, so the child list and
 * mColumnCount must always be rebuilt together. Clicks pass text and code to the registered
 * listener, while the untagged switch key cycles sub-modes and rebuilds the buttons.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.search.SmartKeyIndex;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;

public class QwertyLayout extends FrameLayout
{
	/**
	 * Marks the place in a row string where the sub-mode switch key goes; it never becomes a typed
	 * character.
	 */
	public static final char QWERTY_SWITCH_CHAR = '\u25C0';
	/**
	 * Indices into ROW_CHAR, also used as the values in QWERTY_MODE and as the cases in
	 * qwertySmartKeyIndex.
	 */
	public static final int ROW_CHAR_INDEX_QWERTY = 0;
	public static final int ROW_CHAR_INDEX_GREEK = 1;
	public static final int ROW_CHAR_INDEX_RUSSIAN = 2;
	public static final int ROW_CHAR_INDEX_BOPOMOFO = 3;
    public static final int ROW_CHAR_INDEX_KOREAN = 4;
    public static final int ROW_CHAR_INDEX_THAILAND = 5;
    public static final int ROW_CHAR_INDEX_JAPANESE = 6;
    public static final int ROW_CHAR_INDEX_HEBREW = 7;
    public static final int ROW_CHAR_INDEX_UKRAINIAN = 8;
    public static final int ROW_CHAR_INDEX_MYANMAR = 9;
    public static final int ROW_CHAR_INDEX_QWERTZ = 10; //Qwertz is for Germany
    public static final int ROW_CHAR_INDEX_AZERTY = 11; //Azerty is for France
	private final String TAG = "QwertyLayout";
	
    private static final String NUM = "1234567890";
	/**
	 * Row tables indexed by the ROW_CHAR_INDEX constants; each string is one row and each
	 * character one button. A null entry means the layout has no rows here, and
	 * addRowStringsToView, onMeasure and onLayout all skip it. updateQWERTYKey replaces this whole
	 * table before every build.
	 */
	private static String[][] ROW_CHAR = {
		{
			NUM, "QWERTYUIOP", "ASDFGHJKL#", QWERTY_SWITCH_CHAR + "ZXCVBNM*+"
		},
		{
			NUM, "ΕΡΤΥΘΙΟΠ", "ΑΣΔΦΓΗΞΚΛ#", QWERTY_SWITCH_CHAR + "ΖΧΨΩΒΝΜ*+"
		},
		{
			NUM + "\u042D", "ЙЦУКЕНГШЩЗХ", "ФЫВАПРОЛДЖЪ", QWERTY_SWITCH_CHAR + "ЁЯЧСМИТЬБЮ"
		},
		null, //Bopomofo: no QWERTY rows
		null, //Korean: no QWERTY rows
        null, //Thai: no QWERTY rows
		null, //Japanese: no QWERTY rows
		{
            NUM, "\u05E3\u05E5\u05E7\u05E8\u05D0\u05D8\u05D5\u05DF\u05DD\u05E4", "\u05E9\u05D3\u05D2\u05DB\u05E2\u05D9\u05D7\u05DC\u05DA#", QWERTY_SWITCH_CHAR + "\u05D6\u05E1\u05D1\u05D4\u05E0\u05DE\u05E6\u05EA+"
        },
        {
            NUM + "\u042D", "ЙЦУКЕНГШЩЗХ", "ФІВАПРОЛДЖЇ", QWERTY_SWITCH_CHAR + "ҐЯЧСМИТЬБЮ"
        },
		{
			NUM,DialerApp.isZawgyi()? "\u1020\u1000\u1001\u1002\u1004\u1005\u1006\u1007\u100A\u100F" :"\u1020\u1000\u1001\u1002\u1004\u1005\u1006\u1007\u100A\u100F",DialerApp.isZawgyi()? "\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019" : "\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019",DialerApp.isZawgyi()?  QWERTY_SWITCH_CHAR + "\u101A\u101B\u101C\u1040\u101E\u101F\u1021\u1025\u100C" :  QWERTY_SWITCH_CHAR + "\u101A\u101B\u101C\u101D\u101E\u101F\u1021\u1009\u100C"
		},
        {
            NUM, "QWERTZUIOP", "ASDFGHJKL#", QWERTY_SWITCH_CHAR + "YXCVBNM*+"
        },
        {
            NUM, "AZERTYUIOP", "QSDFGHJKL#", QWERTY_SWITCH_CHAR + "WXCVBNM*+"
        }
	};
	
	/**
	 * One entry per mode, listing the row tables the switch key cycles through in order; modes
	 * with a single entry get no switch key at all.
	 */
	public static final int [][] QWERTY_MODE = {
		{ROW_CHAR_INDEX_QWERTY},
		{ROW_CHAR_INDEX_GREEK, ROW_CHAR_INDEX_QWERTY},
		{ROW_CHAR_INDEX_RUSSIAN, ROW_CHAR_INDEX_QWERTY},
        {ROW_CHAR_INDEX_BOPOMOFO},
		{ROW_CHAR_INDEX_KOREAN},
		{ROW_CHAR_INDEX_THAILAND},
		{ROW_CHAR_INDEX_JAPANESE},
		{ROW_CHAR_INDEX_HEBREW, ROW_CHAR_INDEX_QWERTY},
		{ROW_CHAR_INDEX_UKRAINIAN, ROW_CHAR_INDEX_QWERTY},
        {ROW_CHAR_INDEX_MYANMAR, ROW_CHAR_INDEX_QWERTY},
        {ROW_CHAR_INDEX_QWERTZ},
        {ROW_CHAR_INDEX_AZERTY}
	};

	private static final String SWITCH_STRING_QWERTY = "EN";
	private static final String SWITCH_STRING_GREEK = "GR";
	private static final String SWITCH_STRING_RUSSIAN = "RU";
	private static final String SWITCH_STRING_HEBREW = "HB";
	private static final String SWITCH_STRING_UKRAINIAN = "UA";
    private static final String SWITCH_STRING_MMR = "MM";	
    


    /**
     * Switch-key labels, parallel to QWERTY_MODE: the label at [mode][subMode] is shown while that
     * sub-mode is active, so Greek shows "GR" in sub-mode 0 and "EN" in sub-mode 1.
     */
    private static final String[][] QWERTY_MODE_SWITCH_STRING = {
        {SWITCH_STRING_QWERTY},
        {SWITCH_STRING_GREEK,SWITCH_STRING_QWERTY},
        {SWITCH_STRING_RUSSIAN, SWITCH_STRING_QWERTY},
        {SWITCH_STRING_QWERTY},
        {SWITCH_STRING_QWERTY},
        {SWITCH_STRING_QWERTY},
        {SWITCH_STRING_QWERTY},
        {SWITCH_STRING_HEBREW, SWITCH_STRING_QWERTY},
        {SWITCH_STRING_UKRAINIAN, SWITCH_STRING_QWERTY},
        {SWITCH_STRING_MMR, SWITCH_STRING_QWERTY},
        {SWITCH_STRING_QWERTY},
        {SWITCH_STRING_QWERTY}
    };
    
    /**
     * Returns the SmartKeyIndex ordinal that key codes of the current row table start from; row
     * tables without a case here, the null ones, give 0.
     */
    public int qwertySmartKeyIndex() {
    	int smartkeyindex = 0;
		switch (QWERTY_MODE[mModeIndex][mSubModeIndex]) {
        case ROW_CHAR_INDEX_QWERTY:
            smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_EN_00.ordinal();
            break;
        case ROW_CHAR_INDEX_RUSSIAN:
            smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_RU_00.ordinal();
            break;
        case ROW_CHAR_INDEX_GREEK:
        	smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_EL_00.ordinal();
            break;
        case ROW_CHAR_INDEX_HEBREW:
        	smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_IW_00.ordinal();
            break;
        case ROW_CHAR_INDEX_UKRAINIAN:
        	smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_UK_00.ordinal();
            break;
        case ROW_CHAR_INDEX_MYANMAR:
        	smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_MM_00.ordinal();
            break;
        case ROW_CHAR_INDEX_QWERTZ:
        	smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_EN_DE_00.ordinal();
            break;
        case ROW_CHAR_INDEX_AZERTY:
            smartkeyindex = SmartKeyIndex.SW_KEY_QWERTY_EN_FR_00.ordinal();
            break;
        }
		return smartkeyindex;
    }
    
	
    /**
     * Static, so every instance shares one mode; changing it does not touch existing buttons.
     */
    private static int mModeIndex = 0;

    /**
     * Position within QWERTY_MODE[mModeIndex]; advanced and wrapped by nextKeypad.
     */
    private int mSubModeIndex = 0;

    /**
     * Buttons actually added per row; measure and layout use these counts to map child indices to
     * rows.
     */
    private int[] mColumnCount;
    
    private OnKeyClickListener mOnKeyClickListner;
    
    private int mRightLeftPadding;
    
    public QwertyLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Always zero here, so rows span the full width and the first key of a row gets no left
        // margin.
        mRightLeftPadding = 0;
        addRowStringsToView();
    }
    
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Places children row by row in creation order: a row's top is the bottom of the previous
		// row's last child, and each key starts where the previous key ended, so all sizes come
		// from onMeasure.
		final int rowCharIndex = QWERTY_MODE[mModeIndex][mSubModeIndex];
		int childIndex = 0;
		int top_pos = 0;
        int columnCount_pre_row = 0;
		
		// Traverse all row
		for (int rowIndex=0; ROW_CHAR[rowCharIndex] != null //Japanese is null for dialpad
                                && rowIndex < ROW_CHAR[rowCharIndex].length 
                                && getChildCount() > 0; rowIndex++) {
			int columnCount = mColumnCount[rowIndex];
			
			// For row ( index>0 ), currunt_row's top_pos = pre_row's bottom
			if ( rowIndex > 0 ) {
                // columnCount_pre_row still holds the running total up to the previous row, so
                // minus one is that row's last child.
                View v = getChildAt(columnCount_pre_row-1);
                top_pos = v.getBottom();
			}
			
			// columnCount_pre_row  =  nextRow index
			columnCount_pre_row += columnCount;
			for (int columnIndex=0; columnIndex<columnCount && ((columnIndex+childIndex) < getChildCount()) ; columnIndex++) {
								
				View v = getChildAt(columnIndex+childIndex);
                LayoutParams lp = (LayoutParams)v.getLayoutParams();
                int leftPadding = 0;
	            
				// each key starts at the previous key's right edge
				if (columnIndex > 0) {
					View preKey = getChildAt(childIndex+columnIndex-1);
					leftPadding = preKey.getRight();
					
				}
				
				if (lp != null){
					// Non-zero only on a row's first key, where onMeasure sets it.
					leftPadding +=lp.leftMargin;
				}
								
				v.layout(leftPadding, top_pos, leftPadding + lp.width , top_pos + lp.height);
			}
			childIndex +=  columnCount;
		}
	}
    
    public interface OnKeyClickListener{
    	public void onClick(String key, int keyCode);
    }

	public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener) {
		mOnKeyClickListner = onKeyClickListener;
	}

    private View.OnClickListener mKeyClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
        	
            if (mOnKeyClickListner != null && v != null) {
                final Integer keycode = (Integer) (v.getTag());
                // The tag is the code set in addRowStringsToView; a negative code is handled like
                // the switch key.
                if ((keycode != null) && (keycode >= 0)) {
                    mOnKeyClickListner.onClick(((HtcKeypadBgBtn)v).getPrimaryText(), keycode);
                }
                else {
                    // the switch key has no tag
                    nextKeypad();
                }
            }
        }
    };

    private void addRowStringsToView() {
    	// Must run before the index reads below because it replaces ROW_CHAR.
    	updateQWERTYKey();
        final int rowCharIndex = QWERTY_MODE[mModeIndex][mSubModeIndex];
        // Only modes with several sub-modes show the switch key.
        final boolean canSwithSubMode= (QWERTY_MODE[mModeIndex].length > 1) ? true : false ; 
        // Base added to each key's position to form its code.
        int viewIndex = qwertySmartKeyIndex();
        
        Resources res = getContext().getResources();
        if (rowCharIndex < ROW_CHAR.length 
        	&& ROW_CHAR[rowCharIndex] != null
            && ROW_CHAR[rowCharIndex].length != 0) {
            
            // Sized for every row; rows after an empty string keep a count of 0.
            mColumnCount = new int[ROW_CHAR[rowCharIndex].length];
            
            int preCount = 0;
            // Stops at the first empty or null row string.
            for (int rowIndex = 0; rowIndex<ROW_CHAR[rowCharIndex].length && !TextUtils.isEmpty(ROW_CHAR[rowCharIndex][rowIndex]); rowIndex++) {
                char[] rowChar = ROW_CHAR[rowCharIndex][rowIndex].toCharArray();
                for (int columnIndex = 0; columnIndex < ROW_CHAR[rowCharIndex][rowIndex].length(); columnIndex++) {
                    final HtcKeypadBgBtn qwertyButton = new HtcKeypadBgBtn(getContext(),
                            (DialerKeypad.isBigDialPad())? R.style.dialer_15 : R.style.fixed_dialer_text_size_04, true);
                    if (rowChar[columnIndex] == QWERTY_SWITCH_CHAR) {
                        qwertyButton.setPrimaryText(QWERTY_MODE_SWITCH_STRING[mModeIndex][mSubModeIndex]);
                        qwertyButton.setPrimaryTextSize((int)getContext().getResources().getDimension(R.dimen.text_size_qwerty_switch_button));
                        // A null tag is how the click listener tells the switch key apart.
                        qwertyButton.setTag(null);
                    } else {
                    	String keypadText = String.valueOf(rowChar[columnIndex]);
                        qwertyButton.setPrimaryText(keypadText);
                        // Code = base + characters in earlier rows + column. In QWERTY, 'Z' is at
                        // column 1 of row 3 after 30 characters, giving base + 31; slot 30, the
                        // switch character, is counted but never used as a code.
                        qwertyButton.setTag(Integer.valueOf(preCount + columnIndex + viewIndex));
                        
                        String snsContentDes = keypadText;
                        String androidContentDes = null;
                        // add description for 3 hard key
                        if (TextUtils.equals(keypadText, "*")) {
                            androidContentDes = res.getString(R.string.description_image_button_star);
                        } else if (TextUtils.equals(keypadText,"#")) {
                            androidContentDes = res.getString(R.string.description_image_button_pound);
                        } else if (TextUtils.equals(keypadText,"+")) {
                            androidContentDes = res.getString(R.string.description_image_button_plus);
                        }
                        
                        // For "*", "#" and "+" the string resources replace the bare symbol as the
                        // spoken description; other keys use their own character, lower-cased.
                        if (androidContentDes != null){
                            snsContentDes = androidContentDes;
                        }
                        if(!TextUtils.isEmpty(snsContentDes)) {
                            qwertyButton.setContentDescription(snsContentDes.toLowerCase());
                        }
                    }

                    qwertyButton.setOnClickListener(mKeyClickListener);

                    // The column count grows only for buttons really added, which keeps measure
                    // and layout in step with the children.
                    if (rowChar[columnIndex] != QWERTY_SWITCH_CHAR || canSwithSubMode) {
                        addView(qwertyButton);
                        mColumnCount[rowIndex]++;
                    }

                }
                // Counts every character, added or not, so codes keep their positions.
                preCount += rowChar.length;
            }
        }
    }
    

    
    /**
     * Cycles to the next sub-mode and wraps, e.g. Russian goes 0, 1, 0; removeAllViews must come
     * first because addRowStringsToView only appends.
     */
    public void nextKeypad() {
        mSubModeIndex++;
        mSubModeIndex %= QWERTY_MODE[mModeIndex].length;
        removeAllViews();
        addRowStringsToView();
    }
    
    /**
     * Rebuilds the buttons for the current mode and sub-mode, e.g. after setModeIndex.
     */
    public void reAddButton() {
         mSubModeIndex %= QWERTY_MODE[mModeIndex].length;
         removeAllViews();
    	 addRowStringsToView();
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);

		// Row tables that are null only measure the container and leave the children unmeasured.
		final String[] rowStrings = ROW_CHAR[QWERTY_MODE[mModeIndex][mSubModeIndex]];
		if ( rowStrings == null || rowStrings.length == 0) {
			return;
		}
		
		int childIndex = 0;
		int maxWidth = getMeasuredWidth();
		int maxHeight = getMeasuredHeight();
		// The height remainder goes to the first row: 403 px over 4 rows gives 100 px rows, with
		// 103 px for the first.
		int heightPadding = maxHeight%rowStrings.length;
		
		// traverse all row
		for (int rowIndex = 0; rowStrings != null && rowIndex < rowStrings.length && getChildCount() > 0; rowIndex++) {
			
			int columnCount = mColumnCount[rowIndex];
			int itemWidth = (maxWidth - mRightLeftPadding*2) / columnCount;
			int itemHeight;
			
			// the first row takes the leftover height
			if ((rowIndex==0) && (heightPadding != 0)) {
				itemHeight = maxHeight/rowStrings.length + heightPadding;
			} else {
				itemHeight = maxHeight/rowStrings.length;
			}
			
			int widthPadding = (maxWidth - mRightLeftPadding*2) % columnCount;
			// The first count keys get itemWidth and the remaining widthPadding keys one pixel
			// more. Example: 1083 px over 10 keys gives 108 with remainder 3, so count starts at
			// 7; keys 0 to 6 are 108 px and keys 7 to 9 are 109 px, totalling 1083.
			int count = columnCount - widthPadding;
			
			for (int columnIndex = 0; columnIndex < columnCount && (columnIndex+childIndex < getChildCount()) ; columnIndex++) {

				int accutullyBtnWidth = itemWidth + (count==0? 1:0);
				count = count>0? --count : count;
				
				// get each column and twaek
				View v = getChildAt(columnIndex+childIndex);
				LayoutParams lp = (LayoutParams)v.getLayoutParams();
				lp.height = itemHeight;
				lp.width = accutullyBtnWidth;
				
				// Later keys need no margin because onLayout places them against the previous
				// key's right edge.
				if (columnIndex == 0) {
					lp.leftMargin = mRightLeftPadding;
				}
				
				v.measure(getChildMeasureSpec(widthMeasureSpec, 0, accutullyBtnWidth), 
						  getChildMeasureSpec(heightMeasureSpec, 0, itemHeight));
			}
			
			childIndex += columnCount;
		}
	}
    
    /**
     * Affects all instances but rebuilds nothing; buttons change on the next reAddButton,
     * nextKeypad or inflation.
     */
    public static void setModeIndex(int modeIndex) {
        mModeIndex = modeIndex;
    }

    /**
     * Recreates the same table as the static initializer, so the Myanmar rows re-read
     * DialerApp.isZawgyi() on every build instead of only at class load.
     */
    private void updateQWERTYKey(){
    	ROW_CHAR = new String[][]{
    			{
    				NUM, "QWERTYUIOP", "ASDFGHJKL#", QWERTY_SWITCH_CHAR + "ZXCVBNM*+"
    			},
    			{
    				NUM, "ΕΡΤΥΘΙΟΠ", "ΑΣΔΦΓΗΞΚΛ#", QWERTY_SWITCH_CHAR + "ΖΧΨΩΒΝΜ*+"
    			},
    			{
    				NUM + "\u042D", "ЙЦУКЕНГШЩЗХ", "ФЫВАПРОЛДЖЪ", QWERTY_SWITCH_CHAR + "ЁЯЧСМИТЬБЮ"
    			},
    			null, //Bopomofo: no QWERTY rows
    			null, //Korean: no QWERTY rows
                null, //Thai: no QWERTY rows
    			null, //Japanese: no QWERTY rows
    			{
                    NUM, "\u05E3\u05E5\u05E7\u05E8\u05D0\u05D8\u05D5\u05DF\u05DD\u05E4", "\u05E9\u05D3\u05D2\u05DB\u05E2\u05D9\u05D7\u05DC\u05DA#", QWERTY_SWITCH_CHAR + "\u05D6\u05E1\u05D1\u05D4\u05E0\u05DE\u05E6\u05EA+"
                },
                {
                    NUM + "\u042D", "ЙЦУКЕНГШЩЗХ", "ФІВАПРОЛДЖЇ", QWERTY_SWITCH_CHAR + "ҐЯЧСМИТЬБЮ"
                },
    			{
					NUM,DialerApp.isZawgyi()? "\u1020\u1000\u1001\u1002\u1004\u1005\u1006\u1007\u100A\u100F" :"\u1020\u1000\u1001\u1002\u1004\u1005\u1006\u1007\u100A\u100F",DialerApp.isZawgyi()? "\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019" : "\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019",DialerApp.isZawgyi()?  QWERTY_SWITCH_CHAR + "\u101A\u101B\u101C\u1040\u101E\u101F\u1021\u1025\u100C" :  QWERTY_SWITCH_CHAR + "\u101A\u101B\u101C\u101D\u101E\u101F\u1021\u1009\u100C"
				},
                {
                    NUM, "QWERTZUIOP", "ASDFGHJKL#", QWERTY_SWITCH_CHAR + "YXCVBNM*+"
                },
                {
                    NUM, "AZERTYUIOP", "QSDFGHJKL#", QWERTY_SWITCH_CHAR + "WXCVBNM*+"
                }
    	};
	}

}
