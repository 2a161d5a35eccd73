/*
 * Every hook has an empty body, so subclasses override only the deletion, field-change or
 * text-edit events they need.
 */
package com.htc.contacts.ui.widget;

import android.text.Editable;

public class EditorMonitor {
    public void onEditorDeleted(String mimetype,long row_id) {
    }

    public void onFieldChanged(String mimetype, String column, String newValue) {
    }

    public void onTextWatchChanged(String mimetype, CharSequence group_title,
            Editable editable) {
    }
}
