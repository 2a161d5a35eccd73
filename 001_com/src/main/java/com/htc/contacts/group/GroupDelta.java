/*
 * One raw group row behind a group that GroupEntity reads: its id, account, source and system ids,
 * notes (or, for the phone book account, its icon) and deleted flag.
 */
package com.htc.contacts.group;

import android.graphics.Bitmap;

public class GroupDelta {
    public long mId;
    public String mAccountName;
    public String mAccountType;
    public String mSourceId;
    public String mSystemId;
    public String mNotes;
    public Bitmap mTiIcon;
    public int mIsDeleted;
}
