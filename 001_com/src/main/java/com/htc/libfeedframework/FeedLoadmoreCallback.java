/*
 * Receives load-more progress: FeedProvider calls onStart on its worker thread, then delivers
 * onCompleted (plus onCanceled on interruption) through its callback executor with a
 * FeedLoadmoreResult whose count lives in an extra Bundle. Every hook defaults to doing nothing
 * and returning null.
 */
package com.htc.libfeedframework;

import android.os.Bundle;

public abstract class FeedLoadmoreCallback {

    public static class FeedLoadmoreResult {
        public static final String KEY_LOADMORE_RESULT_COUNT = "loadmore_result_count";
        private final Bundle m_Bundle = new Bundle();

        final public Bundle getExtra(){
            return m_Bundle;
        }
        @Deprecated
        final public void setLoadMoreCount(final int nCount) {
            m_Bundle.putInt(KEY_LOADMORE_RESULT_COUNT, nCount);
        }
        final public int getLoadMoreCount() {
            // Returns 0 when no count was ever stored.
            return m_Bundle.getInt(KEY_LOADMORE_RESULT_COUNT, 0);
        }
    }

    @Deprecated
    public void onStart() {
    }

    @Deprecated
    public Bundle onCompleted(final FeedProvider feedProvider, final FeedAdapter feedAdapter, final FeedLoadmoreResult result) {
        return null;
    }

    @Deprecated
    public Bundle onCanceled(final FeedProvider feedProvider, final FeedAdapter feedAdapter, final FeedLoadmoreResult result) {
        return null;
    }

    @Deprecated
    public Bundle getSyncParameter() {
        return null;
    }

}
