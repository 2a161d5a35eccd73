package com.daltedex.smartdialer.net.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltedex.smartdialer.utils.NetworkUtil;
import com.htc.people.test.HostData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** A shop logo is fetched as the caller-ID query fetches it: a downloader reporting to a main-looper handler. */
@RunWith(RobolectricTestRunner.class)
public class SingleFileDownloaderTest {

    private HttpServer mServer;

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop(0);
        }
        if (DownloadManager.isInitialized()) {
            DownloadManager.destroy();
        }
        NetworkUtil.deinitialize();
    }

    @Test
    public void aStreamThatEndsEarlyFailsAndInstallsNoFile() throws Exception {
        // the server promises 1000 bytes and the connection drops after 10
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[10]);
            body.flush();
            exchange.close();
        });
        mServer.start();

        Application app = RuntimeEnvironment.getApplication();
        NetworkUtil.initialize(app);
        DownloadManager.init(app);
        File logo = new File(app.getFilesDir(), "shop_logo/logo.png");
        final List<Integer> results = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SingleFileDownloader.SUCCESS || msg.what == SingleFileDownloader.FAILED) {
                    results.add(msg.what);
                }
            }
        };
        new SingleFileDownloader("http://127.0.0.1:" + mServer.getAddress().getPort() + "/logo.png", logo, 0, handler).download();
        HostData.waitFor(() -> !results.isEmpty());

        assertEquals(List.of(SingleFileDownloader.FAILED), results);
        assertFalse(logo.exists());
    }
}
