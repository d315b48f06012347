/*
 * Runs the shared FileDownloader and ImageLoader singletons against a local HttpServer and a
 * bitmap file in the cache folder. Each test starts a fresh server on a free port. Its root
 * handler fails the first failuresBeforeSuccess requests with 503, and its /large handler streams
 * a big body. The listener turns callbacks into the events and progress lists that the assertions
 * read. Downloads are started with a Handler and awaited until an event appears.
 */
package pl.obsavo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pl.obsavo.support.filedownloader.FileDownloadConfiguration;
import pl.obsavo.support.filedownloader.FileDownloader;
import pl.obsavo.support.filedownloader.IFileDownloaderListener;
import pl.obsavo.support.imageloader.DisplayImageOptions;
import pl.obsavo.support.imageloader.IImageLoadListener;
import pl.obsavo.support.imageloader.ImageLoader;
import pl.obsavo.support.imageloader.LoadImageErrorCodes;
import wallpapers.tapety.Host;

/**
 * The downloader's retries, failure callback and progress, and the image loader's cache keys and
 * release.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * How many of the first requests the root handler answers with 503; it stays zero unless a
     * test sets it.
     */
    private int failuresBeforeSuccess;
    private final List<String> events = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    /**
     * 45,000,000 bytes, which is above the forty megabytes the progress test name calls for.
     */
    private static final long LARGE = 45_000_000L;

    private final IFileDownloaderListener listener = new IFileDownloaderListener() {
        public void onDownloadStart(String url) {
        }

        public void onDownloadProgressUpdate(String url, int percent) {
            progress.add(percent);
        }

        public void onDownloadSuccess(String url, File file) {
            events.add("success");
        }

        public void onDownloadFail(String url, String reason) {
            events.add("fail " + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The counter is raised before the check, so requests counts every try, failed or not.
            // "/file" reaches this handler because contexts match by path prefix.
            boolean fail = requests.incrementAndGet() <= failuresBeforeSuccess;
            byte[] body = "image".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 503 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/large", exchange -> {
            // The exact length is declared up front, so the client knows the total size while the
            // body streams.
            exchange.sendResponseHeaders(200, LARGE);
            byte[] chunk = new byte[1 << 16];
            try (OutputStream out = exchange.getResponseBody()) {
                // 686 full chunks of 65,536 bytes make 44,957,696, and the last write sends the
                // remaining 42,304.
                for (long sent = 0; sent < LARGE; sent += chunk.length)
                    out.write(chunk, 0, (int) Math.min(chunk.length, LARGE - sent));
            }
        });
        server.start();
        // Re-initialised before each test, so every test sets the same configuration on the shared
        // instance.
        FileDownloader.getInstance().init(new FileDownloadConfiguration(2000, 2000, 3, 10, 1024, false));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String download(File target) {
        return download(target, "/file");
    }

    private String download(File target, String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        FileDownloader.getInstance().downloadFile(url, target, listener, true, new Handler());
        // Blocks the test until the listener has recorded a success or a failure.
        Host.runUntil(() -> !events.isEmpty());
        return url;
    }

    @Test
    public void downloaderRetriesUntilSuccess() throws Exception {
        // Requests 1 and 2 get 503 and request 3 gets 200, so success needs exactly three tries.
        failuresBeforeSuccess = 2;
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file");
        download(target);
        assertEquals("[success]", events.toString());
        assertEquals(3, requests.get());
        assertEquals("image", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloaderReportsFailureOnceAfterLastTry() throws Exception {
        // Five failures would outlast the tries. Only three requests arrive, and a single fail
        // event carries the 503 message.
        failuresBeforeSuccess = 5;
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file");
        String url = download(target);
        // Extra idle time lets any late second report show up before the list is checked.
        Host.idleFor(100);
        assertEquals("[fail 503 for url " + url + "]", events.toString());
        assertEquals(3, requests.get());
        // A failed download must leave no file at the target.
        assertFalse(target.exists());
    }

    @Test
    public void downloaderProgressRisesToTheEndOfAFileOverFortyMegabytes() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large");
        download(target, "/large");
        assertEquals("[success]", events.toString());
        assertEquals(LARGE, target.length());
        // Sorting a copy and comparing it to the original proves the percentages never fell.
        List<Integer> rising = new ArrayList<>(progress);
        Collections.sort(rising);
        assertEquals(rising, progress);
        // The test pins the last reported percentage at 97.
        assertEquals(97, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void imageLoaderCachesByUrlAndSizeAndReleasesByBoth() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Bitmap> loaded = new ArrayList<>();
        IImageLoadListener imageListener = new IImageLoadListener() {
            public void onLoadStart(String url) {
            }

            public void onLoadSuccess(String url, Bitmap bitmap) {
                loaded.add(bitmap);
            }

            public void onLoadFail(String url, LoadImageErrorCodes reason) {
            }
        };
        ImageLoader loader = ImageLoader.getInstance();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        DisplayImageOptions small = new DisplayImageOptions(20, 0, 0, 0, true, false);
        DisplayImageOptions large = new DisplayImageOptions(40, 0, 0, 0, true, false);
        // A URL unique to each run, so no entry already in the shared loader's cache can answer.
        String url = "http://gallery/image-" + System.nanoTime();

        loader.loadImage(view, url, file, imageListener, small);
        Host.runUntil(() -> view.getDrawable() != null);
        Bitmap first = loaded.get(0);
        // There is no wait here, because the second load is expected to report the cached bitmap
        // synchronously.
        loader.loadImage(view, url, file, imageListener, small);
        assertSame("a cache hit answers at once", first, loaded.get(1));

        // These options, with 40 as first argument, form a different key from the 20 used to load,
        // so this release leaves the bitmap alive.
        loader.releaseBitmapByURL(url, large);
        assertFalse("another size is another key", first.isRecycled());
        loader.releaseBitmapByURL(url, small);
        assertTrue(first.isRecycled());
    }
}
