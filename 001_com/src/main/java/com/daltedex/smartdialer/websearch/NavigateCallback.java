/*
 * Opens a URL by starting CTWebSearchPageActivity with the url, title and external flag as extras.
 * FLAG_ACTIVITY_NEW_TASK is added only when the ENABLE_NEW_TASK preference is true; otherwise the
 * page opens in the calling activity's task.
 */
package com.daltedex.smartdialer.websearch;

import android.app.Activity;
import android.content.Intent;

import com.daltedex.smartdialer.communication.INavigateCallback;
import com.daltedex.smartdialer.utils.PrefUtil;

public class NavigateCallback implements INavigateCallback{
    @Override
    public void loadUrl(Activity activity, String url, String title, boolean external) {
        Intent intent = new Intent(activity, CTWebSearchPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("external", external);
        if (PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
}
