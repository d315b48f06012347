/*
 * Wraps an optional MemoryCache keyed by ImageLoader's url-plus-size strings. When the cache is
 * disabled none is created and every lookup misses, so each load decodes the file.
 */
package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;

public class ImageLoaderConfiguration {
    private final boolean useMemoryCache;

    private MemoryCache memoryCache;

    public ImageLoaderConfiguration(boolean useMemoryCache) {
        this.useMemoryCache = useMemoryCache;

        if(useMemoryCache) memoryCache = new MemoryCache();
    }

    public void clearMemoryCache(){
        if (isUseMemoryCache() && memoryCache != null) {
            memoryCache.clear();
        }
    }

    public boolean isUseMemoryCache() {
        return useMemoryCache;
    }

    public Bitmap getFromMemoryCache(String uri) {
        return !useMemoryCache ? null : memoryCache.get(uri);
    }

    public void setInMemoryCache(String uri, Bitmap bitmap) {
        if(useMemoryCache)
            memoryCache.put(uri, bitmap);
    }

    /**
     * Recycles the bitmap before removing its entry; after this it can no longer be drawn, so it
     * should not still be on screen.
     */
    public void releaseBitmap(String urlToFile) {
        if(this.useMemoryCache){
            Bitmap bmp = memoryCache.get(urlToFile);
            if(bmp != null){
                bmp.recycle();
                memoryCache.remove(urlToFile);
            }
        }
    }
}
