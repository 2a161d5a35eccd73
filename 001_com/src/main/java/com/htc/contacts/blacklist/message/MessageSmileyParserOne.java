/*
 * Turns emoticon text such as ":-)" in a message into inline images. One instance, made through
 * getInstance, decodes the emoticon bitmaps into static arrays, maps each emoticon string to its
 * bitmap and compiles one regex that alternates over all the strings. The constructor's steps must
 * run in that order because each reads what the one before it filled. addSmileySpans copies the
 * text into a SpannableStringBuilder and covers every match with an ImageSpan, while hasSmiley
 * only reports whether any match exists.
 */
package com.htc.contacts.blacklist.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.htc.contacts.util.ResourcesUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageSmileyParserOne {

    public static final int SMILEY_TEXT_LENGTH = 2;

    /**
     * Static and set from the context passed to the first getInstance call; contexts from later
     * calls are ignored. It is used both to decode resources and to build ImageSpans.
     */
    private static Context mContext;

    private static MessageSmileyParserOne mInstance;
    private static Matrix mMatrix;

    private static String TAG = MessageSmileyParserOne.class.getSimpleName();

    /**
     * Index i holds the image for mIMEsmileyTexts[i]; the array is set to null once
     * buildSmileyToRes has copied it into the map.
     */
    public static Bitmap[] IME_SMILEY_RES_BMP = new Bitmap[9];
    /**
     * Index i holds the image for mSmileyTexts[i], so the order of the two must stay aligned;
     * buildSmileyToRes checks only that their lengths match.
     */
    public static final Bitmap[] HTC_SMILEY_RES_BMP = new Bitmap[18];
    /**
     * Points at HTC_SMILEY_RES_BMP only while the map is built, and is cleared afterwards.
     */
    public static Bitmap[] usingIDS;

    /**
     * Also sets the order of the regex alternatives, which are tried left to right at each text
     * position.
     */
    private final String[] mSmileyTexts = { ":-)", ":-(", ";-)", ":-P", "=-O",
            ":-*", ":O", "B-)", ":-$", ":-!", ":-[", "O:-)", ":-\\", ":'(",
            ":-X", ":-D", "o_O", "<3", };

    /**
     * ":'(" and ":O" also appear in mSmileyTexts; these entries are put into the map later and so
     * replace those two.
     */
    private String[] mIMEsmileyTexts = { ":)", ";)", ":(", ":'(", ":o", ":O",
            ":P", ":$", ":*"};

    private final HashMap<String, Bitmap> mSmileyToRes;
    private final Pattern mPattern;
    private final Pattern mPatternNoIME;

    private MessageSmileyParserOne(Context context) {
        mContext = context;
        prepareBitmapToArray();
        usingIDS = HTC_SMILEY_RES_BMP;
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern(true);
        // No IME-free pattern is built, so calls that pass withIMEpattern false take the null
        // branches in addSmileySpans and hasSmiley.
        mPatternNoIME = null;

    }

    /**
     * Synchronized on the class so concurrent first calls cannot build two instances; the context
     * argument matters only on the call that creates the instance.
     */
    public synchronized static MessageSmileyParserOne getInstance(
            Context context) {
        if (mInstance == null) {
            mInstance = new MessageSmileyParserOne(context);
        }
        return mInstance;
    }

    private void prepareBitmapToArray() {
        // The framework resource ids are fetched only when res_init shows they are not loaded yet.
        if (!GetPrviateResource.res_init)
            GetPrviateResource
                    .getAllOfFrameworkPrivateResource(mContext.getResources());

        IME_SMILEY_RES_BMP[0] = BitmapFactory.decodeResource(mContext.getResources(), GetPrviateResource.drawable_emo_im_happy);
        IME_SMILEY_RES_BMP[1] = BitmapFactory.decodeResource(mContext.getResources(), GetPrviateResource.drawable_emo_im_winking);
        IME_SMILEY_RES_BMP[2] = BitmapFactory.decodeResource(mContext.getResources(), GetPrviateResource.drawable_emo_im_sad);
        IME_SMILEY_RES_BMP[3] = BitmapFactory.decodeResource(mContext.getResources(), GetPrviateResource.drawable_emo_im_crying);
        IME_SMILEY_RES_BMP[4] = BitmapFactory.decodeResource(mContext.getResources(), GetPrviateResource.drawable_emo_im_yelling);
        // Index 5 pairs with ":O" and reuses the yelling image that index 4 uses for ":o".
        IME_SMILEY_RES_BMP[5] = BitmapFactory.decodeResource(mContext.getResources(), GetPrviateResource.drawable_emo_im_yelling);
        IME_SMILEY_RES_BMP[6] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_tongue_sticking_out);
        IME_SMILEY_RES_BMP[7] = BitmapFactory.decodeResource(mContext.getResources(), GetPrviateResource.drawable_emo_im_money_mouth);
        IME_SMILEY_RES_BMP[8] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_kissing);


        HTC_SMILEY_RES_BMP[0] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_happy);
        HTC_SMILEY_RES_BMP[1] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_sad);
        HTC_SMILEY_RES_BMP[2] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_winking);
        HTC_SMILEY_RES_BMP[3] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_tongue_sticking_out);
        HTC_SMILEY_RES_BMP[4] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_surprised);
        HTC_SMILEY_RES_BMP[5] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_kissing);
        HTC_SMILEY_RES_BMP[6] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_yelling);
        HTC_SMILEY_RES_BMP[7] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_cool);
        HTC_SMILEY_RES_BMP[8] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_money_mouth);
        HTC_SMILEY_RES_BMP[9] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_foot_in_mouth);
        HTC_SMILEY_RES_BMP[10] =BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_embarrassed);
        HTC_SMILEY_RES_BMP[11] =BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_angel);
        HTC_SMILEY_RES_BMP[12] =BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_undecided);
        HTC_SMILEY_RES_BMP[13] = BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_crying);
        HTC_SMILEY_RES_BMP[14] =BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_lips_are_sealed);
        HTC_SMILEY_RES_BMP[15] =BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_laughing);
        HTC_SMILEY_RES_BMP[16] =BitmapFactory.decodeResource(mContext.getResources(),GetPrviateResource.drawable_emo_im_wtf);
        // the love icon is scaled down before use
        mMatrix = new Matrix();
        // Scales the love icon by 0.72 in both directions, so a 100x100 source comes out about
        // 72x72; the filter flag true smooths the result.
        mMatrix.postScale(0.72f, 0.72f);
        Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(),ResourcesUtils.IndicatorIcon.getMessageEmoLoveIconXL());
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, mMatrix, true);
        HTC_SMILEY_RES_BMP[17] =  resizedBitmap;
    }

    private HashMap<String, Bitmap> buildSmileyToRes() {
        // Guards the index pairing: 18 texts need 18 bitmaps, otherwise construction fails with
        // IllegalStateException.
        if (usingIDS.length != mSmileyTexts.length) {
            throw new IllegalStateException(
                    "Smiley resource ID/text mismatch");
        }

        HashMap<String, Bitmap> smileyToRes = new HashMap<String, Bitmap>(
                mSmileyTexts.length);
        for (int i = 0; i < mSmileyTexts.length; i++) {
            smileyToRes.put(mSmileyTexts[i], usingIDS[i]);

        }

        // Runs after the first loop, so duplicate keys end up with the IME bitmap, because
        // HashMap.put keeps the last value.
        for (int i = 0; i < mIMEsmileyTexts.length; i++) {
            smileyToRes.put(mIMEsmileyTexts[i], IME_SMILEY_RES_BMP[i]);
        }
        // Drops the static arrays once they are copied; the map keeps the bitmaps referenced.
        IME_SMILEY_RES_BMP = null;
        usingIDS = null;
        return smileyToRes;
    }

    private Pattern buildPattern(boolean withIMEpattern) {

        // The capacity is only a sizing hint; the builder grows as Pattern.quote wraps each entry
        // in \Q and \E.
        StringBuilder patternString = new StringBuilder(
                (mSmileyTexts.length + mIMEsmileyTexts.length) * 3);

        patternString.append('(');
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }

        if (withIMEpattern) {
            for (String s : mIMEsmileyTexts) {
                patternString.append(Pattern.quote(s));
                patternString.append('|');
            }
        }

        // Swaps the trailing '|' for the closing parenthesis, giving (\Q:-)\E|\Q:-(\E|...|\Q:*\E).
        patternString.replace(patternString.length() - 1,
                patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

    public CharSequence addSmileySpans(CharSequence text) {
        return addSmileySpans(text, true);
    }

    public CharSequence addSmileySpans(CharSequence text,
            boolean withIMEpattern) {

        // Null is treated as empty text, so the result is an empty builder rather than an
        // exception.
        if (text == null) {
            text = "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher;

        if (withIMEpattern)
            matcher = mPattern.matcher(text);
        else {
            if (mPatternNoIME == null)
                return text;
            else
                matcher = mPatternNoIME.matcher(text);
        }

        // find resumes after each match, so matches never overlap: in "O:-)" the alternative O:-)
        // matches from position 0, and the :-) inside it is not matched again.
        while (matcher.find()) {

            String matchKey = matcher.group();// possible candidate

            // Every string the pattern can match is a map key, so this check passes for each match
            // found.
            if (mSmileyToRes.containsKey(matchKey)) {

                Bitmap bmp = mSmileyToRes.get(matchKey);

                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the
                // emoticon out of the image span.
                builder.setSpan(new ImageSpan(mContext, bmp), matcher.start(),
                        matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return builder;
    }

    /**
     * Stops at the first match; unlike addSmileySpans, it does not replace null text with an empty
     * string.
     */
    public boolean hasSmiley(CharSequence text, boolean withIMEpattern) {
        Matcher matcher;

        if (withIMEpattern)
            matcher = mPattern.matcher(text);
        else {
            if (mPatternNoIME == null)
                return false;
            matcher = mPatternNoIME.matcher(text);
        }

        return matcher.find();

    }

}
