package com.htc.contacts.util;

import android.os.Handler;

import java.util.ArrayList;

/** Handlers registered for a notification, each with its message code and object. */
public class RegistrantList {
    private static class Registrant {
        final Handler handler;
        final int what;
        final Object userObj;

        Registrant(Handler handler, int what, Object userObj) {
            this.handler = handler;
            this.what = what;
            this.userObj = userObj;
        }
    }

    private final ArrayList<Registrant> mRegistrants = new ArrayList<Registrant>();

    /** Registers the handler, replacing an earlier registration of it. */
    public synchronized void addUnique(Handler h, int what, Object obj) {
        remove(h);
        mRegistrants.add(new Registrant(h, what, obj));
    }

    public synchronized void remove(Handler h) {
        for (int i = mRegistrants.size() - 1; i >= 0; i--) {
            if (mRegistrants.get(i).handler == h) {
                mRegistrants.remove(i);
            }
        }
    }

    /** Sends each handler its message, with an AsyncResult carrying its own object and the given result. */
    public synchronized void notifyRegistrants(AsyncResult ar) {
        for (Registrant r : mRegistrants) {
            r.handler.sendMessage(r.handler.obtainMessage(r.what, new AsyncResult(r.userObj, ar.result, ar.exception)));
        }
    }
}
