/*
 * Downloads an image from a URL given in its start intent to a jpg file, showing progress in a
 * notification. onStart picks the target file, posts a 0% notification, counts the download as
 * pending and hands it to the FileDownloader singleton with this service as listener. Its
 * callbacks update that notification, end it with a success or failure notice, have the media
 * scanner index a successful file, and stop the service when the pending count returns to zero.
 */
package pl.talronor.allwallpapersbase.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.managers.FileManager;
import pl.obsavo.support.filedownloader.FileDownloader;
import pl.obsavo.support.filedownloader.IFileDownloaderListener;

public class DownloadImageService extends Service implements IFileDownloaderListener {

    /**
     * Extras key under which callers put the URL string to download.
     */
    public static final String BUNDLE_URL_TO_DOWNLOAD = "pl.talronor.service.downladimage";
    private File cacheDir = null;
    private File wallpaperFile = null;
    /**
     * Each start overwrites this field, as it does wallpaperFile until a download ends, so
     * overlapping downloads share whichever notification came last.
     */
    private int notificationId;
    /**
     * Downloads started and not yet ended; the service stops itself when none is left.
     */
    private int pendingDownloads;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent or one without extras starts nothing and leaves pendingDownloads
        // unchanged; the count only rises once a target file is set, just before the download is
        // handed off.
        if (intent != null && intent.getExtras() != null) {
            String url = intent.getExtras().getString(BUNDLE_URL_TO_DOWNLOAD);
            prepareSaveFileDirectory(url);
            if (wallpaperFile != null) {
                notificationId = StaticValues.getNotificationId();
                updateNotificationProgress(0);
                pendingDownloads++;
                downloadWallpaper(url);
            }
        }
    }

    private void updateNotificationProgress(int progress) {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, DownloadImageService.class);
        // Only the activity view intent in updateNotificationAtEnd is given an explicit request
        // code (1); this one, for this service, uses 0.
        PendingIntent intent = PendingIntent.getService(getApplicationContext(), 0, notifyIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(progress == 0 ? getString(R.string.notification_content) : getString(R.string.notification_downloading) + " " + progress + "%");
        mBuilder.setContentIntent(intent);
        // Max is 100, so progress is a percentage; at 0 the bar is indeterminate.
        mBuilder.setProgress(100, progress, progress == 0);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(notificationId, notification);
    }

    private void updateNotificationAtEnd(boolean download_ok) {
        PendingIntent pIntent = null;
        if (download_ok) {
            Intent notifyIntent = new Intent();
            notifyIntent.setAction(Intent.ACTION_VIEW);
            notifyIntent.setDataAndType(Uri.parse("file://" + wallpaperFile.getPath()), "image/*");
            pIntent = PendingIntent.getActivity(this, 1, notifyIntent, 0);
        }
        try {
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(getString(R.string.notification_title))
                    .setContentText(download_ok ? getString(R.string.notification_downloaded_success) : getString(R.string.notification_download_fail));
            if (pIntent != null) {
                mBuilder.setContentIntent(pIntent);
            }
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting under the same notificationId replaces the progress notification instead of
            // adding a new one; any exception here is dropped, so the calling callback still
            // reaches its pending count.
            mNotifyManager.notify(notificationId, notification);
        } catch (Exception e) {
        }
    }

    private void prepareSaveFileDirectory(String url) {
        if (isExternalStorageWritable()) {
            getSDDirectory();
            // wallpaperFile is set only when external storage is mounted; otherwise it keeps
            // whatever a previous start left, null on the first.
            if (cacheDir != null) {
                wallpaperFile = FileManager.getFile(cacheDir, url, "jpg");
            }
        }
    }

    private void getSDDirectory() {
        // Mounted storage gives the base save directory under the external storage root, otherwise
        // the app's internal cache directory; missing directories are created and the mkdirs
        // result is not checked.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), StaticValues.baseSaveDirectory);
        } else {
            cacheDir = getCacheDir();
        }
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void downloadWallpaper(String url) {
        // new Handler() binds to the looper of the calling thread, which for onStart is the main
        // thread.
        FileDownloader.getInstance().downloadFile(url, wallpaperFile, this, true, new Handler());
    }


    @Override
    public void onDownloadFail(String tag, String errorMessage) {
        updateNotificationAtEnd(false);
        // Decrementing before the test means the last ending download, failed or not, stops the
        // service; stopSelf() without a start ID does not check which start it came from.
        if (--pendingDownloads == 0)
            stopSelf();
    }

    @Override
    public void onDownloadProgressUpdate(String tag, int progress) {
        updateNotificationProgress(progress);
    }

    @Override
    public void onDownloadStart(String tag) {
        // Start is shown as 0%, with an indeterminate bar until data arrives.
        updateNotificationProgress(0);
    }

    @Override
    public void onDownloadSuccess(String tag, File file) {
        // The view intent and the scan use the file of the download that ended.
        wallpaperFile = file;
        updateNotificationAtEnd(true);
        scanMedia();
        if (--pendingDownloads == 0)
            stopSelf();
    }

    private void scanMedia() {
        Uri uri = Uri.fromFile(wallpaperFile);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        // The media scanner broadcast makes the new image visible to gallery apps through the
        // media store.
        this.sendBroadcast(scanFileIntent);
    }
}
