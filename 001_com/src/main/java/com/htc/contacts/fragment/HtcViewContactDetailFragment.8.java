package com.htc.contacts.fragment;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.PhotoSelectionActivity;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.ui.SelectContactPhotoAdapter;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactCardPhotoService;
import com.htc.contacts.util.ContactPhotoUtils;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactslib.collect.Lists;
import com.htc.contactslib.util.PhotoUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib2.opensense.social.SocialManager;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment
        implements ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private Uri mTempPhotoUri;
    private Uri mCroppedPhotoUri;
    private WeakReference<HtcProgressDialog> queryContactPhotoProgress;
    private static class QueryContactPhotoResult {
        long contactId = 0;
        ArrayList<Long> rawContact_Id = new ArrayList<Long>();
        ArrayList<String> accountType = new ArrayList<String>();
        ArrayList<String> displayType = new ArrayList<String>();
        ArrayList<String> displayName = new ArrayList<String>();
        ArrayList<Bitmap> rawContactPhoto = new ArrayList<Bitmap>();
        ArrayList<Long> rawContactPhoto_Id = new ArrayList<Long>();
        ArrayList<Boolean> rawContactReadOnlyAccountType = new ArrayList<Boolean>();
        long contactPhoto_id = 0;
    }
    private boolean queryContactPhotoTaskDone;
    private PermissionHelperInterface mPermissionHelper;
    private boolean mbDestroy;

    private void setContactPhotoOverlayOnClickBehavior(HtcContactInfo contactInfo, View v ) {
        boolean mExpandPhotoOnClick = false;
        boolean mShowEditPhotoIcon = false;
        Bitmap mPhotoBitmap = null;
        Uri photoUri = null;

        if (contactInfo != null) {
            // Show the edit photo icon for writable contacts that are neither SIM nor unknown.
            if (!contactInfo.isSimType()
                && !contactInfo.isUnknownType() && contactInfo.isWritable()) {
                mShowEditPhotoIcon = true;
            }

            // Read-only contacts of type 7 still get the edit overlay.
            if (!contactInfo.isWritable()
                    && 7 == contactInfo.mContactType) {
                // Make sure edit photo icon (photo overlay) enabled for LocalStorage contact photo.
                mShowEditPhotoIcon = true;
            }

            if ( null != contactInfo.bmRawPhoto) {
                mExpandPhotoOnClick = true;
            }

            // For contact overlay photo selection page use the raw photo bitmap if there is one.
            mPhotoBitmap = contactInfo.bmRawPhoto;

            long photofileId = contactInfo.getPhotoFileId();
            contactInfo.getThumbnailId();

            String photofileIdString = "" + photofileId;
            Uri contactPhotoUri =
                    Uri.parse("content://com.android.contacts/display_photo");
            photoUri = contactPhotoUri
                .buildUpon()
                .appendPath(photofileIdString).build();
        }

        Rect rect = AndroidUndocumentedAPIs.CompatibilityInfoUtils.getTargetRectFromView(mAppContext, v);
        Intent photoSelectionIntent = PhotoSelectionActivity.buildIntent(mAppContext, photoUri, mPhotoBitmap, rect , contactInfo,
                false, false, mExpandPhotoOnClick, mShowEditPhotoIcon);
        // The photo selection activity is started with request code 504.
        startActivityForResult(photoSelectionIntent, 504);
    }

    /**
     * Create and show query / loading progress dialog
     */
    private void QueryContactPhotoTaskLoadingDialog()
    {
        Handler handler = new Handler();
        // The loading dialog appears only if the query is still running after 300 ms, so quick
        // queries never flash it. The check also fails when the fragment is detached, not in the
        // foreground, or destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "run of QueryContactPhotoTaskLoadingDialog queryContactPhotoTaskDone: " + queryContactPhotoTaskDone);

                if ( !queryContactPhotoTaskDone && isAdded() && mIsForegroundActivity && !mbDestroy) {
                    HtcProgressDialog dialog = new HtcProgressDialog(getActivity());
                    dialog.setIndeterminate(false);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(getString(R.string.st_loading));
                    // Only a weak reference to the dialog is kept.
                    queryContactPhotoProgress(new WeakReference<HtcProgressDialog>(dialog));
                }
            }
        }, 300);
    }

    /**
     * Set the query contact photo task done flag.
     * Determine if loading dialog should be displayed based on this flag
     *
     * @param set              set the query contact photo done flag.
     */
    void setQueryContactPhotoTaskDone(boolean set)
    {
        queryContactPhotoTaskDone = set;
    }

    private void queryContactPhotoProgress(WeakReference<HtcProgressDialog> progress) {
        // Any previous progress dialog is dismissed before the new one is stored, so at most one
        // is ever shown.
        this.dismissqueryContactPhotoProgress();
        queryContactPhotoProgress = progress;
        if (null != queryContactPhotoProgress) {
            HtcProgressDialog pd = queryContactPhotoProgress.get();
            if (null != pd) {
                if (!pd.isShowing()){
                    pd.show();
                }
            }
        }
    }

    private void dismissqueryContactPhotoProgress() {
        if ( null != queryContactPhotoProgress) {
            HtcProgressDialog pd = queryContactPhotoProgress.get();
            if ( null != pd ) {
                pd.dismiss();
            }
        }
        // The reference is cleared even if the dialog was already collected.
        queryContactPhotoProgress = null;
    }

    private void selectContactPhoto(QueryContactPhotoResult photoResult) {
        if (null == photoResult) {
            return;
        }
        final ArrayList<SelectContactPhotoAdapter.Entry> entries =
            new ArrayList<SelectContactPhotoAdapter.Entry>();

        HtcContactInfo contactInfo = getContactInfo();
        boolean skipEditphoto=false;
        // For read-only contacts of type 7, the gallery, camera and cloud options are not offered.
        // Only the existing photos and the remove option can appear.
        if (contactInfo != null && !contactInfo.isWritable()) {
            if ( 7 == contactInfo.mContactType) {
                skipEditphoto = true;
            }
        }

        if (!skipEditphoto) {
          // photo selector
          entries.add(new SelectContactPhotoAdapter.Entry(11, ContactsUtils.obtainAlbumTitle(mAppContext),
                    BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getGalleryIcon()), -1, true));
          entries.add(new SelectContactPhotoAdapter.Entry(12, ContactsUtils.obtainCameraTitle(mAppContext),
                    BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getCameraIcon()), -1, true));
          if (FeatureUtil.isVzWCloudappEnabled()) {
              Bitmap VzWCloudBitmap = ResourcesUtils.getVzWCloudIconFromCloudApp(mAppContext);
              if (VzWCloudBitmap != null) {
                  entries.add(new SelectContactPhotoAdapter.Entry(19, getString(R.string.VzW_cloud_contacts), VzWCloudBitmap, -1, true));
              }
          }
        }

        // photo list
        boolean hasEditablePhoto = false;
        long selectPhotoDataId = 0;
        // All result lists are indexed in parallel by i, so they must have equal lengths. The
        // first entry whose positive data id equals contactPhoto_id is checked, and later matches
        // are ignored once selectPhotoDataId is set.
        for (int i = 0; i < photoResult.rawContactPhoto.size(); i++) {
            boolean checked = false;
            if (0 >= selectPhotoDataId) {
                Long photoDataId = photoResult.rawContactPhoto_Id.get(i);
                if (null != photoDataId && 0 < photoDataId
                        && photoDataId == photoResult.contactPhoto_id) {
                    selectPhotoDataId = photoDataId;
                    checked = true;
                }
            }
            Bitmap b = photoResult.rawContactPhoto.get(i);
            entries.add(new SelectContactPhotoAdapter.Entry(10,
                    photoResult.displayType.get(i), b, photoResult.displayName.get(i), i, checked, false));
            // The remove option appears only if at least one writable account has a non-null
            // bitmap.
            if (false == hasEditablePhoto && b != null
                    && false == photoResult.rawContactReadOnlyAccountType.get(i)) {
                hasEditablePhoto = true;
            }
        }

        // remove option
        if (hasEditablePhoto) {
            entries.add(new SelectContactPhotoAdapter.Entry(15,
                    getResources().getText(R.string.remove_photo).toString(),BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getRemoveIcon()), -1, true));
        }

        SelectContactPhotoAdapter scpAdapter = new SelectContactPhotoAdapter(getActivity(), entries, true);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.htc_select_contact_photo_title)
                .setNegativeButton(R.string.va_cancel, null);
        final long contactId1 = photoResult.contactId;
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ListView lv = null;
                    if (dialog instanceof HtcAlertDialog) {
                        lv = ((HtcAlertDialog)dialog).getListView();
                    }

                    if ( null != lv) {
                        int listCount = 0;
                        if (null != lv) {
                            listCount = lv.getCount();
                        }
                        // This keeps exactly one entry checked, matching the tapped position,
                        // before the selection is handled.
                        for (int i = 0; i < listCount; ++i) {
                            SelectContactPhotoAdapter.Entry e
                                 = (SelectContactPhotoAdapter.Entry)lv.getItemAtPosition(i);
                            if (i != which) {
                                e.checked = false;
                            } else {
                                e.checked = true;
                            }
                        }

                        SelectContactPhotoAdapter.Entry entry =
                                (SelectContactPhotoAdapter.Entry)lv.getItemAtPosition(which);

                        handleSelectPhoto(photoResult, entry.nType, entry.nIndexOfType);
                    }
                    if ( null != dialog) {
                        dialog.dismiss();
                    }
                }
        };
        // Item 0 is passed as the initially checked position.
        builder.setSingleChoiceItems(scpAdapter, 0, ocl);
        HtcAlertDialog selectAccountPhotoDialog = builder.create();
        if (null != selectAccountPhotoDialog) {
            selectAccountPhotoDialog.show();
            manageDialog(selectAccountPhotoDialog);
        }
    }

    private void handleSelectPhoto(QueryContactPhotoResult photoResult, int type, int index) {
        if (DEBUG) Log.d("HtcViewContactDetailFragment", "handleSelectPhoto type: " + type);
        if (DEBUG) Log.d("HtcViewContactDetailFragment", "handleSelectPhoto index: " + index);

        final Activity thisActivity = getActivity();
        if (null == thisActivity) {
            return;
        }

        final long contactId = photoResult.contactId;

        if (10 == type || 15 == type) {
            // Retrieve current rawContact photo
            final ArrayList<ContentProviderOperation> operations
                    = Lists.newArrayList();
            // Type 10 selects an existing raw contact photo as the contact photo. Its data id may
            // be null in the lists, so 0 is passed in that case.
            if (10 == type) {
                Long photoId = photoResult.rawContactPhoto_Id.get(index);
                // update contact photo
                LinkUtils.updateContactPhoto(thisActivity, (null != photoId) ? photoId : 0, contactId,
                        operations);
            } else {
                // Type 15 removes the photo from every writable raw contact that has a positive
                // photo data id. Read-only account entries are left untouched.
                for (int i = 0; i < photoResult.rawContactPhoto.size(); i++) {
                    // remove photo
                    if (photoResult.rawContactReadOnlyAccountType.get(i) == false) {
                        Long photoId = photoResult.rawContactPhoto_Id.get(i);
                        if (null != photoId && 0 < photoId) {
                            boolean isGoogleAccount = TextUtils.equals(
                                    "com.google",
                                    photoResult.accountType.get(i));
                            // Google account rows are updated with a null data15 value rather than
                            // deleted. Every other account type has its photo data row deleted.
                            if (isGoogleAccount) {
                                // just remove photo from google account
                                ContentValues values = new ContentValues();
                                values.put("data15", (byte[]) null);

                                ContentProviderOperation.Builder builder =
                                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                                builder.withSelection("_id = " + photoId, null);
                                builder.withValues(values);
                                operations.add(builder.build());
                            } else {
                                Uri deleteUri = ContentUris.withAppendedId(
                                        ContactsContract.Data.CONTENT_URI, photoResult.rawContactPhoto_Id.get(i));
                                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(deleteUri);
                                operations.add(builder.build());
                            }
                        }
                    }
                }
                // After the removals are queued, the contact photo is updated with photo id 0.
                LinkUtils.updateContactPhoto(thisActivity, 0, contactId, operations);
            }
            // do the update, or delete, if needed
            if (null != operations && !operations.isEmpty()) {
                thisActivity.startService(ContactCardPhotoService.createContactCardPhotoServiceIntent(mAppContext, 10,
                        contactId, null, operations));
            }
        } else if (11 == type) {
            // Gallery picks use request code 983043 when the gallery checked by
            // isHtcGalleryExistAndEnable is present. Otherwise a temp image URI is created first
            // so the generic picker can write into it, and the request code is 1012.
            try {
                if (ContactsUtils.isHtcGalleryExistAndEnable(mAppContext)) {
                    startActivityForResult(ContactsUtils.getHtcPhotoPickIntent(), 983043);
                } else {
                    mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
                    Intent intentGallery = ContactsUtils.PhotoSelectionUtils.getPhotoPickIntent(mTempPhotoUri);
                    startActivityForResult(intentGallery, 1012);
                }
            } catch (ActivityNotFoundException e) {
                Log.w("HtcViewContactDetailFragment", "handleSelectPhoto ActivityNotFoundException", e);
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(thisActivity)
                                     .setTitle(R.string.errorDialogTitle)
                                     .setMessage(R.string.photoPickerNotFoundText)
                                     .setPositiveButton(R.string.va_ok, null);
                builder.show();
            }
        } else if (12 == type) {
            doPickPhotoCameraAndCheckPermission();
        } else if (19 == type) {
            try {
                // The cloud picker uses request code 1004. If the package is missing, the
                // exception is swallowed and nothing is shown.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.vcast.mediamanager");
                intent.setType("image/*");
                startActivityForResult(intent, 1004);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    private void doPickPhotoCamera() {
        try {
            mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
            Intent intent = ContactsUtils.PhotoSelectionUtils.getTakePhotoIntent(mTempPhotoUri);
            // The HTC camera is tagged with RequestedFrom and uses code 1001. Other cameras use
            // 1011 and write into mTempPhotoUri.
            if (ContactsUtils.isHtcCameraExist(mAppContext)) {
                intent.putExtra("RequestedFrom", "contacts");
                startActivityForResult(intent, 1001);
            } else {
                startActivityForResult(intent, 1011);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("HtcViewContactDetailFragment", "handleSelectPhoto ActivityNotFoundException", e);
        }
    }

    private void doPickPhotoCameraAndCheckPermission() {
        final Activity thisActivity = getActivity();
        if (null == thisActivity) {
            return;
        }

        // A value of 0 means the permission is granted. Otherwise candidates are checked and a
        // dynamic permission request with code 1005 is issued, so the camera starts later from the
        // permission result.
        int cameraPermissionState = thisActivity.checkSelfPermission("android.permission.CAMERA");
        if (cameraPermissionState == 0) {
            doPickPhotoCamera();
        } else {
            if(DEBUG) Log.v("HtcViewContactDetailFragment", "doPickPhotoCameraAndCheckPermission Permission (android.permission.CAMERA) Not exist ");
            mPermissionHelper = PermissionHelper.PermissionHelperFactory.getPermissionHelper(2);
            if(mPermissionHelper !=  null){
                mPermissionHelper.checkCandidates(thisActivity, new String[]{"android.permission.CAMERA"});
            }
            requestPermissions(PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CAMERA, 1005);
        }
    }
    private void handleResultFromAlbum(Intent data) {
        if (null == data) {
            Log.w("HtcViewContactDetailFragment", "handleResultFromAlbum data == null");
            return;
        }
        HtcContactInfo contactInfo = getContactInfo();

        if (contactInfo != null && 0 < contactInfo.mContactId) {
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");
            if (photo != null) {
                saveContactCardPhoto(photo, 11, contactInfo.mContactId);
            } else {
                Log.w("HtcViewContactDetailFragment", "handleResultFromAlbum photo == null");
            }
        }
    }

    private void handleResultFromCamera(Intent data) {
        if (null == data) {
            Log.w("HtcViewContactDetailFragment", "handleResultFromCamera data == null");
            return;
        }
        HtcContactInfo contactInfo = getContactInfo();

        if (contactInfo != null && 0 < contactInfo.mContactId) {
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");
            if (photo == null) {
                Log.w("HtcViewContactDetailFragment", "handleResultFromCamera photo == null");
            }
            // The default target is a 720x720 square. If either side is smaller, the shorter side
            // is used instead. For example, a 640x480 photo gives 480, so the crop never upscales.
            int photo_size = 720;
            if (photo != null && (photo.getWidth() < photo_size || photo.getHeight() < photo_size))
            {
                if (photo.getWidth() >= photo.getHeight()) {
                    photo_size = photo.getHeight();
                } else {
                    photo_size = photo.getWidth();
                }
            }
            // When photo is null it is still handed to the scaler. saveContactCardPhoto logs and
            // skips a null result.
            saveContactCardPhoto(PhotoUtils.getScaledCenterCropBitmap(photo,
                    photo_size, photo_size, true), 12, contactInfo.mContactId);
        }
    }

    private void handleResultFromStandardPhotosCamera(Intent data) {
        final boolean isPhoto;
        Uri uri;

        // If the returned intent has no data URI, the camera is assumed to have written to
        // mTempPhotoUri. Otherwise the returned URI is first copied into mTempPhotoUri so the
        // cropper works on a local file.
        if ((null == data || null == data.getData())) {
            uri = mTempPhotoUri;
            isPhoto = true;
        } else {
            uri = data.getData();
            isPhoto = false;
        }

        Uri toCrop;
        if (isPhoto) {
            toCrop = uri;
        } else {
            toCrop = mTempPhotoUri;
            try {
                // A failed copy, or missing read permission on the source URI, aborts silently
                // without cropping.
                if (!ContactPhotoUtils.savePhotoFromUriToUri(mAppContext, uri, toCrop, false)) {
                    return;
                }
            } catch (SecurityException e) {
                Log.d("HtcViewContactDetailFragment", "Did not have read-access to uri : " + uri);
                return;
            }
        }

        // A fresh cropped-output URI is generated for each crop. handleResultFromStandardCrop
        // falls back to it when the crop result carries no data.
        mCroppedPhotoUri = ContactPhotoUtils.generateTempCroppedImageUri(mAppContext);
        doCropPhoto(toCrop, mCroppedPhotoUri);
    }

    private void handleResultFromStandardCrop(Intent data) {
        Uri uri;

        if (data != null && data.getData() != null) {
            uri = data.getData();
        } else {
            uri = mCroppedPhotoUri;
        }
        photoSelected(mAppContext, uri);

        // The cropped file is deleted after photoSelected has decoded it and handed the bytes to
        // the service.
        mAppContext.getContentResolver().delete(uri, null, null);
    }

    /**
     * Sends a newly acquired photo to a crop activity
     */
    private void doCropPhoto(Uri inputUri, Uri outputUri) {
        Intent intent = ContactsUtils.PhotoSelectionUtils.getCropImageIntent(mAppContext, inputUri, outputUri);

        // When no crop handler exists, the uncropped input is used directly and then deleted.
        if (ContactsUtils.PhotoSelectionUtils.hasIntentHandler(mAppContext, intent) == false) {
            photoSelected(mAppContext, inputUri);
            mAppContext.getContentResolver().delete(inputUri, null, null);
            return;
        }
        try {
            startActivityForResult(intent, 1013);
        } catch (Exception e) {
            Log.e("HtcViewContactDetailFragment", "Cannot crop image", e);
            Toast.makeText(mAppContext, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void photoSelected(Context context, Uri uri) {
        try {
            HtcContactInfo contactInfo = getContactInfo();
            if (contactInfo != null && 0 < contactInfo.mContactId) {
                saveContactCardPhoto(ContactPhotoUtils.getBitmapFromUri(context, uri), 11, contactInfo.mContactId);
            }
         } catch (FileNotFoundException e) {
            Log.w("HtcViewContactDetailFragment", "photoSelected e", e);
        }
    }

    private void saveContactCardPhoto(final Bitmap photo,
            final int type, final long contactId) {
        if (photo != null) {
            byte[] pbyte = ContactPhotoUtils.getCompressedPicture(photo, Constants.COMPESS_QUALITY);

            // getActivity() is not null-checked here, so callers must run while the fragment is
            // attached.
            getActivity().startService(ContactCardPhotoService.createContactCardPhotoServiceIntent(mAppContext, type, contactId,
                    pbyte, null));
        } else {
            Log.w("HtcViewContactDetailFragment", "saveContactCardPhoto photo is null");
        }
    }

    private Dialog createNetworkProblemDialog() {
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_check_update);
        builder.setMessage(getString(R.string.error_network_problem));
        builder.setPositiveButton(R.string.va_ok, null);
        // The dialog shows only the OK button.
        builder.setNegativeButtonDisabled(true);
        return builder.create();
    }

}
