/*
 * Turns a cursor of blocked message conversations into list rows, one row per conversation, with a
 * name, a two-line preview, a date stamp, an avatar and up to four status badges. newView builds a
 * row and attaches a ConversationBlockMessageHeader as its tag. bindView then fills that header
 * from the cursor in one of two column layouts, chosen by the simple-mode flag, and draws the row
 * through bind and postBind. Contact names and photos come from a content-provider lookup per
 * address. A static holder passes the last lookup result from the name step to the photo step of
 * the same bind. The static helpers for timestamps, phone-number filtering and vCard detection
 * work on their own and are public where other classes can call them.
 */
package com.htc.contacts.blacklist.message;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.htc.contacts.quickcontact.JsonCreatorAndParser;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItem7Badges1LineBottomStamp;
import com.htc.lib1.cc.widget.HtcListItemMessageBody;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.QuickContactBadge;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;
import com.htc.wrap.messaging.com.google.android.mms.pdu.CharacterSets;
import com.htc.wrap.messaging.com.google.android.mms.pdu.EncodedStringValue;
import com.htc.wrap.messaging.com.google.android.mms.pdu.PduHeaders;
import com.htc.wrap.messaging.com.google.android.mms.pdu.PduPersister;

import java.util.Locale;

public class HtcMessageBlackListAdapter extends CursorAdapter {

    /**
     * The two tags isSmsVcard looks for: a body must start with the first tag and contain the
     * second.
     */
    private static final String VCARD_BEGIN_TAG = "BEGIN:VCARD";
    private static final String VCARD_END_TAG = "END:VCARD";

    private static final String TAG = "HtcMessageBlackListAdapter";

    /* Modes */
    private final static int MODE_MMS_SMS = 1;

    /**
     * These static caches are shared by every adapter instance and are filled lazily by
     * getDefaultPhoto and getGroupPhoto.
     */
    private static Drawable mDefaultPhoto = null;
    private static Bitmap mGroupPhoto = null;
    private static Bitmap mGroupPhotoInCompose = null;
    /**
     * getContactName sets this when it queries a real address, and bind reads it right afterwards
     * in its setContactPhoto call. Because it is static, it holds whichever lookup ran last across
     * all instances.
     */
    private static HtcWrapTelephony.NamePhoto tempNamePhoto;

    /**
     * getNamePhoto queries this provider path with the encoded address appended and reads column 0
     * as the contact id and column 1 as the display name.
     */
    private final static Uri GET_CONTACT_INFO_V2_URI = Uri.parse("content://mms-sms-v2/get-ContactInfo");

    /**
     * Footer state that removeGetMoreView clears when it takes the footer off the list.
     */
    boolean mbShowFoot = false;
    View m_vFooter = null;
    private boolean mAutoQuery = true;

    /**
     * Set only by init, which the constructor calls with MODE_MMS_SMS.
     */
    private int mMode;

    /**
     * The order here fixes the simple-mode indices below: "recipient_address" is at 9,
     * "transport_type" at 12, "msg_box" at 13, and so on. Moving a column means updating the
     * matching COLUMN_ constant.
     */
    final static String[] PROJECTION = new String[] { "_id", "message_count", "recipient_ids" /* 2 */,
            "date", "read", "snippet", "snippet_cs",
            "error"/* 7 */, "unread_count" /* 8 */, "recipient_address" /* 9 */,
            "priority" /* 10 */, "type" /* 11 */,
            "transport_type" /* 12 */, "msg_box" /* 13 */,
            "locked" /* 14 */, "name" /* 15 */,
            "err_type" /* 16 */, "date2" /* 17 */
    };

    final static int COLUMN_ID = 0;
    final static int COLUMN_MESSAGE_COUNT = 1;
    final static int COLUMN_RECIPIENTS_IDS = 2;
    final static int COLUMN_DATE = 3;
    final static int COLUMN_READ = 4;
    final static int COLUMN_SNIPPET = 5;
    final static int COLUMN_SNIPPET_CHARSET = 6;
    final static int COLUMN_ERROR = 7;
    final static int COLUMN_UNREAD_COUNT = 8;
    /**
     * Index 12 is "transport_type" in PROJECTION. extractDataFromCursor reads it as the
     * sms/mms/rcs discriminator.
     */
    final static int COLUMN_TYPE_DISCRIMINATOR = 12;
    final static int COLUMN_PRIORITY = 10;
    final static int COLUMN_TYPE = 11;

    /**
     * These indices belong to the non-simple cursor layout. Their values overlap with the
     * simple-mode ones; for example, 9 is the mms subject charset here but the recipient address
     * in PROJECTION.
     */
    final static int COLUMN_MESSAGE_TYPE = 0;
    final static int COLUMN_MESSAGE_ID = 1;
    final static int COLUMN_THREAD_ID = 2;
    final static int COLUMN_SMS_ADDRESS = 3;
    final static int COLUMN_SMS_BODY = 4;
    final static int COLUMN_SMS_DATE = 5;
    final static int COLUMN_SMS_READ = 6;
    final static int COLUMN_SMS_TYPE = 7;

    final static int COLUMN_MMS_SUBJECT = 8;
    final static int COLUMN_MMS_SUBJECT_CHARSET = 9;
    final static int COLUMN_MMS_DATE = 10;
    final static int COLUMN_MMS_READ = 11;
    /**
     * This is a simple-mode index, matching "recipient_address" at position 9 of PROJECTION, even
     * though it sits among the non-simple ones.
     */
    final static int COLUMN_RECIPIENT_ADDRESS = 9;

