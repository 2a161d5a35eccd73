/*
 * Backs up every raw contact not marked deleted into one vCard file under a "Contact" folder, and
 * restores contacts by parsing such a file back into the contacts provider. A password-protected
 * zip variant can wrap either direction, staging the plain file in the app's private data
 * directory. Backup streams entries from a VCardComposer through a buffered writer and reports
 * progress after each entry. Restore makes two passes over the file: a counting pass with
 * HtcVCardEntryCounter finds the entry total and a parser version that works, then a committing
 * pass feeds VCardEntryConstructor, VCardEntryCommitter and ProgressShower. During each pass a
 * RestoreHandler on its own thread polls once a second for cancellation and cancels the shared
 * mVCardParser. Results are integer codes handed back to the base service, with 0 for success and
 * 1 when a cancel is seen.
 */
package com.htc.contacts.backuprestore;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.backuprestore.sd.lib.BackupRestoreBaseService;
import com.htc.backuprestore.sd.lib.ZipUtils;
import com.htc.backuprestore.sd.lib.exception.BadPasswoardException;
import com.htc.contacts.util.FeatureUtil;
import com.htc.vcard.VCardComposer;
import com.htc.vcard.VCardConfig;
import com.htc.vcard.VCardEntry;
import com.htc.vcard.VCardEntryCommitter;
import com.htc.vcard.VCardEntryConstructor;
import com.htc.vcard.VCardEntryHandler;
import com.htc.vcard.VCardInterpreter;
import com.htc.vcard.VCardParser;
import com.htc.vcard.VCardParser_V21;
import com.htc.vcard.VCardParser_V30;
import com.htc.vcard.VCardProperty;
import com.htc.vcard.VCardSourceDetector;
import com.htc.vcard.exception.VCardException;
import com.htc.vcard.exception.VCardNestedException;
import com.htc.vcard.exception.VCardNotSupportedException;
import com.htc.vcard.exception.VCardVersionException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * The fields below are shared between the thread running the on* callbacks and the RestoreHandler
 * thread, which reads mVCardParser and mRestoreFinished and sets mCancelRestore.
 */
public class ContactsBackupService extends BackupRestoreBaseService {

    private static final String TAG = "ContactsBackup";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected final static boolean SECURITY_DEBUG = false;

    private static final String CONTACT_FOLDER = "Contact";
    /**
     * Relative to the base directory given to backup and restore, so both sides resolve the same
     * Contact/contact.vcf location.
     */
    private static final String CONTACT_FILE_PATH = CONTACT_FOLDER + File.separator
            + "contact.vcf";

    /**
     * Staging directory for the zip paths: zip backup writes the plain vCard here before zipping
     * it, and zip restore unzips here before parsing.
     */
    private static final String CONTACT_ZIP_TEMP_FOLDER = "/data/data/com.htc.contacts";
    private static final String CONTACT_ZIP_FILE = "Contact.zip";

    /**
     * Replaced on every parse attempt, including the V30 retries, so a cancel from RestoreHandler
     * reaches whichever parser is running at that moment.
     */
    private VCardParser mVCardParser;

    /**
     * Raised by ProgressShower once per built entry and compared with mRestoretotalcount from the
     * counting pass; with 3 entries, progress goes 1/3, 2/3, 3/3.
     */
    private int mRestorecount = 0;
    private int mRestoretotalcount = 0;
    /**
     * Cleared when each parse pass starts and set by restore after the committing pass; while it
     * is false the handler keeps re-posting its one-second poll.
     */
    private boolean mRestoreFinished;
    private RestoreHandler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Account given to every raw contact created by restore.
     */
    private Account mAccount = new Account("pcsc", "com.htc.android.pcsc");
    /**
     * Set only by RestoreHandler after it sees a cancel, reset when a restore starts, and checked
     * after the committing pass to turn the result into 1.
     */
    private boolean mCancelRestore = false;

