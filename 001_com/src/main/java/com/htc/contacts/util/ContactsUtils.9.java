package com.htc.contacts.util;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private static final Uri CONTENT_URI = Uri.parse("content://com.android.syncml.history");

    /*
     * Opens the detail of a work-profile contact by decoding the enterprise
     * contact id, lookup key and directory id from the given intent data.
     */
    public static boolean startManagedContactDetail(Context context, Intent intent) {
        Uri uri = intent.getData();
        List<String> pathSegments = uri.getPathSegments();
        // A work-profile lookup URI with fewer than four path segments has no contact id. The
        // contact is then opened by lookup key only, and the id is pinned to the enterprise base
        // so that subtracting the base below gives 0.
        boolean isContactIdIgnored = pathSegments.size() < 4;
        long contactId = isContactIdIgnored ? Constants.ENTERPRISE_CONTACT_ID_BASE : ContentUris.parseId(uri);
        // Path segment 2 is the lookup key. It carries a "c-" prefix, which is stripped before the
        // key is used in the work profile.
        String lookupKey = pathSegments.get(2);
        String directoryIdStr = uri.getQueryParameter("directory");
        // With no directory parameter, the id defaults to the enterprise base 1000000000, so the
        // local directory id works out to 0. An id such as 1000000002 maps to directory 2. A
        // parameter that is not a number throws NumberFormatException.
        long directoryId = directoryIdStr == null ? 1000000000L : Long.parseLong(directoryIdStr);
        String actualLookupKey = lookupKey.substring("c-".length());
        long actualContactId = contactId - Constants.ENTERPRISE_CONTACT_ID_BASE;
        long actualDirectoryId = directoryId - 1000000000L;
        startManagedViewContactDetail(context, actualLookupKey, actualContactId, isContactIdIgnored, actualDirectoryId,
                intent);
        return true;
    }

    private static void startManagedViewContactDetail(Context context, String actualLookupKey, long actualContactId,
            boolean isContactIdIgnored, long actualDirectoryId, Intent originalIntent) {
        Intent intent = rebuildManagedViewContactDetailIntent(actualLookupKey, actualContactId, isContactIdIgnored,
                actualDirectoryId, originalIntent);
        try {
            Intent startUserActivityIntent = new Intent(context, ViewUserDetailService.class);
            UserHandle corpUserHandle = UserUtils.getCorpUserHandle(context);
            // With no work profile, nothing is started and the method still counts as handled. Any
            // failure is only logged.
            if (corpUserHandle != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("startactivityintent", intent);
                startUserActivityIntent.putExtra("startactivitybundle", bundle);
                AndroidUndocumentedAPIs.ContextUtils.startServiceAsUser(context, startUserActivityIntent,
                        corpUserHandle);
            }
        } catch (Exception e) {
            Log.v("ContactsUtils", "startManagedViewContactDetail", e);
        }
    }

    private static Intent rebuildManagedViewContactDetailIntent(String lookupKey, long contactId,
            boolean isContactIdIgnored, long directoryId, Intent originalIntent) {
        Uri uri = null;
        if (!TextUtils.isEmpty(lookupKey)) {
            if (isContactIdIgnored) {
                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            } else {
                uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            }
        }
        // Directory 0 is the default directory, so the parameter is added only for other ids.
        if (uri != null && directoryId != 0L) {
            uri = uri.buildUpon().appendQueryParameter("directory", String.valueOf(directoryId)).build();
        }
        Intent intent = getOpenContactDetailIntent(uri);
        // Keeps the caller's flags and adds NEW_TASK, because the activity is started from a
        // service and not from an activity context.
        intent.setFlags(originalIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The voicemail-inclusive call log URI is used only when voicemail read and write permission
     * is held, since querying it without that permission would fail.
     */
    public static Uri getCallLogUri(Context context) {
        return PermissionsUtils.hasReadWriteVoicemailPermissions(context) ? CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL
                : CallLog.Calls.CONTENT_URI;
    }

    public static boolean isPackageExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ContactsUtils", packageName + " not exist!");
            return false;
        }
    }

    public static boolean isForceDisplayVTButton() {
        // Returns true only when the system property is exactly 1. If the property is unset, the
        // default is 0.
        return 1 == AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("ro.voltedebug.showVTButton", 0);
    }

    public static interface ActionDoneListener {
        public void action1Done();

        public void action2Done();
    }

    public interface ProviderNames {
        public static final String GTALK = "GTalk";

        public static final String AIM = "AIM";

        public static final String MSN = "MSN";

        public static final String YAHOO = "Yahoo";

        public static final String SKYPE = "SKYPE";

        public static final String QQ = "QQ";

        public static final String ICQ = "ICQ";

        public static final String JABBER = "JABBER";

        public static final String XMPP = "XMPP";
    }

    public static final class FriendStreamInterface {
        /*
         * Projection of the friend stream cursor.
         */
        public static final String[] FRIEND_STREAM_DB_PROJECTION = new String[] {
                "stream_timestamp",
                "stream_title_str",
                "stream_click_action_str",
                "stream_poster_name_str"
        };
        public static final int IDX_STREAM_TIMESTAMP_LONG = 0;

        public static final int IDX_STREAM_TITLE_STR = 1;

        public static final int IDX_STREAM_CLICK_ACTION_STR = 2;

        public static final int IDX_STREAM_POSTER_NAME_STR = 3;
    }

    public static class PhotoSelectionUtils {
        private static int mPhotoPickSize = 0;

        public static Intent getPhotoPickIntent(Uri tempPhotoUri) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            ContactPhotoUtils.addPhotoPickerExtras(intent, tempPhotoUri);
            return intent;
        }

        public static Intent getTakePhotoIntent(Uri tempPhotoUri) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            ContactPhotoUtils.addPhotoPickerExtras(intent, tempPhotoUri);
            return intent;
        }

        /*
         * crop the picture by Gallery
         */
        public static Intent getCropImageIntent(Context context, String selectImagePath,String mSelectImagePath) {

            Uri imageUri = Uri.fromFile(new File(selectImagePath));
            Uri tempUri = Uri.fromFile(new File(mSelectImagePath));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");

            // The crop size comes from a single provider query and is stored for later calls. It
            // is asked for again only while the stored value is not positive.
            if (mPhotoPickSize <= 0) {
                mPhotoPickSize = getPhotoPickSize(context);
            }
            ContactPhotoUtils.addGalleryIntentExtras(intent, tempUri, mPhotoPickSize);
            return intent;
        }

        public static Intent getCropImageIntent(Context context, Uri srcUri, Uri tempUri) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(srcUri, "image/*");

            ContactPhotoUtils.addPhotoPickerExtras(intent, tempUri);

            if (mPhotoPickSize <= 0) {
                mPhotoPickSize = getPhotoPickSize(context);
            }
            ContactPhotoUtils.addCropExtras(intent, mPhotoPickSize);

            return intent;
        }

        public static boolean hasIntentHandler(Context context, Intent intent) {
            final List<ResolveInfo> resList = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Returns true if at least one activity can take the intent with the default category,
            // so a caller can check this before starting it and avoid ActivityNotFoundException.
            return (resList != null && resList.size() > 0);
        }

        public static int getPhotoPickSize(Context context) {
            // 720 is the fallback when the provider gives no row or a null cursor.
            int photoSize = 720;

            Cursor c = context.getContentResolver().query(
                    ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
                    new String[] {
                            ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM
                    },
                    null, null, null);

            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        photoSize = c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }
            return photoSize;
        }
    }

    public static class SIMCharacterLengthFilter implements InputFilter {
        private int mMax;

        public SIMCharacterLengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start,
                int end, Spanned dest, int dstart, int dend) {
            int keep = 0;
            int finalLen = 0;
            boolean accpet = false;

            // These formatted strings are built and then dropped, so they leave no trace and have
            // no effect on the result.
            String.format("  source: %s %d %d",
                    source.toString(), start, end);

            String.format("  dest: %s %d %d",
                    dest.toString(), dstart, dend);

            Editable etable = Editable.Factory.getInstance().newEditable(dest);
            // An empty source at index 0 is a deletion, so the preview drops the replaced range.
            // Any other input is appended to the end of the field, not placed at dstart, and that
            // end result is what gets measured.
            if ((start == end) && (start == 0)) {
                etable.delete(dstart, dend);
            } else {
                etable.append(source);
            }

            finalLen = caculateSIMOCTET(etable.toString());

            // A result of -1 means no double-byte chars were found, so length is counted in chars.
            // Otherwise the octet count from caculateSIMOCTET sets the limit, and the input is
            // kept whole or dropped whole.
            if (isContainDoubleByteChars(etable.toString()) == -1) {
                // Room left in the field, counted in chars: the cap minus what the field keeps
                // after the replaced range [dstart, dend) is removed. With a cap of 10, a 7-char
                // field and a 2-char selection replaced, keep is 10 - (7 - 2) = 5.
                keep = mMax - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    // Fewer chars left than offered, so only the first keep chars of the input go
                    // in and the rest are cut.
                    return source.subSequence(start, start + keep);
                }
            } else {
                accpet = (mMax - (finalLen) >= 0);

                // A pure deletion on a double-byte field is rejected here even though it would
                // make the text shorter.
                if ((source.length() == 0) && (dstart < dend)) {
                    return "";
                } else {

                    if (accpet) {
                        return null; // keep original
                    } else {
                        return ""; // replace the input with an empty string
                    }
                }
            }
        }
    }

    public static class AuthenticatorInfo{
        public boolean canJoin = true;
        public boolean canSync = true;
        public boolean isReadyOnly = true;
        public Drawable icon;
        public String type;
        public String title;
        public String dataSet;
    }

    private static class DeletionDialogActionTask extends AsyncTask<Object, Void, DeletionDialogActionTask.DeleteResult> {

        public static final String DELETE_LINKED_CONATCT = "deletelinkedcontact";

        public static final String DELETE_SINGLE_CONATCT = "deletesinglecontact";

        Context mContext = null;

        ContentResolver mResolver = null;

        Uri mContactUri = null;

        WeakReference<Fragment> finishFragmentRef;

        DeleteListener mListener = null;

        boolean mIsSIM = false;

        boolean mIsSecondSim = false;

        boolean mIsYellowPage = false;

        Uri mYPcontactUri = null;

        public DeletionDialogActionTask(Context context, ContentResolver resolver, boolean isSIM, boolean isSecondSim,
                Uri contactUri, boolean isYellowPage, Uri YPcontactUri, Fragment finishFragment, DeleteListener listener) {
            mContext = context;
            mResolver = resolver;
            mContactUri = contactUri;
            mIsSIM = isSIM;
            mIsSecondSim = isSecondSim;
            if (finishFragment != null) {
                finishFragmentRef = new WeakReference<Fragment>(finishFragment);
            }

            mYPcontactUri = YPcontactUri;
            mIsYellowPage = isYellowPage;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.beforeDelete();
            }
        }

        @Override
        protected void onPostExecute(DeleteResult result) {
            super.onPostExecute(result);
            // A null result, meaning nothing was resolved, is reported to the listener as 0
            // deleted.
            int deleteCount = 0;
            if (result != null) {
                deleteCount = result.deleteCount;
            }
            if (mListener != null) {
                mListener.afterDelete(deleteCount);
            }

            if (finishFragmentRef != null) {
                Fragment fragment = finishFragmentRef.get();
                // The host activity is closed only when some delete branch actually ran and the
                // fragment has not been collected.
                if (fragment != null && result != null && result.executeDelete) {
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }

        private static class DeleteResult {

            public int deleteCount = 0;

            public boolean executeDelete = false;
        }

        private DeleteResult deleteSingleContact(final Context context, Uri deleteUri) {
            DeleteResult deleteResult = new DeleteResult();
            if (deleteUri != null && !mIsYellowPage) {
                if (DEBUG) {
                    Log.d("ContactsUtils", "delete contact uriDelete: " + deleteUri);
                }
                // SIM deletes may throw UnsupportedOperationException. This runs on a background
                // thread, so the toast is posted to the main looper.
                try {
                    deleteResult.deleteCount =  mResolver.delete(deleteUri, null, null);
                } catch (UnsupportedOperationException e) {
                    Looper mainHandler = Looper.getMainLooper();
                    Handler handler = new Handler(mainHandler) ;
                    Runnable errorToatRun = new Runnable(){
                        public void run()
                        {
                          final int msg_id = 2;
                          String result = UpdateSIMStatus.getSIMErrorDescirptionResource(
                                context, msg_id, 0);
                          Toast.makeText(mContext, result,Toast.LENGTH_SHORT).show();
                        }
                    };
                    handler.post(errorToatRun);
                }
                // The favorite-deletion broadcast and optional sync still happen after a failed
                // delete, and executeDelete is still set.
                ContactsUtils.broadcastFavoriteDeletionIntent(mContext, ContentUris
                        .parseId(deleteUri), mIsSIM);
                if (FeatureUtil.forceContactSync()) {
                    ContactsUtils.requestContactSync(null);
                }
                deleteResult.executeDelete = true;
            }

            // A yellow-page entry removes both the raw contact named by the last path segment of
            // its URI and the page row itself. That segment must be numeric or parseLong throws.
            if (mIsYellowPage && mYPcontactUri != null) {
                String raw_contact_id = mYPcontactUri.getLastPathSegment();
                Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                          Long.parseLong(raw_contact_id));
                int rtn = mResolver.delete(uri, null, null);
                Log.d("ContactsUtils", "Number of deleted raw contacts of YP: " + rtn);

                rtn = mResolver.delete(mYPcontactUri, null, null);
                Log.d("ContactsUtils", "Number of deleted YP pages: " + rtn);

                deleteResult.executeDelete = true;
            }
            return deleteResult;
        }

        private DeleteResult deleteLinkedContact(Uri deleteUri, boolean deleteAll, ArrayList<LINK_CURSOR> cursorArray) {
            if (DEBUG) {
                Log.d("ContactsUtils", "delete contact uriDelete: " + deleteUri + ", deleteAll: " + deleteAll);
            }
            DeleteResult deleteResult = new DeleteResult();
            if (deleteAll) {
                if (deleteUri != null) {
                    deleteResult.deleteCount = mResolver.delete(deleteUri, null, null);
                    deleteResult.executeDelete = true;
                }
            } else {
                // In partial mode only the checked raw contacts are deleted, one at a time, and
                // their counts are summed.
                for (int i = 0; i < cursorArray.size(); i++) {
                    if (cursorArray.get(i).isChecked) {
                        deleteResult.deleteCount += mResolver.delete(ContentUris.withAppendedId(
                                ContactsContract.RawContacts.CONTENT_URI, cursorArray.get(i)._ID), null, null);
                        deleteResult.executeDelete = true;
                    }
                }
            }
            // Follow-ups run only when something was really deleted, unlike the single-contact
            // path.
            if (deleteResult.deleteCount > 0 && deleteUri != null) {
                ContactsUtils.broadcastFavoriteDeletionIntent(mContext, ContentUris
                        .parseId(deleteUri), false);
                if (FeatureUtil.forceContactSync()) {
                    ContactsUtils.requestContactSync(null);
                }
            }
            return deleteResult;
        }

        @Override
        protected DeleteResult doInBackground(Object... params) {
            DeleteResult result = null;
            // The task params are, in order: mode string, delete-all flag, and a list of link
            // entries. Missing or mistyped params fall back to a single-contact delete, then to a
            // partial delete with no entries.
            if (mResolver != null && mContactUri != null) {
                Uri deleteUri = null;
                if (mIsSIM) {
                    long contactId = ContentUris.parseId(mContactUri);
                    deleteUri = SimAccessUtils.getDeleteIccPhonebookUriExt(contactId, mResolver);
                } else {
                    // A non-SIM URI is resolved to its current lookup URI first, so a contact that
                    // was merged or relinked since the URI was taken is still found. If it cannot
                    // be resolved, nothing is deleted and the result is null.
                    deleteUri = ContactsContract.Contacts.getLookupUri(mResolver, mContactUri);
                    deleteUri = ContactsContract.Contacts.lookupContact(mResolver, deleteUri);
                }
                if (deleteUri != null) {
                    boolean isLinkedContact = false;
                    if (params != null && params.length > 0 && String.class.isInstance(params[0])) {
                        isLinkedContact = ((String)params[0]).equals(DELETE_LINKED_CONATCT);
                    }
                    if (isLinkedContact) {
                        boolean isDeleteAll = false;
                        ArrayList<LINK_CURSOR> cursorArray = new ArrayList<LINK_CURSOR>();
                        if (params != null && params.length > 1 && Boolean.class.isInstance(params[1])) {
                            isDeleteAll = (Boolean)params[1];
                        }
                        if (params != null && params.length > 2 && ArrayList.class.isInstance(params[2])) {
                            ArrayList<?> scanArray = (ArrayList<?>)params[2];
                            for (Object object : scanArray) {
                                if (LINK_CURSOR.class.isInstance(object)) {
                                    cursorArray.add((LINK_CURSOR)object);
                                }
                            }
                        }
                        result = deleteLinkedContact(deleteUri, isDeleteAll, cursorArray);
                    } else {
                        result = deleteSingleContact(mContext, deleteUri);
                    }
                }
            }
            return result;
        }

    }

    private static class LINK_CURSOR {
        private long _ID = -1;

        private String account_type = null;

        private String data_set = null;

        private String display_name = null;

        boolean isChecked = false;

        public LINK_CURSOR(long id, String accountType, String dataSet, String linkName) {
            _ID = id;
            account_type = accountType;
            data_set = dataSet;
            display_name = linkName;
            isChecked = false;
        }
    }

    private static class DialogCreateQuery extends
    WeakAsyncTask<Object, Void, ArrayList<LINK_CURSOR>, Context> {

        Uri mContactUri = null;

        Uri mYPcontactUri = null;

        DeleteListener mDeleteListener = null;

        CreateDeleteDialogCompelete mCompleteListener = null;

        boolean mIsLinked = false;

        boolean mIsYellowPage = false;

        boolean mIsSIM = false;

        boolean mIsSecondSim = false;

        private HtcProgressDialog mProgressDialog = null;

        private boolean mCheckDeleteLinked = false;

        private WeakReference<Fragment> mFinishFragmentRef = null;

        public DialogCreateQuery(Context context, ContentResolver resolver, boolean isSIM, boolean isSecondSim,
                Uri contactUri, boolean isYellowPage, Uri YPcontactUri, boolean isLinked,
                Fragment finishFragment, CreateDeleteDialogCompelete createlistener, DeleteListener listener) {
            super(context);
            mContactUri = contactUri;
            mCompleteListener = createlistener;
            mDeleteListener = listener;
            mIsLinked = isLinked;
            mIsYellowPage = isYellowPage;
            this.mIsSIM = isSIM;
            this.mIsSecondSim = isSecondSim;
            mYPcontactUri = YPcontactUri;
            if (finishFragment != null) {
                mFinishFragmentRef = new WeakReference<Fragment>(finishFragment);
            }
        }

        @Override
        protected void onPostExecute(Context target,
                ArrayList<LINK_CURSOR> cursorArray) {
            // Cancelling the pending message before dismissing keeps the 300 ms delayed progress
            // dialog from showing after the work is done.
            if (mHandler != null) {
                mHandler.removeMessages(SHOW_PROGRESS);
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            Fragment finishFragment = null;
            if (mFinishFragmentRef != null) {
                finishFragment = (Fragment) mFinishFragmentRef.get();

            }
            HtcAlertDialog.Builder dlgBuilder = null;
            if (mCheckDeleteLinked) {
                dlgBuilder = ContactsUtils.getDeleteLinkedDialog(target, target.getContentResolver(), mContactUri, cursorArray, finishFragment,
                        mDeleteListener);
            } else {
                dlgBuilder = ContactsUtils.getDeleteSingleOneDialog(target, target.getContentResolver(), mIsSIM, mIsSecondSim,
                        mContactUri, mIsYellowPage, mYPcontactUri, finishFragment, mDeleteListener);
            }
            if (mCompleteListener != null) {
                mCompleteListener.dialogCreateComplete(dlgBuilder);
            }
        }

        @Override
        protected void onPreExecute(Context target) {
            if (target != null) {
                mProgressDialog = new HtcProgressDialog(target);
                String displayStr = target.getString(R.string.va_wait);
                mProgressDialog.setMessage(displayStr);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mHandler = new ProgressHandler(this);
                // The progress dialog appears only if the query takes longer than 300 ms, which
                // avoids a flash for quick queries.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 300);
            }  
        }

        static final int SHOW_PROGRESS = 1;

        private ProgressHandler mHandler;

        /**
         * Holds the task weakly so a queued message does not keep a finished task alive.
         */
        private static class ProgressHandler extends Handler {
            WeakReference<DialogCreateQuery> mTarget;

            public ProgressHandler(DialogCreateQuery object) {
                mTarget = new WeakReference<DialogCreateQuery>(object);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mTarget != null) {
                    DialogCreateQuery target = mTarget.get();
                    if (target != null) {
                        // The dialog reference is cleared in onPostExecute, so a late message does
                        // nothing.
                        if (target.mProgressDialog == null) {
                            return;
                        }

                        switch (msg.what) {
                        case SHOW_PROGRESS:
                            if (!target.mProgressDialog.isShowing()) {
                                target.mProgressDialog.show();
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        protected ArrayList<LINK_CURSOR> doInBackground(Context object,
                Object... params) {
            ArrayList<LINK_CURSOR> cursorArray = new ArrayList<LINK_CURSOR>();
            // A null return here is passed straight on to the dialog builders as the entry list.
            if (object == null) {
                return null;
            }
            // The linked-delete dialog is chosen only when the contact is marked linked and
            // checkIsDeleteLinked returns true. That call also fills cursorArray, which is read
            // later on the main thread.
            if (mIsLinked) {
                mCheckDeleteLinked = ContactsUtils.checkIsDeleteLinked(cursorArray, object, object.getContentResolver(), mContactUri);
            }
            return cursorArray;
        }
    }

    public static interface DeleteListener {

        public void beforeDelete();

        public void afterDelete(int deletedCount);
    }

    public static interface CreateDeleteDialogCompelete {
        public void dialogCreateComplete(HtcAlertDialog.Builder builder);
    }
}
