package com.htc.libmosaicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.libfeedframework.FeedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** A contact's updates as tiles of the feed grid; a tap fires the tile's intent. */
@RunWith(RobolectricTestRunner.class)
public class FeedGridViewTest {

    @Test
    public void textTileShowsItsPostAndTapOpensIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedGridView grid = new FeedGridView(activity);
        FeedGridAdapter adapter = new FeedGridAdapter(activity);
        grid.setAdapter(adapter);
        activity.setContentView(grid);

        FeedData post = new FeedData();
        post.setViewType(100);
        post.setText("key-text-primary", "Off to the mountains");
        post.setText("key-text-footer", "Ann");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/post/1"));
        post.setClickIntent(open);
        ArrayList<FeedData> posts = new ArrayList<FeedData>();
        posts.add(post);
        adapter.setData(posts);
        ShadowLooper.idleMainLooper();
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        ShadowLooper.idleMainLooper();

        assertEquals(1, adapter.getCount());
        TextView text = findText(grid, "Off to the mountains");
        assertNotNull("the tile shows the post", text);
        View tile = text;
        while (!tile.hasOnClickListeners() && tile.getParent() instanceof View) {
            tile = (View) tile.getParent();
        }
        assertTrue(tile.performClick());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(open.getData(), started.getData());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
