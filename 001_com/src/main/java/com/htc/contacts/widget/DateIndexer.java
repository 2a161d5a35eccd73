/*
 * Builds list section headers from a cursor column of millisecond timestamps. Each row's time is
 * cut down to its day's local midnight, and adjacent rows that share a day form one
 * section, labelled with the locale date pattern minus its weekday. Labels, first-row positions
 * and row counts are computed when a cursor arrives through the constructor or changeCursor, and
 * getPositionForSection and getSectionForPosition answer from those arrays. When no sections were
 * built, both fall back to the AlphaBeta methods, which read the cursor directly and cache results
 * in a map that is cleared whenever the cursor changes or is invalidated.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import com.htc.contacts.util.TimeUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * <h1><b>com.htc.contacts.widget.DateIndexer</b></h1>
 *
 * This is the date indexer to support
 * *SectionIndexers*.
 */

public class DateIndexer extends DataSetObserver implements SectionIndexer {
    /**
     * Used only to look up the locale date pattern.
     */
    Context mContext;

    /**
     * Section labels in row order; null until a non-null cursor has been indexed, which switches
     * the indexer to the AlphaBeta fallbacks.
     */
    private String[] mSections;
    /**
     * Index of the first row of each section; running sums of mCounts, so it is ascending and
     * binary-searchable.
     */
    private int[] mPositions;
    private int[] mCounts;
    /**
     * Total rows covered by the sections; positions at or past it map to -1.
     */
    private int mCount;
    protected int mColumnIndex;
    protected CharSequence mAlphabet;
    private int mAlphabetLength;
    /**
     * Sized to the alphabet length; getSections returns it while no date sections exist.
     */
    private String[] mAlphabetArray;
    /**
     * Caches search results by int key; a negative value marks an upper bound rather than an exact
     * position.
     */
    private SparseIntArray mAlphaMap;
    protected Cursor mDataCursor;

    private Collator mCollator;
    /**
     * Reference time from which getPositionForSectionByAlphaBeta subtracts sectionIndex whole
     * days.
     */
    long baseTime;
    /**
     * 86,400,000 ms, which fits in an int before widening.
     */
    final long dayUnit = (1000 * 60 * 60 * 24);

    /**
     * Constructor.
     *
     * @param cursor - the cursor containing the lists contents
     * @param sortedColumnIndex - the column number we are sorting on
     * @param alphabet - a String of the alphabet we are using as separators
     */
    public DateIndexer(Context context, Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        mContext = context;
        mDataCursor = cursor;
        mColumnIndex = sortedColumnIndex;
        mAlphabet = alphabet;
        // The alphabet must be non-null, since its length is read here.
        mAlphabetLength = alphabet.length();
        mAlphabetArray = new String[mAlphabetLength];
        for (int i = 0; i < mAlphabetLength; i++) {
            mAlphabetArray[i] = Character.toString(mAlphabet.charAt(i));
        }
        // Must follow the cursor and column assignments because it reads that column from every
        // row; it leaves the cursor past its last row.
        createIndexerSection();

        mAlphaMap = new SparseIntArray(mAlphabetLength);

        if (cursor != null) {
            // Registration lets onChanged and onInvalidated drop cached search positions.
            cursor.registerDataSetObserver(this);
        }

        mCollator = Collator.getInstance();
        // PRIMARY strength makes compare ignore case and accent differences.
        mCollator.setStrength(Collator.PRIMARY);
    }

    public Object[] getSections() {
        if(mSections == null){
            return mAlphabetArray;
        }else{
            return mSections;
        }
    }

    /**
     * Moves the observer from the old cursor to the new one and clears cached positions; the date
     * sections are not rebuilt here, unlike changeCursor.
     */
    public void setCursor(Cursor cursor) {
        if (mDataCursor != null) {
            mDataCursor.unregisterDataSetObserver(this);
        }
        mDataCursor = cursor;
        if (cursor != null) {
            mDataCursor.registerDataSetObserver(this);
        }
        mAlphaMap.clear();
    }

    /**
     * Only the first character takes part; an empty word is compared as a single space.
     */
    protected int compare(String word, String letter) {
        final String firstLetter;
        if (word.length() == 0) {
            firstLetter = " ";
        } else {
            firstLetter = word.substring(0, 1);
        }

        return mCollator.compare(firstLetter, letter);
    }

