package com.htc.contacts.widget;

import android.net.Uri;
import android.text.TextUtils;

/** A website as a contact stores it ("example.com/x"), made a full URL (http when no scheme is given). */
public class WebAddress {
    /** The text is no web address. */
    public static class ParseException extends IllegalArgumentException {
        public ParseException(String detail) {
            super(detail);
        }
    }

    private final Uri mUri;

    public WebAddress(String address) throws ParseException {
        if (address == null || TextUtils.isEmpty(address.trim())) {
            throw new ParseException("empty address");
        }
        String text = address.trim();
        if (!text.contains("://")) {
            text = "http://" + text;
        }
        Uri uri = Uri.parse(text);
        if (TextUtils.isEmpty(uri.getHost()) || text.contains(" ")) {
            throw new ParseException("bad address: " + address);
        }
        mUri = uri.buildUpon().scheme(uri.getScheme().toLowerCase()).build();
    }

    @Override
    public String toString() {
        return mUri.toString();
    }
}
