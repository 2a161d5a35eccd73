/*
 * Entry activity that accepts only the VIEW_NOTIFICATIONS action. For that action it shows the
 * action bar, adds the notification carousel fragment if it is not already present, and sets the
 * content view; any other action finishes the activity at once.
 */
package com.htc.contacts.notification;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class NotificationMainActivity extends BaseMainActivity {
    private static final String TAG = "NotificationMainActivity";
    public static final String VIEW_NOTIFICATION_ACTION = "com.htc.contacts.VIEW_NOTIFICATIONS";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Log.d(TAG, "onCreate:" + getIntent());
        }
        getActionBar().show();

        // A null intent leaves the activity open with no fragment added and no content view set.
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (VIEW_NOTIFICATION_ACTION.equals(action)) {
                jumpToNotificationsPanel();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void jumpToNotificationsPanel() {
        if (DEBUG) {
            Log.d(TAG, "jumpToNotificationsPanel:" + getIntent());
        }
        FragmentManager fm = getFragmentManager();
        NotificationCarouselFragment pagerFragment =
                 (NotificationCarouselFragment)fm.findFragmentById(id);

        // The fragment is only added when none is found, so a fragment the manager restored after
        // recreation is not duplicated.
        if (pagerFragment == null) {
            // init Fragment
            FragmentTransaction tx = fm.beginTransaction();
            int id = this.id;
            NotificationCarouselFragment newPagerFragment = new NotificationCarouselFragment();
            tx.add(id, newPagerFragment, "NotificationMainActivity");
            tx.commit();
        }
        setContentView(mContentView);
    }

}
