/*
 * Notifies completion of a download, passing a status code and a cost value.
 */
package com.daltedex.smartdialer_oem_module.sdk;

public interface IYPJSonDownloadCallback
{
    public void onDownloadCompleted(int status, int cost);
}
