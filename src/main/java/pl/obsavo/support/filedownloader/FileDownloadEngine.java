/*
 * Runs downloads on a fixed thread pool and keeps a map from URL to listener. A URL's presence in
 * the map marks its download as active. Tasks check that presence before and between attempts,
 * wait on this object's monitor while the pause flag is set, and look up the current listener for
 * every callback. stop interrupts the pool, empties the map and replaces the pool, so later
 * submits still run.
 */
package pl.obsavo.support.filedownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloadEngine {
    /**
     * An entry is removed after a task's final success or failure callback runs, which lets the
     * same URL be submitted again as a new download.
     */
    private Map<String, IFileDownloaderListener> cacheManager = new HashMap<String, IFileDownloaderListener>();
    private int numberOfDownloadAtOnce = 2;
    private ExecutorService service;
    AtomicBoolean  pause = new AtomicBoolean(false);

    public FileDownloadEngine(){
        service = Executors.newFixedThreadPool(this.numberOfDownloadAtOnce);
    }

    public FileDownloadEngine(int numberOfDownloadAtOnce){
        this.numberOfDownloadAtOnce = numberOfDownloadAtOnce;
        service = Executors.newFixedThreadPool(this.numberOfDownloadAtOnce);
    }

    /**
     * A second submit for a URL already in progress only replaces its listener, so the running
     * task reports to the newest caller. Locked, like every use of the map.
     */
    public synchronized void submit(FileDownloadTask task){
        if(!cacheManager.containsKey(task.getCacheKey())) {
            putDownloadListener(task.getCacheKey(), task.getDownloadListener());
            service.execute(task);
        }
        else
        {
            putDownloadListener(task.getCacheKey(), task.getDownloadListener());
        }
    }

    /**
     * Falls back to a no-op listener when the key is gone. Callbacks posted after stop or removal
     * then do nothing instead of failing on null.
     */
    public synchronized IFileDownloaderListener getDownloadListener(String cacheKey){
        IFileDownloaderListener listener = cacheManager.get(cacheKey);
        if(listener == null){
            listener = new IFileDownloaderListener(){
                @Override
                public void onDownloadSuccess(String urlToFile, File file) {}
                @Override
                public void onDownloadStart(String urlToFile) {}
                @Override
                public void onDownloadProgressUpdate(String urlToFile, int progress) {}
                @Override
                public void onDownloadFail(String urlToFile, String reason) {}
            };
        }
        return listener;
    }

    public synchronized void putDownloadListener(String cacheKey, IFileDownloaderListener listener){
        cacheManager.put(cacheKey, listener);
    }

    /**
     * Tasks see this only at the start of their next attempt, so a copy already in progress runs
     * to its end.
     */
    public synchronized void setPaused(){
        pause.set(true);
    }

    public synchronized void setResume(){
        pause.set(false);
        // Wakes tasks blocked in engine.wait() in the task's pause loop. The method is
        // synchronized, so it holds the monitor that notifyAll requires.
        notifyAll();
    }

    public synchronized boolean isPaused(){
        return pause.get();
    }

    public synchronized void removeDownloadListener(String cacheKey){
        cacheManager.remove(cacheKey);
    }

    public synchronized void stop() {
        // shutdownNow interrupts running tasks. Clearing the map makes tasks that check
        // getCheckIsActive end early, and sends callbacks still posted by them to the no-op
        // listener. A new pool is built because a shut-down executor takes no more tasks.
        service.shutdownNow();
        cacheManager.clear();
        service = Executors.newFixedThreadPool(this.numberOfDownloadAtOnce);
    }

    public synchronized boolean getCheckIsActive(String urlToFile) {
        return cacheManager.containsKey(urlToFile);
    }
}
