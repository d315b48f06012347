/*
 * Holds the per-request display settings that ImageLoader and ImageLoadAndDisplayTask read. These
 * are placeholder resource ids, the decode target size (also part of the memory cache key), the
 * cache and reset flags, a delay before showing, and the BitmapDisplayer that puts the bitmap into
 * the view. Every field except the scale type is fixed at construction, so one instance can serve
 * many loads. The scale type is the one mutable setting, and it is applied to the view at the
 * start of each load when it is non-null.
 */
package pl.obsavo.support.imageloader;

import android.widget.ImageView;

import pl.obsavo.support.imageloader.displayers.BitmapDisplayer;
import pl.obsavo.support.imageloader.displayers.SimpleBitmapDisplayer;

public class DisplayImageOptions {

    /**
     * Null leaves the view's own scale type untouched, because ImageLoader only calls setScaleType
     * on the view when this is set.
     */
    private ImageView.ScaleType bitmapScaleType = null;
    private final int stubImage;
    /**
     * Target edge in pixels for sampled decoding; 0 or below decodes at full size. The value is
     * also appended to the memory cache key, so one URL at two sizes is cached twice.
     */
    private final int targetSize;
    private final int imageForEmptyUri;
    private final int imageOnFail;
    private final boolean cacheInMemory;
    private final boolean resetViewBeforeLoading;
    private final int delayBeforeLoading;
    private final BitmapDisplayer displayer;

    /**
     * Short form with no delay and a SimpleBitmapDisplayer.
     */
    public DisplayImageOptions(int targetSize, int stubImage, int imageForEmptyUri,
                               int imageOnFail,
                               boolean cacheInMemory, boolean resetViewBeforeLoading) {
        this.targetSize = targetSize;
        this.stubImage = stubImage;
        this.imageForEmptyUri = imageForEmptyUri;
        this.imageOnFail = imageOnFail;
        this.cacheInMemory = cacheInMemory;
        this.resetViewBeforeLoading = resetViewBeforeLoading;
        this.delayBeforeLoading = 0;
        this.displayer = new SimpleBitmapDisplayer();
    }

    public DisplayImageOptions(int targetSize, int stubImage,
                               int imageForEmptyUri,
                               int imageOnFail,
                               boolean cacheInMemory, boolean resetViewBeforeLoading,
                               int delayBeforeLoading,
                               BitmapDisplayer displayer) {
        this.targetSize = targetSize;
        this.stubImage = stubImage;
        this.imageForEmptyUri = imageForEmptyUri;
        this.imageOnFail = imageOnFail;
        this.cacheInMemory = cacheInMemory;
        this.resetViewBeforeLoading = resetViewBeforeLoading;
        this.delayBeforeLoading = delayBeforeLoading;
        this.displayer = displayer;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        bitmapScaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return bitmapScaleType;
    }

    public int getStubImage() {
        return stubImage;
    }

    public int getImageForEmptyUri() {
        return imageForEmptyUri;
    }

    public int getImageOnFail() {
        return imageOnFail;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public int getDelayBeforeLoading() {
        return delayBeforeLoading;
    }

    /**
     * A resource id of 0 means no stub image; the two checks below follow the same rule.
     */
    public boolean shouldShowStubImage() {
        return stubImage != 0;
    }

    public boolean shouldShowImageForEmptyUri() {
        return imageForEmptyUri != 0;
    }

    public boolean shouldShowImageOnFail() {
        return imageOnFail != 0;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public int getTargetSize() {
        return targetSize;
    }

    public BitmapDisplayer getDisplayer() {
        return displayer;
    }
}
