package com.brasavik.rcs.utils;

import android.net.Uri;

/**
 * HTTP utility functions
 * 
 */
public class HttpUtils {

    /**
     * Carriage return line feed
     */
    public final static String CRLF = "\r\n";

    /**
     * Encode URL (replace symbols)
     * 
     * @param url URL
     * @return URL encoded
     */
    public static String encodeURL(String url){
        // Percent-encodes every character outside letters, digits and "_-!.~'()*", including "/"
        // and ":", so pass single components, not full URLs.
        return Uri.encode(url);
    }
}
