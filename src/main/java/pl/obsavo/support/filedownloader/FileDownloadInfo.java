/*
 * Carries one download request: the source URL, the target file, the listener, whether to report
 * progress, and the Handler that every callback is posted through. A null listener is swapped for
 * a no-op one, so getListener never returns null.
 */
package pl.obsavo.support.filedownloader;

import android.os.Handler;

import java.io.File;

public class FileDownloadInfo {

    /**
     * Each instance builds its own no-op listener, and uses it only when the constructor receives
     * null.
     */
    private IFileDownloaderListener emptyListener = new IFileDownloaderListener(){
        @Override
        public void onDownloadSuccess(String urlToFile, File file) {}
        @Override
        public void onDownloadStart(String urlToFile) {}
        @Override
        public void onDownloadProgressUpdate(String urlToFile, int progress) {}
        @Override
        public void onDownloadFail(String urlToFile, String reason) {}
    };

    private final String urlToFile;
    private final File saveToFile;
    /**
     * Not null-checked. The task calls post on it for every callback, so a caller must supply one.
     */
    private final Handler handler;
    private final boolean showDownloadProgress;
    private final IFileDownloaderListener listener;

    public FileDownloadInfo(String urlToFile, File saveToFile, IFileDownloaderListener listener, boolean showDownloadProgress, Handler handler) {
        this.urlToFile = urlToFile;
        this.saveToFile = saveToFile;
        this.handler = handler;
        this.showDownloadProgress = showDownloadProgress;
        this.listener = listener == null ? emptyListener : listener;
    }

    public String getUrlToFile() {
        return urlToFile;
    }

    public File getSaveToFile() {
        return saveToFile;
    }

    public IFileDownloaderListener getListener() {
        return listener;
    }

    public boolean isShowDownloadProgress() {
        return showDownloadProgress;
    }

    public Handler getHandler() {
        return handler;
    }
}
