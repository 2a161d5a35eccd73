/*
 * Holds the display state of one conversation row in a blocked-message list: thread ids, sender,
 * subject, date text, status flags, counts, message-kind flags and the list group view the row is
 * bound to. The fields are public and are also reached through getters and setters. An instance
 * can be cleared with reset and refilled through either setData overload, so one holder can serve
 * successive rows while keeping its group view.
 */
package com.htc.contacts.blacklist.message;

import android.graphics.Bitmap;

public class ConversationBlockMessageHeader {
    public long mThreadId;
    public String mFrom;
    public String mSubject;
    public boolean mHasAttachment;
    public boolean mIsRead;
    public boolean mHasError;
    public boolean mHasDraft;
    public int mMessageCount;
    public int mUnreadCount;
    public int mPriority;
    /**
     * Raw thread type; isThreadBroadcastType treats the value 1 as broadcast, and
     * getThreadBroadcastType returns it unchanged.
     */
    public int mThreadType;
    public String mDate;
    public long mHtcThreadId = 0;
    public String mMsgType = null;
    public boolean mPrivate = false;
    public boolean mUrgent = false;
    public boolean mBlock = false;
    public boolean mBsending = false;

    public String mName = null;
    public boolean mIsValidAddress = true;
    public long mDateMillisec = 0;
    public boolean mIsSms = false;
    public boolean mIsMms = false;
    public boolean mIsVvm = false;
    public boolean mIsRCS = false;
    /**
     * Has no initializer, so it reads 0 after construction and -1 only after reset.
     */
    public int mMsgBox;

    public HtcListBlockMessageItemComposer.HtcListItemGroup mGroupView = null;
    /**
     * Both start at -1, and reset never touches them, so they keep whatever value was last set.
     */
    public int mBubbleCount = -1;
    public Bitmap mPhoto = null;
    public int mPreviewLine = -1;

    /**
     * Only the group view is set here; mFrom, mSubject and mDate stay null and mIsRead stays false
     * until reset or setData assigns them.
     */
    public ConversationBlockMessageHeader(HtcListBlockMessageItemComposer.HtcListItemGroup group) {
        mGroupView = group;
    }

    /**
     * Clears per-row data to empty values, with mIsRead set to true and mMsgBox to -1. mDate,
     * mGroupView, mPhoto, mBubbleCount and mPreviewLine are left as they were.
     */
    public void reset() {
        mThreadId = 0L;
        mFrom = "";
        mSubject = "";
        mHasAttachment = false;
        mIsRead = true;
        mHasError = false;
        mHasDraft = false;
        mMessageCount = 0;
        mUnreadCount = 0;
        mPriority = 0;
        mThreadType = 0;
        mBlock = false;
        mBsending = false;

        mMsgType = null;
        mHtcThreadId = 0L;
        mPrivate = false;
        mUrgent = false;
        mName = null;
        mIsValidAddress = true;
        mDateMillisec = 0;
        mIsSms = false;
        mIsMms = false;
        mIsVvm = false;
        mIsRCS = false;
        mMsgBox = -1;
    }

    /**
     * Sets the common subset only: mMsgType, mHtcThreadId, mPrivate and mUrgent keep their
     * previous values, so a prior reset decides whether they are cleared.
     */
    public void setData(long thread_id, String sfrom, String ssubject, String date, boolean is_read, boolean bError, boolean bDraft,
            int nmessageCount, int bunreadCount, int priority, int btype, boolean bLock, boolean bSending) {

        mThreadId = thread_id;
        mFrom = sfrom;
        mSubject = ssubject;
        mDate = date;

        mIsRead = is_read;
        mHasError = bError;
        mHasDraft = bDraft;

        mMessageCount = nmessageCount;
        mUnreadCount = bunreadCount;

        mPriority = priority;

        mThreadType = btype;
        mBlock = bLock;
        mBsending = bSending;
    }

    /**
     * Sets everything the shorter overload sets, plus message type, the second thread id and the
     * private and urgent flags. Neither overload writes mHasAttachment, mName, mDateMillisec or
     * the SMS, MMS, VVM and RCS flags.
     */
    public void setData(String msg_type, long htc_thread_id, long thread_id, String sfrom,
            String ssubject, String date, boolean is_read, boolean bError, boolean bDraft,
            int nmessageCount, int bunreadCount, int priority, boolean bprivate, boolean burgent,
            int btype, boolean bLock, boolean bSending) {

        mMsgType = msg_type;
        mHtcThreadId = htc_thread_id;
        mThreadId = thread_id;

        mFrom = sfrom;
        mSubject = ssubject;
        mDate = date;

        mIsRead = is_read;
        mHasError = bError;
        mHasDraft = bDraft;

        mMessageCount = nmessageCount;
        mUnreadCount = bunreadCount;

        mPriority = priority;

        mPrivate = bprivate;
        mUrgent = burgent;

        mThreadType = btype;
        mBlock = bLock;
        mBsending = bSending;

    }

    public long getThreadId() {
        return mThreadId;
    }

    public void setThreadId(long nThreadID) {
        mThreadId = nThreadID;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String ntDate) {
        mDate = ntDate;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String sfrom) {
        mFrom = sfrom;
    }

    public int getThreadBroadcastType() {
        return mThreadType;
    }

    // thread type 1 marks a broadcast thread
    public boolean isThreadBroadcastType() {
        return mThreadType == 1;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String ssubject) {
        mSubject = ssubject;
    }

    public boolean hasAttachment() {
        return mHasAttachment;
    }

    public void setHasAttachment(boolean nhasAttach) {
        mHasAttachment = nhasAttach;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean read) {
        mIsRead = read;
    }

    public boolean hasError() {
        return mHasError;
    }

    public boolean hasDraft() {
        return mHasDraft;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Returns mBlock, which both setData overloads fill from their bLock argument.
     */
    public boolean getLockStatus() {
        return mBlock;
    }

    public boolean getSendingStatus() {
        return mBsending;
    }

    @Override
    public String toString() {
        // Reads through the getters, so a null sender or subject prints as the text null.
        return "[ConversationHeader from:" + getFrom() + " subject:" + getSubject() + "]";
    }
}
