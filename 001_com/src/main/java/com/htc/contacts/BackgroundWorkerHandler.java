package com.htc.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work off the main thread on one shared background thread: queries, writes and closing of
 * cursors that screens hand over.
 */
public class BackgroundWorkerHandler {
    private static Handler sWorkerHandler;

    /** The resolver is that of the caller's work; the posted runnables use it themselves. */
    public BackgroundWorkerHandler(ContentResolver resolver) {
        synchronized (BackgroundWorkerHandler.class) {
            if (sWorkerHandler == null) {
                HandlerThread thread = new HandlerThread("BackgroundWorker");
                thread.start();
                sWorkerHandler = new Handler(thread.getLooper());
            }
        }
    }

    public Handler getWorkerHandler() {
        return sWorkerHandler;
    }

    public void postInBackground(Runnable runnable) {
        sWorkerHandler.post(runnable);
    }

    /** Closes the cursor on the background thread. */
    public void closeCursor(final Cursor cursor) {
        if (cursor == null) {
            return;
        }
        sWorkerHandler.post(new Runnable() {
            public void run() {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        });
    }
}
