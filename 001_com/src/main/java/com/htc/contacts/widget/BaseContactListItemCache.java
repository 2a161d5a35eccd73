package com.htc.contacts.widget;

import android.database.CharArrayBuffer;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItemBubbleCount;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

/** The views of a contact row that an adapter binds, kept as the row's tag so a recycled row is not searched again. */
public class BaseContactListItemCache {
    public HtcListItem2LineTextIcon mListItem2LineText;
    public HtcListItemQuickContactBadge mListItemQuickContactBadge;
    public HtcCheckBox mListItemCheckBox;
    public HtcDeleteButton mListItemDeleteButton;
    public HtcListItemBubbleCount mBubbleCount;
    public HtcIconButton mIconButton;
    public HtcIconButton mIconButton2;
    /** The display name copied from the cursor without making a String. */
    public CharArrayBuffer primaryBuffer = new CharArrayBuffer(128);
}
