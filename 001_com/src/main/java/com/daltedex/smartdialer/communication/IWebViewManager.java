package com.daltedex.smartdialer.communication;

/**
 * Handles back, close and resume for the screen that hosts a CTWebView.
 */
public interface IWebViewManager {

    public void back();

    public void close();

    public void onResume();

}