    /**
     * Interpreter for the counting pass; it counts finished entries, and the source-type detection
     * it inherits feeds getEstimatedType, which picks the vcardType of the committing pass.
     */
    class HtcVCardEntryCounter extends VCardSourceDetector {
        private int mCount;

        public int getCount() {
            return mCount;
        }

        @Override
        public void onVCardStarted() {
            mCount = 0;
        }

        @Override
        public void onVCardEnded() {
        }

        @Override
        public void onEntryStarted() {
        }

        @Override
        public void onEntryEnded() {
            // One per finished entry; the final value becomes mRestoretotalcount, the progress
            // denominator.
            ++mCount;
        }

        @Override
        public void onPropertyCreated(final VCardProperty property) {
        }
    }

    /**
     * Entry handler of the committing pass; only onEntryCreated does work, pushing the running
     * count against the total to the base service's progress.
     */
    class ProgressShower implements VCardEntryHandler {

        public ProgressShower() {
        }

        @Override
        public void onStart() {
        }

        public void disableIncrementProgress(boolean disable) {
        }

        @Override
        public void onEntryCreated(VCardEntry mContactStruct) {
            // mRestorecount is reset at the start of each restore.
            updateProgress(++mRestorecount, mRestoretotalcount);
        }

        @Override
        public void onEnd() {
        }
    }

    /**
     * Backs up into the base directory filePath; all result codes come from backup.
     */
    @Override
    public int onBackup(String filePath) {
        if (DEBUG) {
            Log.i(TAG, "onBackup");
        }
        return backup(filePath);
    }

