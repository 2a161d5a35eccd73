/*
 * Set through ICoreLoader.setNavigateCallback to open a URL with an optionally shown title.
 */
package com.daltedex.smartdialer.communication;

import android.app.Activity;

public interface INavigateCallback {

    public void loadUrl(Activity act, String url, String title, boolean showTitle);

}
