/*
 * Folds Japanese kana to one hiragana form, so that readings written in different kana scripts
 * compare equal. Hiragana, full-width katakana and half-width katakana of the same sound all map
 * to one hiragana. Voiced and semi-voiced kana map to their unvoiced base. A static code-point
 * table is filled lazily on the first conversion, and only when the feature flag read at class
 * load is on. convertPhoneticNameToHiragana then rewrites a string character by character through
 * that table, reusing one shared StringBuilder on every call.
 */
package com.htc.contacts.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state: the lookup table and the reusable builder belong to the class, not to
 * any caller, and every conversion reads and writes them.
 */
public final class YomiganaUtils {

    // Feature mask of "Yomigana sort indexer"
    private static final boolean bIsEnableYomiganaPorting = FeatureUtil.isYomiganaSortIndexerEnabled();

    // The mapping table for all Unicode numbers of yomigana
    private static Map<Integer, Integer> mJpPhoneticMap = new HashMap<Integer, Integer>();

    // for efficiency
    private static StringBuilder mSb = new StringBuilder();

    /**
     * Private so the class is used only through its static method and is not instantiated from
     * outside.
     */
    private YomiganaUtils() {
    }

    /**
     * Initial table for all Unicode numbers of Yomigana if yomigana sort indexer is enable
     */
    private static void prepareMappingTableForYomigana() {
        // Clearing first makes a rebuild start from scratch instead of adding to entries left by
        // an earlier fill. When the flag is off the table stays empty, so
        // convertPhoneticNameToHiragana sees size 0 and calls this again on every conversion.
        mJpPhoneticMap.clear();
        // The flag is a static final value fixed when the class loads. With it off no mapping is
        // added, and every character passes through the converter unchanged.
        if (bIsEnableYomiganaPorting) {
            // あ ア ｱ ( Source ) -> あ ( Target )

            // Hiragana, Full-width Katakana & Half-width Katakana; voiced sounds map to the unvoiced base

            // row 1
            mJpPhoneticMap.put((int)'あ', (int)'あ'); mJpPhoneticMap.put((int)'ア', (int)'あ'); mJpPhoneticMap.put((int)'ｱ', (int)'あ');
            // Every row also maps the hiragana to itself, so running already-converted text
            // through the table again yields the same string.
            mJpPhoneticMap.put((int)'い', (int)'い'); mJpPhoneticMap.put((int)'イ', (int)'い'); mJpPhoneticMap.put((int)'ｲ', (int)'い');
            mJpPhoneticMap.put((int)'う', (int)'う'); mJpPhoneticMap.put((int)'ウ', (int)'う'); mJpPhoneticMap.put((int)'ｳ', (int)'う');
            mJpPhoneticMap.put((int)'え', (int)'え'); mJpPhoneticMap.put((int)'エ', (int)'え'); mJpPhoneticMap.put((int)'ｴ', (int)'え');
            mJpPhoneticMap.put((int)'お', (int)'お'); mJpPhoneticMap.put((int)'オ', (int)'お'); mJpPhoneticMap.put((int)'ｵ', (int)'お');
            
            // row 2
            mJpPhoneticMap.put((int)'か', (int)'か'); mJpPhoneticMap.put((int)'カ', (int)'か'); mJpPhoneticMap.put((int)'ｶ', (int)'か'); mJpPhoneticMap.put((int)'が', (int)'か'); mJpPhoneticMap.put((int)'ガ', (int)'か');
            // From this row on, voiced hiragana and full-width katakana also fold to the unvoiced
            // base, e.g. 'ギ' becomes 'き'. Half-width katakana writes voicing as a separate mark
            // character that is not a key here, so 'ｷﾞ' becomes 'き' followed by the unchanged
            // mark.
            mJpPhoneticMap.put((int)'き', (int)'き'); mJpPhoneticMap.put((int)'キ', (int)'き'); mJpPhoneticMap.put((int)'ｷ', (int)'き'); mJpPhoneticMap.put((int)'ぎ', (int)'き'); mJpPhoneticMap.put((int)'ギ', (int)'き');
            mJpPhoneticMap.put((int)'く', (int)'く'); mJpPhoneticMap.put((int)'ク', (int)'く'); mJpPhoneticMap.put((int)'ｸ', (int)'く'); mJpPhoneticMap.put((int)'ぐ', (int)'く'); mJpPhoneticMap.put((int)'グ', (int)'く');
            mJpPhoneticMap.put((int)'け', (int)'け'); mJpPhoneticMap.put((int)'ケ', (int)'け'); mJpPhoneticMap.put((int)'ｹ', (int)'け'); mJpPhoneticMap.put((int)'げ', (int)'け'); mJpPhoneticMap.put((int)'ゲ', (int)'け');
            mJpPhoneticMap.put((int)'こ', (int)'こ'); mJpPhoneticMap.put((int)'コ', (int)'こ'); mJpPhoneticMap.put((int)'ｺ', (int)'こ'); mJpPhoneticMap.put((int)'ご', (int)'こ'); mJpPhoneticMap.put((int)'ゴ', (int)'こ');
            
            // row 3
            mJpPhoneticMap.put((int)'さ', (int)'さ'); mJpPhoneticMap.put((int)'サ', (int)'さ'); mJpPhoneticMap.put((int)'ｻ', (int)'さ'); mJpPhoneticMap.put((int)'ざ', (int)'さ'); mJpPhoneticMap.put((int)'ザ', (int)'さ');
            mJpPhoneticMap.put((int)'し', (int)'し'); mJpPhoneticMap.put((int)'シ', (int)'し'); mJpPhoneticMap.put((int)'ｼ', (int)'し'); mJpPhoneticMap.put((int)'じ', (int)'し'); mJpPhoneticMap.put((int)'ジ', (int)'し');
            mJpPhoneticMap.put((int)'す', (int)'す'); mJpPhoneticMap.put((int)'ス', (int)'す'); mJpPhoneticMap.put((int)'ｽ', (int)'す'); mJpPhoneticMap.put((int)'ず', (int)'す'); mJpPhoneticMap.put((int)'ズ', (int)'す');
            mJpPhoneticMap.put((int)'せ', (int)'せ'); mJpPhoneticMap.put((int)'セ', (int)'せ'); mJpPhoneticMap.put((int)'ｾ', (int)'せ'); mJpPhoneticMap.put((int)'ぜ', (int)'せ'); mJpPhoneticMap.put((int)'ゼ', (int)'せ');
            mJpPhoneticMap.put((int)'そ', (int)'そ'); mJpPhoneticMap.put((int)'ソ', (int)'そ'); mJpPhoneticMap.put((int)'ｿ', (int)'そ'); mJpPhoneticMap.put((int)'ぞ', (int)'そ'); mJpPhoneticMap.put((int)'ゾ', (int)'そ');
            
            // row 4
            mJpPhoneticMap.put((int)'た', (int)'た'); mJpPhoneticMap.put((int)'タ', (int)'た'); mJpPhoneticMap.put((int)'ﾀ', (int)'た'); mJpPhoneticMap.put((int)'だ', (int)'た'); mJpPhoneticMap.put((int)'ダ', (int)'た');
            mJpPhoneticMap.put((int)'ち', (int)'ち'); mJpPhoneticMap.put((int)'チ', (int)'ち'); mJpPhoneticMap.put((int)'ﾁ', (int)'ち'); mJpPhoneticMap.put((int)'ぢ', (int)'ち'); mJpPhoneticMap.put((int)'ヂ', (int)'ち');
            // Only the full-size forms of this sound are keys; the small っ and ッ are not listed,
            // so they pass through as they are.
            mJpPhoneticMap.put((int)'つ', (int)'つ'); mJpPhoneticMap.put((int)'ツ', (int)'つ'); mJpPhoneticMap.put((int)'ﾂ', (int)'つ');
            mJpPhoneticMap.put((int)'づ', (int)'つ'); mJpPhoneticMap.put((int)'ヅ', (int)'つ');
            mJpPhoneticMap.put((int)'て', (int)'て'); mJpPhoneticMap.put((int)'テ', (int)'て'); mJpPhoneticMap.put((int)'ﾃ', (int)'て'); mJpPhoneticMap.put((int)'で', (int)'て'); mJpPhoneticMap.put((int)'デ', (int)'て');
            mJpPhoneticMap.put((int)'と', (int)'と'); mJpPhoneticMap.put((int)'ト', (int)'と'); mJpPhoneticMap.put((int)'ﾄ', (int)'と'); mJpPhoneticMap.put((int)'ど', (int)'と'); mJpPhoneticMap.put((int)'ド', (int)'と');
            
            // row 5
            mJpPhoneticMap.put((int)'な', (int)'な'); mJpPhoneticMap.put((int)'ナ', (int)'な'); mJpPhoneticMap.put((int)'ﾅ', (int)'な');
            mJpPhoneticMap.put((int)'に', (int)'に'); mJpPhoneticMap.put((int)'ニ', (int)'に'); mJpPhoneticMap.put((int)'ﾆ', (int)'に');
            mJpPhoneticMap.put((int)'ぬ', (int)'ぬ'); mJpPhoneticMap.put((int)'ヌ', (int)'ぬ'); mJpPhoneticMap.put((int)'ﾇ', (int)'ぬ');
            mJpPhoneticMap.put((int)'ね', (int)'ね'); mJpPhoneticMap.put((int)'ネ', (int)'ね'); mJpPhoneticMap.put((int)'ﾈ', (int)'ね');
            mJpPhoneticMap.put((int)'の', (int)'の'); mJpPhoneticMap.put((int)'ノ', (int)'の'); mJpPhoneticMap.put((int)'ﾉ', (int)'の');
            
            // row 6
            mJpPhoneticMap.put((int)'は', (int)'は'); mJpPhoneticMap.put((int)'ハ', (int)'は'); mJpPhoneticMap.put((int)'ﾊ', (int)'は'); mJpPhoneticMap.put((int)'ば', (int)'は');
            // This row has both voiced (ば) and semi-voiced (ぱ) forms, and all of them in hiragana
            // and full-width katakana fold to は, giving seven sources for the one target.
            mJpPhoneticMap.put((int)'バ', (int)'は'); mJpPhoneticMap.put((int)'ぱ', (int)'は'); mJpPhoneticMap.put((int)'パ', (int)'は');
            
            mJpPhoneticMap.put((int)'ひ', (int)'ひ'); mJpPhoneticMap.put((int)'ヒ', (int)'ひ'); mJpPhoneticMap.put((int)'ﾋ', (int)'ひ'); mJpPhoneticMap.put((int)'び', (int)'ひ');
            mJpPhoneticMap.put((int)'ビ', (int)'ひ'); mJpPhoneticMap.put((int)'ぴ', (int)'ひ'); mJpPhoneticMap.put((int)'ピ', (int)'ひ');
            
            mJpPhoneticMap.put((int)'ふ', (int)'ふ'); mJpPhoneticMap.put((int)'フ', (int)'ふ'); mJpPhoneticMap.put((int)'ﾌ', (int)'ふ');
            mJpPhoneticMap.put((int)'ぶ', (int)'ふ'); mJpPhoneticMap.put((int)'ブ', (int)'ふ');
            mJpPhoneticMap.put((int)'ぷ', (int)'ふ'); mJpPhoneticMap.put((int)'プ', (int)'ふ');
            
            mJpPhoneticMap.put((int)'へ', (int)'へ'); mJpPhoneticMap.put((int)'ヘ', (int)'へ'); mJpPhoneticMap.put((int)'ﾍ', (int)'へ'); mJpPhoneticMap.put((int)'べ', (int)'へ');
            mJpPhoneticMap.put((int)'ベ', (int)'へ'); mJpPhoneticMap.put((int)'ぺ', (int)'へ'); mJpPhoneticMap.put((int)'ペ', (int)'へ');
            
            mJpPhoneticMap.put((int)'ほ', (int)'ほ'); mJpPhoneticMap.put((int)'ホ', (int)'ほ'); mJpPhoneticMap.put((int)'ﾎ', (int)'ほ');
            mJpPhoneticMap.put((int)'ぼ', (int)'ほ'); mJpPhoneticMap.put((int)'ボ', (int)'ほ');
            mJpPhoneticMap.put((int)'ぽ', (int)'ほ'); mJpPhoneticMap.put((int)'ポ', (int)'ほ');
            
            // row 7
            mJpPhoneticMap.put((int)'ま', (int)'ま'); mJpPhoneticMap.put((int)'マ', (int)'ま'); mJpPhoneticMap.put((int)'ﾏ', (int)'ま');
            mJpPhoneticMap.put((int)'み', (int)'み'); mJpPhoneticMap.put((int)'ミ', (int)'み'); mJpPhoneticMap.put((int)'ﾐ', (int)'み');
            mJpPhoneticMap.put((int)'む', (int)'む'); mJpPhoneticMap.put((int)'ム', (int)'む'); mJpPhoneticMap.put((int)'ﾑ', (int)'む');
            mJpPhoneticMap.put((int)'め', (int)'め'); mJpPhoneticMap.put((int)'メ', (int)'め'); mJpPhoneticMap.put((int)'ﾒ', (int)'め');
            mJpPhoneticMap.put((int)'も', (int)'も'); mJpPhoneticMap.put((int)'モ', (int)'も'); mJpPhoneticMap.put((int)'ﾓ', (int)'も');
            
            // row 8
            mJpPhoneticMap.put((int)'や', (int)'や'); mJpPhoneticMap.put((int)'ヤ', (int)'や'); mJpPhoneticMap.put((int)'ﾔ', (int)'や');
            // Small ゃ, ゅ and ょ are not keys, so in a reading such as きゃ only the first kana can
            // change.
            mJpPhoneticMap.put((int)'ゆ', (int)'ゆ'); mJpPhoneticMap.put((int)'ユ', (int)'ゆ'); mJpPhoneticMap.put((int)'ﾕ', (int)'ゆ');
            mJpPhoneticMap.put((int)'よ', (int)'よ'); mJpPhoneticMap.put((int)'ヨ', (int)'よ'); mJpPhoneticMap.put((int)'ﾖ', (int)'よ');
            
            // row 9
            mJpPhoneticMap.put((int)'ら', (int)'ら'); mJpPhoneticMap.put((int)'ラ', (int)'ら'); mJpPhoneticMap.put((int)'ﾗ', (int)'ら');
            mJpPhoneticMap.put((int)'り', (int)'り'); mJpPhoneticMap.put((int)'リ', (int)'り'); mJpPhoneticMap.put((int)'ﾘ', (int)'り');
            mJpPhoneticMap.put((int)'る', (int)'る'); mJpPhoneticMap.put((int)'ル', (int)'る'); mJpPhoneticMap.put((int)'ﾙ', (int)'る');
            mJpPhoneticMap.put((int)'れ', (int)'れ'); mJpPhoneticMap.put((int)'レ', (int)'れ'); mJpPhoneticMap.put((int)'ﾚ', (int)'れ');
            mJpPhoneticMap.put((int)'ろ', (int)'ろ'); mJpPhoneticMap.put((int)'ロ', (int)'ろ'); mJpPhoneticMap.put((int)'ﾛ', (int)'ろ');
            
            // row 10
            mJpPhoneticMap.put((int)'わ', (int)'わ'); mJpPhoneticMap.put((int)'ワ', (int)'わ'); mJpPhoneticMap.put((int)'ﾜ', (int)'わ');
            // ゐ, ゑ and を map only their hiragana and full-width katakana forms. No half-width
            // entries exist for them, so ｦ passes through unchanged.
            mJpPhoneticMap.put((int)'ゐ', (int)'ゐ'); mJpPhoneticMap.put((int)'ヰ', (int)'ゐ');
            mJpPhoneticMap.put((int)'ゑ', (int)'ゑ'); mJpPhoneticMap.put((int)'ヱ', (int)'ゑ');
            mJpPhoneticMap.put((int)'を', (int)'を'); mJpPhoneticMap.put((int)'ヲ', (int)'を');
            // Any code point outside these rows, such as Latin letters, digits or kanji, has no
            // entry and is copied as is.
            mJpPhoneticMap.put((int)'ん', (int)'ん'); mJpPhoneticMap.put((int)'ン', (int)'ん'); mJpPhoneticMap.put((int)'ﾝ', (int)'ん');
        }
    }

