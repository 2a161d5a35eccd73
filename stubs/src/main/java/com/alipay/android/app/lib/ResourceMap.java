/*
 * Stand-in for the Alipay library's resource map: the activity whose resources the payment
 * screens would use.
 */
package com.alipay.android.app.lib;

import android.content.Context;

public class ResourceMap {
    public static Context context;
}
