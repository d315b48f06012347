package pl.talronor.allwallpapersbase.listeners;

/**
 * Callbacks fired when the first-run task starts and ends.
 */
public interface IFirstRunListener {
    public void onStartFirstRunTask();

    public void onEndFirstRunTask(boolean isFirstRun);
}
