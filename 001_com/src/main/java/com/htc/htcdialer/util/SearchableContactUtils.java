/*
 * Builds and fills the in-memory search records for contacts. A factory sets the name, sort key,
 * word start positions and section index; helpers grow the phone and email arrays in place; and
 * getPattern turns a name into per-segment match data that setNamePattern stores. Section indexes
 * come from the first letter of the sort character or sort key. CJK letters are mapped through
 * Hangul jamo, a Japanese section table or pinyin, depending on DialerIndexer.INDEX_TYPE. Sort
 * keys for CJK names are pinyin strings from HanziToPinyin, and all members are static helpers.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.htc.contactslib.util.ContactsUtility;
import com.htc.htcdialer.HanziToPinyin;
import com.htc.htcdialer.search.SmartKeyMapping;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.dialerservicelib.search.DialerIndexer;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

import java.util.ArrayList;

public class SearchableContactUtils {    
	/**
	 * Each character in this string ends a word in getNamePosition, and a run of several counts as
	 * one break.
	 */
	private static final String NAME_SEPARATORS = " ()-.,;_/{}";

    /**
     * Unicode Hangul constants: a precomposed syllable at SBase + (L*VCount + V)*TCount + T splits
     * into a leading consonant, a vowel and an optional trailing consonant jamo, counted from
     * LBase, VBase and TBase.
     */
    private static final int LBase = 0x1100;
    private static final int VBase = 0x1161;
    private static final int TBase = 0x11A7;
    
    private static final int LCount = 19;
    private static final int VCount = 21;
    private static final int TCount = 28;
    /**
     * NCount = 21 * 28 = 588 syllables per leading consonant, so SCount = 19 * 588 = 11172
     * syllables in all.
     */
    private static final int NCount = VCount * TCount;

    private static final int SBase = 0xAC00;
    private static final int SCount = LCount * NCount;

    /**
     * getHangulIndex reads this at offset ch - 0x3131, one entry per compatibility jamo starting
     * at 0x3131.
     */
    private static final char[] HANGUL_INDEX = {};

    /**
     * hangulToJamo reads this as pairs: even slots hold keys in ascending order, and each odd slot
     * holds the value returned for the key before it.
     */
    private static final char[] HANGUL_CHAR_MAP = {};
    private static int MAP_LENGTH = HANGUL_CHAR_MAP.length;
    
    /**
     * Check whether it is SIM contact or not.
     * 
     * @return boolean
     */
    public static boolean isSimContact(SearchableContactData data){
        // extType 1 marks a SIM contact; any other value, including the sub-SIM value 28, returns
        // false.
        return 1 == data.extType;
    }
    
    public static boolean isSubSimContact(SearchableContactData data) {
		// both apps use this class, so it asks the device's dual-SIM flags, not the dial pad's state
		try {
			if (HtcTelephonyManager.dualPhoneEnable() || HtcTelephonyManager.dualGSMPhoneEnable()) {
				// Type 28 counts as sub-SIM only while either dual-phone flag is set; if the
				// telephony call throws NoSuchMethodException, the method falls through to false.
				if (28 == data.extType) {
					return true;
				}
			}
		} catch (NoSuchMethodException e) {
		}
		return false;
	}

    /**
     * Return the new {@link SearchableContactData}
     * 
     * @return SearchableContactData
     */
    public static SearchableContactData getNewSearchableContactData(long id,long pId,long pfId, PointF facePoint, String name,
            int extType, boolean isFavorite, String ringTonePath, int voicemail, int isVip, String sortKey, String sortChar){
        // Fields are filled in this order because sortKey and sectionIndex depend on the name and
        // sortChar values set before them.
        final SearchableContactData searchableContactData = new SearchableContactData();

        searchableContactData.id = id;
        searchableContactData.photoId = pId;
        searchableContactData.photoFileId = pfId;
        searchableContactData.name = TextUtils.isEmpty(name) ? null : name;
        // A sort key is derived from the name only when the caller gives none and a name exists;
        // with an empty name, the given sortKey is kept as is, even if null or empty.
        searchableContactData.sortKey = (!TextUtils.isEmpty(name) && TextUtils.isEmpty(sortKey)) ? extractSortKey(name) : sortKey;
        searchableContactData.sortChar = TextUtils.isEmpty(sortChar) ? null : sortChar;
        searchableContactData.extType = extType;
        searchableContactData.mFavorite = isFavorite;
        searchableContactData.ringTonePath = ringTonePath;
        searchableContactData.mSendToVoicemail = voicemail;
        // Null for an empty name.
        searchableContactData.namePosition = getNamePosition(name);
        // The section prefers sortChar and falls back to sortKey; getSectionIndex gives
        // INDEX_ANONYMOUS when both are empty.
        searchableContactData.sectionIndex = getSectionIndex(null == searchableContactData.sortChar ? searchableContactData.sortKey
                : searchableContactData.sortChar);
        searchableContactData.mVip = isVip;
        searchableContactData.mFaceDetectionPoint = facePoint;
        return searchableContactData;
    }

    /**
     * Grows the array when it is full. Example: with 2 phones in a 2-slot array, a new 4-slot
     * array is made, and the old entries are copied either to offset 1 (super primary, new phone
     * at slot 0) or to offset 0 (new phone at slot 2). The count then becomes 3. Nothing happens
     * when data is null.
     */
    public static void addPhone(SearchableContactData data, boolean isSuperPrimary, SearchablePhone phone) {
        if (data != null && data.phones.length <= data.phoneCount) {
            SearchablePhone[] array = new SearchablePhone[2 * data.phoneCount];
            System.arraycopy(data.phones, 0, array, isSuperPrimary ? 1 : 0, data.phones.length);
            array[isSuperPrimary ? 0 : data.phoneCount] = phone;
            data.phones = array;
            data.phoneCount++;
        } else if (data != null) {
            if (isSuperPrimary) {
                // Shifts every phone one slot right, working from the end down, so the super
                // primary can take slot 0 without overwriting anything; the check above guarantees
                // that slot phoneCount exists.
                for (int i = data.phoneCount; i > 0; --i) {
                    data.phones[i] = data.phones[i - 1];
                }
                data.phones[0] = phone;
            } else {
                data.phones[data.phoneCount] = phone;
            }

            data.phoneCount++;
        }
    }

    /**
     * Same growth and ordering rules as addPhone, applied to the email array and emailCount.
     */
    public static void addEmail(SearchableContactData data, boolean isSuperPrimary, String email) {
        if (data != null && data.emails.length <= data.emailCount) {
            String[] array = new String[2 * data.emailCount];
            System.arraycopy(data.emails, 0, array, isSuperPrimary ? 1 : 0, data.emails.length);
            array[isSuperPrimary ? 0 : data.emailCount] = email;
            data.emails = array;
            data.emailCount++;
        } else if (data != null) {
            if (isSuperPrimary) {
                for (int i = data.emailCount; i > 0; --i) {
                    data.emails[i] = data.emails[i - 1];
                }
                data.emails[0] = email;
            } else {
                data.emails[data.emailCount] = email;
            }

            data.emailCount++;
        }
    }

    /**
     * Returns the index of the first character of each word, splitting on NAME_SEPARATORS:
     * "Ann-Lee" gives [0, 4], and a name made only of separators gives null.
     */
    private static final int[] getNamePosition(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int len = name.length();
        int[] array = null;
        char c = 0;

        ArrayList<Integer> pivots = new ArrayList<Integer>();
        boolean skip = false;
        for (int i = 0; i < len; i++) {
            c = name.charAt(i);
            if (NAME_SEPARATORS.indexOf(c) >= 0) {
                // A separator re-arms the flag, so the next non-separator is recorded as a word
                // start.
                skip = false;
                continue;
            }
            if (!skip) {
                pivots.add(i);
                skip = true;
            }
        }
        int size = pivots.size();
        if (size > 0) {
            array = new int[size];
            for (int i = 0; i < size; i++) {
                array[i] = pivots.get(i);
            }
        }
        return array;
    }

    /**
     * Splits the name into segments and returns one char[][] per segment, or null for an empty
     * name. An ordinary segment is a single array: slot 0 holds the segment length without
     * trailing separators or symbols, and the segment's characters follow. A segment opened by
     * 0x3100 holds alternatives instead: the text before each 0x312e or 0x312f, joined with the
     * tail after the last 0x312f. In each alternative, slot 0 is replaced by its length shifted
     * left 8 bits.
     */
    public static char[][][] getPattern(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int len = name.length();
        if (len <= 0) {
            return null;
        }
        char[] name_chars = name.toCharArray();

        ArrayList<char[][]> pattern_surnames = new ArrayList<char[][]>();
        ArrayList<char[]> pivots = new ArrayList<char[]>();

        int start = -1;
        int end = -1;

        char[][][] pattern = null;
        char[][] pattern0 = null;
        char[] pivot0 = null;
        for (int i = 0; i < len; i++) {
            // A new segment starts at index 0, at each 0x3100, at a Myanmar character, at a digit,
            // Thai or lowercase letter after a separator, at a symbol after a space, or at a
            // lowercase-to-uppercase change. By operator precedence, the 0x3100/0x312E check on
            // the previous character guards only the uppercase case.
            if ((0x3100 == name_chars[i]) || i == 0 || i > 0
                    && ((0x3100 != name_chars[i - 1]) && (0x312E != name_chars[i - 1])
                            && (!SmartKeyMapping.isUppercaseChar(name_chars[i - 1]) && SmartKeyMapping.isUppercaseChar(name_chars[i]))
                            || SmartKeyMapping.isSanMyanmarChar(name_chars[i])
                            || (SmartKeyMapping.isSeperatorChar(name_chars[i - 1]) && SmartKeyMapping.isNumberChar(name_chars[i]))
                            || (SmartKeyMapping.isSeperatorChar(name_chars[i - 1]) && SmartKeyMapping.isThailandChar(name_chars[i]))
                            || (SmartKeyMapping.isSeperatorChar(name_chars[i - 1]) && SmartKeyMapping.isLowercaseChar(name_chars[i]))
                            || (0x20 == name_chars[i - 1] && SmartKeyMapping.isSymbolicChar(name_chars[i])))) {
                // At each boundary the segment from start up to i is closed; the first boundary,
                // at index 0, has no open segment yet.
                if (start >= 0 && start < len) {
                    if (0x3100 == name_chars[start]) {
                        pivots.clear();
                        end = i;
                        // Finds the last 0x312f after start and points end just past it; if there
                        // is none, end becomes start + 1.
                        while ((--end > start) && (0x312f != name_chars[end])) {
                        }
                        end++;
                        pivot0 = null;

                        int s = start, e = end;
                        // Worked example: marker, 'a', 'b', 0x312e, 'c', 0x312f, 'd', 'e' with i =
                        // 8 gives end = 6. The alternatives are [512,'a','b','d','e'], whose first
                        // slot is (3-0-1)<<8, and [256,'c','d','e'], after which the scan stops at
                        // 0x312f.
                        for (int j = start; j < i; j++) {
                            if ((0x312e == name_chars[j]) || (0x312f == name_chars[j])) {
                                e = j;
                                pivot0 = new char[(e - s) + (i - end)];
                                System.arraycopy(name_chars, s, pivot0, 0, e - s);
                                System.arraycopy(name_chars, end, pivot0, e - s, i - end);

                                pivot0[0] = (char)(((e - s - 1) << 8));
                                pivots.add(pivot0);

                                // Only 0x312e continues to another alternative; the next one
                                // starts at that 0x312e, whose slot is then overwritten with its
                                // length.
                                if (0x312e != name_chars[e]) {
                                    break;
                                }
                                s = e;
                            }
                        }
                        pattern0 = new char[pivots.size()][];
                        for (int j = 0; j < pivots.size(); j++) {
                            pattern0[j] = pivots.get(j);
                        }
                        pattern_surnames.add(pattern0);
                    } else {
                        pattern0 = new char[1][(i - start) + 1];
                        end = i;
                        // Walks back over trailing separators and symbols so slot 0 counts only
                        // the meaningful part; a 4-character segment ending in one separator
                        // stores 3.
                        while ((--end > start)
                                && (SmartKeyMapping.isSeperatorChar(name_chars[end]) || SmartKeyMapping
                                        .isSymbolicChar(name_chars[end]))) {
                        }
                        end++;

                        System.arraycopy(name_chars, start, pattern0[0], 1, i - start);
                        pattern0[0][0] = (char)((end - start));
                        pattern_surnames.add(pattern0);
                    }
                }
                start = i;
            }
        }

        // The last segment has no boundary after it, so it is closed here with the same two cases,
        // using len in place of i.
        if (start >= 0 && start < len) {
            if (0x3100 == name_chars[start]) {
                pivots.clear();
                end = len;
                while ((--end > start) && (0x312f != name_chars[end])) {
                }
                end++;
                pivot0 = null;

                int s = start, e = end;
                for (int j = start; j < len; j++) {
                    if ((0x312e == name_chars[j]) || (0x312f == name_chars[j])) {
                        e = j;
                        pivot0 = new char[(e - s) + (len - end)];
                        System.arraycopy(name_chars, s, pivot0, 0, e - s);
                        System.arraycopy(name_chars, end, pivot0, e - s, len - end);

                        pivot0[0] = (char)(((e - s - 1) << 8));
                        pivots.add(pivot0);

                        if (0x312e != name_chars[e]) {
                            break;
                        }
                        s = e;
                    }
                }
                pattern0 = new char[pivots.size()][];
                for (int j = 0; j < pivots.size(); j++) {
                    pattern0[j] = pivots.get(j);
                }
                pattern_surnames.add(pattern0);
            } else {
                pattern0 = new char[1][(len - start) + 1];
                end = len;
                while ((--end > start)
                        && (SmartKeyMapping.isSeperatorChar(name_chars[end]) || SmartKeyMapping.isSymbolicChar(name_chars[end]))) {
                }
                end++;

                System.arraycopy(name_chars, start, pattern0[0], 1, len - start);
                pattern0[0][0] = (char)((end - start));
                pattern_surnames.add(pattern0);
            }
        }

        // Stays null when no segment was found.
        if (pattern_surnames.size() > 0) {
            pattern = new char[pattern_surnames.size()][][];
            for (int j = 0; j < pattern.length; j++) {
                pattern[j] = pattern_surnames.get(j);
            }
        }

        return pattern;
    }

    /**
     * Return the section type
     * 
     * @param string the data string
     * @return int
     */
    public static final int getSectionIndex(String string) {
        // Maps the upper-cased first character to a section. A Latin letter gives INDEX_CONTACT_A
        // plus its offset ('B' gives INDEX_CONTACT_A + 1). Myanmar, Zawgyi and unmapped CJK
        // characters give INDEX_CONTACT_Z + 1, and anything else, or an empty string, gives
        // INDEX_ANONYMOUS.
        int ret = DialerIndexer.INDEX_ANONYMOUS;

        if (TextUtils.isEmpty(string)) {
            return ret;
        }

        char ch1 = SmartKeyMapping.toUpperCaseCharacter(string.charAt(0));

        if (SmartKeyMapping.isCJKCharacter(ch1)) {
            // INDEX_TYPE 1 uses Hangul sections and 2 uses the Japanese section table; if neither
            // finds a match, or for any other type, the character goes on to the pinyin lookup
            // below.
            if (1 == DialerIndexer.INDEX_TYPE) {
                int idx = getHangulIndex(ch1);
                if (idx >= 0) {
                    // Hangul sections are offset by 2 from the table index.
                    return (1 + idx + 1);
                }
            } else if (2 == DialerIndexer.INDEX_TYPE) {
                // Scans SESSIONS_JAPAN from index 2 up to INDEX_ANONYMOUS and returns the first
                // entry whose first char equals ch1.
                for (int i = 2; i < DialerIndexer.INDEX_ANONYMOUS; i++) {
                    if (DialerIndexer.SESSIONS_JAPAN[i].charAt(0) == ch1) {
                        return i;
                    }
                }
            }
            HanziToPinyin mInstance = HanziToPinyin.getInstance();
            ArrayList<HanziToPinyin.Token> tokens = mInstance.get(Character.toString(ch1));
            // Only a single-token result is used; zero or several tokens leave ch1 unchanged, and
            // it then falls to INDEX_CONTACT_Z + 1 unless it is a Latin capital.
            if (tokens != null && tokens.size() == 1) {
                HanziToPinyin.Token token = tokens.get(0);

                // type 2 is a pinyin token
                if (2 == token.type) {
                    ch1 = SmartKeyMapping.toUpperCaseCharacter(token.target.charAt(0));
                }
            }
            if (SmartKeyMapping.isUppercaseCharEnUs(ch1)) {
                ret = (DialerIndexer.INDEX_CONTACT_A + (ch1 - 'A'));
            } else {
                ret = DialerIndexer.INDEX_CONTACT_Z + 1;
            }
        } else if (SmartKeyMapping.isUppercaseCharEnUs(ch1)) {
            ret = (DialerIndexer.INDEX_CONTACT_A + (ch1 - 'A'));
        } else if (SmartKeyMapping.isSanMyanmarChar(ch1) || SmartKeyMapping.isZawgyiChar(ch1)) {
            ret = DialerIndexer.INDEX_CONTACT_Z + 1;
        } else {
            ret = DialerIndexer.INDEX_ANONYMOUS;
        }
        return ret;
    }

    /**
     * Returns the HANGUL_INDEX entry for the syllable's leading consonant, or -1 when the mapped
     * character lies outside the compatibility jamo range 0x3131 to 0x3163.
     */
    private static final int getHangulIndex(char ch) {
        int ret = -1;
        ch = decomposeFisrtHangul(ch);
        char ch1 = hangulToJamo(ch);
        if (0x3131 <= ch1 && ch1 <= 0x3163) {
            ret = (int)HANGUL_INDEX[ch1 - 0x3131];
        }
        return ret;
    }

    /**
     * Splits a precomposed syllable by the Unicode algorithm into leading, vowel and trailing jamo
     * joined by spaces; 0xAC01 has SIndex 1, giving 0x1100, 0x1161 and 0x11A8. The trailing part
     * is left off when TIndex equals TBase, and characters that are not syllables come back as
     * themselves.
     */
    public static String decomposeHangul(char s) {
        String ret = "";
        int SIndex = s - SBase;
        if (SIndex >= 0 && SIndex < SCount) {
            StringBuffer buf = new StringBuffer();
            int LIndex = LBase + SIndex / NCount;
            int VIndex = VBase + (SIndex % NCount) / TCount;
            int TIndex = TBase + SIndex % TCount;

            buf.append((char)LIndex);
            buf.append(" ");
            buf.append((char)VIndex);
            buf.append(" ");
            if (TIndex != TBase) {
                buf.append((char)TIndex);
            }
            ret = buf.toString();
        } else {
            ret = String.valueOf(s);
        }
        return ret;
    }

    /**
     * Returns only the leading consonant jamo of a syllable, LBase + SIndex / 588, so 0xAC01 gives
     * 0x1100; other characters are returned unchanged.
     */
    public static char decomposeFisrtHangul(char s) {
        int SIndex = s - SBase;
        if (SIndex >= 0 && SIndex < SCount) {
            s = (char)(LBase + SIndex / NCount);
        }
        return s;
    }

    /**
     * Binary search over key/value pairs. The midpoint is rounded down to an even slot so it
     * always lands on a key, and an unmatched character is returned unchanged.
     */
    private static char  hangulToJamo(char s) {
        int s1 = 0;
        int s2 = MAP_LENGTH;
        while (s1 < s2) {
            final int m = ((s1 + s2) >> 1) & ~1;
            char c = HANGUL_CHAR_MAP[m];

            if (c == s) {
                return HANGUL_CHAR_MAP[m + 1];
            }

            if (c < s) {
                s1 = m + 2;
            } else {
                s2 = m;
            }
        }
        return s;
    }
	
	/**
	 * Null or empty input yields "". Text containing a CJK word becomes the concatenated pinyin
	 * token targets. Anything else, including CJK text with no tokens, is returned unchanged.
	 */
	public static final String extractSortKey(String data) {
		if (TextUtils.isEmpty(data)) {
            data = "";
        } else if (ContactsUtility.isContainCJKWord(data)) {
            StringBuffer buf = new StringBuffer();
            HanziToPinyin mInstance = HanziToPinyin.getInstance();
            ArrayList<HanziToPinyin.Token> tokens = mInstance.get(data);
            if (tokens != null && tokens.size() > 0) {
                for (HanziToPinyin.Token token : tokens) {
                    buf.append(token.target);
                }
                data = buf.toString();
            }
        }
		return data;
	}
    
    /**
     * Replaces data.pattern with getPattern(name), which is null for an empty name; a null data is
     * ignored.
     */
    public static void setNamePattern(SearchableContactData data, String name) {
        if (data != null) {
            data.pattern = getPattern(name);
        }
    }
}
