/*
 * Produces display text for one values row of an entity under a data kind; the second variant also
 * takes a DelayStringCallback.
 */
package com.htc.contacts.ui.widget;

import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityDelta;

public interface EditorItemDisplay {

    public String obtainDisplayString(DataKind kind, EntityDelta.ValuesDelta entry, EntityDelta state);
    public String obtainDisplayStringDelayed(DataKind kind, EntityDelta.ValuesDelta entry, EntityDelta state,DelayStringCallback cb);
}
