/*
 * Runs on an engine worker thread to turn one ImageLoadInfo into a bitmap on its ImageView. It
 * first waits out any engine pause, then takes the bitmap from the memory cache or decodes the
 * file with sampling. Every listener callback and the final view update are posted through the
 * Handler, so they run on that Handler's thread. Before delivering, it checks that the engine
 * still maps the view to this task's cache key, so a view reused for another load never receives
 * an older image. Failures map to LoadImageErrorCodes by exception type.
 */
package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageLoadAndDisplayTask implements Runnable {
    private final ImageLoadEngine engine;
    private final ImageLoadInfo info;
    private final Handler handler;
    private final ImageLoaderConfiguration configuration;
    private final DisplayImageOptions displayOptions;

    public ImageLoadAndDisplayTask(ImageLoadEngine engine, ImageLoadInfo imageLoadingInfo, ImageLoaderConfiguration configuration, Handler handler,
                                   DisplayImageOptions displayOptions) {
        this.engine = engine;
        this.info = imageLoadingInfo;
        this.handler = handler;
        this.configuration = configuration;
        this.displayOptions = displayOptions;
    }

    @Override
    public void run() {
        // Returns early with no callback if interrupted while paused, or if the view has since
        // been assigned another key.
        if (waitIfPaused()) return;
        try {
            Bitmap bmp = configuration.getFromMemoryCache(info.getMemoryCacheKey());
            // A recycled cached bitmap cannot be drawn, so it is treated like a miss and the file
            // is decoded again.
            if (bmp == null || bmp.isRecycled()) {
                bmp = decodeSampledBitmapFromResource(info.getFile(), info.getTargetSize());
            }
            //check loaded bitmap
            if (bmp == null) {
                // BitmapFactory returns null when the file opens but cannot be decoded, and that
                // case is also reported as FileNotFound.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.getListener().onLoadFail(info.getUri(), LoadImageErrorCodes.FileNotFound);
                    }
                });
            } else {
                // Stale or interrupted tasks drop the bitmap without any callback.
                // Thread.interrupted also clears the interrupt flag, so a pooled worker does not
                // carry it into its next task.
                if (checkTaskIsActual() && !checkTaskIsInterrupted()) {
                    // The listener hears of success before the delay, and before the bitmap is
                    // cached or shown.
                    handler.post(new NotifyOnSuccess(info.getUri(), bmp));

                    int delay = displayOptions.getDelayBeforeLoading();
                    if (delay > 0) {
                        // The sleep holds one of the engine's three worker threads for the whole
                        // delay; an interrupt here ends in the InterruptedException branch.
                        TimeUnit.MILLISECONDS.sleep(delay);
                    }

                    // Cached under the url-plus-size key, so a later loadImage with the same size
                    // takes the cache-hit path.
                    configuration.setInMemoryCache(info.getMemoryCacheKey(), bmp);

                    ImageSetterTask task = new ImageSetterTask(info.getImageView(), bmp, displayOptions.getDisplayer());
                    handler.post(task);
                }
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch ahead of
            // the general one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    info.getListener().onLoadFail(info.getUri(), LoadImageErrorCodes.OutOfMemory);
                }
            });
        } catch (FileNotFoundException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    info.getListener().onLoadFail(info.getUri(), LoadImageErrorCodes.FileNotFound);
                }
            });
        } catch (InterruptedException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    info.getListener().onLoadFail(info.getUri(), LoadImageErrorCodes.ThreadInterruptedException);
                }
            });
        } catch (Exception e) {
            // Any other failure, including an IOException other than FileNotFoundException, is
            // reported as NotSupportedError.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    info.getListener().onLoadFail(info.getUri(), LoadImageErrorCodes.NotSupportedError);
                }
            });
        }
    }

    /**
     * Makes two passes over the file. The first reads only the dimensions into options, and the
     * second decodes pixels with the chosen inSampleSize. Each pass opens a fresh stream because
     * the first pass consumes its stream.
     */
    private Bitmap decodeSampledBitmapFromResource(File file, int reqSize)
            throws IOException, OutOfMemoryError {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each pass closes its stream.
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Calculate inSampleSize
        if (reqSize > 0) {
            options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
        }
        options.inJustDecodeBounds = false;
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Takes the smaller of the rounded height and width ratios, so neither side is shrunk far
     * below the request. For an 800x1000 image and a 200 request the ratios are 5 and 4, so the
     * result is 4. An image within the request keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }

        return inSampleSize;
    }

    private boolean checkTaskIsInterrupted() {
        return Thread.interrupted();
    }

    private boolean checkTaskIsActual() {
        // The engine holds the latest key requested for this view; a null or empty entry, as after
        // stop(), counts as stale.
        String currentCacheKey = engine.getLoadingUriForView(info.getImageView());
        return TextUtils.isEmpty(currentCacheKey) ? false : currentCacheKey.equals(info.getMemoryCacheKey());
    }

    /**
     * Returns true when the task should be abandoned: either it was interrupted while paused or it
     * is no longer current for its view. The first unlocked read lets the unpaused case skip the
     * monitor.
     */
    private boolean waitIfPaused() {
        AtomicBoolean pause = engine.getPause();
        if (pause.get()) {
            synchronized (pause) {
                try {
                    // Blocks until resume() clears the flag and calls notifyAll on the same
                    // object; the flag is read again under the lock and after each wake.
                    while (pause.get())
                        pause.wait();
                } catch (InterruptedException e) {
                    return true;
                }
            }
        }
        return !checkTaskIsActual();
    }

    /**
     * Carries the uri and bitmap into a posted Runnable, so onLoadSuccess runs on the Handler's
     * thread.
     */
    private class NotifyOnSuccess implements Runnable {
        private String urlToFile;
        private Bitmap bitmap;

        NotifyOnSuccess(String urlToFile, Bitmap bitmap) {
            this.urlToFile = urlToFile;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            info.getListener().onLoadSuccess(this.urlToFile, this.bitmap);
        }
    }
}
