package com.htc.contacts.model;

/** An editor view of one data row. */
public interface Editor {
    /** Told when the row of an editor is deleted, or the editor asks for something. */
    public interface EditorListener {
        void onDeleted(Editor editor);

        void onRequest(int request);
    }
}
