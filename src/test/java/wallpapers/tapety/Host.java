package wallpapers.tapety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import gallery.GalleryServer;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.helpers.StaticValues;

/**
 * What the device and the system do for the app: its server, a mounted storage, the main looper,
 * and starting the activities the app asks for.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the server replacement and points the app at it; the app's caches start empty.
     */
    public static GalleryServer start() throws Exception {
        // The server replacement, started fresh for each test.
        GalleryServer server = GalleryServer.start();
        // The app reads this static base URL for every request.
        StaticValues.baseApiURL = server.getBaseUrl();
        // Save and share write to external storage, which needs it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the singleton by reflection, so content loaded in one test does not carry into
        // the next.
        Field instance = SingletonLoadedContent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    /**
     * Runs the main looper, and lets the app's own threads work, until the condition holds.
     */
    public static void runUntil(BooleanSupplier condition) {
        // 15 seconds. Each 20 ms step lets background threads work and then runs what they posted.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idleFor(20);
        }
    }

    /**
     * Holds the app's AsyncTasks until the test runs them with runAll().
     */
    public static PausedExecutorService holdBackgroundTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        // Applies to every AsyncTask until overrideExecutor(null) is called.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    public static void idleFor(long millis) {
        // The first idle runs what is queued. The sleep lets other threads post results, which the
        // second idle runs.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Weak keys, so finished activities are not kept. controllerOf returns null for an activity
     * not started by launch().
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component, which every intent launched here has.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idleFor(0);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controllerOf(T activity) {
        return (ActivityController<T>) controllers.get(activity);
    }

    /**
     * Waits for the activity to start another, and starts it.
     */
    public static <T extends Activity> T launchNext(Activity from) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(next[0]);
    }
}
