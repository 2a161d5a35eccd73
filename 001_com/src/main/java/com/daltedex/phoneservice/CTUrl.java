package com.daltedex.phoneservice;

/**
 * A page address handed between the SDK, the core and CTWebView. Lives in the host so that the
 * core, loaded by a child class loader, shares the same class.
 */
public class CTUrl {

    private final String mUrl;

    public CTUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return mUrl;
    }
}