    /**
     * Binary search for the first row whose day is not later than baseTime minus sectionIndex
     * days, treating rows as running from newest to oldest. For sectionIndex 2 the target is
     * baseTime - 172,800,000.
     */
    public int getPositionForSectionByAlphaBeta(int sectionIndex) {
        SparseIntArray alphaMap = mAlphaMap;
        Cursor cursor = mDataCursor;
        if (cursor == null || mAlphabet == null) { // Cursor was
                                                   // null
            return 0;
        }

        if (sectionIndex <= 0) { // Very first section
            return 0;
        }

        if (sectionIndex >= mAlphabetLength) { // Last section
            sectionIndex = mAlphabetLength - 1;
        }

        // Restored before returning so callers see the cursor where they left it.
        int savedCursorPos = cursor.getPosition();
        int count = cursor.getCount();
        int start = 0;
        int end = count;
        long letter = baseTime- sectionIndex*dayUnit;
        long targetLetter = letter;
        // The key keeps only the low 32 bits of the target time.
        int key = (int)letter;

        // Check map
        int pos = alphaMap.get(key, Integer.MIN_VALUE);
        // A cached non-negative value is returned at once; a negative one narrows the search end
        // to its absolute value.
        if (Integer.MIN_VALUE != pos) {
            // Is it approximate? Using negative value to indicate that it's approximate
            if (pos >= 0) {
                return pos;
            } else {
                end = -pos;
            }
        }
        // Do we have the position for the previous section?
        if (sectionIndex > 0) {
            // A cached position for the previous alphabet character, when present, becomes the
            // lower bound.
            int prevLetter = mAlphabet.charAt(sectionIndex - 1);
            int prevLetterPos = alphaMap.get(prevLetter, Integer.MIN_VALUE);
            if (prevLetterPos != Integer.MIN_VALUE) {
                start = Math.abs(prevLetterPos);
            }
        }

        // Put guess at the middle of start and end
        pos = (end + start)/2;

        // Rows before start are later than the target day; rows from end on are on it or earlier.
        // The loop ends with pos at the first such row, or count when every row is later.
        while (pos < end) {
            // Get letter at pos
            cursor.moveToPosition(pos);
            long curName = cursor.getLong(mColumnIndex);
            int diff = 0;
            // Whole-day numbers are compared, so any two times within the same day match.
            if(curName/dayUnit == targetLetter/dayUnit){
                diff = 0;
            }else{
            if(curName/dayUnit<targetLetter/dayUnit){
                diff = 1;
            }
            if(curName/dayUnit>targetLetter/dayUnit){
                diff = -1;
            }
            }

            if (diff != 0) {
                if (diff < 0) {
                    start = pos + 1;
                    if (start >= count) {
                        // Every remaining row is later than the target day, so the result is the
                        // row count.
                        pos = count;
                        break;
                    }
                } else {
                    end = pos;
                }
            } else {
                // Same day: keep narrowing toward the first matching row
                if (start == pos) {
                    // start equals pos only when all earlier rows were already ruled out, so pos
                    // is the first matching row.
                    break;
                }
                end = pos;
            }

            // New guess at middle
            pos = (start + end)/2;
        }

        // Stored as non-negative, so the next lookup of the same key returns it directly.
        alphaMap.put(key, pos);
        cursor.moveToPosition(savedCursorPos);

        return pos;
    }

