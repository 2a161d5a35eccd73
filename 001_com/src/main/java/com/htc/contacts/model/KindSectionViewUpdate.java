package com.htc.contacts.model;

/** A view that shows the editor sections of the kinds of a contact. */
public interface KindSectionViewUpdate {
}
