/*
 * Schedules image tasks and tracks which load each ImageView currently expects. Every submit hands
 * the task to a cached pool, whose thread then queues it on a fixed pool of three workers with an
 * unbounded queue, so callers never block. ImageLoadAndDisplayTask reads the shared per-view key
 * map and pause flag to decide whether to wait or to drop its result.
 */
package pl.obsavo.support.imageloader;

import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageLoadEngine {
    /** {@value} */
    public static final int DEFAULT_THREAD_POOL_SIZE = 3;
    /** {@value} */
    public static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;

    /**
     * Serves both as the pause flag and as the monitor that paused tasks wait on, so resume must
     * notify on this same object.
     */
    AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Keyed by the view's hashCode and holds the cache key of the latest request for that view,
     * since later requests overwrite earlier ones.
     */
    private final Map<Integer, String> cacheKeysForImageViews = Collections.synchronizedMap(
            new HashMap<Integer, String>());

    private final Executor taskExecutor;
    private ExecutorService taskDistributor;

    public ImageLoadEngine() {
        MyThreadFactory factory = new MyThreadFactory(DEFAULT_THREAD_PRIORITY);
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are equal and keep-alive is 0, so three threads run tasks and the
        // rest wait in the unbounded queue.
        taskExecutor = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE, DEFAULT_THREAD_POOL_SIZE, 0, TimeUnit.MILLISECONDS, taskQueue, factory);
        taskDistributor = Executors.newCachedThreadPool();
    }

    void pause(){
        // Only raises the flag, so tasks already past waitIfPaused keep running.
        paused.set(true);
    }

    void resume(){
        // Clearing and notifying under the lock the waiters hold means a waiter cannot miss the
        // wake-up between its check and its wait.
        synchronized (paused) {
            paused.set(false);
            paused.notifyAll();
        }
    }

    AtomicBoolean getPause (){
        return paused;
    }

    public void submit(final LoadAndDisplayImageTask task) {
        taskDistributor.execute(new Runnable() {
            @Override
            public void run() {
                taskExecutor.execute(task);
            }
        });
    }

    public void submit (final ProcessAndDisplayImageTask task){
        taskDistributor.execute(new Runnable() {
            @Override
            public void run() {
                taskExecutor.execute(task);
            }
        });
    }


    class MyThreadFactory implements ThreadFactory {
        private int threadPriority;

        MyThreadFactory(int threadPriority) {
            this.threadPriority = threadPriority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // A new thread inherits daemon status from its creator, so this forces workers to be
            // non-daemon.
            if(t.isDaemon()) t.setDaemon(false);
            t.setPriority(threadPriority);
            return t;
        }
    }

    String getLoadingUriForView(ImageView imageView) {
        return cacheKeysForImageViews.get(imageView.hashCode());
    }

    void prepareDisplayTaskFor(ImageView imageView, String memoryCacheKey) {
        cacheKeysForImageViews.put(imageView.hashCode(), memoryCacheKey);
    }

    public void submit(final ImageLoadAndDisplayTask task) {
        taskDistributor.execute(new Runnable() {
            @Override
            public void run() {
                taskExecutor.execute(task);
            }
        });
    }

    public void stop() {
        // With the map empty, every pending or paused task finds no key for its view and ends
        // without delivering.
        cacheKeysForImageViews.clear();
    }
}
