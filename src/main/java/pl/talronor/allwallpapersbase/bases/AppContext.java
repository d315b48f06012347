/*
 * Sets up process-wide services when the application starts. It initializes the database manager
 * with the application context and starts the shared file downloader. It then updates the stored
 * run count and asks the loaded-content singleton for its saved items.
 */
package pl.talronor.allwallpapersbase.bases;

import android.app.Application;
import android.content.Context;

import pl.talronor.allwallpapersbase.database.DataBaseManager;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.managers.PrefsManager;
import pl.obsavo.support.filedownloader.FileDownloadConfiguration;
import pl.obsavo.support.filedownloader.FileDownloader;

public class AppContext extends Application {
    protected Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        DataBaseManager.inicjalizeInstance(context);

        FileDownloadConfiguration config = new FileDownloadConfiguration();
        config.setLoggingEnabled(false);
        // Logging is off, and at most five files download at the same time across the whole app.
        config.setNumberOfDownloadAtOnce(5);

        FileDownloader.getInstance().init(config);

        PrefsManager.updateRunCount(this);

        SingletonLoadedContent.getInstance().getSavedItems();
    }
}
