package com.htc.contacts.model;

import com.htc.contacts.model.AccountType.EditField;
import com.htc.contacts.model.AccountType.EditType;
import com.htc.contacts.model.AccountType.StringInflater;

import java.util.List;

/** How the rows of one mimetype are shown and edited for an {@link AccountType}. */
public class DataKind {
    public String resourcePackageName;
    public String mimeType;
    public int titleRes;
    /** Icon of the kind in resourcePackageName; -1 for none. */
    public int iconRes = -1;
    /** Place of this kind among the others of its account type; also the editor section's id. */
    public int weight;
    public boolean editable;

    public StringInflater actionHeader;
    public StringInflater actionBody;
    /** Whether the detail screen may show social status with rows of this kind. */
    public boolean actionBodySocial;

    /** Column holding the row's type; null when the kind has no types. */
    public String typeColumn;
    /** How many rows of this kind a contact may have; -1 for no limit. */
    public int typeOverallMax = -1;
    public List<EditType> typeList;
    public List<EditField> fieldList;

    public DataKind(String mimeType, int titleRes, int weight, boolean editable) {
        this.mimeType = mimeType;
        this.titleRes = titleRes;
        this.weight = weight;
        this.editable = editable;
    }
}
