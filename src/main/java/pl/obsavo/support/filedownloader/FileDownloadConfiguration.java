/*
 * Holds the download settings: how many times to retry and how long to wait between tries, the
 * HTTP connect and read timeouts, the copy buffer size, logging, and how many downloads run at
 * once. FileDownloader.init reads the parallel count once, to size a new engine's pool. Each task
 * reads the other values while it runs.
 */
package pl.obsavo.support.filedownloader;

public class FileDownloadConfiguration {
    /**
     * Only FileDownloader.init reads this, and neither constructor sets it, so it starts at 2.
     * Changing it after init leaves the existing pool's size as it was.
     */
    private int numberOfDownloadAtOnce = 2;
    private final int maxDownloadTry;
    private final int delayBetweenTry;
    private final int connectionTimeout;
    private final int readTimeout;
    private final int bufferSize;
    private boolean loggingEnabled = false;

    public FileDownloadConfiguration(){
        maxDownloadTry = 3;
        // Milliseconds, because the task sleeps this value with TimeUnit.MILLISECONDS. 3*1000 is
        // three seconds.
        delayBetweenTry = 3*1000;
        connectionTimeout = 5000;
        readTimeout = 20000;
        bufferSize = 8*1024;
        setLoggingEnabled(false);
    }

    public FileDownloadConfiguration(int connectionTimeout, int readTimeout, int maxDownloadTry, int delayBetweenTry, int bufferSize, boolean loggingEnabled){
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.delayBetweenTry = delayBetweenTry;
        this.maxDownloadTry = maxDownloadTry;
        this.bufferSize = bufferSize;
        this.setLoggingEnabled(loggingEnabled);
    }

    public int getConnectionTimeout() {return connectionTimeout; }
    public int getReadTimeout() {
        return readTimeout;
    }
    public int getMaxTry(){
        return maxDownloadTry;
    }
    public int getDelayBetweenTry() {
        return delayBetweenTry;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getNumberOfDownloadAtOnce() {
        return numberOfDownloadAtOnce;
    }

    public void setNumberOfDownloadAtOnce(int numberOfDownloadAtOnce) {
        this.numberOfDownloadAtOnce = numberOfDownloadAtOnce;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
}
