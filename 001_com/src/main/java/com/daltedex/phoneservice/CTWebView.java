/*
 * Gates web content on runtime permissions: checkPermission lists a label for each of five
 * permissions the context lacks, and loadUrl(CTUrl) and onResume load a local permission page
 * whenever that list is non-empty. The static LAST_ALL_PERMISSIONS_GRANTED flag is shared by all
 * instances; onResume uses it to reload index.html only when permissions go from missing to
 * granted, and otherwise forwards to the IWebViewManager. back, close and that forwarded resume
 * reach the manager only after setWebViewManager, and do nothing before.
 */
package com.daltedex.phoneservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.daltedex.smartdialer.communication.IWebViewManager;

import java.util.ArrayList;

public class CTWebView extends WebView {
    public final static String TAG = "CTWebView";

    /**
     * Starts false so the first resume with all permissions loads index.html; it is written only
     * in onResume.
     */
    public static boolean LAST_ALL_PERMISSIONS_GRANTED = false;

    private Context mCtx;
    private IWebViewManager mWebViewManager;

    public CTWebView(Context context) {
        super(context);

        mCtx = context;
    }

    public CTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
    }

    public CTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mCtx = context;
    }

    /**
     * Returns labels, not permission names, in a fixed order: contacts, "permission" for
     * CALL_PHONE, camera, "location" for fine location and "location2" for coarse location. Below
     * API 23 (M) nothing is checked and the list is empty, so callers proceed as if all were
     * granted. Example: with only the camera denied the result is ["camera"].
     */
    public ArrayList<String> checkPermission(Context context) {
        Log.i(TAG, "check permissions " + Build.VERSION.SDK_INT);

        ArrayList<String> unGrantedPermissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(TAG, "READ_CONTACTS: " + context.checkSelfPermission(Manifest.permission.READ_CONTACTS));
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissions.add("contacts");
                Log.i(TAG, "No READ_CONTACTS permission");
            }

            Log.i(TAG, "CALL_PHONE: " + context.checkSelfPermission(Manifest.permission.CALL_PHONE));
            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissions.add("permission");
                Log.i(TAG, "No CALL_PHONE permission");
            }

            Log.i(TAG, "CAMERA: " + context.checkSelfPermission(Manifest.permission.CAMERA));
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissions.add("camera");
                Log.i(TAG, "No CAMERA permission");
            }

            Log.i(TAG, "ACCESS_FINE_LOCATION: " + context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissions.add("location");
                Log.i(TAG, "No ACCESS_FINE_LOCATION permission");
            }

            Log.i(TAG, "ACCESS_COARSE_LOCATION: " + context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissions.add("location2");
                Log.i(TAG, "No ACCESS_COARSE_LOCATION permission");
            }
        }

        return unGrantedPermissions;
    }

    /**
     * Overloads WebView.loadUrl(String); the CTUrl is loaded only when no permission is missing,
     * otherwise the permission page is shown in its place.
     */
    public void loadUrl(CTUrl url) {
        Log.i(TAG, "loadUrl");
        ArrayList<String> unGrantedPermissions = checkPermission(mCtx);
        if (unGrantedPermissions.size() == 0) {
            Log.i(TAG, "Load: index.html");
            loadUrl(url.toString());
        } else {
            Log.i(TAG, "Load: permission.html");
            loadUrl("content://local.file.provider_online/permission.html");
        }
    }

    public void back() {
        if (mWebViewManager != null) {
            mWebViewManager.back();
        }
    }

    public void close() {
        if (mWebViewManager != null) {
            mWebViewManager.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Checked on every resume because permissions can change in system settings while the view
        // is paused.
        final ArrayList<String> unGrantedPermissions = checkPermission(mCtx);
        if (unGrantedPermissions.size() != 0) {
            Log.i(TAG, "unGrantedPermissions.size != 0");
            LAST_ALL_PERMISSIONS_GRANTED = false;
            loadUrl("content://local.file.provider_online/permission.html");
            // clearHistory is posted one second later rather than called now, since the load
            // completes asynchronously after loadUrl returns; afterwards back cannot return to the
            // page shown before.
            postDelayed(new Runnable() {
                public void run() {
                    CTWebView.this.clearHistory();
                }
            }, 1000);
        } else {
            Log.i(TAG, "unGrantedPermissions.size == 0");
            // Only the first resume that finds everything granted reloads index.html and sets the
            // flag; later ones hand control to the manager instead.
            if (LAST_ALL_PERMISSIONS_GRANTED == false) {
                Log.i(TAG, "load index.html");
                LAST_ALL_PERMISSIONS_GRANTED = true;
                loadUrl("content://local.file.provider_online/index.html");
                postDelayed(new Runnable() {
                    public void run() {
                        CTWebView.this.clearHistory();
                    }
                }, 1000);
            } else if (mWebViewManager != null) {
                mWebViewManager.onResume();
            }
        }
    }

    /**
     * Passing null turns back, close and the forwarded resume into no-ops.
     */
    public void setWebViewManager(IWebViewManager webViewManager) {
        mWebViewManager = webViewManager;
    }
}