    final static int COLUMN_MESSAGE_BOX = 13;
    final static int COLUMN_LOCKED = 14;
    final static int COLUMN_NAME = 15;
    // error type for mms
    final static int COLUMN__ERROR_TYPE = 16;

    static String sEnd = "  ";
    /**
     * filterPhoneNumber strips these characters, and isPhoneNumber accepts them.
     */
    private final static String PHONE_NUMBER_SEPARATORS = " ()-./";
    /**
     * One day in milliseconds, 86,400,000. It is used to bound the today and this-week windows in
     * formatTimeStampStringEx.
     */
    static int s_nOneDayMillis = 24 * 60 * 60 * 1000;
    /**
     * Chosen once at construction, this decides which column layout extractDataFromCursor reads
     * for every row.
     */
    private final boolean mSimpleMode;

    /**
     * Constructor of HtcMessageBlackListAdapter .
     * 
     * @param cr ContentResolver (not used).
     * @param frg Fragment hosting the list; its activity is used to create views.
     * @param c Cursor with the blocked conversations.
     * @param isSimpleMode indicates whether to display in simple mode.
     */
    public HtcMessageBlackListAdapter(final ContentResolver cr,
            Fragment frg, Cursor c, final boolean isSimpleMode) {
        // The third argument is CursorAdapter's autoRequery flag. With false, the adapter does not
        // requery on its own when the content changes.
        super(frg.getActivity(), c, false);
        this.mSimpleMode = isSimpleMode;
        this.caller_fragment = frg;
        this.mContext = frg.getActivity();
        init(frg, MODE_MMS_SMS);
    }

    private Context mContext;
    private Fragment caller_fragment;

    private void init(Fragment frg, int mode) {

        mMode = mode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newListItemView(context, cursor, parent);
    }

    /**
     * Each call builds a fresh row, because view starts as null and the composer branch always
     * runs. The header attached as the tag is what bindView pulls back and refills for every
     * position the view is reused for.
     */
    public static View newListItemView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        HtcListBlockMessageItemComposer.HtcListItemGroup group = null;

        if (view == null) {
            group = HtcListBlockMessageItemComposer.createConversationListItem(context);
            view = group.ListItem;
        }

        ConversationBlockMessageHeader ch = new ConversationBlockMessageHeader(group);
        // Starts the preview at two lines. postBind sets the same value when the date text
        // changes, and bind limits the secondary text to two lines.
        ch.mPreviewLine = 2;
        view.setTag(ch);

        if(group != null){
            HtcListItemMessageBody tlItem = group.ThreadListItem;
            HtcListItem2LineText text = group.Text;
            HtcListItem7Badges1LineBottomStamp stamp = group.Stamp;
        }


        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views are recycled, so reset clears the previous row's data before this row's values are
        // written.
        ConversationBlockMessageHeader ch = (ConversationBlockMessageHeader) view.getTag();
        ch.reset();

        // get data from cursor
        extractDataFromCursor(context, cursor, ch);

        // The column is looked up by name, so it works in either layout. If it is missing, mMsgBox
        // keeps the value reset left, and bind adds the "me" prefix only when mMsgBox is above -1.
        int msgBoxIndex = cursor.getColumnIndex("msg_box");
        if (msgBoxIndex > -1) {
            ch.mMsgBox = cursor.getInt(msgBoxIndex);
        } // end of if

        // The order matters. setDisplayAddress swaps a null or empty address for the anonymous
        // label before bind splits and tests the address, and setSubject supplies placeholder text
        // before bind builds the preview.
        setDisplayAddress(context, ch.mFrom, ch);
        setSubject(context, ch);
        bind(view, context, ch);
        postBind(0, view, context, ch);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no cursor the adapter returns null instead of delegating. Otherwise CursorAdapter
        // moves to the position and calls newView or bindView.
        Cursor cursor = getCursor();

