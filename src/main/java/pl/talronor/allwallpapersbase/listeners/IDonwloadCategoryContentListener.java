package pl.talronor.allwallpapersbase.listeners;

import pl.talronor.allwallpapersbase.asynctask.AsyncTaskResponse;

/**
 * Callback that receives the response of a category download task.
 */
public interface IDonwloadCategoryContentListener {
    public void onDownloadedCategory(AsyncTaskResponse response);
}
