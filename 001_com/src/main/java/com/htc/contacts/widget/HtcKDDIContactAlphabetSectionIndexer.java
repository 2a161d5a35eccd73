package com.htc.contacts.widget;

import android.content.res.Configuration;
import android.database.Cursor;
import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Locale;

/**
 * HTC customized AlphabetIndexer that indexes sections by KDDI Kana characters.
 * @hide
 */
public class HtcKDDIContactAlphabetSectionIndexer extends HtcContactAlphabetSectionIndexer {

    /**
     * Ten kana section heads followed by thirteen Latin letters; each character is one fast-scroll
     * section, so the portrait index has 23 sections.
     */
    static String sKDDIAlphabetIndexOfPortrait = "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fACEGIKMOQSUWYZ";
    /**
     * Landscape keeps the same ten kana but only five Latin letters, giving 15 sections, so
     * section numbers differ between orientations.
     */
    static String sKDDIAlphabetIndexOfLandscape = "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fAGMSZ";

    /**
     * Section Index named for Kana in portrait and landscape respectively.
     * 
     * @param cursor
     *        The underlying cursor.
     * @param sortedColumnIndex
     *        The index of the column allowed to index sections.
     * @param alphabet
     *          All the possible characters that make up the index.
     * @param portraitAlphabet
     *         The section index indicated KDDI Kana characters in portrait
     * @param landscapeAlphabet 
     *         The section index using KDDI Kana characters in landscape
     * @param sections
     *        All the sections in the index with each representing an alphabet.
     * @param counts
     *        Counts of contacts in each section.
     */
    public HtcKDDIContactAlphabetSectionIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet, String portraitAlphabet, String landscapeAlphabet, String[] sections,
            int[] counts) {
        super(cursor, sortedColumnIndex, alphabet,sections,counts);
        mPortraitAlphabet = portraitAlphabet;
        mLandscapeAlphabet = landscapeAlphabet;
        // Cache of section index to cursor position; sized by the portrait alphabet because the
        // indexer always starts in portrait.
        mAlphaMapSectionToPosition = new SparseIntArray(mPortraitAlphabet.length());
        mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    }
  
    /**
     * Section Index named for Kana in portrait and landscape respectively.
     * 
     * @param cursor
     *        The underlying cursor.
     * @param sortedColumnIndex
     *        The index of the column allowed to index sections.
     * @param alphabet
     *          All the possible characters that make up the index.
     * @param portraitAlphabet
     *         The section index indicated KDDI Kana characters in portrait
     * @param landscapeAlphabet 
     *         The section index using KDDI Kana characters in landscape
     */
    public HtcKDDIContactAlphabetSectionIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet, String portraitAlphabet, String landscapeAlphabet) {
        super(cursor, sortedColumnIndex, alphabet);
        mPortraitAlphabet = portraitAlphabet;
        mLandscapeAlphabet = landscapeAlphabet;
        mAlphaMapSectionToPosition = new SparseIntArray(mPortraitAlphabet.length());
        mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    }
    
    
    private String mPortraitAlphabet;
    private String mLandscapeAlphabet;
    //The Sections index cache for KDDI
    protected SparseIntArray mAlphaMapSectionToPosition;
    protected int[] mPositionForSectionArray;
    
    protected int mCurrentOrientation;
    
    protected Object[] mSectionArray;
    /**
     * Set by changeSections when a cursor section equals the first kana head; getSections blanks
     * the first label when it is false.
     */
    protected boolean mIncludeFistKDDISection;
    @Override
    public void changeSections(String[] sections, int[] counts) {
        super.changeSections(sections, counts);
        
        // Cached positions belong to the old sections and must be dropped, or lookups would return
        // positions from the previous grouping.
        if(mAlphaMapSectionToPosition != null)
            mAlphaMapSectionToPosition.clear();
        mSectionArray = null;
        mIncludeFistKDDISection = false;
        // Only an exact match on the first kana head counts; other kana in that row do not set the
        // flag.
        if(mSections != null && mSections.length > 0){
            for(Object object : mSections){
                if(object != null && object instanceof String){
                    if((String) object != null && ((String)object).equals("あ")){
                        mIncludeFistKDDISection =  true;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Returns the starting position in the list for the given section.<br>
     * @param sectionIndex The Kana index in portrait; the alphabet index in landscape
     * @return int - the position of the first item of the section
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        String indexs = null;
        // With no section labels the KDDI mapping cannot be built, so the parent's search is used
        // instead.
        if(mSections == null){
            //For JellyBean:use binary search
            return super.getPositionForSection(sectionIndex);
        }else{
            indexs = mPortraitAlphabet;
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                indexs = mLandscapeAlphabet;
            }
            // The map is filled lazily on first use after any reset; an empty map means every
            // cache-clearing path was taken since the last build.
            if(mAlphaMapSectionToPosition.size() == 0){
                generateMapPositionForSection(indexs);
            }
            return getKDDIPositionForSection(indexs ,sectionIndex);
        } 
    }
    
    @Override
    public int getSectionForPosition(int position) {
        String indexs = null;
        if(mSections == null){
            //For JellyBean:use binary search
            return super.getSectionForPosition(position);
        }else{
            // Out-of-range positions return -1 before the map is touched, so an empty cursor never
            // triggers a rebuild here.
            if (position < 0 || position >= mCount) {
                return -1;
            }
            indexs = mPortraitAlphabet;
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                indexs = mLandscapeAlphabet;
            }
             // Builds mPositionForSectionArray as a side effect, which getKDDISectionForPosition
             // then binary-searches.
             if(mAlphaMapSectionToPosition.size() == 0){
                 generateMapPositionForSection(indexs);   
             }
            return getKDDISectionForPosition(indexs ,position);
        } 
    }
    
    @Override
    public int getSectionForPositionByAlphabeta(int position) {
        return super.getSectionForPositionByAlphabeta(position);
    }
    
    @Override
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        if(mAlphaMapSectionToPosition != null)
            mAlphaMapSectionToPosition.clear();
        mSectionArray = null;
    }
    
    @Override
    public int getPositionForJapaneseSection(int sectionIndex) {
         return super.getPositionForJapaneseSection(sectionIndex);
    }
    
    @Override
    public Object[] getSections() {
        String indexs = mPortraitAlphabet;
        // Labels are rebuilt only after a reset; the cached array is returned as is, even if
        // orientation changed without updateConfiguration.
        if(mSectionArray == null){
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                indexs = mLandscapeAlphabet;
            }
            int iCount = indexs.length();
            String[] indexsarray = new String[iCount];
            char c;
            for (int i=0; i<iCount; i++) {
                c = indexs.charAt(i);
                indexsarray[i] = String.valueOf(c);
            }
            mSectionArray = indexsarray;
            
            // mSectionArray is already stored before this null return, so the next call returns
            // the labels instead of null.
            if(mSections == null || mSections.length <= 0){
                return null;
            }
            
            // When the data has no section for the first kana, its label is shown as a blank.
            if(mSections[0] != null && !mIncludeFistKDDISection && mSectionArray != null && mSectionArray.length > 0){
                mSectionArray[0] = " ";
            }
        }
        return mSectionArray;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        if(mAlphaMapSectionToPosition != null)
            mAlphaMapSectionToPosition.clear();
        mSectionArray = null;
    }

    @Override
    public void onInvalidated(){
        super.onInvalidated();
        if(mAlphaMapSectionToPosition != null)
            mAlphaMapSectionToPosition.clear();
        mSectionArray = null;
    }
    
    /**
     * Rebuilds the section caches for the new orientation.
     * @param config
     */
    @Override
    public void updateConfiguration(Configuration config) {
        // Any orientation other than portrait or landscape falls back to portrait-sized caches,
        // but mCurrentOrientation still records the raw value.
        int newOrientation = config.orientation;
        String alphabet = mPortraitAlphabet;
        if (Configuration.ORIENTATION_PORTRAIT == newOrientation){
            mAlphaMapSectionToPosition = new  SparseIntArray(mPortraitAlphabet.length());
            this.mPositionForSectionArray = new int[mPortraitAlphabet.length()];
            alphabet = mPortraitAlphabet;
        }else  if (Configuration.ORIENTATION_LANDSCAPE == newOrientation){
            mAlphaMapSectionToPosition = new SparseIntArray(mLandscapeAlphabet.length());
            this.mPositionForSectionArray = new int[mLandscapeAlphabet.length()];
            alphabet = mLandscapeAlphabet;
        }else{
            mAlphaMapSectionToPosition = new  SparseIntArray(mPortraitAlphabet.length());
            this.mPositionForSectionArray = new int[mPortraitAlphabet.length()];
        }
        // Clearing mSectionArray forces getSections to rebuild labels for the new alphabet; the
        // position map was replaced empty above, so it refills on next lookup.
        mCurrentOrientation = newOrientation;
        mSectionArray = null;
    }
    
    /**
     * This generate the mapping of section and the position in the date cursor for KDDI
     * @param alphabet
     */
    public void generateMapPositionForSection(String alphabet){
        // First pass resolves every head through getKDDIPositionForSection, storing -1 for heads
        // with no matching cursor section.
        mAlphaMapSectionToPosition.clear();
        final int offset = 1;
        int length = alphabet.length();
        
        for (int i = 0; i < length; i++) {
            getKDDIPositionForSection(alphabet,i);
        }
        //this is for getPositionForSection
        this.mPositionForSectionArray  = new int[length];
        // Walks backwards so a missing head can borrow the start of the following head; for
        // example with 23 heads, if head 5 is missing it takes head 6's position, which was
        // already fixed on the previous step.
        for (int index = length - offset; index >= 0; --index) {
            int position = mAlphaMapSectionToPosition.get(index, Integer.MIN_VALUE);
            if (position == -1) {
                int pre = 0;
                // A missing last head points past the end: the cursor count, or Integer.MAX_VALUE
                // when no usable cursor exists.
                if(index == length - offset){
                    if(mDataCursor != null && ! mDataCursor.isClosed()){
                        pre = mDataCursor.getCount();
                    }else{
                        pre = Integer.MAX_VALUE;
                    }
                }else{
                    pre = index + offset;
                    // The map is full after the first pass, so pre is normally below size and the
                    // next head's value is used.
                    pre = pre < mAlphaMapSectionToPosition.size()
                      ? mAlphaMapSectionToPosition.get(pre) : mAlphaMapSectionToPosition.get(pre -1);    
                }
                
                mAlphaMapSectionToPosition.put(index, pre);
            } else if (position == Integer.MIN_VALUE){
                mAlphaMapSectionToPosition.put(index, -1);
            }
            // This array must stay ascending for the binary search in getKDDISectionForPosition.
            this.mPositionForSectionArray[index] = (mAlphaMapSectionToPosition.get(index));
        }
    } 
    
    /**
     * This gets Index position for each name.
     * @param indexs
     * @param sectionIndex
     * @return the position of the section, or -1 if it is not found
     */
    public int getKDDIPositionForSection(String indexs, int sectionIndex) {

        if(indexs == null){
            return -1;
        }

        int pos = -1;

        int sCount = indexs.length();
        if(sectionIndex < 0 || sectionIndex >= sCount){
            return -1;
        }

        //Check if cached
        char c = indexs.charAt(sectionIndex);
        // Integer.MIN_VALUE marks "not cached"; a cached -1 is a real "no such section" result and
        // is returned as is.
        pos = mAlphaMapSectionToPosition.get(sectionIndex,Integer.MIN_VALUE);

        //Not cached yet
        //if position is -1.That means position from last data section is wanted
        if(pos < -1) {
            int possize = indexs.length();
            // sectionIndex was already bounds-checked above, so this clamp leaves it unchanged.
            sectionIndex = sectionIndex >= possize ? (possize -1)  : (sectionIndex < 0 ? -1 :sectionIndex);
            if(sectionIndex < 0){
                return -1;
            }
            int mSecCout = mSections.length;
            String info = null;
            int sec = -1;
            for(int secIndex = 0 ; secIndex < mSecCout ; secIndex++){

                info = mSections[secIndex];
                info = info.toLowerCase(Locale.getDefault());
                String info2 = info;

                //Skip the "other" section
                int zi = info.codePointAt(0);
                // Sections whose first code point is 20182 are skipped and never matched to a
                // head.
                if(zi == 20182) {
                    continue;
                }

                String sc = String.valueOf(c);
                // Cursor sections are assumed ordered by this collation; the loop stops at the
                // first section sorting after the head, so sec stays -1 if the head is absent.
                int mfasd = collate8Japen(info2, sc);

                if(mfasd >= 0){
                    if(mfasd == 0){
                        sec = secIndex;
                        break;
                    }else if(mfasd > 0){
                        break;
                    }
                }
            }
            // Called even when sec is -1, and that result is cached before the -1 return below.
            pos = super.getPositionForSection(sec);
            mAlphaMapSectionToPosition.put(sectionIndex,pos);
            if(sec == -1){
                return -1;
            }
            if(mDataCursor != null && ! mDataCursor.isClosed()){
                int oldposition = mDataCursor.getPosition();
                // Moves to the section start and straight back, so the caller sees the cursor
                // position unchanged.
                mDataCursor.moveToPosition(pos);
                mDataCursor.moveToPosition(oldposition);
            }
        } //end if
        return pos;
    }

    /***
     * get Section for Position for KDDI,Call back from getSectionForPosition
     * @param indexs
     * @param position
     * @return
     */
    public int getKDDISectionForPosition(String indexs, int position) {
        int index = Arrays.binarySearch(this.mPositionForSectionArray, position);
        // A miss maps to the head whose start precedes the position; for example starts {0,4,9}
        // and position 6 give insertion point 2, so the result is -(-3)-2 = 1.
        return index >= 0 ? index : -index - 2;
    }
    //Judge if u is Hiragana, Katakana or half-width Katakana

    boolean isHiraKataHalfWith(char u) {
        // Upper bounds are exclusive, so the last small kana in each block, and half-width kana
        // from U+FF9D up, fall into the "other" group.
        return ((u >= 0x3041 && u < 0x3096)//Hiragana
        || (u >= 0x30a1 && u < 0x30f6)//Katakana
        || (u >= 0xff71 && u < 0xff9d));//HalfWith
    }

    /**
     * Orders strings by group first: a single space, then kana, then everything else; only strings
     * in the same group go to mHtcCollator.
     */
    int collate8Japen(String s1, String s2) {
        int res = 0;
        int size1 = s1.length();
        int size2 = s2.length();
        // Empty strings sort before any non-empty string, and two empty strings are equal.
        if(size1 == 0 && size2 == 0) {
            return res;
        } else if(size1 > 0 && size2 == 0) {
            return 1;
        } else if(size1 == 0 && size2 > 0) {
            return -1;
        }

        char a1 = s1.charAt(0);
        char a2 = s2.charAt(0);

        int index1, index2;

        // Only a string that is exactly one space gets group 0; a leading space alone does not.
        if(" ".equals(s1)) {
            index1 = 0;
        } else if(isHiraKataHalfWith(a1)) {
            //先传回想要的序
            index1 = 1;
        } else {
            index1 = 2;
        }

        if(" ".equals(s2)) {
            index2 = 0;
        } else if(isHiraKataHalfWith(a2)) {
            index2 = 1;
        } else {
            index2 = 2;
        }

        res = index1 - index2;

        if(res == 0) {
            res = mHtcCollator.compare(s1,s2); //only case 3, two string will use htccollator
        }

        return res;
    }
}
