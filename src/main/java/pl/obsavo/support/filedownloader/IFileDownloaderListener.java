/*
 * Callbacks a download reports to, keyed by its URL; each call is posted through the request's
 * Handler.
 */
package pl.obsavo.support.filedownloader;

import java.io.File;

public interface IFileDownloaderListener {
    void onDownloadStart(final String urlToFile);
    void onDownloadProgressUpdate(final String urlToFile, final int progress);
    void onDownloadSuccess(final String urlToFile, final File file);
    void onDownloadFail(final String urlToFile, final String reason);
}
