/*
 * Turns Chinese characters into their pinyin spelling, for sort keys and index letters. It hands
 * the work to the platform's ICU transliterator; text of other scripts comes back as it is.
 */
package com.htc.htcdialer;

import android.icu.lang.UScript;
import android.icu.text.Transliterator;

import java.util.ArrayList;

public class HanziToPinyin {

    public static class Token {
        /** Text that is not Chinese, kept as it is. */
        public static final int LATIN = 1;
        /** One Chinese character; target holds its pinyin in upper case. */
        public static final int PINYIN = 2;
        /** A Chinese character with no known reading; target is the character. */
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /** Splits the text into runs of other text and single Chinese characters with their pinyin. */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (UScript.getScript(c) != UScript.HAN) {
                other.append(c);
                continue;
            }
            if (other.length() > 0) {
                tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
                other.setLength(0);
            }
            String source = String.valueOf(c);
            String pinyin = mTransliterator.transliterate(source).trim();
            if (pinyin.isEmpty() || pinyin.equals(source)) {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            } else {
                tokens.add(new Token(Token.PINYIN, source, pinyin));
            }
        }
        if (other.length() > 0) {
            tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
        }
        return tokens;
    }
}
