/*
 * Imports contacts from vCard data into one contacts account, taking it from a file URI in the
 * launching intent, from an NFC NDEF record, or from a recursive scan of the import/export storage
 * directory. onCreate settles the target account, either from intent extras, the only non-SIM
 * account, or an account chooser, and startImport then picks one of the three sources. The scan
 * thread fills the normal and encrypted file lists and sends SHOW_EXPORT_DIALOG_UI, which leads
 * through type and file selection dialogs. Every import path builds a VCardReadThread and then
 * builds the reading progress dialog, whose creation starts that thread. The read thread parses
 * and commits in the background and reports progress, errors and follow-up dialogs mostly by
 * posting to mLocalHandler.
 */
package com.htc.contacts.advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.SecurityUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.vcard.VCardConfig;
import com.htc.vcard.VCardEntry;
import com.htc.vcard.VCardEntryCommitter;
import com.htc.vcard.VCardEntryConstructor;
import com.htc.vcard.VCardEntryHandler;
import com.htc.vcard.VCardInterpreter;
import com.htc.vcard.VCardParser;
import com.htc.vcard.VCardParser_V21;
import com.htc.vcard.VCardParser_V30;
import com.htc.vcard.VCardSourceDetector;
import com.htc.vcard.exception.VCardException;
import com.htc.vcard.exception.VCardNestedException;
import com.htc.vcard.exception.VCardNotSupportedException;
import com.htc.vcard.exception.VCardVersionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import javax.crypto.CipherInputStream;

public class ImportVCardActivity extends HtcContactsBaseActivity {
    private static final String LOG_TAG = "ImportVCardActivity";

    /**
     * Gates the verbose Log.d calls throughout the class; warnings and errors are logged
     * regardless.
     */
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Both extensions are read from resources in onCreate and compared as "." plus the value
     * against lower-cased paths, so the scan and checkIfVcardEecrypted depend on onCreate running
     * first, and a value with upper-case letters would never match.
     */
    private String NORMAL_VCARD_EXTENSION;
    private String ENCRYPTED_VCARD_EXTENSION;

    /**
     * Non-SIM accounts loaded in onCreate; their count decides whether the account chooser
     * appears.
     */
    private List<AccountWithDataSet> mAccountList;
    /**
     * Target account for every import, set from the intent extras, the only available account, or
     * the chooser's click; the read thread and the field-selection intent both read it.
     */
    private AccountWithDataSet mAccount;
    /**
     * Replaced by fresh Vectors at the start of each scan run and emptied if the scan is
     * cancelled; the selection dialogs index straight into these lists.
     */
    private List<VCardFile> mAllNormalVCardFileList;
    private List<VCardFile> mAllEncryptedVCardFileList;

    /**
     * Assigned on the UI thread just before the reading dialog is created; getReadingVCardDialog
     * starts it, and configuration changes, onDestroy and finalize cancel it.
     */
    private VCardReadThread mVCardReadThread;
    /**
     * Built once by getReadingVCardDialog; while this stays non-null, later calls return the same
     * dialog and start no new thread, which is why the error dialog's OK button clears it.
     */
    private HtcProgressDialog mProgressDialogForReadVCard;

    private VCardScanThread mVCardScanThread;
    private HtcProgressDialog mProgressDialogForScanVCard;

    /**
     * Index of the chosen file in the single-choice list; VCardSelectedListener resets it to -1
     * and OneVCardSelectListener then sets it to 0, matching the item preselected by
     * setSingleChoiceItems.
     */
    private int mCurrentIndex;
    /**
     * Non-null only once a multi-select VCardSelectedListener has been created; its positive
     * button uses this to choose between the multi-file and single-file paths.
     */
    private Set<Integer> mSelectedIndexSet;

    /**
     * Request code for the field-selection activity; onActivityResult treats any result for it as
     * success and closes this activity.
     */
    private static final int LAUNCH_IMPORTVCARDACTIVITY2 = 1;
    /**
     * Taken from the "use_phone_storage" extra and forced to false when no phone storage exists;
     * it switches the scan root, the ext_sd exclusions and the wording of several dialogs.
     */
    private boolean mUsePhoneStorage;