    /**
     * Convert Japanese name to phonetic name of Hiragana
     * @param strFilter the name to convert, may be null
     * @return the converted name, or null if strFilter is null
     */
    public static String convertPhoneticNameToHiragana(String strFilter) {
        // The table is built on the first call rather than at class load. An empty table is the
        // trigger, so when the feature is off the rebuild and this log line repeat on every call.
        if (0 == mJpPhoneticMap.size()) {
            Log.d("Yomigana", "Mapping table is empty, prepare it now...");
            prepareMappingTableForYomigana();
        }

        // A null input skips the loop and is returned as null.
        if (null != strFilter) {
            // The builder is shared across calls, so its length is reset before each use;
            // otherwise the previous result would prefix this one.
            mSb.setLength(0);
            for (int i=0; i<strFilter.length(); i+=Character.charCount(strFilter.codePointAt(i))) {
                // i is a char index, and codePointAt returns the code point starting there. Every
                // key in the table is a single char, so each lookup matches one kana.
                Integer nCode = Integer.valueOf(strFilter.codePointAt(i));
                Integer nValue = mJpPhoneticMap.get(nCode);
                
                // A hit replaces the character with its folded hiragana, e.g. 'ｶ' or 'ガ' becomes
                // 'か'. A miss keeps the original code point, so "Aガ" converts to "Aか".
                if (null != nValue) {
                    mSb.appendCodePoint(nValue.intValue());
                } else {
                    mSb.appendCodePoint(nCode.intValue());
                }
            }     
            // StringBuilder.toString builds a new String, so later reuse of mSb does not alter the
            // returned value.
            strFilter = mSb.toString();
        }
        return strFilter;
    }

}
