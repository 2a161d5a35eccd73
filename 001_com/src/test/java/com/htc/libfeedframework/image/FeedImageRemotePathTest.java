package com.htc.libfeedframework.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** A feed image at a remote URL is downloaded once into the image cache and decoded from it. */
@RunWith(RobolectricTestRunner.class)
public class FeedImageRemotePathTest {

    private HttpServer mServer;
    private final AtomicInteger mRequests = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/photo.png", exchange -> {
            mRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void remoteImageIsDownloadedOnceAndDecoded() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/photo.png";

        Bitmap first = (Bitmap) FeedImageDataImpl.create(FeedImageData.createRemotePathImageData(0, url))
                .load(context, new Bundle());
        Bitmap second = (Bitmap) FeedImageDataImpl.create(FeedImageData.createRemotePathImageData(0, url))
                .load(context, new Bundle());

        assertNotNull(first);
        assertEquals(40, first.getWidth());
        assertEquals(30, first.getHeight());
        assertNotNull(second);
        assertEquals(1, mRequests.get());
    }
}
