package com.brasavik.rcs.provider.messaging;

import android.net.Uri;

/**
 * The RCS stack's messaging provider: chats, group chats and file transfers.
 */
public class RichMessagingData {
    public static final Uri CONTENT_URI = Uri.parse("content://com.brasavik.rcs.messaging/messaging");
}
