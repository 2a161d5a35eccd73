/*
 * Process-wide entry point that ties the PenPower recognizer, an ObserverList and the handwriting
 * UI to one EditText. initialize stores the context and builds the single instance. setEditText
 * must be called before strokes can be committed or the UI shown at the field. writeStrokes
 * recognizes, notifies listeners and inserts the first candidate, remembering its length so
 * discardPending can take it back. hide clears results and the UI, and release disconnects and
 * drops the instance.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.EditText;

import com.daltedex.smartinput.smartdialer.sdk.EditTextEditor;
import com.daltedex.smartinput.smartdialer.sdk.TextEditor;
import com.daltedex.smartinputv5.ctsmartdialersdk.R;

public class SmartDialerEngine {

    // context, instance and locale mode
    private static Context context = null;
    private static SmartDialerEngine instance = null;
    private static boolean traditionalChinese = false;

    // recognition objects
    private HandwriteRecognizer recognizer;
    private HandwriteUiController uiController;
    private ObserverList dispatcher;

    // target of events
    private EditText editText;
    private TextEditor inputConnection;

    private int committedLength;

    /**
     * Reads the static context, so initialize must assign it before constructing. The cast below
     * ties the engine to PenPowerRecognizer.
     */
    private SmartDialerEngine() {
        recognizer = new PenPowerRecognizer(context);
        recognizer.connect();
        dispatcher = new ObserverList((PenPowerRecognizer)recognizer);
        uiController = new HandwriteUiController(dispatcher, context);
    }

    /**
     * Calling it again releases the previous instance, disconnecting its engine and hiding its UI,
     * before building a new one.
     */
    public static synchronized void initialize(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Param context is null.");
        }

        if (isInitialized()) {
            release();
        }
        context = ctx;
        instance = new SmartDialerEngine();
    }

    public static void setTraditionalChinese(boolean value) {
        traditionalChinese = value;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void release() {
        if (instance.recognizer != null) {
            instance.recognizer.disconnect();
        }
        if (instance.uiController != null) {
            instance.uiController.hide();
        }
        instance = null;
        context = null;
    }

    public static SmartDialerEngine getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException(
                    "Parameter context is null. Call Engine.initialize(Context) first. " +
                    "Use Engine.isInitialized() to check if Context is assigned.");
        }
        return instance;
    }

    public static boolean isTraditionalChinese() {
        return traditionalChinese;
    }

    private void updateTraditionalChinese() {
        if (context != null && recognizer instanceof PenPowerRecognizer) {
            // The locale comes from a resource, not from the flag set by setTraditionalChinese.
            boolean locale = context.getResources().getBoolean(R.bool.TRADITIONAL_CHINESE);
            ((PenPowerRecognizer)recognizer).setLocaleFavor(locale);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updateTraditionalChinese();
    }

    public void onRestoreState(Bundle state) {
        updateTraditionalChinese();
        // The anchor is whatever EditText setEditText last stored, or null if it was never called.
        uiController.show(editText, state);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        // Each call wraps the new field in a fresh EditTextEditor, replacing the previous one.
        inputConnection = new EditTextEditor(editText);
    }

    public void commitText(CharSequence text) {
        if (inputConnection != null) {
            inputConnection.insertText(text, 1);
        }
    }

    public void writeStrokes(short[] strokes) {
        recognizer.recognize(strokes);
        // Reset before committing so that a stroke with no candidate leaves nothing for
        // discardPending to delete.
        committedLength = 0;

        // notify listeners that we have results
        if (recognizer instanceof PenPowerRecognizer) {
            PenPowerRecognizer recognizer = (PenPowerRecognizer)((Object)this.recognizer);

            boolean hasCandidates = recognizer.hasCandidates();
            // hasCandidates is passed as the listeners' modeChanged argument.
            dispatcher.notifyListeners(hasCandidates);

            // we have candidates, commit the one the recognizer selects
            if (hasCandidates) {
                Candidate candidate = recognizer.getCandidate(recognizer.getMode());
                if (candidate != null) {
                    final String text = candidate.getText();
                    // Example: committing "abc" sets committedLength to 3, which discardPending
                    // later passes to deleteAroundCursor.
                    committedLength = text.length();

                    commitText(text);
                }
            }
        }
    }

    public void hide() {
        if (recognizer instanceof PenPowerRecognizer) {
            PenPowerRecognizer recognizer = (PenPowerRecognizer)((Object)this.recognizer);
            recognizer.clear();
        }
        uiController.hide();
    }

    public void discardPending() {
        if (inputConnection != null) {
            if (committedLength > 0) {
                inputConnection.deleteAroundCursor(committedLength, 0);
            }
        }
        // Cleared even without an editor, so a second call deletes nothing.
        committedLength = 0;
    }
}
