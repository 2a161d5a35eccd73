/*
 * Runs an ordered list of launch-time UI tasks one at a time. It stops at the first task that
 * needs to show UI and resumes with the next task when that one reports it is done. onPeopleLaunch
 * starts each pass at the first task, and runLaunchTask walks forward from mActiveTaskIndex.
 * notifyUITaskFinish moves the walk past a finished task unless onPeoplePaused has set mIsPaused.
 * A stored first-launch flag is read at the start of each pass and cleared only once a
 * first-launch pass completes every task.
 */
package com.htc.contacts.peoplelaunch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;
import java.util.List;

public class PeopleLaunchUITaskManager {

    public final String TAG = "PeopleLaunch";

    private final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    static final String PREFS_NAME = "TipOfAccounts";
    static final String PEOPLE_FIRSTTIME_LAUNCH = "PeopleFirstTimeLaunch";

    SharedPreferences mSharedPreference;

    Context mContext;
    /**
     * Tasks run in insertion order; 10 is only an initial capacity, not a limit.
     */
    List<PeopleLaunchUITask> mLaunchTaskList = new ArrayList<PeopleLaunchUITask>(10);
    /**
     * Index of the task that started most recently; after a pass in which every task finishes it
     * stays on the last task rather than moving past it, so a later pause still reaches that task.
     */
    int mActiveTaskIndex;
    boolean mIsFirstLaunch = true;
    /**
     * Set on pause so that a task finishing in the background does not start the next one; only
     * the next onPeopleLaunch clears it.
     */
    boolean mIsPaused = false;

    public PeopleLaunchUITaskManager(Context context) {
        mContext = context;
        mSharedPreference = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Giving the task a reference to this manager is what lets it report back through
     * notifyUITaskFinish.
     */
    public void addPeopleLaunchTask(PeopleLaunchUITask uiTask) {
        uiTask.setManager(this);
        mLaunchTaskList.add(uiTask);
    }

    private PeopleLaunchUITask getActiveLaunchTask() {
        return mActiveTaskIndex < mLaunchTaskList.size() && mActiveTaskIndex >= 0 ? mLaunchTaskList
                .get(mActiveTaskIndex) : null;
    }

    public void onPeopleLaunch() {
        long time = 0;
        if (DEBUG) {
            time = SystemClock.elapsedRealtime();
        }
        mIsPaused = false;
        if (mLaunchTaskList.size() == 0) {
            if (DEBUG) {
                Log.e(TAG, "no resume task , ends");
            }
        } else {
            // Every pass restarts at the first task and clears each task's finished state, so a
            // pass cut short by a pause is redone from the beginning.
            mActiveTaskIndex = 0;
            for (int i = 0; i < mLaunchTaskList.size(); i++) {
                mLaunchTaskList.get(i).resetFinish();
            }
            mIsFirstLaunch = isFirstTimeLaunch();
            runLaunchTask();

            if (DEBUG) {
                long time1 = SystemClock.elapsedRealtime();
                Log.d(TAG, "onPeopleLaunch time=" + (time1 - time) + "ms");
            }
        }

    }

    private void runLaunchTask() {
        boolean finish = true;
        for (int i = mActiveTaskIndex; i < mLaunchTaskList.size(); i++) {
            PeopleLaunchUITask task = mLaunchTaskList.get(i);
            long time = 0;
            if (DEBUG) {
                time = SystemClock.elapsedRealtime();
            }
            // A task gets the first-launch treatment only while the stored flag is set and the
            // task has not already handled that case.
            boolean isFirstLaunch = mIsFirstLaunch
                    && (!task.isFirstLaunchProcessed());
            boolean showUI = task.onTaskStart(mContext, isFirstLaunch);
            if (DEBUG) {
                long time1 = SystemClock.elapsedRealtime();
                Log.d(TAG, i + "(" + (time1 - time) + "ms) " + task.getClass().getSimpleName() + ":"
                        + (showUI ? "show UI" : "finished") + " isFirstLaunch=" + isFirstLaunch);
            }
            mActiveTaskIndex = i;
            // A task that shows UI is not marked finished and the walk stops here; it moves on
            // only through notifyUITaskFinish.
            if (showUI) {
                finish = false;
                break;
            } else {
                task.markFinish();
            }
        }

        if (finish) {
            if (DEBUG) {
                Log.d(TAG, "finish all task");
            }
            // Because the flag is cleared only when the whole chain completes, a first launch
            // interrupted by a pause counts as a first launch again next time.
            if (mIsFirstLaunch) {
                resetFirstTimeLaunchFlag();
            }
        }
    }

    public void onPeoplePaused() {
        mIsPaused = true;
        Log.d(TAG,"onPeoplePaused");
        PeopleLaunchUITask task = getActiveLaunchTask();
        if (task != null) {
            task.onTaskPaused();
        }
    }

    /**
     * With three tasks, finishing task 1 sets the index to 2 and starts task 2. Finishing task 2
     * sets the index to 3, the loop runs nothing, and the pass counts as complete. A task that is
     * not in the list is only logged.
     */
    protected void notifyUITaskFinish(PeopleLaunchUITask uiTask) {
        int index = mLaunchTaskList.indexOf(uiTask);
        if (index == -1) {
            Log.e(TAG, "task not found!");
        } else {
            if (DEBUG) {
                Log.d(TAG, "notifyTaskFinish task index=" + index);
            }
            if (!mIsPaused) {
                mActiveTaskIndex = index + 1;
                runLaunchTask();
            }
        }
    }

    private boolean isFirstTimeLaunch() {
        return mSharedPreference.getBoolean(PEOPLE_FIRSTTIME_LAUNCH, true);
    }

    private void resetFirstTimeLaunchFlag() {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(PEOPLE_FIRSTTIME_LAUNCH, false);
        editor.apply();
    }

}
