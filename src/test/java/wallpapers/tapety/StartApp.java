/*
 * Runs the app as the launcher would, against the server replacement, following each activity it
 * starts until one starts nothing more. For each screen it prints the activity name, title and
 * visible texts, and saves a PNG of the window.
 */
package wallpapers.tapety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app as Android would, against the server replacement,
 * from its launcher intent through each activity it starts until it rests. For each screen it
 * prints the activity, its title and visible texts, and saves a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is left running for the whole walk.
        Host.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        int screen = 1;
        // Only the activity that was started most recently is followed; screen numbers the files
        // in order.
        for (Activity activity = Host.launch(intent); activity != null; screen++) {
            // Three seconds of idling give the screen time to load before it is captured.
            Host.idleFor(3000);
            show(activity, screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Host.launch(next);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("== " + activity.getClass().getName() + ": " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's measured size; createBitmap rejects a width or height
        // of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 1 of StartMainActivity is saved as
        // target/screens/1-StartMainActivity.png.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen saved: " + file);
    }

    /**
     * Walks the tree depth first and skips hidden subtrees; buttons and edit fields are also
     * TextViews, so their text is printed as well.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
