package com.daltedex.smartinput.smartdialer.sdk;

import android.text.Editable;
import android.widget.EditText;

/**
 * A TextEditor over an EditText (the dialer's digits field): edits its text at the selection.
 */
public class EditTextEditor implements TextEditor {

    private final EditText mEditText;

    public EditTextEditor(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void insertText(CharSequence text, int newCursorPosition) {
        Editable editable = mEditText.getText();
        int start = Math.max(0, Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
        int end = Math.max(0, Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
        editable.replace(start, end, text);
        mEditText.setSelection(newCursorPosition > 0 ? start + text.length() : start);
    }

    @Override
    public void deleteAroundCursor(int beforeLength, int afterLength) {
        Editable editable = mEditText.getText();
        int cursor = Math.max(0, mEditText.getSelectionStart());
        editable.delete(cursor, Math.min(editable.length(), cursor + afterLength));
        editable.delete(Math.max(0, cursor - beforeLength), cursor);
    }
}
