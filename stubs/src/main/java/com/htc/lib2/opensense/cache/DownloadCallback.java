/*
 * Stand-in for the callback of the shared image cache's downloads: called on the cache's worker
 * thread with the cached file's URI, or with the failure.
 */
package com.htc.lib2.opensense.cache;

import android.net.Uri;
import android.os.Bundle;

public interface DownloadCallback {

    void onDownloadSuccess(Uri uri, Bundle options);

    void onDownloadError(Exception e, Bundle options);
}
