/*
 * Loads the present configuration (toasts plus a global strategy) from a stored XML file, can
 * refresh it over the network, and installs the result into the PhoneassistSystem singleton. A
 * call to update(listener, localUpdate) stores the listener and starts an AsyncTask unless one is
 * already marked as running. The task's background half restores or saves history and statistics,
 * asks canUpdate whether to download, and parses the file. onPostExecute then installs the result,
 * reports to the listener, may upload statistics after canUpload agrees, and re-checks toasts.
 * Both gate methods read the current global strategy and write timestamps into the history manager
 * as a side effect.
 */
package com.daltedex.phoneassist.service.config;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.phoneassist.sdk.INativeAppInfoRemote;
import com.daltedex.phoneassist.sdk.SystemFacade;
import com.daltedex.phoneassist.service.GlobalStrategy;
import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.phoneassist.service.Phoneassists;
import com.daltedex.phoneassist.service.history.PresentHistoryManager;
import com.daltedex.phoneassist.service.history.PresentStatisticUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class PresentConfigUpdater {
    private static final String TAG = "PresentFileUpdater";
    /**
     * Set right after a task is started and cleared at the very end of onPostExecute; while it is
     * true, update(boolean) returns without starting another task.
     */
    private boolean mUpdating = false;
    /**
     * Created once in the constructor and reused by every run: the downloader in doInBackground,
     * the parser in tryParse.
     */
    private PresentConfigDownloader mDownloader = null;
    private PresentConfigParser mParser = null;
    
    
    /**
     * Holds the listener from the latest update(listener, ...) call, replaced even when that call
     * starts no task, so a task already running reports to the newest listener.
     */
    private IUpdateListener mListener;
    
    /**
     * Receives true whenever the task parsed a Phoneassists, even one that trySetPhoneassists then
     * ignores because it has neither toasts nor a strategy.
     */
    public interface IUpdateListener {
        public void onFinished(boolean updated);
    }
    
    public PresentConfigUpdater() {
        mDownloader = new PresentConfigDownloader();
        mParser = new PresentConfigParser();
    }
    
    /**
     * Positional params built in update(boolean): [0] locale, [1] auth token, [2] "true" or
     * "false" for a local-only run.
     */
    private class UpdatePresentFileTask extends AsyncTask<String, Void, UpdateResult> {

        @Override
        protected UpdateResult doInBackground(String... params) {
            UpdateResult result = new UpdateResult();
            // Boolean.valueOf(String) gives true only for "true", ignoring case; anything else
            // means a network run.
            boolean localUpdate = Boolean.valueOf(params[2]);
            
            PresentHistoryManager historyMgr = PhoneassistSystem.getInstance().getHistoryManager();
            PresentStatisticUploader uploader = PhoneassistSystem.getInstance().getPresentStatisticUploader();
            // When nothing is loaded yet, or a local run was asked for, persisted histories and
            // statistics are reloaded and the stored file parsed first; a local run returns here
            // without saving, checking or downloading.
            if (PhoneassistSystem.getInstance().getPhoneassists() == null || localUpdate) {
                historyMgr.setHistories(historyMgr.restore());
                result.phoneassists = tryParse();
                uploader.setStatisticItems(uploader.restore());
                if (localUpdate) {
                    return result;
                }
            }
            // Reached on every non-local run, so history and statistics are persisted before any
            // network step.
            historyMgr.save();
            uploader.save();
            
            if (canUpdate()) {
                if (PhoneassistSystem.DUMPINFO) {
                    Log.d("PresentDebug", "PresentUpdater can update");
                }
                
                // The check time is stamped before downloading, so a failed download still counts
                // as a check for the 4-hour and strategy gates in canUpdate.
                historyMgr.setLastCheckTime(SystemFacade.currentTimeMillis());
                
                PresentConfigDownloader.DownloadResult downloadResult = null;
                try {
                    downloadResult = mDownloader.download(params[0], params[1]);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "update -- download exception");                    
                }
                result.downloadResult = downloadResult;
                
                // The stored file is parsed both when the download reports success and when it
                // threw (downloadResult null); an unsuccessful result keeps the phoneassists from
                // the earlier local parse, if any.
                if (downloadResult == null || downloadResult.isSucceed) {
                    result.phoneassists = tryParse();
                }
            }
            // When canUpdate refused, phoneassists is whatever the initial local parse produced,
            // or null if that branch was skipped.
            return result;
        }

        @Override
        protected void onPostExecute(UpdateResult result) {
            // Runs on the main thread; the config is installed before the listener and canUpload
            // read it, and mUpdating is cleared only at the end.
            if (result != null) {
                // server rejected the auth token
                if (result.downloadResult != null &&
                        result.downloadResult.retCode == 444 &&
                        result.downloadResult.errorCode == 1001) {
                    try {
                        // update(boolean) reads the token afresh through getAuthToken on each
                        // non-local call, so a refreshed token is picked up by the next update.
                        PhoneassistSystem.getInstance().getNativeAppInfo().refreshAuthToken();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                
                trySetPhoneassists(result.phoneassists);
            }
            if (mListener != null) {
                if (result != null) {
                    mListener.onFinished(result.phoneassists != null);                    
                } else {
                    mListener.onFinished(false);
                }
            }
            // Runs after every task, local or not; lastUploadTime is stamped before upload() is
            // started, so the upload interval restarts from now.
            if (canUpload()) {
                long currentTime = System.currentTimeMillis();
                PhoneassistSystem.getInstance().getHistoryManager().setLastUploadTime(currentTime);
                PhoneassistSystem.getInstance().getPresentStatisticUploader().upload();
            }
            tryPresentToasts();
            mUpdating = false;
        }
    }
    
    /**
     * Re-evaluates status, dummy and shortcut toasts against whatever config is now installed,
     * also when this run loaded nothing new.
     */
    private void tryPresentToasts() {
        PhoneassistSystem.getInstance().checkStatusToast(null);
        PhoneassistSystem.getInstance().checkDummyToast(null);
        PhoneassistSystem.getInstance().checkShortcutToast(null);
    }
    
    /**
     * A config with toasts replaces the whole current config; one without toasts but with a
     * strategy only swaps the strategy into the current config and is dropped when nothing is
     * loaded yet; null changes nothing.
     */
    private void trySetPhoneassists(Phoneassists phoneassists) {
        if (phoneassists != null) {
            if (phoneassists.getToasts() != null) {
                PhoneassistSystem.getInstance().setPhoneassists(phoneassists);                
            } else if (phoneassists.getGlobalStrategy() != null) {
                // only a strategy was delivered: keep the current toasts, replace the strategy
                if (PhoneassistSystem.getInstance().getPhoneassists() != null) {
                    PhoneassistSystem.getInstance().getPhoneassists().setGlobalStrategy(phoneassists.getGlobalStrategy());
                }
            }
        }
    }
    
    /**
     * Opens the XML in the app's files directory, or the native app's local config path when that
     * file is missing, then parses and sorts it. Returns null when no file opens or parsing fails.
     * An exception other than the caught ones deletes the files-dir copy, so the next call falls
     * back to the native app's path.
     */
    private Phoneassists tryParse() {
        Phoneassists phoneassists = null;
        InputStream is = null;
        try {
            try {
                File file = null;
                
                File folder = PhoneassistSystem.getInstance().getContext().getFilesDir();
                file = new File(folder, PresentConfigXmlTag.PRESENT_FILE_NAME);
                if (file == null || !file.exists()) {
                    // fall back to the config path provided by the native app
                    
                    String localConfigPath = null;
                    try {
                        INativeAppInfoRemote nativeApp = PhoneassistSystem.getInstance().getNativeAppInfo();
                        if (nativeApp != null) {
                            localConfigPath = nativeApp.getLocalConfigPath();
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "update -- remote exception: no getLocalConfig");
                    }
                    // With no fallback path, file still names the missing files-dir file, so the
                    // FileInputStream below throws FileNotFoundException and is stays null.
                    if (localConfigPath != null) {
                        file = new File(localConfigPath);
                    }                    
                }
                is = new FileInputStream(file);
            } catch (FileNotFoundException exc) {
                Log.e(TAG, "update -- parser exception: file not found");                
            }
    
            if (is != null) {
                Phoneassists parsed = null;
                try {
                    parsed = mParser.parse(is);
                    if (parsed != null) {
                        // Sorting happens here on the worker thread, before the object reaches
                        // onPostExecute.
                        parsed.sort();
                        if (PhoneassistSystem.DUMPINFO) {
                            parsed.dumpInfo();    
                        }                        
                    }

                } catch (XmlPullParserException exc) {
                    Log.e(TAG, "update -- parser exception: format not correct");                    
                } catch (IOException e) {
                    Log.e(TAG, "update -- parser exception: format not correct");
                } finally {
                    // The stream is closed whether or not parsing succeeded, also when an
                    // unexpected exception escapes.
                    try {
                        is.close();
                    } catch (IOException exc) {
                        Log.e(TAG, "update -- parser exception: close file error");                    
                    }
                }
                // A caught parse error leaves parsed null, which is what the method then returns.
                phoneassists = parsed;
            }
        } catch (Exception e) {
            // discard the local config file on unexpected failure
            try {
                File file = null;
                
                File folder = PhoneassistSystem.getInstance().getContext().getFilesDir();
                file = new File(folder, PresentConfigXmlTag.PRESENT_FILE_NAME);
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception exc) {
            }            
        }
        
        return phoneassists;
    }
    
    /**
     * A network run needs a non-empty auth token; without one it asks the system for a token and
     * starts no task. A local run skips both token and locale and passes them as null.
     */
    private void update(boolean localUpdate) {
        if (mUpdating) {
            if (PhoneassistSystem.DUMPINFO) {
                Log.d("PresentDebug", "PresentUpdater is running...");
            }
            return;
        }
        
        String authToken = null;
        if (!localUpdate) {
            try {
                authToken = PhoneassistSystem.getInstance().getNativeAppInfo().getAuthToken();
                if (PhoneassistSystem.DUMPINFO) {
                    Log.d("PresentDebug", "PresentUpdater authToken: "
                            + (TextUtils.isEmpty(authToken) ? "empty" : "present"));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
                
        String locale = null;
        try {
            // A NullPointerException from getLocale aborts this call before any task starts,
            // leaving mUpdating unchanged.
            locale = localUpdate ? null : PhoneassistSystem.getInstance().getLocale();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(authToken) && !localUpdate) {
            PhoneassistSystem.getInstance().needAuthToken();
            mUpdating = false;
            return;
        }
        // The flag is raised only after a task was actually started; every early return above
        // leaves it unchanged or false.
        new UpdatePresentFileTask().execute(locale, authToken, String.valueOf(localUpdate));
        mUpdating = true;
    }
    
    /**
     * Decides whether a network fetch may run now. checkConnection (4 when no config is loaded)
     * picks the rule: 1 Wi-Fi only, 2 mobile only, 3 either, 4 Wi-Fi first, any other value
     * refuses. Then come three time gates: quiet days since first use, a fixed four hours since
     * the last check, and checkInterval days.
     */
    public boolean canUpdate() {
        GlobalStrategy strategy = null;
        if (PhoneassistSystem.getInstance().getPhoneassists() != null) {
            strategy = PhoneassistSystem.getInstance().getPhoneassists().getGlobalStrategy();            
        }
        PhoneassistSystem.NetworkStatus networkStatus = PhoneassistSystem.getInstance().getNetworkStatus();
        int checkConnection = 4;
        // checkInterval is in days and may be fractional; with no strategy it is 0, so only the
        // quiet-day and four-hour gates apply.
        float checkInterval = 0;
        if (strategy != null) {
            checkInterval = strategy.checkInterval;
            checkConnection = strategy.checkConnection;
        }
        boolean allowConnection = false;
        if (checkConnection == 4) {
            // WIFI first
            long lastWifiCheckSuccessTime = PhoneassistSystem.getInstance().getHistoryManager().getLastWifiCheckSuccessTime();
            if (networkStatus.wifiConnected) {
                allowConnection = true;
            } else {
                long currentTime = SystemFacade.currentTimeMillis();
                long interval = currentTime - lastWifiCheckSuccessTime;
                // Mobile is allowed only after three check intervals without a Wi-Fi pass; e.g.
                // checkInterval 1.0 needs 3*86,400,000 = 259,200,000 ms since the last success,
                // and an interval of 0 allows mobile at once.
                if (interval >= checkInterval * 3 * 24 * 3600 * 1000) {
                    allowConnection = networkStatus.mobileConnected;
                } else {
                    allowConnection = false;
                }
            }
            long updateTime = lastWifiCheckSuccessTime;
            if (allowConnection) {
                updateTime = SystemFacade.currentTimeMillis();
            }
            // The time stays put when refused and moves to now when allowed, also when allowed
            // over mobile, so the next mobile pass waits three intervals again.
            PhoneassistSystem.getInstance().getHistoryManager().setLastWifiCheckSuccessTime(updateTime);
        } else {
            allowConnection = checkConnection == 3
                    && (networkStatus.wifiConnected || networkStatus.mobileConnected)
                            || checkConnection == 1
                            && networkStatus.wifiConnected
                            || checkConnection == 2
                            && networkStatus.mobileConnected;
        }
        if (!allowConnection) {
            return false;
        }
        
        long curTimestamp = System.currentTimeMillis();
        long firstUsedTime = PhoneassistSystem.getInstance().getHistoryManager().getFirstUsedTime();
        int initialQuietDays = 0;
        try {
            if (networkStatus.wifiConnected) {
                // Wi-Fi and mobile use separate quiet periods from the native app; a
                // RemoteException leaves 0, which turns the quiet gate off.
                initialQuietDays = PhoneassistSystem.getInstance().getNativeAppInfo().getInitialQuietDays();
            } else {
                initialQuietDays = PhoneassistSystem.getInstance().getNativeAppInfo().getInitialMobileQuietDays();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        long lastCheckTime = PhoneassistSystem.getInstance().getHistoryManager().getLastCheckTime();
        
        if (PhoneassistSystem.DUMPINFO) {
            Log.d("PresentDebug", "curTimestamp: " + curTimestamp
                    + " firstUsedTime: " + firstUsedTime
                    + " lastCheckTime: " + lastCheckTime
                    + " initialQuietDays: " + initialQuietDays);
            Log.d("PresentDebug", "quiet interval condition: " + (curTimestamp < firstUsedTime + initialQuietDays * 24 * 3600 * 1000L));
            Log.d("PresentDebug", "check interval condition: " + (curTimestamp < lastCheckTime + 60 * 60 * 1000L));            
        }
        
        // e.g. 7 quiet days add 7*86,400,000 = 604,800,000 ms to firstUsedTime; the 1000L keeps
        // the product in long arithmetic.
        if (curTimestamp < firstUsedTime + initialQuietDays * 24 * 3600 * 1000L) {
            return false;
        }
        
        // On the first check only the history is stamped; the local lastCheckTime stays 0, so both
        // gates below pass on this call.
        if (lastCheckTime == 0) {
            PhoneassistSystem.getInstance().getHistoryManager().setLastCheckTime(curTimestamp);
        }
        
        // Fixed minimum of 4*3,600,000 = 14,400,000 ms between checks, whatever the strategy says.
        if (curTimestamp < lastCheckTime + 4 * 60 * 60 * 1000L) {
            return false;
        }
                
        // e.g. checkInterval 0.5 gives 43,200,000 ms; the cast truncates the float product to
        // whole milliseconds.
        if (curTimestamp < lastCheckTime + (long) (checkInterval * 24 * 3600 * 1000)) {
            return false;
        }
        return true;
    }
    
    /**
     * Same shape as canUpdate, but for the statistics upload. uploadConnection defaults to 5,
     * which inherits checkConnection, and also checkInterval when uploadInterval is -1; with no
     * strategy it becomes 4. Wi-Fi-first waits two intervals before allowing mobile, and there is
     * no quiet-day or fixed four-hour gate.
     */
    public boolean canUpload() {
        GlobalStrategy strategy = null;
        if (PhoneassistSystem.getInstance().getPhoneassists() != null) {
            strategy = PhoneassistSystem.getInstance().getPhoneassists().getGlobalStrategy();            
        }
        PhoneassistSystem.NetworkStatus networkStatus = PhoneassistSystem.getInstance().getNetworkStatus();
        int uploadConnection = 5;
        float uploadInterval = 0;
        if (strategy != null) {
            uploadInterval = strategy.uploadInterval;
            uploadConnection = strategy.uploadConnection;
        }
        // 5: inherit the check settings
        if (uploadConnection == 5) {
            if (strategy != null) {
                float checkInterval = 0;
                checkInterval = strategy.checkInterval;
                if (uploadInterval == -1) {
                    uploadInterval = checkInterval;
                }
                uploadConnection = strategy.checkConnection;
            } else {
                uploadConnection = 4;
            }
        }
        
        boolean allowConnection = false;
        if (uploadConnection == 4) {
            // WIFI first
            long lastWifiUploadSuccessTime = PhoneassistSystem.getInstance().getHistoryManager().getLastWifiUploadSuccessTime();
            if (networkStatus.wifiConnected) {
                allowConnection = true;
            } else {
                long currentTime = SystemFacade.currentTimeMillis();
                long interval = currentTime - lastWifiUploadSuccessTime;
                // e.g. uploadInterval 2.0 needs 2*2*86,400,000 = 345,600,000 ms since the last
                // Wi-Fi-first success.
                if (interval >= uploadInterval * 2 * 24 * 3600 * 1000) {
                    allowConnection = networkStatus.mobileConnected;
                } else {
                    allowConnection = false;
                }
            }
            long updateTime = lastWifiUploadSuccessTime;
            if (allowConnection) {
                updateTime = System.currentTimeMillis();
            }
            PhoneassistSystem.getInstance().getHistoryManager().setLastWifiUploadSuccessTime(updateTime);
        } else {
            allowConnection = uploadConnection == 3
                    && (networkStatus.wifiConnected || networkStatus.mobileConnected)
                            || uploadConnection == 1
                            && networkStatus.wifiConnected
                            || uploadConnection == 2
                            && networkStatus.mobileConnected;
        }
        if (!allowConnection) {
            return false;
        }
        long curTimestamp = System.currentTimeMillis();
        long lastUpdateTime = PhoneassistSystem.getInstance().getHistoryManager().getLastUploadTime();
        // As in canUpdate, the first call only stamps the history; the local value stays 0, so the
        // interval gate below passes.
        if (lastUpdateTime == 0) {
            PhoneassistSystem.getInstance().getHistoryManager().setLastUploadTime(curTimestamp);
        }
        // The sum is computed in float because uploadInterval is float; e.g. 1.0 requires
        // 86,400,000 ms since the last upload.
        if (curTimestamp < lastUpdateTime + uploadInterval * 24 * 3600 * 1000) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Carries the worker's output to onPostExecute: phoneassists is null when nothing was parsed,
     * downloadResult null when no download was tried or it threw.
     */
    public static class UpdateResult {
        Phoneassists phoneassists;
        PresentConfigDownloader.DownloadResult downloadResult;
    }
    
    /**
     * Reads only the stored file: no token, locale, canUpdate check or download, though
     * onPostExecute may still upload statistics.
     */
    public void loadLocalConfig(IUpdateListener listener) {
        update(listener, true);
    }

    /**
     * The listener is replaced before the running check in update(boolean), so it is kept even
     * when no new task starts.
     */
    public void update(IUpdateListener listener, boolean localUpdate) {
        mListener = listener;
        update(localUpdate);
    }
}
