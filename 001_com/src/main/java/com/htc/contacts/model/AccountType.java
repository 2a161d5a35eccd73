package com.htc.contacts.model;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * What one account type (with its data set) can hold: its label and icon, and for each mimetype
 * the {@link DataKind} that says how rows of that kind are shown and edited.
 */
public abstract class AccountType extends ContactsSource {
    public String accountType;
    public String dataSet;
    /** Package whose resources titleRes and iconRes name; null for this app's own types. */
    public String resourcePackageName;
    public String syncAdapterPackageName;
    public int titleRes = -1;
    public int iconRes = -1;

    private final ArrayList<DataKind> mKinds = new ArrayList<DataKind>();
    private final HashMap<String, DataKind> mMimeKinds = new HashMap<String, DataKind>();

    /** Whether this type only adds data to contacts of other accounts (an extension package). */
    public boolean isExtension() {
        return false;
    }

    /** Whether contacts of this type may be written by this app. */
    public abstract boolean areContactsWritable();

    public String getInviteContactActivityClassName() {
        return null;
    }

    /** The label of the invite action; none unless the type can invite. */
    public CharSequence getInviteContactActionLabel(Context context) {
        return null;
    }

    /** The account's name as the account lists show it under the type's label. */
    public String getDispalyAccountName(Context context, String accountName) {
        return accountName;
    }

    public CharSequence getDisplayLabel(Context context) {
        if (titleRes != -1 && titleRes != 0) {
            if (syncAdapterPackageName != null) {
                CharSequence label = context.getPackageManager().getText(syncAdapterPackageName, titleRes, null);
                if (label != null) {
                    return label;
                }
            } else {
                return context.getText(titleRes);
            }
        }
        return accountType;
    }

    public Drawable getDisplayIcon(Context context) {
        if (iconRes == -1 || iconRes == 0) {
            return null;
        }
        if (syncAdapterPackageName != null) {
            return context.getPackageManager().getDrawable(syncAdapterPackageName, iconRes, null);
        }
        return context.getDrawable(iconRes);
    }

    public DataKind addKind(DataKind kind) {
        kind.resourcePackageName = resourcePackageName;
        mKinds.add(kind);
        mMimeKinds.put(kind.mimeType, kind);
        return kind;
    }

    @Override
    public DataKind getKindForMimetype(String mimeType) {
        return mMimeKinds.get(mimeType);
    }

    /** The kinds of this type in the order of their weight. */
    public ArrayList<DataKind> getSortedDataKinds() {
        Collections.sort(mKinds, new Comparator<DataKind>() {
            public int compare(DataKind a, DataKind b) {
                return a.weight - b.weight;
            }
        });
        return mKinds;
    }

    /** Builds text from the values of one data row, e.g. the label of its type. */
    public interface StringInflater {
        CharSequence inflateUsing(Context context, ContentValues values);
    }

    /** One choice of a data row's type column. */
    public static class EditType {
        public int rawValue;
        public int labelRes;
        /** Column holding a custom label when this type lets the user type one. */
        public String customColumn;
        /** How many rows of this type a contact may have; -1 for no limit. */
        public int specificMax = -1;

        public EditType(int rawValue, int labelRes) {
            this.rawValue = rawValue;
            this.labelRes = labelRes;
        }

        public EditType setCustomColumn(String column) {
            customColumn = column;
            return this;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof EditType && ((EditType) object).rawValue == rawValue;
        }

        @Override
        public int hashCode() {
            return rawValue;
        }
    }

    /** One editable column of a data row. */
    public static class EditField {
        public String column;
        public int titleRes;
        public int inputType;

        public EditField(String column, int titleRes, int inputType) {
            this.column = column;
            this.titleRes = titleRes;
            this.inputType = inputType;
        }
    }

    /** Orders account types by their display label, as the user reads them. */
    public static class DisplayLabelComparator implements Comparator<AccountType> {
        private final Context mContext;
        private final Collator mCollator = Collator.getInstance();

        public DisplayLabelComparator(Context context) {
            mContext = context;
        }

        private String label(AccountType type) {
            CharSequence label = type.getDisplayLabel(mContext);
            return TextUtils.isEmpty(label) ? "" : label.toString();
        }

        public int compare(AccountType a, AccountType b) {
            return mCollator.compare(label(a), label(b));
        }
    }

}
