/*
 * Builds implicit intents and starts them from the given activity. The store link uses the running
 * package name, and the wallpaper share goes through a chooser.
 */
package pl.talronor.allwallpapersbase.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import pl.talronor.allwallpapersbase.R;

/**
 * Hands the app's page and wallpapers on to other apps.
 */
public class ShareManager {

    /**
     * Opens this app's page in the store.
     */
    public static void rateApp(Activity activity) {
        // If no installed app handles the market scheme, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void shareWallpaper(Activity activity, File file) {
        // A null activity or file does nothing and reports nothing.
        if (activity != null && file != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
        }
    }
}
