/*
 * Runs one download on a pool thread. It checks that the engine still holds its URL, posts a start
 * callback, then tries an HTTP GET up to the configured number of times, sleeping after each
 * failed attempt and waiting while the engine is paused. Each callback is posted through the
 * request's Handler and fetches the engine's listener only when it runs, so a listener replaced by
 * a later submit receives the calls. Success or final failure removes the URL from the engine,
 * which frees it for a new submit.
 */
package pl.obsavo.support.filedownloader;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class FileDownloadTask implements Runnable{

    private final FileDownloadEngine engine;
    private final FileDownloadInfo info;
    private final FileDownloadConfiguration configuration;
    /**
     * Reset to empty at the start of each attempt and set on the failing path. Its last value is
     * what onDownloadFail receives.
     */
    private String errorMessage;


    public FileDownloadTask(FileDownloadInfo info, FileDownloadEngine engine, FileDownloadConfiguration configuration){
        this.engine = engine;
        this.info = info;
        this.configuration = configuration;
    }

    private void log(int priority, String msg){
        log(priority, "[FileDownloadTask]", msg);
    }

    private void log(int priority, String tag, String msg){
        if(configuration.isLoggingEnabled()) {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * The URL is also the engine's map key, so two requests for the same URL share one download.
     */
    public String getCacheKey(){
        return info.getUrlToFile();
    }

    public IFileDownloaderListener getDownloadListener(){
        return info.getListener();
    }

    @Override
    public void run() {
        log(Log.INFO, "Download task was started");
        // Skips work when stop cleared the URL before this task got a thread, or when the thread
        // is already interrupted. Thread.interrupted also clears the interrupt flag.
        if(!checkTaskIsActual() || checkTaskIsInterrupted()) {
            log(Log.INFO, "Download task was canceled");
            return;
        }

        try {
            boolean success = false;
            int trying = 0;
            info.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    engine.getDownloadListener(getCacheKey()).onDownloadStart(info.getUrlToFile());
                }
            });

            while(trying< configuration.getMaxTry()){
                // the engine notifies waiting tasks when downloads are resumed
                synchronized (engine) {
                    // Looped so that a wakeup while still paused waits again. wait releases the
                    // engine monitor, so setResume can take it.
                    while (engine.isPaused()) {
                        engine.wait();
                    }
                }
                if(!downloadFile()) {
                    // A failed attempt is retried only while the URL is still registered and the
                    // thread is not interrupted. Otherwise the task returns without any fail
                    // callback.
                    if(checkTaskIsActual() && !checkTaskIsInterrupted()) {
                        trying++;
                        // With the defaults, a URL that always fails gets three attempts, each
                        // followed by a 3,000 ms sleep, so the failure is reported after about 9
                        // seconds plus the attempts' own time.
                        TimeUnit.MILLISECONDS.sleep(configuration.getDelayBetweenTry());
                        // The attempt left no message, as after a non-socket exception, so generic
                        // text is used instead.
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "MaxDonwloadTry";
                            log(Log.INFO, "MaxDownloadFileTryies");
                        }
                        continue;
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    success = true;
                    break;
                }
            }

            if(success){
                info.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        engine.getDownloadListener(getCacheKey()).onDownloadSuccess(info.getUrlToFile(), info.getSaveToFile());
                        engine.removeDownloadListener(getCacheKey());
                    }
                });
            }
            else if(trying == configuration.getMaxTry()){
                info.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        engine.getDownloadListener(getCacheKey()).onDownloadFail(info.getUrlToFile(), errorMessage);
                        engine.removeDownloadListener(getCacheKey());
                    }
                });
            }
        }
        catch(final IllegalMonitorStateException e){
            e.printStackTrace();
            info.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    engine.getDownloadListener(getCacheKey()).onDownloadFail(info.getUrlToFile(), e.getMessage());
                    engine.removeDownloadListener(getCacheKey());
                }
            });
        }
        catch(final InterruptedException e){
            // This can come from stop, whose shutdownNow interrupts sleep or wait. Because stop
            // also cleared the map, the fail callback then reaches the no-op listener.
            e.printStackTrace();
            info.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    engine.getDownloadListener(getCacheKey()).onDownloadFail(info.getUrlToFile(), e.getMessage());
                    engine.removeDownloadListener(getCacheKey());
                }
            });
        }
        log(Log.INFO, "Download task was ended");
    }

    private boolean checkTaskIsActual() {
        boolean result = engine.getCheckIsActive(getCacheKey());
        if(!result)
            engine.removeDownloadListener(getCacheKey());
        return result;
    }

    private boolean checkTaskIsInterrupted() {
        return Thread.interrupted();
    }

    private boolean downloadFile() {
        // Deleting first means that a non-200 response or a failed connection leaves no file from
        // an earlier try.
        info.getSaveToFile().delete();
        errorMessage = "";
        try {
            String url = validateURLAndChangeIfNeeded(info.getUrlToFile());
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(configuration.getConnectionTimeout());
            conn.setReadTimeout(configuration.getReadTimeout());
            conn.setInstanceFollowRedirects(true);
            conn.setAllowUserInteraction(false);
            int responseCode = conn.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server sends no length, and progress is then never reported.
                int lenghtOfFile = conn.getContentLength();
                // Both streams are closed and the connection released on every path.
                try (InputStream is = conn.getInputStream();
                     OutputStream os = new FileOutputStream(info.getSaveToFile())) {
                    copyStream(lenghtOfFile, is,os,info.getUrlToFile(), info.isShowDownloadProgress());
                } finally {
                    conn.disconnect();
                }
                return true;
            }
            else {
                conn.disconnect();
                // For example, a 404 gives "404 for url " followed by the rewritten URL.
                errorMessage = responseCode + " for url " + imageUrl;
                return false;
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            errorMessage = "SocketException";
        } catch (Exception ex){
            // Other failures, such as a malformed URL or a file write error, leave errorMessage
            // empty, so run uses its generic text.
            ex.printStackTrace();
        }
        return false;
    }

    private void copyStream(int lenghtOfFile, InputStream is, OutputStream os, final String urlToFile, final boolean showDownloadProgress) throws IOException, InterruptedException {
        int lastprogress = 0;
        int actualDownloadedSize = 0;
        int buffer_size = configuration.getBufferSize();
        final byte[] bytes = new byte[buffer_size];
        for (; ; )
        {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
            actualDownloadedSize+=count;
            if(showDownloadProgress && lenghtOfFile > 0) {
                // Example: 4,200 of 10,000 bytes gives 42, reported since 42 % 5 is 2. Counted in
                // long, so files above about 21 MB do not overflow.
                int progressPercent = (int) ((actualDownloadedSize * 100L) / lenghtOfFile);
                int remainder = progressPercent % 5;
                // Reports only when the percent is 1 or 2 past a multiple of 5 and differs from
                // the last report, which gives about one update per 5 percent. 100 percent itself
                // is never reported here.
                if(progressPercent != lastprogress && remainder > 0 && remainder <= 2){
                    // The listener is taken on the worker thread now, not when the Handler runs
                    // the update.
                    ProgressUpdateTask task = new ProgressUpdateTask(urlToFile,progressPercent,engine.getDownloadListener(getCacheKey()));
                    info.getHandler().post(task);
                    lastprogress = progressPercent;
                }
            }
        }
    }

    private static String validateURLAndChangeIfNeeded(String url){
        int skipPrefixCharsCount = 0;
        String httpPrefix = "http://";
        String httpsPrefix = "https://";
        if(url.contains(httpPrefix)) skipPrefixCharsCount = httpPrefix.length();
        else if(url.contains(httpsPrefix)) skipPrefixCharsCount = httpsPrefix.length();
        String prefix = url.substring(0, skipPrefixCharsCount);
        String suffix = url.substring(skipPrefixCharsCount, url.length())
                .replace("~","")
                .replace("//","/")
                .replace("%2520","%20")
                .replace(" ","%20");

        return prefix+suffix;
    }

    /**
     * Carries a fixed percent and listener, so the Handler's thread delivers exactly the values
     * captured when the update was posted.
     */
    class ProgressUpdateTask implements Runnable{
        private String urlToFile;
        private int progress;
        private IFileDownloaderListener listener;

        ProgressUpdateTask(String urlToFile, int progress, IFileDownloaderListener listener){
            this.urlToFile = urlToFile;
            this.progress = progress;
            this.listener = listener;
        }
        @Override
        public void run() {
            listener.onDownloadProgressUpdate(urlToFile, progress);
        }
    }
}
