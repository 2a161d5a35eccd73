/*
 * A section indexer that can use a precomputed list of section labels and per-section row counts
 * instead of searching the cursor. changeSections turns the counts into start rows, so lookups
 * become an array read or a binary search. While no sections are set, whether none were given or
 * they were cleared by setCursor, the parent's cursor search and an alphabet match are used.
 */
package com.htc.contacts.widget;

import android.database.Cursor;
import android.util.Log;

import java.text.Collator;
import java.util.Arrays;

public class HtcContactAlphabetSectionIndexer extends HtcAlphabetIndexer {
    protected int mCount;
    protected int[] mPositions;
    protected Collator mHtcCollator;
    protected String[] mSections;

    public HtcContactAlphabetSectionIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
        this.mSections = null;
        this.mCount = 0;
        this.mPositions = null;
        this.mHtcCollator = Collator.getInstance();
        // Strength 0 is Collator.PRIMARY.
        this.mHtcCollator.setStrength(0);
    }

    public HtcContactAlphabetSectionIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet, String[] sections, int[] counts) {
        super(cursor, sortedColumnIndex, alphabet);
        this.mHtcCollator = Collator.getInstance();
        this.mHtcCollator.setStrength(0);
        // Invalid arguments are only logged, leaving mSections null, so the indexer falls back to
        // cursor searches.
        if (sections == null || counts == null) {
            Log.w("HtcContactAlphabetSectionIndexer", "UnsupportedArgument - sections or counts should not be null!");
        } else if (sections.length != counts.length) {
            Log.w("HtcContactAlphabetSectionIndexer", "UnsupportedArgument - The sections and counts arrays must have the same length");
        } else {
            changeSections(sections, counts);
        }
    }

    /**
     * Each section's position is the sum of the counts before it. For example, counts {3,0,5} give
     * positions {0,3,3} and mCount 8. The given sections array is kept and edited in place. Null
     * or blank labels become " " and other labels are trimmed.
     */
    public void changeSections(String[] sections, int[] counts) {
        int currentSum = 0;
        this.mSections = sections;
        if (counts == null || sections == null) {
            this.mPositions = null;
            this.mCount = 0;
            return;
        }
        this.mPositions = new int[counts.length];
        for (int mSectionIndex = 0; mSectionIndex < counts.length; mSectionIndex++) {
            if (this.mSections[mSectionIndex] == null) {
                this.mSections[mSectionIndex] = " ";
            } else {
                this.mSections[mSectionIndex] = this.mSections[mSectionIndex].trim();
                if (this.mSections[mSectionIndex].length() == 0) {
                    this.mSections[mSectionIndex] = " ";
                }
            }
            this.mPositions[mSectionIndex] = currentSum;
            currentSum += counts[mSectionIndex];
        }
        this.mCount = currentSum;
    }

    public Object[] getSections() {
        return this.mSections == null ? super.getSections() : this.mSections;
    }

    public int getPositionForSection(int sectionIndex) {
        if (this.mSections == null) {
            return super.getPositionForSection(sectionIndex);
        }
        // Out-of-range indices give -1 rather than an exception.
        if (sectionIndex < 0 || sectionIndex >= this.mSections.length) {
            return -1;
        }
        return this.mPositions[sectionIndex];
    }

    public int getSectionForPosition(int position) {
        if (this.mSections == null) {
            return getSectionForPositionByAlphabeta(position);
        }
        if (position >= 0 && position < this.mCount) {
            // On a miss, binarySearch returns -(insertion point)-1, so -index-2 is the section
            // that starts before position. For example, with {0,3,3} and position 4, the insertion
            // point is 3 and the result is 2. Empty sections repeat a position, so a match moves on
            // to its last copy, the section that holds the row.
            int index = Arrays.binarySearch(this.mPositions, position);
            while (index >= 0 && index + 1 < this.mPositions.length && this.mPositions[index + 1] == position) {
                index++;
            }
            return index >= 0 ? index : (-index) - 2;
        } else {
            return -1;
        }
    }

    /**
     * Reads the name at position, restoring the cursor afterwards. The result is the first
     * alphabet letter whose compare against the name is 0, or -1 if none matches.
     */
    public int getSectionForPositionByAlphabeta(int position) {
        int i = 0;
        Cursor cursor = this.mDataCursor;
        int savedCursorPos = cursor.getPosition();
        cursor.moveToPosition(position);
        String name = cursor.getString(this.mColumnIndex);
        cursor.moveToPosition(savedCursorPos);
        while (i < this.mAlphabetLength) {
            char c = this.mAlphabet.charAt(i);
            if (compare(name, Character.toString(c)) == 0) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        // A new cursor drops the precomputed sections until changeSections is called again.
        this.mSections = null;
        this.mPositions = null;
    }
}
