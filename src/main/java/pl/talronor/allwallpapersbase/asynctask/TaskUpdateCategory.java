/*
 * Asks the server for one category's updated content and sends the parsed ResponseCategoriesList
 * to an ISearchOnlineListener. The listener gets Start, Downloading and End callbacks, as in the
 * online search task. A static flag shared by every instance lets only one update download at a
 * time. A task that finds the flag already set does no request and sends neither End nor results.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.talronor.allwallpapersbase.entities.ResponseCategoriesList;
import pl.talronor.allwallpapersbase.enums.ERepositoryType;
import pl.talronor.allwallpapersbase.enums.ESearchOnlineState;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.internet.HTTPRequestBundle;
import pl.talronor.allwallpapersbase.internet.HTTPRequestProvider;
import pl.talronor.allwallpapersbase.listeners.ISearchOnlineListener;

public class TaskUpdateCategory extends AsyncTask<Void, Void, Void> {
    /**
     * Static, so it is shared by all TaskUpdateCategory instances in the process and marks whether
     * any of them is downloading.
     */
    private static AtomicBoolean isUpdating = new AtomicBoolean(false);

    private ISearchOnlineListener listener = new ISearchOnlineListener() {
        @Override
        public void onSearchStateChange(ESearchOnlineState actualState) {
        }

        @Override
        public void onSearchResults(AsyncTaskResponse response) {
        }
    };
    private int categoryID;
    private AsyncTaskResponse response;


    public TaskUpdateCategory(int categoryID, ISearchOnlineListener listener) {
        this.categoryID = categoryID;
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        listener.onSearchStateChange(ESearchOnlineState.Start);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void doInBackground(Void... params) {

        // When another instance holds the flag, this task skips the request and clears response.
        // Its listener has then had Start but will get nothing more.
        if (!isUpdating.get()) {
            isUpdating.set(true);
            response = new AsyncTaskResponse();
            response.setRepositoryType(ERepositoryType.Update);
            listener.onSearchStateChange(ESearchOnlineState.Downloading);

            try {
                String url = StaticValues.baseApiURL + StaticValues.updateCategory;

                url = replaceSpecialTags(url);
                url = validateURLAndChangeIfNeeded(url);

                HTTPRequestProvider provider = new HTTPRequestProvider();
                HTTPRequestBundle responseBundle = provider.sendRequest(url);

                if (responseBundle != null && responseBundle.getResponse().length() > 0) {
                    Gson gson = new Gson();
                    ResponseCategoriesList res = gson.fromJson(responseBundle.getResponse(), ResponseCategoriesList.class);
                    response.setReturnObject(res);
                }
            } catch (Exception ex) {
                response.setErrorMessage(ex.getMessage());
            } finally {
                // Cleared in finally, so a failed request or parse still lets the next update run.
                isUpdating.set(false);
            }
        } else {
            // A null response is the signal to onPostExecute that this task was skipped.
            response = null;
        }

        return null;
    }

    @Override
    public void onPostExecute(Void r) {
        super.onPostExecute(r);

        // A skipped task sends no End state and no results.
        if (response != null) {
            listener.onSearchStateChange(ESearchOnlineState.End);
            listener.onSearchResults(response);
        }
    }

    /**
     * A negative categoryID leaves [KATID] in the URL unchanged. Otherwise it is replaced by the
     * number, e.g. 12 gives "12"; [LANG] becomes the device language code.
     */
    private String replaceSpecialTags(String url) {
        if (categoryID >= 0)
            url = url.replace("[KATID]", String.valueOf(categoryID));
        if (url.contains("[LANG]")) {
            url = url.replace("[LANG]", Locale.getDefault().getLanguage());
        }
        return url;
    }

    /**
     * The same cleanup as the search task: the scheme is kept, and every "~" is removed and "//"
     * collapsed in the rest.
     */
    public static String validateURLAndChangeIfNeeded(String url) {
        int skipPrefixCharsCount = 0;

        String httpPrefix = "http://";
        String httpsPrefix = "https://";

        if (url.contains(httpPrefix))
            skipPrefixCharsCount = httpPrefix.length();
        else if (url.contains(httpsPrefix))
            skipPrefixCharsCount = httpsPrefix.length();

        String prefix = url.substring(0, skipPrefixCharsCount);
        String suffix = url.substring(skipPrefixCharsCount, url.length());
        suffix = suffix.replace("~", "");
        suffix = suffix.replace("//", "/");

        return prefix + suffix;

    }
}