    /**
     * Codes by condition: -1 when no rows match or init fails with the "No error" reason, 5 for
     * any other init failure, 6 when the file can't be opened or a failed write finds less free
     * space than the entry, 3 for other I/O failures, 1 for a cancel with no error, else 0.
     */
    private int backup(String filePath) {
        int result = 0;
        File folder = new File(filePath + File.separator + CONTACT_FOLDER);
        // A plain file named Contact is deleted and replaced by a directory; if the directory
        // still can't be made, opening the output file throws FileNotFoundException and the result
        // is 6.
        if (folder.exists()) {
            if (!folder.isDirectory()) {
                folder.delete();
                folder.mkdir();
            }
        } else {
            folder.mkdir();
        }

        // From here filePath is the vCard file itself, which is also the path StatFs measures on a
        // write failure.
        filePath = filePath + File.separator + CONTACT_FILE_PATH;

        // Skips soft-deleted rows; getBackupCount uses the same filter so its count matches what
        // is written.
        String filterString = "deleted = '0'";

        FileOutputStream outputStream = null;
        Writer writer = null;
        VCardComposer composer = null;
        int counter = 0;

        try {
            outputStream = new FileOutputStream(filePath);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            composer = new VCardComposer(this,
                    VCardConfig.VCARD_TYPE_DEFAULT);

            composer.setUseRawContact(true);
            boolean initResult = composer.init(filterString, null);

            if (!initResult) {
                String errorMessage = composer.getErrorReason();
                // The failure reason text tells the two init failures apart: exactly "No error" is
                // treated like an empty source (-1), any other reason gives 5.
                if ("No error".equals(errorMessage)) {
                    result = -1;
                } else
                    result = 5;
            } else {
                counter = composer.getCount();
                if (counter == 0) {
                    // No contact data to back up
                    result = -1;
                } else {
                    int index = 0;

                    // A cancel only stops the loop and leaves result at 0, so the check after the
                    // finally block turns it into 1.
                    while (!composer.isAfterLast() && !isCanceled()) {
                        String vcard = "";
                        try {
                            vcard = composer.createOneEntry();
                            writer.write(vcard);
                        } catch (IOException e) {
                            // Free bytes are available blocks times block size; with 10 free
                            // blocks of 4096 bytes (40960 bytes) and a 50000-byte entry, the
                            // result is 6, otherwise 3.
                            StatFs sf = new StatFs(filePath);
                            long blockSize = sf.getBlockSize();
                            long availCount = sf.getAvailableBlocks();
                            long lTotalStorage = availCount * blockSize;
                            if (vcard != null && vcard.getBytes() != null
                                    && (lTotalStorage < vcard.getBytes().length)) {
                                result = 6;
                                break;
                            } else {
                                Log.e(TAG, e.getMessage(), e);
                                result = 3;
                                break;
                            }
                        }

                        // Progress counts written entries against the composer's total, e.g. 1/250
                        // up to 250/250.
                        index++;
                        updateProgress(index, counter);
                    }

                    // Closing here, only on success, lets a failure while flushing buffered data
                    // be mapped to a code; the fields are nulled so the finally block doesn't
                    // close them again.
                    if (result == 0) {
                        try {
                            if (writer != null) {
                                writer.close();
                                writer = null;
                            }

                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                        } catch (IOException e) {
                            StatFs sf = new StatFs(filePath);
                            long blockSize = sf.getBlockSize();
                            long availCount = sf.getAvailableBlocks();
                            long lTotalStorage = availCount * blockSize;
                            // At close time only exactly zero free space counts as 6; any other
                            // close failure gives 3.
                            if (lTotalStorage == 0) {
                                result = 6;
                            } else {
                                Log.e(TAG, e.getMessage(), e);
                                result = 3;
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException fe) {
            // Raised when the output file can't be created, e.g. when the Contact directory is
            // missing.
            Log.e(TAG, fe.getMessage(), fe);
            result = 6;
        } finally {
            // The composer is terminated on every exit path, including init failure and an empty
            // source.
            if (composer != null) {
                composer.terminate();
            }
            try {
                if (writer != null) {
                    writer.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to close the file", e);
                // Returning from finally replaces any result computed above with 3, except 6,
                // including a cancel.
                return result == 6 ? result : 3;
            }
        }

        // A cancel replaces only a clean result; an error code seen before the cancel is kept.
        if (0 == result && isCanceled()) {
            result = 1;
        }
        return result;
    }

    /**
     * Restores from Contact/contact.vcf under filePath and returns 4 when that file does not
     * exist.
     */
    @Override
    public int onRestore(String filePath, int restoreCount) {

        if (DEBUG) {
            Log.i(TAG, "onRestore");
        }

        final String importFile = filePath + File.separator + CONTACT_FILE_PATH;
        Uri mSourceIndicatorUri = Uri.parse("file://" + importFile);
        File importFileObj = new File(importFile);

        if (importFileObj.exists()) {
            return restore(mSourceIndicatorUri);
        } else {
            return 4;
        }
    }

    /**
     * Returns 1 on a cancel seen before starting or flagged during the passes, 5 when the counting
     * pass yields no version, and otherwise 0; a null created Uri is only logged in debug builds.
     */
    private int restore(Uri uri) {
        if (isCanceled()) {
            return 1;
        }
        // Reset for each restore so a cancel flag or count left by an earlier restore doesn't
        // carry over.
        mCancelRestore = false;
        mRestorecount = 0;

        if(DEBUG) {
            Log.i(TAG, "restore start");
        }
        long start = System.currentTimeMillis();
        // The matching end broadcast sits in the finally block, so it is sent on every exit,
        // including early returns and exceptions.
        sendBroadcast(new Intent("com.htc.contacts.intent.action.sync_begin"));
        try
        {            
            int version = 0;
            VCardSourceDetector myDector = new HtcVCardEntryCounter();
            try {
                // Counting pass: vcardType 0 and version 0 start with the V21 parser and fall back
                // to V30 on failure; nested exceptions are thrown so they land in the catch below.
                version = readOneVCardFile(uri, 0, myDector, true,
                        null, 0);
                mRestoretotalcount = ((HtcVCardEntryCounter) myDector).getCount();
            } catch (VCardNestedException e) {
                // Never happens.
                Log.e(TAG, "Must not reach here. e" + e);
            }
    
            // Version 0 covers an I/O failure, a syntax or unsupported-version failure, and a
            // cancel seen before the file was opened.
            if (version == 0) {
                // No valid version is found.
                return 5;
            } else {
                // The version from the counting pass is passed on, so if only the V30 retry worked
                // there, the committing pass starts straight with V30.
                final Uri createdUri = doActuallyReadOneVCard(uri, mAccount, true,
                        myDector, null, version);
                // Stops the handler's re-posting loop for the committing pass.
                mRestoreFinished = true;
                if (createdUri == null && DEBUG) {
                    Log.d(TAG, "doActuallyReadOneVCard uri null");
                }
            }
    
            // Set from the handler thread when it notices the cancel and cancels the parser.
            if (mCancelRestore) {
                return 1;
            }
    
            return 0;
        } finally {
            sendBroadcast(new Intent("com.htc.contacts.intent.action.sync_end"));
            if (DEBUG) {
                Log.d(TAG, "restore end and Time used:" + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Quits the polling thread left by the last parse pass; returning true asks Android to call
     * onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);

        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        return true;
    }

    /**
     * Runs on mHandlerThread. Each message checks isCanceled: on a cancel it stops the current
     * parser, sets the flag and posts nothing more; otherwise it re-posts itself one second later
     * until mRestoreFinished is true.
     */
    class RestoreHandler extends Handler {

        public RestoreHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isCanceled()) {
                // The field is read when the message runs, so it cancels whichever parser is
                // current, the V21 one or a V30 retry.
                if (mVCardParser != null) {
                    mVCardParser.cancel();
                }
                mCancelRestore = true;
            } else {
                if (!mRestoreFinished) {
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }

    /**
     * Parses the vCard file with the given interpreter and returns the vCard
     * version used (21 or 30), or 0 on failure.
     **/
    private int readOneVCardFile(Uri uri, int vcardType, VCardInterpreter interpreter,
            final boolean throwNestedException, List<String> errorFileNameList, int version)
            throws VCardNestedException {
        // Starts with V30 when version is 30 and with V21 for any other value; a version error, a
        // vCard error or an IllegalArgumentException reopens the Uri and retries once with V30.
        // Failures return 0 and add the Uri to errorFileNameList when one is given.
        final ContentResolver resolver = getContentResolver();
        int vCardVersion = 0;

        // Cleared so the polling handler created below keeps polling during this pass.
        mRestoreFinished = false;

        if (uri != null && resolver != null) {

            // A cancel seen here returns 0 before anything is opened or parsed.
            if (isCanceled()) {
                return 0;
            }
            try {
                InputStream is = resolver.openInputStream(uri);
                if (version == 30) {
                    vCardVersion = 30;
                    mVCardParser = new VCardParser_V30(vcardType);
                    mVCardParser.setIgnoreVersionCheck(true);
                } else {
                    vCardVersion = 21;
                    mVCardParser = new VCardParser_V21(vcardType);
                }

                // A new HandlerThread is started on every call, so a restore starts two of them,
                // one per pass. The previous one is quit first; the last one is quit in onUnbind.
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                }
                mHandlerThread = new HandlerThread("handlerThread");
                mHandlerThread.start();
                mHandler = new RestoreHandler(mHandlerThread.getLooper());
                // The first poll runs one second after the parse starts; later polls are posted
                // only by the handler itself.
                mHandler.sendEmptyMessageDelayed(0, 1000);

                try {
                    mVCardParser.addInterpreter(interpreter);
                    // Blocks this thread until the whole stream is parsed or the handler cancels
                    // the parser.
                    mVCardParser.parse(is);
                } catch (VCardVersionException e1) {
                    if(DEBUG) {
                        Log.e(TAG,
                            "Get VCardVersionException, try to parse with VCardParser_V30(without version check)... Exception:"
                            + e1.toString());
                    }
                    try {
                        // The retry must read the file from the start, so the partly read stream
                        // is closed and a fresh one opened below.
                        is.close();
                    } catch (IOException e) {
                        // pass
                    }

                    if (interpreter instanceof VCardEntryConstructor) {
                        // Let the object clean up internal temporary objects,
                        ((VCardEntryConstructor) interpreter).clear();
                    }

                    // For vCard 3.0.Try vCard 3.0 parser instead.
                    is = resolver.openInputStream(uri);
                    try {
                        // Set before parsing, so the V30 retry returns 30 when it succeeds.
                        vCardVersion = 30;
                        mVCardParser = new VCardParser_V30(vcardType);
                        mVCardParser.setIgnoreVersionCheck(true);
                        mVCardParser.addInterpreter(interpreter);
                        mVCardParser.parse(is);
                    } catch (VCardVersionException e2) {
                        // Thrown out of this catch block, so it skips the sibling catches and
                        // reaches the outer VCardException handler, which records the Uri and
                        // returns 0.
                        throw new VCardException("vCard with unspported version.");
                    }
                } catch (VCardException e1) {

                    if(DEBUG) {
                        Log.e(TAG,
                            "Get vCardException, try to parse with VCardParser_V30(without version check)... Exception:"
                            + e1.toString());
                    }

                    try {
                        is.close();
                    } catch (IOException e2) {
                        // pass
                    }

                    if (interpreter instanceof VCardEntryConstructor) {
                        // Let the object clean up internal temporary objects,
                        ((VCardEntryConstructor) interpreter).clear();
                    }

                    // For vCard 3.0.Try vCard 3.0 parser instead.
                    is = resolver.openInputStream(uri);
                    try {
                        vCardVersion = 30;
                        mVCardParser = new VCardParser_V30(vcardType);
                        mVCardParser.addInterpreter(interpreter);
                        mVCardParser.setIgnoreVersionCheck(true);
                        mVCardParser.parse(is);
                    } catch (VCardVersionException e2) {
                        throw new VCardException("vCard with unspported version.");
                    }
                } catch (IllegalArgumentException ie) {
                    if (DEBUG) {
                        Log.e(TAG,
                                "Get IllegalArgumentException, try to parse with VCardParser_V30(without version check)... Exception:"
                                        + ie.toString());
                    }
                    try {
                        is.close();
                    } catch (IOException e) {
                        // pass
                    }

                    if (interpreter instanceof VCardEntryConstructor) {
                        // Let the object clean up internal temporary objects,
                        ((VCardEntryConstructor) interpreter).clear();
                    }

                    // For IllegalArgumentException. Try vCard 3.0 parser
                    // instead.
                    is = resolver.openInputStream(uri);
                    try {
                        vCardVersion = 30;
                        mVCardParser = new VCardParser_V30(vcardType);
                        mVCardParser.setIgnoreVersionCheck(true);
                        mVCardParser.addInterpreter(interpreter);
                        mVCardParser.parse(is);
                    } catch (VCardVersionException ee) {
                        throw new VCardException("vCard with unspported version.");
                    } catch (IllegalArgumentException e3) {
                        Log.e(TAG, "IllegalArgumentException", e3);
                        throw new VCardException("IllegalArgumentException, vcard file may be corrupted");
                    }
                } finally {
                    // is was reassigned on a retry, so this closes the reopened stream; the first
                    // one was already closed in the catch block.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // Do nothing
                        }
                    }
                }
            } catch (IOException e) {
                // Also covers a failure to reopen the Uri for a retry.
                Log.e(TAG, "IOException was emitted: " + e.getMessage());
                if (errorFileNameList != null) {
                    errorFileNameList.add(uri.toString());
                }
                vCardVersion = 0;
            } catch (VCardNotSupportedException e) {
                Log.e(TAG, "VCardNotSupportedException", e);
                // We'll reach here when the vCard file has unsupported
                // version.
                if ((e instanceof VCardNestedException) && throwNestedException) {
                    throw (VCardNestedException) e;
                } else {
                    if (errorFileNameList != null) {
                        errorFileNameList.add(uri.toString());
                    }
                }
                vCardVersion = 0;
            } catch (VCardException e) {
                Log.e(TAG, "VCardException", e);
                // We'll reach here when the vCard file has syntax error as
                // a whole, or the input is not valid vCard format.
                if (errorFileNameList != null) {
                    errorFileNameList.add(uri.toString());
                }
                vCardVersion = 0;
            }
        }
        return vCardVersion;
    }

    /**
     * Reads the vCard file at the given Uri and commits its entries into the
     * contacts database.
     *
     * @return the created Uri if exactly one contact was created, otherwise null.
     */
    private Uri doActuallyReadOneVCard(final Uri uri, final Account account,
            final boolean showEntryParseProgress, final VCardSourceDetector detector,
            final List<String> errorFileNameList, int version) {

        // Resolver into which the committer inserts the built contacts.
        final ContentResolver mResolver = getContentResolver();

        int vcardType = 0;
        // Uses the type estimated during the counting pass; an estimate of 0, or no detector,
        // falls back to the "default" type config.
        if (detector != null) {
            vcardType = detector.getEstimatedType();
        }
        if (vcardType == 0) {
            vcardType = VCardConfig.getVCardTypeFromString("default");
        }
        final VCardEntryConstructor builder = new VCardEntryConstructor(vcardType, mAccount);
        final VCardEntryCommitter committer = new VCardEntryCommitter(mResolver);
        // Both handlers receive every built entry: the committer writes it to the provider and ps
        // reports progress.
        builder.addEntryHandler(committer);

        final ProgressShower ps = new ProgressShower();
        builder.addEntryHandler(ps);

        try {
            // Nested exceptions are not rethrown here, so the catch below only logs; a failed
            // parse returns null early.
            int readVersion = readOneVCardFile(uri, vcardType, builder, false, null, version);
            if (readVersion == 0) {
                return null;
            }
        } catch (VCardNestedException e) {
            Log.e(TAG, "Never reach here.");
        }

        // A single Uri comes back only when exactly one contact was created; a file of 250
        // contacts gives null.
        final List<Uri> uris = committer.getCreatedUris();
        if (uris != null && uris.size() == 1) {
            return uris.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns null for every code.
     */
    @Override
    public String getAgentSpecificErrorString(int i) {
        // for those that do not have specific error, return null
        return null;
    }

    /**
     * Counts raw contacts with the same filter as backup; only _ID is projected since just the row
     * count is needed, and the count is 0 when the resolver or cursor is null.
     */
    @Override
    public int getBackupCount() {
        int length = 0;
        ContentResolver resolver = getContentResolver();
        Uri rawCont = ContactsContract.RawContacts.CONTENT_URI;
        String backUpMethodFilter = "deleted = '0'";
        String[] PROJECTION = new String[] {
                ContactsContract.RawContacts._ID
        };
        if (resolver != null) {
            Cursor cursor = resolver.query(rawCont, PROJECTION, backUpMethodFilter, null, null);
            if (cursor != null) {
                length = cursor.getCount();
                cursor.close();
            }
        }
        return length;
    }

    /**
     * Here filePath names the vCard file itself, not a base directory; an empty path or a missing
     * file gives 4.
     */
    @Override
    public int onRestoreLegacy(String filePath) {
        int ret = 4;
        if (!TextUtils.isEmpty(filePath)) {
            Uri mSourceIndicatorUri = Uri.parse("file://" + filePath);
            File importFileObj = new File(filePath);
            if (importFileObj.exists()) {
                ret = restore(mSourceIndicatorUri);
            } else {
                ret = 4;
            }
        }
        return ret;
    }

    /**
     * An empty password gives 7 without backing up. Otherwise it backs up into the staging folder,
     * zips that Contact folder into strFilePath/Contact/Contact.zip and then deletes the staged
     * vCard.
     */
    @Override
    public int onBackupToZip(String sPwd, String strFilePath) {
        if(DEBUG) {
            Log.i(TAG, "onBackupToZip");
        }
        int result;
        if (!TextUtils.isEmpty(sPwd)) {
            result = backup(CONTACT_ZIP_TEMP_FOLDER);
            // A backup error code, including 1 for a cancel, is returned as is and no zip is made.
            if (result != 0) {
                if (DEBUG) {
                    Log.d(TAG, "backup not ok, so return directly.");
                }
                return result;
            }

            String strZipFileFullPath = getZipFilePath(strFilePath);
            try {
                // The negative pairs around the zip step can't be confused with entry progress,
                // whose values are never negative.
                updateProgress(-100, -100);
                ZipUtils.zip(sPwd, CONTACT_ZIP_TEMP_FOLDER + File.separator + CONTACT_FOLDER, strZipFileFullPath);
                updateProgress(-110, -110);
                result = 0;
            } catch (BadPasswoardException e) {
                result = 7;
                if (DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } catch (IOException e) {
                result = 3;
                if (DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } catch (Exception e) {
                result = 20;
                if (DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } finally {
                // Only contact.vcf is deleted; the staging Contact folder stays. This runs whether
                // or not zipping succeeded.
                String importFile = CONTACT_ZIP_TEMP_FOLDER + File.separator + CONTACT_FILE_PATH;
                File importFileObj = new File(importFile);
                importFileObj.delete();
            }

        } else {
            result = 7;
            if (DEBUG) {
                Log.d(TAG, "NOT ZIP");
            }
        }

        return result;
    }

    /**
     * An empty password gives 7. Otherwise it unzips strFilePath/Contact/Contact.zip into the
     * staging folder, restores from the extracted vCard and then deletes that file.
     */
    @Override
    public int onRestoreFromZip(String sPwd, String strFilePath, int encoding) {
        if(DEBUG) {
            Log.i(TAG, "onRestoreFromZip");
        }
        int result = 7;
        if (!TextUtils.isEmpty(sPwd)) {
            String strCleartextToSqlite = null;
            try {
                // The negative pairs -200 and -210 bracket the unzip step, as the zip backup
                // brackets its zip step.
                updateProgress(-200, -200);
                String strZipFileFullPath = getZipFilePath(strFilePath);
                ZipUtils.unzip(sPwd, strZipFileFullPath, CONTACT_ZIP_TEMP_FOLDER+File.separator+CONTACT_FOLDER);
                strCleartextToSqlite = CONTACT_ZIP_TEMP_FOLDER;
                updateProgress(-210, -210);
                result = 0;
            } catch (BadPasswoardException e) {
                result = 7;
                if (DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // Each unzip failure returns its code at once, without parsing.
                return result;
            } catch (IOException e) {
                result = 3;
                if (DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            } catch (Exception e) {
                result = 20;
                if (DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }

            // Restore from the unzipped vCard file.
            final String importFile = strCleartextToSqlite + File.separator + CONTACT_FILE_PATH;
            Uri mSourceIndicatorUri = Uri.parse("file://" + importFile);
            File importFileObj = new File(importFile);
            if (importFileObj.exists()) {
                try {
                    result = restore(mSourceIndicatorUri);
                } finally {
                    // The extracted file is kept only when strFilePath is the staging folder
                    // itself; otherwise it is deleted even if restore throws.
                    if (!strCleartextToSqlite.equals(strFilePath)) {
                        importFileObj.delete();
                    }
                }
            } else {
                // Returned when the archive held no Contact/contact.vcf.
                return 4;
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "NOT UNZIP");
            }
        }

        return result;
    }

    /**
     * Makes sure base/Contact exists as a directory, under the same rule as backup, and returns
     * base/Contact/Contact.zip, so zip backup and zip restore use the same archive path.
     */
    private String getZipFilePath(String strFilePath) {
        File folder = new File(strFilePath + File.separator + CONTACT_FOLDER);
        if (folder.exists()) {
            if (!folder.isDirectory()) {
                folder.delete();
                folder.mkdir();
            }
        } else {
            folder.mkdir();
        }
        return strFilePath + File.separator + CONTACT_FOLDER + File.separator + CONTACT_ZIP_FILE;
    }
}
