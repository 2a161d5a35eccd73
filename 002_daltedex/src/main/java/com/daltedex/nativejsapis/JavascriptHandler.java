package com.daltedex.nativejsapis;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.daltedex.common.utils.NetworkLocalImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The native functions every page handler offers: start apps, send an SMS, show a map, call,
 * check installs, the device's number and saving images. The page-specific ones are left to the
 * handler that a web view adds.
 */
public abstract class JavascriptHandler {

    protected final Activity mContext;
    private final WebView mWebView;

    public JavascriptHandler(Activity activity, WebView webView) {
        mContext = activity;
        mWebView = webView;
    }

    public abstract void refreshAuthToken(String errorMsg);

    public abstract String getAuthToken();

    public abstract void setAuthToken(String authToken);

    public abstract boolean isNetworkAvailable();

    public abstract String getServerIp();

    public abstract int getApiLevel();

    public abstract void switchSkin(String pkgName);

    public abstract void restart();

    public abstract void downloadApk(String downloadItem);

    private boolean start(Intent intent) {
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Starts the app appName when it is there (and isLaunch), else opens url. */
    public void launchLocalApp(String serverNo, String appName, String name, String url, boolean isLaunch) {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(appName);
        if (!(isLaunch && launch != null && start(launch)) && !TextUtils.isEmpty(url)) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Starts the activity name of the app appName when it is there (and isLaunch), else opens url. */
    public void launchLocalAppByClassName(String serverNo, String appName, String name, String url, boolean isLaunch) {
        Intent launch = new Intent().setClassName(appName, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!(isLaunch && isInstalled(appName, name) && start(launch)) && !TextUtils.isEmpty(url)) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Opens the SMS editor to serverNo with the message. */
    public void sendMessage(String serverNo, String message, String networkParamsStr) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + serverNo));
        intent.putExtra("sms_body", message);
        start(intent);
    }

    /** Shows {latitude, longitude, name} on a map. */
    public void openMap(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            double lat = json.getDouble("latitude");
            double lng = json.getDouble("longitude");
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng
                    + "(" + Uri.encode(json.optString("name")) + ")")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Whether the package (and, when given, its activity cls) is on the device. */
    public boolean isInstalled(String pkg, String cls) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return cls == null || new Intent().setClassName(pkg, cls).resolveActivity(pm) != null;
    }

    /** Opens the dialer on the number. */
    public void callPhone(String number, String name) {
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** Saves the image at url in the pictures folder albumName, as name. */
    public void saveImage(final String url, final String albumName, final String name) {
        new Thread() {
            @Override
            public void run() {
                try {
                    savePicture(url, albumName, name);
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches the image at url and saves it in the pictures folder albumName, as name. Returns
     * whether it was saved; nothing is written where the file would fall outside the pictures
     * folder.
     */
    protected static boolean savePicture(String url, String albumName, String name) throws java.io.IOException {
        byte[] bytes = NetworkLocalImageUtil.getImageFromNetwork(url);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(new File(pictures, albumName), name);
        return file.getCanonicalPath().startsWith(pictures.getCanonicalPath() + File.separator)
                && NetworkLocalImageUtil.saveFile(bitmap, file);
    }
}
