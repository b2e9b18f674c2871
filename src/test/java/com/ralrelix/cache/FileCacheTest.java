/*
 * Checks that FileCache.showPic puts a loading image into a view at once, swaps in the picture
 * fetched from a local HttpServer, keeps the file so a later showing needs no request, and
 * downloads again after a failed attempt. Each test starts its own server through pictureServer,
 * which serves a PNG from the app's drawables and counts requests in hits so the tests can tell
 * how many downloads took place. The FileCache singleton lives across tests, and the two tests use
 * different URL paths.
 */
package com.ralrelix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.obteria.macyandlarry.TestSupport;
import com.renlavik.eduxin.liaoning.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrivel.common.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The avatar cache: the loading image, and a download shown in the view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class FileCacheTest {

    /**
     * Robolectric's application context, passed to FileCache and to each ImageView.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Requests seen by this test's server; JUnit builds a new instance for each test, so it starts
     * at 0 in every test.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** A picture server on a free port: the first {@code failing} requests get 500, the others the PNG. */
    private HttpServer pictureServer(final int failing) throws IOException {
        // The path is relative to the working directory, so the test must run from the module
        // folder, or readAllBytes throws NoSuchFileException.
        final byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ads_dot_pressed.png").toPath());
        // Port 0 lets the system pick a free port, and backlog 0 selects the default; tests read
        // the real port back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The counter is raised before the comparison, so with failing = 1 the first
                // request sees 1 and gets 500, and the second sees 2 and gets the PNG.
                if (hits.incrementAndGet() <= failing) {
                    // A length of -1 tells HttpServer that no body follows.
                    ex.sendResponseHeaders(500, -1);
                } else {
                    ex.sendResponseHeaders(200, png.length);
                    ex.getResponseBody().write(png);
                }
                // Closing the exchange ends the response, so the client sees the end of the body.
                ex.close();
            }
        });
        server.start();
        return server;
    }

    @Test
    public void loadingImageShowsUntilDownloadedPictureReplacesIt() throws Exception {
        HttpServer server = pictureServer(0);
        try {
            // The URL is built from the port the server really got.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/h/71813.png";
            // Set on one instance, as the group list does, and kept for the next one.
            FileCache.getInstance().setLoadingImage(R.drawable.ads_dot_normal);
            ImageView view = new ImageView(ctx);
            final AtomicReference<String> loaded = new AtomicReference<String>();
            // loadOk receives the path of the cached file, which is kept for the checks after the
            // wait.
            FileCache.getInstance().showPic(ctx, view, url, new FileCache.MfCallBack() {
                @Override
                public void loadOk(String filePath) {
                    loaded.set(filePath);
                }
            });
            // The loading image is already in the view when showPic returns, before any download
            // is done; getCreatedFromResId gives the resource id the drawable came from.
            assertEquals(R.drawable.ads_dot_normal, shadowOf(view.getDrawable()).getCreatedFromResId());

            // Polls for up to 10 seconds until loadOk has stored a path.
            long end = System.currentTimeMillis() + 10000;
            while (loaded.get() == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            // Runs what is waiting on the main looper, such as the view update, before the view is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("no download", loaded.get());
            assertTrue(new File(loaded.get()).exists());
            assertTrue(view.getDrawable() instanceof BitmapDrawable);
            // A drawable not built from a resource reports -1, so the view holds the downloaded
            // bitmap and no longer the loading image.
            assertEquals(-1, shadowOf(view.getDrawable()).getCreatedFromResId());

            // The file is cached now: showing it again needs no download.
            FileCache.getInstance().showPic(ctx, new ImageView(ctx), url, null);
            // One request in total: the second showing read the cached file and did not reach the
            // server.
            assertEquals(1, hits.get());
        } finally {
            // Stops the server with no grace delay, also when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadIsTriedAgainOnTheNextShowing() throws Exception {
        // With one failing request, the first showing gets 500 and the next one the PNG.
        HttpServer server = pictureServer(1);   // the first request fails
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/h/71814.png";
            // Starts as "pending" so a callback that never ran can be told apart: String.valueOf
            // turns a null path into "null".
            final AtomicReference<String> first = new AtomicReference<String>("pending");
            // Stores the thread loadOk ran on, so the test can wait until that thread is idle
            // again.
            final AtomicReference<Thread> worker = new AtomicReference<Thread>();
            FileCache.getInstance().showPic(ctx, new ImageView(ctx), url, new FileCache.MfCallBack() {
                @Override
                public void loadOk(String filePath) {
                    first.set(String.valueOf(filePath));
                    worker.set(Thread.currentThread());
                }
            });
            // the failed download's task is over once its pool thread waits for work again
            TestSupport.waitFor(() -> worker.get() != null && worker.get().getState() == Thread.State.WAITING);
            // A failed download still calls loadOk, with a null path.
            assertEquals("null", first.get());

            ImageView view = new ImageView(ctx);
            // The second showing must issue a new request, which raises hits to 2, and place the
            // bitmap in this view.
            FileCache.getInstance().showPic(ctx, view, url, null);
            // the downloaded picture, not the loading image an earlier showing may have set
            TestSupport.waitFor(() -> hits.get() == 2 && view.getDrawable() instanceof BitmapDrawable
                    && shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
        } finally {
            server.stop(0);
        }
    }
}
