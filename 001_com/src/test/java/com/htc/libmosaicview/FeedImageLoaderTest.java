package com.htc.libmosaicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.image.FeedImageLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** A tile's image is decoded from its source and handed to the tile. */
@RunWith(RobolectricTestRunner.class)
public class FeedImageLoaderTest {

    @Test
    public void localPictureReachesItsTileArea() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "post.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Bitmap[] shown = new Bitmap[1];
        final int[] area = new int[1];
        FeedImageLoader.load(context, FeedImageData.createImageDataFromUri(101, Uri.fromFile(file)),
                new FeedImageLoadTask.FeedImageHolder() {
                    public void setImage(int index, Bitmap bitmap) {
                        area[0] = index;
                        shown[0] = bitmap;
                    }

                    public void setImage(int index, android.graphics.drawable.Drawable drawable) {
                    }
                });
        for (int i = 0; i < 100 && shown[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(shown[0]);
        assertEquals(101, area[0]);
        assertEquals(40, shown[0].getWidth());
    }
}
