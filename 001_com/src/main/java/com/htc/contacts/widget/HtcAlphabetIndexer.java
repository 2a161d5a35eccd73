/*
 * Extends AlphabetIndexer with a cache, mAlphaMap, that maps each section's character to the row
 * where that section starts. When Yomigana sorting is enabled, it uses a fixed section list of
 * blank, A–Z and hiragana heads, found by bisecting and then scanning the cursor. Otherwise it
 * uses a bisection driven by the parent's collator compare. The cache is cleared whenever the
 * cursor or its data changes, so old row numbers are never returned. Both searches restore the
 * cursor's position before returning.
 */
package com.htc.contacts.widget;

import android.content.res.Configuration;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.widget.AlphabetIndexer;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.YomiganaUtils;

public class HtcAlphabetIndexer extends AlphabetIndexer {
    private static final boolean bIsEnableYomiganaPorting = FeatureUtil.isYomiganaSortIndexerEnabled();
    private static final String[] sSections = new String[]{" ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ"};
    private static final int sSectionsLength = sSections.length;
    private static final String TAG = "HtcAlphabetIndexer";
    protected int mAlphabetLength;
    /**
     * The key is the section character's code point and the value is a row index. get(...,
     * Integer.MIN_VALUE) returning MIN_VALUE means nothing is cached yet.
     */
    protected SparseIntArray mAlphaMap;

