/*
 * Base class for one step of the People launch sequence. A subclass's onTaskStart reports whether
 * it started something. notifyUITaskFinish then marks the task done, runs the onTaskFinished hook
 * and informs the PeopleLaunchUITaskManager given to setManager, if there is one. resetFinish
 * clears mIsFinished for a rerun, but the first-launch-processed flag, once markFinish sets it,
 * stays set.
 */
package com.htc.contacts.peoplelaunch;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

public abstract class PeopleLaunchUITask {
    private final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public final String TAG = "PeopleLaunch";

    PeopleLaunchUITaskManager mManager;
    protected boolean mIsFinished = false;
    private boolean mIsFirstLaunchProcessed = false;

    /**
     * Called to notice UITask is started
     * 
     * @param context : Context coming from People
     * @param isPeopleFirstLaunch : True if People is first launch for a device, otherwise is false
     * @return boolean : True, if the task is started. otherwise, is false.
     */
    protected abstract boolean onTaskStart(Context context, boolean isPeopleFirstLaunch);

    /**
     * Called when the task is paused
     */
    protected void onTaskPaused(){}

    /**
     * Called when the task is marked finished.
     */
    protected void onTaskFinished(){}

    /**
     * Marks this task finished and notifies the TaskManager
     */
    public void notifyUITaskFinish() {
        markFinish();
        // Without a manager the task still marks itself finished; only the notification is
        // skipped.
        if (mManager != null)
            mManager.notifyUITaskFinish(this);
    }

    protected boolean isFirstLaunchProcessed() {
        return mIsFirstLaunchProcessed;
    }

    /**
     * Set TaskManager to be noticed
     * 
     * @param manager
     */
    protected void setManager(PeopleLaunchUITaskManager manager) {
        mManager = manager;
    }

    /**
     * Clears the finished state of UILaunchTask
     */
    protected void resetFinish() {
        mIsFinished = false;
    }

    /**
     * Notice UILaunchTask is done
     */
    protected void markFinish() {
        // startTime is read only in debug builds, where the time spent in onTaskFinished is
        // logged.
        long startTime = 0;
        if (DEBUG) {
            startTime = SystemClock.elapsedRealtime();
        }
        mIsFinished = true;
        // Runs after mIsFinished is set but before mIsFirstLaunchProcessed, so on the first finish
        // the hook still sees isFirstLaunchProcessed as false.
        onTaskFinished();
        mIsFirstLaunchProcessed = true;
        if (DEBUG) {
            long duration = SystemClock.elapsedRealtime() - startTime;
            Log.d(TAG, " (" + duration + "ms) " + "onTaskFinished");
        }
    }
}
