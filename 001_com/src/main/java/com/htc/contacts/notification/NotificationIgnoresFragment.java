/*
 * Ignored-items version of the notification list: it sets the ignore list type and its empty-list
 * text, then runs the parent's activity-created setup.
 */
package com.htc.contacts.notification;

import android.content.ContentResolver;
import android.os.Bundle;

import com.htc.contactssub.R;

public class NotificationIgnoresFragment extends NotificationNotificationFragment {

    private static final String TAG="NotificationIgnoresFragment";
    ContentResolver mResolver;
    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
          mListType = NotificationUtility.ListType.IGNORE_LIST;
          mNoItemStringID = R.string.htc_SNEmptyMyIgnored;
        super.onActivityCreated(savedInstanceState);
    }
    
}
