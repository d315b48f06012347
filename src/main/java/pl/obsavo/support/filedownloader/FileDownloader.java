/*
 * The process-wide entry point: a lazily created singleton that turns each request into a task and
 * hands it to the current engine. Without init it uses default settings and a two-thread engine.
 * init swaps in a new engine and configuration, while tasks already submitted keep the old ones.
 */
package pl.obsavo.support.filedownloader;

import android.os.Handler;

import java.io.File;

public class FileDownloader {

    private static volatile FileDownloader instance = null;
    private FileDownloadEngine engine = new FileDownloadEngine();
    private FileDownloadConfiguration configuration = new FileDownloadConfiguration();

    public static FileDownloader getInstance(){
        if(instance == null){
            synchronized (FileDownloader.class){
                if(instance == null){
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    private FileDownloader(){}

    /**
     * After this, pause, resume and stop act only on the new engine, so downloads submitted
     * earlier no longer respond to them.
     */
    public void init(FileDownloadConfiguration configuration){
        this.configuration = configuration;
        this.engine = new FileDownloadEngine(configuration.getNumberOfDownloadAtOnce());
    }

    public void resume(){
        this.engine.setResume();
    }

    public void pause(){
        this.engine.setPaused();
    }

    public void breakAllDownloads(){
        this.engine.stop();
    }

    public void stop(){
        this.engine.stop();
    }

    public void downloadFile(String urlToFile, File saveToFile, IFileDownloaderListener listener, boolean showDownloadingProgress, Handler handler){
        FileDownloadInfo info = new FileDownloadInfo(urlToFile,saveToFile, listener, showDownloadingProgress, handler);
        FileDownloadTask task = new FileDownloadTask(info, this.engine, this.configuration);
        this.engine.submit(task);
    }
}
