/*
 * Asks a content provider for the hiragana reading of a yomigana string and turns its marked-up
 * answer into plain candidate strings. Both public methods query JIME_URI with the input as the
 * only selection argument and a mode value in the sort-order slot. They read column 0 of the first
 * row and always close the cursor. The answer mixes plain text with segments bounded by [S] and
 * [E] markers, whose alternative readings are separated by [M]. process keeps only the first
 * alternative of each segment, while processAllSegments combines the alternatives of the first two
 * segments into up to four full strings.
 */
package com.htc.contacts.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility to convert Japanese Yomis to Hiras.<br>
 * It calls omron's api to get result.
 */
public class YomisToHirasUtils {
    private static final int CLUSTER_END = 12591;
    private static final int CLUSTER_MID = 12590;
    private static final int CLUSTER_START = 12544;
    private static final String IME_PARAMETER_JP_HIRAKANA_NO_VOICE = "2";
    private static final String IME_PARAMETER_JP_HIRAKANA_NORMAL = "1";
    /**
     * Sent as the sortOrder argument of ContentResolver.query by both mapping methods; it is the
     * only one of these constants either method passes.
     */
    private static final String IME_PARAMETER_JP_HIRAKANA_RAW = "5";

    private static final Uri JIME_URI = Uri.parse("content://omron_jimeprovider/get_yomi");