    /**
     * Message codes for mLocalHandler; the two SET codes carry a boxed Boolean or Integer in
     * msg.obj.
     */
    private final int PROGRESSBAR_INCREMENT_BY_1 = 0;
    private final int PROGRESSBAR_SET_INDETERMINATE = 1;
    private final int PROGRESSBAR_SET_MAX = 2;
    private final int SHOW_EXPORT_DIALOG_UI = 3;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage and every
     * posted Runnable run on the UI thread; the scan and read threads use it to touch the progress
     * dialog and to show dialogs.
     */
    private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case PROGRESSBAR_INCREMENT_BY_1: {
                    // The dialog can be absent when a message arrives late, for example after the
                    // error dialog's OK button has cleared it, so the update is dropped instead of
                    // failing.
                    if (mProgressDialogForReadVCard != null) {
                        mProgressDialogForReadVCard.incrementProgressBy(1);
                    } else {
                        if (DEBUG) Log.d(LOG_TAG, "mProgressDialogForReadVCard is null for PROGRESSBAR_INCREMENT_BY_1");
                    }
                    break;
                }
                case PROGRESSBAR_SET_INDETERMINATE: {
                    if (mProgressDialogForReadVCard != null) {
                        // obtainMessage(what, true) autoboxes the flag, so obj is always a Boolean
                        // for this code.
                        final boolean indeterminate = (boolean) ((Boolean) msg.obj);
                        mProgressDialogForReadVCard.setIndeterminate(indeterminate);
                    } else {
                        if (DEBUG) Log.d(LOG_TAG, "mProgressDialogForReadVCard is null for PROGRESSBAR_SET_INDETERMINATE");
                    }
                    break;
                }
                case PROGRESSBAR_SET_MAX: {
                    if (mProgressDialogForReadVCard != null) {
                        // The sender passes mTotalForReadVCard, which autoboxes to Integer; for
                        // example a file list of 3 sets the bar's maximum to 3.
                        final int max = (int) ((Integer) msg.obj);
                        mProgressDialogForReadVCard.setMax(max);
                    } else {
                        if (DEBUG) Log.d(LOG_TAG, "mProgressDialogForReadVCard is null for PROGRESSBAR_SET_MAX");
                    }
                    break;
                }
                case SHOW_EXPORT_DIALOG_UI:{
                    // Sent after a scan finds files and after a wrong password or read error, so
                    // the user returns to choosing what to import; with no scan, the user leaves.
                    if (mAllNormalVCardFileList == null && mAllEncryptedVCardFileList == null) {
                        finish();
                    } else {
                        startVCardSelectAndImport();
                    }
                    break;
                }
            }

        }
    };

    /**
     * Shared by many dialogs: any negative button, OK on an informational dialog, or a back-key
     * cancel ends the activity.
     */
    private class CancelListener
            implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }

        public void onCancel(DialogInterface dialog) {
            finish();
        }
    }

    /**
     * Consumes only the search key so it cannot disturb an open dialog; every other key returns
     * false and gets default handling.
     */
    private class SearchKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(final DialogInterface dialog, final int keyCode,
                final KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "SearchKey is pressed...");
                }
                result = true;
            }
            return result;
        }

    }

    /**
     * This class will be created only when needed. Do not create this instance
     * if not necessary.
     */
    private class VCardScanThread extends Thread implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener {
        /**
         * Checked before each directory and each entry, so a cancel takes effect at the next file
         * the walk reaches rather than immediately.
         */
        private boolean mCanceled = false;
        private boolean mGotIOException = false;
        /**
         * Root handed in by doScanExternalStorageAndImportVCard after it has checked that the
         * directory exists and can be read.
         */
        private File mRootDirectory;
        /**
         * Canonical paths already visited; because symbolic links resolve to the same canonical
         * path, each file or directory is handled once and link cycles end the recursion.
         */
        private Set<String> mCheckedPaths;
        /**
         * Partial wake lock so the CPU keeps scanning if the screen turns off; acquired and
         * released inside run.
         */
        private PowerManager.WakeLock mWakeLock;

        /**
         * Thrown from any depth of the recursion to unwind the whole walk at once when mCanceled
         * is set.
         */
        private class CanceledException extends Exception {
            private static final long serialVersionUID = 1L;
        }

        public VCardScanThread(File sdcardDirectory) {
            mRootDirectory = sdcardDirectory;
            mCheckedPaths = new HashSet<String>();
            final PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    ContactsUtils.getWakeLockName("VCardScanThread", 5));

            // Seeding the visited set makes the walk treat these ext_sd directories as already
            // scanned, so a phone-storage scan never descends into them; with a storage path P,
            // P/ext_sd is excluded as well.
            if (mUsePhoneStorage) {
                mCheckedPaths.add("/sdcard/ext_sd"); // treat the
                                                                                             // directory as
                                                                                             // scanned so it
                                                                                             // will be
                                                                                             // skipped
                mCheckedPaths.add("/mnt/sdcard/ext_sd"); // treat the
                                                                                                   // directory as
                                                                                                   // scanned so
                                                                                                   // it will be
                                                                                                   // skipped
                String phone_storage_path = ContactsUtils.getImportExportPath(ImportVCardActivity.this, true);
                // Guards against adding a path built from null or an empty prefix such as
                // "/ext_sd".
                if ((null != phone_storage_path) && (phone_storage_path.length() > 0)) {
                    
                    mCheckedPaths.add(phone_storage_path + "/ext_sd");
                }              
            }
        }

        @Override
        public void run() {
            // Fresh lists on each run drop results of any earlier scan; Vector is used because
            // these lists are filled here and later read on the UI thread.
            mAllNormalVCardFileList = new Vector<VCardFile>();
            mAllEncryptedVCardFileList = new Vector<VCardFile>();
            try {
                // Acquired inside the try so the finally block releases it on success, cancel and
                // IOException alike.
                mWakeLock.acquire();
                getVCardFileRecursively(mRootDirectory);

                if (DEBUG) {
                    Log.d(LOG_TAG, "Total " + mAllNormalVCardFileList.size() + " normal vCard files found...");
                }
                if (DEBUG) {
                    Log.d(LOG_TAG, "Total " + mAllEncryptedVCardFileList.size() + " encrypted vCard files found...");
                }
            } catch (CanceledException e) {
                mCanceled = true;
            } catch (IOException e) {
                // An IOException, for example from getCanonicalPath, aborts the entire scan rather
                // than skipping the one entry.
                mGotIOException = true;
            } finally {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }

            // Partial results are discarded on cancel so nothing found before the cancel gets
            // offered for import.
            if (mCanceled) {
                mAllNormalVCardFileList.clear();
                mAllEncryptedVCardFileList.clear();
            }

            // Skips the dismiss when the activity is already finishing; note the dismiss runs on
            // this worker thread, not through the handler.
            if (!ImportVCardActivity.this.isFinishing()) {
                mProgressDialogForScanVCard.dismiss();
                mProgressDialogForScanVCard = null;
            } else {
                if (DEBUG) Log.d(LOG_TAG,
                        "VCardReadThread.run(), ImportVCardActivity is finished, do not call mProgressDialog.dismiss()");
            }

            // Outcome order is I/O error dialog first, then finishing on cancel, then a not-found
            // dialog or selection; for example 0 normal and 2 encrypted files give size 2 and go
            // on to selection.
            if (mGotIOException) {
                mLocalHandler.post(new DialogDisplayer(R.id.dialog_io_exception));
            } else if (mCanceled) {
                finish();
            } else {
                final int size = mAllNormalVCardFileList.size() + mAllEncryptedVCardFileList.size();
                if (size == 0) {
                    mLocalHandler.post(new DialogDisplayer(R.id.dialog_vcard_not_found));
                } else {
                    mLocalHandler.sendEmptyMessage(SHOW_EXPORT_DIALOG_UI);
                }
            }
        }

        /**
         * Depth-first walk that adds readable files to the normal or encrypted list by their
         * lower-cased canonical path's extension and recurses into every subdirectory not already
         * visited.
         */
        private void getVCardFileRecursively(File directory) throws CanceledException, IOException {
            if (mCanceled) {
                throw new CanceledException();
            }

            // listFiles returns null for a directory that cannot be listed; such a directory is
            // skipped silently and the scan continues elsewhere.
            final File[] files = directory.listFiles();
            if (files == null) {
                if (DEBUG) Log.d(LOG_TAG, "directory.listFiles() returns null...");
                return;
            }

            for (File file : files) {
                if (mCanceled) {
                    throw new CanceledException();
                }
                String canonicalPath = null;
                try {
                    canonicalPath = file.getCanonicalPath();  // Throws IOException as specified above
                } catch (NoSuchElementException e) {
                    Log.d(LOG_TAG, "getVCardFileRecursively(), got NoSuchElementException when calling file.getCanonicalPath(), file: " + file.toString(), e);
                    continue;
                }
                // Directories are recorded too, so a directory reached through two links is walked
                // only once.
                if (mCheckedPaths.contains(canonicalPath)) {
                    continue;
                } else {
                    mCheckedPaths.add(canonicalPath);
                }

                // Directories are always walked whatever their name; files must match an extension
                // and be readable, and the normal extension is tested first, so a path matching
                // both lands only in the normal list. With the extension resource set to vcf,
                // "Backup.VCF" lower-cases to "backup.vcf" and matches.
                if (file.isDirectory()) {
                    getVCardFileRecursively(file);
                } else if (canonicalPath.toLowerCase().endsWith("." + NORMAL_VCARD_EXTENSION)
                        && file.canRead()) {
                    final String fileName = file.getName();
                    final VCardFile vcardFile = new VCardFile(fileName, canonicalPath, file
                            .lastModified());
                    mAllNormalVCardFileList.add(vcardFile);
                    if (DEBUG) Log.d(LOG_TAG, "normal VCard file: " + canonicalPath);
                }
                else if (canonicalPath.toLowerCase().endsWith("." + ENCRYPTED_VCARD_EXTENSION)
				        && file.canRead()) {
				    final String fileName = file.getName();
					final VCardFile vcardFile = new VCardFile(fileName, canonicalPath,file.lastModified());
					mAllEncryptedVCardFileList.add(vcardFile);
					if (DEBUG) Log.d(LOG_TAG, "encrypted VCard file: " + fileName);
				}
            }
        }

        /**
         * Called when the scan dialog is cancelled; the running walk notices the flag at its next
         * check.
         */
        public void onCancel(DialogInterface dialog) {
            mCanceled = true;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Only the negative button stops the scan; other buttons leave it running.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                mCanceled = true;
            }
        }
    }

    /**
     * This class will be created only when needed. Do not create this instance
     * if not necessary.
     */
    private class VCardReadThread extends Thread implements DialogInterface.OnCancelListener {
        /**
         * Each constructor fills exactly one source: a URI with optional password, an NDEF record,
         * or a file list; run takes the single-source path when mUri or mNdefRecord is set and the
         * list path otherwise.
         */
        private Uri mUri = null;
        private String mPwd = null;
        private NdefRecord mNdefRecord = null;
        private List<VCardFile> mSelectedVCardFileList;
        /**
         * Created only by the list constructor; when it is null, readOneVCardFile reports failures
         * straight away with a dialog instead of collecting file names.
         */
        private List<String> mErrorFileNameList;
        /**
         * Set by cancel; readOneVCardFile and the file loop return or stop once it is set.
         */
        private boolean mCanceled;
        private PowerManager.WakeLock mWakeLock;
        private ContentResolver mResolver;
		/**
		 * The parser in use is kept so cancel can stop a parse that is already running.
		 */
		private VCardParser mVCardParser;

        public VCardReadThread(Uri uri) {
            mUri = uri;
            init();
        }

        public VCardReadThread(Uri uri,String pwd) {
            mUri = uri;
            mPwd=pwd;
            init();
        }

        public VCardReadThread(NdefRecord ndefRecord) {
            mNdefRecord = ndefRecord;
            init();
        }

        public VCardReadThread(List<VCardFile> selectedVCardFileList) {
            mSelectedVCardFileList = selectedVCardFileList;
            mErrorFileNameList = new ArrayList<String>();
            init();
        }

        /**
         * Shared by all constructors: takes the content resolver for opening and committing, and a
         * partial wake lock that run holds for the whole import.
         */
        private void init() {
            final Context context = ImportVCardActivity.this;
            mResolver = context.getContentResolver();
            final PowerManager powerManager = (PowerManager)context.getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ContactsUtils
                    .getWakeLockName(LOG_TAG, 0));
        }

        /**
         * Releases the wake lock if this thread object is collected while the lock is still held.
         */
        @Override
        public void finalize() throws Throwable {
            super.finalize();
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        /**
         * Two passes per source: a first parse with a counting or detecting interpreter learns the
         * entry count or type and which parser version works, then doActuallyReadOneVCard parses
         * again and commits entries; start and end broadcasts bracket the whole run.
         */
        @Override
        public void run() {
            // Set to false when the run hands off to the field-selection activity or stops after a
            // failure that has already shown a dialog, so the finally block does not finish the
            // activity underneath.
            boolean shouldCallFinish = true;
            final long timestart = System.currentTimeMillis();
            if (DEBUG) Log.d(LOG_TAG, "Broadcast com.htc.contacts.intent.action.sync_begin");
            // The matching sync_end broadcast is sent in the finally block, so listeners always
            // get the end even when parsing fails.
            sendBroadcast(new Intent("com.htc.contacts.intent.action.sync_begin"));
            mWakeLock.acquire();
            try {
                if (mUri != null || mNdefRecord != null) {
                    Uri uri = null;
                    if (mUri != null) {
                        uri = mUri;
                    }
                    // Indeterminate while counting, since the total is not known until the first
                    // pass completes.
                    mLocalHandler.obtainMessage(PROGRESSBAR_SET_INDETERMINATE, true).sendToTarget();
                    int vcardVersion = 0;
                    // Counting pass: passing version 0 makes readOneVCardFile try the 2.1 parser
                    // first; the version it returns is fed to the second pass so both passes use
                    // the same parser.
                    HtcVCardEntryCounter counter = new HtcVCardEntryCounter();
                    try {
                        // With a null error list, any failure here is shown as a dialog, and a
                        // return of 0 means that dialog has already been posted.
                        vcardVersion = readOneVCardFile(this.mPwd, uri, 0, counter, true, null, 0);
                    } catch (VCardNestedException e) {
                        Log.e(LOG_TAG, "Must not reach here. " + e);
                    }

                    // Returning here skips finish so the failure dialog stays visible; the finally
                    // block still releases the lock and sends sync_end.
                    if (vcardVersion == 0) {
                        shouldCallFinish = false;
                        return;
                    }

                    // Exactly one contact, no cancel and no password sends the raw source and
                    // target account to the field-selection activity instead of importing here;
                    // encrypted sources are excluded because the password is not passed along.
                    if (counter.getCount() == 1 && !mCanceled && TextUtils.isEmpty(mPwd)) {
                        final Intent intent = new Intent();
                        intent.setAction("com.htc.intent.action.IMPORT_VCARD_SELECT_FIELDS");
                        if (mUri != null) {
                            intent.putExtra("result_uri", mUri);
                        } else if (mNdefRecord != null) {
                            intent.putExtra("result", mNdefRecord.getPayload());
                        } else {
                            Log.d(LOG_TAG, "Both mUri and mNdefRecord are null");
                            return;
                        }
                        intent.putExtra("acc_type", mAccount.type);
                        intent.putExtra("acc_name", mAccount.name);
                        startActivityForResult(intent, LAUNCH_IMPORTVCARDACTIVITY2);
                        shouldCallFinish = false;
                        return;
                    }

                    // Read one and only one file
                    mLocalHandler.obtainMessage(PROGRESSBAR_SET_INDETERMINATE, false)
                            .sendToTarget();
                    // Commit pass with a maximum equal to the entry count; for example a file with
                    // 25 contacts sets the bar's maximum to 25.
                    mTotalForReadVCard = counter.getCount();
                    mLocalHandler.obtainMessage(PROGRESSBAR_SET_MAX, mTotalForReadVCard)
                            .sendToTarget();
                    doActuallyReadOneVCard(this.mPwd, uri, mAccount, true, counter, mErrorFileNameList, vcardVersion);
                } else {
                    // List path: the bar counts files, not contacts; for 3 files the maximum is 3
                    // and each committed file adds 1.
                    mTotalForReadVCard = mSelectedVCardFileList.size();
                    mLocalHandler.obtainMessage(PROGRESSBAR_SET_MAX, mTotalForReadVCard)
                            .sendToTarget();
                    // Flips between indeterminate while a file is being checked and determinate
                    // while it is being committed, once per file.
                    mLocalHandler.obtainMessage(PROGRESSBAR_SET_INDETERMINATE, true).sendToTarget();
                    for (VCardFile vcardFile : mSelectedVCardFileList) {
                        // Checked between files, so a cancel lets the current file finish before
                        // the loop stops.
                        if (mCanceled) {
                            break;
                        }
                        final Uri targetUri = Uri.parse("file://" + vcardFile.getCanonicalPath());
                        // The detector is the first-pass interpreter, so its estimated type can
                        // steer how the same file is parsed when committing.
                        VCardSourceDetector detector = new VCardSourceDetector();

                        int vcardVersion = 0;
                        try {
                            // Files are never password-protected on this path; a failure adds the
                            // file's URI to mErrorFileNameList.
                            vcardVersion = readOneVCardFile(targetUri, 
                                    0, detector, true, mErrorFileNameList, 0);
                            // A failed file is skipped; its URI is already recorded for the
                            // summary dialog.
                            if (vcardVersion == 0) {
                                continue;
                            }
                        } catch (VCardNestedException e) {
                            Log.d(LOG_TAG, "VCardNestedException occurred", e);
                        }
                        mLocalHandler.obtainMessage(PROGRESSBAR_SET_INDETERMINATE, false)
                                .sendToTarget();
                        doActuallyReadOneVCard(null, targetUri, mAccount, true,
                                detector, mErrorFileNameList, vcardVersion);
                        mLocalHandler.obtainMessage(PROGRESSBAR_INCREMENT_BY_1)
                                .sendToTarget();
                    }
                }
            } finally {
                // The cleanup runs on every exit, including the early returns above.
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

                final long timeused = System.currentTimeMillis() - timestart;

                Log.d(LOG_TAG, "Time used: " + timeused + "mini seconds");

                sendBroadcast(new Intent("com.htc.contacts.intent.action.sync_end"));
                ContactsUtils.broadcastFavoriteChangeIntent(ImportVCardActivity.this);

                // The progress dialog is only dismissed while the activity is still alive.
                if (!ImportVCardActivity.this.isFinishing()) {
                    if (mProgressDialogForReadVCard != null && mProgressDialogForReadVCard.isShowing()) {
                        mProgressDialogForReadVCard.dismiss();
                    }
                } else {
                    if (DEBUG) Log.d(LOG_TAG,
                            "VCardReadThread.run(), ImportVCardActivity is finished, do not call mProgressDialog.dismiss()");
                }
                // Show the reason, or finish
                if (shouldCallFinish && !ImportVCardActivity.this.isFinishing()) {
                    if (mErrorFileNameList != null && !mErrorFileNameList.isEmpty()) {
                        final StringBuilder builder = new StringBuilder();
                        boolean first = true;
                        for (String fileName : mErrorFileNameList) {
                            if (first) {
                                first = false;
                            } else {
                                builder.append(", ");
                            }
                            builder.append(fileName);
                        }
                        mLocalHandler.post(new DialogDisplayer(getString(R.string.fail_reason_failed_to_read_files, builder.toString())));
                    } else {
                        finish();
                    }
                }

            }
        }

        /**
         * Builds the commit pipeline: parsed properties go through a VCardEntryConstructor to a
         * committer that writes contacts via the resolver, plus an optional progress handler; it
         * returns the new contact's URI only when exactly one contact was created.
         */
        private Uri doActuallyReadOneVCard(String pwd, Uri uri, AccountWithDataSet account,
                boolean showEntryParseProgress, VCardSourceDetector detector,
                List<String> errorFileNameList, int vcardVersion) {

            final Context context = ImportVCardActivity.this;

            // An estimated type of 0 means the first pass found nothing specific, so the type
            // named in the config resource is used instead; the single-source counter fills this
            // parameter and therefore has to be a VCardSourceDetector.
            int vcardType = detector.getEstimatedType();
            if (vcardType == 0) {
                final String configName = context.getString(R.string.config_import_vcard_type);
                vcardType = VCardConfig.getVCardTypeFromString(configName);
            }

            VCardEntryConstructor builder = new VCardEntryConstructor(vcardType, 
                    mAccount);
            VCardEntryCommitter committer = new VCardEntryCommitter(mResolver);
            builder.addEntryHandler(committer);
            if (showEntryParseProgress) {
                HtcProgressDialog dialog = mProgressDialogForReadVCard;
                Handler handler = mLocalHandler;
                ProgressShower progressShower =
                        new ProgressShower(dialog, ImportVCardActivity.this, handler);
                // On the file-list path the per-entry increments are turned off; the run loop
                // advances the bar once per file instead.
                if (mSelectedVCardFileList != null) {
                    progressShower.disableIncrementProgress(true);
                }
                builder.addEntryHandler(progressShower);
            }

            try {
                // Passing vcardVersion reuses the parser that succeeded in the first pass; the
                // error list is null here, so commit-pass failures show a dialog rather than being
                // collected.
                int version = readOneVCardFile(pwd, uri, vcardType, builder, false, null, vcardVersion);
                if (version == 0) {
                    return null;
                }
            } catch (VCardNestedException e) {
                Log.e(LOG_TAG, "Never reach here.");
            }
            final ArrayList<Uri> createdUris = committer.getCreatedUris();
            // Null is returned both when nothing was committed and when several contacts were
            // created.
            if (createdUris == null || createdUris.size() != 1) {
                return null;
            }
            return createdUris.get(0);
        }

        /**
         * Password-free variant used by the file-list path; it delegates with a null password.
         */
        private int readOneVCardFile(Uri uri, int vcardType, VCardInterpreter interpreter,
                boolean throwNestedException, List<String> errorFileNameList, int vcardVersion) throws VCardNestedException {
            if (mCanceled) {
                return 0;
            }
            return readOneVCardFile(null, uri, vcardType, interpreter, throwNestedException, errorFileNameList, vcardVersion);
        }
        
        /**
         * Returns the vCard version the file was parsed with (21 or 30), or 0 on failure.
         */
        private int readOneVCardFile(String pwd, Uri uri, int vcardType, VCardInterpreter interpreter,
                boolean throwNestedException, List<String> errorFileNameList, int vcardVersion) throws VCardNestedException {
            // Once cancelled, every later read returns 0 without opening the source.
            if (mCanceled) {
                return 0;
            }
            // The stream is reassigned whenever a retry reopens the source, and the finally block
            // closes the last one.
            InputStream is = null;
            int versionInVCard = 0;
            try {
                if (uri != null) {
                    is = mResolver.openInputStream(uri);
                    // For a password, the raw stream is wrapped in a decrypting stream; null means
                    // decryption failed and the wrong-password dialog has already been posted.
                    if (!TextUtils.isEmpty(pwd)) {
                        is = parseEncryptedVefFileToStream(pwd, is, false);
                        if (is == null) {
                            return 0;
                        }
                    }
                } else if (mNdefRecord != null) {
                    is = new ByteArrayInputStream(mNdefRecord.getPayload());
                } else {
                    Log.d(LOG_TAG, "Both mUri and mNdefRecord are null");
                    return versionInVCard;
                }

                // A known version of 30 goes straight to the 3.0 parser with its version check
                // off; 0 or 21 tries the 2.1 parser first.
                if (vcardVersion == 30) {

                    Log.d(LOG_TAG, "Parse vCard file with VCardParser_V30(without version check), vCardType: " + vcardType + ", uri: " + uri);

                    mVCardParser = new VCardParser_V30(vcardType);
                    mVCardParser.setIgnoreVersionCheck(true);
                    versionInVCard = 30;
                } else {
                    Log.d(LOG_TAG, "Parse vCard file with VCardParser_V21, vCardType: " + vcardType + ", uri: " + uri);
                    mVCardParser = new VCardParser_V21(vcardType);
                    versionInVCard = 21;
                }

                // First attempt; each fallback below reopens the source because this parse has
                // already consumed the stream.
                try {
                    mVCardParser.addInterpreter(interpreter);
                    mVCardParser.parse(is);
                } catch (VCardVersionException e1) {
                    // get VCardVersionException, try to parse it with
                    // VCardParser_V30(without version check)?
                    Log.d(
                            LOG_TAG,
                            "Get VCardVersionException, try to parse with VCardParser_V30(without version check)... Exception:" + e1.toString());
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(LOG_TAG, "IOException occurred", e);
                    }
                    // Clears entries the constructor built during the failed attempt so they are
                    // not committed twice.
                    if (interpreter instanceof VCardEntryConstructor) {
                        ((VCardEntryConstructor)interpreter).clear();
                    }

                    // The source is reopened from scratch, with the same decryption, since the old
                    // stream is closed.
                    if (uri != null) {
                        is = mResolver.openInputStream(uri);
                        if (!TextUtils.isEmpty(pwd)) {
                            is = parseEncryptedVefFileToStream(pwd, is, false);
                            if (is == null) {
                                return 0;
                            }
                        }
                    } else if (mNdefRecord != null) {
                        is = new ByteArrayInputStream(mNdefRecord.getPayload());
                    } else {
                        Log.d(LOG_TAG, "Both mUri and mNdefRecord are null");
                        return versionInVCard;
                    }

                    try {
                        mVCardParser = new VCardParser_V30(vcardType);
                        versionInVCard = 30;
                        mVCardParser.setIgnoreVersionCheck(true);
                        mVCardParser.addInterpreter(interpreter);
                        mVCardParser.parse(is);
                    } catch (VCardVersionException e) {
                        // A VCardException thrown inside this handler is not caught by the sibling
                        // catch clauses; it reaches the outer VCardException handler, which
                        // reports a parse or password error.
                        throw new VCardException("vCard with unspported version.");
                    }
                } catch (VCardException e1) {
                    // get vCardException, try to parse it with
                    // VCardParser_V30(without version check)?
                    Log.d(LOG_TAG, "Get vCardException, try to parse with VCardParser_V30(without version check)... Exception:" + e1.toString());
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(LOG_TAG, "IOException occurred", e);
                    }

                    if (interpreter instanceof VCardEntryConstructor) {
                        ((VCardEntryConstructor)interpreter).clear();
                    }

                    // For encrypted input the fallback decrypts again with the last argument true
                    // and parses with the 2.1 parser, returning 21 directly when that parse
                    // succeeds.
                    if (uri != null) {
                        is = mResolver.openInputStream(uri);
                        if (!TextUtils.isEmpty(pwd)) {
                            is = parseEncryptedVefFileToStream(pwd, is, true);
                            Log.d(LOG_TAG, "TRY TO PARSE OLD VERSION!");
                            if (is == null) {
                                return 0;
                            }
                            mVCardParser = new VCardParser_V21(vcardType);
                            versionInVCard = 21;
                            mVCardParser.addInterpreter(interpreter);
                            mVCardParser.parse(is);
                            return versionInVCard;
                        }
                    } else if (mNdefRecord != null) {
                        is = new ByteArrayInputStream(mNdefRecord.getPayload());
                    } else {
                        Log.d(LOG_TAG, "Both mUri and mNdefRecord are null");
                        return versionInVCard;
                    }

                    // Unencrypted fallback: the 3.0 parser with the version check off, so a file
                    // with a 2.1 layout but other flaws gets one more attempt.
                    try {
                        mVCardParser = new VCardParser_V30(vcardType);
                        versionInVCard = 30;
                        mVCardParser.addInterpreter(interpreter);
                        mVCardParser.setIgnoreVersionCheck(true);
                        mVCardParser.parse(is);
                    } catch (VCardVersionException e) {
                        throw new VCardException("vCard with unspported version.");
                    }
                } catch (IllegalArgumentException e1) {
                    // get IllegalArgumentException, try to parse it with
                    // VCardParser_V30(without version check)?
                    Log.d(
                            LOG_TAG,
                            "Get IllegalArgumentException, try to parse with VCardParser_V30(without version check)... Exception:" + e1.toString());
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(LOG_TAG, "IOException occurred", e);
                    }

                    if (interpreter instanceof VCardEntryConstructor) {
                        ((VCardEntryConstructor)interpreter).clear();
                    }

                    if (uri != null) {
                        is = mResolver.openInputStream(uri);
                        if (!TextUtils.isEmpty(pwd)) {
                            is = parseEncryptedVefFileToStream(pwd, is, false);
                            if (is == null) {
                                return 0;
                            }
                        }
                    } else if (mNdefRecord != null) {
                        is = new ByteArrayInputStream(mNdefRecord.getPayload());
                    } else {
                        Log.d(LOG_TAG, "Both mUri and mNdefRecord are null");
                        return versionInVCard;
                    }

                    try {
                        mVCardParser = new VCardParser_V30(vcardType);
                        versionInVCard = 30;
                        mVCardParser.setIgnoreVersionCheck(true);
                        mVCardParser.addInterpreter(interpreter);
                        mVCardParser.parse(is);
                    } catch (VCardVersionException e) {
                        throw new VCardException("vCard with unspported version.");
                    } catch (IllegalArgumentException e) {
                        Log.e(LOG_TAG, "IllegalArgumentException", e);
                        throw new VCardException(
                                "IllegalArgumentException, vcard file may be corrupted");
                    }
                }
            } catch (VCardNotSupportedException e) {
                Log.d(LOG_TAG, "VCardNotSupportedException", e);
                if (e instanceof VCardNestedException && throwNestedException) {
                    throw ((VCardNestedException)e);
                } else {
                    versionInVCard = 0;
                    if (errorFileNameList != null) {
                        errorFileNameList.add(uri.toString());
                    } else {
                        runOnUIThread(
                            new DialogDisplayer(getString(R.string.fail_reason_vcard_not_supported_error)
                                    + " (" + e.getMessage() + ")"));
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException was emitted: " + e.getMessage());
                if (!ImportVCardActivity.this.isFinishing()) {
                    if (mProgressDialogForReadVCard != null && mProgressDialogForReadVCard.isShowing()) {
                        mProgressDialogForReadVCard.dismiss();
                    }
                } else {
                    Log.d(LOG_TAG, "readOneVCardFile, ImportVCardActivity is finished, do not call mProgressDialog.dismiss()");
                }
                versionInVCard = 0;
                if (errorFileNameList != null && uri != null) {
                    errorFileNameList.add(uri.toString());
                } else {
                    runOnUIThread(new DialogDisplayer(getString(R.string.fail_reason_io_error)
                            + ": " + e.getLocalizedMessage()));
                }
            } catch (VCardException e) {
                Log.d(LOG_TAG, "VCardException", e);
                if (!TextUtils.isEmpty(pwd)) {
                    handleDecryptedError();
                    versionInVCard = 0;
                } else {
                    versionInVCard = 0;
                    if (errorFileNameList != null && uri != null) {
                        errorFileNameList.add(uri.toString());
                    } else {
                        runOnUIThread(new DialogDisplayer(getString(R.string.fail_reason_vcard_parse_error)
                                + " (" + e.getMessage() + ")"));
                    }
                }
            } catch (SecurityException se) {
                Log.d(LOG_TAG, "VCardException", se);
                versionInVCard = 0;
                Resources res = getResources();
                if (res != null) {
                    runOnUIThread(new DialogDisplayer(res.getQuantityString(R.plurals.request_permission_app_reminding, 2, getString(R.string.app_contacts_label))));
                }
            } finally {
                // Closes only the final stream; streams replaced during retries were closed before
                // being replaced.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.d(LOG_TAG, "IOException occurred", e);
                    }
                }
            }

            // 21 or 30 on success; 0 after any handled failure or cancel.
            return versionInVCard;
        }

        /**
         * Stops the read as soon as possible: later reads return 0, a running parse is told to
         * stop, the progress dialog is closed and the activity finishes, so every caller of cancel
         * ends the import for good.
         */
        public void cancel() {
            mCanceled = true;
            if (mVCardParser != null) {
                mVCardParser.cancel();
            }
            if (mProgressDialogForReadVCard != null && mProgressDialogForReadVCard.isShowing()) {
                mProgressDialogForReadVCard.dismiss();
            }

            if (!ImportVCardActivity.this.isFinishing()) {
                ImportVCardActivity.this.finish();
            }
        }

        /**
         * The reading dialog is cancelable, so pressing back during an import arrives here.
         */
        public void onCancel(DialogInterface dialog) {
            Log.d(LOG_TAG, "mReadThread.onCancel is called...");
            cancel();
        }
    }

    /**
     * Runnable posted to mLocalHandler so a dialog is built and shown on the UI thread; the id is
     * resolved only when run executes.
     */
    private class DialogDisplayer implements Runnable {
        private final int mResId;

        public DialogDisplayer(final int resId) {
            mResId = resId;
        }

        /**
         * The message travels through the activity's mErrorMessage field, which createDialog reads
         * when building dialog_error_with_message.
         */
        public DialogDisplayer(final String errorMessage) {
            mResId = R.id.dialog_error_with_message;
            mErrorMessage = errorMessage;
        }

        public void run() {
            // No dialog is shown once the activity is finishing, since the window is going away.
            if (!ImportVCardActivity.this.isFinishing()) {
                Dialog d = createDialog(mResId);
                if (d != null) {
                    d.show();
                }
            }
        }
    }

    private class AccountSelectedListener
            implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final List<AccountWithDataSet> mAccountList;
        private final int mResId;

        public AccountSelectedListener(final Context context,
                final List<AccountWithDataSet> accountList, final int resId) {
            // An empty or null list is only logged; the listener is still built and used.
            if (accountList == null || accountList.size() == 0) {
                Log.e(LOG_TAG, "The size of Account list is 0.");
            }
            mAccountList = accountList;
            mResId = resId;
        }

        /**
         * which is the chosen row, so it indexes the same account list the adapter shows; only the
         * two import resource ids continue to startImport.
         */
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (mResId == R.string.import_from_sdcard || mResId == R.string.import_from_sdcard_ps) {
                mAccount = mAccountList.get(which);
                startImport();
            }
        }

        /**
         * Backing out of the account chooser ends the activity, because no import can run without
         * a target account.
         */
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            if (!isFinishing()) {
                finish();
            }
        }
    }
    
	/**
	 * One listener serves both the list and the buttons: list clicks pass row indices 0 to 2 and
	 * are remembered, while DialogInterface button constants are negative and so never collide
	 * with a row.
	 */
	private class ImportNormalTypeSelectedListener implements DialogInterface.OnClickListener {
		public static final int IMPORT_ONE = 0;
		public static final int IMPORT_MULTIPLE = 1;
		public static final int IMPORT_ALL = 2;
		public static final int IMPORT_TYPE_SIZE = 3;

		/**
		 * Separate from the activity's mCurrentIndex; starts at 0 to match the row that
		 * setSingleChoiceItems preselects.
		 */
		private int mCurrentIndex;

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				switch (mCurrentIndex) {
				case IMPORT_ONE:
				// Any unexpected index falls back to the single-file dialog.
				default: {
					final Dialog d = createDialog(R.id.dialog_select_one_vcard);
					if (d != null) {
						d.show();
					}
					break;
				}
				case IMPORT_MULTIPLE: {
					final Dialog d = createDialog(R.id.dialog_select_multiple_vcard);
					if (d != null) {
						d.show();
					}
					break;
				}
				case IMPORT_ALL: {
					// Imports every normal file found without further selection.
					importMultipleVCardFromSDCard(mAllNormalVCardFileList);
					break;
				}
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				finish();
			} else {
				mCurrentIndex = which;
			}
		}
	}

    /**
     * Positive-button handler for the file lists; whether it imports several files or one depends
     * on mSelectedIndexSet.
     */
    private class VCardSelectedListener implements DialogInterface.OnClickListener {
        private List<VCardFile> vfiles;

        /**
         * Constructed before OneVCardSelectListener, so mCurrentIndex briefly becomes -1 and then
         * 0; for multi-select a new empty set replaces any earlier one.
         */
        public VCardSelectedListener(boolean multipleSelect, List<VCardFile> files) {
            mCurrentIndex = -1;
            if (multipleSelect) {
                mSelectedIndexSet = new HashSet<Integer>();
            } else {
                mSelectedIndexSet = null;
            }
            vfiles = files;
        }

        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A null list cannot be imported from, so the activity ends.
                if ( vfiles == null ) {
                    if (DEBUG) Log.d(LOG_TAG, "vfiles is Empty at VCardSelectedListener, so finish");
                    finish();
                    return;
                }
                // Files are collected in list order, not click order; checking rows 2 and then 0
                // imports files 0 and 2 in that order.
                if (mSelectedIndexSet != null) {
                    final List<VCardFile> selectedVCardFileList = new ArrayList<VCardFile>();
                    final int size = vfiles.size();
                    for (int i = 0; i < size; i++) {
                        if (mSelectedIndexSet.contains(i)) {
                            selectedVCardFileList.add(vfiles.get(i));
                        }
                    }
                    importMultipleVCardFromSDCard(selectedVCardFileList);
                } else {
                    // Uses the row recorded by OneVCardSelectListener and the file's canonical
                    // path.
                    String localPath = vfiles.get(mCurrentIndex).getCanonicalPath();
                    final Uri uri = Uri.parse("file://" + localPath);
                    importOneVCardFromSDCard(uri);
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            }
        }
    }
    
    /**
     * Mirrors each row's check box state into mSelectedIndexSet after the click so the positive
     * button can read the final selection.
     */
    private class MultiVCardSelectListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSelectedIndexSet != null) {
                mCurrentIndex = position;
                HtcListItemBuilder lv = (HtcListItemBuilder)view;
                boolean isChecked = lv.getCheckBox().isChecked();
                if (isChecked) {
                    mSelectedIndexSet.add(position);
                } else {
                    mSelectedIndexSet.remove(position);
                }
            }
        }
    }

    /**
     * Records the single selected row; starting at 0 matches the row preselected in the dialog.
     */
    private class OneVCardSelectListener implements DialogInterface.OnClickListener {
        public OneVCardSelectListener() {
            mCurrentIndex = 0;
        }

        public void onClick(DialogInterface dialog, int which) {
            mCurrentIndex = which;
        }
    }

    /**
     * Display-only clean-up of a file name: outside the last four characters, spaces, dots and
     * hyphens become underscores. For example "my card.v2.vcf" keeps ".vcf" and becomes
     * "my_card_v2.vcf"; names of four characters or fewer come back unchanged.
     */
    private String replaceInvalidFileChars(String fileName) {
        if (fileName == null) {
            return null;
        }

        final StringBuffer out = new StringBuffer();
    
        // Preserve the '.vcf' or '.vef' extension.
        for (int i = 0; i < fileName.length(); i++) {
            final char ch = fileName.charAt(i);
            if (i >= fileName.length() - 4) {
                out.append(ch);
            } else {
                switch (ch) {
                    case ' ':
                    case '.':
                    case '-': {
                        out.append('_');
                        break;
                    }
                    default: {
                        out.append(ch);
                    }
                }
            }
        }

        return out.toString();
    }

    /**
     * Builds the file picker over the given list; its adapter draws a name row and a last-modified
     * row, and multi-select wires its own item click listener while single-select relies on the
     * dialog's single-choice handling.
     */
    private Dialog getVCardFileSelectDialog(final boolean multipleSelect, List<VCardFile> vfiles) {
        final VCardSelectedListener listener = new VCardSelectedListener(multipleSelect, vfiles);
        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.select_vcard_title)
                .setPositiveButton(R.string.va_ok, listener)
                .setOnCancelListener(mCancelListener)
                .setNegativeButton(R.string.va_cancel, mCancelListener);

        // Items are drawn with the platform light theme regardless of the activity's own theme.
        final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        // The resource id -1 is never inflated because getView is overridden and builds every row
        // itself.
        final ArrayAdapter<VCardFile> adapter =
                new ArrayAdapter<VCardFile>(this, -1, vfiles) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // List item layout types: with check box for multiple selection, two lines otherwise
                        int itemtype = 104;
                        if (multipleSelect == false) {
                            itemtype = 102;
                        }

                        HtcListItemBuilder listItem = new HtcListItemBuilder(dialogContext, itemtype);
                        // Pattern year-month-day hours:minutes:seconds in the default locale and
                        // time zone, applied to the file's last-modified time in milliseconds.
                        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        VCardFile value = this.getItem(position);
                        String filename = replaceInvalidFileChars(value.getName());
                        String filedate = dateFormat.format(new Date(value.getLastModified()));

                        listItem.get2LineText().setPrimaryText(filename);
                        listItem.get2LineText().setSecondaryText(filedate);
                        return listItem;
                    }
                };

        final HtcAlertDialog dialog;
        // For multi-select the dialog is created first, then its ListView gets the adapter,
        // multiple choice mode and MultiVCardSelectListener, because these are set on the created
        // list rather than the builder.
        if (multipleSelect == true) {
            builder.setAdapter(adapter, null);
            dialog = builder.create();
            ListView lv = dialog.getListView();
            lv.setAdapter(adapter);
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lv.setOnItemClickListener(new MultiVCardSelectListener());
        } else {
            // Row 0 starts checked, which matches mCurrentIndex being 0 after
            // OneVCardSelectListener's constructor.
            builder.setSingleChoiceItems(adapter, 0, new OneVCardSelectListener());
            dialog = builder.create();
        }

        return dialog;
    }
    
    private Dialog getNormalVCardFileSelectDialog(final boolean multipleSelect) {
        return getVCardFileSelectDialog(multipleSelect, mAllNormalVCardFileList);
    }
    
    private Dialog getEncryptedVCardFileSelectDialog() {
    	return getVCardFileSelectDialog(false, mAllEncryptedVCardFileList);
    }

    public static final class ListItemCache {
        public TextView mItemView;
        public TextView mDataview;
        public ImageView mImage;
    }

    /**
     * Lists accounts, with or without SIM ones, as one or two text lines each, and routes the
     * choice to AccountSelectedListener, which stores mAccount and continues the import.
     */
    private Dialog getSelectAccountDialog(final Context context, final int resId,
            final DialogInterface.OnCancelListener onCancelListener, boolean withSim) {
        final AccountTypeManager sources = AccountTypeManager.getInstance(context);
        final List<AccountWithDataSet> accounts;
        if (withSim == true) {
            accounts = sources.getAccounts(true);
        } else {
            accounts = sources.getAccountsWithoutSim(true);
        }
        final ArrayAdapter<AccountWithDataSet> accountAdapter =
                new ArrayAdapter<AccountWithDataSet>(context, -1, accounts) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final AccountWithDataSet account = this.getItem(position);
                        final AccountType source =
                                sources.getAccountType(account.type, account.dataSet);
                        final Context context = getContext();
                        final HtcListItem v = new HtcListItem(context, null);
                        final HtcListItem2LineText twoLineText =
                                new HtcListItem2LineText(context);
                        v.addView(twoLineText);
                        // When the account has no display name only the type label is shown and
                        // the second line is hidden.
                        if (TextUtils.isEmpty(source.getDispalyAccountName(context,account.name))) {
                            twoLineText.setPrimaryText(source.getDisplayLabel(context));
                            twoLineText.setSecondaryTextVisibility(View.GONE);
                        } else {
                            twoLineText.setPrimaryText(source.getDisplayLabel(context));
                            twoLineText.setSecondaryText(source.getDispalyAccountName(context, account.name));
                        }                     
                        return v;
                    }
                };
        // The title switches to the export wording only for the two export resource ids; import
        // requests keep the new-contact account title.
        int titleID = R.string.dialog_new_contact_account;
        if (resId == R.string.export_to_sdcard || resId == R.string.export_to_sdcard_ps) {
            titleID = R.string.dialog_export_which_account_to_SD;
        }
        final AccountSelectedListener accountSelectedListener =
                new AccountSelectedListener(context, accounts, resId);
        return new HtcAlertDialog.Builder(context).setTitle(titleID).setSingleChoiceItems(
                accountAdapter, 0 /* checkedItem */, accountSelectedListener)
                .setOnCancelListener(accountSelectedListener).create();
    }

    /**
     * Maximum of the reading progress bar, set by the read thread to the entry count or the file
     * count.
     */
    private int mTotalForReadVCard = 0;
    /**
     * Central dialog factory keyed by id: the account chooser uses the import string ids, while
     * every other dialog uses R.id values; ids it does not know give null.
     */
    private Dialog createDialog(int id) {
    	Dialog rtn = null;
        if (id == R.string.import_from_sdcard || id == R.string.import_from_sdcard_ps) {
            rtn = getSelectAccountDialog(this, id, null, false);
        } else if (id == R.id.dialog_searching_vcard) {
            // Created only the first time, and that first creation also starts the scan thread, so
            // mVCardScanThread must be assigned before this id is requested.
            if (mProgressDialogForScanVCard == null) {
                String message = getString(R.string.searching_vcard_message);
                if (mUsePhoneStorage) {
                    message = getString(R.string.searching_vcard_message_ps);
                }
                mProgressDialogForScanVCard =
                        HtcProgressDialog.show(this, null, message, true, false);

                mProgressDialogForScanVCard.setOnCancelListener(mVCardScanThread);
                mProgressDialogForScanVCard.setCancelable(false);
                mProgressDialogForScanVCard.setCanceledOnTouchOutside(false);

                mVCardScanThread.start();
            }
            // Reapplied on every call, even when the existing scan dialog is reused.
            mProgressDialogForScanVCard.setOnKeyListener(mSearchKeyListener);
            rtn = mProgressDialogForScanVCard;
        } else if (id == R.id.dialog_sdcard_not_found) {
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
                    .setTitle(R.string.st_no_sd_card)
                    .setMessage(R.string.no_sdcard_message)
                    .setOnCancelListener(mCancelListener)
                    .setPositiveButton(R.string.va_ok, mCancelListener);
            if (mUsePhoneStorage) {
                builder = builder.setTitle(R.string.no_sdcard_title_ps).
                          setMessage(R.string.no_sdcard_message_ps);
            }
            rtn = builder.create();
            rtn.setOnKeyListener(mSearchKeyListener);
        } else if (id == R.id.dialog_vcard_not_found) {
            String message = getString(R.string.scanning_sdcard_failed_message,
                    getString(R.string.fail_reason_no_vcard_file));
            if (mUsePhoneStorage) {
                message = getString(R.string.scanning_sdcard_failed_message_ps,
                        getString(R.string.fail_reason_no_vcard_file_ps));
            }
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
                    .setTitle(R.string.scanning_sdcard_failed_title)
                    .setMessage(message)
                    .setOnCancelListener(mCancelListener)
                    .setPositiveButton(R.string.va_ok, mCancelListener);
            if (mUsePhoneStorage) {
                builder = builder.setTitle(R.string.scanning_sdcard_failed_title_ps);
            }
            rtn = builder.create();
            rtn.setOnKeyListener(mSearchKeyListener);
        } else if (id == R.id.dialog_select_import_type) {
            rtn = getSelectImportTypeDialog();
            rtn.setOnKeyListener(mSearchKeyListener);    
			
        } else if (id == R.id.dialog_select_multiple_vcard) {
            rtn = getNormalVCardFileSelectDialog(true);
            rtn.setOnKeyListener(mSearchKeyListener);
        } else if (id == R.id.dialog_select_one_vcard) {
            rtn = getNormalVCardFileSelectDialog(false);
            rtn.setOnKeyListener(mSearchKeyListener);
        } else if (id == R.id.dialog_reading_vcard) {
            rtn = getReadingVCardDialog();
            rtn.setOnKeyListener(mSearchKeyListener);
        } else if (id == R.id.dialog_io_exception) {
            String message = getString(R.string.scanning_sdcard_failed_message,
                    getString(R.string.fail_reason_io_error));
            if (mUsePhoneStorage) {
                message = getString(R.string.scanning_sdcard_failed_message_ps,
                        getString(R.string.fail_reason_io_error));
            }
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
                    .setTitle(R.string.scanning_sdcard_failed_title)
                    .setMessage(message)
                    .setOnCancelListener(mCancelListener)
                    .setPositiveButton(R.string.va_ok, mCancelListener);
            if (mUsePhoneStorage) {
                builder = builder.setTitle(R.string.scanning_sdcard_failed_title_ps);
            }
            rtn = builder.create();
            rtn.setOnKeyListener(mSearchKeyListener);
        } else if (id == R.id.dialog_error_with_message) {
            // The message comes from the last DialogDisplayer built with text; an empty one falls
            // back to a generic unknown-error string.
            String message = mErrorMessage;
            if (TextUtils.isEmpty(message)) {
                Log.e(LOG_TAG, "Error message is null while it must not.");
                message = getString(R.string.nn_unknown_error);
            }
            final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
                    .setTitle(getString(R.string.reading_vcard_failed_title))
                    .setMessage(message)
                    .setOnCancelListener(mCancelListener)
                    .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                        // Clearing the progress dialog lets the next import build a new one and
                        // start its new thread; then the user goes back to file selection instead
                        // of leaving.
                        public void onClick(DialogInterface dialog, int which) {
                            if (mProgressDialogForReadVCard != null) {
                                mProgressDialogForReadVCard.dismiss();
                                mProgressDialogForReadVCard = null;
                            }
                            mLocalHandler.sendEmptyMessage(SHOW_EXPORT_DIALOG_UI);
                        }
                    });
            rtn = builder.create();
            rtn.setOnKeyListener(mSearchKeyListener);
        } else if (id == R.id.dialog_choose_vcard_type) {
            // The type chooser may come back null, so the key listener is only attached when a
            // dialog exists.
            rtn = getSelectVcardTypeDialog();
            if(rtn != null){
                rtn.setOnKeyListener(mSearchKeyListener);
            }
        } else if (id == R.id.dialog_select_one_encrypted_vcard) {
        	rtn = getEncryptedVCardFileSelectDialog();
        	if(rtn != null){
                rtn.setOnKeyListener(mSearchKeyListener);
        	}
        }

        return rtn;
    }

    /**
     * Tying thread start to dialog creation means the dialog exists before the thread sends
     * progress messages; if an old dialog still exists, it is returned and the newly assigned
     * thread is never started.
     */
    private Dialog getReadingVCardDialog() {
        if (mProgressDialogForReadVCard == null) {
            String title = getString(R.string.reading_vcard_title);
            String message = getString(R.string.reading_vcard_message);
            mProgressDialogForReadVCard = new HtcProgressDialog(this);
            mProgressDialogForReadVCard.setTitle(title);
            mProgressDialogForReadVCard.setMessage(message);
            // horizontal progress bar
            mProgressDialogForReadVCard.setProgressStyle(1);
            // Cancelling the dialog calls the read thread's onCancel, which cancels the import and
            // finishes the activity.
            mProgressDialogForReadVCard.setOnCancelListener(mVCardReadThread);
            mProgressDialogForReadVCard.setCancelable(true);
            mProgressDialogForReadVCard.setCanceledOnTouchOutside(false);

            if (mVCardReadThread != null) {
                mVCardReadThread.start();
            }
        }
        return mProgressDialogForReadVCard;
    }

    private CancelListener mCancelListener = new CancelListener();
    private SearchKeyListener mSearchKeyListener = new SearchKeyListener();
    private String mErrorMessage;

    /**
     * Routes work from background threads onto the UI thread through mLocalHandler; if the handler
     * were missing the dialog would be dropped with a warning.
     */
    private void runOnUIThread(final Runnable runnable) {
        if (mLocalHandler == null) {
            Log.w(LOG_TAG, "Handler object is null. No dialog is shown.");
        } else {
            mLocalHandler.post(runnable);
        }
    }

    /**
     * Password prompt for an encrypted file; the OK button hands the typed text and the URI to
     * ImportConfirmationListener, and cancel ends the activity.
     */
    private Dialog getSetPasswordDialog(final Uri uri) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final HtcAutoCompleteTextView fristPwdTextView=
                getPassWordTextView(this, R.string.htc_hint_enter_password); 
        if( fristPwdTextView != null ){
            fristPwdTextView.requestFocus();
        }
        HtcListItem listitem1 = new HtcListItem(this);
        listitem1.addView(fristPwdTextView,params);
        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        contentView.addView(listitem1);
        return new HtcAlertDialog.Builder(this)
        .setTitle(R.string.htc_title_input_password)
        .setView(contentView)
        .setPositiveButton(R.string.va_ok,
        new ImportConfirmationListener(this, fristPwdTextView, uri))
        .setOnCancelListener(mCancelListener)
        .setNegativeButton(R.string.va_cancel, mCancelListener)
        .create();
    }

    /**
     * Single-line masked field limited to 16 characters.
     */
    private HtcAutoCompleteTextView getPassWordTextView(Context context,int hint){
        HtcAutoCompleteTextView PwdTextView = new HtcAutoCompleteTextView(this);
        PwdTextView.setHint(hint);
        PwdTextView.setSingleLine();

        PwdTextView.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(16)
        });

        PwdTextView.setTransformationMethod(new PasswordTransformationMethod());
        return PwdTextView;
    }
	/**
	 * Returns a decrypting stream over the given one, or null when the password is empty or
	 * decryption setup throws; in the throwing case the wrong-password dialog is posted, and
	 * callers treat null as a failed read.
	 */
	private InputStream parseEncryptedVefFileToStream(String pwd, InputStream is, boolean runOldVersion){
		CipherInputStream stream = null;
		if(!TextUtils.isEmpty(pwd)){
			try {
				stream = SecurityUtils.decrypt(pwd.getBytes(), is, runOldVersion);
            }
            catch (Exception e) {
                handleDecryptedError();
            }
		}		
		return stream;
	}
    /**
     * Posts the wrong-password message as an error dialog; its OK button returns the user to file
     * selection.
     */
    private void handleDecryptedError() {
        runOnUIThread(new DialogDisplayer(getString(R.string.password_not_correct)));
    }

    /**
     * Holds the activity weakly, so a click arriving after the activity is gone does nothing.
     */
    private class ImportConfirmationListener implements DialogInterface.OnClickListener {
        private HtcAutoCompleteTextView mFirstPWDTextView = null;
        private Uri mUri = null;
        private WeakReference<Activity> activityRef = null;
        public ImportConfirmationListener(Activity activity, HtcAutoCompleteTextView firstPwd, Uri uri){
            mFirstPWDTextView = firstPwd;
            mUri = uri;
            activityRef = new WeakReference<Activity>(activity);
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String pwd = checkPassword();
            final Activity activity = activityRef.get();
            // An empty password shows a toast and goes back to file selection instead of
            // finishing.
            if(TextUtils.isEmpty(pwd)){
                if(DEBUG){
                    Log.d(LOG_TAG, "get wrong password so that finish...");
                }
                Toast.makeText(ImportVCardActivity.this, R.string.password_not_correct, Toast.LENGTH_SHORT).show();
                if(activity != null && !activity.isFinishing()){
                    mLocalHandler.sendEmptyMessage(SHOW_EXPORT_DIALOG_UI);
                }
            }else if( (activity != null) && !activity.isFinishing()){
                // Import starts only for a URI with the encrypted extension, passing the password
                // to the read thread.
                if (checkIfVcardEecrypted(activity,mUri) ) {
                    if(mUri != null && !TextUtils.isEmpty(pwd)){
                        importOneVCardFromSDCard(mUri, pwd);
                    }else {
                        handleDecryptedError();
                    }
                }
            }
        }

        /**
         * Returns the typed password, or null when the field or its text is missing or the text is
         * empty; an empty entry also shows a toast.
         */
        private String checkPassword() {
                String firstPWD = null;
                if (mFirstPWDTextView == null) {
                    firstPWD = null;
                } else if (mFirstPWDTextView.getText() == null) {
                    firstPWD = null;
                } else {
                    firstPWD= mFirstPWDTextView.getText().toString();
                    if (TextUtils.isEmpty(firstPWD)){
                        Toast.makeText(ImportVCardActivity.this,R.string.password_is_empty, Toast.LENGTH_SHORT).show();
                        firstPWD = null;
                    }
                }
                return firstPWD;
        }
    }
    /**
     * Same list-and-button pattern as ImportNormalTypeSelectedListener: row 0 picks normal files
     * and row 1 encrypted files, with any other index treated as normal.
     */
    private class ImportTypeSelectedListener implements DialogInterface.OnClickListener {
        public static final int IMPORT_NORMAL = 0;
        public static final int IMPORT_ENCRYPTED = 1;
        public static final int IMPORT_TYPE_SIZE = 2;
        private int mCurrentIndex;

        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                switch (mCurrentIndex) {
                    case ImportTypeSelectedListener.IMPORT_NORMAL:
                        startNormalVcardSelectedAndImport();
                        break;
                    case ImportTypeSelectedListener.IMPORT_ENCRYPTED:
                        startEncryptedVcardSelectedAndImport();
                        break;
                    default:
                        startNormalVcardSelectedAndImport();
                        break;
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            } else {
                mCurrentIndex = which;
            }
        }
    }
    /**
     * Picks the next step from the list sizes: 0 normal files goes to the encrypted path, which
     * handles an empty list by only logging, 0 encrypted goes to the normal path, and for example
     * 3 normal and 1 encrypted shows the type chooser.
     */
    private void startVCardSelectAndImport(){
        final int normal_size = mAllNormalVCardFileList == null? 0: mAllNormalVCardFileList.size();
        final int encrypted_size = mAllEncryptedVCardFileList == null? 0: mAllEncryptedVCardFileList.size();
        if (normal_size == 0) {
            startEncryptedVcardSelectedAndImport();                   
        } else if ( encrypted_size == 0 ){            
            startNormalVcardSelectedAndImport();     
        } else {
            mLocalHandler.post(new DialogDisplayer(R.id.dialog_choose_vcard_type));
        }
    }
     /**
      * With the auto-import config set, every normal file is imported at once; otherwise one file
      * imports directly and several open either the one/multiple/all chooser or the single-file
      * picker, depending on another config flag.
      */
     private void startNormalVcardSelectedAndImport(){
        if( mAllNormalVCardFileList != null && mAllNormalVCardFileList.size() != 0 ){
            final int size = mAllNormalVCardFileList.size();
            if (getResources().getBoolean(R.bool.config_import_all_vcard_from_sdcard_automatically)) {
                importMultipleVCardFromSDCard(mAllNormalVCardFileList);
            } else if (size == 1) {
                String localPath = mAllNormalVCardFileList.get(0).getCanonicalPath();
                final Uri uri = Uri.parse("file://" + localPath);
                importOneVCardFromSDCard(uri);
            } else {
                if (getResources().getBoolean(
                        R.bool.config_allow_users_select_all_vcard_import)) {
                    mLocalHandler.post(new DialogDisplayer(R.id.dialog_select_import_type));
                } else {
                    mLocalHandler.post(new DialogDisplayer(R.id.dialog_select_one_vcard));
                }
            }
        }else {
            if(DEBUG){
                Log.d(LOG_TAG, "startNormalVcardSelectedAndImport but no vcf found.");
            }
        }
    }
     
    /**
     * Encrypted files are picked one at a time; a single file imports directly, which leads to the
     * password dialog.
     */
    private void startEncryptedVcardSelectedAndImport(){
    	if(mAllEncryptedVCardFileList != null && mAllEncryptedVCardFileList.size() != 0){
    		if(mAllEncryptedVCardFileList.size() == 1 ){
    			String localPath = mAllEncryptedVCardFileList.get(0).getCanonicalPath();
                final Uri uri = Uri.parse("file://" + localPath);
                importOneVCardFromSDCard(uri);
    		} else {
    			mLocalHandler.post(new DialogDisplayer(R.id.dialog_select_one_encrypted_vcard));
    		}
    	}else {
            if (DEBUG)
                Log.d(LOG_TAG, "startEncryptedVcardSelectedAndImport but no vef found.");
        }
    }
    /**
     * Sync is cancelled first; the thread and dialog are then built inside a posted Runnable, so
     * creation happens on the UI thread after any current dialog callback returns.
     */
    private void importMultipleVCardFromSDCard(final List<VCardFile> selectedVCardFileList) {
        ContactsUtils.cancelSync(this);
        mLocalHandler.post(new Runnable() {
            public void run() {
                mVCardReadThread = new VCardReadThread(selectedVCardFileList);
                if (!isFinishing()) {
                    final Dialog d = createDialog(R.id.dialog_reading_vcard);
                    if (d != null) {
                        d.show();
                    }
                }
            }
        });
    }
    /**
     * Returns true when it has shown the password dialog, which defers the import until OK is
     * pressed; unencrypted URIs return false and import straight away.
     */
    private boolean checkUriBeforeImportFromSDCard(final Uri uri){
        if (checkIfVcardEecrypted(this,uri)) {
            Dialog d = getSetPasswordDialog(uri);
            if (d != null) {
                d.setOnKeyListener(mSearchKeyListener);
                d.show();
                return true;
            }
        }
        return false;
    }
    private void importOneVCardFromSDCard(final Uri uri) {
        if( !checkUriBeforeImportFromSDCard(uri)){
            ContactsUtils.cancelSync(this);
            mLocalHandler.post(new Runnable() {
                public void run() {
                    mVCardReadThread = new VCardReadThread(uri);
                    if (!isFinishing()) {
                        final Dialog d = createDialog(R.id.dialog_reading_vcard);
                        if (d != null) {
                            d.show();
                        }
                    }
                }
            });
        }
    }
     /**
      * The password is already known here, so the encrypted-file check is skipped.
      */
     private void importOneVCardFromSDCard(final Uri uri, final String pwd) {
         ContactsUtils.cancelSync(this);
         mLocalHandler.post(new Runnable() {
             public void run() {
                 mVCardReadThread = new VCardReadThread(uri, pwd);
                 if (!isFinishing()) {
                     final Dialog d = createDialog(R.id.dialog_reading_vcard);
                     if (d != null) {
                         d.show();
                     }
                 }
             }
         });
     }
    
    /**
     * NFC payloads always go through the NDEF constructor, so readOneVCardFile reads the record's
     * payload from memory.
     */
    private void importOneVCardFromNdefRecord(final NdefRecord ndefRecord) {
        if (DEBUG) Log.d(LOG_TAG, "importOneVCardFromNdefRecord...");
        ContactsUtils.cancelSync(this);
        mLocalHandler.post(new
 Runnable() {
            public void run() {
                mVCardReadThread = new VCardReadThread(ndefRecord);
                if (!isFinishing()) {
                    final Dialog d = createDialog(R.id.dialog_reading_vcard);
                    if (d != null) {
                        d.show();
                    }
                }
            }
        });
    }

    /**
     * Row order must match ImportTypeSelectedListener's constants: normal at 0, encrypted at 1,
     * with row 0 preselected.
     */
    private Dialog getSelectVcardTypeDialog() {
        final DialogInterface.OnClickListener listener = new ImportTypeSelectedListener();
        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.htc_title_select_vcard_type)
                .setPositiveButton(R.string.va_ok, listener)
                .setOnCancelListener(mCancelListener)
                .setNegativeButton(R.string.va_cancel, mCancelListener);
        builder.setSingleChoiceItems(new String[] {
         getString(R.string.htc_hint_import_normal_vcard),
         getString(R.string.htc_hint_import_encrypted_vcard)},0,listener);
        return builder.create();
    }

    /**
     * Row order must match IMPORT_ONE, IMPORT_MULTIPLE and IMPORT_ALL, with row 0 preselected as
     * the listener's starting index.
     */
    private Dialog getSelectImportTypeDialog() {
        final DialogInterface.OnClickListener listener = new ImportNormalTypeSelectedListener();
        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.select_vcard_title)
                .setPositiveButton(R.string.va_ok, listener)
                .setOnCancelListener(mCancelListener)
                .setNegativeButton(R.string.va_cancel, mCancelListener);
        builder.setSingleChoiceItems(
                new String[]{ getString(R.string.import_one_vcard_string),
                getString(R.string.import_multiple_vcard_string),
                getString(R.string.import_all_vcard_string)},0,listener);
        return builder.create();
    }

    private boolean checkIfVcardEecrypted(Context context,Uri uri){    	
		if (DEBUG)
			Log.d(LOG_TAG, "checkIfVcardEecrypted uri:" + uri);
		if( uri != null ){
			String path = uri.toString();
			if (DEBUG)
				Log.d(LOG_TAG, "checkIfVcardEecrypted path:" + path);
			if (path != null
					&& path.toLowerCase().endsWith(
							"." + ENCRYPTED_VCARD_EXTENSION)) {
				
				return true;
			}
		}
        return false;
    }

    /**
     * Android calls this only for changes the activity handles itself; cancelling the read thread
     * also finishes the activity, so such a change ends a running import.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DEBUG) Log.d(LOG_TAG, "onConfigurationChanged");
        if (mVCardReadThread != null) {
            mVCardReadThread.cancel();
            mVCardReadThread = null;
        }
    } 

    @Override
    protected void onDestroy() {
        // Unregisters the observer that onCreate registers when it reaches startImport.
        if (com.htc.contacts.PeopleApp.getInstance() != null) {
            com.htc.contacts.PeopleApp.getInstance().unregisterUiModeObserver(this);
        }
        super.onDestroy();
        if (DEBUG) Log.d(LOG_TAG, "onDestroy...");
        // Cancelling here stops a running parse; cancel's finish call is skipped because the
        // activity is already finishing.
        if (mVCardReadThread != null) {
            mVCardReadThread.cancel();
            mVCardReadThread = null;
        }
    }

    /**
     * Order matters: extensions must be loaded before any scan or encryption check, and the
     * account must be settled before startImport; when a chooser is needed, onCreate returns and
     * the chooser's listener calls startImport later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(LOG_TAG, "onCreate");

        NORMAL_VCARD_EXTENSION = getString(R.string.config_export_file_extension);
        ENCRYPTED_VCARD_EXTENSION = getString(R.string.config_export_encrypted_file_extension);

        final Intent intent = getIntent();
        // Cancelled is the default result, so only the field-selection handoff reports RESULT_OK.
        setResult(RESULT_CANCELED, intent);
        if (intent != null) {
            String accountName = intent.getStringExtra("account_name");
            String accountType = intent.getStringExtra("account_type");
            String dataSet = intent.getStringExtra("data_set");
            mUsePhoneStorage = intent.getBooleanExtra("use_phone_storage", false);
            // Extras name an account only when both name and type are non-empty; the data set may
            // be null.
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
                mAccount = new AccountWithDataSet(accountName, accountType, dataSet);
            }
        } else {
            Log.e(LOG_TAG, "intent does not exist");
        }

        if (!ContactsUtils.isPhoneStorageExisted()) {
            mUsePhoneStorage = false;
        }

        // Sync is cancelled before work starts and again before each import is launched.
        ContactsUtils.cancelSync(this);

        final AccountTypeManager sources = AccountTypeManager.getInstance(this);

        // SIM-based accounts cannot be the target of an import from storage
        mAccountList = sources.getAccountsWithoutSim(true);

        // Without an account from the extras, one account is used directly and several open the
        // chooser; with none, mAccount stays null and the import still proceeds.
        final int size = mAccountList.size();
        if (mAccount == null) {
            if (size == 1) {
                mAccount = mAccountList.get(0);
            } else if (size > 1) {
                final Dialog d;
                if (mUsePhoneStorage) {
                    d = createDialog(R.string.import_from_sdcard_ps);
                } else {
                    d = createDialog(R.string.import_from_sdcard);
                }
                if (d != null) {
                    d.show();
                }
                return;
            }
        }

        if (com.htc.contacts.PeopleApp.getInstance() != null) {
            com.htc.contacts.PeopleApp.getInstance().registerUiModeObserver(this);
        }

        startImport();
    }

    /**
     * Routes on the launching intent: an NDEF-discovered action reads the first record of the
     * first message, a data URI imports that single file, and anything else scans storage.
     */
    private void startImport() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri path = intent.getData();

        if (DEBUG) {
            Log.v(LOG_TAG, "action = " + action + " ; path = " + path);
        }
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] messages =
                    intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Only the first NDEF message is used.
            NdefMessage msg = (NdefMessage) messages[0];
            NdefRecord[] records = msg.getRecords();
            if (records == null || records.length == 0) {
                Log.d(LOG_TAG, "No records " + intent);
                Toast.makeText(this, getString(R.string.fail_reason_vcard_parse_error), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            NdefRecord ndefRecord = records[0];
            // The record's type bytes are decoded as text to compare against the vCard MIME types.
            String mimeType = new String(ndefRecord.getType(), Charset.forName("UTF8")); // ASCII
            // Accepted only for MIME-media records; "text/x-vcard" is compared ignoring case while
            // "text/vcard" must match exactly.
            if (ndefRecord.getTnf() == NdefRecord.TNF_MIME_MEDIA
                    && ("text/x-vcard".equalsIgnoreCase(mimeType) || "text/vcard"
                            .equals(mimeType))) {
                importOneVCardFromNdefRecord(ndefRecord);
            }else {
                Log.d(LOG_TAG, "Not a vcard");
                Toast.makeText(this, getString(R.string.fail_reason_vcard_parse_error), Toast.LENGTH_LONG).show();
                finish();
            }
        } else { 
            if(path != null ){
                importOneVCardFromSDCard(path);
            }else{
                doScanExternalStorageAndImportVCard();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            // Any result code from the field-selection activity is reported as OK, and this
            // activity closes.
            case LAUNCH_IMPORTVCARDACTIVITY2:{
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            }
            default:{
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Scans only a root that exists, is a directory and can be read; otherwise the no-storage
     * dialog is shown and its OK or cancel ends the activity.
     */
    private void doScanExternalStorageAndImportVCard() {
        final String path = ContactsUtils.getImportExportPath(this, mUsePhoneStorage);
        final File file = new File(path);
        final Dialog d;
        if (file.exists() && file.isDirectory() && file.canRead()) {
            mVCardScanThread = new VCardScanThread(file);
            d = createDialog(R.id.dialog_searching_vcard);
        } else {
            d = createDialog(R.id.dialog_sdcard_not_found);
        }
        if (d != null) {
            d.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DEBUG) Log.d(LOG_TAG, "onStop");
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return null;
    }

    /**
     * Last-resort cleanup if the activity is collected while a read thread is still referenced.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (mVCardReadThread != null) {
            Log.w(LOG_TAG, "VCardReadThread exists while this Activity is now being killed!");
            mVCardReadThread.cancel();
            mVCardReadThread = null;
        }
    }


    /** A vCard file found by the scan: its name, full path and last-modified time, as the picker shows it. */
    static class VCardFile {
        private final String mName;
        private final String mCanonicalPath;
        private final long mLastModified;

        public VCardFile(String name, String canonicalPath, long lastModified) {
            mName = name;
            mCanonicalPath = canonicalPath;
            mLastModified = lastModified;
        }

        public String getName() {
            return mName;
        }

        public String getCanonicalPath() {
            return mCanonicalPath;
        }

        public long getLastModified() {
            return mLastModified;
        }
    }

    /** Advances the reading progress dialog by one for each contact committed, unless disabled. */
    static class ProgressShower implements VCardEntryHandler {
        private final HtcProgressDialog mProgressDialog;
        private final Activity mActivity;
        private final Handler mHandler;
        private boolean mDisableIncrementProgress;

        public ProgressShower(HtcProgressDialog progressDialog, Activity activity, Handler handler) {
            mProgressDialog = progressDialog;
            mActivity = activity;
            mHandler = handler;
        }

        public void disableIncrementProgress(boolean disable) {
            mDisableIncrementProgress = disable;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onEntryCreated(VCardEntry entry) {
            if (mDisableIncrementProgress || mProgressDialog == null) {
                return;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    if (!mActivity.isFinishing()) {
                        mProgressDialog.incrementProgressBy(1);
                    }
                }
            });
        }

        @Override
        public void onEnd() {
        }
    }
}
