/*
 * Downloads the details of one wallpaper by id and parses the JSON into a WallpaperContent. The
 * result is wrapped in an AsyncTaskResponse returned from doInBackground, and onPostExecute hands
 * it to an IContentResponse callback on the main thread. Unlike the category tasks, it keeps no
 * response field and reports no progress states.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;

import pl.talronor.allwallpapersbase.entities.WallpaperContent;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.internet.HTTPRequestBundle;
import pl.talronor.allwallpapersbase.internet.HTTPRequestProvider;

public class TaskWallpaperInfo extends AsyncTask<Void, Void, AsyncTaskResponse> {

    /**
     * A raw IContentResponse that may stay null, so onPostExecute checks it before calling.
     */
    private IContentResponse listener;

    private String wallpaperId;

    public interface IContentResponse<T> {
        void onResponse(T response);
    }

    public TaskWallpaperInfo(String wallpaperId, IContentResponse listener) {
        this.wallpaperId = wallpaperId;

        if (listener != null) {
            this.listener = listener;
        }
    }


    @Override
    protected AsyncTaskResponse doInBackground(Void... params) {

        AsyncTaskResponse response = new AsyncTaskResponse();

        String url = StaticValues.baseApiURL + StaticValues.downloadWallpaperInfoURL;

        // The id replacement and URL cleanup run outside the try block, so only failures of the
        // request or the parsing become the response's error message.
        url = url.replace("[ITEMID]", wallpaperId);

        url = validateURLAndChangeIfNeeded(url);

        try {
            HTTPRequestProvider provider = new HTTPRequestProvider();
            HTTPRequestBundle responseBundle = provider.sendRequest(url);

            if (responseBundle != null && responseBundle.getResponse().length() > 0) {
                Gson gson = new Gson();
                WallpaperContent res = gson.fromJson(responseBundle.getResponse(), WallpaperContent.class);
                response.setReturnObject(res);
            }
        } catch (Exception ex) {
            response.setErrorMessage(ex.getMessage());
        }

        // The response is always returned; on failure it holds only the error message, and on an
        // empty reply it holds neither a return object nor an error.
        return response;
    }

    @Override
    public void onPostExecute(AsyncTaskResponse response) {
        super.onPostExecute(response);

        if (response != null) {
            if (listener != null)
                listener.onResponse(response);
        }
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
