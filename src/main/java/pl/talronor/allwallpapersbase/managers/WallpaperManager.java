package pl.talronor.allwallpapersbase.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

import pl.talronor.allwallpapersbase.R;

/**
 * Opens the system "set as" chooser for an image file so the user can pick an app to use it, for
 * example as wallpaper. The caller passes a File directly or a folder and file name, which getDir
 * resolves to external storage when it is mounted and to the app cache dir otherwise. The stored
 * context must be an Activity because showIntent starts the chooser from it.
 */
public class WallpaperManager {

    private final Context context;

    public WallpaperManager(final Context context) {
        this.context = context;
    }

    public void showSetFileAsWallpaper(final String dirName, final String fileName) {
        final File dir = getDir(dirName);
        if (dir != null) {
            final File f = new File(dir, fileName);
            showIntent(f);
        }
    }

    public void showSetFileAsWallpaper(final File file) {
        showIntent(file);
    }

    private void showIntent(final File file) {
        if (file != null) {
            final Uri uri = Uri.fromFile(file);
            final String absolutepath = uri.toString();
            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            final MimeTypeMap map = MimeTypeMap.getSingleton();
            final String ext = absolutepath.substring(absolutepath.lastIndexOf('.') + 1);
            final String mimeType = map.getMimeTypeFromExtension(ext);
            intent.setDataAndType(uri, mimeType);
            intent.putExtra("mimeType", mimeType);
            // Lets the chosen app read the file through this URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The cast throws ClassCastException if the manager was built with a context that is
            // not an Activity.
            final Activity activity = (Activity) this.context;
            activity.startActivity(Intent.createChooser(intent, this.context.getString(R.string.dialog_title_set_as)));
        }
    }

    private File getDir(final String dirName) {
        final File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), dirName);
        } else {
            // The cache dir is used as is, so dirName is ignored in this case.
            dir = context.getCacheDir();
        }
        return dir;
    }
}
