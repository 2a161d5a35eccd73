package com.daltedex.smartinput.smartdialer.sdk;

/**
 * Where the handwriting engine writes: inserts recognised text and deletes what it committed.
 */
public interface TextEditor {

    /** Inserts text at the cursor; newCursorPosition 1 puts the cursor after it. */
    public void insertText(CharSequence text, int newCursorPosition);

    public void deleteAroundCursor(int beforeLength, int afterLength);
}
