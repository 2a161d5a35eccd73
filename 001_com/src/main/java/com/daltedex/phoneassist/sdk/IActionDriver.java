package com.daltedex.phoneassist.sdk;

/**
 * What the host app does for the promotion assistant when a promotion's action runs: install or
 * launch an app, open a page, download, change one of its settings, ask the user to confirm.
 */
public interface IActionDriver {

    public void autoInstall(String apkPath);

    /** With needFallback the value becomes the setting's default instead of its value. */
    public boolean changeBoolSetting(String key, boolean value, boolean needFallback);

    public boolean changeIntSetting(String key, int value, boolean needFallback);

    public boolean changeLongSetting(String key, long value, boolean needFallback);

    public boolean changeStringSetting(String key, String value, boolean needFallback);

    public void close(String toastId);

    public void contentUpdated();

    public void download(int pkgId, String url, String downloadPath, String toastId, boolean needInstall);

    public String getDownloadConfirmMessage();

    public String getNonWifiMessage();

    public boolean launchApp(String pkgName, String intentAction, String data);

    public boolean openUrl(String url, String toastId, boolean needAuthToken);

    public void showActionConfirmDialog(String toastId, String confirmText);
}
