package com.htc.socialnetwork.facebook.library;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
