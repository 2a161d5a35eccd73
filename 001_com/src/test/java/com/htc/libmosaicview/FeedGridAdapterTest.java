package com.htc.libmosaicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.FrameLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The updates grid: every feed given to the adapter shows once in each orientation, and a reused
 * cell starts clean.
 */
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

    /** A promoted item caps its caption at two lines; the next item in its reused cell is not. */
    @Test
    public void recycledCaptionCellDropsThePromotionLineCap() {
        Bundle extras = new Bundle();
        extras.putBoolean("extra_key_is_promote", true);
        FeedData promoted = feed(1, 0, extras);

        FeedGridViewImageCaption cell =
                new FeedGridViewImageCaption(RuntimeEnvironment.getApplication());
        cell.setData(promoted);
        cell.bind(promoted);
        assertEquals(2, cell.m_ContentTextView.getMaxLines());
        cell.onAddToBin(null);
        assertEquals(Integer.MAX_VALUE, cell.m_ContentTextView.getMaxLines());
    }

    /** A news bundle with no stories lays out at full and at half width without crashing. */
    @Test
    public void emptyNewsBundleLaysOutBesideAnotherUpdate() {
        Bundle extras = new Bundle();
        extras.putParcelableArray("KEY_NEWS_BUNDLE", new Parcelable[0]);
        FeedData bundle = feed(1, 110, extras);
        ArrayList<FeedData> feeds = feeds(2, 1);
        feeds.add(0, bundle);
        FeedGridAdapter adapter = new FeedGridAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(feeds);
        ShadowLooper.idleMainLooper();

        adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(2, shownFeeds(adapter));

        // At half width the row raises the bundle to its neighbour's height level.
        FeedViewNewsBundle_OneColumn half =
                new FeedViewNewsBundle_OneColumn(RuntimeEnvironment.getApplication());
        half.setData(bundle);
        assertTrue(half.alignHeightLevel(10f));
    }

    /** A feed of the view type with the extras, as a feed plug-in hands it over. */
    private static FeedData feed(long id, int viewType, Bundle extras) {
        Parcel parcel = Parcel.obtain();
        parcel.writeLong(id);
        parcel.writeInt(viewType);
        parcel.writeLong(0);
        parcel.writeParcelable(null, 0);
        parcel.writeInt(0);
        parcel.writeInt(3);
        parcel.writeInt(0);
        parcel.writeBundle(new Bundle());
        parcel.writeBundle(extras);
        parcel.writeTypedList(new ArrayList<FeedImageData>());
        parcel.setDataPosition(0);
        FeedData feed = FeedData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return feed;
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
