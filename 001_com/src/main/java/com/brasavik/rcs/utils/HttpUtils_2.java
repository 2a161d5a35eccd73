/*
 * Holds the HTTP line terminator and percent-encodes strings with Uri.encode.
 */
package com.brasavik.rcs.utils;

import android.net.Uri;

public class HttpUtils_2 {
    public static final String CRLF = "\r\n";    
    
    public static String encodeURL(String url) {
    	return Uri.encode(url);
    }
}
