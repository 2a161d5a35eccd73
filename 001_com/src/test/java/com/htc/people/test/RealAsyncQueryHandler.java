package com.htc.people.test;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * The host's AsyncQueryHandler run whole, worker thread and all, for screens that give it their own worker
 * handler (createHandler) and work on it: Robolectric's own shadow answers in the caller and skips that handler.
 */
@Implements(AsyncQueryHandler.class)
public class RealAsyncQueryHandler {
}
