package com.htc.contacts.model;

/** A view that shows the editor sections of the kinds of a contact. */
public interface KindSectionViewUpdate {
    /** Told by a section after rows of its kind were added or deleted. */
    void onUpdate(DataKind updateKind);
}
