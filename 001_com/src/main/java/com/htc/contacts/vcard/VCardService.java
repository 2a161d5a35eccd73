package com.htc.contacts.vcard;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import com.htc.vcard.VCardComposer;
import com.htc.vcard.VCardConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Writes contacts to vCard files, one request after another, off the main thread. */
public class VCardService extends Service {
    private static final String TAG = "VCardService";
    private static final int TYPE_EXPORT = 2;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MyBinder mBinder = new MyBinder();
    private int mPending;

    public class MyBinder extends Binder {
        public VCardService getService() {
            return VCardService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    public synchronized void handleExportRequest(ExportRequest request, NotificationImportExportListener listener) {
        mPending++;
        mExecutor.execute(new ExportProcessor(request, listener));
    }

    private synchronized void jobDone() {
        if (--mPending == 0) {
            stopSelf();
        }
    }

    /** Writes the request's contacts to its file and tells the listener on the main thread. */
    private class ExportProcessor extends ProcessorBase {
        private final ExportRequest mRequest;
        private final NotificationImportExportListener mListener;
        private volatile boolean mCanceled;
        private volatile boolean mDone;

        ExportProcessor(ExportRequest request, NotificationImportExportListener listener) {
            mRequest = request;
            mListener = listener;
        }

        @Override
        public void run() {
            String selection = null;
            String[] selectionArgs = null;
            if (mRequest.contactIds != null) {
                selection = Contacts._ID + " IN (" + TextUtils.join(",", Collections.nCopies(mRequest.contactIds.size(), "?")) + ")";
                selectionArgs = new String[mRequest.contactIds.size()];
                for (int i = 0; i < selectionArgs.length; i++) {
                    selectionArgs[i] = String.valueOf(mRequest.contactIds.get(i));
                }
            }
            VCardComposer composer = new VCardComposer(VCardService.this, VCardConfig.getVCardTypeFromString(mRequest.exportType));
            int count = 0;
            String failure = null;
            if (!composer.init(selection, selectionArgs)) {
                failure = composer.getErrorReason();
            } else {
                try (OutputStream out = getContentResolver().openOutputStream(mRequest.destUri)) {
                    Writer writer = new OutputStreamWriter(out, "UTF-8");
                    while (!mCanceled && !composer.isAfterLast()) {
                        String vcard = composer.createOneEntry();
                        if (vcard == null) {
                            failure = composer.getErrorReason();
                            break;
                        }
                        writer.write(vcard);
                        count++;
                    }
                    writer.flush();
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "export to " + mRequest.destUri + " failed", e);
                    failure = e.getMessage();
                } finally {
                    composer.terminate();
                }
            }
            final String reason = failure;
            final int written = count;
            mDone = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (reason != null) {
                        mListener.onExportFailed(mRequest, reason);
                    } else if (!mCanceled) {
                        mListener.onExportFinished(mRequest, written);
                    }
                    jobDone();
                }
            });
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            mCanceled = true;
            return !mDone;
        }

        @Override
        public boolean isCancelled() {
            return mCanceled;
        }

        @Override
        public boolean isDone() {
            return mDone;
        }

        @Override
        public int getType() {
            return TYPE_EXPORT;
        }
    }
}
