package com.htc.contacts.widget;

/**
 * A row tag naming the kind of row it is; a divider is drawn between two rows unless both are of the
 * same kind.
 */
public class SimpleHtcListItemSeparable {
    private final String mSeparateID;
    private final boolean mIsReverseGroupPosition;

    public SimpleHtcListItemSeparable(String title) {
        this(title, false);
    }

    public SimpleHtcListItemSeparable(String title, boolean isReverseGroupPosition) {
        mSeparateID = title;
        mIsReverseGroupPosition = isReverseGroupPosition;
    }

    public String getSeparateID() {
        return mSeparateID;
    }

    public boolean isReverseGroupPosition() {
        return mIsReverseGroupPosition;
    }

    public boolean shouldSeparate(Object listItem) {
        return !(listItem instanceof SimpleHtcListItemSeparable)
                || !mSeparateID.equals(((SimpleHtcListItemSeparable) listItem).mSeparateID);
    }
}
