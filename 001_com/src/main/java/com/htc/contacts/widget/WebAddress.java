/*
 * A web address typed into a contact, parsed into scheme, host, port and path so it can be opened:
 * a missing scheme becomes http and a missing path "/". An address with no host does not parse.
 */
package com.htc.contacts.widget;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebAddress {
    private static final Pattern ADDRESS = Pattern.compile(
            "(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?(?:[^@/\\s]+@)?([^:/?#\\s]+)(?::(\\d+))?([/?#]\\S*)?");

    private final String mScheme;
    private final String mHost;
    private final int mPort;
    private final String mPath;

    public static class ParseException extends Exception {
        public ParseException(String detail) {
            super(detail);
        }
    }

    public WebAddress(String address) throws ParseException {
        if (address == null) {
            throw new ParseException("no address");
        }
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches()) {
            throw new ParseException("bad address: " + address);
        }
        mScheme = m.group(1) == null ? "http" : m.group(1).toLowerCase(Locale.ROOT);
        mHost = m.group(2);
        mPort = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
        String path = m.group(4);
        mPath = path == null ? "/" : path.startsWith("/") ? path : "/" + path;
    }

    @Override
    public String toString() {
        return mScheme + "://" + mHost + (mPort == -1 ? "" : ":" + mPort) + mPath;
    }
}
