package com.htc.contacts.indicator;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;

/**
 * Runs the newest request first (the rows the user sees now), one at a time on its own thread.
 * A request already waiting is moved to the top rather than queued twice.
 */
public class IndicatorStackProcessor implements IndicatorProcessor {
    private final ArrayDeque<IndicatorRequest> mStack = new ArrayDeque<IndicatorRequest>();
    private HandlerThread mThread;
    private Handler mHandler;
    private boolean mRunning;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            IndicatorRequest request;
            synchronized (mStack) {
                request = mRunning ? mStack.pollFirst() : null;
            }
            if (request == null) {
                return;
            }
            request.run();
            schedule();
        }
    };

    @Override
    public void addRequest(IndicatorRequest request) {
        synchronized (mStack) {
            mStack.remove(request);
            mStack.addFirst(request);
            request.mProcessor = this;
        }
        schedule();
    }

    @Override
    public void startProcess() {
        synchronized (mStack) {
            if (mThread == null) {
                mThread = new HandlerThread("IndicatorStackProcessor");
                mThread.start();
                mHandler = new Handler(mThread.getLooper());
            }
            mRunning = true;
        }
        schedule();
    }

    @Override
    public void pauseProcess() {
        synchronized (mStack) {
            mRunning = false;
        }
    }

    @Override
    public void clearQueue() {
        synchronized (mStack) {
            mStack.clear();
        }
    }

    @Override
    public void destroyProcess() {
        synchronized (mStack) {
            mRunning = false;
            mStack.clear();
            if (mThread != null) {
                mThread.quit();
                mThread = null;
                mHandler = null;
            }
        }
    }

    private void schedule() {
        synchronized (mStack) {
            if (mRunning && mHandler != null && !mStack.isEmpty()) {
                mHandler.removeCallbacks(mNext);
                mHandler.post(mNext);
            }
        }
    }
}
