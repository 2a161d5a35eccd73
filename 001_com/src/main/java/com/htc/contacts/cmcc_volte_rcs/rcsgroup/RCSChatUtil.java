/*
 * Reads and deletes the RCS group chats that the RCS stack keeps in its messaging provider (the
 * group_chat path beside the one_to_one_chat path that EventsLogApi reads). A group chat is listed
 * by its chat id and its name.
 */
package com.htc.contacts.cmcc_volte_rcs.rcsgroup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.provider.messaging.RichMessagingData;

import java.util.ArrayList;

public class RCSChatUtil {
    private static final Uri GROUP_CHAT_URI = Uri.withAppendedPath(RichMessagingData.CONTENT_URI, "group_chat");
    private static final String CHAT_ID = "chat_id";
    private static final String CHAT_NAME = "chat_name";

    public static class ChatListItem {
        public String mChatId;
        public String mChatName;
    }

    /** Every group chat, newest first; null when the provider is absent. */
    public static ArrayList<ChatListItem> getAllGroupList(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(GROUP_CHAT_URI, new String[] { CHAT_ID, CHAT_NAME },
                    null, null, "_id DESC");
            if (c == null) {
                return null;
            }
            ArrayList<ChatListItem> list = new ArrayList<ChatListItem>(c.getCount());
            while (c.moveToNext()) {
                ChatListItem item = new ChatListItem();
                item.mChatId = c.getString(0);
                item.mChatName = c.getString(1);
                list.add(item);
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static void deleteRCSGroup(Context context, String chatId) {
        context.getContentResolver().delete(GROUP_CHAT_URI, CHAT_ID + " = ?", new String[] { chatId });
    }
}
