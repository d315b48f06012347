package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.obsavo.support.filedownloader.FileDownloadConfiguration;
import pl.obsavo.support.filedownloader.IFileDownloaderListener;

/**
 * Task for loading image and displaying it into {@link android.widget.ImageView}
 */
public class LoadAndDisplayImageTask implements Runnable {

    private ImageLoadEngine engine;

    private IFileDownloaderListener fakeListener = new IFileDownloaderListener() {
        public void onDownloadStart(String urlToFile) {
        }
        public void onDownloadSuccess(String urlToFile, File downloadedFile) {
        }
        public void onDownloadFail(String urlToFile, String msg) {
        }
        public void onDownloadProgressUpdate(String urlToFile, int percentageProgress) {
        }
    };
    private ImageLoadInfo info;
    private Handler handler;
    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions displayOptions;
    private FileDownloadConfiguration downloadConfiguration;
    private boolean showDownloadProgress;
    private final IFileDownloaderListener downloadListener;

    /**
     * Constructor
     * @param engine Engine responsible for processes coordination
     * @param imageLoadingInfo Object containing information about task
     * @param configuration Loading configuration provide central options for loads and caches
     * @param downloadConfiguration Configuration responsible for download process
     * @param handler Handler used to post results
     * @param displayOptions Options responsible for displaying process
     * @param downloadListener Listener to download events or null
     */
    public LoadAndDisplayImageTask(ImageLoadEngine engine,
            ImageLoadInfo imageLoadingInfo,
            ImageLoaderConfiguration configuration,
            FileDownloadConfiguration downloadConfiguration,
            Handler handler,
            DisplayImageOptions displayOptions,
            IFileDownloaderListener downloadListener) {

        this.engine = engine;
        this.info = imageLoadingInfo;
        this.handler = handler;
        this.configuration = configuration;
        this.displayOptions = displayOptions;
        this.downloadConfiguration = downloadConfiguration;

        showDownloadProgress = true;
        // A null listener is swapped for the no-op listener so later calls never need a null
        // check; progress posting is switched off in that case.
        this.downloadListener = downloadListener == null ? fakeListener : downloadListener;
        if(downloadListener == null){
            showDownloadProgress = false;
        }
    }

