/*
 * Contract for a contact-editor widget bound to one values row of an entity under a data kind;
 * callers wire in a listener, monitor and display helper, and can query its type code.
 */
package com.htc.contacts.ui.widget;

import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.Editor;
import com.htc.contacts.model.EntityDelta;

public interface EditorElement {
    public void setValues(DataKind kind, EntityDelta.ValuesDelta values, EntityDelta entity,
            boolean readOnly);

    public void setValues(DataKind kind, EntityDelta.ValuesDelta values, EntityDelta entity);

    public void setEditorListener(Editor.EditorListener listener);

    public void requestFocusEditableView();

    public void setDeletable(boolean deletable);

    public void setEditorMonitor(EditorMonitor monitor);

    public void setEditorDispaly(EditorItemDisplay display);

    /**
     * Returns a code to compare against the TYPE_ constants declared below.
     */
    public int getElementType();

    /**
     * The type codes are distinct ints running from 0 to 6.
     */
    public static final int TYPE_GENERL  = 0;
    public static final int TYPE_GROUP   = 1;
    public static final int TYPE_POPUP   = 2;
    public static final int TYPE_BIRTHDAY_AND_ANNIVERDARY   = 3;
    public static final int TYPE_ORGANIZATION = 4;
    public static final int TYPE_NOTES = 5;
    public static final int TYPE_CHECKBOX = 6;

}
