package com.htc.libmosaicview;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import com.htc.libfeedframework.FeedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The updates grid's rows: every feed given to the adapter shows once in each orientation. */
@RunWith(RobolectricTestRunner.class)
public class FeedGridAdapterTest {

    /** Loading more while the last landscape row has room still shows every new feed in portrait. */
    @Test
    public void loadMoreShowsEveryFeedInBothOrientations() {
        FeedGridAdapter adapter = new FeedGridAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(feeds(1, 1));
        ShadowLooper.idleMainLooper();
        adapter.addLoadMoreData(feeds(2, 2));
        ShadowLooper.idleMainLooper();

        assertEquals(3, shownFeeds(adapter));
        adapter.changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(3, shownFeeds(adapter));
    }

    private static int shownFeeds(FeedGridAdapter adapter) {
        int shown = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            shown += ((FeedGridAdapter.FeedGridRow) adapter.getItem(i)).getItemCount();
        }
        return shown;
    }

    private static ArrayList<FeedData> feeds(long firstId, int count) {
        ArrayList<FeedData> feeds = new ArrayList<FeedData>();
        for (long id = firstId; id < firstId + count; id++) {
            FeedData feed = new FeedData(id);
            feed.setViewType(100);
            feed.setText("key-text-primary", "Update " + id);
            feeds.add(feed);
        }
        return feeds;
    }
}
