/*
 * Receives a web view's page events: load start and finish, progress, errors and received titles.
 */
package com.daltedex.phoneservice;

public interface ICTWebViewListener {

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onProgressChanged(int newProgress);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onReceivedTitle(String title);

}
