package com.brasavik.rcs.service.api.client.eventslog;

import android.content.Context;
import android.net.Uri;

import com.brasavik.rcs.provider.messaging.RichMessagingData;

/**
 * The RCS stack's log of chats and file transfers, read through its messaging provider.
 */
public class EventsLogApi {

    public EventsLogApi(Context ctx) {
    }

    /** The log rows of one-to-one chats ("contact", "_date" ...). */
    public Uri getOneToOneChatLogContentProviderUri() {
        return Uri.withAppendedPath(RichMessagingData.CONTENT_URI, "one_to_one_chat");
    }
}
