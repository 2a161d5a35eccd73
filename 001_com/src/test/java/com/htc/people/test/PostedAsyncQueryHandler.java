package com.htc.people.test;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's AsyncQueryHandler as Android runs it: the operation's result reaches on*Complete later,
 * on the caller's looper, not inside the start* call (Robolectric's own shadow answers inside it, so
 * screens that start a follow-up query from onQueryComplete recurse without end).
 */
@Implements(AsyncQueryHandler.class)
public class PostedAsyncQueryHandler {
    @RealObject private AsyncQueryHandler realHandler;
    private ContentResolver resolver;

    @Implementation
    protected void __constructor__(ContentResolver cr) {
        resolver = cr;
    }

    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
        post("onQueryComplete", token, cookie, Cursor.class, cursor);
    }

    @Implementation
    protected void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
        post("onInsertComplete", token, cookie, Uri.class, resolver.insert(uri, values));
    }

    @Implementation
    protected void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        post("onUpdateComplete", token, cookie, int.class, resolver.update(uri, values, selection, selectionArgs));
    }

    @Implementation
    protected void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        post("onDeleteComplete", token, cookie, int.class, resolver.delete(uri, selection, selectionArgs));
    }

    @Implementation
    protected void cancelOperation(int token) {
    }

    private <T> void post(String callback, int token, Object cookie, Class<T> type, Object result) {
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class,
                realHandler, callback, ClassParameter.from(int.class, token), ClassParameter.from(Object.class, cookie),
                ClassParameter.from(type, result)));
    }
}
