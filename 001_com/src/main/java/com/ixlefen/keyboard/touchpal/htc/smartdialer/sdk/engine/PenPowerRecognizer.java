/*
 * Wraps the native PenPower handwriting engine: it installs the engine's data file from the app
 * assets, connects to it, runs recognition on stroke arrays and exposes up to 8 result strings.
 * The constructor copies the data file, and connect opens the engine with that file. recognize
 * clears the old results, lets the native call fill a 128-char buffer and parses it into the fixed
 * candidate slots. hasCandidates and getCandidate read what the last recognize left, and clear
 * empties both the slots and the buffer.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.utilities.StreamUtils;
import com.penpower.apparch.keyboard.handwrite.JniPenPowerEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PenPowerRecognizer implements CandidateResults, HandwriteRecognizer {
    
    /**
     * The string's characters are turned into bytes as they stand, not parsed as hex, and passed
     * unchanged to every native recognition call.
     */
    private static final byte[] configBytes = 
                 "308201e53082014ea003020102020453046614300d06092a864886f70d01010505003037310b30090603550406130255533"
                    .getBytes();

    private Context context;

    /**
     * Eight slots are created once and reused. After clear each holds a one-char NUL string, so
     * getCandidate never returns null for 0 to 7 even when fewer results were found.
     */
    private Candidate[] candidates = new Candidate[8];

    // number of candidates found
    private int candidateCount;

    // buffer to receive native method results
    private char[] resultBuffer = new char[128];

    public PenPowerRecognizer(Context ctx) {
        context = ctx;

        // fill with empty candidates
        for (int i = 0; i < 8; i++) {
            candidates[i] = new Candidate();
            candidates[i].setCharacter((char)0x0);
        }

        for (int i = 0; i < 128; i++) {
            resultBuffer[i] = 0;
        }

        installDataFile(ctx);
    }

    /**
     * A non-directory entry with the folder's name is deleted first so mkdir can create the
     * folder. The returned path is the same whether or not the file exists yet.
     */
    private File getDataFile(Context ctx) {
        File dataFile = null;
        boolean useSdcard = false;
        if (!useSdcard) {
            File dataDir = new File(ctx.getFilesDir(), "touchpal_pphwr");
            File d = dataDir;
            if (!d.isDirectory()) {
                d.delete();
            }
            if (!d.exists()) {
                d.mkdir();
            }
            dataDir = d;
            dataFile = new File(dataDir, "ppenbig.bin");
        }

        return dataFile;
    }

    // copies the recognition data from the assets unless an at least as large copy is installed
    private void installDataFile(Context context) {
        InputStream open = null;
        int available = 0;
        try {
            open = context.getAssets().open("ppenbig.bin.png");
        } catch (IOException ex) {
        }
        if (open != null) {
            File localFile = this.getDataFile(this.context);
            if (localFile.exists()) {
                try {
                    available = open.available();
                }
                catch (IOException ex2) {
                }
            }

            FileOutputStream dataFileStream = null;
            boolean replaceCopy = true;
            if (localFile.exists()) {
                // Example: if the asset reports 5000 bytes available, a 6000-byte local file is
                // kept and a 3000-byte one is replaced. If available returned 0 or failed, any
                // existing file is kept.
                if (localFile.length() >= available || available <= 0) {
                    replaceCopy = false;
                }
                else {
                    replaceCopy = true;
                }
            }
            if (!localFile.exists() || replaceCopy) {
                localFile.delete();
                try {
                    localFile.createNewFile();
                }
                catch (IOException ex3) {
                }

                try {
                    dataFileStream = new FileOutputStream(localFile);
                    // A failed copy removes the partial file, so a later run copies it again.
                    StreamUtils.copyStream(open, dataFileStream);
                }
                catch (IOException ex4) {
                    localFile.delete();
                }
                if (dataFileStream != null) {
                    try {
                        dataFileStream.close();
                    } catch (IOException ex5) {}
                }
            }

            try {
                open.close();
            } catch (IOException ex6) {}
        }
    }

    public int recognize(short[] strokes) {

        // clear previous results
        clear();

        // The native call writes its results into resultBuffer, which clear has just zeroed, so
        // unused entries read as 0.
        JniPenPowerEngine.PPHWROverlapWrite(strokes, resultBuffer, (short) 0, configBytes);

        // each record is a length followed by that many chars; a zero length ends the list
        int resultIndex = 0;
        int counter = 0;

        // Example: a buffer starting 3,'a','b','c',2,'d','e',0 yields "abc" from counter 1. From
        // counter 4 it yields "de". At counter 7 it reads length 0 and the loop returns with two
        // candidates.
        while (resultIndex < 8 && counter < 128) {
            int length = resultBuffer[counter];

            if (length <= 0) {
                return 0;
            }

            counter++;
            StringBuffer word = new StringBuffer();

            // now step through string until get length chars or a null
            for (int i = 0; i < length; i++) {
                // the record runs past the end of the buffer
                if (counter + i >= 128) {
                    // A record cut off by the buffer end still keeps the characters read so far
                    // before returning.
                    if (!TextUtils.isEmpty(word) && resultIndex < 8) {

                        // add the word
                        candidates[resultIndex++].setText(word.toString());
                        candidateCount++;
                    }
                    return 0;
                }

                char curChar = resultBuffer[counter + i];

                // a null char ends the record early
                if (curChar == 0) {
                    // Only this record stops here; counter still advances by the full length
                    // below, skipping the record's remaining chars.
                    break;
                }

                word.append(curChar);
            }

            if (!TextUtils.isEmpty(word) && resultIndex < 8) {

                // add the word
                candidates[resultIndex++].setText(word.toString());
                candidateCount++;
            }

            counter += length;
        }

        // Always 0; callers learn the outcome from hasCandidates.
        return 0;
    }

    public Candidate getCandidate(int vector) {
        Candidate rval = null;
        if (vector >= 0 && vector < 8) {
            rval = candidates[vector];
        }
        return rval;
    }

    public void setLocaleFavor(boolean traditionalChinese) {
        // Traditional Chinese maps to 1, anything else to 2.
        int locale = traditionalChinese ? 1 : 2;
        JniPenPowerEngine.PPHWRSetLocaleFavor(locale);
    }

    public boolean hasCandidates() {
        return candidateCount > 0;
    }

    public boolean connect() {

        File dataFile = getDataFile(context);
        String emptyConfigData = "";
        byte[] emptyPath = emptyConfigData.getBytes();
        int rtnCode = JniPenPowerEngine.PPHWRConnect(dataFile.getAbsolutePath().getBytes(),
                                                     false, emptyPath, false, emptyPath, false,
                                                     emptyPath, context.getPackageName().getBytes());
        // The engine type is set after PPHWRConnect whatever its return code.
        JniPenPowerEngine.PPHWRSetType(0xFFF);

        return rtnCode == 0;
    }

    public void disconnect() {
        JniPenPowerEngine.PPHWRDisconnect();
    }

    // index of the candidate to commit; always the first
    public int getMode() {
        return 0;
    }

    public void clear() {
        candidateCount = 0;
        // fill with empty candidates
        for (int i = 0; i < 8; i++) {
            candidates[i].setCharacter((char)0x0);
        }

        for (int i = 0; i < 128; i++) {
            resultBuffer[i] = 0;
        }
    }
}