    /**
     * Reads the column as text and returns the first alphabet index whose character matches its
     * first character under the collator, or 0 when none matches.
     */
    public int getSectionForPositionByAlphaBeta(int position) {
        int savedCursorPos = mDataCursor.getPosition();
        mDataCursor.moveToPosition(position);
        String curName = mDataCursor.getString(mColumnIndex);
        mDataCursor.moveToPosition(savedCursorPos);
        for (int i = 0; i < mAlphabetLength; i++) {
            char letter = mAlphabet.charAt(i);
            final String targetLetter = Character.toString(letter);
            if (compare(curName, targetLetter) == 0) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Row content or order may have changed, so cached positions are dropped; the date
        // sections stay as they are.
        mAlphaMap.clear();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        mAlphaMap.clear();
    }

    /**
     * Rebuilds date sections for the new cursor; observer registration and the position cache are
     * left unchanged, and a null cursor leaves the previous sections in place.
     */
    public void changeCursor(Cursor mDateCursor) {
        mDataCursor = mDateCursor;
        createIndexerSection();
    }

    /**
     * Returns the indexer to the state where the AlphaBeta fallbacks answer section queries.
     */
    private void clearSection() {
        mSections = null;
        mPositions = null;
        mCounts = null;
        mCount = 0;
    }

    /**
     * Create IndexerSection
     * */
    private void createIndexerSection() {
        // Example: rows at 18:00 and 09:00 on one day and 23:00 the day before give day starts 1, 1,
        // 0, so sections [day 1, day 0], counts [2, 1], positions [0, 2] and mCount 3.
        Cursor cursor = mDataCursor;
        if(cursor != null){
            String currentFormat = getDateFormat();
            ArrayList<Long> timeList = new ArrayList<Long>();
            int cursorCount = cursor.getCount();
            Calendar day = Calendar.getInstance();
            if(cursorCount >0){
                if(cursor.moveToFirst()){
                    do{
                     // Rounds down to local midnight, the day that the label below shows.
                     day.setTimeInMillis(cursor.getLong(mColumnIndex));
                     day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                             day.get(Calendar.DATE), 0, 0, 0);
                     day.set(Calendar.MILLISECOND, 0);
                     timeList.add(day.getTimeInMillis());
                    }while(cursor.moveToNext());
                }
            }

            int size = timeList.size();
            ArrayList<String> sections = new ArrayList<String>();
            ArrayList<Integer> counts = new ArrayList<Integer>();
            // -1 is never a whole second, so the first row always opens a section.
            long lastTime = -1;
            int sectionIndex = -1;
            for (int i = 0; i < size; i++) {
                long mTimelong = timeList.get(i);
                if(mTimelong!=lastTime){
                    // trim removes any space left behind by the weekday stripping in
                    // getDateFormat.
                    String dateString = DateFormat.format(currentFormat, mTimelong).toString().trim();
                sections.add(dateString);
                sectionIndex++;
                counts.add(1);
                }else{
                    if(sectionIndex>=0){
                        int curCount = counts.get(sectionIndex);
                        counts.set(sectionIndex, curCount+1);
                    }
                }

                lastTime = mTimelong;
            }// end for
            mSections = new String[sections.size()];
            size = counts.size();
            mCounts = new int[size];
            for (int i = 0; i < size; i++) {
                mCounts[i] = counts.get(i);
                mSections[i] = sections.get(i);
            }

          // Each section starts where the previous ones' rows end: counts [2, 1] give positions
          // [0, 2].
          mPositions = new int[mCounts.length];
          int position = 0;
          for (int i = 0; i < mCounts.length; i++) {
              mPositions[i] = position;
              position += mCounts[i];
          }
          mCount = position;
      }
    }

    @Override
    public int getPositionForSection(int section) {
        if(mSections == null){
            return getPositionForSectionByAlphaBeta(section);
        }else{
            // Out-of-range sections return -1 instead of throwing.
            if (section < 0 || section >= mSections.length) {
                return -1;
            }
          return mPositions[section];
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mSections == null) {
            return getSectionForPositionByAlphaBeta(position);
        } else {
            if (position < 0 || position >= mCount) {
                return  -1;
            }
            int index = Arrays.binarySearch(mPositions, position);

            /*
             * Consider this example: section positions are 0, 3, 5; the supplied
             * position is 4. The section corresponding to position 4 starts at
             * position 3, so the expected return value is 1. Binary search will not
             * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
             * To get from that number to the expected value of 1 we need to negate
             * and subtract 2.
             */
            return  index >= 0 ? index : -index - 2 ;
        }
    }

    public String getDateFormat(){
        return getDateFormat(mContext);
    }

    /**
     * Removes a leading "EE," or a trailing ", EE" weekday token, with the leading check taking
     * priority. For "EE, MMM d" the result is " MMM d", whose leading space the formatted label
     * later trims.
     */
    public static String getDateFormat(Context context){
        String patten1 = "EE,";//Thu,
        String patten2 = ", EE";//, EE
        String res = TimeUtils.getDateFormat(context);
        if(res.startsWith(patten1)){
            res = res.substring(patten1.length());
        }else if(res.endsWith(patten2)){
            int len = res.length()-patten2.length();
            res = res.substring(0,len);
        }
        return res;
    }
}