    public HtcAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
        this.mAlphabetLength = alphabet.length();
        this.mAlphaMap = new SparseIntArray(this.mAlphabetLength);
    }

    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        // Cached rows belong to the old cursor and would point at the wrong entries.
        this.mAlphaMap.clear();
    }

    public void onChanged() {
        super.onChanged();
        this.mAlphaMap.clear();
    }

    public void onInvalidated() {
        super.onInvalidated();
        this.mAlphaMap.clear();
    }

    public int getSectionForPosition(int position) {
        return this.mDataCursor == null || this.mDataCursor.isClosed() ? 0 : bIsEnableYomiganaPorting ? super.getSectionForPosition(position) : super.getSectionForPosition(position);
    }

    public Object[] getSections() {
        return bIsEnableYomiganaPorting ? sSections : super.getSections();
    }

    /**
     * This is the name the Japanese search compares. It is read from the sorted column, and a
     * subclass can override it.
     */
    public String getSortName(Cursor c) {
        return c.getString(this.mColumnIndex);
    }

    private int getSectionCodePoint(int section) {
        return sSections[section].codePointAt(0);
    }

    /**
     * Converts the name to hiragana and upper case, then takes the character at nIndex. Callers
     * always pass 0, which matters because codePointAt(nIndex) is then applied to a one-character
     * string.
     */
    private int getSectionCode(String str, int nIndex) {
        char cSource = YomiganaUtils.convertPhoneticNameToHiragana(str).toUpperCase().charAt(nIndex);
        String strSource = Character.toString(cSource);
        // Code points below 'A', such as digits, keep their own value, so they sort before every
        // letter section. For example, 'É' (201) is above 'Z' and not hiragana, so it falls under
        // "Z".
        int nSourceUnicode = strSource.codePointAt(nIndex);
        // Anything at or above 'A' that is neither A-Z nor hiragana is put under "Z"
        if (nSourceUnicode >= 65 && (nSourceUnicode < 65 || nSourceUnicode > 90) && (nSourceUnicode < 12354 || nSourceUnicode > 12435)) {
            nSourceUnicode = sSections[26].codePointAt(0);
        }
        return nSourceUnicode;
    }

    /**
     * Index 0 (blank) and a missing or closed cursor give 0, and large indices are clamped to the
     * last head. The result is the first row whose section code is at least the target head. If no
     * such row exists, the result is getCount(), and that is cached too.
     */
    public int getPositionForJapaneseSection(int sectionIndex) {
        SparseIntArray alphaMap = this.mAlphaMap;
        Cursor cursor = this.mDataCursor;
        if (cursor == null || this.mAlphabet == null || cursor.isClosed()) {
            return 0;
        }
        if (sectionIndex <= 0) {
            return 0;
        }
        if (sectionIndex >= sSectionsLength) {
            sectionIndex = sSectionsLength - 1;
        }
        // The search moves the shared cursor, so its position is saved and restored after a cache
        // miss.
        int savedCursorPos = cursor.getPosition();
        int alphabetChar = sSections[sectionIndex].codePointAt(0);
        int key = alphabetChar;
        // A cache hit returns at once, without touching the cursor.
        int start = alphaMap.get(alphabetChar, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != start) {
            return start;
        }
        String nameFromCursor;
        int nTargetCodePoint;
        int nCodePoint;
        int end = cursor.getCount();
        start = 0;
        // Rows are sorted, so the previous section's cached start is a safe lower bound for this
        // one.
        int tmpIndex = sSections[sectionIndex - 1].codePointAt(0);
        if (alphaMap.get(tmpIndex, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
            start = alphaMap.get(tmpIndex, Integer.MIN_VALUE);
        }
        // Narrow the range by bisection before the linear scan
        while (end - start > 100) {
            // For example, with start 0 and end 1000 the probe is row 500. If that name's code is
            // below the target, start becomes 500; otherwise end becomes 500. This repeats until
            // at most 100 rows remain.
            tmpIndex = (end + start) / 2;
            cursor.moveToPosition(tmpIndex);
            // Rows with null or empty names have no section code, so the probe slides forward to
            // the next named row.
            do {
                nameFromCursor = getSortName(cursor);
                if (nameFromCursor != null && nameFromCursor.length() != 0) {
                    break;
                }
                cursor.moveToNext();
                tmpIndex++;
            } while (tmpIndex < end);
            // If every row from the probe to end is unnamed, bisection stops and the linear scan
            // covers the whole remaining range.
            if (tmpIndex != end) {
                nTargetCodePoint = getSectionCode(nameFromCursor, 0);
                nCodePoint = getSectionCodePoint(sectionIndex);
                if (nTargetCodePoint < nCodePoint) {
                    start = tmpIndex;
                } else {
                    end = tmpIndex;
                }
            } else {
                break;
            }
        }
        // Unnamed rows are skipped without stopping the scan, so they count toward the returned
        // position.
        cursor.moveToPosition(start);
        while (!cursor.isAfterLast()) {
            nameFromCursor = getSortName(cursor);
            if (nameFromCursor != null && nameFromCursor.length() != 0) {
                nTargetCodePoint = getSectionCode(nameFromCursor, 0);
                nCodePoint = getSectionCodePoint(sectionIndex);
                if (nTargetCodePoint >= nCodePoint) {
                    break;
                }
            }
            cursor.moveToNext();
            start++;
        }
        // The start row is cached under the section's code point before the cursor is put back.
        alphaMap.put(key, start);
        cursor.moveToPosition(savedCursorPos);
        return start;
    }

    /**
     * Default path: the search bisects within [start, end) using the parent's compare against the
     * section letter. Rows comparing below the letter move start past the probe, and the others
     * move end down to the probe. Equality stops only when the probe is already at start, which is
     * the first matching row. If all rows compare below, the result is count.
     */
    public int getPositionForSection(int sectionIndex) {
        if (bIsEnableYomiganaPorting) {
            return getPositionForJapaneseSection(sectionIndex);
        }
        SparseIntArray directionAndEnd = this.mAlphaMap;
        Cursor cursor = this.mDataCursor;
        if (cursor == null || this.mAlphabet == null || cursor.isClosed() || sectionIndex <= 0) {
            return 0;
        }
        if (sectionIndex >= this.mAlphabetLength) {
            sectionIndex = this.mAlphabetLength - 1;
        }
        // As in the Japanese search, the cursor position is restored once the bisection finishes.
        int savedCursorPos = cursor.getPosition();
        int count = cursor.getCount();
        int start = 0;
        int end = count;
        int i = this.mAlphabet.charAt(sectionIndex);
        int key = i;
        // A non-negative cached value is returned directly.
        int pos = directionAndEnd.get(i, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != pos) {
            if (pos >= 0) {
                return pos;
            }
            end = -pos;
        }
        // The previous letter's cached position narrows the lower bound, because sections are
        // sorted.
        if (sectionIndex > 0) {
            i = this.mAlphabet.charAt(sectionIndex - 1);
            if (directionAndEnd.get(i, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                start = Math.abs(directionAndEnd.get(i, Integer.MIN_VALUE));
            }
        }
        String targetLetter = Character.toString(this.mAlphabet.charAt(sectionIndex));
        // For example, count 10 with no cache gives the first probe at row 5. If row 5 is below
        // the letter, start becomes 6 and the next probe is 8.
        i = (end + start) / 2;
        while (i < end) {
            cursor.moveToPosition(i);
            String curName = cursor.getString(this.mColumnIndex);
            if (curName == null) {
                curName = "";
            }
            // A null name is compared as an empty string.
            int diff = compare(curName, targetLetter);
            if (diff != 0) {
                if (diff < 0) {
                    i++;
                    if (i >= count) {
                        i = count;
                        break;
                    }
                    start = i;
                } else {
                    end = i;
                }
            } else if (start == i) {
                break;
            } else {
                end = i;
            }
            i = (start + end) / 2;
        }
        // Whatever the bisection ended on, count included, is cached for the next call.
        directionAndEnd.put(key, i);
        cursor.moveToPosition(savedCursorPos);
        return i;
    }

    public void updateConfiguration(Configuration config) {
    }
}