    @Override
    public void run() {
        // Returns early if the wait for pause was interrupted or the view no longer wants this
        // task.
        if(waitIfPaused()){
            return;
        }
        try{
            // Memory cache is checked first, then the file on disk, and only then the network.
            Bitmap bmp = configuration.getFromMemoryCache(info.getMemoryCacheKey());
            if(bmp == null){
                bmp = decodeSampledBitmapFromResource(info.getFile(), info.getTargetSize());
            }
            // The start event is posted to the handler, so the listener runs on the handler's
            // thread rather than this worker thread.
            if(bmp == null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onDownloadStart(info.getUri());
                    }
                });
                // Up to getMaxTry() download attempts, each preceded by a pause and relevance
                // check; with a max of zero no download happens and the failure is reported.
                for(int i = 0; i < downloadConfiguration.getMaxTry(); i++){
                    if (checkTaskIsNotActual() || waitIfPaused()) {
                        return;
                    }
                    bmp = tryLoadBitmap();
                    if(bmp != null){
                        break;
                    }
                    // Sleeps between attempts, including after the last failed one; an interrupt
                    // here lands in the catch below and reports a failure.
                    TimeUnit.MILLISECONDS.sleep(downloadConfiguration.getDelayBetweenTry());
                }
                if(bmp == null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onDownloadFail(info.getUri(), "MaxDonwloadTry");
                        }
                    });
                    return;
                }
            }
            if(bmp != null){
                // Success is reported before the optional delay and before the view is set, so the
                // listener can run even if the image is never shown.
                NotifyOnSuccess notifyTask = new NotifyOnSuccess(info.getUri(), bmp);
                handler.post(notifyTask);

                int delay = displayOptions.getDelayBeforeLoading();
                if(delay > 0){
                    TimeUnit.MILLISECONDS.sleep(delay);
                }

                // Thread.interrupted() also clears the interrupt flag, so this check consumes the
                // interrupt.
                if (checkTaskIsNotActual() || checkTaskIsInterrupted()) {
                    return;
                }
                // The bitmap is cached only when it is actually going to be displayed.
                configuration.setInMemoryCache(info.getMemoryCacheKey(), bmp);

                ImageSetterTask task = new ImageSetterTask(info.getImageView(), bmp, displayOptions.getDisplayer());
                handler.post(task);
            }

        }catch(final InterruptedException ex){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadListener.onDownloadFail(info.getUri(), ex.getMessage());
                }
            });
        }
    }

    private boolean checkTaskIsInterrupted() {
        boolean interrupted = Thread.interrupted();
        return interrupted;
    }

    /**
     * Check whether this task is outdated for its ImageView (ImageView is reused and used for another task)
     */
    private boolean checkTaskIsNotActual(){
        // The view's latest key differs from this task's, or is gone after stop.
        String currentCacheKey = engine.getLoadingUriForView(info.getImageView());
        return !info.getMemoryCacheKey().equals(currentCacheKey);
    }

    private Bitmap tryLoadBitmap() {
        // Any earlier partial file is removed so a failed attempt cannot be decoded as a valid
        // image.
        info.getFile().delete();
        Bitmap bitmap;
        try {
            // The URI is normalised first; see validateURLAndChangeIfNeeded.
            URL imageUrl = new URL(validateURLAndChangeIfNeeded(info.getUri()));
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(downloadConfiguration.getConnectionTimeout());
            conn.setReadTimeout(downloadConfiguration.getReadTimeout());
            conn.setInstanceFollowRedirects(true);

            int lenghtOfFile = conn.getContentLength();
            // Both streams are closed and the connection released, also when the copy throws.
            try (InputStream is = conn.getInputStream();
                 OutputStream os = new FileOutputStream(info.getFile())) {
                copyStream(lenghtOfFile, is, os, info.getUri(), downloadListener, showDownloadProgress);
            } finally {
                conn.disconnect();
            }

            bitmap = decodeSampledBitmapFromResource(info.getFile(), info.getTargetSize());
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private void copyStream(int lenghtOfFile,
            InputStream is, OutputStream os,
            String urlToFile, IFileDownloaderListener listener, boolean showDownloadProgress) throws IOException {
        int lastprogress = 0;
        int actualDownloadedSize = 0;
        int buffer_size = downloadConfiguration.getBufferSize();
        byte[] bytes = new byte[buffer_size];
        for(;;) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
            actualDownloadedSize += count;

            // Progress is computed only when the server sent a length; getContentLength() returns
            // -1 when it is unknown.
            if(showDownloadProgress && lenghtOfFile > 0){
                // Integer percent, e.g. 300 of 1000 bytes gives 30; the multiply is done in long
                // so files above about 21 MB do not overflow.
                int progressPercent = (int) (actualDownloadedSize * 100L / lenghtOfFile);
                // Posts only when the percentage changed and its remainder mod 5 is 1 or 2, e.g.
                // 31 or 32 are posted, 30, 33 and 34 are not, which thins out handler posts.
                if(progressPercent % 5 == 0 || progressPercent == lastprogress || progressPercent % 5 > 2){
                } else {
                    handler.post(new ProgressUpdateTask(urlToFile, progressPercent, listener));
                    lastprogress = progressPercent;
                }
            }
        }
    }

    /**
     * Decode bitmap from file to scale it into required size
     * @param f file with bitmap
     * @param reqSize required size
     * @return Scaled bitmap or null (if 'f' not exists)
     */
    private Bitmap decodeSampledBitmapFromResource(File f, int reqSize) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions into options without allocating pixels; each
            // pass closes its stream.
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // A non-positive size skips sampling and decodes at full resolution.
            if(reqSize > 0){
                options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
            }
            options.inJustDecodeBounds = false;
            try (FileInputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
        }
        return bitmap;
    }

    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 1000x600 image for a 200 target gives ratios 3 and 5; the smaller, 3, is used
        // so neither side drops below the target more than needed.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No downsampling when the image already fits in both dimensions.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private boolean waitIfPaused() {
        AtomicBoolean pause = engine.getPause();
        if (pause.get()) {
            // Blocks until another thread clears the flag and calls notify on the same pause
            // object; the flag is read again under the lock and after each wake.
            synchronized (pause) {
                try {
                    while (pause.get())
                        pause.wait();
                } catch (InterruptedException e) {
                    return true;
                }
            }
        }
        return checkTaskIsNotActual();
    }

    private class NotifyOnSuccess implements Runnable {

        private String urlToFile;
        private Bitmap bitmap;

        NotifyOnSuccess(String urlToFile, Bitmap bitmap) {
            this.urlToFile = urlToFile;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            info.getListener().onLoadSuccess(urlToFile, bitmap);
        }
    }

    class ProgressUpdateTask implements Runnable{

        private String urlToFile;
        private int progress;
        private IFileDownloaderListener listener;

        ProgressUpdateTask(String urlToFile, int progress, IFileDownloaderListener listener){
            this.urlToFile = urlToFile;
            this.progress = progress;
            this.listener = listener;
        }
        public void run() {
            listener.onDownloadProgressUpdate(urlToFile, progress);
        }
    }

    public static String validateURLAndChangeIfNeeded(String url) {
        int skipPrefixCharsCount = 0;
        String httpPrefix = "http://";
        String httpsPrefix = "https://";
        // Uses contains rather than startsWith, so a scheme appearing later in the string still
        // sets the skip count.
        if (url.contains(httpPrefix)) {
            skipPrefixCharsCount = httpPrefix.length();
        } else if (url.contains(httpsPrefix)) {
            skipPrefixCharsCount = httpsPrefix.length();
        }

        String prefix = url.substring(0, skipPrefixCharsCount);
        String suffix = url.substring(skipPrefixCharsCount, url.length()).replace("~", "").replace("//", "/");
        return prefix + suffix;
    }
}