        if (cursor != null) {
            return super.getView(position, convertView, parent);

        }
        return null;
    }

    void removeGetMoreView(HtcListView hlvList) {

        // Removal happens only when a footer was created and the list currently has at least one
        // footer.
        if (m_vFooter != null && hlvList.getFooterViewsCount() > 0) {
            hlvList.removeFooterView(m_vFooter);
            mbShowFoot = false;
        }

    }

    /**
     * extract data by pre-assigned data index
     */
    private void extractDataFromCursor(Context context, Cursor cursor, ConversationBlockMessageHeader ch) {

        // Simple mode reads the conversation-level PROJECTION layout. The other branch reads a
        // per-message layout where column 0 names the type and sms and mms fields sit in separate
        // columns.
        if (mSimpleMode) {

            ch.mThreadId = cursor.getLong(COLUMN_ID);

            ch.mFrom = cursor.getString(COLUMN_RECIPIENT_ADDRESS);
            ch.mSubject = extractEncStrFromCursor(cursor, COLUMN_SNIPPET, COLUMN_SNIPPET_CHARSET);
            ch.mDateMillisec = cursor.getLong(COLUMN_DATE);
            ch.mHasError = (cursor.getInt(COLUMN_ERROR) != 0);
            ch.mMessageCount = cursor.getInt(COLUMN_MESSAGE_COUNT);
            // If the unread count cannot be read as a number, it falls back to 0, which also makes
            // the row count as read below.
            try {
                ch.mUnreadCount = cursor.getInt(COLUMN_UNREAD_COUNT);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ch.mUnreadCount = 0;
            }
            // A simple-mode row counts as read exactly when it has no unread messages.
            ch.mIsRead = (ch.mUnreadCount == 0);
            ch.mPriority = cursor.getInt(COLUMN_PRIORITY);
            ch.mThreadType = cursor.getInt(COLUMN_TYPE);

            // The locked column must be exactly 1 to set the lock badge later in bind.
            ch.mBlock = (cursor.getInt(COLUMN_LOCKED) == 1);
            ch.mName = cursor.getString(COLUMN_NAME);

            String msg_type;
            msg_type = cursor.getString(COLUMN_TYPE_DISCRIMINATOR);
            int box = cursor.getInt(COLUMN_MESSAGE_BOX);
            // Which msg_box values count as still sending depends on the type. sms accepts 200, 4
            // or 6, mms only 4, and rcs only 6.
            if ("sms".equals(msg_type)) {
                ch.mIsSms = true;
                ch.mBsending = (box == 200)
                        || (box == 4)
                        || (box == 6);
            } else if ("mms".equals(msg_type)) {
                ch.mIsMms = true;
                // For an mms that is still sending, an err_type of 10 or more replaces the error
                // flag from the error column and clears the sending flag. For example, box 4 with
                // err_type 12 ends with hasError true and sending false, while err_type 3 ends
                // with hasError false.
                ch.mBsending = (box == 4);
                if (ch.mBsending) {
                    ch.mHasError = hasMmsError(cursor.getInt(COLUMN__ERROR_TYPE));
                    if (ch.mHasError)
                        ch.mBsending = false;
                } // end of if
            } else if (RCSeUtils.getRCSServiceCapability()
                    && "rcs".equals(msg_type)) {
                ch.mIsRCS = true;
                ch.mBsending = (box == 6);
            } else
                LogTag.d(TAG, "can not get real message type, msg_type> " + msg_type);

        } // end of if
        else {
            // params using other format

            ch.mThreadId = cursor.getLong(COLUMN_THREAD_ID);

            String msg_type;
            msg_type = cursor.getString(COLUMN_MESSAGE_TYPE);
            if ("sms".equals(msg_type)) {
                ch.mIsSms = true;
                ch.mFrom = cursor.getString(COLUMN_SMS_ADDRESS);
                ch.mSubject = cursor.getString(COLUMN_SMS_BODY);
                ch.mDateMillisec = cursor.getLong(COLUMN_SMS_DATE);
                ch.mIsRead = (cursor.getInt(COLUMN_SMS_READ) != 0);
            } else if ("mms".equals(msg_type)) {
                ch.mIsMms = true;
                // mms rows take the address from a lookup by thread id, because this layout has no
                // mms address column.
                ch.mFrom = HtcMessageBlackListFragment.getAddressByThreadId(context, ch.mThreadId);
                ch.mSubject = extractEncStrFromCursor(cursor, COLUMN_MMS_SUBJECT, COLUMN_MMS_SUBJECT_CHARSET);
                // The mms date is scaled by 1000 to match the millisecond sms date. For example,
                // 1,500,000,000 becomes 1,500,000,000,000.
                ch.mDateMillisec = cursor.getLong(COLUMN_MMS_DATE) * 1000L;
                ch.mIsRead = (cursor.getInt(COLUMN_MMS_READ) != 0);
            }

        }

    }

    /**
     * Draws one row from the filled header in this order: name, read color bar, preview text,
     * unread bubble, avatar and badge click target, then badge slots 0 (lock), 1 (sending or
     * error), 2 (priority) and 3 (mms).
     */
    private void bind(View view, Context context, ConversationBlockMessageHeader ch) {
        HtcListBlockMessageItemComposer.HtcListItemGroup group = ch.mGroupView;
        HtcListItem listItem = (HtcListItem) group.ListItem;
        HtcListItem2LineText listItemText = group.Text;
        HtcListItem7Badges1LineBottomStamp stamp = group.Stamp;
        ImageView imageView = group.Badge.getBadge();
        boolean imageDrawable = false;

        String cachedContactName;
        boolean read = ch.isRead();

        // A ';' in the address marks a group thread. If the name list is missing or its count
        // differs from the address count, the addresses themselves are passed as names. Resolved
        // names are joined with ';'; for example, "a;;b" yields "NameA;NameB".
        if (ch.getFrom().contains(";")) {
            // This marks the row as a group, so setContactPhoto and setNoContactPhotoIconOnClick
            // show the group icon.
            imageDrawable = true;
            String strRecipientAddress[] = ch.getFrom().split(";");
            String strRecipientName[] = null;
            if (ch.mName != null) {
                strRecipientName = ch.mName.split(";");
            }
            if ((strRecipientName == null) || (strRecipientName.length != strRecipientAddress.length)) {
                strRecipientName = strRecipientAddress;
            }
            cachedContactName = "";
            for (int i = 0; i < strRecipientAddress.length; i++) {
                // Empty segments, such as those from ";;", are skipped.
                if (strRecipientAddress[i].length() > 0) {
                    // Group
                    if (cachedContactName.length() == 0)
                        cachedContactName += getContactName(context, strRecipientAddress[i], strRecipientName[i]);
                    else
                        cachedContactName += ";" + getContactName(context, strRecipientAddress[i], strRecipientName[i]);
                }
            }
        } // end of Group chat
        else if (((ch.getThreadId() > 0) && (ch.getThreadId() < 100000000))
                || (RCSeUtils.getRCSServiceCapability() && ch.mIsRCS)) {
            // Single
            cachedContactName = getContactName(mContext, ch.getFrom(), ch.mName);
        } else {
            // unAdded
            cachedContactName = getNotInContactName(mContext, ch.getFrom());
        }
        // A name lookup can return null, for example when the provider query threw. The row then
        // shows an empty name instead of failing.
        if (cachedContactName == null) {
            LogTag.d(TAG, "name is null>> from: " + ch.getFrom() + " name: " + ch.mName);
            cachedContactName = "";
        }

        listItemText.setPrimaryText(cachedContactName.toString());

        // An unread conversation gets the color bar. A read one has it turned off so a recycled
        // view does not keep it.
        if (read) {
            listItem.setColorBarEnabled(false);
        } else {
            listItem.setColorBarEnabled(true);
        }

        CharSequence subject;
        subject = new SpannableStringBuilder("");
        if (ch.getSubject() != null) {
            // smiley spans
            MessageSmileyParserOne smileyParser = MessageSmileyParserOne.getInstance(mContext);

            String subject_me = ch.getSubject();
            // Outgoing messages get the nn_me string plus ": " as a prefix. The box values that
            // count as outgoing differ by type: sms uses 5, 4, 6 or 2, mms uses 2 or 4, and rcs
            // uses the thread type instead.
            if(ch.mMsgBox > -1) {
                int msgbox = ch.mMsgBox;
                boolean bMe = false;
                if(ch.mIsSms) {
                    if(msgbox == 5 || msgbox == 4 || msgbox == 6 || msgbox == 2) {
                        bMe = true;
                    }
                } else if(ch.mIsMms) {
                    if(msgbox == 2 || msgbox == 4) {
                        bMe = true;
                    }
                } else if(RCSeUtils.getRCSServiceCapability() && ch.mIsRCS) {
                    if(ch.mThreadType == 1 || ch.mThreadType == 7 || ch.mThreadType == 13) {
                        bMe = true;
                    }

                    // rcs thread types 12 and 13 show the location string, and 6 and 7 show the
                    // file-transfer string. Types 7 and 13 are also outgoing, so a type 13 row
                    // reads as the me label, ": ", then the location text.
                    if(ch.mThreadType == 12 || ch.mThreadType == 13) {

                        subject_me  = mContext.getString(R.string.item_str_rcs_location_NonBranding);

                    } else if(ch.mThreadType == 6 || ch.mThreadType == 7) {

                        subject_me  = mContext.getString(R.string.rcs_file_transfer_log);
                    }
                }
                if(bMe) {
                    subject_me = mContext.getString(R.string.nn_me) + ": " + subject_me;
                }
            }
            // Smiley spans are added after the prefix, so the prefix text goes through the parser
            // too.
            subject = (SpannableStringBuilder) smileyParser.addSmileySpans(subject_me);

            ((SpannableStringBuilder) subject).removeSpan(HideReturnsTransformationMethod.getInstance());
        }

        // The preview may wrap, up to two lines.
        listItemText.setSecondaryTextSingleLine(false);
        listItemText.getSecondaryTextView().setMaxLines(2);
        listItemText.setSecondaryText(subject);
        listItemText.setPrimaryTextStyle(R.style.list_primary_m_bold);

        // set unread indicator
        int unreadCount = ch.getUnreadCount();
        // A single unread message sets the bubble count to 0, while two or more show the number.
        // For example, 1 gives 0 and 5 gives 5.
        if (unreadCount > 0) {
            int number = unreadCount;
            if (unreadCount <= 1) {
                number = 0;
            }
            try {
                if (unreadCount <= 1) {
                    stamp.setBubbleCount(number);
                } else {
                    stamp.setBubbleCount(number);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        }
        // if bubble count is 0 -> not show
        else {
            try {
                // With no unread messages, the bubble is cleared only when the count stored at the
                // end of the last bind on this header was not already zero.
                if (ch.mBubbleCount != unreadCount) {
                    stamp.setBubbleCount(0);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // This count is stored on the header for the comparison above on the next bind.
        ch.mBubbleCount = unreadCount;

        // Separators are stripped before the address is used for the badge's temporary contact
        // URI.
        String fromAddress = filterPhoneNumber(ch.getFrom());
        // Same single-row test as the name step. For single rows the badge URI is built from the
        // thread id, and the photo comes from tempNamePhoto, which the name step just set.
        if (((ch.getThreadId() > 0) && (ch.getThreadId() < 100000000))
                || (RCSeUtils.getRCSServiceCapability() && ch.mIsRCS)) {
            // Single
            setPhotoIconOnClick(fromAddress, imageView, ch.getThreadId(), ch);
            setContactPhoto(context, fromAddress, tempNamePhoto, imageView, imageDrawable, false, false, ch);
        } else {
            // unAdded
            setNoContactPhotoIconOnClick(context, fromAddress, imageView, ch, imageDrawable);
        }
        // set locked status
        if (ch.mMsgType == null) {
            if (ch.getLockStatus()) {
                stamp.setBadgeImageResource(0, ResourcesUtils.IndicatorIcon.getMessageLockIcon());
                stamp.setBadgeState(0, true);
            }

            else {
                stamp.setBadgeState(0, false);
            }
        } else {
            stamp.setBadgeState(0, false);
        }
        // set sending status
        if (ch.mMsgType == null) {
            // Sending takes precedence over error, so a row that is both shows only the sending
            // icon in slot 1.
            if (ch.getSendingStatus()) {
                stamp.setBadgeImageResource(1, ResourcesUtils.IndicatorIcon.getMessageSendingIcon());
                stamp.setBadgeState(1, true);
            }

            else if (ch.hasError()) {
                stamp.setBadgeImageResource(1, ResourcesUtils.IndicatorIcon
                        .getMessageUndeliveredIcon());
                stamp.setBadgeState(1, true);
            }

            else {
                stamp.setBadgeState(1, false);
            }
        } else if (!ch.mMsgType.equals("vvm")) {
            stamp.setBadgeState(1, false);
        }
        // end set sending status
        // set priority status
        if (ch.mMsgType == null) {
            // Only high and low priority set an image in slot 2 and turn it on. Any other positive
            // value, or zero, turns slot 2 off.
            if (ch.getPriority() > 0) {
                int priority = ch.getPriority();
                if (priority == PduHeaders.PRIORITY_HIGH) {
                    stamp.setBadgeImageResource(2, ResourcesUtils.MailBadgesIcon.getHighPriorityIcon());
                } else if (priority == PduHeaders.PRIORITY_LOW) {
                    stamp.setBadgeImageResource(2, ResourcesUtils.IndicatorIcon.getMessageUndeliveredIcon());
                } else {
                    stamp.setBadgeState(2, false);
                }

                // The badge is switched on only for high or low priority, which set slot 2's image.
                if (priority == PduHeaders.PRIORITY_HIGH || priority == PduHeaders.PRIORITY_LOW) {
                    stamp.setBadgeState(2, true);
                }
            } else {
                stamp.setBadgeState(2, false);
            }

        }// end if(ch.mMsgType == null)
        else {
            // For "vvm" rows, slot 2 follows the urgent flag instead of the priority.
            if (ch.mMsgType.equals("vvm")) {
                if (ch.mUrgent) {
                    stamp.setBadgeImageResource(2, ResourcesUtils.MailBadgesIcon.getHighPriorityIcon());
                    stamp.setBadgeState(2, true);
                } else {
                    stamp.setBadgeState(2, false);
                }
            } else {
                stamp.setBadgeState(2, false);
            }
        }

        // The mms indicator in slot 3 is touched only when the feature is enabled. Otherwise it
        // keeps whatever state it had.
        if (FeatureUtil.showMmsIndicator()) {
            if (ch.mIsMms) {
                stamp.setBadgeState(3, true);
            } else {
                stamp.setBadgeState(3, false);
            }
        }

    }

    /**
     * Formats the date with the time included and pushes it to the stamp only when the text
     * differs from the one cached on the header, so unchanged rows skip the update.
     */
    private void postBind(long count, View view, Context context, ConversationBlockMessageHeader ch) {

        boolean timeChanged = false;

        String date = formatTimeStampStringEx(context, ch.mDateMillisec, true);

        if (ch.mDate == null || (ch.mDate != null && !ch.mDate.equals(date))) {
            timeChanged = true;
        }
        if (timeChanged) {
            ch.mDate = date;
            ch.mPreviewLine = 2;
            HtcListBlockMessageItemComposer.HtcListItemGroup group = ch.mGroupView;
            group.Stamp.setTextStamp(ch.getDate());

        }

    }

    /**
     * Returns "" for an empty value and the raw string when the charset is ANY_CHARSET. Otherwise
     * the string is turned back into bytes and decoded with the stored charset.
     */
    public static String extractEncStrFromCursor(
            Cursor cursor, int columnRawBytes, int columnCharset) {
        String rawBytes = cursor.getString(columnRawBytes);
        int charset = cursor.getInt(columnCharset);

        if (TextUtils.isEmpty(rawBytes)) {
            return "";
        } else if (charset == CharacterSets.ANY_CHARSET) {
            return rawBytes;
        } else {
            return new EncodedStringValue(charset, PduPersister.getBytes(rawBytes)).getString();
        }
    }

    private boolean hasMmsError(int error_type) {
        // err_type values of 10 and above count as errors: 9 gives false and 10 gives true.
        return error_type >= 10;
    }

    private void setDisplayAddress(Context context, String address, ConversationBlockMessageHeader ch) {
        // Replaces a null or empty address with the anonymous label and marks it invalid. Later
        // steps then match that label instead of an empty string.
        if (TextUtils.isEmpty(address)) {
            // the address may be empty
            // if it is anonymous sender
            ch.mFrom = context.getString(R.string.anonymous_recipient);
            ch.mIsValidAddress = false;
        }
    }

    private void setSubject(Context context, ConversationBlockMessageHeader ch) {
        // An sms that is a vCard gets a fixed label. A blank or whitespace-only subject becomes ""
        // for sms, the unread or read notice for mms, and the read notice for any other type.
        if (ch.mIsSms && isSmsVcard(ch.mSubject)) {
            ch.mSubject = context.getString(R.string.htc_attach_vcard_contact);
        } else if (TextUtils.isEmpty(ch.mSubject) || TextUtils.isEmpty(ch.mSubject.trim())) {
            // set default subject text if we
            // really have nothing to display
            if (ch.mIsSms) {
                ch.mSubject = "";
            } else {
                if (ch.mIsMms) {
                    if (!ch.mIsRead) {
                        ch.mSubject = context.getString(R.string.mms_notify_subject);
                    } else {
                        ch.mSubject = context.getString(R.string.mms_notify_subject_read);
                    }
                } else {
                    ch.mSubject = context.getString(R.string.mms_notify_subject_read);
                }
            }
        } // end of else if
    }

    /**
     * The anonymous and "me" labels are returned directly. Any other address goes through
     * getNamePhoto, which also stores the result in tempNamePhoto for bind's photo step.
     */
    private String getContactName(Context context, String strAddress, String strName) {
        if ((TextUtils.isEmpty(strAddress))
                || (strAddress.equals(context
                        .getString(R.string.anonymous_recipient))))
        {
            strName = context.getString(R.string.anonymous_recipient);

        }
        else if (strAddress.equals(context.getString(R.string.nn_me))) {
            strName = context.getString(R.string.nn_me);
        }
        else if (!TextUtils.isEmpty(strAddress)) {
            tempNamePhoto = getNamePhoto(context, strAddress);
            strName = tempNamePhoto.getName();

        }
        return strName;
    }

    /**
     * No lookup is made here: the address is returned as is, unless it is empty or matches one of
     * the two labels, in which case the label is returned.
     */
    private String getNotInContactName(Context context, String strAddress) {
        if ((TextUtils.isEmpty(strAddress))
                || (strAddress.equals(context
                        .getString(R.string.anonymous_recipient))))
        {

            strAddress = context.getString(R.string.anonymous_recipient);

        }
        else if (strAddress.equals(context.getString(R.string.nn_me))) {
            strAddress = context.getString(R.string.nn_me);
        }
        else if (TextUtils.isEmpty(strAddress)) {

        }
        return strAddress;
    }

    /**
     * A null context or empty address gives an empty holder. A matching provider row supplies the
     * id and name, and no row or a null cursor uses the address as the name. A SecurityException
     * leaves the name unset, and a photo is loaded only for a positive contact id.
     */
    public static HtcWrapTelephony.NamePhoto getNamePhoto(Context context, String strAddress) {
        HtcWrapTelephony.NamePhoto mdata = new HtcWrapTelephony.NamePhoto();
        if (context == null) {
            return mdata;
        }
        if (strAddress != null && strAddress.length() > 0) {
            Cursor cr = null;
            try {
                // The address is encoded as a single path segment. For example, "+1 555" becomes
                // "%2B1%20555", so '+' and spaces reach the provider intact.
                Uri uri = Uri.withAppendedPath(GET_CONTACT_INFO_V2_URI, Uri.encode(strAddress));
                cr = context.getContentResolver().query(uri, null, null, null, null);
                if (cr != null) {
                    if (cr.getCount() > 0 && cr.moveToFirst()) {
                        long personID = cr.getLong(0);
                        String namePhone = cr.getString(1);
                        mdata.setPersonalID(personID);
                        mdata.setName(namePhone);
                    } else {
                        mdata.setName(strAddress);
                    }
                    cr.close();
                    cr = null;
                } else {
                    mdata.setName(strAddress);
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }

        if (mdata.getPersonalID() > 0) {
            try {
                Bitmap bm = PhotoUtils.loadContactThumbnail(mdata.getPersonalID(), context
                        .getContentResolver());
                mdata.setPhoto(bm);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

        } else {
            mdata.setPhoto(null);
        }
        return mdata;
    }

    /**
     * An empty or anonymous address shows the default avatar. A stored photo is used for a known
     * contact in a single row; otherwise the row gets the group icon or the default. The chosen
     * bitmap, or null for the default, is kept on the header.
     */
    private void setContactPhoto(Context context, String strAddress, HtcWrapTelephony.NamePhoto mdata,
            ImageView imageView, boolean group, boolean icon, boolean bCVW, ConversationBlockMessageHeader ch) {

        if (imageView == null) {
            return;
        }

        if ((TextUtils.isEmpty(strAddress))
                || (strAddress.equals(context.getString(R.string.anonymous_recipient))))
        {
            setImageDrawable(context, imageView, getDefaultPhoto());
            return;
        }

        Bitmap photo = null;
        long mContactID = mdata.getPersonalID();
        photo = mdata.getPhoto();
        // A stored photo is used only for a known contact in a single thread. Otherwise the row
        // falls back to the group icon or the default avatar.
        if (!group && mContactID > 0 && photo != null) {
            setImageBitmap(context, imageView, photo);
        } else {
            if (group) {
                photo = getGroupPhoto(context, bCVW);
                imageView.setImageBitmap(photo);
            } else {
                photo = null;
                setImageDrawable(context, imageView, getDefaultPhoto());
            }
        }
        if (ch != null)
            ch.mPhoto = photo;
    }

    private void setPhotoIconOnClick(String strAddress, ImageView badgeView, long mThreadId,
            ConversationBlockMessageHeader ch) {

        // A null address clears the badge target. A thread id above -1 becomes a contacts URI, and
        // anything else gets a temporary contact URI built from the address. bind calls this only
        // for positive ids or rcs rows.
        if (badgeView instanceof QuickContactBadge) {
            if (strAddress == null) {
                ((QuickContactBadge) badgeView).assignContactUri(null);
                return;
            } else if (mThreadId > -1) {
                // specify the Contact
                ((QuickContactBadge) badgeView).assignContactUri(Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_URI, Long.toString(mThreadId)));

            } else {
                Uri unknownContactUri = JsonCreatorAndParser
                        .createTemporaryContactUri(strAddress);
                ((QuickContactBadge) badgeView).assignContactUri(unknownContactUri);

            }
        }
    }

    /**
     * Single rows get a temporary contact URI and the default avatar. Group rows get no target and
     * the group icon. A badge that is not a QuickContactBadge is left untouched.
     */
    private void setNoContactPhotoIconOnClick(Context context, String strAddress, ImageView badgeView,
            ConversationBlockMessageHeader ch, boolean group) {

        if (badgeView instanceof QuickContactBadge) {

            if (!group) {
                Uri unknownContactUri = JsonCreatorAndParser.createTemporaryContactUri(strAddress);
                ((QuickContactBadge) badgeView).assignContactUri(unknownContactUri);
            } else {
                ((QuickContactBadge) badgeView).assignContactUri(null);
            }

            Bitmap photo = null;
            if (group) {
                photo = getGroupPhoto(context, false);
            }

            if (group) {
                badgeView.setImageBitmap(photo);
                ch.mPhoto = photo;
            } else {
                setImageDrawable(context, badgeView, getDefaultPhoto());
                ch.mPhoto = null;
            }
        }

    }

    /**
     * Both setters wrap the image in a rounded drawable before setting it.
     */
    private void setImageDrawable(Context context, ImageView mphotoView, Drawable photo) {
        mphotoView.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(context, photo));
    }

    private void setImageBitmap(Context context, ImageView mphotoView, Bitmap photo) {
        mphotoView.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(context, photo));
    }

    /**
     * Decoded once and then shared by every instance through the static field.
     */
    private Drawable getDefaultPhoto() {
        if (mDefaultPhoto == null) {
            mDefaultPhoto = ResourcesUtils.DefaultIcon.getContactAvatar();

        }
        return mDefaultPhoto;
    }

    /**
     * The first call decodes both group bitmaps, whichever one was asked for. bCompose selects the
     * dark variant.
     */
    private Bitmap getGroupPhoto(Context context, boolean bCompose) {
        if (mGroupPhoto == null) {
            mGroupPhoto = BitmapFactory
                    .decodeResource(context.getResources(), ResourcesUtils.DefaultIcon.getGroupIcon(),
                            null);
        }
        if (mGroupPhotoInCompose == null) {
            mGroupPhotoInCompose = BitmapFactory
                    .decodeResource(context.getResources(), ResourcesUtils.DefaultIcon.getGroupIconDark(),
                            null);
        }
        if (bCompose) {
            return mGroupPhotoInCompose;
        }
        return mGroupPhoto;
    }

    /**
     * Formats a timestamp for display in the conversation list.
     *
     * @param ctxRes Context
     * @param inputTime timestamp in milliseconds
     * @param IsFullDateTime whether the time of day is appended to the date
     * @return String
     */
    public static String formatTimeStampStringEx(Context ctxRes, long inputTime, boolean IsFullDateTime) {
        long timeTemp = 10 * inputTime + (IsFullDateTime ? 1 : 0);
        String timestamp_temp;
        Time timestamp = new Time();
        timestamp.set(inputTime);
        // Any timestamp that falls in 1970, including 0, is shown as an empty string.
        if (timestamp.year == 1970) {
            return "";
        }

        // Get the current time.
        Time then;
        Time now = new Time();

        boolean is24Hour = DateFormat.is24HourFormat(ctxRes);
        now.set(System.currentTimeMillis());

        int nWeekDay = now.weekDay;

        // Resetting now to its own day, month and year moves it to local midnight, so nMilliToday
        // is the start of today.
        now.set(now.monthDay, now.month, now.year);
        long nMilliToday = now.toMillis(false);
        // Today -> time only

        if (inputTime >= nMilliToday && inputTime < nMilliToday + s_nOneDayMillis) {
            timestamp_temp = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(
                    ctxRes, inputTime, false);

            // if language is EN and CAPS-off return string with CAPS on
            if (isENLocale(ctxRes)) {
                timestamp_temp = ResourcesUtils.getIfInAllCapsLocale(ctxRes, timestamp_temp);
            }

        } else {
            then = new Time();
            then.set(inputTime);
            // then keeps the input's clock time on today's date, so formatting it yields just the
            // time of day for the combined text below.
            then.set(then.second, then.minute, then.hour, now.monthDay, now.month,
                    now.year);

            // The input is before today and within either one day before midnight or nWeekDay days
            // before it. For example, on a Wednesday (weekDay 3) inputs from Sunday 00:00 to
            // Tuesday qualify. On a Sunday only yesterday does.
            if (inputTime < nMilliToday + s_nOneDayMillis
                    && (inputTime >= now.toMillis(false) - s_nOneDayMillis
                            || inputTime >= now.toMillis(false) - s_nOneDayMillis * nWeekDay)) {
                // yesterday or earlier this week
                if (IsFullDateTime) {
                    String timestamp_txt = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(ctxRes,
                            then.toMillis(false), false);

                    // if language is EN and CAPS-off return string with CAPS on
                    if (isENLocale(ctxRes)) {
                        timestamp_txt = ResourcesUtils.getIfInAllCapsLocale(ctxRes, timestamp_txt);
                    }
                    // Display "yesterday/Wed"
                    timestamp_temp = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(ctxRes,
                            inputTime, false) + ", " + timestamp_txt;
                } else {
                    timestamp_temp = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(ctxRes,
                            inputTime, false);
                }
            } else if (IsFullDateTime) {
                // To Show full time display for normal date display.
                CharSequence dateFormat = TimeUtils.getDateFormat(ctxRes);
                // An empty date format gives an empty result. Otherwise the text is the formatted
                // date, ", ", and the time of day taken from then.
                if (TextUtils.isEmpty(dateFormat)) {
                    timestamp_temp = "";
                } else {
                    String timestamp_txt = TimeUtils
                            .getTimeOrRelativeDateStringUsingSystemFormat(ctxRes, then.toMillis(false), false);

                    // if language is EN and CAPS-off return string with CAPS on
                    if (isENLocale(ctxRes)) {
                        timestamp_txt = ResourcesUtils.getIfInAllCapsLocale(ctxRes, timestamp_txt);
                    }
                    timestamp_temp = DateFormat.format(dateFormat, inputTime).toString()
                            + ", " + timestamp_txt;
                }

            } else {
                // date only; the year is dropped for the current year
                CharSequence dateFormat = TimeUtils.getDateFormat(ctxRes);
                // Only the first matching year pattern is removed, and only for dates in the
                // current year. For example, "MM/dd/yyyy" becomes "MM/dd" and "yyyy/MM/dd" becomes
                // "MM/dd".
                if (timestamp.year == now.year) {
                    String format = dateFormat.toString();
                    if (format.contains("/yyyy")) {
                        format = format.replace("/yyyy", "");
                    } else if (format.contains("yyyy ")) {
                        format = format.replace("yyyy ", "");
                    } else if (format.contains("yyyy/")) {
                        format = format.replace("yyyy/", "");
                    } else if (format.contains(", yyyy")) {
                        format = format.replace(", yyyy", "");
                    } else if (format.contains(" yyyy")) {
                        format = format.replace(" yyyy", "");
                    }
                    dateFormat = format;
                }
                timestamp_temp = DateFormat.format(dateFormat, inputTime).toString();
            }
        }

        return timestamp_temp;

    }

    private static boolean isENLocale(Context context) {
        // Matches the language code "en" case-insensitively. A null locale counts as not English.
        Locale localeSystem = context.getResources().getConfiguration().locale;
        if (null == localeSystem) {
            return false;
        }

        if (localeSystem.getLanguage().equalsIgnoreCase("en")) {
            return true;
        }

        return false;
    }

    /**
     * Check the sms message whether it is vcard message.
     *
     * @param smsBody The sms message body to be checked.
     * @return Return true if it is vcard message.
     */
    public static boolean isSmsVcard(String smsBody) {
        // The body must start with the begin tag and contain the end tag anywhere.
        // "BEGIN:VCARD...END:VCARD" matches, while "Hi BEGIN:VCARD" does not.
        return !TextUtils.isEmpty(smsBody) && smsBody != null
                && smsBody.startsWith(VCARD_BEGIN_TAG) && smsBody.contains(VCARD_END_TAG);
    }

    public boolean isSimpleMode() {
        return mSimpleMode;
    }

    /**
     * This setting is true by default.
     *
     * @param value whether the cursor is queried automatically
     */
    public void setAutoQueryCursor(boolean value) {
        mAutoQuery = value;
    }

    /**
     * Returns the static array itself, so any change a caller makes is seen by every user of
     * PROJECTION.
     */
    public String[] getProjection() {
        return PROJECTION;
    }

    private final String SMS_TAG = "sms";
    private final String MMS_TAG = "mms";
    // RCS SUPPORT
    private final String RCS_TAG = "rcs";

    /**
     * Removes the separator characters " ()-./" from a phone number. Addresses that are not phone
     * numbers are returned unchanged.
     *
     * @param strPhoneNumber the address to filter
     * @return the filtered address, or null if the input is null
     */
    private static String filterPhoneNumber(String strPhoneNumber) {

        // Null stays null and non-phone addresses are returned unchanged. Phone numbers lose only
        // the separator characters, so "(555) 123-4567" becomes "5551234567" and "+1 555" becomes
        // "+1555".
        if (strPhoneNumber == null) {
            return null;
        }

        if (!HtcMessageBlackListAdapter.isPhoneNumber(strPhoneNumber)) {
            return strPhoneNumber;
        }

        int strLength = strPhoneNumber.length();
        StringBuilder strBuffer = new StringBuilder(strLength);
        for (int i = 0; i < strLength; i++) {
            char ch = strPhoneNumber.charAt(i);
            if (HtcMessageBlackListAdapter.PHONE_NUMBER_SEPARATORS.indexOf(ch) == -1) {
                strBuffer.append(ch);

            }
        }
        return strBuffer.toString();

    }

    /**
     * Returns true if the address is a phone number.
     */
    public static boolean isPhoneNumber(String recipient) {
        // The recipient must be non-null. Digits count toward the total; with the legal-number
        // rule on, '*' and '#' count as digits too. Separators are allowed, '+' only at index 0,
        // and any other character returns false.
        int len = recipient.length();
        int digitCount = 0;
        for (int i = 0; i < len; i++) {
            char c = recipient.charAt(i);
            if (isDigit(c)) {
                digitCount++;
            } else if (FeatureUtil.judgeSKTLegalNumberRule() && isSymbolChar(c)) {
                digitCount++;

            } else if ((HtcMessageBlackListAdapter.PHONE_NUMBER_SEPARATORS.indexOf(c) < 0) && !(c == '+' && i == 0)) {
                return false;
            }
        }
        // At least one digit is required, so "()" is rejected. With the rule on, "###", "***",
        // "*#" and "#*" are rejected, so "*123#" passes but "12*#3" fails.
        return (digitCount != 0)
                && (!FeatureUtil.judgeSKTLegalNumberRule() || recipient.indexOf("###") == -1
                        && recipient.indexOf("***") == -1 && recipient.indexOf("*#") == -1
                        && recipient.indexOf("#*") == -1);
    }

    private static boolean isSymbolChar(char c) {
        return (c == '*' || c == '#');
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
