package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple SoftReference cache class
 */
public class MemoryCache {

    /**
     * Bitmaps are held through soft references so the VM may reclaim them under memory pressure;
     * get can then return null even for a present key.
     */
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * Read Bitmap object from memory if exists
     * @param id memory cache key
     * @return Bitmap object from memory cache OR null
     */
    public Bitmap get(String id){
        // containsKey and get are two separate calls, so a concurrent remove between them can
        // make ref null, which reads as a miss.
        if(!cache.containsKey(id)){
            return null;
        }
        SoftReference<Bitmap> ref = cache.get(id);
        return ref == null ? null : ref.get();
    }

    /**
     * Stores new object in memory cache
     * @param id memory cache key
     * @param bitmap new Bitmap object
     */
    public void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * Clear cache and free bitmaps
     */
    public void clear(){
        // Each still-reachable bitmap is recycled; cleared references throw NullPointerException,
        // which is swallowed so the loop continues. The map is locked while its view is iterated,
        // so other threads' puts and removes wait.
        synchronized (cache) {
            if(!cache.isEmpty()){
                for(Iterator<SoftReference<Bitmap>> it = cache.values().iterator();it.hasNext();){
                    try{
                        SoftReference<Bitmap> value = it.next();
                        Bitmap bmp = value.get();
                        bmp.recycle();
                    }catch(NullPointerException ex){
                    }
                }
                cache.clear();
            }
        }
    }

    public void remove(String urlToFile) {
        cache.remove(urlToFile);
    }
}
