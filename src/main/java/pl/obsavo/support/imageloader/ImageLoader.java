/*
 * Public entry point for loading a local image file into an ImageView. It is a lazily created
 * singleton that holds the memory-cache configuration and one ImageLoadEngine. loadImage records
 * the view's cache key with the engine and shows a stub or clears the view. It then either passes
 * a cached bitmap to a ProcessAndDisplayImageTask or schedules an ImageLoadAndDisplayTask to
 * decode the file. pause, resume and stop pass straight through to the engine.
 */
package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.NoSuchElementException;

import pl.obsavo.support.filedownloader.FileDownloadConfiguration;

public class ImageLoader {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ImageLoader instance = null;

    private ImageLoaderConfiguration loadConfiguration;
    private FileDownloadConfiguration downloadConfiguration;
    private final ImageLoadEngine engine = new ImageLoadEngine();

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private ImageLoader() {
        // Defaults are a cache-enabled configuration and a default download configuration, and
        // either can be replaced later.
        initLoaderConfiguration(null);
        initDownloadingConfiguration(null);
    }

    /**
     * A null argument falls back to a new cache-enabled configuration, which replaces the previous
     * one along with its cached bitmaps.
     */
    public synchronized void
    initLoaderConfiguration(ImageLoaderConfiguration loadConfiguration) {
        if (loadConfiguration == null) {
            loadConfiguration = new ImageLoaderConfiguration(true);
        }
        this.loadConfiguration = loadConfiguration;
    }

    public synchronized void initDownloadingConfiguration(FileDownloadConfiguration downloadConfiguration){
        if(downloadConfiguration == null){
            downloadConfiguration = new FileDownloadConfiguration();
        }
        this.downloadConfiguration = downloadConfiguration;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to it and all later
     * callbacks and view updates are posted there. listener and options must be non-null, and an
     * empty url or a null file throws NoSuchElementException.
     */
    public void loadImage(final ImageView imageView, String urlToFile, File file,
                          final IImageLoadListener listener, final DisplayImageOptions options){
        if(TextUtils.isEmpty(urlToFile) || file == null) {
            throw new NoSuchElementException("urlToFile || file");
        }

        listener.onLoadStart(urlToFile);

        ImageView.ScaleType scaleType = options.getScaleType();
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }

        // For url "a.png" and target size 200 the key is "a.png200", and releaseBitmapByURL
        // rebuilds it the same way.
        final String memoryCacheKey = String.format("%s%d", urlToFile, options.getTargetSize());

        // Registered before any task is queued, so older tasks still pending for this view see a
        // different key and discard their result.
        engine.prepareDisplayTaskFor(imageView, memoryCacheKey);

        Bitmap bmp = loadConfiguration.getFromMemoryCache(memoryCacheKey);

        if (bmp != null && !bmp.isRecycled()) {
            if (options.shouldShowStubImage()) {
                imageView.setImageResource(options.getStubImage());
            } else if (options.isResetViewBeforeLoading()) {
                imageView.setImageBitmap(null);
            }

            // On a cache hit, success is reported synchronously, before the view is updated
            // through the Handler.
            listener.onLoadSuccess(urlToFile, bmp);

            final ProcessAndDisplayImageTask task =
                    new ProcessAndDisplayImageTask(imageView, bmp, options.getDisplayer(),
                            new Handler());

            engine.submit(task);

        } else {
            if (options.shouldShowStubImage()) {
                imageView.setImageResource(options.getStubImage());
            } else if (options.isResetViewBeforeLoading()) {
                imageView.setImageBitmap(null);
            }

            ImageLoadInfo info =
                    new ImageLoadInfo(urlToFile, memoryCacheKey, file,
                            options.getTargetSize(), options, listener, imageView);

            final ImageLoadAndDisplayTask task =
                    new ImageLoadAndDisplayTask(engine, info, loadConfiguration, new Handler(),
                            options);

            engine.submit(task);
        }
    }

    public void releaseBitmaps() {
        loadConfiguration.clearMemoryCache();
    }

    /**
     * The options must carry the same target size as the load, or the rebuilt key will not match.
     * An empty url or null options returns without doing anything.
     */
    public void releaseBitmapByURL(String urlToFile, DisplayImageOptions options) {
        if(TextUtils.isEmpty(urlToFile) || options == null){
            return;
        }
        String memoryCacheKey = String.format("%s%d", urlToFile, options.getTargetSize());
        loadConfiguration.releaseBitmap(memoryCacheKey);
    }



    public void resume() {
        engine.resume();
    }

    public void pause(){
        engine.pause();
    }

    public void stop() {
        // Clears only the per-view keys: queued tasks still run but drop their results, and the
        // memory cache is kept.
        engine.stop();
    }

}
