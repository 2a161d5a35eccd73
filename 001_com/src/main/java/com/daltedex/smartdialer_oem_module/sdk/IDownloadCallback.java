/*
 * Reports download progress as a percentage, then the final result with its saved path.
 */
package com.daltedex.smartdialer_oem_module.sdk;

public interface IDownloadCallback
{
    public void onDownloadFinished(String packageName, String savePath, CityDataDownloader.DownloadResult result);

    public void onDownloading(int percent);
}
