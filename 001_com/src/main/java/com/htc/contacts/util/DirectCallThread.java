/*
 * Places a phone call on a background thread for a contact-view fragment. The fragment is held
 * only weakly, so a pending thread does not keep a closed fragment alive; the call is skipped if
 * the fragment is gone or no longer added.
 */
package com.htc.contacts.util;

import android.content.Intent;
import android.util.Log;

import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;

import java.lang.ref.WeakReference;

public class DirectCallThread extends Thread {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String TAG = "DirectCallThread";
    private WeakReference<HtcViewContactBaseFragment> fragmentRef;
    private Intent dataIntent;

    public DirectCallThread(HtcViewContactBaseFragment fragment, Intent dataIntent) {
        this.fragmentRef = new WeakReference<HtcViewContactBaseFragment>(fragment);
        this.dataIntent = dataIntent;
    }

    @Override
    public void run() {
        HtcViewContactBaseFragment f = fragmentRef.get();

        // The isAdded check guards the getActivity call below, which can return null once the
        // fragment is detached.
        if (null == f || !f.isAdded()) {
            return;
        }

        // Any exception from makePhoneCall is logged and swallowed, so the thread ends without
        // crashing.
        try {
            if (null != dataIntent) {
                ContactsUtils.makePhoneCall(f.getActivity(), dataIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "run", e);
        }
    }
}