    /**
     * Returns a list holding at most one string: the reading with each segment reduced to its
     * first alternative. A null or empty column value yields an empty list, because
     * TextUtils.isEmpty treats both as empty.
     */
    public static ArrayList<String> mapYiomisToHiras(ContentResolver resolver, String yomigana){
        ArrayList<String> hiras = new ArrayList<String>(2);
        Uri uri = JIME_URI;
        String enableVoice = IME_PARAMETER_JP_HIRAKANA_RAW;
        String selection = null;
        String[] yomis = {yomigana};
        Cursor cursor = null;

        try {
            // Any exception from the query is logged and swallowed. The cursor then stays null, so
            // the method returns the empty list instead of throwing.
            cursor = resolver.query(uri, null, selection, yomis, enableVoice);
        } catch (Exception e) {
            Log.e("HtcContactsProvider", "", e);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String res = cursor.getString(0);
                    if(!TextUtils.isEmpty(res)) {
                        String processed = process(res);
                        hiras.add(processed);
                    }
                }
            } catch (RuntimeException e) {
                Log.e("YomisToHirasUtils", "", e);
                // Unlike query errors, errors while reading the cursor are logged and rethrown;
                // the finally block still closes the cursor.
                throw e;
            } finally {
                    cursor.close();
            }
        }
        return hiras;
    }

    /**
     * Works like mapYiomisToHiras but returns every combination built by processAllSegments, up to
     * four strings. The list is empty when the query fails, no row comes back, or the answer holds
     * no complete segment.
     */
    public static ArrayList<String> mapYiomisToMultiHiras(ContentResolver resolver, String yomigana){
        ArrayList<String> hiras = new ArrayList<String>(2);
        Uri uri = JIME_URI;
        String enableVoice = IME_PARAMETER_JP_HIRAKANA_RAW;
        String selection = null;
        String[] yomis = {yomigana};
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, null, selection, yomis, enableVoice);
        } catch (Exception e) {
            Log.e("HtcContactsProvider", "", e);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String res = cursor.getString(0);//e.g."[S]あ[M]い[M]う[M]お[E][S]え[M]お[E][S]か[M]き[M]く[M]け[E]",
                    ArrayList<String> processed = TextUtils.isEmpty(res) ? null : processAllSegments(res);
                    if(processed!= null){
                        hiras.addAll(processed);
                    }
                }
            } catch (RuntimeException e) {
                Log.e("YomisToHirasUtils", "", e);
                throw e;
            } finally {
                    cursor.close();
            }
        }
        return hiras;
    }
    /**
     * process all segmentations.<br>
     * Only the first two segmentations contribute up to two candidates each; later segmentations contribute their first candidate.<br>
     * [S] means begin of segmentation, [E] means end of segmentation, [M] separates the candidates within a segmentation.
     */
    private static ArrayList<String> processAllSegments(String data){
        char chunks[] = data.toCharArray();
        int length = chunks.length;
        // resultbuilder becomes a format string: text outside segments is copied with each % doubled, and
        // each segment adds one %s at its first content character, so "x[S]あ[E]y" gives "x%sy".
        StringBuilder resultbuilder = new StringBuilder(length);
        boolean inSegment = false;
        boolean inSegmentFormantAppend = false;
        // Holds one candidate list per segment closed by [E], in input order. segNum counts
        // segments opened so far, and lcalSegNum counts candidates closed in the current one.
        ArrayList<ArrayList<String>> kanaSegments = new ArrayList<ArrayList<String>>();
        ArrayList<String> localSegment = new ArrayList<String>(2);
        StringBuilder segBuilder = new StringBuilder(8);
        int segNum = 0;
        int lcalSegNum = 0;
        // Once enough candidates are closed, content stops being collected: two for the first two
        // segments, one for every later segment.
        boolean endingSeg = false;
        StringBuilder testBulder = new StringBuilder(10);
        /* loop through each chunk */
        for(int i = 0; i < length ; i++){
            char ch = chunks[i];
            if('\u3100' == ch){// beginning of the segment; e.g.[S]
                testBulder.append("[S]");
                inSegment = true;
                inSegmentFormantAppend = false;
                segNum += 1;
                endingSeg = false;
                lcalSegNum = 0;
                // Each [S] starts a fresh candidate list and resets the per-segment counters and
                // the placeholder flag.
                localSegment = new ArrayList<String>(2);
            } else if('\u312e' == ch){// middle of the segment; e.g.[M]
                testBulder.append("[M]");
                if(localSegment != null) {
                    // An [M] closes the candidate gathered so far. After endingSeg is set, content
                    // is skipped, so each further [M] and the final [E] add empty strings. Only
                    // the first one or two entries of a segment are read later.
                    localSegment.add(segBuilder.toString());
                    segBuilder.setLength(0);
                    lcalSegNum += 1;
                    if(segNum <= 2 && lcalSegNum >= 2) {
                        endingSeg = true;
                    } else if(segNum > 2 && lcalSegNum >= 1) {
                        endingSeg = true;
                    }
                }
            } else if('\u312f' == ch){// end of the segment; e.g.[E]
                testBulder.append("[E]");
                // [E] closes the last candidate and stores the segment only if an [S] opened it.
                // localSegment is then set to null, so an [M] before the next [S] adds nothing.
                if(localSegment != null && inSegment){
                    localSegment.add(segBuilder.toString());
                    kanaSegments.add(localSegment);
                }
                inSegment = false;
                localSegment = null;
                segBuilder.setLength(0);
            } else {// content
                testBulder.append(ch);
                if(inSegment){
                    if(!endingSeg){
                        if(!inSegmentFormantAppend){
                            // Written once per segment, because inSegmentFormantAppend stays true
                            // until the next [S].
                            resultbuilder.append("%s");
                        }
                        inSegmentFormantAppend = true;
                        segBuilder.append(ch);
                    }
                } else {
                    resultbuilder.append(ch == '%' ? "%%" : String.valueOf(ch));
                }
            }
        }

        String resultFormatting = resultbuilder.toString();
        // may have at least one segmentation.
        int size = kanaSegments.size();

        ArrayList<String> dataResult2 = null;
        ArrayList<String> finalResultList = new ArrayList<String>(4);

        // Segments from index 2 on each supply only their first candidate, in order, to fill the
        // placeholders that follow the first two.
        if(size > 2){
            List<ArrayList<String>> subList = kanaSegments.subList(2, size);  // from index 2 to size-1. 
            dataResult2 = new ArrayList<String>(subList.size());  
            for(int i=0; i<subList.size(); i++){
                ArrayList<String> temp = subList.get(i);
                if(temp.size() > 0){
                    dataResult2.add(temp.get(0));
                }
            }
        }

        ArrayList<String> dataResult0 = null;
        if(size >= 1){
        dataResult0 = kanaSegments.get(0);
        }

        ArrayList<String> dataResult1 = null;
        if(size >= 2){
        dataResult1 = kanaSegments.get(1);
        }

        ArrayList<String> dataResultList = new ArrayList<String>();

        // size0 and size1 are the candidate counts of the first two segments. Cases 1 and 2 apply
        // only when there is no second segment, and cases 3 to 6 only when there is one, so at
        // most four strings are added.
        int size0 = (dataResult0 == null ? 0 : dataResult0.size());
        int size1 = (dataResult1 == null ? 0 : dataResult1.size());
        // case 1 : first candidate of the first segmentation, no second segmentation
        if(size0 >= 1 && size1 == 0){
            dataResultList = new ArrayList<String>();
            dataResultList.add(dataResult0.get(0));
            if( dataResult2 != null && dataResult2.size() > 0 ){
                dataResultList.addAll(dataResult2);
            }

            String result0 = String.format(Locale.JAPANESE, resultFormatting, dataResultList.toArray());
            finalResultList.add(result0);
        }

        // case 2 : second candidate of the first segmentation, no second segmentation
        if(size0 >= 2 && size1 == 0){
            dataResultList = new ArrayList<String>();
            dataResultList.add(dataResult0.get(1));
            if( dataResult2 != null && dataResult2.size() > 0 ){
                dataResultList.addAll(dataResult2);
            }

            String result1 = String.format(Locale.JAPANESE, resultFormatting, dataResultList.toArray());
            finalResultList.add(result1);
        }

        // case 3: first candidate of both segmentations
        if(size0 >= 1 && size1 >= 1){
            dataResultList = new ArrayList<String>();
            dataResultList.add(dataResult0.get(0));
            dataResultList.add(dataResult1.get(0));
            if( dataResult2 != null && dataResult2.size() > 0 ){
                dataResultList.addAll(dataResult2);
            }

            String result2 = String.format(Locale.JAPANESE, resultFormatting, dataResultList.toArray());
            finalResultList.add(result2);
        }

        // case 4: first candidate of the first, second candidate of the second segmentation
        if(size0 >= 1 && size1 >= 2){
            dataResultList = new ArrayList<String>();
            dataResultList.add(dataResult0.get(0));
            dataResultList.add(dataResult1.get(1));
            if( dataResult2 != null && dataResult2.size() > 0 ){
                dataResultList.addAll(dataResult2);
            }

            String result3 = String.format(Locale.JAPANESE, resultFormatting, dataResultList.toArray());
            finalResultList.add(result3);
        }

        // case 5: second candidate of the first, first candidate of the second segmentation
        if(size0 >= 2 && size1 >= 1){
            dataResultList = new ArrayList<String>();
            dataResultList.add(dataResult0.get(1));
            dataResultList.add(dataResult1.get(0));
            if( dataResult2 != null && dataResult2.size() > 0 ){
                dataResultList.addAll(dataResult2);
            }

            String result4 = String.format(Locale.JAPANESE, resultFormatting, dataResultList.toArray());
            finalResultList.add(result4);
        }

        // case 6: second candidate of both segmentations
        if(size0 >= 2 && size1 >= 2){
            dataResultList = new ArrayList<String>();
            dataResultList.add(dataResult0.get(1));
            dataResultList.add(dataResult1.get(1));
            if( dataResult2 != null && dataResult2.size() > 0 ){
                dataResultList.addAll(dataResult2);
            }

            String result5 = String.format(Locale.JAPANESE, resultFormatting, dataResultList.toArray());
            finalResultList.add(result5);
        }
        // With no complete segment none of the cases apply, so the list is empty even when the
        // answer held plain text.
        return finalResultList;
    }


    /**
     * Keeps text outside segments and, inside each segment, only the characters before its first
     * [M]. hiraMidIdx is -1 while characters are kept; it holds the index of the last [M] while
     * they are dropped, until the next [S] or [E]. For "[S]か[M]が[E]な" the result is "かな".
     */
    private static String process(String data){
        char chunks[] = data.toCharArray();
        int length = chunks.length;
        StringBuilder builder = new StringBuilder(length);
        int hiraMidIdx = -1;
        /* loop through each chunk */
        for(int i = 0; i < length ; i++){
            char ch = chunks[i];
            if('\u3100' == ch){// beginning of the segment; e.g.[S]
                hiraMidIdx = -1;
            } else if('\u312e' == ch){// middle of the segment; e.g.[M]
                hiraMidIdx = i;
            } else if('\u312f' == ch){// end of the segment; e.g.[E]
                hiraMidIdx = -1;
            } else {// content
                if(hiraMidIdx == -1){// content before the first [M] of a segment, or outside a segment
                    builder.append(ch);
                }
            }
        }

        return builder.toString();
    }
}
