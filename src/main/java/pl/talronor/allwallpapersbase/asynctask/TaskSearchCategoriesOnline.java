/*
 * Runs one online category search off the main thread and reports its progress and result to an
 * ISearchOnlineListener. onPreExecute reports Start on the main thread. doInBackground reports
 * Downloading, builds the request URL from StaticValues and the search text, and parses the JSON
 * reply into a ResponseCategoriesList held in the shared response field. onPostExecute then
 * reports End and hands that response to the listener. The URL steps must run in order: assemble
 * the path pieces, fill in the tags, then clean the text after the scheme.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import pl.talronor.allwallpapersbase.entities.ResponseCategoriesList;
import pl.talronor.allwallpapersbase.enums.ERepositoryType;
import pl.talronor.allwallpapersbase.enums.ESearchOnlineState;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.internet.HTTPRequestBundle;
import pl.talronor.allwallpapersbase.internet.HTTPRequestProvider;
import pl.talronor.allwallpapersbase.listeners.ISearchOnlineListener;

public class TaskSearchCategoriesOnline extends AsyncTask<Void, Void, Void> {
    /**
     * A no-op default, so every callback can be called without a null check; the constructor
     * replaces it only when given a non-null listener.
     */
    private ISearchOnlineListener listener = new ISearchOnlineListener() {
        @Override
        public void onSearchStateChange(ESearchOnlineState actualState) {
        }

        @Override
        public void onSearchResults(AsyncTaskResponse response) {
        }
    };
    private String searchValue;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
     * runs only after the background step has returned.
     */
    private AsyncTaskResponse response;

    public TaskSearchCategoriesOnline(String searchValue, ISearchOnlineListener listener) {
        this.searchValue = searchValue;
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
        response = new AsyncTaskResponse();
        response.setRepositoryType(ERepositoryType.OnlineSearch);
        // Unlike Start and End, this state is reported from the background thread, so a listener
        // touching views here is off the main thread.
        listener.onSearchStateChange(ESearchOnlineState.Downloading);

        try {
            String url = StaticValues.baseApiURL + StaticValues.searchURL;

            // The in-category path is added only when both the path and a category id are set, so
            // a missing id falls back to a search over all categories.
            if (!TextUtils.isEmpty(StaticValues.searchURLInCategory) && !TextUtils.isEmpty(StaticValues.searchURLCategoryId))
                url += StaticValues.searchURLInCategory;

            // The search segment is added only for non-empty text, which is also the only case in
            // which [SEARCH] gets replaced.
            if (!TextUtils.isEmpty(searchValue)) {
                url += StaticValues.downloadCategorySearchAt;
            }

            url = replaceSpecialTags(url);
            url = validateURLAndChangeIfNeeded(url);

            HTTPRequestProvider provider = new HTTPRequestProvider();
            HTTPRequestBundle responseBundle = provider.sendRequest(url);

            // A null or empty reply leaves the return object unset and the error message empty, so
            // the listener sees a result with neither.
            if (responseBundle != null && responseBundle.getResponse().length() > 0) {
                Gson gson = new Gson();
                ResponseCategoriesList res = gson.fromJson(responseBundle.getResponse(), ResponseCategoriesList.class);
                response.setReturnObject(res);
            }
        } catch (Exception ex) {
            // Any failure, including a JSON parse error, ends the search here; only the exception
            // message reaches the listener.
            response.setErrorMessage(ex.getMessage());
        }

        return null;
    }

    /**
     * Replaces [KATID] with the configured category id, [LANG] with the device language code such
     * as "pl", and [SEARCH] with the search text encoded as UTF-8, so spaces become "+".
     */
    private String replaceSpecialTags(String url) throws UnsupportedEncodingException {
        if (url.contains("[KATID]")) {
            url = url.replace("[KATID]", String.valueOf(StaticValues.searchURLCategoryId));
        }
        if (url.contains("[LANG]")) {
            url = url.replace("[LANG]", Locale.getDefault().getLanguage());
        }

        if (!TextUtils.isEmpty(searchValue))
            url = url.replace("[SEARCH]", URLEncoder.encode(searchValue, "UTF-8"));

        return url;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // End is always sent before the results, even after an error.
        listener.onSearchStateChange(ESearchOnlineState.End);
        listener.onSearchResults(response);
    }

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
