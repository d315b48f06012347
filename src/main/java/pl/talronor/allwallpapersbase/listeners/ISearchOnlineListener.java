package pl.talronor.allwallpapersbase.listeners;

import pl.talronor.allwallpapersbase.asynctask.AsyncTaskResponse;
import pl.talronor.allwallpapersbase.enums.ESearchOnlineState;

/**
 * Callbacks for online search: one delivers results, the other reports each search state change.
 */
public interface ISearchOnlineListener {

    public void onSearchResults(AsyncTaskResponse output);

    public void onSearchStateChange(ESearchOnlineState state);
}
