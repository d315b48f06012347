/*
 * Immutable bundle of what one ImageLoadAndDisplayTask needs: the source file, the listener and
 * target view, and the cache key that ties the task to the engine's per-view entry.
 */
package pl.obsavo.support.imageloader;

import android.widget.ImageView;

import java.io.File;

public class ImageLoadInfo {
    /**
     * ImageLoader builds this as the url followed by the target size, and it is compared with the
     * engine map to detect stale tasks.
     */
    private final String memoryCacheKey;
    private final String uri;
    /**
     * Copied from the options' target size and used to sample the decode.
     */
    private final int targetSize;
    private final File file;
    private final IImageLoadListener listener;
    private final ImageView imageView;
    private final DisplayImageOptions options;

    public ImageLoadInfo(String uri, String memoryCacheKey, File file, int targetSize, DisplayImageOptions options, IImageLoadListener listener,
                         ImageView imageView) {
        this.memoryCacheKey = memoryCacheKey;
        this.file = file;
        this.uri = uri;
        this.targetSize = targetSize;
        this.options = options;
        this.listener = listener;
        this.imageView = imageView;
    }

    public String getUri() {
        return uri;
    }

    public int getTargetSize() {
        return targetSize;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public IImageLoadListener getListener() {
        return listener;
    }

    public File getFile() {
        return file;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getMemoryCacheKey() {
        return memoryCacheKey;
    }
}
